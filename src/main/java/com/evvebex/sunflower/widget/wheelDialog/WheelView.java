package com.evvebex.sunflower.widget.wheelDialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items from a WheelAdapter. The item in the centre band is the current item; a
 * label may be drawn beside it. The wheel scrolls by dragging and flinging and then settles on the
 * nearest item. Listeners are told each time the current item changes.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private static final int ITEM_COLOR = Color.parseColor("#999999");

    private static final int VALUE_COLOR = Color.parseColor("#333333");

    private static final int BAND_COLOR = Color.parseColor("#20000000");

    private static final int LINE_COLOR = Color.parseColor("#80999999");

    private static final int SETTLE_DURATION = 300;

    private WheelAdapter adapter;

    private int currentItem = 0;

    private int visibleItems = DEFAULT_VISIBLE_ITEMS;

    private String label;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** Distance the items are moved from their rest position, in px (positive = down). */
    private float scrollOffset = 0;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint bandPaint = new Paint();

    private final int itemHeight;

    private final int padding;

    private final Scroller scroller;

    private int lastScrollerY;

    private VelocityTracker velocityTracker;

    private float lastTouchY;

    private boolean dragging;

    private final int minFlingVelocity;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemPaint.setTextSize(18 * density);
        itemPaint.setColor(ITEM_COLOR);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(20 * density);
        valuePaint.setColor(VALUE_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setFakeBoldText(true);
        labelPaint.setTextSize(16 * density);
        labelPaint.setColor(VALUE_COLOR);
        itemHeight = (int) (40 * density);
        padding = (int) (10 * density);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        if (currentItem >= getItemsCount()) {
            changeCurrentItem(Math.max(0, getItemsCount() - 1));
        }
        scroller.forceFinished(true);
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Makes index the current item and tells the listeners. An index outside the adapter's items
     * (or a wheel without items) is ignored.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        scroller.forceFinished(true);
        scrollOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Text drawn to the right of the current item.
     */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    private float getMaxItemWidth() {
        float max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String item = adapter.getItem(i);
            if (item != null) {
                max = Math.max(max, valuePaint.measureText(item));
            }
        }
        return max;
    }

    private float getLabelSpace() {
        return label != null && label.length() > 0 ? padding + labelPaint.measureText(label) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getMaxItemWidth() + getLabelSpace()) + 2 * padding
                + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float bandTop = centerY - itemHeight / 2f;
        float bandBottom = centerY + itemHeight / 2f;
        bandPaint.setColor(BAND_COLOR);
        canvas.drawRect(0, bandTop, getWidth(), bandBottom, bandPaint);
        bandPaint.setColor(LINE_COLOR);
        canvas.drawLine(0, bandTop, getWidth(), bandTop, bandPaint);
        canvas.drawLine(0, bandBottom, getWidth(), bandBottom, bandPaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float labelSpace = getLabelSpace();
        float itemX = (getWidth() - labelSpace) / 2f;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            Paint paint = i == 0 ? valuePaint : itemPaint;
            canvas.drawText(text, itemX, baseline(paint, y), paint);
        }
        if (labelSpace > 0) {
            float labelX = itemX + getMaxItemWidth() / 2f + padding;
            canvas.drawText(label, labelX, baseline(labelPaint, centerY), labelPaint);
        }
    }

    private static float baseline(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return centerY - (fm.ascent + fm.descent) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                dragging = true;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveItems(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollerY = 0;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                } else {
                    settle();
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the items by dy px. Moving up brings the following items into the centre band, moving
     * down the previous ones. Returns false when the wheel stopped at its first or last item.
     */
    private boolean moveItems(float dy) {
        int count = getItemsCount();
        scrollOffset += dy;
        int index = currentItem;
        while (scrollOffset <= -itemHeight / 2f && index < count - 1) {
            index++;
            scrollOffset += itemHeight;
        }
        while (scrollOffset >= itemHeight / 2f && index > 0) {
            index--;
            scrollOffset -= itemHeight;
        }
        boolean moving = true;
        if ((index == 0 && scrollOffset > 0) || (index >= count - 1 && scrollOffset < 0)) {
            scrollOffset = 0;
            moving = false;
        }
        changeCurrentItem(index);
        return moving;
    }

    /**
     * Animates the nearest item into the centre band.
     */
    private void settle() {
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, Math.round(-scrollOffset), SETTLE_DURATION);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            boolean moving = moveItems(y - lastScrollerY);
            lastScrollerY = y;
            if (!moving) {
                scroller.forceFinished(true);
            }
            invalidate();
        } else if (!dragging && scrollOffset != 0) {
            if (Math.abs(scrollOffset) < 1) {
                scrollOffset = 0;
            } else {
                settle();
            }
            invalidate();
        }
    }
}
