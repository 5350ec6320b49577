package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the project's list adapters. It keeps the caller's list itself (no copy), so a caller
 * that changes the list and then calls notifyDataSetChanged sees the change. The list is raw
 * because subclasses hold lists of different element types and cast what get() returns.
 */
public abstract class ListAdapter extends BaseAdapter {

    protected Context mContext;

    protected List mDataList;

    public ListAdapter(Context context, List data) {
        this.mContext = context;
        this.mDataList = data;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewItem(position, convertView, parent);
    }

    /**
     * Builds or rebinds the row for position; convertView is a recycled row or null.
     */
    protected abstract View createViewItem(int position, View convertView, ViewGroup parent);

    public List getmDataList() {
        return mDataList;
    }

    /**
     * Replaces the list reference and redraws; callers do not notify afterwards.
     */
    public void setmDataList(List list) {
        this.mDataList = list;
        notifyDataSetChanged();
    }
}
