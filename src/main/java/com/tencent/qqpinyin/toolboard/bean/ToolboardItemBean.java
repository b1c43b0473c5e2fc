/*
 * Holds one toolboard entry read from an INI section, with numeric fields parsed from strings
 * through UiUtils.parseIntOrDefault and a per-field fallback. Callers attach the icon info
 * afterwards; adInfo is a public field set from outside. compareTo orders items by ascending
 * "order", and BoardConfigLoader relies on it when it sorts the parsed list.
 */
package com.tencent.qqpinyin.toolboard.bean;

import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

/**
 * Comparable is raw here, so compareTo casts its argument: comparing with anything other than a
 * ToolboardItemBean throws ClassCastException.
 */
public class ToolboardItemBean implements Comparable {
    public SettingBoardAd adInfo;
    private int type;
    private String style;
    private int status;
    private int order;
    private int orderInToolbar;
    private ToolboardIconBean iconInfo;
    private int id;
    private int newTip;

    /**
     * Each value is passed through its setter, so the fallback each setter gives
     * UiUtils.parseIntOrDefault decides the field's value when the string does not parse.
     */
    public void readFromIni(IniEditor iniEditor, String section) {
        String typeString = iniEditor.get(section, "type");
        String styleString = iniEditor.get(section, "style");
        String statusString = iniEditor.get(section, "status");
        String orderString = iniEditor.get(section, "order");
        String orderInToolbarString = iniEditor.get(section, "order_inToolbar");
        String idString = iniEditor.get(section, "id");
        String newTipString = iniEditor.get(section, "new_tip");


        setType(typeString);
        setStyle(styleString);
        setStatus(statusString);
        setOrder(orderString);
        setOrderInToolbar(orderInToolbarString);
        setId(idString);
        setNewTip(newTipString);
    }

    public int getNewTip() {
        return newTip;
    }

    public void setNewTip(String newTip) {
        this.newTip = UiUtils.parseIntOrDefault(newTip, 0);
    }

    public int getId() {
        return id;
    }

    public void setId(String id) {
        // The fallback for id is 2, unlike the 0 used by every other numeric field here.
        this.id = UiUtils.parseIntOrDefault(id, 2);
    }

    public int getType() {
        return type;
    }

    public void setType(String type) {
        this.type = UiUtils.parseIntOrDefault(type, 0);
    }

    /**
     * style is stored as read, with no parsing and no getter in this class.
     */
    public void setStyle(String style) {
        this.style = style;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = UiUtils.parseIntOrDefault(status, 0);
    }

    public void setOrder(String order) {
        this.order = UiUtils.parseIntOrDefault(order, 0);
    }

    public void setOrderInToolbar(String orderInToolbar) {
        this.orderInToolbar = UiUtils.parseIntOrDefault(orderInToolbar, 0);
    }

    public ToolboardIconBean getIconInfo() {
        return iconInfo;
    }

    public void setIconInfo(ToolboardIconBean iconInfo) {
        this.iconInfo = iconInfo;
    }

    @Override
    public int compareTo(Object another) {
        return compareOrder((ToolboardItemBean) another);
    }

    /**
     * Compares with relational operators rather than subtraction, so extreme values cannot
     * overflow. Example: this.order 3 against another.order 5 returns -1, so this item sorts
     * first; equal orders return 0.
     */
    public int compareOrder(ToolboardItemBean another) {
        if (another.order > order) {
            return -1;
        } else if (another.order < order) {
            return 1;
        } else {
            return 0;
        }
    }
}
