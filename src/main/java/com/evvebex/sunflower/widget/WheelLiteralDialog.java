/*
 * Shows a dialog with a scroll wheel over a string array and writes the chosen string into a given
 * TextView when confirm is tapped. Items, the visible row count (default 3) and the start index
 * (default 0) are read only in onCreate. The setters therefore have to be called before the dialog
 * is first shown.
 */
package com.evvebex.sunflower.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.widget.wheelDialog.ArrayWheelAdapter;
import com.evvebex.sunflower.widget.wheelDialog.WheelView;

public class WheelLiteralDialog extends Dialog implements
		android.view.View.OnClickListener {

	private WheelView wheelView;
	private int visibleItems = 3;
	private int defaultItemIndex = 0;
	private TextView attachView;
	private String[] items;

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int visibleItems) {
		this.visibleItems = visibleItems;
	}

	public int getDefaultItemIndex() {
		return defaultItemIndex;
	}

	public void setDefaultItemIndex(int defaultItemIndex) {
		this.defaultItemIndex = defaultItemIndex;
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public WheelLiteralDialog(Context context, int theme, TextView attachView) {
		super(context, theme);
		this.attachView = attachView;
	}

	public WheelLiteralDialog(Context context, TextView attachView) {
		super(context);
		this.attachView = attachView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_dialog);
		wheelView = (WheelView) findViewById(R.id.mins);
		Button confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(this);
		setWheelView();
	}

	private void setWheelView() {
		wheelView.setVisibleItems(visibleItems);
		// Without items the wheel gets no adapter, and a later confirm fails on items[index].
		if (items != null)
			wheelView.setAdapter(new ArrayWheelAdapter<String>(items));
		wheelView.setCurrentItem(defaultItemIndex);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			int index = wheelView.getCurrentItem();
			// The wheel position is used directly as the array index, so the start index must be
			// within the items array.
			String result = items[index];
			attachView.setText(result);
			this.dismiss();
		}

	}
}
