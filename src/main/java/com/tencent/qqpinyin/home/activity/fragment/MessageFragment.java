/*
 * Web fragment that loads the community message URL into the fl_content container under a
 * status-bar view. Every HomeFragmentCallback method it implements has an empty body, so those
 * calls do nothing. Its one EventBus subscriber takes the sticky ThemeSlotE event, notifies the
 * page through JavaScript and then removes the sticky copy.
 */
package com.tencent.qqpinyin.home.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
import com.tencent.qqpinyin.home.base.WebFragment;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.event.ThemeSlotE;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RouterSchema("home/MessageFragment")
public class MessageFragment extends WebFragment implements HomeFragmentCallback {

    private FrameLayout mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mRootView = view.findViewById(R.id.fl_content);
        return view;
    }

    @Override
    protected View getStatusView() {
        return $(getView(), R.id.status_bar_view);
    }

    @Override
    protected String getUrl() {
        return CommunityUrls.messageUrl;
    }

    @Override
    protected ViewGroup getAgentWebParent() {
        return mRootView;
    }

    @Override
    public void gotoCommunityWebFragment() {
    }

    @Override
    public void updateTitle(int scroll, int fallColor) {
    }

    public void changeTextState(boolean visible, int color) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void resetMineTopView() {
    }

    /**
     * Priority 1 is above EventBus's default of 0, so on a post this subscriber runs ahead of
     * default-priority ones in the same thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onHomeCreateEvent(ThemeSlotE event) {
        mWebView.callJavascript("notifyClientCreate", "");
        // Removing the sticky copy stops subscribers that register later from receiving this event
        // on registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Always returns false, whatever the request code.
     */
    public boolean requestSDCardPermission(int requestCode) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reload() {
    }

    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    @Override
    protected boolean needReuse() {
        return true;
    }
}
