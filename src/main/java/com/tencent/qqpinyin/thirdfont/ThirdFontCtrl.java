/*
 * Draws a skin key's text in the candidate font the user picked in settings, with extra handling
 * for emoji strings and easter-egg items. setBoundsRect widens the bounds of strings that
 * EmojiRepository measures as emoji, then lets the base class lay them out. drawText first applies
 * any easter-egg skin or color for the control's own string. It then takes one of three paths: a
 * composed bitmap for SoftBank-coded emoji, the base DualButtonCtrl drawing when the default font
 * is chosen, or its own typeface setup on the shared canvas followed by wrapped text in
 * scratchRect.
 */
package com.tencent.qqpinyin.thirdfont;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.qqpinyin.easter.EasterImageLoader;
import com.tencent.qqpinyin.easter.EasterItem;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.DualButtonItem;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.Dimensions;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

/**
 * 显示自定义字体的控件
 */
public class ThirdFontCtrl extends DualButtonCtrl {
    private FontManager fontManager;
    private EasterManager easterManager;
    /**
     * Multiplied by ImeSkinController.scaleHeight to give the vertical text offset; at 0 the text
     * is not shifted.
     */
    private float scaleFactor2 = 0;

    public ThirdFontCtrl(IQSCtrl base, SkinComponents components) {
        super(base, components);
        fontManager = FontManager.getInstance();
        easterManager = EasterManager.getInstance();
        clickable = true;
    }

    @Override
    public void setBoundsRect(FloatRect content) {
        String string = this.getStringValue();
        if (!TextUtils.isEmpty(string)) {
        	float emojiHeight = EmojiRepository.getEmojiHeight(string);
        	if (emojiHeight > 0) {
            	float emojiSpace = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight) * 20.0f; //给出颜表情的额外的宽度
            	// The width only grows: with scaleWidth 1.5 and scaleHeight 2, emojiSpace is 30,
            	// so an emoji height of 40 raises a width of 60 to 70 but leaves 100 as it is.
            	content.width = Math.max(content.width, (emojiHeight + emojiSpace));
        	}
        }
        // content is changed in place, so the base class lays out with the widened width.
        super.setBoundsRect(content);
    }

    @Override
    protected boolean drawText(FloatRect content, int flags, int color, int styleKey, float offset) {
        // This offset, not the one passed in, is used on every path below.
        float yOffsetInPixels = scaleFactor2 * ImeSkinController.scaleHeight;
    	String text = textResolver.getStringAt(flags);
        if (text == null || content == null) return false;
        
        // 彩蛋
    	String easterKey = textResolver.getStringAt(getFlagValue());
    	if (easterManager.hasItem(easterKey)) {
            EasterItem item = easterManager.getItem(easterKey);
            if (item != null) {
            	if (item.getSkinPath() != null) {
            		Bitmap bitmap = easterManager.getResourceStore().loadBitmap(item.getSkinPath(), null, new EasterImageLoader.BitmapCallback() {
						@Override
						public void onBitmapLoaded(String key) {}
					});
            		// With a skin path, the skin and the color override apply only when the bitmap
            		// is already available; the callback does nothing, so a bitmap that is not yet
            		// loaded means this draw goes ahead with neither.
            		if (bitmap != null && !bitmap.isRecycled()) {
            			String itemColor = item.getColor();
                		if (itemColor != null) {
                			color = EasterManager.parseColor(itemColor);
                		}
            			Drawable drawable = easterManager.loadDrawable(item.getSkinPath());
            			if (drawable != null) {
                            // The skin fills normalRect before any text is drawn, so the text
                            // lands on top of it.
                            canvas.drawDrawable(normalRect.x, normalRect.y, normalRect.width, normalRect.height, drawable);
            			}
            		}
            	}
            	else {
            		String itemColor = item.getColor();
            		if (itemColor != null) {
            			color = EasterManager.parseColor(itemColor);
            		}
            	}
            }
    	}
    	
        if (EmojiRepository.hasSoftBankCode(text)) {
        	Bitmap bitmap = EmojiRepository.composeEmojiBitmap(text);
        	if (bitmap == null) {
        		return false;
        	}
        	drawIcon(yOffsetInPixels, bitmap);
        }
        else {
            // When the default font is chosen, the base class draws the text, still with the
            // easter-egg color and this offset.
            if (FontManager.defaultFontName.equals(SettingsManager.getInstance().getCandFontFileName())) {
                super.drawText(content, flags, color, styleKey, yOffsetInPixels);
                return true;
            }
            TextStyle textStyle = skinResources.getFontManager().getStyle(styleKey);
            if (textStyle != null) {
                // ASCII and full-width commas use the QSIndicator typeface instead of the chosen
                // font.
                if (!text.equals(",") && !text.equals("\uff0c")) {
                    // On special devices, text that starts with a digit or an uppercase Latin
                    // letter, such as "A1", keeps the style's font with no typeface, while "a1"
                    // still gets the chosen font.
                    if (isSpecialDevice() && ((text.charAt(0) >= '0' && text.charAt(0) <= '9') || (text.charAt(0) >= 'A' && text.charAt(0) <= 'Z'))) {
                        skinResources.getFontManager().loadTypeface(textStyle.getFontName());
                        canvas.setFont(textStyle, null);
                    } else {
                        Typeface typeface = skinResources.getFontManager().loadTypeface(textStyle.getFontName());
                        canvas.setFont(textStyle, typeface);
                        // The list is refreshed when there is no current font or its name differs
                        // from the setting; the typeface is applied only if both a font and a
                        // typeface exist afterwards.
                        if (fontManager.getCurrentFontItem() == null || !SettingsManager.getInstance().getCandFontFileName().equals(
                                fontManager.getCurrentFontItem().fontName)) {
                            fontManager.refreshFontList();
                        }
                        if (fontManager.getCurrentFontItem() != null && fontManager.getTypeface() != null) {
                            canvas.setTypeface(fontManager.getCurrentFontItem().fontName + "", fontManager.getTypeface());
                        }
                    }
                } else {
                    Typeface symbol = skinResources.getFontManager().loadTypeface("QSIndicator");
                    canvas.setTextStyle(textStyle);
                    canvas.setTypeface("QSIndicator", symbol);
                }

                canvas.setFontSize(color);
                Dimensions dim = skinResources.getFontHelper().getDimension((short) textStyle.getColor());
                if (dim != null) {
                    canvas.drawArc(
                            dim.getWidth(),
                            dim.getHeight(),
                            dim.getCount(),
                            dim.getSpacing(),
                            textStyle.getLineSpacing());
                } else {
                    canvas.setAntiAlias(false);
                }
            }

            // The text rect starts at the content origin, moved by normalRect and by the vertical
            // offset.
            scratchRect.x = content.x + normalRect.x;
            // For example, content.y 10, normalRect.y 5 and an offset of 0 give y 15.
            scratchRect.y = content.y + normalRect.y + yOffsetInPixels;
            scratchRect.width = content.width;
            scratchRect.height = content.height;
            canvas.drawTextWrapped(text, scratchRect, textScale, true);
        }

        return true;
    }

    /**
     * A cell with no text only keeps a place in a fixed layout, and focus does not move onto it.
     */
    public boolean isPlaceholder() {
        return TextUtils.isEmpty(getStringValue());
    }

    @Override
    protected void drawUserImage(DualButtonItem item, String imagePath) {
        super.drawUserImage(item, imagePath);
    }
}
