/*
 * Empty IEntity that requestJson's parser produces; readFromJson ignores the JSON, since callers
 * use the raw string.
 */
package com.tencent.qqpinyin.home.http;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class HomeHttpJsonResult implements IEntity {

    @Override
    public void readFromJson(JSONObject json) throws AppException {

    }
}
