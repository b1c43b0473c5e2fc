/*
 * Installs and serves a custom skin. installSkin clears the skin, sound and key_anim folders,
 * installs default files, then copies the source folder's files except the qis file. After the
 * inherited install, it copies the font, key, bg, sound and key_anim subfolders. checkSkin reruns
 * installSkin with the clearing skipped before deferring to the inherited check. loadSkin must run
 * before getSkinLayout, getToolboardConfig or getBoardHeight, since they read keyConfig or the
 * value it stored.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.content.Context;

import com.tencent.qqpinyin.custom_skin.SkinConfigManager;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinInstaller;
import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.loader.BaseKeyboardLoader;
import com.tencent.qqpinyin.skin.loader.DefaultKeyboardLoader;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.toolboard.theme.ToolboardThemeProvider;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CustomSkin extends SkinInstaller {

    private ToolboardSkin toolBoard;
    private SkinStyleBuilder keyConfig;
    private SkinConfigManager customSkin;


    private static String customSkinDir = "custom_skin/";

    private static List<String> skinFileNames;

    static {
        skinFileNames = new ArrayList<>();
        skinFileNames.add("cand_function_down.9.png");
        skinFileNames.add("cand_input_down.9.png");
        skinFileNames.add("cloud.9.png");
        skinFileNames.add("pinyin.9.png");
    }

    public CustomSkin(Context context, SkinInfo info) {
        super(context, info);
    }

    // Set while checkSkin reinstalls, so installSkin keeps the existing folders.
    protected boolean applying = false;

    @Override
    public boolean checkSkin(SkinInfo fileInfo) {
        // applying is cleared right after installSkin returns, so only this nested call skips the
        // deletions.
        applying = true;
        installSkin(fileInfo);
        applying = false;
        return super.checkSkin(fileInfo);
    }

    @Override
    public boolean installSkin(SkinInfo fileInfo) {
        // A fresh install starts from empty folders; during checkSkin the files already in place
        // are kept and copied over.
        if(!applying) {
            FileUtils.deleteDirectoryContents(getSkinFolder(), false);
            FileUtils.deleteDirectoryContents(getSoundFolder(), true);
            FileUtils.deleteDirectoryContents(getSkinFolder() + File.separator + "key_anim", true);
        }
        installDefaultFiles(fileInfo);

        // The source folder is the directory part of skinPath, so skinPath must contain a
        // separator or substring gets an end index of -1.
        String folder = fileInfo.skinPath.substring(0, fileInfo.skinPath.lastIndexOf(File.separator));
        ArrayList<String> exceptions = new ArrayList<>();
        // Only the qis file's bare name is excluded, matched against the files copied from the
        // source folder.
        exceptions.add(fileInfo.qisPath.substring(fileInfo.qisPath.lastIndexOf(File.separator) + 1, fileInfo.qisPath.length()));
        FileUtils.copyFilesExcluding(getSkinFolder(), folder, exceptions);
        super.installSkin(fileInfo);
        // font, key and bg are paired with the skin folder itself, while sound and key_anim keep
        // matching subfolders.
        FileUtils.copyDirectoryContents(getSkinFolder(), folder + File.separator + "font");
        FileUtils.copyDirectoryContents(getSkinFolder(), folder + File.separator + "key");
        FileUtils.copyDirectoryContents(getSkinFolder(), folder + File.separator + "bg");
        FileUtils.copyDirectoryContents(getSkinFolder() + File.separator + "sound", folder + File.separator + "sound");
        FileUtils.copyDirectoryContents(getSkinFolder() + File.separator + "key_anim", folder + File.separator + "key_anim");
        return true;
    }

    @Override
    protected BaseKeyboardLoader parseSkin(SkinComponents config) throws IOException, XmlPullParserException {
        return new DefaultKeyboardLoader(config);
    }

    @Override
    public SkinControlFactory loadSkin(SkinComponents config) throws XmlPullParserException, IOException {
        keyConfig = new SkinStyleBuilder(config);
        // getBoardHeight later returns this stored value.
        cachedSize = keyConfig.getPrimaryColor();
        return keyConfig;
    }

    @Override
    public void applySize(int size, int type) {
        if (keyConfig != null) {
            keyConfig.applyDimension(size, type);
        }
    }

    @Override
    public ColorSource getSkinLayout() {
        // keyConfig is set only by loadSkin, so calling this earlier dereferences null.
        return keyConfig.getSecondaryColor();
    }

    @Override
    public ToolboardSkin getToolboardConfig() {
        // Built once from the current skin layout and reused; a later loadSkin does not rebuild
        // it.
        if (toolBoard == null) {
            toolBoard = new ToolboardThemeProvider(getSkinLayout());
        }
        return toolBoard;
    }


    /**
     * A custom skin's skin-config.ini, as its install laid it into the skin folder; null while the
     * current skin has none. Once read it is kept for this skin.
     */
    @Override
    public SkinConfigManager getCustomSkin() {
        if (customSkin == null && new File(getSkinFolder() + File.separator + "skin-config.ini").exists()) {
            try {
                customSkin = new SkinConfigManager();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return customSkin;
    }

    @Override
    public int getBoardHeight() {
        return cachedSize;
    }

    @Override
    public int getBoardWidth() {
        return 0;
    }

}
