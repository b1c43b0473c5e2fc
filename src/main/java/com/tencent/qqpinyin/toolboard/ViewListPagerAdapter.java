/*
 * Pager adapter over a fixed list of views: each page is the view at its position, added to the
 * ViewPager when instantiated and removed when destroyed.
 */
package com.tencent.qqpinyin.toolboard;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

final class ViewListPagerAdapter extends PagerAdapter {
	private List<View> views;

	// 构造函数
	public ViewListPagerAdapter(List<View> views) {
		this.views = views;
	}

	// 这个方法用来显示指定位置的页卡
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	// 返回要滑动的VIew的个数
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	// 销毁view对象
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
