package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the watch's silent times (list, add, edit, switch, delete). */
@RunWith(RobolectricTestRunner.class)
public class WatchSilentTimeActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static ActivityController<WatchSilentTimeActivity> silentTimes(WatchPage page) {
        ActivityController<RemoteControlWatchActivity> hub = page.hub();
        AppHarness.tap(hub.get(), R.id.btn_flash_vibrate);
        return WatchPage.start(hub, WatchSilentTimeActivity.class);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<JsonObject> periods(WatchPage page) {
        List<JsonObject> list = SERVER.silentTimes.get(page.childId);
        return list != null ? list : new ArrayList<JsonObject>();
    }

    private static void setTimes(WatchSilentTimeAddActivity screen, int fromHour, int fromMinute, int toHour,
                                 int toMinute) {
        TimePicker start = (TimePicker) screen.findViewById(R.id.time_begin);
        start.setHour(fromHour);
        start.setMinute(fromMinute);
        TimePicker end = (TimePicker) screen.findViewById(R.id.time_end);
        end.setHour(toHour);
        end.setMinute(toMinute);
    }

    private static void check(WatchSilentTimeAddActivity screen, int box, boolean checked) {
        ((CheckBox) screen.findViewById(box)).setChecked(checked);
    }

    @Test
    public void addsEditsSwitchesAndDeletesASilentTime() {
        final WatchPage page = WatchPage.open("W1A", null);
        ActivityController<WatchSilentTimeActivity> list = silentTimes(page);
        assertEquals("静音时段", text(list.get().getWindow().getDecorView(), R.id.title));
        final ListView rows = (ListView) list.get().findViewById(R.id.listSupervision);
        AppHarness.tap(list.get(), R.id.addCustomTimesegment);
        WatchSilentTimeAddActivity add = WatchPage.start(list, WatchSilentTimeAddActivity.class).get();
        assertEquals("添加时间段", text(add.getWindow().getDecorView(), R.id.title));
        setTimes(add, 8, 0, 11, 30);
        check(add, R.id.cb_onoff_1, true);
        check(add, R.id.cb_onoff_5, true);
        AppHarness.tap(add, R.id.other);
        WatchPage.backTo(list, add);
        assertEquals(1, periods(page).size());
        JsonObject stored = periods(page).get(0);
        assertEquals(480, stored.get("start").getAsInt());
        assertEquals(690, stored.get("end").getAsInt());
        assertEquals("0100010", stored.get("repeat").getAsString());
        assertEquals(1, stored.get("ison").getAsInt());
        assertEquals(page.childPhone, stored.get("eid").getAsString());
        WatchPage.idleUntilRows(rows, 1);
        assertEquals("08 : 00-11 : 30", text(rows.getChildAt(0), R.id.tv_time));
        assertEquals("周一 周五 ", text(rows.getChildAt(0), R.id.tv_week));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        WatchSilentTimeAddActivity edit = WatchPage.start(list, WatchSilentTimeAddActivity.class).get();
        assertEquals("编辑时间段", text(edit.getWindow().getDecorView(), R.id.title));
        assertEquals(11, ((TimePicker) edit.findViewById(R.id.time_end)).getHour());
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_onoff_5)).isChecked());
        setTimes(edit, 14, 0, 16, 45);
        check(edit, R.id.cb_onoff_1, false);
        AppHarness.tap(edit, R.id.other);
        WatchPage.backTo(list, edit);
        assertEquals(1, periods(page).size());
        assertEquals(stored.get("id"), periods(page).get(0).get("id"));
        assertEquals(840, periods(page).get(0).get("start").getAsInt());
        assertEquals(1005, periods(page).get(0).get("end").getAsInt());
        assertEquals("0000010", periods(page).get(0).get("repeat").getAsString());
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 1 && "14 : 00-16 : 45".equals(text(rows.getChildAt(0), R.id.tv_time));
            }
        });

        ((ToggleButton) rows.getChildAt(0).findViewById(R.id.iv_switch)).performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return periods(page).get(0).get("ison").getAsInt() == 0;
            }
        });

        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WatchPage.idleUntilRows(rows, 0);
        assertTrue(periods(page).isEmpty());
    }

    @Test
    public void aPeriodMustEndAfterItStartsAndRepeat() {
        WatchPage page = WatchPage.open("W1A", null);
        ActivityController<WatchSilentTimeActivity> list = silentTimes(page);
        AppHarness.tap(list.get(), R.id.addCustomTimesegment);
        WatchSilentTimeAddActivity add = WatchPage.start(list, WatchSilentTimeAddActivity.class).get();
        // Over midnight.
        setTimes(add, 22, 0, 7, 0);
        check(add, R.id.cb_onoff_7, true);
        int toasts = WatchPage.toasts();
        AppHarness.tap(add, R.id.other);
        WatchPage.idleUntilToast(toasts, "结束时间要大于开始时间");
        setTimes(add, 22, 0, 23, 0);
        check(add, R.id.cb_onoff_7, false);
        toasts = WatchPage.toasts();
        AppHarness.tap(add, R.id.other);
        WatchPage.idleUntilToast(toasts, "请至少设置一个重复日");
        AppHarness.idleFor(300);
        assertTrue(periods(page).isEmpty());
        assertFalse(add.isFinishing());
    }

    @Test
    public void atMostThreePeriodsAndDeletingOneLeavesTheOthersAsTheyWere() {
        WatchPage page = WatchPage.open("W1A", null);
        List<JsonObject> onWatch = new ArrayList<JsonObject>();
        int[] ison = {1, 1, 0};
        for (int i = 0; i < 3; i++) {
            onWatch.add(JsonParser.parseString("{id:'" + i + "s" + page.childId + "',eid:'" + page.childPhone
                    + "',start:" + (600 + 120 * i) + ",end:" + (660 + 120 * i) + ",ison:" + ison[i]
                    + ",repeat:'1000001'}").getAsJsonObject());
        }
        SERVER.silentTimes.put(page.childId, onWatch);
        ActivityController<WatchSilentTimeActivity> list = silentTimes(page);
        ListView rows = (ListView) list.get().findViewById(R.id.listSupervision);
        WatchPage.idleUntilRows(rows, 3);
        assertEquals("周日 周六 ", text(rows.getChildAt(0), R.id.tv_week));

        int toasts = WatchPage.toasts();
        AppHarness.tap(list.get(), R.id.addCustomTimesegment);
        WatchPage.idleUntilToast(toasts, "时段最多支持3个");
        assertNull(shadowOf(list.get()).getNextStartedActivity());

        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WatchPage.idleUntilRows(rows, 2);
        AppHarness.idleFor(300);
        assertEquals(2, periods(page).size());
        assertEquals(1, periods(page).get(0).get("ison").getAsInt());
        assertEquals(0, periods(page).get(1).get("ison").getAsInt());
        assertFalse(((ToggleButton) rows.getChildAt(1).findViewById(R.id.iv_switch)).isChecked());
    }
}
