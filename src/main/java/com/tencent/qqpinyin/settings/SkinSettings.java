/*
 * Installs a skin package and loads it, then builds the renderer, layout and toolboard objects
 * that the SkinHandler base class asks for. applySkin clears the working skin and sound folders
 * and copies the package files. For versioned skins it also copies bundled assets, then hands off
 * to the base class. Skin metadata comes from an ini file that getSkinConfig reads once and caches
 * in skinInfo, and both getVersion and createSkinRenderer go through that cache.
 * createSkinRenderer must run before setDimensions or createSkinResource, because both use the
 * skinPainter it creates.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.BaseSkinFactory;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;
import com.tencent.qqpinyin.skin.style.SogouXmlSkinConfig;
import com.tencent.qqpinyin.skin.style.ThemeRenderer;
import com.tencent.qqpinyin.skin.xml.BaseConfiger;
import com.tencent.qqpinyin.toolboard.theme.CustomToolboardTheme;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public final class SkinSettings
  extends SkinHandler
{
  /**
   * Index-aligned with pressedImages: entry i here and entry i there are the normal and pressed
   * images of the same key. createSkinRenderer scales each set to its own size.
   */
  public static String[] defaultImages = { "back.png", "return.png", "space_digit.png", "backspace.png", "enter.png" };
  public static String[] pressedImages = { "back_p.png", "return_p.png", "space_digit_p.png", "backspace_p.png", "enter_p.png" };
  private SkinInfo skinInfo;
  private ThemeRenderer skinPainter;
  private ToolboardStyle toolBoard;
  
  public SkinSettings(Context paramContext, SkinData paramSkinData)
  {
    super(paramContext, paramSkinData);
  }
  
  /**
   * Reads the skin currently held by the SkinManager singleton, not this instance's skinInfo.
   */
  public static boolean isSpecialSkin()
  {
    return SkinManager.mapSkinType(SkinManager.getInstance().getSkinInfo().skinType) == 8;
  }
  
  @Override
  public final boolean applySkin(SkinData paramSkinData)
  {
    int i = 0;
    this.skinData = paramSkinData;
    FileUtils.deleteDirectoryContents(getSkinFolder(), false);
    FileUtils.deleteDirectoryContents(getSoundFolder(), true);
    // Path split example: zipPath /a/b/skin.zip gives zipFolder /a/b, and qisPath /a/b/x.qis gives
    // the single file name x.qis. parentFolder below then becomes /a. A zipPath with no separator
    // makes lastIndexOf return -1, so substring throws StringIndexOutOfBoundsException.
    String zipFolder = paramSkinData.zipPath.substring(0, paramSkinData.zipPath.lastIndexOf(File.separator));
    ArrayList<String> fileNames = new ArrayList<String>();
    fileNames.add(paramSkinData.qisPath.substring(paramSkinData.qisPath.lastIndexOf(File.separator) + 1, paramSkinData.qisPath.length()));
    FileUtils.copyFiles(getSkinFolder(), zipFolder, fileNames);
    String parentFolder = zipFolder.substring(0, zipFolder.lastIndexOf(File.separator));
    FileUtils.copyFiles(getSkinFolder(), parentFolder, fileNames);
    FileUtils.copyDirectoryContents(AppUtils.getSkinBoardFolder(this.context), parentFolder + "/board");
    FileUtils.copyDirectoryContents(getSoundFolder(), parentFolder + "/default");
    FileUtils.copyDirectoryContents(getSkinFolder(), parentFolder + "/config");
    // getVersion reads the cached SkinInfo through getSkinConfig, and a version of 0 or one that
    // is not numeric skips the asset copy.
    if (getVersion() > 0) {
      try
      {
        String[] assetNames = this.context.getAssets().list("skin_configer/sogou_res");
        int j = assetNames.length;
        while (i < j)
        {
          String assetName = assetNames[i];
          FileUtil.copyAsset(this.context, "skin_configer/sogou_res" + File.separator + assetName, getSkinFolder() + File.separator + assetName);
          i += 1;
        }
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    return super.applySkin(paramSkinData);
  }
  
  /**
   * Decodes each named image from the skin folder and scales it to paramInt. It registers the
   * scaled bitmap with the host's image manager under the same file name, then overwrites the file
   * on disk with it. The file is replaced, so a later call starts from the already scaled image;
   * the decoded original is recycled afterwards.
   */
  private void scaleImages(int paramInt, String[] paramArrayOfString, SkinHost paramSkinHost)
  {
    String folder = getSkinFolder() + File.separator;
    for (String name : paramArrayOfString)
    {
      Bitmap original = BitmapFactory.decodeFile(folder + name);
      Bitmap scaled = com.tencent.qqpinyin.util.BitmapHelper.scaleToSize(original, paramInt);
      paramSkinHost.getCtrlManager().getImageManager().putBitmap(name, scaled);
      AppUtils.saveBitmap(scaled, folder + name);
      if (original != null) {
        original.recycle();
      }
    }
  }
  
  @Override
  protected final BaseConfiger createParser(SkinHost paramSkinHost)
    throws IOException, XmlPullParserException
  {
    return new SogouXmlSkinConfig(paramSkinHost);
  }
  
  // qqPhoneTheme.ini is preferred; phoneTheme.ini uses partly different keys
  public static SkinInfo readSkinInfo(String paramString)
    throws IOException
  {
    // Returns null when neither ini exists in the folder, and an IOException from loading an ini
    // propagates to the caller.
    SkinInfo localSkinInfo = new SkinInfo();
    String qqThemePath = paramString + "/qqPhoneTheme.ini";
    if (!new File(qqThemePath).exists())
    {
      localSkinInfo = new SkinInfo();
      String themePath = paramString + "/phoneTheme.ini";
      if (!new File(themePath).exists())
      {
        localSkinInfo = null;
      }
      else
      {
        IniEditor editor = new IniEditor(false);
        editor.load(themePath, "UTF-8");
        localSkinInfo.skinType = editor.get("General", "skin_type");
        localSkinInfo.skinId = editor.get("General", "skin_id");
        localSkinInfo.skinName = editor.get("General", "skin_name");
        localSkinInfo.skinAuthor = editor.get("General", "skin_author");
        localSkinInfo.hasSound = editor.get("General", "is_sound");
        localSkinInfo.hasAnimation = editor.get("General", "is_animation");
        localSkinInfo.versionLow = editor.get("General", "version_low");
        localSkinInfo.versionHigh = editor.get("General", "version_high");
        // Here the preview and version keys are preview_square and skin_version, while
        // qqPhoneTheme.ini uses square_preview and version; every other key is the same.
        localSkinInfo.previewSquare = editor.get("General", "preview_square");
        localSkinInfo.supportedScreens = editor.get("General", "supports-screens");
        localSkinInfo.skinVersion = editor.get("General", "skin_version");
        localSkinInfo.editType = editor.get("Edit", "type");
      }
    }
    else
    {
      IniEditor editor = new IniEditor(false);
      editor.load(qqThemePath, "UTF-8");
      localSkinInfo.skinType = editor.get("General", "skin_type");
      localSkinInfo.skinId = editor.get("General", "skin_id");
      localSkinInfo.skinName = editor.get("General", "skin_name");
      localSkinInfo.skinAuthor = editor.get("General", "skin_author");
      localSkinInfo.hasSound = editor.get("General", "is_sound");
      localSkinInfo.hasAnimation = editor.get("General", "is_animation");
      localSkinInfo.versionLow = editor.get("General", "version_low");
      localSkinInfo.versionHigh = editor.get("General", "version_high");
      localSkinInfo.previewSquare = editor.get("General", "square_preview");
      localSkinInfo.supportedScreens = editor.get("General", "supports-screens");
      localSkinInfo.skinVersion = editor.get("General", "version");
      localSkinInfo.editType = editor.get("Edit", "type");
    }
    return localSkinInfo;
  }
  
  // picks the resolution the skin supports for the shorter screen side
  public static String getScreenSize(SkinInfo paramSkinInfo)
  {
    DisplayMetrics localDisplayMetrics = QQPYInputMethodApplication.getContext().getResources().getDisplayMetrics();
    int widthPixels;
    // Taking the smaller of width and height makes the choice the same in portrait and landscape,
    // e.g. 1080x2340 gives 1080 either way.
    if (localDisplayMetrics.widthPixels < localDisplayMetrics.heightPixels) {
      widthPixels = localDisplayMetrics.widthPixels;
    } else {
      widthPixels = localDisplayMetrics.heightPixels;
    }
    String screens = paramSkinInfo.supportedScreens;
    String size;
    // Checks run from smallest to largest. A 500 px side that lists only 720 fails the first test
    // and gets 720. A 720 px side skips 480 (720 > 540) and gets 720 if listed. Every other case
    // returns 1080.
    if ((widthPixels <= 540) && (screens.contains("480")))
    {
      size = "480";
    }
    else if ((widthPixels <= 800) && (screens.contains("720")))
    {
      size = "720";
    }
    else
    {
      if (widthPixels <= 1080) {
        screens.contains("1080");
      }
      size = "1080";
    }
    return size;
  }
  
  @Override
  public final SkinInfo getSkinConfig()
  {
    try
    {
      // Lazy load that tries the skin folder first and the skin dir only when no ini is found
      // there. If both give null, skinInfo stays null and the next call reads again.
      if (this.skinInfo == null)
      {
        SkinInfo localSkinInfo = readSkinInfo(getSkinFolder());
        this.skinInfo = localSkinInfo == null ? readSkinInfo(getSkinDir()) : localSkinInfo;
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return this.skinInfo;
  }
  
  @Override
  public final BaseSkinFactory createSkinRenderer(SkinHost paramSkinHost)
    throws XmlPullParserException, IOException
  {
    this.skinInfo = getSkinConfig();
    // Each call builds a new ThemeRenderer and replaces any earlier skinPainter.
    this.skinPainter = new ThemeRenderer(paramSkinHost, this.skinData);
    if (getVersion() > 0)
    {
      // Only skins with a version above 0 get their five key images rescaled: normal images to the
      // renderer's normal size and pressed ones to its pressed size.
      scaleImages(this.skinPainter.getNormalImageSize(), defaultImages, paramSkinHost);
      scaleImages(this.skinPainter.getPressedImageSize(), pressedImages, paramSkinHost);
    }
    return this.skinPainter;
  }
  
  @Override
  public final void setDimensions(int paramInt1, int paramInt2)
  {
    // Requires createSkinRenderer to have run; otherwise skinPainter is null and this throws
    // NullPointerException, as does createSkinResource.
    this.skinPainter.resize(paramInt1, paramInt2);
  }
  
  @Override
  public final LayoutConfig createSkinResource()
  {
    return this.skinPainter.getLayoutConfig();
  }
  
  @Override
  public final ToolboardStyle createToolboardView()
  {
    try
    {
      // Built once and then reused. If the constructor throws IOException, the method returns null
      // and the next call tries again.
      if (this.toolBoard == null) {
        this.toolBoard = new CustomToolboardTheme(this.context);
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return this.toolBoard;
  }
  
  @Override
  public final int getVersion()
  {
    // Returns 0 when no SkinInfo could be read; otherwise the version string is parsed with 0 as
    // the default.
    SkinInfo localSkinInfo = getSkinConfig();
    if (localSkinInfo != null) {
      return AppUtils.parseIntOrDefault(localSkinInfo.skinVersion, 0);
    }
    return 0;
  }
  
  /**
   * Raw string values copied from the skin's ini file by readSkinInfo; nothing is parsed or
   * checked when they are loaded.
   */
  public static final class SkinInfo
  {
    public String editType;
    public String hasAnimation;
    public String hasSound;
    public String previewSquare;
    public String skinAuthor;
    public String skinId;
    public String skinName;
    public String skinType;
    public String skinVersion;
    public String supportedScreens;
    public String versionHigh;
    public String versionLow;
  }
}
