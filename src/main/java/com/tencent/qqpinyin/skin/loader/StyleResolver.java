/*
 * Turns parsed skin data into render objects and gets each one's index or id from the host's
 * component registry, returning -1 for null or unsupported input. buildSlotLayout pairs up to
 * three items from each of two layout arrays with fixed slot keys, giving the mask that
 * CandidateCacheManager.computeBounds reads through firstSlotKey. getSlotKeys and
 * appendThemeSuffix build style key names from the input mode and position bits, adding a suffix
 * only in fold layout. Most of the static getters return fixed relative paths of style and map XML
 * files.
 */
package com.tencent.qqpinyin.skin.loader;

import android.text.TextUtils;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.skin.data.api.Gradient;
import com.tencent.qqpinyin.skin.data.api.KeyBorder;
import com.tencent.qqpinyin.skin.data.api.KeyInfo;
import com.tencent.qqpinyin.skin.data.api.Shadow;
import com.tencent.qqpinyin.skin.data.api.Shape;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.render.BoxState;
import com.tencent.qqpinyin.skin.render.GroupedRenderer;
import com.tencent.qqpinyin.skin.render.ImageRenderer;
import com.tencent.qqpinyin.skin.render.QSPath;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.skin.render.TextStyle;

/**
 * splitSuffixes and foldSuffixes, used below, are not declared in this class, so they come from
 * the FileNames interface.
 */
public class StyleResolver implements FileNames {

	/**
	 * 第一组布局三个槽位对应的键
	 */
	public static int firstSlotKey = 41943040;
	public static int secondSlotKey = 25165824;
	public static int thirdSlotKey = 75497472;

	/**
	 * 第二组布局三个槽位对应的键
	 */
	public static int firstAltSlotKey = 42008576;
	public static int secondAltSlotKey = 25231360;
	public static int thirdAltSlotKey = 75563008;

	private SkinComponents host;
	public StyleResolver(SkinComponents comps) {
		this.host = comps;
	}
	
	/**
	 * 注册drawable资源
	 */
	public int registerDrawable(KeyBorder element) {
		// A null or unnamed element gives -1; otherwise the result is whatever index the item list
		// reports for the new ImageRenderer.
		if (element == null || TextUtils.isEmpty(element.getName())) {
			return -1;
		}

		ImageRenderer drawable = new ImageRenderer(host);
		drawable.setFromResource(element);

		return host.getComponentRegistry().getItemList().indexOfItem(drawable);
	}

	/**
	 * 注册自定义画笔
	 */
	public int registerPen(Shadow element) {
		if (element == null) {
			return -1;
		}

		QSPen pen = new QSPen(host);
		pen.load(element);

		return host.getComponentRegistry().getItemList().indexOfItem(pen);
	}

	/**
	 * 注册自定义颜色着色器
	 */
	public int registerGradient(Shape element) {
		if(element == null) {
			return -1;
		}

		// Only a shape named exactly "gradient" is built; any other name gives -1 before anything
		// is created.
		if (!"gradient".equals(element.getShapeName())) {
			return -1;
		}

		GroupedRenderer shader = new GroupedRenderer(host);
		shader.load(element);

		return host.getComponentRegistry().getItemList().indexOfItem(shader);
	}
	
	/**
	 * 注册自定义形状
	 */
	public int registerShape(KeyInfo element) {
		if(element == null) {
			return -1;
		}

		// An exact, case-sensitive name match picks the shape, and names other than "path" and
		// "roundRect" give -1.
		if ("path".equals(element.getName())) {
			QSPath path = new QSPath(host);
			path.applyParams(element);

			return host.getComponentRegistry().getItemList().indexOfItem(path);
		}
		else if ("roundRect".equals(element.getName())) {
			QSRoundRect rrect = new QSRoundRect(host);
			rrect.applyParams(element);

			return host.getComponentRegistry().getItemList().indexOfItem(rrect);
		}

		return -1;
	}
	
	/**
	 * 按两组布局创建槽位键与元素索引的对应表
	 */
	public ElementRegistryImpl.Bitmask buildSlotLayout(LayoutItem[] pLayout, LayoutItem[] lLayout) {
		// Slot keys follow array position, not packed position. A first array of {a, null, b} with
		// a null second array gives count 2, with rows (firstSlotKey, index of a) and
		// (thirdSlotKey, index of b).
		ElementRegistry layouts = host.getComponentRegistry().getElementRegistry();
		// Bitmask is an inner class of ElementRegistryImpl, so the lookup must be an ElementRegistryImpl
		// for this cast to succeed.
		ElementRegistryImpl.Bitmask mask = ((ElementRegistryImpl) layouts).new Bitmask();
		// The row count covers every non-null item in both arrays, but only indices 0 to 2 of each
		// array are given a slot key.
		mask.count = countSlots(pLayout) + countSlots(lLayout);
		mask.pairs = new int[mask.count][2];

		// i is the next free row and moves only when a pair is written, so rows stay packed, with
		// the first array's pairs before the second's.
		int i = 0;
		if (pLayout != null) {
			if (pLayout.length >= 1 && pLayout[0] != null) {
				mask.pairs[i][0] = firstSlotKey;
				mask.pairs[i][1] = layouts.indexOfElement(pLayout[0]);
				i++;
			}
			if (pLayout.length >= 2 && pLayout[1] != null) {
				mask.pairs[i][0] = secondSlotKey;
				mask.pairs[i][1] = layouts.indexOfElement(pLayout[1]);
				i++;
			}
			if (pLayout.length >= 3 && pLayout[2] != null) {
				mask.pairs[i][0] = thirdSlotKey;
				mask.pairs[i][1] = layouts.indexOfElement(pLayout[2]);
				i++;
			}
		}
		if (lLayout != null) {
			if (lLayout.length >= 1 && lLayout[0] != null) {
				mask.pairs[i][0] = firstAltSlotKey;
				mask.pairs[i][1] = layouts.indexOfElement(lLayout[0]);
				i++;
			}
			if (lLayout.length >= 2 && lLayout[1] != null) {
				mask.pairs[i][0] = secondAltSlotKey;
				mask.pairs[i][1] = layouts.indexOfElement(lLayout[1]);
				i++;
			}
			if (lLayout.length >= 3 && lLayout[2] != null) {
				mask.pairs[i][0] = thirdAltSlotKey;
				mask.pairs[i][1] = layouts.indexOfElement(lLayout[2]);
				i++;
			}
		}

		return mask;
	}

	private int countSlots(LayoutItem[] layout) {
		if (layout == null) {
			return 0;
		}
		int count = 0;
		for (LayoutItem item : layout) {
			if (item != null) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * 效果样式
	 */
	public int registerEffect(Gradient effect) {
		// Unlike the register methods above, the id comes from the font helper's render-state
		// lookup rather than from the item list.
		if (effect == null) {
			return -1;
		}
		
		BoxState style = new BoxState(host);
		style.readFrom(effect);

		return host.getComponentRegistry().getFontHelper().getRenderState(style);
	}
	
	/**
	 * 文本样式
	 */
	public int registerTexture(TextStyleInfo tex) {
		if (tex == null) {
			return -1;
		}

		TextStyle style = new TextStyle(host);
		style.applyStyle(tex);

		return host.getComponentRegistry().getFontManager().getFontId(style);
	}

	/**
	 * 根据输入态获取需要切换样式的keys
	 */
	public static String[] getSlotKeys(int input, int position) {
		// Branches are tried in order and the first match wins, so input 2 with position 3 (bits 1
		// and 2 set) gets the d_ pinyin keys. Inputs 12, 1000, 1001 and 1003 ignore position. When
		// nothing matches, both entries stay null, and appendThemeSuffix turns each into the text
		// "null", since StringBuilder appends a null string that way.
		String[] r = new String[2];
		if (input == 2 && (position & 1) != 0) {
			r[0] = "d_p_pinyin";
			r[1] = "d_l_pinyin";
		} else if (input == 2 && (position & 2) != 0) {
			r[0] = "q_p_pinyin";
			r[1] = "q_l_pinyin";
		} else if (input == 4 && (position & 2) != 0) {
			r[0] = "q_p_wubi";
			r[1] = "q_l_wubi";
		} else if (input == 31 && (position & 2) != 0) {
			r[0] = "q_p_shuangpin";
			r[1] = "q_l_shuangpin";
		} else if (input == 5 && (position & 1) != 0) {
			// 笔画
			r[0] = "d_p_stroke";
			r[1] = "d_l_stroke";
		} else if (input == 30 && (position & 16) != 0) {
			// 手写
			r[0] = "none_p_handwrite";
			r[1] = "none_l_fullhandwrite";
		} else if (input == 34 && (position & 16) != 0) {
			// 全屏手写
			r[0] = "none_p_fullhandwrite";
			r[1] = "none_l_fullhandwrite";
		} else if (input == 14 && (position & 1) != 0) {
			r[0] = "d_p_english";
			r[1] = "d_l_english";
		} else if (input == 14 && (position & 2) != 0) {
			r[0] = "q_p_english";
			r[1] = "q_l_english";
		} else if (input == 12) {
			r[0] = "d_p_digit";
			r[1] = "d_l_digit";
		} else if (input == 1000) {
			r[0] = "none_p_symbol";
			r[1] = "none_l_symbol";
		} else if (input == 1001) {
			r[0] = "none_p_symbolhalfhw";
			r[1] = "none_l_symbol";
		} else if (input == 1003) {
			r[0] = "none_p_symboldigit";
			r[1] = "none_l_symbol";
		}

		r[0] = appendThemeSuffix(input, position, r[0]);
		r[1] = appendThemeSuffix(input, position, r[1]);

		return r;
	}

	public static String appendThemeSuffix(int input, int position, String keyPrefix) {
		StringBuilder builder = new StringBuilder().append(keyPrefix);
		// Suffixes are added only in fold layout, with tests that mirror getSlotKeys. Bit-1 modes
		// use themeSuffix(true), bit-2 modes use themeSuffix(false), handwriting, digit and symbol
		// modes use the first split suffix, and other inputs get nothing.
		if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
			if ((input == 14 && (position & 1) != 0)
					|| (input == 2 && (position & 1) != 0)
					|| (input == 5 && (position & 1) != 0)) {
				builder.append(themeSuffix(true));
			} else if ((input == 14 && (position & 2) != 0)
					|| (input == 2 && (position & 2) != 0)
					|| (input == 4 && (position & 2) != 0)
					|| (input == 31 && (position & 2) != 0)) {
				builder.append(themeSuffix(false));
			} else if (input == 30 && (position & 16) != 0) {
				builder.append(splitSuffixes[0]);
			} else if (input == 34 && (position & 16) != 0) {
				builder.append(splitSuffixes[0]);
			} else if (input == 12) {
				builder.append(splitSuffixes[0]);
			} else if (input == 1000) {
				builder.append(splitSuffixes[0]);
			} else if (input == 1001) {
				builder.append(splitSuffixes[0]);
			} else if (input == 1003) {
				builder.append(splitSuffixes[0]);
			}
		}
		return builder.toString();
	}

	/**
	 * The display-mode value is used as an index into splitSuffixes for true or foldSuffixes for
	 * false, so it must fall within whichever array is chosen.
	 */
	private static String themeSuffix(boolean isHorizontal) {
		int index = DisplayModeHelper.getDisplayModeValue(isHorizontal);
		return isHorizontal ? splitSuffixes[index] : foldSuffixes[index];
	}

    public static String getStylePath() {
        return "skin_configer/config_qqxml/style/style.xml";
    }

    public static String resolveStylePath(String theme) {
        return null;
    }

    public static String getNightStylePath() {
        return "skin_configer/config_qqxml/style/style_night.xml";
    }

    public static String getStyleMapPath() {
        return "skin_configer/config_qqxml/style/map.xml";
    }
	
	public static String getMap01Path() {
		return "skin_configer/config_map_xml/style/map_sogou_01.xml";
	}
	
	public static String getCustomMapPath() {
		return "skin_configer/config_map_xml/style/map_custom_v2.xml";
	}
	
	public static String getCustomColorMapPath() {
		return "skin_configer/config_map_xml/style/map_custom_color.xml";
	}
}
