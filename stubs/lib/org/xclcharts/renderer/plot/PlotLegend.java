// Stand-in for org.xclcharts.renderer.plot.PlotLegend of XCL-Charts (not served by any registry).
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.chart.BarData;

import java.util.List;

/**
 * The legend: a colour box and the key of each named series, at the top right of the plot.
 */
public class PlotLegend {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean visible = true;

    public PlotLegend() {
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.RIGHT);
    }

    public void hide() {
        visible = false;
    }

    public void render(Canvas canvas, List<BarData> series, float right, float top) {
        if (!visible) {
            return;
        }
        float size = paint.getTextSize();
        float y = top;
        for (BarData data : series) {
            if (data.getKey() == null || data.getKey().length() == 0) {
                continue;
            }
            paint.setColor(data.getColor());
            canvas.drawRect(right - size, y, right, y + size, paint);
            canvas.drawText(data.getKey(), right - size * 1.5f, y + size, paint);
            y += size * 1.5f;
        }
    }
}
