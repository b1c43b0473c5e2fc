/*
 * Edits one custom sticker: a chosen image is shown as the background, the user places a text box
 * on it through the sticker view, and two text colors are picked with a hue bar and a
 * white→hue→black shade bar. start and launchForEdit pass an image path and an optional id.
 * readIntent then restores a stored item's colors, bar positions and text rectangle, which
 * initViews draws. Both bars write into progressValues, and they recolor whichever radio option
 * checkedOptionId names. The retry button runs login, the permission check, the gallery (request
 * 2) and cropping (request 3) to replace imagePath. The done button checks the network, audits the
 * image, and then saveItem converts the text box to a 240-pixel square, stores the item through
 * CrazyDouTuCache and turns the feature on.
 */
package com.tencent.qqpinyin.activity.crazydoutu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYCropActivity;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.ColorGradient;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.manager.ImageTextSecurityManager;
import com.tencent.qqpinyin.skinstore.widge.GradientColorSeekBar;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.CrazyDouTuCache;
import com.tencent.qqpinyin.thirdexp.ExpTextItem;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.LegacyApiAdapter;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.widget.CustomStickerView;

import java.io.File;

/**
 * 疯狂斗图自制表情编辑页
 *
 * 用户从相册选取图片后进入此页面，可以对图片设置文字区域、文字颜色（主/副色）
 * 编辑完成后保存到疯狂斗图表情列表中
 */
public class CrazyDoutuDIYActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
    /** 图片文件路径（裁剪后的图片路径，用于底图显示） */
    private String imagePath;
    /** 编辑时传入的原图路径，用于判断图片是否被替换 */
    private String originalImagePath;
    /** 底图显示视图 */
    private ImageView backgroundView;
    /** 编辑状态下的自定义贴纸视图 */
    private CustomStickerView stickerView;
    /** 主色调选择单选框 */
    private RadioButton firstColorRadio;
    /** 副色调选择单选框 */
    private RadioButton secondColorRadio;
    /** 色彩选项单选组 */
    private RadioGroup colorOptionGroup;
    /** 当前选中的选项 ID（主色/副色） */
    private int checkedOptionId;
    /** 颜色渐变选择条 */
    private GradientColorSeekBar colorSeekBar;
    /** 渐变进度条 */
    private SeekBar gradientSeekBar;
    /** 主色调数值 */
    private int firstColor = Color.BLACK;
    /** 副色调数值 */
    private int secondColor = Color.BLACK;
    /** 加载对话框 */
    private Dialog progressDialog;
    /** 退出提示对话框 */
    private Dialog backDialog;
    /** 当前编辑表情项 ID，新增时为 0 */
    private int expId;
    /** 当前编辑表情项数据 */
    private ExpTextItem expItem;
    /** 文字区域 */
    private RectF cropRect;
    /** 颜色进度值：[主色调选择条, 主色调渐变, 副色调选择条, 副色调渐变] */
    private int[] progressValues = new int[] {0, 50, 0, 50};
    /** 是否已编辑 */
    private boolean edited;

    /**
     * 启动疯狂斗图自制编辑页
     *
     * @param activity 宿主 Activity
     * @param imagePath 带图片的文件路径
     */
    public static void start(Activity activity, String imagePath) {
        // Only the image path is passed, so readIntent finds no id, expId stays 0 and the page
        // opens for a new item.
        Intent intent = new Intent(activity, CrazyDoutuDIYActivity.class);
        intent.putExtra("image", imagePath);
        activity.startActivity(intent);
    }

    /**
     * 启动疯狂斗图自制编辑页（编辑模式）
     *
     * @param context 上下文
     * @param imagePath 带图片的文件路径
     * @param id 表情项 ID
     */
    public static void launchForEdit(Context context, String imagePath, int id) {
        Intent intent = new Intent(context, CrazyDoutuDIYActivity.class);
        intent.putExtra("image", imagePath);
        intent.putExtra("id", id);
        // CLEAR_TASK takes effect only together with NEW_TASK; together they empty the target task
        // so this page becomes its root, and NEW_TASK also lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crazy_doutu_diy);
        AutoLayoutResolver.applyScaled($(R.id.ll_crazy_doutu_diy));
        // readIntent must run before initViews, which reads imagePath, firstColor, secondColor,
        // cropRect and, through initSeekBars, progressValues to draw the first state.
        readIntent(getIntent());
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are refreshed here; the views built in initViews are not rebuilt by this
        // call.
        readIntent(intent);
    }

    /**
     * 读取启动 Intent 参数
     *
     * @param intent 启动 Intent
     */
    private void readIntent(final Intent intent) {
        imagePath = intent.getStringExtra("image");
        // A missing id yields 0; only a positive id switches to edit mode.
        expId = intent.getIntExtra("id", 0);
        if (expId > 0) {
            // originalImagePath is set only in edit mode; saveItem compares it with imagePath to
            // decide whether a new scaled copy must be written, and for a new item it stays null
            // so that comparison never matches.
            originalImagePath = intent.getStringExtra("image");
            // When findItem returns null the defaults remain: black colors, progress {0,50,0,50}
            // and the default text rectangle.
            expItem = CrazyDouTuCache.getInstance(getApplicationContext()).findItem(expId);
            if (expItem != null) {
                restoreSettings(expItem.colorProgress, expItem.cropRect);
                if (!TextUtils.isEmpty(expItem.textColor)) {
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException for anything else; these strings are the ones
                    // saveItem took from the sticker view.
                    firstColor = Color.parseColor(expItem.textColor);
                }
                if (!TextUtils.isEmpty(expItem.strokeColor)) {
                    secondColor = Color.parseColor(expItem.strokeColor);
                }
            }
        }
    }

    /**
     * 恢复编辑页面设置
     *
     * @param progress 颜色进度
     * @param cropRect 文字区域
     */
    private void restoreSettings(String progress, String cropRect) {
        if (!TextUtils.isEmpty(progress)) {
            // Expects exactly four comma-separated integers in the order saveItem writes them: hue
            // and shade for the first color, then hue and shade for the second, e.g.
            // "120,50,0,30"; any other count keeps the defaults, and a non-numeric part makes
            // Integer.valueOf throw NumberFormatException.
            final String[] progresses = progress.split(",");
            if (progresses != null && progresses.length == 4) {
                this.progressValues[0] = Integer.valueOf(progresses[0]);
                this.progressValues[1] = Integer.valueOf(progresses[1]);
                this.progressValues[2] = Integer.valueOf(progresses[2]);
                this.progressValues[3] = Integer.valueOf(progresses[3]);
            }
        }

        if (!TextUtils.isEmpty(cropRect)) {
            // Expects left,top,right,bottom in the sticker view's pixel space, as saveItem writes
            // them, not the 240-pixel text box space; any other part count leaves cropRect null so
            // initViews falls back to the default rectangle.
            final String[] splits = cropRect.split(",");
            if (splits != null && splits.length == 4) {
                this.cropRect = new RectF();
                this.cropRect.left = Float.valueOf(splits[0]);
                this.cropRect.top = Float.valueOf(splits[1]);
                this.cropRect.right = Float.valueOf(splits[2]);
                this.cropRect.bottom = Float.valueOf(splits[3]);
            }
        }
    }

    /**
     * 初始化视图控件及事件监听
     */
    private void initViews() {
        initButtonStyles();
        backgroundView = $(R.id.iv_crazy_doutu_diy_bg);
        stickerView = $(R.id.sv_sticker_view);

        colorSeekBar = $(R.id.sb_skin_diy_color);
        gradientSeekBar = $(R.id.sb_skin_diy_gradient);

        firstColorRadio = $(R.id.rb_color_first);
        secondColorRadio = $(R.id.rb_color_second);
        colorOptionGroup = $(R.id.rg_color_option);
        // The first option starts selected, so the bar callbacks write to progress slots 0 and 1
        // and recolor the first swatch.
        checkedOptionId = R.id.rb_color_first;
        colorOptionGroup.setOnCheckedChangeListener(this);

        // Swatches start with the colors restored by readIntent, or black for a new item.
        Drawable mainBg = createColorSwatch(firstColor);
        DeprecatedViewHelper.setBackground(firstColorRadio, mainBg);

        Drawable subBg = createColorSwatch(secondColor);
        DeprecatedViewHelper.setBackground(secondColorRadio, subBg);

        // initSeekBars runs after the radio buttons and stickerView are assigned, because its
        // setProgress calls can fire listeners that use them.
        initSeekBars();

        // decodeFile returns null for a missing or undecodable file, which leaves the background
        // empty.
        Bitmap source = BitmapFactory.decodeFile(imagePath);
        backgroundView.setImageBitmap(source);

        // Default text area in the 520-unit design square: x 24–496, y 348–496, a 472×148 band
        // near the bottom. Every value, widths included, is scaled by the height factor so the
        // square keeps its shape.
        float originLeft = AutoLayoutResolver.scaleHeight(24.0F);
        float originTop = AutoLayoutResolver.scaleHeight(348.0F);
        float originRight = AutoLayoutResolver.scaleHeight(496.0F);
        float originBottom = AutoLayoutResolver.scaleHeight(496.0F);
        float imageWidth = AutoLayoutResolver.scaleHeight(520.0F);
        RectF imageRect = new RectF(0, 0, imageWidth, imageWidth);

        RectF cropRect = null;
        if (this.cropRect != null) {
            // The field is copied, so the sticker view receives its own rectangle object.
            cropRect = new RectF(this.cropRect);
        } else {
            cropRect = new RectF(originLeft, originTop, originRight, originBottom);
        }
        // imageRect is the full square the image fills; saveItem later converts the crop rectangle
        // out of this same square.
        stickerView.setImageAndCropRect(imageRect, cropRect);
        stickerView.setColors(firstColor, secondColor);
    }

    /**
     * 初始化按钮样式及点击监听
     */
    private void initButtonStyles() {
        ImageView back = $(R.id.iv_crazy_doutu_diy_back);
        TextView retry = $(R.id.tv_doutu_diy_retry);
        TextView done = $(R.id.tv_doutu_diy_done);
        back.setOnClickListener(this);
        retry.setOnClickListener(this);
        done.setOnClickListener(this);

        // Both buttons get pressed/normal selectors with the same scaled corner radius; done is
        // solid blue, retry is white with a grey 1-pixel border.
        float r = AutoLayoutResolver.scaleHeight(28.0F);
        Drawable successBg = DrawableFactory.createRoundRect(0xFF3399FF, r);
        Drawable successPress = DrawableFactory.createRoundRect(0xFF2D89E5, r);
        DeprecatedViewHelper.setBackground(done, DrawableFactory.createPressedSelectedCheckedSelector(successBg, successPress));

        Drawable retryUp = DrawableFactory.createRoundedRectWithStroke(0xFFFFFFFF, r, 0x99969CA6, 1);
        Drawable retryPress = DrawableFactory.createRoundedRectWithStroke(0x0D000000, r, 0x99969CA6, 1);
        DeprecatedViewHelper.setBackground(retry, DrawableFactory.createPressedSelectedCheckedSelector(retryUp, retryPress));

        Drawable backUp = BitmapHelper.createTintListDrawableFromResource(this, R.drawable.ic_skin_diy_back, ColorBlendUtils.createPressedColorList(0xFF666A78, 0x7F666A78));
        DeprecatedViewHelper.setBackground(back, backUp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_crazy_doutu_diy_back:
                // With no edits the page closes at once; otherwise the confirmation dialog
                // decides.
                if (hasChanges()) {
                    showBackConfirmDialog();
                } else {
                    finish();
                }
                break;
            case R.id.tv_doutu_diy_retry:
                checkLoginThenPick();
                break;
            case R.id.tv_doutu_diy_done:
                // Without a network the audit cannot run, so saving fails immediately with the
                // same toast used for audit failures.
                if (!DictConfigClient.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.image_save_fail);
                    return;
                }
                // The progress dialog cannot be cancelled, which blocks input until the audit
                // callback dismisses it.
                showProgressDialog();
                ImageTextSecurityManager.auditImage(getApplicationContext(), imagePath, new JsonDataParser<ImageTextSecurityManager.TextSecurityResult>() {
                    @Override
                    public void onResult(ImageTextSecurityManager.TextSecurityResult result) {
                        super.onResult(result);
                        dismissProgressDialog();
                        // The item is saved only when a result arrives with its sensitive flag
                        // set; a null result or a cleared flag shows the failure toast and keeps
                        // the page open.
                        if (result == null || !result.sensitive) {
                            showToast(R.string.image_save_fail);
                            return;
                        }
                        saveItem();
                        // finish runs even when saveItem returned early (empty path or undecodable
                        // image), so the page can close without storing anything.
                        finish();
                    }

                    @Override
                    public void onError(AppException e) {
                        super.onError(e);
                        dismissProgressDialog();
                        showToast(R.string.image_save_fail);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 显示处理加载框
     */
    private void showProgressDialog() {
        // Created once and reused on later saves.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
            progressDialog.setContentView(R.layout.dialog_skin_used_progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // show is skipped while already visible or once finishing, and an exception thrown by show
        // is caught and logged.
        if (!progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭处理加载框
     */
    private void dismissProgressDialog() {
        // Nothing happens if the dialog was never created or the activity is finishing.
        if (progressDialog != null && !isFinishing()) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed only to show the confirmation; an unchanged page falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasChanges()) {
                showBackConfirmDialog();
                handled = true;
            }
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    /**
     * 保存编辑项到缓存及磁盘，必要时开启疯狂斗图
     */
    private void saveItem() {
        // Nothing is stored without an image path.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        final ExpTextItem item = new ExpTextItem();
        item.itemType = 2;
        item.textColor = stickerView.getTextColor();
        item.strokeColor = stickerView.getStrokeColor();

        final RectF rect = stickerView.getCropRect();
        // Text box coordinates are converted from the on-screen square scaleHeight(520) to a
        // 240-pixel image. With a scale factor of 1 the ratio is 240/520 ≈ 0.4615, so the default
        // rectangle 24,348–496,496 becomes left 11, top 160, width 217, height 68 after the int
        // casts truncate.
        final float width = AutoLayoutResolver.scaleHeight(520.0F) * 1.0f;
        final float originWidth = 240;
        final float ratio = originWidth / width;

        item.textLeft = (int) (rect.left * ratio);
        item.textTop = (int) (rect.top * ratio);
        item.textWidth = (int) (rect.width() * ratio);
        item.textHeight = (int) (rect.height() * ratio);

        item.maxTextSize = 30;
        item.minTextSize = 16;

        // The stored image is a 240×240 square, matching the scaled bitmap written below.
        item.imageWidth = (int) originWidth;
        item.imageHeight = (int) originWidth;
        // Stored as strings so restoreSettings can parse them back; cropRect keeps the unconverted
        // view coordinates, not the 240-pixel ones.
        item.colorProgress = progressValues[0] + "," + progressValues[1] + "," + progressValues[2] + ","
                + progressValues[3];
        item.cropRect = rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;

        // A new bitmap is written only when the image differs from the one the item was opened
        // with; for a new item originalImagePath is null, so this branch always runs.
        if (!imagePath.equals(originalImagePath)) {
            com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(originalImagePath);

            // The selected file is decoded and scaled to 240×240; a null result ends the save
            // before the cache is touched.
            Bitmap image = BitmapHelper.scaleBitmap(BitmapFactory.decodeFile(imagePath), (int) originWidth, (int) originWidth, true);
            if (image == null) {
                return;
            }
            // The file name is the current time in milliseconds plus .png; only this relative name
            // is stored on the item, and the file lives in the cache's DIY directory.
            String relativePath = System.currentTimeMillis() + ".png";
            String absolutePath = CrazyDouTuCache.getDiyDir(getApplicationContext()) + File.separator + relativePath;
            FileUtils.saveBitmapToFile(absolutePath, image);
            // The bitmap is recycled right after writing, since only the file is needed from here
            // on.
            BitmapHelper.recycleBitmap(image);
            // When the image was not replaced, imageName is not set on this new item object.
            item.imageName = relativePath;
        }

        // A positive expId updates the existing entry under the same id; otherwise a new entry is
        // inserted.
        if (expId > 0) {
            // 编辑保存
            item.id = expId;
            CrazyDouTuCache.getInstance(getApplicationContext()).updateItem(item);
        } else {
            // 新增表情
            CrazyDouTuCache.getInstance(getApplicationContext()).insertItem(item);
        }

        // Records that a DIY item was saved and turns the feature on if it was off, picking the
        // toast that says whether it was just enabled.
        SettingsManager.getInstance().setCrazyDoutuDiySaved(true);
        if (SettingsManager.getInstance().isCrazyDoutuEnabled()) {
            showToast(R.string.crazy_doutu_diy_save_success);
        } else {
            SettingsManager.getInstance().setCrazyDoutuEnabled(true);
            showToast(R.string.crazy_doutu_diy_save_success_open);
        }
    }

    private void initSeekBars() {
        // Both bars use a 48-unit thumb shifted by 17 units, scaled like the rest of the layout.
        int drawableSize = AutoLayoutResolver.scaleHeight(48.0F);
        int offset = AutoLayoutResolver.scaleHeight(17.0F);
        final Drawable thumb = BitmapHelper.decodeResourceDrawable(getApplicationContext(), R.drawable.ic_skin_diy_bg_seekbar, 1f, drawableSize, drawableSize);
        gradientSeekBar.setThumb(thumb);
        gradientSeekBar.setThumbOffset(offset);

        final int height = AutoLayoutResolver.scaleHeight(24.0F);
        final int gradientColor = 0xFFFFFFFF;

        // Both layers of the hue bar's progress drawable use color 0, which is fully transparent.
        LayerDrawable layer = createProgressLayer(height, 0, 0);
        colorSeekBar.setProgressDrawable(layer);

        final Drawable thumb2 = BitmapHelper.decodeResourceDrawable(getApplicationContext(), R.drawable.ic_skin_diy_bg_seekbar, 1f, drawableSize, drawableSize);
        colorSeekBar.setThumb(thumb2);
        colorSeekBar.setThumbOffset(offset);

        final int radius = AutoLayoutResolver.scaleHeight(6.0F);
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Reads the hue under the thumb, redraws the shade bar as white→hue→black, and
                // records the progress for the selected option. It then takes the shade at the
                // shade bar's current progress and applies it.
                final int mainColor = colorSeekBar.getCurrentColor();
                colorSeekBar.setThumb(thumb2);
                updateSeekBarGradient(mainColor);
                saveColorProgress(checkedOptionId, true, progress);
                // Only user drags mark the page edited; the setProgress calls from initSeekBars
                // and onCheckedChanged arrive with fromUser false.
                if (fromUser) {
                    edited = true;
                }
                ColorGradient gradient = new ColorGradient(0xFFFFFFFF, mainColor, 0xFF000000);
                int color = gradient.getInterpolatedColor(gradientSeekBar.getProgress());
                applyColor(checkedOptionId, color);
            }
        });

        gradientSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                saveColorProgress(checkedOptionId, false, progress);
                if (fromUser) {
                    edited = true;
                }
                // Uses the same white→hue→black ramp as the shade bar's drawable, so the applied
                // color matches where the thumb sits.
                ColorGradient gradient = new ColorGradient(gradientColor, colorSeekBar.getCurrentColor(), 0xFF000000);
                int color = gradient.getInterpolatedColor(progress);
                applyColor(checkedOptionId, color);
            }
        });

        // Black is the starting middle color; the first hue callback replaces it through
        // updateSeekBarGradient.
        Drawable drawable = createProgressDrawable(0xFF000000, radius);
        gradientSeekBar.setProgressDrawable(drawable);
        // The listeners are attached before these calls, so a change from the current progress
        // fires onProgressChanged and applies the restored values to the first color.
        colorSeekBar.setProgress(progressValues[0]);
        gradientSeekBar.setProgress(progressValues[1]);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedOptionId must change before the setProgress calls. The listeners save progress
        // into the slots of checkedOptionId, so updating it afterwards would copy the new option's
        // values over the old option's slots.
        checkedOptionId = checkedId;
        switch (checkedId) {
            case R.id.rb_color_first:
                // The hue callback fired here still sees the previous shade progress. The shade
                // setProgress that follows fires again with the right value, and if the shade
                // value is unchanged no second call is needed because the first already used it.
                colorSeekBar.setProgress(progressValues[0]);
                gradientSeekBar.setProgress(progressValues[1]);
                break;
            case R.id.rb_color_second:
                colorSeekBar.setProgress(progressValues[2]);
                gradientSeekBar.setProgress(progressValues[3]);
                break;
            default:
                break;
        }
        // Switching options counts as an edit even when no color changes.
        edited = true;
    }

    /**
     * 保存颜色选择条的进度
     */
    private void saveColorProgress(int checkedId, boolean isColorSeekBar, int progress) {
        // Maps option and bar to an index of progressValues: first option gives 0 for hue and 1
        // for shade, second gives 2 and 3; any other ID is ignored.
        switch (checkedId) {
            case R.id.rb_color_first:
                if (isColorSeekBar) {
                    progressValues[0] = progress;
                } else {
                    progressValues[1] = progress;
                }
                break;
            case R.id.rb_color_second:
                if (isColorSeekBar) {
                    progressValues[2] = progress;
                } else {
                    progressValues[3] = progress;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置主副按钮颜色
     */
    private void applyColor(int checkedId, int color) {
        // Stores the color for the selected option and redraws its swatch; both colors are pushed
        // to the sticker view after the switch, whatever the ID.
        switch (checkedId) {
            case R.id.rb_color_first: {
                firstColor = color;
                Drawable mainBg = createColorSwatch(firstColor);
                DeprecatedViewHelper.setBackground(firstColorRadio, mainBg);
                break;
            }
            case R.id.rb_color_second:
                secondColor = color;
                Drawable subBg = createColorSwatch(secondColor);
                DeprecatedViewHelper.setBackground(secondColorRadio, subBg);
                break;
            default:
                break;
        }
        stickerView.setColors(firstColor, secondColor);
    }

    /**
     * 创建单选按钮的颜色状态 drawable
     *
     * @param color 颜色值
     * @return Drawable
     */
    private static Drawable createColorSwatch(int color) {
        // At a scale factor of 1: a 52-unit circle, a 4-unit ring, a 2-unit swatch border, and a
        // swatch inset of 8 - 2 = 6 on each side, leaving a gap between it and the ring.
        final int inset = AutoLayoutResolver.scaleHeight(8.0F);
        final int size = AutoLayoutResolver.scaleHeight(52.0F);
        final int outerStrokeWidth = AutoLayoutResolver.scaleHeight(4.0F);
        final int strokeWidth = AutoLayoutResolver.scaleHeight(2.0F);

        final ShapeDrawable outerStroke = DrawableFactory.createCircleStroke(0xFF3399FF, size, outerStrokeWidth);
        // The ring is pulled in by half its width.
        final InsetDrawable outerL = new InsetDrawable(outerStroke, outerStrokeWidth / 2);

        // A corner radius equal to the full size rounds the rectangle into a circle; its border is
        // black at alpha 0x19, about 10%.
        final GradientDrawable swatch = DrawableFactory.createRoundedRectWithStroke(color, (float) size, 0x19000000, strokeWidth);
        final InsetDrawable swatchL = new InsetDrawable(swatch, inset - strokeWidth);

        // Both variants share swatchL and differ only in ring color, 0xFF3399FF here and white in
        // innerC; createCheckedSelector picks between them by checked state.
        final LayerDrawable outerC = new LayerDrawable(new Drawable[] { outerL, swatchL });

        final ShapeDrawable innerStroke = DrawableFactory.createCircleStroke(0xFFFFFFFF, size, outerStrokeWidth);
        final InsetDrawable innerL = new InsetDrawable(innerStroke, outerStrokeWidth / 2);

        final LayerDrawable innerC = new LayerDrawable(new Drawable[] { innerL, swatchL });

        return DrawableFactory.createCheckedSelector(innerC, outerC);
    }

    /**
     * 设置渐变进度条（重新设置渐变色）
     *
     * @param mainColor 主色调
     */
    public void updateSeekBarGradient(final int mainColor) {
        // GradientDrawable.setColors exists from API 16; older systems get a rebuilt drawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            updateGradientColors(mainColor);
        } else {
            updateGradientLegacy(mainColor);
        }
    }

    private void updateGradientColors(final int mainColor) {
        // The cast relies on the progress drawable being the GradientDrawable installed through
        // createProgressDrawable.
        final GradientDrawable drawable = (GradientDrawable) gradientSeekBar.getProgressDrawable();
        drawable.setColors(new int[] {0xFFFFFFFF, mainColor, 0xFF000000});
    }

    private void updateGradientLegacy(final int mainColor) {
        final GradientDrawable oldDrawable = (GradientDrawable) gradientSeekBar.getProgressDrawable();
        final int radius = AutoLayoutResolver.scaleHeight(6.0F);
        gradientSeekBar.setProgressDrawable(createProgressDrawable(mainColor, radius));

        if (oldDrawable != null) {
            // The new drawable takes the old bounds so it draws in place at once; a zero-height
            // rectangle means the old one had no layout yet, so nothing is copied.
            final Rect bounds = oldDrawable.getBounds();
            if (bounds != null && bounds.height() > 0) {
                ((GradientDrawable) gradientSeekBar.getProgressDrawable()).setBounds(bounds);
            }
        }
    }

    public Drawable createProgressDrawable(final int mainColor, final int radius) {
        final int[] colors = new int[] {0xFFFFFFFF, mainColor, 0xFF000000};
        // A horizontal white → mainColor → black ramp; the shade bar's progress picks a point on
        // the same three stops through ColorGradient.
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        final int height = AutoLayoutResolver.scaleHeight(12.0F);
        gradientDrawable.setSize(height, height);

        int stroke = 1;
        // A 1-pixel border of black at 20% alpha outlines the bar.
        gradientDrawable.setStroke(stroke, ColorBlendUtils.multiplyAlpha(0xFF000000, 0.2f));
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    private LayerDrawable createProgressLayer(int size, int backgroundColor, int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setSize(size, size);

        GradientDrawable colorGradientDrawable = new GradientDrawable();
        colorGradientDrawable.setColor(color);
        colorGradientDrawable.setSize(size, size);
        ClipDrawable clipDrawable = new ClipDrawable(colorGradientDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { gd, clipDrawable });
        // These IDs let SeekBar find the background layer and the layer it clips by progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 2 is the gallery pick started by pickImageFromGallery; a valid pick goes to
            // the crop page, which answers under request 3.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    String picturePath = LegacyApiAdapter.getPathFromIntent(getApplicationContext(), data);
                    // Checks run in order: storage present, enough space, then a resolvable path;
                    // the first failure shows its toast and stops.
                    if (!StorageUtil.isStorageAvailable()) {
                        showToast(R.string.exp_sdcard_not_found_fav);
                    } else if (!StorageUtil.hasEnoughSpace()) {
                        showToast(R.string.exp_sdcard_not_enough);
                    } else if (TextUtils.isEmpty(picturePath)) {
                        Toast.makeText(getApplicationContext(), R.string.exp_collect_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        SkinDIYCropActivity.startForCrazyDoutu(this, picturePath, 3);
                    }
                }
                break;
            case 3:
                // The crop result replaces imagePath and the background; saveItem then sees it
                // differ from originalImagePath and writes a new scaled copy.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    imagePath = data.getStringExtra("image");
                    Bitmap source = BitmapFactory.decodeFile(imagePath);
                    backgroundView.setImageBitmap(source);
                    edited = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查登录后选择相册图片
     */
    private void checkLoginThenPick() {
        // A logged-in user goes straight to the gallery; otherwise the gallery opens from the
        // login success callback, and a login error does nothing.
        if (AccountApi.Holder.getInstance(this).isLogin()) {
            pickImageFromGallery();
        } else {
            AccountApi.Holder.getInstance(this).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    pickImageFromGallery();
                    UserManager.getInstance().addHandler(null);
                }

                @Override
                public void handleLoginError(int error_code, String error_msg) {

                }
            });
        }
    }

    /**
     * 从相册选择图片
     */
    private void pickImageFromGallery() {
        try {
            // If the permission is missing, checkStoragePermission starts a request and returns
            // false, so the gallery opens only on a later tap.
            if (checkStoragePermission(getApplicationContext())) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as no app handling ACTION_PICK, shows the gallery-disabled tip
            // instead.
            showToast(R.string.gallery_disable_tips);
        }
    }

    /**
     * 判断是否已编辑
     *
     * @return 是否已编辑
     */
    private boolean hasChanges() {
        // The sticker view tracks its own changes to the text box; the flag covers colors, option
        // switches and a replaced image.
        return edited || stickerView.isChanged();
    }

    /**
     * 显示返回退出提示对话框
     */
    private void showBackConfirmDialog() {
        // The dialog object is reused, but its content is inflated and wired again on every call.
        if (backDialog == null) {
            backDialog = new Dialog(CrazyDoutuDIYActivity.this, R.style.ExpTagAlertDialogStyle);
        }
        ViewGroup dialogView = (ViewGroup) backDialog.getWindow().getDecorView();
        // Inflated against the decor view without attaching, so the layout params exist and
        // setContentView below can pass contentView.getLayoutParams().
        View contentView = backDialog.getLayoutInflater().inflate(R.layout.dialog_exp_activity_back, dialogView, false);
        ((TextView) contentView.findViewById(R.id.tv_exp_activity_msg)).setText(R.string.skin_diy_back_title);
        TextView cancel = (TextView) contentView.findViewById(R.id.btn_exp_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.btn_exp_ok);
        cancel.setTextColor(0xFF3399FF);
        ok.setText(R.string.exp_ok);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                // Confirming closes the page without saving.
                finish();
            }
        });
        backDialog.setContentView(contentView, contentView.getLayoutParams());
        backDialog.setCanceledOnTouchOutside(true);
        backDialog.show();
    }

    /**
     * 检查存储权限及存储卡，未满足时发起申请或提示
     */
    private boolean checkStoragePermission(Context context) {
        boolean result = true;
        try {
            // The runtime WRITE_EXTERNAL_STORAGE check runs only on API 23 through 28; other
            // versions check only storage availability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionManager.from(AppContext.getAppContext()).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).setFallbackStrategy(new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。")).setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。")).execute();
                    // Returns false right after starting the request; the request's outcome is not
                    // awaited here.
                    result = false;
                    return result;
                }
            }

            if (!StorageUtil.isStorageAvailable()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showToast(R.string.exp_sdcard_not_found_send);
                } else {
                    showToast(R.string.exp_send_not_sdcard_error);
                }
                result = false;
                return result;
            }
        } catch (Exception e) {
            // An exception during the checks is logged and treated as success, letting the gallery
            // open.
            result = true;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if the activity is torn down while it is showing.
        dismissProgressDialog();
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
