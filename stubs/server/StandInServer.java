/*
 * Stands in for the app's server (the real one cannot be had here): a small working server for
 * tests and local runs, on 127.0.0.1 under BASE_URL ".../xf/webcore". It does the work for real, in
 * memory: users (registered pending review, approved by approve()), verify codes (random, printed
 * instead of sent), cookie sessions, rotating refresh tokens, antiforgery tokens, WeChat binding,
 * uploads and micro-videos, and plain web pages that call window.appObject. Seeded from
 * server/seed.json beside this file.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves the app's HTTP calls from memory on 127.0.0.1. handle parses the query, form, JSON or
 * multipart body and the cookies into a Call, then route picks the reply by method and path under
 * BASE_PATH while holding the server's lock, so only one request at a time touches the maps. Login
 * issues a session cookie and a refresh token that can be used once. Register needs a matching
 * XSRF cookie, header and issued token plus a one-use verify code, and leaves the user unapproved
 * until approve. Uploads and generated PNGs are kept in files and served back by relative path.
 */
public class StandInServer {
    public static final String BASE_PATH = "/xf/webcore";
    static final String SESSION = "XF-SESSION", XSRF = "XSRF-REQUEST-TOKEN";
    static final String REVIEW = "账号正在审核中，审核通过后才能登录";
    static final String[][] TABS = {{"home", "首页"}, {"lectureHall", "讲堂"}, {"microClass", "微课"},
            {"smallVideo", "小视频"}, {"my", "我的"}};

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();      // by phone
    private final Map<String, String> codes = new HashMap<>();          // "phone#point" -> code, until used
    private final Map<String, String> lastSent = new HashMap<>();       // "phone#point" -> last code sent
    private final Map<String, User> sessions = new HashMap<>();         // session id -> user
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Set<String> xsrfTokens = new HashSet<>();
    private final Map<String, String> wechatTokens = new HashMap<>();   // access token -> openid
    private final Map<String, byte[]> files = new HashMap<>();          // relative url -> content
    private final Map<Integer, JsonObject> videos = new LinkedHashMap<>();
    private final Map<Integer, User> videoOwners = new HashMap<>();
    private int nextVideoId = 1;

    static final class User {
        String phone, name, idCode, titleCode, gradeCode, openid, fixedCode, headPic;
        int unitId, orgId;
        boolean approved;
    }

    static final class Part {
        final String filename;
        final byte[] data;
        Part(String filename, byte[] data) { this.filename = filename; this.data = data; }
    }

    /** One request and its answer. Parameter names are matched ignoring case (mPhone/MPhone). */
    static final class Call {
        String method, path;
        Headers headers;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, Part> files = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out = new byte[0];

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private StandInServer(int port) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) throw new IllegalStateException("server/seed.json is not on the classpath");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.phone = str(o, "MPhone");
            u.name = str(o, "UserName");
            u.idCode = str(o, "IdCode");
            u.unitId = o.get("Unit_ID").getAsInt();
            u.orgId = o.get("Org_ID").getAsInt();
            u.titleCode = str(o, "FireTitleCode");
            u.gradeCode = str(o, "FireGradeCode");
            u.approved = o.has("Approved") && o.get("Approved").getAsBoolean();
            u.fixedCode = str(o, "FixedCode");
            u.openid = str(o, "WechatOpenid");
            users.put(u.phone, u);
        }
        for (JsonElement e : seed.getAsJsonArray("startupPics")) {
            JsonObject o = e.getAsJsonObject();
            String[] wh = str(o, "Size").split("\\*");
            files.put(str(o, "Url"), png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]),
                    Integer.parseInt(str(o, "Color").substring(1), 16)));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        System.out.println("stand-in server: " + baseUrl());
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + BASE_PATH; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verify code "sent" to phone for pointId (1 register, 2 login, 3 change phone), or null. */
    public synchronized String lastCode(String phone, int pointId) {
        return lastSent.get(phone + "#" + pointId);
    }

    /** Approves the pending registration of phone, which may then log in. */
    public synchronized void approve(String phone) {
        User u = users.get(phone);
        if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
        u.approved = true;
        System.out.println("approved: " + phone);
    }

    /** Copies of the micro-videos saved by phone's user, oldest first (as the web pages would list them). */
    public synchronized List<JsonObject> videos(String phone) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> e : videos.entrySet()) {
            if (videoOwners.get(e.getKey()).phone.equals(phone)) list.add(e.getValue().deepCopy());
        }
        return list;
    }

    /** Runs on args[0] (default 8080) until killed; a line "approve <phone>" on stdin approves that user. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w.length == 2 && w[0].equals("approve")) s.approve(w[1]);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Call c = new Call();
        try {
            c.method = ex.getRequestMethod();
            c.headers = ex.getRequestHeaders();
            String full = ex.getRequestURI().getPath();
            System.out.println(c.method + " " + full);
            byte[] body = readAll(ex.getRequestBody());
            form(ex.getRequestURI().getRawQuery(), c.params);
            String ctype = c.headers.getFirst("Content-Type");
            ctype = ctype == null ? "" : ctype.toLowerCase();
            if (ctype.startsWith("multipart/")) {
                multipart(body, c.headers.getFirst("Content-Type"), c);
            } else if (ctype.contains("json") && body.length > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(
                        new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    if (!e.getValue().isJsonNull()) c.params.put(e.getKey(), e.getValue().isJsonPrimitive()
                            ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                form(new String(body, StandardCharsets.UTF_8), c.params);
            }
            String cookie = c.headers.getFirst("Cookie");
            if (cookie != null) for (String kv : cookie.split(";")) {
                int i = kv.indexOf('=');
                if (i > 0) c.cookies.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
            }
            if (full.startsWith(BASE_PATH + "/")) {
                c.path = full.substring(BASE_PATH.length());
                synchronized (this) {
                    route(c);
                }
            } else notFound(c);
        } catch (RuntimeException e) {
            c.status = e instanceof JsonParseException || e instanceof IllegalStateException ? 400 : 500;
            if (c.status == 500) e.printStackTrace();
            c.type = "text/plain; charset=utf-8";
            c.out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            c.setCookies.clear();
        }
        for (String sc : c.setCookies) ex.getResponseHeaders().add("Set-Cookie", sc);
        ex.getResponseHeaders().set("Content-Type", c.type);
        ex.sendResponseHeaders(c.status, c.out.length == 0 ? -1 : c.out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(c.out);
        }
    }

    private void route(Call c) {
        String path = c.path;
        switch (c.method + " " + path) {
            case "GET /api/usercheckonline": text(c, "text/plain; charset=utf-8", user(c) != null ? "true" : "false"); return;
            case "POST /api/loginbyrefreshtoken": {
                User u = refreshTokens.remove(c.p("RefreshToken"));
                if (u == null || users.get(u.phone) != u) errorIdReply(c, 1, "登录已过期，请重新登录");
                else if (!u.approved) errorIdReply(c, 3, REVIEW);
                else login(c, u);
                return;
            }
            case "GET /api/antiforgery": {
                String t = token();
                xsrfTokens.add(t);
                c.setCookies.add(XSRF + "=" + t + "; Path=/");
                errorIdReply(c, 0, "");
                return;
            }
            case "GET /api/10040FireMenBase/mphone_check":
                if (users.containsKey(c.p("mPhone"))) errorIdReply(c, 1, "该手机号已注册");
                else errorIdReply(c, 0, "该手机号未注册");
                return;
            case "POST /api/vercode_generate": sendCode(c, c.p("MPhone"), c.p("Point_ID")); return;
            case "POST /api/loginbymphone": loginByPhone(c); return;
            case "POST /api/login_wechat_code": loginWechat(c); return;
            case "GET /api/10040FireMenBase/idcode_check":
                if (c.p("IdCode").isEmpty()) errorIdReply(c, 2, "编号不能为空");
                else if (idTaken(c.p("IdCode"))) errorIdReply(c, 1, "该编号已注册");
                else errorIdReply(c, 0, "编号可用");
                return;
            case "POST /api/10040FireMenBase/register": register(c); return;
            case "GET /api/10040FireMenBase/firegradelist": json(c, seed.get("grades")); return;
            case "GET /api/10040FireMenBase/firetitlelist": json(c, seed.get("titles")); return;
            case "GET /api/base/unitlist": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("units")) {
                    JsonObject o = new JsonObject();
                    o.add("Unit_ID", e.getAsJsonObject().get("Unit_ID"));
                    o.add("UnitName", e.getAsJsonObject().get("UnitName"));
                    list.add(o);
                }
                json(c, list);
                return;
            }
            case "GET /api/setting/startuppic/getlist": {
                StringBuilder pics = new StringBuilder();
                for (JsonElement e : seed.getAsJsonArray("startupPics")) {
                    pics.append(pics.length() > 0 ? ";" : "").append(str(e.getAsJsonObject(), "Size"))
                            .append(',').append(str(e.getAsJsonObject(), "Url"));
                }
                JsonObject o = new JsonObject();
                o.addProperty("PicInfoes", pics.toString());
                JsonArray data = new JsonArray();
                data.add(o);
                dataReply(c, data, 1);
                return;
            }
            case "GET /api/setting/forbiddenwords": dataReply(c, seed.get("forbiddenWords"), seed.getAsJsonArray("forbiddenWords").size()); return;
            case "GET /api/setting/firstclassify": classify(c, seed.getAsJsonArray("classify"), "0"); return;
            case "GET /api/setting/secondclassify": {
                JsonArray children = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("classify")) {
                    if (str(e.getAsJsonObject(), "ID").equals(c.p("pcid"))) children = e.getAsJsonObject().getAsJsonArray("Children");
                }
                classify(c, children, c.p("pcid"));
                return;
            }
            case "POST /api/file/one/microvideo/": uploadVideo(c); return;
            case "POST /api/10040FireMenBase/firemen_changemphone": changePhone(c); return;
            case "POST /api/logout": {
                refreshTokens.remove(c.p("RefreshToken"));
                sessions.remove(c.cookies.get(SESSION));
                c.setCookies.add(SESSION + "=; Path=/; Max-Age=0; HttpOnly");
                errorIdReply(c, 0, "已退出登录");
                return;
            }
        }
        if (c.method.equals("GET") && path.startsWith("/api/base/orgtree/")) {
            for (JsonElement e : seed.getAsJsonArray("units")) {
                if (str(e.getAsJsonObject(), "Unit_ID").equals(path.substring("/api/base/orgtree/".length()))) {
                    json(c, e.getAsJsonObject().get("OrgTree"));
                    return;
                }
            }
        } else if (c.method.equals("POST") && path.startsWith("/api/microvideo/save/")) {
            saveVideo(c, path.substring("/api/microvideo/save/".length()));
            return;
        } else if (c.method.equals("GET") && files.containsKey(path.substring(1))) {
            String rel = path.substring(1);
            c.type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            c.out = files.get(rel);
            return;
        } else if (c.method.equals("GET") && path.endsWith(".html")) {
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5), title = name;
            for (String[] tab : TABS) {
                if (path.equals("/10119firemencloudclass/webapp/" + tab[0] + ".html")) title = tab[1] + " (" + name + ")";
            }
            text(c, "text/html; charset=utf-8", page(title));
            return;
        }
        notFound(c);
    }

    // ---- accounts ----

    private void sendCode(Call c, String phone, String point) {
        if (!phone.matches("1\\d{10}")) {
            errorIdReply(c, 1, "手机号格式不正确");
            return;
        }
        boolean taken = users.containsKey(phone);
        if (point.equals("1") && taken) errorIdReply(c, 2, "该手机号已注册");
        else if (point.equals("2") && !taken) errorIdReply(c, 2, "该手机号未注册");
        else if (point.equals("3") && taken) errorIdReply(c, 2, "该手机号已被使用");
        else if (!point.matches("[123]")) errorIdReply(c, 1, "Point_ID 无效");
        else {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone + "#" + point, code);
            lastSent.put(phone + "#" + point, code);
            System.out.println("verify code for " + phone + " (Point_ID " + point + "): " + code);
            errorIdReply(c, 0, "验证码已发送");
        }
    }

    /** A code is good once: it is dropped when it matches. */
    private boolean useCode(String phone, int point, String code) {
        User u = users.get(phone);
        if (point == 2 && u != null && u.fixedCode != null && u.fixedCode.equals(code)) return true;
        String key = phone + "#" + point;
        if (code.isEmpty() || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private void loginByPhone(Call c) {
        String phone = c.p("MPhone"), openid = c.p("wechat_openid");
        User u = users.get(phone);
        if (u == null) errorIdReply(c, 1, "该手机号未注册");
        else if (!useCode(phone, 2, c.p("VerCode"))) errorIdReply(c, 2, "验证码错误或已失效");
        else if (!u.approved) errorIdReply(c, 3, REVIEW);
        else if (!openid.isEmpty() && !openid.equals(wechatTokens.get(c.p("wechat_access_token")))) {
            errorIdReply(c, 4, "微信授权已失效，请重新授权");
        } else {
            if (!openid.isEmpty()) {
                wechatTokens.remove(c.p("wechat_access_token"));
                for (User o : users.values()) if (openid.equals(o.openid)) o.openid = null;
                u.openid = openid;
                System.out.println("wechat " + openid + " bound to " + phone);
            }
            login(c, u);
        }
    }

    private void loginWechat(Call c) {
        String code = c.p("Wechat_Code");
        if (code.isEmpty()) {
            errorIdReply(c, 1, "微信授权码为空");
            return;
        }
        String openid = "openid-" + code;
        for (User u : users.values()) {
            if (openid.equals(u.openid)) {
                if (u.approved) login(c, u);
                else errorIdReply(c, 3, REVIEW);
                return;
            }
        }
        String t = token();
        wechatTokens.put(t, openid);
        JsonObject o = env(1098, "请绑定手机号");
        o.addProperty("wechat_access_token", t);
        o.addProperty("wechat_openid", openid);
        json(c, o);
    }

    /** New session cookie and a new refresh token. */
    private void login(Call c, User u) {
        String sid = token(), refresh = token();
        sessions.put(sid, u);
        refreshTokens.put(refresh, u);
        c.setCookies.add(SESSION + "=" + sid + "; Path=/; HttpOnly");
        JsonObject o = env(0, "登录成功");
        o.addProperty("RefreshToken", refresh);
        o.addProperty("MPhone", u.phone);
        json(c, o);
    }

    private User user(Call c) {
        User u = sessions.get(c.cookies.get(SESSION));
        return u != null && users.get(u.phone) == u ? u : null;
    }

    private boolean idTaken(String idCode) {
        for (User u : users.values()) if (u.idCode.equalsIgnoreCase(idCode)) return true;
        return false;
    }

    private void register(Call c) {
        String xsrf = c.headers.getFirst("X-XSRF-TOKEN");
        if (xsrf == null || !xsrf.equals(c.cookies.get(XSRF)) || !xsrfTokens.contains(xsrf)) {
            errorIdReply(c, 403, "请求校验失败，请重试");
            return;
        }
        for (String k : new String[]{"MPhone", "VerCode", "UserName", "IdCode", "Unit_ID", "Org_ID", "FireTitleCode", "FireGradeCode"}) {
            if (c.p(k).isEmpty()) {
                errorIdReply(c, 1, "注册信息不完整：" + k);
                return;
            }
        }
        String phone = c.p("MPhone");
        JsonObject unit = null;
        for (JsonElement e : seed.getAsJsonArray("units")) if (str(e.getAsJsonObject(), "Unit_ID").equals(c.p("Unit_ID"))) unit = e.getAsJsonObject();
        if (!phone.matches("1\\d{10}")) errorIdReply(c, 1, "手机号格式不正确");
        else if (users.containsKey(phone)) errorIdReply(c, 2, "该手机号已注册");
        else if (idTaken(c.p("IdCode"))) errorIdReply(c, 2, "该编号已注册");
        else if (unit == null || !hasOrg(unit.get("OrgTree").getAsJsonObject(), c.p("Org_ID"))) errorIdReply(c, 1, "单位或部门不存在");
        else if (!listed("grades", "FireGradeCode", c.p("FireGradeCode")) || !listed("titles", "FireTitleCode", c.p("FireTitleCode"))) errorIdReply(c, 1, "衔级或职务不存在");
        else if (!useCode(phone, 1, c.p("VerCode"))) errorIdReply(c, 3, "验证码错误或已失效");
        else {
            User u = new User();
            u.phone = phone;
            u.name = c.p("UserName");
            u.idCode = c.p("IdCode");
            u.unitId = Integer.parseInt(c.p("Unit_ID"));
            u.orgId = Integer.parseInt(c.p("Org_ID"));
            u.titleCode = c.p("FireTitleCode");
            u.gradeCode = c.p("FireGradeCode");
            Part head = c.files.get("FileHeadPic");
            if (head != null) files.put(u.headPic = "upload/head/" + phone + ".png", head.data);
            users.put(phone, u);
            System.out.println("registered, pending review: " + phone + " " + u.name);
            errorIdReply(c, 0, "注册成功，请等待审核");
        }
    }

    private static boolean hasOrg(JsonObject node, String orgId) {
        if (str(node, "Org_ID").equals(orgId)) return true;
        if (node.has("ChildOrgs")) for (JsonElement e : node.getAsJsonArray("ChildOrgs")) if (hasOrg(e.getAsJsonObject(), orgId)) return true;
        return false;
    }

    private boolean listed(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list)) if (str(e.getAsJsonObject(), key).equals(value)) return true;
        return false;
    }

    private void changePhone(Call c) {
        User u = user(c);
        String phone = c.p("MPhone");
        if (u == null) errorIdReply(c, 401, "登录已失效，请重新登录");
        else if (!phone.matches("1\\d{10}")) errorIdReply(c, 1, "手机号格式不正确");
        else if (users.containsKey(phone)) errorIdReply(c, 2, phone.equals(u.phone) ? "新手机号与原手机号相同" : "该手机号已被使用");
        else if (!useCode(phone, 3, c.p("VerCode"))) errorIdReply(c, 3, "验证码错误或已失效");
        else {
            users.remove(u.phone);
            System.out.println("phone changed: " + u.phone + " -> " + phone);
            u.phone = phone;
            users.put(phone, u);
            errorIdReply(c, 0, "更换成功");
        }
    }

    // ---- content ----

    private void classify(Call c, JsonArray items, String parent) {
        JsonArray data = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", str(e.getAsJsonObject(), "ID"));
            o.addProperty("ClassifyName", str(e.getAsJsonObject(), "ClassifyName"));
            o.addProperty("PClassifyID", parent);
            o.addProperty("RState", 1);
            data.add(o);
        }
        dataReply(c, data, data.size());
    }

    private void uploadVideo(Call c) {
        Part file = c.files.get("file");
        if (user(c) == null) dataErrorReply(c, "登录已失效，请重新登录");
        else if (file == null || file.data.length == 0) dataErrorReply(c, "未收到视频文件");
        else {
            String id = token().substring(0, 12), name = file.filename;
            String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".mp4";
            String url = "upload/microvideo/" + id + ext, img = "upload/microvideo/" + id + ".png";
            boolean vertical = c.p("isVerticalScreen").equals("1");
            files.put(url, file.data);
            files.put(img, png(vertical ? 360 : 640, vertical ? 640 : 360, 0x37474F));
            System.out.println("video uploaded: " + name + " (" + file.data.length + " bytes) -> " + url);
            JsonObject o = new JsonObject();
            o.addProperty("filename", name);
            o.addProperty("fileurl", url);
            o.addProperty("imgurl", img);
            dataReply(c, o, 1);
        }
    }

    private void saveVideo(Call c, String videoId) {
        User u = user(c);
        String name = c.p("microVideoName"), intro = c.p("intro"), url = rel(c.p("videoUrl"));
        JsonObject v = videoId.equals("0") ? new JsonObject() : videos.get(videoId.matches("\\d{1,9}") ? Integer.parseInt(videoId) : -1);
        String bad = null;
        for (JsonElement w : seed.getAsJsonArray("forbiddenWords")) {
            if ((name + "\n" + intro).contains(w.getAsString())) bad = w.getAsString();
        }
        if (u == null) dataErrorReply(c, "登录已失效，请重新登录");
        else if (v == null || (!videoId.equals("0") && videoOwners.get(Integer.parseInt(videoId)) != u)) dataErrorReply(c, "视频不存在");
        else if (name.isEmpty()) dataErrorReply(c, "请填写视频标题");
        else if (!files.containsKey(url)) dataErrorReply(c, "视频文件不存在，请重新上传");
        else if (bad != null) dataErrorReply(c, "标题或简介含有敏感词：" + bad);
        else {
            if (videoId.equals("0")) {
                v.addProperty("ID", nextVideoId);
                videos.put(nextVideoId, v);
                videoOwners.put(nextVideoId++, u);
            }
            boolean draft = c.p("isDraft").equalsIgnoreCase("true") || c.p("isDraft").equals("1");
            v.addProperty("MicroVideoName", name);
            v.addProperty("Intro", intro);
            v.addProperty("PicUrl", rel(c.p("picUrl")));
            v.addProperty("VideoUrl", url);
            v.addProperty("VideoSize", c.p("videoSize"));
            v.addProperty("VideoSeconds", c.p("videoSeconds"));
            v.addProperty("FClassifyID", c.p("fClassifyID"));
            v.addProperty("ClassifyIDs", c.p("classifyIDs"));
            v.addProperty("ClassifyNames", c.p("classifyNames"));
            v.addProperty("IsDraft", draft);
            v.addProperty("State", draft ? "草稿" : "待审核");
            v.addProperty("MPhone", u.phone);
            v.addProperty("UpdateTime", System.currentTimeMillis());
            System.out.println("video " + v.get("ID") + " saved " + (draft ? "as draft" : "for review") + ": " + name);
            JsonObject data = new JsonObject();
            data.add("MicroVideo", v);
            dataReply(c, data, 1);
        }
    }

    /** A file url as the app may send it back (relative, or absolute under BASE_PATH) made relative. */
    private static String rel(String url) {
        int i = url.indexOf(BASE_PATH + "/");
        return i >= 0 ? url.substring(i + BASE_PATH.length() + 1) : url.startsWith("/") ? url.substring(1) : url;
    }

    // ---- web pages ----

    private static String page(String title) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(title)
                .append("</title></head>\n<body><h1>").append(title).append("</h1>\n")
                .append("<p><input id=\"arg\" placeholder=\"argument\"></p>\n<p>");
        String[] calls = {"takeVideo()", "getRefreshToken()", "toSetting()", "isFullScreen(true)", "isFullScreen(false)",
                "intoRelease(arg())", "playVideo(arg())", "getCurrentlyNetType()", "popMsg(arg())", "reLogin()",
                "pushBack()", "getSoftKeyBoardHeight()", "receiveAllUnRead(arg())", "popDialog()", "showBackImg()",
                "getLoginDataDevice()"};
        for (String call : calls) {
            b.append("<button onclick=\"window.appObject.").append(call).append("\">").append(call).append("</button>\n");
        }
        b.append("</p>\n<div id=\"log\"></div>\n<script>\nfunction arg(){return document.getElementById('arg').value;}\n")
                .append("function log(s){var p=document.createElement('p');p.textContent=s;document.getElementById('log').appendChild(p);}\n");
        for (String fn : new String[]{"refreshH5", "takeVideoFinish", "sendKeyBoardHeight", "currentlyNet",
                "sendInputToH5", "transmitRefreshToken", "transmitLoginData"}) {
            b.append("function ").append(fn).append("(a){log('").append(fn).append("('+(a===undefined?'':a)+')');}\n");
        }
        return b.append("</script></body></html>\n").toString();
    }

    // ---- envelopes and plumbing ----

    private static JsonObject env(int id, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorID", id);
        o.addProperty("ErrorMsg", msg);
        return o;
    }

    private static void errorIdReply(Call c, int id, String msg) { json(c, env(id, msg)); }

    private static void dataReply(Call c, JsonElement data, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("EID", "0");
        o.addProperty("Err", "");
        o.addProperty("RCount", count);
        o.add("Data", data);
        json(c, o);
    }

    private static void dataErrorReply(Call c, String err) {
        JsonObject o = new JsonObject();
        o.addProperty("EID", "1");
        o.addProperty("Err", err);
        o.addProperty("RCount", 0);
        json(c, o);
    }

    private static void json(Call c, JsonElement e) { text(c, "application/json; charset=utf-8", e.toString()); }

    private static void text(Call c, String type, String s) { c.type = type; c.out = s.getBytes(StandardCharsets.UTF_8); }

    private static void notFound(Call c) {
        c.status = 404;
        text(c, "text/plain; charset=utf-8", "Not Found");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private String token() { return new BigInteger(160, random).toString(36); }

    private static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: fields go to params, file parts to files. */
    private static void multipart(byte[] body, String ctype, Call c) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(ctype);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = new String(part.substring(0, h).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) continue;
            if (file != null) c.files.put(name, new Part(file, bytes));
            else c.params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
