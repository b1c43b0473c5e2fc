/*
 * Parcelable summary of a phrase category for sharing, built from a QuickPhraseCategoryDetail by
 * fromCategoryDetail. It keeps the id, name and logo, up to four user logo strings, and the word
 * texts of the first type. writeToParcel and the Parcel constructor must keep the same field
 * order, because the values are read back by position.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickPhraseCateShareBean implements Parcelable {

    public String cateId;
    public String cateName;
    public String cateLogo;
    /**
     * Filled with each user's userLogo value by fromCategoryDetail.
     */
    public List<String> userNames;
    public List<String> wordContents;

    public static QuickPhraseCateShareBean fromCategoryDetail(QuickPhraseCategoryDetail category) {
        if (category == null) return null;

        QuickPhraseCateShareBean shareBean = new QuickPhraseCateShareBean();
        shareBean.cateId = category.cateId;
        shareBean.cateName = category.cateName;
        shareBean.cateLogo = category.cateLogo;
        // Always created, so userNames is non-null on any bean this factory returns, while
        // wordContents may stay null.
        shareBean.userNames = new ArrayList<String>();

        if (CollectionUtils.isNotEmpty(category.users)) {
            int maxSize = 4;
            // The cap counts every entry, including null users and users without a logo. With 3
            // users of which one lacks a logo, maxSize is 3 and 2 logos are added. With 6 users
            // that all have logos, only the first 4 are kept.
            maxSize = Math.min(maxSize, CollectionUtils.size(category.users));

            int index = 0;
            for (QuickPhraseUserInfo user : category.users) {
                if (user == null) continue;
                if (TextUtils.isEmpty(user.userLogo)) continue;

                if (index < maxSize) {
                    shareBean.userNames.add(user.userLogo);
                }
                index++;
            }
        }

        if (CollectionUtils.isNotEmpty(category.types)) {
            // Only the first type is used; later types add no words.
            QuickPhraseCategoryType categoryType = category.types.get(0);
            if (categoryType != null && CollectionUtils.isNotEmpty(categoryType.words)) {
                shareBean.wordContents = new ArrayList<String>();
                for (QuickPhraseCategoryWord word : categoryType.words) {
                    if (word == null) continue;
                    if (TextUtils.isEmpty(word.wordContent)) continue;

                    shareBean.wordContents.add(word.wordContent);
                }
            }
        }

        return shareBean;
    }


    public QuickPhraseCateShareBean() {
    }

    protected QuickPhraseCateShareBean(Parcel in) {
        cateId = in.readString();
        cateName = in.readString();
        cateLogo = in.readString();
        userNames = in.createStringArrayList();
        wordContents = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cateId);
        dest.writeString(cateName);
        dest.writeString(cateLogo);
        dest.writeStringList(userNames);
        dest.writeStringList(wordContents);
    }

    public static final Creator<QuickPhraseCateShareBean> CREATOR = new Creator<QuickPhraseCateShareBean>() {
        @Override
        public QuickPhraseCateShareBean createFromParcel(Parcel in) {
            return new QuickPhraseCateShareBean(in);
        }

        @Override
        public QuickPhraseCateShareBean[] newArray(int size) {
            return new QuickPhraseCateShareBean[size];
        }
    };
}
