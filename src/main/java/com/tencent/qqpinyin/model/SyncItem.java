/*
 * Serializable record of one synced path with a long timestamp and a sync status string; defaults
 * are 0, an empty path and "synced".
 */
package com.tencent.qqpinyin.model;

import java.io.Serializable;

public class SyncItem implements Serializable {

    /**
     * Pinned so stored items deserialize across builds while the fields stay the same.
     */
    private static final long serialVersionUID = -3093081095093931046L;
    private long timestamp;
    private String path;
    private String syncStatus;

    public SyncItem() {
        setTimestamp(0);
        setPath("");
        setSyncStatus("synced");
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSyncStatus(String status) {
        syncStatus = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPath() {
        return path;
    }

    public String getSyncStatus() {
        return syncStatus;
    }
}
