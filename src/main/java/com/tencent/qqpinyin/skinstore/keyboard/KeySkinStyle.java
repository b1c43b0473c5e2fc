/*
 * Builds key, toolbar and symbol-panel drawables and colors from a skin package, in one of two
 * modes fixed by the constructor's layout type. loadSkin unzips the skin archive, picks an .ini
 * file under key/<1080|720> and stores it as iniConfig along with skinDir; the getters then read
 * sections such as Key9_Normal or Key26Function_Press. With layoutType 1, key art comes from
 * key9_bg-style bitmap entries tinted by colors set through the setters. Otherwise images and
 * colors come from the ini, and per-key sections fall back to shared ones by key kind. Results
 * stay cached until onSkinLoaded or clearDrawables clears them, so loadSkin must run before the
 * getters return skin content.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited context, skinDir, iniConfig and skinType fields and on loadDrawable and
 * loadSkinZip, and overrides onSkinLoaded to drop its own caches.
 */
public class KeySkinStyle extends SkinLoader
{
  /**
   * Set at construction and not reassigned in this class; 1 selects the tinted-bitmap path in most
   * getters, and any other value selects the ini-driven path.
   */
  private int layoutType;
  /**
   * Set by loadSkin; it picks the color tables in getKeyStateColor, getKeyColorForKind and the hex
   * getters, which handle the values 0 to 3.
   */
  private int styleType;
  private Drawable toolbarDrawable;
  /**
   * Lazily built lists and pairs for the shared key sections; null means not built yet, so a
   * section without entries is looked up again on every call.
   */
  private ColorStateList textColor9 = null;
  private ColorStateList superscriptColor9 = null;
  private ColorStateList key9FunctionTextColor = null;
  private StateListDrawable key9Drawable = null;
  private StateListDrawable key9FunctionDrawable = null;
  private ColorStateList textColor26 = null;
  private ColorStateList superscriptColor26 = null;
  private ColorStateList key26FunctionTextColor = null;
  private StateListDrawable key26Drawable = null;
  private StateListDrawable key26FunctionDrawable = null;

  /**
   * Symbol panel drawables, cached until clearDrawables runs.
   */
  private Drawable symbolNormalDrawable = null;
  private Drawable symbolBackgroundDrawable = null;
  private Drawable symbolForegroundDrawable = null;
  private ColorStateList symbolTextColor = null;
  /**
   * Read only by getAlpha and written only by getZipPath; neither onSkinLoaded nor clearDrawables
   * resets it.
   */
  private int alpha = 204;
  /**
   * Tint colors for the layoutType 1 path. onSkinLoaded restores these same starting values, so a
   * changed default must be changed in both places.
   */
  private int textColor = -1;
  private int borderColor = -7680;
  private int toolbarColor = -16730748;
  private int highlightColor = -14342875;
  private int symbolColor = -13834581;
  private int keyColor = -7680;
  /**
   * Key labels drawn with keyColor instead of the normal text color; isKeyHighlighted matches them
   * exactly, and setHighlightKeys replaces this with the caller's own list instance.
   */
  private List<String> highlightKeys = new ArrayList();
  /**
   * Bitmap backgrounds decoded for buildKeyDrawable. The plain and highlight pairs load the same
   * ini entries but are cached separately, and the func fields are overwritten on every call.
   */
  private BitmapDrawable key9BgNormal = null;
  private BitmapDrawable key9BgPress = null;
  private BitmapDrawable func9BgNormal = null;
  private BitmapDrawable func9BgPress = null;
  private BitmapDrawable key26BgNormal = null;
  private BitmapDrawable key26BgPress = null;
  private BitmapDrawable func26BgNormal = null;
  private BitmapDrawable func26BgPress = null;
  private BitmapDrawable key9BgNormalHighlight = null;
  private BitmapDrawable key9BgPressHighlight = null;
  private BitmapDrawable key26BgNormalHighlight = null;
  private BitmapDrawable key26BgPressHighlight = null;

  /**
   * The boolean goes unchanged to SkinLoader, and paramInt becomes layoutType.
   */
  public KeySkinStyle(Context paramContext, boolean paramBoolean, int paramInt)
  {
    super(paramContext, paramBoolean);
    this.layoutType = paramInt;
  }

  /**
   * Copying the asset archive and unzipping it into the letter skin directory are best effort: a
   * failure is only printed and the folder check still runs, so a folder left by an earlier unzip
   * is still picked up. skinDir and iniConfig are replaced only when key/<resolution> holds at
   * least one .ini file; otherwise the previous config stays while styleType has already changed.
   */
  public void loadSkin(int styleType, boolean isReload)
  {
    this.styleType = styleType;
    String str1 = SkinLoader.getSkinDirectoryForLetter(this.context, styleType);
    String zipPath = getKeyZipPath(styleType);

    File zipPathFile = new File(zipPath);

    // The archive is copied under its own file name, so the unzip source is that name inside the
    // letter directory.
    String unzipPath = str1 + File.separator + zipPathFile.getName();
    try
    {
      FileUtils.copyAssetToDirectory(this.context, zipPath, str1);
      ZipUtil.unzip(unzipPath);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // The resolution folder comes from getResolutionFolder, so a screen 1080 wide reads
    // <dir>/key/1080 and a 720-wide one reads <dir>/key/720.
    String str2 = str1 + File.separator + "key" + File.separator + getResolutionFolder();
    File localFile2 = new File(str2);
    if ((localFile2.exists()) && (localFile2.isDirectory()))
    {
      File[] arrayOfFile = localFile2.listFiles(new FilenameFilter()
      {
        public boolean accept(File paramFile, String paramString) {
          if ((!TextUtils.isEmpty(paramString)) && (paramString.endsWith(".ini"))) {
            return true;
          }
          return false;
        }
      });
      if ((arrayOfFile != null) && (arrayOfFile.length > 0))
      {
        // File.listFiles gives no fixed order, so when several .ini files exist, which one is
        // loaded is not fixed.
        File localFile3 = arrayOfFile[0];
        // skinDir stops at key without the resolution folder; loadBitmapDrawable adds that folder
        // itself, while the loadDrawable callers use ini names relative to key.
        this.skinDir = (str1 + File.separator + "key");
        IniFile localIniFile = new IniFile();
        localIniFile.load(localFile3);
        this.iniConfig = localIniFile;
        // A reload also resets the cached color lists and restores the default tint colors; a
        // first load only drops drawables and keeps colors already set by the setters.
        if (isReload)
          onSkinLoaded();
        else
          clearDrawables();
      }
    }
  }

  public String getSkinPath()
  {
    return this.skinDir;
  }

  public int getSkinType() {
    return this.styleType;
  }
  /**
   * With layoutType 1 this reports the style passed to loadSkin; otherwise it reports the
   * inherited skinType.
   */
  public int getLayoutType() {
    if (this.layoutType == 1)
      return this.styleType;
    return this.skinType;
  }

    public int getAlpha() {
        return this.alpha;
    }
    public void getZipPath(int alpha) {
        this.alpha = alpha;
    }
  public Drawable getToolbarBackground() {
    // Without a config, a transparent ColorDrawable is cached. Because that cached value is
    // non-null, a config loaded later is only used after clearDrawables or onSkinLoaded drops it.
    if (this.iniConfig == null)
    {
      if (this.toolbarDrawable == null) {
          this.toolbarDrawable = new ColorDrawable(0);
      }
      return this.toolbarDrawable;
    }

    if ((this.toolbarDrawable == null) && (this.iniConfig != null))
    {
      if (this.layoutType == 1)
      {
        // Only the first comma-separated name in toolbar_bg/normal is used. It is decoded directly
        // under skinDir, nine-patched with getNinePatchRect(3) and tinted with toolbarColor;
        // setKeyColor re-tints this cached drawable later.
        String localObject = firstSegment((String)this.iniConfig.getValue("toolbar_bg", "normal"));
        if (!TextUtils.isEmpty(localObject))
        {
          Bitmap localBitmap = BitmapFactory.decodeFile(this.skinDir + File.separator + localObject);
          Rect localObject1 = getNinePatchRect(3);
          this.toolbarDrawable = NinePatchUtils.create(this.context, localBitmap, localObject1);
          this.toolbarDrawable = DrawableUtils.tintDrawable(this.context, this.toolbarDrawable, this.toolbarColor);
        }
      }
      else
      {
        // Other layouts take CandidateBar/pic through the inherited loadDrawable and pass the
        // section name along.
        String localObject = (String)this.iniConfig.getValue("CandidateBar", "pic");
        if (!TextUtils.isEmpty(localObject))
        {
          this.toolbarDrawable = loadDrawable(this.skinDir + File.separator + localObject, "CandidateBar");
        }
      }
    }

    // Any path that found no image ends with a transparent drawable, so this getter does not
    // return null.
    if (this.toolbarDrawable == null)
      this.toolbarDrawable = new ColorDrawable(0);
    return this.toolbarDrawable;
  }

  /**
   * True when the section hides its title (title_name_hide equal to "1") or names a fore_name
   * image. False for layoutType 1, without a config, or when reading the config throws.
   */
  public boolean parseLayoutMargins(String paramString)
  {
    if (this.layoutType == 1)
      return false;
    if (this.iniConfig == null)
      return false;
    try
    {
      String str = (String)this.iniConfig.getValue(paramString, "title_name_hide");
      Object localObject = this.iniConfig.getValue(paramString, "fore_name");
      if (("1".equals(str)) || (localObject != null))
        return true;
      return false;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }

  /**
   * Pairs the fore_name entries of a section and its _Press twin, for example Key9_A and
   * Key9_A_Press. Returns null for layoutType 1, when neither section names an image, or when
   * loading throws.
   */
  public Drawable getPressedDrawable(String paramString) {
    Drawable drawable = null;
    if (this.layoutType == 1)
      return null;
    try
    {
      drawable = buildStateDrawableForKey(paramString, paramString + "_Press", "fore_name");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return drawable;
  }

  /**
   * Priority runs as follows: layoutType 1 uses textColor; otherwise a non-zero paramInt2 wins,
   * then the text_color of Key9_Normal, then that of Key26_Normal, with paramInt1 as the last
   * resort. A null config throws inside the try and is printed, which leads to paramInt1.
   */
  public int getTextColor(int paramInt1, int paramInt2) {
    if (this.layoutType == 1) {
      return this.textColor;
    }
    if (paramInt2 != 0) {
      return paramInt2;
    }
    String textColor = null;
    try {
      textColor = (String)this.iniConfig.getValue("Key9_Normal", "text_color");
      if (TextUtils.isEmpty(textColor))
        textColor = (String)this.iniConfig.getValue("Key26_Normal", "text_color");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(textColor)) {
      return DrawableUtils.parseColor(textColor);
    }
    return paramInt1;
  }

  /**
   * Answers "key" when layoutType is 1 or either shared normal section has a text_color, and "bg"
   * otherwise, using the same lookup order as getTextColor.
   */
  public String getKeyType()
  {
    if (this.layoutType == 1) {
      return "key";
    }
    String textColor = null;
    try {
      textColor = (String)this.iniConfig.getValue("Key9_Normal", "text_color");
      if (TextUtils.isEmpty(textColor))
        textColor = (String)this.iniConfig.getValue("Key26_Normal", "text_color");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(textColor))
      return "key";
    return "bg";
  }

  /**
   * Built from the text_color of Key9_Normal and Key9_Press; it stays null, and is retried on the
   * next call, when Key9_Normal has none.
   */
  private ColorStateList getKey9TextColor()
  {
    if (this.textColor9 == null)
      this.textColor9 = buildStateColorList("Key9_Normal", "Key9_Press", "text_color");
    return this.textColor9;
  }

  /**
   * When Key9_Normal has no superscript_color, this falls back to the key9 text color list, so
   * both fields may then hold the same instance.
   */
  private ColorStateList getKey9SuperscriptColor()
  {
    if (this.superscriptColor9 == null)
      this.superscriptColor9 = buildStateColorList("Key9_Normal", "Key9_Press", "superscript_color");
    if (this.superscriptColor9 == null)
      this.superscriptColor9 = getKey9TextColor();
    return this.superscriptColor9;
  }

  private ColorStateList getKey9FunctionTextColor()
  {
    if (this.key9FunctionTextColor == null)
      this.key9FunctionTextColor = buildStateColorList("Key9Function_Normal", "Key9Function_Press", "text_color");
    return this.key9FunctionTextColor;
  }

  /**
   * Shared key_name pair for nine-key letter keys that lack their own section; IOException from
   * loadDrawable passes through.
   */
  private StateListDrawable getKey9Drawable()
          throws IOException
  {
    if (this.key9Drawable == null)
      this.key9Drawable = buildStateDrawable("Key9_Normal", "Key9_Press");
    return this.key9Drawable;
  }

  private StateListDrawable getKey9FunctionDrawable()
          throws IOException
  {
    if (this.key9FunctionDrawable == null)
      this.key9FunctionDrawable = buildStateDrawable("Key9Function_Normal", "Key9Function_Press");
    return this.key9FunctionDrawable;
  }

  /**
   * In layoutType 1 a new selector is built on each call: transparent when idle and a rounded
   * rectangle of radius scaleWidth(8) when pressed. Its color comes from getKeyStateColor with an
   * empty label, which is kind 0, so styles 0 to 3 give textColor at 0.3 alpha and other styles
   * give -1; the argument is overwritten. Other layouts cache the Symbol_Normal/Symbol_Press pair,
   * or the bundled bg_symbol_key_9 drawable when neither section has a key_name.
   */
  public Drawable getGroupLetter(int paramInt)
          throws IOException
  {
    if (this.layoutType == 1)
    {
      paramInt = getKeyStateColor("", false);
      ColorDrawable background = new ColorDrawable(0);
      Drawable localDrawable = DrawableFactory.createPressedSelector(background,
              DrawableFactory.createRoundedRect(paramInt, AutoLayoutResolver.scaleWidth(8.0F)));
      return localDrawable;
    }
    if (this.symbolNormalDrawable == null)
      this.symbolNormalDrawable = buildStateDrawable("Symbol_Normal", "Symbol_Press");
    if (this.symbolNormalDrawable == null)
      this.symbolNormalDrawable = ContextCompat.getDrawable(this.context, R.drawable.bg_symbol_key_9);
    return this.symbolNormalDrawable;
  }

  /**
   * layoutType 1 caches the raw key9_bg normal bitmap but returns a new rounded nine-patch on each
   * call, tinted with toolbarColor and cut with getNinePatchRect(1); it returns null when that
   * entry is missing. Other layouts prefer Symbols_Background/image_name and fall back to the
   * shared Key9 pair.
   */
  public Drawable getSymbolBackground()
          throws IOException
  {
    Drawable localObject;
    if (this.layoutType == 1)
    {
      if (this.symbolBackgroundDrawable == null)
        this.symbolBackgroundDrawable = loadBitmapDrawable("key9_bg", "normal");
      localObject = this.symbolBackgroundDrawable;
      if ((localObject != null) && ((localObject instanceof BitmapDrawable)))
      {
        Bitmap localBitmap = ((BitmapDrawable)localObject).getBitmap();
        localObject = buildRoundedDrawable(localBitmap, this.toolbarColor, 1);
        return localObject;
      }
      return this.symbolBackgroundDrawable;
    }

    if (this.symbolBackgroundDrawable == null)
      this.symbolBackgroundDrawable = loadImageDrawable("Symbols_Background");
    if (this.symbolBackgroundDrawable == null)
      this.symbolBackgroundDrawable = buildStateDrawable("Key9_Normal", "Key9_Press");
    return this.symbolBackgroundDrawable;
  }

  /**
   * layoutType 1 has no foreground. Otherwise this returns the cached Symbols_Foreground image, or
   * null when the ini has none, which is then retried on each call.
   */
  public Drawable getSymbolForeground()
          throws IOException
  {
    Drawable drawable;
    if (this.layoutType == 1)
      return null;
    if (this.symbolForegroundDrawable == null)
      this.symbolForegroundDrawable = loadImageDrawable("Symbols_Foreground");
    drawable = this.symbolForegroundDrawable;

    return drawable;
  }

  /**
   * layoutType 1 gives textColor whatever the state. Otherwise a non-zero paramInt2 becomes a
   * normal/pressed pair through getFallbackColorForState, then the cached
   * Symbol_Normal/Symbol_Press text_color list is tried, and paramInt1 is the final fallback.
   */
  public int getSymbolColorForState(int[] paramArrayOfInt, int paramInt1, int paramInt2) {
    if (this.layoutType == 1)
      return this.textColor;
    if (paramInt2 != 0) {
      return getFallbackColorForState(paramArrayOfInt, paramInt2);
    }
    if (this.symbolTextColor == null)
      this.symbolTextColor = buildStateColorList("Symbol_Normal", "Symbol_Press", "text_color");
    if (this.symbolTextColor != null) {
      ColorStateList localColorStateList = this.symbolTextColor;
      return localColorStateList.getColorForState(paramArrayOfInt, localColorStateList.getDefaultColor());
    }
    return getFallbackColorForState(paramArrayOfInt, paramInt1);
  }

  private int getFallbackColorForState(int[] paramArrayOfInt, int paramInt) {
    // The press state gets ColorBlendUtils.multiplyAlpha(color, 0.5F). The color itself is the default
    // for any state the list does not match.
    return ColorBlendUtils.createPressedColorStateList(paramInt, ColorBlendUtils.multiplyAlpha(paramInt, 0.5F)).getColorForState(paramArrayOfInt, paramInt);
  }

  /**
   * Resolves the section's image_name against skinDir and passes the section name on to
   * loadDrawable; returns null when there is no config or no entry.
   */
  private Drawable loadImageDrawable(String paramString)
          throws IOException
  {
    if (this.iniConfig == null) {
      return null;
    }
    Object localObject = this.iniConfig.getValue(paramString, "image_name");
    if (localObject == null) {
      return null;
    }
    return loadDrawable(this.skinDir + File.separator + localObject.toString(), paramString);
  }

  private ColorStateList getKey26TextColor()
  {
    if (this.textColor26 == null)
      this.textColor26 = buildStateColorList("Key26_Normal", "Key26_Press", "text_color");
    return this.textColor26;
  }

  /**
   * Same fallback as the nine-key version: without a superscript_color in Key26_Normal, the Key26
   * text color list is reused.
   */
  private ColorStateList getKey26SuperscriptColor()
  {
    if (this.superscriptColor26 == null)
      this.superscriptColor26 = buildStateColorList("Key26_Normal", "Key26_Press", "superscript_color");
    if (this.superscriptColor26 == null)
      this.superscriptColor26 = getKey26TextColor();
    return this.superscriptColor26;
  }

  private ColorStateList getKey26FunctionTextColor()
  {
    if (this.key26FunctionTextColor == null)
      this.key26FunctionTextColor = buildStateColorList("Key26Function_Normal", "Key26Function_Press", "text_color");
    return this.key26FunctionTextColor;
  }

  /**
   * Shared Key26 pair that getKeyDrawable uses when a 26-key letter key has no key_name in its own
   * sections.
   */
  private StateListDrawable getKey26Drawable()
          throws IOException
  {
    if (this.key26Drawable == null)
      this.key26Drawable = buildStateDrawable("Key26_Normal", "Key26_Press");
    return this.key26Drawable;
  }

  private StateListDrawable getKey26FunctionDrawable()
          throws IOException
  {
    if (this.key26FunctionDrawable == null)
      this.key26FunctionDrawable = buildStateDrawable("Key26Function_Normal", "Key26Function_Press");
    return this.key26FunctionDrawable;
  }

  /**
   * layoutType 1 delegates to buildKeyDrawable with the label and mode. Otherwise the key's own
   * section and its _Press twin are tried first; if both lack key_name or loading throws, the
   * shared drawable for the key kind is used, and kind 0 gives null. Example: Key26_Q with no
   * entries of its own ends up with getKey26Drawable().
   */
  public Drawable getKeyDrawable(String paramString1, String paramString2, int paramInt)
          throws IOException
  {
    if (this.layoutType == 1)
    {
      return buildKeyDrawable(paramString1, paramString2, paramInt);
    }
    Drawable localDrawable2 = null;
    try {
      Drawable localDrawable1 = buildKeyStateDrawable(paramString1, paramString1 + "_Press");
      localDrawable2 = localDrawable1;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    int i = getKeyKind(paramString1);
    if (localDrawable2 == null)
      switch (i)
      {
        case 1:
          localDrawable2 = getKey9Drawable();
          break;
        case 2:
          localDrawable2 = getKey9FunctionDrawable();
          break;
        case 3:
          localDrawable2 = getKey26Drawable();
          break;
        case 4:
          localDrawable2 = getKey26FunctionDrawable();
      }
    return localDrawable2;
  }

  /**
   * Builds the tinted, nine-patched normal/press pair for layoutType 1. The normal image is tinted
   * with toolbarColor, or with highlightColor for function kinds, and the pressed image with
   * getKeyStateColor for this key and its highlight flag. paramInt 1 reuses cached letter bitmaps,
   * while any other value reloads them on every call. Returns null for kind 0 or when either
   * bitmap cannot be loaded from the config.
   */
  private Drawable buildKeyDrawable(String paramString1, String paramString2, int paramInt)
  {
    int j = this.toolbarColor;
    int m = getKeyKind(paramString1);
    boolean space = isKeyHighlighted(paramString2);
    int i = 0;
    BitmapDrawable normalBackground = null;
    BitmapDrawable pressBackground = null;

    switch (m)
    {
      case 1:
        if (paramInt == 1)
        {
          if (space)
          {
            if (this.key9BgNormalHighlight == null)
              this.key9BgNormalHighlight = loadBitmapDrawable("key9_bg", "normal");
            if (this.key9BgPressHighlight == null)
              this.key9BgPressHighlight = loadBitmapDrawable("key9_bg", "press");
            normalBackground = this.key9BgNormalHighlight;
            pressBackground = this.key9BgPressHighlight;
          }
          else
          {
            if (this.key9BgNormal == null)
              this.key9BgNormal = loadBitmapDrawable("key9_bg", "normal");
            if (this.key9BgPress == null)
              this.key9BgPress = loadBitmapDrawable("key9_bg", "press");
            normalBackground = this.key9BgNormal;
            pressBackground = this.key9BgPress;
          }
        }
        else
        {
          normalBackground = loadBitmapDrawable("key9_bg", "normal");
          pressBackground = loadBitmapDrawable("key9_bg", "press");
        }
        break;
      case 2:
        j = this.highlightColor;
        this.func9BgNormal = loadBitmapDrawable("func9_bg", "normal");
        this.func9BgPress = loadBitmapDrawable("func9_bg", "press");
        normalBackground = this.func9BgNormal;
        pressBackground = this.func9BgPress;
        break;
      case 3:
        if (paramInt == 1)
        {
          if (space)
          {
            if ((this.key26BgNormalHighlight == null) || (paramInt != 1))
              this.key26BgNormalHighlight = loadBitmapDrawable("key26_bg", "normal");
            if ((this.key26BgPressHighlight == null) || (paramInt != 1))
              this.key26BgPressHighlight = loadBitmapDrawable("key26_bg", "press");
            normalBackground = this.key26BgNormalHighlight;
            pressBackground = this.key26BgPressHighlight;
          }
          else
          {
            if ((this.key26BgNormal == null) || (paramInt != 1))
              this.key26BgNormal = loadBitmapDrawable("key26_bg", "normal");
            if ((this.key26BgPress == null) || (paramInt != 1))
              this.key26BgPress = loadBitmapDrawable("key26_bg", "press");
            normalBackground = this.key26BgNormal;
            pressBackground = this.key26BgPress;
          }
        }
        else
        {
          normalBackground = loadBitmapDrawable("key26_bg", "normal");
          pressBackground = loadBitmapDrawable("key26_bg", "press");
        }
        break;
      case 4:
        j = this.highlightColor;
        this.func26BgNormal = loadBitmapDrawable("func26_bg", "normal");
        this.func26BgPress = loadBitmapDrawable("func26_bg", "press");
        normalBackground = this.func26BgNormal;
        pressBackground = this.func26BgPress;
        break;
      default:
        return null;
    }

    // Nine-key kinds keep rect index 0, and 26-key kinds use 1. Example: Key26Function_enter is
    // kind 4, so i becomes 1, which gives getNinePatchRect(1) = 20,28,41,35 on a screen 1080 wide.
    if ((m == 3) || (m == 4))
      i = 1;
    int strokeColor = getKeyStateColor(paramString1, space);
    if ((normalBackground == null) || (pressBackground == null))
      return null;
    Drawable normalDrawable = buildRoundedDrawable(normalBackground.getBitmap(), j, i);
    Drawable pressDrawable = buildRoundedDrawable(pressBackground.getBitmap(), strokeColor, i);
    return DrawableUtils.createStateDrawable(normalDrawable, pressDrawable);
  }

  /**
   * Reads section/key, keeps the first comma-separated name and decodes skinDir/<1080|720>/name.
   * Returns null without a config, for an empty value, or when an exception is thrown.
   */
  private BitmapDrawable loadBitmapDrawable(String paramString1, String paramString2)
  {
    if (this.iniConfig == null) {
      return null;
    }
    try {
      Object localObject = (String)this.iniConfig.getValue(paramString1, paramString2);
      if (!TextUtils.isEmpty((CharSequence)localObject)) {
        localObject = firstSegment((String)localObject);
        Bitmap localBitmap = BitmapFactory.decodeFile(this.skinDir + File.separator + getResolutionFolder() + File.separator + (String)localObject);
        return new BitmapDrawable(this.context.getResources(), localBitmap);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Passes the bitmap and color to BitmapHelper.roundCorners, then stretches the result with the
   * nine-patch rect for paramInt2 (0 for nine-key, 1 for 26-key, 3 for the toolbar).
   */
  private Drawable buildRoundedDrawable(Bitmap paramBitmap, int paramInt1, int paramInt2)
  {
    paramBitmap = BitmapHelper.roundCorners(paramBitmap, paramInt1);
    Rect localRect = getNinePatchRect(paramInt2);
    return NinePatchUtils.create(this.context, paramBitmap, localRect);
  }

  /**
   * Color for a key's pressed image in layoutType 1 and for the group selector. Styles 1 and 2 use
   * toolbarColor for letter kinds and highlightColor for function kinds, style 1 at 0.8 alpha.
   * Styles 0 and 3 use keyColor for a highlighted letter key, otherwise textColor, and borderColor
   * for function keys. Kind 0 gets textColor at 0.3 alpha in those styles, and any other style
   * returns -1.
   */
  private int getKeyStateColor(String paramString, boolean paramBoolean) {
    int i = getKeyKind(paramString);
    switch (this.styleType)
    {
      case 1:
      case 2:
        switch (i)
        {
          case 1:
          case 3:
            if (this.styleType == 1)
              return ColorBlendUtils.multiplyAlpha(this.toolbarColor, 0.8F);
            return this.toolbarColor;
          case 2:
          case 4:
            if (this.styleType == 1)
              return ColorBlendUtils.multiplyAlpha(this.highlightColor, 0.8F);
            return this.highlightColor;
        }
        return ColorBlendUtils.multiplyAlpha(this.textColor, 0.3F);
      case 0:
      case 3:
        switch (i)
        {
          case 1:
          case 3:
            if (paramBoolean)
              return this.keyColor;
            return this.textColor;
          case 2:
          case 4:
            return this.borderColor;
        }
        return ColorBlendUtils.multiplyAlpha(this.textColor, 0.3F);
    }
    return -1;
  }

  /**
   * paramBoolean selects the function-key colors. Entry 0 is highlightColor or toolbarColor. Entry
   * 1 follows getKeyStateColor's table for styles 1 and 2, while styles 0 and 3 give borderColor
   * or textColor. For any other style, entry 1 stays null.
   */
  public String[] getKeyStateColorHexes(boolean paramBoolean) {
    String[] localObject = new String[2];
    localObject[0] = StringHelper.toHexColor(paramBoolean ? this.highlightColor : this.toolbarColor);
    switch (this.styleType)
    {
      case 1:
      case 2:
        if (paramBoolean)
        {
          if (this.styleType == 1)
          {
            localObject[1] = StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.highlightColor, 0.8F));
            break;
          }
          localObject[1] = StringHelper.toHexColor(this.highlightColor);
          break;
        }
        if (this.styleType == 1)
        {
          localObject[1] = StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.toolbarColor, 0.8F));
          break;
        }
        localObject[1] = StringHelper.toHexColor(this.toolbarColor);
        break;
      case 0:
      case 3:
        if (paramBoolean)
        {
          localObject[1] = StringHelper.toHexColor(this.borderColor);
          break;
        }
        localObject[1] = StringHelper.toHexColor(this.textColor);
    }
    return localObject;
  }

  /**
   * Entry 0 is borderColor when paramBoolean is set, otherwise textColor. Entry 1 is that color at
   * 0.5 alpha for styles 1 and 2, highlightColor or toolbarColor for style 0, and symbolColor
   * either way for style 3; for any other style it stays null.
   */
  public String[] getBorderColorHexes(boolean paramBoolean) {
    String[] localObject = new String[2];
    localObject[0] = StringHelper.toHexColor(paramBoolean ? this.borderColor : this.textColor);
    switch (this.styleType)
    {
      case 1:
      case 2:
        if (paramBoolean)
        {
          localObject[1] = StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.borderColor, 0.5F));
          break;
        }
        localObject[1] = StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.textColor, 0.5F));
        break;
      case 0:
        if (paramBoolean)
        {
          localObject[1] = StringHelper.toHexColor(this.highlightColor);
          break;
        }
        localObject[1] = StringHelper.toHexColor(this.toolbarColor);
        break;
      case 3:
        if (paramBoolean)
        {
          localObject[1] = StringHelper.toHexColor(this.symbolColor);
          break;
        }
        localObject[1] = StringHelper.toHexColor(this.symbolColor);
    }
    return localObject;
  }

  /**
   * bg is textColor for styles 0 to 3. font, focus and line derive from symbolColor in styles 1 to
   * 3 and from toolbarColor in style 0, with focus at 0.2 alpha and line at 0.3. Other styles
   * leave all four values at -1 before conversion.
   */
  public Map<String, String> getColorMap() {
    Map localMap = new HashMap();
    int i = -1;
    int n = -1;
    int j = -1;
    int k = -1;
    switch (this.styleType)
    {
      case 1:
      case 2:
      case 3:
        i = this.textColor;
        j = this.symbolColor;
        k = ColorBlendUtils.multiplyAlpha(this.symbolColor, 0.2F);
        n = ColorBlendUtils.multiplyAlpha(this.symbolColor, 0.3F);
        break;
      case 0:
        i = this.textColor;
        j = this.toolbarColor;
        k = ColorBlendUtils.multiplyAlpha(this.toolbarColor, 0.2F);
        n = ColorBlendUtils.multiplyAlpha(this.toolbarColor, 0.3F);
    }

    localMap.put("bg", StringHelper.toHexColor(i));
    localMap.put("font", StringHelper.toHexColor(j));
    localMap.put("focus", StringHelper.toHexColor(k));
    localMap.put("line", StringHelper.toHexColor(n));
    return localMap;
  }

  public String getBgColorHex() {
    return StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.textColor, 0.5F));
  }

  public String getFocusColorHex() {
    return StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.textColor, 0.2F));
  }
  /**
   * Fixed order: textColor, textColor at 0.6 alpha, textColor at 0.2, then borderColor at 0.6.
   */
  public String[] getLineColorHexes() {
    return new String[] { StringHelper.toHexColor(this.textColor), 
            StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.textColor, 0.6F)), 
            StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.textColor, 0.2F)), 
            StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.borderColor, 0.6F)) };
  }

  public String[] getCandidateColorHexes() {
    return new String[] { StringHelper.toHexColor(this.textColor), 
            StringHelper.toHexColor(ColorBlendUtils.multiplyAlpha(this.textColor, 0.6F)) };
  }
  /**
   * Five colors in the order j, i, k, m, n. Style 1 blends toolbarColor and textColor, each at 0.3
   * alpha, with symbolColor for entries 0 and 2. Styles 2 and 3 use symbolColor directly, and
   * style 0 uses toolbarColor. In each handled style, entries 1 and 3 are textColor and entry 4 is
   * textColor at 0.6 alpha; any other style converts five zeros.
   */
  public String[] getColorHexes() {
    int i = 0; int j = 0; int k = 0; int m = 0; int n = 0;
    switch (this.styleType)
    {
      case 1:
        j = ColorBlendUtils.blendColors(ColorBlendUtils.multiplyAlpha(this.toolbarColor, 0.3F), this.symbolColor);
        i = this.textColor;
        k = ColorBlendUtils.blendColors(ColorBlendUtils.multiplyAlpha(this.textColor, 0.3F), this.symbolColor);
        m = this.textColor;
        n = ColorBlendUtils.multiplyAlpha(this.textColor, 0.6F);
        break;
      case 2:
      case 3:
        j = this.symbolColor;
        i = this.textColor;
        k = this.symbolColor;
        m = this.textColor;
        n = ColorBlendUtils.multiplyAlpha(this.textColor, 0.6F);
        break;
      case 0:
        j = this.toolbarColor;
        i = this.textColor;
        k = this.toolbarColor;
        m = this.textColor;
        n = ColorBlendUtils.multiplyAlpha(this.textColor, 0.6F);
    }
    return new String[] { 
            StringHelper.toHexColor(j), 
            StringHelper.toHexColor(i), 
            StringHelper.toHexColor(k), 
            StringHelper.toHexColor(m), 
            StringHelper.toHexColor(n) };
  }

  /**
   * Maps each highlighted key to keyColor as hex. A one-character key other than "1" gets the
   * key_color_ prefix and anything else gets key9_color_, with the key lower-cased: "A" gives
   * key_color_a, "1" gives key9_color_1 and "Space" gives key9_color_space. Duplicate keys
   * collapse into one map entry.
   */
  public Map<String, String> getKeyColorMap() {
    Map localMap = new HashMap();
    if (CollectionUtils.isNotEmpty(this.highlightKeys)) {
      Iterator localIterator = this.highlightKeys.iterator();
      while (localIterator.hasNext()) {
        String str = (String)localIterator.next();
        String localObject = "key9_color_";
        if ((str.length() == 1) && (!"1".equals(str))) localObject = "key_color_";
        localMap.put(localObject + str.toLowerCase(), StringHelper.toHexColor(this.keyColor));
      }
    }
    return localMap;
  }

  /**
   * Returns 1 when any key is highlighted and 0 otherwise, not the number of keys.
   */
  public int getKeyColorCount() {
    return CollectionUtils.isNotEmpty(this.highlightKeys) ? 1 : 0;
  }

  /**
   * Pressed text color for layoutType 1 keys. Style 3 gives symbolColor for every known kind.
   * Styles 1 and 2 give the key's normal color (keyColor when highlighted, otherwise textColor) at
   * half alpha for letter kinds, and borderColor at half alpha for function kinds. Style 0 gives
   * toolbarColor or highlightColor. Kind 0 returns keyColor or textColor unchanged, and other
   * styles return -1.
   */
  private int getKeyColorForKind(String paramString, boolean paramBoolean)
  {
    int i = getKeyKind(paramString);
    switch (this.styleType)
    {
      case 3:
        switch (i)
        {
          case 1:
          case 3:
            return this.symbolColor;
          case 2:
          case 4:
            return this.symbolColor;
        }
        return paramBoolean ? this.keyColor : this.textColor;
      case 2:
        switch (i)
        {
          case 1:
          case 3:
            return ColorBlendUtils.multiplyAlpha(paramBoolean ? this.keyColor : this.textColor, 0.5F);
          case 2:
          case 4:
            return ColorBlendUtils.multiplyAlpha(this.borderColor, 0.5F);
        }
        return paramBoolean ? this.keyColor : this.textColor;
      case 1:
        switch (i)
        {
          case 1:
          case 3:
            return ColorBlendUtils.multiplyAlpha(paramBoolean ? this.keyColor : this.textColor, 0.5F);
          case 2:
          case 4:
            return ColorBlendUtils.multiplyAlpha(this.borderColor, 0.5F);
        }
        return paramBoolean ? this.keyColor : this.textColor;
      case 0:
        switch (i)
        {
          case 1:
          case 3:
            return this.toolbarColor;
          case 2:
          case 4:
            return this.highlightColor;
        }
        return paramBoolean ? this.keyColor : this.textColor;
    }
    return -1;
  }

  /**
   * Returns the text before the first comma: "a.png,b.png" gives "a.png", and "a.png" stays whole.
   * The length check matters because "," splits into an empty array, which then gives "".
   */
  private static String firstSegment(String paramString)
  {
    if (TextUtils.isEmpty(paramString)) {
      return "";
    }
    String[] arrayOfString = paramString.split(",");
    if (arrayOfString.length > 0) {
      return arrayOfString[0];
    }
    return "";
  }

  /**
   * Screens at least 1080 wide use the 1080 insets, matching getResolutionFolder, so index 0 gives
   * 20,22,40,40 there and 14,14,48,49 on narrower screens. Index 3 is the same on both, and any
   * index outside 0 to 3 leaves an empty Rect.
   */
  private static Rect getNinePatchRect(int paramInt) {
    Rect localRect = new Rect();
    if (ScreenInfo.getInstance().getWidth() >= 1080)
      switch (paramInt) {
        case 0:
          localRect.set(20, 22, 40, 40);
          break;
        case 1:
          localRect.set(20, 28, 41, 35);
          break;
        case 2:
          localRect.set(20, 22, 41, 35);
          break;
        case 3:
          localRect.set(0, 0, 30, 24);
      }
    else
      switch (paramInt) {
        case 0:
          localRect.set(14, 14, 48, 49);
          break;
        case 1:
          localRect.set(14, 19, 47, 45);
          break;
        case 2:
          localRect.set(14, 15, 47, 45);
          break;
        case 3:
          localRect.set(0, 0, 30, 24);
      }
    return localRect;
  }

  /**
   * Width alone picks the asset folder: 1080 and wider read 1080, and anything narrower, such as
   * 720 or 900, reads 720.
   */
  private static String getResolutionFolder() {
    if (ScreenInfo.getInstance().getWidth() >= 1080) {
      return "1080";
    }
    return "720";
  }

  /**
   * Builds a key's own normal/press pair from the key_name entries of paramString1 and
   * paramString2, returning null when neither exists so that getKeyDrawable falls back to the
   * shared kind drawable. When only one side exists, the other side comes from the kind's shared
   * section through loadKeyDrawable, or is transparent for kind 0. Example: Key9_A with only
   * Key9_A_Press set takes its normal image from Key9_Normal.
   */
  private Drawable buildKeyStateDrawable(String paramString1, String paramString2)
          throws IOException
  {
    Drawable localObject5;
    int i = getKeyKind(paramString1);

    Object localObject3 = null;
    Object localObject2 = null;
    Object localObject1;

      // A failed lookup, including one on a null config, clears only the press value; the normal
      // value keeps whatever was read before the failure.
      try
      {
        localObject2 = this.iniConfig.getValue(paramString1, "key_name");
        localObject1 = this.iniConfig.getValue(paramString2, "key_name");
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        localObject1 = null;
      }
      if ((localObject2 == null) && (localObject1 == null))
      {
        localObject5 = null;  //localObject2 普通 ， localObject1 是按压
        return localObject5;
      }
      if (localObject2 == null) {
        switch (i) {
          case 1:
            localObject5 = loadKeyDrawable("Key9_Normal");
            break;
          case 2:
            localObject5 = loadKeyDrawable("Key9Function_Normal");
            // This call also fills the key9FunctionDrawable cache; its return value is not used
            // here.
            getKey9FunctionDrawable();
            break;
          case 3:
            localObject5 = loadKeyDrawable("Key26_Normal");
            break;
          case 4:
            localObject5 = loadKeyDrawable("Key26Function_Normal");
            break;
          default:
            localObject5 = null;
        }
        if (localObject5 == null)
          localObject5 = new ColorDrawable(0);
      }
      else {
        localObject5 = loadDrawable(this.skinDir + File.separator + localObject2.toString(), paramString1);
      }
      if (localObject1 == null) {
        switch (i) {
          case 1:
            localObject3 = loadKeyDrawable("Key9_Press");
            break;
          case 2:
            localObject3 = loadKeyDrawable("Key9Function_Press");
            break;
          case 3:
            localObject3 = loadKeyDrawable("Key26_Press");
            break;
          case 4:
            localObject3 = loadKeyDrawable("Key26Function_Press");
            break;
          default:
            localObject3 = null;
        }
        if (localObject3 == null) {
          localObject3 = new ColorDrawable(0);
        }
      }
      else {
        localObject3 = loadDrawable(this.skinDir + File.separator + localObject1.toString(), paramString2);
      }

      localObject5 = DrawableUtils.createStateDrawable(localObject5, (Drawable)localObject3);
      return localObject5;

  }

  /**
   * Loads a shared section's key_name image and gives a transparent drawable instead of null when
   * the entry is missing or when reading or loading throws.
   */
  private Drawable loadKeyDrawable(String paramString)
          throws IOException
  {
    Drawable localObject1 = null;
    try
    {
      Object localObject2 = this.iniConfig.getValue(paramString, "key_name");
      if (localObject2 == null)
        localObject1 = new ColorDrawable(0);
      else
        localObject1 = loadDrawable(this.skinDir + File.separator + localObject2.toString(), paramString);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localObject1 = new ColorDrawable(0);
    }
    return localObject1;
  }

  /**
   * textColor and borderColor are the normal text colors for letter and function keys in
   * layoutType 1; drawables already cached are not rebuilt.
   */
  public void setKeyColors(int paramInt1, int paramInt2) {
    this.textColor = paramInt1;
    this.borderColor = paramInt2;
  }

  /**
   * Keeps the given list itself as highlightKeys, with paramInt as their keyColor.
   */
  public void setHighlightKeys(List<String> paramList, int paramInt) {
    this.highlightKeys = paramList;
    this.keyColor = paramInt;
  }

  /**
   * Returns keyColor, the value passed with the highlight list.
   */
  public int getSymbolColor() {
    return this.keyColor;
  }

  /**
   * The cached toolbar drawable is re-tinted at once so it follows the new toolbarColor; a
   * transparent fallback is tinted the same way.
   */
  public void setKeyColor(int paramInt1, int paramInt2) {
    this.toolbarColor = paramInt1;
    this.highlightColor = paramInt2;
    if (this.toolbarDrawable != null)
      this.toolbarDrawable = DrawableUtils.tintDrawable(this.context, this.toolbarDrawable, this.toolbarColor);
  }

  /**
   * Same order as setKeyColor takes them: toolbarColor, then highlightColor.
   */
  public int[] getKeyColors()
  {
    return new int[] { this.toolbarColor, this.highlightColor };
  }

  /**
   * Same order as setKeyColors takes them: textColor, then borderColor.
   */
  public int[] getKeyBorderColors() {
    return new int[] { this.textColor, this.borderColor };
  }
  /**
   * Stores the value as symbolColor, which the hex getters and getKeyColorForKind read.
   */
  public void getSkinDiyNameRes(int paramInt) {
    this.symbolColor = paramInt;
  }

  /**
   * In layoutType 1 the normal color is textColor for letter kinds and borderColor for function
   * kinds, or keyColor when paramString2 is highlighted, and the pressed color comes from
   * getKeyColorForKind. Otherwise the priority is a non-zero paramInt2, then the key's own
   * title_color pair, then the kind's shared text_color list, and finally paramInt1 through
   * getFallbackColorForState.
   */
  public int getKeyTextColorForState(String paramString1, int[] paramArrayOfInt, int paramInt1, int paramInt2, String paramString2)
          throws IOException
  {
    if (this.layoutType == 1)
    {
      int i = this.textColor;
      switch (getKeyKind(paramString1))
      {
        case 1:
        case 3:
          i = this.textColor;
          break;
        case 2:
        case 4:
          i = this.borderColor;
      }
      // Example: in style 0, a highlighted Key9_A label is keyColor when idle and toolbarColor
      // when pressed.
      boolean bool = isKeyHighlighted(paramString2);
      if (bool)
        i = this.keyColor;
      int j = getKeyColorForKind(paramString1, bool);
      ColorStateList localColorStateList = ColorBlendUtils.createPressedColorStateList(i, j);
      return localColorStateList.getColorForState(paramArrayOfInt, i);
    }
    if (paramInt2 != 0)
      return getFallbackColorForState(paramArrayOfInt, paramInt2);
    Object localObject = buildStateColorList(paramString1, paramString1 + "_Press", "title_color");
    if (localObject == null)
      switch (getKeyKind(paramString1)) {
        case 1:
          localObject = getKey9TextColor();
          break;
        case 2:
          localObject = getKey9FunctionTextColor();
          break;
        case 3:
          localObject = getKey26TextColor();
          break;
        case 4:
          localObject = getKey26FunctionTextColor();
      }
    if (localObject != null)
      return ((ColorStateList)localObject).getColorForState(paramArrayOfInt, ((ColorStateList)localObject).getDefaultColor());
    return getFallbackColorForState(paramArrayOfInt, paramInt1);
  }

  /**
   * Same resolution as getKeyTextColorForState but reading superscript_color. Without a per-key
   * entry, kinds 1 and 2 share the Key9 superscript list and kinds 3 and 4 the Key26 one, and each
   * of those falls back to its text_color list.
   */
  public int getKeySuperscriptColorForState(String paramString1, int[] paramArrayOfInt, int paramInt1, int paramInt2, String paramString2)
          throws IOException
  {
    if (this.layoutType == 1)
    {
      int i = this.textColor;
      switch (getKeyKind(paramString1))
      {
        case 1:
        case 3:
          i = this.textColor;
          break;
        case 2:
        case 4:
          i = this.borderColor;
      }
      boolean bool = isKeyHighlighted(paramString2);
      if (bool)
        i = this.keyColor;
      int j = getKeyColorForKind(paramString1, bool);
      ColorStateList localColorStateList = ColorBlendUtils.createPressedColorStateList(i, j);
      return localColorStateList.getColorForState(paramArrayOfInt, i);
    }
    if (paramInt2 != 0)
      return getFallbackColorForState(paramArrayOfInt, paramInt2);
    Object localObject = buildStateColorList(paramString1, paramString1 + "_Press", "superscript_color");
    if (localObject == null) {
      switch (getKeyKind(paramString1))
      {
        case 1:
        case 2:
          localObject = getKey9SuperscriptColor();
          break;
        case 3:
        case 4:
          localObject = getKey26SuperscriptColor();
      }
    }
    if (localObject != null)
      return ((ColorStateList)localObject).getColorForState(paramArrayOfInt, ((ColorStateList)localObject).getDefaultColor());
    return getFallbackColorForState(paramArrayOfInt, paramInt1);
  }

  /**
   * Exact, case-sensitive match of the label against highlightKeys; an empty label or an empty
   * list gives false.
   */
  public boolean isKeyHighlighted(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return false;
    if (CollectionUtils.isEmpty(this.highlightKeys)) {
      return false;
    }
    return this.highlightKeys.contains(paramString);
  }

  /**
   * Returns null only when there is no config or both key_name entries are absent; otherwise a
   * missing side becomes transparent.
   */
  private StateListDrawable buildStateDrawable(String paramString1, String paramString2)
          throws IOException
  {
    if (this.iniConfig == null) {
      return null;
    }
    Object localObject1 = this.iniConfig.getValue(paramString1, "key_name");
    Object localObject2 = this.iniConfig.getValue(paramString2, "key_name");
    if ((localObject1 == null) && (localObject2 == null)) {
      return null;
    }
    Drawable localDrawable1 = localObject1 == null ? new ColorDrawable(0) : loadDrawable(this.skinDir + File.separator + localObject1.toString(), paramString1);
    Drawable localDrawable2 = localObject2 == null ? new ColorDrawable(0) : loadDrawable(this.skinDir + File.separator + localObject2.toString(), paramString2);
    return DrawableUtils.createStateDrawable(localDrawable1, localDrawable2);
  }

  /**
   * Same as buildStateDrawable, but the entry key is paramString3, for example fore_name for
   * getPressedDrawable.
   */
  private Drawable buildStateDrawableForKey(String paramString1, String paramString2, String paramString3)
          throws IOException
  {
    if (this.iniConfig == null) {
      return null;
    }
    Object localObject1 = this.iniConfig.getValue(paramString1, paramString3);
    Object localObject2 = this.iniConfig.getValue(paramString2, paramString3);
    if ((localObject1 == null) && (localObject2 == null)) {
      return null;
    }
    Drawable localDrawable1 = localObject1 == null ? new ColorDrawable(0) : loadDrawable(this.skinDir + File.separator + localObject1.toString(), paramString1);
    Drawable localDrawable2 = localObject2 == null ? new ColorDrawable(0) : loadDrawable(this.skinDir + File.separator + localObject2.toString(), paramString2);
    return DrawableUtils.createStateDrawable(localDrawable1, localDrawable2);
  }

  /**
   * Two-entry list: the state set {16842919} maps to the second section's color, and the empty
   * set, which matches any state, maps to the first section's color. The first section is
   * required; a missing second entry reuses the first, so a Key9_Normal text_color alone gives the
   * same color in both states.
   */
  private ColorStateList buildStateColorList(String paramString1, String paramString2, String paramString3)
  {
    if (this.iniConfig == null) {
      return null;
    }
    Object localObject1 = this.iniConfig.getValue(paramString1, paramString3);
    Object localObject2 = this.iniConfig.getValue(paramString2, paramString3);
    if (localObject1 == null) {
      return null;
    }
    Object localObject3 = localObject2 == null ? localObject1 : localObject2;
    int i = DrawableUtils.parseColor(localObject1.toString());
    int j = DrawableUtils.parseColor(localObject3.toString());
    int[][] arrayOfInt = new int[][] { { 16842919 }, new int[0] };
    int[] arrayOfInt1 = { j, i };
    return new ColorStateList(arrayOfInt, arrayOfInt1);
  }
  /**
   * Classifies a label by prefix: 1 for Key9_, 2 for Key9Function_, 3 for Key26_, 4 for
   * Key26Function_, and 0 for an empty or unknown label. In layoutType 1 the two space keys count
   * as letter kinds 1 and 3, so they get letter backgrounds. The order of tests matters:
   * "Key26_Function_x" starts with Key26_ and returns 3 before the later test is reached.
   */
  public int getKeyKind(String paramString) {
    if (TextUtils.isEmpty(paramString))
      return 0;
    if (this.layoutType == 1)
    {
      if ("Key9Function_space".equals(paramString))
        return 1;
      if ("Key26Function_space".equals(paramString))
        return 3;
    }
    if (paramString.startsWith("Key9_"))
      return 1;
    if (paramString.startsWith("Key9Function_"))
      return 2;
    if (paramString.startsWith("Key26_"))
      return 3;
    if ((paramString.startsWith("Key26Function_")) || (paramString.startsWith("Key26_Function_"))) {
      return 4;
    }
    return 0;
  }
  /**
   * Resets caches and colors first. layoutType 1 then re-runs loadSkin with style 0 and reload
   * set, which resets again once an ini is read; other layouts call the inherited loadSkinZip(1)
   * and only print an IOException.
   */
  public void reload() {
    onSkinLoaded();
    if (this.layoutType == 1) {
      loadSkin(0, true);
      return;
    }
    try
    {
      loadSkinZip(1);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  /**
   * Drops every cached color list and drawable and restores the tint colors to the field defaults;
   * alpha and highlightKeys are kept.
   */
  @Override
  protected void onSkinLoaded()
  {
    this.textColor9 = null;
    this.superscriptColor9 = null;
    this.key9FunctionTextColor = null;
    this.key9Drawable = null;
    this.key9FunctionDrawable = null;
    this.textColor26 = null;
    this.superscriptColor26 = null;
    this.key26FunctionTextColor = null;
    this.key26Drawable = null;
    this.key26FunctionDrawable = null;
    this.symbolTextColor = null;
    clearDrawables();
    this.textColor = -1;
    this.borderColor = -7680;
    this.toolbarColor = -16730748;
    this.highlightColor = -14342875;
    this.symbolColor = -13834581;
    this.keyColor = -7680;
  }

  /**
   * Drops cached drawables only and leaves color lists and tint colors as they are; the next
   * getter call rebuilds from the current config.
   */
  private void clearDrawables() {
    this.toolbarDrawable = null;
    this.symbolNormalDrawable = null;
    this.symbolBackgroundDrawable = null;
    this.symbolForegroundDrawable = null;
    this.key9BgNormal = null;
    this.key9BgPress = null;
    this.func9BgNormal = null;
    this.func9BgPress = null;
    this.key26BgNormal = null;
    this.key26BgPress = null;
    this.func26BgNormal = null;
    this.func26BgPress = null;
    this.key9BgNormalHighlight = null;
    this.key9BgPressHighlight = null;
    this.key26BgNormalHighlight = null;
    this.key26BgPressHighlight = null;
  }
}
