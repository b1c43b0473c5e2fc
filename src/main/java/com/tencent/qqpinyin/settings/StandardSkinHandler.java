/*
 * Handler for skin type 0: it installs the skin the same way as CustomSkinHandler and reports
 * version 0. It chooses night or day variants of parser, renderer and toolboard by whether the
 * skin id is 2. The layout resource and toolboard are built on first request and reused.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.BaseSkinFactory;
import com.tencent.qqpinyin.skin.ctrldata.NightSkinStyle;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;
import com.tencent.qqpinyin.skin.xml.BaseConfiger;
import com.tencent.qqpinyin.skin.xml.DayConfiger;
import com.tencent.qqpinyin.skin.xml.NightConfiger;
import com.tencent.qqpinyin.skin.xml.RenderFactory;
import com.tencent.qqpinyin.skin.xml.StyleConfiger;
import com.tencent.qqpinyin.toolboard.theme.CustomToolboardTheme;
import com.tencent.qqpinyin.toolboard.theme.NightToolboardTheme;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public final class StandardSkinHandler extends SkinHandler {
	private ToolboardStyle toolboard;
	private NightSkinStyle resource;
	private BaseSkinFactory renderer;

	public StandardSkinHandler(Context context, SkinData skinData) {
		super(context, skinData);
	}

	@Override
	public final boolean applySkin(SkinData ims) {
		// clear file folder
		FileUtils.deleteDirectoryContents(getSkinFolder(), false);
		FileUtils.deleteDirectoryContents(getSoundFolder(), true);
		final String zipPath = ims.zipPath;
		// "/a/b/s.zip" gives "/a/b"; without a separator, substring throws
		// StringIndexOutOfBoundsException.
		final String zipDir = zipPath.substring(0, zipPath.lastIndexOf(File.separator));
		final String qisName = ims.qisPath.substring(ims.qisPath.lastIndexOf(File.separator) + 1, ims.qisPath.length());
		final List<String> files = new ArrayList<String>();
		files.add(qisName);
		// The qis file is taken by name from the zip's folder, not from qisPath's own directory.
		FileUtils.copyFiles(getSkinFolder(), zipDir, files);

		// The base records the sound setting and returns true, whatever the copy did.
		return super.applySkin(ims);
	}

	@Override
	public final int getVersion() {
		// No ini is read; this handler always reports 0.
		return 0;
	}

	@Override
	protected final BaseConfiger createParser(SkinHost skinHost) throws IOException, XmlPullParserException {
		return skinData.id == 2L ? new NightConfiger(skinHost) : new DayConfiger(skinHost);
	}

	@Override
	public final BaseSkinFactory createSkinRenderer(SkinHost skinHost) throws XmlPullParserException, IOException {
		if (skinData.id == 2L) {
			// Id 2 passes the night style XML path; every other id uses the default StyleConfiger
			// constructor.
			renderer = new StyleConfiger(skinHost, RenderFactory.getNightStyleXmlPath());
		} else {
			renderer = new StyleConfiger(skinHost);
		}
		return renderer;
	}

	@Override
	public final void setDimensions(int kbWidth, int kbHeight) {
		// do nothing
	}

	@Override
	public final LayoutConfig createSkinResource() {
		if (resource == null) {
			resource = new NightSkinStyle();
		}
		return resource;
	}

	@Override
	public final ToolboardStyle createToolboardView() {
		// The choice is made once; later calls return the cached style.
		if (toolboard == null) {
			if (skinData.id == 2L) {
				toolboard = new NightToolboardTheme(context);
			} else {
				// The day colours come from the skin style, as for theme skins.
				try {
					toolboard = new CustomToolboardTheme(context);
				} catch (IOException e) {
					// On IOException toolboard stays null, so null is returned and the next call
					// tries again.
					e.printStackTrace();
				}
			}
		}

		return toolboard;
	}
}
