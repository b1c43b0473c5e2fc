/*
 * Display details for a voice package. The four-argument constructor sets isNew only when the
 * integer is exactly 1, so 0 or 2 both give false. author and mark default to "".
 */
package com.tencent.qqpinyin.voice.api.model;

public class VoiceExtraInfo {

    public VoiceExtraInfo(String name) {
        this.name = name;
    }

    public VoiceExtraInfo(String name, int isNew, String author, String mark) {
        this.name = name;
        this.isNew = isNew == 1;
        this.author = author;
        this.mark = mark;
    }

    public boolean checked;
    public boolean isNew;
    public String name;
    public String author = "";
    public String mark = "";

}
