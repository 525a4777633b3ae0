package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the image hosts that the demo's and the app's image URLs name. It serves the image files
 * beside it (images/): images.tsv maps each host and path prefix to a file; any other path is 404.
 */
public final class ImageHost implements HttpHandler {

    /** Each URL requested from the image host, in order. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    private final List<String[]> routes = new ArrayList<>();

    static void register() throws IOException {
        ImageHost imageHost = new ImageHost();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ImageHost.class.getResourceAsStream("images/images.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    String[] route = line.split("\t");
                    imageHost.routes.add(route);
                    Servers.host(route[0], imageHost);
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        REQUESTS.add("http://" + host + exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        for (String[] route : routes) {
            if (route[0].equals(host) && path.startsWith(route[1])) {
                try (InputStream in = ImageHost.class.getResourceAsStream("images/" + route[2])) {
                    String type = route[2].endsWith(".png") ? "image/png" : route[2].endsWith(".gif") ? "image/gif" : "image/jpeg";
                    Servers.send(exchange, 200, type, in.readAllBytes());
                }
                return;
            }
        }
        Servers.send(exchange, 404, "text/plain", new byte[0]);
    }
}
