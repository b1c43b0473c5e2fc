/*
 * Keeps one process-wide sound parser for the active skin and forwards sound lookups to it.
 * getInstance creates the singleton on first use, and refresh rebuilds its parser after a skin or
 * setting change. When neither a QIS skin nor the sound-skin setting is active, no parser exists
 * and every lookup returns null.
 */
package com.tencent.qqpinyin.skin.transform.sound;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;

import java.util.Collection;

public final class SoundSkinManager {

    private static SoundSkinManager instance;

    private Context context;

    private SoundIniParser parser;

    private SoundSkinManager(Context context) {
        this.context = context;
        // Always true for a new object, so the parser is built immediately.
        if (parser == null) {
            loadParser();
        }
    }

    public static synchronized SoundSkinManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundSkinManager(context);
        }

        return instance;
    }

    public static synchronized void refresh(Context context) {
        if (instance != null) {
            instance.loadParser();
        } else {
            instance = new SoundSkinManager(context);
        }
    }

    private synchronized void loadParser() {
        // Cleared first so that a skin without sounds drops the previous skin's parser.
        parser = null;

        if (SkinManager.isQisSkin || SettingsManager.getInstance().isSoundSkin()) {
            parser = SoundIniParserFactory
                    .getInstance(context)
                    .createParser(
                            SoundIniParserFactory.TYPE.SOGOU_SOUND,
                            context.getApplicationInfo().dataDir
                                    + context.getResources().getString(
                                            R.string.skin_sound_file_folder) + "/"
                                    + "sound_android.ini");
        }
    }

    public synchronized boolean isSoundEnabled() {
        // The setting alone enables sound even if the parser found no sound entries.
        return SettingsManager.getInstance().isSoundSkin()
                || (parser != null && parser.hasSound());
    }

    public synchronized String getDefaultSound() {
        return parser == null ? null : parser.getDefaultSound();
    }

    public synchronized String getSound(String inputType) {
        return parser == null ? null : parser.getSound(inputType);
    }

    public Collection<String> getSoundFiles() {
        return parser != null ? parser.getSoundFiles() : null;
    }
}
