/*
 * Stand-in for the app's backend: one in-memory server on 127.0.0.1 for the REST API, the TCP channel,
 * image upload and download and the update service. It keeps what the app sends and answers from it;
 * what a watch or a child's phone would report is set by a test through the public methods below.
 */
package com.evvebex.sunflower.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The backend's state and the Java API tests use. Every method and every REST or TCP request runs
 * under this object's lock. Ids of every kind are numeric strings from one counter.
 */
public class BackendServer {
    static final String HOST = "127.0.0.1";
    static final int CMD_KICK_OFF = 0x0801;
    static final int CMD_ONLINE_STATUS = 0x0806;
    static final int CMD_RECEIVE_REQUEST = 0x0802;
    static final int CMD_ACCEPT_REQUEST = 0x0803;
    static final int CMD_RECEIVE_NOTICE = 0x0805;
    static final int CMD_REQUEST_BIND = 0x0901;
    static final int MSG_BIND_REQUEST = 2305;

    /** Users by id, as the app reads them (no password, token or is_super: those are added per reply). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    /** Sessions by token (= the "sid" cookie = the user's token): {user_id, login_at}. */
    public final Map<String, JsonObject> sessions = new HashMap<>();
    /** The SMS inbox: the last code sent to each phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Child id -> its parents' ids; the first is the super parent. */
    public final Map<String, List<String>> parents = new HashMap<>();
    public final Map<String, Set<String>> friends = new HashMap<>();
    public final List<JsonObject> requests = new ArrayList<>();
    /** Per child id. */
    public final Map<String, List<JsonObject>> supervisions = new HashMap<>();
    public final Map<String, List<JsonObject>> specialNums = new HashMap<>();
    public final Map<String, List<JsonObject>> specialApps = new HashMap<>();
    public final Map<String, List<JsonObject>> applications = new HashMap<>();
    public final Map<String, List<JsonObject>> fences = new HashMap<>();
    public final Map<String, List<JsonObject>> locations = new HashMap<>();
    public final Map<String, List<JsonObject>> clocks = new HashMap<>();
    public final Map<String, List<JsonObject>> silentTimes = new HashMap<>();
    public final Map<String, JsonObject> eyesProtect = new HashMap<>();
    public final Map<String, JsonObject> configs = new HashMap<>();
    public final Map<String, JsonObject> profiles = new HashMap<>();
    public final Map<String, JsonObject> watchVersions = new HashMap<>();
    /** Child id -> the off-wrist alert switch ("true"/"false") as the app last set it. */
    public final Map<String, String> dropAlarms = new HashMap<>();
    /** Child id -> date (yyyyMMdd) -> {step, distance, calorie}. */
    public final Map<String, Map<String, JsonObject>> steps = new HashMap<>();
    /** Child id -> {coins today, coins total}. */
    public final Map<String, int[]> coins = new HashMap<>();
    /** Child id -> "1"/"0" as the app last reported it (POST /mbcfg/linestate). */
    public final Map<String, String> lineStates = new HashMap<>();
    /** Watch messages (GET /msg/get): {id, sender, receiver, command, status, create_time, content, is_read, is_del}. */
    public final List<JsonObject> messages = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    /** Class notices teachers sent (POST /teachers/outmessage): {classes:[{classId, role}], content, to, from, create_at}. */
    public final List<JsonObject> classNotices = new ArrayList<>();
    /** Every chat message relayed over TCP: {from, to, content, create_at}. */
    public final List<JsonObject> chats = new ArrayList<>();
    /** Every command the app sent over TCP about a child: {cmd, from, body}. */
    public final List<JsonObject> childCommands = new ArrayList<>();
    /** A teacher's classes by id: {id, class (its name), grade}. */
    public final Map<String, JsonObject> classes = new LinkedHashMap<>();
    /** Class id -> its teacher's id. */
    public final Map<String, String> classTeachers = new HashMap<>();
    /** Class id -> its members' user ids. */
    public final Map<String, List<String>> classMembers = new HashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<String> watchRings = new ArrayList<>();
    JsonObject newestVersion = obj("{version_code:0}");

    private final int requestedHttpPort;
    private final int requestedTcpPort;
    private long lastId;
    private HttpServer http;
    private TcpChannel tcp;

    public BackendServer() {
        this(0, 0);
    }

    /** Port 0 picks any free port. */
    public BackendServer(int httpPort, int tcpPort) {
        requestedHttpPort = httpPort;
        requestedTcpPort = tcpPort;
    }

    public synchronized BackendServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), requestedHttpPort), 0);
        RestHandler handler = new RestHandler(this);
        http.createContext(RestHandler.API_PATH, handler);
        http.createContext(RestHandler.UPLOAD_PATH, handler);
        http.createContext(RestHandler.IMAGES_PATH, handler);
        http.createContext(RestHandler.UPDATE_PATH, handler);
        http.start();
        tcp = new TcpChannel(this, requestedTcpPort);
        return this;
    }

    public void stop() {
        http.stop(0);
        tcp.close();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.port();
    }

    /** REST base URL in the form of ClientHttpService.HTTP_SITE, e.g. http://127.0.0.1:PORT/v2/index.php/ */
    public String apiUrl() {
        return "http://" + HOST + ":" + httpPort() + RestHandler.API_PATH;
    }

    public String tcpAddress() {
        return HOST + ":" + tcpPort();
    }

    public String uploadUrl() {
        return "http://" + HOST + ":" + httpPort() + RestHandler.UPLOAD_PATH;
    }

    /** Base URL of stored images; an image's URL is this plus its name. */
    public String imagesUrl() {
        return "http://" + HOST + ":" + httpPort() + RestHandler.IMAGES_PATH;
    }

    public String updateUrl() {
        return "http://" + HOST + ":" + httpPort() + RestHandler.UPDATE_PATH;
    }

    public void applySystemProperties() {
        System.setProperty("sunflower.api", apiUrl());
        System.setProperty("sunflower.tcp", tcpAddress());
        System.setProperty("sunflower.upload", uploadUrl());
        System.setProperty("sunflower.images", imagesUrl());
        System.setProperty("sunflower.update", updateUrl());
    }

    // ---- what tests call ------------------------------------------------------------------------

    /** The code the last GET /smscode sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Creates a user (role "parent", "student" or "teacher"), whose QR text (seid) is its visible id; returns its id. */
    public synchronized String addUser(String phone, String password, String name, String role) {
        String id = nextId();
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("visible_id", String.valueOf(100000 + Long.parseLong(id)));
        user.addProperty("seid", str(user, "visible_id"));
        user.addProperty("role", role);
        user.addProperty("phone", phone);
        user.addProperty("name", name);
        user.addProperty("online", false);
        users.put(id, user);
        if (password != null) {
            passwords.put(id, password);
        }
        return id;
    }

    /**
     * A child's watch or phone registering with the backend: a "student" user with seid = imei and the
     * given device_type, whose phone is the given number, or the IMEI when null (watches). Like the
     * backend, it gives the child its one-key supervision and its eye protection, both switched off.
     * Returns the child's id.
     */
    public synchronized String addChildDevice(String imei, String deviceType, String phone) {
        String id = addUser(phone != null ? phone : imei, null, "", "student");
        users.get(id).addProperty("seid", imei);
        users.get(id).addProperty("device_type", deviceType);
        listOf(supervisions, id).add(supervision(obj("{type:'one_key',title:'',enable:false,priority:0,period:0,"
                + "call:{enable:true},sms:{enable:true},screen_lock:{enable:false},network:{enable:true},"
                + "application:{enable:true}}"), id, nextId()));
        eyesProtect.put(id, obj("{enable:false,use_time:30,rest_time:10}"));
        return id;
    }

    /**
     * A supervision the child already has (a time segment a parent's app saved before), in the JSON the
     * protocol gives it: type, title, enable, period, the five {enable} switches, time_segments. Returns its id.
     */
    public synchronized String addSupervision(String childId, String json) {
        JsonObject s = supervision(obj(json), childId, nextId());
        listOf(supervisions, childId).add(s);
        return str(s, "id");
    }

    /** Sets one field of a user as the app reads it (name, mobile, bt_id, grade, avatar_url...). */
    public synchronized void setUserField(String userId, String key, String value) {
        users.get(userId).addProperty(key, value);
    }

    public synchronized void setPower(String childId, int percent) {
        setUserField(childId, "power", String.valueOf(percent));
    }

    /** Binds a parent to a child; the first parent becomes the super parent. */
    public synchronized void bind(String parentId, String childId) {
        List<String> list = parentsOf(childId);
        if (!list.contains(parentId)) {
            list.add(parentId);
        }
    }

    /**
     * Another parent asks to be bound to an already bound child: a bind message (command 2305, content
     * {eid: child id, gid: this message's id, parentid}) for the super parent, pushed to it over TCP as
     * well. Returns the message id.
     */
    public synchronized String requestBind(String parentId, String childId) {
        String superParent = parentsOf(childId).get(0);
        JsonObject content = new JsonObject();
        content.addProperty("eid", childId);
        String id = addMessage(superParent, parentId, MSG_BIND_REQUEST, content);
        content.addProperty("gid", id);
        content.addProperty("parentid", parentId);
        byId(messages, "id", id).addProperty("content", content.toString());
        push(superParent, CMD_REQUEST_BIND, content.toString());
        return id;
    }

    /** Adds a watch message for a parent (2305 bind, 2306 off wrist, 2308 low power, 2309 SOS, 18434 fence). */
    public synchronized String addMessage(String receiverId, String senderId, int command, JsonObject content) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId());
        m.addProperty("sender", senderId);
        m.addProperty("receiver", receiverId);
        m.addProperty("command", command);
        m.addProperty("status", 0);
        m.addProperty("create_time", System.currentTimeMillis() / 1000);
        m.addProperty("content", content.toString());
        m.addProperty("is_read", 0);
        m.addProperty("is_del", 0);
        messages.add(m);
        return str(m, "id");
    }

    /** A class the teacher teaches; grade is the year it started (e.g. "2015"). Returns its id. */
    public synchronized String addClass(String teacherId, String name, String grade) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId());
        c.addProperty("class", name);
        c.addProperty("grade", grade);
        classes.put(str(c, "id"), c);
        classTeachers.put(str(c, "id"), teacherId);
        return str(c, "id");
    }

    public synchronized void addClassMember(String classId, String userId) {
        List<String> members = listOf(classMembers, classId);
        if (!members.contains(userId)) {
            members.add(userId);
        }
    }

    public synchronized void makeFriends(String userA, String userB) {
        friendsOf(userA).add(userB);
        friendsOf(userB).add(userA);
    }

    /** A request ("contacts", "parent" or "class") in state "wait", pushed to its target. Returns its id. */
    public synchronized String sendRequest(String from, String to, String type, String text) {
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId());
        r.addProperty("type", type);
        r.addProperty("from", from);
        r.addProperty("to", to);
        r.addProperty("text", text);
        r.addProperty("state", "wait");
        r.addProperty("create_at", now());
        requests.add(r);
        push(to, CMD_RECEIVE_REQUEST, wrap("request", r).toString());
        return str(r, "id");
    }

    /**
     * The target answers a request: accepted contacts become friends, an accepted parent request binds
     * the sender to the child. The answer is pushed to the sender.
     */
    public synchronized void answerRequest(String requestId, boolean accept) {
        JsonObject r = byId(requests, "id", requestId);
        r.addProperty("state", accept ? "accept" : "reject");
        if (accept && "contacts".equals(str(r, "type"))) {
            makeFriends(str(r, "from"), str(r, "to"));
        } else if (accept && "parent".equals(str(r, "type"))) {
            bind(str(r, "from"), str(r, "to"));
        }
        push(str(r, "from"), CMD_ACCEPT_REQUEST, wrap("request", r).toString());
    }

    /** The child's device goes online or offline; its connected parents get an online-status push. */
    public synchronized void setOnline(String childId, boolean online) {
        users.get(childId).addProperty("online", online);
        JsonObject status = new JsonObject();
        status.addProperty("id", childId);
        status.addProperty("online", online);
        for (String parent : parentsOf(childId)) {
            push(parent, CMD_ONLINE_STATUS, status.toString());
        }
    }

    /** The app in the child's foreground, as its device reports it. */
    public synchronized void setCurrentApp(String childId, String appId, String appName) {
        JsonObject app = new JsonObject();
        app.addProperty("id", childId);
        app.addProperty("app_id", appId);
        app.addProperty("app_name", appName);
        users.get(childId).add("current_app", app);
    }

    /** An app installed on the child's phone. */
    public synchronized void addChildApp(String childId, String appId, String appName) {
        JsonObject app = new JsonObject();
        app.addProperty("app_id", appId);
        app.addProperty("app_name", appName);
        listOf(applications, childId).add(app);
    }

    /**
     * A position the child's device reports. updateAt is "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC (null = now), stay the
     * minutes spent there, precise true for GPS.
     */
    public synchronized void addPosition(String childId, double lat, double lng, String addr, String updateAt,
                                         int stay, boolean precise) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", String.valueOf(lat));
        p.addProperty("lng", String.valueOf(lng));
        p.addProperty("addr", addr);
        p.addProperty("update_at", updateAt != null ? updateAt : now());
        p.addProperty("stay", stay);
        p.addProperty("position", precise ? "1" : "0");
        listOf(locations, childId).add(p);
    }

    public synchronized void setSteps(String childId, LocalDate date, int step, float distanceKm, float calorie) {
        JsonObject s = new JsonObject();
        s.addProperty("step", step);
        s.addProperty("distance", distanceKm);
        s.addProperty("calorie", calorie);
        if (!steps.containsKey(childId)) {
            steps.put(childId, new HashMap<String, JsonObject>());
        }
        steps.get(childId).put(date.format(DateTimeFormatter.BASIC_ISO_DATE), s);
    }

    public synchronized void setCoins(String childId, int today, int total) {
        coins.put(childId, new int[]{today, total});
    }

    /** The watch model, e.g. "W1A" or "W1B". */
    public synchronized void setWatchVersion(String childId, String shortVersion, String brandType) {
        JsonObject v = new JsonObject();
        v.addProperty("id", childId);
        v.addProperty("short_version", shortVersion);
        v.addProperty("brand_type", brandType);
        watchVersions.put(childId, v);
    }

    /** The ring names watches offer (GET /mbcfg/gcfgs/rings). */
    public synchronized void setWatchRings(String... rings) {
        watchRings.clear();
        for (String ring : rings) {
            watchRings.add(ring);
        }
    }

    /** The newest app version the update service announces. */
    public synchronized void setNewestVersion(int versionCode, String version, String updateLog, String path) {
        newestVersion = new JsonObject();
        newestVersion.addProperty("version_code", versionCode);
        newestVersion.addProperty("version", version);
        newestVersion.addProperty("update_log", updateLog);
        newestVersion.addProperty("path", path);
    }

    /** Sends a frame with this command and JSON body to every TCP connection of the user; returns their number. */
    public synchronized int push(String userId, int cmd, String jsonBody) {
        return tcp.push(userId, cmd, JsonParser.parseString(jsonBody));
    }

    /**
     * A chat message from one user to another as the sender's app sends it: kept in chats and pushed to the
     * recipient's connections. Returns their number.
     */
    public synchronized int sendChat(String fromId, String toId, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("from", fromId);
        message.addProperty("to", toId);
        message.addProperty("content", content);
        message.addProperty("create_at", now());
        chats.add(message);
        return tcp.push(toId, TcpChannel.CMD_MESSAGE, wrap("message", message));
    }

    /** The network between the server and the user's app fails: its TCP connections are closed. */
    public synchronized void dropConnections(String userId) {
        tcp.drop(userId);
    }

    /** True once the user's app has made its TCP handshake (and until the connection ends). */
    public synchronized boolean isConnected(String userId) {
        return tcp.isConnected(userId);
    }

    // ---- shared by the REST and TCP sides ----------------------------------------------------------

    synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    List<String> parentsOf(String childId) {
        if (!parents.containsKey(childId)) {
            parents.put(childId, new ArrayList<String>());
        }
        return parents.get(childId);
    }

    Set<String> friendsOf(String userId) {
        if (!friends.containsKey(userId)) {
            friends.put(userId, new LinkedHashSet<String>());
        }
        return friends.get(userId);
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject user : users.values()) {
            if (phone != null && phone.equals(str(user, "phone"))) {
                return user;
            }
        }
        return null;
    }

    /** A supervision as the backend keeps it: only the protocol's fields, with this id and owner, new segment ids. */
    JsonObject supervision(JsonObject in, String childId, String id) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"type", "title", "enable", "priority", "create_at", "period", "call", "sms",
                "screen_lock", "network", "application"}) {
            if (in.has(key) && !in.get(key).isJsonNull()) {
                s.add(key, in.get(key).deepCopy());
            }
        }
        s.addProperty("id", id);
        s.addProperty("ownID", childId);
        if (!s.has("create_at")) {
            s.addProperty("create_at", now());
        }
        JsonArray segments = new JsonArray();
        if (in.has("time_segments") && in.get("time_segments").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("time_segments")) {
                JsonObject t = new JsonObject();
                t.addProperty("id", Long.parseLong(nextId()));
                t.add("start_at", e.getAsJsonObject().get("start_at"));
                t.add("end_at", e.getAsJsonObject().get("end_at"));
                t.addProperty("tm_id", id);
                segments.add(t);
            }
        }
        s.add("time_segments", segments);
        return s;
    }

    static <T> List<T> listOf(Map<String, List<T>> map, String key) {
        if (!map.containsKey(key)) {
            map.put(key, new ArrayList<T>());
        }
        return map.get(key);
    }

    static JsonObject byId(List<JsonObject> list, String key, String id) {
        for (JsonObject o : list) {
            if (id != null && id.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static JsonObject obj(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
