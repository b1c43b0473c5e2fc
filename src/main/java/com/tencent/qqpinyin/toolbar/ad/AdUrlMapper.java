/*
 * Callback that turns one URL into another before a tracking URL is pinged.
 */
package com.tencent.qqpinyin.toolbar.ad;

public interface AdUrlMapper {
    String map(String url);
}
