/*
 * Logs a user in with a phone number and an SMS code. Taps are checked in onTitleClick: the code
 * button leads to requestSmsCode (request 1, plus a 60-second countdown), and the OK button leads
 * to submitLogin (request 0). Replies return through showDataView, showLongToast and handleNetErr,
 * told apart by that request number. requestFlags[0] and requestFlags[1] block a second request of
 * the same kind. A successful login stores the user in the app object and in dataManager, then
 * leaves the screen.
 */
package com.ixvivel.tcpz.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.libs.utils.ValidateUtil;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.tcpz.BaseActivity;
import com.ixvivel.tcpz.LoadingActivity;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.model.UserInfo;
import com.ixvivel.tcpz.ui.ActivityNavigator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机登录
 * 
 */
public class PhoneLoginActivity extends BaseActivity {
	private ClearEditText phoneInput;
	private ClearEditText codeInput;
	private String phone;
	private String smsCode;
	TextView getCodeButton;
	
	/**
	 * The countdown state is shared with CountdownTimerTask and CountdownCallback, which are built
	 * with this activity.
	 */
	Timer countdownTimer;
	/**
	 * Set to 60 when the countdown starts and set to 0 when the SMS request (1) reports an error.
	 */
	int secondsLeft;
	/**
	 * Stops a second Timer from being created while one is running.
	 */
	boolean counting;
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void showLongToast(String msg, int requstWhat) {
		showToast(msg);
		switch (requstWhat) {
		case 1:
			// Request 1 is the SMS code request, so an error toast for it zeroes the countdown
			// seconds.
			secondsLeft = 0;
			break;
		}
	}
	
	@Override
	protected void onTitleClick(int id) {
		super.onTitleClick(id);
		switch (id) {
		case R.id.act_login_tv_get_msg_code:
			// The number is read again on every tap so the current input is validated, not an
			// earlier one.
			phone = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入手机号码");
			} else {
				if (ValidateUtil.isMobileNO(phone)) {
					requestSmsCode();
				} else {
					showToast("手机号输入错误");
				}
			}
			break;
		case R.id.act_login_btn_ok:
			phone = phoneInput.getText().toString().trim();
			smsCode = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入手机号码");
			} else {
				if (ValidateUtil.isMobileNO(phone)) {
					if (TextUtils.isEmpty(smsCode)) {
						showToast("请输入验证码");
					} else {
						submitLogin();
					}
				} else {
					showToast("手机号输入错误");
				}
			}
			break;
		}
	}
	
	@Override
	protected void showDataView(String data, int requstCode) {
		super.showDataView(data, requstCode);
		// Code 0 is the login reply; the only other request sent here is the SMS code (1).
		if (requstCode == 0) {
			showToast("登录成功");
			app.isLoggedIn = true;
			app.userInfo = JSONObject.parseObject(data, UserInfo.class);
			dataManager.setBooleanData("isLogin", true);
			dataManager.setStringData("userinfo", data);
			
			setResult(RESULT_OK);
			// No calling activity means this screen was not started for a result, so the main
			// screen is opened; otherwise the caller receives RESULT_OK.
			if (getCallingActivity() == null) {
				ActivityNavigator.toMain(this, 0);
			}
			this.finish();
			
			// Stored as whole seconds since the epoch, written as a string.
			dataManager.setStringData("last_logined_time_160", (System.currentTimeMillis() / 1000) + "");
			// A still-running LoadingActivity is closed so it does not stay behind the main
			// screen.
			if (LoadingActivity.instance != null && !LoadingActivity.instance.isFinishing()) {
				LoadingActivity.instance.finish();
			}
		} else {
			showToast("发送成功");
		}
	}
	
	@Override
	protected void initTitle() {
		/*-------------------标题栏设置---------------------*/
		titleText.setText("手机登录");
		titleRightImage.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void initView() {
		phoneInput = (ClearEditText) findView(R.id.act_login_edt_phone);
		codeInput = (ClearEditText) findView(R.id.act_login_edt_msg_code);
		getCodeButton = (TextView) findView(R.id.act_login_tv_get_msg_code);
		phoneInput.setClearOtherEditText(true, codeInput);
		setClickListener(R.id.act_login_btn_ok);
		bindClick(getCodeButton);
	}
	
	@Override
	public void handleNetErr(Call call, Response response, Exception netError, String url, boolean isJsonRequester, int requestWhat) {
		super.handleNetErr(call, response, netError, url, isJsonRequester, requestWhat);
		switch (requestWhat) {
		case 1:
			secondsLeft = 0;
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_login_layout);
		initView();
	}
	
	/**
	 * 提交登录
	 */
	private void submitLogin() {
		// While a login is in flight, another tap only shows a toast.
		if (requestFlags[0]) {
			showToast("正在登录，请稍后");
			return;
		}
		requestFlags[0] = true;
		hideKeyboard();
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("code", smsCode);
		// 推送
		String clientId = dataManager.getStringData("clientid", "");
		if (TextUtils.isEmpty(clientId)) {
			clientId = PushManager.getInstance().getClientid(this);
		}
		if (!TextUtils.isEmpty(clientId)) {
			params.put("client_id", clientId + "");
		}
		// Request 0 routes the reply to showDataView case 0.
		HttpHelper.postCustomFixedParams("https://app.sale.example/v1/Login/mobile", HttpHelper.customSignRequestParamsTCPZ(params), 0, PhoneLoginActivity.this);// 客户端请求参数签名
	}
	
	/**
	 * 获取短信验证码
	 */
	private void requestSmsCode() {
		// The countdown starts before the request is posted, so the button is disabled even while
		// the request is pending.
		if (!requestFlags[1]) {
			startCountdown();
			requestFlags[1] = true;
			RequestParams params = new RequestParams();
			params.put("mobile", phone);
			HttpHelper.postCustomFixedParams("https://app.sale.example/v1/Login/sendcode", HttpHelper.customSignRequestParamsTCPZ(params), 1, PhoneLoginActivity.this);// 客户端请求参数签名
		}
	}
	
	private void startCountdown() {
		if (!counting) {
			counting = true;
			getCodeButton.setEnabled(false);
			
			secondsLeft = 60;
			CountdownCallback callback = new CountdownCallback(this);
			
			countdownTimer = new Timer();
			TimerTask timerTask = new CountdownTimerTask(this, callback);
			// Delay 0 and period 1000 ms: the first tick runs at once, then one runs every second.
			countdownTimer.schedule(timerTask, 0, 1000);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The Timer is cancelled so no ticks run after the activity is destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
}
