package com.tencent.qqpinyin.app.api.quickphrase;

/**
 * Told when the stored quick phrases change.
 */
public interface PhraseDataChangeListener {
    void onDataChanged();
}
