package com.evvebex.sunflower.widget.wheelDialog;

/**
 * Told when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the previous current item index
     * @param newValue the new current item index
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
