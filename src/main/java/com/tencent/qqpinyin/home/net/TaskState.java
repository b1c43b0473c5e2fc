/*
 * Holds a JSON payload together with a set of pending keys and a creation time. Keys are added and
 * removed as work finishes, and isComplete becomes true once the set is empty. isValid combines
 * three checks: the active flag, whether CommunityUrls.homeUrl is still pending, and isFresh.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.JsonObject;
import com.tencent.qqpinyin.home.community.CommunityUrls;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the keys still pending for a payload. It is valid only while active, holding
 * CommunityUrls.homeUrl, and fresh.
 */
public class TaskState {
    /**
     * A set, so adding the same key twice still needs only one removeKey to clear it.
     */
    private Set<String> pendingKeys = new HashSet<>();
    private long timestamp;
    private JsonObject payload;
    private boolean active = true;

    public TaskState(JsonObject payload, String key) {
        this.payload = payload;
        this.pendingKeys.add(key);
        // The time is fixed at construction and addKey does not reset it, so the two-minute window
        // always runs from creation.
        timestamp = System.currentTimeMillis();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns true only if the key was pending. Removing an unknown or already removed key returns
     * false and changes nothing.
     */
    public boolean removeKey(String key) {
        return pendingKeys.remove(key);
    }

    public boolean isComplete() {
        return pendingKeys.isEmpty();
    }

    public void addKey(String key) {
        pendingKeys.add(key);
    }

    public boolean isValid() {
        return active && pendingKeys.contains(CommunityUrls.homeUrl) && isFresh();
    }

    // 创建后两分钟内且仍有待处理的 key 时有效
    public boolean isFresh() {
        // For a state created at time t with one key left, a check at t+119999 ms gives true and a
        // check at t+120000 ms gives false.
        return System.currentTimeMillis() - timestamp < 120_000 && !pendingKeys.isEmpty();
    }

    public String toJsonString() {
        return payload == null ? "{}" : payload.toString();
    }
}
