/*
 * Supplies an IEntity whose readFromJson ignores the JSON object, so parsing yields an empty
 * result object.
 */
package com.tencent.qqpinyin.proxy;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class HomeHttpJsonResult implements IEntity {

    @Override
    public void readFromJson(JSONObject obj) throws AppException {
        // Nothing to do
    }
}
