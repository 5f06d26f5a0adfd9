/*
 * Stand-in for the app's backend server (test code). A small HTTP server on 127.0.0.1 built on the
 * JDK's com.sun.net.httpserver that answers every call the app makes through util.Http.MyHttp
 * from the in-memory state in Store, seeded from stubs/backend/seed.json, and serves the seed
 * images, the uploads and the web pages the app links to. Answers are JSON objects with HTTP 200:
 * error 0 and a readable detail on success, a non-zero error and a Chinese detail otherwise (401
 * when a call needs a user and the Authorization token is missing or unknown).
 *
 * Tests: BackendServer.start(port) ... stop(). Alone: mvn -q test-compile exec:java (port from
 * -Dport, the first argument, or 8787).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store.Article;
import backend.Store.ArticleAction;
import backend.Store.Campaign;
import backend.Store.City;
import backend.Store.Contact;
import backend.Store.Feedback;
import backend.Store.Identity;
import backend.Store.Influence;
import backend.Store.Invite;
import backend.Store.Kol;
import backend.Store.Message;
import backend.Store.Stat;
import backend.Store.Tag;
import backend.Store.Withdrawal;

public class BackendServer {

    public static final int DEFAULT_PORT = 8787;
    public static final Path SEED = Paths.get("stubs", "backend", "seed.json");
    public static final Path IMAGES = Paths.get("stubs", "backend", "images");

    private static final int PAGE_SIZE = 10;
    private static final int DISCOVERY_BATCH = 6;
    private static final int SELECT_SIZE = 10;
    private static final int SEARCH_PAGE_SIZE = 5;
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    /** The whole state; every request holds its lock. */
    public final Store store;

    /** An application error: answered with HTTP 200 and a non-zero error. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    /** A non-JSON answer (image, page, redirect) or a JSON one with another HTTP status. */
    static class Raw {
        int status = HttpURLConnection.HTTP_OK;
        String type;
        byte[] body = new byte[0];
        String location;
    }

    private BackendServer(int port) throws IOException {
        store = new Store(SEED);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the seed in stubs/backend/seed.json. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return base;
    }

    public static void main(String[] args) throws IOException {
        String p = System.getProperty("port");
        if (p == null && args.length > 0) {
            p = args[0];
        }
        BackendServer s = start(p == null ? DEFAULT_PORT : Integer.parseInt(p));
        System.out.println("Backend stand-in listening on " + s.baseUrl());
    }

    // ---- read access for tests (each takes the state's lock)

    private <T> T locked(Supplier<T> read) {
        synchronized (store) {
            return read.get();
        }
    }

    private Kol kol(String mobile) {
        Kol k = store.kolByMobile(mobile);
        if (k == null) {
            throw new IllegalArgumentException("no user with mobile " + mobile);
        }
        return k;
    }

    public Kol userByMobile(String mobile) {
        return locked(() -> store.kolByMobile(mobile));
    }

    /** The kol a raw token (the decoded issue_token the app sends) belongs to. */
    public Kol userByToken(String token) {
        return locked(() -> store.tokens.get(token));
    }

    /** The last SMS code sent to the mobile and not yet used, or null. */
    public String smsCode(String mobile) {
        return locked(() -> store.smsCodes.get(mobile));
    }

    /** Logs the kol in as a login would and returns the raw token (what the app keeps under "token"). */
    public String issueToken(String mobile) {
        return locked(() -> store.issueToken(kol(mobile)));
    }

    public List<Invite> invites(String mobile) {
        return locked(() -> new ArrayList<>(kol(mobile).invites));
    }

    public Invite invite(int id) {
        return locked(() -> store.invites.get(id));
    }

    /** The kol's invite for a campaign, or null. */
    public Invite invite(String mobile, int campaignId) {
        return locked(() -> kol(mobile).inviteFor(store.campaigns.get(campaignId)));
    }

    public Campaign campaign(int id) {
        return locked(() -> store.campaigns.get(id));
    }

    public List<Message> messages(String mobile) {
        return locked(() -> new ArrayList<>(kol(mobile).messages));
    }

    public int unreadCount(String mobile) {
        return locked(() -> kol(mobile).unreadCount());
    }

    public List<ArticleAction> articleActions(String mobile) {
        return locked(() -> new ArrayList<>(kol(mobile).articleActions));
    }

    public List<Identity> identities(String mobile) {
        return locked(() -> new ArrayList<>(kol(mobile).identities));
    }

    public List<Withdrawal> withdrawals(String mobile) {
        return locked(() -> new ArrayList<>(kol(mobile).withdrawals));
    }

    public List<Feedback> feedbacks() {
        return locked(() -> new ArrayList<>(store.feedbacks));
    }

    public Influence influence(String kolUuid) {
        return locked(() -> store.influences.get(kolUuid));
    }

    public List<Tag> tags() {
        return locked(() -> new ArrayList<>(store.tags));
    }

    public List<City> cities() {
        return locked(() -> new ArrayList<>(store.cities));
    }

    public List<Article> articles() {
        return locked(() -> new ArrayList<>(store.articles));
    }

    /** The bytes of an upload, by the file name at the end of its /uploads/ URL. */
    public byte[] upload(String name) {
        return locked(() -> store.uploads.containsKey(name) ? store.uploads.get(name).data : null);
    }

    // ---- operator actions that no app call makes

    /** Reviews an uploaded screenshot (passed or rejected) and tells the kol in a message. */
    public void reviewScreenshot(int inviteId, boolean passed) {
        synchronized (store) {
            Invite inv = store.invites.get(inviteId);
            inv.imgStatus = passed ? "passed" : "rejected";
            store.addMessage(inv.kol, passed ? "screenshot_passed" : "screenshot_rejected", inv.campaign.name,
                    passed ? "您上传的截图已审核通过" : "您上传的截图未通过审核,请重新上传", inv.campaign.brandName,
                    String.valueOf(inv.id));
        }
    }

    /** Settles an invite: its earnings move from expected to withdrawable income. */
    public void settle(int inviteId) {
        synchronized (store) {
            Invite inv = store.invites.get(inviteId);
            if (inv.status.equals("settled")) {
                return;
            }
            inv.status = "settled";
            Kol k = inv.kol;
            k.verifyingIncome = Math.max(0, k.verifyingIncome - inv.earnMoney);
            k.availAmount += inv.earnMoney;
            k.todayIncome += inv.earnMoney;
            store.addMessage(k, "income", "收益到账", inv.campaign.name + "收益" + money(inv.earnMoney) + "元已到账",
                    "系统", String.valueOf(inv.id));
        }
    }

    // ---- HTTP

    private void handle(HttpExchange ex) {
        try {
            Object answer;
            try {
                Request r = new Request(ex);
                synchronized (store) {
                    answer = route(r);
                }
            } catch (ApiError e) {
                answer = error(e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = json(HttpURLConnection.HTTP_INTERNAL_ERROR, error(HttpURLConnection.HTTP_INTERNAL_ERROR, "服务器内部错误"));
            }
            Raw raw = answer instanceof Raw ? (Raw) answer : json(HttpURLConnection.HTTP_OK, answer);
            if (raw.type != null) {
                ex.getResponseHeaders().set("Content-Type", raw.type);
            }
            if (raw.location != null) {
                ex.getResponseHeaders().set("Location", raw.location);
            }
            // No connection is kept for reuse: one kept by the client after a test has stopped this
            // server would fail the next test's first PUT or POST (a body is not sent twice).
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            if (raw.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(raw.body);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Raw json(int status, Object body) {
        Raw raw = new Raw();
        raw.status = status;
        raw.type = "application/json; charset=utf-8";
        raw.body = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        return raw;
    }

    private Object route(Request r) {
        String path = r.path.replaceAll("^/+", "");
        Kol me = r.token == null ? null : store.tokens.get(r.token);
        Matcher m;
        switch (path) {
            case "iplookup/iplookup.php":
                return ipLookup(r);
            case "kol_value":
                return kolValuePage(r);
            case "api/v1/phones/get_code":
                method(r, "GET", "POST");
                return getCode(r);
            case "api/v2/kols/sign_in":
                method(r, "POST", "PUT");
                return signIn(r);
            case "api/v2/kols/oauth_login":
                method(r, "POST");
                return oauthLogin(r);
            case "api/v1/kols/bind_mobile":
                method(r, "PUT", "POST");
                return bindMobile(r, need(me), r.token);
            case "api/v1/kols/update_mobile":
                method(r, "PUT", "POST");
                return updateMobile(r, need(me), r.token);
            case "api/v1/kols/profile":
                method(r, "GET");
                return login(need(me), r.token, "获取成功");
            case "api/v1/kols/update_profile":
                method(r, "PUT", "POST");
                return updateProfile(r, need(me), r.token);
            case "api/v1/kols/upload_avatar":
                method(r, "POST", "PUT");
                return uploadAvatar(r, need(me));
            case "api/v1/kols/primary":
                method(r, "GET");
                return primary(need(me));
            case "api/v1/kols/account":
                method(r, "GET");
                return account(need(me));
            case "api/v1/withdraws/apply":
                method(r, "POST");
                return withdraw(r, need(me));
            case "api/v1/kols/identities":
                method(r, "GET");
                return identities(need(me), "获取成功");
            case "api/v1/kols/identity_bind":
                method(r, "POST");
                return identityBind(r, need(me));
            case "api/v1/kols/identity_unbind":
                method(r, "PUT", "POST");
                return identityUnbind(r, need(me));
            case "api/v1/tags/list":
                method(r, "GET");
                return tagList();
            case "api/v1/cities":
                method(r, "GET");
                return cityList();
            case "api/v1/campaign_invites":
                method(r, "GET");
                return inviteList(r, need(me));
            case "api/v1/messages":
                method(r, "GET");
                return messageList(r, need(me));
            case "api/v2/messages/read_all":
                method(r, "PUT", "POST");
                return readAll(need(me));
            case "api/v2/articles":
                method(r, "GET");
                return articleList(r, need(me));
            case "api/v2/articles/search":
                method(r, "GET");
                return articleSearch(r);
            case "api/v2/articles/action":
                method(r, "PUT", "POST");
                return articleAction(r, need(me));
            case "api/v2/article_actions/collect":
                method(r, "GET");
                return collectList(r, need(me));
            case "api/v2/influences/cal_score":
                method(r, "POST");
                return calScore(r, me);
            case "api/v2/influences/bind_contacts":
                method(r, "POST");
                return bindContacts(r, me);
            case "api/v2/influences/rank":
                method(r, "GET");
                return rank(r, me);
            case "api/v1/feedbacks/create":
                method(r, "POST");
                return feedback(r, me);
            case "api/v1/app_version":
                method(r, "GET");
                return appVersion(r);
            default:
                break;
        }
        if ((m = match("api/v1/campaigns/(\\d+)", path)) != null) {
            method(r, "GET");
            return inviteAnswer(store.inviteOf(need(me), campaign(m.group(1))), "获取成功");
        }
        if ((m = match("api/v1/campaigns/(\\d+)/receive", path)) != null) {
            method(r, "PUT", "POST");
            return receive(need(me), campaign(m.group(1)));
        }
        if ((m = match("api/v1/campaign_invites/(\\d+)", path)) != null) {
            method(r, "GET");
            return inviteAnswer(myInvite(need(me), m.group(1)), "获取成功");
        }
        if ((m = match("api/v1/campaign_invites/(\\d+)/share", path)) != null) {
            method(r, "PUT", "POST");
            return share(myInvite(need(me), m.group(1)));
        }
        if ((m = match("api/v1/campaign_invites/(\\d+)/upload_screenshot", path)) != null) {
            method(r, "PUT", "POST");
            return uploadScreenshot(r, myInvite(need(me), m.group(1)));
        }
        if ((m = match("api/v1/messages/(\\d+)/read", path)) != null) {
            method(r, "PUT", "POST");
            return readMessage(need(me), Integer.parseInt(m.group(1)));
        }
        if ((m = match("api/v2/article_actions/(\\d+)/action", path)) != null) {
            method(r, "PUT", "POST");
            return articleActionById(r, need(me), Integer.parseInt(m.group(1)));
        }
        if ((m = match("images/(.+)", path)) != null) {
            return image(m.group(1));
        }
        if ((m = match("uploads/(.+)", path)) != null) {
            return uploaded(m.group(1));
        }
        if ((m = match("s/([0-9a-f-]+)", path)) != null) {
            return shareLink(m.group(1));
        }
        if ((m = match("articles/share/(\\d+)", path)) != null) {
            return articleShareLink(Integer.parseInt(m.group(1)));
        }
        if ((m = match("pages/campaigns/(\\d+)", path)) != null) {
            Campaign c = campaign(m.group(1));
            return page(c.name, c.brandName, c.description);
        }
        if ((m = match("pages/articles/(.+)", path)) != null) {
            Article a = store.article(m.group(1));
            if (a == null) {
                throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "文章不存在");
            }
            return page(a.title, a.author, a.title);
        }
        return json(HttpURLConnection.HTTP_NOT_FOUND, error(HttpURLConnection.HTTP_NOT_FOUND, "接口不存在"));
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static void method(Request r, String... allowed) {
        if (!Arrays.asList(allowed).contains(r.method)) {
            throw new ApiError(HttpURLConnection.HTTP_BAD_METHOD, "请求方式错误");
        }
    }

    private static Kol need(Kol me) {
        if (me == null) {
            throw new ApiError(HttpURLConnection.HTTP_UNAUTHORIZED, "请先登录");
        }
        return me;
    }

    /** Hands the parameter's value on when it was sent. */
    private static void ifSent(Request r, String name, Consumer<String> set) {
        String v = r.get(name);
        if (v != null) {
            set.accept(v);
        }
    }

    private static String required(Request r, String name, String detail) {
        String v = r.get(name);
        if (v == null) {
            throw new ApiError(422, detail);
        }
        return v;
    }

    // ---- answers

    private static Map<String, Object> ok(String detail) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", 0);
        m.put("detail", detail);
        return m;
    }

    private static Map<String, Object> error(int code, String detail) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", code);
        m.put("detail", detail);
        return m;
    }

    static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f;
    }

    private static String date(long t) {
        return t <= 0 ? "" : dateFormat().format(new java.util.Date(t));
    }

    private static String day(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new java.util.Date(t));
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Absolute URL of a stored image reference (seed file name, uploads/..., or http URL). */
    private String imageUrl(String ref) {
        if (ref == null || ref.isEmpty()) {
            return "";
        }
        if (ref.startsWith("http://") || ref.startsWith("https://")) {
            return ref;
        }
        return ref.startsWith("uploads/") ? base + ref : base + "images/" + ref;
    }

    /** An avatar's URL, the default avatar's when there is none. */
    private String avatarUrl(String ref) {
        return imageUrl(ref.isEmpty() ? "avatar_default.png" : ref);
    }

    private String pageUrl(String ref) {
        return ref.startsWith("http://") || ref.startsWith("https://") ? ref : base + ref;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private Map<String, Object> tagJson(Tag t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", t.name);
        m.put("label", t.label);
        m.put("cover_url", imageUrl(t.cover));
        return m;
    }

    private Map<String, Object> kolJson(Kol k, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("issue_token", Store.encodeToken(token));
        m.put("mobile_number", k.mobile);
        m.put("name", k.name);
        m.put("desc", k.desc);
        m.put("avatar_url", avatarUrl(k.avatarUrl));
        m.put("gender", k.gender);
        m.put("app_city", k.appCity);
        m.put("app_city_label", store.cityLabel(k.appCity));
        List<Object> tags = new ArrayList<>();
        for (String name : k.tags) {
            Tag t = store.tag(name);
            if (t != null) {
                tags.add(tagJson(t));
            }
        }
        m.put("tags", tags);
        m.put("influence_score", k.influenceScore);
        m.put("selected_like_articles", k.selectedLikeArticles);
        m.put("kol_uuid", k.kolUuid);
        m.put("email", k.email);
        m.put("date_of_birthday", k.birthday);
        m.put("alipay_account", k.alipayAccount);
        return m;
    }

    /** A LoginBean answer carrying the complete kol and the given token. */
    private Map<String, Object> login(Kol k, String token, String detail) {
        Map<String, Object> m = ok(detail);
        m.put("kol", kolJson(k, token));
        return m;
    }

    /** [days, hours, minutes, seconds] of a duration, rounded up to whole seconds. */
    private static List<Integer> dhms(long ms) {
        long s = Math.max(0, (ms + 999) / 1000);
        return Arrays.asList((int) (s / 86400), (int) (s % 86400 / 3600), (int) (s % 3600 / 60), (int) (s % 60));
    }

    private Map<String, Object> campaignJson(Campaign c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("name", c.name);
        m.put("description", c.description);
        m.put("brand_name", c.brandName);
        m.put("img_url", imageUrl(c.img));
        m.put("url", pageUrl(c.url));
        m.put("status", c.status);
        m.put("per_budget_type", c.perBudgetType);
        m.put("per_action_budget", c.perActionBudget);
        m.put("budget", c.budget);
        m.put("remain_budget", round2(Math.max(0, c.budget - c.takeBudget)));
        m.put("take_budget", round2(c.takeBudget));
        m.put("start_time", date(c.startTime));
        m.put("deadline", date(c.deadline));
        m.put("interval_time", dhms(c.deadline - System.currentTimeMillis()).subList(0, 3));
        return m;
    }

    private long uploadOpensAt(Invite inv) {
        return inv.approvedAt + store.uploadDelaySeconds * 1000L;
    }

    /** When screenshots of an invite may be uploaded: {start_upload, can_upload}. */
    private boolean[] uploadState(Invite inv) {
        long now = System.currentTimeMillis();
        long opensAt = uploadOpensAt(inv);
        switch (inv.status) {
            case "approved":
                return new boolean[]{now >= opensAt, now >= opensAt};
            case "finished":
                boolean start = now >= opensAt;
                return new boolean[]{start, start && now <= inv.campaign.deadline + store.uploadWindowDays * 86400000L};
            default:
                return new boolean[]{false, false};
        }
    }

    private Map<String, Object> inviteJson(Invite inv) {
        boolean[] up = uploadState(inv);
        long wait = inv.shared() && !up[0] ? uploadOpensAt(inv) - System.currentTimeMillis() : 0;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", inv.id);
        m.put("uuid", inv.uuid);
        m.put("status", inv.status);
        m.put("tag", inv.tag);
        m.put("share_url", inv.uuid.isEmpty() ? "" : base + "s/" + inv.uuid);
        m.put("screenshot", imageUrl(inv.screenshot));
        m.put("img_status", inv.imgStatus);
        m.put("can_upload_screenshot", up[1]);
        m.put("start_upload_screenshot", up[0]);
        m.put("upload_interval_time", dhms(wait));
        m.put("earn_money", round2(inv.earnMoney));
        m.put("avail_click", inv.availClick);
        m.put("approved_at", date(inv.approvedAt));
        m.put("campaign", campaignJson(inv.campaign));
        return m;
    }

    private Map<String, Object> inviteAnswer(Invite inv, String detail) {
        Map<String, Object> m = ok(detail);
        m.put("campaign_invite", inviteJson(inv));
        return m;
    }

    private Map<String, Object> messageStat(Kol k) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("unread_message_count", String.valueOf(k.unreadCount()));
        m.put("new_income", money(k.todayIncome));
        return m;
    }

    private Map<String, Object> messageJson(Message msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", msg.id);
        m.put("message_type", msg.type);
        m.put("name", msg.name);
        m.put("title", msg.title);
        m.put("sender", msg.sender);
        m.put("logo_url", imageUrl(msg.logo));
        m.put("item_id", msg.itemId);
        m.put("is_read", msg.read);
        m.put("created_at", date(msg.createdAt));
        m.put("read_at", msg.read ? date(msg.readAt) : "");
        m.put("url", "");
        m.put("desc", "");
        return m;
    }

    private Map<String, Object> articleJson(Article a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("article_id", a.articleId);
        m.put("article_title", a.title);
        m.put("article_url", pageUrl(a.url));
        m.put("article_avatar_url", imageUrl(a.img));
        m.put("article_author", a.author);
        return m;
    }

    private Map<String, Object> actionJson(ArticleAction a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("article_id", a.articleId);
        m.put("article_title", a.title);
        m.put("article_url", a.url.isEmpty() ? "" : pageUrl(a.url));
        m.put("article_avatar_url", imageUrl(a.avatarUrl));
        m.put("article_author", a.author);
        m.put("look", a.look);
        m.put("like", a.like);
        m.put("collect", a.collect);
        m.put("forward", a.forward);
        m.put("share_url", base + "articles/share/" + a.id);
        return m;
    }

    private Map<String, Object> identityJson(Identity i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("provider", i.provider);
        m.put("uid", i.uid);
        m.put("name", i.name);
        m.put("avatar_url", avatarUrl(i.avatarUrl));
        return m;
    }

    private Map<String, Object> kolValueJson(Influence inf) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", inf.name);
        m.put("avatar_url", avatarUrl(inf.avatarUrl));
        m.put("influence_score", inf.score);
        m.put("influence_level", inf.level);
        m.put("kol_uuid", inf.kolUuid);
        m.put("cal_time", date(inf.calTime));
        return m;
    }

    // ---- login and profile

    private static String mobile(Request r) {
        String mobile = r.get("mobile_number");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            throw new ApiError(1001, "手机号码格式不正确");
        }
        return mobile;
    }

    private Object getCode(Request r) {
        store.newSmsCode(mobile(r));
        return ok("验证码已发送");
    }

    /** The mobile_number, once the code sent to it is checked and used. */
    private String checkedMobile(Request r) {
        String mobile = mobile(r);
        if (!store.useSmsCode(mobile, nz(r.get("code")))) {
            throw new ApiError(1002, "验证码错误");
        }
        return mobile;
    }

    /**
     * Ends a login: keeps the device fields, joins the influence result of the kol_uuid sent (the
     * test taken before logging in) to the kol, and issues a token.
     */
    private Object loggedIn(Request r, Kol k) {
        for (String key : new String[]{"app_platform", "app_version", "device_token", "IMEI", "utm_source"}) {
            ifSent(r, key, v -> k.device.put(key, v));
        }
        String uuid = r.get("kol_uuid");
        if (uuid != null && store.influences.containsKey(uuid)) {
            store.link(store.influences.get(uuid), k);
        }
        return login(k, store.issueToken(k), "登录成功");
    }

    private Object signIn(Request r) {
        String mobile = checkedMobile(r);
        Kol k = store.kolByMobile(mobile);
        return loggedIn(r, k != null ? k : store.registerKol(mobile));
    }

    private Object oauthLogin(Request r) {
        String provider = required(r, "provider", "第三方账号信息不完整");
        String uid = required(r, "uid", "第三方账号信息不完整");
        Kol k = store.kolByIdentity(provider, uid);
        if (k == null) {
            k = store.registerKol("");
            k.name = nz(r.get("name"));
            if (r.get("avatar_url") != null) {
                k.avatarUrl = r.get("avatar_url");
            }
            k.desc = nz(r.get("desc"));
            k.gender = genderOf(r.get("gender"));
        }
        keepIdentity(r, k, provider, uid);
        return loggedIn(r, k);
    }

    private static int genderOf(String g) {
        if (g == null) {
            return 0;
        }
        switch (g.toLowerCase(Locale.ROOT)) {
            case "m": case "1": case "男": case "male":
                return 1;
            case "f": case "2": case "女": case "female":
                return 2;
            default:
                return 0;
        }
    }

    private void keepIdentity(Request r, Kol k, String provider, String uid) {
        Identity id = k.identity(provider, uid);
        if (id == null) {
            id = new Identity();
            id.provider = provider;
            id.uid = uid;
            k.identities.add(id);
        }
        id.token = nz(r.get("token"));
        id.name = nz(r.get("name"));
        id.avatarUrl = nz(r.get("avatar_url"));
        id.desc = nz(r.get("desc"));
        id.url = nz(r.get("url"));
        id.serialParams = nz(r.get("serial_params"));
        for (String key : new String[]{"followers_count", "statuses_count", "registered_at", "verified", "refresh_token",
                "unionid", "province", "city", "gender", "is_vip", "is_yellow_vip"}) {
            if (r.get(key) != null) {
                id.extra.put(key, r.get(key));
            }
        }
    }

    private Object bindMobile(Request r, Kol me, String token) {
        String mobile = checkedMobile(r);
        Kol owner = store.kolByMobile(mobile);
        if (owner == null || owner == me) {
            me.mobile = mobile;
            return login(me, token, "绑定成功");
        }
        // the number has a kol already: this login's accounts move there and the app continues as it
        for (Identity id : me.identities) {
            if (owner.identity(id.provider, id.uid) == null) {
                owner.identities.add(id);
            }
        }
        me.identities.clear();
        store.kols.remove(me);
        store.tokens.values().removeIf(k -> k == me);
        return login(owner, store.issueToken(owner), "绑定成功");
    }

    private Object updateMobile(Request r, Kol me, String token) {
        String mobile = checkedMobile(r);
        Kol owner = store.kolByMobile(mobile);
        if (owner != null && owner != me) {
            throw new ApiError(1003, "该手机号已被其他账号使用");
        }
        me.mobile = mobile;
        return login(me, token, "手机号修改成功");
    }

    private Object updateProfile(Request r, Kol me, String token) {
        String gender = r.get("gender");
        if (gender != null && !gender.matches("[012]")) {
            throw new ApiError(422, "性别参数不正确");
        }
        String appCity = r.get("app_city");
        if (appCity != null && store.cityByNameEn(appCity) == null) {
            throw new ApiError(422, "城市不存在");
        }
        ifSent(r, "name", v -> me.name = v);
        ifSent(r, "desc", v -> me.desc = v);
        ifSent(r, "gender", v -> me.gender = Integer.parseInt(v));
        ifSent(r, "app_city", v -> me.appCity = v);
        ifSent(r, "email", v -> me.email = v);
        ifSent(r, "date_of_birthday", v -> me.birthday = v);
        ifSent(r, "country", v -> me.country = v);
        ifSent(r, "province", v -> me.province = v);
        ifSent(r, "city", v -> me.city = v);
        ifSent(r, "alipay_account", v -> me.alipayAccount = v);
        // tags sent empty clear the list: the tag dialogs send "" when no tag is left selected
        if (r.has("tags")) {
            me.tags.clear();
            for (String name : nz(r.params.get("tags")).split(",")) {
                name = name.trim();
                if (store.tag(name) != null && !me.tags.contains(name)) {
                    me.tags.add(name);
                }
            }
        }
        return login(me, token, "修改成功");
    }

    private Object uploadAvatar(Request r, Kol me) {
        Request.Upload up = r.files.get("avatar");
        if (up == null || up.data.length == 0) {
            throw new ApiError(422, "请选择头像图片");
        }
        me.avatarUrl = "uploads/" + store.storeUpload("avatar", up);
        Influence inf = store.influences.get(me.kolUuid);
        if (inf != null) {
            inf.avatarUrl = me.avatarUrl;
        }
        Map<String, Object> m = ok("头像上传成功");
        m.put("avatar_url", imageUrl(me.avatarUrl));
        return m;
    }

    private Object primary(Kol me) {
        Map<String, Object> kol = new LinkedHashMap<>();
        kol.put("influence_score", me.influenceScore);
        kol.put("waiting_upload_count", String.valueOf(filtered(me, "waiting_upload").size()));
        kol.put("verifying_count", String.valueOf(filtered(me, "verifying").size()));
        kol.put("settled_count", String.valueOf(filtered(me, "completed").size()));
        kol.put("unread_count", String.valueOf(me.unreadCount()));
        kol.put("today_income", money(me.todayIncome));
        Map<String, Object> m = ok("获取成功");
        m.put("kol", kol);
        return m;
    }

    // ---- wallet

    private Object account(Kol me) {
        Map<String, Object> kol = new LinkedHashMap<>();
        kol.put("verifying_income", money(me.verifyingIncome));
        kol.put("total_withdraw", money(me.totalWithdraw));
        kol.put("frozen_amount", money(me.frozenAmount));
        kol.put("avail_amount", money(me.availAmount));
        List<Stat> sorted = new ArrayList<>(me.stats);
        sorted.sort(Comparator.comparingLong(s -> s.date));
        List<Object> stats = new ArrayList<>();
        for (Stat s : sorted) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("date", day(s.date));
            o.put("total_amount", s.totalAmount);
            o.put("count", s.count);
            stats.add(o);
        }
        Map<String, Object> m = ok("获取成功");
        m.put("kol", kol);
        m.put("stats", stats);
        return m;
    }

    private Object withdraw(Request r, Kol me) {
        double credits;
        try {
            credits = Double.parseDouble(required(r, "credits", "请输入提现金额"));
        } catch (NumberFormatException e) {
            throw new ApiError(1005, "提现金额不正确");
        }
        if (credits < 100) {
            throw new ApiError(1005, "提现金额不能少于100元");
        }
        if (credits > me.availAmount) {
            throw new ApiError(1004, "可提现余额不足");
        }
        Withdrawal w = new Withdrawal();
        w.credits = credits;
        w.realName = required(r, "real_name", "请填写真实姓名");
        w.alipayNo = required(r, "alipay_no", "请填写支付宝账号");
        w.remark = nz(r.get("remark"));
        w.time = System.currentTimeMillis();
        me.withdrawals.add(w);
        me.availAmount = round2(me.availAmount - credits);
        me.frozenAmount = round2(me.frozenAmount + credits);
        return ok("提现申请已提交,请等待审核");
    }

    // ---- identities and catalogues

    private Object identities(Kol me, String detail) {
        List<Object> list = new ArrayList<>();
        for (Identity i : me.identities) {
            list.add(identityJson(i));
        }
        Map<String, Object> m = ok(detail);
        m.put("identities", list);
        return m;
    }

    private Object identityBind(Request r, Kol me) {
        String provider = required(r, "provider", "第三方账号信息不完整");
        String uid = required(r, "uid", "第三方账号信息不完整");
        Kol owner = store.kolByIdentity(provider, uid);
        if (owner != null && owner != me) {
            throw new ApiError(1006, "该账号已绑定其他用户");
        }
        keepIdentity(r, me, provider, uid);
        return identities(me, "绑定成功");
    }

    private Object identityUnbind(Request r, Kol me) {
        Identity id = me.identity(null, required(r, "uid", "缺少账号id"));
        if (id == null) {
            throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "未找到该绑定账号");
        }
        me.identities.remove(id);
        return identities(me, "解绑成功");
    }

    private Object tagList() {
        List<Object> list = new ArrayList<>();
        for (Tag t : store.tags) {
            list.add(tagJson(t));
        }
        Map<String, Object> m = ok("获取成功");
        m.put("tags", list);
        return m;
    }

    private Object cityList() {
        List<Object> list = new ArrayList<>();
        for (City c : store.cities) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("name", c.name);
            o.put("name_en", c.nameEn);
            list.add(o);
        }
        Map<String, Object> m = ok("获取成功");
        m.put("cities", list);
        return m;
    }

    // ---- campaigns and invites

    private Campaign campaign(String id) {
        Campaign c = store.campaigns.get(Integer.parseInt(id));
        if (c == null) {
            throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "活动不存在");
        }
        return c;
    }

    private Invite myInvite(Kol me, String id) {
        Invite inv = store.invites.get(Integer.parseInt(id));
        if (inv == null || inv.kol != me) {
            throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "任务不存在");
        }
        return inv;
    }

    private boolean matches(Invite inv, String filter) {
        boolean shared = inv.shared();
        switch (filter) {
            case "all":
                return true;
            case "verifying":
                return shared && !inv.screenshot.isEmpty() && !inv.imgStatus.equals("passed") && !inv.imgStatus.equals("rejected");
            case "waiting_upload":
                boolean[] up = uploadState(inv);
                boolean expired = up[0] && !up[1];
                return shared && (inv.screenshot.isEmpty() || inv.imgStatus.equals("rejected")) && !expired;
            case "completed":
                return inv.status.equals("settled");
            default:
                return inv.status.equals(filter);
        }
    }

    private List<Invite> filtered(Kol me, String filter) {
        List<Invite> list = new ArrayList<>();
        for (Invite inv : me.invites) {
            if (matches(inv, filter)) {
                list.add(inv);
            }
        }
        // newest campaigns first
        list.sort(Comparator.comparingLong((Invite i) -> i.campaign.startTime).reversed()
                .thenComparing(Comparator.comparingInt((Invite i) -> i.id).reversed()));
        return list;
    }

    /** The items of a 1-based page. */
    private static <T> List<T> pageOf(List<T> list, int page, int size) {
        return list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
    }

    private static final List<String> FILTERS = Arrays.asList("all", "pending", "running", "approved", "verifying",
            "waiting_upload", "completed", "settled", "finished", "rejected", "missed");

    private Object inviteList(Request r, Kol me) {
        String filter = r.get("status") == null ? "all" : r.get("status");
        if (!FILTERS.contains(filter)) {
            throw new ApiError(422, "未知的任务状态");
        }
        List<Invite> list = filtered(me, filter);
        String title = r.get("title");
        if (title != null) {
            list.removeIf(i -> !i.campaign.name.contains(title));
        }
        int page = Math.max(1, r.getInt("page", 1));
        List<Object> items = new ArrayList<>();
        for (Invite inv : pageOf(list, page, PAGE_SIZE)) {
            items.add(inviteJson(inv));
        }
        Map<String, Object> m = ok("获取成功");
        m.put("total_pages", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        m.put("current_page", page);
        m.put("campaign_invites", items);
        if ("y".equals(r.get("with_message_stat"))) {
            m.put("message_stat", messageStat(me));
        }
        return m;
    }

    private Object receive(Kol me, Campaign c) {
        Invite inv = store.inviteOf(me, c);
        if (inv.status.equals("pending") && c.status.equals("executing")) {
            inv.status = "running";
        }
        switch (inv.status) {
            case "pending":
                throw new ApiError(1008, "活动未开始");
            case "running":
            case "approved":
            case "finished":
                break;
            default:
                throw new ApiError(1008, "活动已结束");
        }
        if (inv.uuid.isEmpty()) {
            inv.uuid = UUID.randomUUID().toString();
        }
        return inviteAnswer(inv, "领取成功");
    }

    /** Pays the invite's kol for one action of the campaign's kind, while the budget lasts. */
    private static void earn(Invite inv) {
        Campaign c = inv.campaign;
        if (c.budget - c.takeBudget < c.perActionBudget) {
            return;
        }
        c.takeBudget += c.perActionBudget;
        inv.earnMoney += c.perActionBudget;
        inv.kol.verifyingIncome = round2(inv.kol.verifyingIncome + c.perActionBudget);
    }

    private Object share(Invite inv) {
        if (inv.status.equals("running")) {
            if (inv.uuid.isEmpty()) {
                inv.uuid = UUID.randomUUID().toString();
            }
            inv.status = "approved";
            inv.approvedAt = System.currentTimeMillis();
            if (inv.campaign.perBudgetType.equalsIgnoreCase("post")) {
                earn(inv);
            }
        } else if (!inv.shared()) {
            throw new ApiError(1008, "当前任务状态不能分享");
        }
        return inviteAnswer(inv, "分享成功");
    }

    private Object uploadScreenshot(Request r, Invite inv) {
        Request.Upload up = r.files.get("screenshot");
        if (up == null || up.data.length == 0) {
            throw new ApiError(422, "请选择截图");
        }
        if (!inv.shared()) {
            throw new ApiError(1007, "当前任务不能上传截图");
        }
        if (inv.imgStatus.equals("passed")) {
            throw new ApiError(1007, "截图已审核通过,无需重新上传");
        }
        boolean[] state = uploadState(inv);
        if (!state[0]) {
            throw new ApiError(1007, "还未到上传截图的时间");
        }
        if (!state[1]) {
            throw new ApiError(1007, "上传截图时间已过");
        }
        inv.screenshot = "uploads/" + store.storeUpload("screenshot", up);
        inv.imgStatus = "pending";
        Map<String, Object> m = ok("上传截图成功");
        m.put("screenshot_url", imageUrl(inv.screenshot));
        return m;
    }

    /** The link an invite shares: counts the click, pays click campaigns, and goes to the campaign page. */
    private Object shareLink(String uuid) {
        for (Invite inv : store.invites.values()) {
            if (inv.uuid.equals(uuid)) {
                if (inv.status.equals("running") || inv.status.equals("approved")) {
                    inv.availClick++;
                    if (inv.campaign.perBudgetType.equalsIgnoreCase("click")) {
                        earn(inv);
                    }
                }
                return redirect(pageUrl(inv.campaign.url));
            }
        }
        throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "链接不存在");
    }

    // ---- messages

    private Object messageList(Request r, Kol me) {
        String status = r.get("status") == null ? "all" : r.get("status");
        if (!Arrays.asList("all", "unread", "read").contains(status)) {
            throw new ApiError(422, "未知的消息状态");
        }
        List<Message> list = new ArrayList<>();
        for (Message msg : me.messages) {
            if (status.equals("all") || msg.read == status.equals("read")) {
                list.add(msg);
            }
        }
        list.sort(Comparator.comparingLong((Message x) -> x.createdAt).reversed()
                .thenComparing(Comparator.comparingInt((Message x) -> x.id).reversed()));
        List<Object> items = new ArrayList<>();
        for (Message msg : list) {
            items.add(messageJson(msg));
        }
        Map<String, Object> m = ok("获取成功");
        m.put("total_pages", 1);
        m.put("current_page", 1);
        m.put("per_page", items.size());
        m.put("messages", items);
        if ("y".equals(r.get("with_message_stat"))) {
            m.put("message_stat", messageStat(me));
        }
        return m;
    }

    private Object readMessage(Kol me, int id) {
        for (Message msg : me.messages) {
            if (msg.id == id) {
                if (!msg.read) {
                    msg.read = true;
                    msg.readAt = System.currentTimeMillis();
                }
                Map<String, Object> m = ok("已读");
                m.putAll(messageJson(msg));
                return m;
            }
        }
        throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "消息不存在");
    }

    private Object readAll(Kol me) {
        long now = System.currentTimeMillis();
        for (Message msg : me.messages) {
            if (!msg.read) {
                msg.read = true;
                msg.readAt = now;
            }
        }
        return ok("全部已读");
    }

    // ---- articles

    private Object articleList(Request r, Kol me) {
        String type = r.get("type") == null ? "discovery" : r.get("type");
        String title = r.get("title");
        List<Object> items = new ArrayList<>();
        if (type.equals("discovery")) {
            // each call brings the articles this kol has not been sent yet
            for (Article a : store.articles) {
                if (items.size() == DISCOVERY_BATCH) {
                    break;
                }
                if ((title == null || a.title.contains(title)) && me.deliveredArticles.add(a.articleId)) {
                    items.add(articleJson(a));
                }
            }
        } else if (type.equals("select")) {
            // a set of ten, another one on each call
            int n = store.articles.size();
            int from = n == 0 ? 0 : (me.selectRound++ * SELECT_SIZE) % n;
            for (int i = 0; i < Math.min(SELECT_SIZE, n); i++) {
                items.add(articleJson(store.articles.get((from + i) % n)));
            }
        } else {
            throw new ApiError(422, "未知的文章类型");
        }
        Map<String, Object> m = ok("获取成功");
        m.put("articles_count", items.size());
        m.put("articles", items);
        return m;
    }

    private Object articleSearch(Request r) {
        String title = r.get("title");
        if (title == null || title.trim().isEmpty()) {
            throw new ApiError(422, "请输入关键字");
        }
        int page = Math.max(1, r.getInt("page", 1));
        List<Article> found = new ArrayList<>();
        for (Article a : store.articles) {
            if (title == null || a.title.toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT))
                    || a.author.contains(title)) {
                found.add(a);
            }
        }
        List<Object> items = new ArrayList<>();
        for (Article a : pageOf(found, page, SEARCH_PAGE_SIZE)) {
            items.add(articleJson(a));
        }
        Map<String, Object> m = ok(items.isEmpty() ? "没有更多文章了" : "获取成功");
        m.put("articles_count", items.size());
        m.put("articles", items);
        return m;
    }

    /** Applies the action to the kol's record of the article and answers with the record. */
    private Object act(ArticleAction a, String action) {
        switch (action) {
            case "look":
                a.look = true;
                break;
            case "like":
                a.like = !a.like;
                break;
            case "collect":
                a.collect = !a.collect;
                a.collectedAt = a.collect ? System.currentTimeMillis() : 0;
                break;
            case "forward":
                a.forward = true;
                break;
            default:
                throw new ApiError(422, "未知的操作");
        }
        Map<String, Object> m = ok("操作成功");
        m.put("article_action", actionJson(a));
        return m;
    }

    private Object articleAction(Request r, Kol me) {
        String action = required(r, "action", "缺少操作类型");
        String articleId = required(r, "article_id", "缺少文章id");
        ArticleAction a = store.articleAction(me, articleId);
        ifSent(r, "article_title", v -> a.title = v);
        ifSent(r, "article_url", v -> a.url = v);
        ifSent(r, "article_avatar_url", v -> a.avatarUrl = v);
        ifSent(r, "article_author", v -> a.author = v);
        Object answer = act(a, action);
        // collecting on the article-preference screen is how a kol picks liked articles
        if (action.equals("collect")) {
            me.selectedLikeArticles = true;
        }
        return answer;
    }

    private Object articleActionById(Request r, Kol me, int id) {
        ArticleAction a = store.articleActionById(id);
        if (a == null || a.kol != me) {
            throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "文章记录不存在");
        }
        return act(a, required(r, "action", "缺少操作类型"));
    }

    private Object collectList(Request r, Kol me) {
        List<ArticleAction> list = new ArrayList<>();
        String title = r.get("title");
        for (ArticleAction a : me.articleActions) {
            if (a.collect && (title == null || a.title.contains(title))) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((ArticleAction a) -> a.collectedAt).reversed()
                .thenComparing(Comparator.comparingInt((ArticleAction a) -> a.id).reversed()));
        List<Object> items = new ArrayList<>();
        for (ArticleAction a : list) {
            items.add(actionJson(a));
        }
        Map<String, Object> m = ok("获取成功");
        m.put("article_actions", items);
        return m;
    }

    private Object articleShareLink(int id) {
        ArticleAction a = store.articleActionById(id);
        if (a == null || a.url.isEmpty()) {
            throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "链接不存在");
        }
        return redirect(pageUrl(a.url));
    }

    // ---- influence

    private String uuidOf(Request r, Kol me) {
        String uuid = r.get("kol_uuid");
        if (uuid == null && me != null) {
            uuid = me.kolUuid;
        }
        return uuid;
    }

    private Object calScore(Request r, Kol me) {
        String uuid = uuidOf(r, me);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        Influence inf = store.influence(uuid);
        ifSent(r, "kol_city", v -> inf.city = v);
        ifSent(r, "kol_mobile_model", v -> inf.mobileModel = v);
        Kol owner = me != null ? me : store.kolByUuid(uuid);
        if (owner != null) {
            store.link(inf, owner);
        } else {
            store.score(inf);
        }
        List<Object> campaigns = new ArrayList<>();
        for (Campaign c : store.campaigns.values()) {
            if (c.status.equals("executing") && campaigns.size() < 5) {
                campaigns.add(campaignJson(c));
            }
        }
        Map<String, Object> m = ok("计算完成");
        m.put("kol_value", kolValueJson(inf));
        m.put("campaigns", campaigns);
        return m;
    }

    private Object bindContacts(Request r, Kol me) {
        String uuid = uuidOf(r, me);
        if (uuid == null) {
            throw new ApiError(422, "缺少kol_uuid");
        }
        JsonElement contacts;
        try {
            contacts = JsonParser.parseString(required(r, "contacts", "通讯录为空"));
        } catch (RuntimeException e) {
            throw new ApiError(422, "通讯录格式不正确");
        }
        if (!contacts.isJsonArray()) {
            throw new ApiError(422, "通讯录格式不正确");
        }
        Influence inf = store.influence(uuid);
        store.setContacts(inf, contacts.getAsJsonArray());
        store.score(inf);
        Map<String, Object> m = ok("通讯录上传成功");
        m.put("identities", Collections.emptyList());
        m.put("contacts_count", inf.contacts.size());
        return m;
    }

    /** The scored influence result of the kol_uuid. */
    private Influence scored(String uuid) {
        Influence inf = uuid == null ? null : store.influences.get(uuid);
        if (inf == null || inf.score < 0) {
            throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "还没有影响力测试结果");
        }
        return inf;
    }

    private Object rank(Request r, Kol me) {
        Influence inf = scored(uuidOf(r, me));
        List<Map<String, Object>> list = new ArrayList<>();
        int joined = 0;
        for (Contact c : inf.contacts) {
            Kol k = store.kolByMobile(c.mobile);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("name", c.name);
            o.put("mobile", c.mobile);
            o.put("influence_score", k != null && k.influenceScore > 0 ? String.valueOf(k.influenceScore) : "");
            o.put("joined", k != null);
            o.put("invite_status", false);
            if (k != null) {
                joined++;
            }
            list.add(o);
        }
        // joined contacts first, highest score first
        list.sort(Comparator.comparing((Map<String, Object> o) -> !(Boolean) o.get("joined"))
                .thenComparing(o -> -scoreOf((String) o.get("influence_score"))));
        Map<String, Object> m = ok("获取成功");
        m.put("kol_value", kolValueJson(inf));
        m.put("contacts", list);
        m.put("rank_index", String.valueOf(store.rank(inf)));
        m.put("joined_count", joined);
        return m;
    }

    private static int scoreOf(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private Object kolValuePage(Request r) {
        Influence inf = scored(r.get("kol_uuid"));
        String who = inf.name.isEmpty() ? "TA" : inf.name;
        return page(who + "的社交影响力", "影响力 " + inf.score + " · 等级 " + inf.level,
                "在所有测试者中排名第 " + store.rank(inf) + " 位");
    }

    // ---- the rest

    private Object feedback(Request r, Kol me) {
        Feedback f = new Feedback();
        f.content = required(r, "content", "请填写反馈内容");
        f.mobile = me == null ? "" : me.mobile;
        f.params.putAll(r.params);
        Request.Upload up = r.files.get("screenshot");
        if (up != null && up.data.length > 0) {
            f.screenshot = "uploads/" + store.storeUpload("feedback", up);
        }
        f.time = System.currentTimeMillis();
        store.feedbacks.add(f);
        return ok("感谢您的反馈");
    }

    private Object appVersion(Request r) {
        int sent = r.getInt("version_code", -1);
        boolean newer = sent >= 0 && store.versionCode > sent;
        Map<String, Object> m = ok(newer ? "发现新版本" : "已是最新版本");
        m.put("version_name", store.versionName);
        m.put("version_code", store.versionCode);
        m.put("release_note", store.releaseNote);
        m.put("need_update", newer);
        m.put("download_url", "");
        return m;
    }

    private Object ipLookup(Request r) {
        String city = store.ipCities.values().iterator().next();
        for (Map.Entry<String, String> e : store.ipCities.entrySet()) {
            if (r.remoteAddress.startsWith(e.getKey())) {
                city = e.getValue();
                break;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 1);
        m.put("country", "中国");
        m.put("city", city);
        return m;
    }

    private Raw image(String name) {
        if (!FILE_NAME.matcher(name).matches()) {
            throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "图片不存在");
        }
        Path p = IMAGES.resolve(name);
        if (!Files.isRegularFile(p)) {
            return json(HttpURLConnection.HTTP_NOT_FOUND, error(HttpURLConnection.HTTP_NOT_FOUND, "图片不存在"));
        }
        Raw raw = new Raw();
        raw.type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        try {
            raw.body = Files.readAllBytes(p);
        } catch (IOException e) {
            throw new ApiError(HttpURLConnection.HTTP_INTERNAL_ERROR, "图片读取失败");
        }
        return raw;
    }

    private Raw uploaded(String name) {
        Request.Upload u = store.uploads.get(name);
        if (u == null) {
            return json(HttpURLConnection.HTTP_NOT_FOUND, error(HttpURLConnection.HTTP_NOT_FOUND, "文件不存在"));
        }
        Raw raw = new Raw();
        raw.type = u.contentType.startsWith("image/") ? u.contentType
                : name.endsWith(".png") ? "image/png" : "image/jpeg";
        raw.body = u.data;
        return raw;
    }

    private static Raw redirect(String url) {
        Raw raw = new Raw();
        raw.status = HttpURLConnection.HTTP_MOVED_TEMP;
        raw.location = url;
        return raw;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Raw page(String title, String subtitle, String text) {
        Raw raw = new Raw();
        raw.type = "text/html; charset=utf-8";
        raw.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
                + "<h1>" + html(title) + "</h1><h3>" + html(subtitle) + "</h3><p>" + html(text) + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        return raw;
    }
}
