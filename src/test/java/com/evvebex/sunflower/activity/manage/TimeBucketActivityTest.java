package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.activity.manage.PhoneChild.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ToggleButton;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeBucketActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** A time segment of the child's schedule, 8:00-12:00 with nothing blocked. */
    static String segment(String type, int day, boolean enable) {
        return "{type:'" + type + "',title:'上午',enable:" + enable + ",priority:0,period:" + day
                + ",call:{enable:true},sms:{enable:true},screen_lock:{enable:false},network:{enable:true},"
                + "application:{enable:true},time_segments:[{start_at:480,end_at:720}]}";
    }

    static JsonObject stored(PhoneChild child, String id) {
        for (JsonObject s : SERVER.supervisions.get(child.childId)) {
            if (id.equals(s.get("id").getAsString())) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void picksTheHolidayScheduleForMondayAndSavesOnlyThat() {
        PhoneChild child = PhoneChild.create();
        String term = SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        String holiday = SERVER.addSupervision(child.childId, segment("time_segment_holiday", 1, false));
        String tuesday = SERVER.addSupervision(child.childId, segment("time_segment_term", 2, true));
        String tuesdayCreated = stored(child, tuesday).get("create_at").getAsString();
        child.login();
        TimeBucketActivity screen = child.tapOnPage(R.id.time_management, TimeBucketActivity.class).get();
        assertTrue(((ToggleButton) screen.findViewById(R.id.switchToggleButton)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_manage_detail).getVisibility());
        assertTrue(screen.findViewById(R.id.ic_normal1).isSelected());
        assertFalse(screen.findViewById(R.id.ic_special1).isSelected());

        AppHarness.tap(screen, R.id.ic_special1);
        assertTrue(screen.findViewById(R.id.ic_special1).isSelected());
        assertFalse(screen.findViewById(R.id.ic_normal1).isSelected());
        AppHarness.tap(screen, R.id.other);
        ok(screen.getString(R.string.store_ok));
        assertTrue(screen.isFinishing());
        assertFalse(stored(child, term).get("enable").getAsBoolean());
        assertTrue(stored(child, holiday).get("enable").getAsBoolean());
        assertEquals(tuesdayCreated, stored(child, tuesday).get("create_at").getAsString());
        assertFalse(child.serverOneKey().get("enable").getAsBoolean());
    }

    @Test
    public void switchingToOneKeyIsConfirmedAndNothingChangedSendsNothing() {
        PhoneChild child = PhoneChild.create();
        SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        child.login();
        TimeBucketActivity screen = child.tapOnPage(R.id.time_management, TimeBucketActivity.class).get();
        AppHarness.tap(screen, R.id.other);
        AppHarness.idleFor(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.switchToggleButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_manage_close).getVisibility());
        AppHarness.tap(screen, R.id.other);
        ok(screen.getString(R.string.close_timeseg_save_msg));
        ok(screen.getString(R.string.store_ok));
        assertTrue(child.serverOneKey().get("enable").getAsBoolean());
    }
}
