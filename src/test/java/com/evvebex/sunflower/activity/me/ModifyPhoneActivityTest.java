package com.evvebex.sunflower.activity.me;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.activity.me.MeTab.error;
import static com.evvebex.sunflower.activity.me.MeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneActivityTest {

    private String id;

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private ModifyPhoneActivity open() {
        id = MeTab.addParent("王芳", "female", "1985-06-15T00:00:00Z");
        PersonalSettingActivity profile = MeTab.open(MeTab.login(id), MeTab.PERSONAL_INFO,
                PersonalSettingActivity.class).get();
        MeTab.tapRow(profile, R.id.personal_info_phone_str);
        return AppHarness.next(profile, ModifyPhoneActivity.class);
    }

    /** Asks for an SMS code for the phone typed; returns the code the screen filled in. */
    private static String getCode(final ModifyPhoneActivity screen, final String phone) {
        AppHarness.type(screen, R.id.edit_phone_number, phone);
        MeTab.tapText(screen, screen.getString(R.string.get));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.smsCode(phone) != null && text(screen, R.id.edit_smsCode).equals(SERVER.smsCode(phone));
            }
        });
        return text(screen, R.id.edit_smsCode);
    }

    private static void complete(ModifyPhoneActivity screen, String password) {
        AppHarness.type(screen, R.id.edit_password, password);
        MeTab.tapText(screen, screen.getString(R.string.complete));
    }

    @Test
    public void theNewPhoneBecomesMyLoginId() {
        final ModifyPhoneActivity screen = open();
        String phone = AppHarness.newPhone();
        getCode(screen, phone);
        complete(screen, MeTab.PASSWORD);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        MeTab.toastShown(screen.getString(R.string.edit_phone_success));
        assertEquals(phone, MeTab.serverField(id, "phone"));
        assertEquals(phone, SunflowerApplication.getInstance().getmUser().getPhone());
        assertEquals(phone, SunflowerApplication.getInstance().getPreferenceLoginID());
        // logged out first: a login of the account elsewhere would kick this session
        AppHarness.endSession();
        assertNotNull(AppHarness.login(phone, MeTab.PASSWORD));
    }

    @Test
    public void refusesAMissingOrMalformedPhoneAndMissingFields() {
        ModifyPhoneActivity screen = open();
        AppHarness.type(screen, R.id.edit_phone_number, "");
        MeTab.tapText(screen, screen.getString(R.string.get));
        assertEquals(screen.getString(R.string.modify_phone_null_error), error(screen, R.id.edit_phone_number));
        AppHarness.type(screen, R.id.edit_phone_number, "23900001111");
        MeTab.tapText(screen, screen.getString(R.string.get));
        assertEquals(screen.getString(R.string.modify_phone_not_correct), error(screen, R.id.edit_phone_number));
        AppHarness.type(screen, R.id.edit_phone_number, "1390000111");
        MeTab.tapText(screen, screen.getString(R.string.get));
        assertEquals(screen.getString(R.string.modify_phone_not_correct), error(screen, R.id.edit_phone_number));
        assertNull(SERVER.smsCode("1390000111"));

        AppHarness.type(screen, R.id.edit_phone_number, "");
        complete(screen, MeTab.PASSWORD);
        assertEquals(screen.getString(R.string.modify_phone_null_error), error(screen, R.id.edit_phone_number));
        AppHarness.type(screen, R.id.edit_phone_number, AppHarness.newPhone());
        complete(screen, MeTab.PASSWORD);
        assertEquals(screen.getString(R.string.modify_sms_null_error), error(screen, R.id.edit_smsCode));
        AppHarness.type(screen, R.id.edit_smsCode, "123456");
        complete(screen, "");
        assertEquals(screen.getString(R.string.modify_passwd_null_error), error(screen, R.id.edit_password));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theServerRefusesAWrongPassword() {
        ModifyPhoneActivity screen = open();
        String old = MeTab.phone(id);
        getCode(screen, AppHarness.newPhone());
        complete(screen, "111111");
        MeTab.toastShown("密码错误");
        assertFalse(screen.isFinishing());
        assertEquals(old, MeTab.serverField(id, "phone"));
        assertEquals(old, SunflowerApplication.getInstance().getmUser().getPhone());
    }
}
