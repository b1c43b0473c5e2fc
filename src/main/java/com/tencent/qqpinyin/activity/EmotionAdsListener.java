/*
 * Callback contract for an emotion-package host: a version string, plus download and detail
 * actions keyed by package id.
 */
package com.tencent.qqpinyin.activity;

public interface EmotionAdsListener {
    String getVersion();
    void emotionDownload(String expPkgId);
    void emotionDetail(String expPkgId);
}
