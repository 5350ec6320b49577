package com.evvebex.sunflower.activity.me;

import static com.evvebex.sunflower.activity.me.MeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The name, gender and birthday editors, opened from the profile's rows. */
@RunWith(RobolectricTestRunner.class)
public class ModifyProfileTest {

    private String id;
    private ActivityController<PersonalSettingActivity> profile;

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private void openProfile() {
        id = MeTab.addParent("王芳", "female", "1985-06-15T00:00:00Z");
        profile = MeTab.open(MeTab.login(id), MeTab.PERSONAL_INFO, PersonalSettingActivity.class);
    }

    /** Taps the profile row holding this view; the profile goes to the background under the editor. */
    private <T extends Activity> T edit(int idInRow, Class<T> editor) {
        MeTab.tapRow(profile.get(), idInRow);
        T screen = AppHarness.next(profile.get(), editor);
        profile.pause().stop();
        return screen;
    }

    /** Saves, waits until the editor closes, and brings the profile back. */
    private void saveAndReturn(final Activity editor) {
        AppHarness.tap(editor, R.id.other);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        profile.restart().resume();
    }

    @Test
    public void changesMyName() {
        openProfile();
        ModifyNameActivity editor = edit(R.id.personal_info_name_str, ModifyNameActivity.class);
        assertEquals("王芳", text(editor, R.id.name_edit));
        AppHarness.type(editor, R.id.name_edit, "王小芳");
        saveAndReturn(editor);
        assertEquals("王小芳", MeTab.serverField(id, "name"));
        assertEquals("王小芳", text(profile.get(), R.id.personal_info_name_str));
    }

    @Test
    public void anEmptyNameIsRefused() {
        openProfile();
        ModifyNameActivity editor = edit(R.id.personal_info_name_str, ModifyNameActivity.class);
        AppHarness.type(editor, R.id.name_edit, "");
        AppHarness.tap(editor, R.id.other);
        AppHarness.idleFor(300);
        MeTab.toastShown(editor.getString(R.string.modify_name_null_error));
        assertFalse(editor.isFinishing());
        assertEquals("王芳", MeTab.serverField(id, "name"));
    }

    @Test
    public void changesMyGender() {
        openProfile();
        ModifyGenderActivity editor = edit(R.id.personal_info_gender_str, ModifyGenderActivity.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.enable_female).getVisibility());
        AppHarness.tap(editor, R.id.male);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.enable_male).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.enable_female).getVisibility());
        saveAndReturn(editor);
        MeTab.toastShown(editor.getString(R.string.modify_success));
        assertEquals("male", MeTab.serverField(id, "gender"));
        assertEquals("男", text(profile.get(), R.id.personal_info_gender_str));
    }

    @Test
    public void savingTheGenderUntouchedKeepsItsCode() {
        openProfile();
        ModifyGenderActivity editor = edit(R.id.personal_info_gender_str, ModifyGenderActivity.class);
        saveAndReturn(editor);
        assertEquals("female", MeTab.serverField(id, "gender"));
        assertEquals("女", text(profile.get(), R.id.personal_info_gender_str));
    }

    @Test
    public void changesMyBirthday() {
        openProfile();
        ModifyBirthDayActivity editor = edit(R.id.personal_info_age_str, ModifyBirthDayActivity.class);
        assertEquals("1985-06-15", text(editor, R.id.birthday_text));
        AppHarness.tap(editor, R.id.btn);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1985, picker.getDatePicker().getYear());
        assertEquals(5, picker.getDatePicker().getMonth());
        assertEquals(15, picker.getDatePicker().getDayOfMonth());
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idleFor(50);
        assertEquals("1990-03-07", text(editor, R.id.birthday_text));
        saveAndReturn(editor);
        assertEquals("1990-03-07T00:00:00Z", MeTab.serverField(id, "birthday"));
        assertEquals("1990-03-07T00:00:00Z", SunflowerApplication.getInstance().getmUser().getBirthday());
        assertEquals("1990-03-07", text(profile.get(), R.id.personal_info_age_str));
    }
}
