package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.SubGroup;
import com.evvebex.sunflower.model.opt.ClassContactsOpt;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class contacts grouped by subgroup: a group row per SubGroup (its name, with the expand
 * indicator in the icon place) and under it the locally stored class contacts of that subgroup.
 * Both kinds of row use row_contact_class.
 */
public class ContactClassExAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<SubGroup> mGroups;
    private List<List<Contact>> mChildren = new ArrayList<List<Contact>>();

    public ContactClassExAdapter(Context context, List<SubGroup> groups) {
        this.mContext = context;
        this.mGroups = groups;
        buildChildren();
    }

    public void setGroups(List<SubGroup> groups) {
        this.mGroups = groups;
        notifyDataSetChanged();
    }

    /**
     * The children are regrouped from the stored class contacts on every change.
     */
    @Override
    public void notifyDataSetChanged() {
        buildChildren();
        super.notifyDataSetChanged();
    }

    private void buildChildren() {
        mChildren.clear();
        if (mGroups == null || mGroups.isEmpty()) {
            return;
        }
        List<Contact> contacts = ClassContactsOpt.getInstance().getLocalClassContacts();
        for (SubGroup group : mGroups) {
            List<Contact> children = new ArrayList<Contact>();
            for (Contact contact : contacts) {
                if (TextUtils.equals(group.getSubgroup_id(), contact.getSubgroup_id())) {
                    children.add(contact);
                }
            }
            mChildren.add(children);
        }
    }

    @Override
    public int getGroupCount() {
        return mChildren.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ViewHolder holder = getHolder(convertView, parent);
        SubGroup group = (SubGroup) getGroup(groupPosition);
        holder.icon.setImageResource(isExpanded ? R.drawable.ic_expanded : R.drawable.ic_expand);
        holder.name.setText(group.getName());
        return holder.row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder holder = getHolder(convertView, parent);
        Contact contact = (Contact) getChild(groupPosition, childPosition);
        ExUtils.loadImageByCacheType(URLHelper.getAbsoluteUrl(contact.getAvatar_url()),
                R.drawable.head_sculpture, holder.icon, Constant.CacheType.AVATAR.getPath());
        holder.name.setText(contact.getName());
        return holder.row;
    }

    private ViewHolder getHolder(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return (ViewHolder) convertView.getTag();
        }
        ViewHolder holder = new ViewHolder();
        holder.row = View.inflate(mContext, R.layout.row_contact_class, null);
        holder.icon = (ImageView) holder.row.findViewById(R.id.avatar);
        holder.name = (TextView) holder.row.findViewById(R.id.name);
        holder.row.setTag(holder);
        return holder;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class ViewHolder {
        View row;
        ImageView icon;
        TextView name;
    }
}
