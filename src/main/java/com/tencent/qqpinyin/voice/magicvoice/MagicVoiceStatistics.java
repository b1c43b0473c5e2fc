/*
 * Counts magic voice usage in nine in-memory maps of StatEntry, one map for each kind of event.
 * Some maps are keyed by the current editor's package name and the others by a caller-supplied
 * voice or package id. Each add method creates the entry on first use, refreshes its descriptive
 * fields, adds to its count and sets the dirty flag, which a caller reads with isDirty and resets
 * with clearDirty. saveToJson writes one JSON array per non-empty map, and loadFromJson reads the
 * arrays back into the same maps.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.report.sogou.StatEntry;
import com.tencent.qqpinyin.report.sogou.WallDataUploader;

public class MagicVoiceStatistics {
    // 魔法音数据上报
    private Map<String, StatEntry> packageEnters;
    private Map<String, StatEntry> packageSends;
    private Map<String, StatEntry> packageFloatPlays;
    private Map<String, StatEntry> voiceEnters;
    private Map<String, StatEntry> voiceChanges;
    private Map<String, StatEntry> voiceSends;
    private Map<String, StatEntry> voiceSaves;
    private Map<String, StatEntry> packagePlays;
    private Map<String, StatEntry> floatCatePlays;

    /**
     * Only the add methods set it, and only clearDirty clears it; loading and clearAll leave it as
     * it is.
     */
    private boolean dirty;

    /**
     * The Holder class is initialised on the first call here, and class initialisation makes the
     * shared instance thread-safe to create. The constructor is public, so separate instances with
     * their own maps can also exist.
     */
    public static MagicVoiceStatistics getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final MagicVoiceStatistics instance = new MagicVoiceStatistics();
    }

    public MagicVoiceStatistics() {
        voiceChanges = new HashMap<>();
        voiceSends = new HashMap<>();
        voiceSaves = new HashMap<>();
        voiceEnters = new HashMap<>();
        packageEnters = new HashMap<>();
        packagePlays = new HashMap<>();
        packageSends = new HashMap<>();
        floatCatePlays = new HashMap<>();
        packageFloatPlays = new HashMap<>();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * Empties the counts but keeps the dirty flag, so a caller that clears after saving must also
     * call clearDirty.
     */
    public void clearAll() {
        packageEnters.clear();
        packageSends.clear();
        packageFloatPlays.clear();
        voiceChanges.clear();
        voiceSends.clear();
        voiceSaves.clear();
        packagePlays.clear();
        floatCatePlays.clear();
        voiceEnters.clear();
    }

    /**
     * True only when all nine maps are empty.
     */
    public boolean isEmpty() {
        return packageFloatPlays.isEmpty() && packageSends.isEmpty() && packageEnters.isEmpty()
                && voiceChanges.isEmpty() && voiceSends.isEmpty() && voiceSaves.isEmpty()
                && voiceEnters.isEmpty() && packagePlays.isEmpty() && floatCatePlays.isEmpty();
    }

    /**
     * A missing or empty array leaves its map unchanged. Loaded entries are put by their id (by
     * package name in the package-keyed maps), so one whose key is already in memory replaces that
     * entry and its count instead of adding to it.
     */
    public void loadFromJson(JSONObject json) {
        JSONArray enterObject = json.optJSONArray("magic_package_enter");
        JSONArray sendObject = json.optJSONArray("magic_package_send");
        JSONArray floatPlayObject = json.optJSONArray("magic_package_float_play");
        JSONArray changeObject = json.optJSONArray("magic_voice_change");
        JSONArray voiceSendObject = json.optJSONArray("magic_voice_send");
        JSONArray voiceSaveObject = json.optJSONArray("magic_voice_save");
        JSONArray packagePlayObject = json.optJSONArray("magic_package_play");
        JSONArray floatCatePlayObject = json.optJSONArray("float_cate_play");
        JSONArray voiceEnterObject = json.optJSONArray("magic_voice_enter");
        // Arrays are read into the existing maps without clearing them first.
        readEntries(enterObject, packageEnters);
        readEntries(sendObject, packageSends);
        readEntries(floatPlayObject, packageFloatPlays);
        readEntries(changeObject, voiceChanges);
        readEntries(voiceSendObject, voiceSends);
        readEntries(voiceSaveObject, voiceSaves);
        readEntries(packagePlayObject, packagePlays);
        readEntries(floatCatePlayObject, floatCatePlays);
        readEntries(voiceEnterObject, voiceEnters);
    }

    /**
     * Empty maps add no key, so an empty instance writes none of the nine arrays, and loading that
     * object later changes nothing. An existing key with the same name in json is overwritten.
     */
    public void saveToJson(JSONObject json) throws JSONException {
        writeEntries(json, packageEnters, "magic_package_enter");
        writeEntries(json, packageSends, "magic_package_send");
        writeEntries(json, packageFloatPlays, "magic_package_float_play");
        writeEntries(json, voiceChanges, "magic_voice_change");
        writeEntries(json, voiceSends, "magic_voice_send");
        writeEntries(json, voiceSaves, "magic_voice_save");
        writeEntries(json, packagePlays, "magic_package_play");
        writeEntries(json, floatCatePlays, "float_cate_play");
        writeEntries(json, voiceEnters, "magic_voice_enter");
    }

    /**
     * Keyed by the editor's package name and filled with packageName only, no id, so readEntries
     * files the entry under the package name again. Two calls with count 1 in the same editor give
     * one entry with count 2.
     */
    public void addVoiceEnterCount(int count) {
        String pkgName = ExpressionInputController.getEditorPackage();
        if (!voiceEnters.containsKey(pkgName)) {
            StatEntry reportEntry = new StatEntry();
            voiceEnters.put(pkgName, reportEntry);
        }

        StatEntry uploadBean = voiceEnters.get(pkgName);
        uploadBean.packageName = pkgName;
        uploadBean.count += count;
        dirty = true;
    }

    /**
     * The voice id becomes a decimal string key, for example 7 becomes "7". The name is
     * overwritten by each call, so the entry keeps the latest name given for that id.
     */
    public void addVoiceChange(int voiceId, String voiceName, int count) {
        String id = voiceId + "";
        if (!voiceChanges.containsKey(id)) {
            StatEntry reportEntry = new StatEntry();
            voiceChanges.put(id, reportEntry);
        }

        StatEntry uploadBean = voiceChanges.get(id);
        uploadBean.id = id;
        uploadBean.name = voiceName;
        uploadBean.count += count;
        dirty = true;
    }

    /**
     * Accumulates into voiceSaves exactly as addVoiceChange does into voiceChanges.
     */
    public void addVoiceSave(int voiceId, String voiceName, int count) {
        String id = voiceId + "";
        if (!voiceSaves.containsKey(id)) {
            StatEntry reportEntry = new StatEntry();
            voiceSaves.put(id, reportEntry);
        }

        StatEntry uploadBean = voiceSaves.get(id);
        uploadBean.id = id;
        uploadBean.name = voiceName;
        uploadBean.count += count;
        dirty = true;
    }

    /**
     * Accumulates into voiceSends the same way.
     */
    public void addVoiceSend(int voiceId, String voiceName, int count) {
        String id = voiceId + "";
        if (!voiceSends.containsKey(id)) {
            StatEntry reportEntry = new StatEntry();
            voiceSends.put(id, reportEntry);
        }

        StatEntry uploadBean = voiceSends.get(id);
        uploadBean.id = id;
        uploadBean.name = voiceName;
        uploadBean.count += count;
        dirty = true;
    }

    /**
     * Keyed by the caller's string id as given, with no conversion.
     */
    public void addPackagePlay(String id, String name, int count) {
        if (!packagePlays.containsKey(id)) {
            StatEntry reportEntry = new StatEntry();
            packagePlays.put(id, reportEntry);
        }

        StatEntry uploadBean = packagePlays.get(id);
        uploadBean.id = id;
        uploadBean.name = name;
        uploadBean.count += count;
        dirty = true;
    }

    public void addFloatCatePlay(String id, String name, int count) {
        if (!floatCatePlays.containsKey(id)) {
            StatEntry reportEntry = new StatEntry();
            floatCatePlays.put(id, reportEntry);
        }

        StatEntry uploadBean = floatCatePlays.get(id);
        uploadBean.id = id;
        uploadBean.name = name;
        uploadBean.count += count;
        dirty = true;
    }

    /**
     * Keyed by editor package like addVoiceEnterCount, but counted in packageEnters.
     */
    public void addPackageEnterCount(int count) {
        String pkgName = ExpressionInputController.getEditorPackage();
        if (!packageEnters.containsKey(pkgName)) {
            StatEntry reportEntry = new StatEntry();
            packageEnters.put(pkgName, reportEntry);
        }

        StatEntry uploadBean = packageEnters.get(pkgName);
        uploadBean.packageName = pkgName;
        uploadBean.count += count;
        dirty = true;
    }

    /**
     * Keyed by editor package, counted in packageFloatPlays.
     */
    public void addPackageFloatPlayCount(int count) {
        String pkgName = ExpressionInputController.getEditorPackage();
        if (!packageFloatPlays.containsKey(pkgName)) {
            StatEntry reportEntry = new StatEntry();
            packageFloatPlays.put(pkgName, reportEntry);
        }

        StatEntry uploadBean = packageFloatPlays.get(pkgName);
        uploadBean.packageName = pkgName;
        uploadBean.count += count;
        dirty = true;
    }

    /**
     * The name is overwritten and the count added, keyed by the caller's id.
     */
    public void addPackageSend(String id, String name, int count) {
        if (!packageSends.containsKey(id)) {
            StatEntry reportEntry = new StatEntry();
            packageSends.put(id, reportEntry);
        }

        StatEntry uploadBean = packageSends.get(id);
        uploadBean.id = id;
        uploadBean.name = name;
        uploadBean.count += count;
        dirty = true;
    }

    /**
     * Elements for which parseEntry returns null are skipped, except the package-keyed ones, which
     * carry a package name and no id and go back under their package name. A later element with
     * the same key overwrites an earlier one.
     */
    private void readEntries(JSONArray array, Map<String, StatEntry> entries) {
        if (array != null && array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.optJSONObject(i);
                StatEntry reportEntry = WallDataUploader.parseEntry(obj);
                // The fallback keeps only package_name and count; any name in the element is
                // dropped.
                if (reportEntry == null && obj != null
                        && !TextUtils.isEmpty(obj.optString("package_name"))) {
                    reportEntry = new StatEntry();
                    reportEntry.packageName = obj.optString("package_name");
                    reportEntry.count = obj.optInt("count");
                }
                if (reportEntry != null) {
                    // The key is the id when one is present, else the package name. This gives the
                    // same keys the add methods use, since id-keyed entries store their key in id
                    // and package-keyed entries store it only in packageName.
                    entries.put(TextUtils.isEmpty(reportEntry.id) ? reportEntry.packageName
                            : reportEntry.id, reportEntry);
                }
            }
        }
    }

    /**
     * Each map value becomes one object; the map key itself is not written. Array order follows
     * HashMap iteration, not the order in which entries were added.
     */
    private void writeEntries(JSONObject json, Map<String, StatEntry> entries,
            String name) throws JSONException {
        if (entries != null && !entries.isEmpty()) {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, StatEntry> mapEntry : entries.entrySet()) {
                JSONObject obj = new JSONObject();
                StatEntry reportEntry = mapEntry.getValue();
                if (!TextUtils.isEmpty(reportEntry.packageName)) {
                    obj.put("package_name", reportEntry.packageName);
                }
                if (!TextUtils.isEmpty(reportEntry.id)) {
                    obj.put("id", reportEntry.id);
                }
                if (!TextUtils.isEmpty(reportEntry.name)) {
                    obj.put("name", reportEntry.name);
                }
                // Count is always written, even when it is 0, while the text fields are left out
                // when empty.
                obj.put("count", reportEntry.count);
                array.put(obj);
            }

            json.put(name, array);
        }
    }
}
