/*
 * The class has no fields, so any instance fromJson returns carries no data.
 */
package com.tencent.qqpinyin.home.model;

import com.tencent.qqpinyin.common.view.JsonUtils;

public class ParsedResult {


    public static ParsedResult fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, ParsedResult.class);
    }
}
