/*
 * Lists SpecialNumber contacts with name, phone and an optional position tip, using one row layout
 * for all rows. The two-argument constructor leaves watch off, so no tip is shown; the
 * four-argument one sets type and watch, which pick the tip text and background.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.SpecialNumber;

import java.util.List;

public class ContactItemAdapter extends ListAdapter {
	private Context context;
	private List list;
	private boolean watch = false;
	private int type = 0;

	public ContactItemAdapter(Context context, List data) {
		super(context, data);
		this.context = context;
		this.list = data;
	}

	public ContactItemAdapter(Context context, List data, int type, boolean is_watch) {
		this(context, data);
		this.type = type;
		watch = is_watch;
	}

	@Override
	protected View createViewItem(int i, View item_layout, ViewGroup viewGroup) {
		final SpecialNumber item = (SpecialNumber) getItem(i);
		ViewHolder viewHolder;
		if (item_layout == null) {
			item_layout = View.inflate(mContext,
					R.layout.manager_list_item_watch, null);
			viewHolder = new ViewHolder();
			viewHolder.personName = (TextView) item_layout
					.findViewById(R.id.person);
			viewHolder.PhoneNumber = (TextView) item_layout
					.findViewById(R.id.number);
			viewHolder.tv_number_tip = (TextView) item_layout
					.findViewById(R.id.tv_number_tip);
			viewHolder.iv_edit = (ImageView) item_layout
					.findViewById(R.id.iv_edit);
			item_layout.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) item_layout.getTag();
		}
		// The tip is hidden first so a recycled row never keeps the tip of its earlier item.
		viewHolder.tv_number_tip.setVisibility(View.GONE); 
		String t = "";
		if (watch) {
			if (0 == type) {
				// With type 0 only rows 0 and 1 show the tip, as a fixed prefix plus the one-based
				// number; later rows get text such as "3 " while the tip stays hidden.
				if(0 == i || 1 == i){
					viewHolder.tv_number_tip.setBackgroundResource(R.drawable.icon_family_number_bg);
					viewHolder.tv_number_tip.setVisibility(View.VISIBLE); 
					t = "按键" + (i + 1) + " ";
				}else{
					t = (i+1) + " ";
				}
			} else if (1 == type && 0 == i ) {
				t = "SOS ";
				viewHolder.tv_number_tip.setVisibility(View.VISIBLE);
				viewHolder.tv_number_tip.setBackgroundResource(R.drawable.icon_emergency_number_bg);
			}
		}
		viewHolder.tv_number_tip.setText(t); 
		
		viewHolder.personName.setText(item.getName());
		if (item.getPhone() != null)
			viewHolder.PhoneNumber.setText(item.getPhone());
		
			item_layout.findViewById(R.id.family_listView_divider).setVisibility(View.VISIBLE);
			item_layout.findViewById(R.id.family_listView_bottom_line).setVisibility(View.GONE);
			// Row 0 hides its divider, and the last row, when it is not also row 0, shows the
			// bottom line; in a one-row list the bottom line stays hidden.
			if (i == 0) {
				View diver = item_layout
						.findViewById(R.id.family_listView_divider);
				diver.setVisibility(View.INVISIBLE);
			} else if (i + 1 == list.size()) {
				View bottom_line = item_layout
						.findViewById(R.id.family_listView_bottom_line);
				bottom_line.setVisibility(View.VISIBLE);
			} else {
				View diver = item_layout
						.findViewById(R.id.family_listView_divider);
				diver.setVisibility(View.VISIBLE);
			}
		return item_layout;
	}

	private class ViewHolder {
		TextView personName;
		TextView PhoneNumber;
		TextView tv_number_tip;
		ImageView iv_edit;
	}
}
