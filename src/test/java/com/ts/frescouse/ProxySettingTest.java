/*
 * Checks that OkHttp3Instrumentation's clients follow the http.proxyHost and http.proxyPort system
 * properties: with both set, the client gets an HTTP proxy at that host and port, and with the
 * host cleared it gets none. The fields hold the JVM's values from before the test, and restore()
 * puts them back after each test.
 */
package com.ts.frescouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.albetor.sdk.instrumentation.OkHttp3Instrumentation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ProxySettingTest {

    private final String host = System.getProperty("http.proxyHost");
    private final String port = System.getProperty("http.proxyPort");

    @After
    public void restore() {
        if (host == null) {
            System.clearProperty("http.proxyHost");
        } else {
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void clientUsesTheProxyTheSettingNamesAndNoneWhenUnset() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "4321");
        Proxy proxy = OkHttp3Instrumentation.newOkHttpClient().proxy();
        assertEquals(Proxy.Type.HTTP, proxy.type());
        assertEquals(4321, ((InetSocketAddress) proxy.address()).getPort());
        assertEquals("127.0.0.1", ((InetSocketAddress) proxy.address()).getHostString());

        // Only the host is cleared and the port stays 4321, so the null proxy comes from the
        // missing host alone.
        System.clearProperty("http.proxyHost");
        assertNull(OkHttp3Instrumentation.newOkHttpClientBuilder().build().proxy());
    }
}
