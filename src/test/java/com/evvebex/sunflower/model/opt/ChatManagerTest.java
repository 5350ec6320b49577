package com.evvebex.sunflower.model.opt;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.IMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat messages kept in one conversation per peer, read page by page. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    private static final long START = 1457138096000L;

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void messagesGoToOneConversationPerPeerAndPagesReadOldestFirst() {
        String phone = AppHarness.newPhone();
        String me = SERVER.addUser(phone, "123456", "王芳", "parent");
        String li = SERVER.addUser(AppHarness.newPhone(), "123456", "李强", "parent");
        SERVER.makeFriends(me, li);
        OptSession.login(phone);

        ChatManager chat = ChatManager.getInstance();
        for (int i = 1; i <= 4; i++) {
            chat.persistentMessage(message(IMMessage.Direct.RECEIVE, li, me, "第" + i + "条", i));
        }
        chat.persistentMessage(message(IMMessage.Direct.SEND, me, li, "好的", 5));
        chat.persistentMessage(message(IMMessage.Direct.RECEIVE, "777", me, "你好", 6));

        OptSession.fresh();
        IMConversation con = chat.getConByUserId(li);
        assertEquals("李强 好的", con.getUserName() + " " + con.getLatest_msg());
        List<String> conversations = new ArrayList<String>();
        for (IMConversation c : chat.getConversationList()) {
            conversations.add(c.getUserId() + " " + c.getLatest_msg());
        }
        assertEquals(Arrays.asList("777 你好", li + " 好的"), conversations);
        assertEquals(Arrays.asList("第3条", "第4条", "好的"), texts(chat.getUserMessageByPage(li, 0, 3)));
        assertEquals(Arrays.asList("第1条", "第2条"), texts(chat.getUserMessageByPage(li, 3, 3)));

        assertEquals(4, chat.getUnreadByConID(con.getId()).size());
        chat.updateToReadByConID(con.getId());
        assertEquals(0, chat.getUnreadByConID(con.getId()).size());

        // the last message deleted: the conversation shows the one before it
        chat.deleteMsg(chat.getUserMessageByPage(li, 0, 1).get(0), true);
        OptSession.fresh();
        assertEquals("第4条", chat.getConByUserId(li).getLatest_msg());
    }

    /** A text message as the chat screen sends it or the TCP channel brings it; minutes after START. */
    private static IMMessage message(IMMessage.Direct direct, String from, String to, String text, int minute) {
        IMMessage msg = new IMMessage();
        msg.setDirect(direct.ordinal());
        msg.setConvtype(IMConversation.ConversationType.CONTACT.ordinal());
        msg.setMsgtype(IMMessage.Type.TXT.ordinal());
        msg.setStatus(IMMessage.Status.SUCCESS.ordinal());
        msg.setFrom(from);
        msg.setTo(to);
        msg.setMsgContent(text);
        msg.setMsgTime(new Date(START + minute * 60000L));
        msg.setUnread(direct == IMMessage.Direct.RECEIVE);
        return msg;
    }

    private static List<String> texts(List<IMMessage> messages) {
        List<String> texts = new ArrayList<String>();
        for (IMMessage m : messages) {
            texts.add(m.getMsgContent());
        }
        return texts;
    }
}
