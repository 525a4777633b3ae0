package stubs;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend's video area: the channels, channel lists by page, search, hot words, next video, the video pages, share info and
 * the share callback (a red packet the first time a user shares a video), the ad and its reads. Starting data:
 * backend/videos.json (channels, videos newest first, hot words, the ad with the channels it runs in, the reward).
 */
public final class VideoApi {

    static final int PAGE_SIZE = 10;
    static final List<JSONObject> CHANNELS = new ArrayList<>();
    static final List<JSONObject> VIDEOS = new ArrayList<>();
    private static final List<JSONObject> SHARES = new ArrayList<>();
    private static final List<JSONObject> AD_READS = new ArrayList<>();
    private static JSONObject data;

    private VideoApi() {
    }

    static void register() {
        Backend.api("http://api.backend.example/v1/video/channels", request -> new JSONObject(Map.of("list", CHANNELS)));
        Backend.api("http://api.backend.example/v1/video/list", VideoApi::list);
        Backend.api("http://api.backend.example/v1/video/search", VideoApi::search);
        Backend.api("http://api.backend.example/v1/video/hotword", request -> new JSONObject(Map.of("list", data.get("hotwords"))));
        Backend.api("http://api.backend.example/v1/video/next", VideoApi::next);
        Backend.api("http://api.backend.example/v1/share/info", VideoApi::shareInfo);
        Backend.api("http://api.backend.example/v1/share/callback", VideoApi::shareCallback);
        Backend.api("http://api.backend.example/v1/ad/info", VideoApi::adInfo);
        Backend.api("http://api.backend.example/v1/ad/read", VideoApi::adRead);
        Backend.files("http://www.portal.example/video/", exchange -> {
            String id = exchange.getRequestURI().getPath().replaceAll(".*/|\\.html$", "");
            JSONObject video;
            synchronized (Backend.class) {
                video = video(id);
            }
            if (video == null) {
                Servers.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                String page = "<html><head><title>" + video.getString("title") + "</title></head><body><p>"
                        + video.getString("content") + "</p></body></html>";
                Servers.send(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static void reset() {
        data = Backend.json("videos.json");
        CHANNELS.clear();
        VIDEOS.clear();
        SHARES.clear();
        AD_READS.clear();
        CHANNELS.addAll(data.getJSONArray("channels").toJavaList(JSONObject.class));
        VIDEOS.addAll(data.getJSONArray("videos").toJavaList(JSONObject.class));
    }

    /** The videos of every channel, newest first (submitted ones included). */
    public static List<JSONObject> videos() {
        synchronized (Backend.class) {
            return new ArrayList<>(VIDEOS);
        }
    }

    /** The ad {id, showType, showDuration, imgUrl, videoUrl, linkUrl, cids}; a test may change it. */
    public static JSONObject ad() {
        return data.getJSONObject("ad");
    }

    /** Each share callback: {id, uid, type, content_type, ret}. */
    public static List<JSONObject> shares() {
        synchronized (Backend.class) {
            return new ArrayList<>(SHARES);
        }
    }

    /** Each ad read reported: {ad_id, art_id, play_time, uid, uuid}. */
    public static List<JSONObject> adReads() {
        synchronized (Backend.class) {
            return new ArrayList<>(AD_READS);
        }
    }

    static JSONObject video(String id) {
        for (JSONObject video : VIDEOS) {
            if (video.getString("id").equals(id)) {
                return video;
            }
        }
        return null;
    }

    private static List<JSONObject> channel(String cid) {
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject video : VIDEOS) {
            if (video.getString("cid").equals(cid)) {
                videos.add(video);
            }
        }
        return videos;
    }

    private static JSONObject page(List<JSONObject> videos, int page, int size) {
        int from = Math.min(Math.max(page - 1, 0) * size, videos.size());
        JSONObject result = new JSONObject(true);
        result.put("count", videos.size());
        result.put("list", videos.subList(from, Math.min(from + size, videos.size())));
        return result;
    }

    private static JSONObject existing(Backend.Request request, String key) throws Backend.Failure {
        JSONObject video = video(request.require(key, "缺少视频id"));
        if (video == null) {
            throw new Backend.Failure("视频不存在");
        }
        return video;
    }

    private static Object list(Backend.Request request) throws Backend.Failure {
        return page(channel(request.require("cid", "缺少频道id")), request.number("page", 1), PAGE_SIZE);
    }

    private static Object search(Backend.Request request) throws Backend.Failure {
        String keyword = request.require("kw", "请输入搜索关键词").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject video : VIDEOS) {
            if ((video.getString("title") + " " + video.getString("tag")).toLowerCase().contains(keyword)) {
                found.add(video);
            }
        }
        return page(found, request.number("pro", 1), request.number("limit", 30));
    }

    private static Object next(Backend.Request request) throws Backend.Failure {
        JSONObject video = existing(request, "id");
        List<JSONObject> videos = channel(request.get("cid"));
        if (!videos.contains(video)) {
            videos = channel(video.getString("cid"));
        }
        int at = videos.indexOf(video);
        return new JSONObject(Map.of("list", at + 1 < videos.size() ? List.of(videos.get(at + 1)) : List.of()));
    }

    private static Object shareInfo(Backend.Request request) throws Backend.Failure {
        JSONObject video = existing(request, "id");
        if (CommonApi.settings().getBooleanValue("video_share_need_login") && LoginApi.user(request.get("uid")) == null) {
            throw new Backend.Failure("登录后才可分享哦");
        }
        JSONObject info = new JSONObject(true);
        info.put("link", video.getString("web_url"));
        info.put("title", video.getString("title"));
        info.put("detail", video.getString("content"));
        info.put("img", video.getString("video_cover"));
        info.put("content_type", request.get("content_type").isEmpty() ? "video" : request.get("content_type"));
        info.put("callback_type", "1");
        return info;
    }

    private static Object shareCallback(Backend.Request request) throws Backend.Failure {
        JSONObject video = request.get("id").isEmpty() ? new JSONObject(Map.of("id", "")) : existing(request, "id");
        String uid = request.get("uid");
        boolean first = LoginApi.user(uid) != null && !request.get("id").isEmpty();
        for (JSONObject share : SHARES) {
            first &= !(share.getString("uid").equals(uid) && share.getString("id").equals(video.getString("id")));
        }
        JSONObject share = new JSONObject(true);
        share.put("id", video.getString("id"));
        share.put("uid", uid);
        share.put("type", request.get("type"));
        share.put("content_type", request.get("content_type"));
        share.put("ret", first ? data.getString("share_reward") : "0");
        SHARES.add(share);
        return new JSONObject(Map.of("ret", share.getString("ret")));
    }

    private static Object adInfo(Backend.Request request) throws Backend.Failure {
        JSONObject video = existing(request, "id");
        JSONObject ad = ad();
        if (ad == null || !ad.getJSONArray("cids").contains(video.getString("cid"))) {
            return "";
        }
        JSONObject shown = new JSONObject(true);
        shown.putAll(ad);
        shown.remove("cids");
        return shown;
    }

    private static Object adRead(Backend.Request request) throws Backend.Failure {
        JSONObject ad = ad();
        if (ad == null || !ad.getString("id").equals(request.require("ad_id", "缺少广告id"))) {
            throw new Backend.Failure("广告不存在");
        }
        existing(request, "art_id");
        JSONObject read = new JSONObject(true);
        for (String key : new String[]{"ad_id", "art_id", "play_time", "uid", "uuid"}) {
            read.put(key, request.get(key));
        }
        AD_READS.add(read);
        return null;
    }
}
