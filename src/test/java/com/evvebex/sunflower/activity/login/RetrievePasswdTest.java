package com.evvebex.sunflower.activity.login;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.StartHelper;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A forgotten password, reset from the login screen with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswdTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void resetsThePasswordAndLogsInWithTheNewOne() {
        String phone = AppHarness.newPhone();
        String id = SERVER.addUser(phone, "111111", "王芳", "parent");
        LoginActivity login = AppHarness.launch();
        AppHarness.type(login, R.id.username, phone);
        final RetrievePasswd retrieve = open(login);
        assertEquals(phone, text(retrieve, R.id.edit_phone_number));

        final Button get = getButton(retrieve);
        get.performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !get.isEnabled();
            }
        });
        AppHarness.type(retrieve, R.id.edit_smsCode, SERVER.smsCode(phone));
        AppHarness.type(retrieve, R.id.edit_password, "222222");
        AppHarness.tap(retrieve, R.id.next_step);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retrieve.isFinishing();
            }
        });

        AppHarness.type(login, R.id.password, "222222");
        AppHarness.tap(login, R.id.login);
        AppHarness.next(login, MainActivity.class);
        assertEquals(id, SunflowerApplication.getInstance().getmUser().getId());
    }

    @Test
    public void checksEachFieldBeforeAsking() {
        LoginActivity login = AppHarness.launch();
        RetrievePasswd retrieve = open(login);
        Button get = getButton(retrieve);
        get.performClick();
        assertEquals(retrieve.getString(R.string.modify_phone_null_error), error(retrieve, R.id.edit_phone_number));
        AppHarness.type(retrieve, R.id.edit_phone_number, "1391234");
        get.performClick();
        assertEquals(retrieve.getString(R.string.modify_phone_not_correct), error(retrieve, R.id.edit_phone_number));
        assertNull(SERVER.smsCode("1391234"));

        AppHarness.tap(retrieve, R.id.next_step);
        assertEquals(retrieve.getString(R.string.modify_sms_null_error), error(retrieve, R.id.edit_smsCode));
        AppHarness.type(retrieve, R.id.edit_smsCode, "123456");
        AppHarness.tap(retrieve, R.id.next_step);
        assertEquals(retrieve.getString(R.string.modify_passwd_null_error), error(retrieve, R.id.edit_password));
        AppHarness.type(retrieve, R.id.edit_password, "12345");
        AppHarness.tap(retrieve, R.id.next_step);
        assertEquals(retrieve.getString(R.string.modify_passwd_not_less), error(retrieve, R.id.edit_password));
        assertFalse(retrieve.isFinishing());
    }

    @Test
    public void aWrongCodeGetsTheServersRefusal() {
        String phone = AppHarness.newPhone();
        SERVER.addUser(phone, "111111", "王芳", "parent");
        LoginActivity login = AppHarness.launch();
        AppHarness.type(login, R.id.username, phone);
        RetrievePasswd retrieve = open(login);
        AppHarness.type(retrieve, R.id.edit_smsCode, "000000");
        AppHarness.type(retrieve, R.id.edit_password, "222222");
        AppHarness.tap(retrieve, R.id.next_step);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && "验证码错误".equals(shadowOf(dialog).getMessage().toString());
            }
        });
        assertFalse(retrieve.isFinishing());
    }

    private static RetrievePasswd open(LoginActivity login) {
        StartHelper.tapText(login, "忘记密码");
        return AppHarness.next(login, RetrievePasswd.class);
    }

    private static Button getButton(Activity activity) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.get),
                View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
