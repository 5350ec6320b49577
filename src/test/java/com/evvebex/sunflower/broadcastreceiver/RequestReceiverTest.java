package com.evvebex.sunflower.broadcastreceiver;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.AddUserActivityTest;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.fragment.ContactlistFragmentTest;
import com.evvebex.sunflower.model.opt.FriendRequestsOpt;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestReceiverTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    static void waitConnected(final String userId) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.isConnected(userId);
            }
        });
    }

    /** The friends sub-tab of the contacts tab. */
    static ListView friends(MainActivity main) {
        AppHarness.tap(main, R.id.btn_container_address_list);
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.tap(main, R.id.contacts_friend);
        return (ListView) main.findViewById(R.id.list0);
    }

    @Test
    public void storesAFriendRequestPushedOverTcpAndNotifiesInTheBackground() {
        String phone = AppHarness.newPhone();
        final String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        String wang = ContactlistFragmentTest.addParent("王芳");
        MainActivity main = AppHarness.login(phone, "123456");
        waitConnected(me);
        // Another app is in front, so the request is also told in the status bar.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(other));

        // Pushed in this order: once the second is stored, the first has been handled.
        String parentRequest = SERVER.sendRequest(wang, me, "parent", "");
        final String id = SERVER.sendRequest(wang, me, "contacts", "我是王芳");
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FriendRequestsOpt.getInstance().findLocalRequest(id) != null;
            }
        });
        Request stored = FriendRequestsOpt.getInstance().findLocalRequest(id);
        assertEquals(wang, stored.getFrom());
        assertEquals("wait", stored.getState());
        assertEquals("我是王芳", stored.getText());
        assertEquals(me, stored.getMasterId());
        assertNull(FriendRequestsOpt.getInstance().findLocalRequest(parentRequest));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新的请求", shadowOf(shown).getContentTitle().toString());
        assertEquals("有人请求添加您为联系人", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void theOtherSideAcceptsAndBothFriendListsShowIt() {
        String phone = AppHarness.newPhone();
        final String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        String wangPhone = AppHarness.newPhone();
        String wang = SERVER.addUser(wangPhone, "123456", "王芳", "parent");
        MainActivity main = AppHarness.login(phone, "123456");
        waitConnected(me);
        AddUserActivityTest.sendFriendRequest(main, wangPhone, "我是张伟");
        JsonObject sent = SERVER.requests.get(SERVER.requests.size() - 1);
        final ListView friends = friends(main);
        assertEquals(0, friends.getAdapter().getCount());

        SERVER.answerRequest(sent.get("id").getAsString(), true);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friends.getAdapter().getCount() == 1;
            }
        });
        assertEquals("W:王芳", ContactlistFragmentTest.row(friends, 0));
        assertEquals("accept", FriendRequestsOpt.getInstance().findLocalRequest(sent.get("id").getAsString()).getState());
        assertTrue(SERVER.friends.get(wang).contains(me));

        // The other side logs in on this phone and finds the new friend too.
        AppHarness.endSession();
        MainActivity other = AppHarness.login(wangPhone, "123456");
        ContactlistFragmentTest.contactsLoaded(1, 0);
        final ListView hers = friends(other);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hers.getAdapter().getCount() == 1;
            }
        });
        assertEquals("Z:张伟", ContactlistFragmentTest.row(hers, 0));
    }
}
