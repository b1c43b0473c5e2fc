/*
 * Resolves key names to sound file paths for a skin whose sounds are described by an ini file. The
 * constructor fixes folderPath and calls loadIni, which joins two ini mappings into keyMap: a
 * bundled asset ini maps each key name to a lowercased sound name, and the skin's ini maps that
 * name, read as a section, to a file key. scanFolder then lists the skin ini's folder into
 * fileMap, from file key to path. resolveSound and getDefaultSound look a key up in keyMap, then
 * in fileMap. Both maps stay empty when the skin ini does not exist or either ini fails to load.
 */
package com.tencent.qqpinyin.skin.transform.sound;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SogouSoundMapper extends SoundMapper {
    /**
     * Asset key name to file key; a sound name with no matching section in the skin ini maps to
     * null here.
     */
    private HashMap<String,String> keyMap = new HashMap<String, String>();
    /**
     * File key to path; each file is stored under its lowercased base name and under its base name
     * as written, and a name without a dot is stored once, unchanged.
     */
    private HashMap<String,String> fileMap = new HashMap<String, String>();
    private String folderPath;

    public SogouSoundMapper(Context context, String iniPath) {
        try {
            folderPath = FileUtils.getAppDataDir(context) + context.getString(R.string.skin_sound_file_folder) + "/";
            loadIni(context, iniPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void loadIni(Context context, String iniFile)
            throws IOException {
        File f = new File(iniFile);
        // A missing skin ini leaves both maps empty, so isEnabled reports false.
        if(!f.exists()){
            return;
        }
        HashMap<String, String> sogouMap = this
                .readIniFile(f);
        HashMap<String, String> assetMap = this.readAssetMap(context);
        // map every key of the asset mapping to the sound named in the skin's ini
        for (Map.Entry<String, String> entry : assetMap.entrySet()) {
            // Example: asset option space = Key_Space normalizes to key_space, and a skin section
            // [key_space] whose value is click gives keyMap the entry space -> click.
            this.keyMap.put(entry.getKey(), sogouMap.get(entry.getValue()));
        }
        this.scanFolder(f.getParent());
    }

    private HashMap<String, String> readAssetMap(Context context)
            throws IOException {
        HashMap<String, String> assetMap = new HashMap<String, String>();
        InputStream input = context.getAssets().open(this.getAssetMapPath());
        IniEditor ini = new IniEditor(false);
        ini.loadStream(input);
        List<String> sections = ini.sectionNames();
        for (String sect : sections) {
            List<String> keys = ini.optionNames(sect);
            for (String key : keys) {
                assetMap.put(key, this.normalizeValue(ini.get(sect, key)));
            }
        }
        return assetMap;
    }

    private String normalizeValue(String value) {
        if (value == null || value.trim().length() == 0) {
            return "";
        }
        return value.toLowerCase();
    }

    protected HashMap<String, String> readIniFile(File ini)
            throws IOException {
        HashMap<String, String> sM = new HashMap<String, String>();
        IniEditor e = new IniEditor(false);
        e.loadFile(ini);
        List<String> sections = e.sectionNames();
        for (String sect : sections) {
            List<String> keys = e.optionNames(sect);
            for (String key : keys) {
                String value = e.get(sect, key);
                // Only the section name becomes the key, so a section with several options keeps
                // the value of whichever option is iterated last.
                sM.put(sect, value);
            }
        }
        return sM;
    }

    private void scanFolder(String parentFolderPath) {
        File folder = new File(parentFolderPath);
        String[] files = folder.list();
        for (String fileName : files) {
            // Example: Click.wav is stored under click and under Click, both pointing at
            // folderPath + Click.wav.
            this.fileMap.put(this.toKey(fileName), this.folderPath + fileName);
            if (fileName.contains(".")) {
                this.fileMap.put(fileName.substring(0, fileName.lastIndexOf(".")),
                        this.folderPath + fileName);
            }
        }
    }

    protected String toKey(String fileName) {
        if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
            return fileName;
        }
        return fileName.substring(0, fileName.lastIndexOf(".")).toLowerCase();
    }

    @Override
    public synchronized String resolveSound(String sogouKey) {
        if (sogouKey == null) {
            return this.getDefaultSound();
        }
        String fileKey = keyMap.get(sogouKey.toLowerCase());
        // An unknown or blank mapping falls back to the default sound, but a file key absent from
        // fileMap returns null with no fallback.
        if (fileKey == null || fileKey.trim().length() == 0) {
            return this.getDefaultSound();
        }
        return fileMap.get(fileKey);
    }

    @Override
    public synchronized String getDefaultSound(){
        // The default is the asset option named default, resolved through the same two maps as any
        // other key.
        String fileKey = keyMap.get("default");
        if (fileKey == null || fileKey.trim().length() == 0) {
            return null;
        }
        return fileMap.get(fileKey);
    }

    @Override
    public boolean isEnabled(){
        return !keyMap.isEmpty() && !fileMap.isEmpty();
    }

    @Override
    public Collection<String> getSoundFiles() {
        Collection<String> result = null;
        if (isEnabled()) {
            // The live values view of fileMap, so a file stored under two keys is listed twice;
            // null when disabled.
            result = fileMap.values();
        }
        return result;
    }

    protected String getAssetMapPath() {
        return "sogou_sound_map" + "/" + "sogou_to_qq_sound_map" + ".ini";
    }
}
