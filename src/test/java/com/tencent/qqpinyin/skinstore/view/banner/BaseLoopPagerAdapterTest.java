/*
 * Subclasses BaseLoopPagerAdapter with no data and checks that getCount is 0. It also checks that
 * starting and then stopping auto scroll completes without an exception.
 */
package com.tencent.qqpinyin.skinstore.view.banner;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLoopPagerAdapterTest {

    @Test
    public void newAdapterHasNoPagesAndCanStartAutoScroll() {
        // Every override is minimal: no data, page views returned unchanged and null items, so
        // only the base class logic runs.
        BaseLoopPagerAdapter<String> adapter = new BaseLoopPagerAdapter<String>() {
            @Override
            public int getDataCount() {
                return 0;
            }

            @Override
            public View getPageView(int position, View convertView, ViewGroup parent) {
                return convertView;
            }

            @Override
            public void onLoopPageSelected(int position) {
            }

            @Override
            public String getItem(int position) {
                return null;
            }
        };
        assertEquals(0, adapter.getCount());
        // Called with no ViewPager attached; the test passes as long as neither call throws.
        adapter.startAutoScroll();
        adapter.stopAutoScroll();
    }
}
