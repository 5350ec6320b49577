package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.AppHarness;
import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.AppHarness.idleUntil;
import static com.evvebex.sunflower.AppHarness.tap;
import static com.evvebex.sunflower.activity.manage.LocationScreens.utc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.evvebex.sunflower.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationScreens.Addresses.class)
public class ElectronicFenceSettingActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private LocationScreens s;
    private ActivityController<ElectronicFenceActivity> list;

    @Test
    public void addsAFenceWhereTheMapIsMovedAndListsIt() {
        s = LocationScreens.parentWithChild("watch");
        s.addPosition(22.54, 113.95, "南山区公园", utc(30), 0, false);
        final ElectronicFenceSettingActivity screen = openFence(null);
        final TextView address = (TextView) screen.findViewById(R.id.address_title);
        LocationScreens.deviceAt(22.55, 113.93);
        assertAt(22.55, 113.93, screen.getaMap().getCameraPosition().target);

        LocationScreens.Addresses.set("南山区新地址");
        drag(screen.findViewById(R.id.map), 240, 400, 140, 300);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return address.getText().toString().equals("南山区新地址");
            }
        });
        LatLng centre = screen.getaMap().getCameraPosition().target;
        assertTrue(centre.latitude < 22.545 && centre.longitude > 113.935);
        SeekBar radius = (SeekBar) screen.findViewById(R.id.fenceRadiusSeekBar);
        touch(radius, MotionEvent.ACTION_DOWN, radius.getWidth() + 10);
        touch(radius, MotionEvent.ACTION_UP, radius.getWidth() + 10);
        assertEquals("5000m", ((TextView) screen.findViewById(R.id.fenceRadius)).getText().toString());
        tap(screen, R.id.fenceOut);

        tap(screen, R.id.other);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        JsonObject saved;
        synchronized (SERVER) {
            saved = SERVER.fences.get(s.childId).get(0);
        }
        assertEquals("南山区新地址", saved.get("addr").getAsString());
        assertEquals(centre.latitude, saved.get("lat").getAsDouble(), 1e-6);
        assertEquals(centre.longitude, saved.get("lng").getAsDouble(), 1e-6);
        assertEquals("5000", saved.get("radius").getAsString());
        assertEquals("all", saved.get("notify").getAsString());
        list.resume();
        final ListView rows = (ListView) list.get().findViewById(R.id.listView);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void editsAFenceFromTheList() {
        s = LocationScreens.parentWithChild("watch");
        JsonObject fence = new JsonObject();
        fence.addProperty("fence_id", "901");
        fence.addProperty("addr", "南山区学校");
        fence.addProperty("lat", "22.53");
        fence.addProperty("lng", "113.94");
        fence.addProperty("notify", "out");
        fence.addProperty("radius", "1000");
        List<JsonObject> fences = new ArrayList<JsonObject>();
        fences.add(fence);
        synchronized (SERVER) {
            SERVER.fences.put(s.childId, fences);
        }
        final ElectronicFenceSettingActivity screen = openFence(0);
        assertEquals("1000m", ((TextView) screen.findViewById(R.id.fenceRadius)).getText().toString());
        assertAt(22.53, 113.94, screen.getaMap().getCameraPosition().target);
        tap(screen, R.id.fenceIn);
        tap(screen, R.id.other);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        synchronized (SERVER) {
            assertEquals(1, SERVER.fences.get(s.childId).size());
            assertEquals("901", fence.get("fence_id").getAsString());
            assertEquals("all", fence.get("notify").getAsString());
            assertEquals("1000", fence.get("radius").getAsString());
        }
    }

    @Test
    public void withNoStoredPositionTheWaitEndsAndTheDevicePlacesTheFence() {
        s = LocationScreens.parentWithChild("watch");
        final ElectronicFenceSettingActivity screen = openFence(null);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LocationScreens.dialogShowing(screen);
            }
        });
        LocationScreens.deviceAt(22.55, 113.93);
        assertAt(22.55, 113.93, screen.getaMap().getCameraPosition().target);
    }

    @Test
    public void refusesToSaveWithoutAnAlertAndWithoutAnAddress() {
        s = LocationScreens.parentWithChild("watch");
        s.addPosition(22.54, 113.95, "南山区公园", utc(30), 0, false);
        ElectronicFenceSettingActivity screen = openFence(null);
        tap(screen, R.id.fenceIn);
        int toasts = WatchPage.toasts();
        tap(screen, R.id.other);
        WatchPage.idleUntilToast(toasts, "请至少选择一种提醒方式");
        assertFalse(screen.isFinishing());

        LocationScreens.Addresses.unreachable();
        toasts = WatchPage.toasts();
        drag(screen.findViewById(R.id.map), 240, 400, 140, 300);
        WatchPage.idleUntilToast(toasts, "网络不可用");
        assertEquals("", ((TextView) screen.findViewById(R.id.address_title)).getText().toString());
        assertFalse(screen.findViewById(R.id.other).isEnabled());
        synchronized (SERVER) {
            assertTrue(SERVER.fences.get(s.childId) == null || SERVER.fences.get(s.childId).isEmpty());
        }
    }

    /** Opens the child's fence list from the positions screen, then a row (or "添加" when row is null). */
    private ElectronicFenceSettingActivity openFence(Integer row) {
        FamilyPositionActivity positions = s.openPositions(s.login());
        tap(positions, R.id.electronic_fence);
        list = AppHarness.nextController(positions, ElectronicFenceActivity.class);
        if (row == null) {
            tap(list.get(), R.id.other);
        } else {
            final ListView rows = (ListView) list.get().findViewById(R.id.listView);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows.getAdapter().getCount() > 0;
                }
            });
            LocationScreens.layout(rows.getRootView());
            rows.performItemClick(rows.getChildAt(row), row, row);
        }
        ElectronicFenceSettingActivity screen = AppHarness.nextController(list.get(),
                ElectronicFenceSettingActivity.class).get();
        list.pause();
        LocationScreens.drawMap(screen);
        return screen;
    }

    private static void assertAt(double lat, double lng, LatLng point) {
        assertEquals(lat, point.latitude, 1e-5);
        assertEquals(lng, point.longitude, 1e-5);
    }

    /** A finger dragging the map from one point to another. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }
}
