package com.tencent.qqpinyin.skinstore.bean;

import android.graphics.drawable.Drawable;

/**
 * One colourful style offered in the DIY screens: its id (also its position), its name, the
 * preview drawable, and whether it is the one chosen.
 */
public class ColorfulStyleItem {
    public int id;
    public String name;
    public Drawable drawable;
    public boolean checked;

    public ColorfulStyleItem(int id, String name, Drawable drawable, boolean checked) {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
        this.checked = checked;
    }
}
