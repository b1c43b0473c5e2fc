/*
 * Keeps skin-store settings in the private SharedPreferences file SkinStoreConfig behind one
 * lazily created instance. saveSkinInfo records a pending skin with its id, lowver string and save
 * time, isSkinValid checks it, and popSkinId consumes it by clearing all three keys. Share state
 * is one shareSkinId value plus a share_<id> flag per skin. Skins with updates are held as one
 * comma-joined update_skin_ids string that the save, remove and get methods join and split.
 * saveConfig and getConfigValue store arbitrary string pairs in the same file.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tencent.qqpinyin.skinstore.helper.AppVersionUtils;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 皮肤商城配置管理类
 */
public class SkinStorePrefs {
    private SharedPreferences prefs;
    private static volatile SkinStorePrefs instance;
    private Context appContext;

    private SkinStorePrefs() {
    }

    private SkinStorePrefs(Context context) {
        appContext = context.getApplicationContext();
        // The preferences object is obtained once here and reused by every method of the
        // singleton.
        prefs = context.getSharedPreferences("SkinStoreConfig", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the class; only the first caller's context is used.
     */
    public static SkinStorePrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (SkinStorePrefs.class) {
                if (instance == null) {
                    instance = new SkinStorePrefs(context);
                }
            }
        }

        return instance;
    }

    /**
     * 保存皮肤id，版本号
     * @param skinId 皮肤id
     * @param lowver 版本号
     */
    public void saveSkinInfo(final Long skinId, final String lowver) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("skinId", skinId);
        edit.putString("lowver", lowver);
        // This time stamp is the start of the 24-hour window that isSkinValid measures.
        edit.putLong("downloadTime", System.currentTimeMillis());
        // apply updates the in-memory values at once and writes to disk in the background.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    public boolean isSkinValid() {
        long skinId = prefs.getLong("skinId", 0);
        String lowVer = prefs.getString("lowver", "");
        long downloadTime = prefs.getLong("downloadTime", 0); // 上次下载时间
        long currentTime = System.currentTimeMillis();
        // 超过24h返回true
        boolean isExpired = currentTime - downloadTime > DateUtils.DAY_IN_MILLIS;

        boolean isLessThanEngineVer = AppVersionUtils.isUpdateAvailable(appContext, lowVer);
        // True only when an id is stored, AppVersionUtils.isUpdateAvailable reports false for the
        // stored lowver, and the save was no more than a day ago. For example, a skin saved 25
        // hours ago is expired and gives false.
        return skinId != 0 && !isLessThanEngineVer && !isExpired;
    }

    public long popSkinId() {
        // The id is read before its keys are removed. After the pop, isSkinValid sees the default
        // 0 and returns false until the next saveSkinInfo.
        long skinId = prefs.getLong("skinId", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("skinId");
        edit.remove("lowver");
        edit.remove("downloadTime");
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
        return skinId;
    }

    /**
     * 保存分享皮肤id
     * @param shareSkinId 皮肤id
     */
    public void saveShareSkinId(long shareSkinId) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("shareSkinId", shareSkinId);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /**
     * 清空分享皮肤id
     */
    public void clearShareSkinId() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("shareSkinId");
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /**
     * 获取分享皮肤id
     */
    public long getShareSkinId() {
        return prefs.getLong("shareSkinId", 0);
    }

    /**
     * 设置当前皮肤分享状态
     */
    public void setShared(String skinId, boolean value) {
        // One flag per skin under "share_" plus the id, so skin 42 uses the key share_42.
        prefs.edit().putBoolean("share_" + skinId, value).apply();
    }

    /**
     * 检查该皮肤是否已分享
     */
    public boolean isShared(String skinId) {
        // A skin never marked reads as not shared.
        return prefs.getBoolean("share_" + skinId,false);
    }

    /**
     * 保存有更新的皮肤id
     * @param ids 待更新皮肤id
     */
    public void saveUpdateSkinIds(List<String> ids) {
        if (CollectionUtils.isNotEmpty(ids)) {
            StringBuilder sb = new StringBuilder();
            for (String id : ids) {
                sb.append(id);
                sb.append(",");
            }
            // The list is non-empty here, so the last character is always the trailing comma. For
            // example, ["12","34"] is stored as 12,34.
            sb.deleteCharAt(sb.length() - 1);
            // commit writes synchronously, unlike the apply used by the skin and share setters.
            prefs.edit().putString("update_skin_ids", sb.toString()).commit();
        } else {
            // A null or empty list removes the key instead of storing an empty string.
            prefs.edit().remove("update_skin_ids").commit();
        }
    }

    /**
     * 修改待更新皮肤id
     */
    public boolean removeUpdateSkinIds(List<String> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        boolean isEdit = false;
        // The stored string is split on commas, so the ids must not contain commas.
        String idString = prefs.getString("update_skin_ids", "");
        List<String> skinIds = new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        if (!TextUtils.isEmpty(idString)) {
            String[] split = idString.split(",");
            if (split != null && split.length>0) {
                for (int i=0; i<split.length; i++) {
                    skinIds.add(split[i]);
                }
            }
            // 主题数据编辑
            for (String id : ids) {
                // Preferences whose key equals a given id are also removed, and these removals go
                // out in the same commit as the rewritten id list.
                editor.remove(id);
            }
            // true only if the stored list held at least one of the given ids. For example, stored
            // 1,2,3 with ids [2] leaves 1,3 and returns true.
            isEdit = skinIds.removeAll(ids);
        }
        // When nothing is stored or every id was removed, the key is deleted rather than left as
        // an empty string.
        if (CollectionUtils.isNotEmpty(skinIds)) {
            StringBuilder sb = new StringBuilder();
            for (String id : skinIds) {
                sb.append(id);
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            editor.putString("update_skin_ids", sb.toString()).commit();
        } else {
            editor.remove("update_skin_ids").commit();
        }
        return isEdit;
    }

    /**
     * 获取待更新皮肤id
     */
    public List<String> getUpdateSkinIds() {
        String idString = prefs.getString("update_skin_ids", "");
        List<String> skinIds = new ArrayList<>();
        // Returns an empty list, never null, when nothing is stored.
        if (!TextUtils.isEmpty(idString)) {
            String[] split = idString.split(",");
            if (split != null && split.length>0) {
                for(int i=0; i<split.length; i++) {
                    skinIds.add(split[i]);
                }
            }
        }
        return skinIds;
    }

    public void clearUpdateSkinIds()  {
        if (prefs != null) {
            prefs.edit().remove("update_skin_ids").commit();
        }
    }

    /**
     * 保存皮肤配置
     * @param configMap 皮肤配置
     */
    public void saveConfig(Map<String, String> configMap) {
        // A null or empty map writes nothing. Each entry is put as a string and applied in one
        // batch.
        if (configMap != null && !configMap.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, String> entry : configMap.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
        }
    }

    public String getConfigValue(String key) {
        try {
            // Gives "" for a missing key. If the key holds a non-string value, such as the long
            // under skinId, getString throws ClassCastException and the catch also returns "".
            return prefs.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
