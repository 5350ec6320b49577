package com.evvebex.sunflower.activity.contact;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.AddUserActivityTest;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.fragment.ContactlistFragmentTest;
import com.evvebex.sunflower.observer.ObserverUser;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchInfoSettingActivityTest {

    private final List<User> told = new ArrayList<User>();
    private final ObserverUser.OnUserChangedListener listener = new ObserverUser.OnUserChangedListener() {
        @Override
        public void onUserChanged(User user) {
            told.add(user);
        }

        @Override
        public void onUnbindUser(User user) {
        }
    };

    @After
    public void logOut() {
        ObserverUser.removeListener(listener);
        AppHarness.endSession();
    }

    /** Taps save and waits until the screen closes with its result (save answers on the main looper). */
    static void save(final WatchInfoSettingActivity setting) {
        AppHarness.tap(setting, R.id.other);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setting.isFinishing();
            }
        });
    }

    static void tapSaveExpecting(WatchInfoSettingActivity setting, String toast) {
        AppHarness.tap(setting, R.id.other);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completesTheProfileOfAWatchAfterItsFirstBind() {
        String imei = ContactlistFragmentTest.newImei();
        final String child = SERVER.addChildDevice(imei, "watch", null);
        MainActivity main = AppHarness.newParent("张伟");
        String me = SunflowerApplication.getInstance().getmUser().getId();
        ObserverUser.addListener(listener);

        // The manage tab's bind menu: bind by IMEI, typed twice.
        AppHarness.tap(main, R.id.other);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bind_list).performClick();
        Dialog imeiDialog = ShadowDialog.getLatestDialog();
        ((EditText) imeiDialog.findViewById(R.id.et_input)).setText(imei);
        ((EditText) imeiDialog.findViewById(R.id.et_input_confirm)).setText(imei);
        imeiDialog.findViewById(R.id.btn_confirm).performClick();
        AddUserActivityTest.dialogSaying("绑定孩子成功，请完善孩子资料").getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WatchInfoSettingActivity setting = AppHarness.next(main, WatchInfoSettingActivity.class);
        assertEquals("完善手表信息", ContactInfoActivityTest.text(setting, R.id.title));

        tapSaveExpecting(setting, "请输入名称");
        AppHarness.type(setting, R.id.personal_info_name_str, "小明");
        tapSaveExpecting(setting, "请输入手机号");
        AppHarness.type(setting, R.id.personal_info_phone_str, "13800001111");
        tapSaveExpecting(setting, "请输入身高");
        AppHarness.type(setting, R.id.personal_info_height_str, "120");
        tapSaveExpecting(setting, "请输入体重");
        assertEquals("", SERVER.users.get(child).get("name").getAsString());
        AppHarness.type(setting, R.id.personal_info_weight_str, "25");
        AppHarness.type(setting, R.id.personal_info_grade_str, "2");

        setting.modifyGender(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("男", ContactInfoActivityTest.text(setting, R.id.personal_info_gender_str));
        setting.modifyBirthday(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2015-03-05", ContactInfoActivityTest.text(setting, R.id.personal_info_age_str));

        save(setting);
        JsonObject saved = SERVER.users.get(child);
        assertEquals("小明", saved.get("name").getAsString());
        assertEquals("13800001111", saved.get("mobile").getAsString());
        assertEquals("male", saved.get("gender").getAsString());
        assertEquals("2015-03-05T00:00:00Z", saved.get("birthday").getAsString());
        assertEquals("120", saved.get("height").getAsString());
        assertEquals("25", saved.get("weight").getAsString());
        assertEquals("2", saved.get("grade").getAsString());
        assertEquals(imei, saved.get("seid").getAsString());
        assertEquals(1, told.size());
        assertEquals("小明", told.get(0).getName());
        assertEquals(0, shadowOf(setting).getResultCode());
        assertTrue(SERVER.parents.get(child).contains(me));
    }

    @Test
    public void editsAChildFromItsContactPageWithANewAvatar() {
        String phone = AppHarness.newPhone();
        String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        final String child = ContactlistFragmentTest.addWatch("小明");
        SERVER.setUserField(child, "mobile", "13800001111");
        SERVER.setUserField(child, "gender", "female");
        SERVER.setUserField(child, "height", "120");
        SERVER.setUserField(child, "weight", "25");
        SERVER.bind(me, child);
        MainActivity main = AppHarness.login(phone, "123456");
        ContactlistFragmentTest.contactsLoaded(0, 1);
        ObserverUser.addListener(listener);
        ContactInfoActivity info = ContactInfoActivityTest.openContact(main, R.id.contacts_family, 1, 0);
        ContactInfoActivityTest.loaded(info, "小明");

        AppHarness.tap(info, R.id.other);
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        WatchInfoSettingActivity setting = Robolectric.buildActivity(WatchInfoSettingActivity.class, edit).setup().get();
        assertEquals("小明", ContactInfoActivityTest.text(setting, R.id.personal_info_name_str));
        assertEquals("女", ContactInfoActivityTest.text(setting, R.id.personal_info_gender_str));
        assertEquals("120", ContactInfoActivityTest.text(setting, R.id.personal_info_height_str));

        // A new avatar: picked from the album, cropped, uploaded.
        AppHarness.tap(setting, R.id.personal_info_set_portrait);
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        int images = SERVER.images.size();
        shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload's wait dialog closes when its answer has come.
        final Dialog wait = ShadowDialog.getLatestDialog();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wait.isShowing();
            }
        });
        assertEquals(images + 1, SERVER.images.size());

        AppHarness.type(setting, R.id.personal_info_height_str, "125");
        save(setting);
        JsonObject saved = SERVER.users.get(child);
        assertEquals("125", saved.get("height").getAsString());
        assertEquals("female", saved.get("gender").getAsString());
        assertTrue(SERVER.images.containsKey(saved.get("avatar_url").getAsString()));
        assertEquals(1, told.size());

        shadowOf(info).receiveResult(edit, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals("125cm", ContactInfoActivityTest.text(info, R.id.height));
    }
}
