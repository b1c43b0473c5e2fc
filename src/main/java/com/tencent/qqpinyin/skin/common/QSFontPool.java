/*
 * Keeps a per-instance list of skin fonts, each identified by its position in the list, plus two
 * static caches shared by every pool: one maps font names to typefaces, the other holds font
 * sizes. The constructor preloads two typefaces into the name map: one from a font file on disk
 * and one from the app assets. The list is filled by addFont or by loadFromBuf, and getFontById
 * looks fonts up by the index those calls return. resize rescales every font by the change in
 * scale factor since the previous call, and uninitialize and terminate drop the list and empty the
 * shared caches.
 */
package com.tencent.qqpinyin.skin.common;

import android.content.Context;
import android.graphics.Typeface;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSFontPool;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.render.QSFont;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QSFontPool implements IQSFontPool {
	public static final String QSINDICATOR_FONT = "QSIndicator";
	public static final String QSENGLISH_FONT = "QSEnglish";
	public static final String QSICON_FONT = "QSIcon";
	public static final int FONT_ARRAY_INTERVAL = 5;
	public Typeface qsIconFontTypeface;
	
	/**
	 * Static, so every pool shares it; both resize and terminate empty it.
	 */
	static private Map sCacheFontSizeMap = new HashMap();
	static private  HashMap fontMap = new HashMap();
	
	/**
	 * Returns null both when the name is absent and when it maps to null.
	 */
	public static Typeface getTypefaceFromCache(String fontName){
		Typeface typeface = null;
		if (fontMap.containsKey(fontName)) {
			typeface = (Typeface) fontMap.get(fontName);
			if(typeface != null) return typeface;
		}
		return typeface;
	}

	/**
	 * Only the two known names create and cache a typeface; any other name returns null and caches
	 * nothing. Load errors are not caught here, unlike in the constructor.
	 */
	public static Typeface addTypefaceToCache(String fontName,Context context){
		Typeface typeface = null;
		if (QSICON_FONT.equals (fontName)) {
			typeface = Typeface.createFromAsset (context.getAssets (), "fonts/"+QSICON_FONT+".ttf");
			if(typeface != null){
				fontMap.put(QSICON_FONT, typeface);
				return typeface;
			}
		}else if (QSINDICATOR_FONT.equals (fontName)) {
			File fontFile = new File (context.getString (R.string.absolute_dynamic_font_path) + "/"+QSINDICATOR_FONT+".ttf");
			typeface = Typeface.createFromFile (fontFile);
			if(typeface != null){
				fontMap.put(QSINDICATOR_FONT, typeface);
				return typeface;
			}
		}
		
		return null;
	}
	
	public static Map getCacheFontSizeMap(){
		return sCacheFontSizeMap;
	}
	
	private List m_pFontArray = new ArrayList();	// 字体对象数组
	private int m_nFontCount;						// 字体的数量
	private IQSParam m_pQSParam;
	/**
	 * Scale factor from the previous resize, starting at 1; resize divides the new factor by this
	 * to get an incremental ratio.
	 */
	private float mAbsFactor = 1;
	
	public QSFontPool(IQSParam pQSParam, Context context) {
		m_pQSParam = pQSParam;
		File fontFile = new File (context.getString (R.string.absolute_dynamic_font_path) + "/"+QSINDICATOR_FONT+".ttf");
		Typeface typeface = null;
		if(context != null){
			try {
				typeface = Typeface.createFromFile (fontFile);
			} catch (Exception e) {
				e.printStackTrace ();
			}
		}
		if(typeface != null)
		fontMap.put(QSINDICATOR_FONT, typeface);
		
		try {
			// 使用内部的字体
			qsIconFontTypeface = Typeface.createFromAsset (context.getAssets (), "fonts/"+QSICON_FONT+".ttf");
		} catch (Exception e) {
			e.printStackTrace ();
		}
		
		
		if(qsIconFontTypeface != null)
		fontMap.put(QSICON_FONT, qsIconFontTypeface);
		
	}
	
	public boolean initialize() {
		return true;
	}

	/**
	 * Linear search using IQSFont.equals, so an equal font returns its existing index instead of
	 * being added twice. A new font gets the count before the increment: with 3 fonts stored it
	 * gets index 3 and the count becomes 4.
	 */
	public int addFont(IQSFont pFont) {
		int ret;
		// 已经存在了
		for (int i = 0; i < m_nFontCount; i++) {
			if (((IQSFont) m_pFontArray.get(i)).equals(pFont)) {
				return i;
			}
		}

		// 加入新的字体
		m_pFontArray.add(pFont);
		ret = m_nFontCount++;

		return ret;
	}

	public IQSFont getFontById(int nID) {
		IQSFont pFont = null;

		// -1 means no font; indices at or above the count also give null.
		if (nID != -1) {
			if (nID < m_nFontCount && m_pFontArray != null) {
				pFont = (IQSFont) m_pFontArray.get(nID);
			}
		}

		return pFont;
	}

	public boolean uninitialize() {
		// 清空内容
		// 清空加入到池的字体库
		if (m_pFontArray != null) {
			m_pFontArray = null;
			m_nFontCount = 0;
		}
		// Swaps in a fresh map, so typefaces must be cached again through addTypefaceToCache.
		if(fontMap != null){
			fontMap.clear ();
			fontMap = new HashMap();
		}
		return true;
	}
	
	public void terminate() {
		if (m_pFontArray != null) {
			m_pFontArray.clear();
			m_pFontArray = null;
		}
		if(fontMap != null){
			fontMap.clear ();
		}
		if(sCacheFontSizeMap != null){
			sCacheFontSizeMap.clear ();
		}
		qsIconFontTypeface = null;
	}
	
	public Typeface getTypeface(String fontName){
		Typeface typeface = null;
		if (fontMap.containsKey(fontName)) {
			typeface = (Typeface) fontMap.get(fontName);
			if(typeface != null) return typeface;
		}
		return typeface;
	}
	
	public int addFont(IQSFont pFont, boolean bOnlyAddFont) {
		int ret;

		// With bOnlyAddFont true, the duplicate search is skipped and an equal font gets its own
		// new index.
		if (!bOnlyAddFont)
			return addFont(pFont);

		// 加入新的字体
		m_pFontArray.add(pFont);
		ret = m_nFontCount++;

		return ret;
	}

	public int calcSize() {
		int nSize = 0;

		// One int for the count, then each font's own size, matching the layout loadFromBuf reads.
		nSize += TranslateFactory.getIntOrBoolLen(); // m_nFontCount
		for (int i = 0; i < m_nFontCount; i++) {
			nSize += ((IQSFont) m_pFontArray.get(i)).calcSize();
		}

		return nSize;
	}

	public int loadFromBuf(byte[] buf, int nSize, int bufOffset) {
		int nDataLen = TranslateFactory.getIntOrBoolLen();
		int nOffset = bufOffset;
		// Bytes still available after the count; each font's consumed length is subtracted before
		// the next font reads.
		int nRSize = nSize - nDataLen;

		m_nFontCount = TranslateFactory.byteArrayToInt(buf, nOffset);
		nOffset += nDataLen;

		// When the count is zero or negative, the existing list is kept untouched.
		if (m_nFontCount > 0) {
			m_pFontArray = new ArrayList();

			for (int i = 0; i < m_nFontCount; i++) {
				m_pFontArray.add(new QSFont(m_pQSParam));
				nDataLen = ((IQSFont) m_pFontArray.get(i)).loadFromBuf(buf, nRSize, nOffset);
				nRSize -= nDataLen;
				nOffset += nDataLen;
			}
		}

		// Returns the total bytes consumed, count included.
		nDataLen = nOffset - bufOffset;

		return nDataLen;
	}

	@Override
	public void resize(float rScaleX, float rScaleY, float mWidth, float mHeigth) {
		// The smaller axis scale keeps text within both dimensions.
		float absFactor = rScaleX > rScaleY ? rScaleY : rScaleX; 
		
		
		// Fixed boosts for particular screen sizes: height 240 and width 320 at scale 1 gives
		// 1.16.
		if (mHeigth == 240 && (mWidth == 420 || mWidth == 320 || mWidth == 432)) {
			absFactor *= 1.16;
		} else if (mHeigth == 320 && mWidth == 480) {
			absFactor *= 1.06;
		}
		
		// Previous 1.0 and new 1.5 give a ratio of 1.5; repeating 1.5 gives 1, so heights are
		// never scaled twice.
		float deltaFactor = absFactor / mAbsFactor;
		mAbsFactor = absFactor;

		if (m_pFontArray != null) {
			int fontCount = m_pFontArray.size();
			QSFont qsFont;
			for (int i = 0; i < fontCount; i++) {
				// The cast requires every entry to be a QSFont.
				qsFont = (QSFont) m_pFontArray.get(i);
				qsFont.setHeight(qsFont.getHeight() * deltaFactor);
				qsFont.setOrigialHeight (qsFont.getOrigialHeight () * deltaFactor);
				qsFont.setWeight (qsFont.getWeight () * deltaFactor);
			}
		}
		
		// Sizes cached at the old scale no longer apply.
		sCacheFontSizeMap.clear();
	}

}
