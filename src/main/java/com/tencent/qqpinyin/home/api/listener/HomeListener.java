package com.tencent.qqpinyin.home.api.listener;

/**
 * What the home host activity offers the fragments it shows: moving between its tabs, the base
 * mode warning and the storage permission request.
 */
public interface HomeListener {

    /** True when the base mode warning was shown, so the caller stops its action. */
    boolean isShowBaseModeWarmTip();

    void gotoMineFragment(int fromPage);

    void gotoMessageFragment();

    void gotoCommunityWebFragment();

    void hideDynamicPopupWindow();

    /** True when the permission is already granted; otherwise it is requested for resultCode. */
    boolean requestSDCardPermission(int resultCode);
}
