// Stand-in for the app's two back-end services, which can't be had here:
// the news service (JYZiXunService/system/...) and the file service (FileManagerService/img/NAME).
// It keeps all state in memory, seeded from stubs/server/seed.json (or the path in -Dstub.seed).
// Requests may come through an HTTP proxy (absolute URL in the request line) or directly;
// only the path counts, with runs of '/' collapsed.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {
    static final int OK = 100, REFUSED = 101;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Thrown by handlers to answer a refusal with a Chinese message. */
    @SuppressWarnings("serial")
    static class Refusal extends RuntimeException {
        Refusal(String msg) { super(msg); }
    }

    private final HttpServer http;
    public static String android; // the offered Android version; a test may change it and restore it
    public static volatile boolean down; // while set, every request is closed unanswered, as by a server out of reach
    /**
     * All data lives in these in-memory lists and maps, filled from the seed at start. Comments,
     * uploads, password and phone changes and collections made through the endpoints are lost when
     * the process ends.
     */
    private final List<JsonObject> channels = new ArrayList<>(), articles = new ArrayList<>(),
            users = new ArrayList<>(), comments = new ArrayList<>(), messages = new ArrayList<>();
    private final Map<String, List<String>> collections = new HashMap<>(); // userId -> informationIds, newest last
    private final Map<String, String> smsCodes = new HashMap<>();          // phone -> last code
    private final Map<String, byte[]> uploads = new HashMap<>();           // image name -> bytes
    private final Set<String> seedImages = new HashSet<>();
    /**
     * Every image name that comes from the seed is served this same 64 by 64 PNG, so seeded
     * pictures can't be told apart. Only images uploaded through editGeren come back as their own
     * bytes.
     */
    private final byte[] placeholder = solidPng(64, 0x4a90d9);
    private int nextComment, nextMessage, nextImage = 1;

    /**
     * Starts the server on 127.0.0.1:port and returns it. Its threads are daemon threads, so it
     * never keeps a JVM alive. If the port is already taken (e.g. by another running instance)
     * it prints a line to stderr and returns null; callers may then use the server already there.
     * A missing or broken seed file throws IllegalStateException.
     */
    public static ApiServer start(int port) {
        try {
            final ApiServer s = new ApiServer(port);
            // Threads inherit daemon status: start the dispatcher from a daemon thread.
            Thread t = new Thread(new Runnable() { public void run() { s.http.start(); } });
            t.setDaemon(true);
            t.start();
            t.join();
            return s;
        } catch (BindException e) {
            System.err.println("stub server: port " + port + " is taken, not started (" + e.getMessage() + ")");
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        if (start(port) == null) System.exit(1);
        System.out.println("stub server listening on 127.0.0.1:" + port);
        Thread.currentThread().join(); // keep running
    }

    private ApiServer(int port) throws IOException {
        loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve); // default executor: one request at a time
    }

    private void loadSeed() {
        String path = System.getProperty("stub.seed", "stubs/server/seed.json");
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stub server: can't read seed " + Paths.get(path).toAbsolutePath() + ": " + e, e);
        }
        android = seed.get("android").getAsString();
        fill(channels, seed, "channels");
        fill(articles, seed, "articles");
        fill(users, seed, "users");
        fill(comments, seed, "comments");
        fill(messages, seed, "messages");
        if (seed.has("collections"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("collections").entrySet())
                for (JsonElement id : e.getValue().getAsJsonArray()) collectionOf(e.getKey()).add(id.getAsString());
        for (JsonObject a : articles) seedImages.add(a.get("img").getAsString());
        for (JsonObject u : users) seedImages.add(u.get("icon").getAsString());
        nextComment = maxId(comments, "commentId") + 1;
        nextMessage = maxId(messages, "messageId") + 1;
    }

    private static void fill(List<JsonObject> list, JsonObject seed, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
    }

    private static int maxId(List<JsonObject> list, String key) {
        int max = 0;
        for (JsonObject o : list) max = Math.max(max, Integer.parseInt(o.get(key).getAsString()));
        return max;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        String path = String.valueOf(ex.getRequestURI().getPath()).replaceAll("/+", "/");
        String img = "/FileManagerService/img/", api = "/JYZiXunService/system/", json = "application/json; charset=utf-8";
        try {
            if (down) return; // closed in finally with no answer
            if (path.startsWith(img)) {
                String name = path.substring(img.length());
                byte[] bytes = uploads.containsKey(name) ? uploads.get(name) : seedImages.contains(name) ? placeholder : null;
                if (bytes == null) send(ex, 404, json, reply(404, "图片不存在", null));
                else send(ex, 200, "image/png", bytes);
                return;
            }
            JsonObject answer = null;
            if (path.startsWith(api)) {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                try {
                    parseParams(ex, p, files);
                    answer = handle(path.substring(api.length()), p, files);
                } catch (Refusal r) {
                    answer = reply(REFUSED, r.getMessage(), null);
                }
            }
            if (answer == null) send(ex, 404, json, reply(404, "接口不存在", null));
            else send(ex, 200, json, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, json, reply(500, "服务器错误", null));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Query params, then form or multipart body fields. */
    private static void parseParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type, p, files);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    private static void parseUrlEncoded(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Works on an ISO-8859-1 view of the body (one char per byte); text fields are decoded as UTF-8. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) throw new Refusal("请求格式错误");
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String head = part.substring(0, split), data = part.substring(split + 4);
                String name = headerAttr(head, "name"), file = headerAttr(head, "filename");
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (name != null) {
                    if (file != null) files.put(name, bytes);
                    else p.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String headerAttr(String head, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- endpoints

    /** Returns the answer for one endpoint, or null for an unknown one. */
    private JsonObject handle(String name, Map<String, String> p, Map<String, byte[]> files) {
        switch (name) {
            case "informationShouYe.do":
                return list(page(newestFirst(articles), p));
            case "lanmuList.do":
                return list(channels);
            case "informationList.do": {
                return list(page(newestWhere(articles, "lanmuId", need(p, "lanmuId")), p));
            }
            case "banner.do": {
                JsonArray out = new JsonArray();
                for (JsonObject a : newestWhere(articles, "lanmuId", need(p, "type")))
                    if (out.size() < 3) out.add(obj("img", str(a, "img"), "informationId", str(a, "informationId"), "title", str(a, "title")));
                return reply(OK, "成功", out);
            }
            case "sousuo": {
                String q = need(p, "content").trim();
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject a : articles)
                    if (str(a, "title").contains(q) || plainText(str(a, "content")).contains(q)) out.add(a);
                return list(page(newestFirst(out), p));
            }
            case "informationListXQ.do": {
                JsonObject a = article(need(p, "informationId")).deepCopy();
                String userId = p.get("userId");
                if (!blank(userId)) a.addProperty("collected", collectionOf(userId).contains(str(a, "informationId")));
                return reply(OK, "成功", a);
            }
            case "informationComment.do": {
                String id = str(article(need(p, "informationId")), "informationId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : newestWhere(comments, "informationId", id)) out.add(commentView(c));
                return list(page(out, p));
            }
            case "comment.do":
                return addComment(p);
            case "delComment": {
                JsonObject c = find(comments, "commentId", need(p, "commentId"), "评论不存在");
                comments.remove(c);
                return reply(OK, "删除成功", null);
            }
            case "clickCollection.do": {
                user(need(p, "userId"));
                String id = str(article(need(p, "informationId")), "informationId");
                List<String> col = collectionOf(p.get("userId"));
                boolean now = !col.remove(id);
                if (now) col.add(id);
                JsonObject r = new JsonObject();
                r.addProperty("collected", now); // a boolean, not a string
                return reply(OK, now ? "收藏成功" : "取消收藏", r);
            }
            case "myCollection": {
                user(need(p, "userId"));
                List<JsonObject> out = new ArrayList<>();
                List<String> col = collectionOf(p.get("userId"));
                for (int i = col.size() - 1; i >= 0; i--) {
                    JsonObject a = findOrNull(articles, "informationId", col.get(i));
                    if (a != null) out.add(a);
                }
                return list(page(out, p));
            }
            case "myComment": {
                String userId = str(user(need(p, "userId")), "userId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : newestWhere(comments, "userId", userId)) {
                    JsonObject a = findOrNull(articles, "informationId", str(c, "informationId"));
                    out.add(obj("commentId", str(c, "commentId"), "informationId", str(c, "informationId"),
                            "content", str(c, "content"), "createDate", str(c, "createDate"), "title", a == null ? "" : str(a, "title")));
                }
                return list(page(out, p));
            }
            case "Message": {
                String userId = str(user(need(p, "userId")), "userId"), type = p.get("type");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : newestWhere(messages, "userId", userId)) if (blank(type) || type.equals(str(m, "type"))) out.add(m);
                return list(page(out, p));
            }
            case "MessageXiang": {
                JsonObject m = find(messages, "messageId", need(p, "messageId"), "消息不存在");
                if (!str(m, "userId").equals(need(p, "userId"))) throw new Refusal("消息不存在");
                return reply(OK, "成功", m);
            }
            case "loginYZ.do": {
                JsonObject u = findOrNull(users, "mobile", need(p, "mobile").trim());
                if (u == null) throw new Refusal("用户不存在");
                if (!str(u, "password").equals(need(p, "password"))) throw new Refusal("密码错误");
                return reply(OK, "登录成功", publicUser(u));
            }
            case "ObtainXinxi":
                return reply(OK, "成功", publicUser(user(need(p, "userId"))));
            case "editPwd": {
                JsonObject u = user(need(p, "userId"));
                if (!str(u, "password").equals(need(p, "oldPwd"))) throw new Refusal("原密码错误");
                String pwd = need(p, "pwd");
                if (pwd.trim().isEmpty()) throw new Refusal("新密码不能为空");
                u.addProperty("password", pwd);
                return reply(OK, "修改成功", null);
            }
            case "editTel": {
                JsonObject u = user(need(p, "userId"));
                if (!str(u, "password").equals(need(p, "pwd"))) throw new Refusal("密码错误");
                String mobile = need(p, "mobile").trim();
                if (mobile.isEmpty()) throw new Refusal("手机号不能为空");
                JsonObject other = findOrNull(users, "mobile", mobile);
                if (other != null && other != u) throw new Refusal("该手机号已被使用");
                if (!need(p, "code").equals(smsCodes.get(mobile))) throw new Refusal("验证码不正确");
                smsCodes.remove(mobile);
                u.addProperty("mobile", mobile);
                return reply(OK, "修改成功", publicUser(u));
            }
            case "editGeren":
                return editProfile(p, files);
            case "xiugaiqianming": {
                JsonObject u = user(need(p, "userId"));
                u.addProperty("userCode", need(p, "userCode"));
                return reply(OK, "修改成功", publicUser(u));
            }
            case "TestGetCode.do": {
                String phone = need(p, "phoneNumber").trim(), code = need(p, "code");
                if (phone.isEmpty()) throw new Refusal("手机号不能为空");
                smsCodes.put(phone, code);
                // No SMS is sent: the code the caller chose is stored for that phone and printed.
                // editTel compares against it and then removes it, so a code works once and a
                // later TestGetCode for the same phone replaces it.
                System.out.println("[stub sms] to " + phone + ": 验证码 " + code);
                return reply(OK, "发送成功", null);
            }
            case "bangdingjiebang":
                return bind(p);
            case "system": {
                JsonObject r = reply(OK, "成功", null);
                r.addProperty("android", android); // at the top level, not in results
                return r;
            }
            default:
                return null;
        }
    }

    private JsonObject addComment(Map<String, String> p) {
        JsonObject a = article(need(p, "informationId"));
        JsonObject u = user(need(p, "userId"));
        String content = p.containsKey("content") ? p.get("content").trim() : "";
        if (content.isEmpty()) throw new Refusal("评论内容不能为空");
        String replyTo = p.get("commentId");
        JsonObject parent = blank(replyTo) || "null".equals(replyTo) ? null : find(comments, "commentId", replyTo, "回复的评论不存在");
        String id = String.valueOf(nextComment++), date = now(), infoId = str(a, "informationId");
        JsonObject c = obj("commentId", id, "informationId", infoId, "userId", str(u, "userId"), "content", content,
                "createDate", date, "userUserId", parent == null ? "" : str(parent, "userId"));
        comments.add(c);
        if (parent != null) // tell the replied user, as a type 2 message
            messages.add(obj("messageId", String.valueOf(nextMessage++), "type", "2", "userId", str(parent, "userId"),
                    "title", str(a, "title"), "content", content, "createDate", date,
                    "commentId", id, "informationId", infoId, "userName", str(u, "userName")));
        return reply(OK, parent == null ? "评论成功" : "回复成功", commentView(c));
    }

    private JsonObject editProfile(Map<String, String> p, Map<String, byte[]> files) {
        JsonObject u = user(need(p, "userId"));
        int age = intParam(p, "age", -1), sex = intParam(p, "sex", -1); // checked before anything changes
        for (String k : new String[]{"userName", "address"}) if (p.get(k) != null) u.addProperty(k, p.get(k));
        if (age >= 0) u.addProperty("age", age);
        if (sex >= 0) u.addProperty("sex", sex);
        byte[] img = files.get("Img0");
        if (img != null && img.length > 0) {
            // Uploaded bytes are stored as given, with no check that they are an image. They are
            // always named with a .png ending and served back as image/png whatever they hold.
            String name = "u" + str(u, "userId") + "_" + (nextImage++) + ".png";
            uploads.put(name, img);
            u.addProperty("icon", name);
        }
        return reply(OK, "修改成功", publicUser(u));
    }

    private JsonObject bind(Map<String, String> p) {
        JsonObject u = user(need(p, "userId"));
        String type = need(p, "type"), start = need(p, "start");
        String field = "1".equals(type) ? "qqUid" : "2".equals(type) ? "wxUid" : "3".equals(type) ? "uid" : null;
        if (field == null) throw new Refusal("不支持的绑定类型");
        if ("1".equals(start)) {
            String uId = need(p, "uId");
            if (blank(uId)) throw new Refusal("缺少参数uId");
            u.addProperty(field, uId);
            return reply(OK, "绑定成功", publicUser(u));
        }
        if ("2".equals(start)) {
            u.addProperty(field, "");
            return reply(OK, "解绑成功", publicUser(u));
        }
        throw new Refusal("参数start错误");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject reply(int code, String msg, Object results) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (results instanceof JsonElement) r.add("results", (JsonElement) results);
        return r;
    }

    /** A JSON object of string fields from name, value pairs. */
    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonArray arr = new JsonArray();
        for (JsonObject o : items) arr.add(o);
        return reply(OK, "成功", arr);
    }

    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> p) {
        int num = intParam(p, "pageNum", 1), size = intParam(p, "pageSize", 15);
        if (num < 1 || size < 1) throw new Refusal("分页参数错误");
        // Worked example: pageNum 3 with pageSize 15 gives from = 30, so items 30 to 44 are
        // returned. A page past the end gives an empty list rather than a refusal, and the long
        // keeps a large pageNum times pageSize from overflowing.
        long from = (long) (num - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static int intParam(Map<String, String> p, String k, int def) {
        String v = p.get(k);
        if (blank(v)) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("参数" + k + "格式错误");
        }
    }

    private static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null) throw new Refusal("缺少参数" + k);
        return v;
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Copy sorted by createDate, newest first (the date format sorts as text); ties: higher id first. */
    private static List<JsonObject> newestFirst(List<JsonObject> in) {
        List<JsonObject> out = new ArrayList<>(in);
        Collections.reverse(out);
        // Because the list was reversed first and List.sort is stable, entries with equal
        // createDate keep reversed seed or insertion order, so later-added ones come first.
        out.sort((a, b) -> str(b, "createDate").compareTo(str(a, "createDate")));
        return out;
    }

    private static List<JsonObject> newestWhere(List<JsonObject> in, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : newestFirst(in)) if (str(o, key).equals(value)) out.add(o);
        return out;
    }

    private static JsonObject findOrNull(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (str(o, key).equals(value)) return o;
        return null;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value, String refusal) {
        JsonObject o = findOrNull(list, key, value);
        if (o == null) throw new Refusal(refusal);
        return o;
    }

    private JsonObject article(String id) { return find(articles, "informationId", id, "资讯不存在"); }

    private JsonObject user(String id) { return find(users, "userId", id, "用户不存在"); }

    private List<String> collectionOf(String userId) {
        List<String> l = collections.get(userId);
        if (l == null) collections.put(userId, l = new ArrayList<>());
        return l;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject c = u.deepCopy();
        c.remove("password");
        return c;
    }

    /** A comment with the writer's current name and icon and the replied user's name. */
    private JsonObject commentView(JsonObject c) {
        JsonObject v = c.deepCopy();
        JsonObject w = findOrNull(users, "userId", str(c, "userId"));
        v.addProperty("userName", w == null ? "" : str(w, "userName"));
        v.addProperty("userIcon", w == null ? "" : str(w, "icon"));
        JsonObject r = findOrNull(users, "userId", str(c, "userUserId"));
        v.addProperty("userUserName", r == null ? "" : str(r, "userName"));
        return v;
    }

    private static String plainText(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String now() {
        // Dates use the JVM's local time zone in a fixed-width, zero-padded format, so comparing
        // them as text orders them by time, which newestFirst relies on.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A solid-colour size x size PNG, built by hand (no AWT needed). */
    static byte[] solidPng(int size, int rgb) {
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                for (int y = 0; y < size; y++) {
                    d.write(0); // row filter: none
                    for (int x = 0; x < size; x++) d.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
