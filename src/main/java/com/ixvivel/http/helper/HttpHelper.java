/*
 * Sends form or multipart POST requests through one shared OkHttpClient and returns each outcome
 * to a RequestCallback on the main thread. postCustomFixedParams posts onBefore to the main
 * looper, builds the body with buildBody, and enqueues the call tagged with the callback. It hands
 * the OkHttp result to deliver, which posts onSuccess or handleNetErr and then onAfter. Because
 * the tag is the callback object, cancelTag(callback) stops that callback's queued and running
 * calls, and deliver then drops their results. customSignRequestParamsTCPZ is a separate step that
 * returns signed params to pass into the post.
 */
package com.ixvivel.http.helper;

import android.os.Handler;
import android.os.Looper;

import com.albetor.sdk.instrumentation.OkHttp3Instrumentation;
import com.ixvivel.http.callback.RequestCallback;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.http.request.BaseRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：异步POST，回调在主线程，请求以回调对象为tag
 */
public class HttpHelper {
	/**
	 * Appended as the final key= pair before hashing, so any change to it alters every computed
	 * sign.
	 */
	private static final String SIGN_KEY = "jky_tcpz_sign";
	/**
	 * Created lazily by the synchronized getInstance, so all threads share one client and one
	 * main-thread handler.
	 */
	private static HttpHelper instance;

	/**
	 * One client for every request, so its dispatcher lists every call that cancelTag may need to
	 * find.
	 */
	private final OkHttpClient client = OkHttp3Instrumentation.newOkHttpClient();
	/**
	 * Bound to the main looper, so every RequestCallback method runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized HttpHelper getInstance() {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * 取消以tag标记的请求
	 */
	public void cancelTag(Object tag) {
		// Both the waiting and the executing lists are scanned, so a call is canceled whichever
		// stage it is in. tag must be non-null, since equals is called on it.
		for (Call call : client.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : client.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	/**
	 * 参数签名：加timestamp，sign = md5(按key排序的k=v&...&key=签名密钥)
	 */
	public static RequestParams customSignRequestParamsTCPZ(RequestParams params) {
		// Works on a new object, so the caller's params are left unchanged. Text and file entries
		// are shallow-copied, but only the text entries enter the signature.
		RequestParams signed = new RequestParams();
		signed.urlParams.putAll(params.urlParams);
		signed.fileParams.putAll(params.fileParams);
		// Whole seconds, added before sorting so the timestamp is signed. For example, 12345678 ms
		// gives "12345". Any timestamp the caller supplied is replaced.
		signed.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		// TreeMap sorts keys in natural String order, and a stale sign is dropped so it never
		// signs itself. Example: {b=2, a=1} plus timestamp T gives "a=1&b=2&timestamp=T&key="
		// followed by the key.
		TreeMap<String, String> sorted = new TreeMap<String, String>(signed.urlParams);
		sorted.remove("sign");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		sb.append("key=").append(SIGN_KEY);
		// Overwrites any sign copied from the input.
		signed.put("sign", md5(sb.toString()));
		return signed;
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes. %032x pads with leading zeros because BigInteger drops
	 * them. Without the padding, a digest whose first byte is 0x0a would print as 31 characters.
	 */
	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns at once. On the main thread the callback then sees onBefore, next onSuccess or
	 * handleNetErr, and finally onAfter.
	 */
	public static void postCustomFixedParams(final String url, RequestParams params, final int taskId,
			final RequestCallback callback) {
		final HttpHelper helper = getInstance();
		final BaseRequest baseRequest = new BaseRequest(url, params);
		// Posted before the call is enqueued, so the main-thread queue runs onBefore ahead of the
		// result that deliver posts later.
		helper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (!callback.disableListener()) {
					callback.onBefore(baseRequest, taskId);
				}
			}
		});
		// The callback as tag is what links this call to cancelTag(callback).
		Request request = new Request.Builder().url(url).post(buildBody(params)).tag(callback).build();
		helper.client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				helper.deliver(url, call, null, null, e, taskId, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				String body = null;
				IOException error = null;
				try {
					// The body is read here on the OkHttp thread because string() blocks. A read
					// failure is passed on as the error, with the response kept for its status.
					body = response.body().string();
				} catch (IOException e) {
					error = e;
				} finally {
					// Closing in finally releases the connection even when reading fails. Only the
					// body string and status are used after this point.
					response.close();
				}
				helper.deliver(url, call, response, body, error, taskId, callback);
			}
		});
	}

	/**
	 * With no files, the text params become a URL-encoded form. Any file switches the whole body
	 * to multipart/form-data: text fields first, then one part per file with its name and media
	 * type, each in insertion order.
	 */
	private static RequestBody buildBody(RequestParams params) {
		if (params.fileParams.isEmpty()) {
			FormBody.Builder builder = new FormBody.Builder();
			for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
				builder.add(entry.getKey(), entry.getValue());
			}
			return builder.build();
		}
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
			builder.addFormDataPart(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, RequestParams.FileWrapper> entry : params.fileParams.entrySet()) {
			RequestParams.FileWrapper wrapper = entry.getValue();
			builder.addFormDataPart(entry.getKey(), wrapper.fileName,
					RequestBody.create(wrapper.contentType, wrapper.file));
		}
		return builder.build();
	}

	/**
	 * Runs on the main thread. A canceled call or a disabled listener gets nothing, not even
	 * onAfter. Three cases reach the branch: a network failure has a null response and a set e; a
	 * read failure has both set; an HTTP error has a null e and a non-2xx response.
	 */
	private void deliver(final String url, final Call call, final Response response, final String body,
			final Exception e, final int taskId, final RequestCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (call.isCanceled() || callback.disableListener()) {
					return;
				}
				// e is tested first so that response, which is null after onFailure, is never
				// dereferenced in that case.
				if (e == null && response.isSuccessful()) {
					callback.onSuccess(body, url, true, taskId);
				} else {
					callback.handleNetErr(call, response, e, url, true, taskId);
				}
				// Checked again because the success or error handler may have disabled the
				// listener.
				if (!callback.disableListener()) {
					callback.onAfter(url, call, response, e, taskId);
				}
			}
		});
	}
}
