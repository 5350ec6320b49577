/*
 * Presents a three-button drop-down built from the pop_up_window layout. A tap on bind list,
 * unbind or logout becomes 0, 1 or 2, closes the popup and is passed to the registered listener.
 * Construction inflates the view, sets size, focus, background and animation, then attaches the
 * click handler. showPopupWindow opens the popup under an anchor or closes it if it is already
 * open.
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

public class PopWindowCustom extends PopupWindow implements View.OnClickListener {

	private Resources rs;
	private View contentView;
	private OnPopUpWindowSelected mOnPopUpWindowSelected;

	public interface OnPopUpWindowSelected {
		public void onClick(int which);
	}

	public PopWindowCustom(Activity context) {

		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflator.inflate(R.layout.pop_up_window, null);
		this.setContentView(contentView);

		rs = context.getResources();
		setupWindow();
		setupButton();
	}

	@Override
	public void onClick(View v) {

		int which = 0 ;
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
		// The popup closes before the callback runs. The listener must be set beforehand, or the
		// call throws a NullPointerException.
		this.dismiss();
        mOnPopUpWindowSelected.onClick(which);
	}
	
	public void showPopupWindow(View parent) {

		// A second call while the popup is up closes it rather than showing it again.
		if (!this.isShowing()) {
			// Places the popup half the anchor's layout width to the right and 18 px down. For
			// example, a 300 px width gives an x offset of 150.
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
		this.setFocusable(true);

		this.setOutsideTouchable(true);
		this.update();

		this.setBackgroundDrawable(rs.getDrawable(R.drawable.pop_up_window));
		this.getBackground().setAlpha(240);

		this.setAnimationStyle(R.anim.head_in);
	}

}
