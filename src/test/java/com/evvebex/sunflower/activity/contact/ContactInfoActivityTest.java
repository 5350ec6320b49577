package com.evvebex.sunflower.activity.contact;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.me.MyQRCodeActivity;
import com.evvebex.sunflower.chat.IMChatActivity;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.fragment.ContactlistFragmentTest;
import com.evvebex.sunflower.model.opt.FriendContactsOpt;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** Opens row `position` of a contacts sub-tab (contacts_friend or contacts_family) once it has `rows` rows. */
    public static ContactInfoActivity openContact(MainActivity main, int tab, final int rows, int position) {
        AppHarness.tap(main, R.id.btn_container_address_list);
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.tap(main, tab);
        final ListView list = (ListView) main.findViewById(tab == R.id.contacts_friend ? R.id.list0 : R.id.list1);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
        list.performItemClick(list.getChildAt(position), position, position);
        return AppHarness.next(main, ContactInfoActivity.class);
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the screen shows the server's copy (the wait dialog is gone). */
    static void loaded(final ContactInfoActivity info, final String name) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(text(info, R.id.text_name));
            }
        });
    }

    @Test
    public void showsAFriendFromTheServerAndCallsChatsOrShowsTheQrCode() {
        String phone = AppHarness.newPhone();
        String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        String wangPhone = AppHarness.newPhone();
        final String wang = SERVER.addUser(wangPhone, "123456", "王芳", "parent");
        SERVER.setUserField(wang, "gender", "female");
        SERVER.setUserField(wang, "birthday", "1990-01-01T00:00:00Z");
        SERVER.makeFriends(me, wang);
        MainActivity main = AppHarness.login(phone, "123456");
        ContactlistFragmentTest.contactsLoaded(1, 0);
        // Changed on the server after the contact list was loaded: the page asks the server.
        SERVER.setUserField(wang, "name", "王芳芳");
        SERVER.setUserField(wang, "height", "165");
        ContactInfoActivity info = openContact(main, R.id.contacts_friend, 1, 0);
        loaded(info, "王芳芳");

        assertEquals("ID:" + SERVER.users.get(wang).get("visible_id").getAsString(), text(info, R.id.text_id));
        assertEquals(wangPhone, text(info, R.id.phone_number));
        assertEquals("女", text(info, R.id.gender));
        assertEquals(String.valueOf(LocalDate.now().getYear() - 1990), text(info, R.id.age));
        assertEquals("165cm", text(info, R.id.height));
        assertEquals("王芳芳", FriendContactsOpt.getInstance().getLocalFriendContacts().get(0).getName());

        AppHarness.tap(info, R.id.btn_call);
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + wangPhone, call.getDataString());

        AppHarness.tap(info, R.id.sendMessage);
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(wang, chat.getStringExtra("user_id"));
        assertEquals("王芳芳", chat.getStringExtra("user_name"));
        assertEquals(IMConversation.ConversationType.CONTACT, chat.getSerializableExtra("conversation_type"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, chat.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        AppHarness.tap(info, R.id.layout_qrcode);
        Intent qr = shadowOf(info).getNextStartedActivity();
        assertEquals(MyQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(wang, ((User) qr.getSerializableExtra("item")).getId());
    }

    @Test
    public void showsAWatchByItsMobileWithoutChatAndFallsBackToTheListWhenTheServerFails() {
        String phone = AppHarness.newPhone();
        String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        String watch = ContactlistFragmentTest.addWatch("小明");
        SERVER.setUserField(watch, "mobile", "13800001111");
        SERVER.bind(me, watch);
        String friend = SERVER.addUser(AppHarness.newPhone(), "123456", "李雷", "parent");
        SERVER.makeFriends(me, friend);
        MainActivity main = AppHarness.login(phone, "123456");
        ContactlistFragmentTest.contactsLoaded(1, 1);

        ContactInfoActivity info = openContact(main, R.id.contacts_family, 1, 0);
        loaded(info, "小明");
        assertEquals("13800001111", text(info, R.id.phone_number));
        assertEquals(View.GONE, info.findViewById(R.id.sendMessage).getVisibility());
        AppHarness.tap(info, R.id.btn_call);
        assertEquals("tel:13800001111", shadowOf(info).getNextStartedActivity().getDataString());

        // The server no longer knows the friend: the page shows what the contact list holds.
        SERVER.users.remove(friend);
        ContactInfoActivity fallback = openContact(main, R.id.contacts_friend, 1, 0);
        loaded(fallback, "李雷");
        assertEquals(View.VISIBLE, fallback.findViewById(R.id.sendMessage).getVisibility());
    }
}
