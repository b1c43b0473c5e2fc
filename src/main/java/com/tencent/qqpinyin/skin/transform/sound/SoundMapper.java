/*
 * Contract for turning key names into sound file paths, implemented once per ini format.
 */
package com.tencent.qqpinyin.skin.transform.sound;

import java.util.Collection;

public abstract class SoundMapper {
    public abstract String resolveSound(String sogouKey);
    public abstract String getDefaultSound();
    public abstract boolean isEnabled();
    public abstract Collection<String> getSoundFiles();
}
