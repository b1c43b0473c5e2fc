/*
 * Keeps skin store state in a multi-process SharedPreferences file named SkinStoreConfig, behind a
 * lazily created singleton. A downloaded skin is recorded as id, version and timestamp by
 * saveSkinDownload. isDownloadedSkinValid checks that record, and takeDownloadedSkinId consumes it
 * once by clearing all three keys. A separate share skin id is saved, read and cleared on its own
 * key. Every write goes through EditorCommitter.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqpinyin.skinstore.helper.PrefsCommitter.EditorCommitter;
import com.tencent.qqpinyin.skinstore.util.VersionChecker;

/**
 * Persists Skin Store state in shared preferences.
 *
 */
public class SkinStoreConfig {
    private volatile static SkinStoreConfig instance;
    private SharedPreferences prefs;
    private Context appContext;
    private static final String SHARE_SKIN_ID = "shareSkinId";
    private static final String SKIN_ID = "skinId";
    private static final String SKIN_VER_KEY = "lowver";
    private static final String DOWNLOADTIME_KEY = "downloadTime";

    private SkinStoreConfig() {
    }

    private SkinStoreConfig(final Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("SkinStoreConfig", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Double-checked locking on a volatile field creates the instance once. Only the first
     * caller's context is used, and later contexts are ignored.
     */
    public static SkinStoreConfig getInstance(final Context context) {
        if (instance == null) {
            synchronized (SkinStoreConfig.class) {
                if (instance == null) {
                    instance = new SkinStoreConfig(context);
                }
            }
        }
        return instance;
    }

    public final void saveSkinDownload(final Long skinId, final String skinVer) {
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(SKIN_ID, skinId);
        editor.putString(SKIN_VER_KEY, skinVer);
        editor.putLong(DOWNLOADTIME_KEY, System.currentTimeMillis());
        EditorCommitter.getInstance().commit(editor);
    }

    public final boolean isDownloadedSkinValid() {
        final long skinId = this.prefs.getLong(SKIN_ID, 0L);
        final String skinVer = this.prefs.getString(SKIN_VER_KEY, "");
        final long dlTime = this.prefs.getLong(DOWNLOADTIME_KEY, 0L);
        // The limit is 24 * 60 * 60 * 1000 = 86,400,000 ms. A record saved at time T and checked
        // at T plus 25 hours counts as stale, so the method returns false.
        final boolean refresh = System.currentTimeMillis() - dlTime > 24 * 60 * 60 * 1000;
        final boolean versionChanged = VersionChecker.isNewerVersion(this.appContext, skinVer);
        // The record is valid only when an id was stored, VersionChecker reports no newer version
        // for the saved version string, and it is under a day old.
        final boolean dlFlag = (skinId != 0) && !versionChanged && !refresh;
        return dlFlag;
    }

    /**
     * Returns 0 when nothing is stored. Because the keys are removed, a second call also returns
     * 0.
     */
    public final long takeDownloadedSkinId() {
        final long skinId = this.prefs.getLong(SKIN_ID, 0L);
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove(SKIN_ID);
        editor.remove(SKIN_VER_KEY);
        editor.remove(DOWNLOADTIME_KEY);
        EditorCommitter.getInstance().commit(editor);
        return skinId;
    }

    public final void saveShareSkinId(final long skinId) {
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(SHARE_SKIN_ID, skinId);
        EditorCommitter.getInstance().commit(editor);
    }

    public final void clearShareSkinId() {
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove(SHARE_SKIN_ID);
        EditorCommitter.getInstance().commit(editor);
    }

    public final long getShareSkinId() {
        // Returns 0 when no share skin id has been saved or it was cleared.
        final long skinId = this.prefs.getLong(SHARE_SKIN_ID, 0);
        return skinId;
    }
}
