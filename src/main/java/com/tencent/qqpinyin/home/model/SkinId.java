/*
 * Reads skinId as a string and returns it as a long.
 */
package com.tencent.qqpinyin.home.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class SkinId {
    @SerializedName("skinId")
    private String skinId;

    public long getSkinId() {
        // Null or empty gives 0; Long.decode reads "123" as 123 and "0x1A" as 26, and throws
        // NumberFormatException on non-numeric text.
        return TextUtils.isEmpty(skinId) ? 0L : Long.decode(skinId);
    }
}
