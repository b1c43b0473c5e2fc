/*
 * Draws a dual key's label in the user's chosen candidate font, with an optional special-item
 * background or text color, and draws expression codes as bitmaps. drawTextByCanvas first applies
 * an EasterItem matched by the key's custom text. It then either draws an expression bitmap, or
 * sets font, typeface, color and shadow on the canvas before drawing wrapped text. When the
 * candidate font is the default one, it defers to the parent's drawing.
 */
package com.tencent.qqpinyin.thirdfont;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.tencent.qqpinyin.easter.EasterImageLoader;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.easter.EasterItem;
import com.tencent.qqpinyin.expression.ExpDataUtil;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSShadow;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

public class QSCustomFontDualButtonCtrl extends QSDualButtonCtrl {
	
	private FontManager mFontManager = FontManager.getInstance();

	private EasterManager mEasterManager = EasterManager.getInstance();
	/**
	 * Vertical text offset in unscaled units; drawTextByCanvas multiplies it by
	 * QSInputMgr.mAbsFactorY and uses the result in place of its yOff argument.
	 */
	private float yOff = 0;
	
	public QSCustomFontDualButtonCtrl(QSCtrl pContainer, IQSParam data) {
		super(pContainer, data);
	}
	private static boolean isOppo = false;
	static {
		// Computed once per class load from the device model string; it changes how labels
		// starting with digits or capital letters get their typeface.
		isOppo = Build.MODEL.contains("R80") || Build.MODEL.contains("XT910");
	}
	@Override
	protected boolean drawTextByCanvas(FloatRect textRect, int nKeyCode, int textColor, int nFontId, float yOff) {
		Typeface mTypeface;
		yOff = this.yOff * QSInputMgr.mAbsFactorY;
		String text = m_StringPool.getStringPtr(nKeyCode);
		if (text != null && textRect != null) {
			// 彩蛋，在skin中，直接查找是否有特殊标记，有，就获取彩蛋，然后获取对应图片设置背景色字体颜色；
			String keyText = m_StringPool.getStringPtr(getCustomKeyTextId());
			// The lookup uses the key's custom text id rather than nKeyCode, so the special
			// styling follows the key's marker.
			if(mEasterManager.hasItem(keyText)){
				EasterItem bean = mEasterManager.getItem(keyText);
				if(bean != null){
					if(bean.getSkinPath() != null){ // 说明要设置背景图片
						EasterImageLoader loader = mEasterManager.getResourceStore();
						// This bitmap is only checked for being loaded and not recycled. The
						// background actually drawn comes from loadDrawable on the same path, and
						// the callback does nothing.
						Bitmap easterBmp = loader.loadBitmap(bean.getSkinPath(), null, new EasterImageLoader.BitmapCallback(){
							@Override
							public void onBitmapLoaded(String path) {
							}
						});
						if(easterBmp != null && !easterBmp.isRecycled()){
							String fontColor = bean.getColor();
							if(fontColor != null){
								textColor = EasterManager.parseColor(fontColor);
							}
							Drawable easterPicDrawable = mEasterManager.loadDrawable(bean.getSkinPath());
							if(easterPicDrawable != null){
								m_pQSCanvas.drawDrawable(m_rcAbsolute.x, m_rcAbsolute.y, m_rcAbsolute.width, m_rcAbsolute.height, easterPicDrawable);
							}
						}
					}else { // 说明只要设置字体颜色即可
						String fontColor = bean.getColor();
						if(fontColor != null){
							textColor = EasterManager.parseColor(fontColor);
						}
					}
				}
			}
			// Expression codes are drawn as bitmaps; if the bitmap can't be obtained, false is
			// returned and nothing is drawn.
			if (ExpDataUtil.isExpCode(text)) {
				Bitmap expBit = ExpDataUtil.getCodePic(text);
				if (expBit == null) {
					return false;
				}
				
				// The position centers the full-size bitmap, but the drawn size is 85 percent of
				// it. For example, a key 100 wide with a bitmap 60 wide gives an x offset of 20
				// and a drawn width of 51. The bitmap is recycled right after drawing.
				m_rcAbText.x = m_rcAbsolute.x + (m_rcAbsolute.width-expBit.getWidth())/2f;
				m_rcAbText.y = m_rcAbsolute.y + (m_rcAbsolute.height-expBit.getHeight())/2f + yOff;
				m_rcAbText.width = expBit.getWidth() * 0.85f;
				m_rcAbText.height = expBit.getHeight() * 0.85f;
				m_pQSCanvas.drawBitmapMasked(m_rcAbText.x, m_rcAbText.y, 
						m_rcAbText.width, m_rcAbText.height, expBit);
				expBit.recycle();
				return true;
			} else {
				if(!FontManager.defaultFontName.equals(ConfigSetting.getInstance().getCandFont())) {//系统字体不处理
					IQSFont pFont = m_poolMgr.getFontPool().getFontById(nFontId);
				
					if (pFont != null) {
						if (text.equals(",") || text.equals("，")) {
							mTypeface = m_poolMgr.getFontPool().getTypeface("QSIndicator");
							m_pQSCanvas.setTextStyle(pFont);
							m_pQSCanvas.setTypeface("QSIndicator", mTypeface);
						} else {
							// On the matched models, a label starting with a digit or capital
							// letter gets the font with a null typeface. Other labels use the pool
							// typeface and then, when available, the FontManager typeface.
							if(isOppo && (text.charAt(0) >= '0' && text.charAt(0) <= '9' || text.charAt(0) >= 'A' && text.charAt(0) <= 'Z')) {
								mTypeface = m_poolMgr.getFontPool().getTypeface(pFont.getTypefaceName());
								m_pQSCanvas.setFont(pFont, null);
							}else{
								mTypeface = m_poolMgr.getFontPool().getTypeface(pFont.getTypefaceName());
								m_pQSCanvas.setFont(pFont, mTypeface);
								//重新设置下candFont
								if(mFontManager.getCurrentFontItem() == null || !ConfigSetting.getInstance().getCandFont().equals(mFontManager.getCurrentFontItem().fontName)) {
									mFontManager.refreshFontList();
								}
							   if(mFontManager.getCurrentFontItem() != null && (mFontManager.getTypeface() != null)) {
								    m_pQSCanvas.setTypeface(""+mFontManager.getCurrentFontItem().fontName, mFontManager.getTypeface());
							   }
							}
						}
						// 设置文字颜色
						m_pQSCanvas.setFontSize( textColor );
						// 以下处理字体阴影
						IQSShadow pShadow = m_poolMgr.getShadowPool().getShadowById((short) pFont.getShadowId());
						// With no shadow for this font, antialiasing is turned off.
						if (pShadow != null) {
							m_pQSCanvas.drawArc(pShadow.getDisplacementX(),
									                      pShadow.getDisplacementY(),
									                      pShadow.getColor(),
									                      pShadow.getEquivocation(),
									                      pFont.getWeight());
						} else {
							m_pQSCanvas.setAntiAlias(false);
						}
					}
					
					// textRect is relative to the key, so the key's absolute origin and the scaled
					// yOff are added.
					m_rcAbText.x = textRect.x + m_rcAbsolute.x;
					m_rcAbText.y = textRect.y + m_rcAbsolute.y + yOff;
					m_rcAbText.width = textRect.width ;
					m_rcAbText.height = textRect.height ;
					m_pQSCanvas.drawTextWrapped(text, m_rcAbText, m_fTextScale, true);
					
					return true;
				}else {
					// The parent's return value is ignored; this path still reports true.
					super.drawTextByCanvas(textRect, nKeyCode, textColor,nFontId, yOff);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	protected void setTips(QSDualButtonStyle _tempStyle, char nPoint) {
		super.setTips(_tempStyle, nPoint);

	}
	
}
