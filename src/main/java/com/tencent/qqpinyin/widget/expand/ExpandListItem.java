/*
 * Holds the data for one row of an expandable list: an image resource id, a title, an expanded
 * flag, a menu type and a raw list of menu items. The constructor starts the list empty, so it is
 * non-null until setmMenuItems stores another value.
 */
package com.tencent.qqpinyin.widget.expand;

import java.util.ArrayList;
import java.util.List;

public class ExpandListItem {
    /**
     * Menu type values; neither the constructor nor setmExpandMenuType checks the given int
     * against them.
     */
    public final static int EXPAND_MENU_TYPE_1 = 1;
    public final static int EXPAND_MENU_TYPE_2 = 2;
    
    private int mItemImageRes;
    private String mTitle;
    private boolean isExpand;
    private int mExpandMenuType;
    private List mMenuItems = null;
    
    public ExpandListItem(int mItemImageRes, String mTitle, boolean isExpand,
            int mExpandMenuType) {
        super();
        this.mItemImageRes = mItemImageRes;
        this.mTitle = mTitle;
        this.isExpand = isExpand;
        this.mExpandMenuType = mExpandMenuType;
        
        mMenuItems = new ArrayList(); 
    }

    public int getmExpandMenuType() {
        return mExpandMenuType;
    }

    public int getmItemImageRes() {
        return mItemImageRes;
    }

    /**
     * Returns the stored list itself, so items a caller adds show up in this object.
     */
    public List getmMenuItems() {
        return mMenuItems;
    }

    public String getmTitle() {
        return mTitle;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public void setmExpandMenuType(int mExpandMenuType) {
        this.mExpandMenuType = mExpandMenuType;
    }

    public void setmItemImageRes(int mItemImageRes) {
        this.mItemImageRes = mItemImageRes;
    }

    public void setmMenuItems(List mMenuItems) {
        this.mMenuItems = mMenuItems;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    
}
