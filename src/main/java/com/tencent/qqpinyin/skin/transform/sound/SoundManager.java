/*
 * Holds the SoundMapper for the current skin and answers sound lookups through it. reload discards
 * the old parser and, only when the sound hint setting is on, picks an ini path and format from
 * the skin state and asks SoundIniParserFactory for a new parser. getSound and getDefaultSound
 * return null while there is no parser. init and getInstance share one instance, created with the
 * first context passed in.
 */
package com.tencent.qqpinyin.skin.transform.sound;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class SoundManager {
    private static SoundManager instance;
    private Context context;
    private SoundMapper parser;

    private SoundManager(Context context) {
        this.context = context;
        // parser is always null while constructing, so every new instance loads immediately.
        if (parser == null) {
            reload();
        }
    }

    public synchronized static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance != null) {
            instance.reload();
        } else {
            instance = new SoundManager(context);
        }
    }

    public synchronized void reload() {
        // Cleared first, so a disabled setting, a skin matching no case or a caught exception all
        // leave no parser.
        parser = null;
        if (!SettingsManager.getInstance().isSoundHint()) {
            return;
        }
        SoundIniParserFactory factory;
        String path;
        try {
            String soundFolder = FileUtils.getAppDataDir(context) + context.getResources().getString(R.string.skin_sound_file_folder) + File.separator;
            if (SkinManager.isSimpleSkin) {
                path = soundFolder + "sound_android" + ".ini";
                factory = SoundIniParserFactory.getInstance(context);
                parser = factory.createParser(SoundIniParserFactory.TYPE.SOGOU_SOUND, path);
            } else{
                // A skin that is neither simple nor dark gets no parser.
                if(SkinManager.getInstance().isDarkSkin()){
                    path = findCustomIniPath(soundFolder);
                    if(!TextUtils.isEmpty(path)){
                        factory = SoundIniParserFactory.getInstance(context);
                        parser = factory.createParser(SoundIniParserFactory.TYPE.SOGOU_SOUND, path);
                    }else{
                        // Reached when sound_android.ini is absent and sound.ini has a KeySound
                        // section, which selects the custom loader.
                        factory = SoundIniParserFactory.getInstance(context);
                        parser = factory.createParser(SoundIniParserFactory.TYPE.CUSTOM_SKIN_V2, soundFolder + "sound.ini");
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String findCustomIniPath(String soundFolder) throws IOException {
        // check if sound_android.ini exists
        File file = new File(soundFolder + "sound_android" + ".ini");
        if (file.exists()) {
            return soundFolder + "sound_android" + ".ini";
        }

        // check sound.ini
        file = new File(soundFolder + "sound" + ".ini");
        IniEditor ini = new IniEditor(false);
        // If sound.ini cannot be loaded, the IOException reaches reload, which logs it and keeps
        // parser null.
        ini.loadFile(file);

        if (ini.hasSection("KeySound")) {
            return null;
        }
        return soundFolder + "sound" + ".ini";
    }

    public synchronized boolean isSoundEnabled() {
        // True whenever the setting is on, even if no usable parser was built.
        return (SettingsManager.getInstance().isSoundHint() || (parser != null && parser.isEnabled()));
    }

    public synchronized String getDefaultSound() {
        if (parser == null) {
            return null;
        }
        return parser.getDefaultSound();
    }

    public synchronized String getSound(String tag) {
        if (parser == null) {
            return null;
        }
        return parser.resolveSound(tag);
    }

    public Collection<String> getSoundFiles() {
        Collection<String> result = null;
        // This method is not synchronized, so the field is read once into a local to keep the null
        // check and the call on the same object.
        SoundMapper current = parser;
        if (current != null) {
            result = current.getSoundFiles();
        }
        return result;
    }
}
