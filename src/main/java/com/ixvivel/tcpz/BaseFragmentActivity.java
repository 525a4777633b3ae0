/*
 * Gives fragment-hosting activities the same base layout, title-bar click routing, keyboard
 * hiding, finish-all receiver and HTTP result handling as the plain-activity base. onCreate sets
 * act_base_layout and loads preferences and the shared image loader. It then runs initData, binds
 * the title views and calls initView, so subclasses bind their views once the title bar exists.
 * Each request result dismisses the dialog and clears the task's requestFlags slot. It is then
 * routed by the BaseEntity code to the data view, the hint text or a toast.
 */
package com.ixvivel.tcpz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.callback.RequestCallback;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.http.model.BaseEntity;
import com.ixvivel.http.request.BaseRequest;
import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.ixvivel.tcpz.view.LoadingDialog;
import com.ts.frescouse.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity implements OnClickListener, RequestCallback {
	protected ViewGroup titleLayout;
	protected ViewGroup dataLayout;
	private LoadingDialog loadingDialog;
	protected TextView titleText;
	protected ImageView titleLeftImage;
	protected TextView titleRightText;
	protected ImageView titleRightImage;
	protected ViewStub netErrorStub, hintStub;
	protected ViewGroup hintLayout;
	protected TextView hintText;
	/**
	 * Indexed by taskId; both result callbacks write false into the slot, so task ids outside 0..9
	 * throw ArrayIndexOutOfBoundsException.
	 */
	protected boolean[] requestFlags = new boolean[10];
	protected View baseLayout;
	protected LayoutInflater inflater;

	protected PrefsStore dataManager = null;//My preference
	protected ImageLoader imageLoader;
	protected ZanApplication app;

	/**
	 * initialization data
	 */
	protected abstract void initData();

	/**
	 * initialization view
	 */
	protected abstract void initView();

	/**
	 * Fills the title, container and stub fields and sends clicks on the title areas to onClick;
	 * these fields stay null until onCreate reaches this call.
	 */
	private void setupTitle() {
		titleLayout = (ViewGroup) findViewById(R.id.base_title_layout);
		titleText = (TextView) titleLayout.findViewById(R.id.title_tv_text);
		titleLeftImage = (ImageView) titleLayout.findViewById(R.id.title_iv_left);
		titleRightText = (TextView) titleLayout.findViewById(R.id.title_tv_right);
		titleRightImage = (ImageView) titleLayout.findViewById(R.id.title_iv_right);
		dataLayout = (ViewGroup) findViewById(R.id.base_data);
		hintStub = ((ViewStub) findViewById(R.id.base_hint));
		netErrorStub = (ViewStub) findViewById(R.id.base_net_error);
		titleLayout.findViewById(R.id.title_layout_left).setOnClickListener(this);
		titleLayout.findViewById(R.id.title_layout_right).setOnClickListener(this);
		titleLayout.findViewById(R.id.title_layout_text).setOnClickListener(this);
		titleLeftImage.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		titleRightImage.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
	}

	/**
	 * Runs from finishReceiver; override it to react to the finish-all broadcast without closing.
	 */
	protected void finishOnIntent(Intent intent) {
		finish();
	}

	protected void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hides the keyboard on a finger-down outside the focused EditText; a null or non-EditText
	 * focus leaves it shown.
	 */
	protected void handleTouch(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
	}

	protected void showNetError() {
		showIconToast("网络错误，请稍后重试");
	}

	@Override
	public boolean disableListener() {
		return isFinishing();
	}

	protected void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, String url, boolean isJsonRequester, int taskId) {
		hideLoading();
		// The dialog and slot are cleared first, so both are reset even when the request produced
		// no response at all.
		requestFlags[taskId] = false;
		LogUtil.e("http", "网络加载错误");
		LogUtil.e("http", url);
		showNetworkToast(response, taskId);
	}

	/**
	 * Chooses a check-network message when response is null, and a slow-loading message when a
	 * response arrived but failed; taskId lets overrides vary this per task.
	 */
	protected void showNetworkToast(Response response, int taskId) {
		if (response == null) {
			ToastUtil.showToastLong(this, "加载失败，请设置网络");
		} else {
			ToastUtil.showToastLong(this, "网络加载较慢");
		}
	}

	protected void exitActivity() {
		finish();
		AnimUtil.pushRightInAndOut(this);
	}

	@Override
	public void downloadProgress(long total, long current, float networkSpeed, long timeLeft,
	                             int taskId) {

	}

	@Override
	public void upProgress(long total, long current, float networkSpeed, long timeLeft, int taskId) {

	}

	/**
	 * The right title area reports title_tv_right while the right text is visible and
	 * title_iv_right otherwise, so one handler serves both forms of that slot.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_layout_left) {
			onTitleClick(R.id.title_iv_left);
		} else if (v.getId() == R.id.title_layout_right) {
			if (titleRightText.getVisibility() == View.VISIBLE) {
				onTitleClick(R.id.title_tv_right);
			} else {
				onTitleClick(R.id.title_iv_right);
			}
		} else {
			onTitleClick(v.getId());
		}
	}

	/**
	 * Handle click event
	 *
	 * @param id
	 */
	protected void onTitleClick(int id) {
		// Only the left back id is handled here: finish plus the slide animation, the same exit as
		// the back key.
		if (id == R.id.title_iv_left) {
			finish();
			AnimUtil.pushRightInAndOut(this);
		}
	}

	protected void showToast(String msg) {
		ToastUtil.showToastShort(getApplicationContext(), msg);
	}

	protected void showIconToast(String msg) {
		ToastUtil.showToastIconShort(getApplicationContext(), msg, SuperToast.IconPosition.TOP,
				R.drawable.toast_icon_dark_info);
	}

	/**
	 * Default display error message Toast
	 *
	 * @param msg
	 * @param taskId
	 */
	protected void showLongToast(String msg, int taskId) {
		// Uses the application context, so the toast does not depend on this activity's window.
		ToastUtil.showToastLong(app, msg);
	}

	/**
	 * Request a successful hiding view，Data viewDisplay
	 *
	 * @param data
	 * @param taskId
	 */
	protected void showDataView(String data, int taskId) {
		dataLayout.setVisibility(View.VISIBLE);
		if (hintText != null && hintText.getVisibility() == View.VISIBLE) {
			hintText.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the hint stub on first use only, since a ViewStub can be inflated once; hintText is
	 * set before the 5000 and 5001 cases use it.
	 */
	protected void showHintView() {
		if (hintLayout == null) {
			hintLayout = (ViewGroup) hintStub.inflate();
			hintText = (TextView) hintLayout.findViewById(R.id.page_tv_hint);
			hintText.setOnClickListener(this);
		}
	}

	/**
	 * Before sending request
	 *
	 * @param requestBuilder
	 * @param id
	 */
	@Override
	public void onBefore(BaseRequest requestBuilder, int id) {
	}

	@Override
	public void onAfter(String url, Call call, Response response, Exception e, int id) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base_layout);
		// Unregistered in onDestroy inside a try, since unregisterReceiver throws for a receiver
		// that is not registered.
		registerReceiver(finishReceiver, new IntentFilter("intent_action_finish_all"));
		baseLayout = findViewById(R.id.base_layout);
		dataManager = PrefsStore.make(this);
		app = (ZanApplication) getApplication();
		imageLoader = app.imageLoader;
		// initView runs after setupTitle, so subclasses may read the title fields there, but
		// initData may not.
		initData();
		setupTitle();
		initView();
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishOnIntent(intent);
		}
	};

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
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
		// Asks HttpHelper to cancel requests tagged with this activity before the dialog is
		// dismissed.
		HttpHelper.getInstance().cancelTag(this);
		hideLoading();
	}

	/**
	 * Strict comparisons treat a touch on the border as outside. Example: a 200x60 EditText at
	 * window (20, 500) spans x 20–220 and y 500–560; a touch at (220, 530) returns true, and the
	 * keyboard is hidden.
	 */
	protected boolean isOutsideEditText(View v, MotionEvent event) {
		boolean flag = false;
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				// 保留点击EditText的事件
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onSuccess(String response, String url, boolean isJsonRequester, int taskId) {
		hideLoading();
		requestFlags[taskId] = false;
		LogUtil.i("http", url);
		LogUtil.jsonI("http", response);
		BaseEntity baseData;
		try {
			// Invalid JSON or a null parse result both show the network-error toast and skip
			// routing.
			baseData = JSONObject.parseObject(response, BaseEntity.class);
		} catch (JSONException e) {
			showNetError();
			return;
		}
		if (baseData == null) {
			showNetError();
		} else {
			int dataCode = baseData.getCode();
			// Code 400 shows msg as a long toast, and 200 passes data to showDataView. 5000 and
			// 5001 show msg in the hint text and hide the container. Anything else shows msg as a
			// short toast.
			switch (dataCode) {
				case 400: {
					showLongToast(baseData.getMsg(), taskId);
					break;
				}
				case 200: {
					showDataView(baseData.getData(), taskId);
					break;
				}
				case 5000: {
					showHintView();
					hintText.setVisibility(View.VISIBLE);
					hintText.setText(baseData.getMsg());
					dataLayout.setVisibility(View.GONE);
					break;
				}
				case 5001: {
					showHintView();
					hintText.setVisibility(View.VISIBLE);
					hintText.setText(baseData.getMsg());
					dataLayout.setVisibility(View.GONE);
					break;
				}
				default: {
					showToast(baseData.getMsg());
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through exitActivity; other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
