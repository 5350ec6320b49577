package com.evvebex.sunflower.view.pull_to_refresh_listview;

import android.view.View;

/**
 * Allows access to certain methods from a View
 * 
 */
public interface EmptyViewMethodAccessor {
	
	/**
	 * Calls the View.setEmptyView() method.
	 * 
	 * @param emptyView - Empty View to Set.
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls the View.setEmptyViewInternal() method, which is a way to set the
	 * Empty View without getting the onChanged() events of
	 * setAdapter(Adapter).
	 * 
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);
	
}
