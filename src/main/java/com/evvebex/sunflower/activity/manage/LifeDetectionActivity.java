package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.R;

/**
 * The life detection row of MovementMonitoringActivity. The feature has no server support
 * yet, so this is the "under development" page under its own title.
 */
public class LifeDetectionActivity extends UnderDevelopmentActivity {

    @Override
    protected int getTitleRes() {
        return R.string.life_detection;
    }
}
