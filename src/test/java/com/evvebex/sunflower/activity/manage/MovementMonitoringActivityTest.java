package com.evvebex.sunflower.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovementMonitoringActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static void opens(MovementMonitoringActivity hub, int row, Class<? extends UnderDevelopmentActivity> page,
                              int title) {
        AppHarness.tap(hub, row);
        UnderDevelopmentActivity shown = AppHarness.nextController(hub, page).get();
        assertEquals(hub.getString(title), ((TextView) shown.findViewById(R.id.title)).getText());
        AppHarness.tap(shown, R.id.back);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void itsThreeRowsOpenTheirPages() {
        PhoneChild child = PhoneChild.open();
        MovementMonitoringActivity hub = child.tapOnPage(R.id.movement_monitoring, MovementMonitoringActivity.class).get();
        assertEquals(hub.getString(R.string.movement_monitoring), ((TextView) hub.findViewById(R.id.title)).getText());
        opens(hub, R.id.life_detection, LifeDetectionActivity.class, R.string.life_detection);
        opens(hub, R.id.sleep_detection, SleepDetectActivity.class, R.string.sleep_detection);
        opens(hub, R.id.sedentary_remind, SedentaryRemindActivity.class, R.string.sedentary_remind);
    }
}
