/*
 * Loads typefaces by name from the app's skin folder or from the assets, and memoizes them in a
 * static map shared by all instances. Each instance also keeps a list of text styles whose sizes
 * follow a font scale. Named fonts fall back in order: a skin-folder file, then a bundled asset,
 * and for other names the QSIndicator typeface. setPadding turns the input view padding into a new
 * scale and rescales every registered style by its ratio to the old one.
 */
package com.tencent.qqpinyin.skin.impl;

import android.content.Context;
import android.graphics.Typeface;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.geometry.CellSize;
import com.tencent.qqpinyin.skin.interfaces.FontManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypefaceManager implements FontManager {

	private List<TextStyle> elements;
	private static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
	/**
	 * Static and shared by all instances; both setPadding and clearCache empty it.
	 */
	private static Map<TextStyle, CellSize> elementInfos = new HashMap<TextStyle, CellSize>();

	private SkinComponents skin;
	public Typeface iconFont;

	public static Map<TextStyle, CellSize> getElementInfos() {
		return elementInfos;
	}

	/**
	 * The scale currently applied to registered styles; setPadding divides the new value by it.
	 */
	private float fontScale = 1.0F;

	/**
	 * Preloads QSIndicator from the skin folder and QSIcon from the assets into the static map.
	 * Either failure is printed, and that name is then loaded on demand.
	 */
	public TypefaceManager(SkinComponents skinTheme, Context context) {
		this.skin = skinTheme;
		this.elements = new ArrayList<TextStyle>();
		File f = new File(FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder) + "/" + "QSIndicator.ttf");

		Typeface tf = null;
		if (context != null) {
			try {
				tf = Typeface.createFromFile(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (tf != null) {
			typefaces.put("QSIndicator", tf);
		}

		try {
			iconFont = Typeface.createFromAsset(
					context.getAssets(), "fonts/" + "QSIcon.ttf");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (iconFont != null) {
			typefaces.put("QSIcon", iconFont);
		}
	}

	/**
	 * 根据类型名称获取字库
	 */
	@Override
	public Typeface loadTypeface(String name) {

		// A cached entry wins; a missing or null entry goes to the static loader with the
		// application context.
		if (typefaces.containsKey(name)) {
			Typeface tf = typefaces.get(name);
			if (tf != null) {
				return tf;
			}
		}

		return loadTypeface(name, QQPYInputMethodApplication.getApplictionContext());
	}

	public static Typeface getTypeface(String name) {

		if (typefaces.containsKey(name)) {
			Typeface tf = typefaces.get(name);
			if (tf != null) {
				return tf;
			}
		}

		return loadTypeface(name, QQPYInputMethodApplication.getApplictionContext());
	}

	public static Typeface loadTypeface(String name, Context context) {
		Typeface tf;

		// QSIcon comes from the assets only. QSIndicator and QSIndicator_ext try the skin-folder
		// file first, then the copy under skins/gray in the assets. The result is null when
		// nothing loads.
		if ("QSIcon".equals(name)) {
			tf = loadTypefaceFrom(context, 0,
					"fonts/" + "QSIcon.ttf");
			if (tf != null) {
				typefaces.put("QSIcon", tf);
				return tf;
			}
		} else if ("QSIndicator".equals(name)) {

			tf = loadTypefaceFrom(
					context,
					1,
					new File(FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder) + "/"
							+ "QSIndicator.ttf").getAbsolutePath());

			if (tf != null) {
				typefaces.put("QSIndicator", tf);
				return tf;
			} else {
				tf = loadTypefaceFrom(context, 0,
						"skins/gray/QSIndicator.ttf");
				if (tf != null) {
					typefaces.put("QSIndicator", tf);
					return tf;
				}
			}

		}

		else if ("QSIndicator_ext".equals(name)) {

			tf = loadTypefaceFrom(
					context,
					1,
					new File(FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder) + "/"
							+ "QSIndicator_ext.ttf").getAbsolutePath());

			if (tf != null) {
				typefaces.put("QSIndicator_ext", tf);
				return tf;
			} else {
				tf = loadTypefaceFrom(context, 0,
						"skins/gray/QSIndicator_ext.ttf");
				if (tf != null) {
					typefaces.put("QSIndicator_ext", tf);
					return tf;
				}
			}

		}

		else if (name != null && name.startsWith("sound/")) {
			// For sound/ names with a keyboard layout of 0 or less, QSIndicator is returned and
			// nothing is stored under the name.
			if (SkinManager.getInstance().getKeyboardLayout() <= 0) {
				return getTypeface("QSIndicator");
			}
			tf = loadTypefaceFrom(
					context,
					1,
					new File(FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder) + "/"
							+ name).getAbsolutePath());
			// A failed file load stores QSIndicator under the name, so later lookups return it
			// without trying the file again.
			if (tf == null) {
				typefaces.put(name, getTypeface("QSIndicator"));
			} else {
				typefaces.put(name, tf);
			}
			return typefaces.get(name);
		} else if ("微软雅黑".equals(name)) {
			return null;
		}
		else if (name != null) {
			tf = loadTypefaceFrom(
					context,
					1,
					new File(FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder) + "/"
							+ name).getAbsolutePath());
			if (tf == null) {
				typefaces.put(name, getTypeface("QSIndicator"));
			} else {
				typefaces.put(name, tf);
			}
			return typefaces.get(name);
		}
		return null;
	}

	// fromType 0 reads from the assets, 1 from a file path
	private static Typeface loadTypefaceFrom(Context context, int fromType,
			String path) {
		Typeface tf = null;
		try {
			// Any other fromType leaves tf null.
			switch (fromType) {
			case 0:
				tf = Typeface.createFromAsset(context.getAssets(), path);
				break;
			case 1:
				tf = Typeface.createFromFile(new File(path));
				break;
			}
		} catch (Exception e) {
			// a failed load yields null
		}
		return tf;
	}

	@Override
	public TextStyle getStyle(int id) {
		// Returns null for -1 or for an index past the end; ids are the positions handed out by
		// addStyle and getFontIdOrDefault.
		if (id != -1 && id < elements.size() && elements != null) {
			return elements.get(id);
		}
		return null;
	}

	@Override
	public int getFontId(TextStyle t) {
		return addStyle(t, 1.0F);
	}

	/**
	 * Multiplies size, default size and scale by foldScale and then appends the style, which must
	 * be the render TextStyle class for the cast. Adding the same style twice gives it a new index
	 * and scales it again.
	 */
	private int addStyle(TextStyle t, float foldScale) {
		com.tencent.qqpinyin.skin.render.TextStyle te = (com.tencent.qqpinyin.skin.render.TextStyle) t;
		float oriSize = te.getSize();
		te.setSize(oriSize * foldScale);
		float oriDefaultSize = te.getShadowRadius();
		te.setDefaultSize(oriDefaultSize * foldScale);
		float oriScale = te.getLineSpacing();
		te.setScale(oriScale * foldScale);
		this.elements.add(t);
		return elements.size() - 1;
	}

	@Override
	public int getFontSize(TextStyle t) {

		return addStyle(t, this.fontScale);
	}

	@Override
	public int getFontIdOrDefault(TextStyle t, boolean defaultFont) {

		// Default fonts are appended unscaled; other fonts go through getFontId at scale 1.
		if (defaultFont) {
			this.elements.add(t);
			return elements.size() - 1;
		} else {
			return getFontId(t);
		}
	}

	@Override
	public void setPadding(float inputViewPadding, float inputViewUserSetPadding, float screenWidth, float densityDpi) {
		// The smaller of the two paddings becomes the new scale. It is raised for a few density
		// and width pairs (density 240 with width 320 multiplies by 1.16) and reduced again in
		// fold layout.
		float padding;
		if (inputViewPadding > inputViewUserSetPadding) {
			padding = inputViewUserSetPadding;
		} else {
			padding = inputViewPadding;
		}
		if ((densityDpi == 240 && (screenWidth == 420 || screenWidth == 320 || screenWidth == 432))) {
			padding = (float) (padding * 1.16);
		} else if (densityDpi == 320 && screenWidth == 480) {
			padding = (float) (padding * 1.06);
		}
		if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
			padding *= ScreenScaler.getMinRatio();
		}
		// The factor converts existing styles: an old scale of 1.0 and a new one of 0.8 give 0.8,
		// so a style of size 20 becomes 16.
		float factor = padding / this.fontScale;
		this.fontScale = padding;

		if (elements != null) {
			int len = elements.size();
			for (int i = 0; i < len; i++) {
				com.tencent.qqpinyin.skin.render.TextStyle style = (com.tencent.qqpinyin.skin.render.TextStyle) elements
						.get(i);
				float size = style.getSize();
				style.setSize(factor * size);
				float defaultSize = style.getShadowRadius();
				style.setDefaultSize(factor * defaultSize);
				float scale = style.getLineSpacing();
				style.setScale(factor * scale);
			}
		}
		// The shared elementInfos map is emptied after every rescale.
		elementInfos.clear();
	}

	@Override
	public void clearCache() {
		// elements becomes null, so getFontId, getFontSize and getFontIdOrDefault must not be
		// called afterwards. The static typeface map is emptied for all instances.
		if (elements != null) {
			elements.clear();
			elements = null;
		}
		if (typefaces != null) {
			typefaces.clear();
		}
		if (elementInfos != null) {
			elementInfos.clear();
		}
		iconFont = null;
	}

}
