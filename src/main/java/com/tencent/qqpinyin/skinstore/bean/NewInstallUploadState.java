/*
 * Response entity for an upload whose reply body is ignored; readFromJson reads no fields.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class NewInstallUploadState implements IEntity {

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        // 不解析返回内容
    }
}
