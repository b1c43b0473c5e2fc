package com.tencent.qqpinyin.home.api.callback;

/**
 * What a parent page fragment offers its child lists: reloading, the tab titles with their counts
 * and the way back to the community page.
 */
public interface HomeFragmentCallback {

    void reload();

    void updateTitle(int index, int count);

    void gotoCommunityWebFragment();

    void resetMineTopView();
}
