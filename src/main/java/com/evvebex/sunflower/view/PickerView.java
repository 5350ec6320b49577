package com.evvebex.sunflower.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical drag-to-select list of strings. The item drawn in the centre is the selected one; a new
 * list starts with item 0 selected. Items further from the centre are drawn smaller and fainter.
 */
public class PickerView extends View {

    /** Rows shown when the height is not fixed by the layout. */
    private static final int VISIBLE_ROWS = 5;

    private static final int SELECTED_COLOR = Color.parseColor("#333333");

    private List<String> mData = new ArrayList<String>();

    private int mSelectedIndex = 0;

    /** Distance the items are dragged away from their rest position, in px (positive = down). */
    private float mOffset = 0;

    private float mLastY;

    private final float mRowHeight;

    private final float mMaxTextSize;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mMaxTextSize = 22 * density;
        mRowHeight = 44 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(SELECTED_COLOR);
    }

    /**
     * Replaces the items and selects the first one.
     */
    public void setData(List<String> data) {
        mData = data != null ? data : new ArrayList<String>();
        mSelectedIndex = 0;
        mOffset = 0;
        invalidate();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (mRowHeight * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mData.size(); i++) {
            float y = centerY + (i - mSelectedIndex) * mRowHeight + mOffset;
            float distance = Math.abs(y - centerY);
            if (distance > centerY + mRowHeight) {
                continue;
            }
            // 1 at the centre, 0 at the top and bottom edges.
            float scale = Math.max(0f, 1f - distance / Math.max(centerY, 1f));
            mPaint.setTextSize(mMaxTextSize * (0.6f + 0.4f * scale));
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mData.get(i), centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - mLastY);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snap the nearest item into the centre.
                mOffset = 0;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Drags the items by dy px. Dragging down brings the previous item into the centre, dragging up
     * the next one; the first and last items cannot be dragged past the centre.
     */
    private void moveBy(float dy) {
        mOffset += dy;
        while (mOffset > mRowHeight / 2 && mSelectedIndex > 0) {
            mSelectedIndex--;
            mOffset -= mRowHeight;
        }
        while (mOffset < -mRowHeight / 2 && mSelectedIndex < mData.size() - 1) {
            mSelectedIndex++;
            mOffset += mRowHeight;
        }
        if ((mSelectedIndex == 0 && mOffset > 0)
                || (mSelectedIndex >= mData.size() - 1 && mOffset < 0)) {
            mOffset = 0;
        }
        invalidate();
    }
}
