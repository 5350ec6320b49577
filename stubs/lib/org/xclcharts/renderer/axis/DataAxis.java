// Stand-in for org.xclcharts.renderer.axis.DataAxis of XCL-Charts (not served by any registry).
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;

/**
 * The value axis on the left of the plot, from axis min at the bottom to axis max at the top,
 * with a tick mark and label at each of STEPS equal steps.
 */
public class DataAxis {

    public static final int STEPS = 5;

    private static final float TICK_LENGTH = 6;

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private double axisMax = 100;

    private double axisMin;

    private boolean axisLabelsVisible = true;

    private boolean tickMarksVisible = true;

    private IFormatterTextCallBack labelFormatter;

    public DataAxis() {
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(2);
        tickMarksPaint.setColor(Color.BLACK);
        tickMarksPaint.setStrokeWidth(2);
        tickLabelPaint.setColor(Color.BLACK);
        tickLabelPaint.setTextSize(18);
        tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setAxisMax(double max) {
        axisMax = max;
    }

    public void setAxisMin(double min) {
        axisMin = min;
    }

    public void hideAxisLabels() {
        axisLabelsVisible = false;
    }

    public void hideTickMarks() {
        tickMarksVisible = false;
    }

    /**
     * CAP, the only style, is always used: a plain line.
     */
    public void setAxisLineStyle(XEnum.AxisLineStyle style) {
    }

    /**
     * Gets each tick label as the numeric string of its value.
     */
    public void setLabelFormatter(IFormatterTextCallBack formatter) {
        labelFormatter = formatter;
    }

    public Paint getAxisPaint() {
        return axisPaint;
    }

    public Paint getTickMarksPaint() {
        return tickMarksPaint;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    /**
     * The y of a value on an axis running from bottom (axis min) to top (axis max); bottom when the
     * axis has no range.
     */
    public float valueToY(double value, float top, float bottom) {
        if (axisMax <= axisMin) {
            return bottom;
        }
        return (float) (bottom - (bottom - top) * (value - axisMin) / (axisMax - axisMin));
    }

    public void render(Canvas canvas, float x, float top, float bottom) {
        canvas.drawLine(x, top, x, bottom, axisPaint);
        for (int i = 0; i <= STEPS; i++) {
            float y = bottom - (bottom - top) * i / STEPS;
            if (tickMarksVisible) {
                canvas.drawLine(x - TICK_LENGTH, y, x, y, tickMarksPaint);
            }
            if (axisLabelsVisible) {
                String label = Double.toString(axisMin + (axisMax - axisMin) * i / STEPS);
                if (labelFormatter != null) {
                    label = labelFormatter.textFormatter(label);
                }
                canvas.drawText(label, x - TICK_LENGTH - 2, y + tickLabelPaint.getTextSize() / 3,
                        tickLabelPaint);
            }
        }
    }
}
