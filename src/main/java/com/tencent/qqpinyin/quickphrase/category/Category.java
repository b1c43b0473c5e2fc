/*
 * Holds one quick-phrase category with its metadata, shared users, words and word packages;
 * fromJson builds one from a JSON object. Equality and hashing compare categoryId only, so two
 * instances with the same id match in sets and maps whatever their other fields.
 */
package com.tencent.qqpinyin.quickphrase.category;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category {
    /**
     * -1 marks a category without an id; fromJson replaces it with optLong's result, which is 0
     * when "cateId" is absent.
     */
    public long categoryId = -1L;
    public long version;
    /**
     * Only the no-arg constructor keeps this default; fromJson always overwrites it with
     * optString's result.
     */
    public String name = "我的";
    public String title;
    public String logo;
    public String feature;
    public int index = -1;
    public int redPoint;
    /** The app this category is shared to, if any. */
    public String packageName;
    /**
     * Each pair is (userId, userLogo), read in order from "userList".
     */
    public List<Pair<String, String>> users = new ArrayList<>();
    public List<Word> words = new ArrayList<>();
    public List<WordPackage> packages = new ArrayList<>();

    public Category() {
    }

    public Category(long categoryId, String name, String logo, long version, String feature, int index, int redPoint) {
        this.categoryId = categoryId;
        this.name = name;
        this.logo = logo;
        this.version = version;
        this.feature = feature;
        this.index = index;
        this.redPoint = redPoint;
    }


    /**
     * Returns null if anything throws while parsing; for example, a "userList" entry that is not
     * an object makes userObj null, and the optString call on it throws.
     */
    public static Category fromJson(JSONObject obj, int index) {
        Category category = new Category();
        category.index = index;
        try {
            category.version = obj.optLong("cateVer");
            category.categoryId = obj.optLong("cateId");
            category.name = obj.optString("cateName");
            category.logo = obj.optString("cateLogo");
            JSONArray userList = obj.optJSONArray("userList");
            category.feature = obj.optString("cateFeature");
            category.redPoint = obj.optInt("cateRedPoint");
            if (userList != null) {
                category.users.clear();
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject userObj = userList.optJSONObject(i);
                    String user = userObj.optString("userId");
                    String userLogo = userObj.optString("userLogo");
                    category.users.add(new Pair<>(user, userLogo));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return category;
    }

    @Override
    public int hashCode() {
        return hash(categoryId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Category.
        if (getClass() != obj.getClass())
            return false;
        Category other = (Category) obj;
        return categoryId == other.categoryId;
    }

    int hash(long l) {
        // Folds 64 bits into 32 by XORing the high half onto the low half; for example,
        // 0x100000001 gives 0x100000000, which casts to int 0.
        return (int) (l ^ (l >>> 32));
    }
}
