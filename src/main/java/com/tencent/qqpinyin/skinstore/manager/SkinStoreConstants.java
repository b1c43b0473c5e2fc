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

    /*
     * The labels below stand where the store's icon font had glyphs. Their glyph values are not
     * known, so each holds a plain word or symbol that any font shows.
     */

    public static final class IconGlyphs {
        public static final String iconGlyph05 = "删除";
        public static final String iconGlyph11 = "\u2713";
        /** The collect star; it also appears inside the empty-favourites tip. */
        public static final String iconGlyph12 = "\u2605";
        public static final String iconGlyph16 = "最近";
        public static final String iconGlyph20 = "删除";
        public static final String CLOSE = "\u00D7";
        public static final String closeIcon = "\u00D7";
    }

    public static final class DefaultLabels {
        public static final String searchIcon = "搜索";
        public static final String backIcon = "返回";
        public static final String deleteIcon = "\u00D7";
        public static final String BACK = "返回";
        public static final String CAMERA_LABEL = "拍照";
        public static final String GALLERY_LABEL = "相册";
        public static final String CLOSE_ICON = "\u00D7";
        public static final String arrowIcon = "\u203A";
    }

    public static final class IconFont {
        public static final String SEARCH = "搜索";
        public static final String BACK = "返回";
        public static final String DELETE = "\u00D7";
        public static final String CLEAR = "清除";
        public static final String COLLECT = "\u2605";
        public static final String TIPS = "\u2605";
        public static final String CLOSE = "\u00D7";
    }
}
