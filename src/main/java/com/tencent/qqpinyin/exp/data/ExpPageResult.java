/*
 * Gson-mapped result of a list sync: a flag saying the server has nothing newer, the server's
 * lastUpdateTime used as the start of the next sync, and the item list. ExpDataStore parses it
 * from the stored JSON and reads it back through these accessors.
 */
package com.tencent.qqpinyin.exp.data;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.exp.api.model.ExpData;

import java.util.ArrayList;
import java.util.List;

public class ExpPageResult {

    @SerializedName("isLatest")
    private boolean latest;
    @SerializedName("lastUpdateTime")
    private long lastUpdateTime;
    @SerializedName("pageList")
    private List<ExpData> pageList;

    public boolean isLatest() {
        return latest;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Replaces a missing list with an empty ArrayList and keeps it, so this never returns null and
     * later calls return the same list.
     */
    public List<ExpData> getPageList() {
        if(pageList == null) {
            pageList = new ArrayList<>();
        }
        return pageList;
    }

    public void setPageList(List<ExpData> pageList) {
        this.pageList = pageList;
    }

    /**
     * Parsing is left to JsonUtils.fromJsonOrNew with this class as the target type.
     */
    public static ExpPageResult parse(String json) {
        return JsonUtils.fromJsonOrNew(json,ExpPageResult.class);
    }

}
