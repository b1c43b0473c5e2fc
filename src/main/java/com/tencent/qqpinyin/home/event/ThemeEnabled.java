/*
 * Event carrying one enabled flag. The constructor is the only way to build one, so it always
 * replaces the true default.
 */
package com.tencent.qqpinyin.home.event;

public class ThemeEnabled {

    private boolean enabled = true;

    public ThemeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
