/*
 * A dialog that lists eight fixed intervals by name, from 3 minutes to 3 hours, and reports the
 * chosen IntervalTimer to a listener. onCreate inflates R.layout.alert_list_dialog, then builds
 * the list and shows the names through AlertDialogListAdapter.
 */
package com.evvebex.sunflower.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.adapter.AlertDialogListAdapter;

import java.util.ArrayList;

public class ListAlertDialog extends Dialog implements OnItemClickListener {
    private Context mContext;
    private ArrayList<IntervalTimer> mTimeNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_list_dialog);
        initView();
    }

    public ListAlertDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Pairs a display name with its length in minutes; e.g. the one-hour entry holds 60.
     */
    public static class IntervalTimer {
        public String name;// 时间名称
        public int time; // 分钟数


        public IntervalTimer(String name, int time){
            this.name = name;
            this.time = time;
        }
    }

    private void initView(){
        initTimeNum();
        ListView listView = (ListView) findViewById(R.id.list);
        ArrayList<String> showValue = new ArrayList<>();
        // Names are added in mTimeNum order, so a list position indexes directly back into
        // mTimeNum.
        for(IntervalTimer value : mTimeNum){
            showValue.add(value.name);
        }
        AlertDialogListAdapter adapter = new AlertDialogListAdapter(mContext, showValue);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initTimeNum() {
        mTimeNum = new ArrayList<>();
        mTimeNum.add(new IntervalTimer("3分钟", 3));
        mTimeNum.add(new IntervalTimer("5分钟", 5));
        mTimeNum.add(new IntervalTimer("10分钟", 10));
        mTimeNum.add(new IntervalTimer("20分钟", 20));
        mTimeNum.add(new IntervalTimer("30分钟", 30));
        mTimeNum.add(new IntervalTimer("1小时", 60));
        mTimeNum.add(new IntervalTimer("2小时", 120));
        mTimeNum.add(new IntervalTimer("3小时", 180));


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setListener must be called before an item is tapped, because mListener is used without a
        // null check. Picking an item does not dismiss the dialog.
        mListener.onClick(mTimeNum.get(position));
    }

    public interface OnListAlertDialogListener{
        void onClick(IntervalTimer timer);
    }

    private OnListAlertDialogListener mListener;

    public void setListener(OnListAlertDialogListener listener){
        mListener = listener;
    }


}
