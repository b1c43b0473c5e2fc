package com.tencent.qqpinyin.settings;

import android.text.TextUtils;

import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;

/**
 * One installed skin, as SkinDatabase stores it in skin_table. The fields are read and written
 * directly by SkinManager, SkinDatabase and the skin lists; skinToValues in SkinDatabase names the
 * column each one is kept in.
 */
public class SkinInfo {
    /** skinType of an UGC skin made from a wallpaper. */
    public static final int TYPE_UGC_WALLPAPER = 11;
    /** skinType of an UGC colorful skin. */
    public static final int TYPE_UGC_COLORFUL = 12;

    public long skinId;
    public String skinName;
    public boolean checked;
    public String skinPath;
    public String previewPath;
    public String qisPath;
    public int storeType;
    public boolean hasShadow;
    public boolean hasGradient;
    public String backgroundPath;
    public String keyPath;
    public String iconPath;
    public String fontPath;
    public boolean isTransparent;
    public boolean isAnimated;
    public boolean defaultSkin;
    public int skinType;
    public int alphaMax;
    public int alphaMin;
    public int alphaPressed;
    public int defaultColor;
    public String previewName;
    public String thumbName;
    public int keyHeight;
    public boolean isSelected;
    public boolean isDownloaded;
    public boolean showBorder;
    public long lastUsed;
    public String category;
    public String sourceUrl;
    public long fileSize;
    public String md5;
    public String extraInfo;
    public String tagText;
    public int sizeLevel;
    public long lastUpdate;
    public String lastError;
    public long updateTime;
    public boolean isPaid;
    public boolean isHot;
    public String author;
    public String versionName;
    public int rank;
    public boolean isRecommended;
    public int downloadCount;
    public boolean isUpdatable;
    public boolean isEnabled;

    // Set while a skin package is unpacked and installed (skin.install.SkinInstaller) and shown
    // by the skin panels; these are not stored in skin_table.
    public boolean hasSound;
    public boolean hasVibrate;
    public boolean keyAnimation;
    public boolean isChecked;
    public boolean isLocal;
    public boolean isInstalled;
    public String filePath;
    public boolean isNew;
    public long versionCode;
    public long version;
    public String revision;
    public String description;
    public String draftKey;
    public String mappingPath;
    public int themeColor;

    // Filled from a skin package's config and the store's detail of it when it is installed.
    public String previewUrl;
    public String configPath;
    public long cloudId;
    public long customInfoId;
    public boolean isVip;
    public boolean isBuiltIn;
    public int source;
    public boolean isDeleted;
    public boolean isShared;
    public String remark;
    public String soundName;
    public String fontName;
    public String animName;
    public boolean customizable;
    public String labels;
    public String tags;
    public String shareUrl;
    public String thumbnailUrl;
    public String uploaderName;
    public String uploaderId;
    public int price;
    public boolean fromOthers;
    public boolean hasMask;
    public int alpha;

    /**
     * Set by an import: whether the skin fits this screen, and the size it was made for (the
     * width as colorIndex, the height as fontIndex).
     */
    public boolean isEnabledByDefault = true;
    public int colorIndex;
    public int fontIndex;

    /** An UGC skin, made by a user from a wallpaper or as a colorful skin. */
    public boolean isCustomType() {
        return skinType == TYPE_UGC_WALLPAPER || skinType == TYPE_UGC_COLORFUL;
    }

    /** The colorful kind of UGC skin, which is shared and counted apart from the others. */
    public boolean isSpecialType() {
        return skinType == TYPE_UGC_COLORFUL;
    }

    /** Deletes the skin's folder, the one its package (qisPath) was unpacked in. */
    public void deleteFiles() {
        String path = !TextUtils.isEmpty(qisPath) ? qisPath : skinPath;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File parent = new File(path).getParentFile();
        if (parent != null) {
            FileUtils.deleteDirectoryRecursively(parent.getAbsolutePath());
        }
    }
}
