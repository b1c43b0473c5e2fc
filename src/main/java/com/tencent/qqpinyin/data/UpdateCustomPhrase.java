/*
 * Parses a JSON reply into a status code, a message and a list of CustomPhrase objects built from
 * its data array. Parsing happens once, in the constructor, and the getters expose the results.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCustomPhrase
{
    private int status;
    private String msg;
    private List lists;
    
    public UpdateCustomPhrase(String json)
    {
        // The value prase returns is discarded. After a JSONException, the object keeps whatever
        // fields were set before the failure.
        prase(json); 
    }
    
    private UpdateCustomPhrase prase(String data)
    {
        UpdateCustomPhrase customPhrase = this;
        // lists is always null during construction, so each parse starts with a fresh ArrayList.
        if(lists==null || lists.isEmpty())
            lists = new ArrayList();
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            // Missing keys do not throw: optInt gives 0 and optString an empty string.
            setStatus(jsonObject.optInt("status"));
            setMsg(jsonObject.optString("msg"));
            
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if(jsonArray!=null){
                int length = jsonArray.length();
            
                CustomPhrase phrase = null;
                if(jsonArray!=null && length>0){
                    for(int i = 0; i<length;i++ ){

                        // getJSONObject throws JSONException if an element is not an object, and
                        // any phrases added before it stay in lists.
                        phrase = new CustomPhrase(jsonArray.getJSONObject(i));
                        lists.add(phrase);
                    }
                }
            }
            
        } catch (JSONException e)
        {
            e.printStackTrace();
            customPhrase = null;
        }
        return customPhrase;
    }
    
    public List getLists()
    {
        return lists;
    }
    
    

    public String getMsg()
    {
        return msg;
    }

    public int getStatus()
    {
        return status;
    }
    
    public boolean isEmpty(){
        
        return (lists==null || lists.size()==0); 
    }
    
    public void setLists(List lists)
    {
        this.lists = lists;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    
}
