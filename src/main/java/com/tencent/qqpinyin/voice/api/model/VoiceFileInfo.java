/*
 * Pairs a label with a timestamp and a checked flag; VoicePackageData keeps these in redDotInfos.
 */
package com.tencent.qqpinyin.voice.api.model;

public class VoiceFileInfo {
    public VoiceFileInfo(String label1, long ts) {
        label = label1;
        timestamp = ts;
    }

    public boolean checked;
    public String label;
    public long timestamp;

}
