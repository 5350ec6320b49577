// Stand-in for org.xclcharts.chart.CustomLineData of XCL-Charts (not served by any registry). The
// app passes only an empty list of it, so this stand-in draws no custom lines.
package org.xclcharts.chart;

/**
 * A custom line across the plot.
 */
public class CustomLineData {
}
