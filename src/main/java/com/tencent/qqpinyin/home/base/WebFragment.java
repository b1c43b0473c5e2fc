package com.tencent.qqpinyin.home.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.qqpinyin.home.model.ScriptCall;
import com.tencent.qqpinyin.home.model.ToastInfo;
import com.tencent.qqpinyin.home.webview.WebViewContainer;
import com.tencent.qqpinyin.home.webview.WebViewFactory;
import com.tencent.qqpinyin.home.webview.WebViewPool;
import com.tencent.qqpinyin.immersionbar.components.BaseImmersionFragment;
import com.tencent.qqpinyin.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A page that shows one web address in a web view placed into {@link #getAgentWebParent()}.
 * Pages that reuse their view ({@link #needReuse()}) take it from a pool shared by all such pages,
 * keyed by address, so it survives the fragment; the others make their own and join the pool's
 * script broadcasts until they are destroyed. A page's JsNotify call (a ScriptCall) is passed on
 * to every other web view; its jsToast call is shown here.
 */
public abstract class WebFragment extends BaseImmersionFragment {

    private static final int POOL_SIZE = 2;
    private static WebViewPool sWebViewPool;

    protected WebViewContainer mWebView;

    protected abstract String getUrl();

    protected abstract ViewGroup getAgentWebParent();

    protected boolean needReuse() {
        return false;
    }

    protected WebViewContainer createWebView() {
        WebViewContainer webViewContainer = new WebViewContainer(getContext());
        webViewContainer.loadUrl(getUrl());
        return webViewContainer;
    }

    private static WebViewPool getPool(Context context) {
        if (sWebViewPool == null) {
            final Context appContext = context.getApplicationContext();
            sWebViewPool = new WebViewPool(new WebViewFactory() {
                @Override
                public WebViewContainer createSgWebView() {
                    return new WebViewContainer(appContext);
                }
            }, POOL_SIZE);
        }
        return sWebViewPool;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (needReuse()) {
            mWebView = getPool(getContext()).acquire(getUrl());
        } else {
            mWebView = createWebView();
            getPool(getContext()).attach(mWebView);
        }
        ViewGroup parent = getAgentWebParent();
        if (parent != null) {
            parent.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Registered once the web view exists: sticky events reach the page's subscribers at once.
        EventBus.getDefault().register(this);
    }

    public WebViewContainer getWebView() {
        return mWebView;
    }

    public void reloadWebView() {
        if (mWebView != null) {
            mWebView.loadUrl(getUrl());
        }
    }

    /** Calls method(params) in every pooled or attached web view. */
    protected void notifyAllWebView(String method, String params) {
        if (sWebViewPool != null) {
            sWebViewPool.callJavascriptOnAll(method, params);
        }
    }

    /** Only the page that sent the call passes it on, so each call goes out once. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onScriptCall(ScriptCall scriptCall) {
        if (mWebView == null || sWebViewPool == null || !TextUtils.equals(scriptCall.getUrl(), mWebView.getUrl())) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(scriptCall);
        sWebViewPool.broadcastToOthers(scriptCall, mWebView);
    }

    /** A page's jsToast call, shown by the page whose web view made it (its URL rides in the call). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToast(ToastInfo toastInfo) {
        if (mWebView == null || !TextUtils.equals(toastInfo.getDisplayText(), mWebView.getUrl())) {
            return;
        }
        Toast toast = ToastUtil.makeText(getContext(), toastInfo.getText(), toastInfo.getDuration());
        toast.setGravity(toastInfo.getGravity(), toastInfo.getOffsetX(), toastInfo.getOffsetY());
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            if (needReuse()) {
                sWebViewPool.recycle(mWebView);
            } else {
                sWebViewPool.detach(mWebView);
            }
            mWebView = null;
        }
    }
}
