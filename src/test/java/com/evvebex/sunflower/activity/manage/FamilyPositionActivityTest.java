package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.AppHarness;
import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.AppHarness.idleUntil;
import static com.evvebex.sunflower.AppHarness.tap;
import static com.evvebex.sunflower.activity.manage.LocationScreens.utc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationScreens.Addresses.class)
public class FamilyPositionActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void showsTheLastPositionAndATappedRowMovesTheMap() throws Exception {
        LocationScreens s = LocationScreens.parentWithChild("watch");
        s.addPosition(22.53, 113.94, "南山区学校", utc(180), 5, false);
        s.addPosition(22.54, 113.95, "南山区公园", utc(120), 10, false);
        String lastTime = utc(60);
        s.addPosition(22.55, 113.96, "南山区家", lastTime, 20, true);
        final FamilyPositionActivity screen = s.openPositions(s.login());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getmMarker() != null;
            }
        });

        Marker marker = screen.getmMarker();
        assertAt(22.55, 113.96, marker.getPosition());
        String shown = localTimeLess(lastTime, 20);
        assertEquals("\"小明\"最后位置：南山区家\r\n定位类型:精准定位\r\n" + shown, marker.getTitle());
        assertEquals("已停留20分钟，更新于" + shown, marker.getSnippet());
        assertAt(22.55, 113.96, screen.getaMap().getCameraPosition().target);
        LocationScreens.deviceAt(22.56, 113.93);
        assertEquals(22.56, screen.getaMap().getMyLocation().getLatitude(), 1e-6);

        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageHang).getVisibility());
        tap(screen, R.id.imageHang);
        assertEquals(300, list.getLayoutParams().height);
        LocationScreens.layout(list.getRootView());
        assertEquals("南山区学校", ((TextView) list.getChildAt(0).findViewById(R.id.position)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        LocationScreens.drawMap(screen);
        assertAt(22.53, 113.94, screen.getmMarker().getPosition());
        assertTrue(screen.getmMarker().getTitle().contains("南山区学校"));
        assertAt(22.53, 113.94, screen.getaMap().getCameraPosition().target);
        tap(screen, R.id.imageHang);
        assertEquals(0, list.getLayoutParams().height);
    }

    @Test
    public void opensFromAPhoneChildsPage() {
        LocationScreens s = LocationScreens.parentWithChild("phone");
        s.addPosition(22.54, 113.95, "南山区公园", utc(30), 0, false);
        final FamilyPositionActivity screen = s.openPositions(s.login());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getmMarker() != null;
            }
        });
        assertEquals("安全定位", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertTrue(screen.getmMarker().getTitle().contains("最后位置：南山区公园\r\n定位类型:模糊定位"));
    }

    @Test
    public void remoteListeningIsRefusedOfflineAndAskedForOverTcpOnline() {
        final LocationScreens s = LocationScreens.parentWithChild("watch");
        FamilyPositionActivity screen = s.openPositions(s.login());

        tap(screen, R.id.remote_recording);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("孩子的设备不在线，无法远程监听", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(s.commands(0x4809).isEmpty());

        SERVER.setOnline(s.childId, true);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UsersInfoOpt.getInstance().getUserById(s.childId).getOnline();
            }
        });
        tap(screen, R.id.remote_recording);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要远程监听孩子周围的声音吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !s.commands(0x4809).isEmpty();
            }
        });
        List<JsonObject> sent = s.commands(0x4809);
        assertEquals(1, sent.size());
        assertEquals(s.parentPhone, sent.get(0).get("phone").getAsString());
    }

    private static void assertAt(double lat, double lng, LatLng point) {
        assertEquals(lat, point.latitude, 1e-5);
        assertEquals(lng, point.longitude, 1e-5);
    }

    /** A server time, less some minutes, as the screen shows it (local time). */
    private static String localTimeLess(String utc, int minutes) throws Exception {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time = server.parse(utc).getTime() - minutes * 60000L;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
