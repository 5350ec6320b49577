/*
 * Lists Location items as rows of a formatted update time and an address, and reuses row views
 * that carry a holder tag.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.Location;
import com.evvebex.sunflower.utils.DateUtils;

import java.util.List;

public class PositionAdapter extends ListAdapter {

	public PositionAdapter(Context context, List list) {
		super(context, list);
		// mDataList is the caller's list itself, so refreshData empties and refills that list in
		// place.
		this.mDataList = list;
		this.mContext = context;
	}

	public void refreshData(List list) {
		mDataList.clear();
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	// 创建每条item
	@Override
	protected View createViewItem(int position, View convertView,
			ViewGroup parent) {

		// A null item returns the given convertView untouched.
		Location positionItem = (Location) getItem(position);
		if (positionItem != null) {
			String date = positionItem.getUpdate_at();

			String addr = positionItem.getAddr();

			ViewHolder viewHolder = null;

			// Views without a holder tag are inflated anew.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(mContext, R.layout.position_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);

				viewHolder.position = (TextView) convertView
						.findViewById(R.id.position);

				convertView.setTag(viewHolder);
			}
			if (positionItem.getStay() != null) {
				positionItem.getStay().intValue();
			}
			// A null time or address leaves that text as the reused view had it.
			if (date != null) {
				String test = DateUtils.formatDate(date);
				viewHolder.time.setText(test);
			}
			if (addr != null) {
				viewHolder.position.setText(addr);
			}

		}
		return convertView;
	}

	private class ViewHolder{
		TextView time;
		TextView position;
	}
}
