/*
 * Result type of the updateMagicVoice callback: a voice list with two flags.
 */
package com.tencent.qqpinyin.voice.api.model;

import java.util.List;

public class MagicVoiceResult {

    public boolean hasMore;
    public boolean isLoaded;
    public List<MagicVoice> voices;

}
