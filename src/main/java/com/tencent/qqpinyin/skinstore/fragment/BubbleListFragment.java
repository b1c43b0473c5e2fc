/*
 * Lazily loaded page that hosts the bubble list. initViews inflates the layout and keeps its
 * BubbleListViewContainer, initData hands the container this fragment as its listener, and each
 * time the page becomes visible to the user a pingback event is logged.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseLazyFrament;
import com.tencent.qqpinyin.skinstore.view.BubbleListViewContainer;

public class BubbleListFragment extends BaseLazyFrament implements BubbleListViewContainer.Listener {
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bubble_list, container, false);
        listContainer = (BubbleListViewContainer) $(view, R.id.bubble_list_root);
        return view;
    }

    @Override
    protected void initData() {
        // listContainer is assigned only in initViews, so this call depends on initViews having
        // run first.
        listContainer.setup(this);
    }

    BubbleListViewContainer listContainer;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the stored hint after super rather than the parameter; hidden pages log nothing.
        if (!getUserVisibleHint()) return;
        CClassPingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("c191");
    }
}
