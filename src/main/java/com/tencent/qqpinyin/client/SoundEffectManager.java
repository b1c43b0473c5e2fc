/*
 * Plays keyboard feedback: the click sound, sound-skin samples, emoji-skin symbol sounds and
 * vibration, chosen from SettingsManager flags read at call time. Key presses enter through
 * playKey, playKeyFeedback or playKeySound. These lead to playCachedSound (sound-skin files in the
 * static clickPool), playSoundFile (symbol files in the static skinPool), playClick (the bundled
 * click or a platform effect) and vibrate. reload and loadSkinSymbolSounds preload the pools, and
 * release and releaseSkinPool free them. Every pool play is skipped unless the ringer mode is
 * normal, and only reloadSoundPools, playCachedSound and release are synchronized.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.easter2.EasterManager;
import com.tencent.qqpinyin.easter2.EggPeriod;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.transform.sound.SoundManager;
import com.tencent.qqpinyin.util.linearmotor.LinearmotorFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SoundEffectManager {
    /**
     * SoundEffectManager实例对象
     */
    private static SoundEffectManager instance;
    /**
     * 系统音频驱动事件管理器
     */
    protected AudioManager audioManager = null;
    /**
     * 默认点击音效
     */
    private static SoundPool clickPool = null;
    /**
     * 默认皮肤表情配套的点击音效
     */
    private static SoundPool skinPool = null;
    /**
     * sound context
     */
    protected Context context = null;
    /**
     * Several methods write this field. reloadSoundPools and playDefault store the sound-hint
     * setting here, while playCachedSound stores the sound-skin-hint setting, so its value depends
     * on which of them ran last.
     */
    private boolean clickSoundOn = false;
    private boolean skinSoundOn = false;
    private boolean effectSoundOn = true;
    /**
     * 保存音效《音效文件，音效id》
     */
    private Map<String, Integer> clickSoundIds = new HashMap<String, Integer>();
    /**
     * skinSoundIds maps sound-skin file paths to ids in clickPool, while clickSoundIds above maps
     * symbol-sound paths to ids in skinPool. Each map is cleared whenever its pool is released.
     */
    private Map<String, Integer> skinSoundIds = new HashMap<String, Integer>();
    private SettingsManager settings;

    private View view;
    /**
     * This is the effect type passed to AudioManager.playSoundEffect when a platform sound is
     * used. playKeySound and playKeyFeedback set it, and playClick and playCachedSound read it
     * later.
     */
    private int streamType;

    public void reload() {
        if (context == null) {
            return;
        }
        reloadSoundPools();
    }

    /**
     * Brings both pools in line with the current settings. A pool is created only when it is
     * absent and wanted. It is released only when it exists and either system sound is chosen or
     * its volume level is 0 or less; otherwise it is left as it is. Levels are read through the
     * settings field.
     */
    private synchronized void reloadSoundPools() {
        clickSoundOn = SettingsManager.getInstance().isSoundHint();
        effectSoundOn = SettingsManager.getInstance().isVibrateHint();
        skinSoundOn = SettingsManager.getInstance().isKeyEasterSoundHint();
        // With a sound skin, the click pool also carries the skin's own files through
        // loadSkinClickSounds. Without one, it holds only the bundled click.
        if (SettingsManager.getInstance().isSoundSkin()) {
            if (SettingsManager.getInstance().isSoundSkinHint()
                    && !SettingsManager.getInstance().isSoundSkinUseSystem()
                    && clickPool == null) {
                loadSkinClickSounds();
            } else if ((SettingsManager.getInstance().isSoundSkinUseSystem()
                    || settings.getSoundSkinValue() <= 0) && clickPool != null) {
                clickPool.release();
                clickPool = null;
                skinSoundIds.clear();
            }
        } else if (clickSoundOn && !SettingsManager.getInstance().isUseSystemSound()
                && clickPool == null) {
            // 初始化默认按键音
            clickPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
            // The bundled click is the pool's first sample, the one playClick plays as id 1.
            // skinSoundIds is left unchanged here.
            clickPool.load(context, R.raw.click, 1);
        } else if ((SettingsManager.getInstance().isUseSystemSound()
                || settings.getSoundHintValue() <= 0) && clickPool != null) {
            clickPool.release();
            clickPool = null;
            skinSoundIds.clear();
        }
        // The symbol pool follows the emoji-skin sound hint, but it is governed by the general
        // system-sound switch rather than the sound-skin one.
        if (skinSoundOn && !SettingsManager.getInstance().isUseSystemSound()
                && skinPool == null) {
            // 初始化表情皮肤音效
            loadSkinSymbolSounds();
        } else if ((SettingsManager.getInstance().isUseSystemSound()
                || settings.getKeyEasterSoundHintValue() <= 0) && skinPool != null) {
            // 清空表情皮肤音效资源
            skinPool.release();
            clickSoundIds.clear();
            skinPool = null;
        }
    }


    /**
     * 初始化点击音效及其皮肤音效的字符资源到对应缓存池中
     */
    private void loadSkinClickSounds() {
        // Starts a new click pool with the bundled click first, then loads every non-null file
        // that SoundManager lists, keyed by its path. If that list is null, only the click is
        // loaded and the old entries in skinSoundIds stay.
        clickPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
        clickPool.load(context, R.raw.click, 1);
        Collection<String> soundFiles = SoundManager.getInstance(context)
                .getSoundFiles();
        if (soundFiles != null) {
            skinSoundIds.clear();
            Iterator<String> iterator = soundFiles.iterator();
            while (iterator.hasNext()) {
                String soundFile = iterator.next();
                if (soundFile != null) {
                    int id = clickPool.load(soundFile, 1);
                    // 具体的音效资源文件名为key
                    skinSoundIds.put(soundFile, Integer.valueOf(id));
                }
            }
        }
    }

    /**
     * 初始化表情皮肤对应音效
     */
    public void loadSkinSymbolSounds() {
        // Resolves each EasterManager key to a sound file path and preloads it into a new
        // skinPool. With a null or empty key list, nothing changes, neither the pool nor the map.
        List<String> keys = EasterManager.getInstance().getResolvedKeys();
        if (keys != null && !keys.isEmpty()) {
            clickSoundIds.clear();
            skinPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
            for (String k : keys) {
                String v = EasterManager.getInstance().resolveTextForKey(k);
                if (v != null) {
                    int id = skinPool.load(v, 1);
                    // 具体的音效资源文件名为key
                    clickSoundIds.put(v, Integer.valueOf(id));
                }
            }
        }
    }

    /**
     * Frees only the symbol pool; release() is the counterpart for the click pool.
     */
    public void releaseSkinPool() {
        if (skinPool != null) {
            skinPool.release();
            clickSoundIds.clear();
            skinPool = null;
        }
    }


    /**
     * Later calls ignore their context argument, and the null check is not synchronized.
     */
    public static SoundEffectManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundEffectManager(context);
        }
        return instance;
    }

    private SoundEffectManager() {
        context = QQPYInputMethodApplication.getApplictionContext();
        this.audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Loads the platform key-click effects so that later playSoundEffect calls have sounds to
        // play.
        this.audioManager.loadSoundEffects();

        this.clickSoundOn = SettingsManager.getInstance().isSoundHint();
        this.effectSoundOn = SettingsManager.getInstance().isVibrateHint();
        this.skinSoundOn = SettingsManager.getInstance().isKeyEasterSoundHint();
        settings = SettingsManager.getInstance();

        streamType = AudioManager.FX_KEYPRESS_STANDARD;

    }

    @Deprecated
    private SoundEffectManager(Context context) {
        if (null == context) {
            context = QQPYInputMethodApplication.getApplictionContext();
        }
        this.context = context;
        this.audioManager = (AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE);
        this.audioManager.loadSoundEffects();

        this.clickSoundOn = SettingsManager.getInstance().isSoundHint();
        this.effectSoundOn = SettingsManager.getInstance().isVibrateHint();
        this.skinSoundOn = SettingsManager.getInstance().isKeyEasterSoundHint();

        this.settings = SettingsManager.getInstance();
        streamType = AudioManager.FX_KEYPRESS_STANDARD;

    }

    public void playKeySound(String text) {
        // Every key-sound call resets the platform effect to the standard key press.
        streamType = AudioManager.FX_KEYPRESS_STANDARD;
        // Volume is the square of the skin level times 0.01. For example, level 5 gives 0.25 and
        // level 10 gives 1.0; larger levels are clamped to 1 in playCachedSound.
        if (settings.isSoundSkin())
            if (null != text)
                playCachedSound(
                        (float) (settings.getSoundSkinValue() * settings
                                .getSoundSkinValue()) * 0.01f, text);
    }


    public void playKeyFeedback(boolean bEasterOpen, String symbol, int streamType) {
        this.streamType = streamType;
        // Only delete, return and space keep their own effect type. Any other value, such as a
        // letter key, becomes the standard key press before any sound plays.
        if (streamType != AudioManager.FX_KEYPRESS_DELETE&&streamType != AudioManager.FX_KEYPRESS_RETURN&&streamType != AudioManager.FX_KEYPRESS_SPACEBAR) {
            this.streamType = AudioManager.FX_KEYPRESS_STANDARD;
        }

        SoundManager soundMgr = SoundManager.getInstance(context);

        // Custom sound overrides default sound (silent mode is still honored).
        if (soundMgr.isSoundEnabled()) {
            // A non-null default sound from the sound skin is played at the skin volume.
            // playDefaultSound then adds only the vibration, so symbol sounds and the click are
            // skipped.
            String customSound = soundMgr.getDefaultSound();
            if (customSound != null) {
                playCachedSound(
                        (float) (settings.getSoundSkinValue() * settings
                                .getSoundSkinValue()) * 0.01f, customSound);
                playDefaultSound();
                return;
            }
        }

        // playSymbolSound returns false when emoji-skin sounds do not apply, and only then are the
        // plain click and vibration used here.
        if (!playSymbolSound(bEasterOpen, symbol)) {
            playDefault();
        }
    }

    /**
     * 播放表情或者联想等的key音效
     */
    private boolean playSymbolSound(boolean bEasterOpen, String symbol) {
        // Returns true whenever it handled the key, even when it fell back to playDefault itself,
        // so the caller does not play a second click.
        EasterManager mgr = EasterManager.getInstance();

        // Emoji-skin sounds are skipped while the easter flag is set, while EasterManager is not
        // ready, or while shouldShowEaster returns true.
        if (bEasterOpen) {
            return false;
        }
        // 未开启表情皮肤下
        if (!mgr.isReady() || mgr.shouldShowEaster()) {
            return false;
        }

        String scheme = null;
        // A symbol that matches a scheme shortcut uses the current period's start time as its key.
        // A null symbol, or one with no match, uses the scheme found by the key "ALL".
        boolean useDefault = symbol == null || mgr.findSchemeByShortcut(symbol) == null;

        if (!useDefault) {
            // Try to find a custom symbol.
            EggPeriod item = mgr.getCurrentItem();
            // When there is no current period, the key is null and is passed to resolveTextForKey
            // as it is.
            String key = (item == null) ? null : item.getStartTime();
            scheme = mgr.resolveTextForKey(key);
        } else {
            // Find the default symbol.
            scheme = mgr.getKeyFromScheme(mgr.findSchemeByKey("ALL"));
        }

        // A resolved scheme is played as a sound file path from skinPool; a null one falls back to
        // the plain click and vibration.
        if (scheme != null)
            playSkinSoundFor(scheme);
        else
            playDefault();
        return true;
    }

    /**
     * 指定音效时直接播放该音效，否则按常规按键反馈处理
     */
    public void playKey(boolean bEasterOpen, String symbol, int streamType,
            boolean usePc2Feedback, String pc2Scheme) {
        // When the flag is set and the scheme is non-empty, that file plays at the sound-skin
        // volume with vibration. No click, skin default or symbol sound plays in that case.
        if (usePc2Feedback && pc2Scheme != null && pc2Scheme.length() > 0) {
            playCachedSound(
                    (float) (settings.getSoundSkinValue() * settings
                            .getSoundSkinValue()) * 0.01f, pc2Scheme);
            playDefaultSound();
        } else {
            playKeyFeedback(bEasterOpen, symbol, streamType);
        }
    }


    private void playDefault() {
        // Both flags are read again from settings on every key, so setting changes apply without a
        // reload.
        clickSoundOn = SettingsManager.getInstance().isSoundHint();
        effectSoundOn = SettingsManager.getInstance().isVibrateHint();

        if (clickSoundOn) {
            // The hint level is squared and scaled the same way as the skin level, so level 7
            // gives 0.49; a level of 0 or less plays nothing.
            if (settings.getSoundHintValue() > 0) {
                playClick((float) (settings.getSoundHintValue() * settings
                        .getSoundHintValue())
                        * 0.01f);
            }

        }
        if (effectSoundOn)
            vibrate(settings.getVibrateHintValue());
    }


    public void playSkinSoundFor(String scheme) {
        // Reads the vibration and emoji-skin flags again on each call. The sound level uses the
        // same square-times-0.01 rule, so level 3 plays at 0.09.
        effectSoundOn = SettingsManager.getInstance().isVibrateHint();
        skinSoundOn = SettingsManager.getInstance().isKeyEasterSoundHint();

        if (skinSoundOn) {
            if (settings.getKeyEasterSoundHintValue() > 0)
                playSoundFile((float) (settings.getKeyEasterSoundHintValue() * settings
                        .getKeyEasterSoundHintValue())* 0.01f, scheme);
        }
        if (effectSoundOn)
            vibrate(settings.getVibrateHintValue());
    }


    public void playDefaultSound() {
        // Vibrates only; callers use it after a skin sound has already played.
        effectSoundOn = SettingsManager.getInstance().isVibrateHint();

        if (effectSoundOn)
            vibrate(settings.getVibrateHintValue());
    }


    public void vibrate(int ms) {
        try {
            // A negative duration is replaced by 35 ms. Any exception from the vibrator helper is
            // printed and swallowed here.
            if (ms < 0) {
                ms = 35;
            }
            LinearmotorFactory.createVibratorHelper().vibrator(view, ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setView(View view) {
        this.view = view;
    }

    /**
     * Plays a symbol sound file from skinPool, loading it and caching its id on first use.
     */
    public void playSoundFile(float volume, String name) {
        if (this.audioManager == null)
            return;

        boolean shouldPlayEffect = this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (shouldPlayEffect) {
            // Volume is clamped to the range 0 to 1, and a result of 0 plays nothing. For example,
            // -0.2 becomes 0 and returns, while 1.44 becomes 1.
            if (volume < 0)
                volume = 0;
            else if (volume > 1)
                volume = 1;
            if (volume == 0)
                return;
            // A path whose id is already cached is played straight away.
            if (null != skinPool && !clickSoundIds.isEmpty()
                    && null != clickSoundIds.get(name)) {
                skinPool.play(clickSoundIds.get(name), volume, volume, 0, 0,
                        1);
            } else {
                if (skinPool == null) {
                    skinPool = new SoundPool(3,
                            AudioManager.STREAM_SYSTEM, 0);
                }
                // An unknown path is loaded on this thread and its id cached, so the next call for
                // it takes the direct branch.
                int id = skinPool.load(name, 1);
                clickSoundIds.put(name, Integer.valueOf(id));
                // playDelayed blocks this thread for 60 ms and then plays the id; the next line
                // requests the same id again.
                new DelayedSoundPlayer().playDelayed(skinPool, volume, id);
                skinPool.play(id, volume, volume, 0, 0, 1);
            }
        }
    }


    /**
     * Plays the plain key click at a volume already derived by the caller, by one of three paths
     * chosen from settings on each call.
     */
    public void playClick(float volume) {
        if (this.audioManager == null) {
            return;
        }

        boolean shouldPlayEffect = this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (shouldPlayEffect) {
            if (volume < 0)
                volume = 0;
            else if (volume > 1)
                volume = 1;

            if (volume == 0)
                return;

            // System sound uses the platform effect for streamType, as last set by a key-sound
            // method.
            if (SettingsManager.getInstance().isUseSystemSound())
            {
                this.audioManager.playSoundEffect(streamType, volume);
            }
            else {
                // With a sound skin, the click is the skin's default sound, which playCachedSound
                // further gates on the sound-skin hint.
                if (SettingsManager.getInstance().isSoundSkin()) {
                    playCachedSound(volume, SoundManager.getInstance(context)
                            .getDefaultSound());
                } else {
                    // Id 1 is taken to be R.raw.click because every place that creates clickPool
                    // loads it first.
                    if (clickPool == null) {
                        clickPool = new SoundPool(3,
                                AudioManager.STREAM_SYSTEM, 0);
                        // 初次载入需要一定时间，因此延时后再播放一次
                        clickPool.load(context, R.raw.click, 1);
                        new DelayedSoundPlayer().playDelayed(clickPool, volume,
                                1);
                        clickPool.play(1, volume, volume, 0, 0, 1);
                    } else {
                        clickPool.play(1, volume, volume, 0, 0, 1);
                    }
                }
            }
        }
    }


    public synchronized void playCachedSound(float volume, String name) {
        // Gated by the sound-skin hint, whose value is left in clickSoundOn. A null name returns
        // before any volume handling.
        clickSoundOn = SettingsManager.getInstance().isSoundSkinHint();
        if (!clickSoundOn || name == null)
            return;

        if (this.audioManager == null)
            return;

        boolean shouldPlayEffect = this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (shouldPlayEffect) {
            if (volume < 0)
                volume = 0;
            else if (volume > 1)
                volume = 1;

            if (volume == 0)
                return;

            // With the sound skin's system-sound option, the file is ignored and the platform
            // effect for streamType plays.
            if (SettingsManager.getInstance().isSoundSkinUseSystem()) {
                this.audioManager.playSoundEffect(streamType, volume);
            }
            else {

                // A new pool's first sample is R.raw.click, then this file; its id is cached in
                // skinSoundIds.
                if (clickPool == null) {
                    clickPool = new SoundPool(3,
                            AudioManager.STREAM_SYSTEM, 0);
                    clickPool.load(context, R.raw.click, 1);
                    int id = clickPool.load(name, 1);
                    skinSoundIds.put(name, Integer.valueOf(id));
                    // A newly created pool plays the file after the 60 ms wait and then once more
                    // right after, as in playSoundFile.
                    new DelayedSoundPlayer().playDelayed(clickPool, volume, id);
                    clickPool.play(id, volume, volume, 0, 0, 1);
                } else {
                    int id = 0;
                    // A path not yet in skinSoundIds is loaded, cached and played at once, without
                    // the 60 ms wait used for a new pool.
                    if (skinSoundIds.get(name) == null) {
                        int clickId = clickPool.load(name, 1);

                        skinSoundIds.put(name, Integer.valueOf(clickId));
                        id = clickId;
                    } else {
                        id = skinSoundIds.get(name).intValue();
                    }
                    clickPool.play(id, volume, volume, 0, 0, 1);
                }
            }
        }
    }


    /**
     * Frees only the click pool and its id map; releaseSkinPool frees the symbol pool.
     */
    public synchronized void release() {
        if (clickPool != null) {
            clickPool.release();
            clickPool = null;
        }

        skinSoundIds.clear();
    }


}
