// Stand-in for org.xclcharts.renderer.plot.ClipExt of XCL-Charts (not served by any registry).
package org.xclcharts.renderer.plot;

/**
 * How far above the plot area bars and their labels may still be drawn.
 */
public class ClipExt {

    private float extTop;

    public void setExtTop(float extTop) {
        this.extTop = extTop;
    }

    public float getExtTop() {
        return extTop;
    }
}
