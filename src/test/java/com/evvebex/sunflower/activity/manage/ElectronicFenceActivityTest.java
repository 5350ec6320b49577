package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.AppHarness;
import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.AppHarness.idleUntil;
import static com.evvebex.sunflower.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationScreens.Addresses.class)
public class ElectronicFenceActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void listsTheFencesAndDeletesOneByLongPress() {
        final LocationScreens s = LocationScreens.parentWithChild("watch");
        List<JsonObject> fences = new ArrayList<JsonObject>();
        fences.add(fence("901", "南山区学校", "in"));
        fences.add(fence("902", "南山区公园", "all"));
        synchronized (SERVER) {
            SERVER.fences.put(s.childId, fences);
        }
        FamilyPositionActivity positions = s.openPositions(s.login());
        tap(positions, R.id.electronic_fence);
        ElectronicFenceActivity screen = AppHarness.nextController(positions, ElectronicFenceActivity.class).get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        LocationScreens.layout(list.getRootView());
        assertEquals("南山区学校", text(list, 0, R.id.electronicFenceName));
        assertEquals("附近 500 米", text(list, 0, R.id.electronicFenceRadius));
        assertEquals("进入提醒", text(list, 0, R.id.electronicFenceSetting));
        assertEquals("进入/离开提醒", text(list, 1, R.id.electronicFenceSetting));

        assertTrue(list.getChildAt(0).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        LocationScreens.layout(list.getRootView());
        assertEquals("南山区公园", text(list, 0, R.id.electronicFenceName));
        synchronized (SERVER) {
            assertEquals(1, SERVER.fences.get(s.childId).size());
            assertEquals("902", SERVER.fences.get(s.childId).get(0).get("fence_id").getAsString());
        }
    }

    private static JsonObject fence(String id, String addr, String notify) {
        JsonObject fence = new JsonObject();
        fence.addProperty("fence_id", id);
        fence.addProperty("addr", addr);
        fence.addProperty("lat", "22.54");
        fence.addProperty("lng", "113.95");
        fence.addProperty("notify", notify);
        fence.addProperty("radius", "500");
        return fence;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
