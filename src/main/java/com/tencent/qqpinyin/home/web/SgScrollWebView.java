/*
 * Replaces the parent's loading view, web view and empty view with variants built from other
 * layouts. The parent's lazy creation of the web view, its clients and its loading and reload flow
 * stay as they are. The parent's constructors call setupLoadingView, so the override here runs
 * during construction.
 */
package com.tencent.qqpinyin.home.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.widge.skin.style.ViewStyler;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.DrawableUtil;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;

public class SgScrollWebView extends SgWebView {

    public SgScrollWebView(Context context) {
        super(context);
    }

    public SgScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SgScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SgScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setupLoadingView(Context context) {
        // Inflated with no parent, so addView gives it the frame's default layout params, not the
        // centered wrap-content params the parent uses; it is added before the web view, which the
        // parent later inserts at index 0.
        loadingView = LayoutInflater.from(context).inflate(R.layout.view_mine_loading, null);
        AutoLayoutResolver.applyScaled(loadingView);
        addView(loadingView);
    }

    @Override
    protected WebView createWebView(Context context) {
        // Inflating against this frame with attachToRoot false takes the layout params from the
        // layout file but leaves the view detached; the parent's initWebView configures it and
        // adds it at index 0.
        return (WebView) LayoutInflater.from(context).inflate(R.layout.view_sg_scroll_web_view, this, false);
    }

    @Override
    public void setLoadingOffset(int offset) {
        // The loading view keeps its own layout here.
    }

    @Override
    protected void showEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_dynamic_mine_empty, this, false);
            emptyView.setVisibility(View.GONE);
            TextView btnReload = (TextView) emptyView.findViewById(R.id.tv_empty_btn);
            ViewStyler.applyStyle(btnReload);
            ViewStyler.applyStyle((View) emptyView.findViewById(R.id.tv_empty));
            int btnRadius = DensityUtils.dpToPx(15.0F);
            ViewUtils.setBackground(btnReload, DrawableUtil.createStateList(DrawableUtil.createRoundRect(0xFF0084FF, btnRadius), DrawableUtil.createRoundRect(0xFF0076E5, btnRadius)));
            // The handler repeats the steps of the parent's reloadFromEmpty, which is private
            // there: hide the empty view, show the loading view, then reload the stored url.
            btnReload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    loadUrl(url);
                }
            });
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(emptyView, lp);
        }
        // Unlike the parent, this shows the view and blanks the web view on every call, not only
        // when the empty view was hidden; no touch listener is set on the empty view here.
        emptyView.setVisibility(View.VISIBLE);
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
    }
}
