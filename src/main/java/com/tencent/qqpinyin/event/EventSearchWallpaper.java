/*
 * Search event that points actUrl at the wallpaper search page for a keyword.
 */
package com.tencent.qqpinyin.event;

public class EventSearchWallpaper extends EventBean {

    private static final long serialVersionUID = 1;

    public static String SEARCH_RUL = "https://pic.evrovan.com/pic/qqsrf/searchList.jsp?keyword=";

    /**
     * Sets the flags, then createUrl appends the keyword as given to SEARCH_RUL.
     */
    public EventSearchWallpaper(String keyword) {
        this.keyword = keyword;
        isSearch = true;
        hasVersionCtrl = false;
        isKeyEaster = false;
        createUrl();
    }

    private void createUrl() {
        actUrl = SEARCH_RUL + keyword;
    }

    public static String createUrl(String keyword) {
        return SEARCH_RUL + keyword;
    }

    /**
     * Keeps the EventBean defaults, so actUrl stays empty.
     */
    public EventSearchWallpaper() {
    }

}
