/*
 * Shareable quick phrase record, with a factory that fills it from loose arguments.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickPhraseShareItem {

    public String title;
    public String name;
    public String iconUrl;
    public String url;
    public String author;

    public List<String> tags;

    /**
     * Arguments do not land in same-named fields: title goes to author, action_url goes to
     * iconUrl, and title itself is set to the empty string. Null or empty keys leave tags as an
     * empty, non-null list.
     */
    public static QuickPhraseShareItem create(List<String> keys, String title, String name, String url, String action_url) {
        QuickPhraseShareItem item = new QuickPhraseShareItem();
        item.title = "";
        item.name = name;
        item.url = url;
        item.iconUrl = action_url;
        item.author = title;
        item.tags = new ArrayList<String>();
        if (CollectionUtils.isNotEmpty(keys)) {
            item.tags.addAll(keys);
        }
        return item;
    }
}
