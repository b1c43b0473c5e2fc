package com.tencent.qqpinyin.server;

/**
 * One dictionary file known to the engine: its path, the name read from its header, whether it is
 * switched on and may be deleted, its type, and the statistics the engine fills in (item count,
 * update time, version, the guid of a downloaded dictionary).
 */
public class IMDict {
    public String fileName;
    public String dictName;
    public boolean enabled;
    public boolean delabled;
    public int type;
    public int dictItemNum;
    public String updateTime;
    public int version;
    public String guid;

    public IMDict(String fileName, boolean enabled, boolean delabled, int type) {
        this.fileName = fileName;
        this.dictName = "";
        this.enabled = enabled;
        this.delabled = delabled;
        this.type = type;
        this.dictItemNum = 0;
        this.updateTime = "";
        this.version = 0;
        this.guid = "";
    }

    /**
     * A dictionary added by the user: it may be deleted and has no type yet.
     */
    public IMDict(String fileName, boolean enabled) {
        this(fileName, enabled, true, 0);
    }
}
