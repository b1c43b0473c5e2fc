package com.tencent.qqpinyin.skinstore.callback;

/**
 * 用于页面视图的一些状态切换
 */
public interface PageStateView {

    /**
     * 重新加载页面数据
     * @param silent 是否不在UI中显示加载中
     */
    void reload(boolean silent);

    /**
     * 显示加载中状态
     */
    void showLoadding();

    /**
     * 显示加载失败异常状态
     *
     * @param restoreDisabled 是否禁止恢复
     */
    void showRetry(boolean restoreDisabled);
}
