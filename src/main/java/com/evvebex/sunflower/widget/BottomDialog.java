/*
 * A dialog in a full-width window that shows a title and one white button per entry of itemNames
 * inside a dark grey box anchored to the bottom. onCreate reads the items and the title when it
 * builds the views, so both must be set before the dialog is first shown. A click reports the
 * button's index to the listener and then dismisses the dialog.
 */
package com.evvebex.sunflower.widget;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvebex.sunflower.R;

/**
 * 底部选项dialog
 *
 */
public class BottomDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private Resources rs;
	private DisplayMetrics dm;
	private LinearLayout itemBox;
	private String[] itemNames;//item名称数组
	private String mTitle = "";
	/**
	 * Stays 0 when itemNames is null, and then no buttons are added.
	 */
	private int itemsNum = 0;
	private int paddingValue;
	private OnClickDialogListener mOnClickDialogListener;

	public BottomDialog(Context context) {
		super(context);
		mContext = context;
	}

	public BottomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	public String[] getItemNames() {
		return itemNames;
	}
	public void setItemNames(String[] itemNames) {
		this.itemNames = itemNames;
	}
	public String getmTitle() {
		return mTitle;
	}
	
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters. initParams sets rs, dm and itemsNum. setRootLayout creates itemBox
		// before the title and buttons are added to it. The title is added first, so it sits above
		// the buttons.
		initParams();
		setRootLayout();
		setTitleView();
		setButtonView();
		addBtnLitener();
	}

	/**
	 * 设置尺寸等参数
	 */
	private void initParams() {
		rs = mContext.getResources();
		dm = rs.getDisplayMetrics();
		// Density is truncated to whole pixels: 2.0 gives 2, so the title's margins of 10 units
		// become 20 px, while 1.5 gives 1 and margins of 10 px.
		paddingValue = (int) dm.density;
		if(itemNames!=null){
			itemsNum = itemNames.length;
		}
	}

	private void addBtnLitener() {

	}

	/**
	 * 添加选项按钮
	 */
	private void setButtonView() {
		Button btn;
		for (int i = 0; i < itemsNum; i++) {
			btn = new Button(mContext);
			ActionBar.LayoutParams btnParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT);
			btn.setTextColor(Color.WHITE);
			btn.setText(itemNames[i]);
			// The id is the item's index in itemNames, and onClick passes it to the listener; e.g.
			// the third button reports 2.
			btn.setId(i);
			btn.setOnClickListener(this);
			itemBox.addView(btn);
		}
	}

	/**
	 * 添加title
	 */
	private void setTitleView() {
		TextView titleTextView = new TextView(mContext);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(0, paddingValue * 10, 0, paddingValue * 10);
		titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		// getDimension returns pixels; dividing by scaledDensity converts them to the sp value
		// that COMPLEX_UNIT_SP expects.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rs
				.getDimension(R.dimen.common_item_text_left_textsize)
				/ dm.scaledDensity);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setText(mTitle);
		itemBox.addView(titleTextView, titleParams);
	}

	/**
	 * 设置根布局
	 */
	private void setRootLayout() {
		RelativeLayout rootLayout = new RelativeLayout(mContext);
		ActionBar.LayoutParams rootParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setContentView(rootLayout, rootParams);
		// The window itself, not only the content, is set to full width and wrapped height.
		this.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
		itemBox = new LinearLayout(mContext);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		// Anchors the item box to the bottom edge of the root layout.
		boxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		itemBox.setBackgroundColor(Color.DKGRAY);
		itemBox.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		itemBox.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(itemBox, boxParams);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void setOnClickDialogListener(
			OnClickDialogListener onClickDialogListener) {
		// Only the first listener is kept; later calls are ignored once a listener is set.
		if (mOnClickDialogListener == null) {
			mOnClickDialogListener = onClickDialogListener;
		}
	}

	public interface OnClickDialogListener {
		public void onClick(int id);
	}

	@Override
	public void onClick(View v) {
		if (mOnClickDialogListener != null) {
			mOnClickDialogListener.onClick(v.getId());
		}
		// Dismisses after every click, whether or not a listener is set.
		dismiss();
	}
}
