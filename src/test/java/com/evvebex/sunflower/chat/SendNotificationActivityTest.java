package com.evvebex.sunflower.chat;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.manage.WatchPage;
import com.evvebex.sunflower.dao.Classes;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.model.opt.ClassInfoOpt;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendNotificationActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private ChatSteps steps;

    @Before
    public void setUp() {
        ChatSteps.forgetEarlierLogin();
    }

    @Test
    public void refusesANoticeWithoutClassRoleOrText() {
        SendNotificationActivity form = openForm();
        AppHarness.tap(form, R.id.other);
        assertDialog(form, R.string.receive_class_hint);

        selectClass(form);
        AppHarness.tap(form, R.id.other);
        assertDialog(form, R.string.input_notification_role);

        AppHarness.tap(form, R.id.student);
        AppHarness.type(form, R.id.feed_back_content, "   ");
        AppHarness.tap(form, R.id.other);
        assertDialog(form, R.string.input_notification_content);
        AppHarness.idleFor(200);
        assertFalse(form.isFinishing());
        assertEquals(0, noticesFrom(steps.me));
    }

    @Test
    public void keepsTheTextWithin200Characters() {
        SendNotificationActivity form = openForm();
        EditText text = (EditText) form.findViewById(R.id.feed_back_content);
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            full.append('字');
        }
        text.setText(full);
        text.setSelection(200);
        text.getText().append('多');
        assertEquals(full.toString(), text.getText().toString());
        assertEquals("200/200", ((TextView) form.findViewById(R.id.text_num_hint)).getText().toString());
    }

    @Test
    public void sendsAClassNoticeAndResendsItAfterAFailure() {
        SendNotificationActivity form = openForm();
        selectClass(form);
        String className = ((TextView) form.findViewById(R.id.receiveClass)).getText().toString();
        AppHarness.tap(form, R.id.student);
        AppHarness.tap(form, R.id.parent);
        AppHarness.type(form, R.id.feed_back_content, "明天下午开家长会");
        assertEquals("8/200", ((TextView) form.findViewById(R.id.text_num_hint)).getText().toString());

        String token = SunflowerApplication.getInstance().getmUser().getToken();
        JsonObject session;
        synchronized (SERVER) {
            session = SERVER.sessions.remove(token);
        }
        AppHarness.tap(form, R.id.other);
        final AlertDialog[] failed = new AlertDialog[1];
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                failed[0] = ShadowAlertDialog.getLatestAlertDialog();
                return failed[0] != null && failed[0].isShowing();
            }
        });
        assertEquals(form.getString(R.string.send_fail_alter_title), shadowOf(failed[0]).getTitle().toString());
        assertEquals(form.getString(R.string.send_fail_alter_content), shadowOf(failed[0]).getMessage().toString());
        assertEquals(0, noticesFrom(steps.me));

        synchronized (SERVER) {
            SERVER.sessions.put(token, session);
        }
        failed[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final SendNotificationActivity sent = form;
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.isFinishing();
            }
        });
        assertEquals(1, noticesFrom(steps.me));
        JsonObject notice = SERVER.classNotices.get(SERVER.classNotices.size() - 1);
        assertEquals("明天下午开家长会", notice.get("content").getAsString());
        assertEquals(className, notice.get("to").getAsString());
        JsonObject to = notice.getAsJsonArray("classes").get(0).getAsJsonObject();
        assertEquals("301", to.get("classId").getAsString());
        assertEquals("[\"parent\",\"student\"]", to.get("role").toString());
    }

    /** A teacher's notice reaches the connected parents of the class's students when it names parents. */
    @Test
    public void aClassNoticeReachesTheParentsOfTheClass() throws Exception {
        ChatSteps.oneOnlineStatusAtATime();
        String phone = AppHarness.newPhone();
        final String teacher = SERVER.addUser(phone, "123456", "王老师", "teacher");
        final String cls = SERVER.addClass(teacher, "三年级二班", "2015");
        steps = ChatSteps.login("parent", new ChatSteps.Account() {
            @Override
            public void prepare(String me) {
                String child = SERVER.addChildDevice("86" + AppHarness.newPhone(), "watch", null);
                SERVER.bind(me, child);
                SERVER.addClassMember(cls, child);
            }
        });
        String sid = AppHarness.loginElsewhere(phone, "123456");
        AppHarness.otherDevice("teachers/outmessage", "{classes:[{classId:'" + cls + "',role:['student']}],"
                + "content:'带好作业',to:'三年级二班'}", sid);
        AppHarness.otherDevice("teachers/outmessage", "{classes:[{classId:'" + cls + "',role:['parent']}],"
                + "content:'明天下午开家长会',to:'三年级二班'}", sid);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatManager.getInstance().getConByUserId(teacher) != null;
            }
        });
        AppHarness.idleFor(200);
        IMConversation notice = ChatManager.getInstance().getConByUserId(teacher);
        assertEquals(IMConversation.ConversationType.CLASS.ordinal(), (int) notice.getType());
        assertEquals("班级消息", notice.getUserName());
        assertEquals("王老师:明天下午开家长会", notice.getLastMessage());
        assertEquals(1, ChatManager.getInstance().getUserMessageByPage(teacher, 0, 10).size());
    }

    // ---- steps ---------------------------------------------------------------------------------

    /**
     * A teacher with one class, kept where the manage tab keeps a teacher's classes, opens the form
     * from the conversations tab.
     */
    private SendNotificationActivity openForm() {
        steps = ChatSteps.login("teacher", null);
        ClassInfoOpt.getInstance().insertOrUpdateClass(Collections.singletonList(
                new Classes("301", "3", "2014", steps.me)));
        steps.openConversations();
        View tab = ChatSteps.conversationsTab(steps.main);
        TextView send = (TextView) tab.findViewById(R.id.other);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(steps.main.getString(R.string.send_notification), send.getText().toString());
        assertTrue(send.performClick());
        return AppHarness.next(steps.main, SendNotificationActivity.class);
    }

    private static void selectClass(SendNotificationActivity form) {
        assertTrue(((View) form.findViewById(R.id.receiveClass).getParent()).performClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView classes = (ListView) popup.getContentView().findViewById(R.id.list);
        assertEquals(1, classes.getAdapter().getCount());
        classes.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        assertEquals(classes.getAdapter().getItem(0),
                ((TextView) form.findViewById(R.id.receiveClass)).getText().toString());
    }

    private static void assertDialog(SendNotificationActivity form, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(form.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int noticesFrom(String teacher) {
        int n = 0;
        synchronized (SERVER) {
            for (JsonObject notice : SERVER.classNotices) {
                if (teacher.equals(notice.get("from").getAsString())) {
                    n++;
                }
            }
        }
        return n;
    }
}
