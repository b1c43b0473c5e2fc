/*
 * Keeps the input method's settings as typed get and set methods over two ConfigPreferences
 * stores, configPrefs and dataPrefs. Both stores are opened from string resource names in the
 * private constructor, and every caller shares one lazily built instance. Most getters read one
 * key, named by a string resource or a literal, and fall back to a resource default or an inline
 * literal. Most setters only call a set method, some also call commit, and hasPendingWrites
 * commits either store chosen by bit flag. Candidate font levels index a float table parsed from a
 * resource array, and dictionary categories move between a DictRegistry and indexed cate<i>_* keys
 * in dataPrefs.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.dict.DictRegistry;
import com.tencent.qqpinyin.easter2.EasterManager;
import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.util.FlagBits;
import com.tencent.qqpinyin.util.Base64;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

/**
 * Final, with a private constructor, so getInstance and getLegacyInstance are the only ways to
 * reach an instance, and both return SingletonHolder.instance. No method in the class is
 * synchronized, so concurrent callers reach the two stores and the mutable fields without any
 * locking done here.
 */
public final class SettingsManager
{
  private final int bufferSize = 1048576;
  /**
   * Store for user-facing switches and values. It is package-private, so classes in the same
   * package can reach it directly. It is assigned in the constructor, before any accessor can run.
   */
  ConfigPreferences configPrefs = null;
  /**
   * Store for runtime state: timestamps, counters, shown-flags, dictionary category keys and the
   * serialized user. It is also the only store the generic key accessors at the end of the class
   * use.
   */
  ConfigPreferences dataPrefs = null;
  /**
   * Java runs field initializers before the constructor body, so this context is already set when
   * the constructor opens the stores and loadCandidateSizes reads resources.
   */
  private Context context = QQPYInputMethodApplication.getContext();
  /**
   * Raised only when enableDict gets a successful result from the registry, and lowered by
   * loadCandidateSizes, so every reloadConfig resets it.
   */
  private boolean dictAdded = false;
  private boolean reloadPending = false;
  /**
   * Raised by markDirty, enableDict, removeDict, addDictFile, setSkinIdIfChanged and
   * resetDefaults, and lowered only by loadCandidateSizes.
   */
  private boolean dirty = false;
  /**
   * Null until initDictManager first runs. Every public dictionary method calls initDictManager
   * before using it. loadDictCategories does not, and relies on its callers having done so.
   */
  private DictRegistry dictManager = null;
  /**
   * Holds one scale per candidate font level, parsed from R.array.cand_size_array_value1. Its
   * length is the level count, and length / 2 is the default level.
   */
  private float[] candidateFontScales = null;
  boolean pending = false;
  /**
   * These three strings hold the same text the custom symbol getters use as defaults. The getters
   * repeat the literals instead of reading these fields, so a default changed in one place does
   * not change the other.
   */
  final String chineseSymbols = "[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\",\"@\"]";
  final String englishSymbols = "[\",\", \".\", \"?\", \"@\", \"'\", \"~\", \"!\", \"…\", \":\", \"/\"]";
  final String numberSymbols = "[\"/\", \"*\", \"+\",\"-\",  \"%\", \":\", \"=\", \",\", \"_\", \"#\"]";
  
  /**
   * Opens both stores and builds the font scale table. After construction getCandidateFontLevel
   * can already use the table length for its default.
   */
  private SettingsManager()
  {
    this.configPrefs = new ConfigPreferences(R.string.qqinput_config_shared_pref);
    this.dataPrefs = new ConfigPreferences(R.string.qqinput_data_shared_pref);
    loadCandidateSizes();
  }
  
  /**
   * Returns the holder's static instance. The holder class is initialized on first access and only
   * once, so every caller gets the same object.
   */
  public static SettingsManager getInstance()
  {
    return SingletonHolder.instance;
  }
  
  /**
   * A second entry point that returns the very same object as getInstance.
   */
  @Deprecated
  public static SettingsManager getLegacyInstance()
  {
    return SingletonHolder.instance;
  }
  
  /**
   * Only forwards to saveConfig, so its whole effect is the configPrefs.clear() call made there.
   */
  public final void flushConfig()
  {
    this.saveConfig();
  }
  
  /**
   * Parses every entry of the resource array into a new table, so a call from reloadConfig
   * replaces the levels rather than appending to them. A non-numeric entry makes Float.parseFloat
   * throw NumberFormatException out of the constructor or out of reloadConfig. Example: entries
   * "0.8", "1.0" and "1.2" give a three-level table whose default level is 3 / 2 = 1.
   */
  private void loadCandidateSizes()
  {
    String[] array = this.context.getResources().getStringArray(R.array.cand_size_array_value1);
    this.candidateFontScales = new float[array.length];
    
    for (int i = 0; i < array.length; i++)
    {
      this.candidateFontScales[i] = Float.parseFloat(array[i]);
    }
    
    // Lowering both flags here means each reloadConfig also drops the dictionary change marks
    // raised before it.
    this.dirty = false;
    this.dictAdded = false;
  }
  
  /**
   * Commits the stores picked by the flag and reports what those commits returned. Bit 0x1 selects
   * configPrefs and bit 0x10 selects dataPrefs. For 0x11 both are committed, and the result is
   * true if either commit returned true. For 0 nothing is committed and false is returned. Callers
   * in this class pass 1, 16 or 17.
   */
  public final boolean hasPendingWrites(int flag)
  {
    boolean hasPendingChanges = false;
    
    if ((flag & 1) != 0)
    {
      hasPendingChanges = this.configPrefs.commit();
    }
    
    if ((flag & 0x10) != 0)
    {
      // The |= keeps a true from the configPrefs commit even when the dataPrefs commit returns
      // false.
      hasPendingChanges |= this.dataPrefs.commit();
    }
    
    return hasPendingChanges;
  }
  
  /**
   * Calls configPrefs.reload(true) and nothing else; no commit is issued here.
   */
  public final void forceCommitConfig() {
    this.configPrefs.reload(true);
  }
  
  /**
   * Rebuilds the font table, then loads the stored dictionary categories once. If initDictManager
   * has just created the registry, it has already loaded them and returns true. Otherwise it
   * returns false, and the explicit load below runs instead.
   */
  public final void reloadConfig()
  {
    loadCandidateSizes();
    
    if (!initDictManager())
    {
      loadDictCategories();
    }
  }
  
  /**
   * Writes the registry's dictionaries into dataPrefs as indexed keys. Both stores are committed
   * first (1 | 0x10 = 0x11), and the registry is created if it does not exist yet. Keys are
   * rewritten only when the registry reports isModified, but the final dataPrefs commit runs
   * either way. For index 2 the keys are cate2_title_key, cate2_file_key, cate2_enabled_key and
   * cate2_delabled_key. These are the same names that loadDictCategories and cleanOldCateDicts
   * read.
   */
  public final void initDictCategories()
  {
    int pendingFlag = 1;
    pendingFlag |= 0x10;
    
    this.hasPendingWrites(pendingFlag);
    
    initDictManager();
    
    if (this.dictManager.isModified())
    {
      int totalDicts = this.dictManager.getDictCount();
      // The total is written before the loop. If the registry shrank, cate_total drops while keys
      // for the higher indexes remain in the store; loadDictCategories stops at the new total and
      // never reads them.
      this.dataPrefs.setInt(this.context.getString(R.string.cate_total), totalDicts);
      
      for (int index = 0; index < totalDicts; index++)
      {
        String titleKey = "cate" + String.valueOf(index) + "_title_key";
        String fileNameKey = "cate" + String.valueOf(index) + "_file_key";
        String enabledKey = "cate" + String.valueOf(index) + "_enabled_key";
        String disabledKey = "cate" + String.valueOf(index) + "_delabled_key";
        
        IMDict imDict = this.dictManager.getDict(index);
        // A null dictionary at an index leaves whatever keys that index already had in dataPrefs.
        if (imDict != null)
        {
          this.dataPrefs.setString(titleKey, imDict.dictName);
          this.dataPrefs.setString(fileNameKey, imDict.fileName);
          this.dataPrefs.setBoolean(enabledKey, imDict.enabled);
          this.dataPrefs.setBoolean(disabledKey, imDict.delabled);
        }
      }
      
      // clearModified runs only after every index has been written. If an exception escapes the
      // loop, the registry stays marked modified and the next call writes everything again.
      this.dictManager.clearModified();
    }
    
    this.dataPrefs.commit();
  }
  
  public final void markPending()
  {
    this.pending = true;
  }
  
  /**
   * Only raises reloadPending; no keyboard object is touched here.
   */
  public final void resetKeyboardState()
  {
    this.reloadPending = true;
  }
  
  public final void markDirty()
  {
    this.dirty = true;
  }
  
  /**
   * Its only effect is configPrefs.clear(), and flushConfig also ends here.
   */
  public final void saveConfig()
  {
    this.configPrefs.clear();
  }
  
  /**
   * From here on, each toggle pairs a set method and a get method on one configPrefs key named by
   * a string resource. Most getters take their fallback from a boolean resource rather than from a
   * literal.
   */
  public final void setHwFullOpen(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.hw_full_isopen_key), value);
  }
  
  public final boolean isHwFullOpen()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.hw_full_isopen_key), false);
  }
  
  /**
   * Writes the resource default back. A later getPinyinMixInput then returns the same value it
   * would on an empty store.
   */
  public final void resetPinyinMixInput()
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_pinyin_mix_input_set_key), this.context.getResources().getBoolean(R.bool.is_pinyin_mix_input_on));
  }
  
  public final void setPhoneticHandwriting(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_phonetic_handwriting_key), value);
  }
  
  public final boolean isPhoneticHandwriting()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_phonetic_handwriting_key), this.context.getResources().getBoolean(R.bool.is_phonetic_handwriting_open));
  }
  
  public final void setKeyboardHandwriting(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_keyboard_handwriting_key), value);
  }
  
  public final boolean isKeyboardHandwriting()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_keyboard_handwriting_key), this.context.getResources().getBoolean(R.bool.is_temp_handwriting_open));
  }
  
  /**
   * These tip flags live in dataPrefs under literal keys. Only the mark methods write them, and
   * they always write true, so a flag never returns to false through this class.
   */
  public final void markKeyboardHwTipShown()
  {
    this.dataPrefs.setBoolean("keyboardHwTipShowing", true);
  }
  
  public final boolean isKeyboardHwTipShown()
  {
    return this.dataPrefs.getBoolean("keyboardHwTipShowing", false);
  }
  
  public final void markKeyboardHwNewShown()
  {
    this.dataPrefs.setBoolean("keyboardHwNewShowing", true);
  }
  
  public final boolean isKeyboardHwNewShown()
  {
    return this.dataPrefs.getBoolean("keyboardHwNewShowing", false);
  }
  
  /**
   * Its only effect is dataPrefs.clear(); nothing is committed here.
   */
  public final void commitData()
  {
    this.dataPrefs.clear();
  }
  
  public final void setSoftKeyboardSwitch(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.soft_keyboard_switch_key), value);
  }
  
  /**
   * Reads only the resource value, never the stored soft_keyboard_switch_key.
   * getSoftKeyboardSwitch near the end of the class reads the stored value and uses this resource
   * as its fallback.
   */
  public final int getDefaultSoftKeyboard()
  {
    return this.context.getResources().getInteger(R.integer.default_soft_keyboard);
  }
  
  public final int getHardKeyboardSwitch()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.hard_keyboard_switch_key), this.context.getResources().getInteger(R.integer.default_hard_keyborad));
  }
  
  public final void setHardKeyboardSwitch(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.hard_keyboard_switch_key), value);
  }
  
  /**
   * Stored as a long bit set. The fallback is an integer resource widened to long.
   * initFuzzyAndShuangpin writes here after repacking the bits it reads from fuzzy_setting_key.
   */
  public final long getFuzzySetting()
  {
    return this.configPrefs.getLong(this.context.getString(R.string.fuzzy_setting_key_sogou), this.context.getResources().getInteger(R.integer.default_fuzzy));
  }
  
  public final void setFuzzySetting(long value)
  {
    this.configPrefs.setLong(this.context.getString(R.string.fuzzy_setting_key_sogou), value);
  }
  
  public final boolean isCustomPhraseOn()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.custom_phrase_key), this.context.getResources().getBoolean(R.bool.is_custom_phrase_on));
  }
  
  public final void setCustomPhraseOn(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.custom_phrase_key), value);
  }
  
  public final boolean isClipOpen()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.clip_open_key), this.context.getResources().getBoolean(R.bool.is_clip_open));
  }
  
  public final void setClipOpen(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.clip_open_key), value);
  }
  
  public final boolean isCandClipOpen()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.cand_clip_open_key), this.context.getResources().getBoolean(R.bool.is_cand_clip_open));
  }
  
  public final void setCandClipOpen(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.cand_clip_open_key), value);
  }
  
  /**
   * Cloud pinyin use and its three network scopes (Wi-Fi only, mobile only, all) are four separate
   * booleans. Nothing here keeps the scopes exclusive of each other, so callers must write the
   * combination they want.
   */
  public final void setUseCloudPinyin(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_use_cloudpinyin_set_key), value);
  }
  
  /**
   * Boxes the primitive result, so the returned Boolean is never null; the other Boolean getters
   * below work the same way.
   */
  public final Boolean getUseCloudPinyin()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_use_cloudpinyin_set_key), this.context.getResources().getBoolean(R.bool.is_use_cloud_pinyin));
  }
  
  public final void setCloudPinyinWifiOnly(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_use_cloudpinyin_in_wifi_only_set_key), value);
  }
  
  public final Boolean getCloudPinyinWifiOnly()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_use_cloudpinyin_in_wifi_only_set_key), this.context.getResources().getBoolean(R.bool.is_use_cloud_pinyin_in_wifi_only));
  }
  
  public final void setCloudPinyinMobileOnly(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_use_cloudpinyin_in_mobile_only_set_key), value);
  }
  
  public final Boolean getCloudPinyinMobileOnly()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_use_cloudpinyin_in_mobile_only_set_key), this.context.getResources().getBoolean(R.bool.is_use_cloud_pinyin_in_mobile_only));
  }
  
  public final void setCloudPinyinAll(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_use_cloudpinyin_in_all_set_key), value);
  }
  
  public final Boolean getCloudPinyinAll()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_use_cloudpinyin_in_all_set_key), this.context.getResources().getBoolean(R.bool.is_use_cloud_pinyin_in_all));
  }
  
  public final Boolean getPinyinSentence()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_pinyin_sentence_set_key), this.context.getResources().getBoolean(R.bool.is_pinyin_sentence_on));
  }
  
  public final void setPinyinSentence(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_pinyin_sentence_set_key), value);
  }
  
  public final Boolean getPinyinCorrection()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_pinyin_correction_set_key), this.context.getResources().getBoolean(R.bool.is_pinyin_correction_on));
  }
  
  public final void setPinyinCorrection(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_pinyin_correction_set_key), value);
  }
  
  public final Boolean getPinyinMixInput()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_pinyin_mix_input_set_key), this.context.getResources().getBoolean(R.bool.is_pinyin_mix_input_on));
  }
  
  public final void setPinyinMixInput(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_pinyin_mix_input_set_key), value);
  }
  
  /**
   * Reads configPrefs with 0 as the fallback. getHwStrokeColorCached reads the same resource key
   * from dataPrefs with a different fallback, so the two stores keep independent values under one
   * key name.
   */
  public final int getHwStrokeColor()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.hw_stroke_color_key), 0);
  }
  
  public final void setHwStrokeColor(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.hw_stroke_color_key), value);
  }
  
  /**
   * No setter in this class writes this dataPrefs copy. The generic setInt can write it if given
   * the resolved resource string as the key.
   */
  public final int getHwStrokeColorCached()
  {
    return this.dataPrefs.getInt(this.context.getString(R.string.hw_stroke_color_key), -16777216);
  }
  
  public final int getHwDefaultColor()
  {
    return this.dataPrefs.getInt(this.context.getString(R.string.hw_default_color_key), -16777216);
  }
  
  public final void setHwDefaultColor(int value)
  {
    this.dataPrefs.setInt(this.context.getString(R.string.hw_default_color_key), value);
  }
  
  /**
   * Reco speed lives in dataPrefs and has no setter here. getOptionRecoSpeed keeps a separate long
   * under option_mRecoSpeed with the same fallback of 5, and neither value is derived from the
   * other.
   */
  public final int getHwStrokeWidth()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.hw_stroke_width_key), 50);
  }
  
  public final void setHwStrokeWidth(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.hw_stroke_width_key), value);
  }
  
  public final int getHwRecoSpeed()
  {
    return this.dataPrefs.getInt(this.context.getString(R.string.hw_reco_speed_key), 5);
  }
  
  /**
   * Portrait and landscape recognition modes use separate keys, with fallbacks of 3 and 4.
   */
  public final int getHwRecognizePort()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.hw_recognize_mode_port_key), 3);
  }
  
  public final void setHwRecognizePort(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.hw_recognize_mode_port_key), value);
  }
  
  public final int getHwRecognizeLand()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.hw_recognize_mode_land_key), 4);
  }
  
  public final void setHwRecognizeLand(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.hw_recognize_mode_land_key), value);
  }
  
  public final int getHwChineseConversion()
  {
    return this.dataPrefs.getInt(this.context.getString(R.string.hw_chinese_conversion_key), 3);
  }
  
  public final void setHwChineseConversion(int value)
  {
    this.dataPrefs.setInt(this.context.getString(R.string.hw_chinese_conversion_key), value);
  }
  
  public final int getHwPaintStyle()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.hw_paint_style_key), 1);
  }
  
  public final void setHwPaintStyle(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.hw_paint_style_key), value);
  }
  
  /**
   * This range and the option_mRecoRange value (fallback 8063) are separate keys in dataPrefs;
   * nothing in this class converts between them.
   */
  public final int getHwRecoRange()
  {
    return this.dataPrefs.getInt(this.context.getString(R.string.hw_reco_range_key), 1791);
  }
  
  public final void setHwRecoRange(int value)
  {
    this.dataPrefs.setInt(this.context.getString(R.string.hw_reco_range_key), value);
  }
  
  public final int getHwWaitingTime()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.hw_waiting_time_key), 500);
  }
  
  public final void setHwWaitingTime(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.hw_waiting_time_key), value);
  }
  
  /**
   * setHwSoVersion takes no argument and always writes 2. This getter therefore returns 0 while
   * the key is unset and 2 after that call, unless the generic setInt stored something else under
   * hw_so_version.
   */
  public final int getHwSoVersion()
  {
    return this.dataPrefs.getInt("hw_so_version", 0);
  }
  
  public final void setHwSoVersion()
  {
    this.dataPrefs.setInt("hw_so_version", 2);
  }
  
  public final void setOneHandAlphaDefault(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_onehand_alpha_set_default_key), value);
  }
  
  public final boolean isOneHandAlphaDefault()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_onehand_alpha_set_default_key), true);
  }
  
  /**
   * The three game tips read true until hidden, and each hide method commits configPrefs at once,
   * unlike most setters in this class. The key names are used exactly as spelled here.
   */
  public final void hideGameTopTip()
  {
    this.configPrefs.setBoolean("game_kayboard_top_tip", false);
    this.configPrefs.commit();
  }
  
  public final boolean isGameTopTip()
  {
    return this.configPrefs.getBoolean("game_kayboard_top_tip", true);
  }
  
  public final void hideGameBottomTip()
  {
    this.configPrefs.setBoolean("game_kayboard_bottom_tip", false);
    this.configPrefs.commit();
  }
  
  public final boolean isGameBottomTip()
  {
    return this.configPrefs.getBoolean("game_kayboard_bottom_tip", true);
  }
  
  public final void hideGameClickTip()
  {
    this.configPrefs.setBoolean("game_kayboard_click_tip", false);
    this.configPrefs.commit();
  }
  
  public final boolean isGameClickTip()
  {
    return this.configPrefs.getBoolean("game_kayboard_click_tip", true);
  }
  
  /**
   * Stores the alpha as a float. saveOneHandSettings also copies it, in tenths, to the integer key
   * onehand_alpha_set_key.
   */
  public final void setOneHandAlpha(float f)
  {
    this.configPrefs.setFloat(this.context.getString(R.string.input_set_onehand_alpha_set_key), f);
  }
  
  public final float getOneHandAlpha()
  {
    return this.configPrefs.getFloat(this.context.getString(R.string.input_set_onehand_alpha_set_key), 0.7F);
  }
  
  /**
   * The wubi switches follow the usual pattern of a resource key with a resource fallback.
   * isWubiAdjustFreq below has no setter in this class.
   */
  public final boolean isWubiPinyinMixed()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.wubi_pinyin_mixed_input_key), this.context.getResources().getBoolean(R.bool.is_wubi_pinyin_mixed_input_on));
  }
  
  public final void setWubiPinyinMixed(boolean b)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.wubi_pinyin_mixed_input_key), b);
  }
  
  public final boolean isWubiFourCodeOnScreen()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.wubi_four_code_on_screen_key), this.context.getResources().getBoolean(R.bool.is_wubi_four_code_on_screen_on));
  }
  
  public final void setWubiFourCodeOnScreen(boolean b)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.wubi_four_code_on_screen_key), b);
  }
  
  public final boolean isWubiFiveCodeOnScreen()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.wubi_five_code_on_screen_key), this.context.getResources().getBoolean(R.bool.is_wubi_five_code_on_screen_on));
  }
  
  public final void setWubiFiveCodeOnScreen(boolean b)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.wubi_five_code_on_screen_key), b);
  }
  
  public final boolean isWubiEnableExtend()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.wubi_enable_extend_key), this.context.getResources().getBoolean(R.bool.is_wubi_enable_extend_on));
  }
  
  public final void setWubiEnableExtend(boolean b)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.wubi_enable_extend_key), b);
  }
  
  public final boolean isWubiAdjustFreq()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.wubi_adjust_freq_key), this.context.getResources().getBoolean(R.bool.is_wubi_adjust_freq_on));
  }
  
  /**
   * Holds the scheme id that initFuzzyAndShuangpin produces by mapping the id stored under
   * input_set_shuangpin_set_key.
   */
  public final int getShuangpinMethod()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.input_set_shuangpin_set_key_sogou), this.context.getResources().getInteger(R.integer.default_shuangpin_method_id));
  }
  
  public final void setShuangpinMethod(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.input_set_shuangpin_set_key_sogou), value);
  }
  
  public final boolean isContextAwareAdjust()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.context_aware_adjust), this.context.getResources().getBoolean(R.bool.is_context_aware_adjust));
  }
  
  public final void setContextAwareAdjust(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.context_aware_adjust), value);
  }
  
  public final boolean isChineseAssn()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.chinese_assn_key), this.context.getResources().getBoolean(R.bool.is_chinese_assn_on));
  }
  
  public final void setChineseAssn(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.chinese_assn_key), value);
  }
  
  public final boolean isChineseAssnSpaceSel()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.chinese_assn_space_sel_key), this.context.getResources().getBoolean(R.bool.is_chinese_assn_space_sel));
  }
  
  public final void setChineseAssnSpaceSel(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.chinese_assn_space_sel_key), value);
  }
  
  /**
   * resetDefaults writes the resource default back under this key.
   */
  public final int getTradSimpConf()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.input_set_tradsimp_set_key), this.context.getResources().getInteger(R.integer.default_tradsimp_conf));
  }
  
  public final void setTradSimpConf(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.input_set_tradsimp_set_key), value);
  }
  
  public final int getNightMode()
  {
    return this.configPrefs.getInt("night_mode", 0);
  }
  
  public final void setNightMode(int value)
  {
    this.configPrefs.setInt("night_mode", value);
  }
  
  public final boolean isEnglishAssociation()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_english_association_key), this.context.getResources().getBoolean(R.bool.default_en_association_conf));
  }
  
  /**
   * Commits configPrefs immediately and returns its own argument, so a caller can store the value
   * and use it in one expression.
   */
  public final boolean setEnglishAssociationAndCommit(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_english_association_key), value);
    this.configPrefs.commit();
    return value;
  }
  
  public final boolean isUseSystemSound()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.use_system_sound_key), this.context.getResources().getBoolean(R.bool.is_use_system_sound));
  }
  
  public final void setUseSystemSound(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.use_system_sound_key), value);
  }
  
  /**
   * Sound-skin switches use literal keys in configPrefs. isSoundSkin and setSoundSkin, further
   * down, keep a separate flag in dataPrefs.
   */
  public final boolean isSoundSkinUseSystem()
  {
    return this.configPrefs.getBoolean("soundskin_use_systemsound", false);
  }
  
  public final void setSoundSkinUseSystem(boolean value)
  {
    this.configPrefs.setBoolean("soundskin_use_systemsound", value);
  }
  
  public final boolean isSoundHint()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.sound_hint_key), this.context.getResources().getBoolean(R.bool.is_sound_on));
  }
  
  public final void setSoundHint(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.sound_hint_key), value);
  }
  
  public final boolean isKeyEasterSoundHint()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.keyeaster_sound_hint_key), this.context.getResources().getBoolean(R.bool.is_key_easter_sound_on));
  }
  
  public final void setKeyEasterSoundHint(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.keyeaster_sound_hint_key), value);
  }
  
  public final boolean isVibrateHint()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.vibrate_hint_key), this.context.getResources().getBoolean(R.bool.is_vibrate_on));
  }
  
  public final void setVibrateHint(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.vibrate_hint_key), value);
  }
  
  public final boolean isBallonHint()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.ballon_hint_key), this.context.getResources().getBoolean(R.bool.is_ballon_on));
  }
  
  public final void setBallonHint(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.ballon_hint_key), value);
  }
  
  /**
   * Writes the user switch that isKeyEasterDisabled checks before it asks EasterManager.
   */
  public final void setCloseKeyEaster(boolean value)
  {
    this.configPrefs.setBoolean("closeKeyEaster", value);
  }
  
  /**
   * True when the user turned it off or the manager disallows it. When the stored flag is true,
   * EasterManager is not consulted.
   */
  public final boolean isKeyEasterDisabled()
  {
    return this.configPrefs.getBoolean("closeKeyEaster", false) || !EasterManager.getInstance().isEnabled();
  }
  
  public final void setFavorAdd(int value)
  {
    this.configPrefs.setInt("favorAdd", value);
  }
  
  public final int getFavorAdd()
  {
    return this.configPrefs.getInt("favorAdd", 0);
  }
  
  public final boolean isDigitTagHint()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.digit_tag_hint_key), this.context.getResources().getBoolean(R.bool.is_digit_tag_on));
  }
  
  public final void setDigitTagHint(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.digit_tag_hint_key), value);
  }
  
  public final boolean isAutoAddSpace()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_english_auto_add_space_set_key), this.context.getResources().getBoolean(R.bool.is_auto_add_space));
  }
  
  public final void setAutoAddSpace(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_english_auto_add_space_set_key), value);
  }
  
  /**
   * Falls back to the first entry of R.array.skin_id_array parsed as a long. The array is read and
   * parsed on every call, and a non-numeric first entry throws NumberFormatException.
   */
  public final long getSkinId()
  {
    String[] skin_ids = this.context.getResources().getStringArray(R.array.skin_id_array);
    return this.configPrefs.getLong(this.context.getString(R.string.skin_set_skin_id), Long.parseLong(skin_ids[0]));
  }
  
  /**
   * Builds a new array on every call, in resource order. Any non-numeric entry makes
   * Long.parseLong throw NumberFormatException.
   */
  public final long[] getSkinIdList()
  {
    String[] array = this.context.getResources().getStringArray(R.array.skin_id_array);
    long[] array2 = new long[array.length];
    
    for (int i = 0; i < array.length; i++)
    {
      array2[i] = Long.parseLong(array[i]);
    }
    
    return array2;
  }
  
  /**
   * Also records when the skin was set, which the keyboard compares to rebuild its skin.
   */
  public final void setSkinId(long value)
  {
    this.configPrefs.setLong(this.context.getString(R.string.skin_set_skin_id), value);
    this.dataPrefs.setLong("skin_change_time", System.currentTimeMillis());
  }
  
  public final int getSkinSize()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.skin_set_size_id), this.context.getResources().getInteger(R.integer.default_skin_size));
  }
  
  public final void setSkinSize(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.skin_set_size_id), value);
  }
  
  public final int getLastActivityKeyboardType()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.last_activity_keyboard_language_type), this.context.getResources().getInteger(R.integer.default_last_activity_keyboard_type));
  }
  
  public final void setLastActivityKeyboardType(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.last_activity_keyboard_language_type), value);
  }
  
  /**
   * The stored int packs a method id and a version id into two bytes, in the layout written by
   * setLastSoftPinyinMethod.
   */
  public final int getLastSoftPinyinMethod()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.last_soft_keyboard_activity_pinyin_method_id_and_type), this.context.getResources().getInteger(R.integer.default_last_soft_keyboard_activity_pinyin_method_id_and_type));
  }
  
  public final int getLastSoftEnglishMethod()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.last_soft_keyboard_activity_english_method_id_and_type), this.context.getResources().getInteger(R.integer.default_last_soft_keyboard_activity_english_method_id_and_type));
  }
  
  public final int getLastHardInputMethod()
  { 
    return this.configPrefs.getInt(this.context.getString(R.string.last_hard_keyboard_activity_input_method_id), this.context.getResources().getInteger(R.integer.default_last_hard_keyboard_activity_input_method_id));
  }
  
  public final void setLastHardInputMethod(int value)
  { 
    this.configPrefs.setInt(this.context.getString(R.string.last_hard_keyboard_activity_input_method_id), value);
  }
  
  public final int getVibrateHintValue()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.vibrate_hint_value_key), 0);
  }
  
  public final void setVibrateHintValue(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.vibrate_hint_value_key), value);
  }
  
  public final int getSoundHintValue()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.sound_hint_value_key), 0);
  }
  
  public final void setSoundHintValue(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.sound_hint_value_key), value);
  }
  
  public final int getSoundSkinValue()
  {
    return this.configPrefs.getInt("soundskin_sound_value", 4);
  }
  
  public final void setSoundSkinValue(int value)
  {
    this.configPrefs.setInt("soundskin_sound_value", value);
  }
  
  public final boolean isSoundSkinHint()
  {
    return this.configPrefs.getBoolean("soundskin_sound_hint", true);
  }
  
  public final void setSoundSkinHint(boolean value)
  {
    this.configPrefs.setBoolean("soundskin_sound_hint", value);
  }
  
  public final int getKeyEasterSoundHintValue()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.keyeaster_sound_hint_value_key), 5);
  }
  
  public final void setKeyEasterSoundHintValue(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.keyeaster_sound_hint_value_key), value);
  }
  
  /**
   * The long toolbar value and the int one from getToolBarValue use different keys, and
   * resetToolBarValue changes only the int.
   */
  public final long getToolBarValueLong()
  {
    return this.configPrefs.getLong(this.context.getString(R.string.tool_bar_value_long_key), this.context.getResources().getInteger(R.integer.default_tool_bar_value));
  }
  
  /**
   * The fallback 209 is the same value resetToolBarValue writes. After a reset this getter returns
   * what it would for an empty store.
   */
  public final int getToolBarValue()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.tool_bar_value_key), 209);
  }
  
  public final void resetToolBarValue()
  {
    this.configPrefs.setInt(this.context.getString(R.string.tool_bar_value_key), 209);
  }
  
  public final void setToolBarValueLong(long value)
  {
    this.configPrefs.setLong(this.context.getString(R.string.tool_bar_value_long_key), value);
  }
  
  public final long getToolBarExtendValue()
  {
    return this.configPrefs.getLong(this.context.getString(R.string.tool_bar_value_extend_key), this.context.getResources().getInteger(R.integer.default_tool_bar_extend_value));
  }
  
  /**
   * The game-edited, default-close and mode setters write dataPrefs and commit at once.
   * getGameKeyboardMode falls back to 1001.
   */
  public final void markGameEdited()
  {
    this.dataPrefs.setBoolean("game_edited", true);
    this.dataPrefs.commit();
  }
  
  public final boolean isGameEdited()
  {
    return this.dataPrefs.getBoolean("game_edited", false);
  }
  
  public final void setGameDefaultClose(boolean value)
  {
    this.dataPrefs.setBoolean("game_default_close", value);
    this.dataPrefs.commit();
  }
  
  public final boolean isGameDefaultClose()
  {
    return this.dataPrefs.getBoolean("game_default_close", false);
  }
  
  public final void setGameKeyboardMode(int value)
  {
    this.dataPrefs.setInt("game_keyboard_mode", value);
    this.dataPrefs.commit();
  }
  
  public final int getGameKeyboardMode()
  {
    return this.dataPrefs.getInt("game_keyboard_mode", 1001);
  }
  
  public final void setToolBarExtendValue(long value)
  {
    this.configPrefs.setLong(this.context.getString(R.string.tool_bar_value_extend_key), value);
  }
  
  /**
   * Version of the toolbar item layout stored in the slot bits (ToolBarValueLong and
   * ToolBarExtendValue); -1 until a layout has been saved with a version.
   */
  public final int getLayoutVersion()
  {
    return this.configPrefs.getInt("tool_bar_layout_version", -1);
  }
  
  public final void setLayoutVersion(int version)
  {
    this.configPrefs.setInt("tool_bar_layout_version", version);
  }
  
  /**
   * Set once the user has moved the entry with code 19 in the toolbar editor; from then on it is
   * no longer put back on the toolbar by itself.
   */
  public final boolean isGameEntryHidden()
  {
    return this.dataPrefs.getBoolean("game_entry_hidden", false);
  }
  
  public final void setGameEntryHidden(boolean hidden)
  {
    this.dataPrefs.setBoolean("game_entry_hidden", hidden);
    this.dataPrefs.commit();
  }
  
  public final int getToolBarShowType()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.tool_bar_value_show_type_key), this.context.getResources().getInteger(R.integer.default_tool_bar_show_type_value));
  }
  
  public final void setToolBarShowType(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.tool_bar_value_show_type_key), value);
  }
  
  /**
   * resetDefaults reads this value and rewrites it only when it equals 3.
   */
  public final int getUpdateFreq()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.about_input_check_update_freq_set_key), this.context.getResources().getInteger(R.integer.default_update_freq));
  }
  
  /**
   * The scale table depends on the candidate font. The default font uses the resource array; any
   * other font uses FontManager.getInstance().fontSizes. The stored level indexes either table directly.
   * SingletonHolder.instance is this same object.
   */
  public final float getCandidateFontScale()
  {
    float scale;
    
    if (!FontManager.defaultFontName.equals(SingletonHolder.instance.getCandFontFileName()))
    {
      int fontLevel = this.getCandidateFontLevel();
      scale = FontManager.getInstance().fontSizes[fontLevel];
    }
    else
    {
      int fontLevel = this.getCandidateFontLevel();
      scale = this.candidateFontScales[fontLevel];
    }
    
    return scale;
  }
  
  /**
   * Stores the raw scale, then turns it into a level in steps of 0.05 from 0.8 to 1.2, caps the
   * level at the table's last index and stores that too. For example, 0.92 fails every earlier
   * test and lands in (0.9, 0.95], which gives level 3. A value of 1.3 reaches the last branch and
   * gives 8. A value of 0.82 matches f >= 0.8 && f < 0.85 first and gives 0, so only exactly 0.85
   * reaches level 1.
   */
  public final void setCandidateFontScale(float f)
  {
    int fontLevel = 0;
    // The raw float is written before the table check, so it is stored even when
    // candidateFontScales is null and no level is written.
    this.configPrefs.setFloat(this.context.getString(R.string.candidate_font_scale_key), f);
    
    if (f <= 0.8F)
    {
      fontLevel = 0;
    }
    else if (f >= 0.8F && f < 0.85F)
    {
      fontLevel = 0;
    }
    else if (f > 0.8F && f <= 0.85F)
    {
      fontLevel = 1;
    }
    else if (f > 0.85F && f <= 0.9F)
    {
      fontLevel = 2;
    }
    else if (f > 0.9F && f <= 0.95F)
    {
      fontLevel = 3;
    }
    else if (f > 0.95F && f <= 1.0F)
    {
      fontLevel = 4;
    }
    else if (f > 1.0F && f <= 1.05F)
    {
      fontLevel = 5;
    }
    else if (f > 1.05F && f <= 1.1F)
    {
      fontLevel = 6;
    }
    else if (f > 1.1F && f <= 1.15F)
    {
      fontLevel = 7;
    }
    else if (f > 1.15F && f <= 1.2F)
    {
      fontLevel = 8;
    }
    else if (f > 1.2F)
    {
      fontLevel = 8;
    }
    
    // With a 7-entry table, level 8 is capped to 6 before it is stored; with a 9-entry table it is
    // kept as 8.
    if (this.candidateFontScales != null)
    {
      if (fontLevel == -100)
      {
        fontLevel = this.candidateFontScales.length / 2;
      }
      else if (fontLevel >= 0)
      {
        if (fontLevel >= this.candidateFontScales.length)
        {
          fontLevel = this.candidateFontScales.length - 1;
        }
      }
      
      this.configPrefs.setInt(this.context.getString(R.string.candidate_font_level_key), fontLevel);
    }
  }
  
  /**
   * Falls back to the middle index, for example 4 for a 9-entry table. A stored level is returned
   * as it is, without checking it against the current table.
   */
  public final int getCandidateFontLevel()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.candidate_font_level_key), this.candidateFontScales.length / 2);
  }
  
  /**
   * Normalizes the level, then writes both the level and its scale, the reverse of
   * setCandidateFontScale. A level of -100 selects the middle, other negatives become 0, and
   * values past the end become the last index. With 9 entries, -100 gives 4, -3 gives 0 and 12
   * gives 8. The scale comes from FontManager.getInstance().fontSizes when a non-default candidate
   * font is set, and from the resource table otherwise.
   */
  public final void setCandidateFontLevel(int level)
  {
    if (this.candidateFontScales != null)
    {
      if (level == -100)
      {
        level = this.candidateFontScales.length / 2;
      }
      else if (level < 0)
      {
        level = 0;
      }
      else if (level >= this.candidateFontScales.length)
      {
        level = this.candidateFontScales.length - 1;
      }
      
      this.configPrefs.setInt(this.context.getString(R.string.candidate_font_level_key), level);
    }
    
    if (!FontManager.defaultFontName.equals(SingletonHolder.instance.getCandFontFileName()))
    {
      this.configPrefs.setFloat(this.context.getString(R.string.candidate_font_scale_key), FontManager.getInstance().fontSizes[level]);
    }
    else
    {
      this.configPrefs.setFloat(this.context.getString(R.string.candidate_font_scale_key), this.candidateFontScales[level]);
    }
  }
  
  /**
   * Returns 0 instead of throwing when the table has not been built.
   */
  public final int getCandidateFontLevelCount()
  {
    return this.candidateFontScales != null ? this.candidateFontScales.length : 0;
  }
  
  /**
   * The three custom symbol lists are stored as JSON-style array text. When nothing is stored,
   * each getter returns the same literal as the matching field at the top of the class.
   */
  public final void setChineseCustomSymbol(String value)
  {
    this.configPrefs.setString(this.context.getString(R.string.chinese_custom_symbol_key), value);
  }
  
  public final String getChineseCustomSymbol()
  {
    return this.configPrefs.getString(this.context.getString(R.string.chinese_custom_symbol_key), "[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\",\"@\"]");
  }
  
  public final void setEnglishCustomSymbol(String value)
  {
    this.configPrefs.setString(this.context.getString(R.string.english_custom_symbol_key), value);
  }
  
  public final String getEnglishCustomSymbol()
  {
    return this.configPrefs.getString(this.context.getString(R.string.english_custom_symbol_key), "[\",\", \".\", \"?\", \"@\", \"\'\", \"~\", \"!\", \"…\", \":\", \"/\"]");
  }
  
  public final void setNumberCustomSymbol(String value)
  {
    this.configPrefs.setString(this.context.getString(R.string.number_custom_symbol_key), value);
  }
  
  public final String getNumberCustomSymbol()
  {
    return this.configPrefs.getString(this.context.getString(R.string.number_custom_symbol_key), "[\"/\", \"*\", \"+\",\"-\",  \"%\", \":\", \"=\", \",\", \"_\", \"#\"]");
  }
  
  /**
   * The scroll-toolbar counter and the visible-activity flag commit dataPrefs as soon as they are
   * written.
   */
  public final int getScrollToolbarTimes()
  {
    return this.dataPrefs.getInt("scroll_toolbar_times", 0);
  }
  
  public final void setScrollToolbarTimes(int value)
  {
    this.dataPrefs.setInt("scroll_toolbar_times", value);
    this.dataPrefs.commit();
  }
  
  public final void setVisibleActivity(boolean value)
  {
    this.dataPrefs.setBoolean("is_visible_activity", value);
    this.dataPrefs.commit();
  }
  
  public final boolean isSoundSkin()
  {
    return this.dataPrefs.getBoolean("is_sound_skin", false);
  }
  
  public final void setSoundSkin(boolean value)
  {
    this.dataPrefs.setBoolean("is_sound_skin", value);
    this.dataPrefs.commit();
  }
  
  public final boolean isFirstEnableSoundSkin()
  {
    return this.dataPrefs.getBoolean("is_first_enable_soundskin", true);
  }
  
  public final void markSoundSkinEnabled()
  {
    this.dataPrefs.setBoolean("is_first_enable_soundskin", false);
    this.dataPrefs.commit();
  }
  
  public final boolean isNeedFirstMerge()
  {
    return this.dataPrefs.getBoolean("is_need_first_merge", true);
	}
  
  public final void setNeedFirstMerge(boolean value)
  {
    this.dataPrefs.setBoolean("is_need_first_merge", value);
	}
  
  /**
   * Holds a skin id as text until clearForSwitch removes the key. getForSwitch passes null as its
   * fallback, so with nothing stored it returns null rather than an empty string.
   */
  public final void setForSwitch(String skinId)
  {
    this.dataPrefs.setString("for_switch", skinId);
  }
  
  public final void clearForSwitch()
  {
    this.dataPrefs.remove("for_switch");
  }
  
  public final String getForSwitch()
  {
    return this.dataPrefs.getString("for_switch", null);
  }
  
  /**
   * Builds the key from the tip id, so tip 7 reads IsTips7Showed. setTipShown writes the same
   * pattern and commits at once.
   */
  public final boolean isTipShowed(int tipId)
  {
    String key = "IsTips" + tipId + "Showed";
    return this.dataPrefs.getBoolean(key, false);
  }
  
  public final void setTipShown(int tipId, boolean isShowed)
  {
    String savedKey = "IsTips" + tipId + "Showed";
    this.dataPrefs.setBoolean(savedKey, isShowed);
    this.dataPrefs.commit();
  }
  
  /**
   * A per-version counter whose key is VersionNotifyTimes followed by the version text. A version
   * with nothing stored reads as 3, and the setter does not commit.
   */
  public final int getVersionNotifyTimes(String versionString)
  {
    String savedKey = "VersionNotifyTimes" + versionString;
    return this.dataPrefs.getInt(savedKey, 3);
  }
  
  public final void setVersionNotifyTimes(int times, String versionString)
  {
    String savedKey = "VersionNotifyTimes" + versionString;
    this.dataPrefs.setInt(savedKey, times);
  }
  
  /**
   * The ping-back and report timestamps are longs that read as 0 until set, and none of their
   * setters commit.
   */
  public final long getInputPingBackTime()
  {
    return this.dataPrefs.getLong("InputPingBackTime", 0L);
  }
  
  public final void setInputPingBackTime(long time)
  {
    this.dataPrefs.setLong("InputPingBackTime", time);
  }
  
  public final long getAppPingBackTime()
  {
    return this.dataPrefs.getLong("AppPingBackTime", 0L);
  }
  
  public final void setAppPingBackTime(long time)
  {
    this.dataPrefs.setLong("AppPingBackTime", time);
  }
  
  public final long getPingBackTime()
  {
    return this.dataPrefs.getLong("PingBackTime", 0L);
  }
  
  public final void setPingBackTime(long time)
  {
    this.dataPrefs.setLong("PingBackTime", time);
  }
  
  public final long getDataReportTime()
  {
    return this.dataPrefs.getLong("DataReportTime", 0L);
  }
  
  public final void setDataReportTime(long time)
  {
    this.dataPrefs.setLong("DataReportTime", time);
  }
  
  /**
   * The update timestamps use separate literal keys with fallback 0, and none of their setters
   * commit.
   */
  public final void setLastUpdateTime(long time)
  {
	this.dataPrefs.setLong("lastUpdateTime", time);
  }
  
  public final long getLastUpdateTime()
  {
	return this.dataPrefs.getLong("lastUpdateTime", 0L);
  }
  
  public final void setOneDayLastUpdateTime(long time)
  {
    this.dataPrefs.setLong("oneDayLastUpdateTime", time);
  }

  public final long getOneDayLastUpdateTime()
  {
    return this.dataPrefs.getLong("oneDayLastUpdateTime", 0L);
  }

  public final void setFourHourLastUpdateTime(long time)
  {
    this.dataPrefs.setLong("fourHourLastUpdateTime", time);
  }

  public final long getFourHourLastUpdateTime()
  {
    return this.dataPrefs.getLong("fourHourLastUpdateTime", 0L);
  }

  public final void setDictIndexVersion(String version)
  {
    this.dataPrefs.setString("dictIndexVersion", version);
  }

  public final String getDictIndexVersion()
  {
    return this.dataPrefs.getString("dictIndexVersion", "");
  }
  
  /**
   * isNewClipBoard reads true until this method lowers it; nothing in this class raises it again.
   */
  public final void clearNewClipBoard()
  {
    this.dataPrefs.setBoolean("isNewClipBoard", false);
  }
  
  public final boolean isNewClipBoard()
  {
    return this.dataPrefs.getBoolean("isNewClipBoard", true);
  }
  
  public final void setUserName(String name)
  {
    this.dataPrefs.setString("UserName", name);
  }
  
  public final void setBackSpaceFlag(boolean isShowed)
  {
    this.dataPrefs.setBoolean("BackSpaceFlag", isShowed);
  }
  
  public final boolean isBackSpaceFlag()
  {
    return this.dataPrefs.getBoolean("BackSpaceFlag", false);
  }
  
  public final void setSearchFlag(boolean isShowed)
  {
    this.dataPrefs.setBoolean("SearchFlag", isShowed);
  }
  
  public final boolean isSearchFlag()
  {
    return this.dataPrefs.getBoolean("SearchFlag", false);
  }
  
  public final void markNeedsReportSysInfo()
  {
    this.dataPrefs.setBoolean("NeedsReportSysInfo", true);
  }
  
  public final String getSessionId()
  {
    return this.dataPrefs.getString("sessionId", "");
  }
  
  /**
   * A version number kept in dataPrefs. It is independent of getSoftVersionName, which asks the
   * PackageManager on every call.
   */
  public final int getSoftVersionNo()
  {
    return this.dataPrefs.getInt("softVersionNo", 0);
  }
  
  /**
   * Returns the installed package's versionName, or "" when getPackageInfo throws
   * NameNotFoundException, whose stack trace is printed.
   */
  public final String getSoftVersionName()
  {
    String versionName = "";
    try
    {
      versionName = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return versionName;
  }
  
  /**
   * Kept in configPrefs, unlike softVersionNo and oldsoftVersionNo, which live in dataPrefs.
   */
  public final String getSoftVersionString()
  {
    return this.configPrefs.getString("softVersionString", "");
  }
  
  public final void setSoftVersionNo(int value)
  {
    this.dataPrefs.setInt("softVersionNo", value);
  }
  /**
   * Unlike setSoftVersionNo, this commits dataPrefs immediately.
   */
  public final void setOldSoftVersionNo(int value)
  {
    this.dataPrefs.setInt("oldsoftVersionNo", value);
    this.dataPrefs.commit();
  }
  public final int getOldSoftVersionNo()
  {
    return this.dataPrefs.getInt("oldsoftVersionNo", 0);
  }
  
  public final void setSoftVersionString(String value)
  {
    this.configPrefs.setString("softVersionString", value);
  }
  
  public final void setLastPersonalDataDownloadTime(String value)
  {
    this.dataPrefs.setString("lastPersonalDataDownloadTime", value);
  }

  /**
   * Created once and then reused. The device id from AppVersionUtil is preferred; if that is empty a
   * random UUID is used. guidtype records which source was used (1 or 2), and both values are
   * committed right away so later calls return the same id.
   */
  public final String getGuid()
  {
    String strGuid = this.dataPrefs.getString("guid", "");
    
    // Both null and an empty stored value count as absent, so the first call creates and saves an
    // id and every later call returns it.
    if (strGuid == null || strGuid.length() == 0)
    {
      strGuid = AppVersionUtil.getDeviceGuid(this.context);
      int guidFrom = 1;
      
      if (strGuid == null || strGuid.length() == 0)
      {
        strGuid = UUID.randomUUID().toString();
        guidFrom = 2;
      }
      
      this.dataPrefs.setString("guid", strGuid);
      this.dataPrefs.setInt("guidtype", guidFrom);
      this.dataPrefs.commit();
    }
    
    return strGuid;
  }
  
	public final void markNeedsShowFeature()
	{
		this.dataPrefs.setBoolean("NeedsShowFeature", true);
	}
	
	/**
	 * Returns true only on the call that creates the registry, after that call has also loaded the
	 * stored categories into it. Later calls do nothing and return false. reloadConfig uses this
	 * result to avoid loading twice.
	 */
	private boolean initDictManager()
	{
		boolean dictManagerInitialized = false;
		
		if (this.dictManager == null)
		{
			this.dictManager = DictRegistry.getInstance(this.context);
			loadDictCategories();
			dictManagerInitialized = true;
		}
		return dictManagerInitialized;
	}
	
	/**
	 * Rebuilds the registry's extra dictionaries from the cate<i>_* keys. It clears them first,
	 * then adds each stored file that exists on disk, with its enabled and delabled flags (both
	 * true when unset) and 1 as the last argument. With cate_total 3 and only cate1's file on
	 * disk, just that file is added. With no cate_total stored, the loop runs zero times and the
	 * registry is left with no extras.
	 */
	private void loadDictCategories()
	{
		this.dictManager.clearExtraDicts();
		int totalCategories = this.dataPrefs.getInt(this.context.getString(R.string.cate_total), 0);
		
		for (int index = 0; index < totalCategories; index++)
		{
			String fileNameKey = "cate" + String.valueOf(index) + "_file_key";
			String enabledKey = "cate" + String.valueOf(index) + "_enabled_key";
			String disabledKey = "cate" + String.valueOf(index) + "_delabled_key";
			
			boolean categoryEnabled = this.dataPrefs.getBoolean(enabledKey, true);
			boolean categoryDisabled = this.dataPrefs.getBoolean(disabledKey, true);
			
			String dictFilePath = this.dataPrefs.getString(fileNameKey, "");
			File dictFile = new File(dictFilePath);
			
			if (dictFile.exists())
			{
				this.dictManager.addDict(dictFilePath, categoryEnabled, categoryDisabled, 1);
			}
		}
	}
	
	/**
	 * dirty is raised before anything else, so it is set even when the registry refuses. dictAdded
	 * is raised only when the registry's enableDict returns true.
	 */
	public final void enableDict(String dictId)
	{
		this.dirty = true;
		this.initDictManager();
		
		if (this.dictManager.enableDict(dictId))
		{
			this.dictAdded = true;
		}
	}
	
	/**
	 * Raises dirty and removes the dictionary by id; cleanOldCateDicts passes a file's base name
	 * here.
	 */
	public final void removeDict(String dictId)
	{
		this.dirty = true;
		this.initDictManager();
		this.dictManager.removeDict(dictId);
	}
	
  /**
   * A skin id of 0 is ignored. Otherwise it also records the skin change time, sets the
   * setting_ischanged flag to false and marks the manager dirty.
   */
  public final void setSkinIdIfChanged(long skinId)
  {
    if (skinId != 0L)
    {
      this.dirty = true;
      this.configPrefs.setLong(this.context.getString(R.string.skin_set_skin_id), skinId);
      this.dataPrefs.setLong("skin_change_time", System.currentTimeMillis());
      this.configPrefs.setBoolean(this.context.getString(R.string.setting_ischanged_key), false);
    }
  }
  
	/**
	 * Puts two settings back to their resource defaults, and replaces an update frequency of 3
	 * with the resource default while leaving any other frequency. Nothing is committed here.
	 */
	public final void resetDefaults()
	{
		this.setWubiEnableExtend(this.context.getResources().getBoolean(R.bool.is_wubi_enable_extend_on));
		this.setTradSimpConf(this.context.getResources().getInteger(R.integer.default_tradsimp_conf));
		int updateFreq = this.getUpdateFreq();
		
		if (updateFreq == 3)
		{
			int dsDefUpdateFreqVal = this.context.getResources().getInteger(R.integer.default_update_freq);
			this.configPrefs.setInt(this.context.getString(R.string.about_input_check_update_freq_set_key), dsDefUpdateFreqVal);
		}
		
		this.dirty = true;
	}
	
	/**
	 * Adds the file to the registry as enabled and delabled at the given index and returns the
	 * registry's result. The stored cate keys change only when initDictCategories runs later.
	 */
	public final boolean addDictFile(String dictFilePath, int dictIndex) {
		this.dirty = true;
		this.initDictManager();
		return this.dictManager.addDict(dictFilePath, true, true, dictIndex);
	}
	
  /**
   * Packs the method id into bits 8 to 15 and the version id into bits 0 to 7. For method 3 and
   * version 5 the stored int is (3 << 8) | 5 = 773. A method id of 300 is first masked to 300 &
   * 0xFF = 44.
   */
  public final void setLastSoftEnglishMethod(int softMethodId, int softVersionId)
  {
    this.configPrefs.setInt(this.context.getString(R.string.last_soft_keyboard_activity_english_method_id_and_type),
                      (softMethodId & 0x0000FF) << 8 | (softVersionId & 0x0000FF));
  }
  
  public final void setLastSoftPinyinMethod(int softMethodId, int softVersionId)
  {
    this.configPrefs.setInt(this.context.getString(R.string.last_soft_keyboard_activity_pinyin_method_id_and_type),
                      (softMethodId & 0x0000FF) << 8 | (softVersionId & 0x0000FF));
  }

  public final boolean isAutoCapitalUpper()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_enlish_auto_capital_upper_case_set_key),
               this.context.getResources().getBoolean(R.bool.is_auto_capital_upper));
  }
  
  public final void setAutoCapitalUpper(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_enlish_auto_capital_upper_case_set_key), value);
  }
  
  public final boolean isDigitClear()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_digit_clear_set_key),
               this.context.getResources().getBoolean(R.bool.is_digit_clear_on));
  }
  
  public final void setDigitClear(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_digit_clear_set_key), value);
  }
  
  /**
   * isDirectionKeyOn and isDirectionKeyDefault read the same key and differ only in their
   * fallback: the resource value here, true below.
   */
  public final boolean isDirectionKeyOn()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_key_direction_key_set_key),
                        this.context.getResources().getBoolean(R.bool.is_direction_key_on));
  }
  public final boolean isDirectionKeyDefault()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_key_direction_key_set_key), true);
  }
  public final void setEllipsisKey(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_key_ellipsis_key_set_key), value);
  }
  
  public final boolean isEllipsisKeyOn()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_key_ellipsis_key_set_key),
                        this.context.getResources().getBoolean(R.bool.is_ellipsis_key_on));
  }
  
  public final void setDirectionKey(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_key_direction_key_set_key), value);
  }
  
  /**
   * Private; only initSmileShortcuts writes the boolean smile switch through it.
   */
  private void setSmileSet(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_smile_set_key), value);
  }
  
  /**
   * The fallback comes from R.integer.smile9_shortcut_type. initSmileSetting seeds this value, and
   * getPinyin9ZeroMode and getQuickFaceStatus return it.
   */
  public final int getSmile9Shortcut()
  {
    int defaultValue = this.context.getResources().getInteger(R.integer.smile9_shortcut_type);
    return this.configPrefs.getInt(this.context.getString(R.string.input_set_smile9_set_key), defaultValue);
  }
  
  public final void setSmile9Shortcut(int type)
  {
    this.configPrefs.setInt(this.context.getString(R.string.input_set_smile9_set_key), type);
  }
  
  /**
   * The 26-key and stroke shortcuts share the fallback R.integer.qwerty_shortcut_type but are
   * stored under separate keys.
   */
  public final int getQwerty26NewShortcut()
  {
    int defaultValue = this.context.getResources().getInteger(R.integer.qwerty_shortcut_type);
    return this.configPrefs.getInt(this.context.getString(R.string.input_set_smile_exp_search_26_new_key), defaultValue);
  }
  
  public final void setQwerty26NewShortcut(int type)
  {
    this.configPrefs.setInt(this.context.getString(R.string.input_set_smile_exp_search_26_new_key), type);
  }
  
  public final int getQwertyStrokeShortcut()
  {
    int defaultValue = this.context.getResources().getInteger(R.integer.qwerty_shortcut_type);
    return this.configPrefs.getInt(this.context.getString(R.string.input_set_smile_exp_search_stroke_key), defaultValue);
  }
  
  public final void setQwertyStrokeShortcut(int type)
  {
    this.configPrefs.setInt(this.context.getString(R.string.input_set_smile_exp_search_stroke_key), type);
  }
  
  /**
   * Private; writes the 26-key integer that initSmileExpSearch reads back.
   */
  private void setSmileExpSearch26(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.input_set_smile_exp_search_26_key), value);
  }
  
  /**
   * Stored in dataPrefs even though both its key and its fallback come from resources, unlike most
   * resource-keyed switches, which live in configPrefs.
   */
  public final boolean isExpSearch()
  {
    return this.dataPrefs.getBoolean(this.context.getString(R.string.input_set_exp_search_set_key),
                   this.context.getResources().getBoolean(R.bool.is_exp_search));
  }
  
  public final void setExpSearch(boolean value)
  {
    this.dataPrefs.setBoolean(this.context.getString(R.string.input_set_exp_search_set_key), value);
  }
  
  public final String getFromExpSearchType()
  {
    return this.dataPrefs.getString("FromExpSearchType", "");
  }
  
  public final void setFromExpSearchType(String str)
  {
    this.dataPrefs.setString("FromExpSearchType", str);
  }
  
	// 单手操作:
	public final boolean isOneHandBlinkEnable()
	{
		return this.dataPrefs.getBoolean(this.context.getString(R.string.onehand_blink_enable), true);
	}
	
	/**
	 * Commits dataPrefs at once, so the blink flag stays false even if no other commit follows.
	 */
	public final void disableOneHandBlink()
	{
		this.dataPrefs.setBoolean(this.context.getString(R.string.onehand_blink_enable), false);
		this.dataPrefs.commit();
	}
	
  public final boolean isOneHandPortOpen()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.onehand_port_isopen),
                       this.context.getResources().getBoolean(R.bool.isopen_onehand_port));
  }
  
  public final void setOneHandPortOpen(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.onehand_port_isopen), value);
  }
  
  public final boolean isOneHandLandOpen()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.onehand_land_isopen),
                       this.context.getResources().getBoolean(R.bool.isopen_onehand_land));
  }
  
  public final void setOneHandLandOpen(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.onehand_land_isopen), value);
  }
  
  /**
   * The gesture switches have different fallbacks: portrait reads true, landscape reads false.
   */
  public final boolean isOneHandPortGesture()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_onehand_port_gesture_set_key), true);
  }
  
  public final void setOneHandPortGesture(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_onehand_port_gesture_set_key), value);
  }
  
  public final boolean isOneHandLandGesture()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_onehand_land_gesture_set_key), false);
  }
  
  public final void setOneHandLandGesture(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_onehand_land_gesture_set_key), value);
  }
  
  public final void setOneHandPortX(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.onehand_port_x), value);
  }
  
  /**
   * Positions read as Integer.MIN_VALUE until stored, except the two icon Y values, which read as
   * 0. saveOneHandSettings copies whatever these return, MIN_VALUE included, into the onehand_*
   * keys.
   */
  public final int getOneHandPortX()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.onehand_port_x), Integer.MIN_VALUE);
  }
  
  public final void setOneHandPortY(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.onehand_port_y), value);
  }
  
  public final int getOneHandPortY()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.onehand_port_y), Integer.MIN_VALUE);
  }
  
  public final int getOneHandLandX()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.onehand_land_x), Integer.MIN_VALUE);
  }
  
  public final void setOneHandLandX(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.onehand_land_x), value);
  }
  
  public final int getOneHandLandY()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.onehand_land_y), Integer.MIN_VALUE);
  }
  
  public final void setOneHandLandY(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.onehand_land_y), value);
  }
  
  public final int getOneHandPortIconX()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.onehand_port_icon_x), Integer.MIN_VALUE);
  }
  
  public final void setOneHandPortIconX(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.onehand_port_icon_x), value);
  }
  
  public final int getOneHandPortIconY()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.onehand_port_icon_y), 0);
  }
  
  public final void setOneHandPortIconY(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.onehand_port_icon_y), value);
  }
  
  public final int getOneHandLandIconX()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.onehand_land_icon_x), Integer.MIN_VALUE);
  }
  
  public final void setOneHandLandIconX(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.onehand_land_icon_x), value);
  }
  
  public final int getOneHandLandIconY()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.onehand_land_icon_y), 0);
  }
  
  public final void setOneHandLandIconY(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.onehand_land_icon_y), value);
  }
  
  public final void setOneHandPortWidth(float value)
  {
    this.configPrefs.setFloat(this.context.getString(R.string.onehand_port_width_resize), value);
  }
  
  /**
   * Portrait width and height both read as 0.75 until stored. migrateOneHandSettings raises a
   * source width below 0.62 to 0.62 before storing it here.
   */
  public final float getOneHandPortWidth()
  {
    return this.configPrefs.getFloat(this.context.getString(R.string.onehand_port_width_resize), 0.75F);
  }
  
  public final void setOneHandPortHeight(float value)
  {
    this.configPrefs.setFloat(this.context.getString(R.string.onehand_port_height_resize), value);
  }
  
  public final float getOneHandPortHeight()
  {
    return this.configPrefs.getFloat(this.context.getString(R.string.onehand_port_height_resize), 0.75F);
  }
  
  public final void setOneHandLandWidth(float value)
  {
    this.configPrefs.setFloat(this.context.getString(R.string.onehand_land_width_resize), value);
  }
  
  /**
   * Landscape width reads as 0.5 and landscape height as 1.0 until stored; no copy helper touches
   * the landscape values.
   */
  public final float getOneHandLandWidth()
  {
    return this.configPrefs.getFloat(this.context.getString(R.string.onehand_land_width_resize), 0.5F);
  }
  
  public final void setOneHandLandHeight(float value)
  {
    this.configPrefs.setFloat(this.context.getString(R.string.onehand_land_height_resize), value);
  }
  
  public final float getOneHandLandHeight()
  {
    return this.configPrefs.getFloat(this.context.getString(R.string.onehand_land_height_resize), 1.0F);
  }
  
  public final void setAdjustLeft(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.adjust_left), value);
  }
  
  public final int getAdjustLeft()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.adjust_left), 0);
  }
  
  public final void setAdjustRight(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.adjust_right), value);
  }
  
  public final int getAdjustRight()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.adjust_right), 0);
  }
  
  public final float getAdjustWidthResize()
  {
    return this.configPrefs.getFloat(this.context.getString(R.string.adjust_width_resize), 1.0F);
  }
  
  public final void setAdjustWidthResize(float value)
  {
    this.configPrefs.setFloat(this.context.getString(R.string.adjust_width_resize), value);
  }
  
  public final int getOverwriteInstall()
  {
    return this.dataPrefs.getInt("isOverwriteInstall", 0);
  }
  
  public final void setOverwriteInstall(int value)
  {
    this.dataPrefs.setInt("isOverwriteInstall", value);
  }
  
  public final int getVoiceArea2()
  {
    return this.configPrefs.getInt("voice_area2", 0);
  }
  
  /**
   * Always stores voice_area2, and also copies values of 2 or less into voice_area. A value of 1
   * updates both keys; 5 updates only voice_area2.
   */
  public final void setVoiceArea2(int voice_area2)
  {
    this.configPrefs.setInt("voice_area2", voice_area2);
    if (voice_area2 <= 2)
    {
      this.configPrefs.setInt("voice_area", voice_area2);
    }
  }
  
  /**
   * Falls back to FontManager.defaultFontName. The font-scale methods compare against that name to
   * choose between the resource table and FontManager's sizes.
   */
  public final String getCandFontFileName()
  {
    return this.configPrefs.getString(this.context.getString(R.string.cand_font_file_name), FontManager.defaultFontName);
  }
  
  public final void setCandFontFileName(String path)
  {
    this.configPrefs.setString(this.context.getString(R.string.cand_font_file_name), path);
  }
  
  public final void setFaceImageUrl(String icon)
  {
    this.dataPrefs.setString("faceimageurl", icon);
  }
  
  public final void setFaceFilePath(String path)
  {
    this.dataPrefs.setString("facefilepath", path);
  }
  
  public final void setSgid(String sgid)
  {
    this.dataPrefs.setString("sgid", sgid);
  }
  
  public final String getSgid()
  {
    return this.dataPrefs.getString("sgid", "");
  }
  
  /**
   * Reads any dataPrefs key as a string, using the key exactly as given, with "" as the fallback;
   * setStringValue writes the same way.
   */
  public final String getStringValue(String key)
  {
    return this.dataPrefs.getString(key, "");
  }
  
  public final void setStringValue(String key, String value)
  {
    this.dataPrefs.setString(key, value);
  }
  
  public final String getCombinedDict()
  {
    return this.dataPrefs.getString("combineddict", "");
  }
  
  public final void setCombinedDict(String value)
  {
    this.dataPrefs.setString("combineddict", value);
  }
  
  public final String getCombinedUpdateTime()
  {
    return this.dataPrefs.getString("combinedupdatetime", "");
  }
  
  public final void setCombinedUpdateTime(String value)
  {
    this.dataPrefs.setString("combinedupdatetime", value);
  }
  
  public final boolean isLocalCnUserDictMerged()
  {
    return this.configPrefs.getBoolean("LocalCnUserDictMerged", false);
  }
  
  public final void setLocalCnUserDictMerged(boolean value)
  {
    this.configPrefs.setBoolean("LocalCnUserDictMerged", value);
  }
  
  public final boolean isForceSyncCnUserDict()
  {
    return this.configPrefs.getBoolean("ForceSyncCnUserDict", false);
  }
  
  public final void setForceSyncCnUserDict(boolean value)
  {
    this.configPrefs.setBoolean("ForceSyncCnUserDict", value);
  }
  
  public final void setExpTabChooseId(String id)
  {
    this.configPrefs.setString("exp_tab_choose_id", id);
  }
  
  public final String getExpServerTime()
  {
    return this.dataPrefs.getString("exp_server_time", "");
  }
  
  public final void setExpServerTime(String serverTime)
  {
    this.dataPrefs.setString("exp_server_time", serverTime);
  }
  
  public final boolean isExpHaveNew()
  {
    return this.dataPrefs.getBoolean("exp_is_have_new", false);
  }
  
  public final void setExpHaveNew(boolean haveNew)
  {
    this.dataPrefs.setBoolean("exp_is_have_new", haveNew);
  }
  
  public final void setDaBaiGouDate(String date)
  {
    this.configPrefs.setString("DaBaiGouDate", date);
  }
  
  public final String getDaBaiGouDate()
  {
    return this.configPrefs.getString("DaBaiGouDate", "");
  }
  
  public final void setParticipateUserExperience(boolean participate)
  {
    this.configPrefs.setBoolean("ParticipateUserExperience", participate);
    this.configPrefs.commit();
  }

  public final boolean isParticipateUserExperience()
  { 
    return this.configPrefs.getBoolean("ParticipateUserExperience", false);
  }

  public final void markPopUpUserExDialog()
  {
    this.configPrefs.setBoolean("PopUpUserExDialog", true);
  }
  
  public final boolean isPopUpUserExDialog()
  { 
    return this.configPrefs.getBoolean("PopUpUserExDialog", false);
  }

  /**
   * LastSyncDictTime reads as 0 and AutoSyncUserDict as true until set, and neither setter
   * commits.
   */
  public final long getLastSyncDictTime()
  {
    return this.dataPrefs.getLong("LastSyncDictTime", 0);
  }
  
  public final void setLastSyncDictTime(long time)
  {
    this.dataPrefs.setLong("LastSyncDictTime", time);
  }
  
  public final boolean isAutoSyncUserDict()
  {
    return this.dataPrefs.getBoolean("AutoSyncUserDict", true);
  }
  
  public final void setAutoSyncUserDict(boolean sync)
  {
    this.dataPrefs.setBoolean("AutoSyncUserDict", sync);
  }

  public final void setComposePenHint(boolean value)
  {
    this.configPrefs.setBoolean("ComposePenHint", value);
  }
  
  public final boolean isComposePenHint()
  {
    return this.configPrefs.getBoolean("ComposePenHint", true);
  }
  
  public final void setVoiceOffScene(int voice_off_scene)
  {
    this.configPrefs.setInt("voice_off_scene", voice_off_scene);
  }
  
  /**
   * A stored 3 is rewritten to 2 when read, so after that first read the store holds 2. Any other
   * stored value, and the fallback 1, is returned unchanged.
   */
  public final int getVoiceOffScene()
  {
    int voice_off_scene = this.configPrefs.getInt("voice_off_scene", 1);
    if (voice_off_scene == 3)
    {
      voice_off_scene = 2;
      this.configPrefs.setInt("voice_off_scene", voice_off_scene);
    }
    return voice_off_scene;
  }
  
  public final void markVoiceOffSceneUsed()
  {
    this.configPrefs.setBoolean("voice_off_scene_isuse", true);
  }
	
  public final boolean isVoiceOffSceneUsed()
  {
    return this.configPrefs.getBoolean("voice_off_scene_isuse", true);
  }
	
  public final void setVoiceOffApkSize(float apk_size)
  {
    this.dataPrefs.setFloat("voice_off_apk_size", apk_size);
  }
  
  public final float getVoiceOffApkSize()
  {
    // The fallback is computed in double as 1024 * 1024 * 26.34, about 27,619,491.84, then
    // narrowed to float.
    return this.dataPrefs.getFloat("voice_off_apk_size", (float) ((double) (1024 * 1024) * 26.34));
  }
  
  public final void setEasterVersion(int easter_version)
  {
    this.dataPrefs.setInt("easter_version", easter_version);
  }
  
  public final int getEasterVersion()
  {
    return this.dataPrefs.getInt("easter_version", -1);
  }
  
  public final void setKeyEasterVersion(int key_easter_version)
  {
    this.dataPrefs.setInt("key_easter_version", key_easter_version);
  }
  
  public final int getKeyEasterVersion()
  {
    return this.dataPrefs.getInt("key_easter_version", -1);
  }
  
  public final void setClipVersion(int clip_version)
  {
    this.dataPrefs.setInt("clip_version", clip_version);
  }
  
  public final int getClipVersion()
  {
    return this.dataPrefs.getInt("clip_version", -1);
  }
  
  /**
   * Takes a boxed Long and unboxes it for setLong, so a null argument throws NullPointerException.
   */
  public final void setRecommendVersion(Long recommend_version)
  {
    this.dataPrefs.setLong("recommend_version", recommend_version);
  }
  
  public final long getRecommendVersion()
  {
    return this.dataPrefs.getLong("recommend_version", -1);
  }
  
  /**
   * Writes the unindexed key board_icon_isnew, which is a different key from the
   * board_icon_isnew_<index> keys used by clearBoardIconNew and getBoardIconNew.
   */
  public final void markBoardIconNotNew()
  {
    this.dataPrefs.setInt("board_icon_isnew", 0);
  }
  
  /**
   * For index 2, writes board_icon_isnew_2 as 0 and commits. getBoardIconNew returns 1 for any
   * index never cleared.
   */
  public final void clearBoardIconNew(int index)
  {
    this.dataPrefs.setInt("board_icon_isnew_" + index, 0);
    this.dataPrefs.commit();
  }
  
  public final int getBoardIconNew(int index)
  {
    return this.dataPrefs.getInt("board_icon_isnew_" + index, 1);
  }
  
  public final void setContactUpdateTime(String time)
  {
    this.configPrefs.setString("ContactUpdateTime", time);
  }
  
  public final String getContactUpdateTime()
  {
    // The contact and hot-word update times fall back to the R.string.latest_update text rather
    // than a number.
    return this.configPrefs.getString("ContactUpdateTime", this.context.getString(R.string.latest_update));
  }
  
  public final void setContactAutoUpdate(boolean update)
  {
    this.configPrefs.setBoolean("ContactAutoUpdate", update);
  }
  
  public final boolean isContactAutoUpdate()
  {
    return this.configPrefs.getBoolean("ContactAutoUpdate", this.context.getResources().getBoolean(R.bool.is_contact_auto_update));
  }

  public final void setHotWordUpdateTime(String time)
  {
    this.configPrefs.setString("HotWordUpdateTime", time);
  }
  
  public final String getHotWordUpdateTime()
  {
    return this.configPrefs.getString("HotWordUpdateTime", this.context.getString(R.string.latest_update));
  }
  
  public final void setHotWordAutoUpdate(boolean update)
  {
    this.configPrefs.setBoolean("HotWordAutoUpdate", update);
  }
  
  public final boolean isHotWordAutoUpdate()
  {
    return this.configPrefs.getBoolean("HotWordAutoUpdate", this.context.getResources().getBoolean(R.bool.is_hot_word_auto_update));
  }
  
  /**
   * Commits at once. getHotWordDate falls back to the string "0", not to an empty string.
   */
  public final void setHotWordDate(String date)
  {
    this.dataPrefs.setString("HotWordDate", date);
    this.dataPrefs.commit();
  }
  
  public final String getHotWordDate()
  {
    return this.dataPrefs.getString("HotWordDate", "0");
  }
  
  public final long getHotWordDataReportTime()
  {
    return this.dataPrefs.getLong("HotWordDataReportTime", 0);
  }
  
  public final void setHotWordDataReportTime(long time)
  {
    this.dataPrefs.setLong("HotWordDataReportTime", time);
    this.dataPrefs.commit();
  }
  
  public final long getLastDownloadCateDictXmlTime()
  {
    return this.dataPrefs.getLong("LastDownloadCateDictXmlTime", 0);
  }
  
  public final void setLastDownloadCateDictXmlTime(long time)
  {
    this.dataPrefs.setLong("LastDownloadCateDictXmlTime", time);
  }
  
  public final void setDigitLatinChange(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_switch_digit_latin_key), value);
  }
  
  public final boolean isDigitLatinChange()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_switch_digit_latin_key), this.context.getResources().getBoolean(R.bool.is_digit_latin_change));
  }
  
  public final void setEventHaveNew(boolean haveNew) {
	  dataPrefs.setBoolean("event_have_new", haveNew);
  }
  
  public final void setEventBoardName(String boardName) {
	  dataPrefs.setString("event_board_name", boardName);
  }
  
  public final String getEventVer()
  {
    return this.dataPrefs.getString("event_ver", "-1");
  }
  
  public final void setEventVer(String version) {
	  dataPrefs.setString("event_ver", version);
  }
  
  /**
   * Returns the literal {result=2} when no gift content is stored. An empty setGiftContent removes
   * the key, so this fallback comes back after it.
   */
  public final String getGiftContent() {
	  return dataPrefs.getString("gift_content", "{result=2}");
  }
  
  /**
   * Removes gift_content and gift_first_play first, so every call resets the first-play marker. A
   * null or empty argument leaves the content removed. The commit runs in both cases.
   */
  public final void setGiftContent(String giftContent) {
	  dataPrefs.remove("gift_content");
	  dataPrefs.remove("gift_first_play");
	  if(!TextUtils.isEmpty(giftContent)) {
		  dataPrefs.setString("gift_content", giftContent);
	  }
	  dataPrefs.commit();
  }
  
  public final String getEventContent() {
	  return dataPrefs.getString("event_content", "{result=2}");
  }
  
  /**
   * Removes the event version, click count and board name along with the content, so new content
   * never keeps the values of the content it replaces. Unlike setGiftContent, this does not
   * commit.
   */
  public final void setEventContent(String content) {
	  dataPrefs.remove("event_content");
	  dataPrefs.remove("event_ver");
	  dataPrefs.remove("event_click_times");
	  dataPrefs.remove("event_board_name");
	  if(!TextUtils.isEmpty(content)) {
		  dataPrefs.setString("event_content", content);
	  }
  }
  
  /**
   * Commits at once; getEventClickTimes reads 0 until the first write.
   */
  public final void setEventClickTimes(int times) {
	  dataPrefs.setInt("event_click_times", times);
	  dataPrefs.commit();
  }
  
  public final int getEventClickTimes() {
	return dataPrefs.getInt("event_click_times", 0);
  }
  
  public final void setUserExpCandidate(boolean userExpCandidate) {
	  configPrefs.setBoolean("user_exp_candidate", userExpCandidate);
  }
  
  public final Boolean getUserExpCandidate() {
	  return configPrefs.getBoolean("user_exp_candidate", true);
  }
  
  public final void setUserExpAss(boolean userExpAss) {
	  configPrefs.setBoolean("user_exp_ass", userExpAss);
  }
  
  public final Boolean getUserExpAss() {
	  return configPrefs.getBoolean("user_exp_ass", true);
  }
  
  public final void setUserYanAss(boolean userYanAss) {
	  configPrefs.setBoolean("user_yan_ass", userYanAss);
  }
  
  public final Boolean getUserYanAss() {
	  return configPrefs.getBoolean("user_yan_ass", true);
  }
  
  public final void setUserCandPicture(boolean userCandPicture) {
	  configPrefs.setBoolean("user_cand_picture", userCandPicture);
  }
  
  public final Boolean getUserCandPicture() {
	  return configPrefs.getBoolean("user_cand_picture", true);
  }
  
  public final boolean isUserExpDownload()
  {
    return this.configPrefs.getBoolean("user_exp_download", false);
  }
  
  public final void setUserExpDownload(boolean userExpDownload)
  {
    this.configPrefs.setBoolean("user_exp_download", userExpDownload);
  }

  /**
   * A null user stores "" without committing. Otherwise the User is Java-serialized, turned into
   * text with Base64 and committed. Any failure leaves the previous stored value untouched. A
   * non-Serializable User fails with an IOException from writeObject.
   */
  public final void setUserInfo(User user)
  {
    if (user == null)
    {
      this.dataPrefs.setString("UserInfo", "");
    }
    else
    {
      try
      {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        (new ObjectOutputStream(bos)).writeObject(user);
        String result = new String(Base64.encode(bos.toByteArray()));
        this.dataPrefs.setString("UserInfo", result);
        this.dataPrefs.commit();
      }
      catch (IOException e)
      {
       e.printStackTrace();
      }
      catch (Exception e)
      {
      }
    }
  }
  
  /**
   * The reverse of setUserInfo: it Base64-decodes the stored text and reads a User with
   * ObjectInputStream. An empty store, bad Base64, a corrupt stream, a missing class or a stored
   * object of another type all give null, because every exception is caught. Four catch blocks
   * print a stack trace; the last, general one stays silent.
   */
  public final User getUserInfo()
  {
    String instr = this.dataPrefs.getString("UserInfo", "");
    User user = null;

    if (instr != null && !TextUtils.isEmpty(instr))
    {
      try
      {
        byte[] m_bytes = Base64.decode(instr);
        ByteArrayInputStream bis = new ByteArrayInputStream(m_bytes);
        user = (User) new ObjectInputStream(bis).readObject();
      }
      catch (StreamCorruptedException e)
      {
        e.printStackTrace();
      }
      catch (OptionalDataException e)
      {
       e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (ClassNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (Exception e)
      {
      }
    }
    
     return user;
  }
  
  /**
   * The key is LastSyncUserDictTime followed by the given id, so each id keeps its own time. The
   * Default pair below uses the bare key.
   */
  public final long getLastSyncUserDictTime(String imei) {
	return dataPrefs.getLong("LastSyncUserDictTime" + imei, 0L);
  }

  public final void setLastSyncUserDictTime(long time, String imei) {
	  dataPrefs.setLong("LastSyncUserDictTime" + imei, time);
  }

  public final long getLastSyncUserDictTimeDefault() {
	return dataPrefs.getLong("LastSyncUserDictTime", 0L);
  }

  public final void setLastSyncUserDictTimeDefault(long time) {
	  dataPrefs.setLong("LastSyncUserDictTime", time);
  }
	
  public final long getStatisticWordsUploadTime() {
	return dataPrefs.getLong("StatisticWordsUploadTime", 0L);
  }
	
  public final void setStatisticWordsUploadTime(long value) {
	  dataPrefs.setLong("StatisticWordsUploadTime", value);
  }
  
  /**
   * 清除序号2及以后的分类词库，并删除目录中的.qpyd文件
   */
  public final void cleanOldCateDicts()
  {
    // Entries 0 and 1 are kept. With cate_total 5, indexes 2, 3 and 4 are removed, and the total
    // is then set to 2. When the total is 2 or less, nothing changes.
    int totalCates = this.dataPrefs.getInt(this.context.getString(R.string.cate_total), 0);
    if (totalCates > 2)
    {
      for (int i = 2; i < totalCates; i++)
      {
        try
        {
          String key = "cate" + String.valueOf(i) + "_file_key";
          String imePath = this.dataPrefs.getString(key, "");

          String _key = "cate" + String.valueOf(i) + "_title_key";
          String _key2 = "cate" + String.valueOf(i) + "_enabled_key";
          String _key3 = "cate" + String.valueOf(i) + "_delabled_key";
          
          // Takes the base name between the last '/' and the last '.', so /a/b/words.qpyd gives
          // words. A path with no '.' makes substring throw. The catch below reports it and moves
          // on to the next index, so that entry's keys stay in the store.
          String filename = imePath.substring(imePath.lastIndexOf("/") + 1, imePath.lastIndexOf("."));
          removeDict(filename);
          FileUtils.deleteDirectoryContents(imePath, false);

          this.dataPrefs.remove(key);
          this.dataPrefs.remove(_key);
          this.dataPrefs.remove(_key2);
          this.dataPrefs.remove(_key3);
          
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      
      try
      {
        // Deletes every file ending in .qpyd in the directory from
        // DeviceInfoReporter.getScelCellPath. If listFiles returns null, the resulting
        // NullPointerException is caught and printed, and the method carries on.
        String sogouDir = DeviceInfoReporter.getScelCellPath();
        File dir = new File(sogouDir);
        File[] files = null;
        files = dir.listFiles();
        
        for (int i = 0; i < files.length; i++)
        {
          File f = files[i];
          if (f.getName().endsWith(".qpyd"))
          {
            f.delete();
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
           
      // Written after both cleanup steps even if some of them failed, and not committed here.
      this.dataPrefs.setInt(this.context.getString(R.string.cate_total), 2);
    }
    else
    {
      return;
    }
  }
  
  public final boolean isCustomPhrashSynced(String imei)
  {
    return this.dataPrefs.getBoolean("IsCustomPhrashSync" + imei, false);
  }
  
  public final void markCustomPhrashSynced(String imei)
  {
    this.dataPrefs.setBoolean("IsCustomPhrashSync" + imei, true);
  }
  
  public final String getOnlineYanDataUpdateTime() {
	return dataPrefs.getString("OnlineYanDataUpdateTime", "0");
  }

  public final void setOnlineYanDataUpdateTime(String time) {
	  dataPrefs.setString("OnlineYanDataUpdateTime", time);
  }
  
  public final String getOnlineYanTabNameArray() {
    return dataPrefs.getString("onlineYanTabNameArray", "");
  } 

  public final void setOnlineYanTabNameArray(String tabNameArray) {
      dataPrefs.setString("onlineYanTabNameArray", tabNameArray);
  } 
  
  public final String getOnlineYanTabNewTipArray() {
    return dataPrefs.getString("onlineYanTabNewTipArray", "");
  } 

  public final void setOnlineYanTabNewTipArray(String tabNewTipArray) {
      dataPrefs.setString("onlineYanTabNewTipArray", tabNewTipArray);
  } 
  
  public final String getRecommendThirdUpdateTime() {
	return dataPrefs.getString("RecommendThirdUpdateTime", "0");
  }

  public final void setRecommendThirdUpdateTime(String time) {
	  dataPrefs.setString("RecommendThirdUpdateTime", time);
  }
  
  public final String getRecommendThirdNewTime() {
	return dataPrefs.getString("RecommendThirdNewTime", "0");
  }
  
  public final void setRecommendThirdNewTime(String time) {
	  dataPrefs.setString("RecommendThirdNewTime", time);
  }
  
  public final int getCurrentExpressBoardId() {
	return dataPrefs.getInt("setCurrentExpressBoardID", 0);
  }

  public final void setCurrentExpressBoardId(int id) {
	  dataPrefs.setInt("setCurrentExpressBoardID", id);
  }
  
  public final boolean isYanRecommandUpdate() {
	return dataPrefs.getBoolean("IsYanRecommandUpdate", false); 
  }

  public final void setYanRecommandUpdate(boolean update) {
	  dataPrefs.setBoolean("IsYanRecommandUpdate", update);
  }
  
  public final boolean isYanUpdate() {
	return dataPrefs.getBoolean("IsYanUpdate", false); 
  }

  public final void setYanUpdate(boolean update) {
	  dataPrefs.setBoolean("IsYanUpdate", update);
  }
  
  /**
   * Sets the same IsThirdRecommandUpdate key that hasThirdExpUpdate reads and setThirdExpUpdate
   * writes further down.
   */
  public final void markThirdRecommandUpdate() {
	  dataPrefs.setBoolean("IsThirdRecommandUpdate", true);
  }
  
  public final boolean isThirdRecommandNew() {
	return dataPrefs.getBoolean("IsThirdRecommandNew", false); 
  }

  public final void setThirdRecommandNew(boolean update) {
	  dataPrefs.setBoolean("IsThirdRecommandNew", update);
  }
  
  /**
   * The bottom-tab ids have separate fallbacks: emoji 1, yan 2, third -1, doutu 3 and gif 1.
   */
  public final void setCurEmojiBottomExpId(int id) {
	  dataPrefs.setInt("CurEmojiCurBottomExpId", id);
  }
  
  public final int getCurEmojiBottomExpId() {
	return dataPrefs.getInt("CurEmojiCurBottomExpId", 1); 
  }
  
  public final void setCurYanBottomExpId(int id) {
	  dataPrefs.setInt("CurYanCurBottomExpId", id);
  }
  
  public final int getCurYanBottomExpId() {
	return dataPrefs.getInt("CurYanCurBottomExpId", 2); 
  }
  
  public final void setCurThirdBottomExpId(int id) {
	  dataPrefs.setInt("CurThirdCurBottomExpId", id);
  }
  
  public final int getCurThirdBottomExpId() {
	return dataPrefs.getInt("CurThirdCurBottomExpId", -1); 
  }
  
  public final void setCurDouTuBottomExpId(int id) {
	  dataPrefs.setInt("CurDouTuCurBottomExpId", id);
  }
  
  public final int getCurDouTuBottomExpId() {
	return dataPrefs.getInt("CurDouTuCurBottomExpId", 3); 
  }
  
  public final void setGifBottomExpId(int id) {
	  dataPrefs.setInt("GifCurBottomExpId", id);
  }
  
  public final int getGifBottomExpId() {
	return dataPrefs.getInt("GifCurBottomExpId", 1); 
  }
  
  public final void setWindowHideLastUpdateTime(long time) {
	  dataPrefs.setLong("WindowHidelastUpdateTime", time);
  }
	
  public final long getWindowHideLastUpdateTime() {
	return dataPrefs.getLong("WindowHidelastUpdateTime", 0L);
  }

  /**
   * The key is the given name followed by _permit. Every name reads as permitted until it is
   * explicitly set false.
   */
  public final boolean isPermitted(String permitName) {
	  return dataPrefs.getBoolean(permitName + "_permit", true);
  }

  public final void setPermitted(String permitName, boolean permmit) {
	  dataPrefs.setBoolean(permitName + "_permit", permmit);
  }

  public final void clearHasNew(String typeName) {
	  dataPrefs.setBoolean(typeName + "_HasNew", false);
  }
  
  public final void setKeyboardKeyWord(boolean keyword) {
	  configPrefs.setBoolean(context.getString(R.string.keyboard_key_word), keyword);
  }
  
  /**
   * Falls back to the negation of R.bool.is_clear_on, so a true resource gives false here.
   */
  public final boolean isKeyboardKeyWord() {
	return configPrefs.getBoolean(context.getString(R.string.keyboard_key_word), !context.getResources().getBoolean(R.bool.is_clear_on));
  }
  
  public final long getWallPaperCategoryVer() {
	  return dataPrefs.getLong("WallPaperCategoryVer", 0L);
  }
  
  public final void setWallPaperCategoryVer(long ver) {
	  dataPrefs.setLong("WallPaperCategoryVer", ver);
  }
  
  public final void setKeyEasterCycleCount(int keyEasterCycleCount) {
	  dataPrefs.setInt("KeyeasterCycleCount", keyEasterCycleCount);
  }
	
  public final int getKeyEasterCycleCount() {
	return dataPrefs.getInt("KeyeasterCycleCount", 0); 
  }
  
  public final void setHasLittleGift(boolean hasLittleGift) {
	  dataPrefs.setBoolean("has_little_gift", hasLittleGift);
	  dataPrefs.commit();
  }
  
  public final boolean hasLittleGift() {
	return dataPrefs.getBoolean("has_little_gift", false); 
  }
  
  public final void setSkinRecommendVer(String ver) {
	  dataPrefs.setString("SkinRecommendVer", ver);
  }
  
  /**
   * Returns the stored list only once. When paths are stored, the key is removed and dataPrefs is
   * committed (flag 16 is 0x10) before parsing, so the next call returns an empty list. The text
   * "a,b" comes back as [a, b] in the fixed-size list from Arrays.asList, so callers cannot add to
   * it. With nothing stored, a new empty ArrayList is returned.
   */
  public final List<String> getPreviewPaths()
  {
      List<String> previewPaths = new ArrayList<String>();
      String paths = this.dataPrefs.getString("previewPath", "");

      if (!TextUtils.isEmpty(paths))
      {
          this.dataPrefs.remove("previewPath");
          this.hasPendingWrites(16);
          
          String[] split = paths.split(",");
          if (split != null && split.length > 0)
          {
        	  previewPaths = Arrays.asList(split);
          }
      }
      return previewPaths;
  }

  /**
   * Joins the entries with commas and deletes the final comma, so [a, b] is stored as "a,b". A
   * null or empty list leaves the stored value as it was. An entry containing a comma comes back
   * as two entries from getPreviewPaths. Nothing is committed here.
   */
  public final void setPreviewPaths(List<String> paths)
  {
      if (paths != null && !paths.isEmpty())
      {
          StringBuilder pathsBuilder = new StringBuilder();

          for (String str : paths)
          {
             pathsBuilder.append(str).append(",");
          }
          pathsBuilder.deleteCharAt(pathsBuilder.length() - 1);
          this.dataPrefs.setString("previewPath", pathsBuilder.toString());
      }
  }  

  
  public final long getClickNextAskVersion() {
	  return dataPrefs.getLong("clickNextAskVersion", 0);
  }
  
  public final void setClickNextAskVersion(long version) {
	  dataPrefs.setLong("clickNextAskVersion", version);
  }
  
  public final long getUpdateRecommendExpVer() {
    return dataPrefs.getLong("UpdateRecommendExpVer", 0);
  }
  
  public final void setUpdateRecommendExpVer(long version) {
    dataPrefs.setLong("UpdateRecommendExpVer", version);
  }
  
  public final long getUpdateRecommendEmojiVer() {
	  return dataPrefs.getLong("UpdateRecommendEmojiVer", 0);
  }
  
  public final void setUpdateRecommendEmojiVer(long version) {
	  dataPrefs.setLong("UpdateRecommendEmojiVer", version);
  }
  
  public final boolean isUpdateRecommendEmojiNew() {
	  return dataPrefs.getBoolean("UpdateRecommendEmojiNew", false);
  }
  
  public final void setUpdateRecommendEmojiNew(boolean imNew) {
	  dataPrefs.setBoolean("UpdateRecommendEmojiNew", imNew);
  }
  
  public final long getUpdateEmojiArgotVer() {
	  return dataPrefs.getLong("UpdateEmojiArgotVer", 0);
  }
  
  public final void setUpdateEmojiArgotVer(long version) {
	  dataPrefs.setLong("UpdateEmojiArgotVer", version);
  }
  
  public final boolean isRecommendExpPkgNew() {
	  return dataPrefs.getBoolean("recommendExpPkgNew", false);
  }
  
  public final void setRecommendExpPkgNew(boolean imNew) {
	  dataPrefs.setBoolean("recommendExpPkgNew", imNew);
  }
  
  public final void setVoiceToastCount(int count) {
	  dataPrefs.setInt("VoiceToastCount", count);
  }
  
  public final int getVoiceToastCount() {
	  return dataPrefs.getInt("VoiceToastCount", 0);
  }
  
  public final void setVoiceSendToastCount(int count) {
	  dataPrefs.setInt("VoiceSendToastCount", count);
  }
  
  public final int getVoiceSendToastCount() {
	  return dataPrefs.getInt("VoiceSendToastCount", 0);
  }
  
  public final void setOffVoiceUpdateTips(int offVoiceUpdateTips) {
	  dataPrefs.setInt("OffVoiceUpdateTips", offVoiceUpdateTips);
  }
  
  public final boolean isVoiceSettingShowed() {
	  return dataPrefs.getBoolean("VoiceSettingShowed", false);
  }
  
  public final void markVoiceSettingShowed() {
	  dataPrefs.setBoolean("VoiceSettingShowed", true);
  }
  
  public final int getOffVoiceUpdateTips() {
	return dataPrefs.getInt("OffVoiceUpdateTips", 0);  
  }
  
  public final void setLongPress(boolean longPress)
  {
      configPrefs.setBoolean("isLongPress", longPress);
  }

  public final boolean isLongPress()
  {
     return configPrefs.getBoolean("isLongPress", true);
  }
  
  public final void setVoiceModify(boolean voiceModify)
  {
	  configPrefs.setBoolean("isVoiceModify", voiceModify);
  }

  public final boolean isVoiceModify()
  {
     return configPrefs.getBoolean("isVoiceModify", true);
  }
  
  public final void setVoiceKeepBoard(boolean keepBoard) {
	  configPrefs.setBoolean(context.getString(R.string.voice_keep_board_set_key), keepBoard);
  }
  
  public final boolean isVoiceKeepBoard() {
	return configPrefs.getBoolean(context.getString(R.string.voice_keep_board_set_key), false); 
  }
  
  public final void setVoiceWhisper(boolean whisper) {
	  configPrefs.setBoolean(context.getString(R.string.voice_set_whisper_key), whisper);
  }
  
  public final boolean isVoiceWhisper() {
	return configPrefs.getBoolean(context.getString(R.string.voice_set_whisper_key), true); 
  }
  
  public final void setVoicePunctuation(int punctuation) {
	  configPrefs.setInt(context.getString(R.string.voice_set_punctuation_key), punctuation);
  }
  
  public final int getVoicePunctuation() {
	return configPrefs.getInt(context.getString(R.string.voice_set_punctuation_key), 0); 
  }
  
  public final void setVoiceContacts(boolean contact) {
	  configPrefs.setBoolean(context.getString(R.string.voice_set_contacts_key), contact);
  }
  
  public final boolean isVoiceContacts() {
	return configPrefs.getBoolean(context.getString(R.string.voice_set_contacts_key), true); 
  }
  
  public final void setVoiceLongText(boolean longText) {
	  configPrefs.setBoolean(context.getString(R.string.voice_set_long_text_key), longText);
  }
  
  public final boolean isVoiceLongText() {
	return configPrefs.getBoolean(context.getString(R.string.voice_set_long_text_key), false);  
  }
  
  public final void markVoiceLongTextTipShown() {
	  dataPrefs.setBoolean("voice_set_long_text_tip_showed", true);  
  }
  
  public final boolean isVoiceLongTextTipShown() {
	  return dataPrefs.getBoolean("voice_set_long_text_tip_showed", false);
  }
  
  public final void setVoiceEndWaitTime(int waitTime) {
	  configPrefs.setInt(context.getString(R.string.voice_set_end_wait_time_key), waitTime);
  }
  
  public final int getVoiceEndWaitTime() {
	  return configPrefs.getInt(context.getString(R.string.voice_set_end_wait_time_key), 2);
  }
  
  public final long getRecommendExpPkgNewVer() {
	  return this.dataPrefs.getLong("recommendExpPkgNewVer", 0);
  }

  public final void setRecommendExpPkgNewVer(long ver) {
	  this.dataPrefs.setLong("recommendExpPkgNewVer", ver);
  }
  
  public final void setPermitUpdateTime(String permitName, long value) {
	  this.dataPrefs.setLong(permitName + "_permit_UpdateTime", value);
  }

  public final long getPermitUpdateTime(String permitName) {
	return this.dataPrefs.getLong(permitName + "_permit_UpdateTime", 0L);
  }
  
  public final void markNotFirst(String permitName) {
	  dataPrefs.setBoolean(permitName + "_IsFirst", false);
  }
  
  public final boolean isFirst(String permitName) {
	return dataPrefs.getBoolean(permitName + "_IsFirst", true);
  }

  public final int getActiveInputMethod() {
	return dataPrefs.getInt("activeInputMethod", 3);
  }

  public final void setActiveInputMethod(int activeInputMethod) {
	  dataPrefs.setInt("activeInputMethod", activeInputMethod);
  }

  /**
   * The option_m* values are plain stored numbers with inline fallbacks. None of them is derived
   * from, or kept in step with, the configPrefs settings of similar name.
   */
  public final long getOptionCompMaxLen() {
	return dataPrefs.getLong("option_mCompMaxLen", 63L);
  }

  public final void setOptionCompMaxLen(long optionCompMaxLen) {
	  dataPrefs.setLong("option_mCompMaxLen", optionCompMaxLen);
  }

  public final long getOptionFuzzy() {
	return dataPrefs.getLong("option_mFuzzy", 0L);
  }

  public final void setOptionFuzzy(long optionFuzzy) {
	  dataPrefs.setLong("option_mFuzzy", optionFuzzy);
  }

  public final long getOptionFlag() {
	  return dataPrefs.getLong("option_mFlag", 0L);
  }

  public final void setOptionFlag(long optionFlag) {
	  dataPrefs.setLong("option_mFlag", optionFlag);
  }

  public final long getOptionFlagEx() {
	return dataPrefs.getLong("option_mFlagEx", 8L); 
  }

  public final void setOptionFlagEx(long optionFlagEx) {
	  dataPrefs.setLong("option_mFlagEx", optionFlagEx);
  }

  public final long getOptionImScheme() {
	return dataPrefs.getLong("option_mIMScheme", 0L);
  }

  public final void setOptionImScheme(long optionIMScheme) {
	  dataPrefs.setLong("option_mIMScheme", optionIMScheme);
  }

  public final int getOptionPinyinSplitChar() {
	return dataPrefs.getInt("option_mPinyinSplitChar", 39);
  }

  /**
   * Takes a short and stores it widened to int; the getter's fallback is 39.
   */
  public final void setOptionPinyinSplitChar(short optionPinyinSplitChar) {
	  dataPrefs.setInt("option_mPinyinSplitChar", optionPinyinSplitChar);
  }

  public final int getOptionHanPhraseMaxLen() {
	return dataPrefs.getInt("option_mHanPhraseMaxLen", 20);
  }

  public final void setOptionHanPhraseMaxLen(short optionHanPhraseMaxLen) {
	  dataPrefs.setInt("option_mHanPhraseMaxLen", optionHanPhraseMaxLen);
  }

  public final long getOptionRecoRange() {
	  return dataPrefs.getLong("option_mRecoRange", 8063L);
  }

  public final void setOptionRecoRange(long optionRecoRange) {
	  dataPrefs.setLong("option_mRecoRange", optionRecoRange);
  }

  public final long getOptionRecoSpeed() {
	  return dataPrefs.getLong("option_mRecoSpeed", 5L);
  }

  public final void setOptionRecoSpeed(long optionRecoSpeed) {
	  dataPrefs.setLong("option_mRecoSpeed", optionRecoSpeed);
  }

  public final long getOptionSpInputType() {
	return dataPrefs.getLong("option_mSPInputType", 6L);
  }

  public final void setOptionSpInputType(long optionSpInputType) {
	  dataPrefs.setLong("option_mSPInputType", optionSpInputType);
  }

  public final long getOptionCommitStyle() {
	  return dataPrefs.getLong("option_mCommitStyle", 0L);
  }

  public final void setOptionCommitStyle(long optionCommitStyle) {
	  dataPrefs.setLong("option_mCommitStyle", optionCommitStyle);
  }
  
  public final boolean isMijiEnabled() {
	return dataPrefs.getBoolean("pref_core_miji_enabled", false);  
  }

  public final void setMijiEnabled(boolean enabled) {
      dataPrefs.setBoolean("pref_core_miji_enabled", enabled);
      dataPrefs.commit();
  }
  
  public final void setLastLoadedContactTime(long last_loaded_contact_time) {
	  dataPrefs.setLong("last_loaded_contact_time", last_loaded_contact_time);
  }
  
  public final long getLastLoadedContactTime() {
	return dataPrefs.getLong("last_loaded_contact_time", 0);  
  }
  
  public final boolean isNeedForceExtractDict() {
	return dataPrefs.getBoolean(context.getString(R.string.need_force_extract_dict), true);  
  }

  public final void setNeedForceExtractDict(boolean isNeed) {
	  dataPrefs.setBoolean(this.context.getString(R.string.need_force_extract_dict), isNeed);
	  
  }
  
  public final void setCellInstalled(String cellStr) {
    dataPrefs.setString(context.getString(R.string.pref_cell_installed), cellStr);
  }

  public final String getCellInstalled() {
	  return dataPrefs.getString(context.getString(R.string.pref_cell_installed), "");
  }
  
  public final boolean isSyncDictEn() {
	return dataPrefs.getBoolean(context.getString(R.string.have_sync_dict_en), false);  
  }
	
  public final void setSyncDictEn(boolean sync) {
	  dataPrefs.setBoolean(context.getString(R.string.have_sync_dict_en), sync);  
  }
  
  public final boolean isSyncDictWeb() {
	return dataPrefs.getBoolean(context.getString(R.string.have_sync_dict_web), true);
  }
  
  public final void markSyncDictWeb() {
	  dataPrefs.setBoolean(context.getString(R.string.have_sync_dict_web), true);
  }
  
  public final boolean isSyncDictMail() {
	  return dataPrefs.getBoolean(context.getString(R.string.have_sync_dict_mail), true);
  }
  
  public final void markSyncDictMail() {
	  dataPrefs.setBoolean(context.getString(R.string.have_sync_dict_mail), true);
  }
  
  /**
   * Writes Integer.MIN_VALUE and commits. No named getter reads toolbar_main_color, but the
   * generic getInt would return that value.
   */
  public final void resetToolbarMainColor()
  {
      dataPrefs.setInt("toolbar_main_color", Integer.MIN_VALUE);
      dataPrefs.commit();
  }
  
  /**
   * Moves two settings between keys. The bit set under fuzzy_setting_key is tested against eleven
   * flags, the results are reordered into twelve booleans with false inserted fourth, packed by
   * FlagBits.packLongFlags and saved through setFuzzySetting. The scheme id under
   * input_set_shuangpin_set_key is mapped to a new id and saved through setShuangpinMethod.
   * Neither store is committed here.
   */
  public final void initFuzzyAndShuangpin() {
	    long fuzzy = configPrefs.getLong(
	        context.getString(R.string.fuzzy_setting_key),
	        context.getResources().getInteger(R.integer.default_fuzzy));
	    // booleanValues[i] is true when bit flags[i] is set. For a stored 9, which is 8 | 1,
	    // entries 0 and 3 are true and the rest are false.
	    long[] flags = new long[] { 8L, 16L, 32L, 1L, 2L, 4L, 64L, 128L, 256L, 512L, 1024L };
	    boolean[] booleanValues = new boolean[flags.length];
	    for (int i = 0; i < flags.length; ++i) {
	      if ((fuzzy & flags[i]) != 0) {
	        booleanValues[i] = true;
	      } else {
	        booleanValues[i] = false;
	      }
	    }
	    // Continuing the example, entries 0 and 3 move to positions 0 and 4, because the inserted
	    // false shifts every later entry one place to the right.
	    boolean[] bitmask = new boolean[]{booleanValues[0], booleanValues[1], booleanValues[2], false, booleanValues[3], booleanValues[4], booleanValues[5], booleanValues[6], booleanValues[7], booleanValues[8], booleanValues[9], booleanValues[10]};
	    // How the boolean array maps to bit positions is decided by FlagBits.packLongFlags; the
	    // array order above must match what it expects.
	    fuzzy = FlagBits.packLongFlags(bitmask);
	    this.setFuzzySetting(fuzzy);

	    int index = configPrefs.getInt(
	        context.getString(R.string.input_set_shuangpin_set_key) ,
	        context.getResources().getInteger(R.integer.default_shuangpin_method_id));
	    // Source ids map 1→6, 2→7, 3→5, 4→9, 5→4 and 6→8; any other value, including 0, becomes 6.
	    switch (index) {
	    case 1:
	      index = 6;
	      break;
	    case 2:
	      index = 7;
	      break;
	    case 3:
	      index = 5;
	      break;
	    case 4:
	      index = 9;
	      break;
	    case 5:
	      index = 4;
	      break;
	    case 6:
	      index = 8;
	      break;
	    default:
	      index = 6;
	    }
	    this.setShuangpinMethod(index);
	  }

	  /**
	   * 初始化9键表情搜索和快捷
	   */
	  public final void initSmileSetting() {
	    // Seeds the 9-key shortcut from the boolean smile switch, true becoming 1 and false 0,
	    // then commits configPrefs.
	    boolean old = configPrefs.getBoolean(
	        context.getString(R.string.input_set_smile_set_key),
	        context.getResources().getBoolean(R.bool.is_smile_on));
	    this.setSmile9Shortcut(old==true?1:0);
	    this.hasPendingWrites(1);
	  }

	  /**
	   * 初始化26键表情搜索
	   */
	  public final void initSmileExpSearch() {
	    // -1 marks an absent value, so the 26-key shortcut keeps its own default unless a real
	    // value was stored.
	    int old = configPrefs.getInt(
	        context.getString(R.string.input_set_smile_exp_search_26_key), -1);
	    if (old != -1) {
	      this.setQwerty26NewShortcut(old);
	    }
	    this.hasPendingWrites(1);
	  }

	  /**
	   * 初始化表情搜索快捷设置
	   */
	  public final void initSmileShortcuts() {
	    // Copies the current values back to the source keys, then commits configPrefs. Shortcut 0
	    // or 1 sets the boolean smile switch; any other value leaves it alone. A 26-key value of 3
	    // is written as 0, and any other value is copied as is.
	    switch (this.getSmile9Shortcut()) {
	    case 0:
	      // 旧版本设置为关
	      this.setSmileSet(false);
	      break;
	    case 1:
	      // 旧版本设置为开
	      this.setSmileSet(true);
	      break;
	    }
	    int exp_search_26 = this.getQwerty26NewShortcut();
	    if (exp_search_26 == 3) {
    	this.setSmileExpSearch26(0);
    } else {
	      this.setSmileExpSearch26(exp_search_26);
	    }
	    this.hasPendingWrites(1);
	  }

	  /**
	   * 迁移旧版单手操作设置。
	   */
	  public final void migrateOneHandSettings() {
	    // Copies each onehand_* source key into the matching portrait setting, but only when
	    // getObject returns a non-null value. The casts expect Integer, Float and Boolean objects
	    // under those keys. Unlike saveOneHandSettings, this does not commit.
	    Integer value = (Integer) this.configPrefs.getObject("onehand_alpha_set_key");
	    if (value != null) {
	      // 旧值按十分之一换算，最小取2
	      value = value < 2 ? 2 : value;
	      this.setOneHandAlpha(value / 10.0f);
	    }
	    Float width = (Float) this.configPrefs.getObject("onehand_width_resize");
	    if (width != null) {
	      // A source width below 0.62 is raised to 0.62, so 0.5 becomes 0.62 while 0.8 stays 0.8.
	      width = width < 0.62f ? 0.62f: width;
	      this.setOneHandPortWidth(width);
	    }
	    Float height = (Float) this.configPrefs.getObject("onehand_height_resize");
	    if (height != null) {
	      this.setOneHandPortHeight(height);
	    }
	    Integer iconX = (Integer) this.configPrefs.getObject("onehand_icon_x");
	    if (iconX != null) {
	      this.setOneHandPortIconX(iconX);
	    }
	    Integer iconY = (Integer) this.configPrefs.getObject("onehand_icon_y");
	    if (iconY != null) {
	      this.setOneHandPortIconY(iconY);
	    }
	    Integer x = (Integer) this.configPrefs.getObject("onehand_x");
	    if (x != null) {
	      this.setOneHandPortX(x);
	    }
	    Integer y = (Integer) this.configPrefs.getObject("onehand_y");
	    if (y != null) {
	      this.setOneHandPortY(y);
	    }
	    Boolean open = (Boolean) this.configPrefs.getObject("onehand_isopen");
	    if (open != null) {
	      this.setOneHandPortOpen(open);
	    }
	  }

	  /**
	   * 将单手操作设置写回旧版键。
	   */
	  public final void saveOneHandSettings() {
	    // Writes the current portrait one-hand values into the onehand_* source keys and commits
	    // configPrefs. Alpha goes back in tenths with truncation: 0.75 becomes 7, which
	    // migrateOneHandSettings later reads as 0.7. The 0.62 width floor is not applied on this
	    // side.
	    float alpha = this.getOneHandAlpha();
	    int valueInt = (int)(alpha * 10);
	    this.configPrefs.setInt("onehand_alpha_set_key", valueInt);
	    float width = this.getOneHandPortWidth();
	    this.configPrefs.setFloat("onehand_width_resize", width);
	    float height = this.getOneHandPortHeight();
	    this.configPrefs.setFloat("onehand_height_resize", height);
	    int x = this.getOneHandPortIconX();
	    this.configPrefs.setInt("onehand_icon_x", x);
	    int y = this.getOneHandPortIconY();
	    this.configPrefs.setInt("onehand_icon_y", y);
	    x = this.getOneHandPortX();
	    this.configPrefs.setInt("onehand_x", x);
	    y = this.getOneHandPortY();
	    this.configPrefs.setInt("onehand_y", y);
	    boolean open = this.isOneHandPortOpen();
	    this.configPrefs.setBoolean("onehand_isopen", open);
	    this.configPrefs.commit();
	  }
	  
	  public final void setIconSize(int value) {
		  	dataPrefs.setInt("icon_size", value);
	    dataPrefs.commit();
	  }
	  
	  /**
	   * Stores -1, the same value getSwitchSkinId returns when nothing is stored, and commits.
	   */
	  public final void resetSwitchSkinId()
	  {
	  	dataPrefs.setLong("switchskin_id", -1);
	  	dataPrefs.commit();
	  }
	  
	  public final long getSwitchSkinId()
	  {
	  	return dataPrefs.getLong("switchskin_id", -1);
	  }
	  
	  public final boolean isSwitchSkinParam1()
	  {
	  	return dataPrefs.getBoolean("switchskin_param1", false);
	  }
	  
  	public final void setEmojiRecommendTitle(String title)
  	{
  	  dataPrefs.setString("EmojiRecommendTitle", title);
  	  dataPrefs.commit();
  	}
  	
  	public final String getEmojiRecommendTitle()
  	{
  	  return this.dataPrefs.getString("EmojiRecommendTitle", "");
  	}
  	
  	public final void setSpeedUpShowCount(int count)
  	{
  	  dataPrefs.setInt("SpeedUpShowCount", count);
  	  dataPrefs.commit();
  	}
  	
  	public final int getSpeedUpShowCount()
  	{
  	  return this.dataPrefs.getInt("SpeedUpShowCount", 3); 
  	}
  	
  	public final void setUnSpeedUpShowCount(int count)
    {
      dataPrefs.setInt("UnSpeedUpShowCount", count);
      dataPrefs.commit();
    }
    
    public final int getUnSpeedUpShowCount()
    {
      return this.dataPrefs.getInt("UnSpeedUpShowCount", 3); 
    }
    
  	public final boolean isImportSysCustomDict() {
		  return dataPrefs.getBoolean(context.getString(R.string.import_sys_custom_dict), false);
	  }
	  
	  public final void markImportSysCustomDict() {
			dataPrefs.setBoolean(context.getString(R.string.import_sys_custom_dict), true);
	  }
	
	  public final boolean isImportUserCustomDict() {
		  return dataPrefs.getBoolean(context.getString(R.string.import_user_custom_dict), false);
	  }
	  
	  public final void markImportUserCustomDict() {
			dataPrefs.setBoolean(context.getString(R.string.import_user_custom_dict), true);
	  }
	  
	  public final void setWordCloudTempVer(long value) {
		  dataPrefs.setLong("word_cloud_temp_ver", value);
	  }
	  
	  public final long getWordCloudTempVer() {
		return dataPrefs.getLong("word_cloud_temp_ver", 0); 
	  }
	  
	  public final void setWordCloudFontVer(long value) {
		  dataPrefs.setLong("word_cloud_font_ver", value);
	  }
	  
	  public final long getWordCloudFontVer() {
		return dataPrefs.getLong("word_cloud_font_ver", 0); 
	  }
	  
	  public final boolean isWordCloudUpdate() {
		return dataPrefs.getBoolean("word_cloud_is_update", false);  
	  }
	  
	  public final void setWordCloudUpdate(boolean value) {
		  dataPrefs.setBoolean("word_cloud_is_update", value);
	  }
	  
	  public final boolean isDouTuUpdate() {
		return dataPrefs.getBoolean("dou_tu_is_update", false);  
	  }
	  
	  public final void setDouTuUpdate(boolean value) {
		  dataPrefs.setBoolean("dou_tu_is_update", value);
	  }
	  
	  public final boolean isWordCloudFirstEnter() {
		return dataPrefs.getBoolean("word_cloud_is_first_enter", true);  
	  }
	  
	  public final void markWordCloudNotFirst() {
		  dataPrefs.setBoolean("word_cloud_is_first_enter", false); 
	  }
	  
	  public final boolean isShowWeixinOneKeySendTips() {
		return dataPrefs.getBoolean("isShowWeixinOneKeySendTips", true);  
	  }

	  public final void disableWeixinTips() {
		  dataPrefs.setBoolean("isShowWeixinOneKeySendTips", false);  
	  }

	  public final void setShowEmojiTipsCount(int value) {
		  dataPrefs.setInt("ShowEmojiTipsCount", value);
          dataPrefs.commit();
	  }
      
	  public final int getShowEmojiTipsCount() {
		  return dataPrefs.getInt("ShowEmojiTipsCount", 3);
	  }
      
      public final void setFriendUsingSkinMaxCount(int value) {
    	  dataPrefs.setInt("FriendUsingSkinMaxCount", value);
      }
      
      public final int getFriendUsingSkinMaxCount() {
		  return dataPrefs.getInt("FriendUsingSkinMaxCount", 0);
      }
      
      public final void setFriendUsingFriendMaxCount(int value) {
    	  dataPrefs.setInt("FriendUsingFriendMaxCount", value);
      }
      
      public final int getFriendUsingFriendMaxCount() {
		  return dataPrefs.getInt("FriendUsingFriendMaxCount", 0);
      }
      
      public final void setGifPicUpdateVersion(long version) {
    	  dataPrefs.setLong("GifPicUpdateVersion", version);
      }
      
      public final long getGifPicUpdateVersion() {
		return dataPrefs.getLong("GifPicUpdateVersion", 0); 
      }
      
      public final boolean isCandExpTipsShowed()
      {
        return this.dataPrefs.getBoolean("IsCandExpTipsShowed", false);
      }
      
      public final void markCandExpTipsShowed()
      {
          this.dataPrefs.setBoolean("IsCandExpTipsShowed", true);
          this.dataPrefs.commit();
      }
      
      public final boolean isSignNameCheckResult()
      {
        return this.dataPrefs.getBoolean("SignNameCheckrResult", true);
      }
      
      public final void setSignNameCheckResult(boolean result)
      {
        this.dataPrefs.setBoolean("SignNameCheckrResult", result);
        this.dataPrefs.commit();
      }
      
      public final void setExpTextUpdateVersion(long version)
      {
    	  this.dataPrefs.setLong("ExpTextUpdateVersion", version);
      }
      public final long getExpTextUpdateVersion()
      {
    	  return this.dataPrefs.getLong("ExpTextUpdateVersion", 0);
      }
      public final void  setShowSkinFriendLooking(boolean isShow)
      {
    	  this.dataPrefs.setBoolean("IsShowSkinFriendLooking", isShow);
    	  this.hasPendingWrites(16);
      }
      public final boolean isShowSkinFriendLooking()
      {
    	  return this.dataPrefs.getBoolean("IsShowSkinFriendLooking", false);
      }
      /**
       * Only ever raises the stored count. With 4 stored, 6 is written and committed, while 3 or 4
       * is ignored and nothing is committed.
       */
      public final void setSkinStoreRecommendShowCount(long showcount)
      {
    	  if(showcount > this.dataPrefs.getLong("SkinStoreRecommendShowCount", 0))
    	  {
    		  this.dataPrefs.setLong("SkinStoreRecommendShowCount",showcount);
    		  this.hasPendingWrites(16);
    	  }
      }
      /**
       * Returns the stored count and resets it to 0, committing only when the count was positive.
       * A stored 6 returns 6 and leaves 0 behind; a stored 0 returns 0 with no commit.
       */
      public final long takeSkinStoreRecommendShowCount()
      {
    	  long showcount = this.dataPrefs.getLong("SkinStoreRecommendShowCount", 0);
    	  if(showcount > 0)
    	  {
    		  this.dataPrefs.setLong("SkinStoreRecommendShowCount",0);
    		  this.hasPendingWrites(16);
    	  }
    	  return showcount;
      }
  
  public final boolean isAccountChecked()
  {
    return this.dataPrefs.getBoolean("account_checked", false);
  }
  
  public final void setAccountChecked(boolean value)
  {
    this.dataPrefs.setBoolean("account_checked", value);
  }
  
  public final int getAccountMode()
  {
    return this.dataPrefs.getInt("account_mode", 0);
  }
  
  public final String getActConfig()
  {
    return this.dataPrefs.getString("act_config", "");
  }
  
  public final void setActConfig(String value)
  {
    this.dataPrefs.setString("act_config", value);
  }
  
  public final void setActEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("act_enabled", value);
  }
  
  public final void setActId(String value)
  {
    this.dataPrefs.setString("act_id", value);
  }
  
  public final String getActId()
  {
    return this.dataPrefs.getString("act_id", "");
  }
  
  public final void setActionbarEmojiOn(boolean value)
  {
    this.configPrefs.setBoolean("actionbar_emoji_on", value);
  }
  
  public final void setActionbarSearchOn(boolean value)
  {
    this.configPrefs.setBoolean("actionbar_search_on", value);
  }
  
  public final void setActShown(boolean value)
  {
    this.dataPrefs.setBoolean("act_shown", value);
  }
  
  public final void setActState(int value)
  {
    this.dataPrefs.setInt("act_state", value);
  }
  
  public final void setActTitle(String value)
  {
    this.dataPrefs.setString("act_title", value);
  }
  
  public final boolean isADictEnabled()
  {
    return this.configPrefs.getBoolean("a_dict_enabled", false);
  }
  
  public final boolean isAdvancedSymbolPositionEnabled()
  {
    return this.configPrefs.getBoolean("advanced_symbol_position_enabled", false);
  }
  
  public final int getAnrUploadCount()
  {
    return this.dataPrefs.getInt("anr_upload_count", 0);
  }
  
  public final void setAnrUploadCount(int value)
  {
    this.dataPrefs.setInt("anr_upload_count", value);
  }
  
  public final int getAppLaunchCount()
  {
    return this.dataPrefs.getInt("app_launch_count", 0);
  }
  
  /**
   * Delegates to getUserYanAss and unboxes its Boolean; that getter boxes a primitive, so the
   * value is never null.
   */
  public final boolean isAsciiEnabled()
  {
    return this.getUserYanAss();
  }
  
  /**
   * From here on, most methods read or write a single literal key. User switches go to
   * configPrefs, while counters, timestamps, versions and shown-flags go to dataPrefs, each with
   * its fallback written inline.
   */
  public final boolean isAssocToastEnabled()
  {
    return this.configPrefs.getBoolean("assoc_toast_enabled", true);
  }
  
  public final boolean isAtSignAssistEnabled()
  {
    return this.configPrefs.getBoolean("at_sign_assist_enabled", true);
  }
  
  public final boolean isAutoCommitFirst()
  {
    return this.configPrefs.getBoolean("auto_commit_first", false);
  }
  
  public final boolean isAutoCorrect()
  {
    return this.configPrefs.getBoolean("auto_correct", true);
  }
  
  public final boolean isAutoKeyboardEnabled()
  {
    return this.configPrefs.getBoolean("auto_keyboard_enabled", true);
  }
  
  public final boolean isAutoLayoutEnabled()
  {
    return this.configPrefs.getBoolean("auto_layout_enabled", false);
  }
  
  public final void setAutoPopupEnabled(boolean value)
  {
    this.configPrefs.setBoolean("auto_popup_enabled", value);
  }
  
  public final boolean isAutoSymbolEnabled()
  {
    return this.configPrefs.getBoolean("auto_symbol_enabled", true);
  }
  
  public final int getBackspaceMode()
  {
    return this.configPrefs.getInt("backspace_mode", 0);
  }
  
  public final void setBackspaceUsed(boolean value)
  {
    this.dataPrefs.setBoolean("backspace_used", value);
  }
  
  public final void setBoardActivityEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("board_activity_enabled", value);
  }
  
  public final void setBoardType(int value)
  {
    this.dataPrefs.setInt("board_type", value);
  }
  
  public final void setBottomBoardDirty(boolean value)
  {
    this.dataPrefs.setBoolean("bottom_board_dirty", value);
  }
  
  public final void setBottomBoardId(int value)
  {
    this.dataPrefs.setInt("bottom_board_id", value);
  }
  
  public final void setBubbleActive(boolean value)
  {
    this.dataPrefs.setBoolean("bubble_active", value);
  }
  
  public final void setBubbleSurpriseFlag(boolean value)
  {
    this.dataPrefs.setBoolean("bubble_surprise_flag", value);
  }
  
  public final boolean isCalculatorEnabled()
  {
    return this.configPrefs.getBoolean("calculator_enabled", true);
  }
  
  public final void setCalculatorEnabled(boolean value)
  {
    this.configPrefs.setBoolean("calculator_enabled", value);
  }
  
  public final boolean isCalculatorToastShown()
  {
    return this.dataPrefs.getBoolean("calculator_toast_shown", false);
  }
  
  public final void setCalculatorToastShown(boolean value)
  {
    this.dataPrefs.setBoolean("calculator_toast_shown", value);
  }
  
  public final boolean isCandidateBarPinned()
  {
    return this.configPrefs.getBoolean("candidate_bar_pinned", false);
  }
  
  public final int getCandidateCount()
  {
    return this.configPrefs.getInt("candidate_count", 5);
  }
  
  public final boolean isCandidateEnabled()
  {
    return this.configPrefs.getBoolean("candidate_enabled", true);
  }
  
  public final boolean isCandidateFocusEnabled()
  {
    return this.configPrefs.getBoolean("candidate_focus_enabled", true);
  }
  
  public final boolean isCandidateOptimizeEnabled()
  {
    return this.configPrefs.getBoolean("candidate_optimize_enabled", true);
  }
  
  public final int getCandidateSeparator()
  {
    return this.configPrefs.getInt("candidate_separator", 301);
  }
  
  public final boolean isCandLanDictEnabled()
  {
    return this.configPrefs.getBoolean("cand_lan_dict_enabled", false);
  }
  
  public final int getCandPageSize()
  {
    return this.configPrefs.getInt("cand_page_size", 0);
  }
  
  public final boolean isCandSortEnabled()
  {
    return this.configPrefs.getBoolean("cand_sort_enabled", true);
  }
  
  public final void setCatalogUrl(String value)
  {
    this.dataPrefs.setString("catalog_url", value);
  }
  
  public final boolean isCellDictEnabled()
  {
    return this.configPrefs.getBoolean("cell_dict_enabled", true);
  }
  
  public final boolean isChatBubbleEnabled()
  {
    return this.configPrefs.getBoolean("chat_bubble_enabled", true);
  }
  
  public final void setChatBubbleEnabled(boolean value)
  {
    this.configPrefs.setBoolean("chat_bubble_enabled", value);
  }
  
  public final boolean isChineseMode()
  {
    return this.configPrefs.getBoolean("chinese_mode", true);
  }
  
  public final void setChineseMode(boolean value)
  {
    this.configPrefs.setBoolean("chinese_mode", value);
  }
  
  public final boolean isChineseModeDisabled()
  {
    return this.configPrefs.getBoolean("chinese_mode_disabled", false);
  }
  
  public final void setChosenExpId(String value)
  {
    this.dataPrefs.setString("chosen_exp_id", value);
  }
  
  public final boolean isClipboardEnabled()
  {
    return this.configPrefs.getBoolean("clipboard_enabled", true);
  }
  
  public final boolean isClipboardTranslateEnabled()
  {
    return this.configPrefs.getBoolean("clipboard_translate_enabled", true);
  }
  
  public final boolean isClipEventEnabled()
  {
    return this.configPrefs.getBoolean("clip_event_enabled", true);
  }
  
  public final boolean isCloudAlternativeOn()
  {
    return this.configPrefs.getBoolean("cloud_alternative_on", true);
  }
  
  public final boolean isCloudHintEnabled()
  {
    return this.configPrefs.getBoolean("cloud_hint_enabled", true);
  }
  
  public final boolean isCloudOnomatopoeiaEnabled()
  {
    return this.configPrefs.getBoolean("cloud_onomatopoeia_enabled", true);
  }
  
  public final boolean isCloudPhrase()
  {
    return this.configPrefs.getBoolean("cloud_phrase", true);
  }
  
  public final boolean isCloudStreamOn()
  {
    return this.configPrefs.getBoolean("cloud_stream_on", true);
  }
  
  public final int getCloudSwitch()
  {
    return this.configPrefs.getInt("cloud_switch", 0);
  }
  
  public final boolean isCloudTypeEnabled()
  {
    return this.configPrefs.getBoolean("cloud_type_enabled", true);
  }
  
  public final boolean isCloudVoiceEditEnabled()
  {
    return this.configPrefs.getBoolean("cloud_voice_edit_enabled", true);
  }
  
  public final boolean isCommaAbcMode()
  {
    return this.configPrefs.getBoolean("comma_abc_mode", false);
  }
  
  public final boolean isCommitContextCacheEnabled()
  {
    return this.configPrefs.getBoolean("commit_context_cache_enabled", true);
  }
  
  public final boolean isCommonSymbolModeEnabled()
  {
    return this.configPrefs.getBoolean("common_symbol_mode_enabled", false);
  }
  
  public final void markCommunityTipShown()
  {
    this.dataPrefs.setBoolean("community_tip_shown", true);
  }
  
  public final boolean isCompatibleModeEnabled()
  {
    return this.configPrefs.getBoolean("compatible_mode_enabled", false);
  }
  
  public final boolean isContactNameMatchEnabled()
  {
    return this.configPrefs.getBoolean("contact_name_match_enabled", true);
  }
  
  public final void setContextReported(boolean value)
  {
    this.dataPrefs.setBoolean("context_reported", value);
  }
  
  public final boolean isContinuousCommitEnabled()
  {
    return this.configPrefs.getBoolean("continuous_commit_enabled", false);
  }
  
  public final boolean isContinuousVoiceEnabled()
  {
    return this.configPrefs.getBoolean("continuous_voice_enabled", false);
  }
  
  /**
   * Reads core_info_shown, the key setCoreInfoShown writes. setShowCoreInfo and isShowCoreInfo use
   * the separate key show_core_info.
   */
  public final boolean isCoreInfoEnabled()
  {
    return this.dataPrefs.getBoolean("core_info_shown", false);
  }
  
  public final void setCoreInfoShown(boolean value)
  {
    this.dataPrefs.setBoolean("core_info_shown", value);
  }
  
  public final long getCoreLibVersion()
  {
    return this.dataPrefs.getLong("core_lib_version", 0);
  }
  
  public final void setCoreLibVersion(long value)
  {
    this.dataPrefs.setLong("core_lib_version", value);
  }
  
  public final int getCorrectHintCount()
  {
    return this.dataPrefs.getInt("correct_hint_count", 0);
  }
  
  public final void setCorrectHintCount(int value)
  {
    this.dataPrefs.setInt("correct_hint_count", value);
  }
  
  public final boolean isCorrectionMarkEnabled()
  {
    return this.configPrefs.getBoolean("correction_mark_enabled", true);
  }
  
  public final long getCrazyDoutuAdLastShowTime()
  {
    return this.dataPrefs.getLong("crazy_doutu_ad_last_show_time", 0);
  }
  
  /**
   * Crazy-doutu state is split between the stores: the enabled and used switches are in
   * configPrefs, and the counts, times, versions and flags are in dataPrefs.
   */
  public final void setCrazyDoutuAdShowCount(int value)
  {
    this.dataPrefs.setInt("crazy_doutu_ad_show_count", value);
  }
  
  public final int getCrazyDoutuAdShowCount()
  {
    return this.dataPrefs.getInt("crazy_doutu_ad_show_count", 0);
  }
  
  public final void setCrazyDoutuDiySaved(boolean value)
  {
    this.dataPrefs.setBoolean("crazy_doutu_diy_saved", value);
  }
  
  public final void setCrazyDoutuEnabled(boolean value)
  {
    this.configPrefs.setBoolean("crazy_doutu_enabled", value);
  }
  
  public final boolean isCrazyDoutuEnabled()
  {
    return this.configPrefs.getBoolean("crazy_doutu_enabled", true);
  }
  
  public final int getCrazyDoutuFlag()
  {
    return this.dataPrefs.getInt("crazy_doutu_flag", 0);
  }
  
  public final void setCrazyDoutuListChanged(boolean value)
  {
    this.dataPrefs.setBoolean("crazy_doutu_list_changed", value);
  }
  
  public final boolean isCrazyDoutuOpened()
  {
    return this.dataPrefs.getBoolean("crazy_doutu_opened", false);
  }
  
  public final void setCrazyDoutuOpened(boolean value)
  {
    this.dataPrefs.setBoolean("crazy_doutu_opened", value);
  }
  
  public final long getCrazyDoutuPlaceholderFetchTime()
  {
    return this.dataPrefs.getLong("crazy_doutu_placeholder_fetch_time", 0);
  }
  
  public final void setCrazyDoutuPlaceholderFetchTime(long value)
  {
    this.dataPrefs.setLong("crazy_doutu_placeholder_fetch_time", value);
  }
  
  public final long getCrazyDoutuPlaceholderVersion()
  {
    return this.dataPrefs.getLong("crazy_doutu_placeholder_version", 0);
  }
  
  public final void setCrazyDoutuPlaceholderVersion(long value)
  {
    this.dataPrefs.setLong("crazy_doutu_placeholder_version", value);
  }
  
  public final int getCrazyDoutuTipDelay()
  {
    return this.dataPrefs.getInt("crazy_doutu_tip_delay", 0);
  }
  
  public final void setCrazyDoutuTipDelay(int value)
  {
    this.dataPrefs.setInt("crazy_doutu_tip_delay", value);
  }
  
  public final boolean isCrazyDoutuTipEnabled()
  {
    return this.dataPrefs.getBoolean("crazy_doutu_tip_enabled", true);
  }
  
  public final void setCrazyDoutuTipEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("crazy_doutu_tip_enabled", value);
  }
  
  public final boolean hasCrazyDoutuUpdate()
  {
    return this.dataPrefs.getBoolean("crazy_doutu_update", false);
  }
  
  public final void setCrazyDoutuUpdate(boolean value)
  {
    this.dataPrefs.setBoolean("crazy_doutu_update", value);
  }
  
  public final boolean isCrazyDoutuUsed()
  {
    return this.configPrefs.getBoolean("crazy_doutu_used", true);
  }
  
  public final void setCrazyDoutuUsed(boolean value)
  {
    this.configPrefs.setBoolean("crazy_doutu_used", value);
  }
  
  public final int getCrazyExpShowCount()
  {
    return this.dataPrefs.getInt("crazy_exp_show_count", 0);
  }
  
  public final void setCrazyExpShowCount(int value)
  {
    this.dataPrefs.setInt("crazy_exp_show_count", value);
  }
  
  public final void setCrazyExpShowTime(long value)
  {
    this.dataPrefs.setLong("crazy_exp_show_time", value);
  }
  
  public final boolean isCustomDictChecked()
  {
    return this.dataPrefs.getBoolean("custom_dict_checked", false);
  }
  
  public final int getCustomPhraseCount()
  {
    return this.dataPrefs.getInt("custom_phrase_count", 0);
  }
  
  public final boolean isCustomSkinColorEnabled()
  {
    return this.configPrefs.getBoolean("custom_skin_color_enabled", false);
  }
  
  public final boolean isDarkModeDisabled()
  {
    return this.configPrefs.getBoolean("dark_mode_disabled", false);
  }
  
  public final void setDarkModeTipShown(boolean value)
  {
    this.dataPrefs.setBoolean("dark_mode_tip_shown", value);
  }
  
  public final int getDefaultNameIndex()
  {
    return this.dataPrefs.getInt("default_name_index", 0);
  }
  
  public final void setDefaultNameIndex(int value)
  {
    this.dataPrefs.setInt("default_name_index", value);
  }
  
  public final boolean isDictAutoUpdate()
  {
    return this.configPrefs.getBoolean("dict_auto_update", true);
  }
  
  public final void setDictAutoUpdate(boolean value)
  {
    this.configPrefs.setBoolean("dict_auto_update", value);
  }
  
  public final void setDictExtractFailed(boolean value)
  {
    this.dataPrefs.setBoolean("dict_extract_failed", value);
  }
  
  /**
   * Stores the given value under dict_path; the key is not removed.
   */
  public final void clearDictPath(String value)
  {
    this.dataPrefs.setString("dict_path", value);
  }
  
  public final String getDictServer()
  {
    return this.dataPrefs.getString("dict_server", "");
  }
  
  public final int getDictShowVersion()
  {
    return this.dataPrefs.getInt("dict_show_version", 0);
  }
  
  public final void setDictState(boolean value)
  {
    this.dataPrefs.setBoolean("dict_state", value);
  }
  
  public final boolean getDictState()
  {
    return this.dataPrefs.getBoolean("dict_state", false);
  }
  
  public final int getDictType()
  {
    return this.configPrefs.getInt("dict_type", 0);
  }
  
  public final int getDigitKeyMode()
  {
    return this.configPrefs.getInt("digit_key_mode", 0);
  }
  
  public final void setDigitKeyMode(int value)
  {
    this.configPrefs.setInt("digit_key_mode", value);
  }
  
  public final int getDigitPreference()
  {
    return this.configPrefs.getInt("digit_preference", 0);
  }
  
  public final void setDisplayMode(int value)
  {
    this.configPrefs.setInt("display_mode", value);
  }
  
  public final void setDisplayModeChanged(boolean value)
  {
    this.dataPrefs.setBoolean("display_mode_changed", value);
  }
  
  public final long getDiyDataVersion()
  {
    return this.dataPrefs.getLong("diy_data_version", 0);
  }
  
  public final void setDiyDataVersion(long value)
  {
    this.dataPrefs.setLong("diy_data_version", value);
  }
  
  public final boolean isDiyPhotoTipsEnabled()
  {
    return this.dataPrefs.getBoolean("diy_photo_tips_enabled", true);
  }
  
  public final void setDiyPhotoTipsEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("diy_photo_tips_enabled", value);
  }
  
  /**
   * Lowers publish_dialog_enabled, which isPublishDialogEnabled reads with true as its fallback.
   */
  public final void setDiyPublishConfirmed()
  {
    this.dataPrefs.setBoolean("publish_dialog_enabled", false);
  }
  
  public final String getDiyPublishTags()
  {
    return this.dataPrefs.getString("diy_publish_tags", "");
  }
  
  public final void setDiyPublishTags(String value)
  {
    this.dataPrefs.setString("diy_publish_tags", value);
  }
  
  public final int getDiyShareIndex()
  {
    return this.dataPrefs.getInt("diy_share_index", 0);
  }
  
  public final void setDiyShareIndex(int value)
  {
    this.dataPrefs.setInt("diy_share_index", value);
  }
  
  public final long getDiyTagVersion()
  {
    return this.dataPrefs.getLong("diy_tag_version", 0);
  }
  
  public final boolean isDomainCommitWhileInputEnabled()
  {
    return this.configPrefs.getBoolean("domain_commit_while_input_enabled", false);
  }
  
  public final boolean isDoubleTapShiftEnabled()
  {
    return this.configPrefs.getBoolean("double_tap_shift_enabled", false);
  }
  
  public final boolean isDoutuOpened()
  {
    return this.dataPrefs.getBoolean("doutu_opened", false);
  }
  
  public final void setDoutuPage(int value)
  {
    this.dataPrefs.setInt("doutu_page", value);
  }
  
  public final int getDoutuPage()
  {
    return this.dataPrefs.getInt("doutu_page", 0);
  }
  
  public final boolean hasDoutuRecommendUpdate()
  {
    return this.dataPrefs.getBoolean("doutu_recommend_update", false);
  }
  
  public final void setDoutuRecommendUpdate(boolean value)
  {
    this.dataPrefs.setBoolean("doutu_recommend_update", value);
  }
  
  public final void setDoutuSearchMode(boolean value)
  {
    this.dataPrefs.setBoolean("doutu_search_mode", value);
  }
  
  public final void setDoutuSearchWord(String value)
  {
    this.dataPrefs.setString("doutu_search_word", value);
  }
  
  public final boolean hasDoutuTabUpdate()
  {
    return this.dataPrefs.getBoolean("doutu_tab_update", false);
  }
  
  public final void setDoutuTabUpdate(boolean value)
  {
    this.dataPrefs.setBoolean("doutu_tab_update", value);
  }
  
  public final int getDownloadMode()
  {
    return this.configPrefs.getInt("download_mode", 0);
  }
  
  public final int getDynamicKeys()
  {
    return this.configPrefs.getInt("dynamic_keys", 0);
  }
  
  /**
   * These easter keys are separate from closeKeyEaster, the key isKeyEasterDisabled reads.
   */
  public final boolean isEasterClosed()
  {
    return this.configPrefs.getBoolean("easter_closed", false);
  }
  
  public final int getEasterCount()
  {
    return this.dataPrefs.getInt("easter_count", 0);
  }
  
  public final void setEasterCount(int value)
  {
    this.dataPrefs.setInt("easter_count", value);
  }
  
  public final boolean isEasterEggEnabled()
  {
    return this.configPrefs.getBoolean("easter_egg_enabled", true);
  }
  
  public final boolean isEasterForceShow()
  {
    return this.dataPrefs.getBoolean("easter_force_show", false);
  }
  
  public final boolean isEasterHidden()
  {
    return this.configPrefs.getBoolean("easter_hidden", false);
  }
  
  public final void setEasterHidden(boolean value)
  {
    this.configPrefs.setBoolean("easter_hidden", value);
  }
  
  public final int getEasterLikeCount()
  {
    return this.dataPrefs.getInt("easter_like_count", 0);
  }
  
  public final void setEasterLikeCount(int value)
  {
    this.dataPrefs.setInt("easter_like_count", value);
  }
  
  public final boolean isEasterVoiceOn()
  {
    return this.configPrefs.getBoolean("easter_voice_on", true);
  }
  
  public final void setEasterVoiceOn(boolean value)
  {
    this.configPrefs.setBoolean("easter_voice_on", value);
  }
  
  public final boolean isEditorContextCacheEnabled()
  {
    return this.configPrefs.getBoolean("editor_context_cache_enabled", true);
  }
  
  public final boolean isEditTipsEnabled()
  {
    return this.dataPrefs.getBoolean("edit_tips_enabled", true);
  }
  
  public final void setEditTipsEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("edit_tips_enabled", value);
  }
  
  public final boolean isEditTipShown()
  {
    return this.dataPrefs.getBoolean("edit_tip_shown", false);
  }
  
  public final void setEggConfigLoaded(boolean value)
  {
    this.dataPrefs.setBoolean("egg_config_loaded", value);
  }
  
  public final void setEggConfigUpdated(boolean value)
  {
    this.dataPrefs.setBoolean("egg_config_updated", value);
  }
  
  public final void setEggConfigVersion(int value)
  {
    this.dataPrefs.setInt("egg_config_version", value);
  }
  
  public final int getEggConfigVersion()
  {
    return this.dataPrefs.getInt("egg_config_version", 0);
  }
  
  public final void setEggShareCount(int value)
  {
    this.dataPrefs.setInt("egg_share_count", value);
  }
  
  public final void setEggTriggerCount(int value)
  {
    this.dataPrefs.setInt("egg_trigger_count", value);
  }
  
  public final void setEmojiGuideShown(boolean value)
  {
    this.dataPrefs.setBoolean("emoji_guide_shown", value);
  }
  
  public final void setEmojiGuideStatus(int value)
  {
    this.dataPrefs.setInt("emoji_guide_status", value);
  }
  
  public final boolean isEmojiModeSendBubbleShown()
  {
    return this.dataPrefs.getBoolean("emoji_mode_send_bubble_shown", false);
  }
  
  public final void setEmojiModeSendBubbleShown(boolean value)
  {
    this.dataPrefs.setBoolean("emoji_mode_send_bubble_shown", value);
  }
  
  public final int getEmojiModeTipCount()
  {
    return this.dataPrefs.getInt("emoji_mode_tip_count", 0);
  }
  
  public final void setEmojiModeTipCount(int value)
  {
    this.dataPrefs.setInt("emoji_mode_tip_count", value);
  }
  
  public final void setEmojiOpenType(int value)
  {
    this.dataPrefs.setInt("emoji_open_type", value);
  }
  
  public final void setEmojiPage(int value)
  {
    this.dataPrefs.setInt("emoji_page", value);
  }
  
  public final int getEmojiPage()
  {
    return this.dataPrefs.getInt("emoji_page", 0);
  }
  
  public final boolean isEmojiPanelOn()
  {
    return this.configPrefs.getBoolean("emoji_panel_on", true);
  }
  
  public final long getEmojiUpdateTime()
  {
    return this.dataPrefs.getLong("emoji_update_time", 0);
  }
  
  public final boolean isEnableReadCloudTxt()
  {
    return this.configPrefs.getBoolean("enable_read_cloud_txt", true);
  }
  
  public final boolean isEnginePredictionEnabled()
  {
    return this.configPrefs.getBoolean("engine_prediction_enabled", true);
  }
  
  public final int getEnglishCommitMode()
  {
    return this.configPrefs.getInt("english_commit_mode", 0);
  }
  
  public final boolean isEnglishComposingEnabled()
  {
    return this.configPrefs.getBoolean("english_composing_enabled", true);
  }
  
  public final boolean isEnglishHistoryEnabled()
  {
    return this.configPrefs.getBoolean("english_history_enabled", true);
  }
  
  public final boolean isEnglishInputAllowed()
  {
    return this.configPrefs.getBoolean("english_input_allowed", true);
  }
  
  public final boolean isEnglishOn()
  {
    return this.configPrefs.getBoolean("english_on", true);
  }
  
  public final boolean isEnglishUpperCaseEnabled()
  {
    return this.configPrefs.getBoolean("english_upper_case_enabled", false);
  }
  
  public final void setEnglishUpperCaseEnabled(boolean value)
  {
    this.configPrefs.setBoolean("english_upper_case_enabled", value);
  }
  
  public final boolean isEngMixedInputEnabled()
  {
    return this.getPinyinMixInput();
  }
  
  public final boolean isExpandHidden()
  {
    return this.configPrefs.getBoolean("expand_hidden", false);
  }
  
  public final boolean isExpandKeyboardEnabled()
  {
    return this.configPrefs.getBoolean("expand_keyboard_enabled", true);
  }
  
  public final boolean isExpandPhraseEnabled()
  {
    return this.configPrefs.getBoolean("expand_phrase_enabled", true);
  }
  
  public final boolean isExpandSwitchLocked()
  {
    return this.configPrefs.getBoolean("expand_switch_locked", false);
  }
  
  public final boolean isExpendKeyDisabled()
  {
    return this.configPrefs.getBoolean("expend_key_disabled", false);
  }
  
  public final void setExpBoardSource(int value)
  {
    this.dataPrefs.setInt("exp_board_source", value);
  }
  
  public final void setExpBoardType(int value)
  {
    this.dataPrefs.setInt("exp_board_type", value);
  }
  
  public final int getExpBottomIndex()
  {
    return this.dataPrefs.getInt("exp_bottom_index", 0);
  }
  
  public final void setExpDbUpdated(boolean value)
  {
    this.dataPrefs.setBoolean("exp_db_updated", value);
  }
  
  public final void setExpNeedUpdate(boolean value)
  {
    this.dataPrefs.setBoolean("exp_need_update", value);
  }
  
  public final void setExpNewTip(boolean value)
  {
    this.dataPrefs.setBoolean("exp_new_tip", value);
  }
  
  public final boolean isExpRecommendChecked()
  {
    return this.configPrefs.getBoolean("exp_recommend_checked", true);
  }
  
  public final void setExpRecommendChecked(boolean value)
  {
    this.configPrefs.setBoolean("exp_recommend_checked", value);
  }
  
  public final int getExpressionAnimationMode()
  {
    return this.configPrefs.getInt("expression_animation_mode", 0);
  }
  
  public final int getExpressionFrameStrategy()
  {
    return this.configPrefs.getInt("expression_frame_strategy", 0);
  }
  
  public final boolean isExpressionHintEnabled()
  {
    return this.configPrefs.getBoolean("expression_hint_enabled", true);
  }
  
  public final void setExpressionTab(int value)
  {
    this.dataPrefs.setInt("expression_tab", value);
  }
  
  public final long getExpressionUpdateTime()
  {
    return this.dataPrefs.getLong("expression_update_time", 0);
  }
  
  public final void setExpressionUsed(boolean value)
  {
    this.dataPrefs.setBoolean("expression_used", value);
  }
  
  public final int getExpSearchState()
  {
    return this.dataPrefs.getInt("exp_search_state", 0);
  }
  
  public final void setExpSearchState(int value)
  {
    this.dataPrefs.setInt("exp_search_state", value);
  }
  
  public final boolean isExpSyncEnabled()
  {
    return this.configPrefs.getBoolean("exp_sync_enabled", true);
  }
  
  public final void setExpTextUpdateAvailable(boolean value)
  {
    this.dataPrefs.setBoolean("exp_text_update_available", value);
  }
  
  public final boolean isExpTextUpdateDisabled()
  {
    return this.dataPrefs.getBoolean("exp_text_update_disabled", false);
  }
  
  public final void setExpVersion(long value)
  {
    this.dataPrefs.setLong("exp_version", value);
  }
  
  public final long getExpVersion()
  {
    return this.dataPrefs.getLong("exp_version", 0);
  }
  
  public final boolean isExtraDictEnabled()
  {
    return this.configPrefs.getBoolean("extra_dict_enabled", false);
  }
  
  public final long getFavoriteExpVersion()
  {
    return this.dataPrefs.getLong("favorite_exp_version", 0);
  }
  
  public final String getFavoriteIdsJson()
  {
    return this.dataPrefs.getString("favorite_ids_json", "");
  }
  
  public final void setFavoriteIdsJson(String value)
  {
    this.dataPrefs.setString("favorite_ids_json", value);
  }
  
  public final String getFavoriteJson()
  {
    return this.dataPrefs.getString("favorite_json", "");
  }
  
  public final void setFavoriteJson(String value)
  {
    this.dataPrefs.setString("favorite_json", value);
  }
  
  public final void recordFeatureUse(int value)
  {
    this.dataPrefs.setInt("feature_use", value);
  }
  
  public final boolean isFeedbackEnabled()
  {
    return this.configPrefs.getBoolean("feedback_enabled", true);
  }
  
  public final void setFeedbackEnabled(boolean value)
  {
    this.configPrefs.setBoolean("feedback_enabled", value);
  }
  
  public final String getFeedbackExtraInfo()
  {
    return this.dataPrefs.getString("feedback_extra_info", "");
  }
  
  public final void setFirstEnableSoundPending(boolean value)
  {
    this.dataPrefs.setBoolean("first_enable_sound_pending", value);
  }
  
  public final boolean isFirstLaunch(String index)
  {
    return this.dataPrefs.getBoolean("first_launch_" + index, true);
  }
  
  public final void setFirstLaunch(String index, boolean value)
  {
    this.dataPrefs.setBoolean("first_launch_" + index, value);
  }
  
  public final boolean isFirstSyncDone()
  {
    return this.dataPrefs.getBoolean("first_sync_done", false);
  }
  
  public final void setFirstSyncDone(boolean value)
  {
    this.dataPrefs.setBoolean("first_sync_done", value);
  }
  
  /**
   * Indexed flags live under flag_<index> in dataPrefs, while getFlagA and getFlagB read flag_a
   * and flag_b from configPrefs, so the two sets never share a key.
   */
  public final boolean isFlagSet(int index)
  {
    return this.dataPrefs.getBoolean("flag_" + index, false);
  }
  
  public final void setFlag(int index, boolean value)
  {
    this.dataPrefs.setBoolean("flag_" + index, value);
  }
  
  public final Boolean getFlagA()
  {
    return this.configPrefs.getBoolean("flag_a", false);
  }
  
  public final Boolean getFlagB()
  {
    return this.configPrefs.getBoolean("flag_b", false);
  }
  
  public final int getFlagMode()
  {
    return this.configPrefs.getInt("flag_mode", 0);
  }
  
  /**
   * Delegates to isDigitTagHint, so it follows the digit tag key and its resource fallback.
   */
  public final boolean isFlickInputEnabled()
  {
    return this.isDigitTagHint();
  }
  
  public final boolean isHideOnDragLandscape()
  {
    return this.configPrefs.getBoolean("hide_on_drag_landscape", false);
  }
  
  public final boolean isHideOnDragPortrait()
  {
    return this.configPrefs.getBoolean("hide_on_drag_portrait", false);
  }
  
  public final boolean isFloatingDisabled()
  {
    return this.configPrefs.getBoolean("floating_disabled", false);
  }
  
  public final int getFloatingLeft()
  {
    return this.configPrefs.getInt("floating_left", 0);
  }
  
  /**
   * The four orientation ratios read as 1.0 until stored, each under its own key.
   */
  public final float getPortraitWidthRatio()
  {
    return this.configPrefs.getFloat("portrait_width_ratio", 1.0F);
  }
  
  public final void setPortraitWidthRatio(float value)
  {
    this.configPrefs.setFloat("portrait_width_ratio", value);
  }
  
  public final float getPortraitHeightRatio()
  {
    return this.configPrefs.getFloat("portrait_height_ratio", 1.0F);
  }
  
  public final void setPortraitHeightRatio(float value)
  {
    this.configPrefs.setFloat("portrait_height_ratio", value);
  }
  
  public final float getLandscapeWidthRatio()
  {
    return this.configPrefs.getFloat("landscape_width_ratio", 1.0F);
  }
  
  public final void setLandscapeWidthRatio(float value)
  {
    this.configPrefs.setFloat("landscape_width_ratio", value);
  }
  
  public final float getLandscapeHeightRatio()
  {
    return this.configPrefs.getFloat("landscape_height_ratio", 1.0F);
  }
  
  public final void setLandscapeHeightRatio(float value)
  {
    this.configPrefs.setFloat("landscape_height_ratio", value);
  }
  
  public final boolean isFollowSystemDarkMode()
  {
    return this.configPrefs.getBoolean("follow_system_dark_mode", true);
  }
  
  public final void setFollowSystemDarkMode(boolean value)
  {
    this.configPrefs.setBoolean("follow_system_dark_mode", value);
  }
  
  public final boolean isFriendPrivacyOpen()
  {
    return this.configPrefs.getBoolean("friend_privacy_open", true);
  }
  
  public final void setFriendPrivacyOpen(boolean value)
  {
    this.configPrefs.setBoolean("friend_privacy_open", value);
  }
  
  public final boolean isFullCandidate()
  {
    return this.configPrefs.getBoolean("full_candidate", false);
  }
  
  public final boolean isFullHandwritingOpenForUser(String index)
  {
    return this.dataPrefs.getBoolean("full_handwriting_open_for_user_" + index, false);
  }
  
  public final void setFullHandwritingOpenForUser(boolean value, String index)
  {
    this.dataPrefs.setBoolean("full_handwriting_open_for_user_" + index, value);
  }
  
  public final boolean isFullPinyin()
  {
    return this.configPrefs.getBoolean("full_pinyin", true);
  }
  
  public final boolean isFunCandEnabled()
  {
    return this.configPrefs.getBoolean("fun_cand_enabled", true);
  }
  
  public final boolean isFuzzyOnline()
  {
    return this.configPrefs.getBoolean("fuzzy_online", false);
  }
  
  public final void setGameBoardSwitched(boolean value)
  {
    this.dataPrefs.setBoolean("game_board_switched", value);
  }
  
  public final void setGameItemClicked(boolean value)
  {
    this.dataPrefs.setBoolean("game_item_clicked", value);
  }
  
  public final boolean isGDictEnabled()
  {
    return this.configPrefs.getBoolean("g_dict_enabled", false);
  }
  
  public final boolean isGifEnabled()
  {
    return this.configPrefs.getBoolean("gif_enabled", true);
  }
  
  public final void setGifPage(int value)
  {
    this.dataPrefs.setInt("gif_page", value);
  }
  
  public final int getGifPage()
  {
    return this.dataPrefs.getInt("gif_page", 0);
  }
  
  public final void setGiftActive(boolean value)
  {
    this.dataPrefs.setBoolean("gift_active", value);
  }
  
  public final boolean useHalfHandwriteInLandscape()
  {
    return this.configPrefs.getBoolean("half_handwrite_in_landscape", false);
  }
  
  public final boolean isHandwritingActive()
  {
    return this.dataPrefs.getBoolean("handwriting_active", false);
  }
  
  public final void markHandwritingActive()
  {
    this.dataPrefs.setBoolean("handwriting_active", true);
  }
  
  public final boolean isHandwritingAssociate()
  {
    return this.configPrefs.getBoolean("handwriting_associate", true);
  }
  
  public final boolean isHandwritingAutoCommit()
  {
    return this.configPrefs.getBoolean("handwriting_auto_commit", false);
  }
  
  /**
   * Delegates to isAutoCapitalUpper and has no key of its own.
   */
  public final boolean isHardKeyboardCandEnabled()
  {
    return this.isAutoCapitalUpper();
  }
  
  /**
   * getHardKeyFlags and getModifierFlags both return getHardKeyboardFlags, so all three read
   * hard_keyboard_flags.
   */
  public final int getHardKeyFlags()
  {
    return this.getHardKeyboardFlags();
  }
  
  public final int getHardKeyboardFlags()
  {
    return this.configPrefs.getInt("hard_keyboard_flags", 0);
  }
  
  public final void setHardKeyboardFlags(int value)
  {
    this.configPrefs.setInt("hard_keyboard_flags", value);
  }
  
  public final int getHardKeyboardType()
  {
    return this.configPrefs.getInt("hard_keyboard_type", 0);
  }
  
  public final void setHasBoardEvent(boolean value)
  {
    this.dataPrefs.setBoolean("has_board_event", value);
  }
  
  public final int getHeadIconState()
  {
    return this.configPrefs.getInt("head_icon_state", 1);
  }
  
  public final int getHintWidthMode()
  {
    return this.configPrefs.getInt("hint_width_mode", 0);
  }
  
  public final boolean isHistoryPredictionEnabled()
  {
    return this.configPrefs.getBoolean("history_prediction_enabled", true);
  }
  
  public final int getHotCount()
  {
    return this.dataPrefs.getInt("hot_count", 0);
  }
  
  public final void setHotCount(int value)
  {
    this.dataPrefs.setInt("hot_count", value);
  }
  
  public final long getHotTimestamp()
  {
    return this.dataPrefs.getLong("hot_timestamp", 0);
  }
  
  public final String getHotTitle()
  {
    return this.dataPrefs.getString("hot_title", "");
  }
  
  public final void setHotTitle(String value)
  {
    this.dataPrefs.setString("hot_title", value);
  }
  
  public final boolean isHotWordChecked()
  {
    return this.dataPrefs.getBoolean("hot_word_checked", false);
  }
  
  public final int getHwDataVersion()
  {
    return this.dataPrefs.getInt("hw_data_version", 0);
  }
  
  public final void setHwDataVersion(int value)
  {
    this.dataPrefs.setInt("hw_data_version", value);
  }
  
  public final void setHwModeConfirmed(int value)
  {
    this.dataPrefs.setInt("hw_mode_confirmed", value);
  }
  
  public final void setIgnoredExpVersion(long value)
  {
    this.dataPrefs.setLong("ignored_exp_version", value);
  }
  
  public final void setIgnoredTextExpVersion(long value)
  {
    this.dataPrefs.setLong("ignored_text_exp_version", value);
  }
  
  public final int getInputCount()
  {
    return this.dataPrefs.getInt("input_count", 0);
  }
  
  public final int getInputLanguage()
  {
    return this.configPrefs.getInt("input_language", 0);
  }
  
  public final int getInputModeValue()
  {
    return this.configPrefs.getInt("input_mode_value", 0);
  }
  
  public final int getInputState()
  {
    return this.configPrefs.getInt("input_state", 0);
  }
  
  public final int getInputState2()
  {
    return this.configPrefs.getInt("input_state2", 0);
  }
  
  public final int getInputTypeIndex()
  {
    return this.configPrefs.getInt("input_type_index", 0);
  }
  
  public final boolean hasInputWords()
  {
    return this.dataPrefs.getBoolean("input_words", false);
  }
  
  public final void recordInstalledDictName(String value)
  {
    this.dataPrefs.setString("installed_dict_name", value);
  }
  
  public final boolean isInstallReported()
  {
    return this.dataPrefs.getBoolean("install_reported", false);
  }
  
  public final void setInstallReported(boolean value)
  {
    this.dataPrefs.setBoolean("install_reported", value);
  }
  
  public final int getInstallReportType()
  {
    return this.dataPrefs.getInt("install_report_type", 0);
  }
  
  public final boolean isIntelligentOff()
  {
    return this.configPrefs.getBoolean("intelligent_off", false);
  }
  
  public final boolean isKeepExtended()
  {
    return this.configPrefs.getBoolean("keep_extended", false);
  }
  
  public final boolean isKeepSixMonthEnabled()
  {
    return this.configPrefs.getBoolean("keep_six_month_enabled", false);
  }
  
  public final void setKeepSixMonthEnabled(boolean value)
  {
    this.configPrefs.setBoolean("keep_six_month_enabled", value);
  }
  
  public final boolean isKeyboardAlignOnRotate()
  {
    return this.configPrefs.getBoolean("keyboard_align_on_rotate", false);
  }
  
  public final void setKeyboardFlag(int index, int value)
  {
    this.configPrefs.setInt("keyboard_flag_" + index, value);
  }
  
  public final boolean isKeyboardFullScreenMode()
  {
    return this.configPrefs.getBoolean("keyboard_full_screen_mode", false);
  }
  
  public final int getKeyboardHeightAdjust()
  {
    return this.configPrefs.getInt("keyboard_height_adjust", 0);
  }
  
  public final int getKeyboardHeightLevel()
  {
    return this.configPrefs.getInt("keyboard_height_level", 5);
  }
  
  public final boolean isKeyboardLayoutAlternate()
  {
    return this.configPrefs.getBoolean("keyboard_layout_alternate", false);
  }
  
  public final void setKeyboardLayoutAlternate(boolean value)
  {
    this.configPrefs.setBoolean("keyboard_layout_alternate", value);
  }
  
  public final int getKeyboardLayoutValue()
  {
    return this.configPrefs.getInt("keyboard_layout_value", 0);
  }
  
  public final int getKeyboardMode()
  {
    return this.configPrefs.getInt("keyboard_mode", 0);
  }
  
  public final int getKeyboardOffsetDirection()
  {
    return this.configPrefs.getInt("keyboard_offset_direction", 0);
  }
  
  public final int getKeyboardPositionAdjust()
  {
    return this.configPrefs.getInt("keyboard_position_adjust", 0);
  }
  
  public final int getKeyboardShowMode()
  {
    return this.configPrefs.getInt("keyboard_show_mode", 0);
  }
  
  public final int getKeyboardSizeAdjust()
  {
    return this.configPrefs.getInt("keyboard_size_adjust", 0);
  }
  
  public final void setKeyboardState(int value)
  {
    this.dataPrefs.setInt("keyboard_state", value);
  }
  
  public final int getKeyHeight()
  {
    return this.configPrefs.getInt("key_height", 0);
  }
  
  public final boolean isKeyHighlightEnabled()
  {
    return this.configPrefs.getBoolean("key_highlight_enabled", false);
  }
  
  public final boolean isKeySlideEnabled()
  {
    return this.configPrefs.getBoolean("key_slide_enabled", true);
  }
  
  public final void setKFlag(boolean value)
  {
    this.dataPrefs.setBoolean("k_flag", value);
  }
  
  /**
   * Reads skin_tag_version, the same key that getSkinTagVersion and setSkinTagVersion use.
   */
  public final long getLabelListVersion()
  {
    return this.dataPrefs.getLong("skin_tag_version", 0);
  }
  
  public final void setLandscapeCompHeight(int value)
  {
    this.configPrefs.setInt("landscape_comp_height", value);
  }
  
  public final int getLandscapeDisplayMode()
  {
    return this.configPrefs.getInt("landscape_display_mode", 0);
  }
  
  public final void setLandscapeDisplayMode(int value)
  {
    this.configPrefs.setInt("landscape_display_mode", value);
  }
  
  public final int getLandscapeKeyboardAlign()
  {
    return this.configPrefs.getInt("landscape_keyboard_align", 0);
  }
  
  public final void setLandscapeLeft(int value)
  {
    this.configPrefs.setInt("landscape_left", value);
  }
  
  public final boolean isLandscapeSwipeEnabled()
  {
    return this.configPrefs.getBoolean("landscape_swipe_enabled", false);
  }
  
  public final boolean isLandscapeTipEnabled()
  {
    return this.dataPrefs.getBoolean("landscape_tip_enabled", false);
  }
  
  /**
   * Writes magic_package_tip_hidden, the key isMagicPackageTipHidden reads.
   */
  public final void setLandscapeTipShown(boolean value)
  {
    this.dataPrefs.setBoolean("magic_package_tip_hidden", value);
  }
  
  public final void setLandscapeTop(int value)
  {
    this.configPrefs.setInt("landscape_top", value);
  }
  
  public final boolean isLangTipNeeded()
  {
    return this.dataPrefs.getBoolean("lang_tip_needed", true);
  }
  
  public final int getLanguageFlag()
  {
    return this.configPrefs.getInt("language_flag", 0);
  }
  
  public final int getLanguageIndex()
  {
    return this.configPrefs.getInt("language_index", 0);
  }
  
  public final int getLanguageIndex2()
  {
    return this.configPrefs.getInt("language_index2", 0);
  }
  
  public final int getLanguageMode()
  {
    return this.configPrefs.getInt("language_mode", 0);
  }
  
  public final boolean isLanguageNewTipEnabled()
  {
    return this.dataPrefs.getBoolean("language_new_tip_enabled", true);
  }
  
  public final void setLanguageNewTipEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("language_new_tip_enabled", value);
  }
  
  public final int getLanguageSwitchMode()
  {
    return this.configPrefs.getInt("language_switch_mode", 0);
  }
  
  public final int getLanguageTipCount()
  {
    return this.dataPrefs.getInt("language_tip_count", 0);
  }
  
  public final void setLanguageTipCount(int value)
  {
    this.dataPrefs.setInt("language_tip_count", value);
  }
  
  public final String getLastAccountId()
  {
    return this.dataPrefs.getString("last_account_id", "");
  }
  
  public final long getLastActiveReportTime()
  {
    return this.dataPrefs.getLong("last_active_report_time", 0);
  }
  
  public final void setLastActiveReportTime(long value)
  {
    this.dataPrefs.setLong("last_active_report_time", value);
  }
  
  public final void setLastAliveTime(long value)
  {
    this.dataPrefs.setLong("last_alive_time", value);
  }
  
  public final long getLastAliveTime()
  {
    return this.dataPrefs.getLong("last_alive_time", 0);
  }
  
  public final String getLastAnrMd5()
  {
    return this.dataPrefs.getString("last_anr_md5", "");
  }
  
  public final void setLastAnrMd5(String value)
  {
    this.dataPrefs.setString("last_anr_md5", value);
  }
  
  public final void setLastAppAliveTime(long value)
  {
    this.dataPrefs.setLong("last_app_alive_time", value);
  }
  
  public final long getLastAppAliveTime()
  {
    return this.dataPrefs.getLong("last_app_alive_time", 0);
  }
  
  public final long getLastContactsImportTime()
  {
    return this.dataPrefs.getLong("last_contacts_import_time", 0);
  }

  public final void setLastContactsImportTime(long time)
  {
    this.dataPrefs.setLong("last_contacts_import_time", time);
  }
  
  public final long getLastDailyTaskTime()
  {
    return this.dataPrefs.getLong("last_daily_task_time", 0);
  }
  
  public final void setLastDailyTaskTime(long value)
  {
    this.dataPrefs.setLong("last_daily_task_time", value);
  }
  
  public final int getLastDictType()
  {
    return this.configPrefs.getInt("last_dict_type", 0);
  }
  
  public final void setLastExpressionKey(String value)
  {
    this.dataPrefs.setString("last_expression_key", value);
  }
  
  public final int getLastExpressionType()
  {
    return this.dataPrefs.getInt("last_expression_type", 0);
  }
  
  public final long getLastHotExpressionTime()
  {
    return this.dataPrefs.getLong("last_hot_expression_time", 0);
  }
  
  public final void setLastHotExpressionTime(long value)
  {
    this.dataPrefs.setLong("last_hot_expression_time", value);
  }
  
  public final void setLastInputAliveTime(long value)
  {
    this.dataPrefs.setLong("last_input_alive_time", value);
  }
  
  public final long getLastInputAliveTime()
  {
    return this.dataPrefs.getLong("last_input_alive_time", 0);
  }
  
  public final void setLastKeyboardKind(int value)
  {
    this.configPrefs.setInt("last_keyboard_kind", value);
  }
  
  public final void setLastKeyboardMode(int value)
  {
    this.configPrefs.setInt("last_keyboard_mode", value);
  }
  
  public final long getLastSkinSwitchTime()
  {
    return this.dataPrefs.getLong("last_skin_switch_time", 0);
  }
  
  /**
   * Reads the time that setSkinId and setSkinIdIfChanged record with System.currentTimeMillis(),
   * or 0 if no skin was set through them.
   */
  public final long getSkinChangeTime()
  {
    return this.dataPrefs.getLong("skin_change_time", 0);
  }
  
  public final void setLangTipNeeded(boolean value)
  {
    this.dataPrefs.setBoolean("lang_tip_needed", value);
  }
  
  public final boolean isSyncPending()
  {
    return this.dataPrefs.getBoolean("sync_pending", false);
  }
  
  public final void setSyncPending(boolean value)
  {
    this.dataPrefs.setBoolean("sync_pending", value);
  }
  
  public final void setLastToolbarKey(String value)
  {
    this.dataPrefs.setString("last_toolbar_key", value);
  }
  
  public final long getLastUpgradeTipTime()
  {
    return this.dataPrefs.getLong("last_upgrade_tip_time", 0);
  }
  
  public final long getLatestExpVersion()
  {
    return this.dataPrefs.getLong("latest_exp_version", 0);
  }
  
  public final void setLatestUpdateText(String value)
  {
    this.dataPrefs.setString("latest_update_text", value);
  }
  
  public final int getLaunchTimes()
  {
    return this.dataPrefs.getInt("launch_times", 0);
  }
  
  public final int getLayoutStyle()
  {
    return this.configPrefs.getInt("layout_style", 1);
  }
  
  public final void setLayoutStyle(int value)
  {
    this.configPrefs.setInt("layout_style", value);
  }
  
  public final boolean isLeftSideOn()
  {
    return this.configPrefs.getBoolean("left_side_on", false);
  }
  
  /**
   * Only sets legacy_cache to true; nothing is removed here.
   */
  public final void clearLegacyCache()
  {
    this.dataPrefs.setBoolean("legacy_cache", true);
  }
  
  public final void setLFlag(boolean value)
  {
    this.dataPrefs.setBoolean("l_flag", value);
  }
  
  public final boolean isLinearMotorOn()
  {
    return this.configPrefs.getBoolean("linear_motor_on", true);
  }
  
  public final void setLinearMotorOn(boolean value)
  {
    this.configPrefs.setBoolean("linear_motor_on", value);
  }
  
  public final boolean isLmaEnabled()
  {
    return this.configPrefs.getBoolean("lma_enabled", true);
  }
  
  public final boolean isLmaUpdateEnabled()
  {
    return this.configPrefs.getBoolean("lma_update_enabled", true);
  }
  
  public final long getLocalExpVersion()
  {
    return this.dataPrefs.getLong("local_exp_version", 0);
  }
  
  public final boolean isLongClickTipsEnabled()
  {
    return this.dataPrefs.getBoolean("long_click_tips_enabled", true);
  }
  
  public final void setLongClickTipsEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("long_click_tips_enabled", value);
  }
  
  public final boolean isMagicPackageTipHidden()
  {
    return this.dataPrefs.getBoolean("magic_package_tip_hidden", false);
  }
  
  public final boolean isMagicVoiceEnabled()
  {
    return this.configPrefs.getBoolean("magic_voice_enabled", true);
  }
  
  public final void setMagicVoiceEnabled(boolean value)
  {
    this.configPrefs.setBoolean("magic_voice_enabled", value);
  }
  
  public final boolean isMagicVoiceLawTipShown()
  {
    return this.dataPrefs.getBoolean("magic_voice_law_tip_shown", false);
  }
  
  public final void setMagicVoiceLawTipShown(boolean value)
  {
    this.dataPrefs.setBoolean("magic_voice_law_tip_shown", value);
  }
  
  public final void setMagicVoiceNewTipShown(boolean value)
  {
    this.dataPrefs.setBoolean("magic_voice_new_tip_shown", value);
  }
  
  public final boolean isMagicVoiceSaveTipShown()
  {
    return this.dataPrefs.getBoolean("magic_voice_save_tip_shown", false);
  }
  
  public final void setMagicVoiceSaveTipShown(boolean value)
  {
    this.dataPrefs.setBoolean("magic_voice_save_tip_shown", value);
  }
  
  public final int getMagicVoiceSelectedId()
  {
    return this.dataPrefs.getInt("magic_voice_selected_id", 0);
  }
  
  public final void setMagicVoiceSelectedId(int value)
  {
    this.dataPrefs.setInt("magic_voice_selected_id", value);
  }
  
  public final int getMagicVoiceStickTipCount()
  {
    return this.dataPrefs.getInt("magic_voice_stick_tip_count", 3);
  }
  
  public final void setMagicVoiceStickTipCount(int value)
  {
    this.dataPrefs.setInt("magic_voice_stick_tip_count", value);
  }
  
  public final void setMagicVoiceTipShown(boolean value)
  {
    this.dataPrefs.setBoolean("magic_voice_tip_shown", value);
  }
  
  public final int getMagicVoiceUseTipCount()
  {
    return this.dataPrefs.getInt("magic_voice_use_tip_count", 3);
  }
  
  public final void setMagicVoiceUseTipCount(int value)
  {
    this.dataPrefs.setInt("magic_voice_use_tip_count", value);
  }
  
  public final boolean isModeOpenedTipsEnabled()
  {
    return this.dataPrefs.getBoolean("mode_opened_tips_enabled", true);
  }
  
  public final void setModeOpenedTipsEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("mode_opened_tips_enabled", value);
  }
  
  /**
   * Another alias of getHardKeyboardFlags.
   */
  public final int getModifierFlags()
  {
    return this.getHardKeyboardFlags();
  }
  
  public final boolean isMuteWhileRecording()
  {
    return this.configPrefs.getBoolean("mute_while_recording", false);
  }
  
  public final void setNeedUploadCnDict(boolean value)
  {
    this.dataPrefs.setBoolean("need_upload_cn_dict", value);
  }
  
  public final void setNeedUploadEnDict(boolean value)
  {
    this.dataPrefs.setBoolean("need_upload_en_dict", value);
  }
  
  public final void setNewestPending(boolean value)
  {
    this.dataPrefs.setBoolean("newest_pending", value);
  }
  
  public final void setNewestUpdated(boolean value)
  {
    this.dataPrefs.setBoolean("newest_updated", value);
  }
  
  public final long getNewestVersion()
  {
    return this.dataPrefs.getLong("newest_version", 0);
  }
  
  public final void setNewestVersion(long value)
  {
    this.dataPrefs.setLong("newest_version", value);
  }
  
  public final boolean isNewExpressionHintShown()
  {
    return this.dataPrefs.getBoolean("new_expression_hint_shown", false);
  }
  
  public final boolean isNewExpressionTipShown()
  {
    return this.dataPrefs.getBoolean("new_expression_tip_shown", false);
  }
  
  public final void setNewFeatureDot(int index, boolean value)
  {
    this.dataPrefs.setBoolean("new_feature_dot_" + index, value);
  }
  
  public final boolean hasNewFeatureDot(int index)
  {
    return this.dataPrefs.getBoolean("new_feature_dot_" + index, false);
  }
  
  public final int getNewTipCount(int index)
  {
    return this.dataPrefs.getInt("new_tip_count_" + index, 0);
  }
  
  public final void setNewTipCount(int index, int value)
  {
    this.dataPrefs.setInt("new_tip_count_" + index, value);
  }
  
  public final boolean isNoNVisible()
  {
    return this.dataPrefs.getBoolean("no_n_visible", true);
  }
  
  public final void setNoNVisible(boolean value)
  {
    this.dataPrefs.setBoolean("no_n_visible", value);
  }
  
  public final int getNumberPosition()
  {
    return this.configPrefs.getInt("number_position", 0);
  }
  
  public final int getOfflineExpCount()
  {
    return this.dataPrefs.getInt("offline_exp_count", 0);
  }
  
  public final boolean isOfflineVoiceEnabled()
  {
    return this.configPrefs.getBoolean("offline_voice_enabled", false);
  }
  
  public final void setOfflineVoiceEnabled(boolean value)
  {
    this.configPrefs.setBoolean("offline_voice_enabled", value);
  }
  
  public final int getOfflineVoiceMode()
  {
    return this.configPrefs.getInt("offline_voice_mode", 0);
  }
  
  public final void setOfflineVoiceMode(int value)
  {
    this.configPrefs.setInt("offline_voice_mode", value);
  }
  
  public final long getOfflineVoiceRemindCount()
  {
    return this.dataPrefs.getLong("offline_voice_remind_count", 0);
  }
  
  public final void setOfflineVoiceRemindCount(long value)
  {
    this.dataPrefs.setLong("offline_voice_remind_count", value);
  }
  
  public final void setOfflineVoiceRemindTime(long value)
  {
    this.dataPrefs.setLong("offline_voice_remind_time", value);
  }
  
  public final void setOfflineVoiceSource(int value)
  {
    this.configPrefs.setInt("offline_voice_source", value);
  }
  
  public final boolean isOneKeyBeautifyApplied()
  {
    return this.dataPrefs.getBoolean("one_key_beautify_applied", false);
  }
  
  public final int getOnlineExpCount()
  {
    return this.dataPrefs.getInt("online_exp_count", 0);
  }
  
  public final boolean hasOpenedCrazyDoutu()
  {
    return this.dataPrefs.getBoolean("opened_crazy_doutu", false);
  }
  
  public final boolean isOptionEnabled()
  {
    return this.configPrefs.getBoolean("option_enabled", false);
  }
  
  public final boolean isOrientationFontSizeSeparate()
  {
    return this.configPrefs.getBoolean("orientation_font_size_separate", false);
  }
  
  public final int getPendingEmojiCount()
  {
    return this.dataPrefs.getInt("pending_emoji_count", 0);
  }
  
  public final void setPendingEmojiCount(int value)
  {
    this.dataPrefs.setInt("pending_emoji_count", value);
  }
  
  public final boolean isPendingFirstLaunch()
  {
    return this.dataPrefs.getBoolean("pending_first_launch", false);
  }
  
  public final boolean isPhraseGuidePending()
  {
    return this.dataPrefs.getBoolean("phrase_guide_pending", true);
  }
  
  public final void setPhraseGuidePending(boolean value)
  {
    this.dataPrefs.setBoolean("phrase_guide_pending", value);
  }
  
  public final int getPhraseGuideStep()
  {
    return this.dataPrefs.getInt("phrase_guide_step", 0);
  }
  
  public final void setPhraseGuideStep(int value)
  {
    this.dataPrefs.setInt("phrase_guide_step", value);
  }
  
  /**
   * getPhrasePanelJson returns the English custom symbol text, getSymbolPanelJson the Chinese text
   * and getSubPanelJson the number text, so each shares its key and default with that getter.
   */
  public final String getPhrasePanelJson()
  {
    return this.getEnglishCustomSymbol();
  }
  
  public final int getPhraseTotal()
  {
    return this.dataPrefs.getInt("phrase_total", 0);
  }
  
  public final boolean isPinCandEnabled()
  {
    return this.configPrefs.getBoolean("pin_cand_enabled", false);
  }
  
  public final int getPinyin26SplitMode()
  {
    return this.getQwerty26NewShortcut();
  }
  
  public final void setPinyin26SplitMode(int value)
  {
    this.setQwerty26NewShortcut(value);
  }
  
  public final boolean isPinyin9ClearFirstMode()
  {
    return this.configPrefs.getBoolean("pinyin9_clear_first_mode", true);
  }
  
  public final void setPinyin9ClearFirstMode(boolean value)
  {
    this.configPrefs.setBoolean("pinyin9_clear_first_mode", value);
  }
  
  public final void setPinyin9ClearSecondMode(boolean value)
  {
    this.configPrefs.setBoolean("pinyin9_clear_second_mode", value);
  }
  
  public final int getPinyin9ZeroMode()
  {
    return this.getSmile9Shortcut();
  }
  
  public final void setPinyin9ZeroMode(int value)
  {
    this.setSmile9Shortcut(value);
  }
  
  public final boolean isPinyinInWubiEnabled()
  {
    return this.isWubiPinyinMixed();
  }
  
  public final int getPinyinMode()
  {
    return this.configPrefs.getInt("pinyin_mode", 0);
  }
  
  public final int getPinyinPrediction()
  {
    return this.configPrefs.getInt("pinyin_prediction", 0);
  }
  
  public final boolean isPinyinSpecialCandEnabled()
  {
    return this.configPrefs.getBoolean("pinyin_special_cand_enabled", true);
  }
  
  public final void setPortraitCompHeight(int value)
  {
    this.configPrefs.setInt("portrait_comp_height", value);
  }
  
  public final int getPortraitDisplayMode()
  {
    return this.configPrefs.getInt("portrait_display_mode", 0);
  }
  
  public final void setPortraitDisplayMode(int value)
  {
    this.configPrefs.setInt("portrait_display_mode", value);
  }
  
  public final void setPortraitLeft(int value)
  {
    this.configPrefs.setInt("portrait_left", value);
  }
  
  public final boolean isPortraitSwipeEnabled()
  {
    return this.configPrefs.getBoolean("portrait_swipe_enabled", false);
  }
  
  public final boolean isPortraitTipEnabled()
  {
    return this.dataPrefs.getBoolean("portrait_tip_enabled", false);
  }
  
  public final void setPortraitTop(int value)
  {
    this.configPrefs.setInt("portrait_top", value);
  }
  
  public final boolean isPredCloudTxt()
  {
    return this.configPrefs.getBoolean("pred_cloud_txt", false);
  }
  
  public final boolean isPress3DSkinEnabled()
  {
    return this.configPrefs.getBoolean("press3_d_skin_enabled", true);
  }
  
  public final void setPress3DSkinEnabled(boolean value)
  {
    this.configPrefs.setBoolean("press3_d_skin_enabled", value);
  }
  
  public final boolean isPressAnimEnabled()
  {
    return this.configPrefs.getBoolean("press_anim_enabled", true);
  }
  
  public final void setPressAnimEnabled(boolean value)
  {
    this.configPrefs.setBoolean("press_anim_enabled", value);
  }
  
  public final String getPrevAnrMd5()
  {
    return this.dataPrefs.getString("prev_anr_md5", "");
  }
  
  public final void setPrevAnrMd5(String value)
  {
    this.dataPrefs.setString("prev_anr_md5", value);
  }
  
  public final int getPreviousMethod()
  {
    return this.configPrefs.getInt("previous_method", 0);
  }
  
  public final boolean isPrivacyPageShown()
  {
    return this.dataPrefs.getBoolean("privacy_page_shown", false);
  }
  
  public final boolean isPublishDialogEnabled()
  {
    return this.dataPrefs.getBoolean("publish_dialog_enabled", true);
  }
  
  public final boolean hasQqEmojiUpdate()
  {
    return this.dataPrefs.getBoolean("qq_emoji_update", false);
  }
  
  public final void setQqEmojiUpdate(boolean value)
  {
    this.dataPrefs.setBoolean("qq_emoji_update", value);
  }
  
  public final int getQuickFaceStatus()
  {
    return this.getSmile9Shortcut();
  }
  
  /**
   * Keys are quick_phrase_enabled_ followed by the index text, so each index keeps its own switch
   * in configPrefs.
   */
  public final void setQuickPhraseEnabled(boolean value, String index)
  {
    this.configPrefs.setBoolean("quick_phrase_enabled_" + index, value);
  }
  
  public final long getQuickPhraseLastUpdateTime()
  {
    return this.dataPrefs.getLong("quick_phrase_last_update_time", 0);
  }
  
  public final void setQuickPhraseLastUpdateTime(long value)
  {
    this.dataPrefs.setLong("quick_phrase_last_update_time", value);
  }
  
  public final void setQuickPhraseMode(int value)
  {
    this.configPrefs.setInt("quick_phrase_mode", value);
  }
  
  public final boolean isQuickPhraseRedDotShown()
  {
    return this.dataPrefs.getBoolean("quick_phrase_red_dot_shown", true);
  }
  
  public final void setQuickPhraseRedDotShown(boolean value)
  {
    this.dataPrefs.setBoolean("quick_phrase_red_dot_shown", value);
  }
  
  public final void markQuickPhraseSeen()
  {
    this.dataPrefs.setBoolean("quick_phrase_seen", true);
  }
  
  public final int getQuickPhraseSendMode()
  {
    return this.configPrefs.getInt("quick_phrase_send_mode", 0);
  }
  
  public final void setQuickPhraseSendMode(int value)
  {
    this.configPrefs.setInt("quick_phrase_send_mode", value);
  }
  
  public final void setQuickPhraseState(int index, int value)
  {
    this.configPrefs.setInt("quick_phrase_state_" + index, value);
  }
  
  public final String getQuickPhraseTime()
  {
    return this.dataPrefs.getString("quick_phrase_time", "0");
  }
  
  public final void setQuickPhraseTipShown(boolean value)
  {
    this.dataPrefs.setBoolean("quick_phrase_tip_shown", value);
  }
  
  public final void setQuickPhraseUpdating(boolean value)
  {
    this.dataPrefs.setBoolean("quick_phrase_updating", value);
  }
  
  public final String getQuickPhraseVersion()
  {
    return this.dataPrefs.getString("quick_phrase_version", "");
  }
  
  public final void setQuickPhraseVersion(String value)
  {
    this.dataPrefs.setString("quick_phrase_version", value);
  }
  
  public final boolean isQuickSymbolEnabled()
  {
    return this.configPrefs.getBoolean("quick_symbol_enabled", true);
  }
  
  public final boolean isQuickSymbolPingbackSent()
  {
    return this.dataPrefs.getBoolean("quick_symbol_pingback_sent", false);
  }
  
  public final void setRecThirdLoaded(boolean value)
  {
    this.dataPrefs.setBoolean("rec_third_loaded", value);
  }
  
  public final String getRecThirdLocalVer()
  {
    return this.dataPrefs.getString("rec_third_local_ver", "");
  }
  
  public final void setRecThirdLocalVer(String value)
  {
    this.dataPrefs.setString("rec_third_local_ver", value);
  }
  
  public final String getRecThirdRequestVer()
  {
    return this.dataPrefs.getString("rec_third_request_ver", "");
  }
  
  public final void setRecThirdRequestVer(String value)
  {
    this.dataPrefs.setString("rec_third_request_ver", value);
  }
  
  public final void setRecThirdUpdated(boolean value)
  {
    this.dataPrefs.setBoolean("rec_third_updated", value);
  }
  
  public final boolean isReenterKeyFirstMode()
  {
    return this.configPrefs.getBoolean("reenter_key_first_mode", false);
  }
  
  public final void setReenterKeyFirstMode(boolean value)
  {
    this.configPrefs.setBoolean("reenter_key_first_mode", value);
  }
  
  public final int getReenterKeyPosition()
  {
    return this.configPrefs.getInt("reenter_key_position", 0);
  }
  
  public final void setReenterKeyPosition(int value)
  {
    this.configPrefs.setInt("reenter_key_position", value);
  }
  
  public final boolean isReenterKeySecondMode()
  {
    return this.configPrefs.getBoolean("reenter_key_second_mode", false);
  }
  
  public final void setReenterKeySecondMode(boolean value)
  {
    this.configPrefs.setBoolean("reenter_key_second_mode", value);
  }
  
  public final boolean isRegionFuzzyOutput()
  {
    return this.configPrefs.getBoolean("region_fuzzy_output", false);
  }
  
  public final long getRemoteExpVersion()
  {
    return this.dataPrefs.getLong("remote_exp_version", 0);
  }
  
  public final boolean isReportFlagA102Set()
  {
    return this.dataPrefs.getBoolean("report_flag_a102_set", false);
  }
  
  public final boolean isReportFlagA11Set()
  {
    return this.dataPrefs.getBoolean("report_flag_a11_set", false);
  }
  
  public final boolean isReportFlagA34Set()
  {
    return this.dataPrefs.getBoolean("report_flag_a34_set", false);
  }
  
  public final boolean isReportFlagA35Set()
  {
    return this.dataPrefs.getBoolean("report_flag_a35_set", false);
  }
  
  public final boolean isReportFlagA41Set()
  {
    return this.dataPrefs.getBoolean("report_flag_a41_set", false);
  }
  
  public final boolean isReportFlagA82Set()
  {
    return this.dataPrefs.getBoolean("report_flag_a82_set", false);
  }
  
  public final void setResumeEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("resume_enabled", value);
  }
  
  public final void setResumeStep(int value)
  {
    this.dataPrefs.setInt("resume_step", value);
  }
  
  public final void setScrollFlagShownCount(int value)
  {
    this.dataPrefs.setInt("scroll_flag_shown_count", value);
  }
  
  public final int getScrollFlagShownCount()
  {
    return this.dataPrefs.getInt("scroll_flag_shown_count", 0);
  }
  
  public final int getSearchEmojiStatus()
  {
    return this.getQwerty26NewShortcut();
  }
  
  public final String getSelectedBubbleId()
  {
    return this.dataPrefs.getString("selected_bubble_id", "");
  }
  
  public final void setSelectedBubbleId(String value)
  {
    this.dataPrefs.setString("selected_bubble_id", value);
  }
  
  public final int getSessionCount()
  {
    return this.dataPrefs.getInt("session_count", 0);
  }
  
  public final int getSessionDays()
  {
    return this.dataPrefs.getInt("session_days", 0);
  }
  
  public final boolean isShareCandEnabled()
  {
    return this.configPrefs.getBoolean("share_cand_enabled", true);
  }
  
  public final int getShareCount()
  {
    return this.dataPrefs.getInt("share_count", 0);
  }
  
  public final void setShopRedPoint(boolean value)
  {
    this.dataPrefs.setBoolean("shop_red_point", value);
  }
  
  public final int getShortcutA()
  {
    return this.configPrefs.getInt("shortcut_a", 0);
  }
  
  public final int getShortcutB()
  {
    return this.configPrefs.getInt("shortcut_b", 0);
  }
  
  public final boolean shouldShowClipboardNewTip()
  {
    return this.dataPrefs.getBoolean("show_clipboard_new_tip", true);
  }
  
  public final void setShowClipboardNewTip(boolean value)
  {
    this.dataPrefs.setBoolean("show_clipboard_new_tip", value);
  }
  
  public final void setShowCoreInfo(boolean value)
  {
    this.dataPrefs.setBoolean("show_core_info", value);
  }
  
  public final boolean isShowCoreInfo()
  {
    return this.dataPrefs.getBoolean("show_core_info", false);
  }
  
  public final boolean isShowCrazyDoutuTips()
  {
    return this.dataPrefs.getBoolean("show_crazy_doutu_tips", true);
  }
  
  public final void setShowCrazyDoutuTips(boolean value)
  {
    this.dataPrefs.setBoolean("show_crazy_doutu_tips", value);
  }
  
  public final boolean shouldShowMagicPackageRedDot()
  {
    return this.dataPrefs.getBoolean("show_magic_package_red_dot", true);
  }
  
  public final void setShowMagicPackageRedDot(boolean value)
  {
    this.dataPrefs.setBoolean("show_magic_package_red_dot", value);
  }
  
  public final boolean shouldShowMagicVoiceRedDot()
  {
    return this.dataPrefs.getBoolean("show_magic_voice_red_dot", true);
  }
  
  public final void setShowMagicVoiceRedDot(boolean value)
  {
    this.dataPrefs.setBoolean("show_magic_voice_red_dot", value);
  }
  
  public final boolean shouldShowPrivacyPrompt()
  {
    return this.dataPrefs.getBoolean("show_privacy_prompt", false);
  }
  
  public final boolean isShowSpecialCandEnabled()
  {
    return this.configPrefs.getBoolean("show_special_cand_enabled", true);
  }
  
  public final int getSkinColor()
  {
    return this.configPrefs.getInt("skin_color", 0);
  }
  
  public final void setSkinColor(int value)
  {
    this.configPrefs.setInt("skin_color", value);
  }
  
  public final void setSkinColorIndex(int value)
  {
    this.configPrefs.setInt("skin_color_index", value);
  }
  
  public final boolean isSkinDiyGuideEnabled()
  {
    return this.dataPrefs.getBoolean("skin_diy_guide_enabled", true);
  }
  
  public final long getSkinDiyVersion()
  {
    return this.dataPrefs.getLong("skin_diy_version", 0);
  }
  
  public final void setSkinDiyVersion(long value)
  {
    this.dataPrefs.setLong("skin_diy_version", value);
  }
  
  public final int getSkinIndex()
  {
    return this.dataPrefs.getInt("skin_index", 1);
  }
  
  public final void setSkinIndex(int value)
  {
    this.dataPrefs.setInt("skin_index", value);
  }
  
  public final boolean isSkinKeyLightEnabled()
  {
    return this.configPrefs.getBoolean("skin_key_light_enabled", true);
  }
  
  public final boolean getSkinPrivacySwitch()
  {
    return this.configPrefs.getBoolean("skin_privacy_switch", true);
  }
  
  public final void setSkinPrivacySwitch(boolean value)
  {
    this.configPrefs.setBoolean("skin_privacy_switch", value);
  }
  
  public final void setSkinSelected(boolean value)
  {
    this.dataPrefs.setBoolean("skin_selected", value);
  }
  
  public final void setUpgradeStage(int value)
  {
    this.dataPrefs.setInt("upgrade_stage", value);
  }
  
  public final void setVersionChanged(boolean value)
  {
    this.dataPrefs.setBoolean("version_changed", value);
  }
  
  public final int getUpgradeSubVersion()
  {
    return this.dataPrefs.getInt("upgrade_sub_version", 0);
  }
  
  public final long getUploadedLogBytes()
  {
    return this.dataPrefs.getLong("uploaded_log_bytes", 0);
  }
  
  public final void setUploadedLogBytes(long value)
  {
    this.dataPrefs.setLong("uploaded_log_bytes", value);
  }
  
  public final boolean isUseCustomSkin()
  {
    return this.configPrefs.getBoolean("use_custom_skin", false);
  }
  
  public final boolean isUserDataSettingShown()
  {
    return this.dataPrefs.getBoolean("user_data_setting_shown", false);
  }
  
  public final void setUserDictClearFlag(boolean value)
  {
    this.dataPrefs.setBoolean("user_dict_clear_flag", value);
  }
  
  public final boolean isUserDictEnabled()
  {
    return this.configPrefs.getBoolean("user_dict_enabled", true);
  }
  
  public final boolean isUserPhraseEnabled()
  {
    return this.configPrefs.getBoolean("user_phrase_enabled", true);
  }
  
  public final int getUseTipsCount()
  {
    return this.dataPrefs.getInt("use_tips_count", 3);
  }
  
  public final void setUseTipsCount(int value)
  {
    this.dataPrefs.setInt("use_tips_count", value);
  }
  
  public final boolean isUseTipsEnabled()
  {
    return this.dataPrefs.getBoolean("use_tips_enabled", true);
  }
  
  public final String getUsingBubbleJson()
  {
    return this.dataPrefs.getString("using_bubble_json", "");
  }
  
  public final void setUsingBubbleJson(String value)
  {
    this.dataPrefs.setString("using_bubble_json", value);
  }
  
  public final long getVersion()
  {
    return this.dataPrefs.getLong("version", 0);
  }
  
  public final void setVersionSetting(String index, int value)
  {
    this.dataPrefs.setInt("version_setting_" + index, value);
  }
  
  public final int getVersionSetting(String index)
  {
    return this.dataPrefs.getInt("version_setting_" + index, 0);
  }
  
  public final boolean isVoiceAgcEnabled()
  {
    return this.configPrefs.getBoolean("voice_agc_enabled", true);
  }
  
  public final boolean isVoiceAutoShowEnabled()
  {
    return this.configPrefs.getBoolean("voice_auto_show_enabled", true);
  }
  
  public final boolean isVoiceBackgroundEnabled()
  {
    return this.configPrefs.getBoolean("voice_background_enabled", false);
  }
  
  public final int getVoiceBoardTab()
  {
    return this.dataPrefs.getInt("voice_board_tab", 0);
  }
  
  public final void setVoiceBoardTab(int value)
  {
    this.dataPrefs.setInt("voice_board_tab", value);
  }
  
  public final void setVoiceBubbleVisible(boolean value)
  {
    this.dataPrefs.setBoolean("voice_bubble_visible", value);
  }
  
  public final boolean isVoiceCorrectEnabled()
  {
    return this.configPrefs.getBoolean("voice_correct_enabled", true);
  }
  
  public final void setVoiceCorrectUsed(boolean value)
  {
    this.dataPrefs.setBoolean("voice_correct_used", value);
  }
  
  public final void setVoiceDefaultApplied(boolean value)
  {
    this.dataPrefs.setBoolean("voice_default_applied", value);
  }
  
  public final boolean isVoiceDomainTabEnabled()
  {
    return this.configPrefs.getBoolean("voice_domain_tab_enabled", false);
  }
  
  public final boolean isVoiceEnabled()
  {
    return this.configPrefs.getBoolean("voice_enabled", true);
  }
  
  public final boolean isVoiceKeyInput()
  {
    return this.configPrefs.getBoolean("voice_key_input", false);
  }
  
  public final boolean isVoiceKeyMerged()
  {
    return this.configPrefs.getBoolean("voice_key_merged", true);
  }
  
  public final int getVoiceLanguage()
  {
    return this.configPrefs.getInt("voice_language", 0);
  }
  
  public final void setVoiceLanguage(int value)
  {
    this.configPrefs.setInt("voice_language", value);
  }
  
  public final boolean isVoiceMobileNetworkAllowed()
  {
    return this.configPrefs.getBoolean("voice_mobile_network_allowed", true);
  }
  
  public final boolean isVoiceRedDotShown()
  {
    return this.dataPrefs.getBoolean("voice_red_dot_shown", true);
  }
  
  public final void setVoiceRedDotShown(boolean value)
  {
    this.dataPrefs.setBoolean("voice_red_dot_shown", value);
  }
  
  public final int getVoiceSettingState()
  {
    return this.dataPrefs.getInt("voice_setting_state", 0);
  }
  
  public final void setVoiceSettingState(int value)
  {
    this.dataPrefs.setInt("voice_setting_state", value);
  }
  
  public final void setVoiceShownFlag(boolean value)
  {
    this.dataPrefs.setBoolean("voice_shown_flag", value);
  }
  
  public final int getVoiceStartCount()
  {
    return this.dataPrefs.getInt("voice_start_count", 0);
  }
  
  public final int getVoiceStartMode()
  {
    return this.configPrefs.getInt("voice_start_mode", 0);
  }
  
  public final int getVoiceStyle()
  {
    return this.configPrefs.getInt("voice_style", 0);
  }
  
  public final void setVoiceTipShown(boolean value)
  {
    this.dataPrefs.setBoolean("voice_tip_shown", value);
  }
  
  public final boolean isVoiceTipShown()
  {
    return this.dataPrefs.getBoolean("voice_tip_shown", false);
  }
  
  public final long getVoiceUpgradeCount()
  {
    return this.dataPrefs.getLong("voice_upgrade_count", 0);
  }
  
  public final long getVoiceVersion()
  {
    return this.dataPrefs.getLong("voice_version", 0);
  }
  
  public final void setVoiceVersion(long value)
  {
    this.dataPrefs.setLong("voice_version", value);
  }
  
  public final boolean isVoiceWallpaperEnabled()
  {
    return this.configPrefs.getBoolean("voice_wallpaper_enabled", false);
  }
  
  public final int getWapComKeySetting()
  {
    return this.configPrefs.getInt("wap_com_key_setting", 0);
  }
  
  public final boolean isWDictEnabled()
  {
    return this.configPrefs.getBoolean("w_dict_enabled", false);
  }
  
  public final boolean isWeixinOneKeyChecked()
  {
    return this.dataPrefs.getBoolean("weixin_one_key_checked", false);
  }
  
  public final void setWeixinOneKeyChecked(boolean value)
  {
    this.dataPrefs.setBoolean("weixin_one_key_checked", value);
  }
  
  public final boolean isWeixinOneKeySendEnabled()
  {
    return this.configPrefs.getBoolean("weixin_one_key_send_enabled", false);
  }
  
  public final void setWeixinOneKeySendEnabled(boolean value)
  {
    this.configPrefs.setBoolean("weixin_one_key_send_enabled", value);
  }
  
  public final void setWeixinTipShown(boolean value)
  {
    this.dataPrefs.setBoolean("weixin_tip_shown", value);
  }
  
  public final boolean isWelcomeToastShown()
  {
    return this.dataPrefs.getBoolean("welcome_toast_shown", false);
  }
  
  public final boolean isWideKeyboardEnabled()
  {
    return this.configPrefs.getBoolean("wide_keyboard_enabled", true);
  }
  
  public final boolean isWifiAutoSkinDownload()
  {
    return this.configPrefs.getBoolean("wifi_auto_skin_download", false);
  }
  
  public final boolean isWordOnline()
  {
    return this.configPrefs.getBoolean("word_online", false);
  }
  
  public final long getWordsSyncInterval()
  {
    return this.dataPrefs.getLong("words_sync_interval", 0);
  }
  
  public final void setWordsSyncInterval(long value)
  {
    this.dataPrefs.setLong("words_sync_interval", value);
  }
  
  public final boolean isWubiAutoCommit()
  {
    return this.configPrefs.getBoolean("wubi_auto_commit", false);
  }
  
  public final boolean isWubiCodeHintEnabled()
  {
    return this.configPrefs.getBoolean("wubi_code_hint_enabled", true);
  }
  
  public final int getWubiKeyModel()
  {
    return this.configPrefs.getInt("wubi_key_model", 0);
  }
  
  public final String getYanCategoryFlags()
  {
    return this.dataPrefs.getString("yan_category_flags", "");
  }
  
  public final void setYanCategoryFlags(String value)
  {
    this.dataPrefs.setString("yan_category_flags", value);
  }
  
  public final String getYanCategoryNames()
  {
    return this.dataPrefs.getString("yan_category_names", "");
  }
  
  public final void setYanCategoryNames(String value)
  {
    this.dataPrefs.setString("yan_category_names", value);
  }
  
  public final void setYanCategoryUpdated(boolean value)
  {
    this.dataPrefs.setBoolean("yan_category_updated", value);
  }
  
  public final void setYanPage(int value)
  {
    this.dataPrefs.setInt("yan_page", value);
  }
  
  public final int getYanPage()
  {
    return this.dataPrefs.getInt("yan_page", 0);
  }
  
  public final String getYanVersion()
  {
    return this.dataPrefs.getString("yan_version", "");
  }
  
  public final void setYanVersion(String value)
  {
    this.dataPrefs.setString("yan_version", value);
  }
  
  public final boolean isTextExpEnabled()
  {
    return this.configPrefs.getBoolean("text_exp_enabled", true);
  }
  
  public final void setLastAccountId(String value)
  {
    this.dataPrefs.setString("last_account_id", value);
  }
  
  public final boolean isSmartCommitEnabled()
  {
    return this.configPrefs.getBoolean("smart_commit_enabled", false);
  }
  
  public final void setSymbolExpandMode(boolean value)
  {
    this.dataPrefs.setBoolean("symbol_expand_mode", value);
  }
  
  public final boolean isSymbolExpandMode()
  {
    return this.dataPrefs.getBoolean("symbol_expand_mode", false);
  }
  
  public final String getSymbolPanelJson()
  {
    return this.getChineseCustomSymbol();
  }
  
  public final String getSubPanelJson()
  {
    return this.getNumberCustomSymbol();
  }
  
  public final String getThirdExpVersion()
  {
    return this.dataPrefs.getString("third_exp_version", "");
  }
  
  public final void setThirdExpVersion(String value)
  {
    this.dataPrefs.setString("third_exp_version", value);
  }
  
  public final long getCachedVersion()
  {
    return this.dataPrefs.getLong("cached_version", 0);
  }
  
  public final void setThirdExpTabIndex(int value)
  {
    this.dataPrefs.setInt("third_exp_tab_index", value);
  }
  
  /**
   * Shares IsThirdRecommandUpdate with markThirdRecommandUpdate, so a mark makes this return true.
   */
  public final boolean hasThirdExpUpdate()
  {
    return this.dataPrefs.getBoolean("IsThirdRecommandUpdate", false);
  }
  
  public final void setThirdExpUpdate(boolean value)
  {
    this.dataPrefs.setBoolean("IsThirdRecommandUpdate", value);
  }
  
  public final void setThirdPage(int value)
  {
    this.dataPrefs.setInt("third_page", value);
  }
  
  public final int getThirdPage()
  {
    return this.dataPrefs.getInt("third_page", 0);
  }
  
  public final boolean isTranslateBarEnabled()
  {
    return this.configPrefs.getBoolean("translate_bar_enabled", true);
  }
  
  public final boolean isUnfoldBubbleEnabled()
  {
    return this.configPrefs.getBoolean("unfold_bubble_enabled", true);
  }
  
  public final void setSyncFailCount(int value)
  {
    this.dataPrefs.setInt("sync_fail_count", value);
  }
  
  public final long getTagUpdateTime()
  {
    return this.dataPrefs.getLong("tag_update_time", 0);
  }
  
  public final long getSkinTagVersion()
  {
    return this.dataPrefs.getLong("skin_tag_version", 0);
  }
  
  public final void setSkinTagVersion(long value)
  {
    this.dataPrefs.setLong("skin_tag_version", value);
  }
  
  public final boolean isSystemStatisticsEnabled()
  {
    return this.configPrefs.getBoolean("system_statistics_enabled", true);
  }
  
  /**
   * Delegates to isLongPress. isSpaceSelectEnabled and isSpaceCommitEnabled below both return
   * isChineseAssnSpaceSel, so those two always agree.
   */
  public final boolean isSpaceRepeatDisabled()
  {
    return this.isLongPress();
  }
  
  public final boolean isSpaceSelectEnabled()
  {
    return this.isChineseAssnSpaceSel();
  }
  
  public final boolean isSpaceCommitEnabled()
  {
    return this.isChineseAssnSpaceSel();
  }
  
  public final boolean isSmartCandEnabled()
  {
    return this.configPrefs.getBoolean("smart_cand_enabled", true);
  }
  
  public final boolean isToneSearchEnabled()
  {
    return this.configPrefs.getBoolean("tone_search_enabled", true);
  }
  
  public final boolean isToneEnabled()
  {
    return this.configPrefs.getBoolean("tone_enabled", true);
  }
  
  public final boolean isTranslatorEnabled()
  {
    return this.dataPrefs.getBoolean("translator_enabled", false);
  }
  
  public final void setTranslatorEnabled(boolean value)
  {
    this.dataPrefs.setBoolean("translator_enabled", value);
  }
  
  /**
   * Writes last_expression_type, the key getLastExpressionType reads.
   */
  public final void setTabMode(int value)
  {
    this.dataPrefs.setInt("last_expression_type", value);
  }
  
  public final void setTabIndex(int value)
  {
    this.dataPrefs.setInt("tab_index", value);
  }
  
  public final void setSpecialCandLoaded(boolean value)
  {
    this.dataPrefs.setBoolean("special_cand_loaded", value);
  }
  
  public final void setSkinTextColor(int value)
  {
    this.configPrefs.setInt("skin_text_color", value);
  }
  
  public final int getStickTipsCount()
  {
    return this.dataPrefs.getInt("stick_tips_count", 3);
  }
  
  public final void setStickTipsCount(int value)
  {
    this.dataPrefs.setInt("stick_tips_count", value);
  }
  
  public final boolean isSystemNotifyEnabled()
  {
    return this.configPrefs.getBoolean("system_notify_enabled", true);
  }
  
  public final void setSystemNotifyEnabled(boolean value)
  {
    this.configPrefs.setBoolean("system_notify_enabled", value);
  }
  
  public final boolean isToolbarAdEnabled()
  {
    return this.configPrefs.getBoolean("toolbar_ad_enabled", true);
  }
  
  public final void setToolbarAdEnabled(boolean value)
  {
    this.configPrefs.setBoolean("toolbar_ad_enabled", value);
  }
  
  public final int getStrokeSplitMode()
  {
    return this.getQwertyStrokeShortcut();
  }
  
  public final void setStrokeSplitMode(int value)
  {
    this.setQwertyStrokeShortcut(value);
  }
  
  public final boolean isTranslateIconShown()
  {
    return this.configPrefs.getBoolean("translate_icon_shown", true);
  }
  
  public final void setTranslateIconShown(boolean value)
  {
    this.configPrefs.setBoolean("translate_icon_shown", value);
  }
  
  public final void setUnreadRedPointId(long value)
  {
    this.dataPrefs.setLong("unread_red_point_id", value);
  }
  
  /**
   * Reads diy_data_version, the same key as getDiyDataVersion and setDiyDataVersion.
   */
  public final long getSourceListVersion()
  {
    return this.dataPrefs.getLong("diy_data_version", 0);
  }
  
  public final boolean isToolbarFlagSet(int index)
  {
    return this.dataPrefs.getBoolean("toolbar_flag_" + index, false);
  }
  
  public final void setToolbarFlag(int index, boolean value)
  {
    this.dataPrefs.setBoolean("toolbar_flag_" + index, value);
  }
  
  public final boolean isStandardDictEnabled()
  {
    return this.configPrefs.getBoolean("standard_dict_enabled", true);
  }
  
  public final boolean isThirdVoiceEngineEnabled()
  {
    return this.configPrefs.getBoolean("third_voice_engine_enabled", false);
  }
  
  public final boolean isThirdSkinUpgraded()
  {
    return this.dataPrefs.getBoolean("third_skin_upgraded", false);
  }
  
  public final int getSubKeyLabelOrder()
  {
    return this.configPrefs.getInt("sub_key_label_order", 1);
  }
  
  public final int getSymbolToNumberKeyboardState()
  {
    return this.configPrefs.getInt("symbol_to_number_keyboard_state", 0);
  }
  
  public final int getSkinStyleMode()
  {
    return this.configPrefs.getInt("skin_style_mode", 0);
  }
  
  public final int getSmsInputHabit()
  {
    return this.configPrefs.getInt("sms_input_habit", 0);
  }
  
  public final boolean isSmsAutoReadEnabled()
  {
    return this.configPrefs.getBoolean("sms_auto_read_enabled", false);
  }
  
  public final boolean isSmartInputOn()
  {
    return this.configPrefs.getBoolean("smart_input_on", true);
  }
  
  public final boolean isSymbolOn()
  {
    return this.configPrefs.getBoolean("symbol_on", true);
  }
  
  public final int getStarMode()
  {
    return this.configPrefs.getInt("star_mode", 0);
  }
  
  public final int getSpeedTotal()
  {
    return this.dataPrefs.getInt("speed_total", 0);
  }
  
  public final int getSpeedLevel()
  {
    return this.dataPrefs.getInt("speed_level", 0);
  }
  
  public final int getStyleIndex()
  {
    return this.configPrefs.getInt("style_index", 0);
  }
  
  public final int getSkinUseCount()
  {
    return this.dataPrefs.getInt("skin_use_count", 0);
  }
  
  public final boolean isTip()
  {
    return this.dataPrefs.getBoolean("tip", false);
  }
  
  public final boolean isSymbolOnline()
  {
    return this.configPrefs.getBoolean("symbol_online", false);
  }
  
  public final String getStoredUid()
  {
    return this.dataPrefs.getString("stored_uid", "");
  }
  
  public final void setStoredUid(String value)
  {
    this.dataPrefs.setString("stored_uid", value);
  }
  
  public final void setToolbarRedDot(int index, boolean value)
  {
    this.dataPrefs.setBoolean("toolbar_red_dot_" + index, value);
  }
  
  public final int getTrackerInterval()
  {
    return this.dataPrefs.getInt("tracker_interval", 0);
  }
  
  public final int getTrackerLimit()
  {
    return this.dataPrefs.getInt("tracker_limit", 0);
  }
  
  public final boolean isToolbarExpanded()
  {
    return this.dataPrefs.getBoolean("toolbar_expanded", false);
  }
  
  public final void setToolbarExpanded(boolean value)
  {
    this.dataPrefs.setBoolean("toolbar_expanded", value);
  }
  
  public final String getSmileSearchKey()
  {
    return this.dataPrefs.getString("smile_search_key", "");
  }
  
  public final int getTabPosition()
  {
    return this.dataPrefs.getInt("tab_position", 0);
  }
  
  public final boolean isToolboxSwitchOn()
  {
    return this.configPrefs.getBoolean("toolbox_switch_on", true);
  }
  
  public final int getTranslateLanguage()
  {
    return this.configPrefs.getInt("translate_language", 0);
  }
  
  public final void setTranslateLanguage(int value)
  {
    this.configPrefs.setInt("translate_language", value);
  }
  
  
  /**
   * Returns the stored value, falling back to the same resource getDefaultSoftKeyboard returns;
   * setSoftKeyboardSwitch writes this key.
   */
  public final int getSoftKeyboardSwitch()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.soft_keyboard_switch_key), this.context.getResources().getInteger(R.integer.default_soft_keyboard));
  }
  
  /**
   * The generic methods from here on work only on dataPrefs, with fixed fallbacks of false, 0, 0L
   * and 0F. They therefore see the same keys as the named dataPrefs methods, so
   * getInt("hot_count") returns what getHotCount does, and they never reach configPrefs.
   */
  public final boolean hasKey(String key)
  {
    return this.dataPrefs.contains(key);
  }
  
  /**
   * Removes the key from dataPrefs without committing; a later hasPendingWrites(16) or other
   * dataPrefs commit follows it.
   */
  public final void removeSetting(String key)
  {
    this.dataPrefs.remove(key);
  }
  
  public final boolean getBoolean(String key)
  {
    return this.dataPrefs.getBoolean(key, false);
  }
  
  public final void setBoolean(String key, boolean value)
  {
    this.dataPrefs.setBoolean(key, value);
  }
  
  public final int getInt(String key)
  {
    return this.dataPrefs.getInt(key, 0);
  }
  
  public final void setInt(String key, int value)
  {
    this.dataPrefs.setInt(key, value);
  }
  
  public final long getLong(String key)
  {
    return this.dataPrefs.getLong(key, 0L);
  }
  
  public final float getFloat(String key)
  {
    return this.dataPrefs.getFloat(key, 0F);
  }
  
  public final void setFloat(String key, float value)
  {
    this.dataPrefs.setFloat(key, value);
  }
  
  public final void setLong(String key, long value)
  {
    this.dataPrefs.setLong(key, value);
  }
  
  public final boolean isGiftActive()
  {
    return this.dataPrefs.getBoolean("gift_active", false);
  }
  
  public final int getGiftIconType()
  {
    return this.dataPrefs.getInt("gift_icon_type", 0);
  }
  
  public final void setGiftIconType(int value)
  {
    this.dataPrefs.setInt("gift_icon_type", value);
  }
  
  public final String getIndexTrimVersion()
  {
    return this.dataPrefs.getString("index_trim_version", "");
  }
  
  public final void setIndexTrimVersion(String value)
  {
    this.dataPrefs.setString("index_trim_version", value);
  }
  
  public final void setFriendSkinListInfo(String value)
  {
    this.dataPrefs.setString("friend_skin_list_info", value);
  }
  
  public final void setFriendSkinListMark(String value)
  {
    this.dataPrefs.setString("friend_skin_list_mark", value);
  }
  
    /**
     * Holder idiom: the nested class is initialized on the first read of instance, and the JVM
     * runs class initialization only once, so the manager is built lazily and exactly once without
     * any synchronized code here.
     */
    private static final class SingletonHolder
    {
      public final static SettingsManager instance = new SettingsManager();
    }
}
