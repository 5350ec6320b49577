/*
 * Host callbacks through which a fragment reports entering or exiting.
 */
package com.evvebex.sunflower.fragment;

import android.support.v4.app.Fragment;

public interface FragmentMangeInterface {
	public void onExitFragment(Fragment v);
	
	public void onEnterFragment(Fragment v);
}
