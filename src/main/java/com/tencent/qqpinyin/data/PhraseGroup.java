/*
 * Groups phrase items under a title, subtitle and icon. The constructor always leaves items as an
 * empty list, and getItems returns that same list so callers fill it in place.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

public class PhraseGroup {
    String title;
    String subtitle;
    String icon;
    List<PhraseItem> items = null;

    public PhraseGroup(){
        if(items == null){
            items = new ArrayList<PhraseItem>();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<PhraseItem> getItems() {
        return items;
    }
}
