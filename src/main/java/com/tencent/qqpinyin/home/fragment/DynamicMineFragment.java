/*
 * Shows a web page of community posts inside this fragment's layout and keeps it in step with
 * native events. onCreate reads "uid" and registers a receiver that reloads the web view when the
 * posts-info-changed action arrives; onDestroy unregisters it. getUrl picks a per-user posts URL
 * when a uid is present and the general posts URL otherwise. App bar offsets reach this page
 * through a JavaScript call, and follow-state changes go to every web view as a JSON broadcast.
 * Visibility changes show or hide a popup on a MineFragment parent.
 */
package com.tencent.qqpinyin.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.base.WebFragment;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.webview.MineWebView;
import com.tencent.qqpinyin.home.webview.WebViewContainer;

import org.json.JSONObject;

public class DynamicMineFragment extends WebFragment {
    /**
     * Null or empty means the general feed is loaded instead of one user's posts.
     */
    private String userId;
    private ViewGroup webContainer;

    private BroadcastReceiver infoReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("uid");
        }
        IntentFilter filter = new IntentFilter("com.tencent.qqpinyin.posts.DYNAMICM_INFO_CHANGED");
        // The action is checked again inside onReceive, so only this one action triggers a reload.
        infoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.tencent.qqpinyin.posts.DYNAMICM_INFO_CHANGED".equals(intent.getAction())) {
                    reloadWebView();
                }
            }
        };
        // Registered on the activity here and unregistered in onDestroy, so the receiver lives as
        // long as the fragment. getActivity must be non-null at this point.
        getActivity().registerReceiver(infoReceiver, filter);
        // The fragment starts out marked hidden. Through the override below, this also asks a
        // MineFragment parent to hide its popup.
        setUserVisibleHint(false);
    }

    @Override
    protected String getUrl() {
        String postUrl = CommunityUrls.postUrl;
        if (!TextUtils.isEmpty(userId)) {
            // The uid fills the format's placeholder, giving a URL for that one user's posts.
            postUrl = String.format(CommunityUrls.userPostUrlFormat, userId);
        }
        return postUrl;
    }

    @Override
    protected WebViewContainer createWebView() {
        WebViewContainer webViewContainer = new MineWebView(getContext());
        // The page load starts as soon as the container is created.
        webViewContainer.loadUrl(getUrl());
        return webViewContainer;
    }

    /**
     * Does nothing until the web view exists. For example, an offset of -120 sends
     * {"topOffset":-120} to the page's notifyTopOffset function.
     */
    public void onAppBarOffsetChanged(int offset) {
        if (mWebView == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("topOffset", offset);
            mWebView.callJavascript("notifyTopOffset", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the state as {"action":1000,"data":{"uid":…,"followFlag":1 or 0}} and broadcasts it to
     * all web views, not just this one.
     */
    public void updateFollowState(String uid, boolean followed) {
        if (mWebView == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("followFlag", followed ? 1 : 0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", 1000);
            jsonObject.put("data", object);
            notifyAllWebView("clientBroadcastMsg", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ViewGroup getAgentWebParent() {
        // Set in onCreateView, so it is null before the view has been created.
        return webContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dynamic_mine, container, false);
        webContainer = root.findViewById(R.id.fl_dynamic_mine);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof MineFragment) {
            // Reads the stored hint after super has updated it, so the popup follows the latest
            // visibility.
            if (getUserVisibleHint()) {
                ((MineFragment) parent).showDynamicPopupWindow();
            } else {
                ((MineFragment) parent).hideDynamicPopupWindow();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against a detached fragment, where there is no activity to unregister from.
        if (infoReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(infoReceiver);
        }
    }

    @Override
    public boolean immersionBarEnabled() {
        return false;
    }
}
