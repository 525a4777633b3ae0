package com.ixvivel.tcpz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.MessageNewsManager;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.libs.utils.ScreenInfo;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.ZanApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 配置互动的展示
 * 
 */
public class DialogMsgShowActivity extends Activity implements View.OnClickListener {
	private String type;
	private String msg;
	private String link;
	
	private ZanApplication zanApp;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_ok:
			if (!TextUtils.isEmpty(link)) {
				ActivityNavigator.toAppWebActivity(this, link, null);
				// Checking the count first keeps the unread count from going below zero.
				if (zanApp.unreadMessageCount > 0) {
					zanApp.unreadMessageCount--;
					// Save the new count and clear the MessageNewsManager state, then broadcast
					// the action so any registered receivers can update.
					PrefsStore.make(this).setIntData("message_news_number", zanApp.unreadMessageCount);
					MessageNewsManager.getInstance(this).clear();
					
					Intent intent = new Intent("intent_action_message_news_tcpz");
					sendBroadcast(intent);
				}
			}
			break;
		}
		finish();
		AnimUtil.alphaInAndOut(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt_layout);
		zanApp = (ZanApplication) getApplicationContext();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog is four fifths of the screen width, e.g. a 1080 px screen gives 864 px. The
		// height follows the content.
		layoutParams.width = (int) (4 * ScreenInfo.getInstance(this).screenWidth / 5.0f);
		TextView tvMsg = (TextView) findViewById(R.id.dialog_prompt_tv_msg);
		TextView tvOkBtn = (TextView) findViewById(R.id.dialog_prompt_btn_ok);
		TextView tvCancelBtn = (TextView) findViewById(R.id.dialog_prompt_btn_cancel);
		tvOkBtn.setOnClickListener(this);
		tvCancelBtn.setOnClickListener(this);
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		msg = intent.getStringExtra("msg");
		link = intent.getStringExtra("link");
		tvMsg.setText(Html.fromHtml(msg));
		// Image-text and text messages without a link show only the OK button. With a link, both
		// buttons show and get new labels. Other types keep the layout's labels.
		if ("image-text".equals(type) || "text".equals(type)) {
			if (TextUtils.isEmpty(link)) {
				tvCancelBtn.setVisibility(View.GONE);
			} else {
				tvOkBtn.setText("查看");
				tvCancelBtn.setText("确定");
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
