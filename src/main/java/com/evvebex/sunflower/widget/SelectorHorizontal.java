/*
 * Builds a row of equal-width text tabs in code and keeps one of them highlighted, reporting taps
 * by tab index. The tab count comes from the XML attribute or setSum, the labels from setNames and
 * the starting tab from setDefaultIndex. All three must be set before initView, which creates the
 * tabs, highlights the default tab and installs the click handlers. Each tab is a LinearLayout
 * whose id is 10000 plus its index, and a tap turns that id back into the index, tells the
 * listener if one is set, and moves the highlight there.
 */
package com.evvebex.sunflower.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvebex.sunflower.R;

import java.util.List;

/**
 * 横向选项卡顶栏组件
 *
 */
public class SelectorHorizontal extends LinearLayout {

    private OnSelectorHorizontalListener mOnSelectorHorizontalListener;

    private Context context;

    private int defaultColorResId;

    private LinearLayout[] mTabs;

    /**
     * Offset for tab ids: tab 2 gets id 10002, and its click handler subtracts this to get 2 back.
     */
    private final int baseId = 10000;

    private final int DEFAULT_FONT_COLOR = Color.parseColor("#5c5c5c");

    private List<String> names;

    private int defaultIndex = 0;

    /**
     * Number of tabs. It sizes mTabs in initView and bounds every loop, so names needs at least
     * this many entries.
     */
    private int sum;

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public SelectorHorizontal(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the XML attributes. With the one-argument constructor, sum stays
     * 0 until setSum is called.
     */
    public SelectorHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        addCustomAttr(context, attrs);

    }

    private void addCustomAttr(Context context, AttributeSet attrs) {

        /**
         * 下面两句就是高效获取自定义属性资源方法
         * 目的就是获取我们在使用自定义view时设置的属性/样式
         */
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectorHorizontal);
        int indexCount = typedArray.getIndexCount();

        for (int i = 0; i < indexCount; i++) {
            // getIndex yields the styleable index of each attribute actually written in XML, so
            // only the attributes present are read. Cases 0 and 1 match their positions in
            // R.styleable.SelectorHorizontal.
            int index = typedArray.getIndex(i);
            switch (index) {
                // 选项卡数量
                case 0:
                    // Falls back to 0, which gives no tabs at all.
                    this.sum = typedArray.getInteger(0, 0);
                    break;

                // 默认文字颜色
                case 1:

                    this.defaultColorResId = typedArray.getColor(1, R.color.contacts_tab_text_color);

                    break;

            }
        }

        /**
         * 获取完value对象 一定要记得回收
         */
        typedArray.recycle();

    }

    /**
     * 必须调用
     */
    public void initView(Context context) {

        this.context = context;

        // The array is sized from the current sum, so changing sum after this call would make the
        // loops over sum disagree with the array length.
        mTabs = new LinearLayout[sum];

        iniRootView();
        addViews(sum, names);
        // Highlighting needs the tabs that addViews just made, and defaultIndex must lie in
        // 0..sum-1 or the array access throws.
        setTabState(defaultIndex);

        setListener();
    }

    private void iniRootView() {
    }

    private void setListener() {
        for (int j = 0; j < sum; j++) {
            mTabs[j].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Turns the id set in addViews back into the tab index; for example, id 10003
                    // gives 3.
                    int index = v.getId() - baseId;
                    if (mOnSelectorHorizontalListener != null) {
                        mOnSelectorHorizontalListener.onClick(index);
                    } else {
                        Log.v("selectorError", "没有设置监听起");
                    }

                    // The highlight moves even when no listener is registered.
                    setTabState(index);
                }
            });
        }

    }

    private void setTabState(int selectIndex) {
        // Every tab is first reset to grey text, a #f2f2f2 background and unselected, and only
        // then is the chosen tab marked. After each call, only selectIndex is highlighted.
        for (int j = 0; j < sum; j++) {

            ((TextView) mTabs[j].getChildAt(0)).setTextColor(getResources().getColor(R.color.contacts_tab_text_color));

            mTabs[j].setBackgroundColor(Color.parseColor("#f2f2f2"));

            if (mTabs[j].isSelected()) {
                mTabs[j].setSelected(false);
            }
        }

        ((TextView) mTabs[selectIndex].getChildAt(0)).setTextColor(Color.parseColor("#f9542e"));

        mTabs[selectIndex].setBackgroundColor(Color.parseColor("#ffffff"));

        mTabs[selectIndex].setSelected(true);
    }

    private void addViews(int sum, List name) {

        Resources rs = getResources();
        DisplayMetrics dm = rs.getDisplayMetrics();

        for (int i = 0; i < sum; i++) {

            TextView textView = new TextView(context);

            String bgValue = "#f2f2f2";


            textView.setGravity(Gravity.CENTER);

            textView.setText("" + name.get(i));
            textView.setTextColor(rs.getColor(R.color.contacts_tab_text_color));

            float textSize = rs.getDimension(R.dimen.common_item_text_right_textsize);

            // getDimension returns pixels, so dividing by scaledDensity converts back to sp for
            // COMPLEX_UNIT_SP. For example, 42 px at scaledDensity 3 becomes 14 sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    textSize / dm.scaledDensity);

            textView.setVisibility(VISIBLE);

            // 文本的样式
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1.0f);

            LinearLayout rootLayout = new LinearLayout(context);

            // A width of 0 with weight 1 gives every tab an equal share of the row.
            LayoutParams rootParam = new LayoutParams(0,
                    LayoutParams.MATCH_PARENT);
            rootParam.weight = 1.0f;

            // With two or more tabs, only the last one starts white and the others stay #f2f2f2.
            // setTabState repaints every background right after this anyway.
            if (i == 0) {
                bgValue = "#f2f2f2";

            } else if (i == sum - 1) {
                bgValue = "#ffffff";
            }


            rootLayout.setBackgroundColor(Color.parseColor(bgValue));
            rootLayout.setId(i + baseId);
            rootLayout.setGravity(Gravity.CENTER);

            this.addView(rootLayout, rootParam);

            // The text view mirrors its container's selected and pressed state.
            textView.setDuplicateParentStateEnabled(true);

            rootLayout.addView(textView, params);

            // 容器的状态跟随父布局
            rootLayout.setDuplicateParentStateEnabled(true);

            // The stored view is the container, and setTabState relies on the TextView being its
            // child 0.
            mTabs[i] = rootLayout;

        }
    }

    public void setOnSelectorHorizontalListener(OnSelectorHorizontalListener onSelectorHorizontalListener) {

        this.mOnSelectorHorizontalListener = onSelectorHorizontalListener;
    }

    public interface OnSelectorHorizontalListener {
        void onClick(int which);

    }

}
