package com.evvebex.sunflower.activity.login;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.StartHelper;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration: RegisterActivity (phone, SMS code, password), then Register2Activity (profile). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void registersWithAnAvatarAndIsLoggedIn() {
        String phone = AppHarness.newPhone();
        RegisterActivity register = openRegister();
        AppHarness.type(register, R.id.edit_phone_number, phone);
        final Button get = getButton(register);
        get.performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !get.isEnabled() && get.getText().toString().endsWith("s");
            }
        });
        AppHarness.type(register, R.id.edit_smsCode, SERVER.smsCode(phone));
        AppHarness.type(register, R.id.edit_password, "246810");
        AppHarness.tap(register, R.id.next_step);
        Register2Activity register2 = AppHarness.next(register, Register2Activity.class);
        assertTrue(register.isFinishing());

        AppHarness.type(register2, R.id.edit_name, "李娜");
        ((View) register2.findViewById(R.id.genderSelector).getParent()).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(register2.getString(R.string.personal_info_sex_female), text(register2, R.id.genderSelector));
        AppHarness.tap(register2, R.id.text_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2010, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2010-05-01", text(register2, R.id.text_birthday));

        // the avatar: picked from the album, then cropped
        AppHarness.tap(register2, R.id.image_avatar);
        tapInDialog(ShadowDialog.getLatestDialog(), "从相册选择");
        Intent pick = shadowOf(register2).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(register2).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(register2).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(register2).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        StartHelper.tapText(register2, register2.getString(R.string.complete));
        MainActivity main = AppHarness.next(register2, MainActivity.class);
        assertNotNull(main);
        assertTrue(ShadowToast.showedToast("注册成功!"));

        String id = SunflowerApplication.getInstance().getmUser().getId();
        JsonObject user = SERVER.users.get(id);
        assertEquals(phone, user.get("phone").getAsString());
        assertEquals("李娜", user.get("name").getAsString());
        assertEquals("female", user.get("gender").getAsString());
        assertEquals("2010-05-01T00:00:00Z", user.get("birthday").getAsString());
        String avatar = user.get("avatar_url").getAsString();
        assertTrue(SERVER.images.containsKey(avatar));
        assertEquals(avatar, SunflowerApplication.getInstance().getmUser().getAvatar_url());
        assertTrue(SunflowerApplication.getInstance().isLogin());
    }

    @Test
    public void theSmsCodeIsOnlySentToAPhoneNumber() {
        RegisterActivity register = openRegister();
        Button get = getButton(register);
        get.performClick();
        assertEquals("手机号不能为空", error(register, R.id.edit_phone_number));

        AppHarness.type(register, R.id.edit_phone_number, "2391234567");
        get.performClick();
        assertEquals("请输入正确的手机号", error(register, R.id.edit_phone_number));
        assertNull(SERVER.smsCode("2391234567"));
        assertTrue(get.isEnabled());
    }

    @Test
    public void theFirstStepChecksCodeAndPassword() {
        RegisterActivity register = openRegister();
        AppHarness.tap(register, R.id.next_step);
        assertEquals("手机号不能为空", error(register, R.id.edit_phone_number));

        AppHarness.type(register, R.id.edit_phone_number, AppHarness.newPhone());
        AppHarness.tap(register, R.id.next_step);
        assertEquals("验证码不能为空", error(register, R.id.edit_smsCode));

        AppHarness.type(register, R.id.edit_smsCode, "123456");
        AppHarness.tap(register, R.id.next_step);
        assertEquals("密码不能为空", error(register, R.id.edit_password));

        AppHarness.type(register, R.id.edit_password, "12345");
        AppHarness.tap(register, R.id.next_step);
        assertEquals("密码不能少于6位数", error(register, R.id.edit_password));
        assertNull(shadowOf(register).getNextStartedActivity());
        assertFalse(register.isFinishing());
    }

    /** The second step checks name and birthday; a wrong SMS code gets the server's refusal. */
    @Test
    public void theSecondStepChecksTheProfileAndShowsTheServersRefusal() {
        String phone = AppHarness.newPhone();
        RegisterActivity register = openRegister();
        AppHarness.type(register, R.id.edit_phone_number, phone);
        AppHarness.type(register, R.id.edit_smsCode, "000000");
        AppHarness.type(register, R.id.edit_password, "246810");
        AppHarness.tap(register, R.id.next_step);
        Register2Activity register2 = AppHarness.next(register, Register2Activity.class);

        StartHelper.tapText(register2, register2.getString(R.string.complete));
        assertEquals(register2.getString(R.string.user_not_null), error(register2, R.id.edit_name));
        AppHarness.type(register2, R.id.edit_name, "李娜");
        StartHelper.tapText(register2, register2.getString(R.string.complete));
        assertEquals(register2.getString(R.string.birthday_not_null),
                ((TextView) register2.findViewById(R.id.text_birthday)).getError().toString());

        ((TextView) register2.findViewById(R.id.text_birthday)).setText("2010-05-01");
        StartHelper.tapText(register2, register2.getString(R.string.complete));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && "验证码错误".equals(shadowOf(dialog).getMessage().toString());
            }
        });
        for (JsonObject user : SERVER.users.values()) {
            assertFalse(phone.equals(user.get("phone").getAsString()));
        }
        assertFalse(SunflowerApplication.getInstance().isLogin());
    }

    private static RegisterActivity openRegister() {
        LoginActivity login = AppHarness.launch();
        AppHarness.tap(login, R.id.registerBtn);
        return AppHarness.next(login, RegisterActivity.class);
    }

    private static Button getButton(Activity activity) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.get),
                View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    private static void tapInDialog(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
