/*
 * Offers a minute wheel from 00 to 59 and writes the chosen value with a unit into a given
 * TextView on confirm. onCreate builds the wheel, starts it at position 10 and adds a listener
 * that keeps the wheel label singular only at 1.
 */
package com.evvebex.sunflower.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.widget.wheelDialog.NumericWheelAdapter;
import com.evvebex.sunflower.widget.wheelDialog.OnWheelChangedListener;
import com.evvebex.sunflower.widget.wheelDialog.WheelView;

public class WheelNumericDialog extends Dialog implements
		android.view.View.OnClickListener {

	private WheelView wheelView;
	private TextView attachView;

	public WheelNumericDialog(Context context, TextView attachView) {
		super(context);
		this.attachView = attachView;
	}

	public WheelNumericDialog(Context context, int theme, TextView attachView) {
		super(context, theme);
		this.attachView = attachView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_dialog);
		wheelView = (WheelView) findViewById(R.id.mins);
		Button confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(this);
		// Values 0 to 59 are shown as two digits, so 5 appears as 05.
		wheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wheelView.setLabel("mins");
		// onClick uses the wheel position itself as the minute count.
		wheelView.setCurrentItem(10);
		addChangingListener(wheelView, "min");
	}

	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The label reads "min" only when the new position is 1. Both 0 and 2 read "mins".
				wheel.setLabel(newValue != 1 ? label + "s" : label);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			int result = wheelView.getCurrentItem();
			// No space is put between number and unit: position 1 gives "1min" and 15 gives
			// "15mins".
			String s = result != 1 ? result + "mins" : result + "min";
			attachView.setText(s);
			this.dismiss();
		}

	}
}
