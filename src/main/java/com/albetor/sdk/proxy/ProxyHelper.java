/*
 * Builds an HTTP proxy from the http.proxyHost and http.proxyPort system properties, or returns
 * null when no host is set.
 */
package com.albetor.sdk.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyHelper {

    /**
     * 系统属性http.proxyHost/http.proxyPort指定的代理，未设置时为null
     */
    public static Proxy getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.isEmpty()) {
            return null;
        }
        // The port defaults to 80 when only the host is set. A non-numeric port makes parseInt
        // throw NumberFormatException.
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        // createUnresolved skips DNS lookup here, so the host name is resolved later by whoever
        // connects through the proxy.
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
