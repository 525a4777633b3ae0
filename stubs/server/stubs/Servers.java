package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the internet that the app reaches: one HTTP server on 127.0.0.1 and a free port, which the
 * JVM's proxy properties point at. It hands each request to the stand-in registered for the request's host.
 */
public final class Servers {

    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    /** Hosts that a test has taken down: requests to them get 502 Bad Gateway, as from a proxy that cannot reach them. */
    public static final Set<String> DOWN = ConcurrentHashMap.newKeySet();
    /** While a test's host holds this lock, every request waits before it is answered. */
    public static final Object HOLD = new Object();
    private static HttpServer server;

    private Servers() {
    }

    /** Starts the server once, registers the stand-ins, puts every host up and sets http.proxyHost/http.proxyPort; returns the port. */
    public static synchronized int start() throws IOException {
        DOWN.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", Servers::route);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            ImageHost.register();
            Backend.register();
            DownloadHost.register();
            ObjectStore.register();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    static void host(String name, HttpHandler handler) {
        HOSTS.put(name, handler);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void route(HttpExchange exchange) throws IOException {
        synchronized (HOLD) {
            // wait while a test's host holds the answers
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        HttpHandler handler = host == null ? null : HOSTS.get(host.replaceFirst(":\\d+$", ""));
        try {
            if (handler == null || DOWN.contains(host.replaceFirst(":\\d+$", ""))) {
                send(exchange, handler == null ? 404 : 502, "text/plain", new byte[0]);
            } else {
                handler.handle(exchange);
            }
        } finally {
            exchange.close();
        }
    }
}
