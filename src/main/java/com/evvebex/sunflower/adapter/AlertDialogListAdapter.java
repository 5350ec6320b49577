/*
 * Binds each list entry to a one-text row that shows String.valueOf of the item, inflating the
 * layout and caching its TextView in a tagged holder the first time a view is seen.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvebex.sunflower.R;

import java.util.List;

public class AlertDialogListAdapter extends ListAdapter{

	public AlertDialogListAdapter(Context context, List data) {
		super(context, data);
		
	}

	@Override
	protected View createViewItem(int i, View convertView, ViewGroup viewGroup) {
		// A recycled view without a tag is treated as new, so the cast below never meets a missing
		// holder.
		if(convertView == null || convertView.getTag() == null){
			convertView = View.inflate(mContext, R.layout.alert_dialog_list_adapter, null);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.time = (TextView)convertView.findViewById(R.id.time_item);
			viewHolder.time.setText(String.valueOf(getItem(i)));
			
			convertView.setTag(viewHolder);
		}else{
			ViewHolder viewHolder = (ViewHolder)convertView.getTag();
			viewHolder.time.setText(String.valueOf(getItem(i)));
		}
		return convertView;
	}
	
	
	private class ViewHolder {
		TextView time;
	}
	
	
	
}
