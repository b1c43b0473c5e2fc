/*
 * Base for entities that hold raw JSON text and turn it on demand into a typed object through
 * JsonUtils; null or empty text gives null.
 */
package com.tencent.qqpinyin.voice.http;

import android.text.TextUtils;

import com.tencent.qqpinyin.common.view.JsonUtils;

public abstract class JsonBaseEntity {

  private <T> T parseJson(String json, Class<T> clazz) {
    if(TextUtils.isEmpty(json)) return null;
    return JsonUtils.fromJsonOrNew(json, clazz);
  }

  public <T> T fromJson(Class<T> clazz) {
    return parseJson(getJson(), clazz);
  }

  public abstract String getJson();
}
