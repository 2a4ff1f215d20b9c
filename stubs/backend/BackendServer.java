// A small working replacement for the app's backend (HTTP API + chat socket + SMS code sender),
// for local runs and tests. It listens on 127.0.0.1 only; its in-memory state is seeded from
// stubs/backend/seed.json (images and the update package under stubs/backend/files/).
// The folder is found from the system property "backend.dir", else by looking for
// stubs/backend/seed.json from the working directory upwards.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BackendServer {

    static class User {
        long id;
        String name, head, phone, job, company, region, brand, password, brief, detail;
        int sex, party, show_flag;
    }

    static class Post {
        long id, created_by;
        int party;
        String title, summary, created_time, cover, content;
    }

    static class Reply {
        long id, pid, created_by, reply_to;
        String content, created_time;
    }

    static class Banner {
        long id;
        String src;
        int party;
    }

    static class Update {
        int version_code, update_type;
        String msg, apk;
    }

    static class Seed {
        List<User> users;
        List<long[]> collections;
        List<Post> posts;
        List<Reply> replies;
        List<Banner> banners;
        LinkedHashMap<String, Integer> hot_words;
        Update update;
    }

    /** A chat message kept by the server; delivered once its receiver confirms it. */
    static class Msg {
        long id, from, to;
        int type;
        String content;
        Date time = new Date();
        boolean delivered;
    }

    /** A live chat_msg frame waiting for the receiver's confirmation. */
    static class Pending {
        long msgId;
        WebSocket conn;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int OFFLINE_PAGE = 20;
    private static final String[] NO_LOGIN_ACTIONS =
            {"login", "register", "sms_send_resetpwd", "reset_password", "check_update"};

    private final File dir;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<long[]> collections = new ArrayList<>(); // {collector, card owner}, oldest first
    private final List<Post> posts;
    private final List<Reply> replies;
    private final List<Banner> banners;
    private final Map<String, Integer> hotWords;
    private final Update update;
    private final Map<Long, Set<String>> logins = new HashMap<>();
    private final Map<Long, LinkedList<String>> history = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<Long, Set<WebSocket>> online = new HashMap<>();
    private final Map<Long, Pending> pending = new HashMap<>();
    private long userSeq, replySeq, msgSeq, codeSeq, uploadSeq;

    private HttpServer http;
    private ExecutorService httpPool;
    private ChatSocket chat;

    private BackendServer(File dir) throws IOException {
        this.dir = dir;
        Seed seed;
        try (Reader r = new InputStreamReader(new java.io.FileInputStream(new File(dir, "seed.json")), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        for (User u : seed.users) {
            users.put(u.id, u);
            userSeq = Math.max(userSeq, u.id);
        }
        collections.addAll(seed.collections);
        posts = seed.posts;
        replies = seed.replies;
        for (Reply r : replies) {
            replySeq = Math.max(replySeq, r.id);
        }
        banners = seed.banners;
        hotWords = seed.hot_words;
        update = seed.update;
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts both servers on 127.0.0.1; a port of 0 picks a free one. */
    public static BackendServer start(int httpPort, int wsPort) throws IOException, InterruptedException {
        BackendServer s = new BackendServer(findDir());
        InetAddress lo = InetAddress.getLoopbackAddress();
        s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        s.http.createContext("/", s::handle);
        s.httpPool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.httpPool);
        s.http.start();
        s.chat = s.new ChatSocket(new InetSocketAddress(lo, wsPort));
        s.chat.setReuseAddr(true);
        s.chat.start();
        if (!s.chat.started.await(10, TimeUnit.SECONDS) || s.chat.startError != null) {
            s.stop();
            throw new IOException("chat socket did not start", s.chat.startError);
        }
        return s;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            httpPool.shutdownNow();
        }
        try {
            chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getWsPort() {
        return chat.getPort();
    }

    /** The last reset code the SMS stand-in sent to this phone, null when none is pending. */
    public static String lastSmsCode(String phone) {
        return SMS.get(phone);
    }

    /** Changes the offered update (the package stays the seed's file). */
    public synchronized void setUpdate(int versionCode, int updateType) {
        update.version_code = versionCode;
        update.update_type = updateType;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 1506;
        BackendServer s = start(httpPort, wsPort);
        System.out.println("backend HTTP  http://127.0.0.1:" + s.getHttpPort() + "/");
        System.out.println("backend chat  ws://127.0.0.1:" + s.getWsPort());
    }

    private static File findDir() {
        String prop = System.getProperty("backend.dir");
        if (prop != null) {
            return new File(prop);
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/backend");
            if (new File(f, "seed.json").isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/backend/seed.json not found; set -Dbackend.dir");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                byte[] out = GSON.toJson(api(body)).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } else {
                serveFile(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String rel = ex.getRequestURI().getPath().substring(1);
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(rel);
        }
        File f = new File(dir, rel);
        if (bytes == null && rel.matches("files/[A-Za-z0-9_.-]+") && f.isFile()) {
            bytes = Files.readAllBytes(f.toPath());
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", rel.endsWith(".png") ? "image/png"
                : rel.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = bytes.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] p = range.substring(6).split("-", -1);
            from = Integer.parseInt(p[0]);
            if (!p[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(p[1]));
            }
            if (from >= bytes.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.sendResponseHeaders(code, to - from + 1);
        if (!"HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseBody().write(bytes, from, to - from + 1);
        }
    }

    private synchronized JsonObject api(String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return result(0, "请求格式错误", null);
        }
        String action = str(req, "action");
        JsonElement d = req.get("data");
        if (d != null && d.isJsonPrimitive()) {
            d = JsonParser.parseString(d.getAsString());
        }
        JsonObject data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
        long uid = lng(req, "uid");
        User me = users.get(uid);
        Set<String> codes = logins.get(uid);
        boolean loggedIn = me != null && codes != null && codes.contains(str(req, "randcode"));
        boolean open = false;
        for (String a : NO_LOGIN_ACTIONS) {
            open |= a.equals(action);
        }
        if (!loggedIn && !open) {
            return result(-101, "请重新登录", null);
        }
        switch (String.valueOf(action)) {
            case "login": return login(data);
            case "register": return register(data);
            case "sms_send_resetpwd": return smsSend(data);
            case "reset_password": return resetPassword(data);
            case "check_update": return checkUpdate(data);
            case "card_info_load": return cardInfoLoad(me, data);
            case "card_info_update": return cardInfoUpdate(me, data);
            case "card_list_load": return cardListLoad(me, data);
            case "collection": return collection(me, data);
            case "collection_list_load": return collectionListLoad(me);
            case "connections_list_load": return connectionsListLoad(me, data);
            case "find_banner_load": return bannerLoad(data);
            case "post_list_load": return postListLoad(data);
            case "post_detail_load": return postDetailLoad(data);
            case "post_reply": return postReply(me, data);
            case "post_reply_load": return postReplyLoad(data);
            case "search_card": return searchCard(me, data);
            case "search_hot_load": return searchHotLoad();
            case "search_history_load": return searchHistoryLoad(me);
            case "search_history_clear": return searchHistoryClear(me);
            case "user_head_modify": return userHeadModify(me, data);
            default: return result(0, "未知的请求：" + action, null);
        }
    }

    // ---------------------------------------------------------------- actions: account

    private JsonObject login(JsonObject data) {
        String name = str(data, "username");
        for (User u : users.values()) {
            if (u.phone.equals(name) || u.name.equals(name)) {
                if (!u.password.equalsIgnoreCase(String.valueOf(str(data, "password")))) {
                    return result(0, "密码错误", null);
                }
                return result(1, "登录成功", loginInfo(u));
            }
        }
        return result(0, "用户不存在", null);
    }

    private JsonObject loginInfo(User u) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(36)));
        }
        if (!logins.containsKey(u.id)) {
            logins.put(u.id, new HashSet<String>());
        }
        logins.get(u.id).add(code.toString());
        JsonObject info = card(u, u.id);
        info.addProperty("login_id", u.id + "_" + code);
        return info;
    }

    private JsonObject register(JsonObject data) {
        String phone = str(data, "phone");
        if (userByPhone(phone) != null) {
            return result(0, "该手机号已注册", null);
        }
        User u = new User();
        u.id = ++userSeq;
        u.phone = phone;
        u.password = str(data, "password");
        u.name = str(data, "name");
        u.company = str(data, "company");
        u.brand = str(data, "brand");
        u.job = str(data, "job");
        u.party = (int) lng(data, "party");
        u.head = "files/head" + ((u.id - 1) % 10 + 1) + ".png";
        u.region = u.brief = u.detail = "";
        u.sex = 1;
        u.show_flag = 1;
        users.put(u.id, u);
        return result(1, "注册成功", loginInfo(u));
    }

    private JsonObject smsSend(JsonObject data) {
        String phone = str(data, "phone");
        if (userByPhone(phone) == null) {
            return result(0, "该手机号未注册", null);
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        SMS.put(phone, code);
        System.out.println("[SMS] to " + phone + ": " + code);
        return result(1, "验证码已发送", null);
    }

    private JsonObject resetPassword(JsonObject data) {
        String phone = str(data, "phone");
        User u = userByPhone(phone);
        if (u == null) {
            return result(0, "该手机号未注册", null);
        }
        String code = SMS.get(phone);
        if (code == null || !code.equals(str(data, "code"))) {
            return result(0, "验证码错误", null);
        }
        SMS.remove(phone);
        u.password = str(data, "password");
        return result(1, "密码重置成功", null);
    }

    private JsonObject checkUpdate(JsonObject data) {
        byte[] apk;
        try {
            apk = Files.readAllBytes(new File(dir, update.apk).toPath());
        } catch (IOException e) {
            return result(0, "更新包不存在", null);
        }
        JsonObject info = new JsonObject();
        info.addProperty("update", update.version_code > lng(data, "client_version")
                && update.version_code != lng(data, "pass_version"));
        info.addProperty("update_type", update.update_type);
        info.addProperty("apk_url", "http://127.0.0.1:" + getHttpPort() + "/" + update.apk);
        info.addProperty("apk_size", apk.length);
        info.addProperty("apk_hash", md5(apk));
        info.addProperty("msg", update.msg);
        info.addProperty("version_code", update.version_code);
        return result(1, "", info);
    }

    // ---------------------------------------------------------------- actions: cards

    private JsonObject cardInfoLoad(User me, JsonObject data) {
        User u = users.get(lng(data, "uid"));
        return u == null ? result(0, "用户不存在", null) : result(1, "", card(u, me.id));
    }

    private JsonObject cardInfoUpdate(User me, JsonObject data) {
        String phone = str(data, "phone");
        if (phone != null && userByPhone(phone) != null && userByPhone(phone) != me) {
            return result(0, "该手机号已被使用", null);
        }
        me.phone = phone != null ? phone : me.phone;
        me.name = str(data, "name") != null ? str(data, "name") : me.name;
        me.company = str(data, "company") != null ? str(data, "company") : me.company;
        me.job = str(data, "job") != null ? str(data, "job") : me.job;
        me.region = str(data, "region") != null ? str(data, "region") : me.region;
        me.brand = str(data, "brand") != null ? str(data, "brand") : me.brand;
        me.brief = str(data, "brief") != null ? str(data, "brief") : me.brief;
        me.detail = str(data, "detail") != null ? str(data, "detail") : me.detail;
        me.sex = data.has("sex") ? (int) lng(data, "sex") : me.sex;
        me.party = data.has("party") ? (int) lng(data, "party") : me.party;
        me.show_flag = data.has("show_flag") ? (int) lng(data, "show_flag") : me.show_flag;
        return result(1, "保存成功", card(me, me.id));
    }

    private JsonObject cardListLoad(User me, JsonObject data) {
        int party = (int) lng(data, "party");
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.party == party && u != me) {
                list.add(u);
            }
        }
        JsonObject info = contactList(page(list, data), me.id);
        info.addProperty("party", party);
        return result(1, "", info);
    }

    private JsonObject collection(User me, JsonObject data) {
        User u = users.get(lng(data, "uid"));
        if (u == null) {
            return result(0, "用户不存在", null);
        }
        if (u == me) {
            return result(0, "不能收藏自己", null);
        }
        boolean add = lng(data, "status") == 1;
        if (add && !collected(me.id, u.id)) {
            collections.add(new long[]{me.id, u.id});
            JsonObject text = new JsonObject();
            text.addProperty("uid", me.id);
            text.addProperty("name", me.name);
            text.addProperty("text", "收藏了你的名片");
            sendMessage(me.id, u.id, 5, text.toString());
        } else if (!add) {
            for (Iterator<long[]> it = collections.iterator(); it.hasNext(); ) {
                long[] c = it.next();
                if (c[0] == me.id && c[1] == u.id) {
                    it.remove();
                }
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("uid", u.id);
        info.addProperty("status", add ? 1 : 0);
        info.addProperty("collected_num", collectors(u.id).size());
        return result(1, add ? "收藏成功" : "已取消收藏", info);
    }

    private JsonObject collectionListLoad(User me) {
        List<User> list = new ArrayList<>();
        for (long[] c : collections) {
            if (c[0] == me.id) {
                list.add(users.get(c[1]));
            }
        }
        Collections.reverse(list);
        return result(1, "", contactList(list, me.id));
    }

    private JsonObject connectionsListLoad(User me, JsonObject data) {
        User u = users.get(lng(data, "uid"));
        if (u == null) {
            return result(0, "用户不存在", null);
        }
        JsonObject info = contactList(page(collectors(u.id), data), me.id);
        info.addProperty("party", u.party);
        return result(1, "", info);
    }

    private JsonObject userHeadModify(User me, JsonObject data) {
        String image = String.valueOf(str(data, "image"));
        int comma = image.indexOf(',');
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image.substring(comma + 1));
        } catch (IllegalArgumentException e) {
            return result(0, "图片格式错误", null);
        }
        if (bytes.length == 0) {
            return result(0, "图片格式错误", null);
        }
        String ext = image.startsWith("data:image/png") ? ".png" : ".jpg";
        String path = "files/u" + me.id + "_" + (++uploadSeq) + ext;
        uploads.put(path, bytes);
        me.head = path;
        JsonObject info = card(me, me.id);
        info.addProperty("head", path);
        return result(1, "头像修改成功", info);
    }

    // ---------------------------------------------------------------- actions: discovery

    private JsonObject bannerLoad(JsonObject data) {
        long party = lng(data, "party");
        JsonArray list = new JsonArray();
        for (Banner b : banners) {
            if (b.party == 0 || b.party == party) {
                JsonObject o = new JsonObject();
                o.addProperty("id", b.id);
                o.addProperty("src", b.src);
                list.add(o);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", list.size());
        info.add("list", list);
        return result(1, "", info);
    }

    private JsonObject postListLoad(JsonObject data) {
        int party = (int) lng(data, "party");
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (p.party == party) {
                list.add(p);
            }
        }
        Collections.sort(list, (a, b) -> b.created_time.compareTo(a.created_time));
        JsonArray arr = new JsonArray();
        for (Post p : page(list, data)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("title", p.title);
            o.addProperty("summary", p.summary);
            o.addProperty("author", nameOf(p.created_by));
            o.addProperty("created_time", p.created_time);
            o.addProperty("cover", p.cover);
            arr.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("party", party);
        info.add("list", arr);
        return result(1, "", info);
    }

    private JsonObject postDetailLoad(JsonObject data) {
        Post p = post(lng(data, "id"));
        if (p == null) {
            return result(0, "帖子不存在", null);
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", p.id);
        info.addProperty("title", p.title);
        info.addProperty("author", nameOf(p.created_by));
        info.addProperty("updated_time", p.created_time);
        info.addProperty("userhead", users.containsKey(p.created_by) ? users.get(p.created_by).head : null);
        info.addProperty("created_by", p.created_by);
        JsonObject content = new JsonObject();
        content.addProperty("content", p.content);
        info.add("content", content);
        return result(1, "", info);
    }

    private JsonObject postReply(User me, JsonObject data) {
        Post p = post(lng(data, "pid"));
        String text = str(data, "content");
        if (p == null) {
            return result(0, "帖子不存在", null);
        }
        if (text == null || text.trim().isEmpty()) {
            return result(0, "回复内容不能为空", null);
        }
        Reply r = new Reply();
        r.id = ++replySeq;
        r.pid = p.id;
        r.created_by = me.id;
        r.reply_to = lng(data, "reply_to");
        r.content = text;
        r.created_time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        replies.add(r);
        if (p.created_by != me.id && users.containsKey(p.created_by)) {
            JsonObject msg = new JsonObject();
            msg.addProperty("uid", me.id);
            msg.addProperty("pid", p.id);
            msg.addProperty("ptl", p.title);
            sendMessage(me.id, p.created_by, 6, msg.toString());
        }
        JsonObject info = new JsonObject();
        info.addProperty("reply_id", r.id);
        info.addProperty("parent_id", r.reply_to);
        return result(1, "回复成功", info);
    }

    private JsonObject postReplyLoad(JsonObject data) {
        long pid = lng(data, "pid");
        List<Reply> list = new ArrayList<>();
        for (Reply r : replies) {
            if (r.pid == pid) {
                list.add(0, r); // newest first
            }
        }
        JsonArray arr = new JsonArray();
        for (Reply r : page(list, data)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("pid", r.pid);
            o.addProperty("content", r.content);
            o.addProperty("created_by", r.created_by);
            o.addProperty("author", nameOf(r.created_by));
            o.addProperty("userhead", users.containsKey(r.created_by) ? users.get(r.created_by).head : null);
            o.addProperty("created_time", r.created_time);
            o.addProperty("reply_to", r.reply_to);
            arr.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("list", arr);
        return result(1, "", info);
    }

    // ---------------------------------------------------------------- actions: search

    private JsonObject searchCard(User me, JsonObject data) {
        String word = String.valueOf(str(data, "keyword")).trim();
        if (word.isEmpty() || "null".equals(word)) {
            return result(1, "", null);
        }
        hotWords.put(word, hotWords.containsKey(word) ? hotWords.get(word) + 1 : 1);
        LinkedList<String> mine = history.get(me.id);
        if (mine == null) {
            history.put(me.id, mine = new LinkedList<>());
        }
        mine.remove(word);
        mine.addFirst(word);
        String w = word.toLowerCase();
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            String all = (u.name + "\n" + u.company + "\n" + u.job + "\n" + u.brand + "\n" + u.region).toLowerCase();
            if (u != me && all.contains(w)) {
                found.add(u);
            }
        }
        return result(1, "", found.isEmpty() ? null : contactList(found, me.id));
    }

    private JsonObject searchHotLoad() {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(hotWords.entrySet());
        Collections.sort(list, (a, b) -> b.getValue() - a.getValue());
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, Integer> e : list.subList(0, Math.min(10, list.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("keyword", e.getKey());
            o.addProperty("count", e.getValue());
            arr.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("list", arr);
        return result(1, "", info);
    }

    private JsonObject searchHistoryLoad(User me) {
        JsonArray arr = new JsonArray();
        if (history.containsKey(me.id)) {
            for (String word : history.get(me.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("keyword", word);
                arr.add(o);
            }
        }
        JsonObject info = new JsonObject();
        info.add("list", arr);
        return result(1, "", info);
    }

    private JsonObject searchHistoryClear(User me) {
        history.remove(me.id);
        return result(1, "", null);
    }

    // ---------------------------------------------------------------- state helpers

    private static JsonObject result(int status, String msg, JsonObject info) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        r.add("info", info == null ? JsonNull.INSTANCE : info);
        return r;
    }

    /** The Card of u as the viewer sees it: user_info, project_info, collection_status, connections_list (6). */
    private JsonObject card(User u, long viewer) {
        JsonObject card = new JsonObject();
        card.add("user_info", contact(u, viewer));
        JsonObject project = new JsonObject();
        project.addProperty("brief", u.brief);
        project.addProperty("detail", u.detail);
        card.add("project_info", project);
        card.addProperty("collection_status", collected(viewer, u.id) ? 1 : 0);
        JsonArray people = new JsonArray();
        for (User c : collectors(u.id)) {
            if (people.size() < 6) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("name", c.name);
                o.addProperty("head", c.head);
                people.add(o);
            }
        }
        card.add("connections_list", people);
        return card;
    }

    /** A Contact; the phone is hidden from others when the owner turned show_flag off. */
    private JsonObject contact(User u, long viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("head", u.head);
        o.addProperty("phone", u.show_flag == 0 && u.id != viewer ? "" : u.phone);
        o.addProperty("job", u.job);
        o.addProperty("company", u.company);
        o.addProperty("region", u.region);
        o.addProperty("brand", u.brand);
        o.addProperty("sex", u.sex);
        o.addProperty("party", u.party);
        o.addProperty("show_flag", u.show_flag);
        o.addProperty("collected_num", collectors(u.id).size());
        o.addProperty("coll_status", collected(viewer, u.id) ? 1 : 0);
        return o;
    }

    private JsonObject contactList(List<User> list, long viewer) {
        JsonArray arr = new JsonArray();
        for (User u : list) {
            arr.add(contact(u, viewer));
        }
        JsonObject info = new JsonObject();
        info.add("list", arr);
        return info;
    }

    private boolean collected(long collector, long owner) {
        for (long[] c : collections) {
            if (c[0] == collector && c[1] == owner) {
                return true;
            }
        }
        return false;
    }

    /** Users who collected owner's card, the latest first. */
    private List<User> collectors(long owner) {
        List<User> list = new ArrayList<>();
        for (long[] c : collections) {
            if (c[1] == owner && users.containsKey(c[0])) {
                list.add(0, users.get(c[0]));
            }
        }
        return list;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private String nameOf(long uid) {
        return users.containsKey(uid) ? users.get(uid).name : "";
    }

    private Post post(long id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> list, JsonObject data) {
        int start = Math.max(0, (int) lng(data, "start"));
        int count = data.has("count") ? (int) lng(data, "count") : 20;
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + Math.max(count, 0), list.size())));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long lng(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- chat

    /** Stores a message and sends it live to every open connection of the receiver. */
    private void sendMessage(long from, long to, int type, String content) {
        Msg m = new Msg();
        m.id = ++msgSeq;
        m.from = from;
        m.to = to;
        m.type = type;
        m.content = content;
        messages.add(m);
        Set<WebSocket> conns = online.get(to);
        if (conns != null) {
            for (WebSocket conn : conns) {
                Pending p = new Pending();
                p.msgId = m.id;
                p.conn = conn;
                pending.put(++codeSeq, p);
                JsonObject frame = frame("chat_msg", codeSeq);
                frame.add("data", msgData(m));
                conn.send(frame.toString());
            }
        }
    }

    private static JsonObject frame(String type, long smsgCode) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("smsg_code", smsgCode);
        return o;
    }

    private static JsonObject msgData(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("type", m.type);
        o.addProperty("content", m.content);
        o.addProperty("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(m.time));
        o.addProperty("uid_send", m.from);
        o.addProperty("uid_recv", m.to);
        return o;
    }

    /**
     * One client frame (the app's types: init, ping, chat, chat_reply, get_unread_msg,
     * unread_msg_end). Kinds are told apart by their fields: randcode = init, uid_recv = chat,
     * start_id/end_id = offline request, smsg_code alone = confirmation (chat_reply of a chat_msg,
     * or unread_msg_end after no_unread_msg), anything else = ping.
     */
    private synchronized void onFrame(WebSocket conn, String text) {
        JsonObject o;
        try {
            o = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        JsonElement t = o.get("type");
        String type = t != null && t.isJsonPrimitive() && t.getAsJsonPrimitive().isString() ? t.getAsString() : "";
        Long me = conn.getAttachment();
        if (o.has("randcode") || "init".equals(type)) {
            long uid = lng(o, "uid");
            boolean ok = users.containsKey(uid) && logins.containsKey(uid) && logins.get(uid).contains(str(o, "randcode"));
            unbind(conn);
            if (ok) {
                conn.setAttachment(uid);
                if (!online.containsKey(uid)) {
                    online.put(uid, new HashSet<WebSocket>());
                }
                online.get(uid).add(conn);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("type", "sreply_init");
            JsonObject d = new JsonObject();
            d.addProperty("status", ok ? 1 : 0);
            reply.add("data", d);
            conn.send(reply.toString());
        } else if (me != null && o.has("uid_recv")) {
            long to = lng(o, "uid_recv");
            boolean ok = users.containsKey(to);
            if (ok) {
                sendMessage(me, to, 0, str(o, "content"));
            }
            JsonObject reply = frame("sreply_chat_reply", 0);
            JsonObject d = new JsonObject();
            d.addProperty("id", lng(o, "id"));
            d.addProperty("status", ok ? 1 : 0);
            d.addProperty("msg_id", ok ? msgSeq : 0);
            reply.add("data", d);
            conn.send(reply.toString());
        } else if (me != null && (o.has("start_id") || o.has("end_id"))) {
            offlinePage(conn, me, o);
        } else if (o.has("smsg_code")) {
            Pending p = pending.remove(lng(o, "smsg_code"));
            if (p != null) {
                for (Msg m : messages) {
                    if (m.id == p.msgId) {
                        m.delivered = true;
                    }
                }
            }
        } else {
            JsonObject pong = new JsonObject();
            pong.addProperty("type", "pong");
            conn.send(pong.toString());
        }
    }

    /** Marks start_id..end_id (the last page) delivered, then sends the next page, newest first. */
    private void offlinePage(WebSocket conn, long me, JsonObject o) {
        long start = lng(o, "start_id"), end = lng(o, "end_id");
        long code = lng(o, "smsg_code") > 0 ? lng(o, "smsg_code") : ++codeSeq;
        Set<Long> live = new HashSet<>();
        for (Pending p : pending.values()) {
            live.add(p.msgId);
        }
        JsonArray page = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            if (m.to == me && m.id >= start && m.id <= end) {
                m.delivered = true;
            } else if (m.to == me && !m.delivered && !live.contains(m.id) && page.size() < OFFLINE_PAGE) {
                page.add(msgData(m));
            }
        }
        JsonObject reply = frame(page.size() == 0 ? "no_unread_msg" : "unread_msg", code);
        if (page.size() > 0) {
            JsonObject d = new JsonObject();
            d.add("msg", page);
            reply.add("data", d);
        }
        conn.send(reply.toString());
    }

    private void unbind(WebSocket conn) {
        Long uid = conn.getAttachment();
        if (uid != null && online.containsKey(uid)) {
            online.get(uid).remove(conn);
        }
        conn.setAttachment(null);
        for (Iterator<Pending> it = pending.values().iterator(); it.hasNext(); ) {
            if (it.next().conn == conn) {
                it.remove();
            }
        }
    }

    private class ChatSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startError;

        ChatSocket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            onFrame(conn, message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (BackendServer.this) {
                unbind(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            }
        }
    }
}
