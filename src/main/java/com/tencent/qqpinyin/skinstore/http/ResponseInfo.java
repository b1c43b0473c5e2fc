/*
 * Holds the envelope fields the parsers read; a status other than 0 becomes an AppException.
 */
package com.tencent.qqpinyin.skinstore.http;

import org.json.JSONObject;

public class ResponseInfo {

    public int status;
    public String msg;
    public int timestamp;

    public JSONObject data;

}
