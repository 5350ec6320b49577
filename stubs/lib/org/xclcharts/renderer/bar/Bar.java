// Stand-in for org.xclcharts.renderer.bar.Bar of XCL-Charts (not served by any registry).
package org.xclcharts.renderer.bar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

/**
 * How a bar and the value label above it are drawn.
 */
public class Bar {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float barInnerMargin = 0.2f;

    private float itemLabelRotateAngle;

    private int itemLabelAnchorOffset = 5;

    private boolean itemLabelVisible;

    public Bar() {
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.BLUE);
        itemLabelPaint.setColor(Color.BLACK);
        itemLabelPaint.setTextSize(12);
    }

    /**
     * The share (0 to 1) of a bar's room left empty beside it. Returns false, keeping the old
     * value, outside that range.
     */
    public boolean setBarInnerMargin(float margin) {
        if (margin < 0 || margin >= 1) {
            return false;
        }
        barInnerMargin = margin;
        return true;
    }

    public Paint getBarPaint() {
        return barPaint;
    }

    public Paint getItemLabelPaint() {
        return itemLabelPaint;
    }

    /**
     * Degrees, clockwise; -90 is straight up.
     */
    public void setItemLabelRotateAngle(float angle) {
        itemLabelRotateAngle = angle;
    }

    /**
     * Gap in px between the top of a bar and its label.
     */
    public void setItemLabelAnchorOffset(int offset) {
        itemLabelAnchorOffset = offset;
    }

    public void setItemLabelVisible(boolean visible) {
        itemLabelVisible = visible;
    }

    /**
     * FILL, the only style, is always used: bars are filled with the bar paint's style.
     */
    public void setBarStyle(XEnum.BarStyle style) {
    }

    /**
     * Draws a bar in the room from left to right, narrowed by the inner margin.
     */
    public void renderBar(Canvas canvas, float left, float top, float right, float bottom, int color) {
        float inset = (right - left) * barInnerMargin / 2;
        barPaint.setColor(color);
        canvas.drawRect(left + inset, top, right - inset, bottom, barPaint);
    }

    /**
     * Draws a value label starting the anchor offset above (x, top), turned by the rotate angle.
     */
    public void renderItemLabel(Canvas canvas, String text, float x, float top) {
        if (!itemLabelVisible || text == null) {
            return;
        }
        float y = top - itemLabelAnchorOffset;
        itemLabelPaint.setTextAlign(itemLabelRotateAngle == 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
        canvas.save();
        canvas.rotate(itemLabelRotateAngle, x, y);
        canvas.drawText(text, x, y, itemLabelPaint);
        canvas.restore();
    }
}
