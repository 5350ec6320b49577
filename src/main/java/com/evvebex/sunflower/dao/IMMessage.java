/*
 * Holds one chat message as stored by IMMessageDao, with its kind, direction and status kept as
 * Integer ordinals of the nested Type, Direct and Status enums. createSendMessage builds an
 * outgoing message from a conversation type, message type and content, filling in those ordinals
 * and the current time. Fields it does not set, such as id, from, to and Session_id, are left for
 * the caller. The isOperating flag is read and written under the object's own lock.
 */
package com.evvebex.sunflower.dao;

import java.util.Date;

public class IMMessage {

    public static final String IMG_PREFIX = "[img]";

    /**
     * These enums are stored through ordinal(), so reordering or inserting constants changes the
     * meaning of rows already saved; here SEND is 0 and RECEIVE is 1.
     */
    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum Type {

        TXT, IMAGE, VOICE, LOCATION, VIDEO

    }

    /**
     * Each constant carries a lowercase string code, returned by getType, such as student_in for
     * STUDENTIN.
     */
    public enum NotificationType {
        // 学校公告
        SCHOOL("school"),
        // 班级公告
        CLASS("class"),
        // 系统公告
        SYSTEM("system"),
        // 联系人
        CONTACT("contact"),
        // 学生（进入）
        STUDENTIN("student_in"),
        // 学生（离开）
        STUDENTOUT("student_out"),

        FENCE("fence");

        private final String notifiType;

        NotificationType(String type) {
            notifiType = type;
        }

        public String getType() {
            return notifiType;
        }

    }

    private Long id;
    private String from;
    private String to;
    private Integer convtype;
    private Integer msgtype;
    private Integer direct;
    private String msgContent;
    private String local_path;
    private Date msgTime;

    private Boolean unread;

    private Integer status;
    private Integer notificationType;

    /**
     * A primitive long, so it is 0 until set and never null, unlike the boxed fields around it.
     */
    private long Session_id;
    /**
     * Gson skips transient fields by default, so the session and DAO references stay out of
     * serialized messages.
     */
    private transient DaoSession daoSession;

    private transient IMMessageDao myDao;

    private IMConversation iMConversation;

    private Long iMConversation__resolvedKey;

    private boolean isOperating;

    public IMMessage() {
    }

    public IMMessage(Long id) {
        this.id = id;
    }

    public IMMessage(Long id, String from, String to, Integer convtype, Integer msgtype, Integer direct,
                     String msgContent, String local_path, Date msgTime, Boolean unread,
                     Integer status, Integer notificationType, long Session_id) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.convtype = convtype;
        this.msgtype = msgtype;
        this.direct = direct;
        this.msgContent = msgContent;
        this.local_path = local_path;
        this.msgTime = msgTime;
        this.unread = unread;
        this.status = status;
        this.notificationType = notificationType;
        this.Session_id = Session_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Integer getConvtype() {
        return convtype;
    }

    public void setConvtype(Integer convtype) {
        this.convtype = convtype;
    }

    public Integer getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(Integer msgtype) {
        this.msgtype = msgtype;
    }

    public Integer getDirect() {
        return direct;
    }

    public void setDirect(Integer direct) {
        this.direct = direct;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public Date getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(Date msgTime) {
        this.msgTime = msgTime;
    }

    public Boolean getUnread() {
        return unread;
    }

    public void setUnread(Boolean unread) {
        this.unread = unread;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(Integer notificationType) {
        this.notificationType = notificationType;
    }

    public long getSession_id() {
        return Session_id;

    }

    public void setSession_id(long Session_id) {
        this.Session_id = Session_id;
    }

    /**
     * Returns the same value as getId.
     */
    public Long getMsgId() {
        return id;
    }

    /**
     * Both accessors lock on this object, so a flag written on one thread is seen by a reader on
     * another.
     */
    public boolean isOperating() {
        synchronized (this) {
            return isOperating;
        }
    }

    public void setOperating(boolean isOperating) {
        synchronized (this) {
            this.isOperating = isOperating;
        }
    }

    public static IMMessage createSendMessage(IMConversation.ConversationType conType,
                                              Type msgType, String content) {
        IMMessage ret = new IMMessage();
        ret.setConvtype(conType.ordinal());
        ret.setMsgtype(msgType.ordinal());
        ret.setMsgContent(content);
        // Image messages start as INPROGRESS, ordinal 2, and every other type starts as CREATE,
        // ordinal 3. For example, Type.IMAGE yields msgtype 1 and status 2, and Type.TXT yields
        // msgtype 0 and status 3, both with direct 0.
        switch (msgType) {
            case IMAGE:
                ret.setStatus(Status.INPROGRESS.ordinal());
                break;
            default:
                ret.setStatus(Status.CREATE.ordinal());
                break;
        }

        ret.setDirect(Direct.SEND.ordinal());
        // The timestamp is taken when the object is built, not when it is later stored or sent.
        Date curDate = new Date();
        ret.setMsgTime(curDate);

        return ret;
    }
}
