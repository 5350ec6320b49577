package com.evvebex.sunflower.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the fragments hosted by MainActivity. They use only Fragment's own API.
 */
public class BaseFragment extends Fragment {
}
