/*
 * Installs and loads a theme skin. installSkin clears the skin, sound and key animation folders
 * (except when called from checkSkin), copies files between the skin folders and the theme's asset
 * folders, then defers to SkinInstaller. loadSkin reads the theme's ini metadata, builds a
 * SkinStyleBuilder and scales the listed theme images into the image manager; applySize and
 * getSkinLayout then work on that builder, so loadSkin must run first. Metadata comes from
 * qqPhoneTheme.ini or, if absent, the older phoneTheme.ini, and is cached in themeConfig.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.loader.BaseKeyboardLoader;
import com.tencent.qqpinyin.skin.loader.DefaultKeyboardLoader;
import com.tencent.qqpinyin.skin.style2.SkinStyleBuilder;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.toolboard.theme.ThemeSkinToolboardProvider;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Theme skin manager
 */
public class ThemeSkinManager extends SkinInstaller {
    /**
     * Cached theme metadata, filled lazily by createExtraConfig and reloaded only while still
     * null.
     */
    private ThemeConfig themeConfig;
    private ToolboardSkin toolboardSkin;
    /**
     * Set by loadSkin; applySize, getSkinLayout and loadSkinImages dereference it, so they need
     * loadSkin to have run.
     */
    private SkinStyleBuilder skinBuilder;

    public static boolean isPhoneThemeType() {
        // Reads the current skin info from the SkinManager singleton and compares its mapped skin
        // type with 8.
        ThemeConfig themeConfig = SkinManager.getInstance().getSkinInfo();
        return SkinManager.mapSkinType(themeConfig.skinType) == 8;
    }

    public ThemeSkinManager(Context context, SkinInfo skinInfo) {
        super(context, skinInfo);
    }

    /**
     * True only while checkSkin runs installSkin, telling installSkin to keep the existing folder
     * contents.
     */
    private boolean applyingTheme;

    @Override
    public boolean checkSkin(SkinInfo skinInfo) {
        // The flag brackets the nested install so it does not wipe the folders; the superclass
        // check runs after that install.
        applyingTheme = true;
        installSkin(skinInfo);
        applyingTheme = false;
        return super.checkSkin(skinInfo);
    }

    @Override
    public boolean installSkin(SkinInfo skinInfo) {
        if (!applyingTheme) {
            FileUtils.deleteDirectoryContents(getSkinFolder(), false);
            FileUtils.deleteDirectoryContents(getSoundFolder(), true);
            FileUtils.deleteDirectoryContents(getSkinFolder() + File.separator + "key_anim", true);
        }
        this.skinInfo = skinInfo;
        // The asset folder is the parent of skinPath, e.g. /x/theme/res/skin.xml gives
        // /x/theme/res; the file named by qisPath is excluded from both copies.
        String skinAssetsFolder = skinInfo.skinPath.substring(0, skinInfo.skinPath.lastIndexOf(File.separator));
        ArrayList<String> excludeList = new ArrayList<>();
        excludeList.add(skinInfo.qisPath.substring(skinInfo.qisPath.lastIndexOf(File.separator) + 1, skinInfo.qisPath.length()));
        FileUtils.copyFilesExcluding(getSkinFolder(), skinAssetsFolder, excludeList);
        // The same copy is repeated one level up, /x/theme in the example, whose board, default
        // and config subfolders are then paired with the board, sound and skin folders.
        skinAssetsFolder = skinAssetsFolder.substring(0, skinAssetsFolder.lastIndexOf(File.separator));
        FileUtils.copyFilesExcluding(getSkinFolder(), skinAssetsFolder, excludeList);
        FileUtils.copyDirectoryContents(UiUtils.getSkinBoardFolder(context), skinAssetsFolder+"/board");
        FileUtils.copyDirectoryContents(getSoundFolder(), skinAssetsFolder+"/default");
        FileUtils.copyDirectoryContents(getSkinFolder(), skinAssetsFolder+"/config");
        // Default files are installed after the theme copies and before the superclass finishes
        // the install.
        installDefaultFiles(skinInfo);
        return super.installSkin(skinInfo);
    }

    public void loadSkinImages(SkinComponents skinComps) {
        try {
            int density = SkinColorUtils.getScreenDensity(context);
            String tmpFile = "skin_configer/qq_res/";
            // A base resolution up to 720 picks the xdpi asset set, anything larger xxdpi; the
            // folder listing supplies the image names to process.
            if (SkinColorUtils.getBaseResolution(density) <= 720)
                tmpFile += "xdpi";
            else
                tmpFile += "xxdpi";
            String[] foldersInTmpFile = context.getAssets().list(tmpFile);

            // Both target sizes come from the builder: index 0 is the candidate width, index 1 the
            // candidate height.
            int[] toPicSize = new int[]{skinBuilder.getCandidateWidth(), skinBuilder.getCandidateHeight()};
            scaleSkinImages(toPicSize, foldersInTmpFile, skinComps);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void scaleSkinImages(int[] toPicSize, String[] fileNames, SkinComponents skinComps) {
        String skinFolder = getSkinFolder() + File.separator;
        for (String cur : fileNames) {
            String path = skinFolder + cur;
            Bitmap srcbmp = BitmapFactory.decodeFile(path);
            // An image missing from the skin folder triggers a copy of the resource assets into it
            // and one retry; if decoding still fails, srcbmp stays null and is passed to the
            // scaler as is.
            if (srcbmp == null) {
                copyResourceAssets(getSkinFolder());
                srcbmp = BitmapFactory.decodeFile(path);
            }
            int[] size = toPicSize;
            // Each image yields two scaled copies, the normal one under its own name and the
            // pressed one under the _press name; both are registered in the image manager and
            // written into the skin folder, overwriting the source file.
            Bitmap backbmp = BitmapHelper.scaleToSize(srcbmp, size[0]);
            Bitmap pressbmp = BitmapHelper.scaleToSize(srcbmp, size[1]);
            String curPress = pressedName(cur, "press");
            skinComps.getComponentRegistry().getImageManager().putBitmap(cur, backbmp);
            skinComps.getComponentRegistry().getImageManager().putBitmap(curPress, pressbmp);
            UiUtils.saveBitmapAs(backbmp, skinFolder + cur, true);
            UiUtils.saveBitmapAs(pressbmp, skinFolder + curPress, true);
            // Only the decoded source is recycled; the scaled bitmaps remain registered in the
            // image manager.
            recycleBitmap(srcbmp);
        }
    }

    public static String pressedName(String original, String postfix) {
        // Inserts _postfix before the last dot: ("key.png", "press") gives "key_press.png". A name
        // without a dot makes substring(0, -1) throw StringIndexOutOfBoundsException.
        int dotPos = original.lastIndexOf(".");
        String nameFixed = original.substring(0, dotPos) + "_" + postfix;
        return nameFixed + original.substring(original.lastIndexOf("."));
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    protected BaseKeyboardLoader parseSkin(SkinComponents skinComps) throws IOException, XmlPullParserException {
        BaseKeyboardLoader loader = new DefaultKeyboardLoader(skinComps);
        return loader;
    }

    public static class ThemeConfig {
        public String skinType;
        public String skinId;
        public String skinName;
        public String skinAuthor;
        public String isSound;
        public String isAnimation;

        public String isPhotograph;
        public String versionLow;
        public String versionHigh;
        public String squarePreview;
        public String supportsScreens;
        public String skinVersion;
        public String reserved;
    }

    /**
     * Returns null only when neither qqPhoneTheme.ini nor phoneTheme.ini exists in the folder.
     */
    public static ThemeConfig readThemeConfig(String folderDir) throws IOException {
        ThemeConfig config = new ThemeConfig();
        String path = folderDir + "/qqPhoneTheme.ini";
        File themeFile = new File(path);
        if (!themeFile.exists()) {
            return readLegacyThemeConfig(folderDir);
        }
        IniEditor iniEditor = new IniEditor(false);
        iniEditor.load(path, "UTF-8");
        config.skinType = iniEditor.getValue("General", "skin_type");
        config.skinId = iniEditor.getValue("General", "skin_id");
        config.skinName = iniEditor.getValue("General", "skin_name");
        config.skinAuthor = iniEditor.getValue("General", "skin_author");
        config.isSound = iniEditor.getValue("General", "is_sound");
        config.isAnimation = iniEditor.getValue("General", "is_animation");
        config.isPhotograph = iniEditor.getValue("General", "is_photograph");
        config.versionLow = iniEditor.getValue("General", "version_low");
        config.versionHigh = iniEditor.getValue("General", "version_high");
        config.squarePreview = iniEditor.getValue("General", "square_preview");
        config.supportsScreens = iniEditor.getValue("General", "supports-screens");
        config.skinVersion = iniEditor.getValue("General", "version");
        if ("104699".equals(config.skinId)) {//该皮肤需删除自带的arial.ttf字体
            File file = new File(folderDir + "/sound/arial.ttf");
            if (file.exists())
                file.delete();
        }
        return  config;
    }

    public static String pickResolutionFolder(ThemeConfig config) {
        // The smallest screen dimension picks the largest supported folder not above it: e.g. 720
        // with supports-screens containing 720 gives 720, while 1440 or an unmatched list gives
        // 1080. The checks are substring matches, and supportsScreens must not be null.
        int screenDensity = ScreenUtils.getMinScreenSize(AppContext.getActiveContext());
        String supportedResources = config.supportsScreens;
        String res;
        if (screenDensity <= 540 && supportedResources.contains("480"))
            res = "480";
        else if (screenDensity <= 800 && supportedResources.contains("720"))
            res = "720";
        else if (screenDensity <= 1080 && supportedResources.contains("1080"))
            res = "1080";
        else
            res = "1080";//!!默认就是1080
        return res;
    }

    private ThemeConfig loadCurrentThemeConfig() throws IOException {
        ThemeConfig conf = readThemeConfig(getSkinFolder());
        // Falls back to the skin folder path only when the first folder has neither ini file.
        if (null == conf)
            conf = readThemeConfig(getSkinFolderPath());
        return conf;
    }

    /**
     * Same fields as readThemeConfig but with the older key names preview_square and skin_version,
     * and no is_photograph value.
     */
    private static ThemeConfig readLegacyThemeConfig(String folderDir) throws IOException {
        ThemeConfig config = new ThemeConfig();
        String path = folderDir + "/phoneTheme.ini";
        File themeFile = new File(path);
        if (!themeFile.exists()) {
            return null;
        }
        IniEditor iniEditor = new IniEditor(false);
        iniEditor.load(path, "UTF-8");
        config.skinType = iniEditor.getValue("General", "skin_type");
        config.skinId = iniEditor.getValue("General", "skin_id");
        config.skinName = iniEditor.getValue("General", "skin_name");
        config.skinAuthor = iniEditor.getValue("General", "skin_author");
        config.isSound = iniEditor.getValue("General", "is_sound");
        config.isAnimation = iniEditor.getValue("General", "is_animation");
        config.versionLow = iniEditor.getValue("General", "version_low");
        config.versionHigh = iniEditor.getValue("General", "version_high");
        config.squarePreview = iniEditor.getValue("General", "preview_square");
        config.supportsScreens = iniEditor.getValue("General", "supports-screens");
        config.skinVersion = iniEditor.getValue("General", "skin_version");
        return config;
    }

    @Override
    public ThemeConfig createExtraConfig() {
        try {
            // A null result, from a missing ini or an IOException that is only printed, is not
            // cached, so the next call tries again.
            if (themeConfig == null) {
                themeConfig = loadCurrentThemeConfig();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return themeConfig;
    }

    @Override
    public SkinControlFactory loadSkin(SkinComponents skinComps) throws XmlPullParserException, IOException {
        themeConfig = createExtraConfig();
        // The builder must exist before loadSkinImages, which reads its candidate sizes.
        skinBuilder = new SkinStyleBuilder(skinComps, skinInfo);
        loadSkinImages(skinComps);
        return skinBuilder;
    }

    @Override
    public void applySize(int primarySize, int secondarySize) {
        skinBuilder.applyDimension(primarySize, secondarySize);
    }

    @Override
    public ColorSource getSkinLayout() {
        return skinBuilder.getToolbarConfig();
    }

    @Override
    public ToolboardSkin getToolboardConfig() {
        try {
            // Created once and reused; if the constructor throws IOException the field stays null
            // and null is returned.
            if (toolboardSkin == null)
                toolboardSkin = new ThemeSkinToolboardProvider(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return toolboardSkin;
    }

    @Override
    public int getBoardWidth() {
        ThemeConfig config = createExtraConfig();
        if (config == null)
            return 0;
        return UiUtils.parseIntOrDefault(config.skinVersion, 0);
    }

    @Override
    public int getBoardHeight() {
        return cachedSize;
    }
}
