/*
 * Parses the skin DIY catalogue into five lists of groups, one each for background, toolbar, font,
 * sound and dynamic effect. readFromJson reads ver and then the list object, and passes each of
 * the list object's five arrays to parseGroups. parseGroups gives every group a negative index and
 * fills its items through parseItems and SkinDIYItem.readFromJson. SkinDIYItems is a separate
 * entity that keeps only the first item of each kind. SkinDIYItem also carries local drawables and
 * a test for whether now falls in its corner-mark or animation window.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 皮肤DIY数据，按分类分组存储
 * 
 */
public class SkinDIYData implements IEntity
{

	/**
	 * Catalogue version read from ver; 0 when the key is missing.
	 */
	public long version;
	
	/** 皮肤的背景类分组数据 */
	public List<DIYGroup> backgrounds;
	
	/** 皮肤的工具栏类分组数据 */
	public List<DIYGroup> toolbars;
	
	/** 皮肤的字体类分组数据 */
	public List<DIYGroup> fonts;
	
	/** 皮肤的音效类分组数据 */
	public List<DIYGroup> sounds;
	
	/** 皮肤的动效类分组数据 */
	public List<DIYGroup> dynamicEffects;
	
	@Override
	public void readFromJson(JSONObject jsonObject) throws AppException
	{
	    if(jsonObject == null)
	    {
	        return;
	    }	    
	    version = jsonObject.optLong("ver");
	    
	    JSONObject listJSONObject = jsonObject.optJSONObject("list");
	    // Without a list object the method returns after setting version, leaving all five group
	    // lists at their earlier values.
	    if (listJSONObject == null)
	    {
	        return;
	    }
	    JSONArray backgroundJSONArray   = listJSONObject.optJSONArray("bg");
	    JSONArray toolbarJSONArray      = listJSONObject.optJSONArray("bt");
	    JSONArray fontJSONArray         = listJSONObject.optJSONArray("font");
	    JSONArray soundJSONArray        = listJSONObject.optJSONArray("sound");
	    JSONArray dynamicEffectJSONArray      = listJSONObject.optJSONArray("dey");
	    
	    // 背景组
	    backgrounds = parseGroups(backgroundJSONArray);
	    // 工具栏背景组
	    toolbars = parseGroups(toolbarJSONArray);
	    // 字体组
	    fonts = parseGroups(fontJSONArray);
	    // 音效组
	    sounds = parseGroups(soundJSONArray);
	    // 动效组
	    dynamicEffects = parseGroups(dynamicEffectJSONArray);
	}

    
    /**
     * Builds one DIYGroup per array element, in array order. Returns null, not an empty list, for
     * a missing or empty array.
     */
    private List<DIYGroup> parseGroups(JSONArray groupJSONArray) throws AppException
    {
        List<DIYGroup> groups = null;
        if (groupJSONArray != null && groupJSONArray.length() > 0)
        {
            groups = new ArrayList<SkinDIYData.DIYGroup>();
            int groupLength = groupJSONArray.length();
            // currentIndex starts at -1 and drops by one per group, so three groups get indexes
            // -1, -2 and -3. The counter is local to each call, so groups of different kinds share
            // the same indexes.
            int currentIndex = -1;
            for (int i = 0; i < groupLength; i++)
            {
                DIYGroup group = new DIYGroup();
                JSONObject groupDataJSONObject = groupJSONArray.optJSONObject(i);
                
                //分组索引取负值，从-1开始依次递减
                group.index = currentIndex--;
                group.title = groupDataJSONObject.optString("title");
                group.color = groupDataJSONObject.optString("color");
                
                // A group whose data array is missing or empty gets null items.
                JSONArray itemJSONArray = groupDataJSONObject.optJSONArray("data");
                group.items = parseItems(itemJSONArray);
                groups.add(group);
            }
        }
        return groups;
    }
    
    /**
     * Returns null for a missing or empty array. Otherwise it returns one SkinDIYItem per element,
     * keeping even a non-object element, which readFromJson leaves with default fields.
     */
    private List<SkinDIYItem> parseItems(JSONArray itemJSONArray) throws AppException
    {
        List<SkinDIYItem> itemDataList = null;
        if (itemJSONArray != null && itemJSONArray.length() > 0)
        {
            itemDataList = new ArrayList<SkinDIYData.SkinDIYItem>();
            int itemLength = itemJSONArray.length();
            for (int i = 0; i < itemLength; i++)
            {
                // 一个 DIYItem数据
                SkinDIYItem skinDIY = new SkinDIYItem();
                JSONObject skinDIYJSONObject = itemJSONArray.optJSONObject(i);
                skinDIY.readFromJson(skinDIYJSONObject);
                itemDataList.add(skinDIY);
            }
        }
        return itemDataList;
    }
    
    
    /**
     * 表示DIY数据分组
     * 
     */
    public static class DIYGroup
    {
        /** 分组索引，为负值 */
        public int index;

        /** 分组标题 */
        public String title;

        /** 分组颜色 */
        public String color;
        
        /** 此分组的DIY条目 */
        public List<SkinDIYItem> items;
    }
    
    
    /**
     * Holds the chosen item of each of the five kinds. It reads the same bg, bt, font, sound and
     * dey keys as SkinDIYData, but directly from the given object rather than from a nested list
     * object. Each field is null when its array is missing or empty.
     */
    public static class SkinDIYItems implements IEntity
    {
        /** 背景显示数据，null为不显示背景 */
        public SkinDIYItem background;
        
        /** 工具栏背景显示数据，null为不显示工具栏背景 */
        public SkinDIYItem toolbar;
        
        /** 字体显示数据，null为不显示字体 */
        public SkinDIYItem font;
        
        /** 音效显示数据，null为不显示音效 */
        public SkinDIYItem sound;
        
        /** 动效显示数据，null为不显示动效 */
        public SkinDIYItem dynamicEffect;
        
        @Override
        public void readFromJson(JSONObject jsonObject) throws AppException
        {
            JSONArray backgroundJSONArray   = jsonObject.optJSONArray("bg");
            JSONArray toolbarJSONArray      = jsonObject.optJSONArray("bt");
            JSONArray fontJSONArray         = jsonObject.optJSONArray("font");
            JSONArray soundJSONArray        = jsonObject.optJSONArray("sound");
            JSONArray dynamicEffectJSONArray      = jsonObject.optJSONArray("dey");
            
            background  = parseFirstItem(backgroundJSONArray);
            font        = parseFirstItem(fontJSONArray);
            toolbar     = parseFirstItem(toolbarJSONArray);
            sound       = parseFirstItem(soundJSONArray);
            dynamicEffect     = parseFirstItem(dynamicEffectJSONArray);
        }
        
        /**
         * Reads only element 0 and ignores the rest. If element 0 is not an object, the result is
         * a SkinDIYItem with default fields rather than null.
         */
        public SkinDIYItem parseFirstItem(JSONArray diyDataJSONARray) throws AppException
        {
            SkinDIYItem itemInfo = null;
            if (diyDataJSONARray != null && diyDataJSONARray.length() != 0)
            {
                // 一个 DIYItem数据
                itemInfo = new SkinDIYItem();
                JSONObject firstJSONObject = diyDataJSONARray.optJSONObject(0);
                itemInfo.readFromJson(firstJSONObject);
            }
            return itemInfo;
        }
    }
    
    /**
     * DIY具体的一个条目
     * 
     */
    public static class SkinDIYItem implements IEntity
    {
        /** 条目Id */
        public int itemId;
        
        /** 条目名称 */
        public String itemName;

        /** 条目图标 */
        public String iconUrl;

        /** 条目标签 */
        public String itemTag;
        
        /** zip文件下载地址 */
        public String zipUrl;
        
        /** 版本号 */
        public long version;

        /**
         * readFromJson does not set this field or the others up to itemLevel, so a parsed item has
         * false, 0 or null in them.
         */
        public boolean supportsThreeD;
        
        public int itemKind;
        
        public String itemDetail;
        
        public String itemExtra;
        
        public boolean animated;
        
        public boolean soundEnabled;
        
        public boolean enabled;
        
        public int itemLevel;

        /** 入口特殊标识（角标或动画）类型，为1时按起止时间显示 */
        public int flagType;

        /**
         * 角标或动画显示的起始时间（yyyy-MM-dd HH:mm:ss）
         */
        public String flagStartTime;

        /**
         * 角标或动画显示的终止时间（yyyy-MM-dd HH:mm:ss）
         */
        public String flagEndTime;
              
        /**
         * 本地预览图
         */
        public Drawable previewDrawable;
        
        /**
         * 本地默认图
         */
        public Drawable defaultDrawable;
        
        /**
         * The three-argument constructor sets this; readFromJson leaves it at 0.
         */
        public int sortIndex;
        
        
        public SkinDIYItem()
        {
            
        }
        
        /**
         * Builds an item for local display from two drawables and a sort position. The server-side
         * fields stay at their defaults unless readFromJson is called afterwards.
         */
        public SkinDIYItem(Drawable previewDrawable, Drawable defaultDrawable, int sortIndex)
        {
            this.previewDrawable = previewDrawable;
            this.defaultDrawable = defaultDrawable;
            this.sortIndex = sortIndex;
        }
        
        @Override
        public void readFromJson(JSONObject jsonObject) throws AppException
        {
            // A null object returns at once, leaving every field at its current value.
            if (jsonObject == null)
            {
                return;
            }
            itemId = jsonObject.optInt("id");
            itemName = jsonObject.optString("name");
            iconUrl = jsonObject.optString("icon");
            itemTag = jsonObject.optString("tag");
            zipUrl = jsonObject.optString("zip_url");
            version = jsonObject.optLong("version");
            
            //角标或动画相关字段
            flagType = jsonObject.optInt("flag_type");
            flagStartTime = jsonObject.optString("flag_start_time");
            flagEndTime = jsonObject.optString("flag_end_time");
        }
        
        /**
         * 当前时间是否在角标或动画的显示时间段内
         */
        public boolean isInFlagPeriod()
        {
            // Both bounds are exclusive: now must be strictly after the start and strictly before
            // the end, so a moment equal to either bound returns false. Any flagType other than 1,
            // an empty bound, or a bound that fails to parse also gives false.
            if (flagType == 1)
            {
                if (!TextUtils.isEmpty(flagStartTime) && !TextUtils.isEmpty(flagEndTime))
                {
                    long date = System.currentTimeMillis();
                    Date format = new Date(date);
                    Date startTime = parseDate(flagStartTime, "yyyy-MM-dd HH:mm:ss");
                    
                    Date endTime = parseDate(flagEndTime, "yyyy-MM-dd HH:mm:ss");
                    if (startTime != null && endTime != null && format.after(startTime) && format.before(endTime))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        
        /**
         * Creates a new SimpleDateFormat on each call, using the default locale and time zone, so
         * the bounds are read as device local time. On a ParseException it prints the stack trace
         * and returns null instead of throwing.
         */
        static Date parseDate(String stringDate, String formatStr)
        {
            Date date = null;
            SimpleDateFormat format = new SimpleDateFormat(formatStr);
            try
            {
                date = format.parse(stringDate);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            return date;
        }
        
    }
	
}
