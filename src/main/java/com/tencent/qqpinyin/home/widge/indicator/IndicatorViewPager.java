/*
 * Keeps a ViewPager and an IndicatorView in step in both directions. The constructor wires two
 * listeners: choosing an indicator item moves the pager, and page selection and scrolling in the
 * pager are forwarded to the indicator and then to an optional OnPageSelectedListener. Content
 * comes from an AdapterProvider, which supplies one adapter for the pager and one for the
 * indicator. setAdapter must run before setCurrentItem, because setCurrentItem calls into the
 * stored provider. FragmentAdapter is a provider that builds fragment pages and can report a
 * looped page count that wraps back onto the real pages.
 */
package com.tencent.qqpinyin.home.widge.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.skinstore.widge.indicator.viewpager.SViewPager;

public class IndicatorViewPager {

    protected IndicatorView indicator;
    protected ViewPager viewPager;
    protected OnPageSelectedListener pageChangeListener;

    private AdapterProvider adapter;
    /**
     * Used for indicator-driven moves only when the pager is not an SViewPager; it starts true.
     */
    private boolean smoothScroll = true;

    /**
     * Subclasses supply the real page count, a fragment per real position and an indicator view
     * per real position. The wrapped pager adapter and the indicator adapter both read from these
     * methods.
     */
    public abstract static class FragmentAdapter extends PagerAdapterBase {

        private FragmentListPageAdapter fragmentAdapter;

        /**
         * When true, the pager reports a very large count and every position wraps onto a real
         * page through toRealPosition.
         */
        private boolean infiniteLoop;

        public abstract int getRealCount();

        /**
         * Returned as the pager adapter's item position. -1 equals
         * PagerAdapter.POSITION_UNCHANGED, so existing fragments keep their place unless a
         * subclass overrides this.
         */
        public int getItemPosition2(Object o) { return -1; }

        public abstract View getView(int position, View contentView ,ViewGroup container);

        public abstract Fragment createFragment(int position);

        /**
         * Maps a pager position to a real page; for example, position 7 with three real pages
         * gives 1. Without looping, positions are already below the count and come back unchanged.
         */
        @Override
        int toRealPosition(int position) {
            return position % getRealCount();
        }

        /**
         * The indicator is sized by the real count, so it shows one item per real page even when
         * the pager loops.
         */
        private IndicatorView.ItemAdapter itemAdapter = new IndicatorView.ItemAdapter() {

            @Override
            public int getCount() {
                return getRealCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return FragmentAdapter.this.getView(position, convertView, parent);
            }
        };

        /**
         * Fraction of the pager width that a page takes; 1 means a full-width page.
         */
        public float getRealPageWidth(int position) {
            return 1f;
        }

        public Fragment getFragmentAt(int position) {
            return fragmentAdapter.getExistingFragment(position);
        }

        public Fragment getCurrentFragment() {
            return fragmentAdapter.getCurrentFragment();
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return fragmentAdapter;
        }

        @Override
        public IndicatorView.ItemAdapter getItemAdapter() {
            return itemAdapter;
        }

        public FragmentAdapter(FragmentManager fm) {
            fragmentAdapter = new FragmentListPageAdapter(fm) {

                @Override
                public int getCount() {
                    // With no real pages the count is 0, so the pager requests no items and
                    // toRealPosition is not reached with a zero divisor.
                    if (getRealCount() == 0) {
                        return 0;
                    }
                    // In loop mode the pager sees Integer.MAX_VALUE - 100 pages, each mapped back
                    // to a real one.
                    return infiniteLoop ? Integer.MAX_VALUE - 100 : getRealCount();
                }

                @Override
                public Fragment getItem(int position) {
                    return createFragment(toRealPosition(position));
                }

                @Override
                public float getPageWidth(int position) {
                    return getRealPageWidth(toRealPosition(position));
                }

                @Override
                public int getItemPosition(Object object) {
                    return getItemPosition2(object);
                }
            };



        }


    }

    /**
     * Both fields are assigned before the listeners are set up, because both listeners read
     * viewPager and indicator.
     */
    public IndicatorViewPager(IndicatorView indicator, ViewPager pager, boolean itemClickable) {
        this.indicator = indicator;
        this.viewPager = pager;
        this.indicator.setItemClickable(itemClickable);
        setupIndicatorListener();
        setupPageListener();
    }

    public IndicatorViewPager(IndicatorView indicator, ViewPager pager) {
        this(indicator, pager, true);
    }

    protected void setupIndicatorListener() {

        indicator.setOnItemSelectListener(new IndicatorView.OnItemSelectListener() {

            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // An SViewPager's own smooth-scroll setting takes precedence over this class's
                // flag.
                if (viewPager instanceof SViewPager) {
                    viewPager.setCurrentItem(select, ((SViewPager) viewPager).isSmoothScroll());
                } else {
                    viewPager.setCurrentItem(select, smoothScroll);
                }

            }
        });
    }

    protected void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The indicator is moved before the callback runs, so getPreSelectItem is read
                // after the selection has changed.
                indicator.setCurrentItem(position, true);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(indicator.getPreSelectItem(), position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Both views take their adapter from the same provider. The provider is kept for the
     * selectPage call in setCurrentItem.
     */
    public void setAdapter(AdapterProvider adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicator.setAdapter(adapter.getItemAdapter());
    }

    /**
     * Moves the pager and the indicator, then notifies the provider. If the page actually changes,
     * the pager move also fires the page listener, which sets the indicator again and calls the
     * OnPageSelectedListener.
     */
    public void setCurrentItem(int curItem, boolean smoothScroll) {
        viewPager.setCurrentItem(curItem, smoothScroll);
        indicator.setCurrentItem(curItem, smoothScroll);
        adapter.selectPage(curItem);
    }

    public void setOnPageChangeListener(OnPageSelectedListener listener) {
        pageChangeListener = listener;
    }

    public void setOnIndicatorItemClickListener(IndicatorView.OnItemClickListener listener) {
        indicator.setOnIndicatorItemClickListener(listener);
    }

    public static interface OnPageSelectedListener {

        /**
         * preItem is the indicator's previous selection and curItem is the pager position.
         */
        void onPageSelected(int preItem, int curItem);

    }

    /**
     * Adapter for you viewpager and indicator
     *
     */
    public interface AdapterProvider {

        PagerAdapter getPagerAdapter();

        IndicatorView.ItemAdapter getItemAdapter();

        void selectPage(int pagePosition);

    }

    /**
     * Gives providers a mapping from pager positions to real positions, which FragmentAdapter
     * implements with a modulus.
     */
    abstract static class PagerAdapterBase implements AdapterProvider {

        //convert pager position to real position
        abstract int toRealPosition(int position);

    }

}
