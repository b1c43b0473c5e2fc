/*
 * Web fragment that loads the URL given under "url" in its arguments. The inflated root
 * FrameLayout itself serves as the web view's parent.
 */
package com.tencent.qqpinyin.home.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.base.WebFragment;

@RouterSchema("home/SubWebFragment")
public class SubWebFragment extends WebFragment{

    private String mUrl;
    private FrameLayout mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Left null when the fragment has no arguments, and getUrl then returns null.
            mUrl = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_sub_web, container, false);
        return mRootView;
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected ViewGroup getAgentWebParent() {
        return mRootView;
    }
}
