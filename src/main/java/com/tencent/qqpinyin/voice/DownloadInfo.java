/*
 * Holds one downloadable item's name, URL, version code and auto-install choice, plus a ready flag
 * that starts false and has setReady as its public setter.
 */
package com.tencent.qqpinyin.voice;

public class DownloadInfo {
    String url;
    public String name;
    int versionCode;

    public boolean autoInstall;
    boolean ready = false;

    public DownloadInfo(String name, String url, boolean autoInstall, int versionCode) {
        this.name = name;
        this.url = url;
        this.autoInstall = autoInstall;
        this.versionCode = versionCode;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
