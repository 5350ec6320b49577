package com.evvebex.sunflower.activity;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.contact.AddContactInfoActivity;
import com.evvebex.sunflower.fragment.ContactlistFragmentTest;
import com.evvebex.sunflower.model.opt.FriendRequestsOpt;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddUserActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** The contacts tab's add button opens the search screen. */
    public static AddUserActivity openSearch(MainActivity main) {
        AppHarness.tap(main, R.id.btn_container_address_list);
        shadowOf(Looper.getMainLooper()).idle();
        ContactlistFragmentTest.inContacts(main, R.id.back).performClick();
        return AppHarness.next(main, AddUserActivity.class);
    }

    /** Types a number and searches; the search answers with the found user's page or a dialog. */
    static void search(AddUserActivity search, String number) {
        AppHarness.type(search, R.id.edit_note, number);
        AppHarness.tap(search, R.id.search);
    }

    /** Finds the user with this number from the contacts tab and sends a friend request with this text. */
    public static void sendFriendRequest(MainActivity main, String number, String text) {
        AddUserActivity search = openSearch(main);
        search(search, number);
        AddContactInfoActivity info = AppHarness.next(search, AddContactInfoActivity.class);
        AppHarness.tap(info, R.id.addContact);
        InputActivity input = AppHarness.next(info, InputActivity.class);
        AppHarness.type(input, R.id.content, text);
        AppHarness.tap(input, R.id.other);
        dialogSaying("发送请求成功,等待对方验证").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialogSaying(final String message) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing()
                        && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void findsAUserByNumberAndSendsAFriendRequest() {
        String bPhone = AppHarness.newPhone();
        final String b = SERVER.addUser(bPhone, "123456", "王芳", "parent");
        SERVER.setUserField(b, "gender", "female");
        MainActivity main = AppHarness.newParent("张伟");
        String me = SunflowerApplication.getInstance().getmUser().getId();
        AddUserActivity search = openSearch(main);
        assertEquals("添加联系人", ((TextView) ContactlistFragmentTest.inContacts(main, R.id.back)).getText().toString());
        assertEquals("添加联系人", ((TextView) search.findViewById(R.id.title)).getText().toString());

        search(search, " 1234 ");
        assertEquals("号码不正确，至少5位", ((EditText) search.findViewById(R.id.edit_note)).getError().toString());
        search(search, "13000000000");
        dialogSaying("用户不存在").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        search(search, bPhone);
        AddContactInfoActivity info = AppHarness.next(search, AddContactInfoActivity.class);
        assertEquals("王芳", ((TextView) info.findViewById(R.id.text_name)).getText().toString());
        assertEquals("女", ((TextView) info.findViewById(R.id.gender)).getText().toString());
        assertEquals(bPhone, ((TextView) info.findViewById(R.id.phone_number)).getText().toString());
        TextView add = (TextView) info.findViewById(R.id.addContact);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals("添加联系人", add.getText().toString());

        add.performClick();
        InputActivity input = AppHarness.next(info, InputActivity.class);
        AppHarness.tap(input, R.id.other);
        assertEquals("请输入验证信息", ((EditText) input.findViewById(R.id.content)).getError().toString());
        assertEquals(0, countFrom(me));
        AppHarness.type(input, R.id.content, "我是张伟");
        AppHarness.tap(input, R.id.other);
        dialogSaying("发送请求成功,等待对方验证").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(input).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

        JsonObject sent = SERVER.requests.get(SERVER.requests.size() - 1);
        assertEquals(me, sent.get("from").getAsString());
        assertEquals(b, sent.get("to").getAsString());
        assertEquals("contacts", sent.get("type").getAsString());
        assertEquals("我是张伟", sent.get("text").getAsString());
        assertEquals("wait", FriendRequestsOpt.getInstance().findLocalRequest(sent.get("id").getAsString()).getState());
    }

    static int countFrom(String userId) {
        int n = 0;
        for (JsonObject r : SERVER.requests) {
            if (userId.equals(r.get("from").getAsString())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void refusesToAddAFriendAgainOrOneself() {
        String phone = AppHarness.newPhone();
        final String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        String fPhone = AppHarness.newPhone();
        String friend = SERVER.addUser(fPhone, "123456", "李雷", "parent");
        SERVER.makeFriends(me, friend);
        MainActivity main = AppHarness.login(phone, "123456");
        ContactlistFragmentTest.contactsLoaded(1, 0);
        AddUserActivity search = openSearch(main);

        search(search, fPhone);
        AddContactInfoActivity info = AppHarness.next(search, AddContactInfoActivity.class);
        AppHarness.tap(info, R.id.addContact);
        dialogSaying("该联系人已在通讯录中");
        assertNull(shadowOf(info).getNextStartedActivity());

        search(search, phone);
        AddContactInfoActivity self = AppHarness.next(search, AddContactInfoActivity.class);
        assertEquals(View.INVISIBLE, self.findViewById(R.id.addContact).getVisibility());
    }
}
