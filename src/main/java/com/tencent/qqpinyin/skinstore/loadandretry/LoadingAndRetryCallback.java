/*
 * Describes which loading, retry and empty views a LoadingAndRetryManager installs: each state
 * comes from a layout resource id or a ready-made View, and a subclass overrides only the states
 * it needs, plus the required retry hook.
 */
package com.tencent.qqpinyin.skinstore.loadandretry;

import android.view.View;

/**
 * 不必全部覆盖●^●
 */
public abstract class LoadingAndRetryCallback {

    /**
     * A state counts as supplied when its layout id is non-zero or its view method returns
     * non-null; the manager then prefers the id.
     */
    public boolean hasLoadingView(){
        return loadingLayoutId() != 0 || loadingView() != null;
    }

    public boolean hasRetryView(){
        return retryLayoutId() != 0 || retryView() != null;
    }

    public boolean hasEmptyView(){
        return emptyLayoutId() != 0 || emptyView() != null;
    }

    public int loadingLayoutId(){ return 0; }
    public void onLoadingViewCreated(View loadingView){}

    public int retryLayoutId(){ return 0; }
    /**
     * Called once by the manager with the retry view, which is null when neither this callback nor
     * a default layout supplied one.
     */
    public abstract void onRetryViewCreated(View retryView);

    public int emptyLayoutId() { return 0; }
    public void onEmptyViewCreated(View emptyView) {}

    /**
     * Ids of TextViews inside the retry and empty views that receive messages; 0 leaves their text
     * unchanged.
     */
    public int retryTextResId(){ return 0; }
    public int emptyTextResId(){ return 0; }

    public View loadingView(){ return null;}
    public View retryView(){ return null;}
    public View emptyView(){ return null;}
}
