/*
 * Keeps the input method's user settings in memory, loads them from a SharedPreferences store and
 * saves them on demand. The first getInstance call that passes a store and context builds the
 * shared instance. Its constructor calls initConfs, which reads each key with a default, splits
 * the custom symbol string into one-character entries and rebuilds the dictionary list in
 * DictManager. Most setters change only the in-memory copy and raise isChanged when the value
 * differs. writeBack later commits those values, the two flags and, when DictManager reports a
 * change, the dictionary entries. All state is static, so every reference sees the same values.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.util.Syslog;

import java.util.LinkedList;

/**
 * Every field is static, so each construction overwrites the state seen through all references.
 * That is why creation is routed through getInstance.
 */
public class Settings {

    private static String TAG = "QQPY::Settings";
    /**
     * mRefCount counts only calls to the two-argument getInstance. The no-argument getInstance
     * hands out mInstance without counting it.
     */
    private static Settings mInstance = null;
    private static int mRefCount = 0;

    /**
     * The single store that every read and write goes through. Only the constructor sets it.
     */
    private static SharedPreferences mSharedPref = null;
    /**
     * Holds the in-memory dictionary list. initConfs rebuilds it from the store, and writeBack
     * saves it only when DictManager.isChanged is set.
     */
    private static DictManager mDictManager;
    private static SettingsContext mSettingsContext;
    /**
     * Holds one-character strings cut from mSymbolString by initConfs. setSymbolList replaces the
     * list object itself.
     */
    private static LinkedList<String> mSymbolList;
    /**
     * Resolves every preference key through getString and supplies the defaults read from
     * resources. It must be set before initConfs runs.
     */
    private static Context mContext = null;

    /**
     * Raised by setters only when a value really differs. writeBack saves it to the store, and
     * initConfs clears it.
     */
    private static boolean isChanged;
    /**
     * Raised when DictManager.SetDictEnabledValue reports true. It is saved by writeBack and
     * cleared by initConfs.
     */
    private static boolean needRestart;

    /*模糊音*/
    private static boolean mShFuzzy;
    /**
     * The eight fuzzy flags are plain static fields and are not kept in SettingsContext.
     * getSettingContext copies them in as one bitmask from getAllFuzzy.
     */
    private static boolean mChFuzzy;
    private static boolean mZhFuzzy;
    private static boolean mNFuzzy;
    private static boolean mHFuzzy;
    private static boolean mAngFuzzy;
    private static boolean mEngFuzzy;
    private static boolean mIngFuzzy;

    /**
     * Fields are assigned before initConfs is called, because initConfs reads mSharedPref,
     * mContext, mSettingsContext, mSymbolList and mDictManager. Calling it earlier would fail on
     * null fields. mValidPyToEn comes only from a boolean resource: initConfs does not read it and
     * writeBack does not save it.
     */
    protected Settings(SharedPreferences sharedPref, Context context) {
        mSharedPref = sharedPref;
        mContext = context;
        mDictManager = new DictManager(context);
        mSymbolList = new LinkedList<String>();
        mSettingsContext = new SettingsContext();
        mSettingsContext.mValidPyToEn = context.getResources()
                .getBoolean(R.bool.validPy_to_en_on);
        isChanged = false;
        initConfs();
    }

    /**
     * A new instance is built only when none exists. On later calls the given store and context
     * are ignored, and the assert, which runs only when assertions are enabled, checks that the
     * same store was passed. Each call adds one to mRefCount and should be paired with one
     * releaseInstance.
     */
    public static Settings getInstance(SharedPreferences sharedPref,
            Context context) {
        if (mInstance == null)
            mInstance = new Settings(sharedPref, context);
        assert (sharedPref == mSharedPref);
        ++mRefCount;
        return mInstance;
    }

    /**
     * 返回已有的实例，不做创建，可能为 null
     */
    public static Settings getInstance() {
        return mInstance;
    }

    /**
     * Registers the listener on the shared store. It then hears the changes written through
     * commit, such as those from writeBack, setSymbolLockOnByUser and the setLast methods.
     */
    public void setListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mSharedPref.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * 把所有设定写回到文件
     */
    public void writeBack() {
        // One editor gathers every put and commits once at the end, so all values reach the store
        // together. The keys must match the ones initConfs reads, or saved values would never be
        // loaded back.
        Editor editor = mSharedPref.edit();
        /*模糊音*/
        editor.putBoolean(mContext.getString(R.string.sh_fuzzy_key), mShFuzzy);
        editor.putBoolean(mContext.getString(R.string.ch_fuzzy_key), mChFuzzy);
        editor.putBoolean(mContext.getString(R.string.zh_fuzzy_key), mZhFuzzy);
        editor.putBoolean(mContext.getString(R.string.n_fuzzy_key), mNFuzzy);
        editor.putBoolean(mContext.getString(R.string.h_fuzzy_key), mHFuzzy);
        editor.putBoolean(mContext.getString(R.string.ang_fuzzy_key), mAngFuzzy);
        editor.putBoolean(mContext.getString(R.string.eng_fuzzy_key), mEngFuzzy);
        editor.putBoolean(mContext.getString(R.string.ing_fuzzy_key), mIngFuzzy);

        /* 键盘震动 */
        editor.putBoolean(mContext.getString(R.string.vibrate_hint_key),
                mSettingsContext.mVibrateHint);

        /* 气泡显示 */
        editor.putBoolean(mContext.getString(R.string.ballon_hint_key),
                mSettingsContext.mBallonHint);

        /* 声音提示 */
        editor.putBoolean(mContext.getString(R.string.sound_hint_key),
                mSettingsContext.mSoundHint);

        /* 平滑字体 */
        editor.putBoolean(mContext.getString(R.string.smooth_font_key),
                mSettingsContext.mSmoothFont);

        editor.putBoolean(mContext.getString(R.string.chinese_image_key),
                mSettingsContext.mChineseImage);

        /* 繁体输入 */
        editor.putBoolean(mContext.getString(R.string.traditional_cn_input_key),
                mSettingsContext.mTradCnInput);

        /* 自动加空格 */
        editor.putBoolean(mContext.getString(R.string.auto_add_space_key),
                mSettingsContext.mAutoAddSpace);
        editor.putBoolean(mContext.getString(R.string.stroke_intelligent_hint_key),
                mSettingsContext.mStrokeHint);

        /* 符号锁键 */
        editor.putBoolean(mContext.getString(R.string.symbol_lock_key),
                mSettingsContext.mSymbolLockOn);

        editor.putBoolean(mContext.getString(R.string.debug_help_key),
                mSettingsContext.mDebugHelpOn);

        // The three keyboard switches are saved under the same keys that initConfs reads. When a
        // key is missing, initConfs takes its default from a boolean resource.
        editor.putBoolean(mContext.getString(R.string.open_digital_key),
                mSettingsContext.mDigitalOpen);

        editor.putBoolean(mContext.getString(R.string.open_qwerty_key),
                mSettingsContext.mQwertyOpen);

        editor.putBoolean(mContext.getString(R.string.open_hw_key),
                mSettingsContext.mHWOpen);

        /* 字体风格与大小 */
        editor.putInt(mContext.getString(R.string.font_style_key),
                mSettingsContext.mFontStyle);
        editor.putInt(mContext.getString(R.string.font_size_key),
                mSettingsContext.mFontSize);

        /* 皮肤风格 */
        editor.putInt(mContext.getString(R.string.skin_style_key),
                mSettingsContext.mSkinStyle);

        /* 笔迹颜色 */
        editor.putInt(mContext.getString(R.string.hw_stroke_color_key),
                mSettingsContext.mStrokeColor);

        /* 笔迹宽度 */
        editor.putInt(mContext.getString(R.string.hw_stroke_width_key),
                mSettingsContext.mStrokeWidth);

        /* 识别速度 */
        editor.putInt(mContext.getString(R.string.hw_reco_speed_key),
                mSettingsContext.mRecoSpeed);
        /* 识别范围 */
        editor.putInt(mContext.getString(R.string.hw_reco_range_key),
                mSettingsContext.mRecoRange);
        /* 等待时间 */
        editor.putInt(mContext.getString(R.string.hw_waiting_time_key),
                mSettingsContext.mWaitingTime);

        /* 自定义符号 */
        editor.putString(mContext.getString(R.string.symbol_setting_key),
                mSettingsContext.mSymbolString);

        /*
         * 词库列表
         */
        if (DictManager.isChanged) {
            // Dictionary entries are written only when the static DictManager.isChanged flag is
            // set. The count goes under cate_total, and entry i uses keys built from its index:
            // for i = 2 they are cate2_title_key, cate2_file_key and cate2_enabled_key.
            int dictNum = mDictManager.GetDictNum();
            editor.putInt(mContext.getString(R.string.cate_total), dictNum);
            for (int i = 0; i < dictNum; ++i) {
                String keyName = "cate" + String.valueOf(i) + "_title_key";
                String keyFile = "cate" + String.valueOf(i) + "_file_key";
                String keyEnabled = "cate" + String.valueOf(i) + "_enabled_key";
                // A null entry is skipped, so the stored keys for that index keep their old
                // values. Keys for indices at or above the new count also stay in the store, but
                // initConfs reads only up to cate_total.
                final IMDict imdict = mDictManager.GetDict(i);
                if (imdict != null) {
                    String name = imdict.dictName;
                    String file = imdict.fileName;
                    boolean enabled = imdict.enabled;

                    // The title is saved here, but initConfs reads back only the file and enabled
                    // keys when it rebuilds the list.
                    editor.putString(keyName, name);
                    editor.putString(keyFile, file);
                    editor.putBoolean(keyEnabled, enabled);
                }
            }
        }

        // Both flags are saved to the store, so any reader of these preferences can see whether
        // settings changed or a restart was requested.
        editor.putBoolean(mContext.getString(R.string.setting_ischanged_key), isChanged);
        editor.putBoolean(mContext.getString(R.string.need_restart_key), needRestart);

        // commit writes to storage synchronously before returning. Its boolean result is not
        // checked here.
        editor.commit();
    }

    /**
     * 引用计数减一，归零时释放实例
     */
    public void releaseInstance() {
        // At zero only mInstance is cleared, and the static fields keep their values. The next
        // two-argument getInstance then builds a new instance, which overwrites them and reloads
        // everything from the store.
        --mRefCount;
        if (mRefCount == 0)
            mInstance = null;
    }

    /**
     * 载入所有设定
     */
    private void initConfs() {
        // Every value is read with a fallback, so a missing key never fails. The values currently
        // in memory are replaced by what the store holds, and any unsaved change is lost.
        Syslog.debug(TAG, "initConfs");
        /* 模糊音 */
        mShFuzzy = mSharedPref.getBoolean(mContext
                .getString(R.string.sh_fuzzy_key), false);
        // Each fuzzy flag falls back to false when its key is absent.
        mChFuzzy = mSharedPref.getBoolean(mContext
                .getString(R.string.ch_fuzzy_key), false);
        mZhFuzzy = mSharedPref.getBoolean(mContext
                .getString(R.string.zh_fuzzy_key), false);
        mNFuzzy = mSharedPref.getBoolean(mContext
                .getString(R.string.n_fuzzy_key), false);
        mHFuzzy = mSharedPref.getBoolean(mContext
                .getString(R.string.h_fuzzy_key), false);
        mAngFuzzy = mSharedPref.getBoolean(mContext
                .getString(R.string.ang_fuzzy_key), false);
        mEngFuzzy = mSharedPref.getBoolean(mContext
                .getString(R.string.eng_fuzzy_key), false);
        mIngFuzzy = mSharedPref.getBoolean(mContext
                .getString(R.string.ing_fuzzy_key), false);

        /* 键盘震动 */
        mSettingsContext.mVibrateHint = mSharedPref.getBoolean(mContext
                .getString(R.string.vibrate_hint_key), mContext
                .getResources().getBoolean(R.bool.is_vibrate_open));

        /* 气泡显示 */
        mSettingsContext.mBallonHint = mSharedPref.getBoolean(mContext
                .getString(R.string.ballon_hint_key), true);

        /* 声音提示 */
        mSettingsContext.mSoundHint = mSharedPref.getBoolean(mContext
                .getString(R.string.sound_hint_key), false);

        /* 平滑字体 */
        mSettingsContext.mSmoothFont = mSharedPref.getBoolean(mContext
                .getString(R.string.smooth_font_key), true);

        mSettingsContext.mChineseImage = mSharedPref.getBoolean(mContext
                .getString(R.string.chinese_image_key), true);

        /* 自动加空格 */
        mSettingsContext.mAutoAddSpace = mSharedPref.getBoolean(mContext
                .getString(R.string.auto_add_space_key), false);

        /* 繁体输入 */
        mSettingsContext.mTradCnInput = mSharedPref.getBoolean(mContext
                .getString(R.string.traditional_cn_input_key), false);

        /* 笔画智能提示 */
        mSettingsContext.mStrokeHint = mSharedPref.getBoolean(mContext
                .getString(R.string.stroke_intelligent_hint_key), true);

        /* 符号锁键 */
        mSettingsContext.mSymbolLockOn = mSharedPref.getBoolean(mContext
                .getString(R.string.symbol_lock_key), mContext
                .getResources().getBoolean(R.bool.symbol_lock_on));

        // Debug help falls back to false.
        mSettingsContext.mDebugHelpOn = mSharedPref.getBoolean(mContext
                .getString(R.string.debug_help_key), false);

        // The keyboard switch defaults come from boolean resources, so the resources can change
        // them without touching this code.
        mSettingsContext.mDigitalOpen = mSharedPref.getBoolean(mContext
                .getString(R.string.open_digital_key), mContext
                .getResources().getBoolean(R.bool.is_digital_open));

        mSettingsContext.mQwertyOpen = mSharedPref.getBoolean(mContext
                .getString(R.string.open_qwerty_key), mContext
                .getResources().getBoolean(R.bool.is_qwerty_open));

        mSettingsContext.mHWOpen = mSharedPref.getBoolean(mContext
                .getString(R.string.open_hw_key), mContext
                .getResources().getBoolean(R.bool.is_hw_open));

        /* 字体风格与大小 */
        mSettingsContext.mFontStyle = mSharedPref.getInt(mContext
                .getString(R.string.font_style_key), 1);
        // Font style falls back to 1 and font size to 2. Below, stroke color falls back to
        // Color.BLUE, stroke width and recognition speed to 5, recognition range to 0xFF8F,
        // waiting time to 500, and skin to an integer resource.
        mSettingsContext.mFontSize = mSharedPref.getInt(mContext
                .getString(R.string.font_size_key), 2);

        /* 笔迹颜色 */
        mSettingsContext.mStrokeColor = mSharedPref.getInt(mContext
                .getString(R.string.hw_stroke_color_key), Color.BLUE);

        /* 笔迹宽度 */
        mSettingsContext.mStrokeWidth = mSharedPref.getInt(mContext
                .getString(R.string.hw_stroke_width_key), 5);

        /* 识别速度 */
        mSettingsContext.mRecoSpeed = mSharedPref.getInt(mContext
                .getString(R.string.hw_reco_speed_key), 5);
        /* 识别范围 */
        mSettingsContext.mRecoRange = mSharedPref.getInt(mContext
                .getString(R.string.hw_reco_range_key), 0xFF8F);
        /* 等待时间 */
        mSettingsContext.mWaitingTime = mSharedPref.getInt(mContext
                .getString(R.string.hw_waiting_time_key), 500);

        /* 皮肤风格 */
        mSettingsContext.mSkinStyle = mSharedPref.getInt(mContext
                .getString(R.string.skin_style_key), mContext.getResources()
                .getInteger(R.integer.default_skin));

        // When no custom symbols are saved, the symbol string falls back to a string resource.
        mSettingsContext.mSymbolString = mSharedPref.getString(mContext
                .getString(R.string.symbol_setting_key), mContext
                .getString(R.string.default_symbol_string));

        // The list is cleared before it is refilled, so reloading through loadDefaultSetting does
        // not append a second copy of every symbol.
        mSymbolList.clear();
        // substring(i, i + 1) takes one char per entry. For example, the string "，。" becomes the
        // two entries "，" and "。".
        for (int i = 0; i < mSettingsContext.mSymbolString.length(); ++i) {
            mSymbolList.add(mSettingsContext.mSymbolString.substring(i, i + 1));
        }

        /*
         * 拼音词库
         */
        String keyFile = "";
        String keyEnabled = "";
        String fileStr = "";
        boolean enabled = true;

        // The count falls back to 2 when absent, which matches the two built-in dictionary file
        // names used for indices 0 and 1 below.
        int dictNum = mSharedPref
                .getInt(mContext.getString(R.string.cate_total), 2);

        // The list is emptied first, so a reload rebuilds it rather than adding duplicate
        // dictionaries.
        mDictManager.ClearAllDict();
        for (int i = 0; i < dictNum; ++i) {
            keyFile = "cate" + String.valueOf(i) + "_file_key";
            keyEnabled = "cate" + String.valueOf(i) + "_enabled_key";
            // Indices 0 and 1 fall back to built-in file names from resources. Any higher index
            // falls back to an empty string.
            if (i == 0) {
                fileStr = mSharedPref.getString(keyFile, mContext
                        .getString(R.string.cate_lib1_file));
            } else if (i == 1) {
                fileStr = mSharedPref.getString(keyFile, mContext
                        .getString(R.string.cate_lib2_file));
            } else {
                fileStr = mSharedPref.getString(keyFile, "");
            }
            // A dictionary counts as enabled unless its enabled key says otherwise. The boolean
            // returned by AddDict is ignored here.
            enabled = mSharedPref.getBoolean(keyEnabled, true);
            mDictManager.AddDict(fileStr, enabled);
        }
        // A fresh load counts as unchanged, so both flags are cleared last, after all the reads
        // above.
        isChanged = false;
        needRestart = false;
    }

    public boolean getShFuzzy() {
        return mShFuzzy;
    }

    /**
     * Every setter of this shape raises isChanged only when the value differs. With mShFuzzy
     * false, setShFuzzy(false) leaves isChanged alone, while setShFuzzy(true) sets both the flag
     * and the field.
     */
    public void setShFuzzy(boolean value) {
        if (value != mShFuzzy) {
            isChanged = true;
            mShFuzzy = value;
        }
    }

    public boolean getChFuzzy() {
        return mChFuzzy;
    }

    public void setChFuzzy(boolean value) {
        if (value != mChFuzzy) {
            isChanged = true;
            mChFuzzy = value;
        }
    }

    public boolean getZhFuzzy() {
        return mZhFuzzy;
    }

    public void setZhFuzzy(boolean value) {
        if (value != mZhFuzzy) {
            isChanged = true;
            mZhFuzzy = value;
        }
    }

    public boolean getNFuzzy() {
        return mNFuzzy;
    }

    public void setNFuzzy(boolean value) {
        if (value != mNFuzzy) {
            isChanged = true;
            mNFuzzy = value;
        }
    }

    public boolean getHFuzzy() {
        return mHFuzzy;
    }

    public void setHFuzzy(boolean value) {
        if (value != mHFuzzy) {
            isChanged = true;
            mHFuzzy = value;
        }
    }

    public boolean getAngFuzzy() {
        return mAngFuzzy;
    }

    public void setAngFuzzy(boolean value) {
        if (value != mAngFuzzy) {
            isChanged = true;
            mAngFuzzy = value;
        }
    }

    public boolean getEngFuzzy() {
        return mEngFuzzy;
    }

    public void setEngFuzzy(boolean value) {
        if (value != mEngFuzzy) {
            isChanged = true;
            mEngFuzzy = value;
        }
    }

    public boolean getIngFuzzy() {
        return mIngFuzzy;
    }

    public void setIngFuzzy(boolean value) {
        if (value != mIngFuzzy) {
            isChanged = true;
            mIngFuzzy = value;
        }
    }

    /**
     * 键盘震动 setter | getter
     */
    public boolean getVibrateHint() {
        return mSettingsContext.mVibrateHint;
    }

    /**
     * Like the fuzzy setters, this raises isChanged only on a real change. The new value reaches
     * the store only when writeBack runs.
     */
    public void setVibrateHint(boolean value) {
        if (value != mSettingsContext.mVibrateHint) {
            isChanged = true;
            mSettingsContext.mVibrateHint = value;
        }
    }

    /**
     * 气泡显示 setter | getter
     */
    public boolean getBallonHint() {
        return mSettingsContext.mBallonHint;
    }

    public void setBallonHint(boolean value) {
        if (value != mSettingsContext.mBallonHint) {
            isChanged = true;
            mSettingsContext.mBallonHint = value;
        }
    }

    /**
     * 声音提示 setter | getter
     */
    public boolean getSoundHint() {
        return mSettingsContext.mSoundHint;
    }

    public void setSoundHint(boolean value) {
        if (value != mSettingsContext.mSoundHint) {
            isChanged = true;
            mSettingsContext.mSoundHint = value;
        }
    }

    /**
     * 平滑字体 setter | getter
     */
    public boolean getSmoothFont() {
        return mSettingsContext.mSmoothFont;
    }

    public void setSmoothFont(boolean value) {
        if (value != mSettingsContext.mSmoothFont) {
            isChanged = true;
            mSettingsContext.mSmoothFont = value;
        }
    }

    public boolean getChineseImage() {
        return mSettingsContext.mChineseImage;
    }

    public void setChineseImage(boolean value) {
        if (value != mSettingsContext.mChineseImage) {
            isChanged = true;
            mSettingsContext.mChineseImage = value;
        }
    }

    /**
     * 繁体输入 setter | getter
     */
    public boolean getFantiInput() {
        return mSettingsContext.mTradCnInput;
    }

    /**
     * Reads and writes mTradCnInput, which writeBack saves under the traditional_cn_input key.
     */
    public void setFantiInput(boolean value) {
        if (value != mSettingsContext.mTradCnInput) {
            isChanged = true;
            mSettingsContext.mTradCnInput = value;
        }
    }

    /**
     * 自动加空格 setter | getter
     */
    public boolean getAutoAddSpace() {
        return mSettingsContext.mAutoAddSpace;
    }

    public void setAutoAddSpace(boolean value) {
        if (value != mSettingsContext.mAutoAddSpace) {
            isChanged = true;
            mSettingsContext.mAutoAddSpace = value;
        }
    }

    /**
     * 笔画智能提示 setter | getter
     */
    public boolean getStrokeHint() {
        return mSettingsContext.mStrokeHint;
    }

    public void setStrokeHint(boolean value) {
        if (value != mSettingsContext.mStrokeHint) {
            isChanged = true;
            mSettingsContext.mStrokeHint = value;
        }
    }

    /**
     * 调试帮助 setter | getter
     */
    public boolean getDebugHelp() {
        return mSettingsContext.mDebugHelpOn;
    }

    public void setDebugHelp(boolean value) {
        if (value != mSettingsContext.mDebugHelpOn) {
            isChanged = true;
            mSettingsContext.mDebugHelpOn = value;
        }
    }

    public boolean getSymbolLockOn() {
        return mSettingsContext.mSymbolLockOn;
    }

    /**
     * 符号锁
     */
    public void setSymbolLockOn(boolean value) {
        // Unlike the setters around it, this leaves isChanged untouched and writes nothing to the
        // store. The value is saved only when writeBack runs.
        mSettingsContext.mSymbolLockOn = value;
    }

    /**
     * 数字键盘开关 setter | getter
     */
    public boolean getDigitalOpen() {
        return mSettingsContext.mDigitalOpen;
    }

    public void setDigitalOpen(boolean value) {
        if (value != mSettingsContext.mDigitalOpen) {
            isChanged = true;
            mSettingsContext.mDigitalOpen = value;
        }
    }

    /**
     * 26键键盘开关 setter | getter
     */
    public boolean getQwertyOpen() {
        return mSettingsContext.mQwertyOpen;
    }

    public void setQwertyOpen(boolean value) {
        if (value != mSettingsContext.mQwertyOpen) {
            isChanged = true;
            mSettingsContext.mQwertyOpen = value;
        }
    }

    /**
     * 手写键盘开关 setter | getter
     */
    public boolean getHWOpen() {
        return mSettingsContext.mHWOpen;
    }

    public void setHWOpen(boolean value) {
        if (value != mSettingsContext.mHWOpen) {
            isChanged = true;
            mSettingsContext.mHWOpen = value;
        }
    }

    /**
     * Updates memory and commits only the symbol lock key straight away, independently of
     * writeBack. isChanged is left as it is.
     */
    public void setSymbolLockOnByUser(boolean value) {
        mSettingsContext.mSymbolLockOn = value;
        Editor editor = mSharedPref.edit();
        editor.putBoolean(mContext.getString(R.string.symbol_lock_key), value);
        editor.commit();
    }

    public boolean getValidPyToEn() {
        return mSettingsContext.mValidPyToEn;
    }

    /**
     * This value is never saved and does not raise isChanged. A newly constructed instance resets
     * it from the validPy_to_en_on resource.
     */
    public void setValidPyToEn(boolean value) {
        mSettingsContext.mValidPyToEn = value;
    }

    public int getFontStyle() {
        return mSettingsContext.mFontStyle;
    }

    public void setFontStyle(int value) {
        if (value != mSettingsContext.mFontStyle) {
            isChanged = true;
            mSettingsContext.mFontStyle = value;
        }
    }

    public int getFontSize() {
        return mSettingsContext.mFontSize;
    }

    public void setFontSize(int value) {
        if (value != mSettingsContext.mFontSize) {
            isChanged = true;
            mSettingsContext.mFontSize = value;
        }
    }

    /**
     * 笔迹颜色 | setter | getter
     */
    public int getStrokeColor() {
        return mSettingsContext.mStrokeColor;
    }

    /**
     * The color is a packed ARGB int, the same form as the Color.BLUE default.
     */
    public void setStrokeColor(int value) {
        if (value != mSettingsContext.mStrokeColor) {
            isChanged = true;
            mSettingsContext.mStrokeColor = value;
        }
    }

    /**
     * 笔迹宽度 | setter | getter
     */
    public int getStrokeWidth() {
        return mSettingsContext.mStrokeWidth;
    }

    public void setStrokeWidth(int value) {
        if (value != mSettingsContext.mStrokeWidth) {
            isChanged = true;
            mSettingsContext.mStrokeWidth = value;
        }
    }

    /**
     * 手写识别速度 setter | getter
     */
    public int getRecoSpeed() {
        return mSettingsContext.mRecoSpeed;
    }

    public void setRecoSpeed(int value) {
        if (value != mSettingsContext.mRecoSpeed) {
            isChanged = true;
            mSettingsContext.mRecoSpeed = value;
        }
    }

    /**
     * 手写识别范围 setter | getter
     */
    public int getRecoRange() {
        return mSettingsContext.mRecoRange;
    }

    public void setRecoRange(int value) {
        if (value != mSettingsContext.mRecoRange) {
            isChanged = true;
            mSettingsContext.mRecoRange = value;
        }
    }

    /**
     * 手写等待时间 setter | getter
     */
    public int getWaitingTime() {
        return mSettingsContext.mWaitingTime;
    }

    public void setWaitingTime(int value) {
        if (value != mSettingsContext.mWaitingTime) {
            isChanged = true;
            mSettingsContext.mWaitingTime = value;
        }
    }

    public int getSkinStyle() {
        return mSettingsContext.mSkinStyle;
    }

    public void setSkinStyle(int value) {
        if (value != mSettingsContext.mSkinStyle) {
            isChanged = true;
            mSettingsContext.mSkinStyle = value;
        }
    }

    /**
     * mFuzzy is refreshed from the eight flags before returning, because those flags live outside
     * SettingsContext. The shared object itself is returned, so a caller that edits its fields
     * changes the settings directly, without raising isChanged.
     */
    public SettingsContext getSettingContext() {
        mSettingsContext.mFuzzy = getAllFuzzy();
        return mSettingsContext;
    }

    public boolean getIsChanged() {
        return isChanged;
    }

    /**
     * Lets callers set or clear the flag directly. writeBack saves whatever value it holds at that
     * moment.
     */
    public void setIsChanged(boolean value) {
        isChanged = value;
    }
    
    public boolean getNeedRestart() {
        return needRestart;
    }

    /**
     * Lets callers set or clear the restart flag directly. writeBack saves it, and initConfs
     * resets it to false.
     */
    public void setNeedRestart(boolean value) {
        needRestart = value;
    }


    /* 用户自定义符号 */
    public LinkedList<String> getSymbolList() {
        // Returns the live list. Editing it does not update mSymbolString or isChanged, so
        // writeBack would still save the old string.
        return mSymbolList;
    }

    /**
     * Takes the caller's list as its own and rebuilds mSymbolString by joining the entries in
     * order: ["@", "#"] gives "@#", and an empty list gives an empty string. isChanged is raised
     * even when the symbols are the same as before.
     */
    public void setSymbolList(LinkedList<String> mList) {
        isChanged = true;
        mSymbolList = mList;
        mSettingsContext.mSymbolString = "";
        String symbolStr = "";
        for (int i = 0; i < mList.size(); i++) {
            symbolStr = mSettingsContext.mSymbolString + mList.get(i);
            mSettingsContext.mSymbolString = symbolStr;
        }
    }

    public String getSymbolString() {
        return mSettingsContext.mSymbolString;
    }

    /**
     * Builds a bitmask from the fuzzy flags: zh is bit 0, ch bit 1, sh bit 2, h bit 3, n bit 4,
     * eng bit 17 and ing bit 18. With zh and ang on, the result is 1 | 0x190000 = 0x190001, which
     * is 1638401.
     */
    public long getAllFuzzy() {
        long re = 0;
        if (mZhFuzzy)
            re |= 1;
        if (mChFuzzy)
            re |= (1 << 1);
        if (mShFuzzy)
            re |= (1 << 2);
        if (mHFuzzy)
            re |= (1 << 3);
        if (mNFuzzy)
            re |= (1 << 4);
        // ang sets bits 16, 19 and 20 together. The three powers are distinct, so adding them
        // gives the same mask as OR-ing them. All shifts stay below bit 31, so the int values
        // widen to long without a sign.
        if (mAngFuzzy)
            re |= (1 << 16) + (1 << 19) + (1 << 20);
        if (mEngFuzzy)
            re |= (1 << 17);
        if (mIngFuzzy)
            re |= (1 << 18);
        return re;
    }

    public int getDictNum() {
        return mDictManager.GetDictNum();
    }

    /**
     * Delegates to DictManager, so the valid range of k and the result for an index out of range
     * follow GetDict.
     */
    public IMDict getDictInfo(int k) {
        return mDictManager.GetDict(k);
    }

    /**
     * isChanged is raised on every call. needRestart is raised only when DictManager returns true,
     * and a false result never clears it.
     */
    public void setDictEnabledValue(String dictName, boolean value) {
        isChanged = true;
        boolean ret = mDictManager.SetDictEnabledValue(dictName, value);
        if (ret) {
            needRestart = true;
        }
    }

    /**
     * Returns the result of AddDict, but isChanged is raised even when the add returns false.
     */
    public boolean addCateLib(String dictFileName, boolean isEnabled) {
        isChanged = true;
        return mDictManager.AddDict(dictFileName, isEnabled);
    }

    /**
     * Removes the dictionary by file name through DictManager. isChanged is raised on every call.
     */
    public void deleteCateLib(String dictFileName) {
        isChanged = true;
        mDictManager.DeleteDict(dictFileName);
    }

    /**
     * Each setLast method commits its own literal key at once. These keys are not written by
     * writeBack and not cleared by loadDefaultSetting.
     */
    public void setLastDigitalInputMethodId(int id) {
        Editor editor = mSharedPref.edit();
        editor.putInt("DigitalMethodId", id);
        editor.commit();
    }

    /**
     * Falls back to 1. The handwriting id below falls back to 32, and the keyboard id falls back
     * to an integer resource.
     */
    public int getLastDigitalInputMethodId() {
        return mSharedPref.getInt("DigitalMethodId", 1);
    }

    public void setLastQwertyInputMethodId(int id) {
        Editor editor = mSharedPref.edit();
        editor.putInt("QwertyMethodId", id);
        editor.commit();
    }

    public int getLastQwertyInputMethodId() {
        return mSharedPref.getInt("QwertyMethodId", 1);
    }

    public void setLastHWInputMethodId(int id) {
        Editor editor = mSharedPref.edit();
        editor.putInt("HWMethodId", id);
        editor.commit();
    }

    public int getLastHWInputMethodId() {
        return mSharedPref.getInt("HWMethodId", 32);
    }

    public void setLastHardInputMethodId(int id) {
        Editor editor = mSharedPref.edit();
        editor.putInt("HardMethodId", id);
        editor.commit();
    }

    public int getLastHardInputMethodId() {
        return mSharedPref.getInt("HardMethodId", 1);
    }

    public void setLastKeyboardId(int id) {
        Editor editor = mSharedPref.edit();
        editor.putInt("keyboardId", id);
        editor.commit();
    }

    public int getLastkeyboardId() {
        return mSharedPref.getInt("keyboardId", mContext.getResources()
                .getInteger(R.integer.default_first_keyboard));
    }

    /**
     * Only raises isChanged, which marks the settings as changed even when no field here was
     * modified.
     */
    public void setOtherSetting() {
        isChanged = true;
    }

    /**
     * Removes the fuzzy, hint, font, image and skin keys, then reloads so they fall back to their
     * defaults. Keys that are not removed keep their stored values, such as traditional input,
     * auto space, symbol lock, the keyboard switches, the handwriting values, the symbols and the
     * dictionaries. Unsaved in-memory changes to any setting are discarded by the reload.
     */
    public void loadDefaultSetting() {
        // initConfs() at the end resets both flags, so they are set again after the reload.
        isChanged = true;
        // The restart request is saved before the reload, because initConfs would otherwise clear
        // it. A pending dictionary restart therefore survives the reset.
        boolean restart = needRestart;
        android.content.SharedPreferences.Editor editor = mSharedPref.edit();
        editor.remove(mContext.getString(R.string.sh_fuzzy_key));
        editor.remove(mContext.getString(R.string.ch_fuzzy_key));
        editor.remove(mContext.getString(R.string.zh_fuzzy_key));
        editor.remove(mContext.getString(R.string.n_fuzzy_key));
        editor.remove(mContext.getString(R.string.h_fuzzy_key));
        editor.remove(mContext.getString(R.string.ang_fuzzy_key));
        editor.remove(mContext.getString(R.string.eng_fuzzy_key));
        editor.remove(mContext.getString(R.string.ing_fuzzy_key));
        editor.remove(mContext.getString(R.string.vibrate_hint_key));
        editor.remove(mContext.getString(R.string.ballon_hint_key));
        editor.remove(mContext.getString(R.string.sound_hint_key));
        editor.remove(mContext.getString(R.string.smooth_font_key));
        editor.remove(mContext.getString(R.string.chinese_image_key));
        editor.remove(mContext.getString(R.string.font_style_key));
        editor.remove(mContext.getString(R.string.font_size_key));
        editor.remove(mContext.getString(R.string.skin_style_key));
        editor.commit();
        initConfs();
        isChanged = true;
        needRestart = restart;
    }
}
