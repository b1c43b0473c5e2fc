/*
 * Parses the wallpaper category response into a category list and an optional hot list, and
 * defines a wallpaper item type that can travel in a Parcel. readFromJson compares the response
 * version with the one kept by SettingsManager to decide whether the hot category is flagged as
 * new. It then puts that hot category in front of the server categories. WallPaperItem writes and
 * reads its fields in one fixed order, so a parceled item comes back with the same id, provider,
 * previewUrl and priority.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallPaperCategoryData implements IEntity {

    /**
     * Non-null once readFromJson returns; the hot category, when present, sits at index 0.
     */
    public List<Category> categories;
    /**
     * Null unless hot_list had at least one entry.
     */
    public ArrayList<WallPaperItem> hotList;

    public long version;

    /**
     * Needs a non-null json. Server categories are built with isNew and hasHotList both false.
     */
    @Override
    public void readFromJson(JSONObject json) throws AppException {
        JSONArray array = json.optJSONArray("cata_list");
        if (array != null) {
            int length = array.length();
            List<Category> categories = new ArrayList<Category>();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                int id = object.optInt("id");
                String name = object.optString("name");
                categories.add(new Category(id, name, false));
            }
            this.categories = categories;
        }
        if (CollectionUtils.isEmpty(this.categories)) {
            this.categories = new ArrayList<Category>();
        }

        long ver = SettingsManager.getInstance().getWallPaperCategoryVer();
        version = json.optLong("ver");
        // The hot data counts as changed only when the server ver is strictly greater than the
        // stored one. A stored 3 and a server 5 give true; equal values or an older server ver
        // give false. This method only reads the stored value.
        boolean isHotDataChanged = (version - ver) > 0;

        // An absent tag reads as the empty string, which suppresses the hot category below.
        String hotTag = json.optString("hot_list_tag");
        JSONArray hotListArray = json.optJSONArray("hot_list");
        if (hotListArray != null && hotListArray.length() > 0) {
            int length = hotListArray.length();
            ArrayList<WallPaperItem> list = new ArrayList<WallPaperItem>();
            for (int i = 0; i < length; i++) {
                JSONObject object = hotListArray.optJSONObject(i);
                int id = object.optInt("id");
                String provider = object.optString("provider");
                String previewUrl = object.optString("preview_url");
                list.add(new WallPaperItem(id, provider, previewUrl));
            }
            hotList = list;
        }

        // The hot entry goes first with id 0. It is added only when there are hot items and a
        // non-empty tag, and only that entry can carry isNew true.
        if (CollectionUtils.isNotEmpty(hotList) && !TextUtils.isEmpty(hotTag)) {
            categories.add(0, new Category(0, hotTag, isHotDataChanged,true));
        }
    }

    /**
     * One tab in the wallpaper category list; the hot entry uses id 0.
     */
    public static class Category {
        public int id;
        public String name;
        public boolean isNew;
        public boolean hasHotList;

        public Category() {
        }

        /**
         * Two-argument form: isNew and hasHotList are both false.
         */
        public Category(int id, String name) {
            this(id, name, false);
        }

        public Category(int id, String name, boolean isNew, boolean hasHotList) {
            this.id = id;
            this.name = name;
            this.isNew = isNew;
            this.hasHotList = hasHotList;
        }

        /**
         * hasHotList stays false for categories built with this constructor.
         */
        public Category(int id, String name, boolean isNew) {
            this.id = id;
            this.name = name;
            this.isNew = isNew;
        }
    }

    /**
     * A wallpaper thumbnail; id, provider, previewUrl and priority are the only fields carried
     * through a Parcel.
     */
    public static class WallPaperItem implements Parcelable {
        public int id;
        public int priority;
        public String provider;
        public String previewUrl = "";
        /**
         * Local entries (device images, camera, gallery) are not parceled. A non-zero localResId
         * is a drawable shown instead of the file at previewUrl.
         */
        public boolean isLocal;
        public int localResId;

        public WallPaperItem() {
        }

        public WallPaperItem(String provider) {
            this.provider = provider;
        }

        public WallPaperItem(int id, String provider, String previewUrl) {
            this(id, provider, previewUrl, 0);
        }

        public WallPaperItem(int id, String provider, String previewUrl, int priority) {
            this.id = id;
            this.provider = provider;
            this.previewUrl = previewUrl;
            this.priority = priority;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match readItem: id, provider, previewUrl, priority. Changing one side
         * alone shifts every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(provider);
            dest.writeString(previewUrl);
            dest.writeInt(priority);
        }

        public static final Creator<WallPaperItem> CREATOR = new Creator<WallPaperItem>() {
            @Override
            public WallPaperItem createFromParcel(Parcel source) {
                return readItem(source);
            }

            @Override
            public WallPaperItem[] newArray(int size) {
                return new WallPaperItem[size];
            }

            // Rebuilds the item through the four-argument constructor, so isLocal and localResId
            // come back as false and 0.
            public WallPaperItem readItem(Parcel source) {
                int id = source.readInt();
                String provider = source.readString();
                String previewUrl = source.readString();
                int priority = source.readInt();

                WallPaperItem item = new WallPaperItem(id, provider, previewUrl, priority);
                return item;
            }
        };
    }
}
