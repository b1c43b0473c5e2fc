/*
 * Holds one easter-egg entry: a raw candidate list split on "|", where the first part is a leading
 * text and the remaining parts are candidates for a random pick, plus optional skin, color, gif
 * and image resource values. The resource getters turn empty strings into null, so callers can
 * test for a resource with a plain null check.
 */
package com.tencent.qqpinyin.easter;

import java.util.Random;

public class EasterItem {
	private String key;
	private String prefix;

	private String raw;
	private String[] parts;
	private String chosen;

	private String first;

	private String skinPath;
	private String color;
	private String gifPath;
	private String imagePath;

	public EasterItem() {

	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getFirst() {
		if (first != null && first.length() > 0) {
			return first;
		}
		return "";
	}

	public String getChosen() {
		return chosen;
	}

	public void setRaw(String raw) {
		if (raw != null) {
			this.raw = raw;
			// The regex escapes the pipe so it splits on a literal "|": for example "A|B|C" gives
			// parts {A, B, C} and first becomes "A". String.split also drops trailing empty
			// strings.
			parts = raw.split("\\|");
			if (parts != null && parts.length > 0) {
				first = parts[0];
			}
		}
	}

	// 从第一项之后的候选中随机选取一项
	public String pickRandom() {
		// At least one candidate is needed after the first part; for a raw value of just "A" this
		// returns null and leaves chosen unchanged.
		if (parts != null && parts.length > 1) {
			Random random = new Random();
			int index = random.nextInt();
			if (parts.length - 1 > 0) {
				// nextInt(length - 1) yields 0..length-2, and the increment shifts it to
				// 1..length-1, so the leading part is never picked; for "A|B|C" the index is 1 or
				// 2.
				index = random.nextInt(parts.length - 1);
				index++;
			}
			chosen = parts[index];
			return chosen;
		}

		return null;
	}

	public String getSkinPath() {
		if (skinPath != null && skinPath.length() > 0) {
			return skinPath;
		}
		return null;
	}

	public void setSkinPath(String skinPath) {
		this.skinPath = skinPath;
	}

	public String getColor() {
		if (color != null && color.length() > 0) {
			return color;
		}
		return null;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getGifPath() {
		if (gifPath != null && gifPath.length() > 0) {
			return gifPath;
		}
		return null;
	}

	public void setGifPath(String gifPath) {
		this.gifPath = gifPath;
	}

	public String getImagePath() {
		if (imagePath != null && imagePath.length() > 0) {
			return imagePath;
		}
		return null;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
