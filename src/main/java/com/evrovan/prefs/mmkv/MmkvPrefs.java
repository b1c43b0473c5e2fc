/*
 * Stores string and boolean values in an MMKV instance configured by a PrefsConfig. Construction
 * initialises MMKV once per process, opens the default or named instance, and then may move data
 * out of an old SharedPreferences file. Every read and write records its key in a static field
 * shared by all instances.
 */
package com.evrovan.prefs.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.Map;
import java.util.Set;

class MmkvPrefs implements Prefs {

    private final MMKV store;

    static String lastPutKey;
    static String lastGetKey;

    MmkvPrefs(final Context context, PrefsConfig config) {
        initMmkv(context);
        // Multi-process mode is chosen when config.getKeys() is true; a null or empty name opens
        // the default instance.
        int mode = config.getKeys() ? MMKV.MULTI_PROCESS_MODE : MMKV.SINGLE_PROCESS_MODE;
        if (TextUtils.isEmpty(config.getName())) {
            store = MMKV.defaultMMKV(mode, null);
        } else {
            store = MMKV.mmkvWithID(config.getName(), mode);
        }
        // Migration must follow the assignment of store because it reads and writes store.
        migrate(config);
    }

    /**
     * A null root directory is taken as uninitialised; the check repeats under the class lock so
     * MMKV is initialised once, with native libraries loaded through ReLinker.
     */
    private void initMmkv(final Context context) {
        if (MMKV.getRootDir() == null) {
            synchronized (MmkvPrefs.class) {
                if (MMKV.getRootDir() == null) {
                    MMKV.initialize(context, new MMKV.LibLoader() {
                        @Override
                        public void loadLibrary(String soName) {
                            ReLinker.loadLibrary(context, soName);
                        }
                    });
                }
            }
        }
    }

    /**
     * Without old SharedPreferences nothing happens; otherwise listed keys are copied, or
     * everything is imported and the old file cleared.
     */
    private void migrate(PrefsConfig config) {
        SharedPreferences prefs = config.getPrefs();
        String oldPrefsPath = config.getPath();
        if (prefs == null) {
            return;
        }
        if (config.isMigrate()) {
            migrateKeys(prefs, config.getMigrateKeys(), config.isRemoveAfterMigrate());
        } else {
            clearAndDelete(prefs, oldPrefsPath);
        }
    }

    private void migrateKeys(SharedPreferences prefs, Set<String> keys, boolean removeAfterMigrate) {
        Map<String, ?> all = prefs.getAll();
        // Returns early when there is nothing to move, so nothing is copied or removed.
        if (keys == null || keys.isEmpty() || all == null || all.isEmpty()) {
            return;
        }

        for (String key : keys) {
            Object value = all.get(key);
            // A value is copied only when store.containsKey(key) is false; types other than those
            // listed are skipped.
            if (value != null && !store.containsKey(key)) {
                if (value instanceof Boolean) {
                    store.encode(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    store.encode(key, (Integer) value);
                } else if (value instanceof Long) {
                    store.encode(key, (Long) value);
                } else if (value instanceof Float) {
                    store.encode(key, (Float) value);
                } else if (value instanceof Double) {
                    store.encode(key, (Double) value);
                } else if (value instanceof String) {
                    store.encode(key, (String) value);
                } else if (value instanceof Set) {
                    store.encode(key, (Set<String>) value);
                }
            }
        }

        // When removal is asked for, every listed key goes, including ones skipped because store
        // already had them.
        if (!removeAfterMigrate) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        // apply() updates memory at once; the commit() on a new thread writes to disk without
        // blocking the caller, ignoring failures.
        editor.apply();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    editor.commit();
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Imports every entry into store, clears the old preferences, then on a background thread
     * commits and deletes the file at path when one is given.
     */
    private void clearAndDelete(final SharedPreferences prefs, final String path) {
        store.importFromSharedPreferences(prefs);
        prefs.edit().clear().apply();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    prefs.edit().commit();
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }

                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    @Override
    public Prefs putBoolean(String key, boolean value) {
        return storeBoolean(key, value);
    }

    @Override
    public Prefs putString(String key, String value) {
        return storeString(key, value);
    }

    /**
     * Records the key in the shared static lastPutKey before writing.
     */
    public Prefs storeBoolean(String key, boolean value) {
        lastPutKey = key;
        store.encode(key, value);
        return this;
    }

    public Prefs storeString(String key, String value) {
        lastPutKey = key;
        store.encode(key, value);
        return this;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        lastGetKey = key;
        return store.decodeBool(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        lastGetKey = key;
        return store.decodeString(key, defValue);
    }
}
