// Stand-in for the app's server (shared/api.md), which cannot be had; see the class comment.
package host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's server (shared/api.md), which cannot be had: an HTTP server on 127.0.0.1 that the app
 * reaches through the JVM proxy settings, doing every action on in-memory state seeded from server-data.properties.
 * A plain socket server rather than com.sun.net.httpserver: that one answers 400 itself to the raw (unencoded, UTF-8)
 * query strings the app's Volley calls send, before any handler sees them.
 */
public final class FakeServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String FILE_HOST = "http://api.example/";
    private static final long DAY = 86400000L;
    private static final String PHONE = "1\\d{10}";
    private static FakeServer sServer;

    private static final AtomicInteger sBusy = new AtomicInteger();
    private static volatile long sLastDone;

    private final ServerSocket mSocket;
    private final Properties mData = new Properties();
    private final Map<String, List<String>> mSalts = new HashMap<>();
    private final String mPkey;
    private final Map<String, User> mPhones = new HashMap<>(); // current and former numbers
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, String> mOutbox = new HashMap<>();
    private final Set<String> mUsedCards = new HashSet<>();
    private final Map<String, Map<String, String>> mOrders = new LinkedHashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();

    private static final class User {
        int uid;
        String phone, pwd, agent, payPwd, nickname = "", icon = "", levelId = "", levelName = "", setmeal = "";
        long created, balance, valid, pkgExp, lastCall, w, z, d, y; // money in fen, times in ms
        User parent;
        final Map<String, Map<String, String>> accts = new HashMap<>();
        final Map<String, List<Map<String, String>>> recs = new HashMap<>();

        List<Map<String, String>> rec(String kind) {
            return recs.computeIfAbsent(kind, k -> new ArrayList<>());
        }
    }

    private static final class Fail extends RuntimeException {
        final JsonObject answer;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            answer = err(code, msg);
        }
    }

    /** Starts the server once per JVM and points the JVM's http and https proxies at it. */
    public static synchronized FakeServer start() {
        try {
            if (sServer == null) sServer = new FakeServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (String s : new String[]{"http", "https"}) {
            System.setProperty(s + ".proxyHost", "127.0.0.1");
            System.setProperty(s + ".proxyPort", String.valueOf(sServer.port()));
        }
        return sServer;
    }

    private FakeServer() throws Exception {
        try (Reader r = new InputStreamReader(FakeServer.class.getResourceAsStream("/server-data.properties"), UTF_8)) {
            mData.load(r);
        }
        for (String k : mData.stringPropertyNames()) {
            if (k.startsWith("salt.")) for (String a : mData.getProperty(k).split(",")) {
                mSalts.computeIfAbsent(a.trim(), x -> new ArrayList<>()).add(k.substring(5));
            }
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        // The private key handed out by ALIPAY as ad_pkey is generated fresh for each JVM and is
        // tied to no payment account, so nothing signed with it would verify at Alipay.
        mPkey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
        mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = mSocket.accept();
                    sBusy.incrementAndGet();
                    Thread c = new Thread(() -> {
                        try {
                            serve(s);
                        } finally {
                            sLastDone = System.nanoTime();
                            sBusy.decrementAndGet();
                        }
                    }, "server-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "server");
        t.setDaemon(true);
        t.start();
    }

    /** True when no request is being served and none has finished for quietMs (the host's settle). */
    public static boolean quiet(long quietMs) {
        return sBusy.get() == 0 && System.nanoTime() - sLastDone >= quietMs * 1000000L;
    }

    public int port() {
        return mSocket.getLocalPort();
    }

    /** Forgets every user, order, code, used card and upload (the seed data stays). */
    public synchronized void reset() {
        mPhones.clear();
        mUsers.clear();
        mOutbox.clear();
        mUsedCards.clear();
        mOrders.clear();
        mFiles.clear();
    }

    /** The last verification code SENDMSG kept for this phone, or null. */
    public synchronized String lastCode(String phone) {
        return mOutbox.get(phone);
    }

    /** Lets the user's validity lapse (ended yesterday), as time would. */
    public synchronized void expire(String phone) {
        mPhones.get(phone).valid = now() - DAY;
    }

    /** A copy of the user's account (balance, valid_date, level_name, w_cash, ...), or null when there is none. */
    public synchronized Map<String, String> user(String phone) {
        User u = mPhones.get(phone);
        if (u == null) return null;
        return map("uid", "" + u.uid, "phone", u.phone, "pwd", u.pwd, "paypwd", u.payPwd, "nickname", u.nickname,
                "icon", url(u.icon), "level_name", u.levelName, "balance", money(u.balance),
                "valid_date", u.valid == 0 ? "" : day(u.valid), "setmeal", u.setmeal, "w_cash", money(u.w),
                "z_cash", money(u.z), "d_cash", money(u.d), "y_cash", money(u.y),
                "parent", u.parent == null ? "" : u.parent.phone, "partner", partner(u) ? "1" : "0");
    }

    /** A copy of the user's records of one kind: call, charge, cash, ledger, feedback, partner, order (oldest first). */
    public synchronized List<Map<String, String>> records(String phone, String kind) {
        User u = mPhones.get(phone);
        List<Map<String, String>> l = new ArrayList<>();
        if (u != null) for (Map<String, String> m : u.rec(kind)) l.add(new LinkedHashMap<>(m));
        return l;
    }

    /** A copy of an order (order_no, uid, kind L/P, gid, price, paytype, status 0 unpaid/1 paid), or null. */
    public synchronized Map<String, String> order(String orderNo) {
        Map<String, String> o = mOrders.get(orderNo);
        return o == null ? null : new LinkedHashMap<>(o);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket sock) {
        try (Socket s = sock) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line = line(in);
            if (line == null || line.isEmpty()) return;
            Map<String, String> h = new HashMap<>();
            for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
                int c = l.indexOf(':');
                if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.US), l.substring(c + 1).trim());
            }
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            String method = a < 0 ? line : line.substring(0, a);
            String target = b > a ? line.substring(a + 1, b) : "/";
            if (method.equals("CONNECT")) { // no tunnels: nothing leaves this machine
                reply(out, 405, "text/plain", new byte[0]);
                return;
            }
            byte[] body = body(in, h);
            // The app reaches this server as its HTTP proxy, so request targets arrive as absolute
            // URIs. Dropping the scheme and host sends every host, the file host included, to the
            // same routes, where a real proxy would forward each request to the host it names.
            int i = target.indexOf("://");
            if (i >= 0) {
                int j = target.indexOf('/', i + 3);
                target = j < 0 ? "/" : target.substring(j);
            }
            int q = target.indexOf('?');
            Map<String, String> p = new HashMap<>();
            if (q >= 0) form(p, target.substring(q + 1), false);
            String type = h.getOrDefault("content-type", "");
            byte[] icon = null;
            if (type.startsWith("multipart/form-data")) icon = multipart(p, body, type);
            else if (body.length > 0) form(p, new String(body, ISO_8859_1), true);
            route(method, q < 0 ? target : target.substring(0, q), p, icon, out);
        } catch (Exception e) {
            // the client went away or sent no proper request
        }
    }

    private synchronized void route(String method, String path, Map<String, String> p, byte[] icon, OutputStream out)
            throws IOException {
        String text = null, type = JSON;
        if (path.equals("/icallApi.php")) text = GSON.toJson(api(p, icon));
        else if (path.equals("/getPay.php")) text = GSON.toJson(getPay(p));
        else if (path.matches("/(fx_)?(alipay|wx)back\\.php")) {
            text = notify(path, p);
            type = "text/plain; charset=utf-8";
        } else if (path.equals("/reg/index.php")) {
            text = regPage(p, method.equals("POST"));
            type = "text/html; charset=utf-8";
        }
        byte[] b = text != null ? text.getBytes(UTF_8) : mFiles.get(path);
        reply(out, b == null ? 404 : 200, text != null ? type : b != null ? "image/jpeg" : "text/plain", b == null ? new byte[0] : b);
    }

    private static void reply(OutputStream out, int status, String type, byte[] b) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Method Not Allowed";
        // Each answer closes the connection after one request, so a client that reuses the socket
        // reads end of stream rather than a second response.
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + b.length
                + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
        out.write(b);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.size() == 0 ? null : b.toString(ISO_8859_1);
            if (c != '\r') b.write(c);
        }
        return b.toString(ISO_8859_1);
    }

    private static byte[] body(InputStream in, Map<String, String> h) throws IOException {
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) b.write(in.readNBytes(n));
            return b.toByteArray();
        }
        String n = h.get("content-length");
        return n == null ? new byte[0] : in.readNBytes(Integer.parseInt(n));
    }

    /** Reads k=v pairs; %XX is UTF-8, '+' is a space only in form bodies (the Volley queries are raw). */
    private static void form(Map<String, String> p, String raw, boolean plus) {
        for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) p.put(dec(e < 0 ? kv : kv.substring(0, e), plus), e < 0 ? "" : dec(kv.substring(e + 1), plus));
        }
    }

    private static String dec(String s, boolean plus) {
        byte[] in = s.getBytes(ISO_8859_1);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int h = i + 2 < in.length ? Character.digit(in[i + 1], 16) : -1, l = h < 0 ? -1 : Character.digit(in[i + 2], 16);
            if (in[i] == '%' && l >= 0) {
                b.write(h * 16 + l);
                i += 2;
            } else b.write(plus && in[i] == '+' ? ' ' : in[i]);
        }
        return b.toString(UTF_8);
    }

    /** Puts the text parts into p and returns the file part usericon, if any. */
    private static byte[] multipart(Map<String, String> p, byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        byte[] file = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int e = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (e < 0 || !m.find() || m.start() > e) continue;
            String v = part.substring(e + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, e).contains("filename=")) {
                if (m.group(1).equals("usericon")) file = v.getBytes(ISO_8859_1);
            } else p.put(m.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
        }
        return file;
    }

    // ---------------------------------------------------------------- actions

    private JsonObject api(Map<String, String> p, byte[] icon) {
        String a = p.get("action"), phone = p.get("phone"), agent = p.get("agent_id"), code = p.get("code");
        if (empty(a)) return err(102, "参数不完整");
        List<String> salts = mSalts.get(a);
        if (salts == null) return err(103, "接口请求错误");
        if (phone == null || empty(agent) || empty(code)) return err(102, "参数不完整");
        boolean signed = false;
        for (String s : salts) signed |= md5(phone + s + agent).equalsIgnoreCase(code);
        if (!signed) return err(101, "验证串错误");
        try {
            return act(a, p, phone, agent, icon);
        } catch (Fail f) {
            return f.answer;
        }
    }

    private JsonObject act(String a, Map<String, String> p, String phone, String agent, byte[] icon) {
        long now = now();
        User u;
        switch (a) {
            case "SENDMSG": {
                String v = need(p, "vcode");
                if (!phone.matches(PHONE)) return err(2, "发送失败");
                // No message is sent anywhere: the code is whatever the request's vcode held, and
                // it is only kept here for lastCode to read back.
                mOutbox.put(phone, v);
                return ok("发送成功", obj("vcode", v));
            }
            case "REG": {
                String pwd = need(p, "pwd");
                if (mPhones.containsKey(phone)) return err(2, "该手机号已注册");
                if (!phone.matches(PHONE) || pwd.length() < 6 || pwd.length() > 15) return err(3, "手机号或密码格式错误");
                return ok("注册成功", obj("uid", "" + register(phone, pwd, agent, null).uid));
            }
            case "LOGIN": {
                String pwd = need(p, "pwd");
                u = mPhones.get(phone);
                if (u == null) return err(3, "用户不存在");
                return u.pwd.equals(pwd) ? ok("登录成功", obj("uid", "" + u.uid)) : err(2, "密码错误");
            }
            case "FINDPWD":
                return ok("找回成功", obj("pwd", user(phone, 3).pwd));
            case "REPPWD": {
                String pwd = need(p, "pwd");
                u = user(phone, 3);
                if (pwd.length() < 6 || pwd.length() > 15) return err(2, "修改失败");
                u.pwd = pwd;
                return ok("修改成功", obj("newpwd", pwd));
            }
            case "SWITCHINGUSER": {
                String np = need(p, "newphone");
                u = user(phone, 3);
                User o = mPhones.get(np);
                if (!np.matches(PHONE) || o != null && o != u) return err(2, "切换失败");
                u.phone = np; // the old number stays an alias of the user
                mPhones.put(np, u);
                return ok("切换成功", null);
            }
            case "GETUSER": {
                u = user(phone, 2);
                JsonObject d = obj("balance", money(u.balance), "valid_date", u.valid == 0 ? "" : day(u.valid));
                d.add("package", obj("setmeal", u.pkgExp > now ? u.setmeal : "", "exp_time", u.pkgExp > now ? time(u.pkgExp) : ""));
                return ok("查询成功", d);
            }
            case "SERVERCALL": {
                String called = need(p, "called");
                u = user(phone, 2);
                if (now - u.lastCall < Long.parseLong(mData.getProperty("call.interval")) * 1000) return err(3, "请求过于频繁");
                if (u.pkgExp <= now) {
                    if (u.valid == 0) return err(5, "账户余额不足");
                    if (u.valid < now) return err(8, "用户已过期");
                    if (u.balance <= 0) return err(5, "账户余额不足");
                }
                u.lastCall = now;
                u.rec("call").add(map("called", called, "caller", u.phone, "calltime", "0", "calltype", "1",
                        "endtime", time(now), "prefixprice", "0.00", "price", "0.00", "starttime", time(now)));
                return ok("呼叫成功", obj("showno", mData.getProperty("call.showno")));
            }
            case "CALLLOG":
                u = user(phone, 3);
                return u.rec("call").isEmpty() ? err(2, "暂无数据") : ok("", page(u.rec("call"), p, "num"));
            case "RECHARGE": {
                String num = need(p, "cardnum"), pwd = need(p, "cardpwd");
                u = mPhones.get(phone);
                if (u == null) return err(4, "充值账户错误");
                int r = useCard(u, num, pwd);
                return r == 1 ? ok("充值成功", null) : err(r, r == 2 ? "卡号，卡密错误" : "充值卡已被使用");
            }
            case "CHARGELOG":
                return ok("", page(user(phone, 3).rec("charge"), p, "num"));
            case "TARIFFHELP":
                return ok("", list("tariff.", null, "title", "content"));
            case "HELP":
                return ok("", list("help.", null, "title", "content"));
            case "GETAD": {
                JsonObject d = new JsonObject();
                for (String k : new String[]{"txt1", "hotline", "pic1", "pic1_url", "pic2", "pic2_url", "pic3", "sound"}) {
                    String v = mData.getProperty("ad." + k, "");
                    if (!v.isEmpty()) d.add(k, GSON.toJsonTree(v.split("\\|")));
                }
                return ok("", d);
            }
            case "MOREICO":
                return ok("", list("more.", null, "title", "icon", "url"));
            case "ABOUTUS": {
                JsonObject o = ok("", null);
                o.addProperty("data", mData.getProperty("about"));
                return o;
            }
            case "UPDATEAPP":
                return newer(mData.getProperty("version"), p.getOrDefault("v", "0"))
                        ? ok("发现新版本", obj("path", mData.getProperty("version.path"))) : err(2, "已是最新版本");
            case "FEEDBACK": {
                u = user(phone, 3);
                String c = p.get("contents");
                if (empty(c)) return err(2, "提交失败");
                u.rec("feedback").add(map("phone", u.phone, "contents", c, "time", time(now)));
                return ok("提交成功", null);
            }
            case "FX_GETUSER": {
                u = user(phone, 3);
                JsonObject d = obj("y_cash", money(u.y), "d_cash", money(u.d), "w_cash", money(u.w), "z_cash", money(u.z),
                        "nickname", u.nickname, "icon", url(u.icon), "level_name", u.levelName, "create_time", "" + u.created / 1000);
                User pa = u.parent;
                JsonObject lv = new JsonObject();
                lv.add("parent", obj("nickname", pa == null ? "" : pa.nickname, "phone", pa == null ? "" : pa.phone,
                        "icon", pa == null ? "" : url(pa.icon)));
                List<List<User>> t = tiers(u);
                for (int i = 0; i < 3; i++) lv.addProperty("level" + (i + 1), t.get(i).size());
                d.add("level", lv);
                return ok("", d);
            }
            case "FX_GETAPPLYSET":
                return ok("", obj("min_price", mData.getProperty("cash.min_price"), "max_price",
                        mData.getProperty("cash.max_price"), "day_price", mData.getProperty("cash.day_price")));
            case "FX_SETPAYPWD": {
                String type = need(p, "type"), pp = p.getOrDefault("paypwd", "");
                u = user(phone, 3);
                if (type.equals("1")) {
                    if (pp.length() < 6) return err(2, "二级密码至少6位");
                    u.payPwd = pp;
                    return ok("设置成功", null);
                }
                if (u.payPwd == null) return err(2, "未设置二级密码");
                if (type.equals("3")) return ok("已设置二级密码", null); // only asks, never changes
                return type.equals("2") && u.payPwd.equals(pp) ? ok("验证成功", null) : err(2, "二级密码错误");
            }
            case "ALIPAY":
                return ok("", obj("merchantid", mData.getProperty("alipay.merchantid"),
                        "collection_account", mData.getProperty("alipay.collection_account"), "ad_pkey", mPkey));
            case "WXPAY":
                return ok("", obj("appid", mData.getProperty("wxpay.appid"), "mchid", mData.getProperty("wxpay.mchid"),
                        "appkey", mData.getProperty("wxpay.appkey")));
            case "FX_UPLOADUSER": {
                u = user(phone, 3);
                String n = p.get("nickname");
                if (!empty(n) && !n.equals("null")) u.nickname = n;
                if (icon == null) return ok("修改成功", null);
                u.icon = "upload/" + u.uid + "-" + (mFiles.size() + 1) + ".jpg"; // a new name each time: no stale caches
                mFiles.put("/" + u.icon, icon);
                return ok("上传成功", null);
            }
            case "FX_APPLYACCT": {
                String t = need(p, "atype"), name = need(p, "name"), acct = need(p, "acctnum"), ct = p.getOrDefault("card_type", "");
                String k = acctKey(t);
                u = user(phone, 3);
                if (k == null) return err(2, "账户类型错误");
                if (k.equals("card") && ct.isEmpty()) return err(2, "请填写开户行信息");
                Map<String, String> m = map("name", name, "acctnum", acct);
                if (k.equals("card")) m.put("card_type", ct);
                u.accts.put(k, m);
                return ok("绑定成功", null);
            }
            case "FX_GETAPPLYACCT": {
                u = user(phone, 3);
                JsonObject d = new JsonObject();
                for (String k : new String[]{"card", "zfb", "wx"}) {
                    Map<String, String> m = u.accts.get(k);
                    d.add(k, m == null ? GSON.toJsonTree("") : GSON.toJsonTree(m));
                }
                return ok("", d);
            }
            case "FX_APPLYCASH":
                return applyCash(user(phone, 3), p, now);
            case "FX_APPLYLOG": {
                String t = p.getOrDefault("type", "0");
                List<Map<String, String>> l = new ArrayList<>();
                for (Map<String, String> m : user(phone, 3).rec("cash")) if (t.equals("0") || t.equals(m.get("status"))) l.add(m);
                return ok("", page(l, p, "num"));
            }
            case "FX_GETLOWER": {
                List<List<User>> t = tiers(user(phone, 3));
                JsonObject o = new JsonObject();
                o.addProperty("code", 1);
                for (int i = 0; i < 3; i++) {
                    List<Map<String, String>> l = new ArrayList<>();
                    for (User c : t.get(i)) l.add(map("uid", "" + c.uid, "nickname", c.nickname, "icon", url(c.icon),
                            "level_id", c.levelId, "level_name", c.levelName, "phone", c.phone, "addtime", day(c.created)));
                    JsonObject lv = new JsonObject();
                    lv.addProperty("num", l.size());
                    lv.add("data", page(l, p, "num"));
                    o.add("level" + (i + 1), lv);
                }
                return o;
            }
            case "FX_GETRBLIST":
                return ok("", page(user(phone, 3).rec("ledger"), p, "num"));
            case "FX_GETLEVELGOODS":
                return ok("", list("level.", "id", "name", "price", "describe"));
            case "FX_PAYLEVELGOODS":
                return order(user(phone, 3), "L", need(p, "gid"), p, now);
            case "PACKAGE":
                return ok("", list("package.", "id", "price", "describe"));
            case "PACKAGEORDER":
                u = user(phone, 3);
                return u.levelName.isEmpty() ? err(2, "需先成为会员") : order(u, "P", need(p, "goodsid"), p, now);
            case "FX_CHK_HEHUOREN":
                return partner(user(phone, 3)) ? ok("是合伙人", null) : err(2, "不是合伙人");
            case "FX_BE_HEHUOREN": {
                String tel = need(p, "tel"), name = need(p, "name"), type = need(p, "type");
                u = user(phone, 3);
                if (u.levelName.isEmpty()) return err(2, "需先成为会员");
                if (!u.rec("partner").isEmpty()) return err(2, "已提交过申请");
                u.rec("partner").add(map("tel", tel, "name", name, "type", type, "time", time(now)));
                return ok("提交成功", null);
            }
            case "FX_INF_HEHUOREN":
                u = user(phone, 3);
                return partner(u) ? ok("", partnerStats(u)) : err(2, "不是合伙人");
            default:
                return err(103, "接口请求错误");
        }
    }

    private JsonObject getPay(Map<String, String> p) {
        String phone = p.get("phone"), sign = p.get("sign"), num = p.get("cardnum"), pwd = p.get("cardpwd");
        if (empty(phone) || empty(sign) || empty(num) || empty(pwd)) return err(1, "参数不完整");
        if (!md5(phone + mSalts.get("getPay.php").get(0)).equalsIgnoreCase(sign)) return err(1, "验证串错误");
        User u = mPhones.get(phone);
        if (u == null) return err(1, "账户不存在");
        int r = useCard(u, num, pwd);
        return r == 1 ? err(0, "充值成功") : err(1, r == 2 ? "卡号或卡密错误" : "充值卡已被使用");
    }

    /** 1 when the card credited the user, 2 for a wrong number or password, 3 when it was used before. */
    private int useCard(User u, String num, String pwd) {
        String[] c = row("card." + num);
        if (c == null || !c[0].equals(pwd)) return 2;
        if (!mUsedCards.add(num)) return 3;
        long now = now();
        u.balance += fen(c[1]);
        u.valid = Math.max(u.valid, now) + Long.parseLong(c[2]) * DAY;
        u.rec("charge").add(map("phone", u.phone, "time", time(now), "type", c[1] + "元", "typename", "充值卡充值"));
        return 1;
    }

    private JsonObject applyCash(User u, Map<String, String> p, long now) {
        if (u.levelName.isEmpty()) return err(2, "需要成为会员才能提现");
        if (u.payPwd == null) return err(2, "请先设置二级密码");
        long money = p.getOrDefault("money", "").matches("\\d{1,9}") ? Long.parseLong(p.get("money")) : 0;
        long min = Long.parseLong(mData.getProperty("cash.min_price")), max = Long.parseLong(mData.getProperty("cash.max_price"));
        long today = 0;
        for (Map<String, String> m : u.rec("cash")) {
            if (m.get("addtime").startsWith(day(now)) && !m.get("status").equals("3")) today += Long.parseLong(m.get("price"));
        }
        if (money <= 0) return err(2, "提现金额须为正整数");
        if (money < min) return err(2, "提现金额不能少于" + min + "元");
        if (money > max) return err(2, "单笔提现不能超过" + max + "元");
        if (today + money > Long.parseLong(mData.getProperty("cash.day_price"))) return err(2, "超出每日提现额度");
        if (money * 100 > u.w) return err(2, "可提现余额不足");
        String t = p.getOrDefault("paytype", "");
        Map<String, String> acct = acctKey(t) == null ? null : u.accts.get(acctKey(t));
        if (acct == null) return err(2, "请先绑定提现账户");
        u.w -= money * 100;
        u.d += money * 100;
        String name = t.equals("1") ? "支付宝" : t.equals("2") ? "微信" : acct.get("card_type");
        u.rec("cash").add(map("price", "" + money, "payname", name + "(" + acct.get("acctnum") + ")", "addtime", time(now),
                "beiz", "", "paytype", t, "status", "2")); // pending: no staff settles withdrawals here
        return ok("申请成功，请等待审核", null);
    }

    private JsonObject order(User u, String kind, String gid, Map<String, String> p, long now) {
        String no = need(p, "order_no"), pt = need(p, "paytype");
        String[] g = row((kind.equals("L") ? "level." : "package.") + gid);
        if (g == null) return err(2, "商品不存在");
        if (!pt.equals("1") && !pt.equals("2")) return err(2, "支付方式错误");
        Map<String, String> o = mOrders.get(no);
        if (o != null) { // a resent request of the same order is answered alike
            boolean same = o.get("uid").equals("" + u.uid) && o.get("kind").equals(kind) && o.get("gid").equals(gid);
            return same && o.get("status").equals("0") ? ok("下单成功", null) : err(2, "订单号重复");
        }
        mOrders.put(no, map("order_no", no, "uid", "" + u.uid, "kind", kind, "gid", gid,
                "price", kind.equals("L") ? g[1] : g[0], "paytype", pt, "status", "0", "time", "" + now, "paid", ""));
        u.rec("order").add(map("order_no", no, "kind", kind));
        return ok("下单成功", null);
    }

    /** A payment notify: fx_* pays level orders, the others package orders; alipay totals in yuan, wx in fen. */
    private String notify(String path, Map<String, String> p) {
        Map<String, String> o = mOrders.get(p.getOrDefault("out_trade_no", ""));
        boolean wx = path.contains("wx"), level = path.startsWith("/fx_");
        // Notifies are read as plain form fields with no sign check for both paths, unlike the
        // notifications Alipay and WeChat Pay send, which carry a signature. The wx path is also
        // accepted on the same trade_status field as the Alipay one.
        if (o == null || !"TRADE_SUCCESS".equals(p.get("trade_status")) || !o.get("kind").equals(level ? "L" : "P")
                || !o.get("paytype").equals(wx ? "2" : "1")) return "fail";
        try {
            String fee = p.getOrDefault("total_fee", "");
            if ((wx ? Long.parseLong(fee) : fen(fee)) != fen(o.get("price"))) return "fail";
        } catch (NumberFormatException e) {
            return "fail";
        }
        if (o.get("status").equals("1")) return "success";
        long now = now();
        o.put("status", "1");
        o.put("paid", "" + now);
        User u = mUsers.get(Integer.parseInt(o.get("uid")) - 10001);
        String[] g = row((level ? "level." : "package.") + o.get("gid"));
        if (level) {
            u.levelId = o.get("gid");
            u.levelName = g[0];
            User up = u.parent;
            for (int tier = 1; tier <= 3 && up != null; tier++, up = up.parent) {
                long c = fen(g[1]) * Long.parseLong(g[2 + tier]) / 100;
                if (c <= 0) continue;
                up.w += c;
                up.z += c;
                up.rec("ledger").add(map("avatar", u.icon, "nick", u.nickname, "phone", u.phone, "cbname", g[0],
                        "time", "" + now / 1000, "money", money(c), "level", "" + tier));
            }
        } else {
            u.setmeal = g[2];
            u.pkgExp = Math.max(u.pkgExp, now) + Long.parseLong(g[3]) * DAY;
            u.valid = Math.max(u.valid, u.pkgExp);
            u.balance += fen(g[4]);
            u.rec("charge").add(map("phone", u.phone, "time", time(now), "type", g[1], "typename", "套餐购买"));
        }
        return "success";
    }

    private boolean partner(User u) {
        return !u.rec("partner").isEmpty() && ("," + mData.getProperty("partners", "") + ",").contains("," + u.phone + ",");
    }

    /** Derived from the partner's three-tier downline: its paid orders and new members, the last 7 days by day. */
    private JsonObject partnerStats(User u) {
        List<User> down = new ArrayList<>();
        for (List<User> t : tiers(u)) down.addAll(t);
        Set<String> ids = new HashSet<>();
        long[][] daily = new long[3][7];
        for (User c : down) {
            ids.add("" + c.uid);
            int i = dayIndex(c.created);
            if (i >= 0) daily[2][i]++;
        }
        long price = 0, deals = 0;
        for (Map<String, String> o : mOrders.values()) {
            if (!o.get("status").equals("1") || !ids.contains(o.get("uid"))) continue;
            long y = fen(o.get("price")) / 100;
            price += y;
            deals++;
            int i = dayIndex(Long.parseLong(o.get("paid")));
            if (i >= 0) {
                daily[0][i] += y;
                daily[1][i]++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("cash", u.z / 100);
        d.addProperty("allPrice", price);
        d.addProperty("allDeal", deals);
        d.addProperty("allChild", down.size());
        String[] names = {"dailyPrice", "dailyDeal", "dailyChild"};
        for (int k = 0; k < 3; k++) {
            JsonArray a = new JsonArray();
            for (long c : daily[k]) {
                JsonObject e = new JsonObject();
                e.addProperty("count", c);
                a.add(e);
            }
            d.add(names[k], a);
        }
        return d;
    }

    /** The referral registration page of the member's QR code: the only way a user gets a parent. */
    private String regPage(Map<String, String> p, boolean post) {
        String pk = p.getOrDefault("pk", "").replaceAll("\\D", ""), phone = p.get("phone"), pwd = p.get("pwd"), msg = "";
        if (post) {
            User parent = pk.matches("\\d{5,9}") && Integer.parseInt(pk) - 10001 >= 0 && Integer.parseInt(pk) - 10001 < mUsers.size()
                    ? mUsers.get(Integer.parseInt(pk) - 10001) : null;
            if (phone == null || !phone.matches(PHONE) || pwd == null || pwd.length() < 6 || pwd.length() > 15) msg = "手机号或密码格式错误";
            else if (mPhones.containsKey(phone)) msg = "该手机号已注册";
            else {
                register(phone, pwd, parent == null ? "" : parent.agent, parent);
                msg = "注册成功，请下载客户端登录";
            }
        }
        return "<html><head><meta charset=\"utf-8\"><title>注册</title></head><body><p>" + msg + "</p>"
                + "<form method=\"post\" action=\"/reg/index.php?pk=" + pk + "\">手机号 <input name=\"phone\"><br>"
                + "密码 <input name=\"pwd\" type=\"password\"><br><input type=\"submit\" value=\"注册\"></form></body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private User register(String phone, String pwd, String agent, User parent) {
        User u = new User();
        u.uid = 10001 + mUsers.size();
        u.phone = phone;
        u.pwd = pwd;
        u.agent = agent;
        u.parent = parent;
        u.created = now();
        mUsers.add(u);
        mPhones.put(phone, u);
        return u;
    }

    private User user(String phone, int code) {
        User u = mPhones.get(phone);
        if (u == null) throw new Fail(code, "用户信息错误");
        return u;
    }

    private List<List<User>> tiers(User u) {
        List<List<User>> t = new ArrayList<>();
        List<User> up = new ArrayList<>();
        up.add(u);
        for (int i = 0; i < 3; i++) {
            List<User> l = new ArrayList<>();
            for (User c : mUsers) if (up.contains(c.parent)) l.add(c);
            t.add(l);
            up = l;
        }
        return t;
    }

    /** Page p (from 1) of the list, newest first; the size is the given parameter, else 20. */
    private static JsonArray page(List<Map<String, String>> l, Map<String, String> p, String sizeKey) {
        int pg = p.getOrDefault("p", "").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(p.get("p"))) : 1;
        int n = p.getOrDefault(sizeKey, "").matches("\\d{1,4}") ? Math.max(1, Integer.parseInt(p.get(sizeKey))) : 20;
        JsonArray a = new JsonArray();
        for (int i = l.size() - 1 - (pg - 1) * n, end = Math.max(-1, i - n); i > end; i--) a.add(GSON.toJsonTree(l.get(i)));
        return a;
    }

    /** The seed rows under a prefix as objects; idName names the key after the prefix (null: left out). */
    private JsonArray list(String prefix, String idName, String... names) {
        List<String> keys = new ArrayList<>();
        for (String k : mData.stringPropertyNames()) if (k.startsWith(prefix)) keys.add(k.substring(prefix.length()));
        keys.sort((x, y) -> x.length() != y.length() ? x.length() - y.length() : x.compareTo(y));
        JsonArray a = new JsonArray();
        for (String k : keys) {
            String[] r = row(prefix + k);
            JsonObject o = idName == null ? new JsonObject() : obj(idName, k);
            for (int i = 0; i < names.length; i++) o.addProperty(names[i], r[i]);
            a.add(o);
        }
        return a;
    }

    private String[] row(String key) {
        String v = mData.getProperty(key);
        return v == null ? null : v.split("\\|", -1);
    }

    private static String acctKey(String atype) {
        return "1".equals(atype) ? "zfb" : "2".equals(atype) ? "wx" : "3".equals(atype) ? "card" : null;
    }

    private static String need(Map<String, String> p, String k) {
        if (empty(p.get(k))) throw new Fail(102, "参数不完整");
        return p.get(k);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean newer(String latest, String v) {
        String[] a = latest.split("\\."), b = v.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() || d.length() > 9 ? 0 : Integer.parseInt(d);
    }

    private static int dayIndex(long ms) {
        long i = 6 - ChronoUnit.DAYS.between(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
        return i >= 0 && i <= 6 ? (int) i : -1;
    }

    /** Wall time: Robolectric turns System.currentTimeMillis() in the tests' classes into the paused looper's clock. */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static long fen(String yuan) {
        return Math.round(Double.parseDouble(yuan) * 100);
    }

    private static String money(long fen) {
        return String.format(Locale.US, "%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    private static String day(long ms) {
        return time(ms).substring(0, 10);
    }

    private static String url(String path) {
        return path.isEmpty() ? "" : FILE_HOST + path;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = err(1, msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
