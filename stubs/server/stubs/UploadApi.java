package stubs;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend's upload area: the tags a video can be filed under (the channel names), STS tokens for the object
 * store, the store's upload callback, and submitted videos, which go to the top of their channel's list; their cover
 * images are served under www.portal.example/upload/. Starting data: backend/upload.json (the store's endpoint,
 * bucket, folder and callback).
 */
public final class UploadApi {

    private static final List<JSONObject> SUBMITTED = new ArrayList<>();
    private static final List<String> UPLOADS = new ArrayList<>();
    private static final Map<String, byte[]> COVERS = new HashMap<>();
    private static JSONObject store;

    private UploadApi() {
    }

    static void register() {
        Backend.api("http://api.backend.example/v1/upload/tags", request -> {
            List<String> tags = new ArrayList<>();
            for (JSONObject channel : VideoApi.CHANNELS) {
                tags.add(channel.getString("name"));
            }
            return tags;
        });
        Backend.api("http://api.backend.example/v1/upload/token", UploadApi::token);
        Backend.api("http://api.backend.example/v1/upload/submit", UploadApi::submit, "content", "title", "img");
        Backend.api("http://api.backend.example/v1/upload/callback", request -> {
            UPLOADS.add(request.require("object", "缺少object"));
            return null;
        }, "*");
        Backend.files("http://www.portal.example/upload/", exchange -> {
            byte[] cover;
            synchronized (Backend.class) {
                cover = COVERS.get(exchange.getRequestURI().getPath().replaceAll(".*/|\\.jpg$", ""));
            }
            Servers.send(exchange, cover == null ? 404 : 200, "image/jpeg", cover == null ? new byte[0] : cover);
        });
    }

    static void reset() {
        store = Backend.json("upload.json");
        SUBMITTED.clear();
        UPLOADS.clear();
        COVERS.clear();
    }

    /** The videos submitted, in order, as they are listed. */
    public static List<JSONObject> submitted() {
        synchronized (Backend.class) {
            return new ArrayList<>(SUBMITTED);
        }
    }

    /** The object keys that the store reported uploaded through the callback. */
    public static List<String> uploads() {
        synchronized (Backend.class) {
            return new ArrayList<>(UPLOADS);
        }
    }

    private static Object token(Backend.Request request) {
        JSONObject token = new JSONObject(true);
        token.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        token.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        token.put("securityToken", UUID.randomUUID().toString());
        token.put("expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString());
        token.putAll(store);
        return token;
    }

    private static Object submit(Backend.Request request) throws Backend.Failure {
        JSONObject user = LoginApi.userByToken(request.require("uc_token", "请先登录"));
        if (user == null) {
            throw new Backend.Failure("请先登录");
        }
        String key = request.require("video_url", "请先上传视频后再发布");
        String tag = request.require("tag", "请选择分类");
        JSONObject channel = null;
        for (JSONObject known : VideoApi.CHANNELS) {
            if (known.getString("name").equals(tag)) {
                channel = known;
            }
        }
        if (channel == null) {
            throw new Backend.Failure("分类不存在");
        }
        String title = request.require("title", "标题不可为空");
        String content = request.require("content", "介绍不可为空");
        byte[] cover = request.files.get("img");
        if (cover == null || cover.length == 0) {
            throw new Backend.Failure("请上传封面图片");
        }
        int duration = request.number("video_duration", 0);
        int lastId = 0;
        for (JSONObject video : VideoApi.VIDEOS) {
            lastId = Math.max(lastId, video.getIntValue("id"));
        }
        String id = String.valueOf(lastId + 1);
        JSONObject video = new JSONObject(true);
        video.put("id", id);
        video.put("cid", channel.getString("id"));
        video.put("tag", tag);
        video.put("title", title);
        video.put("content", content);
        video.put("video_url", store.getString("host").replace("://", "://" + store.getString("bucket") + ".") + "/" + key);
        video.put("video_cover", "http://www.portal.example/upload/" + id + ".jpg");
        video.put("web_url", "http://www.portal.example/video/" + id + ".html");
        video.put("video_duration", duration);
        video.put("uid", user.getString("uid"));
        COVERS.put(id, cover);
        VideoApi.VIDEOS.add(0, video);
        SUBMITTED.add(video);
        return new JSONObject(Map.of("id", id));
    }
}
