package com.evvebex.sunflower.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.chat.ChatSteps;
import com.evvebex.sunflower.chat.IMChatActivity;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.model.opt.ChatManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryFragmentTest {

    @Before
    public void setUp() {
        ChatSteps.forgetEarlierLogin();
    }

    @Test
    public void listsFiltersOpensAndDeletesConversationsAndTheBadgeFollows() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷", "王芳");
        final ListView list = steps.openConversations();
        String lilei = steps.friends.get("李雷");
        String wangfang = steps.friends.get("王芳");
        ChatSteps.receive(lilei, steps.me, "一");
        ChatSteps.receive(lilei, steps.me, "二");
        ChatSteps.receive(wangfang, steps.me, "你好");
        TextView badge = (TextView) steps.main.findViewById(R.id.btn_container_conversation)
                .findViewById(R.id.unread_msg_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "王芳", "你好", "1");
        assertRow(list, 1, "李雷", "二", "2");

        EditText query = (EditText) steps.main.findViewById(R.id.query);
        query.setText("李");
        waitRows(list, 1);
        assertRow(list, 0, "李雷", "二", "2");
        View clear = steps.main.findViewById(R.id.search_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        waitRows(list, 2);
        assertEquals(View.INVISIBLE, clear.getVisibility());

        ShadowInstrumentation.getInstrumentation().callActivityOnPause(steps.main);
        list.performItemClick(ChatSteps.row(list, 1), 1, 1);
        IMChatActivity chat = AppHarness.next(steps.main, IMChatActivity.class);
        assertEquals(lilei, chat.getIntent().getStringExtra("user_id"));
        assertEquals(IMConversation.ConversationType.CONTACT, chat.getIntent().getSerializableExtra("conversation_type"));
        assertEquals("李雷", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
        chat.finish();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(steps.main);
        AppHarness.idleFor(100);
        assertEquals("1", badge.getText().toString());
        assertRow(ChatSteps.conversations(steps.main), 1, "李雷", "二", null);

        final ListView shown = ChatSteps.conversations(steps.main);
        assertTrue(ChatSteps.row(shown, 0).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        AppHarness.idleFor(100);
        waitRows(shown, 1);
        assertRow(shown, 0, "李雷", "二", null);
        assertNull(ChatManager.getInstance().getConByUserId(wangfang));
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    private static void assertRow(ListView list, int position, String name, String message, String unread) {
        View row = ChatSteps.row(list, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(message, ((TextView) row.findViewById(R.id.message)).getText().toString());
        TextView unreadLabel = (TextView) row.findViewById(R.id.unread_msg_number);
        if (unread == null) {
            assertEquals(View.INVISIBLE, unreadLabel.getVisibility());
        } else {
            assertEquals(View.VISIBLE, unreadLabel.getVisibility());
            assertEquals(unread, unreadLabel.getText().toString());
        }
    }

    private static void waitRows(final ListView list, final int count) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        });
    }
}
