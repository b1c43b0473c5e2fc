/*
 * Holds the voice page list that the repository stores in the content provider as JSON; Gson maps
 * isLatest, lastUpdateTime and pageList onto these fields.
 */
package com.tencent.qqpinyin.voice.data;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;

import java.util.List;

public class PageListData {

    @SerializedName("isLatest")
    private boolean latest;

    @SerializedName("lastUpdateTime")
    private long lastUpdateTime;

    @SerializedName("pageList")
    private List<VoiceCollectionItem> pageList;

    public boolean isLatest() {
        return latest;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public List<VoiceCollectionItem> getPageList() {
        return pageList;
    }

    public void setPageList(final List<VoiceCollectionItem> pageList) {
        this.pageList = pageList;
    }

    /**
     * Parsing is handed to JsonUtils.fromJsonOrNew with this class as the target type.
     */
    public static PageListData fromJson(String jsonText){
        return JsonUtils.fromJsonOrNew(jsonText, PageListData.class);
    }
}
