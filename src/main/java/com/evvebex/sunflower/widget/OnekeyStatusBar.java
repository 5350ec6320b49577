/*
 * Shows six check boxes from one inflated layout as an on/off status strip. The boxes can be set
 * all at once from a boolean array or one at a time through the per-feature setters. The
 * constructor inflates the layout into this view before initView looks the boxes up, so the
 * lookups find children that already exist. Three of the boxes can be hidden together with their
 * divider images, and those calls only ever hide.
 */
package com.evvebex.sunflower.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvebex.sunflower.R;

public class OnekeyStatusBar extends LinearLayout {

    public static final int STATUS_NUMBER = 6;
    /**
     * initView fixes the index order, and both setStatus and the single setters rely on it, so
     * status[0] drives the call box and status[5] drives the application box.
     */
    private CheckBox[] mOnekeyStatus = new CheckBox[STATUS_NUMBER];
    private ImageView applicationDivider;//一键应用分割线
    private ImageView messageDivider;//防骚扰短信分割线
    private ImageView screenLockDivider;//屏幕锁定分割线

    public OnekeyStatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing true attaches the inflated children to this LinearLayout, which is what lets the
        // plain findViewById calls in initView find them.
        LayoutInflater.from(context).inflate(R.layout.manage_status, this, true);
        initView();
    }

    public OnekeyStatusBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Order is : call, sms, screen lock, network, eye protect, application.
        mOnekeyStatus[0] = (CheckBox) findViewById(R.id.call);
        mOnekeyStatus[1] = (CheckBox) findViewById(R.id.message);
        mOnekeyStatus[2] = (CheckBox) findViewById(R.id.screen_lock);

        mOnekeyStatus[3] = (CheckBox) findViewById(R.id.network);
        mOnekeyStatus[4] = (CheckBox) findViewById(R.id.eye_protect);

        mOnekeyStatus[5] = (CheckBox) findViewById(R.id.application);

        this.applicationDivider = (ImageView) findViewById(R.id.applicationDivider);
        this.messageDivider = (ImageView) findViewById(R.id.messageDivider);
        this.screenLockDivider = (ImageView) findViewById(R.id.screenLockDivider);
    }

    public void setStatus(boolean[] status) {
        // The array length must be exactly six, so a five-element array throws before any box
        // changes. A null array fails on reading length.
        if (status.length != STATUS_NUMBER) {
            throw new IllegalArgumentException("the status number should match the number");
        }

        for (int i = 0; i < mOnekeyStatus.length; ++i) {
            mOnekeyStatus[i].setChecked(status[i]);
        }

        invalidate();
    }

    public void setCallStatus(boolean stats) {
        mOnekeyStatus[0].setChecked(stats);
    }

    public void setSmsStatus(boolean stats) {
        mOnekeyStatus[1].setChecked(stats);
    }

    public void setScreenStatus(boolean stats) {
        mOnekeyStatus[2].setChecked(stats);
    }

    public void setNetworkStatus(boolean stats) {
        mOnekeyStatus[3].setChecked(stats);
    }

    public void setEyeProtectStatus(boolean stats) {
        mOnekeyStatus[4].setChecked(stats);
    }

    public void setAppControlStatus(boolean stats) {
        mOnekeyStatus[5].setChecked(stats);
    }

    /**
     * 是否隐藏应用管控
     */
    public void setAppControlGone(boolean isGone) {
        // Passing false does nothing. No method here makes the box or its divider visible again.
        if (isGone) {
            this.applicationDivider.setVisibility(GONE);
            this.mOnekeyStatus[5].setVisibility(GONE);
        }

    }

    /**
     * 是否隐藏防骚扰短信
     */
    public void setMessageGone(boolean isGone) {
        if (isGone) {
            this.messageDivider.setVisibility(GONE);
            this.mOnekeyStatus[1].setVisibility(GONE);
        }
    }

    /**
     * 是否隐藏屏幕锁定
     */
    public void setScreenLockGone(boolean isGone) {
        if (isGone) {
            this.screenLockDivider.setVisibility(GONE);
            this.mOnekeyStatus[2].setVisibility(GONE);
        }
    }

}
