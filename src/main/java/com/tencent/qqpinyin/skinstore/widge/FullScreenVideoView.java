/*
 * Lets a VideoView take whatever size its parent offers instead of keeping the video's aspect
 * ratio.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(final Context context) {
        super(context);
    }

    public FullScreenVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With a default of 0, exact and at-most specs yield their given size and an unspecified
        // spec yields 0.
        final int width = getDefaultSize(0, widthMeasureSpec);
        final int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
