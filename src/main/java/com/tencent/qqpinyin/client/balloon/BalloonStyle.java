/*
 * Holder for the balloon's look, filled by BalloonController.refreshHint from skin data and read
 * back through the hint. Several arrays start as one-element zero arrays, so readers get a zero
 * entry before any skin value arrives; the other arrays and the images stay null until set.
 * Setters keep the given array or object itself without copying, so later changes by the caller
 * show through.
 */
package com.tencent.qqpinyin.client.balloon;

import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.render.BoxState;

public class BalloonStyle {
    private String text;
    private String title;
    private BoxState backgroundImage = null;
    private BoxState borderImage = null;
    /**
     * Four ints, all zero at start; getInsetTop reads index 1.
     */
    private int[] insets = new int[4];
    /**
     * One-element zero defaults. A setter replaces the whole array, so passing an empty array
     * leaves no element at all.
     */
    private int[] textColors = { 0x0 };
    private float[] widthRatios = { 0f };
    private int[] fontSizes = { 0 };
    private float[] lineRatios = { 0f };
    private int[] iconIds = { 0 };
    /**
     * This array and the ones declared after rotations start null, so callers of getShadowRadii,
     * getBorderWidths, getSpacings and getGradientColors must allow for null.
     */
    private float[] dashes;
    private int maxLines = 0;
    private int[] shadowColors = { 0 };
    private float[] shadowSizes = { 0f };
    /**
     * getBalloonOffset reads element 0 of this array, so the {0} default gives an offset of 0.
     */
    private int[] rotations = { 0 };
    private float[] shadowRadii;
    private BoxState iconImage = null;
    private int alpha;
    private int lineSpacing;
    /**
     * Null until set; BalloonController sets it from a round rect's x and y radii.
     */
    private PixelPoint size;
    private int textSize;
    private int[] borderWidths;
    private float[] spacings;
    private int[] gradientColors;
    private float[] cornerRadii;
    private int bgColor;
    private int borderColor;
    private int paddingLeft;
    private int paddingTop;
    private int gravity;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public PixelPoint getSize() {
        return size;
    }

    public void setSize(PixelPoint size) {
        this.size = size;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setWidthRatios(float[] widthRatios) {
        this.widthRatios = widthRatios;
    }

    public void setLineRatios(float[] lineRatios) {
        this.lineRatios = lineRatios;
    }

    public void setTextColors(int[] textColors) {
        this.textColors = textColors;
    }

    public void setFontSizes(int[] fontSizes) {
        this.fontSizes = fontSizes;
    }

    /**
     * Fill colours and stops of the second long-press button.
     */
    public void setIconIds(int[] iconIds) {
        this.iconIds = iconIds;
    }

    public void setDashes(float[] dashes) {
        this.dashes = dashes;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setShadowColors(int[] shadowColors) {
        this.shadowColors = shadowColors;
    }

    public void setShadowSizes(float[] shadowSizes) {
        this.shadowSizes = shadowSizes;
    }

    public int[] getRotations() {
        return rotations;
    }

    public void setRotations(int[] rotations) {
        this.rotations = rotations;
    }

    public float[] getShadowRadii() {
        return shadowRadii;
    }

    public void setShadowRadii(float[] shadowRadii) {
        this.shadowRadii = shadowRadii;
    }

    public BoxState getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(BoxState backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public BoxState getIconImage() {
        return iconImage;
    }

    public void setIconImage(BoxState iconImage) {
        this.iconImage = iconImage;
    }

    public void setBorderImage(BoxState borderImage) {
        this.borderImage = borderImage;
    }

    public int[] getBorderWidths() {
        return borderWidths;
    }

    /**
     * refreshHint may call this once per panel, and the second array then replaces the first.
     */
    public void setBorderWidths(int[] borderWidths) {
        this.borderWidths = borderWidths;
    }

    public float[] getSpacings() {
        return spacings;
    }

    public void setSpacings(float[] spacings) {
        this.spacings = spacings;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public void setCornerRadii(float[] cornerRadii) {
        this.cornerRadii = cornerRadii;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Returns the second of the four inset values.
     */
    public int getInsetTop() {
        return insets[1];
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
