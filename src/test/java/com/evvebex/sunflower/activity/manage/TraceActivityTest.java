package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.AppHarness.idleUntil;
import static com.evvebex.sunflower.AppHarness.tap;
import static com.evvebex.sunflower.activity.manage.LocationScreens.utc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.evvebex.sunflower.utils.DateUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationScreens.Addresses.class)
public class TraceActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void followsTheChildUntilItGoesOfflineAndStopsOnLeaving() throws Exception {
        final LocationScreens s = LocationScreens.parentWithChild("watch");
        SERVER.setOnline(s.childId, true);
        s.addPosition(22.54, 113.95, "南山区公园", utc(10), 0, false);
        FamilyPositionActivity positions = s.openPositions(s.login());
        tap(positions, R.id.position_now);
        ActivityController<TraceActivity> controller = AppHarness.nextController(positions, TraceActivity.class);
        final TraceActivity screen = controller.get();
        LocationScreens.drawMap(screen);
        final TextView message = (TextView) screen.findViewById(R.id.address_title);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getmMarker() != null && s.commands(0x5001).size() == 1;
            }
        });
        assertEquals(22.54, screen.getmMarker().getPosition().latitude, 1e-5);
        assertEquals("正在获取位置…", message.getText().toString());

        // a poll still on its way would answer with the older position after the new one
        AppHarness.settle();
        final String now = utc(0);
        s.addPosition(22.56, 113.97, "南山区家", now, 0, true);
        s.pushPosition(22.56, 113.97, "南山区家", now);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getText().toString().equals("已获取位置（" + DateUtils.formatDate(now) + "）");
            }
        });
        assertEquals(22.56, screen.getmMarker().getPosition().latitude, 1e-5);
        assertEquals(22.56, screen.getaMap().getCameraPosition().target.latitude, 1e-5);

        // Going offline counts once it has lasted 10 s; the next status the server sends then stops the screen.
        SERVER.setOnline(s.childId, false);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !UsersInfoOpt.getInstance().getUserById(s.childId).getOnline();
            }
        }, 15000);
        SERVER.setOnline(s.childId, false);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getText().toString().equals("设备不在线，显示的是最后位置");
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.other).getVisibility());
        int toasts = WatchPage.toasts();
        tap(screen, R.id.other);
        WatchPage.idleUntilToast(toasts, "孩子已离线!");

        SERVER.setOnline(s.childId, true);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UsersInfoOpt.getInstance().getUserById(s.childId).getOnline();
            }
        });
        tap(screen, R.id.other);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在获取位置…", message.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.other).getVisibility());

        tap(screen, R.id.back);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return s.commands(0x5002).size() == 1;
            }
        });
        // A poll sent just before leaving is answered here rather than in the next test.
        AppHarness.idleFor(1000);
    }

    /** Like AppHarness.idleUntil, for waits longer than its 10 s. */
    private static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
