package com.evvebex.sunflower.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.R;

/**
 * A dialog-style activity (not android.app.AlertDialog): receivers and services can show it from
 * outside any screen, and the chat screen starts it for a result.
 * Extras: "msg" (body), "title", "type" ("type_warning" shows the title in red), "cancel" (true
 * adds a cancel button), "position" (handed back on OK) and "time" (sent by the Bluetooth
 * alerts; it changes nothing here).
 * OK finishes with RESULT_OK and the "position" extra; cancel finishes with RESULT_CANCELED.
 */
public class AlertDialog extends BaseActivity {

    private static final String TYPE_WARNING = "type_warning";

    /**
     * The alert on screen, or null. The Bluetooth anti-lost alerts skip a new alert while it is
     * set.
     */
    public static AlertDialog mInstance;

    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.alert_dialog);

        Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        String title = intent.getStringExtra("title");
        String type = intent.getStringExtra("type");
        boolean cancel = intent.getBooleanExtra("cancel", false);
        mPosition = intent.getIntExtra("position", -1);

        TextView titleView = (TextView) findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        if (TYPE_WARNING.equals(type)) {
            titleView.setTextColor(Color.RED);
        }
        ((TextView) findViewById(R.id.alert_message)).setText(msg);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("position", mPosition));
                finish();
            }
        });
        View cancelButton = findViewById(R.id.btn_cancel);
        if (cancel) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }
}
