/*
 * A FrameLayout that wraps a SeekBar inflated from R.layout.time_bar. When the user releases the
 * bar, it snaps to 0, 25, 50, 75 or 100 and records the matching index 0 to 4 in mSeekBarValue.
 * The default progress is applied at inflation and again on every size change.
 */
package com.evvebex.sunflower.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.evvebex.sunflower.R;

/** 
 * 
 * 自定义seekbar，有5档控制。
 *  
 */  
public class DegreeSeekBar extends FrameLayout {  
  
	private Context mContext;
    private SeekBar mSeekBar;
    /**
     * Index of the last snapped position; it changes only on release or through setmSeekBarValue,
     * and setting it does not move the bar.
     */
    private int mSeekBarValue;
    private int defaultProgressValue;
    
	public int getDefaultValut() {
		return defaultProgressValue;
	}
	/**
	 * Takes effect at the next onSizeChanged; values outside 0 to 100 are ignored there.
	 */
	public void setDefaultValut(int defaultValut) {
		this.defaultProgressValue = defaultValut;
	}
	public int getmSeekBarValue() {
		return mSeekBarValue;
	}
	public void setmSeekBarValue(int mSeekBarValue) {
		this.mSeekBarValue = mSeekBarValue;
	}
       
    public DegreeSeekBar(Context context) {  
        super(context);  
        mContext = context;
        initView();
    }  
    
    public DegreeSeekBar(Context context, AttributeSet attrs) {  
        // Delegates to the three-argument constructor, which inflates the layout and attaches the
        // listener.
        this(context, attrs, 0);  
        mContext = context;
    }   
    
    
    public DegreeSeekBar(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        mContext = context;        
        initView();
    }  
    
    private void initView(){
    	LayoutInflater.from(mContext).inflate(R.layout.time_bar, this,  
                true);  
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);  
        // During construction the default is still 0, so the bar starts at 0.
        if(defaultProgressValue>=0 && defaultProgressValue<=100){
        	mSeekBar.setProgress(defaultProgressValue);
        }
        mSeekBar.setOnSeekBarChangeListener(new DegreeBarChangeListener());  
    }  
  
    @Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);  
        // Every resize moves the bar back to the default progress without changing mSeekBarValue.
        if(defaultProgressValue>=0 && defaultProgressValue<=100){
        	mSeekBar.setProgress(defaultProgressValue);
        }
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } 
  
    private class DegreeBarChangeListener implements OnSeekBarChangeListener {  
  
        @Override  
        public void onProgressChanged(SeekBar seekBar, int progress,  
                boolean fromUser) {  
            
        }  
  
        @Override  
        public void onStartTrackingTouch(SeekBar seekBar) {  
            
        }  
  
        /**
         * Snapping uses cut points 13, 38, 63 and 88, between the five positions. For example,
         * release at 13 gives 0 and index 0, release at 14 gives 25 and index 1, and release at 40
         * gives 50 and index 2.
         */
        @Override  
        public void onStopTrackingTouch(SeekBar seekBar) {  
            //0,25,50,75,100
        	if(seekBar.getProgress()<=13){
        		seekBar.setProgress(0);
        		mSeekBarValue = 0;
        	}else if(13<seekBar.getProgress() && seekBar.getProgress()<=38){
        		seekBar.setProgress(25);
        		mSeekBarValue = 1;
        	}else if(38<seekBar.getProgress() && seekBar.getProgress()<=63){
        		seekBar.setProgress(50);
        		mSeekBarValue = 2;
        	}else if(63<seekBar.getProgress() && seekBar.getProgress()<=88){
        		seekBar.setProgress(75);
        		mSeekBarValue = 3;
        	}else if(88<seekBar.getProgress()){
        		seekBar.setProgress(100);
        		mSeekBarValue = 4;
        	}        	
        }  
    }      
    
}
