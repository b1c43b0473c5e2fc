/*
 * Draws the text of a dual-button key in one of three ways: as an emoji bitmap, as text in the
 * user's chosen candidate font, or through the base control's default drawing. Before drawing, it
 * may lay a shared emoji skin's preview image over the key and take the text colour from that
 * skin. measureWidth widens emoji-coded keys first and then hands off to the base measurement. The
 * singleton managers fetched in the constructor are shared by all instances, as is the static
 * legacyDevice flag set once when the class loads.
 */
package com.tencent.qqpinyin.thirdfont;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.share.EmojiShareManager;
import com.tencent.qqpinyin.easter.EasterImageLoader;
import com.tencent.qqpinyin.share.SkinInfo;
import com.tencent.qqpinyin.skin.ctrl.QSButtonState;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.Bounds;
import com.tencent.qqpinyin.skin.interfaces.FontSource;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

public final class ThirdFontTextCtrl extends QSDualButtonCtrl {
    private FontManager fontSelector;

    private EmojiShareManager imageCache;

    /**
     * Set once, in the static block, from the device model, and read only by drawText's digit and
     * upper-case check.
     */
    private static boolean legacyDevice;

    /**
     * Kept in unscaled units; drawText multiplies it by ImeSkinController.scaleHeight before using
     * it as a vertical offset.
     */
    private float textOffset;

    // On these models digits and upper-case letters are drawn without the custom typeface
    static {
        ThirdFontTextCtrl.legacyDevice = false;
        // This is a substring match, so any model name that contains either token counts as a
        // legacy device.
        ThirdFontTextCtrl.legacyDevice = Build.MODEL.contains("R80")
                || Build.MODEL.contains("XT910");
    }

    public ThirdFontTextCtrl(final QSCtrl ctrl,
            final SkinHost skinHost) {
        super(ctrl, skinHost);
        this.fontSelector = FontManager.getInstance();
        this.imageCache = EmojiShareManager.getInstance();
        this.textOffset = 0.0f;
        this.pendingUpdate = true;
    }

    @Override
    public final void measureWidth(final FloatRect floatRect) {
        final String keyText;
        // TextUtils.isEmpty is true for both null and "", so keys without text skip the widening
        // and go straight to the base measurement.
        if (!TextUtils.isEmpty(keyText = this.getText())) {
            final float spanWidthByCode = EmojiCache.getSpanWidthByCode(keyText);
            if (spanWidthByCode > 0.0f) {
                // The width grows to at least the emoji span plus 20 units scaled by the smaller
                // scale factor. For example, a span of 40 with scales 1.5 and 2 gives 40 + 20 ×
                // 1.5 = 70; a rect already 80 wide stays at 80.
                floatRect.width = Math.max(floatRect.width, spanWidthByCode + Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight) * 20.0f);
            }
        }
        super.measureWidth(floatRect);
    }

    @Override
    protected final boolean drawText(final FloatRect floatRect, final int keyIndex, int rgba, final int fontId, final float yOffset) {
        // Both the custom-font branch and the base call use this scaled offset, not the yOffset
        // argument.
        final float scaledOffset = this.textOffset * ImeSkinController.scaleHeight;
        final String keyText = YanRecentBaseView.getKeyText(keyIndex);
        final boolean drawn;
        if (keyText != null && floatRect != null) {
            // The skin lookup uses the button's second index, so the overlay and colour can come
            // from a key other than the one whose text is drawn.
            final String keyText2 = YanRecentBaseView.getKeyText(this.getSecondIndex());
            if (this.imageCache.hasEmoji(keyText2)) {
                final SkinInfo emojiInfo = this.imageCache.getEmojiInfo(keyText2);
                if (emojiInfo != null) {
                    if (emojiInfo.getPreviewPath() != null) {
                        // The returned bitmap serves only as a readiness check; what gets drawn is
                        // the separate Drawable loaded from the same preview path below.
                        final Bitmap image = this.imageCache.getLoader().loadBitmap(emojiInfo.getPreviewPath(), null, new EasterImageLoader.BitmapCallback() {
                            @Override
                            public final void onBitmapLoaded(String loadedPath) {
                            }
                        });
                        // Colour and background change only when the bitmap has loaded and has not
                        // been recycled; otherwise rgba keeps the caller's value.
                        if (image != null && !image.isRecycled()) {
                            final String qisPath = emojiInfo.getQisPath();
                            if (qisPath != null) {
                                rgba = EmojiShareManager.parseColor(qisPath);
                            }
                            final Drawable loadDrawable = this.imageCache.loadDrawable(emojiInfo.getPreviewPath());
                            if (loadDrawable != null) {
                                // Fills normalRect before any text is drawn, so the text ends up
                                // on top of the preview image.
                                this.canvas.drawDrawable(this.normalRect.x, this.normalRect.y, this.normalRect.width, this.normalRect.height, loadDrawable);
                            }
                        }
                    }
                    else {
                        // With no preview path, the skin can still override the text colour, but
                        // no background is drawn.
                        final String qisPath2 = emojiInfo.getQisPath();
                        if (qisPath2 != null) {
                            rgba = EmojiShareManager.parseColor(qisPath2);
                        }
                    }
                }
            }
            // Emoji-coded text is drawn as a centred bitmap shifted by the scaled offset, and
            // never as glyphs.
            if (EmojiCache.hasCode(keyText)) {
                final Bitmap bitmapByCode = EmojiCache.getBitmapByCode(keyText);
                if (bitmapByCode == null) {
                    return false;
                }
                this.drawCenteredBitmap(scaledOffset, bitmapByCode);
            }
            else {
                // Custom font handling runs only when the chosen candidate font differs from the
                // default; otherwise the base drawText draws the key.
                if (!FontManager.defaultFontName.equals(SettingsManager.getInstance().getCandFontFileName())) {
                    final FontSource fontSource = YanRecentIO.getFontProvider().getFontSource(fontId);
                    // A null font source skips font, colour and clip setup, but the text below is
                    // still drawn with whatever state the canvas already holds.
                    if (fontSource != null) {
                        // Matches the ASCII comma and the full-width comma.
                        if (!keyText.equals(",") && !keyText.equals("\uff0c")) {
                            // On legacy devices, digits and A–Z get a null typeface; all other
                            // text gets the named typeface plus a fallback font.
                            if (ThirdFontTextCtrl.legacyDevice && ((keyText.charAt(0) >= '0' && keyText.charAt(0) <= '9') || (keyText.charAt(0) >= 'A' && keyText.charAt(0) <= 'Z'))) {
                                YanRecentIO.getFontProvider().getTypefaceByName(fontSource.getName());
                                this.canvas.applyFont(fontSource, null);
                            }
                            else {
                                final Typeface typefaceByName = YanRecentIO.getFontProvider().getTypefaceByName(fontSource.getName());
                                this.canvas.applyFont(fontSource, typefaceByName);
                                // Refreshes the font manager when it has no current font or its
                                // font differs from the setting, so the fallback matches the
                                // user's choice.
                                if (this.fontSelector.getCurrentFontInfo() == null || !SettingsManager.getInstance().getCandFontFileName().equals(this.fontSelector.getCurrentFontInfo().fontName)) {
                                    this.fontSelector.refreshFonts();
                                }
                                if (this.fontSelector.getCurrentFontInfo() != null && this.fontSelector.getTypeface() != null) {
                                    this.canvas.applyFallbackFont("" + this.fontSelector.getCurrentFontInfo().fontName, this.fontSelector.getTypeface());
                                }
                            }
                        }
                        else {
                            // Commas are drawn with the indicator font
                            final Typeface typefaceByName2 = YanRecentIO.getFontProvider().getTypefaceByName("QSIndicator");
                            this.canvas.applyFontSource(fontSource);
                            this.canvas.applyFallbackFont("QSIndicator", typefaceByName2);
                        }
                        this.canvas.setColor(rgba);
                        // The font source's style, cast to short, selects the clip bounds. With no
                        // bounds the clip is cleared, so a clip from a previous key does not carry
                        // over.
                        final Bounds boundsByShape = YanRecentIO.getBoundsProvider().getBoundsByShape((short)fontSource.getStyle());
                        if (boundsByShape != null) {
                            this.canvas.setClip(boundsByShape.getX(), boundsByShape.getY(), boundsByShape.getWidth(), boundsByShape.getHeight(), fontSource.getAscent());
                        }
                        else {
                            this.canvas.clearClip();
                        }
                    }
                    // The scratch rect is reused on every call. For example, floatRect.y = 10,
                    // normalRect.y = 100, textOffset = 2 and scaleHeight = 1.5 give y = 10 + 100 +
                    // 3 = 113.
                    this.scratchRect.x = floatRect.x + this.normalRect.x;
                    this.scratchRect.y = floatRect.y + this.normalRect.y + scaledOffset;
                    this.scratchRect.width = floatRect.width;
                    this.scratchRect.height = floatRect.height;
                    this.canvas.drawText(keyText, this.scratchRect, this.textStyle);
                    return true;
                }
                // With the default font the base class draws the text, and the method then reports
                // true.
                super.drawText(floatRect, keyIndex, rgba, fontId, scaledOffset);
            }
            drawn = true;
        }
        else {
            drawn = false;
        }
        return drawn;
    }

    @Override
    protected final void onButtonChar(final QSButtonState qsButtonState, final char c) {
        // Only forwards to the base handler and adds no behaviour.
        super.onButtonChar(qsButtonState, c);
    }
}
