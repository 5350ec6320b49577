/*
 * Renders Fence rows with the address, a label built around the radius and a notify-mode label,
 * showing the viewTop divider on every row except the first.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.Fence;

import java.util.List;

public class ElectronicFenceAdapter extends ListAdapter {
    public ElectronicFenceAdapter(Context context, List<Fence> listDatas) {
        super(context, listDatas);
        this.mDataList = listDatas;
        this.mContext = context;
    }

    @Override
    protected View createViewItem(int position, View convertView, ViewGroup parent) {

        // Reads the backing list directly by position rather than through getItem.
        Fence mFence = (Fence) mDataList.get(position);
        ViewHolder mHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.electronic_fence_item, null);
            mHolder = new ViewHolder();
            mHolder.viewTop = convertView.findViewById(R.id.viewTop);
            mHolder.electronicFenceName = (TextView) convertView.findViewById(R.id.electronicFenceName);
            mHolder.electronicFenceRadius = (TextView) convertView.findViewById(R.id.electronicFenceRadius);
            mHolder.electronicFenceSetting = (TextView) convertView.findViewById(R.id.electronicFenceSetting);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.electronicFenceName.setText(mFence.getAddr());
        // The radius is concatenated into a fixed label, so a null radius appears as the text
        // "null".
        mHolder.electronicFenceRadius.setText("附近 " + mFence.getRadius() + " 米");
        mHolder.electronicFenceSetting.setText(getNotifySate(mFence));

        // The first row hides viewTop. Every other position shows it.
        switch (position) {
            case 0:
                mHolder.viewTop.setVisibility(View.GONE);
                break;
            default:
                mHolder.viewTop.setVisibility(View.VISIBLE);
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        View viewTop;
        TextView electronicFenceName;
        TextView electronicFenceRadius;
        TextView electronicFenceSetting;
    }

    /**
     * Returns the default combined label when notify is null or any value other than "in" or
     * "out"; for example, "in" gives the enter label and "both" falls back to the default.
     */
    private String getNotifySate(Fence fence) {
        String mString = "进入/离开提醒";
        String notify = fence.getNotify();
        if (notify != null) {
            if (notify.equals("in")) {
                mString = "进入提醒";
            } else if (notify.equals("out")) {
                mString = "离开提醒";
            }
        }
        return mString;
    }
}
