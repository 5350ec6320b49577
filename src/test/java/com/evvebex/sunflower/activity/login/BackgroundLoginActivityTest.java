package com.evvebex.sunflower.activity.login;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The silent re-login screen, started with the extras it reads (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLoginActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void logsInSilentlyToTheMainScreen() {
        String phone = AppHarness.newPhone();
        String id = SERVER.addUser(phone, "123456", "王芳", "parent");
        BackgroundLoginActivity background = start(phone, "123456");

        AppHarness.next(background, MainActivity.class);
        assertTrue(background.isFinishing());
        assertTrue(SunflowerApplication.getInstance().isLogin());
        assertEquals(id, SunflowerApplication.getInstance().getmUser().getId());
        assertEquals("123456", SunflowerApplication.getInstance().getmUser().getPassword());
    }

    @Test
    public void aRefusedLoginGoesBackToTheLoginScreen() {
        String phone = AppHarness.newPhone();
        SERVER.addUser(phone, "123456", "王芳", "parent");
        BackgroundLoginActivity background = start(phone, "654321");

        AppHarness.next(background, LoginActivity.class);
        assertTrue(background.isFinishing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(SunflowerApplication.getInstance().isLogin());
    }

    private static BackgroundLoginActivity start(String phone, String pwd) {
        BackgroundLoginActivity background = Robolectric.buildActivity(BackgroundLoginActivity.class,
                new Intent().putExtra("login_id", phone).putExtra("pwd", pwd)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return background;
    }
}
