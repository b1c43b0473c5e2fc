/*
 * Carries the patch download URL read from decoded JSON. parseJson returns null for null or empty
 * input and otherwise delegates to AnimJsonUtil.fromJson.
 */
package com.tencent.qqpinyin.athena.data;

import android.text.TextUtils;

import com.tencent.qqpinyin.anim.json.AnimJsonUtil;

public class TinkerPatchData {
    private String url;

    public static TinkerPatchData parseJson(String jsonStr)
    {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        return AnimJsonUtil.fromJson(jsonStr, TinkerPatchData.class);
    }

    public String getUrl() {
        return url;
    }
}
