/*
 * Answers the cloud's REST paths on a loopback port from maps held in memory, and every request
 * runs under this object's one lock. So requests are served one at a time, and all users, devices,
 * tokens and files are gone once close stops the server, unlike the cloud service it imitates.
 */
package com.lannedex.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (stubs/hosts) for the IoT cloud's REST server, on a loopback HTTP server (JDK
 * com.sun.net.httpserver) at an ephemeral port. It answers the paths of ApplicationApiProxy,
 * PluginApiProxy, the SDK's Java-HTTP branch (XLinkHttpProxy) and the app's GatewayApi from what it
 * was sent and what it holds: the users it registered (passwords, tokens, properties, codes it
 * "mailed"), the devices it knows and who subscribed them, shares, homes, messages, files, and
 * plain collections for the rest. Errors go as {"error":{"code":N,"msg":"..."}} with the HTTP
 * status of the code's first three digits (4001007 wrong password -> 400, 4041011 unknown user ->
 * 404, 4031021 expired Access-Token -> 403), as XLinkRestfulError and XLinkErrorCodeHelper parse
 * them; a request that only succeeds is answered 204 with no body.
 * <pre>
 *   CloudHost cloud = CloudHost.start();
 *   XLinkApiConfig.getInstance().setServerUrl(cloud.url());  // or XLinkConfig.Builder.setApiServer(cloud.url(), cloud.port())
 *   XLinkApiConfig.getInstance().setServerPort(cloud.port()); // cloud.baseUrl() = "http://127.0.0.1:port"
 *   int id = cloud.addDevice("pid", "AABBCCDDEEFF");           // a device the cloud knows
 *   cloud.setOnline(id, true);                                 // connected to the cloud (listed online)
 *   cloud.addDataPoint("pid", 0, "power", 1);                  // the product's data-point template
 *   cloud.users(); cloud.user("a@b.example"); cloud.devices(); cloud.device(id); cloud.subscribers(id);
 *   cloud.sentCode("a@b.example");    // last code mailed / texted to an address (activation, captcha, reset)
 *   cloud.userOf(accessToken);        // user id of a live token (e.g. for an MQTT side), 0 if none
 *   cloud.expireTokens();             // every issued Access-Token now answers 403 4031021
 *   cloud.hold("apk", "{...}"); cloud.held("apk");  // items of a plain collection (apk, splashwnd,
 *                                     // firmware, alert/DEVICE, message/USER, PLUGINPATH/feedback, ...)
 *   cloud.on("GET", "/v2/x/(\\d+)", CloudHost.Auth.USER, req -> ...);  // add a route (tried first)
 *   cloud.close();
 * </pre>
 */
public final class CloudHost implements Closeable {

    /** Which token a route needs in the Access-Token header. */
    public enum Auth { NONE, USER, PLUGIN }

    /** A route's work: a JsonElement is answered as JSON, a String as text, byte[] as bytes, null as 204. */
    public interface Handler {
        Object handle(Req req);
    }

    /** A request as a handler sees it. */
    public static final class Req {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query;
        public final byte[] body;
        /** The user of the Access-Token (USER and PLUGIN routes), else 0. */
        public final int uid;

        Req(String method, Matcher path, Map<String, String> query, byte[] body, int uid) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.uid = uid;
        }

        public String group(int i) {
            return path.group(i);
        }

        public int intGroup(int i) {
            return Integer.parseInt(path.group(i));
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonElement json() {
            return body.length == 0 ? JsonNull.INSTANCE : JsonParser.parseString(text());
        }

        public JsonObject obj() {
            JsonElement e = json();
            if (!e.isJsonObject()) {
                throw new Fail(4001001, "a JSON object is required");
            }
            return e.getAsJsonObject();
        }
    }

    /** Thrown by a handler: answered as the server's error body (none when the message is null). */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Auth auth;
        final Handler handler;

        Route(String method, String regex, Auth auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final int SOURCE_SHARE = 2, SOURCE_QR_CODE = 3, SOURCE_MANUALLY = 5;

    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1000, nextDeviceId = 100000;

    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<Integer, JsonObject> properties = new HashMap<>();
    private final Map<Integer, Integer> listVersions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> refreshes = new HashMap<>();
    /** authorize string (the MQTT client id) -> user id */
    private final Map<String, Integer> authorizes = new HashMap<>();
    private final Set<String> expired = new HashSet<>();
    private final Map<String, JsonObject> pluginTokens = new HashMap<>();

    private final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    /** device id -> user id -> the subscription (role, source, authority, from_id, info). */
    private final Map<Integer, Map<Integer, JsonObject>> subs = new HashMap<>();
    private final Map<Integer, JsonObject> values = new HashMap<>();
    private final Map<String, JsonArray> templates = new HashMap<>();
    private final Map<String, JsonObject> shares = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Plain collections: name -> id -> item. */
    private final Map<String, Map<String, JsonObject>> store = new HashMap<>();

    private CloudHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        userRoutes();
        deviceRoutes();
        homeRoutes();
        otherRoutes();
        server.start();
    }

    public static CloudHost start() throws IOException {
        return new CloudHost();
    }

    public String url() {
        return "http://127.0.0.1";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return url() + ":" + port();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Adds a route, tried before the built-in ones; regex groups reach the handler as req.group(n). */
    public void on(String method, String regex, Auth auth, Handler handler) {
        routes.add(0, new Route(method, regex, auth, handler));
    }

    // ------------------------------------------------------------------ what it holds

    public synchronized List<JsonObject> users() {
        return copies(users.values());
    }

    /** The user registered with this e-mail or phone, or null. */
    public synchronized JsonObject user(String account) {
        JsonObject u = find(account);
        return u == null ? null : u.deepCopy();
    }

    public synchronized List<JsonObject> devices() {
        return copies(devices.values());
    }

    public synchronized JsonObject device(int deviceId) {
        JsonObject d = devices.get(deviceId);
        return d == null ? null : d.deepCopy();
    }

    /** User id -> subscription (role 0 admin / 1 user, source, authority, info) of a device. */
    public synchronized Map<Integer, JsonObject> subscribers(int deviceId) {
        Map<Integer, JsonObject> out = new LinkedHashMap<>();
        for (Map.Entry<Integer, JsonObject> e : subsOf(deviceId).entrySet()) {
            out.put(e.getKey(), e.getValue().deepCopy());
        }
        return out;
    }

    /** Adds a device of a product (the one already known with that MAC is kept); returns its id. */
    public synchronized int addDevice(String productId, String mac) {
        for (JsonObject d : devices.values()) {
            if (productId.equals(str(d, "product_id")) && mac.equalsIgnoreCase(str(d, "mac"))) {
                return d.get("id").getAsInt();
            }
        }
        int id = nextDeviceId++;
        devices.put(id, o("id", id, "product_id", productId, "mac", mac, "name", "device_" + id, "sn", mac,
                "access_key", 0, "firmware_version", 1, "mcu_version", 1, "is_active", true, "active_date", now(),
                "is_online", false, "create_time", now()));
        values.put(id, new JsonObject());
        return id;
    }

    /** Marks a device online or offline, as its own cloud connection would (the device lists' is_online). */
    public synchronized void setOnline(int deviceId, boolean online) {
        devices.get(deviceId).addProperty("is_online", online);
    }

    /** Adds a data point to a product's template (type as DataPointType's value, e.g. 1 boolean). */
    public synchronized void addDataPoint(String productId, int index, String name, int type) {
        template(productId).add(o("id", newId(), "name", name, "index", index, "type", type, "min", 0, "max", 255,
                "is_write", true, "is_read", true, "source", 1));
    }

    /** The last code sent to an e-mail address or phone, or null. */
    public synchronized String sentCode(String address) {
        return codes.get(address);
    }

    public synchronized int userOf(String accessToken) {
        Integer uid = accessToken == null || expired.contains(accessToken) ? null : tokens.get(accessToken);
        return uid == null ? 0 : uid;
    }

    /** User id of an authorize string the login handed out (the MQTT side's client id), 0 if none. */
    public synchronized int userOfAuthorize(String authorize) {
        Integer uid = authorize == null ? null : authorizes.get(authorize);
        return uid == null ? 0 : uid;
    }

    /** Registers an activated user with an e-mail and password; returns the user id. */
    public synchronized int addUser(String email, String password) {
        return id(newUser(o("email", email, "password", password, "nickname", email.split("@")[0])));
    }

    /** Subscribes a user to a device (as its admin when the first), as a manual add does. */
    public synchronized void subscribe(int uid, int deviceId) {
        subscribe(uid, deviceId, SOURCE_MANUALLY, "RW", 0);
    }

    public synchronized void expireTokens() {
        expired.addAll(tokens.keySet());
    }

    /** Adds an item (JSON object) to a plain collection and returns it with its id. */
    public synchronized JsonObject hold(String collection, String json) {
        return add(collection, JsonParser.parseString(json).getAsJsonObject()).deepCopy();
    }

    public synchronized List<JsonObject> held(String collection) {
        return copies(coll(collection).values());
    }

    // ------------------------------------------------------------------ users and accounts

    private void userRoutes() {
        add("POST", "/v2/user_register", Auth.NONE, this::register);
        add("POST", "/v2/user_email_activate", Auth.NONE, r -> {
            JsonObject b = r.obj();
            JsonObject u = existing(str(b, "email"));
            checkCode(str(b, "email"), str(b, "verifycode"));
            u.addProperty("is_vaild", true);
            return null;
        });
        add("POST", "/v2/user_register/captcha", Auth.NONE, r -> captcha(str(r.obj(), "phone")));
        add("POST", "/v2/user_register/verifycode", Auth.NONE, r -> {
            JsonObject b = r.obj();
            if (find(str(b, "phone")) != null) {
                throw new Fail(4001005, "phone registered");
            }
            checkCode(str(b, "phone"), str(b, "captcha"));
            sendCode(str(b, "phone"));
            return null;
        });
        add("POST", "/v2/user/password/captcha", Auth.NONE, r -> {
            existing(account(r.obj()));
            return captcha(account(r.obj()));
        });
        add("POST", "/v2/user/password/forgot", Auth.NONE, r -> {
            JsonObject b = r.obj();
            String account = account(b);
            existing(account);
            if (b.has("captcha")) {
                checkCode(account, str(b, "captcha"));
            }
            sendCode(account);
            return null;
        });
        add("POST", "/v2/user/password/foundback", Auth.NONE, r -> {
            JsonObject b = r.obj();
            JsonObject u = existing(account(b));
            checkCode(account(b), str(b, "verifycode"));
            setPassword(u, required(b, "new_password"));
            return null;
        });
        add("POST", "/v2/user/verifycode/verify", Auth.NONE, r -> {
            JsonObject b = r.obj();
            checkCode(str(b, "phone"), str(b, "verifycode"));
            return o("verifycode", sendCode(str(b, "phone")));
        });
        add("GET", "/v2/user/(\\d+)/open_info", Auth.NONE, r -> {
            JsonObject u = userOrFail(r.intGroup(1));
            return o("user_id", u.get("id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"));
        });
        add("POST", "/v2/user_auth", Auth.NONE, r -> {
            JsonObject b = r.obj();
            JsonObject u = existing(account(b));
            checkPassword(u, str(b, "password"));
            return issue(id(u));
        });
        add("POST", "/v2/user_auth_third(_abroad)?", Auth.NONE, r -> {
            JsonObject b = r.obj();
            String field = openIdField(b);
            JsonObject u = byField(field, required(b, "open_id"));
            if (u == null) {
                u = newUser(b);
                u.addProperty(field, str(b, "open_id"));
                u.addProperty("passwd_inited", false);
            }
            return issue(id(u));
        });
        add("POST", "/v2/user/token/refresh", Auth.NONE, r -> {
            String old = refreshes.remove(str(r.obj(), "refresh_token"));
            if (old == null) {
                throw new Fail(4001010, "refresh token error");
            }
            expired.remove(old);
            return issue(tokens.remove(old));
        });
        // The captcha "image" here is only the code's digits, sent back as plain text. A real
        // captcha URL serves a picture, so a client in this stub can read the code straight off
        // this response.
        add("GET", "/captcha/(\\d+)", Auth.NONE, r -> r.group(1));

        add("PUT", "/v2/user/password/reset", Auth.USER, r -> {
            JsonObject b = r.obj();
            JsonObject u = users.get(r.uid);
            checkPassword(u, str(b, "old_password"));
            setPassword(u, required(b, "new_password"));
            return null;
        });
        add("POST", "/v2/user/avatar/upload", Auth.USER, r -> {
            String url = saveFile(r.body, o("file_name", "avatar." + r.query.get("avatarType"), "owner", r.uid));
            users.get(r.uid).addProperty("avatar", url);
            return o("url", url);
        });
        add("GET", "/v2/user/(\\d+)", Auth.USER, r -> me(r).deepCopy());
        add("PUT", "/v2/user/(\\d+)", Auth.USER, r -> {
            JsonObject u = me(r);
            for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                if (e.getKey().matches("nickname|avatar|age|gender|country|province|city|remark|tags")) {
                    u.add(e.getKey(), e.getValue());
                }
            }
            return null;
        });
        add("PUT", "/v2/user/(\\d+)/(email|phone)", Auth.USER, r -> {
            JsonObject u = me(r);
            JsonObject b = r.obj();
            String account = required(b, r.group(2));
            checkPassword(u, str(b, "password"));
            if (find(account) != null) {
                throw new Fail("email".equals(r.group(2)) ? 4001006 : 4001005, r.group(2) + " registered");
            }
            checkCode(account, str(b, "verifycode"));
            u.addProperty(r.group(2), account);
            u.addProperty("is_vaild", true);
            return null;
        });
        add("POST", "/v2/user/(\\d+)/(email_captcha|phone/sms_captcha)", Auth.USER, r -> {
            me(r);
            return captcha(account(r.obj()));
        });
        add("POST", "/v2/user/(\\d+)/(email_verifycode|phone/sms_verifycode)", Auth.USER, r -> {
            me(r);
            checkCode(account(r.obj()), str(r.obj(), "captcha"));
            sendCode(account(r.obj()));
            return null;
        });
        add("POST", "/v2/user/(\\d+)/client_info", Auth.USER, r -> {
            me(r);
            coll("client_info").put(String.valueOf(r.uid), r.obj());
            return null;
        });
        add("POST", "/v2/user/(\\d+)/init_phone", Auth.USER, r -> {
            JsonObject u = me(r);
            JsonObject b = r.obj();
            String phone = required(b, "phone");
            if (find(phone) != null) {
                throw new Fail(4001094, "phone registered");
            }
            checkCode(phone, str(b, "verifycode"));
            u.addProperty("phone", phone);
            if (b.has("nickname")) {
                u.add("nickname", b.get("nickname"));
            }
            if (b.has("password")) {
                setPassword(u, str(b, "password"));
            }
            return null;
        });
        add("POST", "/v2/user/(\\d+)/init_pwd", Auth.USER, r -> {
            JsonObject u = me(r);
            if (u.get("passwd_inited").getAsBoolean()) {
                throw new Fail(4001001, "password already set");
            }
            setPassword(u, required(r.obj(), "password"));
            return null;
        });
        add("POST", "/v2/user/(\\d+)/bind_third(_foreign)?", Auth.USER, r -> {
            JsonObject u = me(r);
            String field = openIdField(r.obj());
            JsonObject other = byField(field, required(r.obj(), "open_id"));
            if (other != null && other != u) {
                throw new Fail(4001125, "open id taken by another account");
            }
            u.addProperty(field, str(r.obj(), "open_id"));
            return null;
        });
        add("POST", "/v2/user/(\\d+)/unbind_third", Auth.USER, r -> {
            me(r).remove(openIdField(r.obj()));
            return null;
        });
        add("POST", "/v2/user/(\\d+)/gcm/(register|unregister)", Auth.USER, r -> {
            me(r);
            JsonObject b = r.obj();
            if ("register".equals(r.group(2))) {
                b.addProperty("id", required(b, "app_id"));
                coll("gcm/" + r.uid).put(str(b, "app_id"), b);
            } else {
                coll("gcm/" + r.uid).remove(str(b, "app_id"));
            }
            return null;
        });

        add("POST", "/v2/user/(\\d+)/property", Auth.USER, r -> {
            me(r);
            for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                propertiesOf(r.uid).add(e.getKey(), e.getValue());
            }
            return null;
        });
        add("PUT", "/v2/user/(\\d+)/property", Auth.USER, r -> {
            me(r);
            properties.put(r.uid, r.obj());
            return null;
        });
        add("GET", "/v2/user/(\\d+)/property", Auth.USER, r -> {
            me(r);
            return propertiesOf(r.uid).toString();
        });
        add("GET|DELETE", "/v2/user/(\\d+)/property/([^/]+)", Auth.USER, r -> {
            me(r);
            JsonElement value = propertiesOf(r.uid).get(r.group(2));
            if (value == null) {
                throw new Fail(4041012, "user property not exists");
            }
            if ("DELETE".equals(r.method)) {
                propertiesOf(r.uid).remove(r.group(2));
                return null;
            }
            return o(r.group(2), value).toString();
        });

        add("POST", "/v2/user/(\\d+)/messages(/p2p|/broadcast)?", Auth.USER, r -> {
            me(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : coll("message/" + r.uid).values()) {
                int type = m.get("type").getAsInt();
                if (r.group(2) == null || (type == 4) == "/p2p".equals(r.group(2)) && (type == 3) == "/broadcast".equals(r.group(2))) {
                    found.add(m);
                }
            }
            return page(found, r.obj());
        });
        add("POST", "/v2/user/(\\d+)/send_message", Auth.USER, r -> {
            me(r);
            int receiver = r.obj().get("receiver").getAsInt();
            userOrFail(receiver);
            JsonArray to = new JsonArray();
            to.add(String.valueOf(receiver));
            add("message/" + receiver, o("from", String.valueOf(r.uid), "to", to, "type", 4, "notify_type", 1,
                    "content", str(r.obj(), "content"), "create_date", now(), "is_read", false));
            return null;
        });
        add("POST", "/v2/user/(\\d+)/message_(read|delete)", Auth.USER, r -> {
            me(r);
            for (JsonElement id : r.json().getAsJsonArray()) {
                JsonObject m = coll("message/" + r.uid).get(id.getAsString());
                if (m != null && "read".equals(r.group(2))) {
                    m.addProperty("is_read", true);
                } else if (m != null) {
                    coll("message/" + r.uid).remove(id.getAsString());
                }
            }
            return null;
        });
        add("POST", "/v2/user/(\\d+)/message/(not_disturb|setting)", Auth.USER, r -> {
            JsonObject u = me(r);
            JsonObject setting = u.has("setting") ? u.getAsJsonObject("setting") : new JsonObject();
            if ("not_disturb".equals(r.group(2))) {
                setting.add("message", r.json());
            } else {
                setting.add("message", r.obj().get("setting"));
                setting.add("message_inform", r.obj().get("inform"));
            }
            u.add("setting", setting);
            return null;
        });
    }

    private Object register(Req r) {
        JsonObject b = r.obj();
        String email = str(b, "email"), phone = str(b, "phone");
        required(b, "password");
        if (email == null && phone == null) {
            throw new Fail(4001002, "email or phone is required");
        }
        if (find(email != null ? email : phone) != null) {
            throw new Fail(email != null ? 4001006 : 4001005, "account registered");
        }
        if (email == null) {
            checkCode(phone, str(b, "verifycode"));
        }
        JsonObject u = newUser(b);
        u.addProperty("is_vaild", email == null);
        if (email != null) {
            sendCode(email);
        }
        return email != null ? o("email", email) : o("phone", phone);
    }

    private JsonObject newUser(JsonObject b) {
        int id = nextUserId++;
        JsonObject u = o("id", id, "email", b.get("email"), "phone", b.get("phone"), "phone_zone", b.get("phone_zone"),
                "nickname", b.has("nickname") ? b.get("nickname") : b.get("name"), "corp_id", b.get("corp_id"),
                "source", b.has("source") ? b.get("source") : new JsonPrimitive(2), "status", 1, "create_date", now(),
                "passwd_inited", true, "is_vaild", true, "region_id", 1);
        users.put(id, u);
        passwords.put(id, str(b, "password"));
        return u;
    }

    private JsonObject issue(int uid) {
        String access = newId(), refresh = newId(), authorize = newId();
        tokens.put(access, uid);
        refreshes.put(refresh, access);
        authorizes.put(authorize, uid);
        // The reply says expire_in 7200, but nothing in this stub ever expires a token with time.
        // An Access-Token stays valid until expireTokens marks it expired or a refresh replaces
        // it.
        return o("user_id", uid, "access_token", access, "refresh_token", refresh, "expire_in", 7200, "authorize", authorize);
    }

    private JsonObject captcha(String address) {
        return o("url", baseUrl() + "/captcha/" + sendCode(address));
    }

    private String sendCode(String address) {
        if (address == null) {
            throw new Fail(4001002, "email or phone is required");
        }
        // The code is only stored for sentCode and for checkCode to compare against. Nothing is
        // mailed or texted to the address, as the cloud would do. A new request for the same
        // address overwrites the code that was pending.
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(address, code);
        return code;
    }

    private void checkCode(String address, String code) {
        boolean email = address != null && address.contains("@");
        String sent = address == null ? null : codes.get(address);
        if (sent == null) {
            throw new Fail(email ? 4001028 : 4001003, "verify code not requested");
        }
        if (!sent.equals(code)) {
            throw new Fail(email ? 4001029 : 4001004, "verify code error");
        }
        codes.remove(address);
    }

    private void checkPassword(JsonObject u, String password) {
        if (passwords.get(id(u)) == null || !passwords.get(id(u)).equals(password)) {
            throw new Fail(4001007, "password error");
        }
    }

    private void setPassword(JsonObject u, String password) {
        passwords.put(id(u), password);
        u.addProperty("passwd_inited", true);
    }

    private JsonObject find(String account) {
        if (account != null) {
            for (JsonObject u : users.values()) {
                if (account.equalsIgnoreCase(str(u, "email")) || account.equals(str(u, "phone"))) {
                    return u;
                }
            }
        }
        return null;
    }

    private JsonObject existing(String account) {
        JsonObject u = find(account);
        if (u == null) {
            throw new Fail(4041011, "user not exists");
        }
        return u;
    }

    private JsonObject userOrFail(int uid) {
        JsonObject u = users.get(uid);
        if (u == null) {
            throw new Fail(4041011, "user not exists");
        }
        return u;
    }

    /** The user of the path's first group, which must be the token's user. */
    private JsonObject me(Req r) {
        if (r.intGroup(1) != r.uid) {
            throw new Fail(4031001, "no access to user " + r.group(1));
        }
        return users.get(r.uid);
    }

    private JsonObject byField(String field, String value) {
        for (JsonObject u : users.values()) {
            if (value.equals(str(u, field))) {
                return u;
            }
        }
        return null;
    }

    /** The user field for a third-party open id, by UserSource value (4 WeChat, 5 QQ, 6 Weibo). */
    private static String openIdField(JsonObject b) {
        int source = b.has("source") ? b.get("source").getAsInt() : 10;
        return source == 4 ? "wx_open_id" : source == 5 ? "qq_open_id" : source == 6 ? "wb_open_id" : "other_open_id";
    }

    private static String account(JsonObject b) {
        return str(b, "email") != null ? str(b, "email") : str(b, "phone");
    }

    private JsonObject propertiesOf(int uid) {
        return properties.computeIfAbsent(uid, k -> new JsonObject());
    }

    // ------------------------------------------------------------------ devices, data points, shares

    private void deviceRoutes() {
        add("POST", "/v2/user/(\\d+)/(register_device|subscribe_bluetooth)", Auth.USER, r -> {
            me(r);
            JsonObject b = r.obj();
            int id = addDevice(required(b, "product_id"), required(b, "mac"));
            JsonObject d = devices.get(id);
            for (String key : new String[]{"name", "access_key", "firmware_version", "firmware_mod", "mcu_version", "mcu_mod"}) {
                if (b.has(key)) {
                    d.add(key, b.get(key));
                }
            }
            subscribe(r.uid, id, SOURCE_MANUALLY, "RW", 0);
            if ("subscribe_bluetooth".equals(r.group(2))) {
                return null;
            }
            JsonObject out = d.deepCopy();
            out.addProperty("device_id", id);
            return out;
        });
        add("POST", "/v2/user/(\\d+)/unsubscribe", Auth.USER, r -> {
            me(r);
            int id = r.obj().get("device_id").getAsInt();
            sub(r.uid, id);
            subsOf(id).remove(r.uid);
            bump(r.uid);
            return ""; // 200 with an empty body: the SDK's XLinkRemoveDeviceTask takes no body as a failure
        });
        add("GET", "/v2/user/(\\d+)/subscribe/devices", Auth.USER, r -> {
            me(r);
            JsonArray list = new JsonArray();
            for (JsonObject d : devices.values()) {
                JsonObject s = subsOf(id(d)).get(r.uid);
                if (s != null) {
                    JsonObject item = d.deepCopy();
                    for (String key : new String[]{"role", "source", "authority", "subscribe_date"}) {
                        item.add(key, s.get(key));
                    }
                    list.add(item);
                }
            }
            Integer version = listVersions.get(r.uid);
            return o("list", list, "version", version == null ? 0 : version);
        });
        // PUT (ApplicationApiProxy) and DELETE (the SDK's Java-HTTP branch) remove the keys sent
        add("GET|POST|PUT|DELETE", "/v2/user/(\\d+)/subscribe/info/(\\d+)", Auth.USER, r -> {
            me(r);
            JsonObject info = sub(r.uid, r.intGroup(2)).getAsJsonObject("info");
            if (r.method.matches("PUT|DELETE")) {
                for (JsonElement key : r.json().getAsJsonArray()) {
                    info.remove(key.getAsString());
                }
                return null;
            }
            if ("POST".equals(r.method)) {
                for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                    info.add(e.getKey(), e.getValue());
                }
            }
            return o("device_id", r.intGroup(2), "info", info.deepCopy());
        });
        add("POST", "/v2/user/(\\d+)/subscribe/infos", Auth.USER, r -> {
            me(r);
            JsonArray list = new JsonArray();
            for (JsonElement id : r.obj().getAsJsonArray("device_list")) {
                JsonObject s = subsOf(id.getAsInt()).get(r.uid);
                if (s != null && s.getAsJsonObject("info").size() > 0) {
                    list.add(o("device_id", id.getAsInt(), "info", s.get("info").deepCopy()));
                }
            }
            return o("count", String.valueOf(list.size()), "list", list);
        });
        add("GET", "/v2/user/(\\d+)/subscribe_users", Auth.USER, r -> {
            me(r);
            int id = Integer.parseInt(r.query.get("device_id"));
            sub(r.uid, id);
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<Integer, JsonObject> e : subsOf(id).entrySet()) {
                list.add(o("user_id", e.getKey(), "from_id", e.getValue().get("from_id"),
                        "nickname", users.get(e.getKey()).get("nickname"), "role", e.getValue().get("role")));
            }
            return listOf(list, list.size());
        });
        add("POST", "/v2/user/(\\d+)/qrcode_subscribe", Auth.USER, r -> {
            me(r);
            List<String> fields = java.util.Arrays.asList(required(r.obj(), "qrcode").split("%"));
            for (JsonObject d : devices.values()) {
                if (fields.get(0).equals(str(d, "product_id")) && (fields.contains(str(d, "sn")) || fields.contains(str(d, "mac")))) {
                    subscribe(r.uid, id(d), SOURCE_QR_CODE, "RW", 0);
                    return o("id", id(d), "product_id", d.get("product_id"), "sn", d.get("sn"), "mac", d.get("mac"),
                            "custom_property", new JsonObject());
                }
            }
            throw new Fail(4041008, "device not exists");
        });
        // Only the request body is filed in the "upgrade" collection. No device is contacted, and
        // its firmware_version or mcu_version stays the same.
        add("POST", "/v2/upgrade/device", Auth.USER, r -> {
            sub(r.uid, r.obj().get("device_id").getAsInt());
            add("upgrade", r.obj());
            return null;
        });
        add("POST", "/v2/upgrade/device/newest_version", Auth.USER, r -> {
            JsonObject b = r.obj();
            sub(r.uid, b.get("device_id").getAsInt());
            JsonObject d = devices.get(b.get("device_id").getAsInt());
            int current = d.get("mcu".equals(str(b, "type")) ? "mcu_version" : "firmware_version").getAsInt(), newest = current;
            String description = "";
            for (JsonObject f : coll("firmware").values()) {
                if (str(d, "product_id").equals(str(f, "product_id")) && f.get("version").getAsInt() > newest
                        && ("mcu".equals(str(b, "type")) == "mcu".equals(str(f, "type")))) {
                    newest = f.get("version").getAsInt();
                    description = str(f, "description");
                }
            }
            return o("current", String.valueOf(current), "newest", String.valueOf(newest), "description", description);
        });

        add("POST", "/v2/share/device", Auth.USER, r -> {
            JsonObject b = r.obj();
            int id = b.get("device_id").getAsInt();
            sub(r.uid, id);
            String mode = str(b, "mode");
            JsonObject to = null;
            if (!"qrcode".equals(mode)) {
                to = b.has("user_id") && b.get("user_id").getAsInt() > 0 ? users.get(b.get("user_id").getAsInt()) : find(str(b, "user"));
                if (to == null) {
                    throw new Fail(4041011, "user not exists");
                }
            }
            JsonObject me = users.get(r.uid);
            String code = newId();
            shares.put(code, o("id", newId(), "invite_code", code, "device_id", id, "from_id", r.uid,
                    "from_name", me.get("nickname"), "from_user", account(me), "user_id", to == null ? 0 : id(to),
                    "to_user", to == null ? null : account(to), "to_name", to == null ? null : to.get("nickname"),
                    "gen_date", now(), "expire_date", Instant.now().plusSeconds(b.has("expire") ? b.get("expire").getAsLong() : 7200).toString(),
                    "share_mode", mode, "extend", b.get("extend"), "state", "pending",
                    "authority", b.has("authority") ? b.get("authority") : new JsonPrimitive("RW"), "visible", 1));
            return o("invite_code", code);
        });
        add("GET", "/v2/share/device/list", Auth.USER, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject s : sharesOf(r.uid)) {
                list.add(s);
            }
            return list;
        });
        add("POST", "/v2/share/device/list", Auth.USER, r -> page(sharesOf(r.uid), r.obj()));
        add("POST", "/v2/share/device/(accept|deny|cancel)", Auth.USER, r -> {
            JsonObject s = shares.get(str(r.obj(), "invite_code"));
            if (s == null) {
                throw new Fail(4041018, "share not exists");
            }
            String action = r.group(1);
            boolean mine = "cancel".equals(action) ? s.get("from_id").getAsInt() == r.uid
                    : s.get("user_id").getAsInt() == r.uid || "qrcode".equals(str(s, "share_mode"));
            if (!mine) {
                throw new Fail(4031001, "not your share");
            }
            if ("cancel".equals(str(s, "state"))) {
                throw new Fail(4031008, "share canceled");
            }
            if ("pending".equals(str(s, "state")) && Instant.parse(str(s, "expire_date")).isBefore(Instant.now())) {
                s.addProperty("state", "overtime");
                throw new Fail(4031012, "share expired");
            }
            if (!"pending".equals(str(s, "state"))) {
                throw new Fail(4001218, "share not pending");
            }
            if ("accept".equals(action)) {
                subscribe(r.uid, s.get("device_id").getAsInt(), SOURCE_SHARE, str(s, "authority"), s.get("from_id").getAsInt());
                s.addProperty("user_id", r.uid);
            }
            s.addProperty("state", action);
            s.addProperty(action + "_date", now());
            return null;
        });
        add("DELETE", "/v2/share/device/delete/(.+)", Auth.USER, r -> {
            for (String code : r.group(1).split(",")) {
                JsonObject s = shares.get(code);
                if (s != null && (s.get("from_id").getAsInt() == r.uid || s.get("user_id").getAsInt() == r.uid)) {
                    shares.remove(code);
                }
            }
            return null;
        });

        add("GET", "/v2/product/([^/]+)/datapoints", Auth.USER, r -> {
            product(r.group(1));
            return template(r.group(1)).deepCopy();
        });
        add("GET", "/v2/product/([^/]+)/property", Auth.USER, r -> {
            product(r.group(1));
            return coll("product_property").containsKey(r.group(1)) ? coll("product_property").get(r.group(1)).toString() : "{}";
        });
        add("GET|POST", "/v2/product/([^/]+)/device/(\\d+)/property", Auth.USER, r -> {
            JsonObject p = extra(r, "device_property");
            if ("POST".equals(r.method)) {
                for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                    p.add(e.getKey(), e.getValue());
                }
                return null;
            }
            return p.toString();
        });
        add("GET|PUT", "/v2/product/([^/]+)/device/(\\d+)/geography", Auth.USER, r -> {
            JsonObject g = extra(r, "geography");
            if ("PUT".equals(r.method)) {
                for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                    g.add(e.getKey(), e.getValue());
                }
                g.addProperty("update_time", now());
                return null;
            }
            JsonObject out = g.deepCopy();
            out.addProperty("device_id", r.intGroup(2));
            return out;
        });
        add("PUT", "/v2/product/([^/]+)/device/(\\d+)", Auth.USER, r -> {
            JsonObject d = deviceOf(r);
            for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                if (e.getKey().matches("name|sn")) {
                    d.add(e.getKey(), e.getValue());
                }
            }
            return d.deepCopy();
        });
        add("POST", "/v2/product/([^/]+)/device/(\\d+)/snapshot", Auth.USER, r -> {
            deviceOf(r);
            JsonObject b = r.obj();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : coll("snapshot/" + r.group(2)).values()) {
                long at = Instant.parse(str(s, "snapshot_date")).toEpochMilli();
                JsonObject date = b.has("date") ? b.getAsJsonObject("date") : null;
                if (date == null || at >= date.get("begin").getAsLong() && at <= date.get("end").getAsLong()) {
                    found.add(s);
                }
            }
            JsonObject query = o("offset", b.get("offset"), "limit", b.has("limit") && b.get("limit").getAsInt() > 0 ? b.get("limit") : null);
            if (b.has("sort_by_date")) {
                query.add("order", o("snapshot_date", b.get("sort_by_date")));
            }
            return page(found, query);
        });
        add("POST", "/v2/product/([^/]+)/device/(\\d+)/snapshot_statistic", Auth.USER, r -> statistic(r, deviceOf(r)));
        add("POST", "/v2/product/([^/]+)/device/(\\d+)/alert_logs", Auth.USER, r -> {
            deviceOf(r);
            return page(coll("alert/" + r.group(2)).values(), r.obj());
        });
        add("GET", "/v2/product/([^/]+)/v_device/(\\d+)", Auth.USER, r -> {
            JsonObject d = deviceOf(r);
            JsonObject v = values.get(id(d)).deepCopy();
            v.addProperty("device_id", id(d));
            v.add("online", d.get("is_online"));
            v.addProperty("online_count", d.get("is_online").getAsBoolean() ? 1 : 0);
            return v;
        });
        // No device ever receives the command. Each written value goes at once into the device's
        // stored values, under its index as the key, and a snapshot is filed. So the next v_device
        // read, or a snapshot query, shows the new value at once.
        add("POST", "/v2/device/command/(\\d+)/datapoint", Auth.USER, r -> {
            int id = r.intGroup(1);
            if (!str(sub(r.uid, id), "authority").contains("W")) {
                throw new Fail(4031001, "no write access to device " + id);
            }
            JsonObject v = values.get(id);
            for (JsonElement c : r.obj().getAsJsonArray("command")) {
                v.add(c.getAsJsonObject().get("index").getAsString(), c.getAsJsonObject().get("value"));
            }
            JsonObject snapshot = v.deepCopy();
            snapshot.addProperty("device_id", id);
            snapshot.add("online", devices.get(id).get("is_online"));
            snapshot.addProperty("last_update", now());
            snapshot.addProperty("snapshot_date", now());
            add("snapshot/" + id, snapshot).add("_id", snapshot.get("id"));
            return null;
        });
    }

    private void subscribe(int uid, int deviceId, int source, String authority, int fromId) {
        Map<Integer, JsonObject> s = subsOf(deviceId);
        if (!s.containsKey(uid)) {
            s.put(uid, o("role", s.isEmpty() ? 0 : 1, "source", source, "authority", authority, "from_id", fromId,
                    "subscribe_date", now(), "info", new JsonObject()));
            bump(uid);
        }
    }

    private void bump(int uid) {
        Integer v = listVersions.get(uid);
        listVersions.put(uid, v == null ? 1 : v + 1);
    }

    private Map<Integer, JsonObject> subsOf(int deviceId) {
        return subs.computeIfAbsent(deviceId, k -> new LinkedHashMap<>());
    }

    /** The user's subscription of a device; fails when the device is unknown or not subscribed. */
    private JsonObject sub(int uid, int deviceId) {
        if (!devices.containsKey(deviceId)) {
            throw new Fail(4041008, "device not exists");
        }
        JsonObject s = subsOf(deviceId).get(uid);
        if (s == null) {
            throw new Fail(4001034, "device not subscribed");
        }
        return s;
    }

    /** The device of /v2/product/{pid}/device/{id}: known, of that product, subscribed by the user. */
    private JsonObject deviceOf(Req r) {
        sub(r.uid, r.intGroup(2));
        JsonObject d = devices.get(r.intGroup(2));
        if (!r.group(1).equals(str(d, "product_id"))) {
            throw new Fail(4041008, "device not exists in product " + r.group(1));
        }
        return d;
    }

    private JsonObject extra(Req r, String kind) {
        deviceOf(r);
        return coll(kind).computeIfAbsent(r.group(2), k -> new JsonObject());
    }

    private void product(String productId) {
        if (templates.containsKey(productId)) {
            return;
        }
        for (JsonObject d : devices.values()) {
            if (productId.equals(str(d, "product_id"))) {
                return;
            }
        }
        throw new Fail(4041005, "product not exists");
    }

    private JsonArray template(String productId) {
        return templates.computeIfAbsent(productId, k -> new JsonArray());
    }

    private List<JsonObject> sharesOf(int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : shares.values()) {
            if (s.get("from_id").getAsInt() == uid || s.get("user_id").getAsInt() == uid) {
                out.add(s);
            }
        }
        return out;
    }

    /** One data point of the device's snapshots reduced (StatisticMode 1 max, 2 min, 3 avg, 4 sum) per time slot. */
    private JsonObject statistic(Req r, JsonObject device) {
        JsonObject b = r.obj();
        String index = b.get("index").getAsString();
        int mode = b.get("mode").getAsInt(), fineness = b.has("fineness") ? b.get("fineness").getAsInt() : 2;
        Map<String, List<Double>> slots = new TreeMap<>();
        for (JsonObject s : coll("snapshot/" + id(device)).values()) {
            Instant at = Instant.parse(str(s, "snapshot_date"));
            if (!s.has(index) || b.has("begin_time") && at.isBefore(Instant.parse(str(b, "begin_time")))
                    || b.has("end_time") && at.isAfter(Instant.parse(str(b, "end_time")))) {
                continue;
            }
            ZonedDateTime t = at.atZone(ZoneOffset.UTC).truncatedTo(fineness == 1 ? ChronoUnit.HOURS : ChronoUnit.DAYS);
            t = fineness == 3 ? t.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                    : fineness == 4 ? t.withDayOfMonth(1) : fineness == 5 ? t.withDayOfYear(1) : t;
            String key = t.toInstant().toString();
            slots.computeIfAbsent(key, k -> new ArrayList<>()).add(s.get(index).getAsDouble());
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<Double>> e : slots.entrySet()) {
            double max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY, sum = 0;
            for (double v : e.getValue()) {
                max = Math.max(max, v);
                min = Math.min(min, v);
                sum += v;
            }
            list.add(o("time", e.getKey(), "value", mode == 1 ? max : mode == 2 ? min : mode == 3 ? sum / e.getValue().size() : sum));
        }
        return o("list", list);
    }

    // ------------------------------------------------------------------ homes

    private void homeRoutes() {
        add("POST", "/v2/home", Auth.USER, r -> {
            JsonArray members = new JsonArray();
            members.add(o("user_id", r.uid, "role", 1));
            return add("home", o("name", str(r.obj(), "name"), "creator", r.uid, "user_list", members,
                    "device_list", new JsonArray(), "property", new JsonObject(), "update_time", now(), "version", "1")).deepCopy();
        });
        add("GET", "/v2/homes", Auth.USER, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject h : coll("home").values()) {
                if (member(h, r.uid) != null) {
                    JsonObject home = h.deepCopy();
                    for (JsonElement m : home.getAsJsonArray("user_list")) {
                        JsonObject u = users.get(m.getAsJsonObject().get("user_id").getAsInt());
                        m.getAsJsonObject().add("nickname", u.get("nickname"));
                        m.getAsJsonObject().add("avatar", u.get("avatar"));
                        m.getAsJsonObject().add("phone", u.get("phone"));
                    }
                    list.add(home);
                }
            }
            return listOf(list, list.size());
        });
        add("PUT|DELETE", "/v2/home/(\\w+)", Auth.USER, r -> {
            JsonObject h = home(r, true);
            if ("PUT".equals(r.method)) {
                h.add("name", r.obj().get("name"));
                h.addProperty("update_time", now());
            } else if (h.get("creator").getAsInt() == r.uid) {
                coll("home").remove(r.group(1));
            } else {
                throw new Fail(4031001, "only the creator deletes a home");
            }
            return null;
        });
        add("GET|POST", "/v2/home/(\\w+)/property", Auth.USER, r -> {
            JsonObject p = home(r, false).getAsJsonObject("property");
            if ("GET".equals(r.method)) {
                return p.deepCopy();
            }
            for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                p.add(e.getKey(), e.getValue());
            }
            return null;
        });
        add("PUT|DELETE", "/v2/home/(\\w+)/user/(\\d+)", Auth.USER, r -> {
            JsonObject h = home(r, "PUT".equals(r.method) || r.intGroup(2) != r.uid);
            JsonObject m = member(h, r.intGroup(2));
            if (m == null) {
                throw new Fail(4041011, "user not in home");
            }
            if ("PUT".equals(r.method)) {
                for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                    m.add(e.getKey(), e.getValue());
                }
            } else {
                h.getAsJsonArray("user_list").remove(m);
            }
            return null;
        });
        add("GET", "/v2/home/(\\w+)/devices", Auth.USER, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : home(r, false).getAsJsonArray("device_list")) {
                JsonObject d = devices.get(e.getAsJsonObject().get("device_id").getAsInt()).deepCopy();
                d.add("authority", e.getAsJsonObject().get("authority"));
                d.add("role", e.getAsJsonObject().get("sub_role"));
                d.addProperty("source", 4);
                list.add(d);
            }
            return listOf(list, list.size());
        });
        add("PUT", "/v2/home/(\\w+)/device_permission", Auth.USER, r -> {
            JsonObject h = home(r, true);
            JsonObject b = r.obj();
            JsonObject permissions = h.has("permissions") ? h.getAsJsonObject("permissions") : new JsonObject();
            permissions.add(b.get("user_id").getAsInt() + "/" + b.get("device_id").getAsInt(), b.get("authority"));
            h.add("permissions", permissions);
            return null;
        });
        add("GET", "/v2/homes/(\\w+)/device_authority", Auth.USER, r -> {
            JsonObject h = home(r, false);
            JsonArray out = new JsonArray();
            for (JsonElement m : h.getAsJsonArray("user_list")) {
                int uid = m.getAsJsonObject().get("user_id").getAsInt();
                if (r.query.containsKey("user_id") && uid != Integer.parseInt(r.query.get("user_id"))) {
                    continue;
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : h.getAsJsonArray("device_list")) {
                    JsonObject d = e.getAsJsonObject();
                    JsonElement permission = h.has("permissions") ? h.getAsJsonObject("permissions").get(uid + "/" + d.get("device_id")) : null;
                    list.add(o("device_id", d.get("device_id"), "authority", permission != null ? permission : d.get("authority"),
                            "sub_role", d.get("sub_role")));
                }
                out.add(o("role", m.getAsJsonObject().get("role"), "user_id", uid, "device_list", list));
            }
            return out;
        });
        add("POST", "/v2/home/(\\w+)/user_invite", Auth.USER, r -> {
            JsonObject h = home(r, true);
            JsonObject b = r.obj();
            JsonObject invitee = find(str(b, "account"));
            if (invitee == null && str(b, "account") != null && str(b, "account").matches("\\d+")) {
                invitee = users.get(Integer.parseInt(str(b, "account")));
            }
            if (invitee == null) {
                throw new Fail(4041011, "user not exists");
            }
            JsonObject invitation = add("invitation", o("status", 0, "inviter", r.uid, "invitee", id(invitee),
                    "invitee_account", b.get("account"), "home_id", r.group(1), "home_name", h.get("name"),
                    "role", b.get("role"), "authority", b.get("authority"), "expire_time", b.get("expire_time")));
            return o("invite_id", invitation.get("id"));
        });
        add("POST", "/v2/home/(\\w+)/(user_accept|user_deny|invite_cancel)", Auth.USER, r -> {
            JsonObject h = home(r, false);
            JsonObject i = coll("invitation").get(str(r.obj(), "invite_id"));
            boolean cancel = "invite_cancel".equals(r.group(2));
            if (i == null || !r.group(1).equals(str(i, "home_id")) || i.get(cancel ? "inviter" : "invitee").getAsInt() != r.uid) {
                throw new Fail(4041017, "invitation not exists");
            }
            if (i.get("status").getAsInt() != 0) {
                throw new Fail(4001218, "invitation not pending");
            }
            if ("user_accept".equals(r.group(2))) {
                h.getAsJsonArray("user_list").add(o("user_id", r.uid, "role", i.get("role"), "expire_time", i.get("expire_time")));
            }
            i.addProperty("status", "user_accept".equals(r.group(2)) ? 1 : cancel ? 4 : 2);
            i.addProperty("end_time", now());
            return null;
        });
        add("GET", "/v2/homes/(inviter|invitee)_list", Auth.USER, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject i : coll("invitation").values()) {
                if (i.get(r.group(1)).getAsInt() == r.uid) {
                    list.add(i);
                }
            }
            return listOf(list, list.size());
        });
        add("DELETE", "/v2/homes/invitation/delete", Auth.USER, r -> {
            for (JsonElement id : r.obj().getAsJsonArray("id_list")) {
                JsonObject i = coll("invitation").get(id.getAsString());
                if (i != null && (i.get("inviter").getAsInt() == r.uid || i.get("invitee").getAsInt() == r.uid)) {
                    coll("invitation").remove(id.getAsString());
                }
            }
            return null;
        });
        add("POST", "/v2/home/(\\w+)/device_add", Auth.USER, r -> {
            JsonObject b = r.obj();
            sub(r.uid, b.get("device_id").getAsInt());
            home(r, true).getAsJsonArray("device_list").add(b);
            return null;
        });
        add("DELETE", "/v2/home/(\\w+)/device/(\\d+)", Auth.USER, r -> {
            Iterator<JsonElement> it = home(r, true).getAsJsonArray("device_list").iterator();
            while (it.hasNext()) {
                if (it.next().getAsJsonObject().get("device_id").getAsInt() == r.intGroup(2)) {
                    it.remove();
                }
            }
            return null;
        });
        add("POST", "/v2/home/(\\w+)/inbox/message_add", Auth.USER, r -> {
            home(r, false);
            JsonObject m = r.obj();
            m.addProperty("home_id", r.group(1));
            m.addProperty("creator", r.uid);
            m.addProperty("creator_type", 1);
            return add("inbox/" + r.group(1), m).deepCopy();
        });
        add("POST", "/v2/home/(\\w+)/inbox/messages", Auth.USER, r -> {
            home(r, false);
            return page(coll("inbox/" + r.group(1)).values(), r.obj());
        });
        add("DELETE", "/v2/home/(\\w+)/inbox/(message/(\\w+)|all_messages)", Auth.USER, r -> {
            home(r, false);
            if (r.group(3) == null) {
                coll("inbox/" + r.group(1)).clear();
            } else if (coll("inbox/" + r.group(1)).remove(r.group(3)) == null) {
                throw new Fail(4041017, "message not exists");
            }
            return null;
        });
    }

    /** The home of the path's first group; its user must be a member (an admin when admin is set). */
    private JsonObject home(Req r, boolean admin) {
        JsonObject h = coll("home").get(r.group(1));
        if (h == null) {
            throw new Fail(4041017, "home not exists");
        }
        JsonObject m = member(h, r.uid);
        if (m == null || admin && m.get("role").getAsInt() > 2) {
            throw new Fail(4031001, "no access to home " + r.group(1));
        }
        return h;
    }

    private static JsonObject member(JsonObject home, int uid) {
        for (JsonElement m : home.getAsJsonArray("user_list")) {
            if (m.getAsJsonObject().get("user_id").getAsInt() == uid) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ app management, files, plugins

    private void otherRoutes() {
        add("GET", "/v2/app/apk/latest", Auth.NONE, r -> {
            JsonObject latest = null;
            for (JsonObject a : coll("apk").values()) {
                if (a.get("package_name").getAsString().equals(r.query.get("package_name"))
                        && a.get("os_type").getAsString().equals(r.query.get("os_type"))
                        && (latest == null || a.get("version_code").getAsInt() > latest.get("version_code").getAsInt())) {
                    latest = a;
                }
            }
            if (latest == null) {
                throw new Fail(4041020, "app not exists");
            }
            return latest.deepCopy();
        });
        add("POST", "/v2/app/splashwnd/list", Auth.NONE, r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : coll("splashwnd").values()) {
                if (!r.obj().has("package_name") || str(r.obj(), "package_name").equals(str(s, "package_name"))) {
                    found.add(s);
                }
            }
            return page(found, r.obj());
        });
        add("POST", "/v2/xfile/upload", Auth.USER, r -> {
            JsonObject request = JsonParser.parseString(new String(Base64.getDecoder().decode(r.query.get("content")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String url = saveFile(r.body, o("file_name", request.get("file_name"), "public_read", request.get("public_read"),
                    "type", request.get("type"), "owner", r.uid));
            return o("id", url.substring(url.lastIndexOf('/') + 1), "download_url", url);
        });
        add("GET", "/v2/xfile/download", Auth.USER, r -> {
            JsonObject f = coll("xfile").get(r.query.get("sign"));
            if (f == null) {
                throw new Fail(4041017, "file not exists");
            }
            return o("url", f.get("real_url"));
        });
        add("POST", "/v2/xfile_list", Auth.USER, r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject f : coll("xfile").values()) {
                if (f.get("owner").getAsInt() == r.uid) {
                    found.add(f);
                }
            }
            return page(found, r.obj());
        });
        add("GET", "/file/(\\w+)", Auth.NONE, r -> {
            byte[] data = files.get(r.group(1));
            if (data == null) {
                throw new Fail(4041017, "file not exists");
            }
            return data;
        });
        add("POST", "/v2/plugin/token/apply", Auth.USER, r -> {
            String token = newId();
            pluginTokens.put(token, o("plugin_id", required(r.obj(), "plugin_id"), "member_id", r.uid));
            // As with user tokens, expire_in is fixed at 7200 but never applied. A plugin token in
            // this stub stays valid for the life of the server.
            return o("access_token", token, "expire_in", 7200);
        });
        add("POST", "/v2/plugin/token/verify", Auth.NONE, r -> {
            JsonObject t = pluginTokens.get(str(r.obj(), "access_token"));
            if (t == null) {
                throw new Fail(4031003, "plugin token invalid");
            }
            JsonObject out = t.deepCopy();
            out.add("corp_id", users.get(t.get("member_id").getAsInt()).get("corp_id"));
            out.addProperty("role", 2);
            return out;
        });

        // plugin services: PLUGINPATH/<service>/save|list|update/ID|delete/ID on the collection PLUGINPATH/<service>
        add("POST", "(/.+)/feedback/group", Auth.PLUGIN, r -> {
            Map<Integer, Integer> counts = new TreeMap<>();
            for (JsonObject f : coll(r.group(1) + "/feedback").values()) {
                int status = f.has("status") ? f.get("status").getAsInt() : 0;
                counts.put(status, counts.containsKey(status) ? counts.get(status) + 1 : 1);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                list.add(o("status", e.getKey(), "count", e.getValue()));
            }
            return o("list", list);
        });
        add("POST", "(/.+)/operate/position/content/navigation", Auth.PLUGIN, r -> {
            Map<String, JsonArray> byPosition = new LinkedHashMap<>();
            for (JsonObject c : coll(r.group(1) + "/operate/position/content").values()) {
                if (c.has("enable") && c.get("enable").getAsBoolean()) {
                    byPosition.computeIfAbsent(str(c, "position_id"), k -> new JsonArray()).add(c);
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byPosition.entrySet()) {
                list.add(o("position_id", e.getKey(), "contents", e.getValue()));
            }
            return o("list", list);
        });
        add("POST", "(/.+/feedback/label)/save", Auth.PLUGIN, r -> {
            add(r.group(1), new JsonObject());
            return null;
        });
        add("POST", "(/.+)/save", Auth.PLUGIN, r -> {
            JsonObject item = r.body.length == 0 ? new JsonObject() : r.obj();
            if (r.group(1).endsWith("/feedback")) {
                item.addProperty("status", 0);
            }
            return o("id", add(r.group(1), item).get("id"));
        });
        add("POST", "(/.+)/list", Auth.PLUGIN, r -> page(coll(r.group(1)).values(), r.body.length == 0 ? new JsonObject() : r.obj()));
        add("PUT|DELETE", "(/.+)/(update|delete)/([^/]+)", Auth.PLUGIN, r -> {
            JsonObject item = coll(r.group(1)).get(r.group(3));
            if (item == null) {
                throw new Fail(4041017, "data not exists");
            }
            if ("delete".equals(r.group(2))) {
                coll(r.group(1)).remove(r.group(3));
            } else {
                for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                    item.add(e.getKey(), e.getValue());
                }
            }
            return null;
        });
    }

    private String saveFile(byte[] data, JsonObject file) {
        file.addProperty("size", data.length);
        file.addProperty("md5", md5(data));
        file.addProperty("ower_type", "user");
        add("xfile", file);
        String url = baseUrl() + "/file/" + str(file, "id");
        file.addProperty("real_url", url);
        file.addProperty("xlink_url", url);
        files.put(str(file, "id"), data);
        return url;
    }

    // ------------------------------------------------------------------ HTTP

    private void add(String method, String regex, Auth auth, Handler handler) {
        routes.add(new Route(method, regex, auth, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Object result;
            synchronized (this) {
                result = dispatch(ex);
            }
            if (result == null) {
                status = 204;
                out = new byte[0];
            } else if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "application/octet-stream";
            } else {
                out = result.toString().getBytes(StandardCharsets.UTF_8);
                type = result instanceof String ? "text/plain; charset=utf-8" : type;
            }
        } catch (Fail f) {
            status = f.code / 10000;
            out = f.getMessage() == null ? new byte[0] : error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            out = error(4001001, "invalid request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, status == 204 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!method.matches(route.method) || !m.matches()) {
                continue;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String token = ex.getRequestHeaders().getFirst("Access-Token");
            int uid = 0;
            if (route.auth == Auth.USER) {
                uid = checkToken(token);
            } else if (route.auth == Auth.PLUGIN) {
                JsonObject t = pluginTokens.get(token);
                if (t == null) {
                    throw new Fail(token == null || token.isEmpty() ? 4031002 : 4031003, "plugin token invalid");
                }
                uid = t.get("member_id").getAsInt();
            }
            return route.handler.handle(new Req(method, m, query, body, uid));
        }
        throw new Fail(4041001, "no such endpoint: " + method + " " + path);
    }

    private int checkToken(String token) {
        if (token == null || token.isEmpty()) {
            throw new Fail(4031002, "Access-Token required");
        }
        if (expired.contains(token)) {
            throw new Fail(4031021, "Access-Token expired");
        }
        Integer uid = tokens.get(token);
        if (uid == null) {
            throw new Fail(4031003, "Access-Token invalid");
        }
        return uid;
    }

    private static byte[] error(int code, String msg) {
        JsonObject e = new JsonObject();
        e.add("error", o("code", code, "msg", msg));
        return e.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ lists and JSON

    private Map<String, JsonObject> coll(String name) {
        return store.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private JsonObject add(String collection, JsonObject item) {
        String id = newId();
        item.addProperty("id", id);
        item.addProperty("create_time", now());
        coll(collection).put(id, item);
        return item;
    }

    /**
     * A CommonQuery.Request over items: "query" {field: {$eq|$in|$gt|$gte|$lt|$lte|$regex: v}},
     * "order" {field: asc|desc}, then "offset" and "limit"; answered as {count, list}.
     */
    private static JsonObject page(Collection<JsonObject> items, JsonObject request) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject query = has(request, "query") ? request.getAsJsonObject("query") : new JsonObject();
        for (JsonObject item : items) {
            if (matches(item, query)) {
                found.add(item);
            }
        }
        if (has(request, "order")) {
            Comparator<JsonObject> order = null;
            for (Map.Entry<String, JsonElement> e : request.getAsJsonObject("order").entrySet()) {
                final String field = e.getKey();
                Comparator<JsonObject> c = (a, b) -> compare(a.get(field), b.get(field));
                c = "desc".equals(e.getValue().getAsString()) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            if (order != null) {
                found.sort(order);
            }
        }
        int offset = Math.min(has(request, "offset") ? request.get("offset").getAsInt() : 0, found.size());
        int limit = has(request, "limit") ? request.get("limit").getAsInt() : found.size();
        return listOf(found.subList(offset, Math.min(found.size(), offset + limit)), found.size());
    }

    private static boolean matches(JsonObject item, JsonObject query) {
        for (Map.Entry<String, JsonElement> field : query.entrySet()) {
            JsonElement value = item.get(field.getKey());
            for (Map.Entry<String, JsonElement> op : field.getValue().getAsJsonObject().entrySet()) {
                JsonElement arg = op.getValue().isJsonObject() && op.getValue().getAsJsonObject().has("@date")
                        ? op.getValue().getAsJsonObject().get("@date") : op.getValue();
                int c = compare(value, arg);
                boolean ok;
                switch (op.getKey()) {
                    case "$eq": ok = c == 0; break;
                    case "$in": ok = arg.getAsJsonArray().contains(value); break;
                    case "$gt": ok = c > 0; break;
                    case "$gte": ok = c >= 0; break;
                    case "$lt": ok = c < 0; break;
                    case "$lte": ok = c <= 0; break;
                    case "$regex": ok = value != null && Pattern.compile(arg.getAsString()).matcher(value.getAsString()).find(); break;
                    default: throw new Fail(4001001, "unknown query operator " + op.getKey());
                }
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull()) {
            return (a == null || a.isJsonNull() ? 0 : 1) - (b == null || b.isJsonNull() ? 0 : 1);
        }
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return (a.isJsonPrimitive() ? a.getAsString() : a.toString()).compareTo(b.isJsonPrimitive() ? b.getAsString() : b.toString());
    }

    private static JsonObject listOf(List<JsonObject> items, int count) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item.deepCopy());
        }
        return o("count", count, "list", list);
    }

    private static List<JsonObject> copies(Collection<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            out.add(item.deepCopy());
        }
        return out;
    }

    /** A JSON object from key, value pairs (JsonElement, String, Number, Boolean; a null value is left out). */
    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null || v instanceof JsonNull) {
                continue;
            }
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String required(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null || s.isEmpty()) {
            throw new Fail(4001002, key + " is required");
        }
        return s;
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String now() {
        return Instant.now().toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
