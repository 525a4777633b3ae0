/*
 * Shows an update prompt built from the UpdateInfo passed under "version" and, on confirm, hands
 * the download to UpdateService. The service gets the download URL, a folder on external storage,
 * the file name and the size, and the activity then closes. Cancel dismisses the dialog and
 * closes. When constraint is 1 the dialog has no cancel button, so the user can only update.
 */
package com.ixvivel.tcpz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.libs.utils.SdCardUtil;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.bean.UpdateInfo;
import com.ixvivel.tcpz.service.UpdateService;

/**
 * 升级功能
 * 
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {
	private UpdateInfo versionInfo;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_ok:
			// Without external storage nothing is started and the activity stays open, so the user
			// can still retry or cancel.
			if (SdCardUtil.isSDCardAvailable()) {
				Bundle bundle = new Bundle();
				bundle.putString("requestUrl", versionInfo.getDownload_url());
				// The folder is "jky" under the external storage root, written with a trailing
				// slash.
				bundle.putString("savePath", Environment.getExternalStorageDirectory().toString() + "/jky/");
				bundle.putString("saveName", versionInfo.getApk_name());
				bundle.putInt("apkSize", versionInfo.getSize());
				Intent intent = new Intent(getApplicationContext(), UpdateService.class);
				intent.putExtras(bundle);
				startService(intent);
				finish();
			} else {
				ToastUtil.showToastShort(this, "升级失败，内存卡不可用");
			}
			break;
		case R.id.dialog_prompt_btn_cancel:
			DialogUtil.cancelDialog();
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "version" extra ends the activity at once; onClick relies on versionInfo being
		// set.
		versionInfo = (UpdateInfo) getIntent().getSerializableExtra("version");
		if (versionInfo == null) {
			ToastUtil.showToastShort(this, "升级信息获取失败，请稍后重试");
			finish();
		} else {
			// Carriage returns are removed so CRLF line breaks show as single line breaks in the
			// dialog.
			String msg = versionInfo.getMsg().replaceAll("\r", "");
			// Constraint 1 passes null as the second button, so only "立即更新" is offered, and the
			// stored lastUpdateTime is reset to 0.
			if (versionInfo.getConstraint() == 1) {
				DialogUtil.showDialog(this, "升级提示", msg, "立即更新", null, this, false, true);
				PrefsStore.make(this).setLongData("lastUpdateTime", 0L);
			} else {
				DialogUtil.showDialog(this, "升级提示", msg, "立即更新", "稍后再说", this, false, true);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The shared dialog is dismissed before destruction so it does not outlive this activity.
		DialogUtil.cancelDialog();
		super.onDestroy();
	}
}
