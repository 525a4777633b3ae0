/*
 * Main-thread Handler that carries out commands sent from web page script. It is bound to exactly
 * one host, either an APPWebActivity or a WebFragment, and each case calls that host's own method.
 * Every message is first checked with isOwnPage against the host's current page URL. msg.what
 * selects the action, and its arguments come in msg.obj or the Bundle. Payment outcomes go back to
 * the page through a payResult call. The pending WeChat trade number is kept per host between the
 * pay request (21) and the later result query (13).
 */
package com.ixvivel.tcpz.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.BigImageViewer;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.libs.utils.ValidateUtil;
import com.ixvivel.tcpz.ZanApplication;
import com.ixvivel.tcpz.bean.ChatProductInfo;
import com.tencent.mm.pay.WechatPay;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 执行网页通过window.jkyjs发来的调用
 */
class JsMessageHandler extends Handler {

	private APPWebActivity web;
	private WebFragment fragment;
	private String tradeNo; // 网页Tab的待查微信支付单号

	JsMessageHandler(APPWebActivity web) {
		// The main looper makes handleMessage run on the UI thread, even when the message is
		// posted from a script bridge thread.
		super(Looper.getMainLooper());
		this.web = web;
	}

	JsMessageHandler(WebFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// The host is chosen by which constructor was used: web when it is non-null, otherwise
		// fragment.
		Activity activity = web != null ? web : fragment.getActivity();
		WebView webView = web != null ? web.webView : fragment.webView;
		ZanApplication app = (ZanApplication) activity.getApplication();
		Bundle data = msg.getData();
		if (!isOwnPage(app, web != null ? web.domainList : fragment.domainList, web != null ? web.currentPageUrl : fragment.pageUrl)) {
			return; // 其他网站的网页不能调用
		}
		switch (msg.what) {
		case 1: // goBack: true 同 back_1，false 同 back_all
			// msg.obj must hold a Boolean here; it is unboxed directly.
			if (!(Boolean) msg.obj) {
				activity.finish();
			} else if (web != null) {
				web.exitActivity();
			} else {
				fragment.back();
			}
			break;
		case 2:
			ValidateUtil.copyTOClipboard(activity, (String) msg.obj);
			break;
		case 3:
			if (web != null) {
				web.showShareDialog(data.getString("type"), data.getString("shareInfo"));
			} else {
				fragment.showShareDialog(data.getString("type"), data.getString("shareInfo"));
			}
			break;
		case 4:
			if (web != null) {
				web.shareByType(data.getString("type"), data.getString("shareInfo"));
			} else {
				fragment.shareToPlatform(data.getString("type"), data.getString("shareInfo"));
			}
			break;
		case 5:
			startNativeActivity(activity, data.getString("clsName"), data.getString("paramsJson"));
			break;
		case 6:
			new BigImageViewer(activity, (String) msg.obj);
			break;
		case 7:
			ActivityNavigator.toPhoneLogin(activity);
			break;
		case 8: // 退出登录：清除登录状态和cookies
			app.isLoggedIn = false;
			app.userInfo = null;
			if (web != null) {
				web.dataManager.setBooleanData("isLogin", false);
				web.clearCookies();
				web.syncCookies();
			} else {
				// In the fragment host, the flag is written through its sharedPrefs and cookies
				// are set up again with initCookies.
				fragment.sharedPrefs.setBooleanData("isLogin", false);
				fragment.clearCookies();
				fragment.initCookies();
			}
			break;
		case 9:
			ActivityNavigator.toMain(activity, data.getInt("pos"));
			break;
		case 10:
			// For both QQ cases, msg.obj is appended unchanged to the end of a fixed URI.
			openQQ(activity, "mqqwpa://im/chat?chat_type=wpa&uin=" + msg.obj);
			break;
		case 11:
			openQQ(activity, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + msg.obj);
			break;
		case 12:
			webView.reload();
			break;
		case 13: // 查询微信支付结果
			// The stored trade number is read and cleared, so it is queried at most once. With
			// none stored, the page gets false without a query.
			String trade = web != null ? web.pendingTradeNo : tradeNo;
			if (web != null) {
				web.pendingTradeNo = null;
			} else {
				tradeNo = null;
			}
			sendPayResult(webView, "wechat", trade != null && WechatPay.isPaid(trade));
			break;
		case 20:
			// The boolean from PayTask.pay is reported to the page as an "alipay" result.
			sendPayResult(webView, "alipay", new PayTask(activity).pay((String) msg.obj));
			break;
		case 21:
			if (web != null) {
				// The trade number is saved before paying, so a later message 13 can look it up.
				// The immediate result of WechatPay.pay is also reported.
				web.pendingTradeNo = data.getString("tradeNo");
			} else {
				tradeNo = data.getString("tradeNo");
			}
			sendPayResult(webView, "wechat", WechatPay.pay(activity, data.getString("tradeNo")));
			break;
		case 23: // 小能客服，聊天记录按用户保存，需要登录
			// A message without product JSON is ignored. A user who is not logged in is sent to
			// the login page instead.
			if (msg.obj == null) {
				break;
			}
			if (!app.isLoggedIn) {
				ActivityNavigator.toPhoneLogin(activity);
				break;
			}
			ChatProductInfo info = JSON.parseObject((String) msg.obj, ChatProductInfo.class);
			if (web != null) {
				web.startChatSession(info);
			} else {
				fragment.startXNChat(info);
			}
			break;
		default:
			break;
		}
	}

	/** 网页是否在写入cookie的域名（固定的和配置的）下，即本应用自己的网页 */
	static boolean isOwnPage(ZanApplication app, List<String> domains, String url) {
		// An empty page URL gives a null host, so the method returns false.
		String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		List<String> all = new ArrayList<String>(domains);
		if (app.appSettings.getDomain_cookie() != null) {
			// Configured cookie domains are a comma-separated list. They are added after the
			// host's own list, and each entry is trimmed below.
			all.addAll(Arrays.asList(app.appSettings.getDomain_cookie().split(",")));
		}
		for (String domain : all) {
			domain = domain.trim();
			// The match is a dot-prefixed suffix test. Host m.example.com matches example.com
			// because ".m.example.com" ends with ".example.com". Host badexample.com does not
			// match, since ".badexample.com" does not. Blank entries are skipped.
			if (host != null && domain.length() > 0 && ("." + host).endsWith(domain.startsWith(".") ? domain : "." + domain)) {
				return true;
			}
		}
		return false;
	}

	/** 支付结果告知网页 */
	private void sendPayResult(WebView webView, String type, boolean paid) {
		// The page is called as a javascript: URL, for example payResult('wechat', true).
		webView.loadUrl("javascript: payResult('" + type + "', " + paid + ")");
	}

	private void openQQ(Activity activity, String url) {
		try {
			// Any failure to start the view intent, such as no app handling the scheme, shows a
			// toast asking the user to install QQ.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			ToastUtil.showToastShort(activity, "请先安装QQ");
		}
	}

	/** 打开本应用内的页面，paramsJson的各项作为extra */
	private void startNativeActivity(Activity activity, String clsName, String paramsJson) {
		try {
			Intent intent = new Intent();
			// The class name is resolved inside this app's own package, so a missing class fails
			// at startActivity and ends in the catch block.
			intent.setClassName(activity.getPackageName(), clsName);
			if (!TextUtils.isEmpty(paramsJson)) {
				JSONObject json = new JSONObject(paramsJson);
				// JSON booleans, ints, longs and doubles become typed extras, and any other value
				// becomes a string. For example, {"id":5,"big":10000000000,"ok":true} gives an
				// int, a long and a boolean extra. Nested objects and arrays are passed as their
				// text.
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					Object value = json.get(key);
					if (value instanceof Boolean) {
						intent.putExtra(key, (Boolean) value);
					} else if (value instanceof Integer) {
						intent.putExtra(key, (Integer) value);
					} else if (value instanceof Long) {
						intent.putExtra(key, (Long) value);
					} else if (value instanceof Double) {
						intent.putExtra(key, (Double) value);
					} else {
						intent.putExtra(key, String.valueOf(value));
					}
				}
			}
			activity.startActivity(intent);
			AnimUtil.pushLeftInAndOut(activity);
		} catch (Exception e) {
			ToastUtil.showToastLong(activity, "暂无响应，请稍后重试");
		}
	}
}
