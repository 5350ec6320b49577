package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.AppHarness;
import static com.evvebex.sunflower.AppHarness.idleUntil;
import static com.evvebex.sunflower.AppHarness.tap;
import static com.evvebex.sunflower.activity.manage.LocationScreens.utc;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.evvebex.sunflower.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationScreens.Addresses.class)
public class HistoryPathActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void showsThePathAndAnotherDaysPoints() throws Exception {
        LocationScreens s = LocationScreens.parentWithChild("watch");
        Date twoDaysAgoNoon = noonUtc(2);
        s.addPosition(22.53, 113.94, "南山区学校", utcAt(twoDaysAgoNoon, -30), 0, false);
        s.addPosition(22.54, 113.95, "南山区公园", utcAt(twoDaysAgoNoon, 30), 0, false);
        s.addPosition(22.55, 113.96, "南山区家", utc(30), 0, true);
        FamilyPositionActivity positions = s.openPositions(s.login());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return positions.getmMarker() != null;
            }
        });
        tap(positions, R.id.historical_track);
        final HistoryPathActivity screen = AppHarness.nextController(positions, HistoryPathActivity.class).get();
        LocationScreens.drawMap(screen);
        final TextView message = (TextView) screen.findViewById(R.id.address_title);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已获取到孩子历史轨迹".equals(message.getText().toString());
            }
        });
        assertEquals(3, screen.getmMarkers().size());
        TextView day = (TextView) screen.findViewById(R.id.other);
        assertEquals(localDay(new Date()), day.getText().toString());

        tap(screen, R.id.other);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar first = Calendar.getInstance();
        first.setTime(twoDaysAgoNoon);
        assertEquals(first.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getmMarkers().size() == 2;
            }
        });
        assertEquals(localDay(twoDaysAgoNoon), day.getText().toString());
        assertEquals("已获取到孩子历史轨迹", message.getText().toString());
        assertEquals(22.53, screen.getaMap().getCameraPosition().target.latitude, 1e-5);

        tap(screen, R.id.other);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        first.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getmMarkers().isEmpty();
            }
        });
        assertEquals("当前日期没有孩子数据", message.getText().toString());
    }

    /** Noon (UTC) some days ago: the same day in every time zone from UTC-11 to UTC+11. */
    private static Date noonUtc(int daysAgo) {
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        noon.add(Calendar.DAY_OF_MONTH, -daysAgo);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon.getTime();
    }

    private static String utcAt(Date time, int minutesLater) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time.getTime() + minutesLater * 60000L));
    }

    private static String localDay(Date time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
    }
}
