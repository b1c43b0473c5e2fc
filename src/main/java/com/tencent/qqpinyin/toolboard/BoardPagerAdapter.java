/*
 * PagerAdapter over a list of prebuilt views, held by reference. Each page object is the View
 * itself, added to the ViewPager on instantiate and removed on destroy. That is why
 * isViewFromObject compares by identity.
 */
package com.tencent.qqpinyin.toolboard;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class BoardPagerAdapter extends PagerAdapter {

	private List mList;

	public BoardPagerAdapter(List list) {

		mList = list;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView((View) mList.get(position));
		return mList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

}
