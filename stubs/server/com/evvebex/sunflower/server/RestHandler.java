/*
 * Stand-in for the app's backend: the HTTP side (the REST API of ClientHttpService and
 * WatchRemoteManagerApi, image upload and download, the update service), answering from BackendServer's state.
 */
package com.evvebex.sunflower.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evvebex.sunflower.server.BackendServer.byId;
import static com.evvebex.sunflower.server.BackendServer.listOf;
import static com.evvebex.sunflower.server.BackendServer.now;
import static com.evvebex.sunflower.server.BackendServer.str;
import static com.evvebex.sunflower.server.BackendServer.wrap;

/**
 * Success is 200 with a JSON object; an error is a 4xx status with RestError's body {code, msg, error}.
 * The session is the cookie "sid" set by POST /authorizations; its value is also the user's token.
 */
class RestHandler implements HttpHandler {
    static final String API_PATH = "/v2/index.php/";
    static final String UPLOAD_PATH = "/upload";
    static final String IMAGES_PATH = "/images/";
    static final String UPDATE_PATH = "/update";
    private static final String COOKIE = "sid";
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final BackendServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();

    RestHandler(BackendServer server) {
        this.server = server;
    }

    static class RestException extends RuntimeException {
        final int status;

        RestException(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One HTTP request: method, decoded path segments after the context, query, body, and the '*' matches. */
    private static class Call {
        HttpExchange exchange;
        String method;
        String[] seg;
        Map<String, String> query = new HashMap<>();
        byte[] raw;
        String[] arg;

        /** True when method and path match; each '*' segment is captured into arg. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!m.equals(method) || p.length != seg.length) {
                return false;
            }
            List<String> found = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) {
                    found.add(seg[i]);
                } else if (!p[i].equals(seg[i])) {
                    return false;
                }
            }
            arg = found.toArray(new String[0]);
            return true;
        }

        JsonObject body() {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        String type = "application/json; charset=UTF-8";
        try {
            Call c = new Call();
            c.exchange = exchange;
            c.method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String context = exchange.getHttpContext().getPath();
            String rest = path.substring(Math.min(path.length(), context.length()));
            c.seg = rest.isEmpty() ? new String[0] : rest.split("/", -1);
            for (int i = 0; i < c.seg.length; i++) {
                c.seg[i] = URLDecoder.decode(c.seg[i], "UTF-8");
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    c.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            c.raw = readAll(exchange.getRequestBody());
            synchronized (server) {
                if (context.equals(IMAGES_PATH)) {
                    reply = server.images.get(rest);
                    if (reply == null) {
                        throw new RestException(404, "no such image");
                    }
                    type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(reply));
                } else {
                    JsonElement json = context.equals(UPLOAD_PATH) ? upload(c)
                            : context.equals(UPDATE_PATH) ? server.newestVersion : api(c);
                    reply = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = e instanceof RestException ? ((RestException) e).status : 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", status);
            error.addProperty("msg", e.getMessage());
            error.addProperty("error", e.getClass().getSimpleName() + ": " + e.getMessage());
            reply = gson.toJson(error).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    // ---- image upload (the form QNHttpClient posts: token, key, file) ------------------------------

    private JsonElement upload(Call c) {
        String contentType = c.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (!c.method.equals("POST") || at < 0) {
            throw new RestException(400, "multipart/form-data POST expected");
        }
        String boundary = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(c.raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (name.find()) {
                String content = part.substring(headEnd + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        if (!parts.containsKey("token")
                || !server.sessions.containsKey(new String(parts.get("token"), StandardCharsets.UTF_8))) {
            throw new RestException(401, "invalid upload token");
        }
        if (!parts.containsKey("file")) {
            throw new RestException(400, "no file");
        }
        String name = "img" + server.nextId();
        server.images.put(name, parts.get("file"));
        JsonObject reply = new JsonObject();
        reply.addProperty("key", name);
        try {
            reply.addProperty("hash", String.format("%040x",
                    new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(parts.get("file")))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    // ---- REST API ------------------------------------------------------------------------------

    private JsonElement api(Call c) {
        // --- login, registration, passwords (no session needed)
        if (c.is("GET", "smscode")) {
            String code = String.format("%06d", random.nextInt(1000000));
            server.smsCodes.put(c.query.get("phone"), code);
            return prop("smscode", code);
        }
        if (c.is("POST", "users")) {
            JsonObject b = c.body();
            if (server.userByPhone(str(b, "phone")) != null) {
                throw new RestException(409, "该手机号已注册");
            }
            useSmsCode(str(b, "phone"), str(b, "smscode"));
            String id = server.addUser(str(b, "phone"), str(b, "password"), str(b, "name"),
                    str(b, "role") != null ? str(b, "role") : "parent");
            copy(b, server.users.get(id), "gender", "birthday");
            return wrap("user", server.users.get(id).deepCopy());
        }
        if (c.is("POST", "authorizations")) {
            JsonObject b = c.body();
            JsonObject user = server.userByPhone(str(b, "phone"));
            String userId = str(user, "id");
            if (user == null || !server.passwords.containsKey(userId)
                    || !server.passwords.get(userId).equals(str(b, "password"))) {
                throw new RestException(401, "手机号或密码错误");
            }
            // a new login of the account kicks its apps still connected
            server.push(userId, BackendServer.CMD_KICK_OFF, "{}");
            String token = String.format("%032x", new BigInteger(128, random));
            JsonObject session = new JsonObject();
            session.addProperty("user_id", userId);
            session.addProperty("login_at", (int) (System.currentTimeMillis() / 1000));
            server.sessions.put(token, session);
            c.exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
            JsonObject reply = user.deepCopy();
            reply.addProperty("token", token);
            reply.add("login_at", session.get("login_at"));
            return wrap("user", reply);
        }
        if (c.is("PUT", "password")) {
            JsonObject b = c.body();
            JsonObject user = server.userByPhone(str(b, "phone"));
            if (user == null) {
                throw new RestException(404, "该手机号未注册");
            }
            useSmsCode(str(b, "phone"), str(b, "smscode"));
            server.passwords.put(str(user, "id"), str(b, "password"));
            return prop("result", "success");
        }

        String me = me(c);
        JsonObject meUser = server.users.get(me);

        // --- own account
        if (c.is("DELETE", "authorizations/*")) {
            server.sessions.remove(sessionToken(c));
            return prop("result", "success");
        }
        if (c.is("PUT", "users/me/password")) {
            JsonObject b = c.body();
            checkPassword(me, str(b, "old_password"));
            server.passwords.put(me, str(b, "password"));
            return prop("result", "success");
        }
        if (c.is("PUT", "users/me/phone")) {
            JsonObject b = c.body();
            checkPassword(me, str(b, "password"));
            if (server.userByPhone(str(b, "phone")) != null) {
                throw new RestException(409, "该手机号已注册");
            }
            useSmsCode(str(b, "phone"), str(b, "smscode"));
            meUser.addProperty("phone", str(b, "phone"));
            return wrap("user", meUser.deepCopy());
        }
        if (c.is("PATCH", "users/me")) {
            copy(c.body(), meUser, "name", "gender", "birthday", "avatar_url");
            return wrap("user", meUser.deepCopy());
        }
        if (c.is("POST", "feedback")) {
            JsonObject b = c.body();
            b.addProperty("user_id", me);
            b.addProperty("create_at", now());
            server.feedback.add(b);
            return prop("result", "success");
        }

        // --- other users, contacts, requests
        if (c.is("GET", "users")) {
            String key = c.query.get("search_key");
            for (JsonObject user : server.users.values()) {
                if (key != null && (key.equals(str(user, "phone")) || key.equals(str(user, "visible_id"))
                        || key.equals(str(user, "id")))) {
                    return wrap("user", user.deepCopy());
                }
            }
            throw new RestException(404, "用户不存在");
        }
        if (c.is("GET", "users/me/contacts")) {
            JsonArray groups = new JsonArray();
            if (!"class".equals(c.query.get("group"))) {
                JsonArray persons = new JsonArray();
                for (String friend : server.friendsOf(me)) {
                    JsonObject contact = new JsonObject();
                    copy(server.users.get(friend), contact, "id", "visible_id", "name", "role", "gender", "birthday",
                            "phone", "avatar_url");
                    persons.add(contact);
                }
                JsonObject group = new JsonObject();
                group.addProperty("group", "friend");
                group.add("person", persons);
                groups.add(group);
            }
            if (!"friend".equals(c.query.get("group"))) {
                for (Map.Entry<String, JsonObject> e : server.classes.entrySet()) {
                    // a class's teacher and members list each other
                    List<String> members = new ArrayList<>(listOf(server.classMembers, e.getKey()));
                    members.add(server.classTeachers.get(e.getKey()));
                    if (!members.contains(me)) {
                        continue;
                    }
                    JsonArray persons = new JsonArray();
                    for (String member : members) {
                        if (!me.equals(member)) {
                            JsonObject contact = new JsonObject();
                            copy(server.users.get(member), contact, "id", "visible_id", "name", "role",
                                    "gender", "birthday", "phone", "avatar_url");
                            persons.add(contact);
                        }
                    }
                    JsonObject group = new JsonObject();
                    group.addProperty("group", "class");
                    group.addProperty("sub_id", e.getKey());
                    group.add("sub_group", e.getValue().get("class"));
                    group.add("person", persons);
                    groups.add(group);
                }
            }
            return wrap("contacts", groups);
        }
        if (c.is("DELETE", "users/me/contacts/*")) {
            server.friendsOf(me).remove(c.arg[0]);
            server.friendsOf(c.arg[0]).remove(me);
            return prop("result", "success");
        }
        if (c.is("POST", "users/me/requests")) {
            JsonObject b = c.body();
            if (!server.users.containsKey(str(b, "to"))) {
                throw new RestException(404, "用户不存在");
            }
            String id = server.sendRequest(str(b, "from"), str(b, "to"), str(b, "type"), str(b, "text"));
            return wrap("request", byId(server.requests, "id", id).deepCopy());
        }
        if (c.is("GET", "users/*")) {
            return wrap("user", found(server.users.get(c.arg[0])).deepCopy());
        }

        // --- children and their parents
        if (c.is("GET", "parents/me/children")) {
            JsonArray children = new JsonArray();
            for (Map.Entry<String, List<String>> e : server.parents.entrySet()) {
                if (e.getValue().contains(me)) {
                    children.add(withSuper(server.users.get(e.getKey()), e.getValue(), me));
                }
            }
            return wrap("children", children);
        }
        if (c.is("GET", "parents/me/children/*/parents")) {
            List<String> list = server.parentsOf(child(me, c.arg[0]));
            JsonArray parents = new JsonArray();
            for (String parent : list) {
                parents.add(withSuper(server.users.get(parent), list, parent));
            }
            return wrap("parents", parents);
        }
        if (c.is("DELETE", "parents/me/children/*")) {
            server.parentsOf(child(me, c.arg[0])).remove(me);
            return prop("result", "success");
        }
        if (c.is("POST", "bind/do")) {
            String key = str(c.body(), "eid");
            for (JsonObject user : server.users.values()) {
                String id = str(user, "id");
                if ("student".equals(str(user, "role"))
                        && (id.equals(key) || key.equals(str(user, "seid")) || key.equals(str(user, "phone")))) {
                    if ("teacher".equals(str(meUser, "role"))) {
                        // a teacher's bind adds the student to the teacher's first class
                        List<String> mine = myClasses(me);
                        if (mine.isEmpty()) {
                            throw new RestException(404, "你还没有班级");
                        }
                        List<String> members = listOf(server.classMembers, mine.get(0));
                        if (members.contains(id)) {
                            throw new RestException(409, "已经是班级的学生");
                        }
                        members.add(id);
                        JsonObject data = prop("id", id);
                        data.addProperty("firstbind", "0");
                        return common(data);
                    }
                    List<String> list = server.parentsOf(id);
                    if (list.contains(me)) {
                        throw new RestException(409, "已经绑定了这个孩子");
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("id", id);
                    data.addProperty("firstbind", list.isEmpty() ? "1" : "0");
                    if (list.isEmpty()) {
                        server.bind(me, id);
                    } else {
                        server.requestBind(me, id);
                    }
                    return common(data);
                }
            }
            throw new RestException(404, "找不到这个设备");
        }
        if (c.is("POST", "bind/enter")) {
            JsonObject b = c.body();
            String child = superChild(me, str(b, "eid"));
            if (!server.users.containsKey(str(b, "parentid"))) {
                throw new RestException(404, "用户不存在");
            }
            server.bind(str(b, "parentid"), child);
            return common(null);
        }
        if (c.is("POST", "bind/turnpower")) {
            JsonObject b = c.body();
            List<String> list = server.parentsOf(superChild(me, str(b, "eid")));
            if (!list.remove(str(b, "userid"))) {
                throw new RestException(404, "不是这个孩子的家长");
            }
            list.add(0, str(b, "userid"));
            return common(null);
        }
        if (c.is("POST", "bind/remove")) {
            JsonObject b = c.body();
            String child = me.equals(str(b, "userid")) ? child(me, str(b, "eid")) : superChild(me, str(b, "eid"));
            server.parentsOf(child).remove(str(b, "userid"));
            return common(null);
        }
        if (c.is("POST", "bind/superemove")) {
            server.parentsOf(superChild(me, str(c.body(), "eid"))).clear();
            return common(null);
        }
        if (c.is("POST", "bind/upinfo")) {
            JsonObject b = c.body();
            JsonObject child = server.users.get(child(me, str(b, "id")));
            copy(b, child, "seid", "name", "mobile", "gender", "birthday", "height", "weight", "grade");
            if (str(b, "avatar_url") != null && !str(b, "avatar_url").isEmpty()) {
                child.addProperty("avatar_url", str(b, "avatar_url"));
            }
            return common(null);
        }

        // --- a teacher's classes
        if (c.is("GET", "teachers/me/classes")) {
            JsonArray list = new JsonArray();
            for (String id : myClasses(me)) {
                list.add(server.classes.get(id));
            }
            return wrap("classes", list);
        }
        if (c.is("GET", "classes/*/members")) {
            JsonArray members = new JsonArray();
            for (String id : listOf(server.classMembers, myClass(me, c.arg[0]))) {
                members.add(server.users.get(id).deepCopy());
            }
            return wrap("members", members);
        }
        if (c.is("DELETE", "classes/*/members/*")) {
            if (!listOf(server.classMembers, myClass(me, c.arg[0])).remove(c.arg[1])) {
                throw new RestException(404, "不是这个班级的学生");
            }
            return prop("result", "success");
        }
        // --- a teacher's class notice
        if (c.is("POST", "teachers/outmessage")) {
            if (!"teacher".equals(str(meUser, "role"))) {
                throw new RestException(403, "只有老师可以发送班级通知");
            }
            JsonObject b = c.body();
            b.addProperty("from", me);
            b.addProperty("create_at", now());
            server.classNotices.add(b);
            JsonObject notice = b.deepCopy();
            notice.addProperty("type", "class");
            notice.add("name", meUser.get("name"));
            for (JsonElement e : b.getAsJsonArray("classes")) {
                // the class's teacher, its members and its students' parents, those of the roles named
                String classId = str(e.getAsJsonObject(), "classId");
                Set<String> members = new LinkedHashSet<>(listOf(server.classMembers, classId));
                for (String member : listOf(server.classMembers, classId)) {
                    members.addAll(server.parentsOf(member));
                }
                members.add(server.classTeachers.get(classId));
                for (String member : members) {
                    if (!me.equals(member) && server.users.containsKey(member) && e.getAsJsonObject()
                            .getAsJsonArray("role").contains(server.users.get(member).get("role"))) {
                        server.push(member, BackendServer.CMD_RECEIVE_NOTICE, wrap("notification", notice).toString());
                    }
                }
            }
            return wrap("notification", b.deepCopy());
        }

        // --- /students/{stu_id}/...
        if (c.seg.length >= 2 && c.seg[0].equals("students")) {
            return student(c, c.method.equals("GET") ? pupil(me, c.seg[1]) : child(me, c.seg[1]));
        }

        // --- watch settings (WatchRemoteManagerApi: {eid} is the child's phone, replies are {code, msg, data})
        String timedKind = c.seg.length >= 2 && c.seg[0].equals("mbcfg") ? c.seg[1] : "";
        Map<String, List<JsonObject>> timed = timedKind.equals("clock") ? server.clocks
                : timedKind.equals("quietime") ? server.silentTimes : null;
        if (timed != null) {
            String child;
            if (c.is("GET", "mbcfg/*/get/*") || c.is("DELETE", "mbcfg/*/*/del/*")) {
                child = child(me, c.arg[1]);
                if (c.method.equals("DELETE") && !listOf(timed, child).remove(byId(listOf(timed, child), "id", c.arg[2]))) {
                    throw new RestException(404, "no such entry");
                }
            } else if (c.is("POST", "mbcfg/*/add") || c.is("PUT", "mbcfg/*/set")) {
                JsonObject b = c.body();
                child = child(me, str(b, "eid"));
                List<JsonObject> list = listOf(timed, child);
                if (c.method.equals("POST")) {
                    b.addProperty("id", server.nextId());
                    list.add(b);
                } else if (byId(list, "id", str(b, "id")) != null) {
                    list.set(list.indexOf(byId(list, "id", str(b, "id"))), b);
                } else {
                    throw new RestException(404, "no such entry");
                }
            } else {
                throw new RestException(404, "no such call");
            }
            JsonArray values = new JsonArray();
            for (JsonObject o : listOf(timed, child)) {
                values.add(o);
            }
            return common(wrap("values", values));
        }
        if (c.is("GET", "mbcfg/others/get/*/t/*")) {
            return common(profile(child(me, c.arg[0])));
        }
        if (c.is("POST", "mbcfg/others/set")) {
            JsonObject b = c.body();
            profile(child(me, str(b, "eid"))).add(str(b, "key"), b.get("value"));
            return common(null);
        }
        if (c.is("GET", "mbcfg/shedding/get/*")) {
            JsonObject data = prop("eid", c.arg[0]);
            String ison = server.dropAlarms.get(child(me, c.arg[0]));
            if (ison != null) {
                data.addProperty("ison", ison);
            }
            return common(data);
        }
        if (c.is("POST", "mbcfg/shedding/set")) {
            JsonObject b = c.body();
            server.dropAlarms.put(child(me, str(b, "eid")), str(b, "ison"));
            return common(null);
        }
        if (c.is("GET", "mbcfg/gcfgs/rings")) {
            JsonArray rings = new JsonArray();
            for (String ring : server.watchRings) {
                rings.add(ring);
            }
            // no list while the backend holds no ring names: the app keeps its own
            return common(rings.size() == 0 ? new JsonObject() : wrap("watch_rings", rings));
        }
        if (c.is("GET", "mbcfg/wtype/get/*")) {
            String child = child(me, c.arg[0]);
            JsonObject version = server.watchVersions.get(child);
            return common(version != null ? version : prop("id", child));
        }
        if (c.is("GET", "mbcfg/sports/*/d/*")) {
            return common(sports(child(me, c.arg[0]), Integer.parseInt(c.arg[1])));
        }
        if (c.is("GET", "mbcfg/coin/*")) {
            int[] n = coins(child(me, c.arg[0]));
            JsonObject data = new JsonObject();
            data.addProperty("coin_today", String.valueOf(n[0]));
            data.addProperty("coin_total", String.valueOf(n[1]));
            return common(data);
        }
        if (c.is("POST", "mbcfg/coin/uopt")) {
            JsonObject b = c.body();
            int[] n = coins(child(me, str(b, "eid")));
            int amount = Integer.parseInt(str(b, "content")) * ("2".equals(str(b, "action")) ? -1 : 1);
            n[0] += amount;
            n[1] += amount;
            return common(null);
        }
        if (c.is("POST", "mbcfg/linestate")) {
            JsonObject b = c.body();
            server.lineStates.put(child(me, str(b, "id")), str(b, "online"));
            return common(null);
        }
        if (c.is("GET", "msg/get/*")) {
            if (!me.equals(c.arg[0])) {
                throw new RestException(403, "not your messages");
            }
            JsonArray list = new JsonArray();
            for (JsonObject m : server.messages) {
                if (me.equals(str(m, "receiver")) && m.get("is_del").getAsInt() == 0) {
                    list.add(m);
                }
            }
            return common(wrap("msglist", list));
        }
        if (c.is("PUT", "msg/set")) {
            JsonObject b = c.body();
            for (JsonElement id : b.getAsJsonArray("ids")) {
                JsonObject m = byId(server.messages, "id", id.getAsString());
                if (m != null && me.equals(str(m, "receiver"))) {
                    copy(b, m, "status", "is_read", "is_del");
                }
            }
            return common(null);
        }
        throw new RestException(404, "no such call: " + c.method + " " + String.join("/", c.seg));
    }

    /** Calls under /students/{stu_id}: supervisions, apps, numbers, eye protection, config, fences, positions. */
    private JsonElement student(Call c, String child) {
        List<JsonObject> sups = listOf(server.supervisions, child);
        if (c.is("GET", "students/*/supervisions")) {
            return wrap("supervisions", array(sups));
        }
        if (c.is("POST", "students/*/supervisions")) {
            JsonObject s = server.supervision(c.body(), child, server.nextId());
            sups.add(s);
            return wrap("supervision", s);
        }
        if (c.is("PATCH", "students/*/supervisions")) {
            for (JsonElement e : c.body().getAsJsonArray("supervisions")) {
                JsonObject old = byId(sups, "id", str(e.getAsJsonObject(), "id"));
                if (old == null) {
                    throw new RestException(404, "no such supervision");
                }
                sups.set(sups.indexOf(old), server.supervision(e.getAsJsonObject(), child, str(old, "id")));
            }
            return prop("result", "success");
        }
        if (c.is("DELETE", "students/*/supervisions/*")) {
            if (!sups.remove(byId(sups, "id", c.arg[1]))) {
                throw new RestException(404, "no such supervision");
            }
            return prop("result", "success");
        }
        if (c.is("POST", "students/*/copy_sv")) {
            JsonObject b = c.body();
            int from = b.get("from").getAsInt();
            String fromType = str(b, "from_type");
            String toType = str(b, "to_type");
            List<JsonObject> sources = new ArrayList<>();
            for (JsonObject s : sups) {
                if (fromType.equals(str(s, "type")) && s.get("period").getAsInt() == from) {
                    sources.add(s);
                }
            }
            for (JsonElement day : b.getAsJsonArray("to")) {
                if (day.getAsInt() == from && fromType.equals(toType)) {
                    continue;
                }
                for (Iterator<JsonObject> it = sups.iterator(); it.hasNext(); ) {
                    JsonObject s = it.next();
                    if (toType.equals(str(s, "type")) && s.get("period").getAsInt() == day.getAsInt()) {
                        it.remove();
                    }
                }
                for (JsonObject source : sources) {
                    JsonObject copy = server.supervision(source, child, server.nextId());
                    copy.addProperty("type", toType);
                    copy.add("period", day);
                    if (b.has("enable") && b.getAsJsonObject("enable").has(day.getAsString())) {
                        copy.add("enable", b.getAsJsonObject("enable").get(day.getAsString()));
                    }
                    sups.add(copy);
                }
            }
            return prop("result", "success");
        }
        if (c.is("GET", "students/*/applications")) {
            return wrap("applications", array(listOf(server.applications, child)));
        }
        List<JsonObject> apps = listOf(server.specialApps, child);
        if (c.is("GET", "students/*/special_apps")) {
            return wrap("special_apps", array(apps));
        }
        if (c.is("POST", "students/*/special_apps")) {
            for (JsonElement e : c.body().getAsJsonArray("special_apps")) {
                JsonObject app = new JsonObject();
                copy(e.getAsJsonObject(), app, "app_id", "app_name", "type");
                if (!apps.contains(app)) {
                    apps.add(app);
                }
            }
            return prop("result", "success");
        }
        if (c.is("DELETE", "students/*/special_apps/*")) {
            String type = c.query.get("type");
            for (Iterator<JsonObject> it = apps.iterator(); it.hasNext(); ) {
                JsonObject app = it.next();
                if (c.arg[1].equals(str(app, "app_id").replace('.', '_')) && (type == null || type.equals(str(app, "type")))) {
                    it.remove();
                }
            }
            return prop("result", "success");
        }
        List<JsonObject> nums = listOf(server.specialNums, child);
        if (c.is("GET", "students/*/special_nums")) {
            return wrap("special_nums", array(nums));
        }
        if (c.is("POST", "students/*/special_nums")) {
            JsonObject n = prop("sp_id", server.nextId());
            copy(c.body(), n, "name", "phone", "type", "group");
            nums.add(n);
            return wrap("special_num", n);
        }
        if (c.is("PATCH", "students/*/special_nums/*")) {
            JsonObject n = found(byId(nums, "sp_id", c.arg[1]));
            copy(c.body(), n, "name", "phone", "type", "group");
            return n;
        }
        if (c.is("DELETE", "students/*/special_nums/*")) {
            JsonObject n = found(byId(nums, "sp_id", c.arg[1]));
            nums.remove(n);
            return wrap("special_num", n);
        }
        if (c.is("GET", "students/*/eyes_protect") || c.is("PATCH", "students/*/eyes_protect")) {
            if (c.method.equals("PATCH")) {
                JsonObject e = new JsonObject();
                copy(c.body(), e, "enable", "use_time", "rest_time");
                server.eyesProtect.put(child, e);
            }
            return wrap("eyes_protect", server.eyesProtect.get(child));
        }
        if (c.is("GET", "students/*/config") || c.is("PATCH", "students/*/config")) {
            if (!server.configs.containsKey(child)) {
                server.configs.put(child, new JsonObject());
            }
            if (c.method.equals("PATCH")) {
                copy(c.body(), server.configs.get(child), "locate_type", "locate_interval");
            }
            return wrap("config", server.configs.get(child));
        }
        List<JsonObject> fences = listOf(server.fences, child);
        if (c.is("GET", "students/*/fences")) {
            return wrap("fences", array(fences));
        }
        if (c.is("POST", "students/*/fences") || c.is("PATCH", "students/*/fences/*")) {
            JsonObject f = c.method.equals("POST") ? prop("fence_id", server.nextId()) : found(byId(fences, "fence_id", c.arg[1]));
            copy(c.body(), f, "addr", "lat", "lng", "notify", "radius");
            if (c.method.equals("POST")) {
                fences.add(f);
            }
            return f;
        }
        if (c.is("DELETE", "students/*/fences/*")) {
            fences.remove(found(byId(fences, "fence_id", c.arg[1])));
            return wrap("fences", array(fences));
        }
        if (c.is("GET", "students/*/locations")) {
            List<JsonObject> list = new ArrayList<>();
            String date = c.query.get("date");
            for (JsonObject p : listOf(server.locations, child)) {
                if (date == null || date.isEmpty() || str(p, "update_at").startsWith(date)) {
                    list.add(p);
                }
            }
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return str(b, "update_at").compareTo(str(a, "update_at"));
                }
            });
            String num = c.query.get("num");
            if (num != null && !num.isEmpty() && list.size() > Integer.parseInt(num)) {
                list = list.subList(0, Integer.parseInt(num));
            }
            // the newest num positions, handed out oldest first: the last one is where the child is now
            Collections.reverse(list);
            return wrap("location", array(list));
        }
        throw new RestException(404, "no such call: " + c.method + " " + String.join("/", c.seg));
    }

    /** Today's figures, the period's totals and one history entry per day of the period, oldest first. */
    private JsonObject sports(String child, int days) {
        Map<String, JsonObject> byDate = server.steps.containsKey(child) ? server.steps.get(child)
                : new HashMap<String, JsonObject>();
        JsonObject total = BackendServer.obj("{step:0,distance:0,calorie:0}");
        JsonArray history = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = days - 1; i >= 0; i--) {
            String date = today.minusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE);
            JsonObject day = byDate.get(date);
            JsonObject entry = prop("date", date);
            entry.addProperty("total_step", day == null ? 0 : day.get("step").getAsInt());
            history.add(entry);
            if (day != null) {
                total.addProperty("step", total.get("step").getAsInt() + day.get("step").getAsInt());
                total.addProperty("distance", total.get("distance").getAsFloat() + day.get("distance").getAsFloat());
                total.addProperty("calorie", total.get("calorie").getAsFloat() + day.get("calorie").getAsFloat());
            }
        }
        JsonObject todays = byDate.get(today.format(DateTimeFormatter.BASIC_ISO_DATE));
        JsonObject data = wrap("today", todays != null ? todays : BackendServer.obj("{step:0,distance:0,calorie:0}"));
        data.add("total", total);
        data.add("history", history);
        return data;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private String sessionToken(Call c) {
        List<String> headers = c.exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(COOKIE) && server.sessions.containsKey(pair[1])) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private String me(Call c) {
        String token = sessionToken(c);
        if (token == null) {
            throw new RestException(401, "请先登录");
        }
        return str(server.sessions.get(token), "user_id");
    }

    /** The child named by user id or by phone (the watch API's eid), which must be bound to me. */
    private String child(String me, String idOrPhone) {
        JsonObject child = server.users.get(idOrPhone);
        if (child == null || !"student".equals(str(child, "role"))) {
            child = server.userByPhone(idOrPhone);
        }
        if (child == null) {
            throw new RestException(404, "找不到这个孩子");
        }
        if (!server.parentsOf(str(child, "id")).contains(me)) {
            throw new RestException(403, "不是你的孩子");
        }
        return str(child, "id");
    }

    /** Like child(), but the teacher of a class the child is in may read too. */
    private String pupil(String me, String id) {
        for (String classId : myClasses(me)) {
            if (listOf(server.classMembers, classId).contains(id)) {
                return id;
            }
        }
        return child(me, id);
    }

    /** Like child(), but me must be its super parent. */
    private String superChild(String me, String idOrPhone) {
        String child = child(me, idOrPhone);
        if (!server.parentsOf(child).get(0).equals(me)) {
            throw new RestException(403, "只有超级家长可以操作");
        }
        return child;
    }

    /** The ids of the classes this teacher teaches, oldest first. */
    private List<String> myClasses(String me) {
        List<String> list = new ArrayList<>();
        for (String id : server.classes.keySet()) {
            if (me.equals(server.classTeachers.get(id))) {
                list.add(id);
            }
        }
        return list;
    }

    /** The class, which me must teach. */
    private String myClass(String me, String classId) {
        if (!server.classes.containsKey(classId)) {
            throw new RestException(404, "找不到这个班级");
        }
        if (!me.equals(server.classTeachers.get(classId))) {
            throw new RestException(403, "不是你的班级");
        }
        return classId;
    }

    private void checkPassword(String userId, String password) {
        if (password == null || !password.equals(server.passwords.get(userId))) {
            throw new RestException(403, "密码错误");
        }
    }

    /** Accepts only the code the last GET /smscode sent to this phone; a code is used once. */
    private void useSmsCode(String phone, String code) {
        if (code == null || !code.equals(server.smsCodes.get(phone))) {
            throw new RestException(403, "验证码错误");
        }
        server.smsCodes.remove(phone);
    }

    private JsonObject profile(String child) {
        if (!server.profiles.containsKey(child)) {
            server.profiles.put(child, new JsonObject());
        }
        return server.profiles.get(child);
    }

    private int[] coins(String child) {
        if (!server.coins.containsKey(child)) {
            server.coins.put(child, new int[2]);
        }
        return server.coins.get(child);
    }

    private static JsonObject withSuper(JsonObject user, List<String> parentsOfChild, String parent) {
        JsonObject copy = user.deepCopy();
        copy.addProperty("is_super", parentsOfChild.indexOf(parent) == 0 ? "1" : "0");
        return copy;
    }

    private static JsonObject found(JsonObject o) {
        if (o == null) {
            throw new RestException(404, "not found");
        }
        return o;
    }

    /** The envelope of WatchRemoteManagerApi and /bind: {code: 0, msg, data}. */
    private static JsonObject common(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject prop(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    /** Copies the keys present (and not null) in from. */
    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key).deepCopy());
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
