package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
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
public class EyeProtectActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static SeekBar bar(EyeProtectActivity screen, int id) {
        return (SeekBar) screen.findViewById(id).findViewById(R.id.seek_bar);
    }

    /** Drags the bar's thumb to this fraction of its track and lets go. */
    private static void drag(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void save(final EyeProtectActivity screen) {
        AppHarness.tap(screen, R.id.other);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void switchesEyeProtectionOnWithItsTimes() {
        PhoneChild child = PhoneChild.open();
        assertFalse(child.statusChecked(R.id.eye_protect));
        EyeProtectActivity screen = child.tapOnPage(R.id.eye_protects, EyeProtectActivity.class).get();
        PhoneChild.frame();
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.switchToggleButton);
        assertFalse(toggle.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.eyeprotect_close).getVisibility());

        toggle.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.eyeprotect_open).getVisibility());
        drag(bar(screen, R.id.continue_use), 0.8f);
        drag(bar(screen, R.id.rest_time), 0.05f);
        assertEquals(75, bar(screen, R.id.continue_use).getProgress());
        assertEquals(0, bar(screen, R.id.rest_time).getProgress());
        save(screen);
        assertEquals(screen.getString(R.string.eye_protect_updated), ShadowToast.getTextOfLatestToast());
        JsonObject stored = SERVER.eyesProtect.get(child.childId);
        assertTrue(stored.get("enable").getAsBoolean());
        assertEquals(60, stored.get("use_time").getAsInt());
        assertEquals(5, stored.get("rest_time").getAsInt());

        child.backOnPage();
        assertTrue(child.statusChecked(R.id.eye_protect));
    }

    @Test
    public void showsTheStoredTimesAndKeepsThemWhenSavedAgain() {
        PhoneChild child = PhoneChild.create();
        SERVER.eyesProtect.get(child.childId).addProperty("enable", true);
        SERVER.eyesProtect.get(child.childId).addProperty("use_time", 90);
        SERVER.eyesProtect.get(child.childId).addProperty("rest_time", 20);
        child.login();
        assertTrue(child.statusChecked(R.id.eye_protect));
        EyeProtectActivity screen = child.tapOnPage(R.id.eye_protects, EyeProtectActivity.class).get();
        PhoneChild.frame();
        assertTrue(((ToggleButton) screen.findViewById(R.id.switchToggleButton)).isChecked());
        assertEquals(100, bar(screen, R.id.continue_use).getProgress());
        assertEquals(75, bar(screen, R.id.rest_time).getProgress());

        save(screen);
        JsonObject stored = SERVER.eyesProtect.get(child.childId);
        assertTrue(stored.get("enable").getAsBoolean());
        assertEquals(90, stored.get("use_time").getAsInt());
        assertEquals(20, stored.get("rest_time").getAsInt());
    }
}
