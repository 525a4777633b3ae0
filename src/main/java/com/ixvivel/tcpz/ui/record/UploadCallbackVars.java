/*
 * Custom OSS callback variables, whose keys must start with "x:"; here it carries only the user
 * id.
 */
package com.ixvivel.tcpz.ui.record;

import java.util.HashMap;

/**
 * OSS回调的自定义变量
 */
class UploadCallbackVars extends HashMap<String, String> {

	UploadCallbackVars(UploadVideoActivity activity) {
		put("x:uid", activity.app.userInfo.getUid());
	}
}
