/*
 * Keeps a single in-memory list of chat conversations for the process and returns the entry for a
 * user id and conversation type, creating and storing one on first request. Callers reach it
 * through the lazily built shared instance. The list itself is handed out and replaced by
 * reference, so edits made by callers change this store directly.
 */
package com.evvebex.sunflower.chat;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.IMConversation;

import java.util.ArrayList;
import java.util.List;

public class IMChatManager {
    private List<IMConversation> conversations = new ArrayList<>();
    private static IMChatManager sInstance;

    public static synchronized IMChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new IMChatManager();
        }
        return sInstance;
    }

    private IMChatManager() {

    }

    public IMConversation getConversation(String id, IMConversation.ConversationType type) {
        IMConversation conversation = null;
        // The loop never breaks, so if two entries match, the later one is returned.
        for (IMConversation item : conversations)    //循环遍历List。
            if (item.getUserId().equals(id) && item.getType().equals(type)) {
                conversation = item;
            }

        if (conversation == null) {
            conversation = new IMConversation(id, type);
            // New entries take the signed-in user's id from the application.
            conversation.setUserName(SunflowerApplication.getInstance().getmUser().getId());
            conversations.add(conversation);
        }

        return conversation;
    }

    public void deleteConversation(IMConversation conversation) {
        conversations.remove(conversation);
    }

    public List<IMConversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<IMConversation> conversations) {
        this.conversations = conversations;
    }

    public void clearConversation(String id, IMConversation.ConversationType type){
        for (IMConversation item : conversations)    //进行循环遍历List。
            if (item.getUserId().equals(id) && item.getType().equals(type)) {
            }
    }
}
