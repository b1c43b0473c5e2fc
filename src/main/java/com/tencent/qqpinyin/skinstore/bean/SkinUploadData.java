/*
 * Holds one DIY skin's settings and passes them between screens as a Parcelable. writeToParcel
 * writes the long id, nine strings, then all twenty-five int fields packed into one int array. The
 * Parcel constructor reads them back in that same order. So the int array literal and the
 * constructor's index sequence must list the fields identically, and a new field goes at the same
 * position in both.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A skin made in the DIY editor, as it is saved in the skin_diy table, uploaded to the store and
 * handed to the publish screen. The part ids are those of the chosen background, keys, font,
 * sound and animation.
 */
public class SkinUploadData implements Parcelable {

    public long skinId;
    public String skinName;
    /** The store category and tag chosen when publishing. */
    public String category;
    public String tag;
    public String story;
    public String createTime;
    public String zipPath;
    /** The preview image of the skin, uploaded as its icon. */
    public String iconPath;
    public String authorId;
    public String authorIcon;

    public int bgId;
    public int btId;
    public int keyId;
    public int fontId;
    public int soundId;
    public int animId;
    public int is3d;
    public int isSound;
    public int isAnimation;
    public int isPhotograph;
    public int height;
    public int stars;
    public int type;
    public int bgFrom;
    public int skinFrom;
    public int bgSource;
    public int isDey;
    public int deyId;
    /** 0 for a picture skin, 1 for a colour skin. */
    public int skinCategory;
    public int skinModeType;
    public int hasSpecial;
    public int hasPhone;
    public int publishSource;
    public int diyFlag;
    public int reviewFlag;

    public SkinUploadData() {
    }

    /**
     * The strings are read in the order they were written; a null written by writeString reads
     * back as null.
     */
    protected SkinUploadData(Parcel in) {
        skinId = in.readLong();
        skinName = in.readString();
        category = in.readString();
        tag = in.readString();
        story = in.readString();
        createTime = in.readString();
        zipPath = in.readString();
        iconPath = in.readString();
        authorId = in.readString();
        authorIcon = in.readString();
        // The fields below are matched to this array only by position; an array shorter than
        // twenty-five entries throws ArrayIndexOutOfBoundsException at the first missing index.
        int[] ints = in.createIntArray();
        int i = 0;
        bgId = ints[i++];
        btId = ints[i++];
        keyId = ints[i++];
        fontId = ints[i++];
        soundId = ints[i++];
        animId = ints[i++];
        is3d = ints[i++];
        isSound = ints[i++];
        isAnimation = ints[i++];
        isPhotograph = ints[i++];
        height = ints[i++];
        stars = ints[i++];
        type = ints[i++];
        bgFrom = ints[i++];
        skinFrom = ints[i++];
        bgSource = ints[i++];
        isDey = ints[i++];
        deyId = ints[i++];
        skinCategory = ints[i++];
        skinModeType = ints[i++];
        hasSpecial = ints[i++];
        hasPhone = ints[i++];
        publishSource = ints[i++];
        diyFlag = ints[i++];
        // No increment here because reviewFlag is the twenty-fifth and last entry.
        reviewFlag = ints[i];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(skinId);
        dest.writeString(skinName);
        dest.writeString(category);
        dest.writeString(tag);
        dest.writeString(story);
        dest.writeString(createTime);
        dest.writeString(zipPath);
        dest.writeString(iconPath);
        dest.writeString(authorId);
        dest.writeString(authorIcon);
        // One array writes its length once and then every value, so the reader must take the ints
        // in exactly this order.
        dest.writeIntArray(new int[]{bgId, btId, keyId, fontId, soundId, animId, is3d, isSound,
                isAnimation, isPhotograph, height, stars, type, bgFrom, skinFrom, bgSource, isDey,
                deyId, skinCategory, skinModeType, hasSpecial, hasPhone, publishSource, diyFlag,
                reviewFlag});
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android rebuilds Parcelable objects, such as one passed in an Intent extra, through this
     * static CREATOR field.
     */
    public static final Creator<SkinUploadData> CREATOR = new Creator<SkinUploadData>() {
        @Override
        public SkinUploadData createFromParcel(Parcel in) {
            return new SkinUploadData(in);
        }

        @Override
        public SkinUploadData[] newArray(int size) {
            // Gives an array of nulls for the framework to fill with objects from
            // createFromParcel.
            return new SkinUploadData[size];
        }
    };
}
