// Stand-in for org.xclcharts.renderer.plot.PlotGrid of XCL-Charts (not served by any registry).
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The horizontal grid lines of the plot, one at each data-axis step.
 */
public class PlotGrid {

    private final Paint horizontalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean horizontalLinesVisible = true;

    public PlotGrid() {
        horizontalLinePaint.setColor(Color.LTGRAY);
        horizontalLinePaint.setStrokeWidth(1);
    }

    public void hideHorizontalLines() {
        horizontalLinesVisible = false;
    }

    public void render(Canvas canvas, float left, float top, float right, float bottom, int steps) {
        if (!horizontalLinesVisible) {
            return;
        }
        for (int i = 1; i <= steps; i++) {
            float y = bottom - (bottom - top) * i / steps;
            canvas.drawLine(left, y, right, y, horizontalLinePaint);
        }
    }
}
