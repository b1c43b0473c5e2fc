/*
 * Extends FragmentPagerAdapter to record, by position, each fragment returned from
 * instantiateItem, and to forget it in destroyItem. It also records whatever the pager passes to
 * setPrimaryItem as the current fragment. getExistingFragment returns null for any position not
 * instantiated at the moment.
 */
package com.tencent.qqpinyin.home.widge.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A fragment pager adapter that remembers the fragment made or restored for each position and the
 * one currently shown.
 */
public abstract class FragmentListPageAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private Fragment currentFragment;

    public FragmentListPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reattaches a fragment the FragmentManager already holds for this
        // position or creates one through getItem; either way it is recorded here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Forgotten before the superclass detaches it.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    public Fragment getExistingFragment(int position) {
        return fragments.get(position);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
