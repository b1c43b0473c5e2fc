/*
 * Builds the crop screen from two full-size children: the gesture-driven image view below and the
 * overlay above. They are wired so that each crop-bounds change the image view reports is passed
 * straight to the overlay. Callers configure either child through the two getters.
 */
package com.tencent.qqpinyin.skinstore.widge.ucrop;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The crop screen's view: the movable image with the crop overlay on top. Without an exact
 * height it takes all the height it is offered.
 */
public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        // Child order sets drawing order, so adding the overlay second paints it over the image.
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cropImageView.setCropBoundsListener(new GestureCropImageView.CropBoundsListener() {
            @Override
            public void onCropBoundsChanged(RectF cropRect) {
                overlayView.setCropRect(cropRect);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height, as wrap_content usually gives, becomes EXACTLY the same size, e.g.
        // AT_MOST 800 becomes EXACTLY 800. UNSPECIFIED and EXACTLY pass through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }
}
