/*
 * Holds the drawing attributes of one key for the KeyInfo interface. Most parts are plain
 * setter/getter pairs, while the border and shape are derived on demand from an image spec when
 * nothing was set directly. FontStyle creates one from a spec alone, so there only the derived
 * parts carry values.
 */
package com.tencent.qqpinyin.skin.style2;

import com.tencent.qqpinyin.skin.data.api.Geometry;
import com.tencent.qqpinyin.skin.data.api.Gradient;
import com.tencent.qqpinyin.skin.data.api.KeyBorder;
import com.tencent.qqpinyin.skin.data.api.KeyInfo;
import com.tencent.qqpinyin.skin.data.api.Shadow;
import com.tencent.qqpinyin.skin.data.api.Shape;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.ImageSpec;

public class KeyStyle implements KeyInfo {

    /**
     * Reported by getName; stays "roundRect" unless setShapeType replaces it.
     */
    private String shapeType = "roundRect";

    private ImageSpec style;

    private Geometry outline;
    private Shadow shape;
    private int[] size;
    private Shape fill;
    private Gradient border;
    private int opacity;


    public KeyStyle() {
    }

    public KeyStyle(ImageSpec style) {
        this.style = style;
    }

    public void setStyle(ImageSpec style) {
        this.style = style;
    }

    public void setOutline(Geometry outline) {
        this.outline = outline;
    }

    @Override
    public Geometry getPositions() {
        return outline;
    }

    @Override
    public String getName() {
        return shapeType;
    }

    public void setShapeType(String shapeType){
        this.shapeType = shapeType;
    }

    public void setShape(Shadow shape) {
        this.shape = shape;
    }


    @Override
    public Shadow getTextStyle() {
        return shape;
    }

    /**
     * Returns the array set by setSize itself, not a copy, or a new {0, 0} when none was set.
     */
    @Override
    public int[] getPadding() {

        if(size != null)
            return size;

        return new int[]{0,0};
    }

    public void setSize(int[] size) {
        this.size = size;
    }

    /**
     * A new ImageStyle wraps the spec on each call, so border values always reflect the spec's
     * current fields.
     */
    @Override
    public KeyBorder getBorder() {
        if (style == null)
            return null;
        return new ImageStyle(style);
    }


    /**
     * An explicit fill from setFill wins. Otherwise a spec color of Integer.MIN_VALUE is treated
     * as no fill and yields null, as does a missing spec; any other color yields a new
     * GradientStyle over the spec.
     */
    @Override
    public Shape getShape() {
        if(fill != null) return fill;

        if (style == null || style.color == Integer.MIN_VALUE)
            return null;
        return new GradientStyle(style);
    }

    public void setFill(Shape shape){
        this.fill = shape;
    }

    @Override
    public Gradient getSkinInfo() {
        return border;
    }

    public void setBorder(Gradient skinInfo) {
        this.border = skinInfo;
    }

    /**
     * Reports the value stored by setOpacity, 0 by default.
     */
    @Override
    public int getId() {
        return opacity;
    }

    public void setOpacity(int opacity){
        this.opacity = opacity;
    }

}
