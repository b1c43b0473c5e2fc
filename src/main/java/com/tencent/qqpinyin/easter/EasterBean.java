/*
 * Holds one easter egg's word, image paths, font colour and an answer string split on '|', whose
 * first part is kept as a symbol while getAssword picks among the remaining parts at random. Most
 * getters turn an empty string into null, and the symbol getter turns it into an empty string.
 */
package com.tencent.qqpinyin.easter;

import java.util.Random;

public class EasterBean {
	private String[] assword; // 动态答案
	private String asswordCur; // 当前答案
	private String bgUrl; // 背景图片路径
	private String id;
	private String sendPicUrl; // 发送图片路径
	private String word; // 彩蛋
	private String fontColor;//彩蛋字体颜色
	private String asswordSym; // 第一个答案对应的符号
	private String asswordSource;//原始答案数据
	private String sendBgPicUrl;//用于分享图片的背景路径

	public String getAssword() {
		// Needs at least two parts, because part 0 is the symbol: for "A|b|c" the length is 3 and
		// nextInt(2) + 1 yields index 1 or 2.
		if (assword == null || assword.length <= 1) {
			return null;
		}

		Random random = new Random();
		int index = random.nextInt();

		if ((assword.length - 1) > 0) {
			index = random.nextInt(assword.length - 1) + 1;
		}

		// The pick is kept so getAsswordCur returns it until the next call.
		asswordCur = assword[index];

		return asswordCur;
	}

	public String getAsswordCur() {
		return asswordCur;
	}

	public String getAsswordSource() {
		if (null == asswordSource || 0 >= asswordSource.length())
			return null;
		return asswordSource;
	}
	public String getAsswordSym() {
		if (null == asswordSym || 0 >= asswordSym.length())
			return "";
		return asswordSym;
	}
	public String getBgUrl() {
		if (null == bgUrl || 0 >= bgUrl.length())
			return null;
		return bgUrl;
	}

	public String getFontColor() {
		if (null == fontColor || 0 >= fontColor.length())
			return null;
		return fontColor;
	}

	public String getId() {
		return id;
	}

	public String getSendBgPicUrl() {
		if (null == sendBgPicUrl || 0 >= sendBgPicUrl.length())
			return null;
		return sendBgPicUrl;
	}

	public String getSendPicUrl() {
		if (null == sendPicUrl || 0 >= sendPicUrl.length())
			return null;
		return sendPicUrl;
	}

	public String getWord() {
		return word;
	}

	public void setAssword(String asswd) {
		if (null != asswd) {
			asswordSource=asswd;
			// The bar is escaped since split takes a regex; trailing empty parts are dropped, so
			// "A|" yields one part and getAssword then returns null.
			assword = asswordSource.split("\\|");
			if (null != assword && 0 < assword.length) {
				asswordSym = assword[0];
			}
		}
	}
	public void setAsswordSym(String sAsswordSym) {
		asswordSym = sAsswordSym;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public void setFontColor(String sFontColor) {
		fontColor = sFontColor;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSendBgPicUrl(String sendBgPicUrl) {
		this.sendBgPicUrl = sendBgPicUrl;
	}

	public void setSendPicUrl(String sendPicUrl) {
		this.sendPicUrl = sendPicUrl;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
