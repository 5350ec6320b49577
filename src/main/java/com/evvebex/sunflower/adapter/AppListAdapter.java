/*
 * Renders SpecialApps rows with a name, a remote icon and, in selected mode, an enable marker
 * whose visibility follows isEnable. Each bind reads the item straight from mDataList, takes the
 * holder from the view's tag and loads the icon from a URL built from the app id.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.SpecialApps;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;

import java.util.List;

public class AppListAdapter extends ListAdapter {
	
	private boolean isSelected;
	
	public AppListAdapter(Context context, List<SpecialApps> data,
			boolean isSelected) {
		super(context, data);
		this.mContext = context;
		this.mDataList = data;
		this.isSelected = isSelected;
	}

	@Override
	protected View createViewItem(int i, View convertView, ViewGroup viewGroup) {
		// This holder is replaced by the tag read below, so it only matters when a new view is
		// inflated.
		ViewHolder viewHolder = new ViewHolder();
		SpecialApps tempItem = (SpecialApps) mDataList.get(i);
		
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.app_list_item, null);
				viewHolder.app_name = (TextView) convertView
						.findViewById(R.id.app_name);
				viewHolder.app_icon = (ImageView) convertView
						.findViewById(R.id.app_icon);
				viewHolder.app_enable = (ImageView) convertView
						.findViewById(R.id.enable);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.app_name.setText(tempItem.getApp_name());
			// The icon path is "icon/" plus the app id after ExUtils.replaceIconString, made
			// absolute by URLHelper, with ic_app_manager as the default image.
			ExUtils.loadImage(URLHelper.getAbsoluteUrl("icon/" + ExUtils.replaceIconString(tempItem.getApp_id())),
					R.drawable.ic_app_manager, viewHolder.app_icon);
		// Outside selected mode the marker keeps whatever visibility the layout or an earlier bind
		// gave it.
		if (isSelected) {
			if (tempItem.isEnable()){
				viewHolder.app_enable.setVisibility(View.VISIBLE);
			} else {
				viewHolder.app_enable.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView app_icon;
		TextView app_name;
		ImageView app_enable;

		public ImageView getEnableImage() {
			return this.app_enable;
		}
	}
}
