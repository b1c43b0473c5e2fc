/*
 * Shows a fixed list of prebuilt Views as ViewPager pages. instantiateItem adds the view at a
 * position and returns that same view as the page key, so isViewFromObject matches by identity and
 * destroyItem removes it; list elements must be Views.
 */
package com.tencent.qqpinyin.toolboard;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class SettingBoardAdapter extends PagerAdapter {
	private List mList;

	public SettingBoardAdapter(List list) {
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View)mList.get(position));
		return mList.get(position);
	}
}
