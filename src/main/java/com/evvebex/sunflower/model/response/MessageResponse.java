package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of GET /msg/get/{id} (MessageListResponse.msglist). command tells what it is about:
 * 2305 a parent asks to bind a child, 2306 the watch was taken off, 2308 low battery, 2309 SOS,
 * 18434 electronic fence. content is a JSON text whose keys depend on the command; the nested
 * classes read it.
 */
public class MessageResponse {
    private String id; // 消息id
    private String sender; // 发送者用户id
    private int command; // 消息类型
    private int status; // 0 未处理 1 已接受 2 已拒绝
    private long create_time; // 创建时间(秒)
    private String content; // 消息内容(JSON文本)

    /**
     * The sender's profile, fetched by the app after the list arrived; not part of the JSON.
     */
    private transient User senderUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getSenderUser() {
        return senderUser;
    }

    public void setSenderUser(User senderUser) {
        this.senderUser = senderUser;
    }

    /**
     * Parses content; gives an empty object when content is missing or not a JSON object, so the
     * getters below then return "" or 0.
     */
    private static JSONObject parse(String content) {
        if (content != null) {
            try {
                return new JSONObject(content);
            } catch (JSONException e) {
                // not a JSON object: treated as empty
            }
        }
        return new JSONObject();
    }

    /**
     * Content of a bind request (2305): the child (eid), the request (gid) and the parent asking
     * (parentid), which go back to the server when the request is accepted.
     */
    public static class BindMessage {
        private String eid;
        private String gid;
        private String parentid;

        public BindMessage(String content) {
            JSONObject json = parse(content);
            eid = json.optString("eid");
            gid = json.optString("gid");
            parentid = json.optString("parentid");
        }

        public String getEid() {
            return eid;
        }

        public String getGid() {
            return gid;
        }

        public String getParentid() {
            return parentid;
        }
    }

    /**
     * Content of an SOS alarm (2309): when it was raised (seconds) and where.
     */
    public static class Message {
        private long time;
        private String address;

        public Message(String content) {
            JSONObject json = parse(content);
            time = json.optLong("time");
            address = json.optString("address");
        }

        public long getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * Content of a fence alert (18434): type "in" when the child entered the fence, anything else
     * when it left.
     */
    public static class Fence {
        private String type;

        public Fence(String content) {
            JSONObject json = parse(content);
            type = json.optString("type");
        }

        public String getType() {
            return type;
        }
    }
}
