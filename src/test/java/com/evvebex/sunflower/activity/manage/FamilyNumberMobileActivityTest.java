package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.addNumber;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.assertNumber;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.comeBack;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.newChild;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.openNumbers;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.pickContact;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.row;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.rows;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.save;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.selectTab;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.showsRow;
import static com.evvebex.sunflower.activity.manage.FamilyNumberActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.ListView;
import android.widget.Spinner;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.fragment.ManageSbMobileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A phone's family, emergency and blocked numbers (F8-F11), reached from the phone page of the manage tab. */
@RunWith(RobolectricTestRunner.class)
public class FamilyNumberMobileActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void showsFamilyEmergencyAndBlockedNumbers() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("android");
        addNumber(child, "爸爸", "13800000001", "white_list", "family");
        addNumber(child, "老师", "13800000002", "white_list", "emergency");
        addNumber(child, "推销", "4008001234", "black_list", "family");

        FamilyNumberMobileActivity numbers = openPhoneNumbers(main, child).get();
        ListView family = rows(numbers, R.id.familyContacts, 1);
        assertEquals("|爸爸|13800000001", row(family, 0));
        selectTab(numbers, 1);
        assertEquals("|老师|13800000002", row(rows(numbers, R.id.emergencyContacts, 1), 0));
        selectTab(numbers, 2);
        assertEquals("|推销|4008001234", row(rows(numbers, R.id.blackContacts, 1), 0));
    }

    @Test
    public void blocksAPickedContact() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("android");
        FamilyNumberMobileActivity numbers = openPhoneNumbers(main, child).get();
        selectTab(numbers, 2);

        AppHarness.tap(numbers, R.id.btn1);
        Intent pick = shadowOf(numbers).peekNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, pick.getType());
        pickContact(numbers, 12, StructuredName.CONTENT_ITEM_TYPE, "推销", Phone.CONTENT_ITEM_TYPE, "400 800 1234");

        showsRow((ListView) numbers.findViewById(R.id.blackContacts), 0, "|推销|4008001234");
        assertNumber(stored(child).get(0), "推销", "4008001234", "black_list", "family");
    }

    @Test
    public void refusesAContactWithoutNameOrNumberAndSkipsADuplicate() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("android");
        addNumber(child, "爸爸", "13800000001", "white_list", "family");
        FamilyNumberMobileActivity numbers = openPhoneNumbers(main, child).get();
        rows(numbers, R.id.familyContacts, 1);

        AppHarness.tap(numbers, R.id.btn1);
        pickContact(numbers, 4, Phone.CONTENT_ITEM_TYPE, "13900000004");
        assertTrue(ShadowToast.showedToast("姓名不能为空"));
        AppHarness.tap(numbers, R.id.btn1);
        pickContact(numbers, 5, StructuredName.CONTENT_ITEM_TYPE, "小红");
        assertTrue(ShadowToast.showedToast("电话号码不能为空"));
        AppHarness.tap(numbers, R.id.btn1);
        pickContact(numbers, 6, StructuredName.CONTENT_ITEM_TYPE, "爸爸", Phone.CONTENT_ITEM_TYPE, "138 0000 0001");
        // skipped without a word: nothing is sent
        AppHarness.idleFor(300);
        assertEquals(1, stored(child).size());
    }

    @Test
    public void addsAnEmergencyNumberByHand() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("android");
        ActivityController<FamilyNumberMobileActivity> numbers = openPhoneNumbers(main, child);
        selectTab(numbers.get(), 1);

        AppHarness.tap(numbers.get(), R.id.btn2);
        AddNumberCustomActivity add = AppHarness.next(numbers.get(), AddNumberCustomActivity.class);
        ((Spinner) add.findViewById(R.id.spinner_name)).setSelection(15);
        AppHarness.type(add, R.id.phone_number_str, "13900000015");
        save(add);

        assertNumber(stored(child).get(0), "老师", "13900000015", "white_list", "emergency");
        comeBack(numbers);
        showsRow((ListView) numbers.get().findViewById(R.id.emergencyContacts), 0, "|老师|13900000015");
    }

    @Test
    public void editsABlockedNumberThroughItsEditIcon() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("android");
        addNumber(child, "推销", "4008001234", "black_list", "family");
        ActivityController<FamilyNumberMobileActivity> numbers = openPhoneNumbers(main, child);
        selectTab(numbers.get(), 2);
        ListView black = rows(numbers.get(), R.id.blackContacts, 1);

        row(black, 0);
        assertTrue(black.getChildAt(0).findViewById(R.id.iv_edit).performClick());
        EditContactActivity edit = AppHarness.next(numbers.get(), EditContactActivity.class);
        assertEquals("推销", FamilyNumberActivityTest.text(edit, R.id.name_str));
        assertEquals("4008001234", FamilyNumberActivityTest.text(edit, R.id.phone_number_str));
        AppHarness.type(edit, R.id.name_str, "广告");
        AppHarness.type(edit, R.id.phone_number_str, "4008009999");
        save(edit);

        assertNumber(stored(child).get(0), "广告", "4008009999", "black_list", "family");
        comeBack(numbers);
        showsRow(black, 0, "|广告|4008009999");
    }

    @Test
    public void deletesANumberByLongPress() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("android");
        addNumber(child, "推销", "4008001234", "black_list", "family");
        addNumber(child, "骚扰", "4008005678", "black_list", "family");
        FamilyNumberMobileActivity numbers = openPhoneNumbers(main, child).get();
        selectTab(numbers, 2);
        ListView black = rows(numbers, R.id.blackContacts, 2);

        row(black, 1);
        black.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        rows(numbers, R.id.blackContacts, 1);
        assertEquals("|推销|4008001234", row(black, 0));
        assertEquals(1, stored(child).size());
    }

    private static ActivityController<FamilyNumberMobileActivity> openPhoneNumbers(MainActivity main, String child) {
        return openNumbers(main, child, new ManageSbMobileFragment(), FamilyNumberMobileActivity.class);
    }
}
