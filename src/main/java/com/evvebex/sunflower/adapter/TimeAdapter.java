/*
 * Lists Times items, each row showing one section that DateUtils.formatTimeSection builds from its
 * start and end values taken as ints.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.Times;
import com.evvebex.sunflower.utils.DateUtils;

import java.util.List;

public class TimeAdapter extends ListAdapter {

	public class ViewHolder {
		TextView timeTxt;
	}

	public TimeAdapter(Context context, List<Times> list) {
		super(context, list);

		this.mContext = context;
		// Keeps the caller's list itself, which SupervisionAdapter sorts before it builds this
		// adapter.
		this.mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	protected View createViewItem(int position, View convertView,
			ViewGroup parent) {
		// Views without a holder tag are inflated anew; the others reuse their cached text view.
		if (convertView == null || convertView.getTag() == null) {

			ViewHolder viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.time_item, null);

			viewHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.timeTxt);

			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		Times timeItem = (Times) getItem(position);

		holder.timeTxt.setText(DateUtils.formatTimeSection(
				timeItem.getStart_at().intValue(), timeItem.getEnd_at().intValue()));
		return convertView;
	}
}
