/*
 * Holds an item's label and icon names from one INI section, where "icon_name" is a
 * comma-separated list.
 */
package com.tencent.qqpinyin.toolboard.bean;

import com.tencent.qqpinyin.util.IniEditor;

public class ToolboardIconBean {
    private String text;
    private String[] iconNames;

    public void readFromIni(IniEditor iniEditor, String section) {
        String text = iniEditor.get(section, "text");
        String iconNames = iniEditor.get(section, "icon_name");

        setText(text);
        parseIconNames(iconNames);

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String[] getIconNames() {
        return iconNames;
    }

    private void parseIconNames(String iconNames) {
        if (iconNames != null) {
            // Example: "a,b" gives ["a","b"], and "a,b," also gives two names because split drops
            // trailing empty strings. A null value leaves iconNames as it was.
            String[] iconNameStrArr = iconNames.split(",");
            this.iconNames = new String[iconNameStrArr.length];
            for (int i = 0; i < iconNameStrArr.length; i++) {
                this.iconNames[i] = iconNameStrArr[i];
            }
        }
    }
}
