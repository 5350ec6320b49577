package com.evvebex.sunflower.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Letter index beside the contact list: A to Z and "#", the headers that contacts are grouped
 * under. Touching a letter shows it in the floating header and scrolls the list to the first
 * contact of that section; lifting the finger hides the header again.
 */
public class Sidebar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int PRESSED_COLOR = Color.parseColor("#33000000");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float mMaxTextSize;

    private ListView mListView;

    private TextView mHeader;

    private boolean mPressed;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = 14 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The floating view that shows the touched letter.
     */
    public void setHeader(TextView header) {
        mHeader = header;
    }

    /**
     * The list to scroll; its adapter (possibly wrapped with header views) is a SectionIndexer.
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPressed) {
            canvas.drawColor(PRESSED_COLOR);
        }
        float slot = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(Math.min(slot * 0.8f, mMaxTextSize));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            float baseline = slot * i + slot / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                String letter = letterAt(event.getY());
                mPressed = true;
                if (mHeader != null) {
                    mHeader.setText(letter);
                    mHeader.setVisibility(View.VISIBLE);
                }
                scrollListTo(letter);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPressed = false;
                if (mHeader != null) {
                    mHeader.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private String letterAt(float y) {
        int index = (int) (y / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        return LETTERS[index];
    }

    /**
     * Moves the list to the first row of the adapter's section named letter. Nothing moves when
     * the adapter has no such section.
     */
    private void scrollListTo(String letter) {
        if (mListView == null) {
            return;
        }
        ListAdapter adapter = mListView.getAdapter();
        int headerCount = 0;
        if (adapter instanceof HeaderViewListAdapter) {
            headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        if (sections == null) {
            return;
        }
        for (int i = 0; i < sections.length; i++) {
            if (letter.equals(String.valueOf(sections[i]))) {
                mListView.setSelection(indexer.getPositionForSection(i) + headerCount);
                return;
            }
        }
    }
}
