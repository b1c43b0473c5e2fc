/*
 * Holds one server response as both text and JSON: readFromJson keeps any text given to the
 * constructor, otherwise stores the JSON's string form, and also keeps the object and its typeId.
 */
package com.tencent.qqpinyin.quickphrase;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class StringEntity implements IEntity {

    public String typeId;
    public String text;
    public JSONObject json;
    public Object extra;
    
    public StringEntity(){}
    public StringEntity(String t){
        text = t;
    }
    
    @Override
    public void readFromJson(JSONObject json) throws AppException {
        if(text == null && json != null) {
            text = json.toString();
        }
        this.json = json;
        if(json != null) {
            // optString gives an empty string when typeId is absent.
            typeId = json.optString("typeId");
        }
    }
    
    public String toString(){
        // Returns text as it is, so null for an entity built empty and never read.
        return text;
    }
    
}
