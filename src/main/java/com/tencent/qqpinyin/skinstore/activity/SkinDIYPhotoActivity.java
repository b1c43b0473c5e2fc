/*
 * Lets the user paint or erase a mask over a photo, then saves the resulting cover bitmap to a PNG
 * and returns its path to the caller. A caller starts it through launch or launchFromFragment;
 * onCreate reads the extras, then runs setupTips, setupDrawingBoard and setupToolbar in that
 * order. The toolbar must come after the board, because checking the paint radio button calls
 * setPaintMode, which needs drawingBoard. The brushSize field is shared: the seek bar writes it
 * and each mode call passes it to the controller. If the board cannot be built, drawingBoard stays
 * null, every action checks for that, and confirm ends with RESULT_CANCELED.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYBgFragment;
import com.tencent.qqpinyin.skinstore.keyboard.SkinLoader;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.scrawl.DrawAttribute;
import com.tencent.qqpinyin.skinstore.widge.scrawl.DrawingBoardController;
import com.tencent.qqpinyin.skinstore.widge.scrawl.DrawingBoardListener;
import com.tencent.qqpinyin.skinstore.widge.scrawl.DrawingBoardView;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, radio checks, seek bar moves and stroke commits, so the
 * toolbar and the drawing controller report back into the same instance.
 */
public class SkinDIYPhotoActivity extends BaseActivity  implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, DrawingBoardListener {

    /**
     * The brush-size range and the ring stroke are scaled once when the class loads, and every
     * later size calculation uses these pixel values.
     */
    public static final int MIN_BRUSH_SIZE = AutoLayoutResolver.scaleHeight(20);
    public static final int MAX_BRUSH_SIZE = AutoLayoutResolver.scaleHeight(60);
    public static final int SEEKBAR_STROKE_WIDTH = AutoLayoutResolver.scaleHeight(4);

    private RadioGroup radioGroup;
    private View brushSizeView;
    private ImageView undoView;
    private ImageView redoView;

    /**
     * Stays null when setupDrawingBoard throws, so each use below checks it first.
     */
    private DrawingBoardController drawingBoard = null;
    /**
     * Path of an existing cover, if any; it is handed to the controller, and when it is non-empty,
     * confirm is allowed even with no new strokes.
     */
    private String resultCover;

    private int brushSize;
    /**
     * Defaults to 0 when no "color" extra is present, as with launchFromFragment.
     */
    private int brushColor;
    private String imagePath;
    /**
     * When set, setupDrawingBoard picks the controller constructor that also takes a preview
     * bitmap.
     */
    private String previewPath = null;

    private View tipsLayout;
    /**
     * Set by the tips animator listener; once true, onAnimationEnd stops restarting the loop.
     */
    private boolean animationCancelled;
    private DrawingBoardView drawingBoardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_skin_diy_photo);

        Intent intent = getIntent();
        // Extras come first; saved state is read only when the intent carries no image path, using
        // the same keys that onSaveInstanceState writes.
        imagePath = intent.getStringExtra("image");
        resultCover = intent.getStringExtra("result_cover");
        brushColor = intent.getIntExtra("color", 0);
        previewPath = intent.getStringExtra("preview");
        if (TextUtils.isEmpty(imagePath)) {
            if (null != savedInstanceState) {
                imagePath = savedInstanceState.getString("image");
                resultCover = savedInstanceState.getString("result_cover");
                brushColor = savedInstanceState.getInt("color", 0);
                previewPath = savedInstanceState.getString("preview");
            }
        }

        // Scaling the root layout before the setup methods run means their views already have
        // scaled sizes.
        AutoLayoutResolver.applyScaled($(R.id.fl_diy_photo_root));
        setupTips();
        setupDrawingBoard();
        setupToolbar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same four keys as the launch intents, so onCreate can read back either source
        // the same way.
        super.onSaveInstanceState(outState);
        outState.putString("image", imagePath);
        outState.putString("result_cover", resultCover);
        outState.putInt("color", brushColor);
        outState.putString("preview", previewPath);
    }

    // Animated tips, shown until the user dismisses them.
    private void setupTips() {
        // The tips are shown only when the setting is on, external storage is mounted and the
        // guide files could be extracted; any of these failing hides the layout and returns early.
        SettingsManager settings = SettingsManager.getInstance();
        final boolean showXiezhenTip = settings.isDiyPhotoTipsEnabled();

        tipsLayout = $(R.id.ll_diy_xiezhen_tips);
        if (!showXiezhenTip || !StorageUtil.isExternalMounted()) {
            tipsLayout.setVisibility(View.GONE);
            return;
        }

        final String resCacheFolder = SkinLoader.extractGuide(getApplicationContext());
        if (TextUtils.isEmpty(resCacheFolder)) {
            tipsLayout.setVisibility(View.GONE);
            return;
        }

        tipsLayout.setVisibility(View.VISIBLE);

        try {
            TextView tv_diy_tips_ok = $(R.id.tv_diy_tips_ok);
            int strokeWidth = AutoLayoutResolver.scaleHeight(2);
            float radius = AutoLayoutResolver.scaleHeight(40);
            int startColor = 0x333399FF;
            int cornerColor = 0xFF3399FF;
            // The OK button gets two rounded, stroked backgrounds, one for the normal state and
            // one for pressed, joined in a selector.
            Drawable normal = DrawableFactory.createRoundedRectWithStroke(startColor, radius, cornerColor, strokeWidth);

            startColor = 0x1F3399FF;
            cornerColor = 0x993399FF;
            Drawable pressed = DrawableFactory.createRoundedRectWithStroke(startColor, radius, cornerColor, strokeWidth);
            Drawable background = DrawableFactory.createPressedSelectedCheckedSelector(normal, pressed);
            startColor = 0xFF3399FF;
            cornerColor = 0x993399FF;
            ColorStateList textColor = ColorBlendUtils.createPressedColorStateList(startColor, cornerColor);
            tv_diy_tips_ok.setTextColor(textColor);
            DeprecatedViewHelper.setBackground(tv_diy_tips_ok, background);

            final String b1tips = resCacheFolder + File.separator + "b1.png";
            final String b2tips = resCacheFolder + File.separator + "b2.png";
            final List<String> imageList = new ArrayList<>();
            // Builds the frame paths a0.png through a14.png in the extracted folder, which is 15
            // frames in all.
            String item = resCacheFolder + File.separator + "a%d.png";
            for (int i = 0; i < 15; i++) {
                imageList.add(String.format(item, i));
            }
            Drawable d = Drawable.createFromPath(b1tips);
            DeprecatedViewHelper.setBackground($(R.id.fl_diy_3d_first), d);

            ImageView iv_diy_3d_second = $(R.id.iv_diy_3d_second);
            final AnimationDrawable animationDrawable = new AnimationDrawable();
            if (CollectionUtils.isNotEmpty(imageList)) {
                int last = CollectionUtils.size(imageList);
                int index = 0;
                for (String path : imageList) {
                    d = Drawable.createFromPath(path);
                    // Each frame lasts 40 ms except the last, which lasts 540 ms. Frame a0 is then
                    // appended again for 900 ms, so one loop takes 14×40 + 540 + 900 = 2000 ms.
                    int duration = index == last - 1 ? 540 : 40;
                    animationDrawable.addFrame(d, duration);
                    index++;
                }
                d = Drawable.createFromPath(imageList.get(0));
                animationDrawable.addFrame(d, 900);
                animationDrawable.setOneShot(false);
            }
            iv_diy_3d_second.setImageDrawable(animationDrawable);

            final ImageView iv_diy_3d_third = $(R.id.iv_diy_3d_third);
            iv_diy_3d_third.setImageDrawable(Drawable.createFromPath(b2tips));
            final AnimatorSet animatorSet = new AnimatorSet();
            // The three steps last 1100 + 500 + 400 = 2000 ms, the same as one frame-animation
            // loop, so restarting both together at each end keeps them in step.
            ObjectAnimator alpha1 = ObjectAnimator.ofFloat(iv_diy_3d_third, "alpha", 0f, 0.0f).setDuration(1100);
            ObjectAnimator alpha2 = ObjectAnimator.ofFloat(iv_diy_3d_third, "alpha", 0.0f, 1f).setDuration(500);
            ObjectAnimator alpha3 = ObjectAnimator.ofFloat(iv_diy_3d_third, "alpha", 1f, 1f).setDuration(400);
            animatorSet.playSequentially(alpha1, alpha2, alpha3);
            animatorSet.start();
            animationDrawable.start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationCancelled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animationCancelled = true;
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (!animationCancelled) {
                        ViewCompat.setAlpha(iv_diy_3d_third, 0);
                        animationDrawable.stop();
                        animatorSet.start();
                        animationDrawable.start();
                    }
                }
            });

            tv_diy_tips_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsLayout.setVisibility(View.GONE);
                    animationDrawable.stop();
                    animatorSet.cancel();
                    SettingsManager.getInstance().setDiyPhotoTipsEnabled(false);
                }
            });
        } catch (Exception e) {
            // Any failure while building the tips hides the layout, so a missing guide file never
            // blocks the editor.
            tipsLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void setupDrawingBoard() {
        drawingBoardView = $(R.id.v_drawboard_view);

        // Any exception leaves drawingBoard null; the click and mode handlers then skip board
        // calls and confirm returns RESULT_CANCELED.
        try {
            Bitmap bitmapImage = decodeImage(imagePath);
            if (TextUtils.isEmpty(previewPath)) {
                drawingBoard = new DrawingBoardController(this, drawingBoardView, bitmapImage, brushColor);
            } else {
                Bitmap previewImage = BitmapFactory.decodeFile(previewPath);
                drawingBoard = new DrawingBoardController(this, drawingBoardView, bitmapImage, previewImage, brushColor);
            }
            // Registering this activity as listener routes onStrokeCommitted back here to refresh
            // the undo and redo buttons.
            drawingBoard.setCoverPath(resultCover);
            drawingBoard.setDrawingBoardListener(this);
        } catch (Exception e) {
            drawingBoard = null;
            e.printStackTrace();
        }
    }

    /**
     * First tries a full-size decode. If that throws any Throwable (an OutOfMemoryError included)
     * or returns null, it decodes again with inSampleSize 2, which halves width and height. The
     * result can still be null.
     */
    private Bitmap decodeImage(String imagePath) {
        Bitmap bitmapImage = null;
        try {
            bitmapImage = BitmapFactory.decodeFile(imagePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (null == bitmapImage) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmapImage = BitmapFactory.decodeFile(imagePath, options);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return bitmapImage;
    }

    private void setupToolbar() {
        undoView = $(R.id.iv_undo);
        redoView = $(R.id.iv_redo);
        undoView.setOnClickListener(this);
        redoView.setOnClickListener(this);
        // Undo and redo share one selector drawable.
        undoView.setBackgroundResource(R.drawable.diy_redo_icon_selector);
        // The undo button shows the redo icon mirrored horizontally.
        undoView.setScaleX(-1f);
        redoView.setBackgroundResource(R.drawable.diy_redo_icon_selector);
        // Both buttons stay invisible until updateUndoRedo first runs, after a stroke is
        // committed.
        undoView.setVisibility(View.INVISIBLE);
        redoView.setVisibility(View.INVISIBLE);

        ImageView cancelView = $(R.id.iv_diy_photo_cancel);
        ImageView confirmView = $(R.id.iv_diy_photo_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        int startColor = 0xFF3C4048;
        int cornerColor = 0x7F3C4048;
        ColorStateList srcColor = DrawableFactory.createPressedColorList(startColor, cornerColor);
        int size = AutoLayoutResolver.scaleHeight(80);
        Drawable shape = BitmapHelper.createScaledTintListDrawable(this, R.drawable.ic_diy_photo_cancel, srcColor, 1, size, size);
        cancelView.setImageDrawable(shape);

        startColor = 0xFF3C4048;
        cornerColor = 0x7F3C4048;
        final int dstColor = 0xFFCCD0D7;
        // The confirm icon uses a three-color list that also covers the enabled state, unlike the
        // two-color pressed list used for cancel.
        srcColor = DrawableFactory.createEnabledPressedColorList(startColor, cornerColor, dstColor);
        shape = BitmapHelper.createScaledTintListDrawable(this, R.drawable.ic_diy_photo_confirm, srcColor, 1, size, size);
        confirmView.setImageDrawable(shape);

        radioGroup = $(R.id.rg_diy_photo_group);
        RadioButton rb_diy_paint = $(R.id.rb_diy_paint);
        RadioButton rb_diy_wipe = $(R.id.rb_diy_wipe);
        startColor = 0xFF3C4048;
        cornerColor = 0xFF3399FF;
        int endColor = 0xFF3399FF;
        // One checked-state color list serves both radio buttons' text and their tinted top icons,
        // so the checked tool is highlighted in both.
        srcColor = DrawableFactory.createCheckedColorList(startColor, cornerColor, endColor);
        rb_diy_paint.setTextColor(srcColor);
        rb_diy_wipe.setTextColor(srcColor);

        Context context = getApplicationContext();
        int width = AutoLayoutResolver.scaleHeight(60);
        int height = width;
        shape = BitmapHelper.createScaledTintListDrawable(context, R.drawable.ic_diy_photo_paint, srcColor, 1, width, height);
        int padding = AutoLayoutResolver.scaleHeight(2);
        rb_diy_paint.setCompoundDrawablePadding(padding);
        rb_diy_paint.setCompoundDrawablesWithIntrinsicBounds(null, shape, null, null);

        shape = BitmapHelper.createScaledTintListDrawable(context, R.drawable.ic_diy_photo_wipe, srcColor, 1, width, height);
        rb_diy_wipe.setCompoundDrawablePadding(padding);
        rb_diy_wipe.setCompoundDrawablesWithIntrinsicBounds(null, shape, null, null);

        BitmapHelper.createScaledTintListDrawable(context, R.drawable.ic_diy_photo_preview, srcColor, 1, width, height);

        radioGroup.setOnCheckedChangeListener(this);

        int strokeWidth = AutoLayoutResolver.scaleHeight(4);
        brushSizeView = $(R.id.v_diy_bush_size);
        // Starts at the minimum, but setProgress below runs onProgressChanged, because the
        // listener is already attached. That call recomputes brushSize from progress 80, so the
        // preview built after it uses the recomputed size.
        brushSize = MIN_BRUSH_SIZE;

        SeekBar sb_diy_bush_size = $(R.id.sb_diy_bush_size);
        sb_diy_bush_size.setMinimumHeight(strokeWidth);
        sb_diy_bush_size.setMax(100);
        sb_diy_bush_size.setOnSeekBarChangeListener(this);
        int progress = 80;
        // With scaled sizes of 20 and 60, progress 80 gives brushSize = 40 × 0.8 + 20 = 52.
        sb_diy_bush_size.setProgress(progress);
        startColor = 0x99969CA6;
        cornerColor = 0xFF3399FF;
        Drawable seekbarDrawable = createSeekBarProgress(strokeWidth, startColor, cornerColor);
        sb_diy_bush_size.setProgressDrawable(seekbarDrawable);
        size = AutoLayoutResolver.scaleHeight(48);
        int offset = AutoLayoutResolver.scaleHeight(17);
        seekbarDrawable = BitmapHelper.createScaledDrawableFromResource(this, R.drawable.ic_skin_diy_bg_seekbar, 1, size, size);
        sb_diy_bush_size.setThumb(seekbarDrawable);
        // The offset lets the 48-unit thumb extend past the track ends, so the track is not inset
        // by half the thumb width.
        sb_diy_bush_size.setThumbOffset(offset);

        startColor = 0xFF3399FF;
        // Despite its name, this value is the circle size passed to createCircleStroke: the brush
        // size minus the ring stroke.
        progress = brushSize - SEEKBAR_STROKE_WIDTH;
        int sizeDiff = MAX_BRUSH_SIZE - brushSize;
        ShapeDrawable drawable = DrawableFactory.createCircleStroke(startColor, progress, SEEKBAR_STROKE_WIDTH);
        // The inset is half the gap to the maximum size, which centers the circle in a view sized
        // for the largest brush. At the minimum brush size the inset is (MAX − MIN) / 2.
        InsetDrawable inset = new InsetDrawable(drawable, sizeDiff / 2);
        DeprecatedViewHelper.setBackground(brushSizeView, inset);

        // Checking the paint button calls onCheckedChanged, which pushes the initial mode and
        // brush size to the controller; this is why drawingBoard must already exist.
        radioGroup.check(R.id.rb_diy_paint);
    }

    /**
     * Builds a two-layer track: a full-width background layer under a clipped layer. The ids tie
     * each layer to the platform ids that SeekBar looks up, and SeekBar sets the clip level from
     * progress, so the clip reveals the progress color from the start edge.
     */
    private LayerDrawable createSeekBarProgress(int size, int startColor, int cornerColor) {
        GradientDrawable leftDrawable = new GradientDrawable();
        leftDrawable.setColor(startColor);
        leftDrawable.setSize(size, size);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(cornerColor);
        drawable.setSize(size, size);
        ClipDrawable rightDrawable = new ClipDrawable(drawable,
                Gravity.START, ClipDrawable.HORIZONTAL);
        Drawable[] pd = new Drawable[]{
                leftDrawable,
                rightDrawable
        };
        final LayerDrawable ld = new LayerDrawable(pd);
        ld.setId(0, android.R.id.background);
        ld.setId(1, android.R.id.progress);
        return ld;
    }

    /**
     * Sends pen mode, the current brushSize and white to the controller; the color is fixed here,
     * not taken from brushColor.
     */
    private void setPaintMode() {
        if (null != drawingBoard) {
            DrawAttribute.DrawStatus mode = DrawAttribute.DrawStatus.PEN_WATER;
            int color = Color.WHITE;
            drawingBoard.draw(mode, brushSize, color);
        }
    }

    /**
     * Sends eraser mode with black; like paint mode, it is called again after each size change so
     * the controller gets the new width.
     */
    private void setEraserMode() {
        if (null != drawingBoard) {
            DrawAttribute.DrawStatus mode = DrawAttribute.DrawStatus.PEN_ERASER;
            int color = Color.BLACK;
            drawingBoard.draw(mode, brushSize, color);
        }
    }

    /**
     * The result arrives in the activity's onActivityResult; no preview is passed, so the
     * controller is built from the image alone.
     */
    public static void launch(Activity activity, String imagePath, String resultCover, int brushColor, int requestCode) {
        Intent intent = new Intent(activity, SkinDIYPhotoActivity.class);
        intent.putExtra("image", imagePath);
        intent.putExtra("color", brushColor);
        intent.putExtra("result_cover", resultCover);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment delivers the result to the fragment. No color extra is set, so
     * brushColor becomes 0 in onCreate.
     */
    public static void launchFromFragment(SkinDIYBgFragment fragment, String imagePath, String resultCover, String previewPath, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, SkinDIYPhotoActivity.class);
        intent.putExtra("image", imagePath);
        intent.putExtra("preview", previewPath);
        intent.putExtra("result_cover", resultCover);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_diy_photo_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            // A board that failed to build gives a cancel result instead of saving.
            case R.id.iv_diy_photo_confirm:
                if (null == drawingBoard) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // Having something to undo counts as a change. With no change and no existing
                // cover, a toast is shown and the activity stays open.
                boolean modified = drawingBoard.canUndo();
                if (!modified && TextUtils.isEmpty(resultCover)) {
                    showToast(R.string.skin_diy_photo_tips);
                    return;
                }
                Bitmap out = drawingBoard.getCoverBitmap();
                if (null == out) {
                    setResult(RESULT_CANCELED);
                } else {
                    Context context = getApplicationContext();
                    // The mask is always written to mask_result.png in the skin directory given by
                    // getSkinDirectory, and its path is returned under "result_cover". If
                    // getCoverBitmap returns null, the result is RESULT_CANCELED.
                    String path = SkinLoader.getSkinDirectory(context, 0, 0)
                            + File.separator + "mask_result.png";
                    FileUtils.saveBitmapToFile(path, out);
                    Intent data = new Intent();
                    data.putExtra("result_cover", path);
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
            // After each undo or redo, both buttons are refreshed so their enabled states follow
            // the controller's stacks.
            case R.id.iv_undo:
                if (null != drawingBoard) {
                    drawingBoard.undo();
                    updateUndoRedo();
                }
                break;
            case R.id.iv_redo:
                if (null != drawingBoard) {
                    drawingBoard.redo();
                    updateUndoRedo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_diy_paint:
                setPaintMode();
                break;
            case R.id.rb_diy_wipe:
                setEraserMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress 0–100 linearly onto the brush range and truncates. With sizes 20 and 60,
        // progress 50 gives 40 × 0.5 + 20 = 40.
        brushSize = (int) ((MAX_BRUSH_SIZE - MIN_BRUSH_SIZE) * progress / 100f + MIN_BRUSH_SIZE);
        int startColor = 0xFF3399FF;
        int cornerRadius = brushSize - SEEKBAR_STROKE_WIDTH;
        ShapeDrawable drawable = DrawableFactory.createCircleStroke(startColor, cornerRadius, SEEKBAR_STROKE_WIDTH);
        // Unlike the initial setup, this inset also adds the stroke width before halving, so the
        // circle's size and inset change together as the bar moves.
        int sizeDiff = MAX_BRUSH_SIZE - brushSize + SEEKBAR_STROKE_WIDTH;
        InsetDrawable inset = new InsetDrawable(drawable, sizeDiff / 2);
        DeprecatedViewHelper.setBackground(brushSizeView, inset);

        // Re-sends the current mode so the new width reaches the controller at once; when no tool
        // is checked yet, as during setup, nothing is sent.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_diy_paint:
                setPaintMode();
                break;
            case R.id.rb_diy_wipe:
                setEraserMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStrokeCommitted() {
        updateUndoRedo();
    }

    /**
     * Makes both buttons visible. Their enabled states follow canUndo and canRedo, and when there
     * is no board the buttons are shown without any change to their enabled state.
     */
    private void updateUndoRedo() {
        if (null != drawingBoard) {
            undoView.setEnabled(drawingBoard.canUndo());
        }
        undoView.setVisibility(View.VISIBLE);
        if (null != drawingBoard) {
            redoView.setEnabled(drawingBoard.canRedo());
        }
        redoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the normal Activity handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
