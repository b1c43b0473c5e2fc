/*
 * Serves the expression board's picture-meme and word-cloud features: it builds the tab icons and
 * matching tab controllers, sends search, hot-tag, config and image-generation requests through
 * RequestManager, and mirrors server word-cloud template and font configs into a local SQLite
 * database. checkUpdate compares the server's template and font versions with those in
 * SettingsManager, and saves newer data through saveTemplateData and saveFontData. loadTemplates
 * and loadFonts read that data back for the word-cloud tab. Each database method runs inside a
 * block synchronized on the manager, which is the same lock that buildTabViews and release take,
 * so reads and writes on one instance never overlap.
 */
package com.tencent.qqpinyin.expression;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;
import com.tencent.qqpinyin.expression.db.WordCloudDbHelper;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.http.RequestHandler;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.RadialGlowDrawable;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouTuManager
{
  private Context context;
  protected Typeface typeface;
  private WordCloudDbHelper dbHelper;
  private SkinComponents listener;
  /**
   * Set to true by checkUpdate when a newer template or font version arrives; checkUpdate also
   * reads it to decide whether to call its callback.
   */
  public static boolean dataUpdated;
  
  /**
   * Resolves the icon typeface and opens the helper for the word-cloud database, so each instance
   * holds its own helper for the same database file.
   */
  public DouTuManager(final SkinComponents listener) {
    super();
    this.listener = listener;
    this.context = QQPYInputMethodApplication.getApplictionContext();
    // A cached typeface is reused; the font is loaded from the context only when the lookup
    // returns null.
    if ((this.typeface = TypefaceManager.getTypeface("QSIcon")) == null) {
      this.typeface = TypefaceManager.loadTypeface("QSIcon", this.context);
    }
    // Database file name and schema version 4 are handed to WordCloudDbHelper, which owns the
    // table layout that the save and load methods below rely on.
    this.dbHelper = new WordCloudDbHelper(this.context, "word_cloud.db", null, 4);
  }
  
  /**
   * Returns five tab header views whose Integer tags run 0 to 4 in list order: favorites,
   * recommendations, text, word cloud and the last picture tab. The last three icons sit centred
   * in full-size RelativeLayouts that also hold a hidden red-dot view, and each layout carries the
   * same tag as its icon.
   */
  public synchronized List<View> buildTabViews()
  {
    List<View> list = new ArrayList<View>();
    float minScale = ScreenScaler.getMinScale();
    float scaleWidth = ScreenScaler.getScaleWidth();
    ToolboardSkin toolboardSkin = SkinManager.getInstance().getCurrentSkinEngine().getToolboardConfig();
    int alphaValue = 48;
    int enableColor;
    int disableColor;
    // With the default skin, fixed enabled and disabled colours are tinted for night mode;
    // otherwise both states use the skin's single icon colour.
    if (BoardSwitches.defaultSkinActive)
    {
      
      enableColor = NightModeFilter.tintColor(-6906714);
      disableColor = NightModeFilter.tintColor(-10065288);
      
    }
    else
    {
      
      enableColor = toolboardSkin.getIconColor();
      disableColor = toolboardSkin.getIconColor();
    }
    
    final DataImageView favoriteImageView = new DataImageView(this.context,"face_favorite");
    EmojiManager.loadCateIcon(favoriteImageView, enableColor, disableColor, "face_favorite", minScale, alphaValue);
    favoriteImageView.setTag(Integer.valueOf(0));
    list.add(favoriteImageView);
    
    final DataImageView floatingLetterImageView = new DataImageView(this.context,"hot");
    // A view that is not clickable does not consume touches, so clicks go to the wrapping layout
    // that holds the tag.
    floatingLetterImageView.setClickable(false);
    floatingLetterImageView.setFocusable(false);
    EmojiManager.loadCateIcon(floatingLetterImageView, enableColor, disableColor, "hot", minScale, alphaValue);
    floatingLetterImageView.setId(R.id.third_recommend_font_btn_id);
    floatingLetterImageView.setTag(Integer.valueOf(1));
    RelativeLayout floatingLetterLay = new RelativeLayout(this.context);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
    floatingLetterLay.setLayoutParams(layoutParams);
    RelativeLayout.LayoutParams layoutAbs = new RelativeLayout.LayoutParams(-2, -2);
    // 13 is RelativeLayout.CENTER_IN_PARENT, and -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
    layoutAbs.addRule(13);
    floatingLetterLay.addView(floatingLetterImageView, layoutAbs);
    
    View recommendRed = new View(this.context);
    recommendRed.setId(R.id.third_recommend_red_point_id);
    // The dot is 25 units square scaled by minScale. Its left margin is 124*scaleWidth -
    // 50*minScale; with both scales at 1.0 that gives a 25x25 dot at left 74 and top 8.
    RelativeLayout.LayoutParams recommendRedAbs = new RelativeLayout.LayoutParams((int)(25.0f * minScale), (int)(25.0f * minScale));
    recommendRedAbs.setMargins(
        (int)(124.0f * scaleWidth - 50.0f * minScale), 
        (int)(8.0f * minScale),
        0,0);
    DeprecatedViewHelper.setBackground(recommendRed, new RadialGlowDrawable());
    floatingLetterLay.addView(recommendRed, recommendRedAbs);
    floatingLetterLay.setTag(Integer.valueOf(1));
    // The dot starts invisible and is found later through its view id.
    recommendRed.setVisibility(View.INVISIBLE);
    list.add(floatingLetterLay);
    
    final DataImageView photoImageView = new DataImageView(this.context,"face_word");
    EmojiManager.loadCateIcon(photoImageView, enableColor, disableColor, "face_word", minScale, alphaValue);
    photoImageView.setTag(Integer.valueOf(2));
    list.add(photoImageView);
    
    final DataImageView wordCloudImageView = new DataImageView(this.context,"face_cloud");
    EmojiManager.loadCateIcon(wordCloudImageView, enableColor, disableColor, "face_cloud", minScale, alphaValue);
    wordCloudImageView.setId(R.id.word_cloud_font_btn_id);
    wordCloudImageView.setClickable(false);
    wordCloudImageView.setFocusable(false);
    wordCloudImageView.setTag(Integer.valueOf(3));
    RelativeLayout wordCloudLay = new RelativeLayout(this.context);
    RelativeLayout.LayoutParams wordLayParams = new RelativeLayout.LayoutParams(-1, -1);
    wordCloudLay.setLayoutParams(wordLayParams);
    RelativeLayout.LayoutParams wordCloudAbs = new RelativeLayout.LayoutParams(-2, -2);
    wordCloudAbs.addRule(13);
    wordCloudLay.addView(wordCloudImageView, wordCloudAbs);
    
    View wordCloudRed = new View(this.context);
    wordCloudRed.setId(R.id.word_cloud_red_point_id);
    RelativeLayout.LayoutParams wordCloudRedAbs = new RelativeLayout.LayoutParams((int)(25.0f * minScale),(int)(25.0f * minScale));
    wordCloudRedAbs.setMargins(
        (int)(124.0f * scaleWidth - 50.0f * minScale), 
        (int)(8.0f * minScale),
        0,0);
    DeprecatedViewHelper.setBackground(wordCloudRed, new RadialGlowDrawable());
    wordCloudLay.addView(wordCloudRed, wordCloudRedAbs);
    wordCloudLay.setTag(Integer.valueOf(3));
    wordCloudRed.setVisibility(View.INVISIBLE);
    list.add(wordCloudLay);
    
    final DataImageView fontEffectImageView = new DataImageView(this.context,"crazy_doutu");
    EmojiManager.loadCateIcon(fontEffectImageView, enableColor, disableColor, "crazy_doutu", minScale, alphaValue);
    fontEffectImageView.setId(R.id.crazy_doutu_font_btn_id);
    fontEffectImageView.setClickable(false);
    fontEffectImageView.setFocusable(false);
    fontEffectImageView.setTag(Integer.valueOf(4));
    RelativeLayout fontEffectLay = new RelativeLayout(this.context);
    RelativeLayout.LayoutParams fontEffectParams = new RelativeLayout.LayoutParams(-1, -1);
    fontEffectLay.setLayoutParams(fontEffectParams);
    RelativeLayout.LayoutParams fontEffectAbs = new RelativeLayout.LayoutParams(-2, -2);
    fontEffectAbs.addRule(13);
    fontEffectLay.addView(fontEffectImageView, fontEffectAbs);
    
    View fontEffectRed = new View(this.context);
    fontEffectRed.setId(R.id.crazy_doutu_red_point_id);
    RelativeLayout.LayoutParams fontEffectRedAbs = new RelativeLayout.LayoutParams((int)(25.0f * minScale),(int)(25.0f * minScale));
    fontEffectRedAbs.setMargins(
        (int)(124.0f * scaleWidth - 50.0f * minScale), 
        (int)(8.0f * minScale),
        0,0);
    DeprecatedViewHelper.setBackground(fontEffectRed, new RadialGlowDrawable());
    fontEffectLay.addView(fontEffectRed, fontEffectRedAbs);
    fontEffectLay.setTag(Integer.valueOf(4));
    fontEffectRed.setVisibility(View.INVISIBLE);
    list.add(fontEffectLay);
    
    return list;
  }
  
  /**
   * Builds the tab controllers in the same order as the header views. The favorites and
   * recommendation tabs load their items from FavoriteExpManager, and the word-cloud tab reads
   * templates and fonts from the local database on the calling thread.
   */
  public List<BaseExpressionController> getTabs()
  {
    List<BaseExpressionController> tabs = new ArrayList<BaseExpressionController>();
    ThirdFavoriteTab favoriteTab = this.buildFavoriteTab();
    tabs.add(favoriteTab);
    ThirdRecommendTab recommendTab = this.buildRecommendTab();
    tabs.add(recommendTab);
    // Clearing observers first leaves the favorites tab as the only observer of the recommendation
    // tab.
    recommendTab.deleteObservers();
    recommendTab.addObserver(favoriteTab);
    ExpInfo expInfo = this.buildTextTabInfo();
    // The text tab's items come from ExpTextManager at build time.
    ThirdTab textTab = new ThirdTab(this.listener, expInfo, 5);
    tabs.add(textTab);
    expInfo = this.buildWordCloudTabInfo();
    ThirdTab wordCloudTab = new ThirdTab(this.listener, expInfo, 6);
    tabs.add(wordCloudTab);
    expInfo = new ExpInfo();
    expInfo.expPkgId = "5";
    expInfo.expName = "\u795e\u914d\u56fe";
    expInfo.expType = -2;
    CrazyDoutuTab crazyDoutuTab = new CrazyDoutuTab(this.listener, expInfo);
    tabs.add(crazyDoutuTab);
    return tabs;
  }
  
  /**
   * Tab info with package id "3" and type 3, filled from ExpTextManager's stored items.
   */
  private ExpInfo buildTextTabInfo()
  {
    ExpInfo expInfo = new ExpInfo();
    expInfo.expPkgId = "3";
    expInfo.expName = "\u6587\u5b57";
    expInfo.expType = 3;
    expInfo.expItems = ExpTextManager.getInstance(this.context).loadItems();
    return expInfo;
  }
  
  /**
   * Combines the stored fonts with the stored templates, converted to ExpItems. Both come from the
   * database, so they reflect whatever the last successful checkUpdate saved.
   */
  public ExpInfo buildWordCloudTabInfo()
  {
    ExpInfo expInfo = new ExpInfo();
    expInfo.expPkgId = "4";
    expInfo.expName = "\u5b57\u4e91";
    expInfo.expType = 3;
    expInfo.fontItems = loadFonts();
    
    // Templates are converted after loading, so each ExpItem keeps a reference to its
    // WordCloudTemplateItem.
    expInfo.expItems = WordCloudTemplateItem.toExpItems(loadTemplates());
    return expInfo;
  }
  
  private ThirdFavoriteTab buildFavoriteTab()
  {
    ExpInfo expInfo = new ExpInfo();
    expInfo.expPkgId = "1";
    expInfo.expName = "\u6536\u85cf";
    expInfo.expType = 3;
    expInfo.expItems = FavoriteExpManager.getInstance(this.context).getFavorites();
    ThirdFavoriteTab tab = new ThirdFavoriteTab(this.listener, expInfo, 1);
    return tab;
  }
  
  private ThirdRecommendTab buildRecommendTab()
  {
    ExpInfo expInfo = buildRecommendInfo(context);
    ThirdRecommendTab tab = new ThirdRecommendTab(this.listener, expInfo, 2);
    return tab;
  }
  
  /**
   * Static so the recommendation data can be rebuilt from a Context without a manager instance.
   */
  public static ExpInfo buildRecommendInfo(Context context)
  {
    ExpInfo expInfo = new ExpInfo();
    expInfo.expPkgId = "2";
    expInfo.expName = "\u63a8\u8350";
    expInfo.expType = 3;
    expInfo.expItems = FavoriteExpManager.getInstance(context).getRecommendList();
    return expInfo;
  }
  
  public synchronized void release()
  {
  }
  
  /**
   * Starts an asynchronous meme search for one page of 24 results. The parsed DouTuExpData reaches
   * the callback, and the request URL, which also serves as the request tag, is returned.
   */
  public static String searchExp(final String word, final int page, final int type,JsonEntityParser<DouTuExpData> callback)
  {
    String encodeWord = word;
    try
    {
      // If UTF-8 encoding fails, the raw word is sent unencoded.
      encodeWord = URLEncoder.encode(encodeWord, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    
    Context context = QQPYInputMethodApplication.getApplictionContext();
    String version = AppPackageUtil.getAppVersion(context);
    // Locale.CHINA only fixes digit formatting for the %d fields. The page size is fixed at 24.
    final String api = String.format(Locale.CHINA, "https://config.android.qqpy.evrovan.com/QQinput/android/search/?keyword=%s&page=%d&size=%d&version=%s&type=%d&q=", new Object[] {
        encodeWord,Integer.valueOf(page),Integer.valueOf(24),version,Integer.valueOf(type)
    });
    ArrayList params = new ArrayList<>();
    final RequestWrapper requestWrapper = new RequestWrapper<DouTuExpData>(context, api, params);
    requestWrapper.setTag(api);
    requestWrapper.setCallback(callback);
    
    final RequestManager requestManager = RequestManager.getInstance();
    requestManager.addRequest(requestWrapper.getRequest());
    
    // Each distinct word, page and type gives its own URL and tag, and no duplicate check is made
    // before adding.
    return api;
  }
  
  /**
   * Appends an id query parameter built from dataId plus an extension chosen from defaultDataType,
   * but only when the URL contains a dot. For example, url "s/x.png?k=1", id "7" and format "JPEG"
   * give "s/x.png?k=1&id=7.jpg", while the format "webp" gives "...&id=7". An empty URL yields "".
   */
  public static String buildImageUrl(String url, String dataId, String defaultDataType)
  {
    if (TextUtils.isEmpty(url))
    {
      return "";
    }
    List<String> typeList = new ArrayList<String>();
    typeList.add("jpg");
    typeList.add("png");
    typeList.add("gif");
    
    StringBuilder sb = new StringBuilder();
    sb.append(dataId);
    
    // Without a dot in the URL, the id is appended with no extension at all.
    if ((url.lastIndexOf(".") != -1) 
        && !TextUtils.isEmpty(defaultDataType))
    {
      String dataType = defaultDataType.toLowerCase(Locale.CHINA);
      // "jpeg" is normalised to ".jpg"; any other type outside jpg, png and gif adds no extension.
      if ("jpeg".equals(dataType))
      {
        sb.append(".jpg");
      }
      else if (typeList.contains(dataType))
      {
        sb.append(".").append(dataType);
      }
    }
    
    // The separator depends on whether the URL already has a query string: "&" if it does, "?"
    // otherwise.
    if (url.contains("?"))
    {
      url = url + "&id=" + sb;
    }
    else
    {
      url = url + "?id=" + sb;
    }
    
    return url;
  }
  
  /**
   * Judges by the last path segment with everything after the first image-extension keyword
   * removed. For example, "a/b/pic.gif?x=1" becomes "pic.gif", which ends with "gif" and returns
   * true. A URL with no "/" or an empty URL returns false.
   */
  public static boolean isGifUrl(String url)
  {
    String mediaName = "";
    if (!TextUtils.isEmpty(url)
        && (url.lastIndexOf("/") != -1))
    {
      mediaName = url.substring(url.lastIndexOf("/") + 1);
      // Each lookbehind alternative matches from just after an extension keyword to the end of the
      // string, so the first such position cuts off the query or suffix.
      mediaName = mediaName.replaceAll("" 
      + "(?<=gif).+"
      + "|(?<=png).+"
      + "|(?<=jpg).+"
      + "|(?<=jpeg).+"
      , "");
    }
    
    // The comparison is case-insensitive, so "PIC.GIF" also counts.
    if (!TextUtils.isEmpty(mediaName)
        && mediaName.toLowerCase(Locale.CHINA).endsWith("gif"))
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Returns the meme storage folder under getStorageDir and creates it if needed.
   */
  public static String getExpDir(Context context)
  {
    String path = context.getString(R.string.sdcard_exp_path);
    String rootPath = getStorageDir(context) 
        + path + File.separator + "doutuExp";
    FileUtils.createDirectory(rootPath);
    // A .nomedia file tells Android's media scanner to skip the folder's images.
    FileUtils.createFileIfAbsent(rootPath + File.separator + ".nomedia");
    
    return rootPath;
  }
  
  /**
   * Falls back to the app's private cache directory when shared storage is unavailable.
   */
  public static String getStorageDir(Context context)
  {
    String root;
    if (StorageUtil.isStorageAvailable(context))
    {
      root = StorageUtil.getStorageRoot(context);
    }
    else
    {
      root = context.getCacheDir().getPath();
    }
    return root;
  }
  
  
  /**
   * 获取热词
   */
  public static void fetchSearchTags(JsonEntityParser<SearchTag> callback)
  {
    // Fetches the hot search tags. The URL is fixed, so a tag that the request manager already
    // holds means a fetch is under way, and the new request is dropped.
    final Context context = QQPYInputMethodApplication.getApplictionContext();
    String api = "https://config.android.qqpy.evrovan.com/QQinput/android/search/tags?q=";
    final RequestWrapper requestWrapper = new RequestWrapper<SearchTag>(context, api, null);
    requestWrapper.setTag(api);
    requestWrapper.setCallback(callback);
    
    final RequestManager requestManager = RequestManager.getInstance();
    
    if (!requestManager.hasTag(api))
    {
      requestManager.addRequest(requestWrapper.getRequest());
    }
  }
  
  /**
   * Parses the config response into optional template and font sections. A section missing from
   * the JSON stays null, which checkUpdate treats as having no update.
   */
  public static class WordCloudData implements IEntity
  {
    public WordCloudTemplateData templates;
    public WordCloudFontData fonts;
    
    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
      // optInt and optLong default to 0, so a missing downloadType means full replacement and a
      // missing version is 0, which checkUpdate never applies.
      JSONObject temsObject = jsonObject.optJSONObject("templates");
      if (temsObject != null)
      {
        templates = new WordCloudTemplateData();
        templates.downloadType = temsObject.optInt("downloadType");
        templates.temVer = temsObject.optLong("temVer");
        JSONArray infoArray = temsObject.optJSONArray("info");
        // A missing or empty "info" array gives an empty list, and saveTemplateData then refuses
        // to write.
        templates.templates = parseTemplates(infoArray);
      }
      
      JSONObject fontsObject = jsonObject.optJSONObject("fonts");
      if (fontsObject != null)
      {
        fonts = new WordCloudFontData();
        fonts.downloadType = fontsObject.optInt("downloadType");
        fonts.fontVer = fontsObject.optLong("fontVer");
        JSONArray infoArray = fontsObject.optJSONArray("info");
        fonts.fonts = parseFonts(infoArray);
      }
    }
    
    /**
     * Entries that are not JSON objects return null from optJSONObject and are skipped, so the
     * list can be shorter than the array.
     */
    private List<WordCloudFontItem> parseFonts(JSONArray array)
    {
      List<WordCloudFontItem> fonts = new ArrayList<WordCloudFontItem>();
      if (array != null &&
          array.length() > 0)
      {
        int len = array.length();
        for (int i = 0; i < len; i++)
        {
          JSONObject jsonObject = array.optJSONObject(i);
          WordCloudFontItem font = parseFont(jsonObject);
          if (font != null)
          {
            fonts.add(font);
          }
        }
      }
      return fonts;
    }
    
    /**
     * Missing keys fall back to 0 or "" from the opt getters, so a bare {} still yields a font
     * with id 0.
     */
    private WordCloudFontItem parseFont(JSONObject jsonObject)
    {
      WordCloudFontItem font = null;
      if (jsonObject != null)
      {
        font = new WordCloudFontItem();
        font.id = jsonObject.optInt("fontId");
        font.name = jsonObject.optString("fontName");
        font.picUrl = jsonObject.optString("fontPicUrl");
        font.order = jsonObject.optInt("fontOrder");
        font.state = jsonObject.optInt("fontState");
      }
      return font;
    }
    
    /**
     * Mirrors parseFonts: non-object entries are dropped and order is preserved.
     */
    private List<WordCloudTemplateItem> parseTemplates(JSONArray array)
    {
      List<WordCloudTemplateItem> templates = new ArrayList<WordCloudTemplateItem>();
      if (array != null &&
          array.length() > 0)
      {
        int len = array.length();
        for (int i = 0; i < len; i++)
        {
          JSONObject jsonObject = array.optJSONObject(i);
          WordCloudTemplateItem template = parseTemplate(jsonObject);
          if (template != null)
          {
            templates.add(template);
          }
        }
      }
      return templates;
    }
    
    /**
     * state follows the codes noted on WordCloudTemplateItem. fontId, defaultWord and the local
     * fields are not in the JSON and keep their defaults.
     */
    private WordCloudTemplateItem parseTemplate(JSONObject jsonObject)
    {
      WordCloudTemplateItem template = null;
      if (jsonObject != null)
      {
        template = new WordCloudTemplateItem();
        template.id = jsonObject.optInt("temId");
        template.words = jsonObject.optString("temDefaultWords");
        template.defaultColorId = jsonObject.optInt("temDefaultColorId");
        template.picUrl = jsonObject.optString("temPicUrl");
        template.order = jsonObject.optInt("temOrder");
        template.state = jsonObject.optInt("temState");
      }
      return template;
    }
  }
  
  /**
   * Holds one template section; downloadType 0 means full replace and any other value means
   * per-item changes.
   */
  public static class WordCloudTemplateData
  {
    public int downloadType;
    public long temVer;
    public List<WordCloudTemplateItem> templates = new ArrayList<WordCloudTemplateItem>();
  }
  
  /**
   * Holds the font section; fontVer plays the same role as temVer for templates.
   */
  public static class WordCloudFontData
  {
    public int downloadType;
    public long fontVer;
    public List<WordCloudFontItem> fonts = new ArrayList<WordCloudFontItem>();
  }
  
  /**
   * 保存字体配置到默认字体数据库
   */
  private boolean saveFontData(WordCloudFontData fontData)
  {
    // Null data or an empty font list returns false before the database is touched, so the caller
    // keeps its stored version.
    if (fontData == null ||
        CollectionUtils.isEmpty(fontData.fonts))
    {
      return false;
    }
    // The lock on the manager keeps this write from overlapping a load or another save on the same
    // instance.
    synchronized (DouTuManager.this)
    {
      SQLiteDatabase db = null;
      try
      {
        db = dbHelper.getWritableDatabase();
        // Every change below sits in one transaction, so a failure part-way leaves the table as it
        // was.
        db.beginTransaction();
        // downloadType 0 replaces the whole table; other values apply each font's state to the
        // existing rows.
        final boolean onceUpdate = fontData.downloadType == 0;
        if (onceUpdate)
        {
          // In full-replace mode the table is emptied first, so fonts missing from the response
          // disappear.
          db.delete("word_cloud_font", null, null);
        }
        
        for (WordCloudFontItem font : fontData.fonts)
        {
          ContentValues values = new ContentValues();
          values.put("font_id", font.id);
          values.put("font_name", font.name);
          values.put("font_pic_url", font.picUrl);
          values.put("font_order", font.order);
          if (onceUpdate)
          {
            db.insert("word_cloud_font", null, values);
          }
          else
          {
            // State 0 inserts, 1 deletes by font_id and 2 updates by font_id; any other state
            // leaves the row unchanged.
            switch (font.state)
            {
              case 0://新增
              db.insert("word_cloud_font", null, values);
                break;
              case 1://删除已存在
                db.delete("word_cloud_font",
                    "font_id= ?",
                    new String[]{String.valueOf(font.id)});
                break;
              case 2://更新已存在
                db.update("word_cloud_font", 
                    values, 
                    "font_id= ?", 
                    new String[]{String.valueOf(font.id)});
                break;
              default:
                break;
            }
          }
        }
        // Committed only after every item is applied; endTransactionSafely in finally rolls back
        // otherwise.
        db.setTransactionSuccessful();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // The return runs after finally has ended the transaction and closed the database.
        return false;
      }
      finally
      {
        SkinDatabase.endTransactionSafely(db);
        SkinDatabase.closeDatabase(db);
      }
    }
    return true;
  }
  
  /**
   * 保存模板配置到默认模板数据库
   */
  private boolean saveTemplateData(WordCloudTemplateData data)
  {
    // Same guard as saveFontData: no templates means no write and a false return.
    if (data == null
        || CollectionUtils.isEmpty(data.templates))
    {
      return false;
    }
    synchronized (DouTuManager.this)
    {
    
      SQLiteDatabase db = null;
      try
      {
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // Same modes as fonts, except that state 0 uses replace, so a template id that already
        // exists is overwritten rather than duplicated.
        final boolean onceUpdate = data.downloadType == 0;
        if (onceUpdate)
        {
          db.delete("word_cloud_template", null, null);
        }
        for (WordCloudTemplateItem t : data.templates)
        {
          ContentValues values = new ContentValues();
          values.put("temp_id", t.id);
          // Calls toString on words, so a null words field throws here; the catch then returns
          // false and the transaction rolls back.
          values.put("temp_words", t.words.toString());
          values.put("temp_default_color_id", t.defaultColorId);
          values.put("temp_pic_url", t.picUrl);
          values.put("temp_pic_path", t.picPath);
          
          values.put("temp_font_id", t.fontId);
          values.put("temp_default_word", t.defaultWord);
          values.put("temp_order", t.order);
          values.put("local_word", t.localWord);
          values.put("local_font_id", t.localFontId);
          values.put("local_color_id", t.localColorId);
          
          if (onceUpdate)
          {
            db.insert("word_cloud_template", null, values);
          }
          else
          {
            switch (t.state)
            {
              case 0://新增或替换
                // replace deletes any conflicting row and inserts the new one.
                db.replace("word_cloud_template", null, values);
                break;
              case 1://删除已存在
                db.delete("word_cloud_template",
                    "temp_id= ?",
                    new String[]{String.valueOf(t.id)});
                break;
              case 2://更新已存在
                db.update("word_cloud_template", 
                    values, 
                    "temp_id= ?", 
                    new String[]{String.valueOf(t.id)});
                break;
              default:
                break;
            }
          }
        }
        db.setTransactionSuccessful();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return false;
      }
      finally
      {
        SkinDatabase.endTransactionSafely(db);
        
        SkinDatabase.closeDatabase(db);
      }
    }
    return true;
  }
  
  /**
   * Reads every stored template, highest temp_order first. On an error the list holds whatever
   * rows were read before it, possibly none, and is never null.
   */
  public List<WordCloudTemplateItem> loadTemplates()
  {
    List<WordCloudTemplateItem> templates = new ArrayList<WordCloudTemplateItem>();
    synchronized (DouTuManager.this)
    {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try
      {
        db = dbHelper.getReadableDatabase();
        // Null columns and selection return all columns of all rows.
        cursor = db.query("word_cloud_template",
            null, null, null, null,
            null, "temp_order desc");
        if (cursor != null &&
            cursor.getCount() > 0)
        {
          cursor.moveToFirst();
          int idIndex = 0;
          int wordsIndex = 0;
          int picPathIndex = 0;
          int fontIdIndex = 0;
          int defaultWordIndex = 0;
          int defaultColorIndex = 0;
          int picUrlIndex = 0;
          int orderIndex = 0;
          int localWordIndex = 0;
          int localFontIdIndex = 0;
          int localColorIndex = 0;
          idIndex = cursor.getColumnIndex("temp_id");
          wordsIndex = cursor.getColumnIndex("temp_words");
          picPathIndex = cursor.getColumnIndex("temp_pic_path");
          fontIdIndex = cursor.getColumnIndex("temp_font_id");
          defaultWordIndex = cursor.getColumnIndex("temp_default_word");
          defaultColorIndex = cursor.getColumnIndex("temp_default_color_id");
          picUrlIndex = cursor.getColumnIndex("temp_pic_url");
          orderIndex = cursor.getColumnIndex("temp_order");
          localWordIndex = cursor.getColumnIndex("local_word");
          localFontIdIndex = cursor.getColumnIndex("local_font_id");
          localColorIndex = cursor.getColumnIndex("local_color_id");
          
          cursor.moveToFirst();
          while (!cursor.isAfterLast())
          {
            WordCloudTemplateItem template = new WordCloudTemplateItem();
            template.id = cursor.getInt(idIndex);
            template.fontId = cursor.getInt(fontIdIndex);
            template.words = cursor.getString(wordsIndex);
            template.defaultWord = cursor.getString(defaultWordIndex);
            template.defaultColorId = cursor.getInt(defaultColorIndex);
            // A null URL is stored as "" so callers can use it without a null check.
            String picUrl = cursor.getString(picUrlIndex);
            if (TextUtils.isEmpty(picUrl))
            {
              picUrl = "";
            }
            template.picUrl = picUrl;
            String picPath = cursor.getString(picPathIndex);
            template.picPath = "";
            // A stored picture path is kept only when storage is available and the file still
            // exists; otherwise picPath is "". For example, a deleted file gives "".
            boolean isExistedPic = !TextUtils.isEmpty(picPath);
            if (isExistedPic)
            {
              File picFile = new File(picPath);
              isExistedPic = StorageUtil.isStorageAvailable(context)
                  && picFile.exists();
            }
            if (isExistedPic)
            {
              template.picPath = picPath;
            }
            template.order = cursor.getInt(orderIndex);
            template.localWord = cursor.getString(localWordIndex);
            template.localFontId = cursor.getInt(localFontIdIndex);
            template.localColorId = cursor.getInt(localColorIndex);
            templates.add(template);
            cursor.moveToNext();
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        SkinDatabase.closeCursor(cursor);
        SkinDatabase.closeDatabase(db);
      }
    }
    // Cursor and database are closed in finally even when the loop fails part-way.
    return templates;
  }
  
  /**
   * Reads stored fonts, highest font_order first. Errors are swallowed, as in loadTemplates.
   */
  public ArrayList<WordCloudFontItem> loadFonts()
  {
    ArrayList<WordCloudFontItem> fonts = new ArrayList<WordCloudFontItem>();
    synchronized (DouTuManager.this)
    {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try
      {
        db = dbHelper.getReadableDatabase();
        // state is not a column here, so loaded fonts keep state 0.
        cursor = db.query("word_cloud_font",
            null, null, null, null, null,
            "font_order desc");
        if (cursor != null && cursor.getCount() > 0)
        {
          cursor.moveToFirst();
          int idIndex = 0;
          int nameIndex = 0;
          int picUrlIndex = 0;
          int orderIndex = 0;
          idIndex = cursor.getColumnIndex("font_id");
          nameIndex = cursor.getColumnIndex("font_name");
          picUrlIndex = cursor.getColumnIndex("font_pic_url");
          orderIndex = cursor.getColumnIndex("font_order");
          
          cursor.moveToFirst();
          while (!cursor.isAfterLast())
          {
            WordCloudFontItem font = new WordCloudFontItem();
            font.id = cursor.getInt(idIndex);
            font.name = cursor.getString(nameIndex);
            font.picUrl = cursor.getString(picUrlIndex);
            font.order= cursor.getInt(orderIndex);
            fonts.add(font);
            cursor.moveToNext();
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        SkinDatabase.closeCursor(cursor);
        SkinDatabase.closeDatabase(db);
      }
    }
    return fonts;
  }
  
  /**
   * Asks the server for newer word-cloud config, sending the locally stored versions in the query.
   * The handler saves each newer section and records its version only after a successful save, so
   * a failed save keeps the old version and the next check reports it again.
   */
  public void checkUpdate(final ExpressionInputController.Callback callback)
  {
    StringBuilder apiBuilder = new StringBuilder();
    String api = "https://config.ps.qqpy.evrovan.com/QQinput/android/ziyun/getConfig?q=";
    apiBuilder.append(api);
    apiBuilder.append(buildConfigQuery());
    RequestWrapper requestWrapper = new RequestWrapper<WordCloudData>(context, apiBuilder.toString(), null);
    // The tag is the base URL without the query, so hasTag below drops a check while another
    // one is still pending.
    requestWrapper.setTag(api);
    requestWrapper.setCacheEnabled(false);
    
    // onResult runs once the response has been parsed into WordCloudData; null means no usable
    // data.
    requestWrapper.setCallback(new JsonDataParser<WordCloudData>()
    {
      @Override
      public void onResult(WordCloudData result)
      {
        super.onResult(result);
        if (result == null)
        {
          return;
        }
        
        // Versions are read when the result arrives, not when the request was built.
        long currentTemVer = SettingsManager.getInstance().getWordCloudTempVer();
        long currentFontVer = SettingsManager.getInstance().getWordCloudFontVer();
        
        // A section applies only when its version is positive and greater than the stored one. For
        // example, stored 5 and received 7 saves; received 5 or 0 skips.
        if (result.templates != null &&
            result.templates.temVer > 0 && 
            result.templates.temVer > currentTemVer)
        {
          
          // Update flags are raised before the save, so they are set even when the save then
          // fails.
          dataUpdated = true;
          SettingsManager.getInstance().setWordCloudUpdate(true);
          SettingsManager.getInstance().setDouTuUpdate(true);
          
          // The version is stored only after the save succeeds.
          boolean success = saveTemplateData(result.templates);
          if (success)
          {
            SettingsManager.getInstance().setWordCloudTempVer(result.templates.temVer);
          }
          
          SettingsManager.getInstance().hasPendingWrites(16);
        }
        
        // Fonts are checked on their own, so one response can update templates, fonts, both or
        // neither.
        if (result.fonts != null &&
            result.fonts.fontVer > 0 && 
            result.fonts.fontVer > currentFontVer)
        {
          dataUpdated = true;
          SettingsManager.getInstance().setWordCloudUpdate(true);
          SettingsManager.getInstance().setDouTuUpdate(true);
          boolean success = saveFontData(result.fonts);
          if (success)
          {
            SettingsManager.getInstance().setWordCloudFontVer(result.fonts.fontVer);
          }
          
          SettingsManager.getInstance().hasPendingWrites(16);
        }
        
        // The callback runs whenever dataUpdated is true, including when neither section in this
        // response was newer.
        if (dataUpdated && 
            callback != null)
        {
          callback.onDone();
        }
      }
    });
    
    RequestManager requestManager = RequestManager.getInstance();
    // The request wrapper and its callback are built first, but nothing is sent if the base URL
    // tag is already held.
    if (requestManager.hasTag(api))
    {
      return;
    }
    
    requestManager.addRequest(requestWrapper.getRequest());
  }
  
  /**
   * Builds the URL-encoded JSON query holding app version, platform "2" and a data field. The data
   * field is the URL-encoded JSON {"temVer":n,"fontVer":m}, so it ends up encoded twice.
   */
  private String buildConfigQuery()
  {
    JSONObject retObj = new JSONObject();
    long currentTemVer = SettingsManager.getInstance().getWordCloudTempVer();
    long currentFontVer = SettingsManager.getInstance().getWordCloudFontVer();
    try
    {
      retObj.put("version", AppPackageUtil.getAppVersion(context));
      retObj.put("platform", "2");
  
      JSONObject localInfo = new JSONObject();
      localInfo.put("temVer", currentTemVer);
      localInfo.put("fontVer", currentFontVer);
      
      // The inner JSON is encoded before being nested and then encoded again with the outer
      // object.
      retObj.put("data", URLEncoder.encode(localInfo.toString(), "UTF-8"));
      
      return URLEncoder.encode(retObj.toString(), "UTF-8");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    // On a JSON or encoding error the query is empty and the request URL ends at "q=".
    return "";
  }
  /**
   * 生成字云图片
   */
  public static void genWordCloudImage(int temId, int tempColorId, int fontId,
      String words,
      RequestHandler<WordCloudImage> callback)
  {
    // Requests a generated word-cloud picture for one template, colour, font and text. The parsed
    // WordCloudImage reaches the callback.
    StringBuilder apiBuilder = new StringBuilder();
    String api = "https://config.ps.qqpy.evrovan.com/QQinput/android/ziyun/genPic?q=";
    apiBuilder.append(api);
    apiBuilder.append(buildGenPicQuery(temId, tempColorId, fontId, words));
    final Context context = QQPYInputMethodApplication.getApplictionContext();

    RequestWrapper requestWrapper = new RequestWrapper<WordCloudImage>(context, apiBuilder.toString(), null);
    // The tag is the full URL, so requests with different parameters are tracked separately.
    // Caching is off, so each call reaches the server.
    requestWrapper.setTag(apiBuilder.toString());
    requestWrapper.setCacheEnabled(false);
    requestWrapper.setCallback(callback);
    
    final RequestManager requestManager = RequestManager.getInstance();
    requestManager.addRequest(requestWrapper.getRequest());
  }
  
  /**
   * Same nested encoding as buildConfigQuery, with temId, temColorId, fontId and words in the data
   * object. It returns "" on error.
   */
  private static String buildGenPicQuery(int temId, int temColorId, int fontId, 
      String words)
  {
    final Context context = QQPYInputMethodApplication.getApplictionContext();
    JSONObject retObj = new JSONObject();
    try
    {
      retObj.put("version", AppPackageUtil.getAppVersion(context));
      retObj.put("platform", "2");
      JSONObject localInfo = new JSONObject();
      localInfo.put("temId", temId);
      localInfo.put("temColorId", temColorId);
      localInfo.put("fontId", fontId);
      localInfo.put("words", words);
      
      retObj.put("data", URLEncoder.encode(localInfo.toString(), "UTF-8"));
      return URLEncoder.encode(retObj.toString(), "UTF-8");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return "";
  }
  
  /**
   * Generation result; the code, picCode and text values are read from the response.
   */
  public static class WordCloudImage implements IEntity
  {
    public String text;
    public String picCode;
    public int code;
    public String url;
    
    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
      // Missing keys give "" for strings and 0 for code.
      picCode = jsonObject.optString("picCode");
      code = jsonObject.optInt("code");
      text = jsonObject.optString("text");
    }
  }
  
  /**
   * Search result page; items stays null when "data" is missing or empty, or when parsing throws.
   */
  public static class DouTuExpData implements IEntity
  {
    public List<DouTuExpItem> items;
    
    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
      try
      {
        
        // The list is created only when the array has at least one element.
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null
            && array.length() > 0)
        {
          items = new ArrayList<DouTuExpItem>();
          int len = array.length();
          for (int i = 0; i < len; i++)
          {
            JSONObject jsonItem = array.optJSONObject(i);
            DouTuExpItem item = parseItem(jsonItem);
            if (item != null)
            {
              items.add(item);
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // An exception discards any items parsed so far.
        items = null;
      }
    }
    
    /**
     * Returns null only for a null JSON item. The URL goes through buildImageUrl, which adds the
     * id and the extension from "format".
     */
    private DouTuExpItem parseItem(JSONObject jsonItem)
    {
      DouTuExpItem item = null;
      if (jsonItem != null)
      {
        try
        {
          DouTuExpItem parsed = new DouTuExpItem();
          parsed.id = jsonItem.optString("id");
          String url = jsonItem.optString("imageUrl");
          parsed.fileSize = jsonItem.optInt("fileSize");
          parsed.from = jsonItem.optString("from");
          parsed.format = jsonItem.optString("format");
          // The raw imageUrl is kept only inside the built URL.
          parsed.url = buildImageUrl(url, parsed.id, parsed.format);
          item = parsed;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      return item;
    }
    
  }
  
  /**
   * Meme search item filled by DouTuExpData.parseItem. selected and checked are not set by parsing
   * and start false.
   */
  public static class DouTuExpItem implements IEntity
  {
    public String id = "";
    public String url;
    public int fileSize;
    public String from;
    public boolean selected;
    public boolean checked;
    
    public String format;
    
    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
    }
  }
  
  /**
   * Hot-tag list; after readFromJson tags is a new list, empty when "data" is missing.
   */
  public static class SearchTag implements IEntity
  {
    public List<SearchTagItem> tags;
    
    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
      JSONArray tagsArray = null;
      try
      {
        tagsArray = jsonObject.optJSONArray("data");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // A new list replaces any earlier one on each parse.
      tags = new ArrayList<SearchTagItem>();
      if (tagsArray != null
          && tagsArray.length() > 0)
      {
        for (int i = 0; i < tagsArray.length(); i++)
        {
          JSONObject object = tagsArray.optJSONObject(i);
          SearchTagItem tagItem = new SearchTagItem();
          tagItem.tag = object.optString("tag");
          tagItem.isTop = object.optInt("isTop");
          tags.add(tagItem);
        }
      }
    }
  }
  
  /**
   * Equality and hash use only tag, so two items with the same tag but different isTop, hot or
   * enabled are equal and collapse in sets.
   */
  public static class SearchTagItem
  {
    public String tag;
    public int isTop;
    public boolean hot;
    public boolean enabled;
    
    @Override
    public int hashCode()
    {
      // A null tag hashes to 31, since 31*1+0 = 31.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((tag == null) ? 0 : tag.hashCode());
      return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      SearchTagItem other = (SearchTagItem) obj;
      if (tag == null)
      {
        if (other.tag != null)
          return false;
      }
      else if (!tag.equals(other.tag))
        return false;
      return true;
    }
  }
  
  /**
   * Word-cloud template that travels between components as a Parcelable and maps to the template
   * table's columns.
   */
  public static class WordCloudTemplateItem implements Parcelable
  {
    public int order;
    public int id;
    public String words;
    public String picUrl;
    public int defaultColorId;
    public int state;//0 新增或替换 1 删除 2 更新
    public String picPath;
    
    /**
     * fontId starts at -1 and defaultWord at "" for templates built from JSON, since those fields
     * are not parsed there.
     */
    public int fontId = -1;
    public String defaultWord = "";
    public String localWord;
    public int localFontId;
    public int localColorId;
    
    public WordCloudTemplateItem()
    {
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
     * every field that follows.
     */
    protected WordCloudTemplateItem(Parcel in)
    {
      id = in.readInt();
      words = in.readString();
      defaultColorId = in.readInt();
      picUrl = in.readString();
      order = in.readInt();
      state = in.readInt();
      picPath = in.readString();
      fontId = in.readInt();
      defaultWord = in.readString();
      localWord = in.readString();
      localFontId = in.readInt();
      localColorId = in.readInt();
    }
    
    @Override
    public int describeContents()
    {
      return 0;
    }
    
    /**
     * Must match the constructor order: id, words, defaultColorId, picUrl, order, state, picPath,
     * fontId, defaultWord, localWord, localFontId, localColorId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      dest.writeInt(id);
      dest.writeString(words);
      dest.writeInt(defaultColorId);
      dest.writeString(picUrl);
      dest.writeInt(order);
      dest.writeInt(state);
      dest.writeString(picPath);
      dest.writeInt(fontId);
      dest.writeString(defaultWord);
      dest.writeString(localWord);
      dest.writeInt(localFontId);
      dest.writeInt(localColorId);
    }
    
    public static final Parcelable.Creator<WordCloudTemplateItem> CREATOR = new Parcelable.Creator<WordCloudTemplateItem>()
    {
      
      @Override
      public WordCloudTemplateItem createFromParcel(Parcel source)
      {
        return new WordCloudTemplateItem(source);
      }
      
      @Override
      public WordCloudTemplateItem[] newArray(int size)
      {
        return new WordCloudTemplateItem[size];
      }
    };
    
    /**
     * Wraps each template as an ExpItem of type 4, showing the local picture path and keeping the
     * remote URL. A null or empty input gives an empty list.
     */
    public static List<ExpItem> toExpItems(List<WordCloudTemplateItem> items)
    {
      List<ExpItem> expItems = new ArrayList<ExpItem>();
      if (CollectionUtils.isNotEmpty(items))
      {
        for (WordCloudTemplateItem item : items)
        {
          ExpItem t = new ExpItem();
          // displayUrl may be "" when loadTemplates found no local file, while expPicUrl still
          // holds the remote address.
          t.expType = 4;
          t.displayUrl = item.picPath;
          t.expPicUrl = item.picUrl;
          t.templateItem = item;
          expItems.add(t);
        }
      }
      return expItems;
    }
  }
  
  
  
  /**
   * Word-cloud font entry; its parcel order is id, name, picUrl, order, state.
   */
  public static class WordCloudFontItem implements Parcelable
  {
    public int id;
    public String name;
    public String picUrl;
    public int order;
    public int state;//0 新增 1 删除 2 更新
    
    /**
     * selected is not written to the parcel, so an unparceled font always has selected false.
     */
    public boolean selected;
    public WordCloudFontItem()
    {
      
    }
    /**
     * Read order must match writeToParcel below.
     */
    protected WordCloudFontItem(Parcel in)
    {
      id = in.readInt();
      name = in.readString();
      picUrl = in.readString();
      order = in.readInt();
      state = in.readInt();
    }
    
    @Override
    public int describeContents()
    {
      return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      dest.writeInt(id);
      dest.writeString(name);
      dest.writeString(picUrl);
      dest.writeInt(order);
      dest.writeInt(state);
    }
    
    public static final Parcelable.Creator<WordCloudFontItem> CREATOR = new Parcelable.Creator<WordCloudFontItem>()
    {
      
      @Override
      public WordCloudFontItem createFromParcel(Parcel source)
      {
        return new WordCloudFontItem(source);
      }
      
      @Override
      public WordCloudFontItem[] newArray(int size)
      {
        return new WordCloudFontItem[size];
      }
    };
  }
  
  /**
   * Removes all whitespace and maps null to "", for example " a\tb " to "ab".
   */
  private static String stripWhitespace(String value) {
    if (value != null) {
      // The \s* alternative matches empty runs too; replacing them with "" leaves the other
      // characters unchanged.
      Pattern p = Pattern.compile("\\s*|\t|\r|\n");
      Matcher m = p.matcher(value);
      value = m.replaceAll("");
    } else {
      value = "";
    }
    return value;
  }
  
  /**
   * Builds a cache key whose first part joins the ids and whose second part is the text without
   * whitespace. For example, (3, 5, 2, " hi ") gives ("3_5_2", "hi"), so texts that differ only in
   * spaces share a key.
   */
  public static Pair<String, String> createCacheKey(int temId, int tempColorId, int fontId, String words)
  {
    words = stripWhitespace(words);
    Pair<String, String> k =
        Pair.create(temId + "_" +
            tempColorId + "_" +
            fontId, words);
    
    return k;
  }
  
  /**
   * Copies a local file into the word-cloud folder under the storage root and returns the new
   * path, or null when the source is missing or the copy fails.
   */
  private static String copyToWordCloudDir(Context context,
      String sourcePath,
      String fileName)
  {
    if (TextUtils.isEmpty(sourcePath)
        || !new File(sourcePath).exists())
    {
      return null;
    }
    
    final String WORD_CLOUD_DIR = "wordCloudExp" + File.separator;        // 字云目录
    String destFolder = context.getResources().getString(R.string.sdcard_exp_path);
    String root = StorageUtil.getStorageRoot(context);
    
    String wordCloudRootDir = root + destFolder + File.separator + WORD_CLOUD_DIR;
    
    // The folder and its .nomedia file are created only when the folder is absent or empty.
    if (!FileUtils.existsNonEmpty(wordCloudRootDir))
    {
      FileUtils.createDirectory(wordCloudRootDir);
      FileUtils.createFileIfAbsent(wordCloudRootDir + File.separator + ".nomedia");
    }
    // WORD_CLOUD_DIR ends with a separator, so the file name is appended directly.
    String newSavePath = wordCloudRootDir + fileName;
    boolean ret = FileUtils.copyFile(sourcePath, newSavePath);
    if (ret)
    {
      return newSavePath;
    }
    return null;
  }
  
  /**
   * 将一张本地图片复制到字云目录并应用到模板下，这里只更新字云模板数据库
   */
  public boolean updateTemplatePic(String picCode, String url, String picPath,
      WordCloudTemplateItem template)
  {
    // Any early return leaves the template and the database unchanged.
    if (template == null)
    {
      return false;
    }
    if (!StorageUtil.isStorageAvailable(context))
    {
      return false;
    }
    // For example, picCode "p1" and url "u" give "p1_u.png"; the url is used as given in the name.
    String fileName = picCode + "_" + url + ".png";
    String newSavePath = copyToWordCloudDir(context, picPath, fileName);
    if (TextUtils.isEmpty(newSavePath))
    {
      return false;
    }
    
    synchronized (DouTuManager.this)
    {
      // The in-memory template takes the new path before the update runs, so it keeps that path
      // even if the database write fails.
      template.picPath = newSavePath;
      SQLiteDatabase db = null;
      boolean ret = true;
      try
      {
        db = dbHelper.getWritableDatabase();
        String[] where = {String.valueOf(template.id)};
        ContentValues values = new ContentValues();
        values.put("temp_id", template.id);
        values.put("temp_words", template.words.toString());
        values.put("temp_default_color_id", template.defaultColorId);
        values.put("temp_pic_url", template.picUrl);
        values.put("temp_pic_path", template.picPath);
        
        values.put("temp_font_id", template.fontId);
        values.put("temp_default_word", template.defaultWord);
        values.put("temp_order", template.order);
        values.put("local_word", template.localWord);
        values.put("local_font_id", template.localFontId);
        values.put("local_color_id", template.localColorId);
        // Writes every template column for the row with this id. If no row matches, nothing
        // changes and the method still returns true.
        db.update("word_cloud_template", values, 
            "temp_id= ?", where);
      }
      catch (Exception e)
      {
        ret = false;
        e.printStackTrace();
      }
      finally
      {
        // No transaction is used here; the database is closed whether or not the update threw.
        SkinDatabase.closeDatabase(db);
      }
      return ret;
    }
  }
}
