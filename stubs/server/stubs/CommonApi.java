package stubs;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend's common area: the latest version's info (its APK served under www.portal.example/download/, with
 * Range for resumed downloads), the common settings, and the media files the data names under
 * www.portal.example/media/ (*.mp4: a sample clip, *.jpg: a sample picture), and the main screen's tab pages
 * (backend/{index,message,mine}.html). Starting data: backend/common.json.
 */
public final class CommonApi {

    private static JSONObject data;

    private CommonApi() {
    }

    static void register() {
        Backend.api("http://api.backend.example/v1/common/version", request -> {
            request.require("app", "缺少参数app");
            return version();
        });
        Backend.api("http://www.portal.example/api/common/setting", request -> {
            request.require("app", "缺少参数app");
            return settings();
        });
        Backend.files("http://www.portal.example/download/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.endsWith("/" + version().getString("apk_name"))) {
                Servers.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] apk = Backend.bytes("backend/tcpz.apk");
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher from = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
            // Only the start of a Range is read: "bytes=0-99" still gets everything from byte 0 to
            // the end, where a server following HTTP range rules would send bytes 0 to 99 only.
            if (from.find() && Integer.parseInt(from.group(1)) < apk.length) {
                int start = Integer.parseInt(from.group(1));
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (apk.length - 1) + "/" + apk.length);
                Servers.send(exchange, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, start, apk.length));
            } else {
                Servers.send(exchange, 200, "application/vnd.android.package-archive", apk);
            }
        });
        Backend.files("http://www.portal.example/media/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".mp4")) {
                Servers.send(exchange, 200, "video/mp4", Backend.bytes("backend/sample.mp4"));
            } else if (path.endsWith(".jpg")) {
                Servers.send(exchange, 200, "image/jpeg", Backend.bytes("images/photo.jpg"));
            } else {
                Servers.send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        for (String page : new String[]{"index.html", "message.html", "mine.html"}) {
            Backend.files("http://www.portal.example/" + page, exchange ->
                    Servers.send(exchange, 200, "text/html;charset=UTF-8", Backend.bytes("backend/" + page)));
        }
    }

    static void reset() {
        data = Backend.json("common.json");
        version().put("size", Backend.bytes("backend/tcpz.apk").length);
    }

    /** The latest version's info {download_url, apk_name, size, msg, constraint}; a test may change it. */
    public static JSONObject version() {
        return data.getJSONObject("version");
    }

    /** The common settings {share_video, domain_cookie, cookie_info, appid, video_share_need_login}; a test may change them. */
    public static JSONObject settings() {
        return data.getJSONObject("settings");
    }
}
