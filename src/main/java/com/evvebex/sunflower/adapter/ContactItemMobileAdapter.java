/*
 * Lists SpecialNumber contacts like the watch contact list, but paints the position tip with fixed
 * colors and gives each row an edit button. The click handler captures the row's item and the
 * adapter's type, then opens EditContactActivity with the item, its student id and sp id, and a
 * list type and group chosen from type.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.manage.EditContactActivity;
import com.evvebex.sunflower.dao.SpecialNumber;

import java.util.List;

public class ContactItemMobileAdapter extends ListAdapter {
	private Context context;
	private List list;
	/**
	 * watch and type are set only by the four-argument constructor; with the two-argument one no
	 * tip is shown and edits go out as white_list/family.
	 */
	private boolean watch = false;
	private int type = 0;

	public ContactItemMobileAdapter(Context context, List data) {
		super(context, data);
		this.context = context;
		this.list = data;
	}

	public ContactItemMobileAdapter(Context context, List data, int type, boolean is_watch) {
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
		// Hidden first so a recycled row drops the tip of its earlier item.
		viewHolder.tv_number_tip.setVisibility(View.GONE); 
		String t = "";
		if (watch) {
			// Type 0 shows the tip on every row: a fixed prefix plus the one-based number for rows
			// 0 and 1, and just the number, such as "3 ", from row 2 on.
			if (0 == type) {
				viewHolder.tv_number_tip.setBackgroundColor(Color
						.parseColor("#2CB044"));
				viewHolder.tv_number_tip.setVisibility(View.VISIBLE); 
				if(0 == i || 1 == i){
					t = "按键" + (i+1) + " ";
				}else{
					t = (i+1) + " ";
				}
			} else if (1 == type && 0 == i) {
				t = "SOS ";
				viewHolder.tv_number_tip.setVisibility(View.VISIBLE);
				viewHolder.tv_number_tip.setBackgroundColor(Color
						.parseColor("#D0220B"));
			}
		}
		viewHolder.tv_number_tip.setText(t); 
		
		viewHolder.personName.setText(item.getName());
		// A null phone leaves the recycled view's earlier number in place.
		if (item.getPhone() != null)
			viewHolder.PhoneNumber.setText(item.getPhone());

			// Both checks are independent, so a one-item list hides the divider and shows the
			// bottom line; other rows get the divider shown and the bottom line hidden.
			View diver = item_layout
					.findViewById(R.id.family_listView_divider);
			diver.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
			View bottom_line = item_layout
					.findViewById(R.id.family_listView_bottom_line);
			bottom_line.setVisibility(i + 1 == list.size() ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind, replacing the one from the row's earlier item, so
		// the edit screen gets this item, its student and sp ids.
		viewHolder.iv_edit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditContactActivity.class);
				intent.putExtra("item_id", item.getStudentId());
				intent.putExtra("sp_id", item.getSp_id());
				intent.putExtra("item", item);
				// Type 0 maps to white_list/family, type 2 to black_list/family, and any other
				// type, 1 included, to white_list/emergency.
				if (type == 0) {
					intent.putExtra("type", "white_list");
					intent.putExtra("group", "family");
				} else if (type == 2) {
					intent.putExtra("type", "black_list");
					intent.putExtra("group", "family");
				} else {
					intent.putExtra("type", "white_list");
					intent.putExtra("group", "emergency");
				}
				context.startActivity(intent);
			}
			
		});
		return item_layout;
	}

	private class ViewHolder {
		TextView personName;
		TextView PhoneNumber;
		TextView tv_number_tip;
		ImageView iv_edit;
	}
}
