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

/**
 * Rows of a class's members (User): avatar and name. Without an avatar the gender's default
 * picture shows.
 */
public class StudentAdapter extends ListAdapter {

    public StudentAdapter(Context context, List<User> data) {
        super(context, data);
    }

    @Override
    protected View createViewItem(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.student_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = (User) getItem(position);
        holder.name.setText(user.getName());
        int placeholder = User.GENDER_FEMALE.equals(user.getGender()) ? R.drawable.default_map_avatar
                : R.drawable.default_map_avatar_male;
        ExUtils.loadImageByCacheType(URLHelper.getAbsoluteUrl(user.getAvatar_url()), placeholder,
                holder.avatar, Constant.CacheType.AVATAR.getPath());
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
    }
}
