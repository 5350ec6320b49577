package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.R;

/**
 * The sleep detection row of MovementMonitoringActivity. The feature has no server support
 * yet, so this is the "under development" page under its own title.
 */
public class SleepDetectActivity extends UnderDevelopmentActivity {

    @Override
    protected int getTitleRes() {
        return R.string.sleep_detection;
    }
}
