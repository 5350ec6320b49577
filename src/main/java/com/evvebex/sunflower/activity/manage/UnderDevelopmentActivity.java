package com.evvebex.sunflower.activity.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;

/**
 * Placeholder page for a feature that is not available yet: the layout shows the "under
 * development" picture and text, the title bar names the feature.
 */
public class UnderDevelopmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_under_development);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getTitleRes());
    }

    /**
     * The title-bar text. Pages that stand for one named feature return that feature's name.
     */
    protected int getTitleRes() {
        return R.string.under_development;
    }

    /**
     * Bound to the title bar's back view; it only closes this page.
     */
    public void back(View v) {
        finish();
    }
}
