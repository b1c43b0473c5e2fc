/*
 * Serializable named group of SyncItem entries carrying an integer state and a sync status string.
 * A new group starts with state 0, an empty name, status "synced" and an empty item list.
 */
package com.tencent.qqpinyin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncGroup implements Serializable {

    /**
     * Fixed so serialized groups stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = -7393023079433823585L;

    private int state;
    private String name;
    private String syncStatus;
    /**
     * Public and non-null after construction; callers add and remove items directly.
     */
    public ArrayList<SyncItem> items;

    public SyncGroup() {
        setState(0);
        setName("");
        setSyncStatus("synced");
        items = new ArrayList<>();
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSyncStatus(String status) {
        syncStatus = status;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getSyncStatus() {
        return syncStatus;
    }
}
