package com.tencent.qqpinyin.app.api.quickphrase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which quick phrase the user has picked, in a preferences file of its own: the
 * selection as "typeId:groupId:phraseId", and the key of the phrase set last changed or chosen,
 * in the form "voiceId-typeId-phraseId" (for example "0-17-0").
 */
public class QuickPhraseConfig {

    private static final String PREFS = "quick_phrase_config";
    private static final String KEY_SELECTION = "selection";
    private static final String KEY_CURRENT = "current_phrase_key";
    private static final String DEFAULT_SELECTION = "0:0:0";

    private static QuickPhraseConfig sInstance;

    private final SharedPreferences mPrefs;

    private QuickPhraseConfig(Context context) {
        Context app = context.getApplicationContext();
        mPrefs = (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized QuickPhraseConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QuickPhraseConfig(context);
        }
        return sInstance;
    }

    /** The selection as "typeId:groupId:phraseId", "0:0:0" when none was saved. */
    public String getSelection() {
        return mPrefs.getString(KEY_SELECTION, DEFAULT_SELECTION);
    }

    public void setSelection(String selection) {
        mPrefs.edit().putString(KEY_SELECTION, selection).apply();
    }

    /** Records the key of the phrase set that has just changed. */
    public void markChanged(String key) {
        setCurrentPhraseKey(key);
    }

    public void setCurrentPhraseKey(String key) {
        mPrefs.edit().putString(KEY_CURRENT, key).apply();
    }

    public void setVoiceId(String key) {
        setCurrentPhraseKey(key);
    }

    public void saveKey(String key) {
        setCurrentPhraseKey(key);
    }

    public void saveSelectedKey(String key) {
        setCurrentPhraseKey(key);
    }
}
