/*
 * Keeps an indicator and a ViewPager in step in both directions. The constructor hooks a click
 * listener into the indicator and a page change listener into the pager: taps go through
 * setCurrentItem to the pager, and the pager's scroll offsets, scroll state and selections are
 * passed on to the indicator. selectTab is where the indicator's selection moves and the page
 * change listener is told. setAdapter gives both sides the same adapter and stores a back
 * reference to the helper in it, so the adapter's notifyDataChanged can refresh the tabs as well.
 */
package com.tencent.qqpinyin.skinstore.widge.indicator;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.skinstore.widge.indicator.viewpager.SViewPager;

/**
 * Binds an indicator to a ViewPager: the adapter supplies both the tab views and the page
 * fragments, tapping a tab turns the pager to it, and turning the pager moves the indicator.
 */
public class IndicatorPagerHelper {

    private final Indicator indicator;
    private final ViewPager viewPager;
    private IndicatorPagerAdapter adapter;
    private OnIndicatorPageChangeListener pageChangeListener;
    private OnIndicatorItemClickListener itemClickListener;

    public IndicatorPagerHelper(Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnIndicatorItemClickListener(new OnIndicatorItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The caller's click listener sees the tap before the page turns.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
                // Tapping the tab that is already selected still calls setCurrentItem; the check
                // there keeps selectTab from running twice for one tap.
                setCurrentItem(position, isSmoothScroll());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                IndicatorPagerHelper.this.indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach the indicator only through here, and the tab change is always
                // animated.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                IndicatorPagerHelper.this.indicator.onPageScrollStateChanged(state);
            }
        });
    }

    private boolean isSmoothScroll() {
        // A plain ViewPager always scrolls smoothly; an SViewPager jumps while its swiping is off.
        return !(viewPager instanceof SViewPager) || ((SViewPager) viewPager).isSmoothScroll();
    }

    private void selectTab(int position) {
        // pre is read before the selection moves so the listener gets the old index: going from
        // tab 0 to tab 2 reports (view of tab 2, 0, 2). Reselecting the same tab reports nothing.
        int pre = indicator.getCurrentItem();
        indicator.setCurrentItem(position, true);
        if (pre != position && pageChangeListener != null) {
            pageChangeListener.onIndicatorPageChange(indicator.getItemView(position), pre, position);
        }
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        this.adapter = adapter;
        // The back reference is set before the pager and the indicator see the adapter, so
        // getHelper and getIndicator already work while they build pages and tabs.
        adapter.helper = this;
        viewPager.setAdapter(adapter);
        indicator.setAdapter(adapter);
        // The indicator starts at whatever page the pager shows, without animation.
        indicator.setCurrentItem(viewPager.getCurrentItem(), false);
    }

    public IndicatorPagerAdapter getAdapter() {
        return adapter;
    }

    /** Rebuilds both the pages and the tabs after the adapter's data changed. */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            // With no adapter set, only the indicator is rebuilt.
            adapter.notifyDataSetChanged();
        }
        indicator.notifyDataSetChanged();
        // The rebuilt tabs are brought back to the pager's page.
        indicator.setCurrentItem(viewPager.getCurrentItem(), false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // If the pager reports a selection here, selectTab has already run and the check below
        // finds the indicator at item.
        viewPager.setCurrentItem(item, smoothScroll);
        // ViewPager reports no selection for the page it already shows, nor before it has pages.
        if (indicator.getCurrentItem() != item) {
            selectTab(item);
        }
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, isSmoothScroll());
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setPageLimit(int limit) {
        // Pages beyond the limit are destroyed, which removes their fragments in the next
        // committed transaction.
        viewPager.setOffscreenPageLimit(limit);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public OnIndicatorPageChangeListener getOnIndicatorPageChangeListener() {
        return pageChangeListener;
    }

    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnIndicatorPageChangeListener {
        /** itemView is the newly selected tab. */
        void onIndicatorPageChange(View itemView, int preItem, int currentItem);
    }

    public interface OnIndicatorItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Supplies the tab views and the page fragments. Pages are added to the pager's container
     * when shown and removed when they leave the offscreen limit; getItemPosition returning
     * POSITION_NONE makes a data change rebuild every page from getItem.
     */
    public abstract static class IndicatorPagerAdapter extends PagerAdapter {

        private final FragmentManager fragmentManager;
        /**
         * Fragments the pager currently holds, by position; entries are dropped in destroyItem.
         */
        private final SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * Opened lazily by instantiateItem or destroyItem and committed in finishUpdate, so one
         * pager update becomes one commit.
         */
        private FragmentTransaction transaction;
        private Fragment currentFragment;
        /**
         * Set by IndicatorPagerHelper.setAdapter; null until the adapter is bound.
         */
        IndicatorPagerHelper helper;

        public IndicatorPagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public abstract View getTabView(int position, View convertView, ViewGroup container);

        public abstract Fragment getItem(int position);

        /** The page's fragment once the pager has shown it, else null. */
        public Fragment getCachedFragment(int position) {
            return fragments.get(position);
        }

        /** The page's fragment: the one the pager shows, or else the adapter's own; null past the last page. */
        public Fragment getFragment(int position) {
            Fragment fragment = fragments.get(position);
            // With getCount 3, an uncached position 5 gives null, while an uncached position 1
            // gives a fresh getItem(1) that is neither cached nor added to the fragment manager.
            return fragment != null || position >= getCount() ? fragment : getItem(position);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        public IndicatorPagerHelper getHelper() {
            return helper;
        }

        public Indicator getIndicator() {
            return helper == null ? null : helper.getIndicator();
        }

        /** Rebuilds the pages and, once bound, the tabs. */
        public void notifyDataChanged() {
            // An unbound adapter has no tabs to refresh, so only the pages are rebuilt.
            if (helper != null) {
                helper.notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
            // The container id is both the target of every fragment add and part of each fragment
            // tag.
            if (container.getId() == View.NO_ID) {
                throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
            // For container id 7 and position 2 the tag is "indicator:7:2"; a fragment the manager
            // already holds under it is reused rather than added a second time.
            String tag = "indicator:" + container.getId() + ":" + position;
            fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                // Reused and new fragments stay hidden until setPrimaryItem makes one the visible
                // page.
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
                fragments.put(position, fragment);
                return fragment;
            }
            fragment = getItem(position);
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            // The add only runs when finishUpdate commits, so the fragment's view does not exist
            // before then.
            transaction.add(container.getId(), fragment, tag);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.remove((Fragment) object);
            // The cache entry is dropped only if it still holds this fragment, so a different
            // fragment cached at the same position is kept.
            if (fragments.get(position) == object) {
                fragments.remove(position);
            }
            if (currentFragment == object) {
                currentFragment = null;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // Only a change of primary page flips visibility: the old page loses its menu and
            // visible hint, the new one gains them.
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                currentFragment = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // commitNowAllowingStateLoss runs the adds and removes at once, so fragment views
                // exist when the pager matches them in isViewFromObject, and it does not throw
                // after state has been saved.
                transaction.commitNowAllowingStateLoss();
                transaction = null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-instantiate every page on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is matched to its fragment's view, so a fragment whose view is not yet
            // created matches nothing.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved; after a restore, instantiateItem finds surviving fragments by
            // their tags.
            return null;
        }
    }
}
