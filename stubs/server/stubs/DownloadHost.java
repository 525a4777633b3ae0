package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Miaopai download host (download.miaopai.example) that the VCamera SDK's download URL names:
 * it serves the files beside it (download/) by path; any other path is 404.
 */
public final class DownloadHost implements HttpHandler {

    static void register() {
        Servers.host("download.miaopai.example", new DownloadHost());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (InputStream in = DownloadHost.class.getResourceAsStream("download" + path)) {
            if (in == null) {
                Servers.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                Servers.send(exchange, 200, "application/vnd.android.package-archive", in.readAllBytes());
            }
        }
    }
}
