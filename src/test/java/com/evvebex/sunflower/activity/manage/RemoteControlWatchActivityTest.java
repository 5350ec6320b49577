package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the off-wrist alert switch of the watch's remote control hub. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlWatchActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void offWristAlertSwitchIsKeptForTheWatch() {
        final WatchPage page = WatchPage.open("W1A", null);
        RemoteControlWatchActivity hub = page.hub().get();
        ToggleButton alert = (ToggleButton) hub.findViewById(R.id.switchToggleButton);
        AppHarness.idleFor(300);
        assertFalse(alert.isChecked());

        alert.performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(SERVER.dropAlarms.get(page.childId));
            }
        });
        hub.finish();

        final ToggleButton shown = (ToggleButton) page.hub().get().findViewById(R.id.switchToggleButton);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.isChecked();
            }
        });
        shown.performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "false".equals(SERVER.dropAlarms.get(page.childId));
            }
        });
        assertFalse(shown.isChecked());
    }

    @Test
    public void offWristAlertSwitchGoesBackWhenTheServerRefuses() {
        WatchPage page = WatchPage.open("W1A", null);
        final ToggleButton alert = (ToggleButton) page.hub().get().findViewById(R.id.switchToggleButton);
        AppHarness.idleFor(300);
        // Another parent unbound the watch meanwhile.
        SERVER.parents.get(page.childId).remove(page.parentId);

        int toasts = WatchPage.toasts();
        alert.performClick();
        assertTrue(alert.isChecked());
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !alert.isChecked();
            }
        });
        WatchPage.idleUntilToast(toasts, "不是你的孩子");
        assertFalse(SERVER.dropAlarms.containsKey(page.childId));
    }
}
