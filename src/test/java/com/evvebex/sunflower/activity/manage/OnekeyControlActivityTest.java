package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.activity.manage.PhoneChild.dialog;
import static com.evvebex.sunflower.activity.manage.PhoneChild.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnekeyControlActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static boolean checked(OnekeyControlActivity screen, int id) {
        return ((ToggleButton) screen.findViewById(id)).isChecked();
    }

    private static void toggle(OnekeyControlActivity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static boolean blocked(JsonObject supervision, String what) {
        return !supervision.getAsJsonObject(what).get("enable").getAsBoolean();
    }

    @Test
    public void switchesOneKeyControlOnAndThePhonePageShowsIt() {
        PhoneChild child = PhoneChild.open();
        assertFalse(child.statusChecked(R.id.network));
        OnekeyControlActivity screen = child.tapOnPage(R.id.onekey_control, OnekeyControlActivity.class).get();
        assertFalse(checked(screen, R.id.switchToggleButton));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.onekey_close).getVisibility());

        // The master switch blocks calls, apps and the network; screen lock and the others exclude each other.
        toggle(screen, R.id.switchToggleButton);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.onekey_open).getVisibility());
        assertTrue(checked(screen, R.id.iv_switch_phonecall));
        assertTrue(checked(screen, R.id.iv_switch_app));
        assertTrue(checked(screen, R.id.iv_switch_network));
        assertFalse(checked(screen, R.id.iv_switch_screen));
        // SMS goes with calls: it has no switch of its own on the page
        assertFalse(screen.findViewById(R.id.iv_switch_message).isShown());
        toggle(screen, R.id.iv_switch_screen);
        assertFalse(checked(screen, R.id.iv_switch_phonecall));
        assertFalse(checked(screen, R.id.iv_switch_app));
        assertFalse(checked(screen, R.id.iv_switch_network));
        toggle(screen, R.id.iv_switch_network);
        assertFalse(checked(screen, R.id.iv_switch_screen));
        assertTrue(checked(screen, R.id.iv_switch_network));

        AppHarness.tap(screen, R.id.other);
        ok(screen.getString(R.string.open_onekey_save_msg));
        ok(screen.getString(R.string.store_ok));
        assertTrue(screen.isFinishing());
        JsonObject oneKey = child.serverOneKey();
        assertTrue(oneKey.get("enable").getAsBoolean());
        assertTrue(blocked(oneKey, "network"));
        assertFalse(blocked(oneKey, "call"));
        assertFalse(blocked(oneKey, "application"));
        assertFalse(oneKey.getAsJsonObject("screen_lock").get("enable").getAsBoolean());

        child.backOnPage();
        assertTrue(child.statusChecked(R.id.network));
        assertFalse(child.statusChecked(R.id.call));
        assertFalse(child.statusChecked(R.id.screen_lock));
        assertFalse(child.statusChecked(R.id.application));
    }

    @Test
    public void turningItOffIsConfirmedAndKeepsWhatItBlocks() {
        PhoneChild child = PhoneChild.create();
        JsonObject stored = child.serverOneKey();
        stored.addProperty("enable", true);
        stored.getAsJsonObject("call").addProperty("enable", false);
        child.login();
        assertTrue(child.statusChecked(R.id.call));
        OnekeyControlActivity screen = child.tapOnPage(R.id.onekey_control, OnekeyControlActivity.class).get();
        assertTrue(checked(screen, R.id.switchToggleButton));
        assertTrue(checked(screen, R.id.iv_switch_phonecall));

        toggle(screen, R.id.switchToggleButton);
        AppHarness.tap(screen, R.id.other);
        PhoneChild.press(dialog(screen.getString(R.string.close_onekey_save_msg)), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(child.serverOneKey().get("enable").getAsBoolean());
        assertFalse(screen.isFinishing());

        AppHarness.tap(screen, R.id.other);
        ok(screen.getString(R.string.close_onekey_save_msg));
        ok(screen.getString(R.string.store_ok));
        assertFalse(child.serverOneKey().get("enable").getAsBoolean());
        assertTrue(blocked(child.serverOneKey(), "call"));
        child.backOnPage();
        assertFalse(child.statusChecked(R.id.call));
    }

    @Test
    public void backDiscardsTheChanges() {
        PhoneChild child = PhoneChild.open();
        OnekeyControlActivity screen = child.tapOnPage(R.id.onekey_control, OnekeyControlActivity.class).get();
        toggle(screen, R.id.switchToggleButton);
        AppHarness.tap(screen, R.id.back);
        assertTrue(screen.isFinishing());
        assertFalse(child.serverOneKey().get("enable").getAsBoolean());

        child.backOnPage();
        screen = child.tapOnPage(R.id.onekey_control, OnekeyControlActivity.class).get();
        assertFalse(checked(screen, R.id.switchToggleButton));
    }

    @Test
    public void aRefusedSaveKeepsTheScreen() {
        PhoneChild child = PhoneChild.open();
        OnekeyControlActivity screen = child.tapOnPage(R.id.onekey_control, OnekeyControlActivity.class).get();
        SERVER.supervisions.get(child.childId).remove(child.serverOneKey());
        toggle(screen, R.id.iv_switch_screen);
        AppHarness.tap(screen, R.id.other);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "no such supervision".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        assertFalse(screen.isFinishing());
    }

    @Test
    public void editsASegmentsSwitchesWithoutConfirmation() {
        PhoneChild child = PhoneChild.create();
        String morning = SERVER.addSupervision(child.childId,
                TimeBucketActivityTest.segment("time_segment_term", 1, false));
        child.login();
        SupervisionActivity day = SupervisionActivityTest.openMonday(child, new TimeBucketActivity[1]);
        SupervisionActivityTest.row(day, 0).findViewById(R.id.supervisionSetting).performClick();
        OnekeyControlActivity screen = AppHarness.nextController(day, OnekeyControlActivity.class).get();
        assertEquals("上午", ((TextView) screen.findViewById(R.id.title)).getText());
        assertTrue(checked(screen, R.id.switchToggleButton));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bottomm).getVisibility());
        assertFalse(checked(screen, R.id.iv_switch_phonecall));

        toggle(screen, R.id.iv_switch_screen);
        AppHarness.tap(screen, R.id.other);
        ok(screen.getString(R.string.store_ok));
        JsonObject stored = TimeBucketActivityTest.stored(child, morning);
        assertTrue(stored.getAsJsonObject("screen_lock").get("enable").getAsBoolean());
        assertFalse(stored.get("enable").getAsBoolean());
        assertFalse(child.serverOneKey().get("enable").getAsBoolean());
    }
}
