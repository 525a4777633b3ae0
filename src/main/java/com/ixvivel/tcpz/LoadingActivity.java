/*
 * Shows a splash screen and checks app.getUid() to pick the next step. onCreate starts the push
 * SDK, first asking for storage and phone-state permissions when they are missing. It then posts a
 * timed chain on handler: fade in the login area and start the update and settings services. After
 * that it either fades in the bottom area or opens the main screen after app.startLoadingDuration.
 * The WeChat and phone buttons start the two sign-in routes, and onDestroy drops every pending
 * step of the chain.
 */
package com.ixvivel.tcpz;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.igexin.sdk.PushManager;
import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.wechat.WechatHelper;
import com.ixvivel.libs.utils.NetworkUtil;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.libs.utils.ClickUtil;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.tcpz.service.CheckNewVersionService;
import com.ixvivel.tcpz.service.GetCommonSettingService;
import com.ixvivel.tcpz.ui.ActivityNavigator;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends Activity implements OnClickListener {
	ZanApplication app;
	View wechatLoginView, phoneLoginView;
	boolean showMessageFrag = false;

	public static LoadingActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ZanApplication) getApplication();
		app.isAppVisible = true;

		instance = this;

		setContentView(R.layout.act_loading_layout);
		wechatLoginView = findViewById(R.id.act_loading_layout_wechat_login);
		phoneLoginView = findViewById(R.id.act_loading_layout_phone_login);

		wechatLoginView.setOnClickListener(this);
		phoneLoginView.setOnClickListener(this);
		initPushSdk();
		scheduleJump();


		// Read after scheduleJump but still in time: even a zero delay only queues the runnable,
		// which runs on this thread after onCreate returns.
		showMessageFrag = getIntent().getBooleanExtra("showMessageFrag", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback, so no step of the jump chain runs after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		jumpRunnable = null;
		instance = null;
		wechatLoginView = null;
		phoneLoginView = null;
	}

	private Handler handler = new Handler();
	/**
	 * Timing for a signed-in user opened without islogin: 2500 ms, then 150 ms, then 1000 ms, then
	 * app.startLoadingDuration, before MainActivity opens with the message or home fragment.
	 */
	private Runnable jumpRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					alphaAnimation(findViewById(R.id.act_loading_layout_login));

					checkUpdate();
					startSettingService();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// An empty uid makes the bottom area fade in, and the activity stays
							// until a button is tapped.
							if (TextUtils.isEmpty(app.getUid())) {
								alphaAnimation(findViewById(R.id.act_loading_layout_bottom));
							} else {
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										ActivityNavigator.toMain(LoadingActivity.this,
												showMessageFrag ? MainActivity.TYPE_MESSAGE_FRAG : MainActivity.TYPE_HOME_FRAG, "", 0);
										finish();
									}
								}, app.startLoadingDuration);
							}

						}
					}, 1000);
				}
			}, 150);
		}
	};

	private void scheduleJump() {
		// An empty device id only triggers a warning in a long toast; startup goes on regardless.
		if (TextUtils.isEmpty(app.deviceId)) {
			ToastUtil.showToastLong(this, "获取手机状态异常或权限已被禁止，无法启动应用");
		}
		// Callers passing islogin=true skip the 2500 ms wait.
		int delay = getIntent().getBooleanExtra("islogin", false) ? 0 : 2500;
		handler.postDelayed(jumpRunnable, delay);
	}

	private void initPushSdk() {
		PackageManager pkgManager = getPackageManager();
		boolean sdCardWritePermission = pkgManager.checkPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) ==
				PackageManager.PERMISSION_GRANTED;
		boolean phoneSatePermission = pkgManager.checkPermission(
				Manifest.permission.READ_PHONE_STATE, getPackageName()) ==
				PackageManager.PERMISSION_GRANTED;
		// Asks for permissions when storage write is denied on API 23 and up, or phone state is
		// denied on any API level; otherwise the push SDK starts at once.
		if ((Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission) || !phoneSatePermission) {
			requestPermissions();
		} else {
			PushManager.getInstance().initialize(this.getApplicationContext());

		}
	}

	private void requestPermissions() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE}, 101);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		if (requestCode == 101) {
			// Exactly two results, both granted, count as success; in every other case the SDK is
			// still initialized after the warning is logged.
			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				PushManager.getInstance().initialize(this.getApplicationContext());
			} else {
				LogUtil.e("GetuiSdkDemo",
						"we highly recommend that you need to grant the special permissions before "
								+ "initializing the SDK, otherwise some "
								+ "functions will not work");
				PushManager.getInstance().initialize(this.getApplicationContext());
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	final void checkUpdate() {
		// Runs at most once per 86,400,000 ms (24 hours), and only with a network. The timestamp
		// is saved before the service starts, so a failed check waits for the next day. With no
		// stored time the default 0 makes the first launch eligible.
		if (System.currentTimeMillis() - PrefsStore.make(this).getLongData("lastUpdateTime", 0) >=
				1000 * 60 * 60 * 24 &&
				NetworkUtil.getInstacne(getApplicationContext()).isAvailable()) {
			PrefsStore.make(this).setLongData("lastUpdateTime", System.currentTimeMillis());
			Intent service = new Intent(LoadingActivity.this, CheckNewVersionService.class);
			startService(service);
		}
	}

	final void startSettingService() {
		final Intent service = new Intent(LoadingActivity.this, GetCommonSettingService.class);
		startService(service);
	}

	public void alphaAnimation(View view) {
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F});
		alphaAnimator.setDuration(1200);
		alphaAnimator.start();
	}

	@Override
	public void onClick(View v) {
		// Drops taps that the 500 interval check rejects, before either button is compared.
		if (ClickUtil.invalidClickInterval(500)) {
			return;
		}
		if (wechatLoginView == v) {
			String appid = app.appSettings.getAppid();
			// The WeChat app id from app.appSettings is applied only when non-empty; otherwise
			// ShareConfig keeps the id it already held.
			if (!TextUtils.isEmpty(appid)) {
				ShareConfig.getInstance(app).setWXAppid(appid);
			}
			final WechatHelper wechat = new WechatHelper(LoadingActivity.this);
			wechat.wxLogin();
		} else if (phoneLoginView == v) {
			ActivityNavigator.toPhoneLogin(this);
		}
	}
}
