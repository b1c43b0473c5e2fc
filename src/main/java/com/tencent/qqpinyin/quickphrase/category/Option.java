package com.tencent.qqpinyin.quickphrase.category;

public class Option {
    /** The app the share option is for. */
    public String packageName;
    /** Id of the category shared to that app. */
    public String cateTag;
    public int isShow;
    public int status;
    public String name;
    public int state;
    public String typeId;
}
