/*
 * Holds a list of PageItem entries from dataList and an index, plus a local enabled flag.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

import java.util.ArrayList;

public class PagedList {
    @SerializedName("dataList")
    private ArrayList<PageItem> dataList;

    @SerializedName("index")
    private int index;

    /**
     * Not transient and not renamed, so Gson maps it to a JSON key named enabled; if an instance
     * is built by its default constructor and that key is absent, it stays true.
     */
    private boolean enabled=true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<PageItem> getDataList() {
        return dataList;
    }

    public int getIndex() {
        return index;
    }


    public static PagedList fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, PagedList.class);
    }
}
