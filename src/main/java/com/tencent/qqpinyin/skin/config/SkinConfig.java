package com.tencent.qqpinyin.skin.config;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.SkinConfigStore;
import com.tencent.qqpinyin.custom_skin.SkinSettings;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;

import java.io.File;
import java.io.IOException;

/**
 * 皮肤自定义设置
 */

public final class SkinConfig {
    SkinSettings skinData = null;

    int dimmedColor;
    int primaryColor;
    int accentColor;
    int textColor;
    int keyColor;

    Context context = QQPYInputMethodApplication.getContext();
    public SkinConfig() throws IOException {
        // The file sits under the app's data directory, in the folder named by the
        // skin_file_folder string resource.
        String path=context.getApplicationInfo().dataDir+context.getString(R.string.skin_file_folder)+"/skin-config.ini";
        File file = new File(path);
        skinData = SkinConfigStore.loadSkinConfig(file);

        primaryColor = skinData.logoSize;
        dimmedColor = skinData.getPanelWidth();
        accentColor = skinData.getPanelHeight();

        textColor = skinData.getFontColor();
        keyColor = skinData.getToolbarHeight();

        // Both colors must be light before the accent is flipped. The dimmed color is then rebuilt
        // from the new accent, so it has to follow the flip.
        if (SkinStyleUtils.isLightColor(primaryColor) && SkinStyleUtils.isLightColor(accentColor)) {
            accentColor = SkinStyleUtils.getContrastColor(accentColor);
            dimmedColor = SkinStyleUtils.withAlpha(accentColor, 0.6f);
        }

        // Only the text color is flipped; the key color stays as loaded.
        if (SkinStyleUtils.isLightColor(textColor) && SkinStyleUtils.isLightColor(keyColor)) {
            textColor = SkinStyleUtils.getContrastColor(textColor);
        }
    }

    /**
     * Recomputed on each call from the loaded settings at 60% alpha. The constructor's contrast
     * adjustments have no effect on it.
     */
    public final int getDimmedColor() {
        return SkinStyleUtils.withAlpha(skinData.getToolbarHeight(), 0.6f);
    }

    public final SkinSettings getSettings() {
        return skinData;
    }

    /** The ini's version; the custom skin maker writes 2. */
    public final int getVersion() {
        return skinData.getVersion();
    }

    /** key_normal_color through the night filter. */
    public final int getPanelStyle() {
        return skinData.getNightToolbarHeight();
    }

    /** keyboard_bg_color through the night filter. */
    public final int getNightToolbarColor() {
        return skinData.getNightToolbarColor();
    }

    /** func_normal_color through the night filter. */
    public final int getNightIconSize() {
        return skinData.getNightIconSize();
    }

    /** The balloon's focus colour, made visible against a light balloon by the constructor. */
    public final int getHighlightColor() {
        return accentColor;
    }

    /** A colorful skin: skin_mode 1 is the picture (wallpaper) kind, 10 to 13 the colorful kinds. */
    public final boolean hasShadow() {
        return skinData.getShadowMode() != 1;
    }

    /** A colorful skin whose keys are drawn (skin_mode 12 or 13). */
    public final boolean isSpecialMode() {
        return skinData.getShadowMode() == 12 || skinData.getShadowMode() == 13;
    }

}
