package com.tencent.qqpinyin.skinstore.fragment.callback;

/**
 * Implemented by the home screen so that its pages can bring the skin store tab to the front.
 */
public interface HomeTabCallback {
    void showSkinStoreTab();
}
