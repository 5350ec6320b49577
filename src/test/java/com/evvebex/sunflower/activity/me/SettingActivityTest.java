package com.evvebex.sunflower.activity.me;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static SettingActivity open() {
        return MeTab.open(MeTab.loginParent(), MeTab.SETTING, SettingActivity.class).get();
    }

    private static AlertDialog updateAnswer(SettingActivity screen) {
        AppHarness.tap(screen, R.id.setting_update);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsTheVersionAndANewerOne() throws Exception {
        SettingActivity screen = open();
        String installed = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;
        TextView version = (TextView) ((RelativeLayout) screen.findViewById(R.id.setting_update)).getChildAt(1);
        assertEquals(installed, version.getText().toString());

        SERVER.setNewestVersion(10100007, "1.1.0", "修复了一些问题", "http://127.0.0.1/sunflower-1.1.0.apk");
        AlertDialog dialog = updateAnswer(screen);
        assertEquals("发现新版本 1.1.0", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void saysWhenTheVersionIsTheNewest() {
        SettingActivity screen = open();
        SERVER.setNewestVersion(10100006, "1.0.6", "", "http://127.0.0.1/sunflower-1.0.6.apk");
        assertEquals(screen.getString(R.string.update_is_new), shadowOf(updateAnswer(screen)).getMessage().toString());
    }

    @Test
    public void logsOutToTheLoginScreen() {
        SettingActivity screen = open();
        String token = SunflowerApplication.getInstance().getmUser().getToken();
        synchronized (SERVER) {
            assertTrue(SERVER.sessions.containsKey(token));
        }
        AppHarness.tap(screen, R.id.btn_logout);
        Intent login = loginStarted(screen);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags()
                & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        synchronized (SERVER) {
            assertFalse(SERVER.sessions.containsKey(token));
        }
        assertFalse(SunflowerApplication.getInstance().isLogin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedLogoutStillLogsOutHere() {
        SettingActivity screen = open();
        synchronized (SERVER) {
            SERVER.sessions.remove(SunflowerApplication.getInstance().getmUser().getToken());
        }
        AppHarness.tap(screen, R.id.btn_logout);
        loginStarted(screen);
        assertFalse(SunflowerApplication.getInstance().isLogin());
    }

    private static Intent loginStarted(final SettingActivity screen) {
        final Intent[] started = new Intent[1];
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(screen).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
