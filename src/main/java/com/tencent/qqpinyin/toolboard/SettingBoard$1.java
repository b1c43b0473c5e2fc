/*
 * Keeps the board's page number and page indicator in step with the pager: each selected position
 * is stored modulo the adapter's page count (with two pages, position 3 stores 1), and the
 * indicator drawable is moved to that page.
 */
package com.tencent.qqpinyin.toolboard;

import android.support.v4.view.ViewPager;

class SettingBoard$1 implements ViewPager.OnPageChangeListener {
    final SettingBoard this$0;

    SettingBoard$1(SettingBoard settingboard) {
        this.this$0 = settingboard;
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public void onPageSelected(int position) {
        this.this$0.mPagePos = position % this.this$0.mAdapter.getCount();
        // The drawable's page is changed while it is detached, and then it is set again as the
        // indicator's background.
        this.this$0.mPageIndex.setBackgroundDrawable(null);
        this.this$0.mSkinPageDrawable.setPagePos(this.this$0.mPagePos);
        this.this$0.mPageIndex.setBackgroundDrawable(this.this$0.mSkinPageDrawable);
    }
}
