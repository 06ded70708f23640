/*
 * Stand-in for the school back end (the hosts in UrlParams), which can't be had here: an HTTP
 * server on 127.0.0.1 (JDK HttpServer, any free port) that answers every endpoint the app calls,
 * computing its answers from in-memory data seeded from seed.json beside this file, and serving the
 * files under files/ beside it (covers, avatars, group-send media). Runs and tests
 * start it and point UrlParams' hosts at url().
 */
package com.drarovia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class SchoolBackend {
    private final HttpServer mServer;
    private final String mUrl;
    private final JsonObject mSeed;
    /** liveToken from dsAuth → ds_id and when it was issued; room session token → ds_id. */
    private final Map<String, String> mLiveTokens = new HashMap<>();
    private final Map<String, Long> mLiveTokenTimes = new HashMap<>();
    /** How long a liveToken opens its room, from the seed. */
    public long liveTokenSeconds;
    private final Map<String, String> mSessions = new HashMap<>();
    /** What app/index/come_in and app/index/heart recorded, one "path ds_id fans_id" a call. */
    public final List<String> presence = new ArrayList<>();
    private int mNextCommentId = 1;

    public SchoolBackend() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        String seed;
        try (InputStream in = SchoolBackend.class.getResourceAsStream("seed.json")) {
            seed = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", mUrl);
        }
        mSeed = JsonParser.parseString(seed).getAsJsonObject();
        liveTokenSeconds = mSeed.get("live_token_seconds").getAsLong();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return mUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body, p);
        if (path.startsWith("/page/")) {
            send(ex, 200, "text/html", "<html><head><title>" + path.substring(6) + "</title></head><body><h1>" + path + "</h1></body></html>");
            return;
        }
        if (path.startsWith("/files/")) {
            try (InputStream in = SchoolBackend.class.getResourceAsStream(path.substring(1))) {
                byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
                ex.sendResponseHeaders(in == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            }
            return;
        }
        JsonObject answer;
        try {
            answer = answer(path.substring(1), p);
        } catch (RuntimeException e) {
            answer = fail("500", "服务器错误: " + e);
        }
        if (answer == null) {
            send(ex, 404, "text/plain", "not found: " + path);
        } else {
            send(ex, 200, "application/json", answer.toString());
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        JsonObject user = find("users", "token", p.get("token"));
        JsonObject data = new JsonObject();
        switch (path) {
            case "user/index/getUserInfo":
                if (user == null) return fail("401", "登录已失效");
                return ok(user);
            case "user/app/myOrgList": {
                if (user == null) return fail("401", "登录已失效");
                JsonArray orgs = new JsonArray();
                for (JsonElement id : user.getAsJsonArray("orgs")) {
                    JsonObject org = find("orgs", "org_id", id.getAsString());
                    JsonObject o = new JsonObject();
                    o.addProperty("org_id", org.get("org_id").getAsString());
                    o.addProperty("wxUrl", org.get("wxUrl").getAsString());
                    orgs.add(o);
                }
                return ok(orgs);
            }
            case "user/app/getUserNumberValue": {
                if (user == null) return fail("401", "登录已失效");
                JsonObject org = find("orgs", "org_id", user.get("org_id").getAsString());
                return ok(org == null ? null : org.get("phone"));
            }
            case "getUserStatus":
                if (user == null) return fail("401", "登录已失效");
                data.add("is_bind", user.get("is_bind"));
                return ok(data);
            case "customer/channel/getDsIdByChannelId": {
                JsonElement ds = mSeed.getAsJsonObject("channels").get(String.valueOf(p.get("channel_code")));
                if (ds == null) return fail("404", "频道不存在");
                data.add("ds_id", ds);
                return ok(data);
            }
            case "stu/course/dsAuth": {
                JsonObject room = room(p.get("ds_id"));
                if (room == null) return fail("404", "房间不存在");
                JsonObject fans = find("users", "fans_id", p.get("fans_id"));
                boolean allowed = fans != null && contains(room.getAsJsonArray("fans"), p.get("fans_id"));
                data.addProperty("result", String.valueOf(allowed));
                if (allowed) {
                    String liveToken = UUID.randomUUID().toString();
                    mLiveTokens.put(liveToken, p.get("ds_id"));
                    mLiveTokenTimes.put(liveToken, System.currentTimeMillis());
                    data.addProperty("liveToken", liveToken);
                    data.add("user_id", fans.get("user_id"));
                }
                return ok(data);
            }
            case "api/init/index/index": {
                String ds = p.get("ds_id");
                Long issued = mLiveTokenTimes.get(p.get("token"));
                if (ds == null || !ds.equals(mLiveTokens.get(p.get("token")))
                        || System.currentTimeMillis() - issued >= liveTokenSeconds * 1000) return fail("100067", "登录已过期，请重新登录");
                JsonObject room = room(ds);
                JsonObject info = new JsonObject();
                for (String key : new String[]{"direct_seeding", "pull_url", "ds_menu", "ds_func"}) {
                    if (room.has(key)) info.add(key, room.get(key));
                }
                String token = UUID.randomUUID().toString();
                mSessions.put(token, ds);
                JsonObject answer = ok(info);
                answer.addProperty("token", token);
                return answer;
            }
            case "api/init/getHeartMode": {
                JsonObject room = room(p.get("ds_id"));
                if (room == null) return fail("404", "房间不存在");
                data.add("mode", room.get("heart_mode"));
                return ok(data);
            }
            case "api/init/getYxToken":
                if (find("users", "fans_id", p.get("fans_id")) == null) return fail("404", "用户不存在");
                data.addProperty("appKey", digest("appKey"));
                data.addProperty("token", digest("yx:" + p.get("fans_id")));
                return ok(data);
            case "common/index/getCosSign": {
                if (user == null) return fail("401", "登录已失效");
                long now = System.currentTimeMillis() / 1000;
                JsonObject credentials = new JsonObject();
                credentials.addProperty("tmpSecretId", digest("id:" + user.get("user_id").getAsString() + now));
                credentials.addProperty("tmpSecretKey", digest("key:" + user.get("user_id").getAsString() + now));
                credentials.addProperty("sessionToken", digest("session:" + now));
                data.add("credentials", credentials);
                data.addProperty("startTime", now);
                data.addProperty("expiredTime", now + 1800);
                JsonObject answer = ok(data);
                answer.addProperty("status", "success");
                return answer;
            }
            default:
                break;
        }
        // The calls of an entered room carry the session token that api/init/index/index issued.
        String ds = p.get("ds_id");
        JsonObject room = room(ds);
        if (room == null) return path.startsWith("api/") || path.startsWith("app/") ? fail("404", "房间不存在") : null;
        if (!ds.equals(mSessions.get(p.get("token")))) return fail("100067", "登录已过期，请重新登录");
        switch (path) {
            case "api/ds/getIsBlack":
                data.addProperty("in_black", contains(room.getAsJsonArray("black"), p.get("fans_id")) ? "yes" : "no");
                return ok(data);
            case "api/im/getUserSign": {
                data.addProperty("tl_sign", digest("sign:" + p.get("token")));
                data.addProperty("uid", digest("uid:" + p.get("token")).substring(0, 12));
                return ok(data);
            }
            case "api/comment/index/listsForStudent": {
                JsonArray all = room.getAsJsonArray("comments");
                int max = p.containsKey("page_nums") ? Integer.parseInt(p.get("page_nums")) : 20;
                JsonArray page = new JsonArray();
                for (int i = all.size() - 1; i >= 0 && page.size() < max; i--) {
                    page.add(comment(all.get(i).getAsJsonObject(), ds));
                }
                return ok(page);
            }
            case "api/comment/index/add": {
                JsonObject c = new JsonObject();
                c.addProperty("fans_id", p.get("fans_id"));
                c.addProperty("content", p.get("content"));
                if (p.get("pic_url") != null) c.addProperty("pic_url", p.get("pic_url"));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                c.addProperty("create_time", format.format(new Date()));
                room.getAsJsonArray("comments").add(c);
                data.addProperty("isCheck", room.get("check_comment").getAsBoolean());
                data.addProperty("content", comment(c, ds).toString());
                return ok(data);
            }
            case "app/index/come_in":
            case "app/index/heart":
                presence.add(path + " " + ds + " " + p.get("fans_id"));
                if ("app/index/heart".equals(path)) data.add("interval", room.get("heart_interval"));
                return ok(data);
            default:
                return null;
        }
    }

    /** A stored comment as the app reads it; the id is assigned when first shown. */
    private JsonObject comment(JsonObject c, String ds) {
        if (!c.has("_id")) c.addProperty("_id", ds + "-" + mNextCommentId++);
        JsonObject out = c.deepCopy();
        out.addProperty("key", c.get("_id").getAsString());
        out.addProperty("module", "text_comment");
        JsonObject fans = find("users", "user_id", c.get("fans_id").getAsString());
        if (fans != null) {
            out.add("nick", fans.get("nick_name"));
            out.add("header", fans.get("icon"));
        }
        return out;
    }

    private JsonObject room(String ds) {
        JsonObject room = null;
        for (JsonElement r : mSeed.getAsJsonArray("rooms")) {
            JsonObject ds0 = r.getAsJsonObject().getAsJsonObject("direct_seeding");
            if (ds0.get("ds_id").getAsString().equals(ds)) room = r.getAsJsonObject();
        }
        return room;
    }

    private JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : mSeed.getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        o.add("data", data);
        o.addProperty("message", "success");
        return o;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static String digest(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
