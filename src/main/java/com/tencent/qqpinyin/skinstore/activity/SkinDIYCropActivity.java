/*
 * A crop screen that loads an image, lets the user pan, zoom and turn it in 90-degree steps, and
 * crops it to a fixed aspect ratio. The result is saved as a JPEG in the cache directory. The
 * saved path and a color from the crop callback come back to the caller as "image" and "color"
 * with RESULT_OK; failure or cancel returns RESULT_CANCELED. Callers launch it through three start
 * methods. The "from" extra set by startForCrazyDoutu switches to a square ratio and a different
 * cancel label, so it must be read before the views and buttons are set up.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.skinstore.widge.ucrop.GestureCropImageView;
import com.tencent.qqpinyin.skinstore.widge.ucrop.OverlayView;
import com.tencent.qqpinyin.skinstore.widge.ucrop.UCropView;
import com.tencent.qqpinyin.skinstore.widge.ucrop.callback.CropCallback;
import com.tencent.qqpinyin.util.WindowUtil;

import java.io.File;

public class SkinDIYCropActivity extends BaseActivity implements View.OnClickListener {
    private OverlayView overlayView;
    private TextView anticlockwiseButton;
    private TextView clockwiseButton;
    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private Context context;
    private Bitmap.CompressFormat compressFormat;
    private int compressQuality;
    private ProgressDialog progressDialog;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_diy_crop);
        context = getApplicationContext();
        // Read before initViews and initButtons, which both choose their behaviour from it.
        from = getIntent().getStringExtra("from");
        initViews();
        initButtons();
    }

    private void initViews() {
        Intent intent = getIntent();
        cropView = $(R.id.iv_crop_view);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        // Ratio, rotation and overlay are configured before the image is loaded.
        configureAspectRatio();
        resetCrop();
        configureOverlay();

        // A parcelable "image_uri" wins. Otherwise the "image" string is parsed as a URI when it
        // starts with content or file; any other string is treated as a file path, so
        // "/sdcard/a.png" becomes a file URI.
        Uri imageUri = intent.getParcelableExtra("image_uri");
        if (imageUri == null) {
            String image = intent.getStringExtra("image");
            if (isContentOrFileUri(image)) {
                imageUri = Uri.parse(image);
            } else {
                imageUri = Uri.fromFile(new File(image));
            }
        }
        // The output file is named after the current time in milliseconds, so each crop writes a
        // new file in the cache directory.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + ".jpg"));
        try {
            cropImageView.setImageUri(imageUri, outputUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cropImageView.setScaleEnabled(true);
        // Rotation gestures are off, so the image turns only through the two buttons.
        cropImageView.setRotateEnabled(false);
    }

    private boolean isContentOrFileUri(String imageSrc) {
        // Only the string's prefix is checked; a null string returns false.
        return imageSrc != null && (imageSrc.startsWith("content") || imageSrc.startsWith("file"));
    }

    private void resetRotation() {
        // Rotating by the negative current angle brings it back to zero, for example
        // postRotate(-180) after two clockwise turns. The image is then refitted so it covers the
        // crop frame.
        cropImageView.postRotate(-cropImageView.getCurrentAngle());
        cropImageView.setImageToWrapCropBounds();
    }

    /**
     * The buttons pass -90 or 90. The refit afterwards keeps the turned image covering the crop
     * frame.
     */
    private void rotate(int degree) {
        cropImageView.postRotate(degree);
        cropImageView.setImageToWrapCropBounds();
    }

    private void resetCrop() {
        resetRotation();
    }

    private void configureAspectRatio() {
        float ratioX;
        float ratioY;
        // crazy_doutu crops square (780/780 = 1.0); everything else uses 720/554, about 1.30 wide
        // per unit of height.
        if ("crazy_doutu".equals(from)) {
            ratioX = 780;
            ratioY = 780;
        } else {
            ratioX = 720;
            ratioY = 554;
        }
        cropImageView.setTargetAspectRatio(ratioX / ratioY);
        cropImageView.setImageToWrapCropBounds();
        // The result is capped at twice the screen size, for example 2160x3840 on a 1080x1920
        // screen. No cap is set when ScreenInfo reports a non-positive size.
        int x = 2 * ScreenInfo.getInstance().getWidth();
        int y = 2 * ScreenInfo.getInstance().getHeight();
        if (x > 0 && y > 0) {
            cropImageView.setMaxResultImageSizeX(x);
            cropImageView.setMaxResultImageSizeY(y);
        }
    }

    private void configureOverlay() {
        // saveCrop uses this format and quality.
        compressFormat = Bitmap.CompressFormat.JPEG;
        compressQuality = 90;

        cropImageView.setMaxBitmapSize(0);
        // Allows zooming up to ten times, and refits over 500 ms.
        cropImageView.setMaxScaleMultiplier(10);
        cropImageView.setImageToWrapCropBoundsAnimDuration(500);

        // Freestyle cropping is off, so the frame keeps the target ratio.
        overlayView.setFreestyleCropEnabled(false);
        overlayView.setDimmedColor(ContextCompat.getColor(context, R.color.ucrop_color_default_dimmed));
        overlayView.setCircleDimmedLayer(false);
        overlayView.setShowCropFrame(true);
        overlayView.setCropFrameColor(ContextCompat.getColor(context, R.color.ucrop_color_default_crop_frame));
        overlayView.setCropFrameStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width));
        overlayView.setShowCropGrid(false);
    }

    private void initButtons() {
        anticlockwiseButton = $(R.id.skin_custom_buttons_anticlockwise);
        clockwiseButton = $(R.id.skin_custom_buttons_clockwise);
        Button cancel = $(R.id.btn_crop_cancel);
        cancel.setOnClickListener(this);
        $(R.id.btn_crop_save).setOnClickListener(this);

        // The icon typeface is loaded and cached if it is not already available. Both rotate
        // buttons draw their glyphs from it.
        Typeface qsIcon = TypefaceManager.getTypeface("QSIcon");
        if (qsIcon == null) {
            qsIcon = TypefaceManager.loadTypeface("QSIcon", this);
        }
        if ("crazy_doutu".equals(from)) {
            cancel.setText(R.string.cancel);
        } else {
            cancel.setText(R.string.reselect);
        }
        anticlockwiseButton.setTypeface(qsIcon);
        anticlockwiseButton.setText(String.valueOf((char) 0XEE03));
        anticlockwiseButton.setOnClickListener(this);
        clockwiseButton.setTypeface(qsIcon);
        clockwiseButton.setText(String.valueOf((char) 0XEE04));
        clockwiseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skin_custom_buttons_anticlockwise:
                rotate(-90);
                break;
            case R.id.skin_custom_buttons_clockwise:
                rotate(90);
                break;
            case R.id.btn_crop_cancel:
                // Cancel reports RESULT_CANCELED with no data.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_crop_save:
                saveCrop();
                break;
        }
    }

    /**
     * Shows a non-cancelable progress dialog and crops asynchronously. The callback closes the
     * dialog and finishes the screen in both outcomes. Width, height and offsets from the callback
     * are not returned to the caller.
     */
    protected void saveCrop() {
        progressDialog = ProgressDialog.show(this, "", "正在剪切...", true, false);
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new CropCallback() {
            @Override
            public void onBitmapCropped(String path, int width, int height, int x, int y, int color) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    WindowUtil.dismissDialogSafely(progressDialog);
                }
                Intent data = new Intent();
                data.putExtra("image", path);
                data.putExtra("color", color);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onCropFailure(String error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    WindowUtil.dismissDialogSafely(progressDialog);
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public static void start(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, SkinDIYCropActivity.class);
        intent.putExtra("image", path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForCrazyDoutu(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, SkinDIYCropActivity.class);
        intent.putExtra("image", path);
        intent.putExtra("from", "crazy_doutu");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result goes to the fragment's onActivityResult, and the URI is passed as a parcelable so
     * no path parsing is needed.
     */
    public static void startFromFragment(Fragment fragment, Uri imageUri, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), SkinDIYCropActivity.class);
        intent.putExtra("image_uri", imageUri);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onUserInteraction() {
        // SilentCallMonitor is notified before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
