// Stand-in for org.xclcharts.renderer.plot.AxisTitle of XCL-Charts (not served by any registry).
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

/**
 * The axis titles, drawn at the ends of the axes: the left title above the data axis, the lower
 * title after the category axis and the cross-point title below the origin.
 */
public class AxisTitle {

    private final Paint leftTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint lowerTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String leftTitle = "";

    private String lowerTitle = "";

    private String crossPointTitle = "";

    public AxisTitle() {
        leftTitlePaint.setColor(Color.BLACK);
        leftTitlePaint.setTextSize(20);
        lowerTitlePaint.setColor(Color.BLACK);
        lowerTitlePaint.setTextSize(20);
    }

    /**
     * ENDPOINT, the only style, is always used.
     */
    public void setTitleStyle(XEnum.AxisTitleStyle style) {
    }

    public void setLeftTitle(String title) {
        leftTitle = title;
    }

    public void setLowerTitle(String title) {
        lowerTitle = title;
    }

    public void setCrossPointTitle(String title) {
        crossPointTitle = title;
    }

    public Paint getLeftTitlePaint() {
        return leftTitlePaint;
    }

    public Paint getLowerTitlePaint() {
        return lowerTitlePaint;
    }

    public void render(Canvas canvas, float left, float top, float right, float bottom) {
        if (leftTitle != null && leftTitle.length() > 0) {
            leftTitlePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(leftTitle, left, top - leftTitlePaint.getTextSize() / 2, leftTitlePaint);
        }
        if (lowerTitle != null && lowerTitle.length() > 0) {
            lowerTitlePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(lowerTitle, right + 4, bottom, lowerTitlePaint);
        }
        if (crossPointTitle != null && crossPointTitle.length() > 0) {
            lowerTitlePaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(crossPointTitle, left, bottom + lowerTitlePaint.getTextSize(),
                    lowerTitlePaint);
        }
    }
}
