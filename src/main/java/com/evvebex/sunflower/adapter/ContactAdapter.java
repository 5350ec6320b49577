package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;
import com.evvebex.sunflower.widget.Sidebar;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact rows (avatar and name) of a list sorted by Contact.getHeader() ("A" to "Z" or "#").
 * The first row of each header shows the header letter above it, and the headers are the
 * sections the Sidebar jumps to.
 */
public class ContactAdapter extends ArrayAdapter<Contact> implements SectionIndexer {

    private LayoutInflater layoutInflater;
    private int res;
    private List<String> sections = new ArrayList<String>();
    private SparseIntArray positionOfSection = new SparseIntArray();
    private SparseIntArray sectionOfPosition = new SparseIntArray();

    /**
     * The sidebar finds this adapter through its list view, so it is not kept here.
     */
    public ContactAdapter(Context context, int resource, List<Contact> objects, Sidebar sidebar) {
        super(context, resource, objects);
        this.res = resource;
        this.layoutInflater = LayoutInflater.from(context);
        buildSections();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(res, parent, false);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.tv_flag);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = getItem(position);
        holder.name.setText(contact.getName());
        ExUtils.loadImageByCacheType(URLHelper.getAbsoluteUrl(contact.getAvatar_url()),
                R.drawable.head_sculpture, holder.avatar, Constant.CacheType.AVATAR.getPath());

        // The letter shows only on the first row of its section.
        if (positionOfSection.get(sectionOfPosition.get(position)) == position) {
            holder.header.setText(contact.getHeader());
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * clear, addAll and remove all come through here, so the sections always match the rows.
     */
    @Override
    public void notifyDataSetChanged() {
        buildSections();
        super.notifyDataSetChanged();
    }

    private void buildSections() {
        sections.clear();
        positionOfSection.clear();
        sectionOfPosition.clear();
        String last = null;
        for (int i = 0; i < getCount(); i++) {
            String header = getItem(i).getHeader();
            if (i == 0 || !TextUtils.equals(last, header)) {
                sections.add(header);
                positionOfSection.put(sections.size() - 1, i);
                last = header;
            }
            sectionOfPosition.put(i, sections.size() - 1);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    private static class ViewHolder {
        TextView header;
        ImageView avatar;
        TextView name;
    }
}
