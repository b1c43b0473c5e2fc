/*
 * Holds one keyboard choice for the switch board grid: display strings, the method and category
 * IDs sent when it is picked, an accessibility description, and an mIsEnable flag that starts
 * false.
 */
package com.tencent.qqpinyin.toolboard;

class KeyboardItem
{
    public String mLogo;
    public String mName;
    public String mCategory;
    public int mMethodID;
    public int mCategoryID;
    public boolean mIsEnable;
    public String disContent;

    public KeyboardItem(String sLogo, String sName, String sCategory, int methodID, int categoryID, String disContent)
    {
        this.mLogo = sLogo;
        this.mName = sName;
        this.mCategory = sCategory;
        this.mMethodID = methodID;
        this.mCategoryID = categoryID;
        this.mIsEnable = false;
        this.disContent= disContent;
    }
}
