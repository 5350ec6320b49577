// Stand-in for org.xclcharts.chart.BarData of XCL-Charts (not served by any registry).
package org.xclcharts.chart;

import java.util.List;

/**
 * One series of bars: a value per category and a colour per bar, under a key that names the
 * series in the legend.
 */
public class BarData {

    private final String key;

    private final List<Double> dataSet;

    private final List<Integer> dataColor;

    private final int color;

    /**
     * @param dataColor the colour of each bar; a bar without one is painted in color
     */
    public BarData(String key, List<Double> dataSet, List<Integer> dataColor, Integer color) {
        this.key = key;
        this.dataSet = dataSet;
        this.dataColor = dataColor;
        this.color = color;
    }

    public String getKey() {
        return key;
    }

    public List<Double> getDataSet() {
        return dataSet;
    }

    public List<Integer> getDataColor() {
        return dataColor;
    }

    public int getColor() {
        return color;
    }
}
