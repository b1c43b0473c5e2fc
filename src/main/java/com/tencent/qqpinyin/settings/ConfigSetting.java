/*
 * Keeps the input method's persistent settings in one process-wide instance that wraps two
 * ConfigPreferences stores, one for user options and one for runtime data, plus the category
 * dictionary list that CateDictManager holds in memory. Construction opens both stores and runs
 * initConfig, which rebuilds the dictionary list from the stored cate entries and loads the
 * candidate font scale table that the font-level methods index. Getters read a key with a resource
 * or literal default, and setters stage values that reach storage through commit,
 * writeCateDictConfig or writeBack. writeBack commits both stores, saves the dictionary list and,
 * when mIsChanged is set, broadcasts a config_change intent and then clears the change flags.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.dict.CateDictManager;
import com.tencent.qqpinyin.dict.DictManager;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.util.Base64;
import com.tencent.qqpinyin.util.TeaCipher;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.UUID;
import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;
import com.tencent.qqpinyin.crash.DebugLogger;

/**
 * Holds all settings for the process in two ConfigPreferences stores. mConfigSharedPref keeps
 * user-facing options; mDataSharedPref keeps runtime state, counters and the category dictionary
 * list. Most setters only put a value; commit and writeBack write the stores out, and the few
 * setters that commit on their own are marked below.
 */
public class ConfigSetting
{
  /**
   * Sentinel level accepted by setCandidateFontLevel and setCandidateFontLevelConfig, meaning the
   * middle of the scale table: with 9 scales it becomes 9 / 2 = 4.
   */
  public static final int CANDFONTDEF = -100;
  /**
   * Bit 0x10 of the mask passed to commit and forceReloadConfig; it selects mDataSharedPref.
   */
  public static final int CONFIG_TYPE_DATA = 16;
  /**
   * Bit 0x1 of the same mask, selecting mConfigSharedPref; writeBack passes 17, which sets both
   * bits.
   */
  public static final int CONFIG_TYPE_USER = 1;
  /**
   * Names the key used by getIsNeedFirstMerge and setIsNeedFirstMerge, though those methods spell
   * the same literal out instead of using this constant.
   */
  private static final String PRE_IS_NEED_FIRST_MERGE = "is_need_first_merge";
  /**
   * Data-store key for the user id; getUserId, setUserId and removeUserId write the same literal
   * directly rather than reading this constant.
   */
  private static final String PRE_USER_ID = "for_switch";
  /**
   * Single shared instance, created by the first getInstance call and handed to every later
   * caller.
   */
  private static ConfigSetting mInstance = null;
  /**
   * isAbleToUpdate compares against the literal 1048576 rather than this field, so changing the
   * field alone leaves the monthly limit as it is.
   */
  private final int MAX_UPDATE_SIZE = 1048576;
  /**
   * Store for user-facing options, selected by mask bit 0x1 in commit and forceReloadConfig and
   * wiped by clearSetting and loadDefaultSetting.
   */
  ConfigPreferences mConfigSharedPref = null;
  /**
   * Store for runtime data such as timestamps, counters, account strings and the cate dictionary
   * entries; selected by mask bit 0x10.
   */
  ConfigPreferences mDataSharedPref = null;
  /**
   * Application context captured when the instance is built; every resource lookup, every
   * resource-named key and the writeBack broadcast go through it.
   */
  private Context mContext = QQPYInputMethodApplication.getApplictionContext();
  /**
   * Sent as the backgroundChanged extra by writeBack, which then resets it to false; nothing in
   * this class sets it to true except setIsChangeSkinBgPic.
   */
  private boolean mIsChangeSkinBgPic = false;
  /**
   * Set by dictionary edits, writeSkinStyle and changeUserSetting; writeBack broadcasts only while
   * it is true, and initConfig clears it.
   */
  private boolean mIsChanged = false;
  private CateDictManager mCateDictManager = null;
  private DictManager mDictManager = null;
  /**
   * Set when CateDictManager.setEnable reports true; sent as the needRestart extra and reset after
   * the broadcast or by initConfig.
   */
  private boolean mNeedRestart = false;
  /**
   * Candidate font scales parsed from R.array.default_candidate_font; null until
   * initDataSharedPref runs, and its length bounds every font level stored by the setters.
   */
  private float[] valueCandFont = null;
  /**
   * Default symbol lists in the bracketed, quoted form that getChineseSymbols, getEnglishSymbols
   * and getNumberSymbols return when nothing is stored; those getters repeat the same literals
   * rather than reading these fields.
   */
  final String sDefaultChineseSymbols = "[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\",\"@\"]";
  final String sDefaultEnglishSymbols = "[\",\", \".\", \"?\", \"@\", \"'\", \"~\", \"!\", \"…\", \":\", \"/\"]";
  final String sDefaultNumberSymbols = "[\"/\", \"*\", \"+\",\"-\",  \"%\", \":\", \"=\", \",\", \"_\", \"#\"]";

  /**
   * Private so instances come only from getInstance. The managers and both stores are assigned
   * before initConfig because initDataSharedPref uses all of them.
   */
  private ConfigSetting()
  {
      mDictManager = DictManager.getInstance(this.mContext);
      this.mCateDictManager = CateDictManager.getInstance(this.mContext);
      this.mConfigSharedPref = new ConfigPreferences(R.string.route_pref);
      this.mDataSharedPref = new ConfigPreferences(R.string.route_data);
      initConfig();
  }

  /**
   * Lazily builds the instance on the first call; that first call also runs initConfig, so it
   * reads the data store and rebuilds the dictionary list before returning.
   */
  public static ConfigSetting getInstance()
  {
    if (mInstance == null)
      mInstance = new ConfigSetting();
    return mInstance;
  }

  /**
   * The context argument is ignored; the instance uses the application context captured in its
   * field.
   */
  public static ConfigSetting getInstance(Context paramContext)
  {
    return getInstance();
  }

  // Pads with '0' or truncates so the key is exactly 16 characters long.
  private String getValidDeviceId(String paramString)
  {
    // Example: a 10-character id gets six '0' characters appended, and a 20-character id keeps its
    // first 16. The result's bytes serve as the cipher key in the sign getter and setter.
    int i = paramString.length();
    String str = paramString;
    if (i < 16)
    {
      for (int j = 0; j < 16 - i; j++)
        str = str + "0";
    }
    else if (i > 16)
    {
      str = paramString.substring(0, 16);
    }
    return str;
  }

  /**
   * Rebuilds CateDictManager's list from scratch: engine dictionaries first, then the resource
   * defaults, then stored downloads still present on disk; finally stages push_delta and loads the
   * font scale table.
   */
  private void initDataSharedPref()
  {
      this.mDictManager.createEngineNeedDict();
      this.mCateDictManager.clear();
      int i = this.mContext.getResources().getInteger(R.integer.default_dict_num);
      // Default entries take indices 0 up to default_dict_num - 1; the first passes true as the
      // third add argument and 3 as the fourth, the rest pass false and 2.
      for (int j = 0; j < i; j++)
          this.mCateDictManager.add(this.mCateDictManager.getDefaultDictFileName(j), true, j == 0, j == 0 ? 3 : 2);
      // Stored count written by writeCateDictConfig. The loop starts at the default count, so
      // stored entries at default indices are not read back; the resource defaults above stand in
      // for them.
      int k = this.mDataSharedPref.getInt(this.mContext.getString(R.string.pref_cate_dict_num), 0);
      for (int l = i; l < k; l++)
      {
          String fileKey = "cate" + String.valueOf(l) + "_file_key";
          String enabledKey = "cate" + String.valueOf(l) + "_enabled_key";
          String delabledKey = "cate" + String.valueOf(l) + "_delabled_key";
          boolean enabled = this.mDataSharedPref.getBoolean(enabledKey, true);
          boolean delable = this.mDataSharedPref.getBoolean(delabledKey, true);
          String fileName = this.mDataSharedPref.getString(fileKey, "");
          // An entry whose file no longer exists is skipped, so the rebuilt list can be shorter
          // than the stored count. Restored entries pass their stored flags and 1 as the fourth
          // argument.
          if (new File(fileName).exists())
              this.mCateDictManager.add(fileName, enabled, delable, 1);
      }
    // Staged on every initialisation, replacing whatever value the data store held under
    // push_delta.
    setDataSharedPrefValue("push_delta", String.valueOf(172800000));
    // Each array entry must parse as a float; a malformed entry throws NumberFormatException out
    // of initConfig and so out of the constructor.
    String[] arrayOfString = this.mContext.getResources().getStringArray(R.array.default_candidate_font);
    this.valueCandFont = new float[arrayOfString.length];
    for (int j = 0; j < arrayOfString.length; j++)
      this.valueCandFont[j] = Float.parseFloat(arrayOfString[j]);
  }

  /**
   * Clamps a level into the table's index range before storing it. With 9 scales: -100 becomes 4,
   * -3 becomes 0 and 12 becomes 8. Nothing is stored while the table is null.
   */
  private void setCandidateFontLevelConfig(int paramInt)
  {
    if (this.valueCandFont == null)
      return;
    if (paramInt == -100)
      paramInt = this.valueCandFont.length / 2;
    else if (paramInt < 0)
      paramInt = 0;
    else if (paramInt >= this.valueCandFont.length)
      paramInt = -1 + this.valueCandFont.length;
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_cand_font_level), paramInt);
  }

  /**
   * Maps a font scale to a level from 0 to 8 in bands 0.05 wide, each band closed at its upper
   * end.
   */
  private int gethResize(float paramFloat)
  {
    int i = 0;
    // Anything below 0.85 returns level 0 here, including 0.8 itself, so the band checks below
    // only see 0.85 and up.
    if ((paramFloat <= 0.8F) || ((paramFloat >= 0.8F) && (paramFloat < 0.85F)))
      return i;
    // Examples: 0.85 gives 1, 0.92 gives 3, 1.0 gives 4, 1.18 gives 8 and 1.3 gives 8, since the
    // last two branches both yield 8.
    if ((paramFloat > 0.8F) && (paramFloat <= 0.85F))
      i = 1;
    else if ((paramFloat > 0.85F) && (paramFloat <= 0.9F))
      i = 2;
    else if ((paramFloat > 0.9F) && (paramFloat <= 0.95F))
      i = 3;
    else if ((paramFloat > 0.95F) && (paramFloat <= 1.0F))
      i = 4;
    else if ((paramFloat > 1.0F) && (paramFloat <= 1.05F))
      i = 5;
    else if ((paramFloat > 1.05F) && (paramFloat <= 1.1F))
      i = 6;
    else if ((paramFloat > 1.1F) && (paramFloat <= 1.15F))
      i = 7;
    else if ((paramFloat > 1.15F) && (paramFloat <= 1.2F))
      i = 8;
    else if (paramFloat > 1.2F)
      i = 8;
    return i;
  }

  public boolean IsThirdRecommandUpdate()
  {
    // Data-store flag with default false; setThirdRecommandUpdate writes it.
    return this.mDataSharedPref.getBoolean("IsThirdRecommandUpdate", false);
  }

  public boolean IsYanRecommandUpdate()
  {
    // Data-store flag with default false; setYanRecommandUpdate writes it.
    return this.mDataSharedPref.getBoolean("IsYanRecommandUpdate", false);
  }

  /**
   * Marks the settings changed so the next writeBack broadcasts. The manager's result is returned,
   * and the list reaches storage only when writeCateDictConfig sees the manager flagged as
   * changed.
   */
  public boolean addCateLib(String paramString, boolean paramBoolean1, boolean paramBoolean2, int paramInt)
  {
    this.mIsChanged = true;
    return this.mCateDictManager.add(paramString, paramBoolean1, paramBoolean2, paramInt);
  }

  /**
   * Restores the Wubi extend option and the traditional/simplified setting from resource defaults,
   * and replaces the update frequency with a resource value only when it currently equals 3.
   * Values are staged only; setIsChanged makes the next writeBack broadcast.
   */
  public void changeUserSetting()
  {
    setWubiEnableExtendOn(this.mContext.getResources().getBoolean(2131427358));
    setTradSimpConf(this.mContext.getResources().getInteger(2131492865));
    if (getUpdateFrequence() == 3)
      setUpdateFrequence(this.mContext.getResources().getInteger(2131492883));
    setIsChanged(true);
  }

  public void clearDataSharePref()
  {
    // Only the data store is cleared; the dictionary list already held by CateDictManager, the
    // font table and the in-memory flags stay as they are.
    this.mDataSharedPref.clear();
  }

  // Removes the downloaded category dictionaries beyond the two defaults and their stored entries.
  public void clearOldCateDictFiles()
  {
    // Stored entry count; indices 0 and 1 are left alone, so a count of 2 or less means there is
    // nothing to remove.
    int i = this.mDataSharedPref.getInt(this.mContext.getString(R.string.pref_cate_dict_num), 0);
    if (i <= 2)
      return;
    for (int j = 2; j < i; j++)
    {
      try
      {
        String fileKey = "cate" + String.valueOf(j) + "_file_key";
        String filePath = this.mDataSharedPref.getString(fileKey, "");
        String titleKey = "cate" + String.valueOf(j) + "_title_key";
        String enabledKey = "cate" + String.valueOf(j) + "_enabled_key";
        String delabledKey = "cate" + String.valueOf(j) + "_delabled_key";
        // Passes the bare file name: for a stored path ending in /dict/foo.qpyd the name is foo. A
        // path with no dot, or an empty one, throws in substring; the catch prints it and that
        // entry's keys stay in the store.
        deleteCateLib(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
        QFile.removeAllFilesFromFolderForHuawei(filePath, false);
        // Drops all four keys of the index; the stored count is rewritten after the folder sweep
        // below.
        this.mDataSharedPref.remove(fileKey);
        this.mDataSharedPref.remove(titleKey);
        this.mDataSharedPref.remove(enabledKey);
        this.mDataSharedPref.remove(delabledKey);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    try
    {
      // Second pass deletes each .qpyd file directly inside the folder under QSDCard.getPath(). If
      // listFiles returns null because the folder is missing, the resulting NullPointerException
      // is caught and printed.
      String str = QSDCard.getPath() + "/tencent/QQInput";
      File[] arrayOfFile = new File(str).listFiles();
      for (int k = 0; k < arrayOfFile.length; k++)
      {
        File localFile = arrayOfFile[k];
        if (localFile.getName().endsWith(".qpyd"))
          localFile.delete();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Resets the count to the two kept entries; the value is staged here, not committed.
    this.mDataSharedPref.setInt(this.mContext.getString(R.string.pref_cate_dict_num), 2);
  }

  public void clearSetting()
  {
    this.mConfigSharedPref.clear();
  }

  public void clearSpecConfigSetting()
  {
    // Restores both switch-keyboard-open options to their resource defaults and commits the config
    // store at once, unlike most setters here.
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_soft_switch_keyboard_open), this.mContext.getResources().getInteger(R.integer.default_soft_switch_keyboard_open));
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_hard_switch_keyboard_open), this.mContext.getResources().getInteger(R.integer.default_hardware_switch_keyboard_open));
    this.mConfigSharedPref.commit();
  }

  /**
   * Commits the stores whose bits are set in the mask: 1 commits config, 16 commits data, 17 both,
   * and 0 neither, returning false. The result is true when either commit returned true.
   */
  public boolean commit(int paramInt)
  {
    boolean configCommitted = false;
    if ((paramInt & 0x1) != 0)
      configCommitted = this.mConfigSharedPref.commit();
    boolean dataCommitted = false;
    if ((paramInt & 0x10) != 0)
      dataCommitted = this.mDataSharedPref.commit();
    // Both commits have already run, so the non-short-circuit OR only combines their results.
    return configCommitted | dataCommitted;
  }

  public void configReload()
  {
    // Rebuilds the dictionary list from what is stored and clears mIsChanged and mNeedRestart, so
    // dictionary edits not yet saved by writeCateDictConfig are replaced by the stored list.
    initConfig();
  }

  public void deleteCateLib(String paramString)
  {
    this.mIsChanged = true;
    this.mCateDictManager.remove(paramString);
  }

  /**
   * Same mask bits as commit: 1 reloads the config store and 16 the data store; other bits are
   * ignored.
   */
  public void forceReloadConfig(int paramInt)
  {
    if ((paramInt & 0x1) != 0)
      this.mConfigSharedPref.reload(true);
    if ((paramInt & 0x10) != 0)
      this.mDataSharedPref.reload(true);
  }

  public int getActionReportData()
  {
    // Data-store counters with default 0; the matching setters stage values without committing.
    return this.mDataSharedPref.getInt("ActionReportData", 0);
  }

  public int getActionReportTime()
  {
    return this.mDataSharedPref.getInt("ActionReportTime", 0);
  }

  public String getActionSTGT()
  {
    // Data-store string with an empty default when nothing is stored.
    return this.mDataSharedPref.getString("ActionSTGT", "");
  }

  public String getActionSign()
  {
    return this.mDataSharedPref.getString("ActionSign", "");
  }

  public String getActionUIN()
  {
    return this.mDataSharedPref.getString("ActionUIN", "");
  }

  public int getActionUseTime()
  {
    return this.mDataSharedPref.getInt("ActionUseTime", 0);
  }

  public int getAdjustLocationLeft()
  {
    // Left and right offsets both default to 0 until a value is stored.
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_adjust_location_left), 0);
  }

  public int getAdjustLocationRight()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_adjust_location_right), 0);
  }

  public float getAdjustWidthResize()
  {
    // Defaults to 1.0, the unscaled width, until a resize factor is stored.
    return this.mConfigSharedPref.getFloat(this.mContext.getString(R.string.pref_adjust_width_resize), 1.0F);
  }

  /**
   * Collects the file name of each dictionary in CateDictManager's order into a buffer of
   * max_dict_num slots, then copies the filled part out; returns null, not an empty array, when
   * the list is empty.
   */
  public String[] getAllCateDictName()
  {
    int j;
    int i = getDictNum();
    String[] arrayOfString1 = new String[this.mContext.getResources().getInteger(R.integer.max_dict_num)];
    j = 0;
    for (int k = 0; ; k++)
    {
      if (k >= i)
      {
        String[] arrayOfString2;
        if (j <= 0)
          arrayOfString2 = null;
        else
          arrayOfString2 = new String[j];
        for (int l = 0; l < j; l++)
          arrayOfString2[l] = arrayOfString1[l];
        return arrayOfString2;
      }
      arrayOfString1[j] = getDictInfo(k).fileName;
        j++;
    }
  }

  public boolean getAssnSpaceSel()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_assn_space_sel), this.mContext.getResources().getBoolean(2131427339));
  }

  public boolean getAutoAddSpace()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_auto_add_space), this.mContext.getResources().getBoolean(R.bool.default_auto_add_space));
  }

  public boolean getAutoCapitcalUpper()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_auto_capital), this.mContext.getResources().getBoolean(R.bool.default_auto_capital));
  }

  public boolean getAutoSyncDictEnabled()
  {
    // Data-store flag that defaults to true, so automatic sync is on until turned off.
    return this.mDataSharedPref.getBoolean("AutoSyncUserDict", true);
  }

  public boolean getBallonHint()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_ballon_hint), this.mContext.getResources().getBoolean(R.bool.default_ballon_hint));
  }

  public int getBoardIconHaveNewTips()
  {
    // Stored as an int rather than a boolean; 0 until set.
    return this.mDataSharedPref.getInt("board_icon_isnew", 0);
  }

  public String getCandFont()
  {
    // Defaults to FontManager.defaultFontName; getCandidateFontScale and setCandidateFontLevel
    // compare against that name to pick a scale table.
    return this.mConfigSharedPref.getString(this.mContext.getString(R.string.pref_cand_font), FontManager.defaultFontName);
  }

  public int getCandidateFontLevel()
  {
    // Default is the middle index of the scale table. valueCandFont must already be loaded, which
    // the constructor ensures through initConfig.
    int i = this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_cand_font_level), this.valueCandFont.length / 2);
    return i;
  }

  /**
   * A non-default candidate font takes its scale from FontManager's fontSizes and the default font
   * from valueCandFont; both are indexed by the same stored level, which was clamped against
   * valueCandFont's length.
   */
  public float getCandidateFontScale()
  {
    float scale;
    if (!FontManager.defaultFontName.equals(getInstance().getCandFont()))
      scale = FontManager.getInstance().fontSizes[getCandidateFontLevel()];
    else
      scale = this.valueCandFont[getCandidateFontLevel()];
    return scale;
  }

  public int getCandidateFontValueArrayLength()
  {
    // Returns 0 before the table is loaded rather than throwing.
    int i;
    if (this.valueCandFont != null)
      i = this.valueCandFont.length;
    else
      i = 0;
    return i;
  }

  public boolean getChineseAssn()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_chinese_assn), this.mContext.getResources().getBoolean(R.bool.default_chinese_assn));
  }

  public String getChineseSymbols()
  {
    return this.mConfigSharedPref.getString(this.mContext.getString(R.string.pref_chinese_symbol), "[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\",\"@\"]");
  }

  public int getCloudPinyinConf()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_hyb), this.mContext.getResources().getInteger(R.integer.default_cloud_pinyin));
  }

  public String getCombinedDictFileMd5()
  {
    // Checksum string for the combined dictionary; empty until setCombinedDictFileMd5 stages one.
    return this.mDataSharedPref.getString("combineddict", "");
  }

  public String getCombinedDictFileUpdateTime()
  {
    return this.mDataSharedPref.getString("combinedupdatetime", "");
  }

  public boolean getComposePenHint()
  {
    // Config-store flag under a literal key, true until a value is stored.
    return this.mConfigSharedPref.getBoolean("ComposePenHint", true);
  }

  public String getContactUpdateTime()
  {
    // Defaults to the same resource date string that getHotWordUpdateTime uses.
    return this.mConfigSharedPref.getString("ContactUpdateTime", this.mContext.getString(R.string.default_user_dict_date));
  }

  public String getDaBaiGouDate()
  {
    return this.mConfigSharedPref.getString("DaBaiGouDate", "");
  }

  public long getDaBaiGouFailedTime()
  {
    // Reads the LastSyncUserDictTime key with no suffix, the same key getLastSyncUserDictTime
    // builds when its argument is an empty string.
    return this.mDataSharedPref.getLong("LastSyncUserDictTime", 0L);
  }

  public int getDataSharedPrefIntValue(String paramString)
  {
    // Generic data-store read by a caller-supplied key, returning 0 when the key is absent.
    return this.mDataSharedPref.getInt(paramString, 0);
  }

  public String getDataSharedPrefValue(String paramString)
  {
    // Generic data-store read by a caller-supplied key, returning an empty string when the key is
    // absent.
    return this.mDataSharedPref.getString(paramString, "");
  }

  public long[] getDefaultSkinStyle()
  {
    // Parses each resource entry as a long; a malformed entry makes Long.parseLong throw
    // NumberFormatException.
    String[] arrayOfString = this.mContext.getResources().getStringArray(R.array.default_skin_style);
    long[] arrayOfLong = new long[arrayOfString.length];
    for (int i = 0; i < arrayOfString.length; i++)
      arrayOfLong[i] = Long.parseLong(arrayOfString[i]);
    return arrayOfLong;
  }

  public String getDictIndexVersion()
  {
    return this.mDataSharedPref.getString("dictIndexVersion", "");
  }

  public IMDict getDictInfo(int paramInt)
  {
    // Index is a position in CateDictManager's current list, the same order writeCateDictConfig
    // uses for the cate keys.
    return this.mCateDictManager.get(paramInt);
  }

  public int getDictNotifyVersion()
  {
    return this.mDataSharedPref.getInt("DictNotifyVersion", 0);
  }

  public int getDictNum()
  {
    // Counts the in-memory list, which can differ from the stored count until writeCateDictConfig
    // runs.
    return this.mCateDictManager.size();
  }

  public boolean getDigitClearCheck()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_digit_clear_check), this.mContext.getResources().getBoolean(R.bool.default_digit_clear_check));
  }

  public boolean getDigitTagHint()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_digit_tag_hint), this.mContext.getResources().getBoolean(R.bool.default_digit_tag_hint));
  }

  public boolean getDirectionKeyCheck()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_direction_key_check), this.mContext.getResources().getBoolean(R.bool.default_direction_key_check));
  }

  public int getEasterVersion()
  {
    // Returns -1 when no version has been stored, distinct from any stored version 0.
    return this.mDataSharedPref.getInt("easter_version", -1);
  }

  public boolean getEnAssociation()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_en_association), this.mContext.getResources().getBoolean(2131427366));
  }

  /**
   * Like getAllCateDictName but keeps only non-null, enabled entries. The k < length test stops
   * writing once the index reaches the buffer size, and null is returned when none are enabled.
   */
  public String[] getEnabledCateDict()
  {
    int j;
    int i = getDictNum();
    String[] fileNames = new String[this.mContext.getResources().getInteger(R.integer.max_dict_num)];
    j = 0;
    for (int k = 0; ; k++)
    {
      if (k >= i)
      {
        String[] result;
        if (j <= 0)
          result = null;
        else
          result = new String[j];
        for (int l = 0; l < j; l++)
          result[l] = fileNames[l];
        return result;
      }
      IMDict localIMDict = getDictInfo(k);
      if ((localIMDict != null) && (localIMDict.enabled) && (k < fileNames.length))
      {
        fileNames[j] = localIMDict.fileName;
        j++;
      }
    }
  }

  public int getEngKeyboardMode()
  {
    // Defaults to 237 when no mode has been stored.
    return this.mDataSharedPref.getInt("EngKeyboardMode", 237);
  }

  public String getEnglishSymbols()
  {
    return this.mConfigSharedPref.getString(this.mContext.getString(R.string.pref_english_symbol), "[\",\", \".\", \"?\", \"@\", \"'\", \"~\", \"!\", \"…\", \":\", \"/\"]");
  }

  public String getEventBoardName()
  {
    // Defaults to a fixed Chinese label when no board name has been stored.
    return this.mDataSharedPref.getString("event_board_name", "活动");
  }

  public boolean getEventHaveNewTips()
  {
    return this.mDataSharedPref.getBoolean("event_have_new", false);
  }

  public boolean getExitSettingDirect()
  {
    return this.mDataSharedPref.getBoolean("exit_setting_direct", false);
  }

  public String getExpCheckNewTime()
  {
    return this.mDataSharedPref.getString("exp_server_time", "");
  }

  public int getExpCurrentBoardID()
  {
    return this.mDataSharedPref.getInt("setCurrentExpressBoardID", 0);
  }

  public boolean getExpIsHaveNew()
  {
    // Defaults to true, so the new-item flag is set until cleared.
    return this.mDataSharedPref.getBoolean("exp_is_have_new", true);
  }

  public String getExpPkgChooseID()
  {
    // Stored as a string; "-2" is returned until a tab is chosen.
    return this.mConfigSharedPref.getString("exp_tab_choose_id", "-2");
  }

  public String getFaceFilePath()
  {
    return this.mDataSharedPref.getString("facefilepath", "");
  }

  public String getFaceImageUrl()
  {
    return this.mDataSharedPref.getString("faceimageurl", "");
  }

  public boolean getForceSyncCnUserDict()
  {
    return this.mConfigSharedPref.getBoolean("ForceSyncCnUserDict", false);
  }

  public int getFuncMenuValue()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_bottom_tips_menu), this.mContext.getResources().getInteger(R.integer.default_func_menu));
  }

  public long getFuzzy()
  {
    // Stored as a long, but its default comes from an integer resource widened to long.
    return this.mConfigSharedPref.getLong(this.mContext.getString(R.string.pref_fuzzy), this.mContext.getResources().getInteger(2131492876));
  }

  public String getGuid()
  {
    // Creates the id on first use and commits the data store straight away, so later calls and
    // later runs see the same value.
    String guid = this.mDataSharedPref.getString("guid", "");
    if ((guid == null) || (guid.length() == 0))
    {
      // Type 1 marks an id taken from DeviceInfoReporter; type 2 marks a random UUID used when no
      // device id is available.
      int i = 1;
      String newGuid = DeviceInfoReporter.getInstance(this.mContext).getDeviceId();
      if ((newGuid == null) || (newGuid.length() == 0))
      {
        newGuid = UUID.randomUUID().toString();
        i = 2;
      }
      this.mDataSharedPref.setString("guid", newGuid);
      this.mDataSharedPref.setInt("guidtype", i);
      this.mDataSharedPref.commit();
      guid = newGuid;
    }
    return guid;
  }

  public int getGuidType()
  {
    // Calls getGuid first so a fresh install has its id and type written before the type is read;
    // the default 1 applies only if the type key is still absent.
    getGuid();
    return this.mDataSharedPref.getInt("guidtype", 1);
  }

  public int getHardSwitchKeyboardOpen()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_hard_switch_keyboard_open), this.mContext.getResources().getInteger(R.integer.default_hardware_switch_keyboard_open));
  }

  public boolean getHotWordAutoUpdateFlag()
  {
    // Config-store flag whose default comes from R.bool.default_hot_word_auto_update.
    return this.mConfigSharedPref.getBoolean("HotWordAutoUpdate", this.mContext.getResources().getBoolean(R.bool.default_hot_word_auto_update));
  }

  public long getHotWordAutoUpdateTime()
  {
    // Read from the HotWordDataReportTime key; setHotWordAutoUpdateTime writes the same key and
    // commits.
    return this.mDataSharedPref.getLong("HotWordDataReportTime", 0L);
  }

  public String getHotWordDate()
  {
    // Stored as a string with "0" as its default.
    return this.mDataSharedPref.getString("HotWordDate", "0");
  }

  public String getHotWordUpdateTime()
  {
    return this.mConfigSharedPref.getString("HotWordUpdateTime", this.mContext.getString(R.string.default_user_dict_date));
  }

  public boolean getHwFullIsOpened()
  {
    // Defaults to false until the full-screen handwriting state is stored.
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_hw_full_is_open), false);
  }

  public int getHwScreenType()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_hw_screen_type), this.mContext.getResources().getInteger(R.integer.default_hw_screen_type));
  }

  public boolean getIsChangeSkinBgPic()
  {
    // In-memory only; never read from or written to either store.
    return this.mIsChangeSkinBgPic;
  }

  public boolean getIsChanged()
  {
    return this.mIsChanged;
  }

  /**
   * Defaults to true until setIsNeedFirstMerge stages false.
   */
  public boolean getIsNeedFirstMerge()
  {
    return this.mDataSharedPref.getBoolean("is_need_first_merge", true);
  }

  public int getIsQQMember()
  {
    // Returns -1 when nothing has been stored, distinct from stored values such as 0.
    return this.mDataSharedPref.getInt("IsQQMember", -1);
  }

  public boolean getIsTipsShowed(int paramInt)
  {
    // Key is built from the tip number, so tip 3 reads IsTips3Showed; setIsTipsShowed builds the
    // same key.
    return this.mDataSharedPref.getBoolean("IsTips" + paramInt + "Showed", false);
  }

  public boolean getKeyEasterSoundHint()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_key_easter_sound_hint), this.mContext.getResources().getBoolean(R.bool.default_easter_sound_hint));
  }

  public int getKeyEasterSoundValue()
  {
    // Defaults to 5 until a sound value is stored.
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_key_easter_sound_value), 5);
  }

  public int getKeyEasterVersion()
  {
    // Returns -1 when no version has been stored.
    return this.mDataSharedPref.getInt("key_easter_version", -1);
  }

  public boolean getKeySplitCheck()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_key_split_check), this.mContext.getResources().getBoolean(R.bool.default_key_split_check));
  }

  public int getLastActivityKeyboardType()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_last_activity_keyboard_type), this.mContext.getResources().getInteger(R.integer.default_last_activity_keyboard_type));
  }

  public long getLastDownloadCateDictXmlTime()
  {
    // Milliseconds value in the data store; 0 until setLastDownloadCateDicXmlTime stages one.
    return this.mDataSharedPref.getLong("LastDownloadCateDictXmlTime", 0L);
  }

  public int getLastHardKeyboardActivityInputMethodId()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_last_hardkeyboard_activity_input_method_id), this.mContext.getResources().getInteger(2131492882));
  }

  public String getLastPersonalDataDownloadTime()
  {
    return this.mDataSharedPref.getString("lastPersonalDataDownloadTime", "");
  }

  public String getLastPersonalDataUploadTime()
  {
    return this.mDataSharedPref.getString("lastPersonalDataUploadTime", "");
  }

  public int getLastSoftKeyboardEnglishMethodIdAndType()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_last_softkeyboard_english_method_id_and_type), this.mContext.getResources().getInteger(2131492881));
  }

  public int getLastSoftKeyboardPinyinMethodIdAndType()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_last_softkeyboard_pinyin_method_id_and_type), this.mContext.getResources().getInteger(2131492880));
  }

  public long getLastSyncDictTime()
  {
    return this.mDataSharedPref.getLong("LastSyncDictTime", 0L);
  }

  public long getLastSyncUserDictTime(String paramString)
  {
    // Key is the fixed prefix plus the argument, so "42" reads LastSyncUserDictTime42.
    return this.mDataSharedPref.getLong("LastSyncUserDictTime" + paramString, 0L);
  }

  public long getLastUpdateTime()
  {
    return this.mDataSharedPref.getLong("lastUpdateTime", 0L);
  }

  public boolean getLocalCnUserDictMerged()
  {
    return this.mConfigSharedPref.getBoolean("LocalCnUserDictMerged", false);
  }

  public String getLocalDictFileMd5(String paramString)
  {
    // The argument is the key itself, shared with setLocalDictFileMd5.
    return this.mDataSharedPref.getString(paramString, "");
  }

  public boolean getNeedRestart()
  {
    // In-memory flag, not persisted; see mNeedRestart.
    return this.mNeedRestart;
  }

  public boolean getNeedShowFestivalTip()
  {
    // Defaults to true, so the festival tip shows until turned off.
    return this.mDataSharedPref.getBoolean("NeedShowFestivalTip", true);
  }

  public boolean getNeedsReportSysInfo()
  {
    return this.mDataSharedPref.getBoolean("NeedsReportSysInfo", true);
  }

  /**
   * Reads the same NeedsReportSysInfo key as getNeedsReportSysInfo, so both always return the same
   * value.
   */
  public boolean getNeedsReportSysInfoWBF()
  {
    return this.mDataSharedPref.getBoolean("NeedsReportSysInfo", true);
  }

  public boolean getNeedsShowFeature()
  {
    return this.mDataSharedPref.getBoolean("NeedsShowFeature", true);
  }

  public boolean getNeedsShowMoveApp()
  {
    return this.mDataSharedPref.getBoolean("NeedsShowMoveApp", true);
  }

  public String getNumberSymbols()
  {
    return this.mConfigSharedPref.getString(this.mContext.getString(R.string.pref_number_symbol), "[\"/\", \"*\", \"+\",\"-\",  \"%\", \":\", \"=\", \",\", \"_\", \"#\"]");
  }

  public float getOffVoiceApkSize()
  {
    // Float default used until setOffVoiceApkSize stages a size.
    return this.mDataSharedPref.getFloat("voice_off_apk_size", 2.7619492E+07F);
  }

  public int getOffVoiceScene()
  {
    // Config-store int with a literal key, 1 until set.
    return this.mConfigSharedPref.getInt("voice_off_scene", 1);
  }

  public boolean getOffVoiceSceneIsUse()
  {
    return this.mConfigSharedPref.getBoolean("voice_off_scene_isuse", true);
  }

  public int getOneHandAlpha()
  {
    // Defaults to 9 unless a value is stored; isDefaultOneHandAlpha tracks whether the default is
    // still in use.
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_one_hand_alpha), 9);
  }

  public float getOneHandHeightResize()
  {
    // Height and width resize both default to 0.75 until stored.
    return this.mConfigSharedPref.getFloat(this.mContext.getString(R.string.pref_one_hand_height_resize), 0.75F);
  }

  public int getOneHandIconX()
  {
    // Returns Integer.MIN_VALUE until an X position is stored, whereas the Y getters default to 0.
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_one_hand_icon_x), -2147483648);
  }

  public int getOneHandIconY()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_one_hand_icon_y), 0);
  }

  public boolean getOneHandOpen()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_one_hand_open), this.mContext.getResources().getBoolean(R.bool.default_one_hand_open));
  }

  public float getOneHandScreenHeight()
  {
    // Returns -1.0 when no height has been stored.
    return this.mConfigSharedPref.getFloat(this.mContext.getString(R.string.pref_one_hand_screen_height), -1.0F);
  }

  public float getOneHandWidthResize()
  {
    return this.mConfigSharedPref.getFloat(this.mContext.getString(R.string.pref_one_hand_width_resize), 0.75F);
  }

  public int getOneHandX()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_one_hand_x), -2147483648);
  }

  public int getOneHandY()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_one_hand_y), 0);
  }

  public int getOverwriteInstall()
  {
    // Stored as an int, 0 until setOverwriteInstall stages a value.
    return this.mDataSharedPref.getInt("isOverwriteInstall", 0);
  }

  public String getPCUdictID()
  {
    return this.mDataSharedPref.getString("PCUdictID", "");
  }

  public boolean getParticipateUserExperience()
  {
    return this.mConfigSharedPref.getBoolean("ParticipateUserExperience", false);
  }

  public Boolean getPinyinCorrection()
  {
    // Boxed Boolean wrapping a config value whose default comes from resources; the other pinyin
    // getters follow the same pattern.
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_pinyin_correction), this.mContext.getResources().getBoolean(R.bool.default_pinyin_correction)));
  }

  public Boolean getPinyinMixInput()
  {
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_pinyin_mix_input), this.mContext.getResources().getBoolean(R.bool.default_pinyin_mix_input)));
  }

  public Boolean getPinyinSentence()
  {
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_pinyin_sentence), this.mContext.getResources().getBoolean(R.bool.default_pinyin_sentence)));
  }

  public boolean getPopUpUserExDialog()
  {
    return this.mConfigSharedPref.getBoolean("PopUpUserExDialog", false);
  }

  public String getQQNo()
  {
    return this.mDataSharedPref.getString("qqNo", "");
  }

  public String getQQSign()
  {
    String str = this.mDataSharedPref.getString("QQSign", "");
    // An empty stored value gives ""; otherwise the value is Base64-decoded and deciphered with
    // the 16-character key made from the Android id.
    if (TextUtils.isEmpty(str))
    {
      str = "";
    }
    else
    {
      String androidId = DeviceInfoReporter.getInstance(this.mContext).getAndroidId();
      // With no Android id the stored text is returned unchanged, matching the setter, which
      // stores plain text in that case.
      if (!TextUtils.isEmpty(androidId))
      {
        byte[] arrayOfByte1 = Base64.decode(str);
        byte[] arrayOfByte2 = new TeaCipher().decryptWithKey(arrayOfByte1, getValidDeviceId(androidId).getBytes());
        // A null result from decryptWithKey yields "" rather than the raw stored value.
        if (arrayOfByte2 == null)
          str = "";
        else
          str = new String(arrayOfByte2);
      }
    }
    return str;
  }

  public int getRecoRange()
  {
    // The mask 65407 is 0xFF7F: it clears bit 7 (value 128) and every bit above 15. The default
    // 8063 is 0x1F7F and passes unchanged; a stored 255 reads back as 127.
    return 65407 & this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_reco_range), 8063);
  }

  public int getRecoSpeed()
  {
    // Defaults to 5 until a speed is stored.
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_reco_speed), 5);
  }

  public String getRecommendThirdUpdateTime()
  {
    return this.mDataSharedPref.getString("RecommendThirdUpdateTime", "0");
  }

  public long getRecommendVersion()
  {
    // Returns -1 when no version has been stored; setRecommendVersion takes a boxed Long.
    return this.mDataSharedPref.getLong("recommend_version", -1L);
  }

  public String getRecommendYanUpdateTime()
  {
    return this.mDataSharedPref.getString("RecommendYanUpdateTime", "0");
  }

  public String getSTGT()
  {
    return this.mDataSharedPref.getString("STGT", "");
  }

  public String getSessionId()
  {
    return this.mDataSharedPref.getString("sessionId", "");
  }

  public int getSettingBoardPosition()
  {
    // Config-store int with a literal key, 2 until set.
    return this.mConfigSharedPref.getInt("setting_board_position", 2);
  }

  public String getSgid()
  {
    return this.mDataSharedPref.getString("sgid", "");
  }

  public int getShuangpinMethod()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_shuangpin_method), this.mContext.getResources().getInteger(R.integer.default_shuangpin_method));
  }

  public int getSkinSize()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(2131166483), this.mContext.getResources().getInteger(R.integer.default_skin_size));
  }

  public long getSkinStyle()
  {
    // Default is the first entry of default_skin_style parsed as a long.
    return this.mConfigSharedPref.getLong(this.mContext.getString(2131166482), Long.parseLong(this.mContext.getResources().getStringArray(R.array.default_skin_style)[0]));
  }

  public int getSoftSwitchKeyboardOpen()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_soft_switch_keyboard_open), this.mContext.getResources().getInteger(R.integer.default_soft_switch_keyboard_open));
  }

  public String getSoftVersionName()
  {
    // Returns the installed package's versionName, or an empty string when the package lookup
    // fails.
    String str = "";
    try
    {
      str = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    return str;
  }

  public int getSoftVersionNo()
  {
    // The default expression 0x0 | 0x0 is simply 0.
    return this.mDataSharedPref.getInt("softVersionNo", 0x0 | 0x0);
  }

  public long getSogouAppPingBackDatetime()
  {
    // Ping-back timestamps in the data store, each 0 until its setter stages a value.
    return this.mDataSharedPref.getLong("AppPingBackTime", 0L);
  }

  public long getSogouDataReportDatetime()
  {
    return this.mDataSharedPref.getLong("DataReportTime", 0L);
  }

  public long getSogouInputPingBackDatetime()
  {
    return this.mDataSharedPref.getLong("InputPingBackTime", 0L);
  }

  public long getSogouPingBackDatetime()
  {
    return this.mDataSharedPref.getLong("PingBackTime", 0L);
  }

  public long getSogouStatusPingBackDatetime()
  {
    return this.mDataSharedPref.getLong("StatusPingBackTime", 0L);
  }

  public boolean getSoundHint()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_sound_hint), this.mContext.getResources().getBoolean(R.bool.default_sound_hint));
  }

  public int getSoundValue()
  {
    // Defaults to 0 until a sound level is stored.
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_sound_value), 0);
  }

  public boolean getSpecCand()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_spec_cand), this.mContext.getResources().getBoolean(R.bool.default_spec_cand));
  }

  public long getStatisticUploadTime()
  {
    return this.mDataSharedPref.getLong("StatisticWordsUploadTime", 0L);
  }

  public int getStrokeColor()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_stroke_color), -15770975);
  }

  public int getStrokeWidth()
  {
    // Defaults to 4 until a stroke width is stored.
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_stroke_width), 4);
  }

  public Boolean getSymbolKeyboardShowDigit()
  {
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_symbol_keyboard_show_digit), this.mContext.getResources().getBoolean(R.bool.default_symbol_show_digit)));
  }

  public int getThirdCurBottomExpId()
  {
    // Returns -1 when no id has been stored.
    return this.mDataSharedPref.getInt("CurThirdCurBottomExpId", -1);
  }

  public int getToolBarValue()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_top_tips_menu), this.mContext.getResources().getInteger(R.integer.default_tool_bar));
  }

  public int getTradSimpConf()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_trad_simp), this.mContext.getResources().getInteger(R.integer.default_trad_simp));
  }

  public int getUpdateAccount()
  {
    // Running amount counted by isAbleToUpdate for the current month; 0 until set.
    return this.mDataSharedPref.getInt("UpdateAccount", 0);
  }

  public int getUpdateFrequence()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_update_frequence), this.mContext.getResources().getInteger(R.integer.default_update_frequence));
  }

  public int getUpdateMonth()
  {
    // Month number from 1 to 12 as stored by isAbleToUpdate, 0 before the first check.
    return this.mDataSharedPref.getInt("updateMonth", 0);
  }

  public Boolean getUseCloudPinyin()
  {
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_cloud_pinyin), this.mContext.getResources().getBoolean(R.bool.default_cloud_pinyin_open)));
  }

  public Boolean getUseCloudPinyinInAllNetworkMode()
  {
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_cloud_pinyin_in_all_network), this.mContext.getResources().getBoolean(R.bool.default_cloud_pinyin_in_all_network)));
  }

  public Boolean getUseCloudPinyinInMobileMode()
  {
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_cloud_pinyin_in_mobile), this.mContext.getResources().getBoolean(R.bool.default_cloud_pinyin_in_mobile)));
  }

  public Boolean getUseCloudPinyinInWifiMode()
  {
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_cloud_pinyin_in_wifi), this.mContext.getResources().getBoolean(R.bool.default_cloud_pinyin_in_wifi)));
  }

  public Boolean getUseExpAss()
  {
    // Config-store flags under literal keys, both true until set.
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean("user_exp_ass", true));
  }

  public Boolean getUseExpCandidate()
  {
    return Boolean.valueOf(this.mConfigSharedPref.getBoolean("user_exp_candidate", true));
  }

  public boolean getUseSystemSound()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_use_system_sound), this.mContext.getResources().getBoolean(R.bool.default_use_system_sound));
  }

  /**
   * The signed-in user, as UserManager reads it from the account that sign-in stores; null while
   * signed out.
   */
  public User getUser()
  {
    return UserManager.getInstance().getCurrentUser();
  }

  public String getUserId()
  {
    // Unlike most string getters here, returns null rather than an empty string when no id is
    // stored.
    return this.mDataSharedPref.getString("for_switch", null);
  }

  public String getUserName()
  {
    return this.mDataSharedPref.getString("UserName", "");
  }

  public int getVersionNotifyTimes(String paramString)
  {
    // Defaults to 3 for a suffix with no stored count.
    return this.mDataSharedPref.getInt("VersionNotifyTimes" + paramString, 3);
  }

  public boolean getVibrateHint()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_vibrate_hint), this.mContext.getResources().getBoolean(R.bool.default_vibrate_hint));
  }

  public int getVibratorValue()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_vibrator_value), 0);
  }

  public int getVoiceArea()
  {
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_voice_area_type), 0);
  }

  public int getWaitingTime()
  {
    // Defaults to 500 until a waiting time is stored.
    return this.mConfigSharedPref.getInt(this.mContext.getString(R.string.pref_waiting_time), 500);
  }

  public long getWindowHideLastUpdateTime()
  {
    return this.mDataSharedPref.getLong("WindowHidelastUpdateTime", 0L);
  }

  public boolean getWubiAdjustFreqOn()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_wubi_adjust_freq), this.mContext.getResources().getBoolean(R.bool.default_wubi_auto_adjust_freq));
  }

  public boolean getWubiEnableExtendOn()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_wubi_enable_extend), this.mContext.getResources().getBoolean(R.bool.default_wubi_enable_extend));
  }

  public boolean getWubiFiveCodeOnScreen()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_wubi_five_code), this.mContext.getResources().getBoolean(2131427357));
  }

  public boolean getWubiFourCodeOnScreen()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_wubi_four_code), this.mContext.getResources().getBoolean(R.bool.default_wubi_four_code));
  }

  public boolean getWubiPinyinMixedInput()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_wubi_pinyin_mixed), this.mContext.getResources().getBoolean(R.bool.default_wubi_pinyin_mixed));
  }

  public void initConfig()
  {
    // Rebuilds dictionary state and the font table first, then clears both change flags so a fresh
    // load starts with nothing to broadcast.
    initDataSharedPref();
    this.mIsChanged = false;
    this.mNeedRestart = false;
  }

  // Allows at most 1 MB of updates per calendar month.
  public boolean isAbleToUpdate(int paramInt)
  {
    boolean allowed = true;
    // Calendar.MONTH is zero-based, so adding 1 gives 1 for January through 12 for December.
    int i = Calendar.getInstance().get(2) + 1;
    // A new month resets the running amount to 0 and allows the request without counting it. In
    // the same month, 1000000 used plus 48576 requested equals the limit and is allowed; a further
    // request of 1 is then refused. Values are staged, not committed.
    if (i != getUpdateMonth())
    {
      setUpdateMonth(i);
      setUpdateAccount(0);
    }
    else if (getUpdateAccount() + paramInt <= 1048576)
      setUpdateAccount(paramInt + getUpdateAccount());
    else
      allowed = false;
    return allowed;
  }

  public boolean isContainLoadUserContactDate()
  {
    // Tests only whether the key is present, not its value.
    return this.mConfigSharedPref.contains(this.mContext.getString(R.string.default_load_user_contact_date));
  }

  public boolean isCustomPhraseSync(String paramString)
  {
    // Key is IsCustomPhrashSync plus the suffix; setCustomPhraseSync builds the same key.
    return this.mDataSharedPref.getBoolean("IsCustomPhrashSync" + paramString, false);
  }

  public boolean isDefaultOneHandAlpha()
  {
    return this.mConfigSharedPref.getBoolean(this.mContext.getString(R.string.pref_one_hand_alpha_default), true);
  }

  public float isMinHeight()
  {
    // Heights for skin sizes 1 to 9, largest first.
    float[] HEIGHTS = { 1.2F, 1.15F, 1.1F, 1.05F, 1.0F, 0.95F, 0.9F, 0.85F, 0.8F };
    int i = getInstance().getSkinSize();
    float f;
    // Out-of-range sizes and any height above 1.0 give 1.0. Examples: size 2 maps to 1.15 and
    // returns 1.0; size 6 returns 0.95; size 9 returns 0.8; size 0 or 10 returns 1.0.
    if ((i > HEIGHTS.length) || (i <= 0) || (HEIGHTS[(i - 1)] > 1.0F))
      f = 1.0F;
    else
      f = HEIGHTS[(i - 1)];
    return f;
  }

  public void loadDefaultSetting()
  {
    // Clearing the config store makes every config getter fall back to its resource or literal
    // default; the data store is untouched.
    clearSetting();
  }

  public void removeSpecSetting()
  {
    this.mConfigSharedPref.remove(this.mContext.getString(2131166481));
  }

  public void removeUserId()
  {
    // Removes the key, so getUserId returns null afterwards.
    this.mDataSharedPref.remove("for_switch");
  }

  public void resetFuncMenuSetting()
  {
    // Restores the resource default; staged only, like the other reset methods.
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_bottom_tips_menu), this.mContext.getResources().getInteger(R.integer.default_func_menu));
  }

  public void resetPinyinMixInputSetting()
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_pinyin_mix_input), this.mContext.getResources().getBoolean(R.bool.default_pinyin_mix_input));
  }

  public void resetShuangPinSetting()
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_shuangpin_method), this.mContext.getResources().getInteger(R.integer.default_shuangpin_method));
  }

  public void setActionReportData(int paramInt)
  {
    this.mDataSharedPref.setInt("ActionReportData", paramInt);
  }

  public void setActionReportTime(int paramInt)
  {
    this.mDataSharedPref.setInt("ActionReportTime", paramInt);
  }

  public void setActionSTGT(String paramString)
  {
    this.mDataSharedPref.setString("ActionSTGT", paramString);
  }

  public void setActionSign(String paramString)
  {
    this.mDataSharedPref.setString("ActionSign", paramString);
  }

  public void setActionUIN(String paramString)
  {
    this.mDataSharedPref.setString("ActionUIN", paramString);
  }

  public void setActionUseTime(int paramInt)
  {
    this.mDataSharedPref.setInt("ActionUseTime", paramInt);
  }

  public void setAdjustLocationLeft(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_adjust_location_left), paramInt);
  }

  public void setAdjustLocationRight(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_adjust_location_right), paramInt);
  }

  public void setAdjustWidthResize(float paramFloat)
  {
    this.mConfigSharedPref.setFloat(this.mContext.getString(R.string.pref_adjust_width_resize), paramFloat);
  }

  public void setAssnSpaceSel(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_assn_space_sel), paramBoolean);
  }

  public void setAutoAddSpace(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_auto_add_space), paramBoolean);
  }

  public void setAutoCapitcalUpper(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_auto_capital), paramBoolean);
  }

  public void setAutoSyncDictEnabled(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("AutoSyncUserDict", paramBoolean);
  }

  public void setBallonHint(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_ballon_hint), paramBoolean);
  }

  public void setBoardIconHaveNewTips(int paramInt)
  {
    this.mDataSharedPref.setInt("board_icon_isnew", paramInt);
  }

  public void setCandFont(String paramString)
  {
    this.mConfigSharedPref.setString(this.mContext.getString(R.string.pref_cand_font), paramString);
  }

  public void setCandidateFontLevel(int paramInt)
  {
    // Starts as the raw argument, so when the table is null the argument is used unchanged in the
    // scale lookup below.
    int currentScreenParam = paramInt;
    if (this.valueCandFont != null)
    {
      // Same clamping as setCandidateFontLevelConfig: with 9 scales, -100 becomes 4 and 20 becomes
      // 8.
      if (paramInt == -100)
        currentScreenParam = this.valueCandFont.length / 2;
      else if (paramInt < 0)
        currentScreenParam = 0;
      else if (paramInt >= this.valueCandFont.length)
        currentScreenParam = this.valueCandFont.length - 1;

      this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_cand_font_level), currentScreenParam);
    }

    // Also stores the scale for that level under current_screen_param, from FontManager's table
    // when a non-default candidate font is set and from valueCandFont otherwise.
    if (!FontManager.defaultFontName.equals(getInstance().getCandFont()))
        this.mConfigSharedPref.setFloat(this.mContext.getString(R.string.current_screen_param), FontManager.getInstance().fontSizes[currentScreenParam]);
    else
      this.mConfigSharedPref.setFloat(this.mContext.getString(R.string.current_screen_param), this.valueCandFont[currentScreenParam]);

  }

  public void setCandidateFontScale(float paramFloat)
  {
      // Stores the raw scale, then derives and stores the matching level. Example: 0.97 falls in
      // the band above 0.95, giving level 4, which the clamp keeps when the table has at least 5
      // entries.
      this.mConfigSharedPref.setFloat(this.mContext.getString(R.string.current_screen_param), paramFloat);
      setCandidateFontLevelConfig(gethResize(paramFloat));
  }

  public void setChineseAssn(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_chinese_assn), paramBoolean);
  }

  public void setChineseSymbols(String paramString)
  {
    this.mConfigSharedPref.setString(this.mContext.getString(R.string.pref_chinese_symbol), paramString);
  }

  public void setCloudPinyinConf(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_hyb), paramInt);
  }

  public void setCombinedDictFileMd5(String paramString)
  {
    this.mDataSharedPref.setString("combineddict", paramString);
  }

  public void setCombinedDictFileUpdateTime(String paramString)
  {
    this.mDataSharedPref.setString("combinedupdatetime", paramString);
  }

  public void setComposePenHint(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean("ComposePenHint", paramBoolean);
  }

  public void setContactUpdateTime(String paramString)
  {
    this.mConfigSharedPref.setString("ContactUpdateTime", paramString);
  }

  public void setCustomPhraseSync(boolean paramBoolean, String paramString)
  {
    this.mDataSharedPref.setBoolean("IsCustomPhrashSync" + paramString, paramBoolean);
  }

  public void setDaBaiGouDate(String paramString)
  {
    this.mConfigSharedPref.setString("DaBaiGouDate", paramString);
  }

  public void setDaBaiGouFailedTime(long paramLong)
  {
    this.mDataSharedPref.setLong("LastSyncUserDictTime", paramLong);
  }

  public void setDataSharedPrefIntValue(String paramString, int paramInt)
  {
    this.mDataSharedPref.setInt(paramString, paramInt);
  }

  public void setDataSharedPrefValue(String paramString1, String paramString2)
  {
    this.mDataSharedPref.setString(paramString1, paramString2);
  }

  public void setDefaultOneHandAlpha(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_one_hand_alpha_default), paramBoolean);
  }

  public void setDictEnabledValue(String paramString, boolean paramBoolean)
  {
    // Any enable change marks the settings changed; a restart is requested only when the manager
    // returns true.
    this.mIsChanged = true;
    if (this.mCateDictManager.setEnable(paramString, paramBoolean))
      this.mNeedRestart = true;
  }

  public void setDictIndexVersion(String paramString)
  {
    this.mDataSharedPref.setString("dictIndexVersion", paramString);
  }

  public void setDictNotifyVersion(int paramInt)
  {
    this.mDataSharedPref.setInt("DictNotifyVersion", paramInt);
  }

  public void setDigitClearCheck(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_digit_clear_check), paramBoolean);
  }

  /**
   * True once the user has ticked "don't ask again" in the clear-voice-traffic dialog.
   */
  public boolean isClearTrafficWithoutConfirm()
  {
    return this.mConfigSharedPref.getBoolean("voice_traffic_clear_without_confirm", false);
  }

  public void setClearTrafficWithoutConfirm(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean("voice_traffic_clear_without_confirm", paramBoolean);
  }

  public void setDigitTagHint(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_digit_tag_hint), paramBoolean);
  }

  public void setDirectionKeyCheck(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_direction_key_check), paramBoolean);
  }

  public void setEasterVersion(int paramInt)
  {
    this.mDataSharedPref.setInt("easter_version", paramInt);
  }

  /**
   * Returns its argument unchanged after staging it.
   */
  public boolean setEnAssociation(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_en_association), paramBoolean);
    return paramBoolean;
  }

  public void setEngKeyboardMode(int paramInt)
  {
    this.mDataSharedPref.setInt("EngKeyboardMode", paramInt);
  }

  public void setEnglishSymbols(String paramString)
  {
    this.mConfigSharedPref.setString(this.mContext.getString(R.string.pref_english_symbol), paramString);
  }

  public void setEventBoardName(String paramString)
  {
    this.mDataSharedPref.setString("event_board_name", paramString);
  }

  public void setEventHaveNewTips(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("event_have_new", paramBoolean);
  }

  public void setExitSettingDirect(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("exit_setting_direct", paramBoolean);
  }

  public void setExpCheckNewTime(String paramString)
  {
    this.mDataSharedPref.setString("exp_server_time", paramString);
  }

  public void setExpCurrentBoardID(int paramInt)
  {
    this.mDataSharedPref.setInt("setCurrentExpressBoardID", paramInt);
  }

  public void setExpIsHaveNew(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("exp_is_have_new", paramBoolean);
  }

  public void setExpPkgChooseID(String paramString)
  {
    this.mConfigSharedPref.setString("exp_tab_choose_id", paramString);
  }

  public void setFaceFilePath(String paramString)
  {
    this.mDataSharedPref.setString("facefilepath", paramString);
  }

  public void setFaceImageUrl(String paramString)
  {
    this.mDataSharedPref.setString("faceimageurl", paramString);
  }

  public void setForceSyncCnUserDict(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean("ForceSyncCnUserDict", paramBoolean);
  }

  public void setFuncMenuValue(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_bottom_tips_menu), paramInt);
  }

  public void setFuzzy(long paramLong)
  {
    this.mConfigSharedPref.setLong(this.mContext.getString(R.string.pref_fuzzy), paramLong);
  }

  public void setHardSwithcKeyboardOpen(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_hard_switch_keyboard_open), paramInt);
  }

  public void setHotWordAutoUpdateFlag(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean("HotWordAutoUpdate", paramBoolean);
  }

  public void setHotWordAutoUpdateTime(long paramLong)
  {
    // Commits the data store immediately, together with anything else already staged in it.
    this.mDataSharedPref.setLong("HotWordDataReportTime", paramLong);
    this.mDataSharedPref.commit();
  }

  public void setHotWordDate(String paramString)
  {
    // Also commits the data store at once, unlike most setters.
    this.mDataSharedPref.setString("HotWordDate", paramString);
    this.mDataSharedPref.commit();
  }

  public void setHotWordUpdateTime(String paramString)
  {
    this.mConfigSharedPref.setString("HotWordUpdateTime", paramString);
  }

  public void setHwFullIsOpened(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_hw_full_is_open), paramBoolean);
  }

  public void setHwScreenType(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_hw_screen_type), paramInt);
  }

  public void setIsChangeSkinBgPic(boolean paramBoolean)
  {
    this.mIsChangeSkinBgPic = paramBoolean;
  }

  public void setIsChanged(boolean paramBoolean)
  {
    this.mIsChanged = paramBoolean;
  }

  public void setIsNeedFirstMerge(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("is_need_first_merge", paramBoolean);
  }

  public void setIsQQMember(int paramInt)
  {
    this.mDataSharedPref.setInt("IsQQMember", paramInt);
  }

  public void setIsTipsShowed(int paramInt, boolean paramBoolean)
  {
    // Builds the same IsTipsNShowed key that getIsTipsShowed reads.
    this.mDataSharedPref.setBoolean("IsTips" + paramInt + "Showed", paramBoolean);
  }

  public void setKeyEasterSoundHint(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_key_easter_sound_hint), paramBoolean);
  }

  public void setKeyEasterSoundValue(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_key_easter_sound_value), paramInt);
  }

  public void setKeyEasterVersion(int paramInt)
  {
    this.mDataSharedPref.setInt("key_easter_version", paramInt);
  }

  public void setKeySplitCheck(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_key_split_check), paramBoolean);
  }

  public void setLastActivityKeyboardType(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_last_activity_keyboard_type), paramInt);
  }

  public void setLastDownloadCateDicXmlTime(long paramLong)
  {
    this.mDataSharedPref.setLong("LastDownloadCateDictXmlTime", paramLong);
  }

  public void setLastHardKeyboardActivityInputMethodId(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_last_hardkeyboard_activity_input_method_id), paramInt);
  }

  public void setLastPersonalDataDownloadTime(String paramString)
  {
    this.mDataSharedPref.setString("lastPersonalDataDownloadTime", paramString);
  }

  public void setLastPersonalDataUploadTime(String paramString)
  {
    this.mDataSharedPref.setString("lastPersonalDataUploadTime", paramString);
  }

  public void setLastSoftKeyboardEnglishMethodIdAndType(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_last_softkeyboard_english_method_id_and_type), paramInt);
  }

  public void setLastSoftKeyboardEnglishMethodIdAndType(int paramInt1, int paramInt2)
  {
    // Packs the method id into the high byte and the type into the low byte: id 3 and type 5 give
    // 0x0305 = 773. Each part keeps only its low 8 bits, so an id of 0x1FF is stored as 0xFF.
    setLastSoftKeyboardEnglishMethodIdAndType((0xFF & paramInt1) << 8 | paramInt2 & 0xFF);
  }

  public void setLastSoftKeyboardPinyinMethodIdAndType(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_last_softkeyboard_pinyin_method_id_and_type), paramInt);
  }

  public void setLastSoftKeyboardPinyinMethodIdAndType(int paramInt1, int paramInt2)
  {
    // Same packing as the English variant, stored under the pinyin key.
    setLastSoftKeyboardPinyinMethodIdAndType((0xFF & paramInt1) << 8 | paramInt2 & 0xFF);
  }

  public void setLastSyncDictTime(long paramLong)
  {
    this.mDataSharedPref.setLong("LastSyncDictTime", paramLong);
  }

  public void setLastSyncUserDictTime(long paramLong, String paramString)
  {
    // Writes the suffixed key that getLastSyncUserDictTime reads for the same argument.
    this.mDataSharedPref.setLong("LastSyncUserDictTime" + paramString, paramLong);
  }

  public void setLastUpdateTime(long paramLong)
  {
    this.mDataSharedPref.setLong("lastUpdateTime", paramLong);
  }

  public void setLoadUserContactDate(long paramLong)
  {
    // Stored under the key whose presence isContainLoadUserContactDate tests.
    this.mConfigSharedPref.setLong(this.mContext.getString(R.string.default_load_user_contact_date), paramLong);
  }

  public void setLocalCnUserDictMerged(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean("LocalCnUserDictMerged", paramBoolean);
  }

  public void setLocalDictFileMd5(String paramString1, String paramString2)
  {
    // The caller's first string is the key itself and is read back with getLocalDictFileMd5.
    this.mDataSharedPref.setString(paramString1, paramString2);
  }

  public void setNeedRestart(boolean paramBoolean)
  {
    this.mNeedRestart = paramBoolean;
  }

  public void setNeedShowFestivalTip(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("NeedShowFestivalTip", paramBoolean);
  }

  public void setNeedsReportSysInfo(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("NeedsReportSysInfo", paramBoolean);
  }

  public void setNeedsReportSysInfoWBF(boolean paramBoolean)
  {
    // Writes the same NeedsReportSysInfo key as setNeedsReportSysInfo.
    this.mDataSharedPref.setBoolean("NeedsReportSysInfo", paramBoolean);
  }

  public void setNeedsShowFeature(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("NeedsShowFeature", paramBoolean);
  }

  public void setNeedsShowMoveApp(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("NeedsShowMoveApp", paramBoolean);
  }

  public void setNumberSymbols(String paramString)
  {
    this.mConfigSharedPref.setString(this.mContext.getString(R.string.pref_number_symbol), paramString);
  }

  public void setOffVoiceApkSize(float paramFloat)
  {
    this.mDataSharedPref.setFloat("voice_off_apk_size", paramFloat);
  }

  public void setOffVoiceScene(int paramInt)
  {
    this.mConfigSharedPref.setInt("voice_off_scene", paramInt);
  }

  public void setOffVoiceSceneIsUse(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean("voice_off_scene_isuse", paramBoolean);
  }

  public void setOneHandAlpha(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_one_hand_alpha), paramInt);
  }

  public void setOneHandHeightResize(float paramFloat)
  {
    this.mConfigSharedPref.setFloat(this.mContext.getString(R.string.pref_one_hand_height_resize), paramFloat);
  }

  public void setOneHandIconX(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_one_hand_icon_x), paramInt);
  }

  public void setOneHandIconY(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_one_hand_icon_y), paramInt);
  }

  public void setOneHandOpen(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_one_hand_open), paramBoolean);
  }

  public void setOneHandScreenHeight(float paramFloat)
  {
    this.mConfigSharedPref.setFloat(this.mContext.getString(R.string.pref_one_hand_screen_height), paramFloat);
  }

  public void setOneHandWidthResize(float paramFloat)
  {
    this.mConfigSharedPref.setFloat(this.mContext.getString(R.string.pref_one_hand_width_resize), paramFloat);
  }

  public void setOneHandX(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_one_hand_x), paramInt);
  }

  public void setOneHandY(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_one_hand_y), paramInt);
  }

  public void setOverwriteInstall(int paramInt)
  {
    this.mDataSharedPref.setInt("isOverwriteInstall", paramInt);
  }

  public void setPCUdictID(String paramString)
  {
    this.mDataSharedPref.setString("PCUdictID", paramString);
  }

  public void setParticipateUserExperience(boolean paramBoolean)
  {
    // Commits the config store straight away, together with any other staged config values.
    this.mConfigSharedPref.setBoolean("ParticipateUserExperience", paramBoolean);
    this.mConfigSharedPref.commit();
  }

  public void setPinyinCorrection(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_pinyin_correction), paramBoolean);
  }

  public void setPinyinMixInput(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_pinyin_mix_input), paramBoolean);
  }

  public void setPinyinSentence(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_pinyin_sentence), paramBoolean);
  }

  public void setPopUpUserExDialog(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean("PopUpUserExDialog", paramBoolean);
  }

  public void setQQNo(String paramString)
  {
    this.mDataSharedPref.setString("qqNo", paramString);
  }

  public void setQQSign(String paramString)
  {
    // Empty or null input is stored as "". Otherwise the text is enciphered with the key from
    // getValidDeviceId and Base64-encoded, which the getter reverses.
    if (TextUtils.isEmpty(paramString))
    {
      paramString = "";
    }
    else
    {
      String androidId = DeviceInfoReporter.getInstance(this.mContext).getAndroidId();
      // With no Android id the text is stored as given, and the getter then returns it unchanged
      // for the same reason.
      if (!TextUtils.isEmpty(androidId))
      {
        try
        {
          paramString = Base64.encode(new TeaCipher().encryptWithKey(paramString.getBytes(), getValidDeviceId(androidId).getBytes()));
        }
        catch (Exception localException)
        {
          // the value is stored unencrypted if encryption fails
        }
      }
    }
    this.mDataSharedPref.setString("QQSign", paramString);
  }

  public void setRecoRange(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_reco_range), paramInt);
  }

  public void setRecoSpeed(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_reco_speed), paramInt);
  }

  public void setRecommendThirdUpdateTime(String paramString)
  {
    this.mDataSharedPref.setString("RecommendThirdUpdateTime", paramString);
  }

  public void setRecommendVersion(Long paramLong)
  {
    // A null Long argument throws NullPointerException when unboxed.
    this.mDataSharedPref.setLong("recommend_version", paramLong.longValue());
  }

  public void setRecommendYanUpdateTime(String paramString)
  {
    this.mDataSharedPref.setString("RecommendYanUpdateTime", paramString);
  }

  public void setSTGT(String paramString)
  {
    this.mDataSharedPref.setString("STGT", paramString);
  }

  public void setSessionId(String paramString)
  {
    this.mDataSharedPref.setString("sessionId", paramString);
  }

  public void setSettingBoardPosition(int paramInt)
  {
    this.mConfigSharedPref.setInt("setting_board_position", paramInt);
  }

  public void setSgid(String paramString)
  {
    this.mDataSharedPref.setString("sgid", paramString);
  }

  public void setShuangpinMethod(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_shuangpin_method), paramInt);
  }

  public void setSkinSize(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.current_screen_style), paramInt);
  }

  public void setSkinStyle(long paramLong)
  {
    this.mConfigSharedPref.setLong(this.mContext.getString(R.string.current_soft_style), paramLong);
  }

  public void setSoftSwithKeyboardOpen(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_soft_switch_keyboard_open), paramInt);
  }

  public void setSoftVersionNo(int paramInt)
  {
    // 0x0 | paramInt is paramInt itself.
    this.mDataSharedPref.setInt("softVersionNo", 0x0 | paramInt);
  }

  public void setSoftVersionString(String paramString)
  {
    this.mConfigSharedPref.setString("softVersionString", paramString);
  }

  public void setSogouAppPingBackDatatime(long paramLong)
  {
    this.mDataSharedPref.setLong("AppPingBackTime", paramLong);
  }

  public void setSogouDataReportDatatime(long paramLong)
  {
    this.mDataSharedPref.setLong("DataReportTime", paramLong);
  }

  public void setSogouInputPingBackDatatime(long paramLong)
  {
    this.mDataSharedPref.setLong("InputPingBackTime", paramLong);
  }

  public void setSogouPingBackDatatime(long paramLong)
  {
    this.mDataSharedPref.setLong("PingBackTime", paramLong);
  }

  public void setSogouStatusPingBackDatatime(long paramLong)
  {
    // Commits the data store immediately after staging the timestamp.
    this.mDataSharedPref.setLong("StatusPingBackTime", paramLong);
    this.mDataSharedPref.commit();
  }

  public void setSoundHint(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_sound_hint), paramBoolean);
  }

  public void setSoundValue(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_sound_value), paramInt);
  }

  public void setSpecCand(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_spec_cand), paramBoolean);
  }

  public void setStatisticUploadTime(long paramLong)
  {
    this.mDataSharedPref.setLong("StatisticWordsUploadTime", paramLong);
  }

  public void setStrokeColor(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_stroke_color), paramInt);
  }

  public void setStrokeWidth(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_stroke_width), paramInt);
  }

  public void setSymbolKeyboardShowDigit(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_symbol_keyboard_show_digit), paramBoolean);
  }

  public void setThirdCurBottomExpId(int paramInt)
  {
    this.mDataSharedPref.setInt("CurThirdCurBottomExpId", paramInt);
  }

  public void setThirdRecommandUpdate(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("IsThirdRecommandUpdate", paramBoolean);
  }

  public void setToolBarValue(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_top_tips_menu), paramInt);
  }

  public void setTradSimpConf(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_trad_simp), paramInt);
  }

  public void setUpdateAccount(int paramInt)
  {
    this.mDataSharedPref.setInt("UpdateAccount", paramInt);
  }

  public void setUpdateFrequence(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_update_frequence), paramInt);
  }

  public void setUpdateMonth(int paramInt)
  {
    this.mDataSharedPref.setInt("updateMonth", paramInt);
  }

  public void setUseCloudPinyin(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_cloud_pinyin), paramBoolean);
  }

  public void setUseCloudPinyinInAllNetworkMode(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_cloud_pinyin_in_all_network), paramBoolean);
  }

  public void setUseCloudPinyinInMobileMode(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_cloud_pinyin_in_mobile), paramBoolean);
  }

  public void setUseCloudPinyinInWifiMode(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_cloud_pinyin_in_wifi), paramBoolean);
  }

  public void setUseExpAss(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean("user_exp_ass", paramBoolean);
  }

  public void setUseExpCandidate(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean("user_exp_candidate", paramBoolean);
  }

  public void setUseSystemSound(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_use_system_sound), paramBoolean);
  }

  public void setUser(User paramUser)
  {
    // A null user is stored as an empty string.
    if (paramUser == null)
    {
      this.mDataSharedPref.setString("UserInfo", "");
    }
    else
    {
      try
      {
        // Writes the user with Java serialization and Base64-encodes the bytes into the UserInfo
        // string, so User and the objects it holds must be Serializable; a
        // NotSerializableException is an IOException and is printed, leaving the previous value in
        // place.
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        new ObjectOutputStream(localByteArrayOutputStream).writeObject(paramUser);
        String str = new String(Base64.encode(localByteArrayOutputStream.toByteArray()));
        this.mDataSharedPref.setString("UserInfo", str);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      catch (Exception localException)
      {
      }
    }
  }

  public void setUserId(String paramString)
  {
    this.mDataSharedPref.setString("for_switch", paramString);
  }

  public void setUserName(String paramString)
  {
    this.mDataSharedPref.setString("UserName", paramString);
  }

  public void setVersionNotifyTimes(int paramInt, String paramString)
  {
    // Key is VersionNotifyTimes plus the suffix, matching getVersionNotifyTimes.
    this.mDataSharedPref.setInt("VersionNotifyTimes" + paramString, paramInt);
  }

  public void setVibrateHint(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_vibrate_hint), paramBoolean);
  }

  public void setVibratorValue(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_vibrator_value), paramInt);
  }

  public void setVoiceArea(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_voice_area_type), paramInt);
  }

  public void setWaitingTime(int paramInt)
  {
    this.mConfigSharedPref.setInt(this.mContext.getString(R.string.pref_waiting_time), paramInt);
  }

  public void setWindowHideLastUpdateTime(long paramLong)
  {
    this.mDataSharedPref.setLong("WindowHidelastUpdateTime", paramLong);
  }

  public void setWubiAdjustFreqOn(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_wubi_adjust_freq), paramBoolean);
  }

  public void setWubiEnableExtendOn(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_wubi_enable_extend), paramBoolean);
  }

  public void setWubiFiveCodeOnScreen(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_wubi_five_code), paramBoolean);
  }

  public void setWubiFourCodeOnScreen(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_wubi_four_code), paramBoolean);
  }

  public void setWubiPinyinMixedInput(boolean paramBoolean)
  {
    this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.pref_wubi_pinyin_mixed), paramBoolean);
  }

  public void setYanRecommandUpdate(boolean paramBoolean)
  {
    this.mDataSharedPref.setBoolean("IsYanRecommandUpdate", paramBoolean);
  }

  public void writeBack()
  {
    // 17 sets both mask bits, so both stores are committed; a false result only logs a debug line.
    if (!commit(17))
      DebugLogger.debug("ConfigSetting", "commit no changed");
    // Saves the dictionary list when it changed and commits the data store once more.
    writeCateDictConfig();
    // The broadcast goes out only when something marked the settings changed; it carries the
    // restart and background flags and this process id.
    if (getIsChanged())
    {
      Intent localIntent = new Intent();
      localIntent.setAction("com.tencent.qqpinyin.config_change");
      localIntent.putExtra("needRestart", getNeedRestart());
      localIntent.putExtra("backgroundChanged", getIsChangeSkinBgPic());
      localIntent.putExtra("broadcastPid", android.os.Process.myPid());
      this.mContext.sendBroadcast(localIntent);
      // Flags are reset after sending, so a later writeBack with no new changes sends nothing.
      setNeedRestart(false);
      setIsChangeSkinBgPic(false);
      setIsChanged(false);
    }
  }

  public void writeBackChange()
  {
  }

  public void writeBackSkin()
  {
  }

  public void writeCateDictConfig()
  {
    // Rewrites the count and the title, file, enabled and delabled keys for each index only when
    // the manager reports a change. Keys of indices past a shorter new count stay in the store,
    // but initDataSharedPref reads only up to the count.
    if (this.mCateDictManager.isChange())
    {
      int i = this.mCateDictManager.size();
      this.mDataSharedPref.setInt(this.mContext.getString(R.string.pref_cate_dict_num), i);
      for (int j = 0; j < i; j++)
      {
        String titleKey = "cate" + String.valueOf(j) + "_title_key";
        String fileKey = "cate" + String.valueOf(j) + "_file_key";
        String enabledKey = "cate" + String.valueOf(j) + "_enabled_key";
        String delabledKey = "cate" + String.valueOf(j) + "_delabled_key";
        IMDict localIMDict = this.mCateDictManager.get(j);
        // A null entry leaves that index's previously stored keys unchanged.
        if (localIMDict != null)
        {
          this.mDataSharedPref.setString(titleKey, localIMDict.dictName);
          this.mDataSharedPref.setString(fileKey, localIMDict.fileName);
          this.mDataSharedPref.setBoolean(enabledKey, localIMDict.enabled);
          this.mDataSharedPref.setBoolean(delabledKey, localIMDict.delabled);
        }
      }
      // Clears the manager's flag so later calls skip the rewrite until the list changes again.
      this.mCateDictManager.setIsChange(false);
    }
    // Commits the data store whether or not the list changed.
    this.mDataSharedPref.commit();
  }

  public void writeSkinStyle(long paramLong)
  {
    // A style of 0 is ignored; any other value is staged, marks the settings changed and stages
    // skin_theme as false.
    if (paramLong != 0L)
    {
      this.mIsChanged = true;
      this.mConfigSharedPref.setLong(this.mContext.getString(R.string.current_soft_style), paramLong);
      this.mConfigSharedPref.setBoolean(this.mContext.getString(R.string.skin_theme), false);
    }
  }

  public float getLandscapeWidthRatio()
  {
    // Width ratio defaults to 0.5 until a value is stored.
    return this.mConfigSharedPref.getFloat("landscape_width_ratio", 0.5F);
  }

  public void setLandscapeWidthRatio(float paramValue)
  {
    this.mConfigSharedPref.setFloat("landscape_width_ratio", paramValue);
  }

  public float getLandscapeHeightRatio()
  {
    // Height ratio defaults to 1.0 until a value is stored.
    return this.mConfigSharedPref.getFloat("landscape_height_ratio", 1.0F);
  }

  public void setLandscapeHeightRatio(float paramValue)
  {
    this.mConfigSharedPref.setFloat("landscape_height_ratio", paramValue);
  }

  public void setLandscapeLeft(int paramValue)
  {
    this.mConfigSharedPref.setInt("landscape_left", paramValue);
  }

  public void setLandscapeTop(int paramValue)
  {
    this.mConfigSharedPref.setInt("landscape_top", paramValue);
  }

  public int getHasQQDataTransfer()
  {
    // Data-store ints under literal keys; each transfer value reads 0 until its setter stages one.
    return this.mDataSharedPref.getInt("has_qq_data_transfer", 0);
  }

  public void setHasQQDataTransfer(int paramValue)
  {
    this.mDataSharedPref.setInt("has_qq_data_transfer", paramValue);
  }

  public int getHasQQDataAuthorize()
  {
    return this.mDataSharedPref.getInt("has_qq_data_authorize", 0);
  }

  public void setHasQQDataAuthorize(int paramValue)
  {
    this.mDataSharedPref.setInt("has_qq_data_authorize", paramValue);
  }

  public int getQQDataTransferStatus()
  {
    return this.mDataSharedPref.getInt("qq_data_transfer_status", 0);
  }

  public void setQQDataTransferStatus(int paramValue)
  {
    this.mDataSharedPref.setInt("qq_data_transfer_status", paramValue);
  }

  public boolean isSmileEnabled()
  {
    // Defaults to true; the mode below defaults to 0.
    return this.mConfigSharedPref.getBoolean("smile_enabled", true);
  }

  public void setSmileEnabled(boolean paramValue)
  {
    this.mConfigSharedPref.setBoolean("smile_enabled", paramValue);
  }

  public int getSmileMode()
  {
    return this.mConfigSharedPref.getInt("smile_mode", 0);
  }

  public void setSmileMode(int paramValue)
  {
    this.mConfigSharedPref.setInt("smile_mode", paramValue);
  }
}
