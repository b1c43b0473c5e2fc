/*
 * Abstract base for installing and loading a keyboard skin. It keeps the context and SkinInfo, and
 * derives skin, sound and animation folders under the app data directory. It also copies packaged
 * assets, choosing xdpi or xxdpi sets by screen resolution. installSkin records the selection,
 * rebuilds the board folder, replaces the animation folder with the skin's anim files and rebuilds
 * the animator. Subclasses supply parsing, loading, sizes and toolboard and color configuration.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.anim.AnimController;
import com.tencent.qqpinyin.anim.AnimEngine;
import com.tencent.qqpinyin.anim.json.AnimAlphaJson;
import com.tencent.qqpinyin.anim.json.AnimJsonUtil;
import com.tencent.qqpinyin.custom_skin.SkinConfigManager;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.loader.BaseKeyboardLoader;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SkinInstaller {

    protected Context context;

    private String skinFolderRoot;

    private long skinId;

    protected int cachedSize = Integer.MIN_VALUE;

    protected SkinInfo skinInfo;
    private AnimController animController;

    /**
     * skinInfo must be non-null, because its id is read here. The id is copied once, while
     * skinInfo itself is kept as a reference.
     */
    public SkinInstaller(Context context, SkinInfo skinInfo) {
        this.context = context;
        skinFolderRoot = FileUtils.getAppDataDir(this.context);
        skinId = skinInfo.skinId;
        this.skinInfo = skinInfo;
    }

    public boolean checkSkin(SkinInfo skinInfo) {
        return true;
    }

    /**
     * 获取方案所在文件夹
     */
    public String getSkinFolderPath() {
        // Returns the directory part of the .qis path, for example "/data/skins/a/skin.qis" gives
        // "/data/skins/a". It returns null when no path is set.
        String qisPath = skinInfo.qisPath;
        if (!TextUtils.isEmpty(qisPath)) {
            return qisPath.substring(0, qisPath.lastIndexOf("/"));
        }
        return null;
    }

    public long getSkinId() {
        return skinId;
    }

    protected String getSkinFolder() {
        // The resource folder name is appended directly to the data root, with no separator added.
        return skinFolderRoot + context.getString(R.string.skin_file_folder);
    }

    protected String getSoundFolder() {
        return skinFolderRoot + context.getString(R.string.skin_sound_file_folder);
    }

    protected void installDefaultFiles(SkinInfo skinInfo) {
        // Copies the skin assets for the current dpi folder first, then three fixed images from
        // custom_skin into the skin folder.
        String dpi = SkinManager.getInstance().getDpiFolder();
        String skinFolder = getSkinFolder();
        SkinManager.getInstance().copySkinAssets(dpi, skinFolder);
        FileUtil.copyAsset(this.context, "custom_skin" + File.separator + "cand_function_down.9.png", skinFolder
                + File.separator + "cand_function_down.9.png");
        FileUtil.copyAsset(this.context, "custom_skin" + File.separator + "cand_input_down.9.png", skinFolder
                + File.separator + "cand_input_down.9.png");
        FileUtil.copyAsset(this.context, "custom_skin" + File.separator + "transparent.png", skinFolder
                + File.separator + "transparent.png");
    }

    /**
     * Always returns true.
     */
    public boolean installSkin(SkinInfo skinInfo) {
        SettingsManager.getInstance().setSkinSelected(skinInfo.isSelected);
        FileUtils.copyDirectoryFiles(UiUtils.getSkinBoardFolder(context), "");
        copyBoardAssets(context);
        // The animation folder is emptied first so files from the previous skin do not mix with
        // the new skin's anim files.
        FileUtils.deleteDirectoryContents(getAnimFolder(), true);
        String animPath = skinInfo.skinPath.substring(0, skinInfo.previewPath.lastIndexOf(File.separator));
        FileUtils.copyDirectoryFiles(getAnimFolder(), animPath + "/anim/");
        // Built after the copy so the animator reads the new skin's mask images or anim.json.
        initAnimator();
        return true;
    }

    protected String getAnimFolder() {
        return getSkinFolder() + "/anim/";
    }

    protected void copyResourceAssets(String skinFolder) {
        FileUtils.createDirectory(skinFolder);
        String[] list = null;
        String path;
        // A base resolution of 720 or below picks the xdpi set, and anything above picks xxdpi.
        // For example, 720 gives xdpi and 1080 gives xxdpi.
        int baseResolution = SkinColorUtils.getBaseResolution(SkinColorUtils.getScreenDensity(context));

        if (baseResolution <= 720) {
            path = "skin_configer/qq_res/xdpi";
        } else {
            path = "skin_configer/qq_res/xxdpi";
        }
        try {
            // If listing fails, list stays null and nothing is copied.
            list = context.getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (String str : list) {
                FileUtil.copyAsset(context, path + File.separator + str, skinFolder + File.separator + str);
            }
        }
    }

    public abstract void applySize(int paramInt1, int paramInt2);

    public abstract ToolboardSkin getToolboardConfig();

    public abstract ColorSource getSkinLayout();

    protected abstract BaseKeyboardLoader parseSkin(SkinComponents paramSkinComponents) throws IOException,
            XmlPullParserException;

    public abstract SkinControlFactory loadSkin(SkinComponents appearance) throws XmlPullParserException, IOException;

    public ThemeSkinManager.ThemeConfig createExtraConfig() {
        return null;
    }

    public SkinConfigManager getCustomSkin() {
        return null;
    }

    /**
     * Default sizes that subclasses may override: keyboard 360 by 466, candidate bar 88.
     */
    public int getKeyboardWidth() {
        return 360;
    }

    public int getKeyboardHeight() {
        return 466;
    }

    public int getCandidateHeight() {
        return 88;
    }

    public abstract int getBoardWidth();

    public abstract int getBoardHeight();

    /**
     * Empties and recreates the board folder, then copies the resolution-specific set followed by
     * the common set into that same folder.
     */
    public static void copyBoardAssets(Context context) {
        FileUtils.deleteDirectoryContents(UiUtils.getSkinBoardFolder(context), true);
        FileUtils.createDirectory(UiUtils.getSkinBoardFolder(context));
        String[] list = null;
        String path;
        int baseResolution = SkinColorUtils.getBaseResolution(SkinColorUtils.getScreenDensity(context));

        if (baseResolution <= 720) {
            path = "skin_configer/board/xdpi";
        } else {
            path = "skin_configer/board/xxdpi";
        }
        try {
            list = context.getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (String str : list) {
                FileUtil.copyAsset(context, path + File.separator + str, UiUtils.getSkinBoardFolder(context)
                        + File.separator + str);
            }
        }

        try {
            list = context.getAssets().list("skin_configer/board/common");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (String str : list) {
                FileUtil.copyAsset(context, "skin_configer/board/common" + File.separator + str, UiUtils
                        .getSkinBoardFolder(context) + File.separator + str);
            }
        }
    }

    public AnimEngine getAnimEngine() {
        // An engine is returned only when the skin shows borders and the 3D press setting is on.
        // It is built lazily if the controller or its engine is missing.
        if (skinInfo != null && skinInfo.showBorder && SettingsManager.getInstance().isPress3DSkinEnabled()) {
            if (animController == null || animController.getEngine() == null) {
                initAnimator();
            }
            return animController.getEngine();
        } else {
            return null;
        }
    }

    private void initAnimator() {
        animController = new AnimController();
        String animJson = getMaskAnimJson();
        // JSON generated from mask images takes precedence, and the anim.json file in the anim
        // folder is used only when no mask image exists.
        if (!TextUtils.isEmpty(animJson)) {
            animController.loadJson(animJson);
        } else {
            animController.loadFile(getSkinFolder() + "/anim/anim.json");
        }
    }

    /**
     * 根据方案目录下存在的mask图片生成动画json，没有mask图片时返回null
     */
    protected String getMaskAnimJson() {
        String json = null;
        File flowerMask = new File(getSkinFolder() + "/mask.png");
        File whiteMask = new File(getSkinFolder() + "/mask_result.png");
        File whiteMask2 = new File(getSkinFolder() + "/mask2.png");
        AnimAlphaJson bean = null;
        // Only one mask is used, in this priority: mask_result.png, then mask.png, then mask2.png.
        // If none exists, null is returned.
        if (whiteMask.exists()) {
            bean = new AnimAlphaJson(1, "mask_result.png");
        } else if (flowerMask.exists()) {
            bean = new AnimAlphaJson(3, "mask.png");
        } else if (whiteMask2.exists()) {
            bean = new AnimAlphaJson(2, "mask2.png");
        }

        if (bean != null) {
            json = AnimJsonUtil.toJson(bean);
        }
        return json;
    }

}
