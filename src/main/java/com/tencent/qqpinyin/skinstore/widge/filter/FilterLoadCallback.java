package com.tencent.qqpinyin.skinstore.widge.filter;

/**
 * Told when GPUImageView has loaded an image and shown it with the current filter.
 */
public interface FilterLoadCallback {
    void onComplete();
}
