package com.evvebex.sunflower.activity.me;

import static com.evvebex.sunflower.activity.me.MeTab.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.EditText;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    private String id;

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private ModifyPasswordActivity open() {
        id = MeTab.addParent("王芳", "female", "1985-06-15T00:00:00Z");
        PersonalSettingActivity profile = MeTab.open(MeTab.login(id), MeTab.PERSONAL_INFO,
                PersonalSettingActivity.class).get();
        MeTab.tapText(profile, profile.getString(R.string.edit_password));
        return AppHarness.next(profile, ModifyPasswordActivity.class);
    }

    private static void fill(ModifyPasswordActivity screen, String old, String password, String repeat) {
        AppHarness.type(screen, R.id.editOldPassword, old);
        AppHarness.type(screen, R.id.editNewPassword, password);
        AppHarness.type(screen, R.id.editPassword, repeat);
        MeTab.tapText(screen, screen.getString(R.string.complete));
    }

    @Test
    public void changesMyPassword() {
        final ModifyPasswordActivity screen = open();
        fill(screen, MeTab.PASSWORD, "654321", "654321");
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        MeTab.toastShown(screen.getString(R.string.edit_password_success));
        // logged out first: a login of the account elsewhere would kick this session
        AppHarness.endSession();
        assertNotNull(AppHarness.login(MeTab.phone(id), "654321"));
    }

    @Test
    public void theShowPasswordIconShowsAndHidesTheRepeat() {
        ModifyPasswordActivity screen = open();
        EditText repeat = (EditText) screen.findViewById(R.id.editPassword);
        AppHarness.tap(screen, R.id.passwd_ctr);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                repeat.getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals(R.drawable.show_password,
                shadowOf(screen.findViewById(R.id.passwd_ctr).getBackground()).getCreatedFromResId());
        AppHarness.tap(screen, R.id.passwd_ctr);
        assertEquals(InputType.TYPE_NUMBER_VARIATION_PASSWORD, repeat.getInputType() & InputType.TYPE_MASK_VARIATION);
    }

    @Test
    public void refusesEmptyShortAndDifferingPasswords() {
        ModifyPasswordActivity screen = open();
        String empty = screen.getString(R.string.modify_passwd_null_error);
        fill(screen, "", "654321", "654321");
        assertEquals(empty, error(screen, R.id.editOldPassword));
        fill(screen, MeTab.PASSWORD, "", "654321");
        assertEquals(empty, error(screen, R.id.editNewPassword));
        fill(screen, MeTab.PASSWORD, "654321", "");
        assertEquals(empty, error(screen, R.id.editPassword));

        fill(screen, MeTab.PASSWORD, "65432", "65432");
        assertEquals(screen.getString(R.string.modify_passwd_not_less), MeTab.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        fill(screen, MeTab.PASSWORD, "654321", "654322");
        assertEquals(screen.getString(R.string.edit_password_not), MeTab.alertMessage());
        MeTab.toastShown(screen.getString(R.string.edit_password_not));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theServerRefusesAWrongOldPassword() {
        ModifyPasswordActivity screen = open();
        fill(screen, "111111", "654321", "654321");
        assertEquals("密码错误", MeTab.alertMessage());
        assertFalse(screen.isFinishing());
    }
}
