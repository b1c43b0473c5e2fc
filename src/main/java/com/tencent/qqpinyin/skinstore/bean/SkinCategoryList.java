/*
 * Parses the skin store's category page into ordinary categories, ranking categories, hot tags and
 * a count of friends using a skin. readFromJson fetches cate_list, rank_list and tag_list. It
 * passes the two category arrays to the shared parseCategories, whose isRank flag picks the target
 * list, and passes the tags to parseTags. HotTag implements Parcelable by writing its name and
 * then its flag as an int. Category records in isRank which list it came from.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tag和分类，相关数据源
 * 
 */
public class SkinCategoryList  implements IEntity
{
    /**
     * Hot tags with non-empty names; null when tag_list is missing or empty.
     */
    public List<HotTag> tags;

    /**
     * Ordinary categories from cate_list, each with isRank false; null when the array is missing
     * or empty.
     */
    public List<Category> categories;

    /**
     * Ranking categories from rank_list, each with isRank true; null when the array is missing or
     * empty.
     */
    public List<Category> ranks;
    
    /** 正在使用的好友个数 */
    public int friendsCount;
    
    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        JSONArray categoryJSONArray = jsonObject.optJSONArray("cate_list");
        JSONArray tagJSONArray = jsonObject.optJSONArray("tag_list");
        JSONArray rankArray = jsonObject.optJSONArray("rank_list");

        parseCategoryList(categoryJSONArray);

        parseRankList(rankArray);
        
        parseTags(tagJSONArray);
        
        JSONObject friendJSON = jsonObject.optJSONObject("friends_using");
        if (friendJSON != null)
        {
            // friendsCount stays 0 when friends_using is absent or has no count.
            friendsCount = friendJSON.optInt("count");
        }
    }
    
    private void parseTags(JSONArray tagJSONArray)
    {
        if (tagJSONArray != null && tagJSONArray.length() > 0)
        {
            int tagSize = tagJSONArray.length();
            tags = new ArrayList<HotTag>();
            for (int i = 0; i < tagSize; i++)
            {
                HotTag tag = new HotTag();
                JSONObject tmpJSON = tagJSONArray.optJSONObject(i);
                String name = tmpJSON.optString("tag_name");
                // important is true only for the integer 1. The tag is built before the name check
                // but is added only when its name is non-empty.
                boolean important = (tmpJSON.optInt("important") == 1);
                tag.name = name;
                tag.important = important;

                if (!TextUtils.isEmpty(name))
                {
                    tags.add(tag);
                }
            }
        }
    }

    private void parseCategoryList(JSONArray categoryJSONArray)
    {
        parseCategories(categoryJSONArray, false);
    }

    private void parseRankList(JSONArray rankArray)
    {
        parseCategories(rankArray, true);
    }

    /**
     * Fills ranks when isRank is true and categories otherwise, and replaces that field with a new
     * list only when the array has elements. A missing or empty array therefore leaves the field's
     * earlier value in place. Entries are not filtered, so a missing cate_id gives a category with
     * id 0.
     */
    private void parseCategories(JSONArray categoryJSONArray, boolean isRank)
    {
        if (categoryJSONArray != null && categoryJSONArray.length() > 0)
        {
            int categorySize = categoryJSONArray.length();
            
            if (isRank)
            {
                ranks = new ArrayList<Category>();
            }
            else
            {
                categories = new ArrayList<Category>();
            }
            
            for (int i = 0; i < categorySize; i++)
            {
                JSONObject categoryJSONObject = categoryJSONArray.optJSONObject(i);

                Category category = new Category();
                category.cateId = categoryJSONObject.optInt("cate_id");
                category.cateName = categoryJSONObject.optString("cate_name");
                category.cateImg = categoryJSONObject.optString("cate_img");
                category.isRank = isRank;
                
                if (isRank)
                {
                    ranks.add(category);
                }
                else
                {
                    categories.add(category);
                }
            }
        }
    }
    
    
    /**
     * 表示标签对象
     * 
     */
    public static class HotTag implements Parcelable
    {
        public String name;
        
        public boolean important;

        /**
         * CREATOR is the static field the Android Parcelable mechanism uses to rebuild HotTag
         * objects and arrays from a Parcel.
         */
        public static final Parcelable.Creator<HotTag> CREATOR = new Parcelable.Creator<HotTag>() {

            @Override
            public HotTag createFromParcel(Parcel source)
            {
                return new HotTag(source);
            }

            @Override
            public HotTag[] newArray(int size)
            {
                return new HotTag[size];
            }
            
        };
        
        public HotTag()
        {}

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(name);
            // important is written as 1 or 0 after name. readFromParcel must read in the same
            // order, the string first and then the int, or the values shift.
            dest.writeInt(important ? 1 : 0);
        }
        
        public void readFromParcel(Parcel source)
        {
            name = source.readString();
            // Any int other than 1 reads back as false.
            important = source.readInt() == 1 ? true : false;
        }
        
        private HotTag(Parcel source)
        {
            readFromParcel(source);
        }
    }
    
    
    /**
     * 表示皮肤商城中皮肤分类的数据类型或者皮肤商城排行榜的分类类型
     * 用于SkinCategoryList
     * 
     */
    public static class Category
    {
        /** 分类Id */
        public int cateId;
        
        /** 分类名称 */
        public String cateName;

        /** 分类图片 */
        public String cateImg;
        
        /** 是否是排行榜的分类 */
        public boolean isRank;
    }
    
}
