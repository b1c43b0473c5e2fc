package com.tencent.qqpinyin.immersionbar.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.immersionbar.ImmersionBar;

/**
 * A fragment that sets up the status bar for itself once its activity exists, and again each time
 * it becomes visible to the user. By default the view from {@link #getStatusView()} stands in for
 * the status bar, or the title bar from {@link #getToolbarView()} is moved below it; subclasses
 * override {@link #initImmersionBar()} for other looks.
 */
public abstract class BaseImmersionFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (immersionBarEnabled() && getUserVisibleHint()) {
            initImmersionBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && immersionBarEnabled() && isAdded() && getActivity() != null) {
            initImmersionBar();
        }
    }

    /** Whether this fragment sets up the status bar at all. */
    public boolean immersionBarEnabled() {
        return true;
    }

    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true);
        View statusView = getStatusView();
        if (statusView != null) {
            bar.statusBarView(statusView);
        } else if (getToolbarView() != null) {
            bar.titleBar(getToolbarView());
        }
        bar.init();
    }

    /** A view in the layout that stands in for the status bar, or null. */
    protected View getStatusView() {
        return null;
    }

    /** The title bar to move below the status bar, or null. */
    protected View getToolbarView() {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    public void showToast(String text) {
        if (getActivity() != null && text != null) {
            Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            showToast(getString(resId));
        }
    }
}
