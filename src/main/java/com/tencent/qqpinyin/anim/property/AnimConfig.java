/*
 * Keeps a loaded INI editor and reports a fixed format version of 1, which AnimScript switches on
 * when it builds steps.
 */
package com.tencent.qqpinyin.anim.property;

import com.tencent.qqpinyin.util.IniEditor;

import java.util.HashMap;

public class AnimConfig {

    private HashMap<String, Object> cache = new HashMap<>();

    private IniEditor config;

    public AnimConfig(IniEditor ini) {
        config = ini;
        init();
    }

    private void init() {
    }

    public int getFormatVersion() {
        return 1;
    }

}
