/*
 * Counts page hits made in landscape orientation in one process-wide instance, keyed by the text
 * after the last dot of the page name. recordPageHit filters the call and derives the key, and
 * recordHit adds to the shared map and raises the changed flag. A consumer reads getEntries,
 * checks isChanged and calls resetChanged, while putEntry and clear alter entries without touching
 * the flag.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜狗数据统计横屏记录页面点击次数过程类
 *
 */
public class PageHitRecorder {

    /**
     * getEntries hands out this live map itself, so callers share and can modify these entries.
     */
    private Map<String, StatEntry> entries = new HashMap<>();
    private boolean changed;

    public static PageHitRecorder getInstance() {
        return InstanceHolder.instance;
    }

    private PageHitRecorder() {
    }

    private static class InstanceHolder {
        private static final PageHitRecorder instance = new PageHitRecorder();
    }

    /**
     * 用于记录横屏时页面的点击次数
     *
     * @param mContext 上下文
     */
    public void recordPageHit(Context mContext, String pageName) {
        if (TextUtils.isEmpty(pageName) || mContext == null) {
            return;
        }
        if (Configuration.ORIENTATION_LANDSCAPE == mContext.getResources().getConfiguration().orientation) {
            String key = "";
            try {
                // For "com.app.SettingsActivity" the key is "SettingsActivity"; a name with no
                // dot, or one ending in a dot, yields an empty key and is not recorded.
                if (pageName.lastIndexOf(".") != -1) {
                    key = pageName.substring(pageName.lastIndexOf(".") + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(key))
                recordHit(key, pageName, 1);
        }
    }

    /**
     * 记录点击信息
     */
    private void recordHit(String key, String className, int hitCount) {
        if (entries == null) {
            return;
        }
        // A repeat hit adds to the stored count and keeps the className of the first hit.
        if (entries.containsKey(key)) {
            StatEntry entry = entries.get(key);
            entry.count += hitCount;
            entries.put(key, entry);
        } else {
            StatEntry entry = new StatEntry();
            entry.key = key;
            entry.className = className;
            entry.count = hitCount;
            entries.put(key, entry);
        }
        changed = true;
    }

    public void clear() {
        entries.clear();
    }

    public Map<String, StatEntry> getEntries() {
        return entries;
    }

    public boolean isChanged() {
        return changed;
    }

    public void resetChanged() {
        this.changed = false;
    }

    /**
     * Replaces any entry with the same key, and leaves the changed flag as it was.
     */
    public void putEntry(StatEntry reportEntry) {
        if (reportEntry == null || TextUtils.isEmpty(reportEntry.key)) {
            return;
        }
        entries.put(reportEntry.key, reportEntry);
    }
}
