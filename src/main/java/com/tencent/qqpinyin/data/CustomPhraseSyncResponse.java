/*
 * Parses the JSON of a phrase sync response into a status code, a message and one
 * CustomPhraseEntry per object in the "data" array, and the constructor does all the work. On
 * malformed JSON the stack trace is printed, status stays 0, msg stays null and items holds
 * whatever entries were built before the failure.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomPhraseSyncResponse {
    private String msg;
    private int status;
    private List<CustomPhraseEntry> items;
    public CustomPhraseSyncResponse(String json){
        parse(json);
    }

    private CustomPhraseSyncResponse parse(String json) {
        // parse only runs from the constructor, so items is always null here and a new empty list
        // is made; getItems therefore never returns null.
        if(items == null || items.isEmpty()) {
            items = new ArrayList<>();
        }
        try {
            JSONObject object = new JSONObject(json);
            setStatus(object.optInt("status"));
            setMsg(object.optString("msg"));
            JSONArray items = object.optJSONArray("data");
            if(items != null){
                int length = items.length();
                if(items != null && length > 0){
                    for(int i = 0; i < length; i ++){
                        CustomPhraseEntry item = new CustomPhraseEntry(items.getJSONObject(i));
                        this.items.add(item);
                    }
                }
            }
            return this;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    public List<CustomPhraseEntry> getItems() {
        return items;
    }
}
