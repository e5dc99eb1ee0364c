/*
 * Stand-in for the app's own server, which can't be had here. It is a small HTTP server on a
 * loopback port (the JDK's com.sun.net.httpserver) that answers what the app sends:
 *  - the gateway, <input host>/gateway/route.html and <api host>/gateway/route(.html), by the
 *    "method" query parameter (login, SMS code, account, inviter, wallet and coins, tasks, share,
 *    expression packs, the remote config, the shop owners' hot-style and shop posters, ...);
 *  - the update check (/api/check_app_update), the privacy policy (/privacy/client and its pages),
 *    the analytics reports (*.gif) and the files it hands out (/files/...);
 *  - https to a fixed address, which the JVM's proxy sends as CONNECT to its second loopback port
 *    (httpsProxyPort): TLS ends there with the build's certificate (javax.net.ssl.keyStore, pom.xml)
 *    and the request inside goes on to the HTTP port.
 * Every answer is computed from the request and the server's own state (accounts, sessions, SMS
 * codes, coins, invitations) and from its data folder (expression packs, APKs, the privacy texts,
 * the shop owners and the hot-style products);
 * the JSON has the keys the app's response models read. It checks only what the app needs a server
 * to check: the SMS code, the session, the balance, the invite rules. It does not check the
 * request signature, whose key the app hides.
 * Started by StubServer.start(port) (port 0 picks a free one) or on its own by main(); see
 * /work/notes/server-readme.md.
 */
package com.valsaro.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class StubServer {
    /** Default data folder, relative to the project's root. */
    public static final String DATA_DIR = "stubs/java/com/valsaro/stubs/server/data";

    // Answer codes the app tells apart.
    static final int OK = 200;
    static final int SESSION_INVALID = 1;      // RequestSender clears the stored login
    static final int NEED_LOGIN = 220310;
    static final int NOT_SELLER = 220311;
    static final int NO_INVITER = 220326;
    static final int BAD_INVITE_CODE = 220327;
    static final int INVITE_TOO_LATE = 220328;
    static final int WITHDRAW_LOCKED = 220329;
    static final int BAD_REQUEST = 400;
    static final int BAD_SMS_CODE = 220301;

    static final int COINS_PER_BB = 100;
    static final long INVITE_DAYS = 7;
    static final long DAY = 24L * 3600 * 1000;
    static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");

    /** Missions of the task center: id, type, name, coins, times a day (0: once), jump target. */
    static final Object[][] MISSIONS = {
            {1, "daily", "每日签到", 10, 1, ""},
            {2, "daily", "分享输入法", 20, 3, "share"},
            {3, "newer", "邀请好友", 100, 0, "invite"},
    };
    /** Withdraw choices: config id, coins, bb. */
    static final long[][] MONEY_CONFIGS = {{1, 1000, 10}, {2, 3000, 30}, {3, 5000, 50}};

    private static StubServer running;

    private final HttpServer http;
    private final ServerSocket connect = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final File dataDir;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByTel = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> devices = new HashMap<>();     // udid -> last phone account
    private final Map<String, String[]> smsCodes = new HashMap<>();   // tel -> code, sent at
    private final Map<String, Long> downloadCounts = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private long nextUid = 10001;

    static final class Account {
        long uid;
        String tel;
        String inviteCode;
        String openId;
        long registered;
        Account inviter;
        int invitees;
        long coins;
        long earned;
        final List<Object[]> earnings = new ArrayList<>();     // amt, time, name
        final List<Object[]> withdrawals = new ArrayList<>();  // id, time, coins, bb
        final Map<Integer, int[]> missions = new HashMap<>();  // id -> times, day
    }

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        ExecutorService threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(threads);
        http.start();
        threads.execute(() -> {
            try {
                while (true) {
                    Socket s = connect.accept();
                    threads.execute(() -> tunnel(s, threads));
                }
            } catch (IOException closed) {
            }
        });
    }

    /** A CONNECT host:443 from the proxy: answered, TLS ended, the request inside piped to the HTTP port. */
    private void tunnel(Socket s, ExecutorService threads) {
        try (s; Socket plain = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            for (int b, last = 0; last != 0x0d0a0d0a; last = last << 8 | b) {
                if ((b = s.getInputStream().read()) < 0) {
                    return;
                }
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, null, s.getPort(), true);
            tls.setUseClientMode(false);
            threads.execute(() -> {
                try {
                    plain.getInputStream().transferTo(tls.getOutputStream());
                } catch (IOException e) {
                }
            });
            tls.getInputStream().transferTo(plain.getOutputStream());
        } catch (IOException e) {
        }
    }

    /** Starts the server on the loopback port (0 for a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        return start(port, new File(DATA_DIR));
    }

    public static synchronized int start(int port, File dataDir) throws IOException {
        stop();
        running = new StubServer(port, dataDir);
        return port();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            try {
                running.connect.close();
            } catch (IOException e) {
            }
            running = null;
        }
    }

    public static synchronized int port() {
        return running == null ? -1 : running.http.getAddress().getPort();
    }

    /** The loopback port to give the JVM as its https proxy (https.proxyPort). */
    public static synchronized int httpsProxyPort() {
        return running == null ? -1 : running.connect.getLocalPort();
    }

    /** host:port to put in the app's settings. */
    public static String host() {
        return "127.0.0.1:" + port();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : DATA_DIR);
        start(port, data);
        log("listening on " + host() + " (https proxy port " + httpsProxyPort() + "), data " + data.getAbsolutePath());
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // A request sent through a proxy names the whole URL; getPath works for both.
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.endsWith("/gateway/route.html") || path.endsWith("/gateway/route")) {
                    if (!"application/json".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
                        q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                    }
                    gateway(ex, q);
                } else if (path.endsWith("/api/check_app_update")) {
                    json(ex, 200, checkUpdate(ex, new String(body, StandardCharsets.UTF_8)));
                } else if (path.equals("/privacy/client")) {
                    json(ex, 200, privacy(ex, q));
                } else if (path.equals("/privacy/content.html")) {
                    page(ex, privacyPage("2".equals(q.get("type")) ? "agreement" : "privacy"));
                } else if (path.endsWith(".gif")) {
                    report(ex, q, body);
                } else if (path.startsWith("/files/")) {
                    file(ex, path.substring("/files/".length()));
                } else if (path.startsWith("/preview/")) {
                    preview(ex, path.substring("/preview/".length()));
                } else if (path.equals("/account/cancel.html")) {
                    Account a = sessions.get(q.get("session"));
                    page(ex, a == null ? null : "<p>注销账号 " + mask(a.tel) + "</p>");
                } else {
                    send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void json(HttpExchange ex, int status, Object answer) throws IOException {
        send(ex, status, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        if (html == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html;charset=utf-8",
                    ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Base URL the client reached this server by (its Host header), for links in answers. */
    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
    }

    // ---------------------------------------------------------------- answers

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("code", OK);
        m.put("message", "成功");
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- gateway

    private void gateway(HttpExchange ex, Map<String, String> p) throws IOException {
        String method = p.get("method");
        log("gateway " + method + " " + p.keySet());
        if (method == null) {
            json(ex, 200, fail(BAD_REQUEST, "缺少 method"));
            return;
        }
        String session = p.get("session");
        Account me = session == null ? null : sessions.get(session);
        Object answer;
        switch (method) {
            case "minebex.bbinput.anonymous.login": answer = anonymousLogin(p); break;
            case "minebex.bbinput.user.code.send": answer = sendCode(p.get("tel")); break;
            case "beidian.auth.quick.app": answer = quickLogin(p); break;
            case "bbinput.oauth.code.login": answer = oauthLogin(p); break;
            case "beidian.inputx.app.config.get": config(ex, p); return;
            case "bbinput.expression.querylist": answer = expressions(ex, p); break;
            case "bbinput.emoji.download.count": answer = downloadCount(p.get("rid")); break;
            case "bbinput.share.info": answer = share(ex, me, p); break;
            case "bbinput.task.center.get": answer = ok(taskCenter(me)); break;
            case "minebex.push.token.update": answer = pushToken(p); break;
            case "minebex.module.pintuan.recom.list.get":
                answer = ok(obj("list", new ArrayList<>(), "has_more", false)); break;
            default:
                // A session the server doesn't know (logged out, or the server restarted) is refused.
                if (me == null && session != null && !session.isEmpty()) {
                    answer = fail(SESSION_INVALID, "登录已失效，请重新登录");
                } else if (me == null || me.tel == null) {
                    answer = fail(NEED_LOGIN, "请先登录");
                } else {
                    answer = member(ex, me, session, method, p);
                }
        }
        json(ex, 200, answer);
    }

    /** Methods that need a logged-in phone account. */
    private Object member(HttpExchange ex, Account me, String session, String method, Map<String, String> p) {
        switch (method) {
            case "minebex.bbinput.member.logout":
                sessions.remove(session);
                return ok(null);
            case "minebex.bbinput.member.bind": return bind(me, p.get("token"));
            case "bbinput.user.unbind":
                if (me.openId == null) {
                    return fail(BAD_REQUEST, "未绑定微信");
                }
                me.openId = null;
                return ok(null);
            case "bbinput.user.info.get": {
                Map<String, Object> d = loginData(me, session, 1);
                d.put("totalCoinAmount", String.valueOf(me.coins));
                d.put("todayCoinAmount", String.valueOf(earnedOn(me, today())));
                return ok(d);
            }
            case "bbinput.account.info.get":
                return ok(obj("tel", me.tel, "account_cancel_link", base(ex) + "/account/cancel.html"));
            case "bbinput.inviter.info.get":
                return me.inviter == null ? fail(NO_INVITER, "未填写邀请码")
                        : ok(obj("inviterUserInfo", userInfo(me.inviter, false)));
            case "bbinput.fill.invite.code": return fillInviteCode(me, p.get("inviteCode"));
            case "bbinput.input.coin.collect": return collect(me, p.get("goldCoinNum"));
            case "bbinput.task.center.operate": return operate(me, p.get("operation"), p.get("missionId"));
            case "bbinput.mine.wallet.page": return ok(wallet(me));
            case "bbinput.wallet.earning.list": {
                List<Object> page = page(me.earnings, p);
                List<Object> list = new ArrayList<>();
                for (Object o : page.subList(1, page.size())) {
                    list.add(earning((Object[]) o));
                }
                return ok(obj("earningDetails", list, "hasMore", page.get(0)));
            }
            case "bbinput.wallet.withdraw.page": return ok(withdrawPage(me));
            case "bbinput.wallet.withdraw": return withdraw(me, p.get("configId"));
            case "bbinput.wallet.withdraw.history": {
                List<Object> page = page(me.withdrawals, p);
                List<Object> list = new ArrayList<>();
                for (Object o : page.subList(1, page.size())) {
                    Object[] w = (Object[]) o;
                    list.add(obj("bizId", w[0], "gmtCreate", w[1], "withDrawDescPrefix", "提现",
                            "withDrawDescSuffix", w[3] + "贝币", "withDrawInfo", "消耗 " + w[2] + " 金币",
                            "withDrawStatusDesc", "已到账"));
                }
                return ok(obj("withDrawHistories", list, "hasMore", page.get(0)));
            }
            case "bbinput.beidian.hotstyle.get": return hotStyle(ex, me);
            case "beidian.bbinput.poster.invite.get":
                return shopId(me) == 0 ? fail(NOT_SELLER, "开通好店后可用")
                        : ok(obj("url", base(ex) + "/files/share_image.png", "isGif", false));
            case "minebex.user.tag.get": {
                List<String> tags = new ArrayList<>();
                tags.add(System.currentTimeMillis() - me.registered < INVITE_DAYS * DAY ? "new_user" : "old_user");
                if (me.invitees > 0) {
                    tags.add("inviter");
                }
                return ok(obj("tags", tags));
            }
            default:
                return fail(BAD_REQUEST, "未知接口 " + method);
        }
    }

    // ---------------------------------------------------------------- login

    private static String udid(Map<String, String> p) {
        try {
            JsonObject info = JsonParser.parseString(p.getOrDefault("client_info", "{}")).getAsJsonObject();
            return info.has("udid") ? info.get("udid").getAsString() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private String newSession(Account account) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String s = hex(b);
        sessions.put(s, account);
        return s;
    }

    private Object anonymousLogin(Map<String, String> p) {
        // A device that has logged in with a phone before is registered: it gets no guest session.
        String udid = udid(p);
        if (devices.containsKey(udid)) {
            return ok(obj("registered", true, "loginWay", 4));
        }
        Account guest = new Account();
        guest.registered = System.currentTimeMillis();
        return ok(obj("registered", false, "session", newSession(guest), "loginWay", 4, "login_type", 4));
    }

    private Object sendCode(String tel) {
        if (tel == null || !PHONE.matcher(tel).matches()) {
            return fail(BAD_REQUEST, "手机号格式不正确");
        }
        String[] last = smsCodes.get(tel);
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60_000) {
            return fail(BAD_REQUEST, "验证码发送太频繁，请稍后再试");
        }
        // Four digits: the app's login form takes a code of exactly four (LoginInputActivity).
        String code = String.format("%04d", random.nextInt(10_000));
        smsCodes.put(tel, new String[]{code, String.valueOf(System.currentTimeMillis())});
        log("SMS code for " + tel + ": " + code);
        return withMessage(ok(null), "验证码已发送");
    }

    private static Map<String, Object> withMessage(Map<String, Object> m, String message) {
        m.put("message", message);
        return m;
    }

    /**
     * The passport is Base64 of the app's DES stand-in over "mobile   code" (three spaces, as
     * QuickLoginRequest joins them); the stand-in holds no key, so the bytes come through as sent.
     */
    private Object quickLogin(Map<String, String> p) {
        String passport = p.get("passport");
        String text;
        try {
            text = passport == null ? "" : new String(Base64.getMimeDecoder().decode(passport), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            text = "";
        }
        Matcher m = Pattern.compile("^(\\S+) {3}(\\S+)$").matcher(text.trim());
        if (!m.matches()) {
            return fail(BAD_REQUEST, "登录参数错误");
        }
        String tel = m.group(1);
        String[] sent = smsCodes.get(tel);
        if (sent == null || !sent[0].equals(m.group(2))
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > 5 * 60_000) {
            return fail(BAD_SMS_CODE, "验证码错误或已过期");
        }
        smsCodes.remove(tel);
        boolean isNew = !accountsByTel.containsKey(tel);
        Account a = isNew ? newAccount(tel) : accountsByTel.get(tel);
        devices.put(udid(p), a);
        Map<String, Object> r = ok(newSession(a));
        r.put("uid", a.uid);
        r.put("shop_id", shopId(a));
        r.put("tel", a.tel);
        r.put("user_login_type", 1);
        r.put("loginWay", 1);
        r.put("op_type", isNew ? 1 : 2);
        return r;
    }

    private Account newAccount(String tel) {
        Account a = new Account();
        a.uid = nextUid++;
        a.tel = tel;
        a.registered = System.currentTimeMillis();
        do {
            a.inviteCode = String.format("%06d", random.nextInt(1_000_000));
        } while (findByInviteCode(a.inviteCode) != null);
        accountsByTel.put(tel, a);
        return a;
    }

    private Account findByInviteCode(String code) {
        for (Account a : accountsByTel.values()) {
            if (a.inviteCode.equals(code)) {
                return a;
            }
        }
        return null;
    }

    /** The WeChat open id a real server would get for this OAuth token. */
    private static String openId(String token) {
        return "o" + md5(token.getBytes(StandardCharsets.UTF_8)).substring(0, 20);
    }

    private Object oauthLogin(Map<String, String> p) {
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            return fail(BAD_REQUEST, "授权失败");
        }
        String openId = openId(token);
        for (Account a : accountsByTel.values()) {
            if (openId.equals(a.openId)) {
                devices.put(udid(p), a);
                return ok(loginData(a, newSession(a), 2));
            }
        }
        // Not bound yet: the app asks for a phone number first.
        return ok(obj("loginWay", 2, "member", obj("wechat_info", obj("open_id", openId, "wx_nick_name", "微信用户"))));
    }

    private Object bind(Account me, String token) {
        if (token == null || token.isEmpty()) {
            return fail(BAD_REQUEST, "授权失败");
        }
        String openId = openId(token);
        for (Account a : accountsByTel.values()) {
            if (a != me && openId.equals(a.openId)) {
                return fail(BAD_REQUEST, "该微信已绑定其他账号");
            }
        }
        me.openId = openId;
        // The app's bind result (MoreTab) shows the bound WeChat from the reply's member.
        return ok(obj("member", obj("wechat_info", obj("open_id", openId, "wx_nick_name", "微信用户"))));
    }

    private Map<String, Object> loginData(Account a, String session, int way) {
        Map<String, Object> member = obj("user_info", userInfo(a, true),
                "wechat_info", a.openId == null ? null : obj("open_id", a.openId, "wx_nick_name", "微信用户"));
        return obj("session", session, "registered", true, "uid", a.uid, "tel", a.tel, "shop_id", shopId(a),
                "loginWay", way, "login_type", way, "user_login_type", way, "member", member);
    }

    private Map<String, Object> userInfo(Account a, boolean own) {
        return obj("uid", a.uid, "user_name", "用户" + a.tel.substring(a.tel.length() - 4),
                "tel_num", own ? a.tel : mask(a.tel), "inviteCode", a.inviteCode,
                "invite_code", Long.parseLong(a.inviteCode), "parent_uid", a.inviter == null ? 0 : a.inviter.uid,
                "isSeller", shopId(a) == 0 ? 0 : 1, "user_status", 1, "avatar", "");
    }

    static String mask(String tel) {
        return tel.length() < 7 ? tel : tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4);
    }

    // ---------------------------------------------------------------- invitation, coins, wallet

    private Object fillInviteCode(Account me, String code) {
        Account inviter = code == null ? null : findByInviteCode(code.trim());
        if (inviter == null || inviter == me) {
            return fail(BAD_INVITE_CODE, "邀请码无效");
        }
        if (me.inviter != null) {
            return fail(BAD_REQUEST, "已填写过邀请码");
        }
        if (System.currentTimeMillis() - me.registered > INVITE_DAYS * DAY) {
            return fail(INVITE_TOO_LATE, "注册超过" + INVITE_DAYS + "天，不能填写邀请码");
        }
        me.inviter = inviter;
        inviter.invitees++;
        complete(inviter, 3);
        return ok(obj("inviterUserInfo", userInfo(inviter, false)));
    }

    private static long today() {
        long now = System.currentTimeMillis();
        return now - now % DAY;
    }

    private static long earnedOn(Account a, long day) {
        long sum = 0;
        for (Object[] e : a.earnings) {
            if ((Long) e[1] - (Long) e[1] % DAY == day) {
                sum += (Long) e[0];
            }
        }
        return sum;
    }

    private static void earn(Account a, long coins, String name) {
        a.coins += coins;
        a.earned += coins;
        a.earnings.add(0, new Object[]{coins, System.currentTimeMillis(), name});
    }

    private static String bb(long coins) {
        return String.format("%.2f", coins / (double) COINS_PER_BB);
    }

    private Object collect(Account me, String num) {
        long n;
        try {
            n = Long.parseLong(num);
        } catch (RuntimeException e) {
            n = 0;
        }
        if (n <= 0) {
            return fail(BAD_REQUEST, "金币数量无效");
        }
        earn(me, n, "打字赚金币");
        List<Object> tasks = new ArrayList<>();
        for (Object[] m : MISSIONS) {
            tasks.add(obj("missionName", m[2], "coinAmt", m[3], "freq", m[4], "repeatable", (Integer) m[4] != 1 ? 1 : 0));
        }
        return ok(obj("awardCoinAmt", n, "exchangeRate", COINS_PER_BB, "tasks", tasks,
                "totalBbAmt", me.coins / (double) COINS_PER_BB, "totalCoinAmt", me.coins));
    }

    private Map<String, Object> missionInfo(Account me, Object[] m) {
        int[] done = me == null ? null : me.missions.get((Integer) m[0]);
        int times = done == null || (done[1] != today() / DAY && (Integer) m[4] != 0) ? 0 : done[0];
        int max = (Integer) m[4];
        boolean finished = max == 0 ? false : times >= max;
        return obj("missionId", m[0], "missionName", m[2], "missionDesc", m[2] + " +" + m[3] + "金币",
                "goldCount", m[3], "completeTimes", times, "repeatTime", max, "repeatable", max != 1,
                "status", finished ? 2 : times > 0 ? 1 : 0, "needLogin", true, "needBeidianReg", false,
                "needBeidianSeller", false, "jumpType", ((String) m[5]).isEmpty() ? 0 : 1, "jumpTo", m[5],
                "jumpText", finished ? "已完成" : "去完成", "spell", "");
    }

    private Map<String, Object> taskCenter(Account me) {
        Map<String, List<Object>> byType = new LinkedHashMap<>();
        for (Object[] m : MISSIONS) {
            byType.computeIfAbsent((String) m[1], k -> new ArrayList<>()).add(missionInfo(me, m));
        }
        List<Object> types = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byType.entrySet()) {
            types.add(obj("missionTypeId", e.getKey(), "missionTypeName", e.getKey().equals("daily") ? "日常任务" : "新手任务",
                    "detailList", e.getValue()));
        }
        boolean member = me != null && me.tel != null;
        return obj("loginStatus", member ? 1 : 0, "missionList", types,
                "coinRelatedRespTO", member ? coinEarn(me) : null);
    }

    private static Map<String, Object> coinEarn(Account me) {
        return obj("todayObtain", earnedOn(me, today()), "bbAccount", me.coins / (double) COINS_PER_BB);
    }

    /** Counts one completion of a mission and pays its coins; false when done enough today. */
    private static boolean complete(Account a, int id) {
        for (Object[] m : MISSIONS) {
            if ((Integer) m[0] == id) {
                int[] done = a.missions.computeIfAbsent(id, k -> new int[2]);
                int day = (int) (today() / DAY);
                if (done[1] != day && (Integer) m[4] != 0) {
                    done[0] = 0;
                }
                done[1] = day;
                if ((Integer) m[4] != 0 && done[0] >= (Integer) m[4]) {
                    return false;
                }
                done[0]++;
                earn(a, (Integer) m[3], (String) m[2]);
                return true;
            }
        }
        return false;
    }

    private Object operate(Account me, String operation, String missionId) {
        int id;
        try {
            id = Integer.parseInt(missionId);
        } catch (RuntimeException e) {
            return fail(BAD_REQUEST, "任务不存在");
        }
        // Operation 1 reports a mission as done; the invite mission is counted by the invitee.
        if (!"1".equals(operation) || id == 3 || !complete(me, id)) {
            return fail(BAD_REQUEST, "任务不可完成");
        }
        Map<String, Object> d = taskCenter(me);
        for (Object[] m : MISSIONS) {
            if ((Integer) m[0] == id) {
                d.put("taskDetail", missionInfo(me, m));
            }
        }
        d.put("coinRelatedResp", coinEarn(me));
        return ok(d);
    }

    private static Map<String, Object> earning(Object[] e) {
        return obj("amt", e[0], "gmtCreate", e[1], "bizName", e[2]);
    }

    private Map<String, Object> wallet(Account me) {
        List<Object> recent = new ArrayList<>();
        for (Object[] e : me.earnings.subList(0, Math.min(5, me.earnings.size()))) {
            recent.add(earning(e));
        }
        List<Object> history = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            long day = today() - i * DAY;
            history.add(obj("time", day, "amt", earnedOn(me, day)));
        }
        return obj("allAwardAmt", me.earned, "totalCoinAmt", me.coins, "todayCoinAmt", earnedOn(me, today()),
                "totalBbAmt", bb(me.coins), "earningDetail", recent, "historyEarning", history);
    }

    private Map<String, Object> withdrawPage(Account me) {
        List<Object> configs = new ArrayList<>();
        for (long[] c : MONEY_CONFIGS) {
            configs.add(obj("configId", String.valueOf(c[0]), "sellPriceCoin", c[1], "sellPriceStr", c[1] + "金币",
                    "bbAmt", c[2], "bb", c[2] + "贝币", "mStatus", me.coins >= c[1] ? 2 : 3));
        }
        // Withdrawals go to the shop account of the same phone number.
        return obj("balance", me.coins, "bbAmt", bb(me.coins), "balanceBO", obj("balance", String.valueOf(me.coins), "unitName", "金币"),
                "moneyConfigs", configs, "bdRegistered", true,
                "beidianInfo", obj("name", userInfo(me, true).get("user_name"), "tel", mask(me.tel), "avatar", ""));
    }

    private Object withdraw(Account me, String configId) {
        for (long[] c : MONEY_CONFIGS) {
            if (String.valueOf(c[0]).equals(configId)) {
                if (me.invitees == 0) {
                    return fail(WITHDRAW_LOCKED, "邀请一位好友后即可提现");
                }
                if (me.coins < c[1]) {
                    return fail(BAD_REQUEST, "金币不足");
                }
                me.coins -= c[1];
                String id = "W" + me.uid + "-" + (me.withdrawals.size() + 1);
                me.withdrawals.add(0, new Object[]{id, System.currentTimeMillis(), c[1], c[2]});
                return ok(obj("bizId", id, "message", "提现 " + c[2] + " 贝币成功"));
            }
        }
        return fail(BAD_REQUEST, "提现档位不存在");
    }

    /** One page of a list: element 0 is hasMore, then the items. Pages count from 1. */
    private static List<Object> page(List<?> all, Map<String, String> p) {
        int page = Math.max(1, parseInt(p.get("page"), 1));
        int size = Math.max(1, parseInt(p.get("pageSize"), 20));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        List<Object> out = new ArrayList<>();
        out.add(to < all.size());
        out.addAll(all.subList(from, to));
        return out;
    }

    static int parseInt(String s, int fallback) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- content

    private Object share(HttpExchange ex, Account me, Map<String, String> p) {
        int scene = parseInt(p.get("scene"), 0);
        String code = me == null || me.inviteCode == null ? "" : me.inviteCode;
        return ok(obj("shareType", parseInt(p.get("shareType"), 0), "shareWay", scene == 2 ? 2 : 1,
                "title", "一起用输入法打字赚金币", "desc", code.isEmpty() ? "打字就能赚金币，快来试试！" : "填我的邀请码 " + code + " 一起赚金币：",
                "link", base(ex) + "/files/invite.html" + (code.isEmpty() ? "" : "?code=" + code),
                "shareIcon", base(ex) + "/files/share_icon.png", "shareImageUrl", base(ex) + "/files/share_image.png"));
    }

    private Object pushToken(Map<String, String> p) {
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            return fail(BAD_REQUEST, "缺少 token");
        }
        pushTokens.put(udid(p), token);
        return ok(null);
    }

    /** The packs are the .exp files (zips with an info.ini) in the data folder's expression/. */
    private List<Map<String, Object>> packs(String base) {
        List<Map<String, Object>> packs = new ArrayList<>();
        File[] files = new File(dataDir, "expression").listFiles((d, n) -> n.endsWith(".exp"));
        if (files == null) {
            return packs;
        }
        for (File f : files) {
            Map<String, String> ini = new HashMap<>();
            String firstImage = null;
            try (ZipFile zip = new ZipFile(f)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.endsWith("info.ini")) {
                        // Only the [INFO] section describes the pack.
                        String section = "INFO";
                        for (String line : new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
                            int i = line.indexOf('=');
                            if (line.trim().startsWith("[")) {
                                section = line.trim().replaceAll("[\\[\\]]", "");
                            } else if (i > 0 && section.equalsIgnoreCase("INFO")) {
                                ini.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
                            }
                        }
                    } else if (firstImage == null && n.matches("(?i).*\\.(png|gif|jpg|webp)")) {
                        firstImage = n;
                    }
                }
            } catch (IOException e) {
                continue;
            }
            String file = f.getName();
            String rid = ini.getOrDefault("id", file.substring(0, file.length() - 4));
            String preview = ini.getOrDefault("preview", firstImage);
            String pre = preview == null ? null : base + "/preview/" + file + "/" + preview;
            List<String> imgs = new ArrayList<>();
            if (pre != null) {
                imgs.add(pre);
            }
            packs.add(obj("rid", rid, "name", ini.getOrDefault("name", rid), "author", ini.get("author"),
                    "desc", ini.get("description"), "detail", ini.get("description"),
                    "version", (float) Double.parseDouble(ini.getOrDefault("version", "1")),
                    "downloadUrl", base + "/files/expression/" + file, "packageSize", (f.length() + 999) / 1000, // kB: the pack page shows it times 1000
                    "downloadCount", downloadCounts.getOrDefault(rid, 0L), "time", f.lastModified(),
                    "preUrl", pre, "imgUrls", imgs, "isGif", preview != null && preview.endsWith(".gif"),
                    "isNew", System.currentTimeMillis() - f.lastModified() < INVITE_DAYS * DAY,
                    "platform", 1, "source", 1));
        }
        packs.sort((a, b) -> Long.compare((Long) b.get("time"), (Long) a.get("time")));
        return packs;
    }

    private Object expressions(HttpExchange ex, Map<String, String> p) {
        List<Map<String, Object>> all = packs(base(ex));
        List<Object> page = page(all, p);
        int size = Math.max(1, parseInt(p.get("pageSize"), 20));
        return ok(obj("expressionRespItems", page.subList(1, page.size()),
                "page", obj("pageNo", Math.max(1, parseInt(p.get("page"), 1)), "pageSize", size,
                        "totalRecord", all.size(), "totalPage", (all.size() + size - 1) / size)));
    }

    private Object downloadCount(String rid) {
        for (Map<String, Object> pack : packs("")) {
            if (pack.get("rid").equals(rid)) {
                downloadCounts.merge(rid, 1L, Long::sum);
                return ok(null);
            }
        }
        return fail(BAD_REQUEST, "表情包不存在");
    }

    /** ConfigManager reads the config text under "inputx_system_config" and sends back its etag. */
    private void config(HttpExchange ex, Map<String, String> p) throws IOException {
        // Always this server's own loopback address, even for a request that came through a proxy.
        String host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        Map<String, Object> config = obj("input_host", host, "beidian_host", host, "enable_msgpack", false,
                "config_pull_types", java.util.Collections.singletonList(obj("pullType", "polling", "pullInterval", 3600)));
        String text = gson.toJson(config);
        String etag = md5(text.getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Minebex-Etag", etag);
        if (etag.equals(p.get("beibeietag"))) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        String module = p.getOrDefault("module", "inputx_system_config");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put(module, config);
        json(ex, 200, answer);
    }

    // ---------------------------------------------------------------- update, privacy, reports, files

    /** An update is an APK in the data folder's apk/ named <package>-<version code>.apk. */
    private Object checkUpdate(HttpExchange ex, String body) throws IOException {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return obj("update", -1);
        }
        String pkg = req.has("package_name") ? req.get("package_name").getAsString() : "";
        int have = req.has("version_code") ? req.get("version_code").getAsInt() : 0;
        log("update check " + pkg + " version " + have);
        File best = null;
        int bestCode = have;
        File[] apks = new File(dataDir, "apk").listFiles((d, n) -> n.startsWith(pkg + "-") && n.endsWith(".apk"));
        for (File f : apks == null ? new File[0] : apks) {
            int code = parseInt(f.getName().substring(pkg.length() + 1, f.getName().length() - 4), 0);
            if (code > bestCode) {
                best = f;
                bestCode = code;
            }
        }
        if (best == null) {
            return obj("update", 0, "version_code", have);
        }
        byte[] bytes = Files.readAllBytes(best.toPath());
        byte[] head = java.util.Arrays.copyOf(bytes, Math.min(4096, bytes.length));
        // Its release notes are the text file beside it (<package>-<version code>.txt), if any.
        String notes = text(new File(best.getPath().replaceAll("\\.apk$", ".txt")));
        // Below the minimum version (the number in <package>.min, if any) the update is forced.
        String minText = text(new File(dataDir, "apk/" + pkg + ".min"));
        int min = minText == null ? 0 : parseInt(minText.trim(), 0);
        String link = base(ex) + "/files/apk/" + best.getName();
        return obj("update", 1, "version_code", bestCode, "version", String.valueOf(bestCode),
                "md5", md5(bytes), "md5_4k", md5(head), "size", (long) bytes.length,
                "path", link, "source_path", link, "delta", false, "force", have < min ? 1 : 0,
                "autodownload", 0, "minVersionCode", min, "update_title", "发现新版本",
                "update_sub_title", "版本 " + bestCode, "update_log", notes != null ? notes.trim() : best.getName(),
                "confirm_desc", "立即更新", "cancel_desc", "以后再说");
    }

    /** The policy texts are the files in the data folder's privacy/: dialog.txt, privacy.html, agreement.html. */
    private Object privacy(HttpExchange ex, Map<String, String> q) throws IOException {
        File dir = new File(dataDir, "privacy");
        File dialog = new File(dir, "dialog.txt");
        if (!dialog.isFile()) {
            return fail(BAD_REQUEST, "暂无隐私政策");
        }
        String[] lines = new String(Files.readAllBytes(dialog.toPath()), StandardCharsets.UTF_8).split("\r?\n", 2);
        // The version changes whenever the text does.
        String md5 = md5(Files.readAllBytes(dialog.toPath()));
        // Its links name the pages by path; they are given on the host the app asked, as the pages' urls below.
        String content = lines.length > 1 ? lines[1].replace("href=\"/", "href=\"" + base(ex) + "/") : "";
        Map<String, Object> d = obj("title", lines[0], "content", content,
                "version", md5.substring(0, 8), "md5", md5,
                "sureBtn", "同意", "cancelBtn", "不同意", "footer", "", "denyTips", "需要同意隐私政策才能使用");
        Map<String, Object> policy = obj("privacyDialogInit", d, "privacyDialogUpdate", d,
                "privacyWord", protocol(ex, "privacy", 1), "userAgreement", protocol(ex, "agreement", 2));
        Map<String, Object> r = ok(policy);
        r.put("platform", "android");
        r.put("app", "inputx");
        JsonObject info;
        try {
            info = JsonParser.parseString(q.getOrDefault("client_info", "{}")).getAsJsonObject();
            r.put("appVersion", info.has("version") ? info.get("version").getAsString() : "");
        } catch (RuntimeException e) {
            r.put("appVersion", "");
        }
        return r;
    }

    private Map<String, Object> protocol(HttpExchange ex, String name, int type) throws IOException {
        String html = privacyPage(name);
        String md5 = html == null ? null : md5(html.getBytes(StandardCharsets.UTF_8));
        return html == null ? null : obj("url", base(ex) + "/privacy/content.html?type=" + type,
                "version", md5.substring(0, 8), "md5", md5);
    }

    private String privacyPage(String name) throws IOException {
        return text(new File(dataDir, "privacy/" + name + ".html"));
    }

    /** A text file of the data folder, or null when it isn't there. */
    private static String text(File f) throws IOException {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** Analytics reports: kept, counted and logged; the answer is empty. */
    private void report(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
        String text = body.length > 0 ? new String(body, StandardCharsets.UTF_8) : q.toString();
        reports.add(text);
        log("report #" + reports.size() + " (" + text.length() + " chars) to " + ex.getRequestURI().getPath());
        send(ex, 204, "image/gif", new byte[0]);
    }

    /** Reports received so far (for a look from a test or the log). */
    public static synchronized List<String> reports() {
        return running == null ? new ArrayList<>() : new ArrayList<>(running.reports);
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(dataDir, name).getCanonicalFile();
        if (!f.getPath().startsWith(dataDir.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".html") ? "text/html;charset=utf-8" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    /** An image out of a pack: /preview/<pack file>/<entry>. */
    private void preview(HttpExchange ex, String rest) throws IOException {
        int i = rest.indexOf('/');
        File f = i < 0 ? null : new File(new File(dataDir, "expression"), rest.substring(0, i));
        if (f == null || !f.isFile() || rest.substring(0, i).contains("..")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        try (ZipFile zip = new ZipFile(f)) {
            ZipEntry e = zip.getEntry(rest.substring(i + 1));
            if (e == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "image/" + rest.substring(rest.lastIndexOf('.') + 1), zip.getInputStream(e).readAllBytes());
            }
        }
    }

    // ---------------------------------------------------------------- shop owners

    /** The shop id of a phone account listed in shop/owners.txt ("tel shop_id" a line), else 0. */
    private long shopId(Account a) {
        File f = new File(dataDir, "shop/owners.txt");
        try {
            for (String line : f.isFile() ? Files.readAllLines(f.toPath()) : new ArrayList<String>()) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length == 2 && cols[0].equals(a.tel)) {
                    return Long.parseLong(cols[1]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    /**
     * A shop owner's hot-style poster: each product of shop/hotstyle.json (the app's product_info
     * keys) as a template, its QR code linking to the item in the owner's shop.
     */
    private Object hotStyle(HttpExchange ex, Account me) {
        long shop = shopId(me);
        if (shop == 0) {
            return fail(NOT_SELLER, "开通好店后可用");
        }
        List<Object> templates = new ArrayList<>();
        try {
            for (com.google.gson.JsonElement e : JsonParser.parseString(text(new File(dataDir, "shop/hotstyle.json"))).getAsJsonArray()) {
                JsonObject product = e.getAsJsonObject();
                product.addProperty("qr_link", base(ex) + "/shop/" + shop + "/item/" + product.remove("id").getAsString());
                templates.add(obj("view_type", "product_info", "product_info", product));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ok(obj("view_templates", templates));
    }

    // ---------------------------------------------------------------- helpers

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
