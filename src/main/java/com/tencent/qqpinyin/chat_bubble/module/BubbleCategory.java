/*
 * Gson model of one bubble category: an id, a name and a list of BubbleItem details. The details
 * list is created on demand by getDetails and addDetail, so those two never return or use a null
 * list. addDetail keeps ids unique and puts the newest item first, which FavoriteManager relies on
 * for its favorites order.
 */
package com.tencent.qqpinyin.chat_bubble.module;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 类型分类
 */
public class BubbleCategory {
    @SerializedName("type_id")
    private String typeId;
    @SerializedName("type_name")
    private String typeName;
    @SerializedName("detail_list")
    private ArrayList<BubbleItem> details;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * A null list or an empty id returns false, and null entries are skipped during the id
     * comparison.
     */
    public boolean containsBubble(String bubbleId) {
        if (details == null || TextUtils.isEmpty(bubbleId)) {
            return false;
        }
        for (BubbleItem item : details) {
            if (item != null && bubbleId.equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<BubbleItem> getDetails() {
        if(details == null) {
            details = new ArrayList<>();
        }
        return details;
    }

    public void addDetail(BubbleItem item) {
        if (details == null) {
            details = new ArrayList<>();
        }
        if(item == null){
            return;
        }

        // Ids are compared as strings from getId. An existing entry with the same id is removed
        // and the new item is inserted at the head; adding B to [A, B, C] gives [B, A, C].
        BubbleItem exists = null;
        for(BubbleItem bubbleItem : details){
            if(item.getId().equals(bubbleItem.getId())){
                exists = bubbleItem;
                break;
            }
        }
        if(exists != null){
            details.remove(exists);
        }

        details.add(0, item);
    }

    /**
     * Resets every non-null item's force-share, special-effect and progress state in place;
     * FavoriteManager.save calls this before serializing.
     */
    public void resetAll() {
        if(details == null){
            return;
        }

        for(BubbleItem item : details){
            if(item != null){
                item.reset();
            }
        }
    }
}
