/*
 * Shows a picture in a crop view, lets the user position a rectangular or circular frame over it,
 * and writes the framed region as a PNG whose file URI is returned as the activity result.
 * onCreate reads the intent extras, sizes the decode limit to the screen, decodes and EXIF-rotates
 * the image, then startCrop hands off to a worker thread that waits on a latch for main-thread
 * setup before fitRunnable lays out the highlight. Saving draws the highlight's crop rect into a
 * new bitmap, optionally scales it to outputX by outputY, and writes it to external storage or the
 * app cache. The shared bitmap field is recycled during a save, and the activity finishes after
 * every save attempt.
 */
package com.tencent.qqpinyin.activity.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.ProgressView;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.util.ImageDecoder;
import com.tencent.qqpinyin.util.CacheDirUtil;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.common.api.util.UriPathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class CropPortraitActivity  extends Activity {
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public final static int MIN_CROP_SIZE = 50;
    public static final String EXTRA_WALLPAPER_ID = "wallpaper_id";
    public static final String EXTRA_WALLPAPER_PROVIDER = "wallpaper_provider";
    public static final String EXTRA_BASE_MATRIX = "base_matrix";
    public static final String EXTRA_SUP_MATRIX = "sup_matrix";
    public static final String EXTRA_CIRCLE_CROP = "circle_crop";
    public static final String EXTRA_TEMP_NAME = "temp_name";  
    public static final String EXTRA_PHOTO_PATH = "photo_path";
    public static final String EXTRA_CROP_IMAGE_PATH = "crop_image_path";
    public static final String EXTRA_IS_MODIFY = "is_modify";
    /**
     * Created during activity construction on the main thread, so every Runnable posted to it runs
     * on the UI thread; the worker thread uses it for all view changes.
     */
    private final Handler handler = new Handler();
    /**
     * Read from the extras with default 1; the frame height is its width times aspectY/aspectX, so
     * 3:4 gives a frame 1.33 times as tall as it is wide.
     */
    private int aspectX;
    private int aspectY;
    private boolean scaleUpIfNeeded = true;
    // Output image size
    private int outputX;
    /**
     * Zero in either outputX or outputY means the saved image keeps the crop rect's own pixel
     * size.
     */
    private int outputY;
    /**
     * Chooses the save path: false stretches the crop rect straight into outputX by outputY, true
     * crops at native size and then runs scaleAndCrop.
     */
    private boolean scaleEnabled;
    private boolean circleCrop = false;
    int screenSize;
    private CropPortraitView cropView;
    float cropRatio = 0.8f;
    /**
     * Reused by rotateBitmap for each rotation instead of allocating a new matrix.
     */
    private Matrix rotateMatrix = new Matrix();
    private String outputPath = "";
    /**
     * File name prefix used with the current millisecond time when no tempName was supplied, so
     * each save gets a new file.
     */
    private  final String tempPrefix = "tmp_crop";
    private String tempName = null;
    private Button saveButton;
    private Button discardButton;
    /**
     * computeScreenSize overwrites this before loadBitmap runs, so the initial 800 is never used
     * for decoding.
     */
    private int maxDecodeSize = 800;
    /**
     * EXIF rotation in degrees, one of 0, 90, 180 or 270, as returned by readExifRotation.
     */
    int rotation = 0;
    boolean rotationApplied = false;
    private Bitmap bitmap;
    private Bitmap  overlayBitmap;
    /**
     * Nine-value matrix arrays from a previous session's putCropExtras; they restore the earlier
     * zoom and pan on the first fit.
     */
    private float[] baseMatrix = null;
    private float[] supMatrix = null;
    private Context context = this;
    private Toast toast = null;
    private ProgressView loadingView;
    /**
     * Set only when a base matrix arrived in the intent and cleared after the first fitImage, so
     * the saved framing is applied at most once.
     */
    private boolean hasBaseMatrix = false;
    /**
     * Handed to the highlight view; handleMessage is empty, so any message sent to it is dropped.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Set after startCrop returns from loadBitmap; startCrop reads it as false on that first call
     * and installs the bitmap in the view.
     */
    boolean bitmapLoaded = false;
    /**
     * Run on the crop worker thread after the latch releases; it does no view work itself but
     * posts all layout to the main thread.
     */
    Runnable fitRunnable = new Runnable() {
        Matrix matrix;
        float scale = 1F;
        @Override public void run() {
            scale = 1.0f / scale;
            // View state may only be touched on the UI thread, so the layout is posted rather than
            // run on the worker thread.
            handler.post(new Runnable() {
                public void run() {
                    // With no highlight yet the whole frame layout is built; an existing highlight
                    // only has its circle flag refreshed.
                    if (cropView.highlight == null) {
                        fitImage();
                    } else {
                        cropView.highlight.setCircleCrop(circleCrop);
                    }
                    // Dereferences cropView.highlight without a check, so either branch above must
                    // leave it set, through setHighlightView in fitImage or earlier setup.
                    cropView.highlight.setMessageHandler(messageHandler);
                    cropView.invalidate();
                    if (cropView.highlight != null) {
                        // Copies the highlight into the activity field that saveCrop checks; until
                        // this runs, tapping save does nothing.
                        highlightView = cropView.highlight;
                        highlightView.setFocused(true);
                    }
                }
            });
        }
        /**
         * Sets up the crop rectangle and the highlight view for the current bitmap.
         */
        private void fitImage() {
            // A factor of 1 means no extra minimum scale; it only changes when the image's shorter
            // side is smaller than the frame.
            float timeCensor = 1;
            // The view is reset first so restored matrices and the new frame start from a known
            // state.
            cropView.resetView();
            if (hasBaseMatrix) {
                Matrix baseMaxtix = new Matrix();
                baseMaxtix.setValues(baseMatrix);
                Matrix supMaxtix = new Matrix();
                supMaxtix.setValues(supMatrix);
                cropView.restoreMatrices(baseMaxtix, supMaxtix);
            }
            hasBaseMatrix = false;
            HighlightView highlightView;
            if(overlayBitmap != null) {
                highlightView = new HighlightView(cropView, overlayBitmap);
            } else {
                highlightView = new HighlightView(cropView);
            }
            Rect imageRect;
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            imageRect = new Rect(0, 0, imageWidth, imageHeight);

            // Ratio of frame height to width; aspect 1:1 gives 1, so the frame is square.
            float rec_height = (aspectY * 1.0f / aspectX);
            // calculate the crop rect scale
            float crop_width = cropView.getWidth() * 0.8f;
            float crop_height = crop_width * rec_height;
            // calculate the crop rect position
            float crop_left = (cropView.getWidth() - crop_width) / 2;
            float crop_top = (cropView.getHeight() - crop_height) / 2;

            Rect highlightRect = new Rect();
            new RectF(crop_left, crop_top, crop_left + crop_width, crop_top
                    + crop_height).round(highlightRect);
            cropView.setDrawRect(highlightRect);
            cropView.setBitmapRect(imageRect);
            // The frame is mapped back through the inverse image matrix so its size can be
            // compared with the bitmap in bitmap pixels.
            matrix = cropView.getImageMatrix();
            RectF imageDisplayRect = mapToImageRect(matrix, highlightRect);
            // Compares the image's shorter side with the frame extent in image pixels; a 400 x 600
            // image whose frame maps to 500 image pixels wide gives timeCensor 500/400 = 1.25, the
            // zoom needed for the image to cover the frame.
            if (imageWidth < imageHeight) {
                if (imageWidth <= imageDisplayRect.width()) {
                    timeCensor = imageDisplayRect.width() / imageWidth;
                }
            } else {
                if (imageHeight <= imageDisplayRect.height()) {
                    timeCensor = imageDisplayRect.height() / imageHeight;
                }
            }
            cropView.setScaleFactor(timeCensor);
            if (fitPending) {
                float[] matrixValue = new float[9];
                matrix.getValues(matrixValue);
            }
            // Aspect locking is passed as true only when both aspect values are nonzero.
            highlightView.setup(matrix, imageRect, highlightRect, circleCrop,
                    aspectX != 0 && aspectY != 0);
            cropView.setHighlightView(highlightView);
        }
        /**
         * Maps a rectangle from view coordinates into image coordinates
         * using the inverse of the given matrix.
         * @param imageMatrix
         * @param rect
         * @return RectF
         */
        public RectF mapToImageRect(Matrix imageMatrix, Rect rect) {
            // If the matrix cannot be inverted, Matrix.invert leaves invMatrix as identity, so the
            // rect comes back in view coordinates unchanged.
            RectF rectF = new RectF(rect);
            Matrix invMatrix = new Matrix();
            imageMatrix.invert(invMatrix);
            invMatrix.mapRect(rectF);
            return rectF;
        }
    };
    boolean fitPending = false;
    private HighlightView    highlightView;
    boolean               cropping;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.crop_image_layout);
        Intent intent = getIntent();
        tempName = intent.getStringExtra(EXTRA_TEMP_NAME);
        // A missing extra yields null, which leaves hasBaseMatrix false and the view starts with
        // its default framing.
        baseMatrix = intent.getFloatArrayExtra(EXTRA_BASE_MATRIX);
        supMatrix = intent.getFloatArrayExtra(EXTRA_SUP_MATRIX);
        if (baseMatrix != null) {
            hasBaseMatrix = true;
        }
        Bundle extras = intent.getExtras();
        circleCrop = intent.getBooleanExtra(CropPortraitActivity.EXTRA_CIRCLE_CROP, false);
        initViews();
        // Must run before loadBitmap because maxDecodeSize decides the sample size used while
        // decoding.
        computeScreenSize();
        loadBitmap(intent, extras);
        // Alpha 0 keeps the progress view invisible while it stays in the layout.
        loadingView.setAlpha(0);
    }
    private void initViews() {
        cropView = (CropPortraitView) findViewById(R.id.image);
        // A crop failure reported by the view closes the screen with a cancelled result after a
        // toast.
        cropView.setErrorListener(new CropPortraitView.ErrorListener() {

            @Override
            public void onCropError() {
                ToastUtil.makeText(context, "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
            
        });
        saveButton = (Button) findViewById(R.id.save);
        discardButton = (Button) findViewById(R.id.discard);
        loadingView = (ProgressView) findViewById(R.id.pv_loading);
        discardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs a pingback event before the save starts.
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b607");
                try {
                    saveCrop();
                } catch (OutOfMemoryError e) {
                    ToastUtil.makeText(CropPortraitActivity.this, "图片太大，剪切失败", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }
    /**
     * Read the parameters
     * @param extras
     */
    private void readExtras(Bundle extras) {
        // Gives the view a back reference to this activity before any bitmap is installed.
        cropView.activity = this;
        // When extras is null every field keeps its initial value, so aspectX and aspectY stay 0
        // rather than 1.
        if (extras != null) {
            aspectX = extras.getInt("aspectX", 1);
            aspectY = extras.getInt("aspectY", 1);
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
            scaleEnabled = extras.getBoolean("scale", true);
            scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
            // Overrides the circle flag onCreate already read, with the same key and default.
            circleCrop = extras.getBoolean(CropPortraitActivity.EXTRA_CIRCLE_CROP, false);
            tempName = extras.getString(EXTRA_TEMP_NAME, null);
        }
    }
    /**
     * Load picture
     */
    private void loadBitmap(Intent intent, Bundle extras) {
        readExtras(extras);
        // A bitmap passed inline as "data" wins; decodeSourceImage does nothing when one is
        // present.
        bitmap = extras.getParcelable("data");
        decodeSourceImage(intent);
        // Fallback decode of the raw URI path at full size, with no sampling or rotation.
        if (bitmap == null) {
            Uri uri = intent.getData();
            String path = uri.getPath();
            bitmap = BitmapFactory.decodeFile(path);
        }
        // Without a bitmap there is nothing to crop, so the activity closes without setting a
        // result.
        if (bitmap == null) {
            finish();
        } else {
            startCrop();
            bitmapLoaded = true;
        }
    }
     private void computeScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the shorter screen side, so rotation does not change the limit.
        if (metrics.widthPixels < metrics.heightPixels) {
            screenSize = metrics.widthPixels;
        } else {
            screenSize = metrics.heightPixels;
        }
        // Buckets the limit: a 480 px side gives 400, a 720 px side 600, and a 1080 px side uses
        // 1080 itself.
        if (screenSize <= 320) {
            maxDecodeSize = 300;
        } else if (screenSize <= 480) {
            maxDecodeSize = 400;
        } else if (screenSize <= 720) {
            maxDecodeSize = 600;
        } else
            maxDecodeSize = screenSize;
    }
    /**
     * Back is handled on key up with an explicit cancelled result; onKeyDown consumes the press so
     * the default handling does not also run.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }
    /**
     *  if image size narrow than 50px, show error info
     */
    private void showTooSmallError() {
        // finish only schedules closing; the calling decode code continues after this returns.
        ToastUtil.makeText(this, "宽度小于50个像素，无法裁剪", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
    /**
     * Read source image, use local path to read file
     * @param intent
     */
    private void decodeSourceImage(Intent intent) {
        if (bitmap == null) {
            InputStream is = null;
            try {
                // A null path returns with bitmap still null, leaving loadBitmap to try the URI
                // path directly.
                String path = UriPathUtils.getPath(context, intent);
                if (path == null) {
                    return;
                }
                BitmapFactory.Options bt0 = new BitmapFactory.Options();
                // The first decode reads only the dimensions into bt0 without allocating pixels.
                bt0.inJustDecodeBounds = true;
                File file = new File(path);
                ImageDecoder.decodeFile(path, bt0);
                // The sample size is width over the limit rounded to the nearest integer: width
                // 3000 with limit 1080 gives 2.78 + 0.5 = 3.28, so 3; only the width is compared.
                if (bt0.outWidth > maxDecodeSize) {
                    float scale = bt0.outWidth * 1.0f / maxDecodeSize + 0.5f;
                    bt0.inSampleSize = (int) scale;
                }
                if (bt0.outWidth < MIN_CROP_SIZE || bt0.outHeight < MIN_CROP_SIZE)
                    showTooSmallError();

                bt0.inJustDecodeBounds = false;
                bitmap = ImageDecoder.decodeFile(path, bt0);
                // ExifInterface exists from API level 5, hence the version guard.
                if (path != null && Build.VERSION.SDK_INT > 4) {
                    rotation = readExifRotation(path);
                }
                rotateBitmap(rotation);
            } catch (Error e) {
                ToastUtil.makeText(this, R.string.skin_custom_corp_img_error,Toast.LENGTH_SHORT)
                .show();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }
    private  void rotateBitmap(int orientation) {
        if (orientation != 0) {
            // Rotates about the bitmap center; createBitmap then computes the rotated bounds, so a
            // 90 degree turn swaps width and height.
            rotateMatrix.setRotate(orientation, bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), rotateMatrix,
                        true);
                // createBitmap can return the same instance, which must not be recycled.
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError oom) {

            } catch (Exception exception) {

            }
        }
    }
    /**
     * Returns 0 when the file cannot be opened or the tag is missing.
     */
    private int readExifRotation(String filepath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (Exception exceptio) {

        }
        int degree = 0;
        if (exif != null) {

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 0);
            // Only pure rotations map to degrees; flipped, transposed and normal orientations all
            // fall through to 0.
            if (orientation != 0) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

                default:
                    break;
                }

            }
        }
        return degree;
    }
    /**
     * Start crop
     */
    private void startCrop() {
        // Stops when the activity is already closing, for example after showTooSmallError.
        if (isFinishing()) {
            return;
        }
        // The first call installs the bitmap on the main thread before the worker thread starts.
        if (!bitmapLoaded) {
            cropView.setBitmap(bitmap, true);
        }
        runInBackground(null, "处理中...", new Runnable() {
            public void run() {
                // The worker blocks on the latch until the posted UI runnable has installed the
                // bitmap and highlight, so fitRunnable never runs against a half-set-up view.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap b = bitmap;
                handler.post(new Runnable() {
                    public void run() {
                        if (b != bitmap && b != null) {
                            cropView.setBitmap(b, true);
                            bitmap.recycle();
                            bitmap = b;
                        }
                        if (cropView.highlight == null) {
                            cropView.initHighlight(true, true);
                        }

                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Interruption is rethrown unchecked; RunAndDismiss still posts its dismiss
                    // task in its finally block.
                    throw new RuntimeException(e);
                }
                // Runs on the worker thread; fitRunnable itself posts its view work back to the UI
                // thread.
                fitRunnable.run();
            }
        }, handler);
    }
    /**
     * Runs the task on a background thread; the title and message are not shown.
     * @param text1
     * @param text2
     * @param task
     * @param handler2
     */
    private static void runInBackground(final String text1,
            final String text2, final Runnable task, Handler handler2) {
        // The title and message are ignored and the dialog is null, so no progress dialog appears
        // and the dismiss step does nothing.
        Thread thread = new Thread(new RunAndDismiss(task, null, handler2));
        thread.setName("CropThread");
        thread.start();
    }
    /**
     * Saves the cropped image in the background.
     */
    private void saveCrop() {
        // Returns until fitRunnable has published the highlight.
        if (highlightView == null) {
            return;
        }

        // cropping is set when the background work starts and is not cleared, since the activity
        // finishes after each save; together with the disabled button this keeps saves from
        // running twice.
        if (cropping) {
            return;
        }
        new HttpAsyncTask() {
            private ProgressDialog progressDialog;
            private String errorMessage;

            @Override
            protected void onPreExecute() {
                // Disabling the button and showing a non-cancelable dialog keep the user from
                // starting another save.
                saveButton.setEnabled(false);
                progressDialog = ProgressDialog.show(CropPortraitActivity.this, "", "正在剪切...",
                        true, false);
                super.onPreExecute();
            }

            protected Boolean saveInBackground(Void... arg0) {
                cropping = true;
                Bitmap b;
                // Fixed output without scaling stretches the crop rect to exactly outputX by
                // outputY, so a 400 x 300 crop drawn into 200 x 200 is squeezed horizontally.
                if (outputX != 0 && outputY != 0 && !scaleEnabled) {
                    b = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

                    Rect srcRect = highlightView.getCropRect();
                    Rect dstRect = new Rect(0, 0, outputX, outputY);

                    canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                    // The source is recycled once drawn; the view's bitmap is then unusable, which
                    // is why the activity finishes after saving.
                    bitmap.recycle();

                } else {
                    Rect r = highlightView.getCropRect();
                    // Left and top are moved to at least 1; a crop rect starting at left 0 loses
                    // one pixel of width.
                    if (r.left <= 0)
                        r.left = 1;
                    if (r.top <= 0)
                        r.top = 1;
                    int width = r.width();
                    int height = r.height();
                    // A collapsed crop rect returns false with a message instead of allocating an
                    // empty bitmap.
                    if (width <= 0 || height <= 0) {
                        errorMessage = "图片过小";
                        return false;
                    }
                    b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(b);
                    Rect dstRect = new Rect(0, 0, width, height);
                    canvas.drawBitmap(bitmap, r, dstRect, null);

                    bitmap.recycle();

                    // scaleAndCrop is called with recycle true, so the intermediate crop is freed
                    // when a new scaled bitmap replaces it.
                    if (outputX != 0 && outputY != 0 && scaleEnabled)
                        b = scaleAndCrop(new Matrix(), b, outputX, outputY,
                                scaleUpIfNeeded, true);
                }
                String parent = null;
                // Prefers the external storage temp directory and falls back to the app cache when
                // storage is not available.
                if (StorageUtils.isAvailable()) {
                    parent = StorageUtils.getSdCardPath() + getString(R.string.sdcard_temp_path);
                    // A supplied tempName gives a fixed file name that is overwritten on each
                    // save; otherwise the timestamp makes each name new.
                    if(tempName == null) {
                        outputPath = parent + File.separator + tempPrefix + String.valueOf(System.currentTimeMillis()) + ".png";
                    }else {
                        outputPath = parent + File.separator + tempName + ".png";
                    }
                } else {

                    if(tempName == null) {
                        parent = CacheDirUtil.getCacheDir(getApplicationContext());
                        outputPath = parent + File.separator + tempPrefix + String.valueOf(System.currentTimeMillis()) + ".png";
                    }else {
                        parent = CacheDirUtil.getCacheDir(getApplicationContext());
                        outputPath = parent + File.separator + tempName + ".png";
                    }
                }
                // Resets the view before the file is written.
                cropView.resetView();
                try {
                    File dics = new File(parent);
                    if (!dics.exists()) {
                        dics.mkdirs();
                    }
                    File outFile = new File(outputPath);
                    // Canonical paths catch a tempName containing separators or parent references
                    // that would place the file outside the chosen directory.
                    if (!isInsideDir(dics, outFile)) {
                        errorMessage = "裁剪失败，请重试";
                        return false;
                    }
                    FileOutputStream outStream = new FileOutputStream(outFile);
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    b.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException fileEx) {
                    errorMessage = getResources().getString(R.string.no_sdcard_message_for_skin);
                    return false;
                } catch (IOException ioEx) {
                    // Other I/O errors are only printed, and the method still reports success.
                    ioEx.printStackTrace();
                }
                return true;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Delegates to saveInBackground; the Boolean it returns reaches onPostExecute as
                // an Object and is cast back there.
                return saveInBackground((Void[])params);
            }
            @Override
            protected void onPostExecute(Object result) {
                onSaveResult((Boolean)result);
            }
            /**
             * Clips the bitmap to a centered circle.
             * @param bitmap
             * @return
             */
            public Bitmap roundBitmap(Bitmap bitmap) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float roundPx;
                float left, top, right, bottom, dstLeft, dstTop, dstRight, dstBottom;
                // Portrait or square images use the top square, landscape ones the centered
                // square; 300 x 200 gives a clip of 50, a source of 50 to 250 and a 200 x 200
                // output.
                if (width <= height) {
                    roundPx = width / 2;
                    left = 0;
                    top = 0;
                    right = width;
                    bottom = width;
                    height = width;
                    dstLeft = 0;
                    dstTop = 0;
                    dstRight = width;
                    dstBottom = width;
                } else {
                    roundPx = height / 2;
                    float clip = (width - height) / 2;
                    left = clip;
                    right = width - clip;
                    top = 0;
                    bottom = height;
                    width = height;
                    dstLeft = 0;
                    dstTop = 0;
                    dstRight = height;
                    dstBottom = height;
                }
                Bitmap output = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                final int color = 0xff424242;
                final Paint paint = new Paint();
                final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
                final Rect dst = new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom);
                final RectF rectF = new RectF(dst);

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                // A rounded rect whose corner radius is half its side is a circle; SRC_IN then
                // keeps the bitmap's pixels only where that circle was drawn.
                canvas.drawRoundRect(rectF, roundPx,roundPx,paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, src,dst,paint);
                return output;
            }


            protected void onSaveResult(Boolean success) {

                // The photo path extra only changes the failure branch: present, the activity
                // finishes without setting a result, which leaves the default cancelled result;
                // absent, a cancelled result is set explicitly.
                String filePath = getIntent().getStringExtra(CropPortraitActivity.EXTRA_PHOTO_PATH);

                if (!success) {
                    // A specific message from saveInBackground wins; otherwise a missing card is
                    // told apart from a lack of space.
                    if (errorMessage != null) {
                        ToastUtil.makeText(CropPortraitActivity.this, errorMessage, Toast.LENGTH_LONG)
                        .show();
                    } else {
                        if (StorageUtils.isSdCardMissing()) {
                            ToastUtil.makeText(CropPortraitActivity.this,
                                    R.string.no_sdcard_message_for_skin, Toast.LENGTH_LONG).show();
                        } else {
                            ToastUtil.makeText(CropPortraitActivity.this,
                                    R.string.skin_custom_sdcard_no_enough_space, Toast.LENGTH_LONG)
                            .show();
                        }
                    }
                    if (filePath != null) {
                        CropPortraitActivity.this.finish();
                    } else {
                        setResult(RESULT_CANCELED, null);
                    }

                } else {
                    // On success the result data is a file URI pointing to the written PNG at
                    // outputPath.
                    Intent emptyIntent = new Intent(); 
                    emptyIntent.setData(Uri.fromFile(new File(outputPath)));
                    setResult(RESULT_OK,emptyIntent);
                }

                try {
                    // The dialog is dismissed only while showing, and any exception is caught,
                    // since its window may already be gone.
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both branches end by finishing the activity.
                finish();
                super.onPostExecute(success);
            }
        }.execute(new Void[0]);

    }
    /**
     * 裁切。
     * 如果目标尺寸比图片大且允许放大，执行拉伸操作
     * 
     * @param m
     *            用于缩放的Matrix
     * @param b
     *            源图片
     * @param desWidth
     *            目标尺寸
     * @param desHeight
     * @param scaleIfNeeded
     *            是否需要缩放
     * @param recycle
     *            是否需要释放源图片
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve parent references and links before comparing.
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // A separator is appended before the prefix test so /a/bc is not taken as inside /a/b.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // Paths that cannot be resolved are treated as outside.
            return false;
        }
    }
    /**
     * Produces exactly desWidth by desHeight: a smaller source without upscaling is centered with
     * transparent margins, and otherwise it is scaled to cover the target and its center is cut
     * out.
     */
    private static Bitmap scaleAndCrop(Matrix m, Bitmap b, int desWidth, int desHeight, boolean scaleIfNeeded, boolean recycle) {

        Bitmap result;

        int diffWidth = b.getWidth() - desWidth;
        int diffHeight = b.getHeight() - desHeight;

        Paint p = new Paint();
        p.setAntiAlias(true);
        if (!scaleIfNeeded && (diffWidth < 0 || diffHeight < 0)) {
            // 不放大，居中绘制到目标尺寸
            result = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            // Example with a 100 x 300 source into 200 x 200: diffWidth -100 gives l 0, diffHeight
            // 100 gives t 50, so src is (0, 50, 100, 250) and dst becomes (50, 0, 150, 200).
            int l = Math.max(0, diffWidth / 2);
            int t = Math.max(0, diffHeight / 2);
            Rect src = new Rect(l, t, l + Math.min(desWidth, b.getWidth()), t
                    + Math.min(desHeight, b.getHeight()));

            // 居中放置
            l = (desWidth - src.width()) / 2;
            t = (desHeight - src.height()) / 2;
            Rect dst = new Rect(l, t, desWidth - l, desHeight - t);

            canvas.drawBitmap(b, src, dst, p);

            if (recycle) {
                b.recycle();
            }

        } else {
            // 需要拉伸
            float sx;
            float sy;

            float temp = b.getWidth() / (float) b.getHeight();
            // A source wider than the target ratio is fitted by height, otherwise by width, so the
            // scaled image always covers the target; 400 x 300 into 200 x 200 scales by 0.667 to
            // about 267 x 200.
            if (temp > desWidth * 1f / desHeight) {
                sy = desHeight * 1f / b.getHeight();
                // Factors from 0.9 to 1.0 skip scaling because the source is already at least as
                // large as the target; the center crop then trims the slight excess, as with 210 x
                // 210 into 200 x 200.
                if (sy < 0.9f || sy > 1.0f) {
                    m.setScale(sy, sy);
                } else {
                    m = null;
                }
            } else {
                sx = desWidth * 1f / b.getWidth();

                if (sx < 0.9f || sx > 1.0f) {
                    m.setScale(sx, sx);
                } else {
                    m = null;
                }
            }

            // 执行拉伸或者缩放
            Bitmap scaledBitmap;
            if (m != null) {
                scaledBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            } else {
                scaledBitmap = b;
            }

            // The original is recycled only when scaling made a new bitmap, since scaledBitmap may
            // be the same object as b.
            if (recycle && scaledBitmap != b) {
                b.recycle();
            }

            // 执行切边
            int diffX = Math.max(0, scaledBitmap.getWidth() - desWidth);
            int diffY = Math.max(0, scaledBitmap.getHeight() - desHeight);

            result = Bitmap.createBitmap(scaledBitmap, diffX / 2, diffY / 2, desWidth, desHeight);

            // The scaled copy is freed when the cut made a new bitmap and either recycling is
            // allowed or the copy is an intermediate this method created.
            if (result != scaledBitmap && (recycle || scaledBitmap != b)) {
                scaledBitmap.recycle();
            }
        }

        return result;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Stores the current crop state in the given intent.
     * @param intent
     */
    public void putCropExtras(Intent intent) {
        // Index 0 is the base matrix and index 1 the supplementary one, matching the
        // EXTRA_BASE_MATRIX and EXTRA_SUP_MATRIX keys that onCreate reads back.
        Matrix[] matrixs = cropView.getMatrixs();
        Matrix bm = matrixs[0];
        // Each matrix is flattened to nine floats, the form Matrix.setValues accepts in fitImage.
        float[] baseV = new float[9];
        bm.getValues(baseV);
        Matrix sm = matrixs[1];
        float[] supV = new float[9];
        sm.getValues(supV);
        intent.putExtra(EXTRA_BASE_MATRIX, baseV);
        intent.putExtra(EXTRA_SUP_MATRIX, supV);
        intent.putExtra(EXTRA_CIRCLE_CROP, circleCrop);
        intent.putExtra(CropPortraitActivity.EXTRA_TEMP_NAME, tempName);
        // Requires the launching intent to carry a data URI, since its path is stored without a
        // null check.
        intent.putExtra(EXTRA_PHOTO_PATH, getIntent().getData().getPath());
    }

    private static class RunAndDismiss implements Runnable {
        private final Runnable task;
        private final ProgressDialog dialog;
        private final Handler handler;

        public RunAndDismiss(Runnable task, ProgressDialog dialog, Handler handler) {
            this.dialog = dialog;
            this.task = task;
            this.handler = handler;
        }

        public void run() {
            // The finally block posts the dismiss task even when the task throws, so the dialog
            // cannot outlive the work.
            try {
                task.run();
            } finally {
                handler.post(dismissTask);
            }
        }

        private final Runnable dismissTask = new Runnable() {
            @Override
            public void run() {
                // A null dialog, or one without a window, is skipped; runInBackground always
                // passes null, so nothing is dismissed there.
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };
    }
}
