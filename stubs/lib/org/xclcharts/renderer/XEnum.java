// Stand-in for org.xclcharts.renderer.XEnum of XCL-Charts (not served by any registry): the
// constants the app passes.
package org.xclcharts.renderer;

public class XEnum {

    /** Where the axis titles stand; ENDPOINT: at the ends of the axes. */
    public enum AxisTitleStyle {
        ENDPOINT
    }

    /** How an axis line ends; CAP: a plain line. */
    public enum AxisLineStyle {
        CAP
    }

    /** How a bar is painted; FILL: a filled rectangle. */
    public enum BarStyle {
        FILL
    }

    /** Direction of panning. */
    public enum PanMode {
        HORIZONTAL
    }

    /** Where bars stand; TICKMARKS: centred on the category tick marks. */
    public enum BarCenterStyle {
        TICKMARKS
    }
}
