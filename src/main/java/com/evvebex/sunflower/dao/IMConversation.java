package com.evvebex.sunflower.dao;

import java.util.Date;

/**
 * A chat conversation: one per peer (userId), holding the latest message and its date. type
 * stores the ordinal of ConversationType, and IMMessage.Session_id refers to id.
 */
public class IMConversation {

    /**
     * Kind of conversation. The ordinal is stored in IMCONVERSATION.TYPE and IMMESSAGE.CONVTYPE and
     * read back with values()[i], so constants must not be reordered or inserted.
     */
    public enum ConversationType {
        // 学校公告
        SCHOOL,
        // 班级公告
        CLASS,
        // 系统公告
        SYSTEM,
        // 联系人
        CONTACT,
        // 电子围栏
        FENCE
    }

    private Long id;
    private String userId;
    private String userName;
    private Integer type;
    private String latest_msg;
    private Date date;

    /** Number of unread messages, counted in memory; not stored. */
    private int unreadMsgCount;

    public IMConversation() {
    }

    public IMConversation(String userId, ConversationType type) {
        this.userId = userId;
        this.type = type.ordinal();
    }

    public IMConversation(Long id, String userId, String userName, Integer type, String latest_msg, Date date) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.type = type;
        this.latest_msg = latest_msg;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getLatest_msg() {
        return latest_msg;
    }

    public void setLatest_msg(String latest_msg) {
        this.latest_msg = latest_msg;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** Same value as getLatest_msg. */
    public String getLastMessage() {
        return latest_msg;
    }

    /** The conversation list's search filter matches this text: the peer's name. */
    @Override
    public String toString() {
        return userName != null ? userName : "";
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }
}
