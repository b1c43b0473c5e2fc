/*
 * Carries one user's profile and community counts as public fields that are filled in one of two
 * ways: readFromJson fills them from a JSON object, and the Parcel constructor fills them from a
 * parcel. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * seventeen strings followed by six ints. Adding, removing or reordering a field in only one of
 * them shifts every later value. Android rebuilds instances from a parcel through CREATOR.
 */
package com.tencent.qqpinyin.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * The signed-in user's profile as the "mine" page shows it: the account's own facts, its
 * community data (fans, follows, likes, posts) and how the request for it ended. It goes from the
 * host process to the others through {@link MyInfoCallbackInterface}, and is filled from the
 * community service's JSON by field name.
 */
public class MyInfoBean implements Parcelable, IEntity {

    /**
     * Counts such as fansNum and likedNum are held as text; readFromJson turns a JSON number into
     * its text, so a fansNum of 12 arrives as "12".
     */
    public String uid;
    public String communityUid;
    public String portraitUrl;
    public String bgImg;
    public String name;
    public String birthday;
    public String phoneNumber;
    public String signature;
    public String unionId;
    public String level;
    public String todayInputWords;
    public String activeDay;
    public String daysToUpgrade;
    public String continueLoginDays;
    public String fansNum;
    public String followNum;
    public String likedNum;
    /**
     * These int fields become 0 when readFromJson finds no value for the key, so a stored 0 cannot
     * be told apart from an absent key.
     */
    public int resultCode;
    public int code;
    public int blackListStatus;
    public int gender;
    public int editable;
    public int postNum;

    /**
     * Strings stay null and ints stay 0 until readFromJson or parcel reading sets them.
     */
    public MyInfoBean() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; a string read where an int
     * was written would misalign every later field.
     */
    protected MyInfoBean(Parcel in) {
        uid = in.readString();
        communityUid = in.readString();
        portraitUrl = in.readString();
        bgImg = in.readString();
        name = in.readString();
        birthday = in.readString();
        phoneNumber = in.readString();
        signature = in.readString();
        unionId = in.readString();
        level = in.readString();
        todayInputWords = in.readString();
        activeDay = in.readString();
        daysToUpgrade = in.readString();
        continueLoginDays = in.readString();
        fansNum = in.readString();
        followNum = in.readString();
        likedNum = in.readString();
        resultCode = in.readInt();
        code = in.readInt();
        blackListStatus = in.readInt();
        gender = in.readInt();
        editable = in.readInt();
        postNum = in.readInt();
    }

    @Override
    public void readFromJson(JSONObject json) {
        // A null object leaves every field as it was.
        if (json == null) {
            return;
        }
        // Every later field is overwritten on each call, so a key missing from this JSON sets its
        // string field back to null even if an earlier call had filled it.
        uid = json.optString("uid", null);
        communityUid = json.optString("communityUid", null);
        portraitUrl = json.optString("portraitUrl", null);
        bgImg = json.optString("bgImg", null);
        name = json.optString("name", null);
        birthday = json.optString("birthday", null);
        phoneNumber = json.optString("phoneNumber", null);
        signature = json.optString("signature", null);
        unionId = json.optString("unionId", null);
        level = json.optString("level", null);
        todayInputWords = json.optString("todayInputWords", null);
        activeDay = json.optString("activeDay", null);
        daysToUpgrade = json.optString("daysToUpgrade", null);
        continueLoginDays = json.optString("continueLoginDays", null);
        fansNum = json.optString("fansNum", null);
        followNum = json.optString("followNum", null);
        likedNum = json.optString("likedNum", null);
        // optInt falls back to 0 for a missing key or a value it cannot turn into a number.
        resultCode = json.optInt("resultCode");
        code = json.optInt("code");
        blackListStatus = json.optInt("blackListStatus");
        gender = json.optInt("gender");
        editable = json.optInt("editable");
        postNum = json.optInt("postNum");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor depends on.
        dest.writeString(uid);
        dest.writeString(communityUid);
        dest.writeString(portraitUrl);
        dest.writeString(bgImg);
        dest.writeString(name);
        dest.writeString(birthday);
        dest.writeString(phoneNumber);
        dest.writeString(signature);
        dest.writeString(unionId);
        dest.writeString(level);
        dest.writeString(todayInputWords);
        dest.writeString(activeDay);
        dest.writeString(daysToUpgrade);
        dest.writeString(continueLoginDays);
        dest.writeString(fansNum);
        dest.writeString(followNum);
        dest.writeString(likedNum);
        // The ints follow all seventeen strings, matching the read order.
        dest.writeInt(resultCode);
        dest.writeInt(code);
        dest.writeInt(blackListStatus);
        dest.writeInt(gender);
        dest.writeInt(editable);
        dest.writeInt(postNum);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android finds this through reflection, so it must stay public, static and named CREATOR.
     */
    public static final Creator<MyInfoBean> CREATOR = new Creator<MyInfoBean>() {
        @Override
        public MyInfoBean createFromParcel(Parcel in) {
            return new MyInfoBean(in);
        }

        @Override
        public MyInfoBean[] newArray(int size) {
            // The returned array's slots are all null until filled by the caller.
            return new MyInfoBean[size];
        }
    };
}
