package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend on api.backend.example, www.portal.example and app.sale.example. It routes each
 * request by host and path to the handlers of its areas (LoginApi, VideoApi, UploadApi, CommonApi), checks the
 * request signature the way the client makes it and answers the envelope {code, msg, data}: 200 with the data, or
 * 400 with a message. Each area keeps its state in memory; its starting data is in the files under backend/.
 */
public final class Backend implements HttpHandler {

    /** An API: answers a request with its data (null for none), or throws a Failure. */
    interface Api {
        Object answer(Request request) throws Failure;
    }

    /** A refused request: answered {"code":400,"msg":message}. */
    static final class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    /** A request's text params (query, form or multipart) and its files (multipart parts with a file name). */
    static final class Request {
        final Map<String, String> params = new TreeMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        String require(String key, String message) throws Failure {
            if (get(key).isEmpty()) {
                throw new Failure(message);
            }
            return get(key);
        }

        int number(String key, int missing) throws Failure {
            try {
                return get(key).isEmpty() ? missing : Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                throw new Failure("参数错误");
            }
        }
    }

    /** Each API request received, in order, as its URL with its params sorted (sign and timestamp left out). */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    static final String[] HOSTS = {"api.backend.example", "www.portal.example", "app.sale.example"};
    private static final String SIGN_KEY = "jky_tcpz_sign";
    private static final Map<String, Api> APIS = new HashMap<>();
    private static final Map<String, Set<String>> UNSIGNED = new HashMap<>();
    private static final Map<String, HttpHandler> FILES = new HashMap<>();
    private static final Map<String, Object[]> ANSWERS = new ConcurrentHashMap<>();

    static void register() {
        LoginApi.register();
        VideoApi.register();
        UploadApi.register();
        CommonApi.register();
        reset();
        Backend backend = new Backend();
        for (String host : HOSTS) {
            Servers.host(host, backend);
        }
    }

    /** Forgets all that requests changed and reloads the starting data. */
    public static synchronized void reset() {
        REQUESTS.clear();
        ANSWERS.clear();
        LoginApi.reset();
        VideoApi.reset();
        UploadApi.reset();
        CommonApi.reset();
    }

    /** Registers an API under its URL; the keys named are left out of the signature ("*": not signed at all). */
    static void api(String url, Api api, String... unsigned) {
        APIS.put(url, api);
        UNSIGNED.put(url, new HashSet<>(Arrays.asList(unsigned)));
    }

    /** A test's own answer to each request for the URL, until reset: this status and body (status 0: the connection is closed unanswered). */
    public static void answer(String url, int status, String body) {
        ANSWERS.put(url, new Object[]{status, body});
    }

    /** Registers a handler for the plain (non-API) URLs that start with the prefix. */
    static void files(String urlPrefix, HttpHandler handler) {
        FILES.put(urlPrefix, handler);
    }

    static JSONObject json(String name) {
        return JSON.parseObject(new String(bytes("backend/" + name), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    static byte[] bytes(String resource) {
        try (InputStream in = Backend.class.getResourceAsStream(resource)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String url = (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "")
                + exchange.getRequestURI().getRawPath();
        Object[] set = ANSWERS.get(url);
        if (set != null) {
            if ((int) set[0] > 0) {
                Servers.send(exchange, (int) set[0], "application/json;charset=UTF-8", ((String) set[1]).getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        Api api = APIS.get(url);
        if (api == null) {
            for (Map.Entry<String, HttpHandler> files : FILES.entrySet()) {
                if (url.startsWith(files.getKey())) {
                    files.getValue().handle(exchange);
                    return;
                }
            }
            Servers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Request request = read(exchange);
        JSONObject answer = new JSONObject(true);
        synchronized (Backend.class) {
            StringBuilder logged = new StringBuilder(url);
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                if (!param.getKey().equals("sign") && !param.getKey().equals("timestamp")) {
                    logged.append(logged.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
                }
            }
            REQUESTS.add(logged.toString());
            try {
                Set<String> unsigned = UNSIGNED.get(url);
                if (!unsigned.contains("*") && !signed(request, unsigned)) {
                    throw new Failure("签名错误");
                }
                Object data = api.answer(request);
                answer.put("code", 200);
                answer.put("msg", "成功");
                answer.put("data", data);
            } catch (Failure failure) {
                answer.put("code", 400);
                answer.put("msg", failure.getMessage());
            }
        }
        Servers.send(exchange, 200, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The client's signature: MD5 of the signed params sorted by key as k=v joined by &, then &key=<key>. */
    private static boolean signed(Request request, Set<String> unsigned) {
        String sign = request.params.get("sign");
        if (sign == null || !request.params.containsKey("timestamp")) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (!param.getKey().equals("sign") && !unsigned.contains(param.getKey())) {
                text.append(param.getKey()).append('=').append(param.getValue()).append('&');
            }
        }
        text.append("key=").append(SIGN_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(sign);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        URI uri = exchange.getRequestURI();
        readForm(uri.getRawQuery(), request);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) {
            readMultipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1), request);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void readForm(String form, Request request) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            request.params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void readMultipart(byte[] body, byte[] delimiter, Request request) {
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 1 < body.length && body[at + delimiter.length] != '-') {
            int headersEnd = indexOf(body, blank, at);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
            Matcher matcher = name.matcher(headers);
            if (matcher.find()) {
                if (headers.contains("filename=")) {
                    request.files.put(matcher.group(1), content);
                } else {
                    request.params.put(matcher.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
