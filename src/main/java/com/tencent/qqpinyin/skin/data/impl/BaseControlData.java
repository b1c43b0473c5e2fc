/*
 * Holds the common description of a skin control: an id, a name, float bounds, a visibility flag
 * and a style string. Setters take raw strings and normalise or parse them, while getTag, getIcon
 * and getDescription return the id, a FloatRect built from bounds and the style.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.SkinNode;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

public abstract class BaseControlData implements SkinNode {

    private String ctrlId;
    private String ctrlName;
    private FloatRect bounds;
    private boolean visible = true;
    private String style;

    public boolean isNodeVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    @Override
    public String toString() {
        return "QSCtrlData =================== " + "\n" +
                " ### ctrlId >> " + ctrlId + " ### ctrlName >> " + ctrlName +
                " ### bounds >> " + bounds + " ### visible >> " + visible +
                " ### style >> " + style;
    }

    public void setCtrlName(String name) {
        ctrlName = name;
    }

    @Override
    public String getTag() {
        return ctrlId;
    }

    public void setCtrlId(String id) {
        // A null or empty id is stored as "" and anything else is lower-cased, so "Key_A" and
        // "key_a" produce the same tag.
        ctrlId = TextUtils.isEmpty(id) ? "" : id.toLowerCase();
    }

    @Override
    public FloatRect getIcon() {
        return new FloatRect(bounds);
    }

    /**
     * Each string goes through Float.parseFloat, so a null throws NullPointerException and
     * non-numeric text throws NumberFormatException, and in both cases the previous bounds stay in
     * place.
     */
    public void setBounds(String s1, String s2, String s3, String s4) {
        bounds = new FloatRect(Float.parseFloat(s1),
                Float.parseFloat(s2),
                Float.parseFloat(s3),
                Float.parseFloat(s4));
    }

    @Override
    public String getDescription() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
