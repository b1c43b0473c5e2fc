package com.tencent.qqpinyin.api.provider;

import android.content.Context;

import com.tencent.qqpinyin.settings.SettingsManager;

import java.util.Set;

/**
 * Implementation of SettingsStore,
 * Here, what you put/set will be put/set through SettingsManager
 * */

public class SettingsStoreImpl implements SettingsStore {

    public SettingsStoreImpl(){

    }

    private Context context;

    @Override
    public int remove(String key) {
        SettingsManager.getInstance().removeSetting(key);
        // Returns 1 whether or not the key existed.
        return 1;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        SettingsManager.getInstance().setBoolean(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        SettingsManager.getInstance().setFloat(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        SettingsManager.getInstance().setLong(key, value);
    }

    @Override
    public int count() {
        // Always 0, so deleting all "sp" entries reports 0.
        return 0;
    }

    @Override
    public Set<String> getKeys() {
        // Always null. Callers must handle null, as delete in AppApiContentProvider does.
        return null;
    }
    /**
     * true if the settings contain the specified key.
     *
     * @param key The key to check for
     * @return true if the key exists, false otherwise
     */
    @Override
    public boolean hasKey(String key){
        // Query methods check this first, so a missing key gives an empty result instead of a type
        // default.
        return SettingsManager.getInstance().hasKey(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return SettingsManager.getInstance().getBoolean(key);
    }

    /**
     * get a preceding saved int value
     * @param key String param to reference the item you want to get the value from
     * @return int value
     */
    @Override
    public int getInt(String key) {
        return SettingsManager.getInstance().getInt(key);
    }

    /**
     * get a preceding saved float value
     * @param key String param to reference the item you want to get the value from
     * @return float value
     */
    @Override
    public float getFloat(String key) {
        return SettingsManager.getInstance().getFloat(key);
    }

    /**
     * get a preceding saved long value
     * @param key String param to reference the item you want to get the value from
     * @return long value
     */
    @Override
    public long getLong(String key) {
        return SettingsManager.getInstance().getLong(key);
    }

    /**
     * get a preceding saved String value
     * @param key String param to reference the item you want to get the value from
     * @return String value
     */
    @Override
    public String getString(String key) {
        return SettingsManager.getInstance().getStringValue(key);
    }

    @Override
    public void putInt(String key, int value) {
        SettingsManager.getInstance().setInt(key, value);
    }

    @Override
    public void putString(String key, String value) {
        SettingsManager.getInstance().setStringValue(key, value);
    }

    @Override
    public void init(Context context) {
        // Only the context is kept. Every read and write goes to the SettingsManager singleton.
        this.context = context;
    }
}
