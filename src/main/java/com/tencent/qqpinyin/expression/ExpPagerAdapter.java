/*
 * Feeds a ViewPager from a held list of page views, each page's key being the view itself; every
 * list change calls notifyDataSetChanged so the pager rebuilds.
 */
package com.tencent.qqpinyin.expression;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ExpPagerAdapter
  extends PagerAdapter
{
  private List<View> views = new ArrayList();
  private int selectedIndex = -1;
  
  public final void setViews(List<View> viewList) {
    // A null or empty list keeps the current pages, yet the pager is still notified.
    if ((viewList != null) && (!viewList.isEmpty())) {
      this.views.clear();
      this.views.addAll(viewList);
    }
    notifyDataSetChanged();
  }
  
  public final void clearViews()
  {
    this.selectedIndex = -1;
    this.views.clear();
    notifyDataSetChanged();
  }
  
  public final void setSelectedIndex(int index) {
    this.selectedIndex = index;
  }
  
  public Object instantiateItem(View container, int position)
  {
    View v = null;
    try {
      v = (View)this.views.get(position);
      // A view can have only one parent, so its earlier parent is emptied before the pager adds
      // it.
      ViewGroup parent = (ViewGroup)v.getParent();
      if (parent != null)
        parent.removeAllViews();
      ((ViewPager)container).addView(v);
    } catch (ArrayIndexOutOfBoundsException AIOOBE) {
      AIOOBE.printStackTrace();
      v = null;
    }
    return v;
  }
  
  public int getCount()
  {
    return this.views.size();
  }
  
  /**
   * Matches because instantiateItem returns the page view itself as its key.
   */
  public boolean isViewFromObject(View container, Object object)
  {
    return container == object;
  }
  
  public void destroyItem(View container, int position, Object key)
  {
    ((ViewPager)container).removeView((View)key);
  }
  
  public int getItemPosition(Object object)
  {
    // -2 is PagerAdapter.POSITION_NONE, so pages are re-created after each notifyDataSetChanged.
    return -2;
  }
}
