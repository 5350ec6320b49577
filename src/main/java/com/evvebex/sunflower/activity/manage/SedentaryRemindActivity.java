package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.R;

/**
 * The sedentary reminder row of MovementMonitoringActivity. The feature has no server support
 * yet, so this is the "under development" page under its own title.
 */
public class SedentaryRemindActivity extends UnderDevelopmentActivity {

    @Override
    protected int getTitleRes() {
        return R.string.sedentary_remind;
    }
}
