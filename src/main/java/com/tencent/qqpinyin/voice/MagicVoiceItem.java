package com.tencent.qqpinyin.voice;

/**
 * One voice clip found by the voice search: its text, where it comes from, its remote url, and
 * once downloaded its local file. loading is set while the download runs.
 */
public class MagicVoiceItem {
    public String name;
    public String source;
    public String url;
    public String localPath;
    public boolean loading;

    public MagicVoiceItem(String name, String source, String url, String localPath) {
        this.name = name;
        this.source = source;
        this.url = url;
        this.localPath = localPath;
    }
}
