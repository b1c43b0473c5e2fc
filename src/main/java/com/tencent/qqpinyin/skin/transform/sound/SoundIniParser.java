/*
 * Abstract contract for skin sound sources: availability, per-input-type and default sound paths,
 * and the sound file list.
 */
package com.tencent.qqpinyin.skin.transform.sound;

import java.util.Collection;

public abstract class SoundIniParser {

    public abstract boolean hasSound();

    public abstract String getSound(String fileType);

    public abstract String getDefaultSound();

    public abstract Collection<String> getSoundFiles();
}
