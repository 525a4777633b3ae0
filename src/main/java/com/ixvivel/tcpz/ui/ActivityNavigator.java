/*
 * Static helpers that build explicit intents for the app's screens and pack their extras. Each
 * screen is started from the given Activity or Context. The extra keys written here are what each
 * target must read back.
 */
package com.ixvivel.tcpz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvivel.tcpz.MainActivity;
import com.ixvivel.tcpz.model.discovery.VideoChannel;
import com.ixvivel.tcpz.ui.account.PhoneLoginActivity;
import com.ixvivel.tcpz.ui.discovery.VideoDetailActivity;
import com.ixvivel.tcpz.ui.discovery.VideoListActivity;
import com.ixvivel.tcpz.ui.discovery.VideoSearchActivity;
import com.ixvivel.tcpz.ui.record.RecordActivity;
import com.ixvivel.tcpz.ui.record.UploadVideoActivity;

/**
 * 页面跳转
 */
public class ActivityNavigator {

	/** 主页，type为要显示的tab；主页已打开时回到它并切换tab */
	public static void toMain(Activity activity, int type) {
		// Passes an empty link and index 0.
		toMain(activity, type, "", 0);
	}

	public static void toMain(Activity activity, int type, String link, int index) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("type", type);
		// CLEAR_TOP finishes any screens above an existing MainActivity. SINGLE_TOP hands that
		// instance the new intent instead of creating another one, which is how the "type" tab
		// switch reaches an open main page.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	public static void toPhoneLogin(Activity activity) {
		activity.startActivity(new Intent(activity, PhoneLoginActivity.class));
	}

	public static void toPhoneLogin(Activity activity, int requestCode) {
		// The login result comes back to this activity's onActivityResult under requestCode.
		activity.startActivityForResult(new Intent(activity, PhoneLoginActivity.class), requestCode);
	}

	public static void toAppWebActivity(Context context, String link, String title) {
		Intent intent = new Intent(context, APPWebActivity.class);
		// Only "link" is written, so the target gets no title extra.
		intent.putExtra("link", link);
		context.startActivity(intent);
	}

	public static void toVideoDetail(Context context, String id, String title, String cid, String videoUrl,
			String imageUrl, String webUrl, int duration, String tag) {
		Intent intent = new Intent(context, VideoDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		// The channel id is written under the key "type" and imageUrl under "video_cover", so the
		// detail screen must read those keys.
		intent.putExtra("type", cid);
		intent.putExtra("video_url", videoUrl);
		intent.putExtra("video_cover", imageUrl);
		intent.putExtra("web_url", webUrl);
		intent.putExtra("duration", duration);
		intent.putExtra("tag", tag);
		context.startActivity(intent);
	}

	/** 频道的视频列表 */
	public static void toVideoList(Activity activity, VideoChannel channel) {
		Intent intent = new Intent(activity, VideoListActivity.class);
		// Passing the channel as an extra requires VideoChannel to be Serializable or Parcelable.
		intent.putExtra("videoChannel", channel);
		activity.startActivity(intent);
	}

	public static void toVideoSearch(Activity activity) {
		activity.startActivity(new Intent(activity, VideoSearchActivity.class));
	}

	public static void toVideoRecord(Context context) {
		context.startActivity(new Intent(context, RecordActivity.class));
	}

	/** 上传视频，path为本地视频文件 */
	public static void toVideoUpload(Context context, String path) {
		Intent intent = new Intent(context, UploadVideoActivity.class);
		// The path is written under the key "output".
		intent.putExtra("output", path);
		context.startActivity(intent);
	}
}
