/*
 * Describes a key's shape as a SkinLayout: setters supply the shape name (default "roundRect"),
 * shadow offset and metrics, corner radii, fill and stroke, while the ImageStyle backs the image
 * and the fallback fill. Objects derived from bgData are built anew on each getter call, so a
 * later setBgData shows up at once.
 */
package com.tencent.qqpinyin.skin.style;

import com.tencent.qqpinyin.skin.layout.grid.SkinLayout;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextList;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextStyle;
import com.tencent.qqpinyin.skin.layout.grid.SkinPointPair;
import com.tencent.qqpinyin.skin.layout.grid.SkinMetrics;
import com.tencent.qqpinyin.skin.layout.grid.SkinPalette;

public final class KeyShapeStyle implements SkinLayout {
    private String shapeName = "roundRect";
    private SkinIniReader.ImageStyle bgData;
    private SkinPointPair shadowOffset;
    private SkinMetrics shadowStyle;
    private int[] cornerRadii;
    private SkinTextList fillStyle;
    private SkinPalette strokeStyle;

    public KeyShapeStyle(SkinIniReader.ImageStyle bgData) {
        this.bgData = bgData;
    }

    public KeyShapeStyle() {
    }

    public void setBgData(SkinIniReader.ImageStyle bgData) {
        this.bgData = bgData;
    }

    public void setShadowOffset(SkinPointPair shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    @Override
    public SkinPointPair getSize() {
        // getSize answers with the shadow offset pair, which stays null until setShadowOffset
        // runs.
        return shadowOffset;
    }

    @Override
    public String getName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setShadowStyle(SkinMetrics shadowStyle) {
        this.shadowStyle = shadowStyle;
    }

    @Override
    public SkinMetrics getMetrics() {
        return shadowStyle;
    }

    @Override
    public int[] getOffsets() {
        // Without radii set, a fresh two-element zero array is returned, so callers can index 0
        // and 1, and changes to it are not kept.
        return cornerRadii != null ? cornerRadii : new int[]{0, 0};
    }

    public void setCornerRadii(int[] cornerRadii) {
        this.cornerRadii = cornerRadii;
    }

    @Override
    public SkinTextStyle getTextStyle() {
        return bgData == null ? null : new BackgroundImage(bgData);
    }

    @Override
    public SkinTextList getRegions() {
        if (fillStyle != null) {
            return fillStyle;
        }
        // An explicit fill wins; otherwise Integer.MIN_VALUE in bgData.color marks "no color" and
        // gives null instead of a GradientStyle.
        return bgData == null || bgData.color == Integer.MIN_VALUE ? null : new GradientStyle(bgData);
    }

    public void setFillStyle(SkinTextList fillStyle) {
        this.fillStyle = fillStyle;
    }

    @Override
    public SkinPalette getPalette() {
        return strokeStyle;
    }

    public void setStrokeStyle(SkinPalette strokeStyle) {
        this.strokeStyle = strokeStyle;
    }
}
