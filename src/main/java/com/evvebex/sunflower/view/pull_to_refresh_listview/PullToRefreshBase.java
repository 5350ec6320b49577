package com.evvebex.sunflower.view.pull_to_refresh_listview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvebex.sunflower.R;

/**
 * Wraps a refreshable view (T) and adds pull-down-to-refresh: when T is scrolled to its top, a
 * downward drag uncovers a header; releasing it once it is fully shown keeps it shown as
 * "refreshing" and calls the OnRefreshListener, until onRefreshComplete() hides it again.
 * Subclasses create T, place the header (getHeaderLayout()) in it and say when T is at its top.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Told when the user has pulled far enough and released.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header moves by the drag distance divided by this. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;

    private final LoadingLayout mHeaderLayout;

    private OnRefreshListener<T> mOnRefreshListener;

    private final int mTouchSlop;

    private float mInitialY;

    private boolean mIsBeingDragged;

    private boolean mReleaseToRefresh;

    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the refreshable view and places getHeaderLayout() at its top. Called from the
     * constructor, so it must not use the subclass's fields.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its very top, so a downward drag pulls the header.
     */
    protected abstract boolean isReadyForPull();

    /**
     * The header that the pull uncovers; it has height 0 until pulled.
     */
    protected final View getHeaderLayout() {
        return mHeaderLayout;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * The header's texts and image.
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        return mHeaderLayout;
    }

    /**
     * Ends the refresh started by a pull and hides the header. Does nothing when not refreshing.
     */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mReleaseToRefresh = false;
            mHeaderLayout.reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialY = event.getY();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            startDragIfPulled(event.getY());
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty area.
                if (!mRefreshing && isReadyForPull()) {
                    mInitialY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(event.getY());
                }
                if (mIsBeingDragged) {
                    pullBy(event.getY() - mInitialY);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mReleaseToRefresh && mOnRefreshListener != null) {
                        mRefreshing = true;
                        mHeaderLayout.refreshing();
                        mOnRefreshListener.onRefresh(this);
                    } else {
                        mReleaseToRefresh = false;
                        mHeaderLayout.reset();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDragIfPulled(float y) {
        if (!mRefreshing && y - mInitialY > mTouchSlop && isReadyForPull()) {
            mIsBeingDragged = true;
            mInitialY += mTouchSlop;
        }
    }

    private void pullBy(float dy) {
        int height = Math.max(0, Math.round(dy / FRICTION));
        mHeaderLayout.setPullHeight(height);
        boolean release = height >= mHeaderLayout.getRefreshingHeight();
        if (release != mReleaseToRefresh) {
            mReleaseToRefresh = release;
            mHeaderLayout.showPullState(release);
        }
    }

    /**
     * The header: a spinner shown while refreshing, the state text and the last-updated text.
     * It lives inside the refreshable view (for a ListView, as its first header row).
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private final LinearLayout mContent;

        private final ProgressBar mProgress;

        private final TextView mLabel;

        private final TextView mSubLabel;

        private CharSequence mPullLabel;

        private CharSequence mReleaseLabel;

        private CharSequence mRefreshingLabel;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            float density = getResources().getDisplayMetrics().density;

            mContent = new LinearLayout(context);
            mContent.setOrientation(HORIZONTAL);
            mContent.setGravity(Gravity.CENTER);
            mContent.setMinimumHeight((int) (60 * density));
            int padding = (int) (10 * density);
            mContent.setPadding(padding, padding, padding, padding);

            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(GONE);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.rightMargin = padding;
            mContent.addView(mProgress, progressParams);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            mLabel = new TextView(context);
            texts.addView(mLabel);
            mSubLabel = new TextView(context);
            mSubLabel.setTextSize(12);
            mSubLabel.setVisibility(GONE);
            texts.addView(mSubLabel);
            mContent.addView(texts);

            addView(mContent, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
            mLabel.setText(mPullLabel);

            setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setPullHeight(0);
        }

        /**
         * The height at which a release refreshes, and that the header keeps while refreshing:
         * the height of its content.
         */
        int getRefreshingHeight() {
            mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return mContent.getMeasuredHeight();
        }

        /**
         * Shows height px of the header (its lower part). At 0 the header takes no room.
         */
        void setPullHeight(int height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (height > 0) {
                mContent.setVisibility(VISIBLE);
                // A list measures a row exactly only for a positive height.
                params.height = height;
            } else {
                mContent.setVisibility(GONE);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            setLayoutParams(params);
        }

        void showPullState(boolean releaseToRefresh) {
            mLabel.setText(releaseToRefresh ? mReleaseLabel : mPullLabel);
        }

        void refreshing() {
            setPullHeight(getRefreshingHeight());
            mProgress.setVisibility(VISIBLE);
            mLabel.setText(mRefreshingLabel);
        }

        void reset() {
            mProgress.setVisibility(GONE);
            mLabel.setText(mPullLabel);
            setPullHeight(0);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            if (mProgress.getVisibility() != VISIBLE) {
                mLabel.setText(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            if (mProgress.getVisibility() == VISIBLE) {
                mLabel.setText(refreshingLabel);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubLabel.setText(label);
            mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            mProgress.setIndeterminateDrawable(imageDrawable);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabel.setTypeface(tf);
            mSubLabel.setTypeface(tf);
        }
    }
}
