/*
 * Parcelable summary of a voice category for sharing: id, name, cover, package count as a string,
 * and the list of package texts. fromDetail derives these from a parsed category detail, and the
 * Parcel constructor and writeToParcel move them in one fixed order.
 */
package com.tencent.qqpinyin.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以从VoicePackageCategoryDetail生成
 */
public class VoicePackageCateShareBean implements Parcelable {

    /**
     * The read order id, name, cover, count, ids must match the write order in writeToParcel.
     */
    protected VoicePackageCateShareBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        cover = in.readString();
        count = in.readString();
        ids = in.createStringArrayList();
    }

    public static final Creator<VoicePackageCateShareBean> CREATOR = new Creator<VoicePackageCateShareBean>() {
        @Override
        public VoicePackageCateShareBean createFromParcel(Parcel in) {
            return newItem(in);
        }

        @Override
        public VoicePackageCateShareBean[] newArray(int size) {
            return newItemArray(size);
        }

        public VoicePackageCateShareBean newItem(Parcel in) {
            return new VoicePackageCateShareBean(in);
        }

        public VoicePackageCateShareBean[] newItemArray(int size) {
            return new VoicePackageCateShareBean[size];
        }
    };

    public VoicePackageCateShareBean(){
        //空构造函数
    }

    public String id;
    public String name;
    public String cover;
    public String count;
    public List<String> ids;//words
    /**
     * Builds and returns a new bean rather than filling this one, so the receiver is unchanged;
     * null input gives null. For a detail with three packages, count is "3" and ids holds the
     * three texts in list order.
     */
    public VoicePackageCateShareBean fromDetail(VoicePackageCategoryDetail voiceDetail){
        if(voiceDetail == null){
            return null;
        }
        VoicePackageCateShareBean bean = new VoicePackageCateShareBean();
        bean.id = voiceDetail.cateId;
        bean.name = voiceDetail.name;
        bean.cover = voiceDetail.logo;
        final int size = voiceDetail.packages.size();
        bean.count = Integer.toString(size);
        bean.ids = new ArrayList<>();
        //构建ids
        for(int i =0; i<size; ++i) {
            String text = voiceDetail.packages.get(i).text;
            bean.ids.add(text);
        }

        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(count);
        dest.writeStringList(ids);
    }
}
