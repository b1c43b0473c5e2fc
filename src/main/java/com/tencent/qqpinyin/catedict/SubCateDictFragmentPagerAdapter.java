package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Page count and fragments come from the shared SubCateDictPageManager instance, which the activity
 * fills through setDictList before creating this adapter.
 */
public class SubCateDictFragmentPagerAdapter extends FragmentStatePagerAdapter {
    SubCateDictPageManager pageManager = SubCateDictPageManager.getInstance((Context) null);

    public SubCateDictFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageManager.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        return pageManager.createFragment(position);
    }
}
