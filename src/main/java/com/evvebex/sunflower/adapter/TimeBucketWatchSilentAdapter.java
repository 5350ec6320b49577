/*
 * Builds one list row per supervision entry. Each row shows the entry's title and either a nested
 * list of its time ranges, ordered by start, or a placeholder text when it has none. Two text
 * views in each row share a single click listener. Each of them carries the row's ViewHolder as
 * its tag, so the listener can read which position was tapped.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.Times;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeBucketWatchSilentAdapter extends ListAdapter {

	/**
	 * This listener is attached again at every bind, so a listener swapped in later reaches each
	 * row once that row is rebound.
	 */
	private View.OnClickListener mListener;

	public TimeBucketWatchSilentAdapter(Context context,
			List<Supervision> dataList, View.OnClickListener listener) {
		super(context, dataList);
		this.mContext = context;
		this.mDataList = dataList;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	protected View createViewItem(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// A supplied view with no tag is not reused; a fresh row is inflated in its place.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContext,
					R.layout.row_watch_silent_bucket, null);
			holder.supervisionTitle = (TextView) convertView
					.findViewById(R.id.supervisionTitle);
			holder.supervisionSetting = (TextView) convertView
					.findViewById(R.id.supervisionSetting);
			holder.editTime = (TextView) convertView
					.findViewById(R.id.editTime);
			holder.noTimeTxt = (TextView) convertView
					.findViewById(R.id.noTimeTxt);
			holder.listTime = (ListView) convertView
					.findViewById(R.id.listTime);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		Supervision supervision = (Supervision) getItem(position);
		holder.supervisionTitle.setText(supervision.getTitle());

		// 手表时间段
		List<Times> timesList = supervision.getTimesList();
		if (timesList == null || timesList.isEmpty()) {
			holder.listTime.setVisibility(View.GONE);
			holder.noTimeTxt.setVisibility(View.VISIBLE);
		} else {
			// Sorts the supervision's own list in place by ascending start_at. For example, starts
			// 480, 120 and 300 become 120, 300 and 480, and equal starts compare as 0.
			Collections.sort(timesList, new Comparator<Times>() {
				@Override
				public int compare(Times lhs, Times rhs) {
					if (lhs.getStart_at() == rhs.getStart_at()) {
						return 0;
					} else if (lhs.getStart_at() > rhs.getStart_at()) {
						return 1;
					} else if (lhs.getStart_at() < rhs.getStart_at()) {
						return -1;
					} else {
						return 0;
					}
				}
			});
			// A new nested adapter is made on every bind, so the inner list always reflects the
			// list that was just sorted.
			TimeAdapter adapter = new TimeAdapter(mContext, timesList);
			holder.listTime.setAdapter(adapter);
			holder.listTime.setVisibility(View.VISIBLE);
			holder.noTimeTxt.setVisibility(View.GONE);
		}

		// The position is set on every bind because a recycled holder still keeps the position of
		// the row it showed before.
		holder.position = position;
		holder.supervisionSetting.setTag(holder);
		holder.editTime.setTag(holder);

		holder.supervisionSetting.setOnClickListener(mListener);
		holder.editTime.setOnClickListener(mListener);
		return convertView;
	}

	public class ViewHolder {
		TextView supervisionTitle;
		TextView supervisionSetting;
		TextView editTime;
		TextView noTimeTxt;
		ListView listTime;
		int position;

		public int getPosition() {
			return position;
		}
	}

	/**
	 * Replaces the shared listener. Rows already on screen keep the old one until they are bound
	 * again.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		this.mListener = listener;
	}
}
