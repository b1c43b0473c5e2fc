/*
 * Web fragment that gives WebFragment a status-bar view, the community home URL and the container
 * that holds the web view. onCreate reads a "key_to" argument; on resume, the value "isFromLogin"
 * triggers a one-time phone-binding check. EventBus subscribers react to a sticky ThemeName by
 * loading the home URL with the name appended. ThemeSlotB and sticky ThemeSlotE events make calls
 * into the page's JavaScript.
 */
package com.tencent.qqpinyin.home.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginCallback;
import com.tencent.qqpinyin.home.base.WebFragment;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.event.ThemeSlotB;
import com.tencent.qqpinyin.home.event.ThemeSlotE;
import com.tencent.qqpinyin.home.event.ThemeName;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.webview.WebViewContainer;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RouterSchema("home/communityfragment")
public class CommunityWebFragment extends WebFragment{

    private String mTo;
    private ViewGroup mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to empty when the fragment has no arguments.
        mTo = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTo = bundle.getString("key_to");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_web, container, false);
        // Assigned here and returned by getAgentWebParent, so that parent exists only after
        // onCreateView.
        mRootView = view.findViewById(R.id.community_web_container);
        return view;
    }

    @Override
    protected View getStatusView() {
        return $(getView(), R.id.status_bar_view);
    }

    @Override
    protected String getUrl() {
        return CommunityUrls.homeUrl;
    }

    @Override
    protected ViewGroup getAgentWebParent() {
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("CommunityWebFragment", "onResume mTo:" + mTo);
        if (!TextUtils.isEmpty(mTo)) {
            if (mTo.equals("isFromLogin")) {
                // Cleared before the binding check so later resumes do not repeat it.
                mTo = "";
                boolean isBindPhone = RemoteServiceProxy.getInstance(getContext()).isBindPhone();
                if (!isBindPhone) {
                    PingbackLogger.getInstance(getContext()).log("b802");
                    // Starts binding only when no phone is bound and logs the attempt; a
                    // successful bind logs a second event, and a failure is ignored.
                    AccountApi.Holder.getInstance(getContext()).bind(1, new LoginCallback() {
                        @Override
                        public void onBindSuccess() {
                            PingbackLogger.getInstance(getContext()).log("b803");
                        }

                        @Override
                        public void onBindFail(int errCode, String extra) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFragmentEvent(ThemeName event) {
        WebViewContainer webViewContainer = getWebView();
        if (webViewContainer != null) {
            if (event != null && !TextUtils.isEmpty(event.getName())) {
                // The name is appended straight onto the home URL with no separator, so name "x"
                // loads homeUrl + "x".
                webViewContainer.loadUrl(getUrl() + event.getName());
            }
        }
        // Removed even when the web view is null or the name is empty, so each sticky event is
        // handled only once.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityButtonClickEvent(ThemeSlotB event) {
        // Asks the loaded page to reload its data through JavaScript.
        mWebView.callJavascript("reloadData", "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHomeCreateEvent(ThemeSlotE event) {
        mWebView.callJavascript("notifyClientCreate", "");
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
