/*
 * Base for the skin handlers: it holds the context, the app's data directory and the SkinData, and
 * builds the skin and sound folder paths from them. Subclasses supply the parser, layout resource,
 * renderer, toolboard style and version. They do their file work in applySkin before calling this
 * base version, which stores the customized flag as the sound-skin setting. The static create
 * keeps one handler and reuses it while the same skin id is requested.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.config.SkinConfig;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.BaseSkinFactory;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;
import com.tencent.qqpinyin.skin.xml.BaseConfiger;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SkinHandler {
	protected Context context;
	/**
	 * Copied at construction, so later changes to skinData.id are not seen here.
	 */
	private long skinId;
	private String dataDir;

	protected SkinData skinData;

	public SkinHandler(Context context, SkinData skinData) {
		this.context = context;
		this.dataDir = this.context.getApplicationInfo().dataDir;
		this.skinId = skinData.id;
		this.skinData = skinData;
	}

	public final String getSkinDir() {
		final String qisPath = skinData.qisPath;
		// "/x/y/a.qis" gives "/x/y"; a null or empty path gives null, and a path without "/"
		// throws.
		return TextUtils.isEmpty(qisPath) ? null : qisPath.substring(0, qisPath.lastIndexOf("/"));
	}

	protected final String getSkinFolder() {
		// The resource string is appended as is, with no separator added.
		return dataDir + context.getString(R.string.skin_file_folder);
	}

	protected final String getSoundFolder() {
		return dataDir + context.getString(R.string.skin_sound_file_folder);
	}

	public final long getSkinId() {
		return skinId;
	}

	protected abstract BaseConfiger createParser(SkinHost skinHost) throws IOException, XmlPullParserException;

	public abstract LayoutConfig createSkinResource();

	public abstract BaseSkinFactory createSkinRenderer(SkinHost skinHost) throws XmlPullParserException, IOException;

	public abstract void setDimensions(int kbWidth, int kbHeight);

	/**
	 * @return version number
	 */
	public abstract int getVersion();

	public abstract ToolboardStyle createToolboardView();

	public boolean applySkin(SkinData ims) {
		SettingsManager.getInstance().setSoundSkin(ims.customized);
		return true;
	}

	/**
	 * return skin config info if present
	 */
	public SkinSettings.SkinInfo getSkinConfig() {
		return null;
	}

	/**
	 * return related custom skin if present
	 */
	public SkinConfig getCustomSkin() {
		return null;
	}

	private static SkinHandler instance;
	private static long lastSkinId = -1;

	public static synchronized SkinHandler create(Context context, SkinData skinData) {
		// Only the id is compared, so a new SkinData or context with the same id gets the old
		// handler, and a cached null is returned again.
		if (lastSkinId == skinData.id) {
			return instance;
		}
		
		SkinHandler handler = null;

		switch (skinData.skinType) {
		case 0:
			handler = new StandardSkinHandler(context, skinData);
			break;
		case 4:
		case 5:
		case 6:
			handler = new CustomSkinHandler(context, skinData);
			break;
		case 7:
		case 8:
			handler = new SkinSettings(context, skinData);
			break;
		case 9:
		case 10:
			handler = new ExtendedSkinHandler(context, skinData);
			break;
		default:
			break;
		}
		instance = handler;
		lastSkinId = skinData.id;
		return handler;
	}
}
