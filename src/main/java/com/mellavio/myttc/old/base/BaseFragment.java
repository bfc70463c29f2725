/*
 * Lets fragments reach the host BaseActivity's toolbar and show banner ads in their own view.
 */
package com.mellavio.myttc.old.base;

import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * A screen part shown inside a BaseActivity, sharing its toolbar.
 */
public class BaseFragment extends Fragment {
    public Toolbar getToolbar() {
        return ((BaseActivity) getActivity()).getToolbar();
    }

    public void setToolbarTitle(String title, String subtitle) {
        getToolbar().setTitle(title);
        getToolbar().setSubtitle(subtitle);
    }

    public void loadAd(int adUnitRes) {
        // The fragment's root view is the parent, so call this after onCreateView has returned it.
        BaseActivity.showAd((ViewGroup) getView(), adUnitRes);
    }
}
