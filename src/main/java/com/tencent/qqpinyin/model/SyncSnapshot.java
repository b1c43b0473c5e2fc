/*
 * Serializable top of the sync model: a long version starting at 0, plus a public list of
 * SyncGroup entries that begins empty.
 */
package com.tencent.qqpinyin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncSnapshot implements Serializable {

    private static final long serialVersionUID = -7194444193693879819L;
    private long version;
    public ArrayList<SyncGroup> groups;

    public SyncSnapshot() {
        setVersion(0);
        groups = new ArrayList<>();
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }
}
