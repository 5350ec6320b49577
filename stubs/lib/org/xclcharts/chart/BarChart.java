// Stand-in for org.xclcharts.chart.BarChart of XCL-Charts (not served by any registry): keeps the
// data and draws plain bars, their value labels, the axes and the category labels on the Canvas.
package org.xclcharts.chart;

import android.graphics.Canvas;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.bar.Bar;
import org.xclcharts.renderer.plot.AxisTitle;
import org.xclcharts.renderer.plot.ClipExt;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical bar chart. The plot is split into one equal slot per category; the bars of a
 * category stand side by side, centred on its tick mark, in the middle BAR_GROUP_SHARE of its slot.
 * The data source may be replaced from any thread; render uses the list last set.
 */
public class BarChart extends XChart {

    private static final float BAR_GROUP_SHARE = 0.6f;

    private final AxisTitle axisTitle = new AxisTitle();

    private final DataAxis dataAxis = new DataAxis();

    private final CategoryAxis categoryAxis = new CategoryAxis();

    private final Bar bar = new Bar();

    private final ClipExt clipExt = new ClipExt();

    private List<String> categories = new ArrayList<String>();

    private volatile List<BarData> dataSource = new ArrayList<BarData>();

    private IFormatterDoubleCallBack itemLabelFormatter;

    public BarChart() {
    }

    /**
     * The list is kept, not copied: labels added to it later are drawn too.
     */
    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /**
     * This stand-in draws no custom lines.
     */
    public void setCustomLines(List<CustomLineData> customLines) {
    }

    /**
     * TICKMARKS, the only style, is always used.
     */
    public void setBarCenterStyle(XEnum.BarCenterStyle style) {
    }

    public void setDataSource(List<BarData> dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Formats the value label of each bar; without one the value is shown as Double.toString.
     */
    public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
        itemLabelFormatter = formatter;
    }

    public AxisTitle getAxisTitle() {
        return axisTitle;
    }

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public Bar getBar() {
        return bar;
    }

    public ClipExt getClipExt() {
        return clipExt;
    }

    @Override
    public boolean render(Canvas canvas) throws Exception {
        float left = getPlotLeft();
        float top = getPlotTop();
        float right = getPlotRight();
        float bottom = getPlotBottom();
        if (right <= left || bottom <= top) {
            return false;
        }
        List<BarData> series = dataSource;
        int slots = categories.size();
        for (BarData data : series) {
            slots = Math.max(slots, data.getDataSet().size());
        }
        float slotWidth = slots == 0 ? 0 : (right - left) / slots;
        float[] centres = new float[slots];
        for (int i = 0; i < slots; i++) {
            centres[i] = left + slotWidth * (i + 0.5f);
        }

        renderTitles(canvas);
        getPlotGrid().render(canvas, left, top, right, bottom, DataAxis.STEPS);

        canvas.save();
        canvas.clipRect(left, top - clipExt.getExtTop(), right, bottom);
        float groupWidth = slotWidth * BAR_GROUP_SHARE;
        float barWidth = series.isEmpty() ? 0 : groupWidth / series.size();
        for (int s = 0; s < series.size(); s++) {
            BarData data = series.get(s);
            List<Double> values = data.getDataSet();
            List<Integer> colors = data.getDataColor();
            for (int i = 0; i < values.size(); i++) {
                Double value = values.get(i);
                float barLeft = centres[i] - groupWidth / 2 + barWidth * s;
                float barTop = dataAxis.valueToY(value, top, bottom);
                int color = colors != null && i < colors.size() ? colors.get(i) : data.getColor();
                bar.renderBar(canvas, barLeft, barTop, barLeft + barWidth, bottom, color);
                String label = itemLabelFormatter != null
                        ? itemLabelFormatter.doubleFormatter(value) : Double.toString(value);
                bar.renderItemLabel(canvas, label, barLeft + barWidth / 2, barTop);
            }
        }
        canvas.restore();

        dataAxis.render(canvas, left, top, bottom);
        categoryAxis.render(canvas, left, right, bottom, centres, categories);
        axisTitle.render(canvas, left, top, right, bottom);
        getPlotLegend().render(canvas, series, right, top);
        return true;
    }
}
