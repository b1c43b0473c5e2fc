/*
 * Holds the nickname and portrait URL of a logged-in user, read from a JSON object whose data
 * member carries nickname and figure_url. readFromJson is the IEntity hook. When data is absent,
 * both fields keep their previous values.
 */
package com.tencent.qqpinyin.activity.usercenter;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginEntity implements IEntity, Serializable {

    private static final long serialVersionUID = 1L;

    private String nickName;

    private String portraitUrl;

    public UserLoginEntity() {

    }

    private UserLoginEntity parse(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            String status = jobj.optString("status");
            JSONObject object = jobj.optJSONObject("data");
            // data 存在时,修改用户信息
            if (object != null) {
                nickName = object.optString("nickname");
                portraitUrl = object.optString("figure_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    @Override
    public void readFromJson(JSONObject jobj) throws AppException {
        String status = jobj.optString("status");
        // data 存在时,修改用户信息
        JSONObject dataObj = jobj.optJSONObject("data");

        if (dataObj != null) {
            // A key missing inside data yields optString's default string rather than null.
            nickName = dataObj.optString("nickname");
            portraitUrl = dataObj.optString("figure_url");
        }
    }

    public String getNickName() {
        return nickName;
    }

    public String getPorTraitUrl() {
        return portraitUrl;
    }

}
