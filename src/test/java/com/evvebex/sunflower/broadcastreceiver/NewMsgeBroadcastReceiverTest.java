package com.evvebex.sunflower.broadcastreceiver;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.manage.WatchPage;
import com.evvebex.sunflower.chat.ChatSteps;
import com.evvebex.sunflower.chat.IMChatActivity;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMsgeBroadcastReceiverTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static final int CMD_NOTICE = 0x0805;
    private static final int CMD_FENCE = 0x4001;
    private static final int CMD_SCHOOL = 0x4002;
    private static final String AT = "2016-05-04T07:30:00Z";

    private ChatSteps steps;
    private String child;

    @Before
    public void setUp() {
        ChatSteps.forgetEarlierLogin();
        ChatSteps.oneOnlineStatusAtATime();
    }

    @Test
    public void turnsNoticesAndChildEventsIntoConversations() {
        loginWithChild();
        ListView list = steps.openConversations();
        push(steps.me, "school", CMD_NOTICE, "{notification:{from:'school',name:'阳光小学',content:'明天放假',"
                + "create_at:'" + AT + "',type:'school'}}");
        push(steps.me, "teacher", CMD_NOTICE, "{notification:{from:'teacher',name:'王老师',content:'带好作业',"
                + "create_at:'" + AT + "',type:'class'}}");
        push(steps.me, child, CMD_SCHOOL, "{'student ':{id:'" + child + "',state:'in',update_at:'" + AT + "'}}");
        push(steps.me, child, CMD_FENCE, "{fence:{owner:'" + child + "',state:'out',update_at:'" + AT + "'}}");

        assertEquals(3, list.getAdapter().getCount());
        assertConversation("school", IMConversation.ConversationType.SCHOOL, "学校消息", "阳光小学:明天放假");
        assertConversation("teacher", IMConversation.ConversationType.CLASS, "班级消息", "王老师:带好作业");
        assertConversation(child, IMConversation.ConversationType.CONTACT, "小明", "out");
        List<IMMessage> events = ChatManager.getInstance().getUserMessageByPage(child, 0, 20);
        assertEquals(IMMessage.NotificationType.STUDENTIN.ordinal(), (int) events.get(0).getNotificationType());
        assertEquals(events.get(0).getMsgTime().toString() + " 到校", events.get(0).getMsgContent());
        assertEquals(IMMessage.NotificationType.FENCE.ordinal(), (int) events.get(1).getNotificationType());
        TextView badge = (TextView) steps.main.findViewById(R.id.btn_container_conversation)
                .findViewById(R.id.unread_msg_number);
        assertEquals("4", badge.getText().toString());
        assertEquals(0, notifications().size());

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("学校消息".equals(((IMConversation) list.getAdapter().getItem(i)).getUserName())) {
                list.performItemClick(ChatSteps.row(list, i), i, i);
            }
        }
        IMChatActivity notice = AppHarness.next(steps.main, IMChatActivity.class);
        assertEquals(View.GONE, notice.findViewById(R.id.bar_bottom).getVisibility());
        View row = ChatSteps.row((ListView) notice.findViewById(R.id.list), 0);
        assertEquals("阳光小学:明天放假", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    @Test
    public void notifiesWhileTheAppIsInTheBackground() {
        loginWithChild();
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        ActivityManager am = (ActivityManager) steps.main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(other));

        push(steps.me, child, CMD_SCHOOL, "{'student ':{id:'" + child + "',state:'out',update_at:'" + AT + "'}}");
        assertNotification("离校提醒", ChatManager.getInstance().getConByUserId(child).getLastMessage());
        push(steps.me, "system", CMD_NOTICE, "{notification:{from:'system',name:'向日葵',content:'新版本',"
                + "create_at:'" + AT + "',type:'system'}}");
        assertNotification("系统消息", "向日葵:新版本");
        ChatSteps.receive(steps.friend, steps.me, "你好");
        assertNotification("聊天消息", "李雷:你好");
    }

    @Test
    public void dropsChatsFromStrangers() {
        steps = ChatSteps.login("parent", null);
        String stranger = SERVER.addUser(AppHarness.newPhone(), "123456", "陌生人", "parent");
        int before = ChatSteps.messagesBroadcast();
        assertEquals(1, SERVER.sendChat(stranger, steps.me, "加个好友"));
        ChatSteps.waitDelivered(before);
        assertTrue(ChatManager.getInstance().getConversationList().isEmpty());
    }

    // ---- steps ---------------------------------------------------------------------------------

    /** A parent with a friend and a bound watch named 小明; waits until the main screen has loaded the child. */
    private void loginWithChild() {
        steps = ChatSteps.login("parent", new ChatSteps.Account() {
            @Override
            public void prepare(String me) {
                child = SERVER.addChildDevice("86" + AppHarness.newPhone(), "watch", null);
                SERVER.setUserField(child, "name", "小明");
                SERVER.bind(me, child);
            }
        }, "李雷");
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UsersInfoOpt.getInstance().getUserById(child) != null
                        && SunflowerApplication.getInstance().findContactById(child) != null;
            }
        });
    }

    private void push(String userId, final String from, int cmd, String body) {
        final int before = count(from);
        assertEquals(1, SERVER.push(userId, cmd, body));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(from) == before + 1;
            }
        });
    }

    private static int count(String peer) {
        List<IMMessage> messages = ChatManager.getInstance().getUserMessageByPage(peer, 0, 1000);
        return messages == null ? 0 : messages.size();
    }

    private void assertConversation(String peer, IMConversation.ConversationType type, String name, String last) {
        IMConversation conversation = ChatManager.getInstance().getConByUserId(peer);
        assertEquals(type.ordinal(), (int) conversation.getType());
        assertEquals(name, conversation.getUserName());
        assertEquals(last, conversation.getLastMessage());
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) steps.main.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** Only the newest notification stays. */
    private void assertNotification(String title, String text) {
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals(title, shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
