/*
 * Setters through which a pull-to-refresh loading layout lets callers change its pull, release,
 * refreshing and last-updated labels, loading drawable and text typeface.
 */
package com.evvebex.sunflower.view.pull_to_refresh_listview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 显示和隐藏刷新布局的元素的接口
 * 
 */
public interface ILoadingLayout
{

	public void setPullLabel(CharSequence pullLabel);
	
	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable imageDrawable);

	public void setTextTypeface(Typeface tf);

}
