/*
 * Shows bound parent users with a name, a cached avatar and a marker for super users, and hides
 * the divider above the first row. createViewItem fills the shared viewHolder field, either fresh
 * from setViewHolder or from the view's tag, and setName and setMyAvatar write through that field,
 * so they must run after it is set in the same call.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;

import java.util.List;

public class BindParentsAdapter extends ListAdapter{
    
    /**
     * Holds the holder of the row being bound right now; it is overwritten on every call, not kept
     * per row.
     */
    private ViewHolder viewHolder;
    private Context context;
	
	public BindParentsAdapter(Context context,List data) {
		super(context, data);
		this.context = context;
	}

	@Override
	protected View createViewItem(int i, View convertView, ViewGroup viewGroup) {
		User parent = (User)getItem(i);
		viewHolder = null;
		if (convertView == null){
			convertView = View.inflate(mContext, R.layout.manager_setting_list_item, null);
			setViewHolder(convertView);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// recycled rows must show the current item
		setName(parent.getName());
		setMyAvatar(parent.getAvatar_url(), parent.getVisible_id());
		
		if(User.YES.equals(parent.getIs_super())){
			viewHolder.person_position.setVisibility(View.VISIBLE);
		}else{
			viewHolder.person_position.setVisibility(View.INVISIBLE);
		}
		
		View divider = convertView
				.findViewById(R.id.listView_divider);
		// Row 0 has no divider above it; every later row shows one.
		divider.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
		
		return convertView;
	}
	
	private void setViewHolder(View layout) {
		viewHolder = new ViewHolder();
		viewHolder.name = (TextView) layout
				.findViewById(R.id.person_name);
		viewHolder.avatar = (ImageView) layout
				.findViewById(R.id.person_portarit);
		viewHolder.next_icon = (ImageView) layout
				.findViewById(R.id.next_arrow);
		viewHolder.person_position = (ImageView) layout
				.findViewById(R.id.person_position);
		
	}
	
	/**
	 * Loads the absolute avatar URL into the avatar cache path, with unkown_person passed as the
	 * default image.
	 */
	private void setMyAvatar(String avatar_url, String visible_id) {
		String absoluteUrl = URLHelper.getAbsoluteUrl(avatar_url);
		
		ExUtils.loadImageByCacheType(absoluteUrl,
				R.drawable.unkown_person, viewHolder.avatar,
				Constant.CacheType.AVATAR.getPath());
	}
	
	private void setName(String name) {
		viewHolder.name.setText(name);
	}
	
	private class ViewHolder{
		TextView name;
		ImageView avatar;
		ImageView next_icon;
		ImageView person_position;
	}
	
}
