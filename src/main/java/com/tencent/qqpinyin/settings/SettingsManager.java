package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.dict.DictRegistry;
import com.tencent.qqpinyin.eggs.EasterEggManager;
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
 * Holds every input-method setting behind one instance, split over two stores. configPrefs keeps
 * user-facing options and dataPrefs keeps runtime state, counters and one-shot flags. Most keys
 * are string resources; the literal keys must keep their exact spelling or previously stored
 * values stop being read. Setters only call set*; a value is written out when the same method
 * calls commit() or hasPendingWrites, or when a later caller does.
 */
public final class SettingsManager
{
  private final int bufferSize = 1048576;
  ConfigPreferences configPrefs = null;
  ConfigPreferences dataPrefs = null;
  private Context context = QQPYInputMethodApplication.getContext();
  private boolean dictAdded = false;
  private boolean reloadPending = false;
  private boolean dirty = false;
  private DictRegistry dictManager = null;
  private float[] candidateFontScales = null;
  boolean pending = false;
  /**
   * Default symbol lists as JSON-style string arrays; the custom-symbol getters repeat these exact
   * literals as their defaults.
   */
  final String chineseSymbols = "[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\",\"@\"]";
  final String englishSymbols = "[\",\", \".\", \"?\", \"@\", \"'\", \"~\", \"!\", \"…\", \":\", \"/\"]";
  final String numberSymbols = "[\"/\", \"*\", \"+\",\"-\",  \"%\", \":\", \"=\", \",\", \"_\", \"#\"]";
  
  /**
   * The scales must be loaded here because getCandidateFontLevel sizes its default from
   * candidateFontScales without a null check.
   */
  private SettingsManager()
  {
    this.configPrefs = new ConfigPreferences(R.string.qqinput_config_shared_pref);
    this.dataPrefs = new ConfigPreferences(R.string.qqinput_data_shared_pref);
    loadCandidateSizes();
  }
  
  public static SettingsManager getInstance()
  {
    return SingletonHolder.instance;
  }
  
  /**
   * Returns the same instance as getInstance.
   */
  @Deprecated
  public static SettingsManager getLegacyInstance()
  {
    return SingletonHolder.instance;
  }
  
  /**
   * Delegates to saveConfig, which calls clear() on the config store; no commit is made here.
   */
  public final void flushConfig()
  {
    this.saveConfig();
  }
  
  /**
   * Each entry of the resource array is the scale for one font level, by index. A non-numeric
   * entry throws NumberFormatException, and this also runs from the constructor. Reloading also
   * resets dirty and dictAdded.
   */
  private void loadCandidateSizes()
  {
    String[] array = this.context.getResources().getStringArray(R.array.cand_size_array_value1);
    this.candidateFontScales = new float[array.length];
    
    for (int i = 0; i < array.length; i++)
    {
      this.candidateFontScales[i] = Float.parseFloat(array[i]);
    }
    
    this.dirty = false;
    this.dictAdded = false;
  }
  
  /**
   * Despite its name, this commits. Bit 0x1 selects the config store and bit 0x10 the data store,
   * so 0x11 (17) commits both, config first. A flag with neither bit set commits nothing and
   * returns false. The result is true if either commit returned true.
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
      // Non-short-circuit |= on booleans, so the data store is committed even when the config
      // commit already returned true.
      hasPendingChanges |= this.dataPrefs.commit();
    }
    
    return hasPendingChanges;
  }
  
  public final void forceCommitConfig() {
    this.configPrefs.reload(true);
  }
  
  /**
   * Categories are loaded exactly once here. initDictManager loads them when it creates the
   * registry; otherwise they are reloaded explicitly.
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
   * Commits both stores (0x11) before touching the dictionary registry, then mirrors the registry
   * into the cate keys only when it reports a change. The data store is committed at the end
   * either way.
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
      this.dataPrefs.setInt(this.context.getString(R.string.cate_total), totalDicts);
      
      for (int index = 0; index < totalDicts; index++)
      {
        // The cate<i>_*_key names, including the "_delabled_key" spelling, are shared with
        // loadDictCategories and cleanOldCateDicts. Rename them in all three places or stored
        // categories are lost.
        String titleKey = "cate" + String.valueOf(index) + "_title_key";
        String fileNameKey = "cate" + String.valueOf(index) + "_file_key";
        String enabledKey = "cate" + String.valueOf(index) + "_enabled_key";
        String disabledKey = "cate" + String.valueOf(index) + "_delabled_key";
        
        IMDict imDict = this.dictManager.getDict(index);
        // A null entry leaves that index's existing keys as they were, while cate_total still
        // counts the index.
        if (imDict != null)
        {
          this.dataPrefs.setString(titleKey, imDict.dictName);
          this.dataPrefs.setString(fileNameKey, imDict.fileName);
          this.dataPrefs.setBoolean(enabledKey, imDict.enabled);
          this.dataPrefs.setBoolean(disabledKey, imDict.delabled);
        }
      }
      
      this.dictManager.clearModified();
    }
    
    this.dataPrefs.commit();
  }
  
  public final void markPending()
  {
    this.pending = true;
  }
  
  public final void resetKeyboardState()
  {
    this.reloadPending = true;
  }
  
  public final void markDirty()
  {
    this.dirty = true;
  }
  
  public final void saveConfig()
  {
    this.configPrefs.clear();
  }
  
  public final void setHwFullOpen(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.hw_full_isopen_key), value);
  }
  
  public final boolean isHwFullOpen()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.hw_full_isopen_key), false);
  }
  
  /**
   * Writes the resource default as an explicit value rather than removing the key, so later
   * changes to the resource default do not reach users who have been reset.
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
  
  public final void commitData()
  {
    this.dataPrefs.clear();
  }
  
  public final void setSoftKeyboardSwitch(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.soft_keyboard_switch_key), value);
  }
  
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
   * The default comes from an int resource widened to long. initFuzzyAndShuangpin writes through
   * setFuzzySetting, so this key holds the migrated value.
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
  
  public final void setUseCloudPinyin(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_use_cloudpinyin_set_key), value);
  }
  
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
  
  public final int getHwStrokeColor()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.hw_stroke_color_key), 0);
  }
  
  public final void setHwStrokeColor(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.hw_stroke_color_key), value);
  }
  
  public final int getHwStrokeColorCached()
  {
    // Reads the stroke-color key from the data store, not the config store used by
    // getHwStrokeColor. -16777216 equals 0xFF000000, the same int as Color.BLACK.
    return this.dataPrefs.getInt(this.context.getString(R.string.hw_stroke_color_key), -16777216);
  }
  
  public final void setHwDefaultColor(int value)
  {
    this.dataPrefs.setInt(this.context.getString(R.string.hw_default_color_key), value);
  }
  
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
  
  public final int getHwSoVersion()
  {
    return this.dataPrefs.getInt("hw_so_version", 0);
  }
  
  /**
   * Takes no argument and always stores 2; the getter returns 0 until this has run.
   */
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
   * The "kayboard" spelling in these three keys must stay as is to keep reading stored values.
   * Each hide call commits immediately.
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
  
  public final void setOneHandAlpha(float f)
  {
    this.configPrefs.setFloat(this.context.getString(R.string.input_set_onehand_alpha_set_key), f);
  }
  
  public final float getOneHandAlpha()
  {
    return this.configPrefs.getFloat(this.context.getString(R.string.input_set_onehand_alpha_set_key), 0.7F);
  }
  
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
   * Commits right away and returns the argument unchanged.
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
  
  public final void setCloseKeyEaster(boolean value)
  {
    this.configPrefs.setBoolean("closeKeyEaster", value);
  }
  
  /**
   * True when the user turned it off or the manager disallows it. When the stored flag is true,
   * EasterEggManager is not consulted.
   */
  public final boolean isKeyEasterDisabled()
  {
    return this.configPrefs.getBoolean("closeKeyEaster", false) || !EasterEggManager.getInstance().isAllowed();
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
   * The default is the first entry of skin_id_array, parsed on every call. An empty array throws
   * ArrayIndexOutOfBoundsException and a non-numeric entry throws NumberFormatException.
   */
  public final long getSkinId()
  {
    String[] skin_ids = this.context.getResources().getStringArray(R.array.skin_id_array);
    return this.configPrefs.getLong(this.context.getString(R.string.skin_set_skin_id), Long.parseLong(skin_ids[0]));
  }
  
  /**
   * Same order as the resource array, so index 0 matches getSkinId's default.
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
  
  public final void setSkinId(long value)
  {
    this.configPrefs.setLong(this.context.getString(R.string.skin_set_skin_id), value);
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
  
  public final long getToolBarValueLong()
  {
    return this.configPrefs.getLong(this.context.getString(R.string.tool_bar_value_long_key), this.context.getResources().getInteger(R.integer.default_tool_bar_value));
  }
  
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
  
  public final int getUpdateFreq()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.about_input_check_update_freq_set_key), this.context.getResources().getInteger(R.integer.default_update_freq));
  }
  
  /**
   * The scale table depends on the candidate font. The default font uses the resource array; any
   * other font uses FontManager.scaleFactors. The stored level indexes either table directly.
   * SingletonHolder.instance is this same object.
   */
  public final float getCandidateFontScale()
  {
    float scale;
    
    if (!FontManager.defaultFontName.equals(SingletonHolder.instance.getCandFontFileName()))
    {
      int fontLevel = this.getCandidateFontLevel();
      scale = FontManager.scaleFactors[fontLevel];
    }
    else
    {
      int fontLevel = this.getCandidateFontLevel();
      scale = this.candidateFontScales[fontLevel];
    }
    
    return scale;
  }
  
  /**
   * Stores the raw scale first, then maps it to a level in steps of 0.05. For example, 1.0 gives
   * level 4, 1.12 gives 7, and anything above 1.15 gives 8; values below 0.85 give 0. A NaN fails
   * every comparison and leaves the level at 0.
   */
  public final void setCandidateFontScale(float f)
  {
    int fontLevel = 0;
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
    
    // The level is written only when the scale table exists. If the table has fewer than nine
    // entries, levels past its end are clamped to the last index.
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
   * Default is the middle entry: length / 2, so 9 entries give 4 and 8 give 4. This dereferences
   * candidateFontScales with no null check, which is why the constructor loads it.
   */
  public final int getCandidateFontLevel()
  {
    return this.configPrefs.getInt(this.context.getString(R.string.candidate_font_level_key), this.candidateFontScales.length / 2);
  }
  
  /**
   * Treats -100 as "middle" and clamps other out-of-range levels, then stores the scale for that
   * level so the level key and scale key agree. With nine entries, -100 becomes 4, -3 becomes 0
   * and 12 becomes 8.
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
    
    // This runs outside the null check and indexes with the clamped level. It relies on the
    // constructor having loaded candidateFontScales before any caller can reach the instance.
    if (!FontManager.defaultFontName.equals(SingletonHolder.instance.getCandFontFileName()))
    {
      this.configPrefs.setFloat(this.context.getString(R.string.candidate_font_scale_key), FontManager.scaleFactors[level]);
    }
    else
    {
      this.configPrefs.setFloat(this.context.getString(R.string.candidate_font_scale_key), this.candidateFontScales[level]);
    }
  }
  
  /**
   * Returns 0 when the scale table was never loaded.
   */
  public final int getCandidateFontLevelCount()
  {
    return this.candidateFontScales != null ? this.candidateFontScales.length : 0;
  }
  
  public final void setChineseCustomSymbol(String value)
  {
    this.configPrefs.setString(this.context.getString(R.string.chinese_custom_symbol_key), value);
  }
  
  public final String getChineseCustomSymbol()
  {
    // This default repeats the chineseSymbols literal above; change both together. The same holds
    // for the English and number getters below.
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
    // Defaults to null, unlike most string getters here, which default to "".
    return this.dataPrefs.getString("for_switch", null);
  }
  
  public final boolean isTipShowed(int tipId)
  {
    // One key per tip id: id 3 uses "IsTips3Showed". The setter commits right away.
    String key = "IsTips" + tipId + "Showed";
    return this.dataPrefs.getBoolean(key, false);
  }
  
  public final void setTipShown(int tipId, boolean isShowed)
  {
    String savedKey = "IsTips" + tipId + "Showed";
    this.dataPrefs.setBoolean(savedKey, isShowed);
    this.dataPrefs.commit();
  }
  
  public final int getVersionNotifyTimes(String versionString)
  {
    // Each version string has its own counter starting at 3. A null version gives the key
    // "VersionNotifyTimesnull".
    String savedKey = "VersionNotifyTimes" + versionString;
    return this.dataPrefs.getInt(savedKey, 3);
  }
  
  public final void setVersionNotifyTimes(int times, String versionString)
  {
    String savedKey = "VersionNotifyTimes" + versionString;
    this.dataPrefs.setInt(savedKey, times);
  }
  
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
  
  public final int getSoftVersionNo()
  {
    return this.dataPrefs.getInt("softVersionNo", 0);
  }
  
  /**
   * Returns "" when the platform cannot find this package.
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
  
  public final String getSoftVersionString()
  {
    return this.configPrefs.getString("softVersionString", "");
  }
  
  public final void setSoftVersionNo(int value)
  {
    this.dataPrefs.setInt("softVersionNo", value);
  }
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
	 * Returns true only on the call that creates the registry, and that call has already loaded
	 * the categories. Callers use false to know they must load them themselves.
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
	 * Drops the registry's extra dictionaries, then re-adds each stored category whose file still
	 * exists. Missing files are skipped silently but keep their keys and their place in
	 * cate_total. Absent enabled and delabled flags both default to true.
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
	 * dictAdded is set only when the registry reports that enabling succeeded; dirty is set in
	 * every case.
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
	 * Marks dirty even if the registry has no such dictionary.
	 */
	public final void removeDict(String dictId)
	{
		this.dirty = true;
		this.initDictManager();
		this.dictManager.removeDict(dictId);
	}
	
  /**
   * A skin id of 0 is ignored. Otherwise it also sets the setting_ischanged flag to false and
   * marks the manager dirty.
   */
  public final void setSkinIdIfChanged(long skinId)
  {
    if (skinId != 0L)
    {
      this.dirty = true;
      this.configPrefs.setLong(this.context.getString(R.string.skin_set_skin_id), skinId);
      this.configPrefs.setBoolean(this.context.getString(R.string.setting_ischanged_key), false);
    }
  }
  
	/**
	 * Resets only these two options to their resource defaults. The update frequency is reset only
	 * while it equals 3; other values are kept.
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
	 * New dictionaries are added with both enabled and delabled set to true, at the given index.
	 */
	public final boolean addDictFile(String dictFilePath, int dictIndex) {
		this.dirty = true;
		this.initDictManager();
		return this.dictManager.addDict(dictFilePath, true, true, dictIndex);
	}
	
  /**
   * Packs two ids into one int: the low 8 bits of each, method in bits 8 to 15 and version in bits
   * 0 to 7. Method 3 with version 2 gives 0x0302 = 770. Ids above 255 lose their high bits, so
   * 0x1FF is stored as 0xFF.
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
  
  public final boolean isDirectionKeyOn()
  {
    return this.configPrefs.getBoolean(this.context.getString(R.string.input_set_key_direction_key_set_key),
                        this.context.getResources().getBoolean(R.bool.is_direction_key_on));
  }
  /**
   * Same key as isDirectionKeyOn, but with a fixed default of true instead of the resource
   * default.
   */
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
  
  private void setSmileSet(boolean value)
  {
    this.configPrefs.setBoolean(this.context.getString(R.string.input_set_smile_set_key), value);
  }
  
  public final int getSmile9Shortcut()
  {
    int defaultValue = this.context.getResources().getInteger(R.integer.smile9_shortcut_type);
    return this.configPrefs.getInt(this.context.getString(R.string.input_set_smile9_set_key), defaultValue);
  }
  
  public final void setSmile9Shortcut(int type)
  {
    this.configPrefs.setInt(this.context.getString(R.string.input_set_smile9_set_key), type);
  }
  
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
  
  private void setSmileExpSearch26(int value)
  {
    this.configPrefs.setInt(this.context.getString(R.string.input_set_smile_exp_search_26_key), value);
  }
  
  public final boolean isExpSearch()
  {
    // Stored in the data store, unlike the other input_set options, which live in the config
    // store.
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
  
  public final int getOneHandPortX()
  {
    // Integer.MIN_VALUE is returned until a position is stored, which keeps "never set" distinct
    // from a real coordinate of 0. The icon Y getters default to 0 instead.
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
   * Always stores voice_area2. It mirrors the value into "voice_area" only for values up to 2, so
   * setting 3 leaves "voice_area" at its last value of 2 or less.
   */
  public final void setVoiceArea2(int voice_area2)
  {
    this.configPrefs.setInt("voice_area2", voice_area2);
    if (voice_area2 <= 2)
    {
      this.configPrefs.setInt("voice_area", voice_area2);
    }
  }
  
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
   * A stored 3 is rewritten as 2 on read. The rewrite is not committed, so it sticks only if
   * something commits the config store later. Default is 1.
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
    // Default is 1024 * 1024 * 26.34 = 27,619,491.84, stored as a float.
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
  
  public final void setRecommendVersion(Long recommend_version)
  {
    this.dataPrefs.setLong("recommend_version", recommend_version);
  }
  
  public final long getRecommendVersion()
  {
    return this.dataPrefs.getLong("recommend_version", -1);
  }
  
  public final void markBoardIconNotNew()
  {
    this.dataPrefs.setInt("board_icon_isnew", 0);
  }
  
  public final void clearBoardIconNew(int index)
  {
    // One key per index: index 2 uses "board_icon_isnew_2". Unset indexes read as 1, and clearing
    // commits right away.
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
  
  public final String getGiftContent() {
	  return dataPrefs.getString("gift_content", "{result=2}");
  }
  
  /**
   * Both gift keys are removed first, so null or empty content clears them and nothing is stored
   * in their place. The result is committed right away.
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
   * Clears the content, version, click count and board name together, then stores non-empty
   * content. Unlike setGiftContent, this does not commit.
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
   * Returns null when nothing is stored or when decoding or deserializing fails. Changing User's
   * serialized form in an incompatible way makes older stored values come back as null rather than
   * throwing.
   */
  public final User getUserInfo()
  {
    String instr = this.dataPrefs.getString("UserInfo", "");
    User user = null;

    // TextUtils.isEmpty also treats null as empty, so the null check adds no separate case.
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
   * Per-device key. The Default variants below use the bare key, which is a separate value.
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
          
          // Takes the base file name between the last "/" and the last ".": "/x/y/foo.qpyd" gives
          // "foo". A path with no "." after its last "/", including an empty path, throws here.
          // The catch below then skips that index with its keys left in place and continues with
          // the next.
          String filename = imePath.substring(imePath.lastIndexOf("/") + 1, imePath.lastIndexOf("."));
          removeDict(filename);
          FileUtils.deleteFile(imePath, false);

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
        String sogouDir = DeviceInfoReporter.getScelCellPath();
        File dir = new File(sogouDir);
        File[] files = null;
        // listFiles returns null when the path is not a readable directory. The resulting
        // NullPointerException is caught, so no .qpyd file is removed but cate_total is still
        // reset.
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
           
      // This is not committed here. removeDict above has also set dirty.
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
  
  public final void markThirdRecommandUpdate() {
	  dataPrefs.setBoolean("IsThirdRecommandUpdate", true);
  }
  
  public final boolean isThirdRecommandNew() {
	return dataPrefs.getBoolean("IsThirdRecommandNew", false); 
  }

  public final void setThirdRecommandNew(boolean update) {
	  dataPrefs.setBoolean("IsThirdRecommandNew", update);
  }
  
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

  public final boolean isPermitted(String permitName) {
	  // Absent entries read as permitted (true).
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
   * One-shot read. The stored list is removed and the data store committed (16 is 0x10), so a
   * second call returns an empty list. When paths were stored, the result comes from Arrays.asList
   * and is fixed-size, so callers cannot add or remove entries.
   */
  public final List<String> getPreviewPaths()
  {
      List<String> previewPaths = new ArrayList<String>();
      String paths = this.dataPrefs.getString("previewPath", "");

      if (!TextUtils.isEmpty(paths))
      {
          this.dataPrefs.remove("previewPath");
          this.hasPendingWrites(16);
          
          // Entries were joined with ",", so a path that itself contains a comma comes back split
          // into pieces.
          String[] split = paths.split(",");
          if (split != null && split.length > 0)
          {
        	  previewPaths = Arrays.asList(split);
          }
      }
      return previewPaths;
  }

  /**
   * A null or empty list leaves the previous value in place. For example, ["a", "b"] is stored as
   * "a,b". No commit is made here.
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
  
  public final void resetToolbarMainColor()
  {
      // Integer.MIN_VALUE is the value written on reset; it is committed at once.
      dataPrefs.setInt("toolbar_main_color", Integer.MIN_VALUE);
      dataPrefs.commit();
  }
  
  /**
   * Migrates fuzzy and shuangpin settings from the older keys to the keys the getters read. It
   * reads only the old keys and never removes them, so running it again gives the same result
   * until those keys change.
   */
  public final void initFuzzyAndShuangpin() {
	    long fuzzy = configPrefs.getLong(
	        context.getString(R.string.fuzzy_setting_key),
	        context.getResources().getInteger(R.integer.default_fuzzy));
	    // The old bit order is regrouped. Old bits 8, 16 and 32 go to positions 0 to 2, position 3
	    // is always false, and old bits 1, 2, 4 and 64 to 1024 go to positions 4 to 11. For
	    // example, old value 9 (8|1) sets positions 0 and 4.
	    long[] flags = new long[] { 8L, 16L, 32L, 1L, 2L, 4L, 64L, 128L, 256L, 512L, 1024L };
	    boolean[] booleanValues = new boolean[flags.length];
	    for (int i = 0; i < flags.length; ++i) {
	      if ((fuzzy & flags[i]) != 0) {
	        booleanValues[i] = true;
	      } else {
	        booleanValues[i] = false;
	      }
	    }
	    boolean[] bitmask = new boolean[]{booleanValues[0], booleanValues[1], booleanValues[2], false, booleanValues[3], booleanValues[4], booleanValues[5], booleanValues[6], booleanValues[7], booleanValues[8], booleanValues[9], booleanValues[10]};
	    // How the boolean array maps to bit positions is decided by FlagBits.packLongFlags; the
	    // array order above must match what it expects.
	    fuzzy = FlagBits.packLongFlags(bitmask);
	    this.setFuzzySetting(fuzzy);

	    int index = configPrefs.getInt(
	        context.getString(R.string.input_set_shuangpin_set_key) ,
	        context.getResources().getInteger(R.integer.default_shuangpin_method_id));
	    // Remaps old scheme ids 1, 2, 3, 4, 5, 6 to 6, 7, 5, 9, 4, 8. Any other stored value,
	    // including the resource default if it is outside 1 to 6, becomes 6.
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
	    // Neither migrated value is committed here; a later commit of the config store is needed
	    // to write them out.
	    this.setShuangpinMethod(index);
	  }

	  /**
	   * 初始化9键表情搜索和快捷
	   */
	  public final void initSmileSetting() {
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
	    // -1 marks that the old 26-key value was never stored; only a stored value is copied.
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
	    Integer value = (Integer) this.configPrefs.getObject("onehand_alpha_set_key");
	    if (value != null) {
	      // 旧值按十分之一换算，最小取2
	      value = value < 2 ? 2 : value;
	      this.setOneHandAlpha(value / 10.0f);
	    }
	    Float width = (Float) this.configPrefs.getObject("onehand_width_resize");
	    if (width != null) {
	      // Portrait width is floored at 0.62; height and positions are copied unchanged.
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
	  
	  public final void resetSwitchSkinId()
	  {
	  	// -1 matches the getter's default, so after a reset the value reads the same as never set.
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
    	  // 16 is 0x10, so only the data store is committed.
    	  this.hasPendingWrites(16);
      }
      public final boolean isShowSkinFriendLooking()
      {
    	  return this.dataPrefs.getBoolean("IsShowSkinFriendLooking", false);
      }
      /**
       * Only increases the stored count. For example, with 3 stored, passing 2 is ignored. A
       * change is committed at once.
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
       * Reads the count and resets it to 0, committing only when it was non-zero, so each positive
       * count is returned once.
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
  
    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation happen once even across threads. The context field is read at that
     * moment, so the application context must already be set.
     */
    private static final class SingletonHolder
    {
      public final static SettingsManager instance = new SettingsManager();
    }
}
