/*
 * Holds a list of skins parsed from the data array of a JSON response and passes it between
 * components as a Parcelable. Each array element is parsed by SkinItemBean, and the parcel carries
 * only the count and the list.
 */
package com.tencent.qqpinyin.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinInfoBean implements Parcelable, IEntity {
    public int skinCount; // 总的皮肤数
    public boolean hasSkins;

    public List<SkinItemBean> skins;

    @Override
    public void readFromJson(JSONObject obj) throws AppException {
        try {
            // getJSONArray throws when data is missing or is not an array; the catch below then
            // leaves every field unchanged.
            JSONArray arr = obj.getJSONArray("data");
            // An empty array leaves skins null, skinCount 0 and hasSkins false; an array of three
            // objects gives skinCount 3 and three items.
            if (arr!=null && arr.length()>0) {
                skins = new ArrayList<SkinItemBean>();
                skinCount = arr.length();
                hasSkins = true;
                for (int i = 0; i < skinCount; i++) {
                    // A non-object element yields null, and SkinItemBean.readFromJson then returns
                    // early, so a default item is still added.
                    JSONObject arrData = arr.optJSONObject(i);
                    SkinItemBean itemBean = new SkinItemBean();
                    itemBean.readFromJson(arrData);
                    skins.add(itemBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.skinCount);
        dest.writeTypedList(this.skins);
    }

    public SkinInfoBean() {
    }

    protected SkinInfoBean(Parcel in) {
        this.skinCount = in.readInt();
        this.skins = in.createTypedArrayList(SkinItemBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SkinInfoBean> CREATOR = new Parcelable.Creator<SkinInfoBean>() {
        @Override
        public SkinInfoBean createFromParcel(Parcel source) {
            return new SkinInfoBean(source);
        }

        @Override
        public SkinInfoBean[] newArray(int size) {
            return new SkinInfoBean[size];
        }
    };
}
