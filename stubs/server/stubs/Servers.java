package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the internet that the app reaches: a proxy on 127.0.0.1 and a free port, which the JVM's proxy
 * properties point at. A plain request goes to one HTTP server; a CONNECT is answered 200 and its tunnel goes to one
 * HTTPS server, whose certificate for app.sale.example is made at the start and trusted through javax.net.ssl.trustStore.
 * Both hand each request to the stand-in registered for the request's host.
 */
public final class Servers {

    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    /** Hosts that a test has taken down: requests to them get 502 Bad Gateway, as from a proxy that cannot reach them. */
    public static final Set<String> DOWN = ConcurrentHashMap.newKeySet();
    /** While a test's host holds this lock, every request waits before it is answered. */
    public static final Object HOLD = new Object();
    private static final String PASSWORD = "stand-in";
    private static HttpServer server;
    private static HttpsServer tls;
    private static ServerSocket proxy;

    private Servers() {
    }

    /**
     * Starts the servers once, registers the stand-ins, puts every host up and sets http.proxyHost/http.proxyPort and
     * javax.net.ssl.trustStore; returns the proxy's port.
     */
    public static synchronized int start() throws IOException {
        DOWN.clear();
        if (server == null) {
            ExecutorService threads = Executors.newCachedThreadPool();
            InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
            server = HttpServer.create(loopback, 0);
            tls = HttpsServer.create(loopback, 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(certificate()));
            for (HttpServer each : new HttpServer[]{server, tls}) {
                each.createContext("/", Servers::route);
                each.setExecutor(threads);
                each.start();
            }
            proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket client = proxy.accept();
                        threads.execute(() -> tunnel(client, threads));
                    }
                } catch (IOException closed) {
                    // the proxy is closed
                }
            }, "stand-in proxy");
            accept.setDaemon(true);
            accept.start();
            ImageHost.register();
            Backend.register();
            DownloadHost.register();
            ObjectStore.register();
        }
        int port = proxy.getLocalPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /**
     * Makes a key and self-signed certificate for app.sale.example with the JDK's keytool into a new folder in
     * target/, puts the certificate alone in a trust store there that javax.net.ssl.trustStore names, and returns
     * the HTTPS server's context: the JDK's own TLS, which cannot start with Robolectric's Conscrypt as the first
     * security provider (robolectric.properties turns it off, so the app's OkHttp uses the JDK's TLS as well).
     */
    private static SSLContext certificate() throws IOException {
        Path folder = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "stand-in-tls");
        Path keys = folder.resolve("keys.p12"), trust = folder.resolve("trust.p12");
        for (Path path : new Path[]{folder, keys, trust}) {
            path.toFile().deleteOnExit();
        }
        try {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keyalg", "EC", "-alias", "app.sale.example", "-dname", "CN=app.sale.example",
                    "-ext", "SAN=dns:app.sale.example", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", keys.toString(), "-storepass", PASSWORD).redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(keys.toFile())) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyStore trustStore = KeyStore.getInstance("PKCS12", "SUN");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("app.sale.example", keyStore.getCertificate("app.sale.example"));
            try (OutputStream out = new FileOutputStream(trust.toFile())) {
                trustStore.store(out, PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trust.toAbsolutePath().toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Serves one connection to the proxy: reads its first line and pipes it to the HTTPS server (CONNECT) or the HTTP server. */
    private static void tunnel(Socket client, ExecutorService threads) {
        try (client) {
            InputStream in = client.getInputStream();
            byte[] first = line(in);
            boolean connect = new String(first, StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            // The CONNECT's target host and port are not used: every tunnel goes to the one HTTPS
            // server, whereas an HTTP proxy opens its tunnel to the host and port that the CONNECT
            // names.
            try (Socket to = new Socket(InetAddress.getLoopbackAddress(), (connect ? tls : server).getAddress().getPort())) {
                if (connect) {
                    while (line(in).length > 2) {
                        // the CONNECT's headers
                    }
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    to.getOutputStream().write(first);
                }
                threads.execute(() -> {
                    try {
                        in.transferTo(to.getOutputStream());
                        to.shutdownOutput();
                    } catch (IOException closed) {
                        // either side closed
                    }
                });
                to.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException closed) {
            // either side closed
        }
    }

    /** One line of a request's head, with its line end (empty at the end of the stream). */
    private static byte[] line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            line.write(b);
            if (b == '\n') {
                break;
            }
        }
        return line.toByteArray();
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
