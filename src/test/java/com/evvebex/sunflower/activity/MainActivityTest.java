package com.evvebex.sunflower.activity;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.login.LoginActivity;
import com.evvebex.sunflower.activity.me.ContactCustomServiceActivity;
import com.evvebex.sunflower.activity.me.MyQRCodeActivity;
import com.evvebex.sunflower.activity.me.PersonalSettingActivity;
import com.evvebex.sunflower.activity.me.SettingActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tabs, the me tab's screens, and the session on the TCP channel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void switchesTabsAndTheMeTabOpensItsScreens() {
        String phone = AppHarness.newPhone();
        String id = SERVER.addUser(phone, "123456", "王芳", "parent");
        SERVER.setUserField(id, "gender", "female");
        MainActivity main = AppHarness.login(phone, "123456");
        assertNotNull(shown(main).findViewById(R.id.network_tip));
        AppHarness.tap(main, R.id.btn_container_conversation);
        assertNotNull(shown(main).findViewById(R.id.query));
        assertTrue(main.findViewById(R.id.btn_conversation).isSelected());
        AppHarness.tap(main, R.id.btn_container_address_list);
        assertNotNull(shown(main).findViewById(R.id.contacts_friend));
        AppHarness.tap(main, R.id.btn_container_manager);
        assertNotNull(shown(main).findViewById(R.id.network_tip));
        AppHarness.tap(main, R.id.btn_container_setting);
        View me = shown(main);
        assertEquals(main.getString(R.string.me_main_title), ((TextView) me.findViewById(R.id.title)).getText().toString());

        ListView list = (ListView) me.findViewById(R.id.list);
        Class<?>[] screens = {PersonalSettingActivity.class, MyQRCodeActivity.class,
                ContactCustomServiceActivity.class, SettingActivity.class};
        int[] titles = {R.string.me_personal_info, R.string.me_main_my_qr_code, R.string.me_main_custom_service,
                R.string.me_main_setting};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            @SuppressWarnings("unchecked")
            Activity screen = AppHarness.next(main, (Class<Activity>) screens[i]);
            assertEquals(main.getString(titles[i]), ((TextView) screen.findViewById(R.id.title)).getText().toString());
            screen.finish();
        }
    }

    /**
     * After the login the TCP channel shakes hands; the children's online state arrives on it; a
     * login of the account on a second device kicks this one out to the login screen, which tells why.
     */
    @Test
    public void theSessionLivesOnTheTcpChannelUntilAKickOff() throws Exception {
        String phone = AppHarness.newPhone();
        final String parent = SERVER.addUser(phone, "123456", "王芳", "parent");
        final String child = SERVER.addChildDevice("860000000000001", "watch", null);
        SERVER.setUserField(child, "name", "小明");
        SERVER.bind(parent, child);
        final MainActivity main = AppHarness.login(phone, "123456");
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.isConnected(parent) && ShadowToast.showedToast("连接TCP服务器成功")
                        && !texts(main, main.getString(R.string.status_offline)).isEmpty();
            }
        });

        SERVER.setOnline(child, true);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(SERVER.lineStates.get(child))
                        && !texts(main, main.getString(R.string.status_online)).isEmpty();
            }
        });

        AppHarness.loginElsewhere(phone, "123456");
        LoginActivity login = AppHarness.next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(SunflowerApplication.getInstance().isLogin());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.kickout_info), shadowOf(dialog).getMessage().toString());
        SharedPreferences prefs = login.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        assertNull(prefs.getString("pwd", null));
        assertNull(prefs.getString("cookie", null));
        assertEquals(phone, prefs.getString("login_id", null));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SERVER.isConnected(parent);
            }
        });
    }

    /** The page the tabs show: the one visible view of the fragment container. */
    private static View shown(MainActivity main) {
        AppHarness.idleFor(50);
        ViewGroup body = (ViewGroup) main.findViewById(R.id.body);
        View page = null;
        for (int i = 0; i < body.getChildCount(); i++) {
            if (body.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertNull(page);
                page = body.getChildAt(i);
            }
        }
        return page;
    }

    private static ArrayList<View> texts(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
