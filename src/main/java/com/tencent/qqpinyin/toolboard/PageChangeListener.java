/*
 * Keeps the skin board's page indicator in step with the pager by storing the selected dot index
 * and re-attaching the indicator drawable.
 */
package com.tencent.qqpinyin.toolboard;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final SkinSwitchBoard skinBoard;

	PageChangeListener(SkinSwitchBoard _this) {
		skinBoard = _this;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The pager position runs far past the dot count, so the modulo folds it into a dot index;
		// for example, position 4003 with 4 dots gives 3.
		skinBoard.mNowPos = position % skinBoard.mAdapter.getDotCount();
		skinBoard.mPageIndex.setBackgroundDrawable(null);
		skinBoard.mPageIndex.setBackgroundDrawable(skinBoard.mSkinPage);
	}
}
