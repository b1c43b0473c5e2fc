/*
 * Mutable record of one skin's identity, file paths and display settings, read and written through
 * public fields. SkinHandler.create picks a handler from its id and skinType, and the handlers
 * take the zip and qis paths apart when applying the skin.
 */
package com.tencent.qqpinyin.settings;

import com.tencent.qqpinyin.media.ThemeColors;

public final class SkinData implements Cloneable{
	/** Skin id. */
	public long id = 0;
	public long updateTime = 0;
	/** Skin name. */
	public String skinName = "";
	/** Are we using this skin? */
	public boolean checked = false;
	/** Skin zip file path. */
	public String zipPath = "";
	/** Skin preview file path. */
	public String previewPath = "";
	/** Skin qis file path. */
	public String qisPath = "";
	/** 皮肤存储类型 */
	public int storeType = 1;
	/** 皮肤排序顺序 */
	public int sortOrder = 0;
	/** 皮肤优先级 */
	public int priority = 0;
	public boolean newFlag;
	/** 透明度 */
	public int opacity = 0;
	
	public int layoutMode = 0;
	
	public boolean hasBackground = false;
	public boolean useCustomBg = false;

	/**
	 * Unlike the other strings, description starts as null.
	 */
	public String description;// 描述
	public String author = ""; // qis作者
	public String version = ""; // qis版本号
	public String source = "";// 来源
	public String url = "";// 皮肤的链接
	public boolean loaded = false;
	/** 置顶 */
	public boolean pinned = false;
	public boolean defaultSkin = false;
	public boolean enabled;
	public boolean selected;

	public boolean showTitle = true;
	/**
	 * SkinHandler.create builds a handler for 0, 4–6, 7–8 and 9–10; any other value yields null.
	 */
	public int skinType = 0;
	public int keyColor = 0xFF;
	public int keyAlpha = 0;
	public int textColor = 0xFF;

	public int backColor = ThemeColors.colors[0];

	public int textSize = 0x4C;
	public String palette = "";
	public String fontName = "";
	public boolean customized = false;
	public boolean transparent = false;

	public SkinData() {

	}

	@Override
	public String toString() {
		// Lists only id, name, checked flag, preview and qis paths, store type, default flag and
		// skin type.
		return "IMSkin [mId=" + id + ", mSkinName=" + skinName + ", mChecked=" + checked + ", mPreviewPath="
				+ previewPath + ", mQisPath=" + qisPath + ", mStoreType=" + storeType + ", mDefSkin="
				+ defaultSkin + ", mSkinType=" + skinType + "]";
	}

	public String downloadTime = "";
	public long fileSize = 0;
	public String md5 = "";

}
