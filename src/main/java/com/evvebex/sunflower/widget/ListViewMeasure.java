package com.evvebex.sunflower.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all of its rows, so it shows every row when placed inside a ScrollView.
 */
public class ListViewMeasure extends ListView {

    public ListViewMeasure(Context context) {
        super(context);
    }

    public ListViewMeasure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewMeasure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
