package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.activity.manage.PhoneChild.dialog;
import static com.evvebex.sunflower.activity.manage.PhoneChild.ok;
import static com.evvebex.sunflower.activity.manage.TimeBucketActivityTest.segment;
import static com.evvebex.sunflower.activity.manage.TimeBucketActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.Supervision;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SupervisionActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** The phone page's time management, then the edit button of Monday's school-day schedule. */
    static SupervisionActivity openMonday(PhoneChild child, TimeBucketActivity[] timeBucket) {
        return openMondayScreen(child, timeBucket).get();
    }

    static ActivityController<SupervisionActivity> openMondayScreen(PhoneChild child, TimeBucketActivity[] timeBucket) {
        timeBucket[0] = child.tapOnPage(R.id.time_management, TimeBucketActivity.class).get();
        AppHarness.tap(timeBucket[0], R.id.ic_normal1_edit);
        return AppHarness.nextController(timeBucket[0], SupervisionActivity.class);
    }

    static View row(SupervisionActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.listSupervision);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.supervisionTitle)).getText().toString();
    }

    /** Long-presses a row and picks "delete" in its context menu. */
    private static void delete(SupervisionActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.listSupervision);
        assertTrue(list.showContextMenuForChild(row(screen, position)));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        AppHarness.idleFor(50);
    }

    @Test
    public void blocksCallsAndNetworkInASegmentAndSavesTheDay() {
        PhoneChild child = PhoneChild.create();
        String morning = SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        child.login();
        SupervisionActivity screen = openMonday(child, new TimeBucketActivity[1]);
        assertEquals(screen.getString(R.string.normal_day_setting),
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(screen.getString(R.string.monday), ((TextView) screen.findViewById(R.id.weekTxt)).getText());
        assertEquals(1, ((ListView) screen.findViewById(R.id.listSupervision)).getCount());
        assertEquals("上午", title(row(screen, 0)));

        row(screen, 0).findViewById(R.id.managePhonecall).performClick();
        row(screen, 0).findViewById(R.id.manageNetwork).performClick();
        assertTrue(row(screen, 0).findViewById(R.id.managePhonecall).isSelected());
        AppHarness.tap(screen, R.id.other);
        ok(screen.getString(R.string.store_ok));
        assertTrue(screen.isFinishing());
        assertFalse(stored(child, morning).getAsJsonObject("call").get("enable").getAsBoolean());
        assertFalse(stored(child, morning).getAsJsonObject("sms").get("enable").getAsBoolean());
        assertFalse(stored(child, morning).getAsJsonObject("network").get("enable").getAsBoolean());
        assertTrue(stored(child, morning).getAsJsonObject("application").get("enable").getAsBoolean());
    }

    @Test
    public void backDropsUnsavedSwitchesAndHandsTheScheduleBack() {
        PhoneChild child = PhoneChild.create();
        String morning = SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        child.login();
        TimeBucketActivity[] timeBucket = new TimeBucketActivity[1];
        SupervisionActivity screen = openMonday(child, timeBucket);
        row(screen, 0).findViewById(R.id.manageApps).performClick();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<Supervision> list = (List<Supervision>) AppHarness.parcelled(shadowOf(screen).getResultIntent())
                .getSerializableExtra("supervision");
        Supervision returned = null;
        for (Supervision s : list) {
            if (morning.equals(s.getId())) {
                returned = s;
            }
        }
        assertNotNull(returned);
        assertTrue(returned.getAppControl().isEnable());
        assertTrue(stored(child, morning).getAsJsonObject("application").get("enable").getAsBoolean());

        // Time management goes on with the returned schedule.
        Intent data = AppHarness.parcelled(shadowOf(screen).getResultIntent());
        shadowOf(timeBucket[0]).receiveResult(screen.getIntent(), Activity.RESULT_OK, data);
        AppHarness.tap(timeBucket[0], R.id.ic_special1);
        AppHarness.tap(timeBucket[0], R.id.other);
        ok(timeBucket[0].getString(R.string.store_ok));
        assertFalse(stored(child, morning).get("enable").getAsBoolean());
    }

    @Test
    public void deletesASegmentButNotTheLastOne() {
        PhoneChild child = PhoneChild.create();
        SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        String afternoon = SERVER.addSupervision(child.childId,
                segment("time_segment_term", 1, true).replace("上午", "下午"));
        child.login();
        SupervisionActivity screen = openMonday(child, new TimeBucketActivity[1]);
        ListView list = (ListView) screen.findViewById(R.id.listSupervision);
        int position = "下午".equals(title(row(screen, 0))) ? 0 : 1;

        delete(screen, position);
        ok(screen.getString(R.string.delete_success));
        assertEquals(1, list.getCount());
        assertNull(stored(child, afternoon));
        assertEquals(2, SERVER.supervisions.get(child.childId).size());

        delete(screen, 0);
        ok(screen.getString(R.string.no_delete));
        assertEquals(1, list.getCount());
        assertEquals(2, SERVER.supervisions.get(child.childId).size());
    }

    @Test
    public void refusesMoreThanElevenSegments() {
        PhoneChild child = PhoneChild.create();
        for (int i = 0; i < 11; i++) {
            SERVER.addSupervision(child.childId, segment("time_segment_term", 1, true));
        }
        child.login();
        SupervisionActivity screen = openMonday(child, new TimeBucketActivity[1]);
        AppHarness.tap(screen, R.id.addCustomTimesegment);
        dialog("只能添加10个时间段控制！");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
