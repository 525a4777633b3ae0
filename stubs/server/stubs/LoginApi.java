package stubs;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The backend's login and user area: SMS codes made and checked, phone login (which creates the user on first
 * login) and the push client id of each user. The device's session is the user who logged in last (the requests
 * carry no session of their own). Starting users: backend/users.json.
 */
public final class LoginApi {

    private static final Random RANDOM = new Random();
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, List<String>> SENT = new HashMap<>();
    private static final Map<String, String> CLIENT_IDS = new LinkedHashMap<>();
    private static final List<JSONObject> USERS = new ArrayList<>();
    private static String sessionUid;

    private LoginApi() {
    }

    static void register() {
        Backend.api("https://app.sale.example/v1/Login/sendcode", LoginApi::sendCode);
        Backend.api("https://app.sale.example/v1/Login/mobile", LoginApi::login);
        Backend.api("http://api.backend.example/v1/login/resetClientId", LoginApi::resetClientId);
    }

    static void reset() {
        CODES.clear();
        SENT.clear();
        CLIENT_IDS.clear();
        USERS.clear();
        for (Object user : Backend.json("users.json").getJSONArray("users")) {
            USERS.add((JSONObject) user);
        }
        sessionUid = null;
    }

    /** The codes sent to the mobile number, oldest first. */
    public static List<String> sentCodes(String mobile) {
        synchronized (Backend.class) {
            return new ArrayList<>(SENT.getOrDefault(mobile, new ArrayList<>()));
        }
    }

    /** The users, each {mobile, uid, xn:{uid}, cookies:{uid, openid, wechat_id}}. */
    public static List<JSONObject> users() {
        synchronized (Backend.class) {
            return new ArrayList<>(USERS);
        }
    }

    /** Each user's push client id, by uid. */
    public static Map<String, String> clientIds() {
        synchronized (Backend.class) {
            return new LinkedHashMap<>(CLIENT_IDS);
        }
    }

    static JSONObject user(String uid) {
        for (JSONObject user : USERS) {
            if (user.getString("uid").equals(uid)) {
                return user;
            }
        }
        return null;
    }

    static JSONObject userByToken(String token) {
        for (JSONObject user : USERS) {
            if (token.equals("xht_" + user.getJSONObject("xn").getString("uid"))) {
                return user;
            }
        }
        return null;
    }

    private static String mobile(Backend.Request request) throws Backend.Failure {
        String mobile = request.require("mobile", "请输入手机号码");
        if (!mobile.matches("1\\d{10}")) {
            throw new Backend.Failure("手机号输入错误");
        }
        return mobile;
    }

    private static Object sendCode(Backend.Request request) throws Backend.Failure {
        String mobile = mobile(request);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(mobile, code);
        SENT.computeIfAbsent(mobile, m -> new ArrayList<>()).add(code);
        return null;
    }

    private static Object login(Backend.Request request) throws Backend.Failure {
        String mobile = mobile(request);
        String code = request.require("code", "请输入验证码");
        if (!code.equals(CODES.get(mobile))) {
            throw new Backend.Failure("验证码错误");
        }
        CODES.remove(mobile);
        JSONObject user = null;
        int lastUid = 0;
        for (JSONObject known : USERS) {
            lastUid = Math.max(lastUid, known.getIntValue("uid"));
            if (mobile.equals(known.getString("mobile"))) {
                user = known;
            }
        }
        if (user == null) {
            String uid = String.valueOf(lastUid + 1);
            user = new JSONObject(true);
            user.put("mobile", mobile);
            user.put("uid", uid);
            user.put("xn", new JSONObject(Map.of("uid", "xn" + uid)));
            JSONObject cookies = new JSONObject(true);
            cookies.put("uid", uid);
            cookies.put("openid", "");
            cookies.put("wechat_id", "");
            user.put("cookies", cookies);
            USERS.add(user);
        }
        sessionUid = user.getString("uid");
        if (!request.get("client_id").isEmpty()) {
            CLIENT_IDS.put(sessionUid, request.get("client_id"));
        }
        JSONObject info = new JSONObject(true);
        info.putAll(user);
        info.remove("mobile");
        return info;
    }

    private static Object resetClientId(Backend.Request request) throws Backend.Failure {
        String clientId = request.require("client_id", "缺少client_id");
        if (sessionUid == null) {
            throw new Backend.Failure("请先登录");
        }
        CLIENT_IDS.put(sessionUid, clientId);
        return null;
    }
}
