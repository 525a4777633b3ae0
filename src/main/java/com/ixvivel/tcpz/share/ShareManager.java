/*
 * Shows a bottom share panel whose channels come from a colon-separated code list, then runs the
 * chosen channel and reports success. showShareDialogSell builds the panel and consumes the
 * one-shot dismiss listener and copy toast. On a click it routes to wxShare, QQShare, the
 * clipboard, duotuWechatShare or the system chooser. wxShare, QQShare and the WeChat button of
 * duotuWechatShare record the channel in clickShareType and send ACTION_SHARE_SUCCESS, so
 * receivers read getClickShareType for that share. One shared instance carries shareType and
 * clickShareType between screens.
 */
package com.ixvivel.tcpz.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixvivel.libs.share.wechat.WechatShare;
import com.ixvivel.tcpz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享管理：分享面板（1微信 2朋友圈 3QQ 4QQ空间 5复制链接 6更多），分享成功后发广播
 */
public class ShareManager {
	/**
	 * Sent with no extras, so a receiver learns the channel only by calling getClickShareType on
	 * the shared instance.
	 */
	public static final String ACTION_SHARE_SUCCESS = "action_share_success_for_tcpz";
	/**
	 * CODES, NAMES and ICONS are parallel: the index of a code in CODES picks its label and icon,
	 * so a new channel needs an entry at the same index in all three.
	 */
	private static final List<String> CODES = Arrays.asList("1", "2", "3", "4", "5", "6");
	private static final String[] NAMES = { "微信好友", "朋友圈", "QQ好友", "QQ空间", "复制链接", "更多" };
	private static final int[] ICONS = { R.drawable.ic_video_wechat, R.drawable.ic_video_wxcircle, R.drawable.ic_video_qq,
			R.drawable.ic_video_qqzone, R.drawable.ic_share_link, R.drawable.ic_share_more };

	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * Lazily created and never replaced, so every caller shares shareType and clickShareType.
	 */
	private static ShareManager instance;
	/**
	 * Colon-separated channel codes such as "1:3:5". Unlike the listener and toast text, it is not
	 * cleared after a dialog and applies to every later panel until set again.
	 */
	private String shareType;
	/**
	 * Code of the last channel tapped, from "1" to "6". ShareSuccessReceiver sends it to the
	 * server.
	 */
	private String clickShareType;
	private String toastText;
	private OnDismissListener dismissListener;

	/**
	 * Synchronized so two threads calling first at the same moment cannot build two instances.
	 */
	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	public ShareManager setShareType(String shareType) {
		this.shareType = shareType;
		return this;
	}

	/**
	 * Applies only to the next panel shown, which takes the listener and then clears it.
	 */
	public void setDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/** 最近一次点击的分享渠道 */
	public String getClickShareType() {
		return clickShareType;
	}

	/** 复制链接后的提示文字 */
	public void toastText(String text) {
		// Like the dismiss listener, used once by the next panel and then cleared. When it is
		// empty the panel falls back to its default text.
		toastText = text;
	}

	public void showShareDialog(Activity activity, String link, String title, String detail, String img) {
		// With null imageUrls, tapping "More" always opens the system chooser and never the
		// multi-image path.
		showShareDialogSell(activity, link, title, detail, img, null);
	}

	public void showShareDialogSell(final Activity activity, final String link, final String title, final String intro,
			final String imageUrl, final List<String> imageUrls) {
		final List<String> codes = new ArrayList<String>();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Unknown and repeated codes are dropped. For example, "3:9:3:5" gives codes [3, 5], so
		// the grid shows QQ friends then copy link. An empty shareType shows all six.
		for (String code : (TextUtils.isEmpty(shareType) ? "1:2:3:4:5:6" : shareType).split(":")) {
			int i = CODES.indexOf(code);
			if (i >= 0 && !codes.contains(code)) {
				codes.add(code);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("icon", ICONS[i]);
				item.put("name", NAMES[i]);
				items.add(item);
			}
		}
		// The one-shot values are copied into finals and the fields cleared before the dialog
		// exists, so a later call cannot change this dialog's listener or toast text.
		final OnDismissListener listener = dismissListener;
		final String copiedText = TextUtils.isEmpty(toastText) ? "已复制链接" : toastText;
		dismissListener = null;
		toastText = null;

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_layout, null);
		GridView grid = (GridView) view.findViewById(R.id.dialog_share_gv);
		grid.setAdapter(new SimpleAdapter(activity, items, R.layout.item_share_channel, new String[] { "icon", "name" },
				new int[] { R.id.item_share_channel_iv, R.id.item_share_channel_tv }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissing first also fires the dismiss listener before the share starts.
				dialog.dismiss();
				// The grid position maps straight into codes because items and codes were filled
				// in the same order.
				String code = codes.get(position);
				if ("1".equals(code) || "2".equals(code)) {
					// Code 1 becomes scene 0 and code 2 becomes scene 1.
					wxShare(activity, "1".equals(code) ? 0 : 1, link, title, intro, imageUrl);
				} else if ("3".equals(code) || "4".equals(code)) {
					QQShare(activity, "3".equals(code) ? 0 : 1, link, title, intro, imageUrl);
				} else if ("5".equals(code)) {
					clickShareType = code;
					copy(activity, link);
					Toast.makeText(activity, copiedText, Toast.LENGTH_SHORT).show();
				} else if (imageUrls != null && !imageUrls.isEmpty()) {
					duotuWechatShare(activity, imageUrls, "下载商品图片到手机，去微信发朋友圈赚高额佣金", title + "\n" + intro);
				} else {
					// This path sets the channel but sends no success broadcast.
					clickShareType = code;
					Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
							.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
					activity.startActivity(Intent.createChooser(intent, "分享到"));
				}
			}
		});
		view.findViewById(R.id.dialog_share_tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Runs on every dismissal: the cancel button, back or outside touch, or after an item tap.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
		// Set after setContentView so the window is pinned to the bottom at full width.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/** scene 0:微信好友 1:朋友圈 */
	public void wxShare(Activity activity, int scene, String link, String title, String detail, String img) {
		// Set before the share so a receiver of the broadcast reads this channel.
		clickShareType = scene == 0 ? "1" : "2";
		new WechatShare(activity).wechatShare(scene, link, title, detail, img);
		// Runs right after the library call returns; nothing here waits on a reply.
		shareSuccess(activity);
	}

	/** type 0:QQ好友 1:QQ空间 */
	public void QQShare(Activity activity, int type, String link, String title, String detail, String img) {
		clickShareType = type == 0 ? "3" : "4";
		// setPackage limits the send to one app. Friends go to the QQ package and Zone to its own
		// package.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.setPackage(type == 0 ? "com.tencent.mobileqq" : "com.qzone")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, title + "\n" + detail + "\n" + link);
		try {
			// If that app is not installed, startActivity throws before shareSuccess, so no
			// broadcast is sent and only the toast shows.
			activity.startActivity(intent);
			shareSuccess(activity);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, type == 0 ? "未安装QQ" : "未安装QQ空间", Toast.LENGTH_SHORT).show();
		}
	}

	/** 多图分享：复制文字，图片保存到相册，提示后打开微信 */
	public void duotuWechatShare(final Activity activity, final List<String> imageUrls, final String tip, String text) {
		clickShareType = "6";
		// The text is copied on the caller's thread before any download starts.
		copy(activity, text);
		// Images go into a tcpz folder under the shared public Pictures directory.
		final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "tcpz");
		dir.mkdirs();
		// Downloads run off the main thread because URL streams block.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : imageUrls) {
					// The name comes from the URL's hash, so the same URL overwrites its earlier
					// file and does not add a copy.
					File file = new File(dir, Math.abs(url.hashCode()) + ".jpg");
					// try-with-resources closes both streams even when reading fails.
					try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
						}
						// Asks the media scanner to index each saved file so the gallery shows it.
						activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					} catch (Exception e) {
						// A failed download removes its partial file and the loop moves on to the
						// next URL, so one bad link does not stop the rest.
						file.delete();
					}
				}
				// Dialogs must be shown on the UI thread, so the prompt is posted there after
				// every URL has been tried.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Skips the prompt if the activity is closing, since the download may
						// outlast it.
						if (activity.isFinishing()) {
							return;
						}
						new AlertDialog.Builder(activity).setMessage(tip).setNegativeButton("取消", null)
								.setPositiveButton("去微信", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d, int which) {
										// Returns null when that package is not installed, which
										// leads to the toast and no success broadcast.
										Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
										if (intent == null) {
											Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
										} else {
											activity.startActivity(intent);
											shareSuccess(activity);
										}
									}
								}).show();
					}
				});
			}
		}).start();
	}

	private void copy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the whole primary clip with plain text labelled "share".
		cm.setPrimaryClip(ClipData.newPlainText("share", text));
	}

	private void shareSuccess(Context context) {
		context.sendBroadcast(new Intent(ACTION_SHARE_SUCCESS));
	}
}
