/*
 * Single callback through which a screen is told which title text to show.
 */
package com.tencent.qqpinyin.home.fragment.contract;

public interface TitleView {
    void showTitle(String text);
}
