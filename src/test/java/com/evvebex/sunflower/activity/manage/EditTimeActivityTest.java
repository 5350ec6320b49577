package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.activity.manage.PhoneChild.ok;
import static com.evvebex.sunflower.activity.manage.SupervisionActivityTest.openMonday;
import static com.evvebex.sunflower.activity.manage.SupervisionActivityTest.openMondayScreen;
import static com.evvebex.sunflower.activity.manage.SupervisionActivityTest.row;
import static com.evvebex.sunflower.activity.manage.TimeBucketActivityTest.segment;
import static com.evvebex.sunflower.activity.manage.TimeBucketActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditTimeActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static View range(EditTimeActivity screen, int position) {
        return ((ListView) screen.findViewById(R.id.timectrl_list)).getChildAt(position);
    }

    /** Sets both pickers (open) to these times of day and confirms the range. */
    private static void pick(EditTimeActivity screen, int startHour, int endHour) {
        TimePicker begin = (TimePicker) screen.findViewById(R.id.time_begin);
        TimePicker end = (TimePicker) screen.findViewById(R.id.time_end);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_zone).getVisibility());
        begin.setHour(startHour);
        begin.setMinute(0);
        end.setHour(endHour);
        end.setMinute(0);
        AppHarness.tap(screen, R.id.time_setting);
        PhoneChild.frame();
    }

    private static JsonObject daySegment(PhoneChild child, String title) {
        for (JsonObject s : SERVER.supervisions.get(child.childId)) {
            if (title.equals(s.get("title").getAsString())) {
                return s;
            }
        }
        return null;
    }

    private static String ranges(JsonObject supervision) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : supervision.getAsJsonArray("time_segments")) {
            b.append(e.getAsJsonObject().get("start_at").getAsInt()).append('-')
                    .append(e.getAsJsonObject().get("end_at").getAsInt()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void addsASegmentAndTrimsTheOverlappedOne() {
        PhoneChild child = PhoneChild.create();
        String morning = SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        child.login();
        ActivityController<SupervisionActivity> dayScreen = openMondayScreen(child, new TimeBucketActivity[1]);
        SupervisionActivity day = dayScreen.get();
        AppHarness.tap(day, R.id.addCustomTimesegment);
        EditTimeActivity screen = AppHarness.nextController(day, EditTimeActivity.class).get();
        assertEquals(screen.getString(R.string.add_timebucket), ((TextView) screen.findViewById(R.id.title)).getText());
        assertEquals("12:00-13:00", ((TextView) range(screen, 0).findViewById(R.id.modify_time)).getText());

        range(screen, 0).findViewById(R.id.modify_time).performClick();
        pick(screen, 11, 14);
        assertEquals("11:00-14:00", ((TextView) range(screen, 0).findViewById(R.id.modify_time)).getText());
        AppHarness.type(screen, R.id.supervisionTitle, "午休");
        AppHarness.tap(screen, R.id.other);
        ok(screen.getString(R.string.conflict_info));
        ok("保存成功");
        assertTrue(screen.isFinishing());
        assertEquals("480-660", ranges(stored(child, morning)));
        JsonObject added = daySegment(child, "午休");
        assertNotNull(added);
        assertEquals("660-840", ranges(added));
        assertEquals(1, added.get("period").getAsInt());
        assertEquals("time_segment_term", added.get("type").getAsString());

        // Back on the day's schedule, the new segment is listed.
        dayScreen.pause().resume();
        assertEquals(2, ((ListView) day.findViewById(R.id.listSupervision)).getCount());
    }

    @Test
    public void aSegmentFromTheSameStartKeepsTheRestOfTheOldAndItsTitleOverAPause() {
        PhoneChild child = PhoneChild.create();
        String morning = SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        child.login();
        SupervisionActivity day = openMonday(child, new TimeBucketActivity[1]);
        AppHarness.tap(day, R.id.addCustomTimesegment);
        ActivityController<EditTimeActivity> controller = AppHarness.nextController(day, EditTimeActivity.class);
        EditTimeActivity screen = controller.get();
        range(screen, 0).findViewById(R.id.modify_time).performClick();
        pick(screen, 8, 10);
        AppHarness.type(screen, R.id.supervisionTitle, "早读");
        controller.pause().resume();
        AppHarness.tap(screen, R.id.other);
        ok(screen.getString(R.string.conflict_info));
        ok("保存成功");
        assertEquals("600-720", ranges(stored(child, morning)));
        assertEquals("480-600", ranges(daySegment(child, "早读")));
    }

    @Test
    public void refusesAnEmptyTitleBadRangesAndNoRange() {
        PhoneChild child = PhoneChild.create();
        SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        child.login();
        SupervisionActivity day = openMonday(child, new TimeBucketActivity[1]);
        AppHarness.tap(day, R.id.addCustomTimesegment);
        EditTimeActivity screen = AppHarness.nextController(day, EditTimeActivity.class).get();
        int before = SERVER.supervisions.get(child.childId).size();

        AppHarness.tap(screen, R.id.other);
        assertEquals("请输入标题", String.valueOf(((TextView) screen.findViewById(R.id.supervisionTitle)).getError()));

        AppHarness.tap(screen, R.id.add_time);
        pick(screen, 12, 14);
        ok(screen.getString(R.string.duplicate_timebucket) + "12:00-13:00");
        pick(screen, 14, 13);
        ok(screen.getString(R.string.error_timebucket));

        AppHarness.type(screen, R.id.supervisionTitle, "午休");
        range(screen, 1).findViewById(R.id.delete).performClick();
        PhoneChild.frame();
        assertFalse(screen.findViewById(R.id.time_zone).isShown());
        range(screen, 0).findViewById(R.id.delete).performClick();
        AppHarness.tap(screen, R.id.other);
        ok("请添加控制时间段");
        assertEquals(before, SERVER.supervisions.get(child.childId).size());
    }

    @Test
    public void editsASegmentOfSixteenRangesButAddsNoSeventeenth() {
        PhoneChild child = PhoneChild.create();
        JsonObject full = JsonParser.parseString(segment("time_segment_term", 1, true)).getAsJsonObject();
        JsonArray ranges = new JsonArray();
        for (int i = 0; i < 16; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("start_at", i * 60);
            r.addProperty("end_at", i * 60 + 30);
            ranges.add(r);
        }
        full.add("time_segments", ranges);
        String id = SERVER.addSupervision(child.childId, full.toString());
        child.login();
        SupervisionActivity day = openMonday(child, new TimeBucketActivity[1]);
        row(day, 0).findViewById(R.id.editTime).performClick();
        EditTimeActivity screen = AppHarness.nextController(day, EditTimeActivity.class).get();
        assertEquals(screen.getString(R.string.edit_timebucket), ((TextView) screen.findViewById(R.id.title)).getText());
        assertEquals("上午", ((TextView) screen.findViewById(R.id.supervisionTitle)).getText().toString());

        AppHarness.tap(screen, R.id.add_time);
        ok("只能添加16个时间段！");
        range(screen, 15).findViewById(R.id.delete).performClick();
        AppHarness.type(screen, R.id.supervisionTitle, "上午课");
        AppHarness.tap(screen, R.id.other);
        ok(screen.getString(R.string.conflict_info));
        ok(screen.getString(R.string.store_ok));
        assertEquals(15, stored(child, id).getAsJsonArray("time_segments").size());
        assertEquals("上午课", stored(child, id).get("title").getAsString());
    }
}
