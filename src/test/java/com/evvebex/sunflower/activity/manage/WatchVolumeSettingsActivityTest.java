package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.view.PickerView;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: the watch's call settings (volume, ring, mode) through /mbcfg/others. */
@RunWith(RobolectricTestRunner.class)
public class WatchVolumeSettingsActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static WatchVolumeSettingsActivity callSettings(WatchPage page, String profile) {
        // as StartApp makes an account: the stand-in holds no ring names, the app keeps its own
        SERVER.setWatchRings();
        SERVER.profiles.put(page.childId, JsonParser.parseString(profile).getAsJsonObject());
        ActivityController<RemoteControlWatchActivity> hub = page.hub();
        AppHarness.tap(hub.get(), R.id.btn_call_back);
        final WatchVolumeSettingsActivity screen = WatchPage.start(hub, WatchVolumeSettingsActivity.class).get();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return label(screen, R.id.tv_remote_volume).length() > 0;
            }
        });
        return screen;
    }

    private static String label(WatchVolumeSettingsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void choose(WatchVolumeSettingsActivity screen, int row, int index) {
        AppHarness.tap(screen, row);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        WatchPage.pick((PickerView) picker.findViewById(R.id.picker), index);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idleFor(100);
    }

    private static void idleUntilStored(final WatchPage page, final String key, final int value) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.profiles.get(page.childId).get(key).getAsInt() == value;
            }
        });
    }

    @Test
    public void setsVolumeRingAndMode() {
        WatchPage page = WatchPage.open("W1A", null);
        WatchVolumeSettingsActivity screen = callSettings(page, "{tel_mode:1,tel_volume:-1,tel_rings:3}");
        assertEquals("通话设置", label(screen, R.id.title));
        assertEquals("4", label(screen, R.id.tv_remote_volume));
        assertEquals("震动", label(screen, R.id.tv_remote_mode));
        assertEquals("让我们荡起双桨", label(screen, R.id.tv_remote_bell));
        assertFalse(((ToggleButton) screen.findViewById(R.id.tb_switch_bell)).isChecked());

        choose(screen, R.id.rl_remote_volume, 6);
        assertEquals("6", label(screen, R.id.tv_remote_volume));
        idleUntilStored(page, "tel_volume", 6);
        choose(screen, R.id.rl_remote_bell, 0);
        assertEquals("粉刷匠", label(screen, R.id.tv_remote_bell));
        idleUntilStored(page, "tel_rings", 1);
        screen.findViewById(R.id.tb_switch_bell).performClick();
        idleUntilStored(page, "tel_mode", 3);
        screen.findViewById(R.id.tb_switch_vibrate).performClick();
        idleUntilStored(page, "tel_mode", 2);
        choose(screen, R.id.rl_remote_mode, 0);
        assertEquals("震动", label(screen, R.id.tv_remote_mode));
        idleUntilStored(page, "tel_mode", 1);
    }

    @Test
    public void switchingBellAndVibrationBothOffSendsNothing() {
        WatchPage page = WatchPage.open("W1A", null);
        WatchVolumeSettingsActivity screen = callSettings(page, "{tel_mode:2,tel_volume:3,tel_rings:1}");
        screen.findViewById(R.id.tb_switch_bell).performClick();
        AppHarness.idleFor(300);
        assertEquals(2, SERVER.profiles.get(page.childId).get("tel_mode").getAsInt());
    }
}
