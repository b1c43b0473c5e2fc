/*
 * Shows one decoded bitmap under a centred crop window and keeps every placement in imageMatrix,
 * which gestures, rotation and fitting change before pushing it to the view. cropRect is the
 * window in view pixels, derived from the view size, padding and target aspect ratio. Together
 * with the bitmap, it sets the starting fit and the zoom limit. Each touch gesture ends with
 * setImageToWrapCropBounds pulling the image back under the window. cropAndSaveImage copies the
 * matrix and window, renders the cut on a new thread and reports back on the main thread.
 */
package com.tencent.qqpinyin.skinstore.widge.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.tencent.qqpinyin.skinstore.widge.ucrop.callback.CropCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image under the crop window. It is dragged and pinch-zoomed with the fingers and rotated
 * through postRotate; after each gesture it is scaled and moved so that it covers the crop
 * window again. cropAndSaveImage writes the part inside the window to the output uri.
 */
public class GestureCropImageView extends ImageView {

    /**
     * Receives the view's own cropRect object each time updateCropRect sets it; later updates
     * change that same object.
     */
    interface CropBoundsListener {
        void onCropBoundsChanged(RectF cropRect);
    }

    /**
     * Longest decoded side in pixels, used when setMaxBitmapSize was not given a positive value.
     */
    private static final int DEFAULT_MAX_BITMAP_SIZE = 2048;

    private final Matrix imageMatrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CropBoundsListener cropBoundsListener;
    private Bitmap bitmap;
    private Uri outputUri;
    private float targetAspectRatio;
    private float currentAngle;
    private float maxScaleMultiplier = 10;
    private int maxBitmapSize;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private long wrapAnimDuration;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is capped so the zoom stops at getMaxScale: at scale 2 with a maximum
                // of 3, a factor of 2 becomes 1.5. There is no lower cap; an image shrunk below
                // the window is fixed when the gesture ends.
                float factor = detector.getScaleFactor();
                if (getCurrentScale() * factor > getMaxScale()) {
                    factor = getMaxScale() / getCurrentScale();
                }
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports the previous point minus the current one, so the
                // distance is negated to make the image follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    void setCropBoundsListener(CropBoundsListener listener) {
        cropBoundsListener = listener;
    }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        updateCropRect();
    }

    public void setMaxResultImageSizeX(int size) {
        maxResultImageSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        maxResultImageSizeY = size;
    }

    /**
     * The longest side a loaded image is decoded to; 0 uses the default of 2048 pixels.
     */
    public void setMaxBitmapSize(int size) {
        maxBitmapSize = size;
    }

    public void setMaxScaleMultiplier(float multiplier) {
        maxScaleMultiplier = multiplier;
    }

    /**
     * Kept for callers; the image is moved back into the crop window at once.
     */
    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        wrapAnimDuration = duration;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * Two-finger rotation is not supported; a false value keeps it that way.
     */
    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    /**
     * Decodes the image from inputUri, scaled down to the maximum bitmap size, and shows it
     * filling the crop window. The crop is later written to outputUri.
     */
    public void setImageUri(Uri inputUri, Uri outputUri) throws IOException {
        this.outputUri = outputUri;
        // Decodes in two passes. The first reads only the size, then the sample size doubles until
        // both sides fit: a 5000 by 3000 image with a limit of 2048 gets 4 and decodes to 1250 by
        // 750.
        int maxSize = maxBitmapSize > 0 ? maxBitmapSize : DEFAULT_MAX_BITMAP_SIZE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(inputUri, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxSize || options.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = decode(inputUri, options);
        // Data that is not an image, including one whose size could not be read, ends here as an
        // IOException.
        if (decoded == null) {
            throw new IOException("cannot decode " + inputUri);
        }
        bitmap = decoded;
        setImageBitmap(decoded);
        // The new image starts unrotated and unzoomed. Before the view has a size, onSizeChanged
        // does the fitting instead.
        currentAngle = 0;
        imageMatrix.reset();
        if (getWidth() > 0) {
            fitImageToCropBounds();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // The stream is closed in every case, including when decoding throws.
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public void postRotate(float degrees) {
        if (degrees == 0) {
            return;
        }
        // Rotates about the window's centre. The image is not re-fitted here, only at the end of
        // the next touch gesture.
        imageMatrix.postRotate(degrees, cropRect.centerX(), cropRect.centerY());
        // Java's % keeps the sign, so the angle stays strictly between -360 and 360: 350 plus 20
        // gives 10, and -350 minus 20 gives -10.
        currentAngle = (currentAngle + degrees) % 360;
        setImageMatrix(imageMatrix);
    }

    /**
     * Scales the image up if it no longer covers the crop window, then moves it so that it does.
     */
    public void setImageToWrapCropBounds() {
        RectF bounds = getImageBounds();
        Matrix inverse = new Matrix();
        if (bounds == null || cropRect.isEmpty() || !imageMatrix.invert(inverse)) {
            return;
        }
        // The window is mapped into bitmap pixels; when the image is rotated this is the bounding
        // box of the rotated window, which must lie inside the bitmap.
        RectF crop = new RectF(cropRect);
        inverse.mapRect(crop);
        // A value above 1 means the window is larger than the bitmap along some side, so the image
        // grows by that factor about the window centre and the window is mapped again.
        float scale = Math.max(crop.width() / bitmap.getWidth(), crop.height() / bitmap.getHeight());
        if (scale > 1) {
            imageMatrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            imageMatrix.invert(inverse);
            crop.set(cropRect);
            inverse.mapRect(crop);
        }
        float dx = 0;
        float dy = 0;
        // Offsets are in bitmap pixels and preTranslate applies them before the current matrix, so
        // the image slides along its own axes even when rotated. A window starting at -10 gives dx
        // -10, which moves its edge onto 0.
        if (crop.left < 0) {
            dx = crop.left;
        } else if (crop.right > bitmap.getWidth()) {
            dx = crop.right - bitmap.getWidth();
        }
        if (crop.top < 0) {
            dy = crop.top;
        } else if (crop.bottom > bitmap.getHeight()) {
            dy = crop.bottom - bitmap.getHeight();
        }
        imageMatrix.preTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    /**
     * Writes the part of the image inside the crop window, at most the maximum result size, to
     * the output uri on a worker thread.
     */
    public void cropAndSaveImage(final Bitmap.CompressFormat format, final int quality, final CropCallback callback) {
        final Bitmap source = bitmap;
        final RectF bounds = getImageBounds();
        // A missing image, window or output is reported at once, on the calling thread.
        if (source == null || bounds == null || cropRect.isEmpty() || outputUri == null) {
            callback.onCropFailure("no image");
            return;
        }
        // The matrix, window and scale are copied before the thread starts, so later gestures
        // cannot change the crop being written.
        final Matrix matrix = new Matrix(imageMatrix);
        final RectF crop = new RectF(cropRect);
        final float scale = getCurrentScale();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Converts the window to bitmap pixels, then shrinks it evenly to fit the
                    // limits: a 600 by 400 window at scale 0.5 is 1200 by 800, and a limit of 1000
                    // in x gives 1000 by 667.
                    int width = Math.round(crop.width() / scale);
                    int height = Math.round(crop.height() / scale);
                    float shrink = 1;
                    if (maxResultImageSizeX > 0 && width > maxResultImageSizeX) {
                        shrink = Math.min(shrink, (float) maxResultImageSizeX / width);
                    }
                    if (maxResultImageSizeY > 0 && height > maxResultImageSizeY) {
                        shrink = Math.min(shrink, (float) maxResultImageSizeY / height);
                    }
                    width = Math.max(1, Math.round(width * shrink));
                    height = Math.max(1, Math.round(height * shrink));
                    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // The image matrix maps the bitmap to the view; the translation moves the
                    // window's corner to the origin, and the scale turns window pixels into output
                    // pixels.
                    Matrix draw = new Matrix(matrix);
                    draw.postTranslate(-crop.left, -crop.top);
                    draw.postScale(width / crop.width(), height / crop.height());
                    new Canvas(result).drawBitmap(source, draw, new Paint(Paint.FILTER_BITMAP_FLAG));
                    // The uri's path is opened as a local file.
                    final String path = outputUri.getPath();
                    OutputStream out = new FileOutputStream(new File(path));
                    try {
                        result.compress(format, quality, out);
                    } finally {
                        out.close();
                    }
                    // Offset of the window from the image's top-left corner, in bitmap pixels,
                    // using the bounds taken before the thread started.
                    final int x = Math.round((crop.left - bounds.left) / scale);
                    final int y = Math.round((crop.top - bounds.top) / scale);
                    // The colour is read before the result bitmap is recycled.
                    final int color = averageColor(result);
                    final int w = width;
                    final int h = height;
                    result.recycle();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapCropped(path, w, h, x, y, color);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a missing message into the text null instead of
                            // passing null on.
                            callback.onCropFailure(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private static int averageColor(Bitmap bitmap) {
        // Filtered scaling down to one pixel blends the whole image into a single colour;
        // Color.rgb then drops its alpha.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        int color = small.getPixel(0, 0);
        small.recycle();
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image, touches are not consumed.
        if (bitmap == null) {
            return false;
        }
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        // Dragging is fed only while no pinch is under way, so two fingers zoom without also
        // panning.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Each gesture ends with the image pulled back to cover the window.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds();
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size gives a new window, and fitting again drops any zoom or rotation.
        updateCropRect();
        if (bitmap != null) {
            imageMatrix.reset();
            currentAngle = 0;
            fitImageToCropBounds();
        }
    }

    private void updateCropRect() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Picks the largest window of the target ratio that fits the padded area, centred; without
        // a positive ratio the whole area is used. In a 1000 by 800 area, a ratio of 1 first gives
        // 1000 by 1000, which is too tall, so it becomes 800 by 800 starting 100 pixels in.
        float ratio = targetAspectRatio > 0 ? targetAspectRatio : (float) width / height;
        float cropWidth = width;
        float cropHeight = cropWidth / ratio;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = cropHeight * ratio;
        }
        float left = getPaddingLeft() + (width - cropWidth) / 2;
        float top = getPaddingTop() + (height - cropHeight) / 2;
        cropRect.set(left, top, left + cropWidth, top + cropHeight);
        if (cropBoundsListener != null) {
            cropBoundsListener.onCropBoundsChanged(cropRect);
        }
    }

    private void fitImageToCropBounds() {
        if (cropRect.isEmpty()) {
            updateCropRect();
        }
        // Scales so the image just covers the window, then centres it: a 2000 by 1000 bitmap under
        // an 800 by 800 window gets max(0.4, 0.8) = 0.8 and becomes 1600 by 800, overhanging 400
        // pixels on each side.
        float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2,
                cropRect.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(imageMatrix);
    }

    private RectF getImageBounds() {
        if (bitmap == null) {
            return null;
        }
        // Axis-aligned box of the mapped bitmap in view pixels; when the image is rotated, this is
        // its bounding box.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(bounds);
        return bounds;
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // For scale s and angle a, these entries are s times cos a and s times sin a, so their
        // hypotenuse is s whatever the rotation.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private float getMaxScale() {
        if (bitmap == null || cropRect.isEmpty()) {
            // With no image or window there is no cap.
            return Float.MAX_VALUE;
        }
        // The cap is the covering scale times the multiplier: a covering scale of 0.8 with the
        // default 10 allows zooming up to 8.
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight()) * maxScaleMultiplier;
    }
}
