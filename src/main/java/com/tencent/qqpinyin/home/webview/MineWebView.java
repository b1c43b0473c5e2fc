/*
 * Customizes the WebViewContainer views: the loading view fills the container, the WebView comes
 * from a layout, and the empty view has its own layout and refresh button. That button hides the
 * empty view, shows loading and reloads the stored url. Unlike the base empty view, this one does
 * not consume touches, and it loads about:blank on every call, even when it is already visible.
 * setLoadingTopOffset is a no-op, so the loading view never moves.
 */
package com.tencent.qqpinyin.home.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class MineWebView extends WebViewContainer {

    public MineWebView(Context context) {
        super(context);
    }

    @Override
    protected void initLoadingView(Context context) {
        // Runs from the base constructor, so it may only use base fields. The layout is inflated
        // without a parent, so its root params are dropped and addView applies the FrameLayout
        // defaults.
        loadingView = LayoutInflater.from(context).inflate(R.layout.view_mine_loading, null);
        AutoLayoutScaler.applyScale(loadingView);
        addView(loadingView);
    }

    @Override
    protected WebView createWebView(Context context) {
        // Inflated against this container with attachToRoot false so the layout attributes
        // resolve; initWebView adds it itself, at index 0.
        return (WebView) LayoutInflater.from(context).inflate(R.layout.view_sg_scroll_web_view, this, false);
    }

    @Override
    protected void showEmptyView() {

        // Built once on the first failure and then reused; later calls only make it visible again.
        if (emptyView == null) {

            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_dynamic_mine_empty, this, false);

            emptyView.setVisibility(GONE);

            TextView refresh = (TextView) emptyView.findViewById(R.id.tv_empty_btn);
            AutoLayoutResolver.applyScaled(refresh);

            View tip = emptyView.findViewById(R.id.tv_empty);
            AutoLayoutResolver.applyScaled(tip);

            float radius = AutoLayoutScaler.scaleWidth(15);
            // Two rounded rects of the same colour family, both with a 15-unit radius scaled to
            // screen width, wrapped in a state selector.
            ViewUtils.setBackground(refresh, DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createRoundedRect(0xFF0084FF, radius), DrawableFactory.createRoundedRect(0xFF0076E5, radius)));

            // Repeats the base retry steps because retryLoad is private; loadUrl may show this
            // view again when there is no network.
            refresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (emptyView != null) {
                        emptyView.setVisibility(GONE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(VISIBLE);
                    }
                    loadUrl(url);
                }
            });

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(emptyView, lp);
        }
        emptyView.setVisibility(VISIBLE);

        // Replaces the failed page with about:blank each time, even if the empty view was already
        // showing.
        if (webView != null) webView.loadUrl("about:blank");
    }

    /**
     * Does nothing, so the loading view keeps the position its default params give it.
     */
    @Override
    public void setLoadingTopOffset(int top) {
    }

}
