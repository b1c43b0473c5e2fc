package com.tencent.qqpinyin.skinstore.manager;

public class SkinStoreConstants {

    /**
     * Tells a first load, a full refresh, and loading more apart.
     */
    public enum RefreshState { //刷新模式(全部刷新，加载更多)
        INIT,// 初始状态
        REFRESH,// 初始化刷新
        LOADMORE;// 加载更多
    }
}
