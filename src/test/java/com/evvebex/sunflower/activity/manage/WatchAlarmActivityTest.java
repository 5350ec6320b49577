package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.view.PickerView;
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

/** Job 1: the watch's alarm clocks (list, add, edit, switch, delete) and the clock sound settings. */
@RunWith(RobolectricTestRunner.class)
public class WatchAlarmActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static ActivityController<WatchAlarmActivity> alarms(WatchPage page) {
        ActivityController<RemoteControlWatchActivity> hub = page.hub();
        AppHarness.tap(hub.get(), R.id.remote_alarm);
        return WatchPage.start(hub, WatchAlarmActivity.class);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<JsonObject> clocks(WatchPage page) {
        List<JsonObject> list = SERVER.clocks.get(page.childId);
        return list != null ? list : new ArrayList<JsonObject>();
    }

    private static JsonObject clock(String id, String eid, int time, int ison) {
        return JsonParser.parseString("{id:'" + id + "',eid:'" + eid + "',time:" + time + ",ison:" + ison
                + ",repeat:'0111110'}").getAsJsonObject();
    }

    private static void check(WatchAlarmAddActivity screen, int box, boolean checked) {
        ((CheckBox) screen.findViewById(box)).setChecked(checked);
    }

    @Test
    public void addsEditsSwitchesAndDeletesAnAlarm() {
        final WatchPage page = WatchPage.open("W1A", null);
        ActivityController<WatchAlarmActivity> list = alarms(page);
        final ListView rows = (ListView) list.get().findViewById(R.id.listSupervision);
        AppHarness.tap(list.get(), R.id.addCustomTimesegment);
        WatchAlarmAddActivity add = WatchPage.start(list, WatchAlarmAddActivity.class).get();
        assertEquals("添加闹钟", text(add.getWindow().getDecorView(), R.id.title));
        TimePicker time = (TimePicker) add.findViewById(R.id.time_begin);
        time.setHour(7);
        time.setMinute(30);
        check(add, R.id.cb_onoff_1, true);
        check(add, R.id.cb_onoff_7, true);
        AppHarness.tap(add, R.id.other);
        WatchPage.backTo(list, add);
        assertEquals(1, clocks(page).size());
        JsonObject stored = clocks(page).get(0);
        assertEquals(450, stored.get("time").getAsInt());
        assertEquals("1100000", stored.get("repeat").getAsString());
        assertEquals(1, stored.get("ison").getAsInt());
        assertEquals(page.childPhone, stored.get("eid").getAsString());
        WatchPage.idleUntilRows(rows, 1);
        assertEquals("07 : 30", text(rows.getChildAt(0), R.id.tv_time));
        assertEquals("周日 周一 ", text(rows.getChildAt(0), R.id.tv_week));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        WatchAlarmAddActivity edit = WatchPage.start(list, WatchAlarmAddActivity.class).get();
        assertEquals("编辑闹钟", text(edit.getWindow().getDecorView(), R.id.title));
        time = (TimePicker) edit.findViewById(R.id.time_begin);
        assertEquals(7, time.getHour());
        assertEquals(30, time.getMinute());
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_onoff_7)).isChecked());
        time.setHour(8);
        time.setMinute(5);
        check(edit, R.id.cb_onoff_7, false);
        check(edit, R.id.cb_onoff_6, true);
        AppHarness.tap(edit, R.id.other);
        WatchPage.backTo(list, edit);
        assertEquals(1, clocks(page).size());
        assertEquals(stored.get("id"), clocks(page).get(0).get("id"));
        assertEquals(485, clocks(page).get(0).get("time").getAsInt());
        assertEquals("0100001", clocks(page).get(0).get("repeat").getAsString());
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 1 && "08 : 05".equals(text(rows.getChildAt(0), R.id.tv_time));
            }
        });
        assertEquals("周一 周六 ", text(rows.getChildAt(0), R.id.tv_week));

        ToggleButton on = (ToggleButton) rows.getChildAt(0).findViewById(R.id.iv_switch);
        assertTrue(on.isChecked());
        on.performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clocks(page).get(0).get("ison").getAsInt() == 0;
            }
        });

        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WatchPage.idleUntilRows(rows, 0);
        assertTrue(clocks(page).isEmpty());
    }

    @Test
    public void deletingOneOfThreeAlarmsLeavesTheOthersAsTheyWere() {
        final WatchPage page = WatchPage.open("W1A", null);
        List<JsonObject> onWatch = new ArrayList<JsonObject>();
        onWatch.add(clock("a" + page.childId, page.childPhone, 360, 1));
        onWatch.add(clock("b" + page.childId, page.childPhone, 420, 1));
        onWatch.add(clock("c" + page.childId, page.childPhone, 480, 0));
        SERVER.clocks.put(page.childId, onWatch);
        ActivityController<WatchAlarmActivity> list = alarms(page);
        final ListView rows = (ListView) list.get().findViewById(R.id.listSupervision);
        WatchPage.idleUntilRows(rows, 3);

        // A fourth is refused.
        int toasts = WatchPage.toasts();
        AppHarness.tap(list.get(), R.id.addCustomTimesegment);
        WatchPage.idleUntilToast(toasts, "闹钟最多支持3个");
        assertNull(shadowOf(list.get()).getNextStartedActivity());

        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WatchPage.idleUntilRows(rows, 2);
        AppHarness.idleFor(300);
        assertEquals(2, clocks(page).size());
        assertEquals(1, clocks(page).get(0).get("ison").getAsInt());
        assertEquals(0, clocks(page).get(1).get("ison").getAsInt());
        assertTrue(((ToggleButton) rows.getChildAt(0).findViewById(R.id.iv_switch)).isChecked());
        assertFalse(((ToggleButton) rows.getChildAt(1).findViewById(R.id.iv_switch)).isChecked());
        assertEquals("07 : 00", text(rows.getChildAt(0), R.id.tv_time));
    }

    @Test
    public void saveNeedsARepeatDayAndAnAlarmStillOnTheWatch() {
        final WatchPage page = WatchPage.open("W1A", null);
        ActivityController<WatchAlarmActivity> list = alarms(page);
        AppHarness.tap(list.get(), R.id.addCustomTimesegment);
        WatchAlarmAddActivity add = WatchPage.start(list, WatchAlarmAddActivity.class).get();
        int toasts = WatchPage.toasts();
        AppHarness.tap(add, R.id.other);
        WatchPage.idleUntilToast(toasts, "请至少设置一个重复日");
        AppHarness.idleFor(300);
        assertTrue(clocks(page).isEmpty());
        assertFalse(add.isFinishing());

        // Editing an alarm that was deleted meanwhile.
        List<JsonObject> onWatch = new ArrayList<JsonObject>();
        onWatch.add(clock("a" + page.childId, page.childPhone, 360, 1));
        SERVER.clocks.put(page.childId, onWatch);
        list.resume();
        final ListView rows = (ListView) list.get().findViewById(R.id.listSupervision);
        WatchPage.idleUntilRows(rows, 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final WatchAlarmAddActivity edit = WatchPage.start(list, WatchAlarmAddActivity.class).get();
        onWatch.clear();
        toasts = WatchPage.toasts();
        AppHarness.tap(edit, R.id.other);
        WatchPage.idleUntilToast(toasts, "网络出错啦，请重试！");
        assertFalse(edit.isFinishing());
        assertTrue(clocks(page).isEmpty());
    }

    @Test
    public void clockSoundSettingsOfW1Watches() {
        final WatchPage page = WatchPage.open("W1A", null);
        SERVER.setWatchRings("粉刷匠", "美好时光", "让我们荡起双桨", "甩葱歌");
        SERVER.profiles.put(page.childId, JsonParser.parseString("{ck_mode:2,ck_volume:5,ck_rings:2}").getAsJsonObject());
        ActivityController<WatchAlarmActivity> list = alarms(page);
        TextView settings = (TextView) list.get().findViewById(R.id.other);
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals("设置", settings.getText().toString());
        settings.performClick();
        final WatchClockVolumeSettingsActivity sound = WatchPage.start(list, WatchClockVolumeSettingsActivity.class).get();
        assertEquals("闹钟设置", text(sound.getWindow().getDecorView(), R.id.title));
        assertEquals(View.GONE, sound.findViewById(R.id.rl_remote_volume).getVisibility());
        final ToggleButton bell = (ToggleButton) sound.findViewById(R.id.tb_switch_bell);
        ToggleButton vibrate = (ToggleButton) sound.findViewById(R.id.tb_switch_vibrate);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bell.isChecked();
            }
        });
        assertFalse(vibrate.isChecked());
        assertEquals("响铃", text(sound.getWindow().getDecorView(), R.id.tv_remote_mode));
        assertEquals("美好时光", text(sound.getWindow().getDecorView(), R.id.tv_remote_bell));

        vibrate.performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.profiles.get(page.childId).get("ck_mode").getAsInt() == 3;
            }
        });

        AppHarness.tap(sound, R.id.rl_remote_bell);
        AlertDialog rings = ShadowAlertDialog.getLatestAlertDialog();
        WatchPage.pick((PickerView) rings.findViewById(R.id.picker), 3);
        rings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idleFor(100);
        assertEquals("甩葱歌", text(sound.getWindow().getDecorView(), R.id.tv_remote_bell));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.profiles.get(page.childId).get("ck_rings").getAsInt() == 4;
            }
        });

        AppHarness.tap(sound, R.id.rl_remote_mode);
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        WatchPage.pick((PickerView) modes.findViewById(R.id.picker), 0);
        modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idleFor(100);
        assertEquals("震动", text(sound.getWindow().getDecorView(), R.id.tv_remote_mode));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.profiles.get(page.childId).get("ck_mode").getAsInt() == 1;
            }
        });
    }

    @Test
    public void otherWatchesHaveNoClockSoundSettings() {
        WatchPage page = WatchPage.open("W2A", null);
        assertEquals(View.GONE, alarms(page).get().findViewById(R.id.other).getVisibility());
    }
}
