package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.fragment.WatchManagerFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A watch's family keys and SOS number (F1-F6), reached from the watch page of the manage tab. */
@RunWith(RobolectricTestRunner.class)
public class FamilyNumberActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static int spIds;

    @Test
    public void showsTheWatchKeysAndSosFromTheServer() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("watch");
        SERVER.setWatchVersion(child, "W2", "sunflower");
        addNumber(child, "爸爸", "13800000001", "white_list", "family");
        addNumber(child, "老师", "13800000002", "white_list", "emergency");
        addNumber(child, "推销", "13800000003", "black_list", "family");

        FamilyNumberActivity numbers = openWatchNumbers(main, child).get();
        ListView family = rows(numbers, R.id.familyContacts, 2);
        assertEquals("号码管理", ((TextView) numbers.findViewById(R.id.title)).getText().toString());
        assertEquals("按键1 |爸爸|13800000001", row(family, 0));
        assertEquals("按键2 ||", row(family, 1));
        // the blank second key opens nothing
        family.performItemClick(family.getChildAt(1), 1, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        selectTab(numbers, 1);
        ListView emergency = (ListView) numbers.findViewById(R.id.emergencyContacts);
        assertEquals(View.VISIBLE, emergency.getVisibility());
        assertEquals(View.GONE, family.getVisibility());
        assertEquals(1, emergency.getCount());
        assertEquals("SOS |老师|13800000002", row(emergency, 0));
        // the SOS text message switch is only for W1A and W1B watches
        assertEquals(View.GONE, numbers.findViewById(R.id.rl_sos_message).getVisibility());
    }

    @Test
    public void addsANumberPickedFromTheContacts() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("watch");
        ActivityController<FamilyNumberActivity> numbers = openWatchNumbers(main, child);
        ListView family = rows(numbers.get(), R.id.familyContacts, 2);

        AppHarness.tap(numbers.get(), R.id.btn1);
        Intent pick = shadowOf(numbers.get()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        pickContact(numbers.get(), 7, StructuredName.CONTENT_ITEM_TYPE, "李奶奶",
                Phone.CONTENT_ITEM_TYPE, "138 0000 0009");
        AddNumberCustomActivity add = AppHarness.next(numbers.get(), AddNumberCustomActivity.class);
        assertEquals("李奶奶", text(add, R.id.name_str));
        assertEquals("13800000009", text(add, R.id.phone_number_str));
        assertEquals(View.VISIBLE, add.findViewById(R.id.name_input).getVisibility());
        assertEquals("常用", text(add, R.id.btn_custom_name));
        save(add);

        assertEquals(1, stored(child).size());
        assertNumber(stored(child).get(0), "李奶奶", "13800000009", "white_list", "family");
        comeBack(numbers);
        showsRow(family, 0, "按键1 |李奶奶|13800000009");
    }

    @Test
    public void addsAnSosNumberByHandWithARelation() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("watch");
        ActivityController<FamilyNumberActivity> numbers = openWatchNumbers(main, child);
        rows(numbers.get(), R.id.familyContacts, 2);
        selectTab(numbers.get(), 1);

        AppHarness.tap(numbers.get(), R.id.btn2);
        AddNumberCustomActivity add = AppHarness.next(numbers.get(), AddNumberCustomActivity.class);
        assertEquals("手动添加", text(add, R.id.title));
        assertEquals(View.GONE, add.findViewById(R.id.name_input).getVisibility());
        assertEquals("自定义", text(add, R.id.btn_custom_name));
        ((Spinner) add.findViewById(R.id.spinner_name)).setSelection(1);
        AppHarness.type(add, R.id.phone_number_str, "13900000001");
        save(add);

        assertNumber(stored(child).get(0), "妈妈", "13900000001", "white_list", "emergency");
        comeBack(numbers);
        showsRow((ListView) numbers.get().findViewById(R.id.emergencyContacts), 0, "SOS |妈妈|13900000001");
    }

    @Test
    public void refusesAnEmptyNameOrPhone() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("watch");
        ActivityController<FamilyNumberActivity> numbers = openWatchNumbers(main, child);
        rows(numbers.get(), R.id.familyContacts, 2);
        AppHarness.tap(numbers.get(), R.id.btn2);
        AddNumberCustomActivity add = AppHarness.next(numbers.get(), AddNumberCustomActivity.class);
        AppHarness.tap(add, R.id.btn_custom_name);
        assertEquals(View.VISIBLE, add.findViewById(R.id.name_input).getVisibility());

        AppHarness.type(add, R.id.name_str, "  ");
        AppHarness.type(add, R.id.phone_number_str, "13900000001");
        AppHarness.tap(add, R.id.other);
        assertEquals("姓名不能为空", String.valueOf(((EditText) add.findViewById(R.id.name_str)).getError()));

        AppHarness.type(add, R.id.name_str, "小红");
        AppHarness.type(add, R.id.phone_number_str, " ");
        AppHarness.tap(add, R.id.other);
        assertEquals("手机号码不能为空",
                String.valueOf(((EditText) add.findViewById(R.id.phone_number_str)).getError()));
        AppHarness.idleFor(300);
        assertFalse(add.isFinishing());
        assertTrue(stored(child).isEmpty());
    }

    @Test
    public void refusesMoreThan32FamilyNumbersOrASecondSos() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("watch");
        for (int i = 0; i < 32; i++) {
            addNumber(child, "亲人" + i, String.valueOf(13800000100L + i), "white_list", "family");
        }
        addNumber(child, "老师", "13800000002", "white_list", "emergency");
        FamilyNumberActivity numbers = openWatchNumbers(main, child).get();
        rows(numbers, R.id.familyContacts, 32);

        AppHarness.tap(numbers, R.id.btn2);
        assertTrue(ShadowToast.showedToast("亲情号码不能超过32个"));
        selectTab(numbers, 1);
        AppHarness.tap(numbers, R.id.btn1);
        assertTrue(ShadowToast.showedToast("紧急号码不能超过1个"));
        assertNull(shadowOf(numbers).getNextStartedActivity());
    }

    @Test
    public void refusesAPickedNumberAlreadyInTheTab() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("watch");
        addNumber(child, "爸爸", "13800000001", "white_list", "family");
        FamilyNumberActivity numbers = openWatchNumbers(main, child).get();
        rows(numbers, R.id.familyContacts, 2);

        AppHarness.tap(numbers, R.id.btn1);
        pickContact(numbers, 3, StructuredName.CONTENT_ITEM_TYPE, "爸爸", Phone.CONTENT_ITEM_TYPE, "138 0000 0001");
        assertTrue(ShadowToast.showedToast("号码已添加，无需重复添加"));
        assertNull(shadowOf(numbers).getNextStartedActivity());

        // the SOS tab does not hold it: the same contact may be the SOS number
        selectTab(numbers, 1);
        AppHarness.tap(numbers, R.id.btn1);
        pickContact(numbers, 3, StructuredName.CONTENT_ITEM_TYPE, "爸爸", Phone.CONTENT_ITEM_TYPE, "138 0000 0001");
        AddNumberCustomActivity add = AppHarness.next(numbers, AddNumberCustomActivity.class);
        assertEquals("emergency", add.getIntent().getStringExtra("group"));
    }

    @Test
    public void editsAKeyNumberAndDeletesAnother() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("watch");
        addNumber(child, "王老师", "13800000001", "white_list", "family");
        addNumber(child, "妈妈", "13800000002", "white_list", "family");
        addNumber(child, "爷爷", "13800000003", "white_list", "family");
        ActivityController<FamilyNumberActivity> numbers = openWatchNumbers(main, child);
        ListView family = rows(numbers.get(), R.id.familyContacts, 3);

        // a key row can be edited, not deleted; it keeps its name
        assertEquals(Arrays.asList("编辑", "取消"), tapRow(family, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AddNumberCustomActivity edit = AppHarness.next(numbers.get(), AddNumberCustomActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.name_input).getVisibility());
        assertEquals("王老师", text(edit, R.id.name_str));
        AppHarness.type(edit, R.id.phone_number_str, "13800000011");
        save(edit);
        assertNumber(stored(child).get(0), "王老师", "13800000011", "white_list", "family");
        comeBack(numbers);
        showsRow(family, 0, "按键1 |王老师|13800000011");

        assertEquals(Arrays.asList("编辑", "删除", "取消"), tapRow(family, 2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        rows(numbers.get(), R.id.familyContacts, 2);
        assertEquals(2, stored(child).size());
        assertEquals("妈妈", stored(child).get(1).get("name").getAsString());
    }

    @Test
    public void switchesSosTextMessagesOfAW1BWatch() {
        MainActivity main = AppHarness.newParent("王芳");
        String child = newChild("watch");
        SERVER.setWatchVersion(child, "W1B", "sunflower");
        synchronized (SERVER) {
            SERVER.profiles.put(child, new Gson().fromJson("{soswitch:1}", JsonObject.class));
        }
        enterPage(main, child, new WatchManagerFragment());
        // the page has the watch's model once it hides the Bluetooth entry of a W1B
        final View bluetooth = main.findViewById(R.id.blue_protects);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bluetooth.getVisibility() == View.INVISIBLE;
            }
        });
        AppHarness.tap(main, R.id.number_management);
        FamilyNumberActivity numbers = AppHarness.next(main, FamilyNumberActivity.class);
        final ToggleButton sos = (ToggleButton) numbers.findViewById(R.id.iv_switch_send_message);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sos.isChecked();
            }
        });
        assertEquals(View.GONE, numbers.findViewById(R.id.rl_sos_message).getVisibility());
        selectTab(numbers, 1);
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.rl_sos_message).getVisibility());

        sos.performClick();
        final String childId = child;
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (SERVER) {
                    return SERVER.profiles.get(childId).get("soswitch").getAsInt() == 0;
                }
            }
        });
    }

    // ---- shared with the phone's numbers -------------------------------------------------------

    /**
     * A new child device of this type ("watch" or a phone's type) bound to the logged-in parent, once the manage
     * tab has had the answer to its children list (it keeps it in SunflowerApplication.updateDatas; nothing on screen
     * tells an empty answer): so the tab does not list the child.
     */
    static String newChild(String deviceType) {
        final SunflowerApplication app = SunflowerApplication.getInstance();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Field answered = SunflowerApplication.class.getDeclaredField("updateDatas");
                answered.setAccessible(true);
                return answered.get(app) != null;
            }
        });
        String parent = SunflowerApplication.getInstance().getmUser().getId();
        String child = SERVER.addChildDevice(AppHarness.newPhone(), deviceType,
                "watch".equals(deviceType) ? null : AppHarness.newPhone());
        SERVER.setUserField(child, "name", "小明");
        SERVER.bind(parent, child);
        return child;
    }

    /** A number the parent stored earlier, as the server keeps it. */
    static void addNumber(String child, String name, String phone, String type, String group) {
        JsonObject n = new JsonObject();
        n.addProperty("sp_id", "sp" + (++spIds));
        n.addProperty("name", name);
        n.addProperty("phone", phone);
        n.addProperty("type", type);
        n.addProperty("group", group);
        synchronized (SERVER) {
            if (!SERVER.specialNums.containsKey(child)) {
                SERVER.specialNums.put(child, new ArrayList<JsonObject>());
            }
            SERVER.specialNums.get(child).add(n);
        }
    }

    static List<JsonObject> stored(String child) {
        synchronized (SERVER) {
            return SERVER.specialNums.containsKey(child)
                    ? new ArrayList<JsonObject>(SERVER.specialNums.get(child)) : new ArrayList<JsonObject>();
        }
    }

    /**
     * What a tap on the child's row of the manage tab does: the operating user is the child as the server lists it,
     * and the page is pushed on the tab.
     */
    static void enterPage(MainActivity main, String child, Fragment page) {
        User user = new Gson().fromJson(SERVER.users.get(child).toString(), User.class);
        SunflowerApplication.getInstance().setOperatingUser(user);
        main.onEnterFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The child's page, then its number_management button. */
    static <T extends Activity> ActivityController<T> openNumbers(MainActivity main, String child, Fragment page,
                                                                  Class<T> screen) {
        enterPage(main, child, page);
        AppHarness.tap(main, R.id.number_management);
        return AppHarness.nextController(main, screen);
    }

    static ActivityController<FamilyNumberActivity> openWatchNumbers(MainActivity main, String child) {
        return openNumbers(main, child, new WatchManagerFragment(), FamilyNumberActivity.class);
    }

    /** The screen comes to the front again after the one it started has finished. */
    static void comeBack(ActivityController<?> screen) {
        screen.pause().stop().restart().resume();
    }

    static void selectTab(Activity activity, int index) {
        activity.findViewById(R.id.contactsSelector).findViewById(10000 + index).performClick();
    }

    /** A row as shown: label, name and number. */
    static String row(ListView list, int position) {
        // a frame passes, so the list lays out its rows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.tv_number_tip)).getText() + "|"
                + ((TextView) row.findViewById(R.id.person)).getText() + "|"
                + ((TextView) row.findViewById(R.id.number)).getText();
    }

    /** Waits until the list holds this many rows (the server's answer has come), and returns it. */
    static ListView rows(Activity screen, int listId, final int count) {
        final ListView list = (ListView) screen.findViewById(listId);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
        return list;
    }

    static void showsRow(final ListView list, final int position, final String shown) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > position && shown.equals(row(list, position));
            }
        });
    }

    /** Taps a row; returns the choices of the menu it opens. */
    static List<String> tapRow(ListView list, int position) {
        row(list, position);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        List<String> items = new ArrayList<String>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps save and waits until the screen closes on the server's answer. */
    static void save(final Activity add) {
        AppHarness.tap(add, R.id.other);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
    }

    static void assertNumber(JsonObject n, String name, String phone, String type, String group) {
        assertEquals(name + "|" + phone + "|" + type + "|" + group, n.get("name").getAsString() + "|"
                + n.get("phone").getAsString() + "|" + n.get("type").getAsString() + "|" + n.get("group").getAsString());
    }

    /** The contacts app hands back this contact; its data rows are the (mimetype, data1) pairs given. */
    static void pickContact(Activity activity, long contactId, String... mimetypeAndData) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        RoboCursor rows = new RoboCursor();
        rows.setColumnNames(Arrays.asList("mimetype", "data1", "data2"));
        Object[][] results = new Object[mimetypeAndData.length / 2][];
        for (int i = 0; i < results.length; i++) {
            results[i] = new Object[]{mimetypeAndData[2 * i], mimetypeAndData[2 * i + 1], null};
        }
        rows.setResults(results);
        shadowOf(activity.getContentResolver()).setCursor(
                Uri.parse("content://com.android.contacts/contacts/" + contactId + "/data"), rows);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }
}
