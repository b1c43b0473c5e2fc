/*
 * Installs a skin by emptying the skin and sound folders and copying its qis file from the zip's
 * folder into the skin folder, then reads its version from skin-config.ini there. The renderer it
 * builds is kept so setDimensions can resize it. The skin config and toolboard style are created
 * on first request and reused.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;

import com.tencent.qqpinyin.skin.config.SkinConfig;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.BaseSkinFactory;
import com.tencent.qqpinyin.skin.layout.config.StyleSkinFactory;
import com.tencent.qqpinyin.skin.config.DefaultSkinStyle;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;
import com.tencent.qqpinyin.skin.xml.BaseConfiger;
import com.tencent.qqpinyin.skin.xml.NightConfiger;
import com.tencent.qqpinyin.toolboard.theme.SkinToolboardStyle;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CustomSkinHandler extends SkinHandler {
	private SkinToolboardStyle toolboard;
	private SkinConfig customSkin;
	private BaseSkinFactory renderer;

	public CustomSkinHandler(Context context, SkinData skinData) {
		super(context, skinData);
	}

	@Override
	public boolean applySkin(SkinData ims) {
		// clear file folder
		FileUtils.deleteDirectoryContents(getSkinFolder(), false);
		FileUtils.deleteDirectoryContents(getSoundFolder(), true);
		final String zipPath = ims.zipPath;
		// "/a/b/s.zip" gives "/a/b"; a path without a separator makes substring(0, -1) throw
		// StringIndexOutOfBoundsException.
		final String zipDir = zipPath.substring(0, zipPath.lastIndexOf(File.separator));
		// "/a/b/s.qis" gives "s.qis"; without a separator the whole path is kept.
		final String qisName = ims.qisPath.substring(ims.qisPath.lastIndexOf(File.separator) + 1, ims.qisPath.length());
		final List<String> files = new ArrayList<String>();
		files.add(qisName);
		// Only the qis file name is used, so the file must sit in the zip's folder, not
		// necessarily where qisPath points.
		FileUtils.copyFiles(getSkinFolder(), zipDir, files);

		// The base only records the sound setting and returns true, so the outcome of the copy
		// does not affect the result.
		return super.applySkin(ims);
	}

	@Override
	protected final BaseConfiger createParser(SkinHost skinHost) throws IOException, XmlPullParserException {
		return new NightConfiger(skinHost);
	}

	@Override
	public final int getVersion() {
		IniEditor editor = null;
		int version = 0;
		try {
			final String iniPath = getSkinFolder() + "/skin-config.ini";
			editor = new IniEditor(false);
			editor.load(iniPath, "UTF-8");
			// An IOException from loading, or a missing skin_custom/version option, leaves the
			// version at 0.
			if (editor.hasOption("skin_custom", "version")) {
				version = AppUtils.parseIntOrZero(editor.get("skin_custom", "version"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return version;
	}

	@Override
	public final BaseSkinFactory createSkinRenderer(SkinHost skinHost) throws XmlPullParserException, IOException {
		renderer = new StyleSkinFactory(skinHost);
		return renderer;
	}

	@Override
	public final void setDimensions(int kbWidth, int kbHeight) {
		// Before createSkinRenderer has run, resizing does nothing.
		if (renderer != null) {
			renderer.resize(kbWidth, kbHeight);
		}
	}

	@Override
	public final LayoutConfig createSkinResource() {
		return new DefaultSkinStyle();
	}

	@Override
	public final SkinConfig getCustomSkin() {
		if (customSkin == null) {
			try {
				// If construction throws, customSkin stays null and the next call tries again.
				customSkin = new SkinConfig();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return customSkin;
	}

	@Override
	public final ToolboardStyle createToolboardView() {
		try {
			if (toolboard == null) {
				toolboard = new SkinToolboardStyle(context);
			}
			return toolboard;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
