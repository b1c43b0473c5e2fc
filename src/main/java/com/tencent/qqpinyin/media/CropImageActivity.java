/*
 * Lets the user crop an image and writes the result as a PNG file whose file URI is returned in
 * the activity result. onCreate picks the image source: a wallpaper looked up by id through the
 * config API, a wallpaper fetched from a search URL, or a "data" bitmap or content URI in the
 * intent. The bitmap is decoded with a sample size tied to the screen's short side, turned per its
 * EXIF orientation, and handed to CropImageView; showCropView then runs a thread through
 * DialogRunnable that syncs the view on the UI thread before matrixUpdater posts a centered
 * CropHighlightView. Saving crops the highlighted region in an HttpAsyncTask, optionally fits it
 * to outputX by outputY, and writes it to the sdcard temp path or the app data directory.
 * sourceBitmap is shared by rotation, download and crop, and is recycled whenever it is replaced;
 * download results that arrive while the activity is stopped are held until onStart.
 */
package com.tencent.qqpinyin.media;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.ProgressView;
import com.tencent.qqpinyin.custom_skin.SkinConfigSection;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CropImageActivity extends MonitoredActivity {

    /**
     * Width cap in pixels that sets inSampleSize when decoding a local image; onCreate overwrites
     * this 800 from the screen's short side before any decode.
     */
    private int maxDecodeSize = 800;
    
    private final int screenSmall = 320;
    private final int screenMedium = 480;
    private final int screenLarge = 720;

    /**
     * Created on the main thread with the activity; background work posts UI changes through it,
     * and onDestroy clears its queue.
     */
    final Handler handler = new Handler();

    /**
     * When aspectX and aspectY are both nonzero the highlight keeps the ratio aspectY/aspectX; a
     * zero in either one lets the box be resized freely.
     */
    int aspectX;// 裁剪框宽计化值
    int aspectY;// 裁剪框高计化值

    // Output image
    int outputX;
    /**
     * When outputX or outputY is zero, the saved image keeps the exact size of the highlighted
     * region.
     */
    int outputY;

    /**
     * Read from the "scale" extra, which defaults to true when extras exist; if extras are null it
     * stays false. With an output size set, false centers the region on an output-sized canvas and
     * true fits it with scaleBitmap.
     */
    boolean scale;// 是否支持放大
    /**
     * Passed to scaleBitmap as scaleUp; false keeps smaller crops at their own size, centered.
     */
    boolean scaleUpIfNeeded = true;
    /**
     * Set to the file that a wallpaper download decoded its bitmap from.
     */
    private Uri tempUri;
    /**
     * Set once cropAndSave starts, so later save clicks return at once.
     */
    boolean cropping;

    // Views
    CropImageView cropView;
    TextView rotateLeftButton;
    TextView rotateRightButton;
    Button saveButton;

    private Button discardButton;

    // Internal data
    private boolean stopped = false;
    /**
     * A finished download whose result came in while the activity was stopped; onStart replays it
     * and clears this field.
     */
    private WallpaperDownloadTask pendingDownloadTask;
    private Object pendingDownloadResult;
    boolean circleCrop = false;
    /**
     * Set only when the view holds exactly one highlight; the save button does nothing while it is
     * null.
     */
    CropHighlightView selectedHighlight;
    /**
     * The working bitmap. Rotation, download and crop replace or recycle it, so hold no other
     * reference to it across those steps.
     */
    Bitmap sourceBitmap;
    /**
     * When non-null, the highlight is built with this bitmap as its overlay.
     */
    Bitmap overlayBitmap;

    /**
     * Runs on the thread started by showCropView after the view has the bitmap and is centered; it
     * reads the image matrix there and posts the highlight setup to the UI thread.
     */
    Runnable matrixUpdater = new Runnable() {
        float scale = 1F;
        Matrix imageMatrix;

        @Override
        public void run() {
            // Captured before the post so the highlight maps bitmap coordinates through the matrix
            // that results from the centering step.
            imageMatrix = cropView.getImageMatrix();
            scale = 1F / scale;
            handler.post(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        // Clearing first stops each rotation from stacking another crop box on top
                        // of the old one.
                        cropView.clearHighlights();

                        CropHighlightView hv = overlayBitmap != null ? new CropHighlightView(
                                cropView, overlayBitmap) : new CropHighlightView(cropView);

                        // A failed decode ends here: a toast and finish, with no highlight added.
                        if (sourceBitmap == null) {
                            Toast.makeText(getApplicationContext(), "不支持的图片格式!",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            final int width = sourceBitmap.getWidth();
                            final int height = sourceBitmap.getHeight();

                            // The highlight's bounds cover the whole bitmap in its own pixel
                            // coordinates.
                            Rect imageRect = new Rect(0, 0, width, height);

                            // Make the default size about 10/11 of the width or
                            // height
                            float aspect = (aspectX != 0 && aspectY != 0) ? aspectY * 1.0f
                                    / aspectX : height * 1.0f / width;
                            float cropWidth = width * 0.90909091f;
                            float cropHeight = aspect * cropWidth;

                            if (cropHeight > height) {
                                cropHeight = height * 0.90909091f;
                                cropWidth = aspectX * cropHeight / aspectY;
                            }

                            // Centers the box; continuing the example, x = (1000 - 545.45) / 2 =
                            // 227.27 and y = (600 - 545.45) / 2 = 27.27.
                            float x = (width - cropWidth) / 2.0F;
                            float y = (height - cropHeight) / 2.0F;

                            RectF cropRect = new RectF(x, y, cropWidth + x, cropHeight + y);
                            // The last argument tells the highlight whether to hold its aspect
                            // ratio while the user drags it.
                            hv.setup(imageMatrix, imageRect, cropRect, circleCrop, aspectX != 0
                                    && aspectY != 0);
                            cropView.addHighlight(hv);
                        }
                        cropView.invalidate();
                        // After the clear above, the one highlight here is the box just added, so
                        // it becomes the selection that saving uses.
                        if (cropView.highlights.size() == 1) {
                            selectedHighlight = cropView.highlights.get(0);
                            selectedHighlight.focused = true;
                        }
                        // The rotate click handlers disable both buttons; they come back only
                        // here, once the new highlight is in place, so rotations cannot overlap.
                        rotateLeftButton.setEnabled(true);
                        rotateRightButton.setEnabled(true);
                    }
                }
            });
        }
    };

    private String wallpaperProvider;
    private TextView providerView;
    private final String tempFilePrefix = "tmp_crop";

    private ProgressView loadingView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.skin_custom_image_crop);
        cropView = (CropImageView) findViewById(R.id.image);
        rotateLeftButton = (TextView) findViewById(R.id.skin_custom_buttons_anticlockwise);
        rotateRightButton = (TextView) findViewById(R.id.skin_custom_buttons_clockwise);
        saveButton = (Button) findViewById(R.id.save);

        discardButton = (Button) findViewById(R.id.discard);
        loadingView = (ProgressView) findViewById(R.id.pv_loading);
        providerView = (TextView) findViewById(R.id.textView1);
        // Button Listeners
        discardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Ignores taps before a highlight exists or after a crop has already begun.
                    if (selectedHighlight == null || cropping) {
                        return;
                    }
                    // The crop and file write run in doInBackground; onPostExecute reports the
                    // outcome and finishes the activity either way.
                    new HttpAsyncTask() {
                        private ProgressDialog progressDialog;
                        private String errorMessage;

                        @Override
                        protected Boolean doInBackground(Object... params) {
                            return cropAndSave();
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            Boolean result = (Boolean) o;
                            // A specific errorMessage wins; otherwise the toast blames storage,
                            // choosing between a missing sdcard and too little space.
                            if (!result) {
                                if (errorMessage != null) {
                                    Toast.makeText(CropImageActivity.this, errorMessage,
                                            Toast.LENGTH_LONG).show();

                                } else {
                                    if (StorageUtils.isSdcardMissing()) {
                                        Toast.makeText(CropImageActivity.this,
                                                R.string.no_sdcard_message_for_skin,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(CropImageActivity.this,
                                                R.string.skin_custom_sdcard_no_enough_space,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                                setResult(RESULT_CANCELED, null);
                            } else {
                                // On success the caller gets the PNG's file URI as the result
                                // data.
                                Intent result1 = new Intent();
                                result1.setData(Uri.fromFile(new File(outputPath)));
                                setResult(RESULT_OK, result1);
                            }
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CropImageActivity.this.finish();
                            super.onPostExecute(result);
                        }

                        @Override
                        protected void onPreExecute() {
                            // Disabling save and showing a non-cancelable, indeterminate dialog
                            // blocks further input while the crop runs.
                            saveButton.setEnabled(false);
                            progressDialog = ProgressDialog.show(CropImageActivity.this, "",
                                    "正在剪切...", true, false);
                            super.onPreExecute();
                        }

                        private Boolean cropAndSave() {
                            cropping = true;
                            // Crop the selected region and save it as a PNG file.
                            Bitmap cropped = null;

                            // Fixed size without scaling. Example: a 600x400 crop and 300x300
                            // output give dx=150, dy=50, so the source shrinks to its centered
                            // 300x300. A 200x200 crop gives dx=dy=-50, so instead the destination
                            // shrinks to 200x200, centered on a transparent 300x300 bitmap.
                            if (!(outputX == 0 || outputY == 0) && !scale) {
                                // Center the selected region in a bitmap of the output size
                                cropped = Bitmap.createBitmap(outputX, outputY,
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(cropped);

                                Rect sourceRect = selectedHighlight.getCropRect();
                                Rect dstRect = new Rect(0, 0, outputX, outputY);
                                int dx = (sourceRect.width() - dstRect.width()) / 2;
                                int dy = (sourceRect.height() - dstRect.height()) / 2;
                                sourceRect.inset(Math.max(0, dx), Math.max(0, dy));
                                dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));
                                canvas.drawBitmap(sourceBitmap, sourceRect, dstRect, null);
                                // The source is recycled right after its last draw; nothing later
                                // in this task reads it.
                                sourceBitmap.recycle();
                            } else {
                                Rect cropRect = selectedHighlight.getCropRect();
                                int width = cropRect.width();
                                int height = cropRect.height();
                                // A zero-area highlight would make createBitmap throw, so it is
                                // reported as too small to use.
                                if (width <= 0 || height <= 0) {
                                    errorMessage = "图片过小，不能用于自定义皮肤";
                                    return false;
                                }
                                cropped = Bitmap.createBitmap(width, height,
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(cropped);
                                Rect dstRect = new Rect(0, 0, width, height);
                                canvas.drawBitmap(sourceBitmap, cropRect, dstRect, null);
                                sourceBitmap.recycle();
                                // With scale set, scaleBitmap fits the exact-size crop to the
                                // requested output size.
                                if (!(outputX == 0 || outputY == 0) && scale) {
                                    cropped = scaleBitmap(new Matrix(), cropped, outputX, outputY,
                                            scaleUpIfNeeded);
                                }
                            }
                            // The name is tmp_crop plus the current time in milliseconds plus
                            // .png, so repeated saves do not overwrite each other.
                            String dir = null;
                            if (StorageUtils.isSdcardAvailable()) {
                                dir = StorageUtils.getSdcardPath()
                                        + getString(R.string.sdcard_temp_path);
                                outputPath = dir + File.separator + tempFilePrefix
                                        + String.valueOf(System.currentTimeMillis()) + ".png";
                            } else {
                                dir = getApplicationContext().getApplicationInfo().dataDir;
                                outputPath = dir + File.separator + tempFilePrefix
                                        + String.valueOf(System.currentTimeMillis()) + ".png";
                            }
                            cropView.highlights.clear();
                            try {
                                File path = new File(dir);
                                if (!path.exists()) {
                                    // If the directory cannot be made, opening the stream below
                                    // throws FileNotFoundException and the storage message is
                                    // used.
                                    path.mkdirs();
                                }
                                File file = new File(outputPath);
                                FileOutputStream fOut = new FileOutputStream(file);
                                // PNG is lossless, so the quality value 100 has no effect on the
                                // output.
                                cropped.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                fOut.flush();
                                fOut.close();
                            } catch (FileNotFoundException e) {
                                errorMessage = getResources().getString(
                                        R.string.no_sdcard_message_for_skin);
                                return false;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }.execute();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(CropImageActivity.this, "图片太大，剪切失败", Toast.LENGTH_SHORT)
                            .show();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Holds the screen's shorter side in pixels, whatever the orientation.
        int scale = 0;
        if (dm.widthPixels < dm.heightPixels) {
            scale = dm.widthPixels;
        } else {
            scale = dm.heightPixels;
        }

        // Short side 320 or less decodes to 300 wide, 480 or less to 400, 720 or less to 600, and
        // larger screens use the short side itself; a 1080x1920 screen gives 1080.
        if (scale <= 320) {
            maxDecodeSize = 300;
        } else if (scale <= 480) {
            maxDecodeSize = 400;
        } else if (scale <= 720) {
            maxDecodeSize = 600;
        } else {
            maxDecodeSize = scale;
        }

        Intent intent = getIntent();

        String id = intent.getStringExtra("wallpaper_id");

        Bundle extras = intent.getExtras();
        String url = intent.getStringExtra("search_url");

        // For id and URL sources, save stays disabled until the download task delivers a bitmap.
        if (!TextUtils.isEmpty(id)) {
            saveButton.setEnabled(false);
            readExtras(extras);
            wallpaperProvider = intent.getStringExtra("wallpaper_provider");
            providerView.setText(String.format(getResources().getString(
                    R.string.wallpaper_provider), wallpaperProvider));
            // A null first parameter makes the task resolve the URL from this id before
            // downloading.
            new WallpaperDownloadTask().execute(null, id);
        } else if (!TextUtils.isEmpty(url)) {
            saveButton.setEnabled(false);
            readExtras(extras);
            wallpaperProvider = intent.getStringExtra("wallpaper_provider");
            providerView.setText(String.format(getResources().getString(
                    R.string.wallpaper_provider), wallpaperProvider));
            new WallpaperDownloadTask().execute(url);
        } else {
            readExtras(extras);

            // An in-memory bitmap in the "data" extra takes precedence over the intent's URI.
            sourceBitmap = extras.getParcelable("data");
            if (sourceBitmap == null) {
                InputStream is = null;
                try {
                    Uri imgUri = intent.getData();
                    ContentResolver resolver = getContentResolver();
                    is = resolver.openInputStream(imgUri);
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // The bounds-only pass reads just the size; it consumes the stream, so the
                    // stream is opened again for the real decode.
                    option.inJustDecodeBounds = true;
                    // 防止OOM发生
                    BitmapFactory.decodeStream(is, null, option);
                    if (option.outWidth > maxDecodeSize)
                        option.inSampleSize = (int) (option.outWidth * 1.0f / maxDecodeSize + 0.5f);
                    option.inJustDecodeBounds = false;
                    option.inMutable = true;
                    is = resolver.openInputStream(imgUri);
                    sourceBitmap = BitmapFactory.decodeStream(is, null, option);
                    String path = null;

                    // Asks the media store for the file path, needed to read EXIF data; with no
                    // cursor the URI's own path is used.
                    Cursor cursor = managedQuery(imgUri, new String[] {
                            MediaStore.Images.ImageColumns.DATA
                    }, null, null, null);

                    if (cursor == null) {
                        path = imgUri.getPath();
                    } else {
                        int columnIndex = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(columnIndex);
                    }

                    if (path != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                        rotation = readExifRotation(path);
                    }
                    // With no EXIF rotation this is 0, and rotateBitmap does nothing.
                    rotateBitmap(rotation);
                } catch (Error err) {
                    Toast.makeText(this, R.string.skin_custom_corp_img_error, Toast.LENGTH_SHORT)
                            .show();

                } catch (FileNotFoundException e) {
                    Toast.makeText(this, R.string.skin_custom_corp_no_file, Toast.LENGTH_SHORT)
                            .show();
                } catch (IOException e) {
                    Toast.makeText(this, R.string.skin_custom_corp_read_file_error,
                            Toast.LENGTH_SHORT).show();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // Last attempt: decode the URI's path straight from the file, with no sampling.
            if (sourceBitmap == null) {
                sourceBitmap = BitmapFactory.decodeFile(intent.getData().getPath());
            }
            if (sourceBitmap == null) {
                finish();
            } else {
                setupRotateButtons();
                showCropView();
            }
            // For downloads the loading view is hidden in the task's onPostExecute instead.
            loadingView.setAlpha(0);
        }
    }

    /**
     * Links the view to this activity; with null extras the fields keep their defaults: no aspect
     * ratio, no output size, scale false and scaleUpIfNeeded true.
     */
    private void readExtras(Bundle extras) {
        cropView.activity = this;
        if (extras != null) {
            aspectX = extras.getInt("aspectX");
            aspectY = extras.getInt("aspectY");
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
            scale = extras.getBoolean("scale", true);
            scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
        }
    }

    /**
     * Fits bitmap to setX by setY and recycles the input when it returns a new bitmap. When
     * scaleUp is false and the bitmap is smaller on either axis, it is centered unscaled: 200x100
     * into 300x300 uses source (0,0,200,100) and destination (50,100,250,200). 400x100 into
     * 300x300 takes source (50,0,350,100) and draws it at (0,100,300,200).
     */
    private static Bitmap scaleBitmap(Matrix scaler, Bitmap bitmap, int setX, int setY,
            boolean scaleUp) {
        int diffX = bitmap.getWidth() - setX;
        int diffY = bitmap.getHeight() - setY;
        if (!scaleUp && (diffX < 0 || diffY < 0)) {
            Bitmap newBitmap = Bitmap.createBitmap(setX, setY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            int dx1 = Math.max(0, diffX / 2);
            int dy1 = Math.max(0, diffY / 2);
            int dx2 = Math.min(setX, bitmap.getWidth());
            int dy2 = Math.min(setY, bitmap.getHeight());
            Rect srcRect = new Rect(dx1, dy1, dx1 + dx2, dy1 + dy2);
            dx1 = (setX - srcRect.width()) / 2;
            dy1 = (setY - srcRect.height()) / 2;
            canvas.drawBitmap(bitmap, srcRect, new Rect(dx1, dy1, setX - dx1, setY - dy1), null);
            bitmap.recycle();
            return newBitmap;
        } else {
            Matrix m = null;
            float dw = bitmap.getWidth(), dh = bitmap.getHeight();
            // Skip scaling when the factor is already close to 1
            if (dw / dh > (float) setX / setY) {
                float ds = setY / dh;
                if (ds < 0.9f || ds > 1f) {
                    scaler.setScale(ds, ds);
                    m = scaler;
                }
            } else {
                float ds = setX / dw;
                if (ds < 0.9f || ds > 1f) {
                    scaler.setScale(ds, ds);
                    m = scaler;
                }
            }
            Bitmap scaledBitmap = null;
            if (m != null)
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
            else
                scaledBitmap = bitmap;
            // createBitmap can return the same object, and recycling that would destroy the
            // result.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            dw = scaledBitmap.getWidth();
            dh = scaledBitmap.getHeight();
            diffX = Math.max(0, (int) dw - setX);
            diffY = Math.max(0, (int) dh - setY);
            // Takes the centered setX by setY window; after scaling, any excess is split evenly
            // between the two sides.
            Bitmap cropBitmap = Bitmap.createBitmap(scaledBitmap, diffX / 2, diffY / 2, setX,
                    setY);
            if (cropBitmap != scaledBitmap) {
                scaledBitmap.recycle();
            }
            return cropBitmap;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // onKeyDown consumes back, so the system does not act on it and this release cancels
            // and finishes instead.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the cached icon typeface and loads it only when the cache misses; each button disables
     * both buttons, rotates sourceBitmap a quarter turn and rebuilds the crop view.
     */
    private void setupRotateButtons() {
        Typeface typeface = TypefaceManager.getTypeface("QSIcon");
        if (typeface == null) {
            typeface = TypefaceManager.loadTypeface("QSIcon", this);
        }
        rotateLeftButton.setTypeface(typeface);
        rotateLeftButton.setText("\uee03");

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rotateLeftButton.setEnabled(false);
                rotateRightButton.setEnabled(false);
                rotateBitmap(-90);
                showCropView();

            }
        });

        rotateRightButton.setTypeface(typeface);
        rotateRightButton.setText("\uee04");

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rotateLeftButton.setEnabled(false);
                rotateRightButton.setEnabled(false);
                rotateBitmap(90);
                showCropView();

            }
        });

    }

    /**
     * Reused for each rotation; setRotate replaces its whole previous state.
     */
    private Matrix rotateMatrix = new Matrix();

    /**
     * Rotates r degrees around the center. createBitmap enlarges the output to the rotated bounds,
     * so a 90 degree turn swaps width and height. On OutOfMemoryError or any other exception
     * sourceBitmap stays unchanged.
     */
    private void rotateBitmap(int r) {
        if (r != 0) {
            rotateMatrix.setRotate(r, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
            try {
                Bitmap tmp = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), rotateMatrix, true);
                if (sourceBitmap != tmp) {
                    sourceBitmap.recycle();
                    sourceBitmap = tmp;
                }
            } catch (OutOfMemoryError err) {

            } catch (Exception e) {

            }
        }
    }

    /**
     * The EXIF rotation of a local image, applied once in onCreate.
     */
    int rotation = 0;

    /**
     * Set by cropAndSave and read in onPostExecute to build the result URI.
     */
    String outputPath = "";

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees. Any other value, including undefined
     * and mirrored orientations, and any file that fails to open give 0.
     */
    @SuppressLint("NewApi")
    private static int readExifRotation(String path) {
        int rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (Exception e) {
        }
        if (exif != null) {
            int val = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (val) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
            }
        }
        return rotation;
    }

    /**
     * The view gets the bitmap at once; 100 ms later a thread hands the highlight work to
     * matrixUpdater, which then runs on that thread.
     */
    private void showCropView() {
        if (!isFinishing()) {
            cropView.setSourceBitmap(sourceBitmap);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new DialogRunnable(CropImageActivity.this, new Runnable() {
                        public void run() {
                            final CountDownLatch latch = new CountDownLatch(1);
                            // If sourceBitmap is replaced after this snapshot, the UI step puts
                            // the snapshot back into the view and recycles the newer bitmap.
                            final Bitmap b = sourceBitmap;
                            handler.post(new Runnable() {
                                public void run() {
                                    if (b != sourceBitmap && b != null) {
                                        cropView.setSourceBitmap(b);
                                        sourceBitmap.recycle();
                                        sourceBitmap = b;
                                    }
                                    // Centering happens only at scale 1, so an image the view has
                                    // already scaled is not moved.
                                    if (cropView.getScale() == 1F) {
                                        cropView.centerImage();
                                    }
                                    latch.countDown();
                                }
                            });
                            try {
                                // Blocks until the UI thread has set and centered the image, so
                                // matrixUpdater reads the matrix after that step.
                                latch.await();
                            } catch (InterruptedException e) {
                                // The failure ends the thread, but DialogRunnable's finally still
                                // posts the dismissal.
                                throw new RuntimeException(e);
                            }
                            matrixUpdater.run();
                        }
                    }, handler)).start();
                }
            }, 100);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping all pending callbacks keeps highlight setup and dismissal posts from
            // running after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        // The field is cleared before the replay; stopped is already false, so the task takes the
        // normal path and does not park itself again.
        if (pendingDownloadTask != null) {
            WallpaperDownloadTask task = pendingDownloadTask;
            pendingDownloadTask = null;
            task.onPostExecute(pendingDownloadResult);
        }
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    /**
     * Integer.decode also takes hex and octal forms; a non-numeric id throws
     * NumberFormatException. The JSON "data" entries fill a SkinConfigSection, and the short side
     * picks the 480, 720 or 1080 entry. A JSON error or null response yields null.
     */
    private String fetchWallpaperUrl(String id) {
        String url = null;
        User user = SettingsManager.getInstance().getUserInfo();
        String info = ConfigApiClient.getInstance().fetchBizhiDetail(this, user,
                Integer.decode(id));
        if (info != null) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                SkinConfigSection section = new SkinConfigSection();
                section.setVersion(jsonObject.getInt("status"));
                section.setName(jsonObject.getString("msg"));
                section.setTimestamp(jsonObject.getLong("timestamp"));
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    JSONObject inner = jsonArray.getJSONObject(i);
                    section.addEntry(inner.getString("id"), inner.getString("pic_type"),
                            inner.getString("pic_url"));
                }
                int px = SkinStyleUtils.getScreenShortSide(this);
                if (px < 481) {
                    url = section.getValue("480");
                } else if (px < 721) {
                    url = section.getValue("720");
                } else {
                    url = section.getValue("1080");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Parameters are a URL, or null followed by a wallpaper id; a missing URL ends as a false
     * result.
     */
    private final class WallpaperDownloadTask extends HttpAsyncTask {
        protected Boolean doInBackground(Object... params) {
            String url = (String) params[0];
            if (url == null && params.length > 1) {
                String wallpaperId = (String) params[1];
                url = fetchWallpaperUrl(wallpaperId);
            }
            if (url == null) {
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(downloadWallpaper(url));
        }

        @Override
        protected void onPostExecute(Object o) {
            Boolean result = (Boolean) o;

            // Results that arrive while stopped are held so the UI is touched only after onStart.
            if (stopped) {
                pendingDownloadTask = this;
                pendingDownloadResult = o;
                return;
            }

            // On failure only a toast is shown; the save button stays disabled.
            if (!result) {
                Toast.makeText(getApplicationContext(), R.string.download_fail,
                        Toast.LENGTH_LONG).show();
            } else {
                loadingView.setAlpha(0);
                setupRotateButtons();
                showCropView();
                saveButton.setEnabled(true);
            }
            super.onPostExecute(result);
        }

        /**
         * Caches to the Wallpaper folder under the file name after the URL's last slash; a
         * non-empty cached file is decoded without a network call. Redirects recurse on the
         * Location header, and a status that is neither 200 nor a redirect deletes the partial
         * file and returns false.
         */
        private boolean downloadWallpaper(String url) {

            URL u = null;
            BufferedInputStream bis = null;

            BufferedOutputStream bos = null;
            HttpURLConnection httpConnection = null;
            long totalSize = 0;
            File f = null;
            try {
                u = new URL(url);
                String fileName = url.substring(url.lastIndexOf("/"), url.length());
                File dir = new File(StorageUtils.getSdcardPath() + "/Tencent/QQInput/Wallpaper");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                f = new File(dir.getPath() + "/" + fileName);
                if (f.exists() && f.length() > 0) {
                    tempUri = Uri.fromFile(f);
                    sourceBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    return true;
                }
                OutputStream fos = new FileOutputStream(f);
                httpConnection = (HttpURLConnection) u.openConnection();

                httpConnection.setInstanceFollowRedirects(true);
                int responseCode = httpConnection.getResponseCode();
                boolean httpHeadRedirect = false;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // read the body below
                } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    httpHeadRedirect = true;
                } else {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    return false;
                }

                if (httpHeadRedirect) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    downloadWallpaper(httpConnection.getHeaderField("Location"));
                    return true;
                }

                bis = new BufferedInputStream(httpConnection.getInputStream(), 8192);
                bos = new BufferedOutputStream(fos, 8192);

                httpConnection.getContentLength();
                int i = 0;
                // Copies byte by byte; the 8192-byte buffers on both streams keep this from making
                // one system call per byte.
                while ((i = bis.read()) != -1) {
                    bos.write(i);
                }
                bos.flush();
                // The file length after the flush is what the finally block checks to decide
                // whether the download produced data.
                totalSize = f.length();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The output stream is closed only when the input stream was opened, since both
                // are created together.
                if (httpConnection != null)
                    httpConnection.disconnect();
                if (bis != null) {
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                    }
                }
                // Use the file only when data was written in this call; otherwise remove it
                if (totalSize > 0) {
                    tempUri = Uri.fromFile(f);
                    sourceBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                } else if (f != null && f.exists()) {
                    f.delete();
                }
            }
            return totalSize > 0;
        }
    }

    /**
     * Wraps a task so a dismissal is posted on the handler after it finishes, even if it throws.
     * It registers itself as a lifecycle listener when built and removes itself when dismissed.
     * dialog is always null here, so hide, show and dismiss leave the screen unchanged.
     */
    private static final class DialogRunnable extends MonitoredActivity.LifecycleListener
            implements Runnable {
        private final MonitoredActivity activity;
        private final ProgressDialog dialog;
        private final Runnable task;
        private final Handler handler;

        private final Runnable dismissRunnable = new Runnable() {
            public void run() {
                activity.removeLifecycleListener(DialogRunnable.this);
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };

        public DialogRunnable(MonitoredActivity activity, final Runnable task, Handler handler) {
            this.activity = activity;
            this.dialog = null;
            this.task = task;
            this.activity.addLifecycleListener(this);
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                handler.post(dismissRunnable);
            }
        }

        /**
         * Runs the dismissal at once and drops any copy still queued, so the listener is removed
         * only one time.
         */
        @Override
        public void finishAndCleanup() {
            dismissRunnable.run();
            handler.removeCallbacks(dismissRunnable);
        }

        @Override
        public void hideDialog() {
            if (dialog != null) {
                dialog.hide();
            }
        }

        @Override
        public void showDialog() {
            if (dialog != null) {
                dialog.show();
            }
        }
    }

}
