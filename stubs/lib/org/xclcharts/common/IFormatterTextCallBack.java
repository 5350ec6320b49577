// Stand-in for org.xclcharts.common.IFormatterTextCallBack of XCL-Charts (not served by any
// registry).
package org.xclcharts.common;

/**
 * Turns an axis label, given as a numeric string, into the text shown.
 */
public interface IFormatterTextCallBack {

    String textFormatter(String value);
}
