package com.evvebex.sunflower.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.renderer.XChart;

import java.util.List;

/**
 * Base of the app's XCL-Charts views: a View that draws its charts through render on every
 * onDraw, and gives the default padding between the view's edges and the plot of a bar or line
 * chart.
 */
public abstract class BaseChartView extends View {

    public BaseChartView(Context context) {
        super(context);
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }

    /**
     * Draws the view's charts.
     */
    public abstract void render(Canvas canvas);

    /**
     * The charts this view shows.
     */
    public abstract List<XChart> bindChart();

    /**
     * Padding {left, top, right, bottom} in px for the plot of a bar or line chart: 40, 60, 20 and
     * 40 dp.
     */
    protected int[] getBarLnDefaultSpadding() {
        float density = getResources().getDisplayMetrics().density;
        return new int[]{
                Math.round(40 * density),
                Math.round(60 * density),
                Math.round(20 * density),
                Math.round(40 * density)
        };
    }
}
