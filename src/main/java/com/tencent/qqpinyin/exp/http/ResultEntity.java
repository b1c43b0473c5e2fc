package com.tencent.qqpinyin.exp.http;

import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * The "data" object of an expression collection reply, kept as JSON and turned into a model on
 * demand.
 */
public class ResultEntity implements IEntity {

    private String data;

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        data = json == null ? null : json.toString();
    }

    public <T> T getData(Class<T> cls) {
        return JsonUtils.fromJsonOrNew(data, cls);
    }

    /**
     * The raw data JSON; for a sync it is the whole page that ExpManager caches.
     */
    public String getAid() {
        return data;
    }
}
