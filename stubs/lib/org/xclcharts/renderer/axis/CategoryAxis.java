// Stand-in for org.xclcharts.renderer.axis.CategoryAxis of XCL-Charts (not served by any
// registry).
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * The category axis below the plot, with a tick mark and the category's label under each bar.
 */
public class CategoryAxis {

    private static final float TICK_LENGTH = 6;

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float tickLabelRotateAngle;

    public CategoryAxis() {
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(2);
        tickMarksPaint.setColor(Color.BLACK);
        tickMarksPaint.setStrokeWidth(2);
        tickLabelPaint.setColor(Color.BLACK);
        tickLabelPaint.setTextSize(18);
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
     * Degrees, clockwise; a turned label ends at its tick mark.
     */
    public void setTickLabelRotateAngle(float angle) {
        tickLabelRotateAngle = angle;
    }

    /**
     * Draws the axis line at y from left to right, and a tick mark and label at each x.
     */
    public void render(Canvas canvas, float left, float right, float y, float[] xs,
            List<String> labels) {
        canvas.drawLine(left, y, right, y, axisPaint);
        tickLabelPaint.setTextAlign(tickLabelRotateAngle == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
        float labelY = y + TICK_LENGTH + tickLabelPaint.getTextSize() / 2;
        for (int i = 0; i < xs.length; i++) {
            canvas.drawLine(xs[i], y, xs[i], y + TICK_LENGTH, tickMarksPaint);
            if (i < labels.size()) {
                canvas.save();
                canvas.rotate(tickLabelRotateAngle, xs[i], labelY);
                canvas.drawText(labels.get(i), xs[i], labelY, tickLabelPaint);
                canvas.restore();
            }
        }
    }
}
