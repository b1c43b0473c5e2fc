/*
 * Builds a lookup from input types to sound file paths for a skin's sound ini. The constructor
 * reads the skin ini and joins it with a bundled asset map that links each input type to a section
 * of that ini. It then indexes the files sitting beside the ini by base name. getSound and
 * getDefaultSound resolve in two steps: input type to sound name through soundNameMap, then sound
 * name to path through soundFileMap, falling back to the "default" entry. Both maps are filled
 * once during construction and only read afterwards.
 */
package com.tencent.qqpinyin.skin.transform.sound;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SogouSoundParser extends SoundIniParser {

    /**
     * Prefix for every path stored in soundFileMap; it ends with a slash so a file name can be
     * appended directly.
     */
    private String soundFolder;

    // sound name map from skin ini --> soundFileMap key
    private HashMap<String, String> soundNameMap;

    /**
     * Sound base name to full path, filled by scanFiles.
     */
    private HashMap<String, String> soundFileMap;

    /**
     * An IOException is only logged, leaving both maps empty so hasSound returns false.
     */
    public SogouSoundParser(Context context, String iniFilePath) {
        soundNameMap = new HashMap<String, String>();
        soundFileMap = new HashMap<String, String>();

        try {
            soundFolder = context.getApplicationInfo().dataDir
                    + context.getString(R.string.skin_sound_file_folder) + "/";
            load(context, iniFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing ini leaves both maps empty. Each asset key gets the skin value whose section name
     * equals the lowercased asset value; when no such section exists the key maps to null, which
     * getSound treats as a fallback to the default sound.
     */
    private synchronized void load(Context context, String iniFilePath) throws IOException {
        File iniFile = new File(iniFilePath);
        if (iniFile.exists()) {
            HashMap<String, String> sogouSoundMap = readIniFile(iniFile);
            HashMap<String, String> sogouToQQMap = readSogouToQqMap(context);

            for (Map.Entry<String, String> entry : sogouToQQMap.entrySet()) {
                soundNameMap.put(entry.getKey(), sogouSoundMap.get(entry.getValue()));
            }

            scanFiles(iniFile.getParent());
        }
    }

    /**
     * Flattens every section of the asset ini into one map of option name to lowercased value;
     * blank or missing values become empty strings, and a name repeated in a later section
     * overwrites the earlier one.
     */
    private static HashMap<String, String> readSogouToQqMap(Context context) throws IOException {
        HashMap<String, String> sogouToQQMap = new HashMap<String, String>();
        String path = "sogou_sound_map/sogou_to_qq_sound_map.ini";
        InputStream is = context.getAssets().open(path);
        IniEditor ini = new IniEditor(false);
        ini.load(is);
        for (String sectionName : ini.sectionNames()) {
            List<String> keys = ini.optionNames(sectionName);
            for (String key : keys) {
                String value = ini.get(sectionName, key);
                if (value == null || value.trim().length() == 0) {
                    value = "";
                }
                sogouToQQMap.put(key, value.toLowerCase());
            }
        }

        return sogouToQQMap;
    }

    /**
     * Keyed by section name, not option name: each option in a section overwrites the previous
     * one, so a section maps to the value of its last option.
     */
    private static HashMap<String, String> readIniFile(File iniFile) throws IOException {
        HashMap<String, String> map = new HashMap<String, String>();
        IniEditor ini = new IniEditor(false);
        ini.load(iniFile);

        for (String sectionName : ini.sectionNames()) {
            List<String> keys = ini.optionNames(sectionName);
            for (String key : keys) {
                String value = ini.get(sectionName, key);
                map.put(sectionName, value);
            }
        }

        return map;
    }

    /**
     * Lists the given folder but builds each stored path from soundFolder, so the stored paths
     * point into soundFolder whatever folder is scanned.
     */
    private void scanFiles(String folder) {
        File folderFile = new File(folder);
        for (String fileName : folderFile.list()) {
            // Both the lowercased and the original base name are stored so that either case
            // matches; a file name without a dot is used whole as its base name.
            int dot = fileName.lastIndexOf(".");
            String baseName = dot < 0 ? fileName : fileName.substring(0, dot);
            soundFileMap.put(baseName.toLowerCase(),
                    soundFolder + fileName);
            soundFileMap.put(baseName, soundFolder
                    + fileName);
        }
    }

    @Override
    public synchronized String getSound(String inputType) {
        // A null input, an unknown lowercased input or a blank sound name gives the default sound;
        // otherwise the untrimmed sound name is looked up in soundFileMap, which yields null when
        // no file has that base name. For example, if the asset maps "space" to a section whose
        // value is "s1" and s1.wav sits in the folder, getSound("SPACE") returns soundFolder +
        // "s1.wav".
        return inputType == null ? getDefaultSound() : (soundNameMap.get(inputType.toLowerCase()) == null ? getDefaultSound() : (soundNameMap.get(inputType.toLowerCase()).trim().length() == 0 ? getDefaultSound() : soundFileMap.get(soundNameMap.get(inputType.toLowerCase()))));
    }

    @Override
    public synchronized String getDefaultSound() {
        // Null when the asset map has no "default" key or its sound name is blank.
        String def = soundNameMap.get("default");
        return def == null || def.trim().length() == 0 ? null : soundFileMap.get(def);
    }

    @Override
    public boolean hasSound() {
        return !soundNameMap.isEmpty() && !soundFileMap.isEmpty();
    }

    @Override
    public Collection<String> getSoundFiles() {
        // A file whose base name has upper-case letters is stored under two keys, so its path
        // appears twice in this view.
        return hasSound() ? soundFileMap.values() : null;
    }
}
