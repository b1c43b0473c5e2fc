/*
 * Holds one toolbar entry. Identity is the pair of key and id only, so ToolbarItem(key, id) can
 * find a full entry in a list through indexOf or contains.
 */
package com.tencent.qqpinyin.toolbar.model;

public final class ToolbarItem {
    public int id ;
    public String title;
    /**
     * Filled by ToolbarManager.buildItemList with the entry's saved slot index.
     */
    public int position;
    /**
     * 1 while the entry is selected, otherwise 0, as set in buildItemList.
     */
    public int enabled;
    public int iconRes;
    public int key ;

    private ToolbarItem() {
    }

    public ToolbarItem(int key, int id) {
        this.key = key;
        this.id = id;
    }

    public ToolbarItem(int key, String title, int position, int enabled, int iconRes, int id) {
        this.key = key;
        this.title = title;
        this.position = position;
        this.enabled = enabled;
        this.iconRes = iconRes;
        this.id = id;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For example, key 6 and id 19 give 31 * (31 + 6) + 19 = 1166.
        result = prime * result + key;
        result = prime * result + id;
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
        ToolbarItem other = (ToolbarItem) obj;
        if (key != other.key)
            return false;
        if (id != other.id)
            return false;
        return true;
    }


}
