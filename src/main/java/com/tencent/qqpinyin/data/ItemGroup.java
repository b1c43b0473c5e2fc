/*
 * Holds a titled group of strings with a summary. Title and summary start empty, and the item list
 * starts as an empty ArrayList that setItems replaces as a whole.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
    String title = "";
    String summary = "";
    List<String> items = null;
    public ItemGroup() {
        if (items==null) {
            items = new ArrayList<String>();
        }
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public List<String> getItems() {
        return items;
    }
    public void setItems(List<String> items) {
        this.items = items;
    }

}
