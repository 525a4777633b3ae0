/*
 * Creates OkHttp clients, or unbuilt builders, that use the proxy ProxyHelper reports; both
 * methods apply the same check, so when it reports none the builder keeps OkHttp's default proxy
 * selection.
 */
package com.albetor.sdk.instrumentation;

import okhttp3.OkHttpClient;

import com.albetor.sdk.proxy.ProxyHelper;

import java.net.Proxy;

public class OkHttp3Instrumentation {

    public static OkHttpClient newOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Proxy proxy = ProxyHelper.getProxy();
        if (proxy != null) {
            builder.proxy(proxy);
        }
        return builder.build();
    }

	public static OkHttpClient.Builder newOkHttpClientBuilder() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Proxy proxy = ProxyHelper.getProxy();
        if (proxy != null) {
            builder.proxy(proxy);
        }
		// Returned unbuilt so callers can add their own settings before build(); the proxy set
		// above stays unless they replace it.
		return builder;
	}
}
