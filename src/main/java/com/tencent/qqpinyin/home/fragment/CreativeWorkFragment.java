/*
 * Hosts a pager of child tabs under a white strip whose top corners are rounded, and relays
 * page-state and navigation calls between the parent fragment and those tabs. onViewCreated builds
 * the tab list from MineHelper and wraps it in a TabPagerAdapter. IndicatorPagerHelper then ties
 * that adapter, the FixedIndicatorView and the ViewPager together. PageStateView calls fan out to
 * every child tab that implements PageStateView. HomeFragmentCallback navigation calls go up to
 * the parent fragment that was captured in onAttach. updateTitle, selectTab and setUserVisibleHint
 * do nothing until onViewCreated has created the adapter or helper they read.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
import com.tencent.qqpinyin.home.helper.MineHelper;
import com.tencent.qqpinyin.skinstore.callback.PageStateView;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.FixedIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

import java.util.List;

public class CreativeWorkFragment extends BaseFragment implements HomeFragmentCallback, PageStateView {
    /**
     * Title and fragment pairs for each tab, assigned once in onViewCreated and handed to the
     * adapter.
     */
    List<Pair<String, Fragment>> tabItems;

    private ViewPager viewPager;

    private NestedScrollView indicatorContainer;

    /**
     * True only when the arguments carry a non-empty "uid"; it decides which tab set is built.
     */
    boolean hasUid=false;
    /**
     * 指示器：指示器可以将adapter中的标题集合与 ViewPager 中的页面关联起来
     */
    private IndicatorPagerHelper indicatorHelper;

    private TabPagerAdapter pagerAdapter;

    private HomeFragmentCallback parentCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement HomeFragmentCallback or this cast throws. With no
        // parent it stays null, and the forwarding methods below then return early.
        parentCallback = (HomeFragmentCallback) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // With no arguments at all, hasUid keeps its false default.
            hasUid = !TextUtils.isEmpty(getArguments().getString("uid"));
        }
        return inflater.inflate(R.layout.fragment_creation_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AutoLayoutScaler.applyScale(view);

        viewPager = view.findViewById(R.id.creation_view_pager);
        indicatorContainer = view.findViewById(R.id.creation_indicator_container);
        // Only the first four of the eight radius values are non-zero, so only one edge of the
        // strip is rounded.
        float corners = AutoLayoutScaler.scaleWidth(30);
        ViewUtils.setBackground(indicatorContainer, DrawableFactory.createRoundedRectRadii(
                Color.WHITE, new float[]{corners, corners, corners, corners, 0, 0, 0, 0}));

        FixedIndicatorView indicatorView = (FixedIndicatorView) view.findViewById(R.id.creation_indicator);

        // The shadow strip fades from a translucent grey to transparent and has square corners.
        ViewCompat.setBackground(view.findViewById(R.id.shadow_blur), DrawableFactory.createVerticalGradientShape(
                0x33ccd0d7, 0x00ffffff, 0f, AutoLayoutScaler.scaleWidth(48f),
                new float[]{0, 0, 0, 0, 0, 0, 0, 0}));

        //设置Indictor渐变过程中的过渡颜色
        indicatorView.setOnTransitionListener(new IndicatorColorBuilder()
                .setColor(0xff202020, 0xff666a78));


        indicatorView.setSplitMethod(2);

        indicatorHelper = new IndicatorPagerHelper(indicatorView, viewPager);
        // Reports the tab the user is leaving: position 0 reports 2, 1 reports 3 and 2 reports 4.
        // For example, swiping from the first tab to the second reports 2. Leaving any other
        // position reports nothing.
        indicatorHelper.setOnIndicatorPageChangeListener(new IndicatorPagerHelper.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(View v, int selectPosition, int preSelectPosition) {
                if (preSelectPosition == 0) {
                    MineHelper.reportC195(getContext(), 1, 2);
                } else if (preSelectPosition == 1) {
                    MineHelper.reportC195(getContext(), 1, 3);
                } else if (preSelectPosition == 2) {
                    MineHelper.reportC195(getContext(), 1, 4);
                }
            }
        });

        // A uid in the arguments gives the skin tabs only; otherwise skin and phrase tabs are
        // built from the same arguments.
        if (hasUid) {
            tabItems = MineHelper.getSkinTabs(getContext(), getArguments());
        } else {
            tabItems = MineHelper.getSkinAndPhraseTabs(getContext(), getArguments());
        }
        pagerAdapter = new TabPagerAdapter(getContext(), getChildFragmentManager(), tabItems);
        indicatorHelper.setAdapter(pagerAdapter);

        // Two pages are kept on each side of the current one, so with three tabs none of them is
        // torn down while the user swipes.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void updateTitle(int index, int titleResId) {
        if (pagerAdapter != null) {
            pagerAdapter.updateTitle(index, titleResId);
        }
    }

    @Override
    public void reload(boolean loading) {
        // Reads pagerAdapter without a null check, so onViewCreated must have run first. Tabs
        // whose fragment is null or does not implement PageStateView are skipped.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment != null && fragment instanceof PageStateView) {
                ((PageStateView) fragment).reload(loading);
            }
        }
    }

    @Override
    public void showRetry(boolean show) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment != null && fragment instanceof PageStateView) {
                ((PageStateView) fragment).showRetry(show);
            }
        }
    }

    @Override
    public void showLoadding() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment != null && fragment instanceof PageStateView) {
                ((PageStateView) fragment).showLoadding();
            }
        }
    }

    @Override
    public void reload() {
        // The no-argument overload does not touch the tabs; it asks the parent to reload and does
        // nothing without a parent.
        if (parentCallback == null) {
            return;
        }
        parentCallback.reload();
    }

    @Override
    public void gotoCommunityWebFragment() {
        if (parentCallback == null) {
            return;
        }
        parentCallback.gotoCommunityWebFragment();
    }

    @Override
    public void resetMineTopView() {
        if (parentCallback == null) {
            return;
        }
        parentCallback.resetMineTopView();
    }

    /**
     * The index is shifted down by one and clamped at zero. For example, 0 or 1 selects page 0 and
     * 3 selects page 2. The switch is posted to the pager's queue, so it runs after any pending
     * work there.
     */
    public void selectTab(final int index) {
        if (viewPager != null && indicatorHelper != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    int position = Math.max(0, index - 1);
                    indicatorHelper.setCurrentItem(position, false);
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the second page gets the hint passed on by hand, and only while it is the current
        // page; other pages are left untouched.
        if (indicatorHelper != null && indicatorHelper.getCurrentItem() == 1) {
            // 当前停在第二页时，手动把可见状态传给该页
            Fragment fragment = pagerAdapter.getFragment(1);
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
