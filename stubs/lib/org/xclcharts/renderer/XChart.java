// Stand-in for org.xclcharts.renderer.XChart of XCL-Charts (not served by any registry): the base
// of the charts, with the chart's range, its padding and its titles.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.plot.PlotGrid;
import org.xclcharts.renderer.plot.PlotLegend;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart drawn into a range of the canvas. The plot is the range less the padding; the title and
 * subtitles stand centred in the top padding. This stand-in neither scales nor pans.
 */
public abstract class XChart {

    private final PlotGrid plotGrid = new PlotGrid();

    private final PlotLegend plotLegend = new PlotLegend();

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<String> subtitles = new ArrayList<String>();

    private String title = "";

    private float width;

    private float height;

    private float paddingLeft;

    private float paddingTop;

    private float paddingRight;

    private float paddingBottom;

    public XChart() {
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(24);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The chart takes the canvas from (0, 0) to (width, height).
     */
    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Scaling is never on in this stand-in.
     */
    public void disableScale() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addSubtitle(String subtitle) {
        subtitles.add(subtitle);
    }

    public PlotGrid getPlotGrid() {
        return plotGrid;
    }

    public PlotLegend getPlotLegend() {
        return plotLegend;
    }

    /**
     * Panning is not offered by this stand-in; the chart always shows all its data.
     */
    public void enablePanMode() {
    }

    /**
     * Panning is not offered by this stand-in.
     */
    public void enabledCtlPanRange() {
    }

    /**
     * Panning is not offered by this stand-in.
     */
    public void setPlotPanMode(XEnum.PanMode mode) {
    }

    /**
     * Draws the chart; false when its range leaves no room for the plot.
     */
    public abstract boolean render(Canvas canvas) throws Exception;

    protected float getPlotLeft() {
        return paddingLeft;
    }

    protected float getPlotTop() {
        return paddingTop;
    }

    protected float getPlotRight() {
        return width - paddingRight;
    }

    protected float getPlotBottom() {
        return height - paddingBottom;
    }

    /**
     * Draws the non-empty title and subtitles, one under the other, centred above the plot.
     */
    protected void renderTitles(Canvas canvas) {
        float y = 0;
        List<String> lines = new ArrayList<String>();
        lines.add(title);
        lines.addAll(subtitles);
        for (String line : lines) {
            if (line != null && line.length() > 0) {
                y += titlePaint.getTextSize();
                canvas.drawText(line, width / 2, y, titlePaint);
            }
        }
    }
}
