/*
 * Holds one clipboard entry as public fields that the dialog and the sync task read and write
 * directly. copyFrom copies every field from one entry to another, while equality and hashing
 * consider only content, id and stuck.
 */
package com.tencent.qqpinyin.clipboard;

public final class ClipItem {
    public String  content;
    public String  originalContent;//原始内容，编辑时指向编辑前的内容
    /**
     * -1 means the entry has no database row; the sync task stops a delete or mark-uploaded run
     * when it meets it.
     */
    public int     id = -1;
    public boolean uploaded = false;
    public boolean stuck = false;
    public String  type;
    public long    time;
    public long    stickTime;//置顶时间，大于0表示已置顶
    public String  serverId;
    public String  timeText;
    public int     sortIndex;

    /**
     * Copies from the first argument into the second, so copyFrom(a, b) overwrites b; the strings
     * are shared, not duplicated.
     */
    public static void copyFrom(ClipItem ci, ClipItem item) {
        item.content = ci.content;
        item.id = ci.id;
        item.originalContent = ci.originalContent;
        item.stuck = ci.stuck;
        item.type = ci.type;
        item.time = ci.time;
        item.stickTime = ci.stickTime;
        item.serverId = ci.serverId;
        item.uploaded = ci.uploaded;
        item.sortIndex = ci.sortIndex;
        item.timeText = ci.timeText;
    }

    @Override
    public final int hashCode() {
        int prime = 31;
        int result = 1;
        if (content == null) {
            result = prime * result;
        } else {
            result = prime * result + content.hashCode();
        }
        result = prime * result + id;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (stuck ? 1231 : 1237);

        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ClipItem other = (ClipItem)obj;
        if (content == null) {
            if (other.content != null) {
                return false;
            }
        } else if (!content.equals(other.content)) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        if (stuck != other.stuck) {
            return false;
        }
        return true;
    }
    
}
