package com.tencent.qqpinyin.activity.usercenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;

/**
 * The fixed crop box of a CropPortraitView. The box stays where it was set on the view while
 * the picture is moved and zoomed under it; the crop rect is the box mapped back into bitmap
 * pixels through the view's current image matrix.
 */
public class HighlightView {

    /** Sent to the message handler each time the picture under the box has moved. */
    public static final int MSG_CROP_CHANGED = 1;

    private final CropPortraitView view;
    private final Bitmap overlay;
    private Rect drawRect;
    private Rect imageRect;
    private boolean circleCrop;
    private boolean focused;
    private Handler messageHandler;

    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    public HighlightView(CropPortraitView view) {
        this(view, null);
    }

    public HighlightView(CropPortraitView view, Bitmap overlay) {
        this.view = view;
        this.overlay = overlay;
        dimPaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3F);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.WHITE);
    }

    /**
     * @param matrix the image matrix at set-up time
     * @param imageRect the bitmap bounds
     * @param drawRect the box in view coordinates
     */
    public void setup(Matrix matrix, Rect imageRect, Rect drawRect, boolean circleCrop,
            boolean maintainAspect) {
        this.imageRect = new Rect(imageRect);
        this.drawRect = new Rect(drawRect);
        this.circleCrop = circleCrop;
    }

    public void setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
    }

    public void setMessageHandler(Handler handler) {
        this.messageHandler = handler;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    void notifyChanged() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(MSG_CROP_CHANGED);
        }
    }

    /**
     * The part of the bitmap under the box, in bitmap pixels.
     */
    public Rect getCropRect() {
        Matrix inverse = new Matrix();
        view.getImageMatrix().invert(inverse);
        RectF r = new RectF(drawRect);
        inverse.mapRect(r);
        Rect crop = new Rect();
        r.round(crop);
        if (!crop.intersect(imageRect)) {
            crop.setEmpty();
        }
        return crop;
    }

    void draw(Canvas canvas) {
        Path path = new Path();
        if (circleCrop) {
            path.addCircle(drawRect.exactCenterX(), drawRect.exactCenterY(),
                    Math.min(drawRect.width(), drawRect.height()) / 2F, Path.Direction.CW);
        } else {
            path.addRect(new RectF(drawRect), Path.Direction.CW);
        }
        canvas.save();
        // Outside the box the picture is dimmed.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), dimPaint);
        canvas.restore();
        if (overlay != null) {
            canvas.drawBitmap(overlay, null, drawRect, null);
        }
        outlinePaint.setColor(focused ? Color.WHITE : Color.GRAY);
        canvas.drawPath(path, outlinePaint);
    }
}
