package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.view.BarChart03View;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xclcharts.chart.BarData;

/** Job 5: the watch's steps today, in total and per day over 7, 15 or 30 days. */
@RunWith(RobolectricTestRunner.class)
public class WatchSportsActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static String label(WatchSportsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodayTotalAndTheChartOfAPeriod() {
        WatchPage page = WatchPage.open("W1A", null);
        LocalDate today = LocalDate.now();
        SERVER.setSteps(page.childId, today, 5230, 0.4567f, 123.459f);
        SERVER.setSteps(page.childId, today.minusDays(3), 8000, 5.5f, 200f);
        SERVER.setSteps(page.childId, today.minusDays(10), 3000, 2f, 80f);

        final WatchSportsActivity screen = page.open(R.id.movement_monitoring, WatchSportsActivity.class).get();
        assertEquals("运动监测", label(screen, R.id.title));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5230步".equals(label(screen, R.id.tv_step));
            }
        });
        assertEquals("5230步", label(screen, R.id.tv_step));
        assertEquals("约456米", label(screen, R.id.tv_flag));
        assertEquals("123.45卡", label(screen, R.id.tv_calorie));
        assertEquals("13230步", label(screen, R.id.tv_step_total));
        assertEquals("约5.95公里", label(screen, R.id.tv_flag_total));
        assertEquals("323.45卡", label(screen, R.id.tv_calorie_total));
        final ViewGroup charts = (ViewGroup) screen.findViewById(R.id.layout_charts);
        assertEquals(1, charts.getChildCount());
        final BarChart03View week = (BarChart03View) charts.getChildAt(0);
        // the chart, as large as the display, shows whole: its frame holds it and the content scrolls to its bottom
        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        assertEquals(display.heightPixels, week.getHeight());
        assertTrue(charts.getHeight() >= week.getBottom());
        ScrollView content = (ScrollView) charts.getParent().getParent();
        Rect chart = new Rect(0, 0, week.getWidth(), week.getHeight());
        content.offsetDescendantRectToMyCoords(week, chart);
        content.scrollTo(0, chart.bottom - content.getHeight());
        assertEquals(chart.bottom - content.getHeight(), content.getScrollY());

        // Half a month.
        AppHarness.tap(screen, R.id.other);
        PopupWindow periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("半个月", ((TextView) periods.getContentView().findViewById(R.id.unbind)).getText().toString());
        periods.getContentView().findViewById(R.id.unbind).performClick();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "16230步".equals(label(screen, R.id.tv_step_total));
            }
        });
        assertEquals(1, charts.getChildCount());
        assertTrue(charts.getChildAt(0) != week);
        BarChart03View halfMonth = (BarChart03View) charts.getChildAt(0);
        List<String> days = ReflectionHelpers.getField(halfMonth, "chartLabels");
        assertEquals(15, days.size());
        assertEquals(today.format(DateTimeFormatter.ofPattern("MMdd")), days.get(14));
        List<BarData> bars = ReflectionHelpers.getField(halfMonth, "chartData");
        assertEquals(3000.0, bars.get(0).getDataSet().get(4), 0);
        assertEquals(8000.0, bars.get(0).getDataSet().get(11), 0);
        assertEquals(5230.0, bars.get(0).getDataSet().get(14), 0);
    }
}
