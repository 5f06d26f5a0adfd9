/*
 * Stand-in for the app's backend server (test code): the in-memory state it keeps — kols, SMS
 * codes, tokens, identities, campaigns and invites, messages, wallets, articles and article
 * actions, influence results with contacts, feedback and uploads — seeded from
 * stubs/backend/seed.json. Tests read it through BackendServer's getters or these public fields.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    public static class Tag {
        public String name;
        public String label;
        public String cover;
    }

    public static class City {
        public String name;
        public String nameEn;
        public int weight;
    }

    public static class Identity {
        public String provider;
        public String uid;
        public String token = "";
        public String name;
        public String avatarUrl;
        public String desc = "";
        public String url = "";
        public String serialParams = "";
        /** Every other field the bind or login request carried (followers_count, unionid, ...). */
        public final Map<String, String> extra = new LinkedHashMap<>();
    }

    public static class Stat {
        public long date;
        public double totalAmount;
        public int count;
    }

    public static class Withdrawal {
        public double credits;
        public String realName;
        public String alipayNo;
        public String remark;
        public String status = "pending";
        public long time;
    }

    public static class Message {
        public int id;
        public String type;
        public String name;
        public String title;
        public String sender;
        public String logo;
        public String itemId;
        public boolean read;
        public long createdAt;
        public long readAt;
    }

    public static class Campaign {
        public int id;
        public String name;
        public String description;
        public String brandName;
        public String img;
        public String url;
        /** pending, agreed, rejected, executing, executed or settled. */
        public String status;
        public String perBudgetType;
        public double perActionBudget;
        public double budget;
        public double takeBudget;
        public long startTime;
        public long deadline;
    }

    public static class Invite {
        public int id;
        public Kol kol;
        public Campaign campaign;
        /** pending, running, approved, rejected, finished, settled or missed. */
        public String status;
        public String tag = "";
        /** Empty until the campaign is received. */
        public String uuid = "";
        /** Image URL of the uploaded screenshot, empty when none. */
        public String screenshot = "";
        public String imgStatus = "";
        public double earnMoney;
        public int availClick;
        /** When the invite was shared (status approved), 0 when not yet. */
        public long approvedAt;

        /** Shared: approved, or finished after the share. */
        boolean shared() {
            return status.equals("approved") || status.equals("finished");
        }
    }

    public static class Article {
        public String articleId;
        public String title;
        public String url;
        public String img;
        public String author;
    }

    public static class ArticleAction {
        public int id;
        public Kol kol;
        public String articleId;
        public String title = "";
        public String url = "";
        public String avatarUrl = "";
        public String author = "";
        public boolean look;
        public boolean like;
        public boolean collect;
        public boolean forward;
        /** When collect was last turned on. */
        public long collectedAt;
    }

    public static class Contact {
        public String name;
        public String mobile;
    }

    public static class Influence {
        public String kolUuid;
        public int score = -1;
        public String level = "";
        public long calTime;
        public String name = "";
        public String avatarUrl = "";
        public String city = "";
        public String mobileModel = "";
        public final List<Contact> contacts = new ArrayList<>();
    }

    public static class Feedback {
        /** Mobile of the kol who sent it, empty when not logged in. */
        public String mobile;
        public String content;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The attached screenshot ("uploads/<name>"), null when none was sent. */
        public String screenshot;
        public long time;
    }

    public static class Kol {
        public int id;
        public String mobile = "";
        public String name = "";
        public String desc = "";
        public String avatarUrl = "";
        /** 0 unset, 1 male, 2 female. */
        public int gender;
        /** City name_en, empty when unset. */
        public String appCity = "";
        /** Tag names. */
        public final List<String> tags = new ArrayList<>();
        /** -1 = not tested. */
        public int influenceScore = -1;
        public boolean selectedLikeArticles;
        public String kolUuid = "";
        public String email = "";
        public String birthday = "";
        public String country = "";
        public String province = "";
        public String city = "";
        public String alipayAccount = "";
        /** Device and channel fields of the logins (app_platform, app_version, device_token, IMEI, utm_source). */
        public final Map<String, String> device = new LinkedHashMap<>();
        public double availAmount;
        public double frozenAmount;
        public double totalWithdraw;
        public double verifyingIncome;
        public double todayIncome;
        public final List<Stat> stats = new ArrayList<>();
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
        public final List<Identity> identities = new ArrayList<>();
        public final List<Invite> invites = new ArrayList<>();
        public final List<ArticleAction> articleActions = new ArrayList<>();
        /** Discovery articles already sent to this kol. */
        public final Set<String> deliveredArticles = new LinkedHashSet<>();
        /** How many times the article-preference set was asked for. */
        public int selectRound;

        public int unreadCount() {
            int n = 0;
            for (Message m : messages) {
                if (!m.read) {
                    n++;
                }
            }
            return n;
        }

        public Identity identity(String provider, String uid) {
            for (Identity i : identities) {
                if (i.uid.equals(uid) && (provider == null || i.provider.equals(provider))) {
                    return i;
                }
            }
            return null;
        }

        public Invite inviteFor(Campaign c) {
            for (Invite i : invites) {
                if (i.campaign == c) {
                    return i;
                }
            }
            return null;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern RELATIVE = Pattern.compile("([+-])((?:\\d+[dhms])+)");
    private static final Pattern UNIT = Pattern.compile("(\\d+)([dhms])");

    public final long startTime = System.currentTimeMillis();
    public final List<Kol> kols = new ArrayList<>();
    public final Map<String, Kol> tokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Tag> tags = new ArrayList<>();
    public final List<City> cities = new ArrayList<>();
    public final Map<Integer, Campaign> campaigns = new LinkedHashMap<>();
    public final Map<Integer, Invite> invites = new LinkedHashMap<>();
    public final List<Article> articles = new ArrayList<>();
    public final Map<String, Influence> influences = new LinkedHashMap<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** Uploaded files by name, served under /uploads/. */
    public final Map<String, Request.Upload> uploads = new HashMap<>();
    public final Map<String, String> ipCities = new LinkedHashMap<>();
    public final Map<String, Integer> mobileModels = new LinkedHashMap<>();
    public String versionName = "";
    public int versionCode;
    public String releaseNote = "";
    /** Upload of a screenshot opens this many seconds after the share. */
    public int uploadDelaySeconds;
    /** After a campaign ends, screenshots can be uploaded for this many days. */
    public int uploadWindowDays;

    private int nextKolId = 1;
    private int nextInviteId = 1;
    private int nextMessageId = 1;
    private int nextActionId = 1;
    private int nextUploadId = 1;

    Store(Path seed) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject version = root.getAsJsonObject("app_version");
        versionName = str(version, "version_name");
        versionCode = version.get("version_code").getAsInt();
        releaseNote = str(version, "release_note");
        uploadDelaySeconds = root.get("upload_delay_minutes").getAsInt() * 60;
        uploadWindowDays = root.get("upload_window_days").getAsInt();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("ip_cities").entrySet()) {
            ipCities.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("mobile_models").entrySet()) {
            mobileModels.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsInt());
        }
        for (JsonElement e : root.getAsJsonArray("tags")) {
            JsonObject o = e.getAsJsonObject();
            Tag t = new Tag();
            t.name = str(o, "name");
            t.label = str(o, "label");
            t.cover = str(o, "cover");
            tags.add(t);
        }
        for (JsonElement e : root.getAsJsonArray("cities")) {
            JsonObject o = e.getAsJsonObject();
            City c = new City();
            c.name = str(o, "name");
            c.nameEn = str(o, "name_en");
            c.weight = o.get("weight").getAsInt();
            cities.add(c);
        }
        for (JsonElement e : root.getAsJsonArray("campaigns")) {
            JsonObject o = e.getAsJsonObject();
            Campaign c = new Campaign();
            c.id = o.get("id").getAsInt();
            c.name = str(o, "name");
            c.brandName = str(o, "brand_name");
            c.description = str(o, "description");
            c.img = str(o, "img");
            c.url = o.has("url") ? str(o, "url") : "pages/campaigns/" + c.id;
            c.status = str(o, "status");
            c.perBudgetType = str(o, "per_budget_type");
            c.perActionBudget = o.get("per_action_budget").getAsDouble();
            c.budget = o.get("budget").getAsDouble();
            c.takeBudget = o.get("take_budget").getAsDouble();
            c.startTime = time(str(o, "start_time"));
            c.deadline = time(str(o, "deadline"));
            campaigns.put(c.id, c);
        }
        for (JsonElement e : root.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.articleId = str(o, "article_id");
            a.title = str(o, "title");
            a.author = str(o, "author");
            a.img = str(o, "img");
            a.url = o.has("url") ? str(o, "url") : "pages/articles/" + a.articleId;
            articles.add(a);
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            loadUser(e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("influences")) {
            JsonObject o = e.getAsJsonObject();
            Influence inf = influence(str(o, "kol_uuid"));
            inf.name = str(o, "name");
            inf.avatarUrl = str(o, "avatar");
            inf.city = str(o, "city");
            inf.mobileModel = str(o, "mobile_model");
            setContacts(inf, o.getAsJsonArray("contacts"));
        }
        // scored once every kol is known, since joined contacts count
        for (Influence inf : influences.values()) {
            Kol k = kolByUuid(inf.kolUuid);
            if (k != null) {
                link(inf, k);
            } else {
                score(inf);
            }
        }
    }

    private void loadUser(JsonObject o) {
        Kol k = newKol(str(o, "mobile"));
        k.name = str(o, "name");
        k.avatarUrl = str(o, "avatar");
        k.gender = o.get("gender").getAsInt();
        k.appCity = str(o, "city");
        k.desc = str(o, "desc");
        for (JsonElement t : o.getAsJsonArray("tags")) {
            k.tags.add(t.getAsString());
        }
        k.selectedLikeArticles = o.get("selected_like_articles").getAsBoolean();
        k.kolUuid = str(o, "kol_uuid");
        for (JsonElement e : o.getAsJsonArray("identities")) {
            JsonObject io = e.getAsJsonObject();
            Identity id = new Identity();
            id.provider = str(io, "provider");
            id.uid = str(io, "uid");
            id.name = str(io, "name");
            id.avatarUrl = str(io, "avatar");
            k.identities.add(id);
        }
        JsonObject w = o.getAsJsonObject("wallet");
        k.availAmount = w.get("avail_amount").getAsDouble();
        k.frozenAmount = w.get("frozen_amount").getAsDouble();
        k.totalWithdraw = w.get("total_withdraw").getAsDouble();
        k.verifyingIncome = w.get("verifying_income").getAsDouble();
        k.todayIncome = w.get("today_income").getAsDouble();
        for (JsonElement e : o.getAsJsonArray("stats")) {
            JsonObject so = e.getAsJsonObject();
            Stat s = new Stat();
            s.date = time(str(so, "date"));
            s.totalAmount = so.get("total_amount").getAsDouble();
            s.count = so.get("count").getAsInt();
            k.stats.add(s);
        }
        for (JsonElement e : o.getAsJsonArray("invites")) {
            JsonObject io = e.getAsJsonObject();
            Invite inv = newInvite(k, campaigns.get(io.get("campaign").getAsInt()), str(io, "status"));
            inv.tag = str(io, "tag");
            if (io.has("received") && io.get("received").getAsBoolean()) {
                inv.uuid = UUID.randomUUID().toString();
            }
            if (io.has("approved_at")) {
                inv.approvedAt = time(str(io, "approved_at"));
            }
            if (io.has("avail_click")) {
                inv.availClick = io.get("avail_click").getAsInt();
            }
            if (io.has("earn_money")) {
                inv.earnMoney = io.get("earn_money").getAsDouble();
            }
            if (io.has("screenshot")) {
                inv.screenshot = str(io, "screenshot");
                inv.imgStatus = str(io, "img_status");
            }
        }
        for (JsonElement e : o.getAsJsonArray("messages")) {
            JsonObject mo = e.getAsJsonObject();
            String type = str(mo, "type");
            String itemId = str(mo, "item_id");
            if (mo.has("campaign")) {
                Campaign c = campaigns.get(mo.get("campaign").getAsInt());
                // income and screenshot messages name the invite, the others the campaign
                boolean namesInvite = type.equals("income") || type.startsWith("screenshot_");
                itemId = String.valueOf(namesInvite ? k.inviteFor(c).id : c.id);
            }
            Message m = addMessage(k, type, str(mo, "name"), str(mo, "title"), str(mo, "sender"), itemId);
            m.createdAt = time(str(mo, "created_at"));
            m.read = mo.get("read").getAsBoolean();
            if (m.read) {
                m.readAt = m.createdAt;
            }
        }
        for (JsonElement e : o.getAsJsonArray("article_actions")) {
            JsonObject ao = e.getAsJsonObject();
            ArticleAction a = articleAction(k, str(ao, "article_id"));
            a.look = bool(ao, "look");
            a.like = bool(ao, "like");
            a.collect = bool(ao, "collect");
            a.collectedAt = a.collect ? startTime : 0;
        }
        if (o.get("tested").getAsBoolean()) {
            Influence inf = influence(k.kolUuid);
            inf.city = cityLabel(k.appCity);
            inf.mobileModel = str(o, "mobile_model");
            if (o.has("contacts")) {
                setContacts(inf, o.getAsJsonArray("contacts"));
            }
        }
    }

    // ---- kols and tokens

    Kol newKol(String mobile) {
        Kol k = new Kol();
        k.id = nextKolId++;
        k.mobile = mobile == null ? "" : mobile;
        k.kolUuid = UUID.randomUUID().toString();
        kols.add(k);
        return k;
    }

    /** A new kol from a login: invited to every campaign that runs or is about to. */
    Kol registerKol(String mobile) {
        Kol k = newKol(mobile);
        k.avatarUrl = "avatar_default.png";
        k.name = mobile == null || mobile.length() < 4 ? "" : "用户" + mobile.substring(mobile.length() - 4);
        for (Campaign c : campaigns.values()) {
            if (c.status.equals("executing") || c.status.equals("agreed") || c.status.equals("pending")) {
                newInvite(k, c, inviteStatusFor(c));
            }
        }
        return k;
    }

    public Kol kolByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (Kol k : kols) {
            if (mobile.equals(k.mobile)) {
                return k;
            }
        }
        return null;
    }

    public Kol kolByIdentity(String provider, String uid) {
        for (Kol k : kols) {
            if (k.identity(provider, uid) != null) {
                return k;
            }
        }
        return null;
    }

    /** Issues a new token for the kol and returns it (the raw token the app sends back). */
    public String issueToken(Kol k) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, k);
        return token;
    }

    static String encodeToken(String token) {
        return Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
    }

    String newSmsCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** Checks and consumes the code sent to the mobile. */
    boolean useSmsCode(String mobile, String code) {
        String kept = smsCodes.get(mobile);
        if (kept != null && kept.equals(code)) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    // ---- campaigns, invites, messages

    Invite newInvite(Kol k, Campaign c, String status) {
        Invite inv = new Invite();
        inv.id = nextInviteId++;
        inv.kol = k;
        inv.campaign = c;
        inv.status = status;
        invites.put(inv.id, inv);
        k.invites.add(inv);
        return inv;
    }

    /** The kol's invite for the campaign, made when the kol has none. */
    Invite inviteOf(Kol k, Campaign c) {
        Invite inv = k.inviteFor(c);
        return inv != null ? inv : newInvite(k, c, inviteStatusFor(c));
    }

    /** The status a kol's invite starts with, from the campaign's own status. */
    private static String inviteStatusFor(Campaign c) {
        switch (c.status) {
            case "executing":
                return "running";
            case "pending":
            case "agreed":
                return "pending";
            default:
                return "missed";
        }
    }

    public Message addMessage(Kol k, String type, String name, String title, String sender, String itemId) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.type = type;
        m.name = name;
        m.title = title;
        m.sender = sender;
        m.logo = "logo.png";
        m.itemId = itemId == null ? "" : itemId;
        m.createdAt = System.currentTimeMillis();
        k.messages.add(m);
        return m;
    }

    // ---- articles

    Article article(String articleId) {
        for (Article a : articles) {
            if (a.articleId.equals(articleId)) {
                return a;
            }
        }
        return null;
    }

    /** The kol's action record for an article, created from the catalogue when new. */
    ArticleAction articleAction(Kol k, String articleId) {
        for (ArticleAction a : k.articleActions) {
            if (a.articleId.equals(articleId)) {
                return a;
            }
        }
        ArticleAction a = new ArticleAction();
        a.id = nextActionId++;
        a.kol = k;
        a.articleId = articleId;
        Article art = article(articleId);
        if (art != null) {
            a.title = art.title;
            a.url = art.url;
            a.avatarUrl = art.img;
            a.author = art.author;
        }
        k.articleActions.add(a);
        return a;
    }

    ArticleAction articleActionById(int id) {
        for (Kol k : kols) {
            for (ArticleAction a : k.articleActions) {
                if (a.id == id) {
                    return a;
                }
            }
        }
        return null;
    }

    // ---- influence

    Influence influence(String kolUuid) {
        Influence inf = influences.get(kolUuid);
        if (inf == null) {
            inf = new Influence();
            inf.kolUuid = kolUuid;
            influences.put(kolUuid, inf);
        }
        return inf;
    }

    void setContacts(Influence inf, JsonArray list) {
        inf.contacts.clear();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String mobile = str(o, "mobile");
            if (mobile.isEmpty() || !seen.add(mobile)) {
                continue;
            }
            Contact c = new Contact();
            c.mobile = mobile;
            c.name = str(o, "name");
            inf.contacts.add(c);
        }
    }

    /** The kol whose kol_uuid this is, if any. */
    Kol kolByUuid(String kolUuid) {
        for (Kol k : kols) {
            if (kolUuid.equals(k.kolUuid)) {
                return k;
            }
        }
        return null;
    }

    /** Joins a result to a kol: the kol takes its kol_uuid and score, the result the kol's name and avatar. */
    void link(Influence inf, Kol k) {
        k.kolUuid = inf.kolUuid;
        inf.name = k.name;
        inf.avatarUrl = k.avatarUrl;
        score(inf);
    }

    /**
     * Computes the score (350..1000) from what is known of the kol_uuid: the city, the phone
     * model, the uploaded contacts (more for those who joined), and the linked kol's third-party
     * accounts.
     */
    void score(Influence inf) {
        int s = 350;
        City city = cityByName(inf.city);
        s += city != null ? city.weight : (inf.city.isEmpty() ? 0 : 50);
        String model = inf.mobileModel.toLowerCase(Locale.ROOT);
        if (!model.isEmpty()) {
            int m = 50;
            for (Map.Entry<String, Integer> e : mobileModels.entrySet()) {
                if (model.contains(e.getKey())) {
                    m = e.getValue();
                    break;
                }
            }
            s += m;
        }
        int joined = 0;
        for (Contact c : inf.contacts) {
            if (kolByMobile(c.mobile) != null) {
                joined++;
            }
        }
        s += Math.min(200, inf.contacts.size() * 6) + Math.min(150, joined * 15);
        Kol k = kolByUuid(inf.kolUuid);
        if (k != null) {
            s += 25 * k.identities.size();
        }
        inf.score = Math.max(350, Math.min(1000, s));
        inf.level = inf.score >= 900 ? "S" : inf.score >= 750 ? "A" : inf.score >= 600 ? "B" : inf.score >= 450 ? "C" : "D";
        inf.calTime = System.currentTimeMillis();
        if (k != null) {
            k.influenceScore = inf.score;
        }
    }

    /** 1-based position of the result among all scored kol_uuids, highest score first. */
    int rank(Influence inf) {
        int r = 1;
        for (Influence o : influences.values()) {
            if (o != inf && o.score > inf.score) {
                r++;
            }
        }
        return r;
    }

    // ---- catalogues

    City cityByName(String name) {
        for (City c : cities) {
            if (name.startsWith(c.name)) {
                return c;
            }
        }
        return null;
    }

    City cityByNameEn(String nameEn) {
        for (City c : cities) {
            if (c.nameEn.equals(nameEn)) {
                return c;
            }
        }
        return null;
    }

    String cityLabel(String nameEn) {
        City c = cityByNameEn(nameEn);
        return c == null ? "" : c.name;
    }

    Tag tag(String name) {
        for (Tag t : tags) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    String storeUpload(String prefix, Request.Upload up) {
        String ext = up.filename != null && up.filename.lastIndexOf('.') > 0
                ? up.filename.substring(up.filename.lastIndexOf('.')).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "")
                : ".jpg";
        String name = prefix + "_" + (nextUploadId++) + ext;
        uploads.put(name, up);
        return name;
    }

    // ---- seed helpers

    /** Parses an absolute yyyy-MM-dd'T'HH:mm:ssZ time or one relative to the start (-2d, +3d4h, 0). */
    long time(String s) {
        if (s == null || s.isEmpty() || s.equals("0")) {
            return startTime;
        }
        Matcher m = RELATIVE.matcher(s);
        if (m.matches()) {
            long ms = 0;
            Matcher u = UNIT.matcher(m.group(2));
            while (u.find()) {
                long n = Long.parseLong(u.group(1));
                switch (u.group(2)) {
                    case "d": ms += n * 86400000L; break;
                    case "h": ms += n * 3600000L; break;
                    case "m": ms += n * 60000L; break;
                    default: ms += n * 1000L; break;
                }
            }
            return startTime + (m.group(1).equals("-") ? -ms : ms);
        }
        try {
            return BackendServer.dateFormat().parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad time in seed: " + s);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
