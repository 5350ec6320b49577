package com.evvebex.sunflower.activity.login;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logsInToTheMainScreen() {
        String phone = AppHarness.newPhone();
        SERVER.addUser(phone, "123456", "王芳", "parent");
        LoginActivity login = AppHarness.launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_span).getVisibility());
        MainActivity main = AppHarness.login(phone, "123456");
        assertNotNull(main);
        assertTrue(SunflowerApplication.getInstance().isLogin());
        assertEquals(phone, SunflowerApplication.getInstance().getmUser().getPhone());
        // The manage list answers within this test (ManagerFragment then hands the app its children's update
        // flags): a late answer would reach the next test's app, with no one logged in yet.
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(SunflowerApplication.getInstance(), "updateDatas") != null;
            }
        });
    }
}
