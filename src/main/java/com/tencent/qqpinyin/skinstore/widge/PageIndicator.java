/*
 * Page indicator type; adds nothing to ViewPager's page-change callbacks.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {


}
