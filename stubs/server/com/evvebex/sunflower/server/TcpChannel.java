/*
 * Stand-in for the app's backend: the TCP channel. Frames are [u16 length = 4 + body][u16 seq][u16 cmd][UTF-8 JSON],
 * big-endian, as tcp/DataPackage builds them; the commands are those of tcp/TcpConstants.
 */
package com.evvebex.sunflower.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.evvebex.sunflower.server.BackendServer.str;
import static com.evvebex.sunflower.server.BackendServer.wrap;

/**
 * A reply carries the request's seq and cmd; an error reply carries the request's seq, cmd 0x0000 and
 * {code, error}. Frames the server starts (pushes) carry the connection's own seq counter.
 */
class TcpChannel implements Runnable {
    static final int CMD_ERROR = 0x0000;
    static final int CMD_HEARTBEAT = 0x0001;
    static final int CMD_MESSAGE = 0x0003;
    static final int CMD_SHAKE_HANDS = 0x0004;
    static final int CMD_SEND_POSITION = 0x4003;
    static final int CMD_CHECK_POSITION = 0x4004;
    static final int CMD_CURRENT_APP = 0x4005;
    static final int CMD_LOGOUT_CHILDREN = 0x4808;
    static final int CMD_MONITOR_CHILDREN = 0x4809;
    static final int CMD_REQUEST_IN_TIME_POSITION = 0x5001;
    static final int CMD_STOP_REQUEST_IN_TIME_POSITION = 0x5002;
    static final String SUCCESS = "command success";

    private final BackendServer server;
    private final ServerSocket serverSocket;
    /** Connections that made their handshake, by user id (guarded by the server's lock). */
    private final Map<String, List<Connection>> byUser = new HashMap<>();
    private final List<Connection> all = new ArrayList<>();

    TcpChannel(BackendServer server, int port) throws IOException {
        this.server = server;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(BackendServer.HOST));
        Thread thread = new Thread(this, "backend-tcp");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Connection connection = new Connection(serverSocket.accept());
                synchronized (server) {
                    all.add(connection);
                }
                Thread thread = new Thread(connection, "backend-tcp-connection");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // the server socket was closed by close()
        }
    }

    void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (server) {
            for (Connection connection : new ArrayList<>(all)) {
                connection.close();
            }
        }
    }

    /** Caller holds the server's lock. */
    int push(String userId, int cmd, JsonElement body) {
        List<Connection> list = byUser.containsKey(userId) ? byUser.get(userId) : new ArrayList<Connection>();
        for (Connection connection : list) {
            connection.send(connection.nextSeq(), cmd, body);
        }
        return list.size();
    }

    /** Caller holds the server's lock. */
    void drop(String userId) {
        if (byUser.containsKey(userId)) {
            for (Connection connection : new ArrayList<>(byUser.get(userId))) {
                connection.close();
            }
        }
    }

    boolean isConnected(String userId) {
        return byUser.containsKey(userId) && !byUser.get(userId).isEmpty();
    }

    private static JsonObject error(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        return o;
    }

    private class Connection implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private String userId;
        private int seq;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        int nextSeq() {
            seq = (seq + 1) & 0xFFFF;
            return seq;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] frame = new byte[in.readUnsignedShort()];
                    in.readFully(frame);
                    int frameSeq = ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
                    int cmd = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
                    String text = new String(frame, 4, frame.length - 4, StandardCharsets.UTF_8).trim();
                    synchronized (server) {
                        handle(frameSeq, cmd, text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject());
                    }
                }
            } catch (IOException | RuntimeException e) {
                // connection ended or sent something that is not a frame of JSON: drop it
            } finally {
                synchronized (server) {
                    close();
                }
            }
        }

        void close() {
            all.remove(this);
            if (userId != null && byUser.containsKey(userId)) {
                byUser.get(userId).remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        void send(int frameSeq, int cmd, JsonElement body) {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            try {
                synchronized (out) {
                    out.writeShort(4 + bytes.length);
                    out.writeShort(frameSeq);
                    out.writeShort(cmd);
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        private void handle(int frameSeq, int cmd, JsonObject body) {
            if (cmd == CMD_SHAKE_HANDS) {
                handShake(frameSeq, body);
            } else if (userId == null) {
                send(frameSeq, CMD_ERROR, error(401, "handshake first"));
            } else if (cmd == CMD_HEARTBEAT) {
                send(frameSeq, CMD_HEARTBEAT, new JsonObject());
            } else if (cmd == BackendServer.CMD_ONLINE_STATUS) {
                JsonObject user = server.users.get(str(body, "user_id"));
                if (user == null) {
                    send(frameSeq, CMD_ERROR, error(404, "no such user"));
                    return;
                }
                JsonObject status = new JsonObject();
                status.add("id", user.get("id"));
                status.add("online", user.get("online"));
                send(frameSeq, cmd, status);
            } else if (cmd == CMD_MESSAGE) {
                JsonObject message = body.has("message") ? body.getAsJsonObject("message") : null;
                if (message == null || !server.users.containsKey(str(message, "to"))) {
                    send(frameSeq, CMD_ERROR, error(404, "no such user"));
                    return;
                }
                server.chats.add(message);
                push(str(message, "to"), CMD_MESSAGE, body);
                JsonObject receipt = new JsonObject();
                receipt.addProperty("state", "receipt");
                send(frameSeq, CMD_MESSAGE, receipt);
            } else if (cmd == CMD_CHECK_POSITION || cmd == CMD_REQUEST_IN_TIME_POSITION || cmd == CMD_CURRENT_APP
                    || cmd == CMD_LOGOUT_CHILDREN || cmd == CMD_MONITOR_CHILDREN
                    || cmd == CMD_STOP_REQUEST_IN_TIME_POSITION) {
                childCommand(frameSeq, cmd, body);
            }
        }

        /**
         * The token must be a live session's (the "token" the login reply gave); login_at and id, when
         * sent, must be that session's too. The reply lists the user's children with their online state.
         */
        private void handShake(int frameSeq, JsonObject body) {
            JsonObject session = server.sessions.get(str(body, "session_token"));
            if (session == null
                    || body.has("login_at") && body.get("login_at").getAsInt() != session.get("login_at").getAsInt()
                    || body.has("id") && !str(body, "id").equals(str(session, "user_id"))) {
                send(frameSeq, CMD_SHAKE_HANDS, error(401, "invalid session"));
                close();
                return;
            }
            userId = str(session, "user_id");
            if (!byUser.containsKey(userId)) {
                byUser.put(userId, new ArrayList<Connection>());
            }
            byUser.get(userId).add(this);
            JsonArray children = new JsonArray();
            for (Map.Entry<String, List<String>> e : server.parents.entrySet()) {
                if (e.getValue().contains(userId)) {
                    JsonObject child = new JsonObject();
                    child.addProperty("id", e.getKey());
                    child.add("online", server.users.get(e.getKey()).get("online"));
                    children.add(child);
                }
            }
            send(frameSeq, CMD_SHAKE_HANDS, wrap("children", children));
        }

        /**
         * A request about a child (named by "id", else "to"), answered from what the test set for its
         * device: an error when it is not the user's child or is offline, nothing when the device has
         * nothing to report (no current app, no position). A real-time position request is answered
         * with a position frame (0x4003); stopping it is only recorded.
         */
        private void childCommand(int frameSeq, int cmd, JsonObject body) {
            String childId = body.has("id") ? str(body, "id") : str(body, "to");
            JsonObject log = new JsonObject();
            log.addProperty("cmd", cmd);
            log.addProperty("from", userId);
            log.add("body", body);
            server.childCommands.add(log);
            JsonObject child = server.users.get(childId);
            if (child == null || !server.parentsOf(childId).contains(userId)) {
                send(frameSeq, CMD_ERROR, error(404, "no such child"));
            } else if (!child.get("online").getAsBoolean()) {
                send(frameSeq, CMD_ERROR, error(410, "child offline"));
            } else if (cmd == CMD_STOP_REQUEST_IN_TIME_POSITION) {
                // no answer: the device just stops its real-time reports
            } else if (cmd == CMD_CURRENT_APP) {
                if (child.has("current_app")) {
                    send(frameSeq, cmd, wrap("current_app", child.get("current_app")));
                }
            } else if (cmd == CMD_LOGOUT_CHILDREN || cmd == CMD_MONITOR_CHILDREN) {
                JsonObject result = new JsonObject();
                result.addProperty("result", SUCCESS);
                send(frameSeq, cmd, result);
                if (cmd == CMD_LOGOUT_CHILDREN) {
                    server.setOnline(childId, false);
                }
            } else {
                JsonObject latest = null;
                for (JsonObject p : BackendServer.listOf(server.locations, childId)) {
                    if (latest == null || str(p, "update_at").compareTo(str(latest, "update_at")) > 0) {
                        latest = p;
                    }
                }
                if (latest != null) {
                    JsonObject location = latest.deepCopy();
                    location.addProperty("from", childId);
                    location.addProperty("to", userId);
                    send(frameSeq, cmd == CMD_CHECK_POSITION ? cmd : CMD_SEND_POSITION, wrap("location", location));
                }
            }
        }
    }
}
