package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.activity.manage.PhoneChild.ok;
import static com.evvebex.sunflower.activity.manage.SupervisionActivityTest.openMonday;
import static com.evvebex.sunflower.activity.manage.TimeBucketActivityTest.segment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Supervision;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DayChooseActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** From Monday's school-day schedule, its "copy" button. */
    private static DayChooseActivity openCopy(PhoneChild child) {
        SupervisionActivity day = openMonday(child, new TimeBucketActivity[1]);
        AppHarness.tap(day, R.id.copySetting);
        return AppHarness.nextController(day, DayChooseActivity.class).get();
    }

    private static View day(DayChooseActivity screen, int weekday) {
        return ((ListView) screen.findViewById(R.id.day_list)).getChildAt(weekday - 1);
    }

    private static void tapDay(DayChooseActivity screen, int weekday) {
        ListView list = (ListView) screen.findViewById(R.id.day_list);
        list.performItemClick(day(screen, weekday), weekday - 1, 0);
        PhoneChild.frame();
    }

    private static boolean picked(DayChooseActivity screen, int weekday) {
        return day(screen, weekday).findViewById(R.id.enable).getVisibility() == View.VISIBLE;
    }

    private static void tab(DayChooseActivity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.contactsSelector)).getChildAt(index).performClick();
        PhoneChild.frame();
    }

    private static List<JsonObject> schedule(PhoneChild child, String type, int weekday) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject s : SERVER.supervisions.get(child.childId)) {
            if (type.equals(s.get("type").getAsString()) && s.get("period").getAsInt() == weekday) {
                list.add(s);
            }
        }
        return list;
    }

    @Test
    public void copiesMondayToTuesdayAndWednesday() {
        PhoneChild child = PhoneChild.create();
        SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        SERVER.addSupervision(child.childId, segment("time_segment_term", 2, false).replace("上午", "旧"));
        child.login();
        DayChooseActivity screen = openCopy(child);
        assertEquals(screen.getString(R.string.copy_choose), ((TextView) screen.findViewById(R.id.title)).getText());
        assertEquals("周一", ((TextView) day(screen, 1).findViewById(R.id.app_name)).getText());
        assertTrue(((ViewGroup) screen.findViewById(R.id.contactsSelector)).getChildAt(0).isSelected());

        tapDay(screen, 1);
        assertFalse(picked(screen, 1));
        tapDay(screen, 2);
        tapDay(screen, 3);
        assertTrue(picked(screen, 2));
        assertTrue(picked(screen, 3));
        AppHarness.tap(screen, R.id.other);
        ok("将[上课日 周一]的分时管理设置复制到[上课日 周二,周三,]的设置");
        ok(screen.getString(R.string.success));
        assertTrue(screen.isFinishing());

        List<JsonObject> tuesday = schedule(child, "time_segment_term", 2);
        assertEquals(1, tuesday.size());
        assertEquals("上午", tuesday.get(0).get("title").getAsString());
        assertFalse(tuesday.get(0).get("enable").getAsBoolean());
        List<JsonObject> wednesday = schedule(child, "time_segment_term", 3);
        assertEquals(1, wednesday.size());
        assertTrue(wednesday.get(0).get("enable").getAsBoolean());
        // The app holds the schedule as refetched.
        int wednesdays = 0;
        for (Supervision s : SunflowerApplication.getInstance().getOperatingUser().getmUserSupervision()) {
            if (s.getPeriod() == 3) {
                wednesdays++;
            }
        }
        assertEquals(1, wednesdays);
    }

    @Test
    public void anotherTabClearsThePicksAndNoPickSendsNothing() {
        PhoneChild child = PhoneChild.create();
        SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        child.login();
        DayChooseActivity screen = openCopy(child);
        tapDay(screen, 2);
        tab(screen, 1);
        assertFalse(picked(screen, 2));
        tapDay(screen, 1);
        assertTrue(picked(screen, 1));
        tab(screen, 0);
        assertFalse(picked(screen, 1));

        int before = SERVER.supervisions.get(child.childId).size();
        AppHarness.tap(screen, R.id.other);
        ok("将[上课日 周一]的分时管理设置复制到[上课日 ]的设置");
        AppHarness.idleFor(300);
        assertFalse(screen.isFinishing());
        assertEquals(before, SERVER.supervisions.get(child.childId).size());
    }
}
