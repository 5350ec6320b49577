/*
 * Shows a drop-down popup with three buttons (bind list, unbind, logout) and reports a tap to a
 * listener as 0, 1 or 2. The constructor inflates the content first, then styles the window, then
 * routes all three buttons to this class's onClick. The listener must be registered before any
 * tap, because onClick calls it without a null check. showPopupWindow toggles: it shows the popup
 * under the anchor when hidden and dismisses it when shown.
 */
package com.evvebex.sunflower.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.evvebex.sunflower.R;

public class PopWindowBound extends PopupWindow implements View.OnClickListener {

    private Resources rs;
    private View contentView;
    private OnPopUpWindowSelected mOnPopUpWindowSelected;

    public interface OnPopUpWindowSelected {
        public void onClick(int which);
    }

    public PopWindowBound(Activity context) {

        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflator.inflate(R.layout.pop_up_window_bound, null);
        this.setContentView(contentView);

        rs = context.getResources();
        setupWindow();
        setupButton();
    }

    @Override
    public void onClick(View v) {

        // An id that matches none of the three buttons keeps this default, so it is reported the
        // same as the bind list.
        int which = 0;
        switch (v.getId()) {
            case R.id.bind_list:
                which = 0;
                break;
            case R.id.unbind:
                which = 1;
                break;
            case R.id.logout:
                which = 2;
                break;
        }
        this.dismiss();
        mOnPopUpWindowSelected.onClick(which);
    }

    public void showPopupWindow(View parent) {

        if (!this.isShowing()) {
            // The x offset is half the anchor's declared layout width and the y offset is 18 px. A
            // 200 px width gives 100, while WRAP_CONTENT (-2) gives -1 and MATCH_PARENT (-1) gives
            // 0.
            this.showAsDropDown(parent,
                    parent.getLayoutParams().width / 2,
                    18);
        } else {
            this.dismiss();
        }
    }

    public void setOnPopUpWindowSelected(OnPopUpWindowSelected onPopUpWindowSelected) {
        this.mOnPopUpWindowSelected = onPopUpWindowSelected;
    }

    private void setupButton() {
        contentView.findViewById(R.id.bind_list).setOnClickListener(this);
        contentView.findViewById(R.id.unbind).setOnClickListener(this);
        contentView.findViewById(R.id.logout).setOnClickListener(this);
    }

    private void setupWindow() {

        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focus and outside touch, together with the background drawable set below, let a tap
        // outside close the popup.
        this.setFocusable(true);

        this.setOutsideTouchable(true);
        this.update();

        this.setBackgroundDrawable(rs.getDrawable(R.drawable.pop_up_window));
        // An alpha of 240 out of 255 leaves the background slightly translucent.
        this.getBackground().setAlpha(240);

        this.setAnimationStyle(R.anim.head_in);
    }

}
