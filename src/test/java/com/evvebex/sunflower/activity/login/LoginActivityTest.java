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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }
}
