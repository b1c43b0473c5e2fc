package com.tencent.qqpinyin.skinstore.view;

import android.widget.ImageView;

/**
 * Options for drawing a picture into a rounded or circular frame: corner radius, background,
 * stroke. With CENTER_INSIDE a circle grows to hold the whole picture; other scale types crop it
 * to the circle.
 */
public class ImageOptionsBuilder {

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
    private float cornerRadius;
    private boolean rounded;
    private boolean circle;
    private int backgroundColor;
    private int strokeColor;
    private float strokeWidth;

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /** Whether the corners take the corner radius. */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public RoundedBitmapFilter build() {
        RoundedBitmapFilter filter = new RoundedBitmapFilter();
        filter.cornerRadius = rounded || !circle ? cornerRadius : 0;
        filter.oval = circle;
        filter.fitInside = scaleType == ImageView.ScaleType.CENTER_INSIDE;
        filter.backgroundColor = backgroundColor;
        filter.borderColor = strokeColor;
        filter.borderWidth = strokeWidth;
        return filter;
    }
}
