package com.tencent.qqpinyin.skinstore.view;

/**
 * Builds a Picasso transformation that rounds the picture's corners (all, or only the top or
 * bottom ones) or cuts it to an oval, with an optional border. An oval crops to a centred circle
 * unless scaleToFit is set.
 */
public class RoundedTransformationBuilder {

    private float cornerRadius;
    private boolean roundTop;
    private boolean roundBottom;
    private boolean oval;
    private boolean scaleToFit;
    private int borderColor;
    private float borderWidth;

    public RoundedTransformationBuilder cornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public RoundedTransformationBuilder roundTop() {
        roundTop = true;
        return this;
    }

    public RoundedTransformationBuilder roundBottom() {
        roundBottom = true;
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public RoundedTransformationBuilder scaleToFit() {
        scaleToFit = true;
        return this;
    }

    public RoundedTransformationBuilder borderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public RoundedTransformationBuilder borderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public RoundedBitmapFilter build() {
        RoundedBitmapFilter filter = new RoundedBitmapFilter();
        filter.cornerRadius = cornerRadius;
        // Without a choice of edges every corner is rounded.
        boolean all = !roundTop && !roundBottom;
        filter.roundTop = all || roundTop;
        filter.roundBottom = all || roundBottom;
        filter.oval = oval;
        filter.cropSquare = !scaleToFit;
        filter.borderColor = borderColor;
        filter.borderWidth = borderWidth;
        return filter;
    }
}
