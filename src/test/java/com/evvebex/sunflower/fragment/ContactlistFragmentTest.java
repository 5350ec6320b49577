package com.evvebex.sunflower.fragment;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.contact.ContactInfoActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.model.opt.FamilyContactsOpt;
import com.evvebex.sunflower.model.opt.FriendContactsOpt;
import com.evvebex.sunflower.widget.Sidebar;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactlistFragmentTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** An IMEI nobody has used in this run (the server is shared by every test). */
    public static String newImei() {
        return "86" + AppHarness.newPhone() + "00";
    }

    /** A watch registered with the backend, with this name; returns its id. */
    public static String addWatch(String name) {
        String watch = SERVER.addChildDevice(newImei(), "watch", null);
        SERVER.setUserField(watch, "name", name);
        return watch;
    }

    public static String addParent(String name) {
        return SERVER.addUser(AppHarness.newPhone(), "123456", name, "parent");
    }

    /**
     * Waits until the friends and family (children) fetched at login are stored: the contacts tab
     * shows what is stored when it opens.
     */
    public static void contactsLoaded(final int friends, final int family) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FriendContactsOpt.getInstance().getLocalFriendContacts().size() == friends
                        && FamilyContactsOpt.getInstance().getLocalFamilyContacts().size() == family;
            }
        });
    }

    /** Opens the contacts tab of the main screen. */
    static void openContacts(MainActivity main) {
        AppHarness.tap(main, R.id.btn_container_address_list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sub-tabs shown as selected, by index (friends 0, family 1, class 2, messages 3). */
    static String selectedTabs(MainActivity main) {
        int[] tabs = {R.id.contacts_friend, R.id.contacts_family, R.id.contacts_class, R.id.contacts_new_friend};
        String selected = "";
        for (int i = 0; i < tabs.length; i++) {
            selected += main.findViewById(tabs[i]).isSelected() ? i : "";
        }
        return selected;
    }

    /** The name and header letter a list row shows. */
    public static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView flag = (TextView) row.findViewById(R.id.tv_flag);
        String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
        return (flag.getVisibility() == View.VISIBLE ? flag.getText() + ":" : "") + name;
    }

    @Test
    public void showsFriendsFamilyAndClassAndOpensAContact() {
        String phone = AppHarness.newPhone();
        final String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        String wang = addParent("王芳");
        String wu = addParent("吴敏");
        String li = addParent("李雷");
        SERVER.setUserField(wang, "avatar_url", "img_wang");
        SERVER.makeFriends(me, wang);
        SERVER.makeFriends(me, wu);
        SERVER.makeFriends(me, li);
        String child = addWatch("小明");
        SERVER.bind(me, child);
        String teacher = SERVER.addUser(AppHarness.newPhone(), "123456", "陈老师", "teacher");
        String cls = SERVER.addClass(teacher, "三年级二班", "2015");
        SERVER.addClassMember(cls, me);
        SERVER.addClassMember(cls, child);

        MainActivity main = AppHarness.login(phone, "123456");
        contactsLoaded(3, 1);
        openContacts(main);
        assertEquals("3", selectedTabs(main));
        final ListView friends = (ListView) main.findViewById(R.id.list0);
        AppHarness.tap(main, R.id.contacts_friend);
        assertEquals("0", selectedTabs(main));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friends.getAdapter().getCount() == 3;
            }
        });
        assertEquals(View.VISIBLE, friends.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sidebar0).getVisibility());
        assertEquals("L:李雷", row(friends, 0));
        assertEquals("W:王芳", row(friends, 1));
        assertEquals("吴敏", row(friends, 2));

        Sidebar sidebar = (Sidebar) main.findViewById(R.id.sidebar0);
        TextView letter = (TextView) inContacts(main, R.id.floating_header);
        float atW = sidebar.getHeight() * 22.5f / 27;
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, atW, 0));
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("W", letter.getText().toString());
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, atW, 0));
        assertEquals(View.INVISIBLE, letter.getVisibility());

        friends.performItemClick(friends.getChildAt(1), 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(wang, open.getStringExtra("userId"));
        User shown = (User) open.getSerializableExtra("mUser");
        assertEquals("王芳", shown.getName());
        assertEquals("img_wang", shown.getAvatar_url());

        AppHarness.tap(main, R.id.contacts_family);
        ListView family = (ListView) main.findViewById(R.id.list1);
        assertEquals(View.VISIBLE, family.getVisibility());
        assertEquals(View.GONE, friends.getVisibility());
        assertEquals(1, family.getAdapter().getCount());
        assertEquals("X:小明", row(family, 0));
        family.performItemClick(family.getChildAt(0), 0, 0);
        assertEquals(child, shadowOf(main).getNextStartedActivity().getStringExtra("userId"));

        AppHarness.tap(main, R.id.contacts_class);
        ExpandableListView classes = (ExpandableListView) main.findViewById(R.id.list2);
        assertEquals(View.VISIBLE, classes.getVisibility());
        assertEquals(1, classes.getExpandableListAdapter().getGroupCount());
        assertEquals(2, classes.getExpandableListAdapter().getChildrenCount(0));
        classes.expandGroup(0);
        // The class lists its members, then its teacher (rows after the class's own, at 0).
        classes.performItemClick(null, 2, 0);
        assertEquals(teacher, shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
    }

    /** A watch bound before its child was named files under "#", and the other rows still show. */
    @Test
    public void aNamelessChildLeavesTheFriendsAndFamilyListsFilled() {
        String phone = AppHarness.newPhone();
        String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        SERVER.makeFriends(me, addParent("王芳"));
        SERVER.makeFriends(me, addParent("李雷"));
        SERVER.bind(me, addWatch("小明"));
        SERVER.bind(me, SERVER.addChildDevice(newImei(), "watch", null));
        MainActivity main = AppHarness.login(phone, "123456");
        contactsLoaded(2, 2);
        openContacts(main);
        AppHarness.tap(main, R.id.contacts_friend);
        AppHarness.settle();
        ListView friends = (ListView) main.findViewById(R.id.list0);
        assertEquals(2, friends.getAdapter().getCount());
        assertEquals("L:李雷", row(friends, 0));
        assertEquals("W:王芳", row(friends, 1));
        ListView family = (ListView) main.findViewById(R.id.list1);
        assertEquals(2, family.getAdapter().getCount());
        assertEquals("#:", row(family, 0));
        assertEquals("X:小明", row(family, 1));
    }

    @Test
    public void deletesAFriendByLongPressWithItsConversation() throws Exception {
        String phone = AppHarness.newPhone();
        final String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        String li = addParent("李雷");
        final String wang = addParent("王芳");
        SERVER.makeFriends(me, li);
        SERVER.makeFriends(me, wang);
        MainActivity main = AppHarness.login(phone, "123456");
        contactsLoaded(2, 0);
        openContacts(main);
        final ListView friends = (ListView) main.findViewById(R.id.list0);
        AppHarness.tap(main, R.id.contacts_friend);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friends.getAdapter().getCount() == 2 && SERVER.isConnected(me);
            }
        });
        SERVER.push(me, 0x0003, "{message:{from:'" + wang + "',to:'" + me + "',content:'你好',"
                + "create_at:'2024-05-01T08:00:00Z'}}");
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatManager.getInstance().getConByUserId(wang) != null;
            }
        });

        // The first row is offered no menu.
        Dialog before = ShadowDialog.getLatestDialog();
        friends.getChildAt(0).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        friends.getChildAt(1).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friends.getAdapter().getCount() == 1;
            }
        });
        assertEquals("L:李雷", row(friends, 0));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(ChatManager.getInstance().getConByUserId(wang));
        assertFalse(SERVER.friends.get(me).contains(wang));
        assertFalse(SERVER.friends.get(wang).contains(me));
    }

    /** A parent bound to a watch that another parent asks to be bound to; returns {me, child, other, message id}. */
    static String[] bindRequestFor(String phone) {
        String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        String child = addWatch("小明");
        SERVER.bind(me, child);
        String other = addParent("赵敏");
        String message = SERVER.requestBind(other, child);
        return new String[]{me, child, other, message};
    }

    /** Opens the contacts tab, whose messages sub-tab shows first, and waits for rows naming their senders. */
    static ListView openMessages(MainActivity main, final int rows) {
        openContacts(main);
        final ListView messages = (ListView) main.findViewById(R.id.list3);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean named = messages.getVisibility() == View.VISIBLE && messages.getChildCount() == rows;
                for (int i = 0; named && i < rows; i++) {
                    named = !text(messages.getChildAt(i), R.id.name).startsWith("\"\"");
                }
                return named;
            }
        });
        return messages;
    }

    /** A view of the contacts tab (other tabs have views with the same ids: other, back, linearLayoutRemind). */
    public static View inContacts(MainActivity main, int id) {
        return ((View) main.findViewById(R.id.contacts_friend).getParent().getParent()).findViewById(id);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static JsonObject message(String id) {
        for (JsonObject m : SERVER.messages) {
            if (id.equals(m.get("id").getAsString())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void showsWatchMessagesMarksThemReadAndAcceptsABindRequest() {
        String phone = AppHarness.newPhone();
        final String[] ids = bindRequestFor(phone);
        String lowPower = SERVER.addMessage(ids[0], ids[1], 2308, new JsonObject());
        MainActivity main = AppHarness.login(phone, "123456");
        final ListView messages = openMessages(main, 2);

        assertEquals(View.GONE, inContacts(main, R.id.linearLayoutRemind).getVisibility());
        View request = messages.getChildAt(0);
        assertEquals("\"赵敏\"请求绑定孩子", text(request, R.id.name));
        assertEquals("家长绑定请求", text(request, R.id.requestText));
        assertEquals(View.VISIBLE, request.findViewById(R.id.buttonAccept).getVisibility());
        assertEquals("\"小明\"的手表电量不足，请及时充电！", text(messages.getChildAt(1), R.id.name));
        assertEquals(View.GONE, messages.getChildAt(1).findViewById(R.id.buttonAccept).getVisibility());
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message(ids[3]).get("is_read").getAsInt() == 1;
            }
        });
        assertEquals(1, message(lowPower).get("is_read").getAsInt());

        request.findViewById(R.id.buttonAccept).performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message(ids[3]).get("status").getAsInt() == 1
                        && "已接受".equals(text(messages.getChildAt(0), R.id.state));
            }
        });
        assertEquals(Arrays.asList(ids[0], ids[2]), SERVER.parents.get(ids[1]));
        assertEquals(View.GONE, messages.getChildAt(0).findViewById(R.id.buttonAccept).getVisibility());
    }

    /** Lays the main screen out on a phone of 320 x 470 dp. */
    static void layOut(MainActivity main) {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
    }

    /** What the contacts tab shows in the middle of its list area: the topmost visible view there. */
    static View shownInLists(MainActivity main) {
        layOut(main);
        ViewGroup area = (ViewGroup) inContacts(main, R.id.list0).getParent();
        for (int i = area.getChildCount() - 1; i >= 0; i--) {
            View child = area.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.getLeft() <= 10 && child.getRight() > 10
                    && child.getTop() <= area.getHeight() / 2 && child.getBottom() > area.getHeight() / 2) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void eachSubTabShowsOnlyItsOwnListAfterARefresh() {
        String phone = AppHarness.newPhone();
        String[] ids = bindRequestFor(phone);
        SERVER.makeFriends(ids[0], addParent("李雷"));
        MainActivity main = AppHarness.login(phone, "123456");
        contactsLoaded(1, 1);
        openMessages(main, 1);
        assertSame(main.findViewById(R.id.list3), shownInLists(main));
        AppHarness.tap(main, R.id.contacts_friend);
        AppHarness.tap(main, R.id.btn_container_manager);
        AppHarness.tap(main, R.id.btn_container_address_list);
        AppHarness.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.list3).getVisibility());
        assertSame(main.findViewById(R.id.list0), shownInLists(main));
        AppHarness.tap(main, R.id.contacts_family);
        assertSame(main.findViewById(R.id.list1), shownInLists(main));
    }

    /** On a 320 dp screen, with the fonts' real widths, each text of a pending request shows on one line beside its buttons. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRequestRowIsReadableOnASmallScreen() {
        String phone = AppHarness.newPhone();
        bindRequestFor(phone);
        MainActivity main = AppHarness.login(phone, "123456");
        View request = openMessages(main, 1).getChildAt(0);
        layOut(main);
        for (int id : new int[]{R.id.name, R.id.requestText, R.id.tv_time}) {
            assertEquals(1, ((TextView) request.findViewById(id)).getLineCount());
        }
        View reject = request.findViewById(R.id.buttonReject);
        assertTrue(((View) reject.getParent()).getRight() <= request.getWidth() && reject.getHeight() > 0);
    }

    @Test
    public void rejectsABindRequest() {
        String phone = AppHarness.newPhone();
        final String[] ids = bindRequestFor(phone);
        MainActivity main = AppHarness.login(phone, "123456");
        final ListView messages = openMessages(main, 1);

        messages.getChildAt(0).findViewById(R.id.buttonReject).performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已拒绝".equals(text(messages.getChildAt(0), R.id.state));
            }
        });
        assertEquals(2, message(ids[3]).get("status").getAsInt());
        assertEquals(Arrays.asList(ids[0]), SERVER.parents.get(ids[1]));
    }

    @Test
    public void deletesOneMessageThenClearsAllAfterConfirmation() {
        String phone = AppHarness.newPhone();
        final String[] ids = bindRequestFor(phone);
        final String lowPower = SERVER.addMessage(ids[0], ids[1], 2308, new JsonObject());
        final String sos = SERVER.addMessage(ids[0], ids[1], 2309, new JsonObject());
        MainActivity main = AppHarness.login(phone, "123456");
        final ListView messages = openMessages(main, 3);

        messages.performItemClick(messages.getChildAt(1), 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.getAdapter().getCount() == 2;
            }
        });
        assertEquals(1, message(lowPower).get("is_del").getAsInt());
        assertEquals(0, message(sos).get("is_del").getAsInt());

        inContacts(main, R.id.other).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清空消息吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final View remind = inContacts(main, R.id.linearLayoutRemind);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remind.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, messages.getVisibility());
        assertEquals(1, message(ids[3]).get("is_del").getAsInt());
        assertEquals(1, message(sos).get("is_del").getAsInt());
    }
}
