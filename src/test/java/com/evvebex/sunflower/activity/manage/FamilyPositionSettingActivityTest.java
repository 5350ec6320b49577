package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.AppHarness;
import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.AppHarness.idleUntil;
import static com.evvebex.sunflower.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evvebex.sunflower.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FamilyPositionSettingActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void showsAndSavesTheIntervalAndTheLocatingMethod() {
        final LocationScreens s = LocationScreens.parentWithChild("watch");
        JsonObject config = new JsonObject();
        config.addProperty("locate_interval", 120);
        config.addProperty("locate_type", "GPS");
        SERVER.configs.put(s.childId, config);
        FamilyPositionActivity positions = s.openPositions(s.login());
        tap(positions, R.id.other);
        final FamilyPositionSettingActivity screen = AppHarness.nextController(positions,
                FamilyPositionSettingActivity.class).get();
        final TextView interval = (TextView) screen.findViewById(R.id.interval_describe);
        final TextView type = (TextView) screen.findViewById(R.id.type_describe);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return interval.getText().length() > 0;
            }
        });
        assertEquals("2小时", interval.getText().toString());
        assertEquals("精准定位（Wi-Fi,GPS,基站）", type.getText().toString());

        tap(screen, R.id.interval);
        ListView intervals = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        intervals.performItemClick(null, 2, 2);
        assertEquals("10分钟", interval.getText().toString());
        tap(screen, R.id.type);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("模糊定位（Wi-Fi,基站）", type.getText().toString());

        tap(screen, R.id.other);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        synchronized (SERVER) {
            assertEquals(10, SERVER.configs.get(s.childId).get("locate_interval").getAsInt());
            assertEquals("station", SERVER.configs.get(s.childId).get("locate_type").getAsString());
        }
    }
}
