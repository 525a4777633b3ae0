package com.ixvivel.tcpz.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import okhttp3.Call;
import okhttp3.Response;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.libs.codec.SignEncoder;
import com.ixvivel.libs.photos.PhotoDialogUtil;
import com.ixvivel.libs.photos.PhotoHelper;
import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.wechat.WechatShare;
import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.BigImageViewer;
import com.ixvivel.libs.utils.ChannelUtil;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.BitmapUtil;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.NetworkUtil;
import com.ixvivel.libs.utils.RecordStateUtil;
import com.ixvivel.libs.utils.ScreenInfo;
import com.ixvivel.libs.utils.SdCardUtil;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.libs.utils.ValidateUtil;
import com.ixvivel.libs.utils.AppInfoUtil;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.pullableview.PullableWebView;
import com.ixvivel.tcpz.BaseActivity;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.bean.ChatProductInfo;
import com.ixvivel.tcpz.bean.UpdateInfo;
import com.ixvivel.tcpz.db.ChatRecordDao;
import com.ixvivel.tcpz.share.ShareManager;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class APPWebActivity extends BaseActivity {

    /**
     * Scratch folder on external storage. saveAndSetUploadImage writes every resized upload to the
     * same file name here, so each new pick overwrites the previous one.
     */
    public final String cacheDir = Environment.getExternalStorageDirectory().toString() + "/jky/webusecamora";
    final String protocolPrefix = "jkyprotocol://";

    /**
     * Set from the intent's link extra in initData and again in onNewIntent. It may itself be a
     * protocol URL, in which case its action runs and the activity finishes.
     */
    private String link;// 页面链接
    /**
     * Updated at every page start. It is sent as the start page of chat sessions and is the page
     * checked by isOwnPage in shouldOverrideUrlLoading.
     */
    String currentPageUrl;// 当前页面的链接
    /**
     * Replaced on each syncCookies call and empty until initWebSettings runs, so an own-page check
     * made before then sees no domains.
     */
    ArrayList<String> domainList = new ArrayList<String>(); // 写入cookie的域名

    /**
     * Made visible again in onPageLoadFinished once no pendingLoadUrl remains.
     */
    private RelativeLayout contentLayout;// 内容布局，加载百度页面的时候隐藏

    PullToRefreshLayout refreshLayout;

    PullableWebView webView;
    private MyWebChromeClient chromeClient;
    private PageWebViewClient webViewClient;

    /**
     * Set true when getWebGoBack or getWebGoBackIndex step back, and cleared by any touch in
     * handleTouch. Within this class it is only logged in onPageLoadStarted.
     */
    private boolean goingBack; // 是否往回
    LinearLayout errorLayout;

    View progressView; // 进度条
    /**
     * Cached by initData. The progress bar width is this value times the load fraction.
     */
    private int screenWidth; // 屏幕宽度

    /**
     * Rebuilt on each startChatSession call.
     */
    private ChatParamsBody chatParams = null;

    // Handler 消息类型
    private final int MSG_GO_BACK = 1;
    private final int MSG_COPY_TEXT = 2;
    private final int MSG_SHARE_DIALOG = 3;
    private final int MSG_SHARE = 4;
    private final int MSG_NATIVE_ACTIVITY = 5;
    private final int MSG_IMG_TO_BIG = 6;
    private final int MSG_LOGIN = 7;
    private final int MSG_LOGOUT = 8;
    private final int MSG_TAB_POS = 9;
    private final int MSG_OPEN_QQ = 10;
    private final int MSG_OPEN_QQ_GROUP = 11;
    private final int MSG_REFRESH = 12;
    private final int MSG_CHECK_WECHAT_PAY = 13;
    /**
     * Codes skip from 13 to 20, 21 and 23. Each is only a what value placed on Messages for
     * jsHandler, so keep them distinct when adding more.
     */
    private final int MSG_PAY_ALIPAY = 20;
    private final int MSG_PAY_WECHAT = 21;
    private final int MSG_OPEN_XN_CHAT = 23;    //打开小能聊天窗口

    /**
     * Receives every message posted by JavaScriptInterfaceJKY. The bridge methods run off the UI
     * thread, so all view work they request goes through this handler.
     */
    @SuppressLint("HandlerLeak")
    Handler jsHandler = new JsMessageHandler(this);

    Handler messageHandler = new ShareMessageHandler(this);
    /**
     * Registered in onCreate and unregistered in onDestroy, each in its own try block.
     */
    BroadcastReceiver updateReceiver = new UpdateReceiver(this);
    BroadcastReceiver networkReceiver = new NetworkReceiver(this);
    /**
     * Message 0 is queued 30 seconds after each page start and removed once progress passes 60
     * without a load error.
     */
    Handler timeoutHandler = new TimeoutHandler(this);

    private String shareParams; // 分享按钮携带的参数
    /**
     * Stays 0 after each page start (no button shown), becomes 1 after show_share_btn and 2 after
     * a search-button action. onTitleClick reads it to choose what the right icon does.
     */
    private int titleRightMode; // 标题右上角图标展示类型:1、分享；2、搜索
    private LinearLayout recordLayout; // 右上角录制视频图标布局

    String contentType;    // 分享内容类型
    String callbackType;    // 分享成功回调类型

    String extraParams;
    boolean stateFlag;

    /**
     * Holds the full text of the last specified_action command. It is stored before the login
     * check, so it is kept even when nothing is opened.
     */
    private String specifiedAction;

    /**
     * Set by onReceivedError and cleared at each page start. While true, progress updates do not
     * hide the error layout.
     */
    boolean hasLoadError; // 是否已经加载错误
    /**
     * Handed to every photo dialog built by the file-chooser callbacks.
     */
    private View.OnClickListener photoPickListener = new PhotoPickListener(this);

    /**
     * Routes in-page navigations. Returning true from shouldOverrideUrlLoading stops the WebView
     * from loading the URL itself; returning false lets it load.
     */
    class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = false;
            // The order of checks matters. The own-page guard runs first, so curpageload and
            // specified_action are blocked on foreign pages before either is handled. Other
            // jkyprotocol, tel and sms URLs then go to handleProtocolUrl, remaining http/https
            // URLs load normally, and any other scheme is handed to the system as ACTION_VIEW.
            if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
                if ((url.startsWith(protocolPrefix + "curpageload") || url.startsWith(protocolPrefix + "specified_action"))
                        && !JsMessageHandler.isOwnPage(app, domainList, currentPageUrl)) {
                    flag = true; // 只有本应用的网页可以打开本地页面或在当前页加载链接
                } else if (url.startsWith(protocolPrefix + "curpageload")) {
                    String loadUrl1 = url.substring(url.indexOf("?") + 1);
                    LogUtil.i("shouldOverrideUrlLoading loadUrl1 = " + loadUrl1);
                    String loadUrl2 = loadUrl1;
                    try {
                        // If decoding fails, the undecoded text is loaded instead.
                        loadUrl2 = URLDecoder.decode(loadUrl1, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LogUtil.i("shouldOverrideUrlLoading loadUrl2 = " + loadUrl2);
                    view.loadUrl(loadUrl2);
                    flag = true;
                } else if (handleProtocolUrl(view, url)) {
                    flag = true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Deferring to the default keeps ordinary web links inside this WebView.
                    flag = super.shouldOverrideUrlLoading(view, url);
                } else {
                    try {
                        // When no app handles the scheme, startActivity throws. The exception is
                        // only logged and the URL is still consumed.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    flag = true;
                }
            } else {
                // An empty URL or about:blank is treated as a request to step back in history
                // rather than loaded.
                getWebGoBack();
                flag = true;
            }
            return flag;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Delegates to an overridable hook, so subclasses can change finish handling without
            // replacing the client.
            onPageLoadFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onPageLoadStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e("onReceivedError：" + description);
            hideLoading();
            hasLoadError = true;
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

    }

    /**
     * Holds per-page UI state: the fullscreen video view and its callback, and the pending
     * file-upload callbacks, one per Android API style.
     */
    @SuppressLint("NewApi")
    public class MyWebChromeClient extends WebChromeClient {

        /**
         * Non-null only while a fullscreen custom view replaces the WebView. hideCustomView checks
         * it to decide whether back should close the video.
         */
        public View myView = null;
        private WebChromeClient.CustomViewCallback myCallback = null;

        /**
         * Callback for pre-Lollipop file choosers, answered through setOnReceiveValue.
         */
        private ValueCallback<Uri> mUploadMessage;

        public ValueCallback<Uri> getUploadMessage() {
            return mUploadMessage;
        }

        private Intent createChooserIntent(Intent... intents) {
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
            return chooser;
        }

        /**
         * Hidden callback name used by very old WebViews. It stores the callback and always offers
         * the photo dialog, since no accept type is given.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            LogUtil.i("openFileChooser <3.0");
            LogUtil.i("openFileChooser <3.0  execute");
            photoDialog = PhotoDialogUtil.makeDialogForGetPic(APPWebActivity.this, photoPickListener);
            photoDialog.show();
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            LogUtil.i("openFileChooser 5.0++");
            String acceptType = "image/*";
            if (fileChooserParams.getAcceptTypes() != null) {
                acceptType = fileChooserParams.getAcceptTypes()[0];
            }
            LogUtil.i("openFileChooser 5.0++execute" + acceptType);
            // Stored before the dialog shows so onActivityResult can answer it later through
            // setOnReceiveValue5.
            mUploadMessages = filePathCallback;
            if ("image/*".equals(acceptType)) {
                photoDialog = PhotoDialogUtil.makeDialogForGetPic(APPWebActivity.this, photoPickListener);
                photoDialog.show();
            } else {
                showToast("不支持的文件类型");
                // Answering with null right away ends this chooser request, so the page can open
                // another later.
                filePathCallback.onReceiveValue(null);
            }
            // Returning true tells WebView that this client owns the callback.
            return true;
        }

        /**
         * @param uploadMsg
         * @param acceptType 文件类型
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            LogUtil.i("openFileChooser 3.0--4.0");
            LogUtil.i("openFileChooser 3.0--4.0 execute");
            mUploadMessage = uploadMsg;
            if ("image/*".equals(acceptType)) {
                photoDialog = PhotoDialogUtil.makeDialogForGetPic(APPWebActivity.this, photoPickListener);
                photoDialog.show();
            } else {
                showToast("不支持的文件类型");
                uploadMsg.onReceiveValue(null);
            }
        }

        /**
         * Same handling as the two-argument form; capture is ignored.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            LogUtil.i("openFileChooser 4.0++" + acceptType);
            LogUtil.i("openFileChooser 4.0++execute" + acceptType);
            mUploadMessage = uploadMsg;
            if ("image/*".equals(acceptType)) {
                photoDialog = PhotoDialogUtil.makeDialogForGetPic(APPWebActivity.this, photoPickListener);
                photoDialog.show();
            } else {
                showToast("不支持的文件类型");
                uploadMsg.onReceiveValue(null);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The decision is delegated to DialogUtil.askGeolocation, which receives both the
            // origin and the callback.
            DialogUtil.askGeolocation(APPWebActivity.this, origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            LogUtil.d("WidgetChromeClient", "dev debug in hideCustom Ex: " + Thread.currentThread().getId());
            // Does nothing unless a custom view is showing. Otherwise it tells WebView the view is
            // gone, then puts the WebView back where the video view was.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                try {
                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    parent.addView(webView);
                    myView = null;
                } catch (Exception e) {
                    myView = null;
                    webView.goBack();
                }

            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.i("url = " + view.getUrl());
            LogUtil.i("newProgress = " + newProgress);
            // Width tracks load progress: on a 1080-pixel screen, 45 percent gives 1080 * 0.45 =
            // 486 pixels. At 100 the bar is hidden.
            ViewGroup.LayoutParams params = progressView.getLayoutParams();
            params.width = (int) (screenWidth * (newProgress / 100f));
            progressView.setLayoutParams(params);
            if (newProgress >= 100) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }

            // Past 60 percent the page is treated as arriving: the error layout is hidden and the
            // 30-second timeout message is cancelled, unless onReceivedError already fired for
            // this load.
            if (newProgress > 60 && !hasLoadError) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                timeoutHandler.removeMessages(0);
            }


        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtil.i("receivered title = " + title);
            // The placeholder search page loaded ahead of p.qiao.baidu links has this text in its
            // title. Showing the loading text instead keeps that page's title off the screen.
            if (title.contains("百度一下")) {
                titleText.setText("加载中...");
            } else {
                titleText.setText(title);
            }

        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // If an earlier custom view callback is still held, that one is closed and this
            // request is dropped without showing the new view.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            LogUtil.d("WidgetChromeClient", "dev debug in showCustomView Ex: " + Thread.currentThread().getId());
            // Swaps the WebView out of its parent for the video view; onHideCustomView reverses
            // the swap.
            ViewGroup parent = (ViewGroup) webView.getParent();
            LogUtil.d("WidgetChromeClient", "dev debug Ex: " + parent.getClass().getName());
            parent.removeView(webView);
            parent.addView(view);
            myView = view;
            myCallback = callback;
        }

        /**
         * Precondition: an openFileChooser overload must already have stored mUploadMessage. Both
         * branches hand it the given value.
         */
        public void setOnReceiveValue(Uri uri) {
            if (uri != null) {
                mUploadMessage.onReceiveValue(uri);
            } else {
                mUploadMessage.onReceiveValue(null);
            }

        }

        /**
         * Callback for the API 21+ onShowFileChooser path.
         */
        private ValueCallback<Uri[]> mUploadMessages;

        /**
         * parseResult with RESULT_OK reads the intent's data URI, so the URI set by
         * saveAndSetUploadImage becomes the single uploaded file.
         */
        public void setOnReceiveValue5(Intent data) {
            if (data != null) {
                mUploadMessages.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(RESULT_OK, data));
            } else {
                mUploadMessages.onReceiveValue(null);
            }

        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            // Replaces the default prompt with a single-line input prefilled with the page's
            // default value. The three listeners receive the JsPromptResult, so the confirm
            // button, the cancel button and dismissal can each settle it.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("温馨提示").setMessage(message);
            EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);
            builder.setView(et).setPositiveButton("确定", new JsPromptCallback(this, result, et))
                    .setNeutralButton("取消", new JsPromptNeutralCallback(this, result))
                    .setOnCancelListener(new JsPromptCancelCallback(this, result));

            builder.create().show();
            // Returning true means the page's prompt call waits for this dialog instead of
            // WebView's own.
            return true;

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtil.i("message = " + message);
            boolean flag = false;
            try {
                // Pages pass a URL-encoded JSON object with msg and btn. For example,
                // alert(encodeURIComponent('{"msg":"Saved","btn":"OK"}')) shows Saved with an OK
                // button. Any decoding or JSON failure falls through to the default alert.
                message = URLDecoder.decode(message, "utf-8");
                JSONObject json = new JSONObject(message);
                String msg = json.optString("msg");
                String btn = json.optString("btn");
                DialogUtil.showDialog(APPWebActivity.this, null, msg, btn, null, new JsAlertCallback(this, result), false);
                flag = true;
            } catch (Exception e) {
                flag = super.onJsAlert(view, url, message, result);
            }
            return flag;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            boolean flag = false;
            try {
                // Uses the same encoding as alerts, with btn_ok and btn_cancel labels. The two
                // callbacks get the JsResult for the confirm and cancel paths.
                message = URLDecoder.decode(message, "utf-8");
                JSONObject json = new JSONObject(message);
                String msg = json.optString("msg");
                String confirm = json.optString("btn_ok");
                String cancel = json.optString("btn_cancel");
                DialogUtil.showDialog(APPWebActivity.this, null, msg, confirm, cancel,
                        new JsConfirmCallback(this, result), true, false, false, false,
                        new JsConfirmCancelCallback(this, result));
                flag = true;
            } catch (Exception e) {
                flag = super.onJsConfirm(view, url, message, result);
            }
            return flag;
        }

    }

    /**
     * Exposed to pages as window.jkyjs by initWebSettings. WebView calls these methods on its own
     * background thread, so each one only packs its arguments into a Message (what, obj or a
     * Bundle) and leaves the work to jsHandler.
     */
    public class JavaScriptInterfaceJKY {

        /**
         * 检测微信支付结果
         */
        @JavascriptInterface
        public void checkWechatPay() {
            jsHandler.sendEmptyMessage(MSG_CHECK_WECHAT_PAY);
        }

        /**
         * 弹出分享对话框
         */
        @JavascriptInterface
        public void shareDialog(String type, String json) {
            Message message = new Message();
            message.what = MSG_SHARE_DIALOG;
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("shareInfo", json);
            message.setData(bundle);
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void pay_alipay(String payInfo) {
            LogUtil.i("payInfo = " + payInfo);
            Message message = new Message();
            message.what = MSG_PAY_ALIPAY;
            message.obj = payInfo;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void pay_wechat(String tradeNo) {
            LogUtil.i("tradeNo = " + tradeNo);
            Message message = new Message();
            Bundle data = new Bundle();
            data.putString("tradeNo", tradeNo);
            message.setData(data);
            message.what = MSG_PAY_WECHAT;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void pay_wechat(String tradeNo, String time) {
            LogUtil.i("tradeNo = " + tradeNo);
            LogUtil.i("time = " + time);
            Message message = new Message();
            Bundle data = new Bundle();
            data.putString("tradeNo", tradeNo);
            message.setData(data);
            message.what = MSG_PAY_WECHAT;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void share(String type, String shareInfo) {
            Message message = new Message();
            message.what = MSG_SHARE;
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("shareInfo", shareInfo);
            message.setData(bundle);
            jsHandler.sendMessage(message);
        }

        /**
         * 拷贝文字
         */
        @JavascriptInterface
        public void copyText(String text) {
            Message message = new Message();
            message.what = MSG_COPY_TEXT;
            message.obj = text;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void login() {
            jsHandler.sendEmptyMessage(MSG_LOGIN);
        }

        @JavascriptInterface
        public void logout() {
            jsHandler.sendEmptyMessage(MSG_LOGOUT);
        }

        @JavascriptInterface
        public void goNativeActivity(String clsName, String paramsJson) {
            Message message = new Message();
            message.what = MSG_NATIVE_ACTIVITY;
            Bundle bundle = new Bundle();
            bundle.putString("clsName", clsName);
            bundle.putString("paramsJson", paramsJson);
            message.setData(bundle);
            jsHandler.sendMessage(message);
        }

        /**
         * 切换tab
         */
        @JavascriptInterface
        public void goTabPos(int pos, String paramsJson) {
            Message message = new Message();
            message.what = MSG_TAB_POS;
            Bundle bundle = new Bundle();
            bundle.putInt("pos", pos);
            bundle.putString("paramsJson", paramsJson);
            message.setData(bundle);
            jsHandler.sendMessage(message);
        }

        /**
         * 图片放大
         */
        @JavascriptInterface
        public void img_to_big(String url) {
            Message message = new Message();
            message.what = MSG_IMG_TO_BIG;
            message.obj = url;
            jsHandler.sendMessage(message);
        }

        // 打开app指定QQ
        @JavascriptInterface
        public void openAppointedQQ(String qq) {
            Message message = new Message();
            message.obj = qq;
            message.what = MSG_OPEN_QQ;
            jsHandler.sendMessage(message);
        }

        // 打开app指定QQ群
        @JavascriptInterface
        public void openAppointedQQGroup(String groupID) {
            Message message = new Message();
            message.obj = groupID;
            message.what = MSG_OPEN_QQ_GROUP;
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void refresh() {
            jsHandler.sendEmptyMessage(MSG_REFRESH);
        }

        /**
         * 打开小能聊天窗口
         */
        @JavascriptInterface
        public void openXNChat(String xnParams) {
            LogUtil.e("xn", "小能js调用");
            Message message = new Message();
            // If decoding fails, obj stays null and the message is still sent.
            try {
                message.obj = URLDecoder.decode(xnParams, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            message.what = MSG_OPEN_XN_CHAT;
            jsHandler.sendMessage(message);
        }

        /**
         * 返回键
         */
        @JavascriptInterface
        public void goBack(boolean back) {
            LogUtil.i("back_1 = " + back);
            Message message = new Message();
            message.what = MSG_GO_BACK;
            // The boolean is autoboxed into obj.
            message.obj = back;
            jsHandler.sendMessage(message);
        }
    }

    /**
     * 压缩选中的图片并回传给网页的文件选择回调
     */
    private void saveAndSetUploadImage(Intent intent, String imgPath) {
        try {
            if (!TextUtils.isEmpty(imgPath)) {
                // The picked image is scaled by BitmapUtil toward 800 by 800 and saved at quality
                // 100 to the fixed cache file. The file URI is then handed to whichever callback
                // matches the API level that stored one.
                Bitmap bmp = BitmapUtil.getSizedBitmap(800, 800, imgPath);
                SdCardUtil.saveBmpToSDCard(bmp, 100, cacheDir, "upload_image_cache_small.jpg");
                // Recycled after saving, since only the file is needed from here on.
                bmp.recycle();    // 回收图片
                Uri uri = Uri.fromFile(new File(cacheDir + File.separator + "upload_image_cache_small.jpg"));
                // Camera results can come back with no intent, so a blank one is created to carry
                // the URI.
                if (intent == null) {
                    intent = new Intent();
                }
                intent.setData(uri);
                // API 21+ stored a Uri[] callback through onShowFileChooser, while older levels
                // stored a single-Uri callback, so this same check picks the one that is waiting.
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValue5(intent);
                } else {
                    chromeClient.setOnReceiveValue(uri);
                }
            } else {
                ToastUtil.showToastShort(this, "图片加载失败，请重试");
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValue5(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToastShort(this, "图片加载失败，请重试");
            if (Build.VERSION.SDK_INT >= 21) {
                chromeClient.setOnReceiveValue5(null);
            } else {
                chromeClient.setOnReceiveValue(null);
            }
            e.printStackTrace();
        }
    }

    /**
     * Appends an app marker to the default agent. With version code 120, the string ends in
     * zhjky_tcpz_120 safari webkit;, so pages can read the app version from the agent.
     */
    private void appendUserAgent(WebSettings settings) {
        String agent = settings.getUserAgentString();
        int versionCode = AppInfoUtil.getCurrentVersionCode(this);
        settings.setUserAgentString(agent + " zhjky_tcpz_" + versionCode + " safari webkit;");
    }

    /**
     * Rebuilt by each file-chooser callback.
     */
    Dialog photoDialog; // 选择图片dialog

    Tencent tencent;

    /**
     * 开始小能聊天聊天窗口
     **/
    void startChatSession(ChatProductInfo info) {
        chatParams = new ChatParamsBody();
        // The title comes from the WebView's current history entry and the URL from
        // currentPageUrl, so the chat records the page the user was on.
        info.setTitle(webView.copyBackForwardList().getCurrentItem().getTitle());
        info.setWebUrl(currentPageUrl);
        LogUtil.e("xn", "标题 ：" + info.getTitle());

        chatParams.startPageTitle = info.getTitle();
        chatParams.startPageUrl = info.getWebUrl();

        chatParams.erpParam = info.getItemparam();
        chatParams.itemparams.appgoodsinfo_type = 1;
        chatParams.itemparams.clientgoodsinfo_type = 1;
        chatParams.itemparams.clicktoshow_type = 1;
        chatParams.clickurltoshow_type = 1;
        chatParams.itemparams.itemparam = info.getItemparam();
        chatParams.itemparams.goods_id = info.getGoods_id();
        // A result of 0 is treated as success. Only then is the record saved, under the chat
        // user's uid, through ChatRecordDao.updateOrInsert.
        int result = Ntalker.getInstance().startChat(getApplicationContext(),
                info.getKefuGroupId(), info.getKefuGroupName(), info.getKefuid(), info.getKefuname(), chatParams);

        if (result == 0) {
            LogUtil.e("xn", "打开聊窗成功");
            // 保存聊天信息
            info.setUID(app.userInfo.getXn().getUid());
            ChatRecordDao.getInstance(app).updateOrInsert(info);
        } else {
            LogUtil.e("xn", "打开聊窗失败，错误码:" + result);
        }
    }

    void showShareDialog(String type, String json) {
        try {
            LogUtil.i("shareDialog shareType:" + type);
            LogUtil.i("shareDialog shareInfo:" + json);
            // title, intro, link and image become empty strings when absent. images_url is
            // optional and stays null if missing or malformed; any other parse failure shows the
            // toast.
            JSONObject object = new JSONObject(json);
            String title = object.optString("title");
            String intro = object.optString("intro");
            String webUrl = object.optString("link");
            String imgUrl_wx = object.optString("image");
            List<String> imgUrl_system = null;
            try {
                imgUrl_system = JSONArray.parseArray(object.getString("images_url"), String.class);
            } catch (Exception e) {

            }
            ShareManager.getInstance().setShareType(type).showShareDialogSell(this, webUrl, title, intro, imgUrl_wx, imgUrl_system);
        } catch (Exception e) {
            showToast("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * 根据type类型分享数据到指定平台
     */
    void shareByType(String type, String json) {
        try {
            LogUtil.i("shareType:" + type);
            LogUtil.i("shareInfo:" + json);
            JSONObject object = new JSONObject(json);
            String title = object.optString("title");
            String intro = object.optString("intro");
            String webUrl = object.optString("link");
            // wechat uses scene 0 and wechat_friend uses scene 1 of WechatShare. wechat_system
            // needs an images_url array, and a missing one throws into the toast below. Any other
            // type does nothing.
            if ("wechat".equals(type)) {
                String imgUrl_wx = object.optString("image");
                WechatShare wechat = new WechatShare(this);
                wechat.wechatShare(0, webUrl, title, intro, imgUrl_wx);
            } else if ("wechat_friend".equals(type)) {
                String imgUrl_wx = object.optString("image");
                WechatShare wechat = new WechatShare(this);
                wechat.wechatShare(1, webUrl, title, intro, imgUrl_wx);
            } else if ("wechat_system".equals(type)) {
                List<String> imgUrl_system = JSONArray.parseArray(object.getString("images_url"), String.class);
                ShareManager.getInstance().duotuWechatShare(this, imgUrl_system,
                        "下载商品图片到手机，去微信发朋友圈赚高额佣金", title + "\n" + intro);
            }

        } catch (Exception e) {
            showToast("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * 根据协议URL执行不同操作
     *
     * @return 是否有指定action执行(true-有)
     */
    private boolean handleProtocolUrl(WebView view, String url) {
        LogUtil.e("url = " + url);
        boolean isActionExcute = false;
        // Returns true only when a known command ran. An unknown jkyprotocol action returns false,
        // so shouldOverrideUrlLoading hands it to the external ACTION_VIEW path. Actions are
        // tested with startsWith in the order shown; back_1 and back_all are matched anywhere via
        // contains, and only after all the others.
        if (url.startsWith(protocolPrefix)) {
            String action = url.substring(protocolPrefix.length());
            if (action.startsWith("show_share_btn")) {
                // 标题右上角展示分享按钮
                titleRightMode = 1;
                // Saved without decoding. Pressing the right icon later rebuilds share?<params>
                // and runs it back through this method.
                shareParams = action.substring(action.indexOf("?") + 1);
                titleRightImage.setVisibility(View.VISIBLE);
                titleRightImage.setImageResource(R.drawable.ic_index_video_share);
                isActionExcute = true;
            } else if (action.startsWith("show_record_search_btn")) {
                // 标题右上角展示录制视频和搜索按钮
                titleRightMode = 2;
                titleRightImage.setImageResource(R.drawable.ic_video_search);
                titleRightImage.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                isActionExcute = true;
            } else if (action.startsWith("show_record_btn")) {
                // 标题右上角展示录制视频按钮
                recordLayout.setVisibility(View.VISIBLE);
                isActionExcute = true;
            } else if (action.startsWith("show_search_btn")) {
                // 标题右上角展示搜索按钮
                titleRightMode = 2;
                titleRightImage.setImageResource(R.drawable.ic_video_search);
                titleRightImage.setVisibility(View.VISIBLE);
                isActionExcute = true;
            } else if (action.startsWith("record_video")) {
                // 录制视频
                showRecordDialog();
                isActionExcute = true;
            } else if (action.startsWith("share")) {
                // 分享
                try {
                    // The whole action is decoded before being split at ?. The remainder must
                    // parse as JSON whose code is success.
                    String urlDecode = URLDecoder.decode(action, "utf-8");
                    LogUtil.i("url:" + urlDecode);
                    String params = urlDecode.substring(urlDecode.indexOf("?") + 1);
                    JSONObject object = new JSONObject(params);
                    String code = object.optString("code");
                    if ("success".equals(code)) {
                        String share = object.optString("share");
                        String shareLink = object.optString("link");
                        String token = object.optString("token");
                        callbackType = object.optString("callback_type");
                        contentType = object.optString("content_type");
                        LogUtil.i("callback_type = " + callbackType);
                        LogUtil.i("content_type = " + contentType);
                        String title = object.optString("title");
                        String intro = object.optString("intro");
                        String image = object.optString("image");
                        // 优先使用配置中的appid，否则使用链接中的appid
                        String appid = object.optString("appid");
                        String wxAppid = app.appSettings.getAppid();
                        LogUtil.i("appweb share appid = " + wxAppid);
                        if (!TextUtils.isEmpty(wxAppid)) {
                            ShareConfig.getInstance(app).setWXAppid(wxAppid);
                        } else if (!TextUtils.isEmpty(appid)) {
                            ShareConfig.getInstance(app).setWXAppid(appid);
                        }

                        List<String> imageurls = null;
                        try {
                            imageurls = JSONArray.parseArray(object.getString("imageurls"), String.class);
                        } catch (Exception e) {

                        }
                        // The shared link is link with token appended directly; a link ending in
                        // ?u= with token 42 gives ?u=42.
                        ShareManager.getInstance().setShareType(share).showShareDialogSell(this, shareLink + token, title, intro, image, imageurls);
                    } else {
                        showToast("分享信息获取失败");
                    }
                } catch (Exception e) {
                    showToast("分享信息获取失败");
                    e.printStackTrace();
                }
                isActionExcute = true;
            } else if (action.startsWith("newvideo")) {
                try {
                    // Unlike share, the text after ? is split off first and then decoded.
                    // video_duration defaults to 0 when absent.
                    String data1 = action.substring(action.indexOf("?") + 1);
                    LogUtil.i("data1 = " + data1);
                    String data2 = URLDecoder.decode(data1, "utf-8");
                    LogUtil.i("data2 = " + data2);
                    JSONObject jsonObject = new JSONObject(data2);
                    String videoUrl = jsonObject.optString("videourl");
                    String imageUrl = jsonObject.optString("imageurl");
                    String title = jsonObject.optString("title");
                    String webUrl = jsonObject.optString("weburl");
                    String videoId = jsonObject.optString("id");
                    String cid = jsonObject.optString("cid");
                    int duration = jsonObject.optInt("video_duration");
                    // 进入视频详情页面
                    ActivityNavigator.toVideoDetail(this, videoId, title, cid, videoUrl, imageUrl, webUrl, duration, null);
                } catch (Exception e) {
                    showToast("视频信息获取失败");
                }
                isActionExcute = true;
            } else if (action.startsWith("img_to_big")) {
                // 图片放大
                String data1 = action.substring(action.indexOf("?") + 1);
                // The single-argument decode uses the platform default charset.
                new BigImageViewer(this, URLDecoder.decode(data1));
                isActionExcute = true;
            } else if (action.startsWith("clipboard")) {
                // 剪切板
                try {
                    // The text is copied exactly as it appears after ?, without URL decoding.
                    String text = action.substring(action.indexOf("?") + 1);
                    ValidateUtil.copyTOClipboard(this, text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isActionExcute = true;

            } else if (action.startsWith("check_update")) {
                // app版本更新检测
                String upgradeinfo = action.substring(action.indexOf("?") + 1);
                String[] params = upgradeinfo.split("&");
                String message = null;
                String constraint = null;
                String downloadUrl = null;
                String apkName = null;
                int apkSize = 0;
                for (int i = 0; i < params.length; i++) {
                    if (params[i].startsWith("message")) {
                        message = params[i].substring(8);
                    } else if (params[i].startsWith("constraint")) {
                        constraint = params[i].substring(11);
                    } else if (params[i].startsWith("downloadurl")) {
                        downloadUrl = params[i].substring(12);
                    } else if (params[i].startsWith("bagname")) {
                        apkName = params[i].substring(8);
                    } else if (params[i].startsWith("size")) {
                        apkSize = ValidateUtil.string2int(params[i].substring(5));
                    }
                }
                // Only message and downloadurl are required; size stays 0 when absent.
                if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(downloadUrl)) {
                    // 有更新
                    UpdateInfo info = new UpdateInfo();
                    info.setApk_name(apkName);
                    info.setConstraint(ValidateUtil.string2int(constraint));
                    info.setDownload_url(URLDecoder.decode(downloadUrl));
                    info.setMsg(URLDecoder.decode(message));
                    info.setSize(apkSize);

                    boolean isServiceRunning = false;
                    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Scans running services for the update service by class name, so a second
                    // download is not started while one is running.
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if ("com.ixvivel.tcpz.service.UpdateService".equals(service.service.getClassName())) {
                            isServiceRunning = true;
                            break;
                        }
                    }
                    if (isServiceRunning) {
                        ToastUtil.showToastShort(getApplicationContext(), "正在下载新版本");
                    } else {
                        Intent intent = new Intent(this, UpdateDialogActivity.class);
                        intent.putExtra("version", info);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    // 没有更新
                    ToastUtil.showToastShort(this, "已经是最新版本");
                }
                isActionExcute = true;
            } else if (action.startsWith("specified_action")) {
                // 进入指定页面
                specifiedAction = action;
                // When login is required and the user is logged out, nothing is opened, but the
                // action is still reported as handled.
                if (action.contains("need_login")) {
                    // 需要登录
                    if (app.isLoggedIn) {
                        // 已登录
                        try {
                            String param = action.substring(action.indexOf("?") + 1);
                            String[] paramTemp = param.split("&");
                            Intent intent = new Intent();
                            // With login required, the first segment is a class name inside this
                            // app's package. Extras follow as name=value=Type, so count=3=Int puts
                            // the int 3 under count. Segments with an unknown type are skipped,
                            // and one with fewer than three parts throws and shows the toast.
                            intent.setClassName(getPackageName(), paramTemp[0]);
                            if (paramTemp.length > 1) {
                                String[] paramTemp2 = null;
                                for (int i = 1; i < paramTemp.length; i++) {
                                    paramTemp2 = paramTemp[i].split("=");
                                    if ("String".equals(paramTemp2[2])) {
                                        intent.putExtra(paramTemp2[0], paramTemp2[1]);
                                    } else if ("Bool".equals(paramTemp2[2])) {
                                        intent.putExtra(paramTemp2[0], Boolean.parseBoolean(paramTemp2[1]));
                                    } else if ("Int".equals(paramTemp2[2])) {
                                        intent.putExtra(paramTemp2[0], Integer.parseInt(paramTemp2[1]));
                                    } else if ("Long".equals(paramTemp2[2])) {
                                        intent.putExtra(paramTemp2[0], Long.parseLong(paramTemp2[1]));
                                    } else if ("Float".equals(paramTemp2[2])) {
                                        intent.putExtra(paramTemp2[0], Float.parseFloat(paramTemp2[1]));
                                    } else if ("Double".equals(paramTemp2[2])) {
                                        intent.putExtra(paramTemp2[0], Double.parseDouble(paramTemp2[1]));
                                    }
                                }
                            }
                            startActivity(intent);
                            AnimUtil.pushLeftInAndOut(this);
                        } catch (Exception e) {
                            ToastUtil.showToastLong(this, "暂无响应，请稍后重试");
                        }
                    }
                } else {
                    // 不需要登录，直接进入某界面
                    try {
                        String param = action.substring(action.indexOf("?") + 1);
                        String[] paramTemp = param.split("&");
                        Intent intent = new Intent();
                        // Without login, the first segment names the target as package=class.
                        String[] packageName = paramTemp[0].split("=");
                        intent.setClassName(packageName[0], packageName[1]);
                        if (paramTemp.length > 1) {
                            String[] paramTemp2 = null;
                            for (int i = 1; i < paramTemp.length; i++) {
                                paramTemp2 = paramTemp[i].split("=");
                                if ("String".equals(paramTemp2[2])) {
                                    intent.putExtra(paramTemp2[0], paramTemp2[1]);
                                } else if ("Bool".equals(paramTemp2[2])) {
                                    intent.putExtra(paramTemp2[0], Boolean.parseBoolean(paramTemp2[1]));
                                } else if ("Int".equals(paramTemp2[2])) {
                                    intent.putExtra(paramTemp2[0], Integer.parseInt(paramTemp2[1]));
                                } else if ("Long".equals(paramTemp2[2])) {
                                    intent.putExtra(paramTemp2[0], Long.parseLong(paramTemp2[1]));
                                } else if ("Float".equals(paramTemp2[2])) {
                                    intent.putExtra(paramTemp2[0], Float.parseFloat(paramTemp2[1]));
                                } else if ("Double".equals(paramTemp2[2])) {
                                    intent.putExtra(paramTemp2[0], Double.parseDouble(paramTemp2[1]));
                                }
                            }
                        }
                        startActivity(intent);
                        AnimUtil.pushLeftInAndOut(this);
                    } catch (Exception e) {
                        ToastUtil.showToastLong(this, "暂无响应");
                    }
                }
                isActionExcute = true;
            } else if (action.contains("back_1")) {
                exitActivity();
                isActionExcute = true;
            } else if (action.contains("back_all")) {
                finish();
                isActionExcute = true;
            }
        } else if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isActionExcute = true;
        } else if (url.startsWith("sms:")) {
            try {
                // sms:123 becomes smsto:123, so ACTION_SENDTO opens a message composer for that
                // number.
                Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isActionExcute = true;
        }
        return isActionExcute;
    }

    @SuppressLint("NewApi")
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 支持脚本
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置js可以直接打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(true);
        // A private app directory serves as the geolocation permission store.
        String appCacheDir = this.getDir("database", Context.MODE_PRIVATE).getPath();
        // 定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(appCacheDir);
        webSettings.setDomStorageEnabled(true);
        appendUserAgent(webSettings);

        // Cookies are synced and the clients attached before any page loads, since initView calls
        // this ahead of the first loadUrl in onCreate.
        syncCookies();
        initWebViewClient();
        initChromeClient();
        initDownloadListener();
        // Pages reach JavaScriptInterfaceJKY as window.jkyjs.
        webView.addJavascriptInterface(new JavaScriptInterfaceJKY(), "jkyjs");
    }

    private Dialog recordDialog;

    @SuppressLint("InflateParams")
    private void showRecordDialog() {
        // Built once and reused. Its three buttons send clicks to this activity, where
        // onTitleClick handles them.
        if (recordDialog == null) {
            recordDialog = new Dialog(this, R.style.DialogStyleNoFullBGChange);
            View contentView = inflater.inflate(R.layout.popwindow_record_layout, null);
            contentView.findViewById(R.id.tv_record).setOnClickListener(this);
            contentView.findViewById(R.id.tv_sys_gallery).setOnClickListener(this);
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
            recordDialog.setContentView(contentView);
            Window dialogWindow = recordDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.AnimationFromButtom);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;

        }
        // Skipped while finishing, since showing a dialog on a closing activity's window fails.
        if (!isFinishing())
            recordDialog.show();
    }

    final void clearCookies() {
        try {
            // Drops session and persistent cookies for all domains, then flushes through
            // CookieSyncManager for older WebViews.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleTouch(MotionEvent event) {
        super.handleTouch(event);
        // Any touch means the user is acting on the page, so the going-back state is cleared.
        goingBack = false;
    }

    @Override
    protected void onTitleClick(int v) {
        // Single click router for the title bar, the error retry button and the record dialog.
        switch (v) {
            case R.id.title_iv_left:
                exitActivity();
                break;
            case R.id.act_webview_error_btn:
                // Retry after a load error. hasLoadError is cleared again when the reload starts.
                webView.reload();
                break;
            case R.id.tv_record:
                if (recordDialog != null)
                    recordDialog.dismiss();
                // Video recording opens only when RecordStateUtil reports the recording state as
                // usable.
                int state = RecordStateUtil.getRecordState();
                if (state == RecordStateUtil.STATE_OK) {
                    ActivityNavigator.toVideoRecord(this);
                } else {
                    showToast("没有录音权限");
                }
                break;
            case R.id.tv_sys_gallery:
                if (recordDialog != null) {
                    recordDialog.dismiss();
                }
                try {
                    // Tries ACTION_PICK first and ACTION_GET_CONTENT if that throws. Both use
                    // request 1001, which onActivityResult answers.
                    Intent intent1 = new Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent1.setType("video/*");// 选择视频
                    this.startActivityForResult(intent1, 1001);
                } catch (Exception e) {
                    try {
                        Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        intent2.setType("video/*");// 选择视频
                        this.startActivityForResult(intent2, 1001);
                    } catch (Exception e1) {
                        ToastUtil.showToastShort(APPWebActivity.this, "手机视频功能暂不可用");
                    }
                }
                break;
            case R.id.tv_cancel:
                if (recordDialog != null)
                    recordDialog.dismiss();
                break;
            case R.id.page_tv_hint:
                // Unlike exitActivity, this path does not close a fullscreen video first.
                if (!getWebGoBack()) {
                    super.exitActivity();
                }
                break;
            case R.id.title_iv_right:
                if (titleRightMode == 1) {
                    // Replays the saved share parameters as a share protocol URL.
                    String jsRight = protocolPrefix + "share?" + shareParams;
                    handleProtocolUrl(webView, jsRight);
                } else if (titleRightMode == 2) {
                    ActivityNavigator.toVideoSearch(this);
                }
                break;
            case R.id.title_layout_right_record:
                showRecordDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Views must be bound before initWebSettings, which runs last because it needs webView and
        // the clients then use progressView and errorLayout.
        contentLayout = (RelativeLayout) findView(R.id.act_webView_content);
        webView = (PullableWebView) findView(R.id.activity_main_webview);
        progressView = findView(R.id.activity_main_webview_tv_progress);
        errorLayout = (LinearLayout) findView(R.id.act_webview_error);
        setClickListener(R.id.act_webview_error_btn);
        refreshLayout = (PullToRefreshLayout) findView(R.id.act_webview_refresh_view);
        recordLayout = (LinearLayout) findView(R.id.title_layout_right_record);
        recordLayout.setOnClickListener(this);
        // Both flags are set false on the PullableWebView; refresh is wired through
        // RefreshListener on refreshLayout.
        webView.setLoad(false);
        webView.setRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        initWebSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_webview_layout);
        if (Build.VERSION.SDK_INT >= 11) {
            // permitAll lifts StrictMode thread rules for this thread, so disk or network access
            // on the main thread is not flagged.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // All three receivers are registered before any page loads and unregistered in onDestroy.
        registerReceiver(shareSuccessReceiver, new IntentFilter("action_share_success_for_tcpz"));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(updateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        initView();

        if (handleProtocolUrl(webView, link)) {
            finish();
        } else {
            // For p.qiao.baidu links, the search home page loads first with the content hidden.
            // onPageLoadFinished then loads the real link stored in pendingLoadUrl.
            if (link.contains("p.qiao.baidu")) {
                // 先加载百度首页，加载完成后再加载实际页面
                pendingLoadUrl = link;
                webView.loadUrl("https://www.baidu.com/");
                contentLayout.setVisibility(View.GONE);
            } else {
                webView.loadUrl(link);
            }
            // Without a network, the error layout is shown at once while the load is still
            // attempted.
            if (!NetworkUtil.getInstacne(this).isAvailable()) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Consumed and cleared by the next onPageLoadFinished.
     */
    String pendingLoadUrl; // 等待加载的Url;用于在百度页面加载完成之后加载实际页面

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the page run its window_close function.
        webView.loadUrl("javascript: window_close()");
        // Each receiver is unregistered in its own try block, so one failure does not leave the
        // others registered.
        try {
            unregisterReceiver(shareSuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this activity for a new link. The title is reset and the same protocol-or-load
        // flow as onCreate runs.
        link = intent.getStringExtra("link");
        initTitle();
        if (handleProtocolUrl(webView, link)) {
            finish();
        } else {
            if (link.contains("p.qiao.baidu")) {
                // 先加载百度首页，加载完成后再加载实际页面
                pendingLoadUrl = link;
                webView.loadUrl("https://www.baidu.com/");
                contentLayout.setVisibility(View.GONE);
            } else {
                webView.loadUrl(link);
            }
            if (!NetworkUtil.getInstacne(this).isAvailable()) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initTitle() {
        titleLeftImage.setImageResource(R.drawable.ic_title_back);
        titleRightImage.setVisibility(View.GONE);
        titleRightText.setVisibility(View.GONE);
        titleText.setText("加载中...");
    }

    /**
     * Cleared when request code 2 completes, in both onAfter and showDataView.
     */
    String pendingTradeNo;

    @Override
    public void onAfter(String url, Call call, Response httpResponse, Exception e, int requestCode) {
        super.onAfter(url, call, httpResponse, e, requestCode);
        if (requestCode == 2) {
            pendingTradeNo = null;
        }
    }

    @Override
    protected void showDataView(String json, int requestCode) {
        super.showDataView(json, requestCode);
        if (requestCode == 2) {
            pendingTradeNo = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                String ret = jsonObject.optString("ret");
                ValidateUtil.string2float(ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final BroadcastReceiver shareSuccessReceiver = new ShareSuccessReceiver(this);

    @Override
    protected void exitActivity() {
        // Back order: close the fullscreen video if one is showing, else step back in page
        // history. Only when both report false does the activity exit.
        if (!hideCustomView() && !getWebGoBack()) {
            super.exitActivity();
        }

    }

    /**
     * Steps back one history entry and returns true when it did. The target entry is read from a
     * copy of the history before goBack, because goBack completes asynchronously. If that entry is
     * the search home placeholder, a second goBack skips past it and false is returned, so
     * exitActivity also leaves the activity.
     */
    public boolean getWebGoBack() {
        boolean flag = false;
        if (webView != null && webView.canGoBack()) {
            goingBack = true;
            errorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            WebBackForwardList list = webView.copyBackForwardList();
            WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex() - 1); // 返回到的页面（goBack是异步的）
            webView.goBack();
            String title;
            if (!TextUtils.isEmpty(item.getOriginalUrl())
                    && item.getOriginalUrl().contains("www.baidu.com")) {
                webView.goBack();
            } else {
                title = item.getTitle();
                LogUtil.e("title11=" + title);
                titleText.setText(title);
                webView.setVisibility(View.VISIBLE);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Jumps to the first history entry. At current index 3, goBackOrForward(-3) lands on index 0,
     * whose title is then shown.
     */
    public boolean getWebGoBackIndex() {
        boolean flag = false;
        if (webView != null && webView.canGoBack()) {
            goingBack = true;
            errorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            WebBackForwardList list = webView.copyBackForwardList();
            int historyBackIndex = -list.getCurrentIndex();
            webView.goBackOrForward(historyBackIndex);
            String title;
            title = list.getItemAtIndex(0).getTitle();
            LogUtil.e("title11=" + title);
            titleText.setText(title);
            webView.setVisibility(View.VISIBLE);
            flag = true;
        }
        return flag;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected void syncCookies() {

        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookies are enabled on API 21 and above, where the per-WebView setting
            // exists.
            if (Build.VERSION.SDK_INT > 20) {
                try {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                } catch (Exception e) {
                    LogUtil.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
                }
            }
            // Cookies are written for every domain in this list: six built-in entries plus any
            // comma-separated domains from appSettings, so two configured domains give eight.
            domainList = new ArrayList<String>();
            domainList.add(".portal-a.example");
            domainList.add(".portal-b.example");
            domainList.add(".portal-c.example");
            domainList.add(".portal-d.example");
            domainList.add(".portal-e.example");
            domainList.add(".portal-f.example");
            String[] cookieDomains = app.appSettings.getDomain_cookie() != null ? app.appSettings.getDomain_cookie().split(",") : null;
            if (cookieDomains != null && cookieDomains.length > 0) {
                for (String domain : cookieDomains) {
                    domainList.add(domain);
                }
            }

            // If building the JSON throws, for example when the user info is absent, the literal
            // error is what gets signed and encoded.
            String uc_userinfo = "error";
            try {
                String last_logined_time = dataManager.getStringData("last_logined_time_160", null);
                uc_userinfo = "{\"token\":\"xht_" + app.userInfo.getXn().getUid() + "\",\"time\":\"" + last_logined_time
                        + "\"}";
            } catch (Exception e) {

            }
            LogUtil.i("uc_userinfo = " + uc_userinfo);
            // Signed first and then URL-encoded, so the cookie value carries no raw separators
            // such as ; or =.
            String signedUc = SignEncoder.encode(uc_userinfo);
            String encodedUc = URLEncoder.encode(signedUc, "utf-8");

            int versionCode = AppInfoUtil.getCurrentVersionCode(this);
            String channelName = ChannelUtil.getUmengChanel(this);
            for (String domain : domainList) {
                // uid, openid, wechat_id and uc_userinfo are set only when logged in. app_version,
                // app_channel and the optional app_cookie_info are set for everyone.
                if (app.isLoggedIn) {
                    // 登录状态需要cookies
                    // uid
                    String uid = "uid=" + app.userInfo.getCookies().getUid()
                            + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain;
                    // Under standard cookie rules, Max-Age=3600 takes precedence over Expires, so
                    // these cookies last about one hour.
                    cookieManager.setCookie(domain, uid);
                    // openid
                    String openid = "openid=" + app.userInfo.getCookies().getOpenid()
                            + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain;
                    cookieManager.setCookie(domain, openid);
                    // wechat_id
                    String wechatid = "wechat_id=" + app.userInfo.getCookies().getWechat_id()
                            + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain;
                    cookieManager.setCookie(domain, wechatid);

                    // uc_userinfo
                    String uc_userinfo_cookie = "uc_userinfo=" + encodedUc
                            + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain;
                    cookieManager.setCookie(domain, uc_userinfo_cookie);
                }
                // 不分登录和非登录状态共有的数据
                String app_version = "app_version=" + versionCode
                        + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain;
                cookieManager.setCookie(domain, app_version);
                // 渠道信息
                String app_channel = "app_channel=" + channelName
                        + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain;
                cookieManager.setCookie(domain, app_channel);
                if (!TextUtils.isEmpty(app.appSettings.getCookie_info())) {
                    String app_cookie_info = "app_cookie_info=" + app.appSettings.getCookie_info()
                            + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain;
                    cookieManager.setCookie(domain, app_cookie_info);
                }
            }
            // Flushes the new cookies for WebView versions that still rely on CookieSyncManager.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void initWebViewClient() {
        webViewClient = new PageWebViewClient();
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Protected so a subclass can supply its own client. hideCustomView relies on chromeClient
     * being set here.
     */
    protected void initChromeClient() {
        chromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(chromeClient);
    }

    protected void initDownloadListener() {
        webView.setDownloadListener(new DownloadListener(APPWebActivity.this));
    }

    /**
     * Returns true when a fullscreen custom view was open and has now been closed.
     */
    protected boolean hideCustomView() {
        if (chromeClient.myView != null) {
            chromeClient.onHideCustomView();
            return true;
        }
        return false;
    }

    String pendingUrl = null;

    /**
     * Each finish ends the loading state and pull-to-refresh. While pendingLoadUrl is set, the
     * search home placeholder has just finished, so the real page is loaded and the content stays
     * hidden until that load finishes.
     */
    protected void onPageLoadFinished(WebView view, String url) {
        hideLoading();
        refreshLayout.refreshFinish(0);
        if (!TextUtils.isEmpty(pendingLoadUrl)) {
            webView.loadUrl(pendingLoadUrl);
            pendingLoadUrl = null;
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets per-page state: the 30-second timeout is armed, the progress bar restarts at 5
     * percent (54 pixels on a 1080-pixel screen), the error flag clears, and the right-side title
     * buttons are hidden until the new page asks for them again.
     */
    protected void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        showLoading();
        LogUtil.i("onPageStarted isGoback=" + goingBack);
        currentPageUrl = url;
        LogUtil.i("onPageStarted url=" + url);
        timeoutHandler.sendEmptyMessageDelayed(0, 30000);

        // Calls the page's musicClose function at every start, which can stop audio left over from
        // the previous page.
        view.loadUrl("javascript: musicClose()");

        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        params.width = (int) (screenWidth * 0.05f);
        progressView.setLayoutParams(params);
        progressView.setVisibility(View.VISIBLE);
        hasLoadError = false;
        shareParams = null;
        titleRightMode = 0;
        titleRightImage.setVisibility(View.GONE);
        titleRightText.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        link = getIntent().getStringExtra("link");
        screenWidth = ScreenInfo.getInstance(this).screenWidth;
    }

    /**
     * 处理选择视频、选择图片和拍照的返回结果
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("fragment.....");
        if (resultCode == RESULT_OK) {
            // Request 1001 is the video pick started from onTitleClick.
            if (requestCode == 1001 && resultCode == RESULT_OK && null != data) {
                LogUtil.e("call");
                Uri uri = data.getData();
                String path = null;
                String scheme = uri.getScheme();
                LogUtil.e("SCHEMA : " + scheme);
                // content URIs are resolved to a file path through the media DATA column; other
                // schemes use the URI path directly.
                if ("content".equals(scheme)) {
                    // 从媒体库查询文件路径
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};

                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        path = cursor.getString(columnIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                } else {
                    path = uri.getPath();
                }
                if (path == null) {
                    showToast("视频选择失败，请重新选择");
                    return;
                }
                File videoFile = new File(path);
                // Converts bytes to megabytes: 524288000 bytes gives 500.0, which still passes the
                // 500 MB limit below.
                float videoSize = Float.parseFloat(String.valueOf(videoFile.length() / 1024f / 1024));
                LogUtil.e("上传的视频大小 : " + videoSize + "mb");
                if (path.endsWith(".mp4")) {

                    if (videoSize <= 500) {
                        ActivityNavigator.toVideoUpload(this, path);
                    } else {
                        showToast("请上传小于500MB的视频");
                    }
                } else {
                    showToast("仅支持MP4格式的视频，请重新选择");
                }

            }

            // 702 is the gallery picker, which returns its paths under select_result. 701 is the
            // camera, whose file path comes from PhotoHelper.
            if (requestCode == 702) {
                // 选择图片
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                    LogUtil.i("picture = " + paths.get(0));
                    saveAndSetUploadImage(data, paths.get(0));
                } else {
                    showToast("图片选择失败，请重新选择");
                    if (Build.VERSION.SDK_INT >= 21) {
                        chromeClient.setOnReceiveValue5(null);
                    } else {
                        chromeClient.setOnReceiveValue(null);
                    }
                }
            } else if (requestCode == 701) {
                // 拍照
                saveAndSetUploadImage(data, PhotoHelper.getInstance().getCameraPath());
            }
        } else {
            // A cancelled photo pick still answers the web callback with null, or the page's file
            // input stays waiting.
            if (requestCode == 701 || requestCode == 702) {
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValue5(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // musicClose runs first to silence page audio before the WebView pauses.
        webView.loadUrl("javascript: musicClose()");
        try {
            // WebView.onPause is looked up by reflection, so a missing method is only logged.
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes the WebView through the same reflective lookup used in onPause.
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
