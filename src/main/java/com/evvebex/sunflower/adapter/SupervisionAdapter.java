/*
 * Shows each Supervision as a row with its title, a nested list of time sections sorted by start,
 * and selectable switches for calls, apps and network. Every clickable view in a row carries the
 * row's ViewHolder as its tag and shares one listener, so a click handler gets the item's index
 * from getPosition().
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

public class SupervisionAdapter extends ListAdapter {

	/**
	 * Attached to the clickable views on each bind, so a change reaches only rows bound
	 * afterwards.
	 */
	private View.OnClickListener mListener;

	public class ViewHolder {
		TextView supervisionTitle;
		TextView supervisionSetting;

		ListView listTime;

		public TextView manageApps;
		public TextView manageNetwork;
		public TextView managePhonecall;

		/**
		 * Rewritten on each bind, because the holder travels with a recycled view.
		 */
		int position;

		TextView editTime;
		TextView noTimeTxt;

		public int getPosition() {
			return position;
		}

	}

	public SupervisionAdapter(Context context, List<Supervision> list,
			View.OnClickListener listener) {
		super(context, list);

		this.mContext = context;
		this.mDataList = list;
		this.mListener = listener;
	}

	/**
	 * Counts mDataList directly, which is the caller's list set in the constructor.
	 */
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	protected View createViewItem(int position, View convertView,
			ViewGroup parent) {

		// Views without a holder tag are inflated anew.
		if (convertView == null || convertView.getTag() == null) {

			ViewHolder viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.row_supervision, null);

			viewHolder.supervisionTitle = (TextView) convertView
					.findViewById(R.id.supervisionTitle);
			viewHolder.supervisionSetting = (TextView) convertView
					.findViewById(R.id.supervisionSetting);

			viewHolder.editTime = (TextView) convertView
					.findViewById(R.id.editTime);
			viewHolder.noTimeTxt = (TextView) convertView
					.findViewById(R.id.noTimeTxt);
			viewHolder.listTime = (ListView) convertView
					.findViewById(R.id.listTime);

			viewHolder.managePhonecall = (TextView) convertView
					.findViewById(R.id.managePhonecall);
			viewHolder.manageApps = (TextView) convertView
					.findViewById(R.id.manageApps);
			viewHolder.manageNetwork = (TextView) convertView
					.findViewById(R.id.manageNetwork);

			convertView.setTag(viewHolder);

		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		Supervision item = (Supervision) getItem(position);

		holder.supervisionTitle.setText(item.getTitle());

		List<Times> timeList = item.getTimesList();
		if (timeList != null && !timeList.isEmpty()) {

			// order the time sections by their start
			Collections.sort(timeList, new Comparator<Times>() {

				@Override
				public int compare(Times lhs, Times rhs) {
					return lhs.getStart_at() == rhs.getStart_at()
							|| lhs.getStart_at().equals(rhs.getStart_at()) ? 0
							: (lhs.getStart_at() > rhs.getStart_at() ? 1 : -1);
				}
			});

			// A new TimeAdapter is built on each bind over the sorted list.
			TimeAdapter mTimeAdapter = new TimeAdapter(mContext, timeList);
			holder.listTime.setAdapter(mTimeAdapter);

			holder.listTime.setVisibility(View.VISIBLE);
			holder.noTimeTxt.setVisibility(View.GONE);
		} else {
			// With no sections, whether the list is null or empty, the nested list is hidden and
			// the placeholder text is shown.
			holder.listTime.setVisibility(View.GONE);
			holder.noTimeTxt.setVisibility(View.VISIBLE);
		}

		// Selected marks a disabled control, so an enabled call setting leaves managePhonecall
		// unselected.
		holder.managePhonecall.setSelected(!item.getCall().isEnable());
		holder.manageApps.setSelected(!item.getAppControl().isEnable());
		holder.manageNetwork.setSelected(!item.getNetwork().isEnable());
		holder.position = position;

		holder.supervisionSetting.setTag(holder);
		holder.editTime.setTag(holder);
		holder.managePhonecall.setTag(holder);
		holder.manageApps.setTag(holder);
		holder.manageNetwork.setTag(holder);

		holder.supervisionSetting.setOnClickListener(mListener);
		holder.editTime.setOnClickListener(mListener);
		holder.managePhonecall.setOnClickListener(mListener);
		holder.manageApps.setOnClickListener(mListener);
		holder.manageNetwork.setOnClickListener(mListener);

		return convertView;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

}
