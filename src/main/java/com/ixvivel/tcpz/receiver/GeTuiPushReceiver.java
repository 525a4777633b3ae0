/*
 * Handles push SDK broadcasts, choosing the work by the bundle's CMD_ACTION. A message payload is
 * parsed from JSON into a MessageEntity, stamped with a time-based server id and the logged-in
 * user's uid, and stored through MessageDao. The user is then alerted in one of several ways
 * chosen by the application's visibility and foreground flags. A client-id event saves the id to
 * prefs and starts UpLoadClientidService, at most once per process. The application's login flag,
 * visibility flags and unread counter are shared state, and the counter is mirrored to prefs under
 * "message_news_number".
 */
package com.ixvivel.tcpz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushConsts;
import com.ixvivel.libs.utils.MessageNewsManager;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.tcpz.LoadingActivity;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.ZanApplication;
import com.ixvivel.tcpz.config.AppConfig;
import com.ixvivel.tcpz.db.MessageDao;
import com.ixvivel.tcpz.entity.MessageEntity;
import com.ixvivel.tcpz.service.UpLoadClientidService;
import com.ixvivel.tcpz.ui.DialogMsgShowActivity;

public class GeTuiPushReceiver extends BroadcastReceiver {

	/**
	 * Static, so it lasts across receiver instances for the life of the process; it is set before
	 * the login check, so an id that arrives while logged out still uses up the one upload.
	 */
	private static boolean clientIdUploaded;
	private ZanApplication app;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			app = (ZanApplication) context.getApplicationContext();
			Bundle bundle = intent.getExtras();
			// Only message-data and client-id actions are handled; every other action falls
			// through and does nothing.
			switch (bundle.getInt(PushConsts.CMD_ACTION)) {
				case PushConsts.GET_MSG_DATA :
					byte[] payload = bundle.getByteArray("payload");
					try {
						// 收到消息，存到数据库
						if (app.isLoggedIn && payload != null) {
							// Decodes the payload bytes with the platform default charset.
							String payStr = new String(payload);
							MessageEntity msgEntity = JSONObject.parseObject(payStr, MessageEntity.class);
							// The server id is the current millisecond time as a string, so two
							// messages stored in the same millisecond get the same id.
							msgEntity.setServerid(String.valueOf(System.currentTimeMillis()));
							msgEntity.setUid(app.userInfo.getUid());
							LogUtil.d("GetuiSdk", "receiver payload : " + payStr);
							MessageDao.getInstance(context.getApplicationContext()).insert(msgEntity);
							// 判断程序是否在前台
							String msgString = msgEntity.getTitle();
							if (TextUtils.isEmpty(msgString)) {
								msgString = "你有一条新消息";
							}
							// App neither visible nor in foreground: posts a system notification
							// that opens LoadingActivity with showMessageFrag, then adds one to
							// the unread count and persists it.
							if (!app.isAppVisible && !app.isInForeground) {
								Intent toMessageIntent = new Intent(context, LoadingActivity.class);
								toMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								toMessageIntent.putExtra("showMessageFrag", true);
								MessageNewsManager.getInstance(context).sendNotity(toMessageIntent, context.getString(R.string.app_name), msgString);
								app.unreadMessageCount += 1;
								PrefsStore.make(context).setIntData("message_news_number", app.unreadMessageCount);
							} else {
								// In-app with sound-only mode: plays sound and vibration only, and
								// the unread count is not changed.
								if (AppConfig.onlySoundAndVibrate) { // 不提示，仅有声音震动
									MessageNewsManager.getInstance(context).sendNotityOnlySoundAndVibrate();
								} else {
									// Visible but not in the foreground gets only sound and
									// vibration; in both cases the unread count still goes up by
									// one.
									if (app.isInForeground) {
										Intent dialogIntent = new Intent(context, DialogMsgShowActivity.class);
										dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										dialogIntent.putExtra("type", msgEntity.getType());
										dialogIntent.putExtra("msg", msgString);
										dialogIntent.putExtra("link", msgEntity.getLink());
										context.startActivity(dialogIntent);

										MessageNewsManager.getInstance(context).sendNotityOnlySoundAndVibrate();// 在app之内，如果有对话框，弹出时也发出通知
									} else {
										MessageNewsManager.getInstance(context).sendNotityOnlySoundAndVibrate();// 在app之内，仅声音和震动
									}
									app.unreadMessageCount += 1;
									PrefsStore.make(context).setIntData("message_news_number", app.unreadMessageCount);
								}
							}
							// Both refresh broadcasts go out for every stored message, whichever
							// alert branch ran.
							context.sendBroadcast(new Intent("intent_action_message_news_tcpz"));
							context.sendBroadcast(new Intent("intent_action_refresh_news_tcpz"));
						}
					} catch (Exception e) {
					}
					break;

				case PushConsts.GET_CLIENTID :
					if (!clientIdUploaded) {
						clientIdUploaded = true;
						if (app.isLoggedIn) {
							// Saved first so that UpLoadClientidService can read the id from
							// prefs.
							PrefsStore.make(context).setStringData("clientid", bundle.getString("clientid"));
							context.startService(new Intent(context, UpLoadClientidService.class));
						}
					}
					break;
			}
		}

	}
}
