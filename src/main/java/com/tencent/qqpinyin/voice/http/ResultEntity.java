/*
 * Keeps the response JSONObject as its string form, so callers can later map it to any class
 * through fromJson; a null object leaves the text null.
 */
package com.tencent.qqpinyin.voice.http;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class ResultEntity extends JsonBaseEntity implements IEntity {
  
  private String json;

  @Override
  public void readFromJson(JSONObject jsonObject) throws AppException {
    json = jsonObject == null ? null : jsonObject.toString();
  }

  @Override
  public String getJson() {
    return json;
  }
}
