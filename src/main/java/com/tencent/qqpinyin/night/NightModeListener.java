package com.tencent.qqpinyin.night;

/**
 * A single no-argument callback, onNightModeChanged.
 */
public interface NightModeListener {
    void onNightModeChanged();
}
