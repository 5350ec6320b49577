/*
 * Shows a list of Times entries followed by one extra row that holds an add button, so the count
 * is always one more than the data size. Data rows show the formatted start and end, and their
 * time and delete views carry a ViewHolder tag whose position the shared listener can read.
 * addDefaultTimeItem appends an entry derived from the last end value, and the delete methods
 * remove entries; each refreshes the list.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.Times;
import com.evvebex.sunflower.utils.DateUtils;

import java.util.List;

public class EditTimeAdapter extends ListAdapter {

    private View.OnClickListener mListener;

    public EditTimeAdapter(Context context, List<Times> listDatas) {
        this(context, listDatas, null);
    }

    public EditTimeAdapter(Context context, List<Times> listDatas, View.OnClickListener listener) {
        super(context, listDatas);
        this.mContext = context;
        this.mDataList = listDatas;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // The extra row is the add row, so an empty list still yields one row.
        return mDataList.size() + 1;
    }


    @Override
    protected View createViewItem(int position, View convertView, ViewGroup parent) {

        // The add row is inflated fresh each time and never tagged, which is why the data branch
        // also checks for a null tag before reusing a view.
        if (position + 1 == getCount()) {
            convertView = View.inflate(mContext, R.layout.timebucket_control_add_item, null);
            convertView.findViewById(R.id.add_time).setOnClickListener(mListener);
        } else {
            if (convertView == null || convertView.getTag() == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.timebucket_control_item, null);
                viewHolder.time = (TextView) convertView.findViewById(R.id.modify_time);
                viewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(viewHolder);
            }
            ViewHolder mHold = (ViewHolder) convertView.getTag();
            Times mTimes = (Times) getItem(position);
            mHold.position = position;
            // Start and end are reduced to ints and formatted together into one text.
            mHold.time.setText(DateUtils.formatTimeSection(mTimes.getStart_at().intValue(), mTimes.getEnd_at().intValue()));
            mHold.time.setTag(mHold);
            mHold.delete.setTag(mHold);
            mHold.time.setOnClickListener(mListener);
            mHold.delete.setOnClickListener(mListener);
        }
        return convertView;
    }

    /**
     * num is a data index; the add row is not in mDataList, and after removal the rebind gives the
     * rows after it new positions.
     */
    public void deleteItem(int num) {
        this.mDataList.remove(num);
        notifyDataSetChanged();
    }

    /**
     * Removes the last data entry only; the add row remains because it comes from getCount, not
     * from the list.
     */
    public void deleteLastItem() {
        this.mDataList.remove(mDataList.size() - 1);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        TextView time;
        ImageView delete;
        /**
         * Updated on each bind; getPosition lets a click handler map the tag back to a data index.
         */
        int position;

        public int getPosition() {
            return position;
        }
    }

    public void setOnClickListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Start is the last end plus 10 and end is the last end plus 60, each reduced by 1440 once if
     * above 1440; for example, a last end of 1420 gives 1430 and 40, and an empty list gives 750
     * to 780.
     */
    public void addDefaultTimeItem() {
        Times mTime = new Times();
        int cureenttime = 750;
        if (mDataList.size() > 0) {
            cureenttime = ((Times) mDataList.get(mDataList.size() - 1)).getEnd_at().intValue() + 10;
            if (cureenttime > 1440) {
                cureenttime = cureenttime - 1440;
            }
            int endtime = ((Times) mDataList.get(mDataList.size() - 1)).getEnd_at().intValue() + 60;
            if (endtime > 1440) {
                endtime = endtime - 1440;
            }
            mTime.setStart_at(cureenttime);
            mTime.setEnd_at(endtime);
        } else {
            mTime.setStart_at(750);
            mTime.setEnd_at(780);
        }

        mDataList.add(mTime);
        notifyDataSetChanged();
    }

    public Times getTimesItem(int pos) {
        return (Times) mDataList.get(pos);
    }


}
