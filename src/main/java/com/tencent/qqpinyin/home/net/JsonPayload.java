/*
 * Wraps a Gson JsonObject together with a key string. toJsonString renders the object, or returns
 * the empty JSON object "{}" when payload is null.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.JsonObject;

public class JsonPayload {
    private JsonObject payload;
    private String key;

    public JsonPayload(JsonObject payload, String key) {
        this.payload = payload;
        this.key = key;
    }

    public String toJsonString() {
        return payload == null ? "{}" : payload.toString();
    }
}
