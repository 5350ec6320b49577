/*
 * Lets the user copy the time-segment supervision settings of one weekday and day type onto a
 * chosen set of weekdays of a chosen type; the source day type is either a term day or a holiday,
 * and both source values come from the starting intent. The day list and the two-tab selector fill
 * mChooseDayList and mChooseType. The save action shows a confirmation built from them, then
 * copySv sends one copy request. When the server reports success, copySvsCallback flags the
 * operating user's supervisions for update and asks the user object to reload them.
 * GetUserSupervisionsCallback then stores the reloaded list on a background thread and closes the
 * screen, or offers a retry or a return to MainActivity if the reload fails.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.request.CopySupervisions;
import com.evvebex.sunflower.model.request.CopySv;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.widget.SelectorHorizontal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @des :复制到几号，星期几课表
 */

public class DayChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView list;
    /**
     * Id of the operating user at creation time; every server call made here is addressed to it,
     * and the copySupervisions reply is persisted under it.
     */
    private String id;
    /**
     * Source day type from the "request_type" extra, compared below against "time_segment_term"
     * and "time_segment_holiday".
     */
    private String mType;
    /**
     * Target day type; setSelector overwrites this default with mType so the target starts equal
     * to the source, and the selector tabs change it afterwards.
     */
    private String mChooseType = "time_segment_term";
    private int mChooseWeek = -1;
    /**
     * Target weekdays numbered 1 to 7 (list position plus one), matching the keys 1 = 周一 to 7 = 周日
     * used for the confirmation text; being a set, a day can't be sent twice.
     */
    private Set<Integer> mChooseDayList = new HashSet<>();
    private DayListAdapter adapter;
    //是否开启监管
    private boolean isEnable;
    /**
     * User whose supervisions are being reloaded; it is set just before each reload request and
     * read again when the reload answers.
     */
    private User mUser;
    /**
     * Source weekday in the same 1 to 7 numbering, or -1 when the "week_day" extra is missing.
     */
    private int mWeek;

    /**
     * The extras are read before initView and setSelector, because setSelector copies mType into
     * mChooseType and the click handler compares rows against mWeek and mType.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_choose);
        id = SunflowerApplication.getInstance().getOperatingUser().getId();
        mType = getIntent().getStringExtra("request_type");
        mWeek = getIntent().getIntExtra("week_day", -1);
        isEnable = getIntent().getBooleanExtra("isEnable", true);
        initView();
        setSelector(mType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int item = position + 1;
        // Tapping the source day while the target type equals the source type is ignored, so
        // settings are never copied onto themselves; e.g. with mWeek 3 and both types term,
        // position 2 (item 3) does nothing.
        if (item == mWeek && mType.equals(mChooseType)) return;
        DayListAdapter.ViewHolder holder = (DayListAdapter.ViewHolder) view.getTag();
        // The checked state lives in mChooseDayList, which copySv reads; the row's ViewHolder
        // mirrors it.
        holder.enable = !mChooseDayList.contains(item);
        if (holder.enable) {
            mChooseDayList.add(item);
        } else {
            mChooseDayList.remove(item);
        }
        // Redraws every row; getView re-reads mChooseDayList, so the tapped row and all others
        // show the set's current state.
        adapter.notifyDataSetChanged();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Save action: builds a confirmation such as 将[上课日 周三]的分时管理设置复制到[假日 周一,周五,]的设置, where any type
     * other than "time_segment_term" is labelled 假日. It copies only on the positive button with at
     * least one day chosen; with none chosen the dialog just closes.
     */
    public void other(View view) {
        String fromType;
        if (mType.equals("time_segment_term")) {
            fromType = "上课日";
        } else {
            fromType = "假日";
        }
        String toType;
        if (mChooseType.equals("time_segment_term")) {
            toType = "上课日";
        } else {
            toType = "假日";
        }
        HashMap<Integer, String> weekList = new HashMap<>();
        weekList.put(1, "周一");
        weekList.put(2, "周二");
        weekList.put(3, "周三");
        weekList.put(4, "周四");
        weekList.put(5, "周五");
        weekList.put(6, "周六");
        weekList.put(7, "周日");
        String msg = "将[" + fromType + " " + weekList.get(mWeek) + "]的分时管理设置复制到[" + toType + " " + getCopyToInfo(weekList) + "]的设置";
        showAlertDialog(msg, getString(R.string.prompt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (mChooseDayList.size() > 0) {
                        showBlankWaitDialog();
                        copySv();
                    }
                }
            }
        });
    }

    /**
     * Joins the chosen day names in the set's iteration order, each followed by a comma, so the
     * text ends with a trailing comma; an empty set gives an empty string.
     */
    private String getCopyToInfo(HashMap<Integer, String> map) {
        StringBuilder sb = new StringBuilder();
        for (int i : mChooseDayList) {
            sb.append(map.get(i)).append(",");
        }
        return sb.toString();
    }

    /**
     * Builds a single-day copy request running from mChooseWeek and mChooseType to mWeek and
     * mType, the reverse of copySv's direction, and hands the reply to copySupervisionsCallback.
     */
    private void copySupervisions() {
        CopySupervisions copySupervisions = new CopySupervisions();
        copySupervisions.setFrom(mChooseWeek);
        copySupervisions.setTo(mWeek);
        copySupervisions.setFrom_type(mChooseType);
        copySupervisions.setTo_type(mType);
        copySupervisions.setEnable(isEnable);
        ClientHttpService.getChildControlService().copyChildSupervision(id, copySupervisions, new copySupervisionsCallback());
    }

    /**
     * Sends one request copying the source (mType, mWeek) onto every chosen day of type
     * mChooseType. The enable map holds one entry per target day: the value
     * ExUtils.TodayTypeSupervisionEnable gives for the operating user's current supervisions, that
     * day and the target type. For example, choosing Monday and Friday gives keys 1 and 5.
     */
    private void copySv() {
        final CopySv cpSv = new CopySv();
        cpSv.setFrom_type(mType);
        cpSv.setTo_type(mChooseType);
        cpSv.setFrom(mWeek);
        Iterator<Integer> iterator = mChooseDayList.iterator();
        // This local list shadows the ListView field of the same name for the rest of the method.
        ArrayList<Integer> list = new ArrayList<>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        cpSv.setTo(list);

        HashMap<Integer, Boolean> hashMap = new HashMap<>();
        List<Supervision> listSupervisions = SunflowerApplication.getInstance().getOperatingUser().getmUserSupervision();
        for (int i = 0; i < list.size(); i++) {
            Boolean enable = ExUtils.TodayTypeSupervisionEnable(listSupervisions, list.get(i), mChooseType);
            hashMap.put(list.get(i), enable);
        }

        cpSv.setEnable(hashMap);
        ClientHttpService.getChildControlService().copyChildSupervision(id, cpSv, new copySvsCallback());
    }

    private void initView() {
        View title = findViewById(R.id.title);
        ((TextView) title).setText(getString(R.string.copy_choose));
        View back = findViewById(R.id.back);
        ((TextView) back).setText(getString(R.string.cancel));
        View other = findViewById(R.id.other);
        other.setVisibility(View.VISIBLE);
        ((TextView) other).setText(getString(R.string.save));
        list = (ListView) findViewById(R.id.day_list);
        // Rows come from the week_days array resource; row position p stands for weekday p + 1
        // everywhere else in this class.
        String[] days = getResources().getStringArray(R.array.week_days);
        adapter = new DayListAdapter(Arrays.asList(days));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    /**
     * Shows two tabs, normal and special day, and preselects the one matching the source type; any
     * other type leaves the selector's own default index. The target type starts equal to the
     * source type.
     */
    private void setSelector(String type) {
        SelectorHorizontal selector = ((SelectorHorizontal) findViewById(R.id.contactsSelector));
        selector.setNames(Arrays.asList(getString(R.string.normal_day), getString(R.string.special_day)));
        if (type.equals("time_segment_term")) {
            selector.setDefaultIndex(0);
        } else if (type.equals("time_segment_holiday")) {
            selector.setDefaultIndex(1);
        }
        selector.initView(this);

        this.mChooseType = type;
        selector.setOnSelectorHorizontalListener(new SelectorHorizontal.OnSelectorHorizontalListener() {
            @Override
            public void onClick(int index) {
                // Switching tabs clears all checked days first, so days picked under one target
                // type are never sent with the other; an index other than 0 or 1 leaves
                // mChooseType unchanged.
                clearChooseStates();
                switch (index) {
                    case 0:
                        mChooseType = "time_segment_term";
                        break;

                    case 1:
                        mChooseType = "time_segment_holiday";
                        break;
                }
            }
        });
    }

    /**
     * Resets the holders of the rows currently on screen and empties mChooseDayList; because
     * getView rebuilds each row's state from the set, the next redraw shows every row unchecked.
     */
    private void clearChooseStates() {
        int num = list.getChildCount();
        for (int i = 0; i < num; i++) {
            View child = list.getChildAt(i);
            DayListAdapter.ViewHolder holder = (DayListAdapter.ViewHolder) child.getTag();
            if (holder != null) {
                holder.enable = false;
                adapter.notifyDataSetChanged();
            }
        }
        mChooseDayList.clear();
    }

    /**
     * A reply whose result isn't "success" only closes the wait dialog. On success the wait dialog
     * is shown again while the operating user's supervisions are flagged for update and reloaded;
     * GetUserSupervisionsCallback closes that dialog.
     */
    class copySvsCallback extends NetworkHandler<ResultResponse> {
        public void success(ResultResponse resultResponse, Response response) {
            dismissDialog();
            if ("success".equals(resultResponse.getResult())) {
                showBlankWaitDialog();
                mUser = SunflowerApplication.getInstance().getOperatingUser();
                SunflowerApplication.getInstance().setUpdateSupervision(mUser.getId(), true);
                GetUserSupervisionsCallback callback = new GetUserSupervisionsCallback();
                mUser.setNetworkCallback(callback);
                mUser.getUserSupervision();
            }
        }

        public void failure(RetrofitError error) {
            dismissDialog();
            CommonUtils.networkCommonOnfailure(mContext, error);
        }
    }

    /**
     * Replaces, in the operating user's in-memory supervisions, every entry for day mWeek of type
     * mType with the entries the server returned, then persists the merged list on a new thread.
     * The stored dialog, whose button closes the screen, appears even when the reply carries no
     * supervisions.
     */
    class copySupervisionsCallback extends NetworkHandler<SupervisionListResponse> {

        public copySupervisionsCallback() {
        }

        @Override
        public void success(SupervisionListResponse supervisionListResponse, Response response) {
            dismissDialog();
            List<Supervision> supervisions = supervisionListResponse.getSupervisions();
            if (supervisions != null) {
                final List<Supervision> list = SunflowerApplication.getInstance().getOperatingUser().getmUserSupervision();

                //遍历list列表，并将特定day的分时设置进行删除
                Iterator<Supervision> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Supervision supervision = iterator.next();
                    if (supervision.getPeriod() == mWeek && mType.equals(supervision.getType())) {
                        iterator.remove();
                    }
                }

                list.addAll(supervisions);

                SunflowerApplication.getInstance().getOperatingUser().setmUserSupervision(list);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SupervisionOpt.getInstance().PersistentSupervisionList(list, id);
                    }
                }).start();
            }

            showNetworkErrorDialog(getString(R.string.store_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        @Override
        public void failure(RetrofitError error) {
            dismissDialog();
            CommonUtils.networkCommonOnfailure(mContext, error);
        }
    }

    /**
     * Row check state is read from mChooseDayList; each ViewHolder mirrors it for its current row.
     */
    class DayListAdapter extends BaseAdapter {
        private List<String> stringList;
        /**
         * setChoosePosition compares against lastPosition to decide whether to redraw; getView
         * reads neither field.
         */
        private int choosePosition = -1;// 选中位置
        private int lastPosition = -1;

        public DayListAdapter(List<String> dayList) {
            stringList = dayList;
        }

        @Override
        public int getCount() {
            return stringList.size();
        }

        @Override
        public Object getItem(int position) {
            return stringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in its tag, so child views are looked up only
            // when a row is first inflated.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = View.inflate(DayChooseActivity.this, R.layout.app_list_item, null);
                viewHolder.app_name = ((TextView) convertView.findViewById(R.id.app_name));
                viewHolder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
                viewHolder.app_enable = (ImageView) convertView.findViewById(R.id.enable);
                convertView.setTag(viewHolder);
            }
            String item = stringList.get(position);

            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // The state is recomputed from the set on every bind, because a recycled holder may
            // still carry the checked state of a different day.
            viewHolder.enable = mChooseDayList.contains(position + 1);
            viewHolder.app_icon.setVisibility(View.GONE);
            viewHolder.app_name.setText(item);
            if (viewHolder.enable) {
                viewHolder.app_enable.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check mark's space in the row layout
                // whether the day is checked or not.
                viewHolder.app_enable.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }


        public void setLastPosition(int lastPosition) {
            this.lastPosition = lastPosition;
        }

        /**
         * 设置选中
         * @param choosePosition
         */
        public void setChoosePosition(int choosePosition) {
            // Stores the position and redraws only when it differs from lastPosition as last given
            // to setLastPosition.
            this.choosePosition = choosePosition;
            if (choosePosition != lastPosition) {
                notifyDataSetChanged();
            }
        }

        public class ViewHolder {
            TextView app_name;
            String icon_url;
            ImageView app_icon;
            ImageView app_enable;
            /**
             * Mirrors whether this row's day is in mChooseDayList; getView, onItemClick and
             * clearChooseStates all write it.
             */
            boolean enable = false;

            public ImageView getEnableImage() {
                return app_enable;
            }
        }
    }

    /**
     * Handles the reload that follows a successful copy. On success it writes the returned list to
     * storage on a new thread, but only while both an operating user and mUser exist. It then
     * clears the update flag for mUser and shows a success dialog whose button closes the screen.
     */
    class GetUserSupervisionsCallback implements NetworkFeedCallback<SupervisionListResponse> {
        public GetUserSupervisionsCallback() {

        }

        public void success(SupervisionListResponse visionList, Response response) {
            dismissDialog();
            if (SunflowerApplication.getInstance().getOperatingUser() != null) {
                final List<Supervision> list = visionList.getSupervisions();
                if (mUser != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SupervisionOpt.getInstance().PersistentSupervisionList(list, mUser.getId());
                        }
                    }).start();
                }
            }
            SunflowerApplication.getInstance().setUpdateSupervision(mUser.getId(), false);
            showNetworkErrorDialog(getString(R.string.success), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        /**
         * On failure the user can either retry, which shows the wait dialog and reloads with a
         * fresh callback, or return to MainActivity. The clear-top and single-top flags close any
         * activities above an existing MainActivity and reuse that instance.
         */
        public void failure(RetrofitError error) {
            dismissDialog();
            showAlertDialog(R.string.reacquire_supervisions_info, R.string.prompt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        showBlankWaitDialog();
                        mUser = SunflowerApplication.getInstance().getOperatingUser();
                        GetUserSupervisionsCallback callback = new GetUserSupervisionsCallback();
                        mUser.setNetworkCallback(callback);
                        mUser.getUserSupervision();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        DayChooseActivity.this.startActivity(new Intent(DayChooseActivity.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }
                }
            });
        }
    }
}
