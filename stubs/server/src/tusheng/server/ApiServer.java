// Stand-in for the app's API server: answers every ?s=... endpoint the app calls, from seed data
// (stubs/server/seed.json) plus state kept in memory while it runs. The app reaches it through the
// JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<port>, so requests arrive with absolute
// URIs whose host is ignored.
package tusheng.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {

    private static final String UPLOADS = "/TS/Api/Uploads/";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final Set<String> OPEN = Set.of("getlinelist", "getlinespoints", "getLinestory", "getallassess");
    private static final Set<String> WITH_LINE = Set.of("getlinespoints", "getLinestory", "getallassess", "loveWithLine",
            "getUserWithLine", "addonline", "getbenefit", "getBenefitBylineid", "getMybenefitSucc", "addnewassess");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject db; // the seed, then every change made while running
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;
    private final ExecutorService executor;
    private int nextId = 100;

    public ApiServer(int port, File seedJson) {
        try (Reader r = Files.newBufferedReader(seedJson.toPath(), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        addImages(db);
        JsonObject v = db.getAsJsonObject("version");
        files.put(str(v, "file"), ("Stand-in update package, version " + str(v, "ver") + "\n").getBytes(StandardCharsets.UTF_8));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        ApiServer s = new ApiServer(port, seed);
        s.start();
        System.out.println("API server stand-in listening on port " + s.getPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path != null && path.startsWith(UPLOADS)) {
                byte[] f;
                synchronized (this) {
                    f = files.get(dec(path.substring(UPLOADS.length())));
                }
                if (f == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, mime(path), f);
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, String> up = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] answer;
            synchronized (this) {
                if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, ct, p, up);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                }
                String s = p.remove("s");
                Object out = s == null ? null : route(s, p, up);
                if (out == null) {
                    status = 404;
                    out = ret(1001, "没有这个接口", null);
                } else if (out instanceof String) {
                    type = "text/html; charset=utf-8";
                }
                answer = (out instanceof String ? (String) out : gson.toJson((JsonElement) out)).getBytes(StandardCharsets.UTF_8);
            }
            send(ex, status, type, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String s, Map<String, String> p, Map<String, String> up) {
        if (s.startsWith("home/index/photo/shopid/")) return shopPage(s.substring("home/index/photo/shopid/".length()));
        if (s.startsWith("home/index/photos")) {
            int i = s.indexOf("/lineid/");
            return sharePage(i < 0 ? null : s.substring(i + "/lineid/".length()));
        }
        String uid = p.get("uid");
        String tel = p.get("tel");
        String lineid = p.get("lineid");
        JsonObject user = uid == null ? null : find("users", "uid", uid);
        JsonObject line = lineid == null ? null : find("lines", "lineid", lineid);
        if (s.startsWith("api/line/")) {
            String name = s.substring("api/line/".length());
            if (!OPEN.contains(name) && user == null) return ret(1001, "请先登录", null);
            if (WITH_LINE.contains(name) && line == null) return ret(1001, "没有这条路线", null);
        }
        switch (s) {
            case "api/user/sendSms":
            case "api/user/sendps": {
                if (tel == null || !tel.matches("1\\d{10}")) return ret(1000, "请输入正确的手机号码", null);
                if (s.endsWith("sendps") && find("users", "tel", tel) == null) return ret(1000, "该手机号尚未注册", null);
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(tel, code);
                System.out.println("SMS code for " + tel + ": " + code);
                return ret(1, "验证码已发送", null);
            }
            case "api/user/regist": {
                if (tel == null || !tel.matches("1\\d{10}")) return ret(1000, "请输入正确的手机号码", null);
                if (find("users", "tel", tel) != null) return ret(1000, "该手机号已注册", null);
                if (empty(p.get("pwd"))) return ret(1001, "请输入密码", null);
                if (!checkCode(tel, p.get("code"))) return ret(1003, "验证码错误", null);
                JsonObject u = obj("uid", String.valueOf(nextId++), "tel", tel, "pwd", p.get("pwd"));
                arr("users").add(u);
                return ret(1, "注册成功", userOut(u));
            }
            case "api/user/login": {
                JsonObject u = tel == null ? null : find("users", "tel", tel);
                if (u == null) return ret(1000, "该手机号尚未注册", null);
                if (empty(str(u, "pwd")) || !str(u, "pwd").equals(p.get("pwd"))) return ret(1001, "密码错误", null);
                return ret(1, "登录成功", userOut(u));
            }
            case "api/user/resetPassword": {
                JsonObject u = tel == null ? null : find("users", "tel", tel);
                if (u == null) return ret(1000, "该手机号尚未注册", null);
                if (empty(p.get("newpass"))) return ret(1001, "请输入新密码", null);
                if (!checkCode(tel, p.get("code"))) return ret(1003, "验证码错误", null);
                u.addProperty("pwd", p.get("newpass"));
                return ret(1, "密码已重置，请用新密码登录", null);
            }
            case "api/user/saveNickname":
                if (user == null || empty(p.get("nickname"))) return ret(1001, "修改昵称失败", null);
                user.addProperty("nickname", p.get("nickname"));
                return ret(1, "昵称已修改", null);
            case "api/user/addUserimg":
                if (user == null || up.get("userimg") == null) return ret(1001, "修改头像失败", null);
                user.addProperty("userimg", up.get("userimg"));
                return ret(1, "头像已修改", obj("userimg", up.get("userimg")));
            case "api/user/logout":
                return ret(1, "已退出登录", null);
            case "api/user/userinfo":
                return user == null ? ret(1000, "用户不存在", null) : ret(1, "ok", userOut(user));
            case "api/user/saveQQaccesstoken":
            case "api/user/saveWEIXINaccesstoken":
            case "api/user/saveWEIBOaccesstoken": {
                String platform = s.substring("api/user/save".length(), s.length() - "accesstoken".length());
                String token = p.get("accesstoken");
                if (empty(token)) return ret(1001, "授权信息无效", null);
                JsonObject acc = find("third", "key", platform + ":" + token);
                if (acc != null) return ret(1, "登录成功", userOut(find("users", "uid", str(acc, "uid"))));
                JsonObject u = obj("uid", String.valueOf(nextId++));
                arr("users").add(u);
                arr("third").add(obj("key", platform + ":" + token, "uid", str(u, "uid")));
                return ret(2, "新用户，请绑定手机号", userOut(u));
            }
            case "api/user/QQlogin":
            case "api/user/WEIXINlogin":
            case "api/user/WEIBOlogin": {
                if (user == null) return ret(1001, "账号不存在，请重新登录", null);
                if (tel == null || !tel.matches("1\\d{10}")) return ret(1000, "请输入正确的手机号码", null);
                JsonObject other = find("users", "tel", tel);
                if (other != null && other != user) return ret(1000, "该手机号已绑定其他账号", null);
                if (!checkCode(tel, p.get("code"))) return ret(1003, "验证码错误", null);
                user.addProperty("tel", tel);
                return ret(1, "绑定成功", null);
            }
            case "api/user/updateVer": {
                JsonObject v = db.getAsJsonObject("version");
                if (!newer(str(v, "ver"), p.get("ver"))) return ret(0, "已是最新版本", null);
                return ret(1, "发现新版本", obj("ver", str(v, "ver"), "content", str(v, "content"),
                        "url", "http://www.app-server.example" + UPLOADS + str(v, "file")));
            }
            case "api/user/userPointMsg": {
                JsonArray a = newestFirst(all("messages", "uid", uid));
                return ret(1, a.size() == 0 ? "暂无任何消息" : "ok", a);
            }
            case "api/line/getlinelist": {
                JsonArray a = new JsonArray();
                for (JsonElement l : arr("lines")) a.add(lineOut(l.getAsJsonObject()));
                return ret(1, "ok", a);
            }
            case "api/line/getlinespoints": {
                JsonArray pts = new JsonArray();
                for (JsonElement b : line.getAsJsonArray("benefits")) {
                    JsonObject pt = new JsonObject();
                    pt.addProperty("x", Double.parseDouble(str(b.getAsJsonObject(), "lng")));
                    pt.addProperty("y", Double.parseDouble(str(b.getAsJsonObject(), "lat")));
                    pts.add(pt);
                }
                return ret(1, "ok", obj("points", gson.toJson(pts)));
            }
            case "api/line/getLinestory": {
                JsonElement st = db.getAsJsonObject("stories").get(lineid);
                return ret(1, "ok", st == null ? new JsonArray() : st);
            }
            case "api/line/loveWithLine":
                if (liked(uid, lineid)) return ret(1001, "您已喜欢过这条路线了", null);
                arr("likes").add(uid + ":" + lineid);
                return ret(1, "已喜欢", null);
            case "api/line/getUserWithLine":
                return ret(1, "ok", obj("love", liked(uid, lineid) ? "1" : "0", "likes", str(lineOut(line), "likeLine")));
            case "api/line/addonline":
                arr("trips").add(obj("uid", uid, "lineid", lineid, "createtime", now()));
                return ret(1, "出发吧", null);
            case "api/line/online":
                return ret(1, "ok", userLines(uid, tripLines(uid)));
            case "api/line/getbenefit": {
                if (findPackage(uid, lineid) != null) return ret(1, "优惠券已领取", null);
                JsonArray coupons = new JsonArray();
                for (JsonElement e : line.getAsJsonArray("benefits")) {
                    JsonObject b = e.getAsJsonObject();
                    if ("1".equals(str(b, "type"))) {
                        coupons.add(obj("code", String.format("%08d", random.nextInt(100000000)), "type", "0",
                                "name", str(b, "name"), "info", str(b, "info")));
                    }
                }
                JsonObject pkg = obj("uid", uid, "lineid", lineid, "createtime", now());
                pkg.add("coupons", coupons);
                arr("packages").add(pkg);
                return ret(1, "领取成功", null);
            }
            case "api/line/getBenefitBylineid": {
                JsonArray a = new JsonArray();
                a.add(packageOut(line, findPackage(uid, lineid)));
                return ret(1, "ok", a);
            }
            case "api/line/getMybenefit": {
                JsonArray a = new JsonArray();
                for (JsonObject pkg : all("packages", "uid", uid)) {
                    if (empty(lineid) || lineid.equals(str(pkg, "lineid"))) {
                        a.add(packageOut(find("lines", "lineid", str(pkg, "lineid")), pkg));
                    }
                }
                return ret(1, "ok", a);
            }
            case "api/line/getMybenefitSucc": {
                JsonArray a = new JsonArray();
                JsonObject pkg = findPackage(uid, lineid);
                if (pkg != null) {
                    for (JsonElement c : pkg.getAsJsonArray("coupons")) {
                        if (empty(p.get("type")) || p.get("type").equals(str(c.getAsJsonObject(), "type"))) a.add(c);
                    }
                }
                return ret(1, "ok", a);
            }
            case "api/line/addhope": {
                if (!p.containsKey("hope")) return ret(1, "ok", null);
                JsonObject w = obj("uid", uid, "hope", p.get("hope"), "createtime", now());
                arr("wishes").add(w);
                return ret(1, "心愿已添加", w);
            }
            case "api/line/getmyhope":
                return ret(1, "ok", newestFirst(all("wishes", "uid", uid)));
            case "api/line/addnewassess": {
                JsonObject r = obj("uid", uid, "lineid", lineid, "assess", p.get("assess"),
                        "star", empty(p.get("star")) ? "5" : p.get("star"), "createtime", now());
                r.add("imgs", gson.toJsonTree(new ArrayList<>(up.values())));
                arr("reviews").add(r);
                return ret(1, "评价成功", null);
            }
            case "api/line/getallassess": {
                JsonArray a = new JsonArray();
                for (JsonElement e : newestFirst(all("reviews", "lineid", lineid))) a.add(reviewOut(e.getAsJsonObject()));
                return ret(1, "ok", a);
            }
            case "api/line/addnewPoint": {
                if (empty(p.get("name"))) return ret(1001, "请填写点位名称", null);
                JsonObject pt = obj("uid", uid, "name", p.get("name"), "lat", p.get("lat"), "lng", p.get("lng"),
                        "remark", p.get("remark"), "addr", p.get("addr"), "server", p.get("server"), "play", p.get("play"),
                        "coupons", p.get("coupons"), "imgs", up.isEmpty() ? "" : up.values().iterator().next(),
                        "state", "0", "createtime", now());
                pt.add("photos", gson.toJsonTree(new ArrayList<>(up.values())));
                arr("points").add(pt);
                return ret(1, "提交成功，等待审核", null);
            }
            case "api/line/getMyPoint": {
                JsonArray a = newestFirst(all("points", "uid", uid));
                return ret(1, a.size() == 0 ? "还没有发现新点位，快去发现吧" : "ok", a);
            }
            case "api/line/getuserline": {
                String type = p.get("datatype");
                if (type == null) return ret(1, "ok", null);
                Set<String> ids = tripLines(uid);
                if (type.equals("all")) {
                    for (JsonObject pkg : all("packages", "uid", uid)) ids.add(str(pkg, "lineid"));
                    for (JsonObject r : all("reviews", "uid", uid)) ids.add(str(r, "lineid"));
                } else if (type.equals("content")) {
                    for (JsonObject r : all("reviews", "uid", uid)) ids.remove(str(r, "lineid"));
                }
                return ret(1, "ok", userLines(uid, ids));
            }
            case "api/line/mylines": {
                Set<String> months = new LinkedHashSet<>();
                JsonArray lines = new JsonArray();
                for (JsonElement e : newestFirst(all("trips", "uid", uid))) {
                    JsonObject t = e.getAsJsonObject();
                    JsonObject l = find("lines", "lineid", str(t, "lineid"));
                    String month = str(t, "createtime").substring(0, 7);
                    months.add(month);
                    if (l != null && (empty(p.get("month")) || p.get("month").equals(month))) {
                        JsonObject fp = obj("id", String.valueOf(lines.size() + 1), "uid", uid, "lineid", str(t, "lineid"),
                                "linetyp", str(l, "ltype"), "createtime", str(t, "createtime"),
                                "assess", findOfUserAndLine("reviews", uid, str(t, "lineid")) == null ? "0" : "1");
                        JsonArray one = new JsonArray();
                        one.add(lineOut(l));
                        fp.add("line", one);
                        fp.add("benefit", l.get("benefits"));
                        lines.add(fp);
                    }
                }
                JsonObject d = new JsonObject();
                d.add("month", gson.toJsonTree(months));
                d.add("lines", lines);
                return ret(1, "ok", d);
            }
            default:
                return null;
        }
    }

    // ---- answers

    private static JsonObject ret(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject userOut(JsonObject u) {
        return obj("uid", str(u, "uid"), "tel", str(u, "tel"), "nickname", str(u, "nickname"), "userimg", str(u, "userimg"));
    }

    /** A copy of a seed line with its counts brought up to date. */
    private JsonObject lineOut(JsonObject l) {
        String id = str(l, "lineid");
        JsonObject o = l.deepCopy();
        int likes = Integer.parseInt(str(l, "likeLine"));
        for (JsonElement e : arr("likes")) likes += e.getAsString().endsWith(":" + id) ? 1 : 0;
        Set<String> travellers = new LinkedHashSet<>();
        for (JsonObject t : all("trips", "lineid", id)) travellers.add(str(t, "uid"));
        String reviews = String.valueOf(all("reviews", "lineid", id).size());
        o.addProperty("likeLine", String.valueOf(likes));
        o.addProperty("loves", String.valueOf(likes));
        o.addProperty("travelNumber", String.valueOf(Integer.parseInt(str(l, "travelNumber")) + travellers.size()));
        o.addProperty("assess", reviews);
        o.addProperty("asess", reviews);
        return o;
    }

    /** The user's lines: type "0" when reviewed, "1" when still to review; valdata is the day of the last trip. */
    private JsonArray userLines(String uid, Set<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject l = find("lines", "lineid", id);
            if (l == null) continue;
            JsonObject o = lineOut(l);
            o.addProperty("type", findOfUserAndLine("reviews", uid, id) == null ? "1" : "0");
            for (JsonElement t : newestFirst(all("trips", "uid", uid))) {
                if (id.equals(str(t.getAsJsonObject(), "lineid"))) {
                    o.addProperty("valdata", str(t.getAsJsonObject(), "createtime").substring(0, 10));
                    break;
                }
            }
            a.add(o);
        }
        return a;
    }

    private JsonObject packageOut(JsonObject l, JsonObject pkg) {
        String time = pkg == null ? now() : str(pkg, "createtime");
        return obj("lineid", str(l, "lineid"), "lname", str(l, "lname"), "auimg", str(l, "auimg"),
                "nowprice", str(l, "nowprice"), "allprice", str(l, "oldprice"), "createtime", pkg == null ? null : time,
                "mindate", time.substring(0, 10), "maxdate", time.substring(0, 10), "message", pkg == null ? "0" : "1");
    }

    private JsonObject reviewOut(JsonObject r) {
        JsonObject u = find("users", "uid", str(r, "uid"));
        String tel = u == null ? null : str(u, "tel");
        String nick = u == null ? null : str(u, "nickname");
        if (nick == null && (tel == null || tel.length() < 7)) nick = "用户" + str(r, "uid");
        JsonObject o = obj("tel", tel, "nickname", nick, "userimg", u == null ? null : str(u, "userimg"),
                "assess", str(r, "assess"), "star", str(r, "star"), "createtime", str(r, "createtime"));
        if (r.getAsJsonArray("imgs").size() > 0) {
            o.add("imgs", r.get("imgs"));
            o.add("thumbimgs", r.get("imgs"));
        }
        return o;
    }

    private String shopPage(String id) {
        JsonElement e = db.getAsJsonObject("shops").get(id);
        if (e == null) return null;
        JsonObject shop = e.getAsJsonObject();
        return page(str(shop, "name"), "<img src=\"" + UPLOADS + esc(str(shop, "img")) + "\" width=\"100%\">"
                + "<p>" + esc(str(shop, "info")) + "</p><p>地址：" + esc(str(shop, "addr")) + "</p><p>营业时间："
                + esc(str(shop, "hours")) + "</p>");
    }

    private String sharePage(String lineid) {
        StringBuilder b = new StringBuilder();
        if (lineid == null) {
            for (JsonElement e : arr("lines")) {
                JsonObject l = e.getAsJsonObject();
                b.append("<p><a href=\"/?s=home/index/photos/lineid/").append(esc(str(l, "lineid"))).append("\">")
                        .append(esc(str(l, "lname"))).append("</a> ").append(esc(str(l, "linedesc"))).append("</p>");
            }
            return page("图省路线", b.toString());
        }
        JsonObject l = find("lines", "lineid", lineid);
        if (l == null) return null;
        b.append("<img src=\"").append(UPLOADS).append(esc(str(l, "limg"))).append("\" width=\"100%\"><p>")
                .append(esc(str(l, "linedesc"))).append("</p><ol>");
        for (JsonElement e : l.getAsJsonArray("benefits")) {
            JsonObject pt = e.getAsJsonObject();
            b.append("<li>").append(esc(str(pt, "name"))).append("：").append(esc(str(pt, "info"))).append("</li>");
        }
        return page(str(l, "lname"), b.append("</ol>").toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    // ---- state helpers

    private JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> all(String name, String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(name)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject find(String name, String key, String value) {
        List<JsonObject> list = all(name, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    private JsonObject findOfUserAndLine(String name, String uid, String lineid) {
        for (JsonObject o : all(name, "uid", uid)) {
            if (lineid.equals(str(o, "lineid"))) return o;
        }
        return null;
    }

    private JsonObject findPackage(String uid, String lineid) {
        return findOfUserAndLine("packages", uid, lineid);
    }

    private boolean liked(String uid, String lineid) {
        for (JsonElement e : arr("likes")) {
            if (e.getAsString().equals(uid + ":" + lineid)) return true;
        }
        return false;
    }

    /** Line ids of the user's trips, the latest first. */
    private Set<String> tripLines(String uid) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement t : newestFirst(all("trips", "uid", uid))) ids.add(str(t.getAsJsonObject(), "lineid"));
        return ids;
    }

    private static JsonArray newestFirst(List<JsonObject> list) {
        list.sort((a, b) -> str(b, "createtime").compareTo(str(a, "createtime")));
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private boolean checkCode(String tel, String code) {
        if (code == null || !code.equals(codes.get(tel))) return false;
        codes.remove(tel);
        return true;
    }

    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0;
            int y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Serves every seed string that names a .png under /TS/Api/Uploads/ as a small picture. */
    private void addImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) addImages(m.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) addImages(c);
        } else if (e.isJsonPrimitive() && e.getAsString().endsWith(".png")) {
            files.put(e.getAsString(), PNG);
        }
    }

    // ---- small tools

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String mime(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        return p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (empty(s)) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)).trim();
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    /** Text parts go into p; each file part is kept as a new upload and up maps its field name to the file name. */
    private void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, String> up) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + bm.group(1);
        int pos = all.indexOf(delim);
        while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length();
            int next = all.indexOf("\r\n" + delim, start);
            int headEnd = all.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0) break;
            if (headEnd < next) {
                String head = all.substring(start, headEnd);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
                String name = attr(head, "name");
                String file = attr(head, "filename");
                if (name != null && file == null) {
                    p.put(name.trim(), new String(content, StandardCharsets.UTF_8));
                } else if (name != null && (content.length > 0 || !file.isEmpty())) {
                    int dot = file.lastIndexOf('.');
                    String ext = dot < 0 ? "" : file.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
                    String stored = "up" + (nextId++) + ext;
                    files.put(stored, content);
                    up.put(name.trim(), stored);
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
