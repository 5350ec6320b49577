// Stand-in for org.xclcharts.common.IFormatterDoubleCallBack of XCL-Charts (not served by any
// registry).
package org.xclcharts.common;

/**
 * Turns a bar's value into the label shown on the bar.
 */
public interface IFormatterDoubleCallBack {

    String doubleFormatter(Double value);
}
