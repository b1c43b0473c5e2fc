/*
 * Delays a subclass's initData until its view exists and the fragment is visible, either through
 * the ViewPager user-visible hint or through show/hide. onCreateView builds the view and then
 * tries to load, and the two visibility callbacks set isVisible and then route to onVisible or
 * onInvisible. tryLoadData is the single gate, so the data loads once for each view creation.
 */
package com.tencent.qqpinyin.skinstore.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 数据懒加载（fragment viewpaper切换）
 * <p/>
 */
public abstract class BaseLazyFrament extends BaseFragment {

    /**
     * 是否需要重新触发initData
     */
    protected boolean isLoadPending = true;

    /**
     * 界面是否可见
     */
    protected boolean isVisible;

    /**
     * contentView是否创建
     */
    protected boolean isViewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rearming here means a view that is destroyed and created again loads its data again.
        isLoadPending = true;
        // 1.创建View
        View contentView = initViews(inflater, container, savedInstanceState);

        // This must be set before tryLoadData, so a fragment that was already marked visible loads
        // straight away.
        isViewCreated = true;
        //2.试着load data
        tryLoadData();

        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * show/hide的时候调用这个方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * Overrides should call super, or initData never runs when the fragment becomes visible.
     */
    protected void onVisible() {
        tryLoadData();
    }

    protected void onInvisible() {
    }

    /**
     * 让Fragment试着load data
     */
    private void tryLoadData() {
        // isVisible starts false, so the load waits until setUserVisibleHint(true) or
        // onHiddenChanged(false) arrives. The flag is cleared before initData, so toggling
        // visibility later does not load again.
        if (isViewCreated && isVisible && isLoadPending) {
            isLoadPending = false;
            initData();
        }
    }

    /**
     * 加载布局文件
     *
     * @param inflater  布局加载器
     * @param container 容器
     * @param savedInstanceState 保存的状态
     */
    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 加载数据
     */
    protected abstract void initData();
}
