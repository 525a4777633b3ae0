/*
 * Base class for fragments that share a title bar and a content container. onCreateView inflates
 * the common frame, finds the title views and routes their clicks to this fragment. It then calls
 * loadArguments before initTitle, so the title can use the loaded arguments. Subclasses place
 * their content with setContentLayout and handle every click through handleClick. The class also
 * offers helpers for going back, toasts and a lazily created loading dialog.
 */
package com.ixvivel.tcpz;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.tcpz.view.LoadingDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected ZanApplication app;
	protected Context context;
	public PrefsStore sharedPrefs;
	protected LayoutInflater layoutInflater;
	protected View rootView;
	protected ViewGroup titleLayout;
	protected TextView titleText;
	protected View titleLeftView;
	protected ImageView titleRightImage;
	private ViewGroup dataLayout;
	private LoadingDialog loadingDialog;

	protected abstract void loadArguments();

	protected abstract void initTitle();

	protected abstract void initViews();

	protected abstract void handleClick(int id);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		app = (ZanApplication) getActivity().getApplication();
		sharedPrefs = PrefsStore.make(context);
		layoutInflater = inflater;
		rootView = inflater.inflate(R.layout.act_base_layout, container, false);
		titleLayout = (ViewGroup) rootView.findViewById(R.id.base_title_layout);
		titleText = (TextView) rootView.findViewById(R.id.title_tv_text);
		titleLeftView = rootView.findViewById(R.id.title_iv_left);
		titleRightImage = (ImageView) rootView.findViewById(R.id.title_iv_right);
		dataLayout = (ViewGroup) rootView.findViewById(R.id.base_data);
		// Both title side containers and both icons report to onClick, which reduces them to the
		// two icon ids.
		for (int id : new int[] { R.id.title_layout_left, R.id.title_layout_right, R.id.title_iv_left, R.id.title_iv_right }) {
			setClickListener(id);
		}
		loadArguments();
		initTitle();
		return rootView;
	}

	/**
	 * This must run after onCreateView, which sets dataLayout and layoutInflater. Earlier content
	 * is removed, so each call replaces the page body.
	 */
	protected void setContentLayout(int layoutResId) {
		dataLayout.removeAllViews();
		layoutInflater.inflate(layoutResId, dataLayout, true);
	}

	protected View findView(int id) {
		return rootView.findViewById(id);
	}

	protected void setClickListener(int id) {
		findView(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap on a side container is reported as that side's icon id, so subclasses check one id
		// per side.
		if (v.getId() == R.id.title_layout_left) {
			handleClick(R.id.title_iv_left);
		} else if (v.getId() == R.id.title_layout_right) {
			handleClick(R.id.title_iv_right);
		} else {
			handleClick(v.getId());
		}
	}

	/**
	 * This finishes the host activity and applies the push-right transition to it.
	 */
	public void back() {
		getActivity().finish();
		AnimUtil.pushRightInAndOut(getActivity());
	}

	public void showToast(String msg) {
		ToastUtil.showToastShort(context, msg);
	}

	public void showTip(String msg) {
		showToast(msg);
	}

	protected void showLoading() {
		// One LoadingDialog is created lazily and reused. Showing is skipped while the activity is
		// finishing.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
		}
		if (!getActivity().isFinishing()) {
			loadingDialog.show();
		}
	}

	/**
	 * This does nothing if the dialog was never created or is not showing.
	 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
