/*
 * Callbacks for a search screen: refresh its hint text and show result text.
 */
package com.tencent.qqpinyin.home.fragment.contract;

public interface SearchView {
    void updateHint(String text);
    void showSearchResult(String text);
}
