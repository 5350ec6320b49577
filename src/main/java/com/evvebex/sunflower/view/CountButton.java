/*
 * A Button that, given a positive count attribute, first runs the click listener and then counts
 * down in seconds. It stays unclickable during the countdown and restores its original text when
 * the countdown ends. A Handler on the main looper drives the countdown by reposting itself each
 * second.
 */
package com.evvebex.sunflower.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.evvebex.sunflower.R;

/**
 * 计数器
 *
 */
public class CountButton extends Button{
    /** 倒计时的时间段 */
    private int count;
    /** 倒计时的时间临时存储*/
    private int tempCount;
    /** 标签 */
    private String label;
    private boolean pause = false;
    private Handler mHandler;
    
    public CountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountButton);
        // Reads index 0 of the CountButton styleable; the value is 0 when the attribute is absent,
        // which disables the countdown.
        count = a.getInt(0, 0);
        a.recycle();
        mHandler = new Handler(context.getMainLooper());
        // The text is captured once here, so the countdown always restores the text present at
        // construction.
        label = String.valueOf(getText());
    }
    
    @Override
    public void setOnClickListener(final View.OnClickListener onClickListener) {
    	
        // Checked only at the moment a listener is set; changing pause later does not rewrap a
        // listener that is already installed.
        if (count > 0 && !pause) {
            View.OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                    startCount();
                }
            };
            super.setOnClickListener(listener);
        } else {
            super.setOnClickListener(onClickListener);
        }
        
    }
    
    /**
     * 启动计时
     */
    public void startCount(){
        if (count > 0) {
            tempCount = count;
            setClickable(false);
            // With a count of 3 this shows "3s" at once, then "2s" and "1s" a second apart, and
            // restores the label and clicks about three seconds after the start.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tempCount > 0) {
                        setText(tempCount+"s");
                        tempCount--;
                        mHandler.postDelayed(this, 1000);
                    } else {
                        mHandler.removeCallbacks(this);
                        setClickable(true);
                        setText(label);
                    }
                }
            });
        }
    }

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	
    
    
}
