/*
 * Keeps uploaded parts and finished objects in memory maps that live for the process; nothing is
 * persisted, unlike OSS.
 */
package stubs;

// Stands in for the Aliyun OSS object store (oss.backend.example): multipart uploads and the upload callback.

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The calls of the OSS SDK's resumable upload: initiate (POST key?uploads), upload a part (PUT
 * key?partNumber=n&uploadId=id), complete (POST key?uploadId=id, the parts listed): the parts are joined into the
 * object, and the x-oss-callback's body (${...} filled in) is posted to its URL, whose answer goes to the SDK.
 */
public final class ObjectStore {

    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
    private static final Map<String, Map<Integer, byte[]>> UPLOADS = new ConcurrentHashMap<>();

    private ObjectStore() {
    }

    static void register() {
        Servers.host("oss.backend.example", ObjectStore::handle);
    }

    /** The object stored under the key, or null. */
    public static byte[] object(String key) {
        return OBJECTS.get(key);
    }

    /**
     * Accepts requests without checking any signature, unlike OSS, which refuses unsigned calls.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new TreeMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestMethod();
        String uploadId = query.get("uploadId");
        if (method.equals("POST") && query.containsKey("uploads")) {
            uploadId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            UPLOADS.put(uploadId, new ConcurrentHashMap<>());
            // Bucket is always empty here, whereas OSS names the bucket.
            xml(exchange, 200, "<InitiateMultipartUploadResult><Bucket></Bucket><Key>" + key + "</Key><UploadId>"
                    + uploadId + "</UploadId></InitiateMultipartUploadResult>");
        } else if (uploadId == null || !UPLOADS.containsKey(uploadId)) {
            error(exchange, 404, "NoSuchUpload");
        } else if (method.equals("PUT") && query.containsKey("partNumber")) {
            UPLOADS.get(uploadId).put(Integer.valueOf(query.get("partNumber")), body);
            header(exchange, "ETag", etag(body));
            send(exchange, 200, "application/xml", new byte[0]);
        } else if (method.equals("POST")) {
            Map<Integer, byte[]> parts = UPLOADS.remove(uploadId);
            ByteArrayOutputStream object = new ByteArrayOutputStream();
            // Only part numbers are read; the ETags listed beside them are not checked, unlike
            // OSS, which rejects a mismatched part with InvalidPart.
            Matcher number = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
            while (number.find()) {
                object.write(parts.get(Integer.valueOf(number.group(1))));
            }
            byte[] data = object.toByteArray();
            OBJECTS.put(key, data);
            String callback = exchange.getRequestHeaders().getFirst("x-oss-callback");
            if (callback == null) {
                xml(exchange, 200, "<CompleteMultipartUploadResult><Key>" + key + "</Key></CompleteMultipartUploadResult>");
            } else {
                callBack(exchange, key, data, callback);
            }
        } else {
            error(exchange, 405, "MethodNotAllowed");
        }
    }

    /** Posts the callback body to the callback URL and hands its answer to the SDK (203 CallbackFailed if refused). */
    private static void callBack(HttpExchange exchange, String key, byte[] data, String callback) throws IOException {
        JSONObject params = JSON.parseObject(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8));
        String vars = exchange.getRequestHeaders().getFirst("x-oss-callback-var");
        Map<String, String> values = new TreeMap<>();
        if (vars != null) {
            JSONObject custom = JSON.parseObject(new String(Base64.getDecoder().decode(vars), StandardCharsets.UTF_8));
            for (String name : custom.keySet()) {
                values.put(name, custom.getString(name));
            }
        }
        values.put("object", key);
        // Only object, size, etag and x: variables are filled; other OSS system variables such as
        // bucket or mimeType become empty strings here.
        values.put("size", String.valueOf(data.length));
        values.put("etag", etag(data));
        StringBuffer body = new StringBuffer();
        Matcher var = Pattern.compile("\\$\\{([^}]+)}").matcher(params.getString("callbackBody"));
        while (var.find()) {
            String value = values.get(var.group(1));
            var.appendReplacement(body, Matcher.quoteReplacement(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8)));
        }
        var.appendTail(body);
        HttpURLConnection connection = (HttpURLConnection) new URL(params.getString("callbackUrl")).openConnection();
        // Always posts form-encoded and unsigned, unlike OSS, which honours callbackBodyType and
        // signs the callback with an Authorization header.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() == 200) {
            send(exchange, 200, "application/json", connection.getInputStream().readAllBytes());
        } else {
            error(exchange, 203, "CallbackFailed");
        }
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        xml(exchange, status, "<Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>");
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        header(exchange, "Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sets a header as OSS spells it: the SDK looks names up case by case, and Headers would write "Etag". */
    @SuppressWarnings("unchecked")
    private static void header(HttpExchange exchange, String name, String value) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(exchange.getResponseHeaders())).put(name, List.of(value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void xml(HttpExchange exchange, int status, String xml) throws IOException {
        send(exchange, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml)
                .getBytes(StandardCharsets.UTF_8));
    }
}
