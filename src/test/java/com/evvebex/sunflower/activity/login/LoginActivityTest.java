package com.evvebex.sunflower.activity.login;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.StartHelper;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.fragment.ManagerFragment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void coldStartShowsTheSplashThenTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.back_login_span).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_span).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, login.findViewById(R.id.back_login_span).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_span).getVisibility());
        assertEquals("", text(login, R.id.username));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logsInToTheMainScreen() {
        String phone = AppHarness.newPhone();
        String id = SERVER.addUser(phone, "123456", "王芳", "parent");
        MainActivity main = AppHarness.login(phone, "123456");

        assertTrue(SunflowerApplication.getInstance().isLogin());
        assertEquals(id, SunflowerApplication.getInstance().getmUser().getId());
        assertEquals("管理", text(main, R.id.btn_manager));
        assertEquals("消息", text(main, R.id.btn_conversation));
        assertEquals("通讯录", text(main, R.id.btn_address_list));
        assertEquals("我", text(main, R.id.btn_setting));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.body) instanceof ManagerFragment);

        SharedPreferences prefs = main.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        assertEquals(phone, prefs.getString("login_id", null));
        assertEquals("123456", prefs.getString("pwd", null));
        assertEquals(id, prefs.getString("id", null));
        String token = prefs.getString("token", null);
        assertTrue(SERVER.sessions.containsKey(token));
        assertTrue(prefs.getString("cookie", "").contains(token));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        String phone = AppHarness.newPhone();
        SERVER.addUser(phone, "123456", "王芳", "parent");
        final LoginActivity login = AppHarness.launch();
        AppHarness.type(login, R.id.username, phone);
        AppHarness.type(login, R.id.password, "654321");
        AppHarness.tap(login, R.id.login);

        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(SunflowerApplication.getInstance().isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        int sessions = SERVER.sessions.size();
        LoginActivity login = AppHarness.launch();
        AppHarness.tap(login, R.id.login);
        assertEquals("用户不能为空", error(login, R.id.username));

        AppHarness.type(login, R.id.username, AppHarness.newPhone());
        AppHarness.tap(login, R.id.login);
        assertEquals("密码不能为空", error(login, R.id.password));

        AppHarness.idleFor(300);
        assertEquals(sessions, SERVER.sessions.size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkItSaysSo() {
        StartHelper.goOffline();
        String phone = AppHarness.newPhone();
        SERVER.addUser(phone, "123456", "王芳", "parent");
        LoginActivity login = AppHarness.launch();
        AppHarness.type(login, R.id.username, phone);
        AppHarness.type(login, R.id.password, "123456");
        AppHarness.tap(login, R.id.login);

        assertEquals(login.getString(R.string.network_isnot_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * A restart with a saved login: the preferences a login left, then the application's own
     * start-up path; the launcher goes straight to the main screen.
     */
    @Test
    public void aColdStartWithASavedLoginGoesStraightToTheMainScreen() {
        String phone = AppHarness.newPhone();
        final String id = SERVER.addUser(phone, "123456", "王芳", "parent");
        AppHarness.login(phone, "123456");
        SunflowerApplication app = SunflowerApplication.getInstance();
        SharedPreferences prefs = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        Map<String, ?> saved = prefs.getAll();
        // the process ends: the session's state goes, the preferences stay
        app.logoutSuccess();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SERVER.isConnected(id);
            }
        });
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> e : saved.entrySet()) {
            if (e.getValue() instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) e.getValue());
            } else {
                editor.putString(e.getKey(), (String) e.getValue());
            }
        }
        editor.commit();
        assertFalse(app.isLogin());

        app.onCreate();
        LoginActivity login = AppHarness.launch();
        MainActivity main = AppHarness.next(login, MainActivity.class);
        assertNotNull(main);
        assertTrue(login.isFinishing());
        assertTrue(app.isLogin());
        assertEquals(id, app.getmUser().getId());
        assertEquals(phone, app.getmUser().getPhone());
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.isConnected(id);
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
