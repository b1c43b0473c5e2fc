/*
 * Describes one toolbar entry: catalogue id, title, display order, selection state (1 selected, 0
 * not), icon file and the code stored in the settings. The icon name is looked up by id in
 * ToolBarConfig.ICON_FILE_NAMES, so id must be 0 to 23. Equality and hash use only id and code, so
 * list lookups match an entry whatever its order or state.
 */
package com.tencent.qqpinyin.toolbar.items;

public class ToolBarItem {
    public int id;
    public String title;
    public int order;
    public int state;
    public String iconName;
    public int code;

    private ToolBarItem() {
    }

    public ToolBarItem(int id, String title, int order, int state, int code) {
        this.id = id;
        this.title = title;
        this.order = order;
        this.state = state;
        this.iconName = ToolBarConfig.ICON_FILE_NAMES[id];
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + code;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ToolBarItem other = (ToolBarItem) obj;
        if (id != other.id)
            return false;
        if (code != other.code)
            return false;
        return true;
    }
}
