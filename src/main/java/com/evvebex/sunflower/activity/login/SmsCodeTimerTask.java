/*
 * Runs a resend countdown on a TextView, here the button that requested an SMS code. Calling run()
 * creates a separate Timer that ticks every second on a background thread. Each text and
 * enabled-state change is posted to the activity's UI thread. When the count runs out, the Timer
 * is cancelled, the view's label and enabled state are restored, and both references are cleared,
 * so one instance serves a single countdown.
 */
package com.evvebex.sunflower.activity.login;

import android.app.Activity;
import android.widget.TextView;

import com.evvebex.sunflower.R;

import java.util.Timer;
import java.util.TimerTask;

public class SmsCodeTimerTask extends TimerTask {

    private TextView mTextView;
    private Activity mContext;

    public SmsCodeTimerTask(Activity context, TextView textView) {
        mTextView = textView;
        mContext = context;
    }

    /**
     * Starts a once-per-second countdown on the text view, keeping it disabled
     * until the countdown ends.
     */
    @Override
    public void run() {
        final Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {

            // The first tick fires at once and moves times from 61 to 60, so the view shows 60s
            // down to 0s over 61 ticks. The 62nd tick, about 61 seconds in, takes the else branch.
            int times = 61;

            @Override
            public void run() {
                if (times-- > 0) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // times is read when this runnable executes on the UI thread, not when
                            // it was posted.
                            mTextView.setText(times + "s");
                            mTextView.setEnabled(false);
                        }
                    });
                } else {
                    timer.cancel();
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTextView.setText(mContext.getString(R.string.get));
                            mTextView.setEnabled(true);
                            // Cleared only after the restore, because this runnable itself still
                            // uses both references.
                            mContext = null;
                            mTextView = null;
                        }
                    });
                }
            }
        };

        // A delay of 0 and a period of 1000 ms give a first tick immediately and then one every
        // second.
        timer.schedule(timerTask, 0, 1000);
    }
}
