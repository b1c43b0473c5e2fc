/*
 * Builds the expression panel's tab objects and tab header views from three sources: the built-in
 * asset expression/yan.xml, online category XML files under the app data directory's /Exp/online,
 * and favorites from YanFavoriteManager. Online files hold one SubCate each; writeSkinFile and
 * writeSkinXml write them, and parseSubCategories reads them back in the order kept as a JSON
 * array in settings. A parallel JSON array of booleans decides which online tabs show a
 * new-content dot. initTabs only uses online, built-in and favorite data that buildTabViews or
 * refreshOnlineSkins has already loaded. Tabs and views stay cached until clearTabs, and handler
 * message 2 sets needRefresh so the next buildTabViews rereads the online files.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.YanCate;
import com.tencent.qqpinyin.expression.db.YanFavoriteManager;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.core.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.RadialDotDrawable;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class YanRecentIO
{
  /**
   * When true, the next buildTabViews reloads favorites and resets it.
   */
  public static boolean favoriteDirty = false;
  /**
   * Set by handler message 2 and cleared once buildTabViews has reread the online files.
   */
  public static boolean needRefresh;
  /**
   * Static and set by every constructor; the static helpers and OnlineRefreshTask read it, so an
   * instance must exist before they run.
   */
  static Context appContext;
  /**
   * Passed to the online index fetch in OnlineRefreshTask.
   */
  static User currentUser;
  private YanCate favoriteData;
  private List<View> tabViews = null;
  private List<YanCate> builtinSkins = null;
  private List<YanTab> tabs = null;
  /**
   * Filled from recommend.xml by loadOnlineSkin or directly by OnlineRefreshTask.
   */
  YanCate recommendSkin = null;

  /**
   * Kept in saved-name order; online tabs and header tags from 3 upward follow this order.
   */
  private List<YanCate> onlineSkins = new ArrayList<>();
  /**
   * Runs on the main looper; message 1 gets only the default handling.
   */
  Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public final void handleMessage(Message message)
    {
      super.handleMessage(message);
      // message 2: online data was updated, reload on next build
      if (2 == message.what)
        YanRecentIO.needRefresh = true;
    }
  };
  private SkinHost skinCallback;
  protected Typeface iconTypeface;

  /**
   * A null or empty list is stored as "", which loadOrderedNames reads back as null.
   */
  static void saveOrderedNames(List<String> names)
  {
    if ((names != null) && (!names.isEmpty()))
    {
      JSONArray array = new JSONArray();
      for (String name : names)
        array.put(name);
      SettingsManager.getInstance().setOnlineYanTabNameArray(array.toString());
    }
    else
    {
      SettingsManager.getInstance().setOnlineYanTabNameArray("");
    }
  }

  /**
   * Uses the cached "QSIcon" typeface when TypefaceManager has one, otherwise loads it.
   */
  public YanRecentIO(SkinHost skinHost) {
    this.skinCallback = skinHost;
    appContext = QQPYInputMethodApplication.getAppContext();
    currentUser = SettingsManager.getInstance().getUserInfo();
    this.iconTypeface = TypefaceManager.getTypeface("QSIcon");
    if (this.iconTypeface == null)
      this.iconTypeface = TypefaceManager.loadTypeface("QSIcon", appContext);
  }

  /**
   * Fixed order: recent, favorite and recommend at indices 0 to 2, then online categories, where
   * "霸屏" becomes a PhotoYanTab, then built-in ones. A filled list is not rebuilt; with more than 3
   * tabs only the photo tab is refreshed. An empty list is rebuilt from scratch.
   */
  public final void initTabs()
  {
    if (this.tabs == null)
    {
      this.tabs = new ArrayList<>();
    }
    else if (!this.tabs.isEmpty())
    {
      if (this.tabs.size() > 3)
        insertPhotoTab();
      return;
    }
    YanRecentTab recentTab = new YanRecentTab(this.skinCallback);
    recentTab.initTab();
    this.tabs.add(recentTab);
    YanFavoriteTab favoriteTab = new YanFavoriteTab(this.skinCallback, this.favoriteData);
    favoriteTab.initTab();
    this.tabs.add(favoriteTab);
    YanRecommendTab recommendTab = new YanRecommendTab(this.skinCallback, this.recommendSkin);
    recommendTab.initTab();
    this.tabs.add(recommendTab);
    if (ListUtils.isNotEmpty(this.onlineSkins))
      for (YanCate category : this.onlineSkins)
      {
        if ("霸屏".equals(category.getName()))
        {
          PhotoYanTab photoTab = new PhotoYanTab(this.skinCallback, category);
          photoTab.initTab();
          this.tabs.add(photoTab);
          continue;
        }
        YanTab yanTab = new YanTab(this.skinCallback, category);
        yanTab.initTab();
        this.tabs.add(yanTab);
      }
    if (ListUtils.isNotEmpty(this.builtinSkins))
      for (YanCate category : this.builtinSkins)
      {
        YanTab yanTab = new YanTab(this.skinCallback, category);
        yanTab.initTab();
        this.tabs.add(yanTab);
      }
  }

  /**
   * Requires at least 4 tabs. Only the first "霸屏" category is used. An existing photo tab is
   * replaced where it stands. Otherwise the photo tab is inserted at index 3 and later tabs shift
   * right by one.
   */
  private void insertPhotoTab() {
    // The scan keeps the index of the last PhotoYanTab found; with none it stays 3.
    int photoIndex = 3;
    for (int k = 3; k < this.tabs.size(); k++)
      if (this.tabs.get(k) instanceof PhotoYanTab)
        photoIndex = k;
    YanTab currentTab = this.tabs.get(photoIndex);
    if (ListUtils.isNotEmpty(this.onlineSkins))
      for (YanCate category : this.onlineSkins)
        if ("霸屏".equals(category.getName()))
        {
          PhotoYanTab photoTab = new PhotoYanTab(this.skinCallback, category);
          photoTab.initTab();
          if (currentTab instanceof PhotoYanTab)
            this.tabs.set(photoIndex, photoTab);
          else
            this.tabs.add(3, photoTab);
          return;
        }
  }

  public final List<View> buildTabViews()
  {
    // Reloads when the cache is empty or needRefresh is set; clearing first keeps a reload from
    // appending duplicates.
    if (ListUtils.isEmpty(this.onlineSkins) || needRefresh)
    {
      loadOnlineSkin("/Exp/online/recommend.xml");
      this.onlineSkins.clear();
      List<String> names = loadOrderedNames();
      if ((names != null) && (!names.isEmpty()))
      {
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext())
          loadOnlineSkin("/Exp/online/" + iterator.next() + ".xml");
      }
      needRefresh = false;
    }
    // Online data is reloaded before this check, but cached views are returned as they are until
    // clearTabs empties them.
    if (this.tabViews == null)
      this.tabViews = new ArrayList<>();
    else if (!this.tabViews.isEmpty())
      return this.tabViews;

    // The smaller scale factor keeps buttons square. Example: scaleWidth 1.0 and scaleHeight 0.8
    // give 55 × 0.8 = 44 px buttons.
    float scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
    ExpTextButton recentButton = new ExpTextButton(appContext, "EE42", "EE41", "最近", this.iconTypeface, 0);
    ToolboardStyle style = SkinManager.getInstance().getToolboardSkin();
    // Colors come from night resources, from default-skin resources or from the toolboard skin, in
    // that priority; the same choice repeats for each fixed button.
    if (SkinPanelState.isNightSkin())
    {
      int normalColor = appContext.getResources().getColor(R.color.yan_text_night_skin_color);
      int selectedColor = appContext.getResources().getColor(R.color.expression_top_tab_tv_sel);
      recentButton.setColors(NightMode.applyToColor(normalColor), NightMode.applyToColor(selectedColor));
    }
    else if (SkinPanelState.defaultSkinFound)
    {
      int normalColor = appContext.getResources().getColor(R.color.expression_top_tab_tv_unsel);
      int selectedColor = appContext.getResources().getColor(R.color.expression_top_tab_tv_sel);
      recentButton.setColors(NightMode.applyToColor(normalColor), NightMode.applyToColor(selectedColor));
    }
    else
    {
      recentButton.setColors(style.getNormalTextColor(), style.getSelectedTextColor());
    }
    recentButton.setButtonSize((int)(55.0F * scale));
    recentButton.setWidth((int)(55.0F * scale));
    // Tags 0 to 2 mark the fixed tabs; online layouts continue from 3 and built-in views follow,
    // matching the tab order in initTabs.
    recentButton.setTag(Integer.valueOf(0));
    this.tabViews.add(recentButton);

    if (favoriteDirty || (this.favoriteData == null))
    {
      this.favoriteData = YanFavoriteManager.getInstance(appContext).loadFavorites();
      favoriteDirty = false;
    }

    ExpTextButton favoriteButton = new ExpTextButton(appContext, "EE84", "EE85", "收藏", this.iconTypeface, 1);
    if (SkinPanelState.isNightSkin())
    {
      int normalColor = appContext.getResources().getColor(R.color.yan_text_night_skin_color);
      int selectedColor = appContext.getResources().getColor(R.color.expression_fav_tab_tv_sel);
      favoriteButton.setColors(NightMode.applyToColor(normalColor), NightMode.applyToColor(selectedColor));
    }
    else if (SkinPanelState.defaultSkinFound)
    {
      int normalColor = appContext.getResources().getColor(R.color.expression_top_tab_tv_unsel);
      int selectedColor = appContext.getResources().getColor(R.color.expression_fav_tab_tv_sel);
      favoriteButton.setColors(NightMode.applyToColor(normalColor), NightMode.applyToColor(selectedColor));
    }
    else
    {
      favoriteButton.setColors(style.getNormalTextColor(), style.getSelectedTextColor());
    }
    favoriteButton.setButtonSize((int)(55.0F * scale));
    favoriteButton.setWidth((int)(55.0F * scale));
    favoriteButton.setTag(Integer.valueOf(1));
    this.tabViews.add(favoriteButton);

    ExpTextButton recommendButton = new ExpTextButton(appContext, "EE48", "EE49", "推荐", this.iconTypeface, 0);
    if (SkinPanelState.isNightSkin())
    {
      int normalColor = appContext.getResources().getColor(R.color.yan_text_night_skin_color);
      int selectedColor = appContext.getResources().getColor(R.color.expression_recommend_tab_tv_sel);
      recommendButton.setColors(NightMode.applyToColor(normalColor), NightMode.applyToColor(selectedColor));
    }
    else if (SkinPanelState.defaultSkinFound)
    {
      int normalColor = appContext.getResources().getColor(R.color.expression_top_tab_tv_unsel);
      int selectedColor = appContext.getResources().getColor(R.color.expression_recommend_tab_tv_sel);
      recommendButton.setColors(NightMode.applyToColor(normalColor), NightMode.applyToColor(selectedColor));
    }
    else
    {
      recommendButton.setColors(style.getNormalTextColor(), style.getSelectedTextColor());
    }
    recommendButton.setButtonSize((int)(55.0F * scale));
    recommendButton.setWidth((int)(55.0F * scale));
    // Next free tag, advanced once for each online and built-in header.
    int i = 3;
    recommendButton.setTag(Integer.valueOf(2));
    this.tabViews.add(recommendButton);

    List<Boolean> newFlags = loadBooleanFlags();
    int index = 0;
    int textColor;
    // Text color shared by the online and built-in headers.
    if (SkinPanelState.isNightSkin())
      textColor = NightMode.applyToColor(12305360);
    else if (SkinPanelState.defaultSkinFound)
      textColor = NightMode.applyToColor(-16777216);
    else
      textColor = style.getNormalTextColor();

    if (ListUtils.isNotEmpty(this.onlineSkins))
      for (YanCate category : this.onlineSkins)
      {
        RelativeLayout layout = new RelativeLayout(appContext);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        String name = category.getName();
        TextView textView = new TextView(appContext);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-2, -2);
        // 13 is RelativeLayout.CENTER_IN_PARENT; text size unit 0 is pixels and 17 is
        // Gravity.CENTER, so 44 px buttons get 22 px text.
        textParams.addRule(13);
        textView.setText(name);
        textView.setTextSize(0, (int)(55.0F * scale) / 2);
        textView.setGravity(17);
        textView.setTextColor(textColor);
        layout.addView(textView, textParams);
        // dot shown in the corner when the tab has new content
        View dotView = new View(appContext);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams((int)(25.0F * scale), (int)(25.0F * scale));
        // The left margin puts the dot's right edge at 124 × scaleWidth. Example: both scales 1.0
        // give a 25 px dot at left 99 and top 8.
        dotParams.setMargins((int)(124.0F * ImeSkinController.scaleWidth - 25.0F * scale), (int)(8.0F * scale), 0, 0);
        dotView.setBackgroundDrawable(new RadialDotDrawable());
        layout.addView(dotView, dotParams);
        layout.setClickable(true);
        layout.setTag(Integer.valueOf(i));
        i++;
        // INVISIBLE keeps the dot's space. It turns VISIBLE only when the flag list matches
        // onlineSkins in size and the flag at the same index is true, so a size mismatch hides
        // every dot.
        dotView.setVisibility(4);
        if (ListUtils.isNotEmpty(newFlags) && (newFlags.size() == this.onlineSkins.size()) && (newFlags.get(index).booleanValue()))
          dotView.setVisibility(0);
        if (this.tabViews != null)
          this.tabViews.add(layout);
        index++;
      }

    // Built-in categories are parsed once; after an IOException the list stays empty and the next
    // build tries again.
    if (ListUtils.isEmpty(this.builtinSkins))
    {
      if (this.builtinSkins == null)
        this.builtinSkins = new ArrayList<>();
      AssetManager assets = appContext.getResources().getAssets();
      InputStream stream = null;
      try
      {
        stream = assets.open("expression/yan.xml");
        this.builtinSkins = parseSubCategories(stream, null, true);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (stream != null)
          try
          {
            stream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
      }
    }
    if (ListUtils.isNotEmpty(this.builtinSkins))
      for (YanCate category : this.builtinSkins)
      {
        String name = category.getName();
        TextView textView = new TextView(appContext);
        textView.setText(name);
        textView.setTextSize(0, (int)(55.0F * scale) / 2);
        textView.setGravity(17);
        textView.setClickable(true);
        textView.setTag(Integer.valueOf(i));
        i++;
        textView.setTextColor(textColor);
        if (this.tabViews != null)
          this.tabViews.add(textView);
      }
    return this.tabViews;
  }

  /**
   * Emptying both lists makes the next initTabs and buildTabViews rebuild instead of returning
   * cached content.
   */
  public final void clearTabs() {
    if (this.tabs != null)
      this.tabs.clear();
    if (this.tabViews != null)
      this.tabViews.clear();
  }

  public final List<YanTab> getTabs()
  {
    return this.tabs;
  }

  /**
   * Reads from the stream as UTF-8 when fromStream is true, otherwise from text. Each SubCate end
   * tag appends one YanCate. Example: <Root><SubCate name="a"
   * version="1"><Item>x</Item></SubCate></Root> yields one category "a" with items [x]. Any
   * exception stops parsing and returns what was collected so far, never null.
   */
  public static List<YanCate> parseSubCategories(InputStream stream, String text, boolean fromStream)
  {
    List<YanCate> list = new ArrayList<>();
    XmlPullParser parser = Xml.newPullParser();
    try
    {
      if (fromStream)
        parser.setInput(stream, "UTF-8");
      else
        parser.setInput(new StringReader(text));
      int eventType = parser.getEventType();
      YanCate category = null;
      // Event 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG; an Item before any SubCate has
      // no category and ends parsing through the general catch.
      for (; eventType != 1; eventType = parser.next())
        switch (eventType)
        {
        case 2:
          if ("SubCate".equals(parser.getName()))
          {
            if (category == null)
              category = new YanCate();
            category.setName(parser.getAttributeValue(null, "name"));
            category.setVersion(parser.getAttributeValue(null, "version"));
          }
          if ("Item".equals(parser.getName()))
          {
            String item = parser.nextText();
            category.getItemLists().add(item);
          }
          break;
        case 3:
          if ("SubCate".equals(parser.getName()))
          {
            list.add(category);
            category = null;
          }
          break;
        default:
          break;
        }
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Returns a new mutable list, which OnlineRefreshTask removes names from. It returns null for an
   * empty setting or malformed JSON, and callers treat that as no saved order.
   */
  static List<String> loadOrderedNames() {
    String str = SettingsManager.getInstance().getOnlineYanTabNameArray();
    if (!TextUtils.isEmpty(str))
      try {
        JSONArray array = new JSONArray(str);
        int length = array.length();
        List<String> list = new ArrayList<>();
        for (int j = 0; j < length; j++)
          list.add(array.getString(j));
        return list;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    return null;
  }

  /**
   * Same rules as loadOrderedNames: null on an empty setting or malformed JSON.
   */
  public static List<Boolean> loadBooleanFlags()
  {
    String str = SettingsManager.getInstance().getOnlineYanTabNewTipArray();
    if (!TextUtils.isEmpty(str))
      try {
        JSONArray array = new JSONArray(str);
        int length = array.length();
        List<Boolean> list = new ArrayList<>();
        for (int j = 0; j < length; j++)
          list.add(Boolean.valueOf(array.getBoolean(j)));
        return list;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    return null;
  }

  /**
   * Stored in the same order as the names saved by saveOrderedNames, so index k flags the k-th
   * online tab.
   */
  public static void saveBooleanFlags(List<Boolean> flags)
  {
    if ((flags != null) && (!flags.isEmpty()))
    {
      JSONArray array = new JSONArray();
      for (Boolean flag : flags)
        array.put(flag.booleanValue());
      SettingsManager.getInstance().setOnlineYanTabNewTipArray(array.toString());
    }
    else
    {
      SettingsManager.getInstance().setOnlineYanTabNewTipArray("");
    }
  }

  /**
   * Ignores paths outside the online directory and missing or empty files. Only the first SubCate
   * of a file is used; recommend.xml sets recommendSkin, and any other file is appended to
   * onlineSkins.
   */
  private void loadOnlineSkin(String relativePath)
  {
    if (!isInOnlineDir(appContext, relativePath))
      return;
    String path = getOnlineSkinPath(appContext, relativePath);
    if (FileUtils.existsNonEmpty(path))
    {
      FileInputStream stream;
      try {
        stream = new FileInputStream(path);
      }
      catch (FileNotFoundException e)
      {
        return;
      }
      List<YanCate> list = parseSubCategories(stream, null, true);
      try
      {
        stream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      if ((list != null) && (list.size() > 0))
      {
        YanCate category = list.get(0);
        if ("/Exp/online/recommend.xml".equals(relativePath))
          this.recommendSkin = category;
        else
          this.onlineSkins.add(category);
      }
    }
  }

  /**
   * Category names come from the server and are joined into paths. A name such as "../x"
   * canonicalizes outside /Exp/online and gives false, which makes both reading and writing skip
   * it.
   */
  private static boolean isInOnlineDir(Context context, String relativePath)
  {
    String dataDir = context.getApplicationInfo().dataDir;
    try
    {
      String basePath = new File(dataDir + "/Exp/online").getCanonicalPath();
      String filePath = new File(dataDir + relativePath).getCanonicalPath();
      return filePath.startsWith(basePath + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /**
   * When the file is missing, creates its parent directories as a side effect, so callers can then
   * create or open it.
   */
  private static String getOnlineSkinPath(Context context, String relativePath)
  {
    String path = context.getApplicationInfo().dataDir + relativePath;
    File file = new File(path);
    if (!file.exists()) {
      File parentFile = file.getParentFile();
      if ((parentFile != null) && (!parentFile.exists()))
        parentFile.mkdirs();
    }
    return path;
  }

  /**
   * Returns false for null or empty items or a path outside the online directory. Otherwise it
   * replaces any existing file and writes it fresh; on an exception the partial file is deleted
   * and false returned.
   */
  static boolean writeSkinFile(List<String> items, String name, String relativePath, String version)
  {
    boolean result;
    if ((items != null) && (!items.isEmpty()) && isInOnlineDir(appContext, relativePath))
    {
      result = true;
      String path = getOnlineSkinPath(appContext, relativePath);
      try
      {
        if (FileUtils.existsNonEmpty(path))
          FileUtils.deleteFile(path);
        File file = new File(path);
        if (!file.exists())
        {
          File parentFile = file.getParentFile();
          if ((parentFile != null) && (!parentFile.exists()))
            parentFile.mkdirs();
          file.createNewFile();
        }
        FileOutputStream stream = new FileOutputStream(file);
        writeSkinXml(items, stream, name, version);
        stream.flush();
        stream.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        FileUtils.deleteFile(path);
        result = false;
      }
    }
    else
    {
      result = false;
    }
    return result;
  }

  /**
   * Writes the shape parseSubCategories reads back: Root, one SubCate with name and version
   * attributes, then one Item per entry. The stream is left open for the caller, and errors are
   * only printed.
   */
  public static void writeSkinXml(List<String> items, FileOutputStream stream, String name, String version)
  {
    try
    {
      XmlSerializer serializer = Xml.newSerializer();
      serializer.setOutput(stream, "utf-8");
      serializer.startDocument("utf-8", true);
      serializer.startTag(null, "Root");
      serializer.startTag(null, "SubCate");
      serializer.attribute(null, "name", name);
      serializer.attribute(null, "version", version);
      for (String item : items)
      {
        serializer.startTag(null, "Item");
        serializer.text(item);
        serializer.endTag(null, "Item");
      }
      serializer.endTag(null, "SubCate");
      serializer.endTag(null, "Root");
      serializer.endDocument();
      serializer.flush();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Loads only what is missing: recommend.xml when there is no recommendation or it has no items,
   * and the online list only when it is empty; needRefresh is not consulted.
   */
  public final void refreshOnlineSkins()
  {
    if ((this.recommendSkin == null) || (this.recommendSkin.getItemLists().size() == 0))
      loadOnlineSkin("/Exp/online/recommend.xml");
    if (this.onlineSkins.size() == 0)
    {
      List<String> names = loadOrderedNames();
      if ((names != null) && (!names.isEmpty()))
      {
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext())
        {
          String str = iterator.next();
          loadOnlineSkin("/Exp/online/" + str + ".xml");
        }
      }
    }
  }

  public static void resetOnlineCache(Context context)
  {
    // Stays empty when the SD card is not both available and writable.
    String sdCardPath = "";
    if ((StorageUtils.isSdCardAvailable()) && (StorageUtils.isSdCardWritable()))
      sdCardPath = StorageUtils.getSdCardRoot() + context.getString(R.string.sdcard_data_path) + "/Exp/online/";
    FileUtils.copyDirectoryContents(getOnlineSkinPath(context, "/Exp/online/"), sdCardPath);
    FileUtils.deleteDirectoryContents(sdCardPath, true);
  }
}
