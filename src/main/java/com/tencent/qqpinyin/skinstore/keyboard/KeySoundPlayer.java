/*
 * Plays keyboard click sounds for the loaded skin, choosing one of three sources each time a skin
 * finishes loading. onSkinLoaded releases the old SoundPool, then builds a new one from a
 * "KeySound" section, from per-key "sound" values read for each name in getKeyNames, or from the
 * built-in click resource. The two skin-driven loaders create the pool first, then load files on a
 * background task that fills soundIds in onPostExecute. playSound reads the current volume from
 * SettingsManager and sends the key name or action type to the player that matches soundMode.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Skin key sound player.
 */
public class KeySoundPlayer extends SkinLoader {
    /** default key sound. **/
    private static final int SOUND_MODE_DEFAULT = 0;
    /** sound map. **/
    private static final int SOUND_MODE_KEYSOUND = 2;
    /** sound set.**/
    private static final int SOUND_MODE_KEYSOUNDSET = 1;

    /** default key sound id. **/
    private int defaultSoundId = -1;
    /** sound pool. **/
    private SoundPool soundPool;
    /** current sound mode SOUND_MODE_DEFAULT SOUND_MODE_KEYSOUND SOUND_MODE_KEYSOUNDSET.**/
    private int soundMode;
    /** key name to sound id.**/
    private Map<String, Integer> soundIds;

    /** volume levels. **/
    private float[] volumeLevels;

    /**
     * Creates a new instance of KeySoundPlayer.
     */
    public KeySoundPlayer(Context context, boolean keepCache) {
        // Each string must parse as a float; a bad entry throws NumberFormatException out of the
        // constructor.
        super(context, keepCache);
        String[] simValue = context.getResources().getStringArray(R.array.sound_conf_array_value);
        volumeLevels = new float[simValue.length];
        for (int i = 0; i < simValue.length; i++) {
            volumeLevels[i] = Float.parseFloat(simValue[i]);
        }
    }

    @Override
    protected void onSkinLoaded() {
        // Clearing first means a skin with no sound entries leaves no stale key mappings, and the
        // players then fall back to defaultSoundId.
        if (soundIds == null) {
            soundIds = new HashMap<String, Integer>();
        }
        soundIds.clear();

        // The old pool is paused and released before a new one is built, so its streams do not
        // keep playing.
        if (soundPool != null) {

            soundPool.autoPause();
            soundPool.release();
        }

        // Priority order: a non-empty KeySound section wins, then a non-empty Key section, then
        // the built-in click.
        IniFile.IniSection keySoundSec = iniConfig.getSection("KeySound");
        if(keySoundSec != null && keySoundSec.getEntries().size() > 0){
            //加载KeySound
            soundMode = SOUND_MODE_KEYSOUNDSET;
            loadKeySoundSet();
        }else{
            IniFile.IniSection keySec = iniConfig.getSection("Key");
            if (keySec != null && keySec.getEntries().size() > 0) {

                soundMode = SOUND_MODE_KEYSOUND;

                loadKeySounds();
            } else {
                soundMode = SOUND_MODE_DEFAULT;

                loadDefaultSound();
            }
        }
    }

    /**
     * load key sounds and build the sound pool and sound map.
     */
    private void loadKeySounds() {
        // Same reset as in onSkinLoaded, so this method also starts from an empty map when called
        // alone.
        if (soundIds == null) {
            soundIds = new HashMap<String, Integer>();
        }
        soundIds.clear();

        HttpAsyncTask<IniFile, Void, Map<String, Integer>> task =
                new HttpAsyncTask<IniFile, Void,
                        Map<String, Integer>>() {

                    @Override
                    protected Map<String, Integer> doInBackground(IniFile... params)
                    {
                        IniFile iniFile = params[0];

                        List<String> keys = getKeyNames();

                        Map<String, Integer> tempIds = new HashMap<String, Integer>();

                        Map<String, Integer> resultIds = new HashMap<String, Integer>();

                        for (String key : keys) {
                            String sound = (String) iniFile.getValue(key, "sound");

                            if (TextUtils.isEmpty(sound)) {
                                continue;
                            }

                            // Per-key values are bare names, so ".wav" is appended and the path is
                            // resolved under skinDir.
                            String fileName = skinDir + File.separator + sound + ".wav";

                            // tempIds caches ids by sound name, so keys that share a file load it
                            // into the pool only once.
                            Integer soundId = tempIds.get(sound);

                            try {
                                // SoundPool.load returns a non-zero id on success, so 0 is treated
                                // as not yet loaded.
                                if (soundId == null || soundId == 0) {
                                    soundId = soundPool.load(fileName, 1);

                                    tempIds.put(sound, soundId);
                                }
                                // The stored key is the shortened playback name, e.g. "Key_ABC"
                                // becomes "2" when keepCache is true.
                                key = parseLayoutMargins(key);
                                resultIds.put(key, soundId);
                            } catch (Exception e) {
                                // A failed load skips only this key; the other keys still get
                                // mapped.
                                e.printStackTrace();
                            }
                        }

                        return resultIds;
                    }

                    @Override
                    protected void onPostExecute(Map<String, Integer> result) {
                        super.onPostExecute(result);

                        // Runs on the main thread after loading and merges into the shared map; an
                        // empty result leaves it empty, which keeps the default-id fallback in
                        // playKeySound.
                        if (result != null && result.size() > 0) {
                            soundIds.putAll(result);
                        }
                    }
                };

        // Counts distinct sound values across all key names to size the pool's stream limit before
        // the task starts.
        List<String> keys = getKeyNames();

        Set<String> ids = new HashSet<String>();

        for (String key : keys) {
            String value = (String) iniConfig.getValue(key, "sound");
            ids.add(value);
        }

        // Must happen before task.execute, because doInBackground loads into this pool.
        soundPool = getGroupLetter(ids.size());

        task.execute(iniConfig);
    }

    private String parseLayoutMargins(String key) {
        // The regex removes every "Key_", "_PY" and "_py9" piece, e.g. "Key_1_py9" becomes "1" and
        // "Key_S_PY" becomes "S"; "Key" has no underscore and stays "Key".
        String resultKey = key.replaceAll("Key_" + "|" + "_PY" + "|" + "_py9", "");

        // When keepCache is true, letter-group names become digits and function keys get short
        // names; otherwise the "_Qwerty" and punctuation names are mapped, e.g.
        // "Key_Backspace_Qwerty" becomes "Backspace_Qwerty" and then "del".
        if (keepCache) {
            if ("ABC".equals(resultKey)) {
                resultKey = "2";
            } else if ("DEF".equals(resultKey)) {
                resultKey = "3";
            } else if ("GHI".equals(resultKey)) {
                resultKey = "4";
            } else if ("JKL".equals(resultKey)) {
                resultKey = "5";
            } else if ("MNO".equals(resultKey)) {
                resultKey = "6";
            } else if ("PQRS".equals(resultKey)) {
                resultKey = "7";
            } else if ("TUV".equals(resultKey)) {
                resultKey = "8";
            } else if ("WXYZ".equals(resultKey)) {
                resultKey = "9";
            }

            // A second chain, so a name changed by the first chain is not matched again here.
            if ("IME_Function_Expression".equals(resultKey)) {
                resultKey = "zero";
            } else if ("Backspace".equals(resultKey)) {
                resultKey = "del";
            } else if ("Clear_Input".equals(resultKey)) {
                resultKey = "reinput";
            } else if ("SymbolTable".equals(resultKey)) {
                resultKey = "symbol";
            } else if ("SwitchToEN".equals(resultKey)) {
                resultKey = "py";
            } else if ("Space_py9".equals(resultKey)) {
                resultKey = "Space";
            } else if ("Symbols".equals(resultKey)) {
                resultKey = "123";
            } else if ("Enter".equals(resultKey)) {
                resultKey = "return";
            }
        } else {
            if ("CapsLock".equals(resultKey)) {
                resultKey = "shift";
            } else if ("Backspace_Qwerty".equals(resultKey)) {
                resultKey = "del";
            } else if ("SymbolTable_Qwerty".equals(resultKey)) {
                resultKey = "symbol";
            } else if ("SwitchToEN_Qwerty".equals(resultKey)) {
                resultKey = "py";
            } else if ("Comma".equals(resultKey)) {
                resultKey = "PyDot";
            } else if ("Space_Qwerty".equals(resultKey)) {
                resultKey = "Space";
            } else if ("Period".equals(resultKey)) {
                resultKey = "Normal_BtmChars";
            } else if ("Symbols_Qwerty".equals(resultKey)) {
                resultKey = "123";
            } else if ("Enter_Qwerty".equals(resultKey)) {
                resultKey = "return";
            }
        }
        // Names that match no branch come back with only the prefix and suffix removed, e.g.
        // "Key_Q" gives "Q".
        return resultKey;
    }

    private void playKeySound(float volume, String akey, int actionType) {
        // soundIds is empty before onPostExecute fills it, so early presses play defaultSoundId
        // instead.
        if (soundIds == null || soundIds.size() == 0) {
            soundPool.play(defaultSoundId, volume, volume, 1, 0, 1f);
            return;
        }

        // Action types 6 and above ignore akey; only 9, 10, 12 and 13 choose a name, and any other
        // value plays nothing.
        if (actionType >= 6) {
            String keyName = "";
            switch (actionType) {
                case 9:
                    keyName = "Key";
                    break;
                case 10:
                    keyName = "Key";
                    break;
                case 12:
                    keyName = "Key";
                    break;
                case 13:
                    keyName = "CandidateCodeView";
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(keyName)) {
                // Tries the chosen name first and falls back to the general "Key" sound; a missing
                // or zero id plays nothing.
                Integer duration = soundIds.get(keyName);

                if (duration == null || duration == 0) {
                    duration = soundIds.get("Key");
                }

                if (duration != null && duration != 0) {
                    soundPool.play(duration, volume, volume, 1, 0, 1f);
                }
            }
        } else {
            // With no key name, only the general "Key" sound is tried.
            if (TextUtils.isEmpty(akey)) {
                Integer key = soundIds.get("Key");

                if (key != null && key != 0) {
                    soundPool.play(key, volume, volume, 1, 0, 1f);
                }
            } else {
                // Removes the layout prefixes so the name matches the shortened keys in soundIds,
                // e.g. "Key26_Q" becomes "Q" and "Key9Function_del" becomes "del".
                String keyName = akey.replaceAll("Key9_" + '|' + "Key9_" + '|' + "Key9Function_" +
                                '|' + "Key26_" + '|' + "Key26Function_" + '|' + "Key26_Function_"
                        , "");

                Integer duration = soundIds.get(keyName);

                if (duration == null || duration == 0) {
                    duration = soundIds.get("Key");
                }

                if (duration != null && duration != 0) {
                    soundPool.play(duration, volume, volume, 1, 0, 1f);
                }
            }
        }
    }

    /**
     * @return sound volume.
     */
    private float getVolume() {
        SettingsManager sm = SettingsManager.getInstance();

        // The setting is squared and scaled by 0.01, e.g. 5 gives 0.25; values above 10 reach 1.0
        // and are clamped.
        float v = sm.getSoundHintValue();
        v = v * sm.getSoundHintValue() * 0.01f;

        if (v < 0.0f)
            v = 0.0f;
        else if (v > 1.0f)
            v = 1.0f;

        return v;
    }

    /**
     * @return key names.
     */
    private List<String> getKeyNames() {
        // The first four names are read for both layouts; the rest depend on keepCache and must
        // stay in step with the mappings in parseLayoutMargins.
        List<String> keys = new ArrayList<String>();
        keys.add("Key");
        keys.add("IME_Function_Switch_Settings");
        keys.add("IME_Function_Expression");
        keys.add("Button_Close");

        if (keepCache) {
            keys.add("Key_1_py9");
            keys.add("Key_ABC");
            keys.add("Key_DEF");
            keys.add("Key_GHI");
            keys.add("Key_JKL");
            keys.add("Key_MNO");
            keys.add("Key_PQRS");
            keys.add("Key_TUV");
            keys.add("Key_WXYZ");
            keys.add("CandidateCodeView");
            keys.add("Key_Backspace");
            keys.add("Key_0_py9");
            keys.add("Key_Clear_Input");
            keys.add("Key_SymbolTable");
            keys.add("Key_SwitchToEN");
            keys.add("Key_Space_py9");
            keys.add("Key_Symbols");
            keys.add("Key_Enter");
        } else {
            keys.add("Key_Q");
            keys.add("Key_W");
            keys.add("Key_E");
            keys.add("Key_R");
            keys.add("Key_T");
            keys.add("Key_Y");
            keys.add("Key_U");
            keys.add("Key_I");
            keys.add("Key_O");
            keys.add("Key_P");
            keys.add("Key_A");

            keys.add("Key_S_PY");
            keys.add("Key_D");
            keys.add("Key_F");
            keys.add("Key_G");
            keys.add("Key_H_PY");
            keys.add("Key_J_PY");
            keys.add("Key_K");
            keys.add("Key_L_PY");

            keys.add("Key_Z");
            keys.add("Key_X");
            keys.add("Key_C");
            keys.add("Key_V");
            keys.add("Key_B");
            keys.add("Key_N");
            keys.add("Key_M");

            keys.add("Key_CapsLock");
            keys.add("Key_Backspace_Qwerty");
            keys.add("Key_SymbolTable_Qwerty");
            keys.add("Key_SwitchToEN_Qwerty");
            keys.add("Key_Comma");
            keys.add("Key_Space_Qwerty");
            keys.add("Key_Period");
            keys.add("Key_Symbols_Qwerty");
            keys.add("Key_Enter_Qwerty");
        }

        return keys;
    }

    /**
     * load key sounds and build the sound pool and sound map.
     */
    private void loadKeySoundSet() {
        // Same reset as in onSkinLoaded, so this method also starts from an empty map when called
        // alone.
        if (soundIds == null) {
            soundIds = new HashMap<String, Integer>();
        }
        soundIds.clear();

        HttpAsyncTask<IniFile.IniSection, Void, Map<String, Integer>> task =
                new HttpAsyncTask<IniFile.IniSection, Void,
                        Map<String, Integer>>() {

                    @Override
                    protected Map<String, Integer> doInBackground(IniFile.IniSection... params) {
                        IniFile.IniSection sec = params[0];

                        Map<String, Integer> resultIds = new HashMap<String, Integer>();

                        Map<String, Object> keys = sec.getEntries();

                        Map<String, Integer> tempIds = new HashMap<String, Integer>();

                        for (Map.Entry<String, Object> entry : keys.entrySet()) {
                            // Section values are file names used as given under skinDir; unlike
                            // loadKeySounds, no extension is appended.
                            String fileName = entry.getValue().toString();
                            String keyName = entry.getKey();

                            String fileAddress = skinDir + File.separator + fileName;

                            // Ids are cached by file name, so entries that share a file load it
                            // into the pool only once.
                            Integer soundId = tempIds.get(fileName);

                            if (soundId == null || soundId == 0) {
                                soundId = soundPool.load(fileAddress, 1);

                                tempIds.put(fileName, soundId);
                            }
                            // The section key is renamed to the playback name, e.g. "ClickDelete"
                            // becomes "del"; unmatched names stay as they are.
                            keyName = mapSoundName(keyName);
                            resultIds.put(keyName, soundId);
                        }
                        return resultIds;
                    }

                    @Override
                    protected void onPostExecute(Map<String, Integer> result) {
                        super.onPostExecute(result);

                        // Merges on the main thread; until this runs, playDefaultSound falls back
                        // to defaultSoundId.
                        if (result != null && result.size() > 0) {
                            soundIds.putAll(result);
                        }
                    }
                };

        // onSkinLoaded checked that this section exists and is non-empty, so the pool gets at
        // least one stream.
        IniFile.IniSection sec = iniConfig.getSection("KeySound");
        Map<String, Object> keys = sec.getEntries();

        Set<String> ids = new HashSet<String>();
        for (Map.Entry<String, Object> entry : keys.entrySet()) {
            String fileName = entry.getValue().toString();
            ids.add(fileName);
        }

        // Created before execute so the background loads have a pool to load into.
        soundPool = getGroupLetter(ids.size());
        task.execute(sec);
    }

    private String mapSoundName(String keyId){

        // Maps the KeySound section's key names to the names that playDefaultSound looks up; each
        // name is checked once and the first match wins.
        if ("0".equals(keyId)) {
            keyId = "zero";
        } else if ("ClickDelete".equals(keyId)) {
            keyId = "del";
        } else if ("Space".equals(keyId)) {
            keyId = "space";
        } else if ("Return".equals(keyId)) {
            keyId = "return";
        } else if ("Numeric".equals(keyId)) {
            keyId = "123";
        } else if ("Symbols".equals(keyId)) {
            keyId = "symbol";
        } else if ("LanguageSwith".equals(keyId)) {
            keyId = "py";
        }  else if ("Retype".equals(keyId)) {
            keyId = "reinput";
        } else if ("Shift".equals(keyId)) {
            keyId = "shift";
        }

        return keyId;
    }

    /**
     * Loads default sound.
     */
    private void loadDefaultSound() {
        // One stream is enough for the single built-in click, which loads from app resources
        // rather than the skin directory.
        soundPool = getGroupLetter(1);
        defaultSoundId = soundPool.load(context, R.raw.click, 1);
    }

    private void playDefaultSound(float volume, String akey, int actionType) {

        // soundIds is empty until the KeySound task finishes, so early presses take this
        // default-id branch.
        if (soundIds == null || soundIds.size() == 0) {
            soundPool.play(defaultSoundId, volume, volume, 1, 0, 1f);
            return;
        }

        // Each of the four handled action types uses "Default"; other types of 6 and above play
        // nothing.
        if (actionType >= 6) {
            String keyName = "";
            switch (actionType) {
                case 9:
                    keyName = "Default";
                    break;
                case 10:
                    keyName = "Default";
                    break;
                case 12:
                    keyName = "Default";
                    break;
                case 13:
                    keyName = "Default";
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(keyName)) {
                Integer duration = soundIds.get(keyName);

                if (duration == null || duration == 0) {
                    duration = soundIds.get("Default");
                }

                if (duration != null && duration != 0) {
                    soundPool.play(duration, volume, volume, 1, 0, 1f);
                }
            }
        } else {
            if (TextUtils.isEmpty(akey)) {

                // With no key name, only the skin's "Default" entry is played, if present and
                // non-zero.
                Integer duration = soundIds.get("Default");
                if (duration != null && duration != 0) {
                    soundPool.play(duration, volume, volume, 1, 0, 1f);
                }
            } else {
                // Strips the same layout prefixes as playKeySound, then falls back to "Default"
                // when the stripped name has no sound.
                String keyName = akey.replaceAll("Key9_" + '|' + "Key9_" + '|' + "Key9Function_" +
                                '|' + "Key26_" + '|' + "Key26Function_" + '|' + "Key26_Function_"
                        , "");

                Integer duration = soundIds.get(keyName);

                if (duration == null || duration == 0) {
                    duration = soundIds.get("Default");
                }

                if (duration != null && duration != 0) {
                    soundPool.play(duration, volume, volume, 1, 0, 1f);
                }
            }
        }
    }

    /**
     * Plays sound.
     *
     * @param akey      to play sound key.
     * @param actionType the action type.
     */
    public void playSound(String akey, int actionType) {
        // Volume is read fresh on each press, so a settings change applies to the next key without
        // a reload.
        float volume = getVolume();

        switch (soundMode) {
            // KeySound-section skins go to playDefaultSound and per-key skins go to playKeySound.
            case SOUND_MODE_KEYSOUNDSET:
                playDefaultSound(volume, akey, actionType);
                break;
            case SOUND_MODE_KEYSOUND:
                playKeySound(volume, akey, actionType);
                break;
            case SOUND_MODE_DEFAULT:
            default:
                // Guards the case where no skin has loaded yet and no pool exists.
                if (soundPool != null) {
                    int soundId = defaultSoundId;
                    soundPool.play(soundId, volume, volume, 1, 0, 1f);
                }
                break;
        }
    }

    private SoundPool getGroupLetter(int param){
        SoundPool soundPool;
        // Uses SoundPool.Builder on API 21 and above and the older constructor below it; both use
        // the system stream and cap streams at param.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = getSkinDiyNameRes(param);
        } else{
            soundPool = createLegacySoundPool(param);
        }
        return soundPool;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool getSkinDiyNameRes(int param){
        SoundPool soundPool;
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(param);
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        // Setting the legacy stream type to STREAM_SYSTEM keeps the builder path on the same
        // stream as the older constructor.
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
        builder.setAudioAttributes(attrBuilder.build());
        soundPool = builder.build();
        return soundPool;
    }

    @SuppressWarnings("deprecation")
    private SoundPool createLegacySoundPool(int param){
        // The last argument is the sample-rate conversion quality, which the platform ignores; 0
        // is the usual value.
        return new SoundPool(param, AudioManager.STREAM_SYSTEM, 0);
    }

    public void initSoundPool(){

        try {
            // An IOException is printed and swallowed, so a failed load leaves the current pool
            // and mode as they were.
            loadSkinZip(3);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the key sound volume for the given level.
     */
    public void getZipPath(int level){

        SettingsManager sm = SettingsManager.getInstance();

        // level / 10 picks the array slot, e.g. level 35 uses volumeLevels[3]; the value is
        // multiplied by 10 and cut to an int before it is stored, and a level whose slot is out of
        // range throws.
        sm.setSoundHintValue((int) (volumeLevels[level / 10] * 10));
        sm.hasPendingWrites(1);
    }

}
