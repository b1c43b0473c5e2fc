package com.tencent.qqpinyin.skinstore.widge.refreshlayout;

import android.content.Context;

/**
 * Settings of a BGARefreshLayout's pull and load-more states: whether loading more is on from
 * the start.
 */
public class RefreshViewHolder {

    private final Context context;
    private final boolean loadingMoreEnabled;

    public RefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        this.context = context;
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    public Context getContext() {
        return context;
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }
}
