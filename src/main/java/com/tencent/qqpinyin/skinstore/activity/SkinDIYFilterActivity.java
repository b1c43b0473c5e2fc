/*
 * Lets the user pick one of eight looks for a custom keyboard background image, adjust its
 * brightness, optionally cut out a cover region, and return the result to the caller. The image
 * path and main colour arrive as intent extras, and the image is drawn in a GPUImageView. List
 * clicks and seek-bar moves rebuild that view's filter chain, while list position 7 replaces the
 * image itself with a blurred copy. The ready flag keeps filter switches from overlapping, and the
 * saving flag does the same for background writes. Saving writes preview.png, plus mask_result.png
 * when a cover exists, to the skin directory and hands the paths and main colour back via
 * setResult. The cutout button opens SkinDIYPhotoActivity with request code 1, and its result
 * stores the cover and redraws the keyboard preview with that region removed.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.settings.KeyLayoutSize;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.keyboard.SkinLoader;
import com.tencent.qqpinyin.skinstore.widge.ItemDecorationBuilder;
import com.tencent.qqpinyin.skinstore.widge.StartPointSeekBar;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.filter.BrightnessFilter;
import com.tencent.qqpinyin.skinstore.widge.filter.FilterGroup;
import com.tencent.qqpinyin.skinstore.widge.filter.FilterLoadCallback;
import com.tencent.qqpinyin.skinstore.widge.filter.GPUImageFilterTools;
import com.tencent.qqpinyin.skinstore.widge.filter.GPUImageView;
import com.tencent.qqpinyin.skinstore.widge.filter.ImageFilter;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.blur.BlurTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the back, save and background-extract controls, and the seek-bar
 * listener for brightness; the filter list uses its own listener built in setupList.
 */
public class SkinDIYFilterActivity extends BaseActivity implements View.OnClickListener,
        StartPointSeekBar.OnSeekBarChangeListener {
    /**
     * Keyboard image drawn over the photo; it shows either the plain or black-tinted asset, or the
     * masked bitmap from buildMaskedBitmap once a cover exists.
     */
    private ImageView keyboardPreview;
    private BaseRecyclerAdapter<SkinDIYFilterActivity.FilterItem> filterAdapter;
    private RecyclerView recyclerView;
    private View.OnClickListener filterClickListener;
    private StartPointSeekBar brightSeekBar;

    /**
     * Position of the chosen list item, 0 to 7, matching buildFilterItems where item 0 starts
     * selected; values 1 to 6 also index GPUImageFilterTools.FilterType.values().
     */
    private int selectedIndex = 0;
    private boolean ready = true;       // 滤镜是否切换完毕
    private boolean saving = false;     // 保存结果或者进入下一步添加图片等任务是否执行中

    public static final String EXTRA_PATH = "image";
    public static final String EXTRA_COLOR = "color";
    private String imagePath;
    /**
     * Path returned by SkinDIYPhotoActivity under "result_cover"; while empty, buildMaskedBitmap
     * returns null and saving writes no mask file.
     */
    private String coverPath;
    /**
     * Starts as the caller's colour, white when the extra is absent, and may be replaced by the
     * filtered image's dominant colour during startSave.
     */
    private int mainColor;
    /**
     * Distance of mainColor from white as computed in initPreview; 80 or less selects the
     * black-tinted keyboard asset.
     */
    private double brightness;
    private GPUImageView previewView;
    private Context appContext;
    /**
     * Asset chosen in initPreview and read again by buildMaskedBitmap, so initPreview must run
     * first.
     */
    private String assetPath;
    /**
     * Seek-bar value; exactly 0 means no BrightnessFilter is added to any chain.
     */
    private float filterStrength = 0.0f;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the caller's extras before setupList, because initPreview inside it needs
        // imagePath and mainColor.
        setFullScreen();
        appContext = getApplicationContext();
        setContentView(R.layout.activity_skin_diy_filter);
        AutoLayoutResolver.applyScaled((View) $(R.id.ll_diy_filter_root));
        Intent intent = getIntent();
        imagePath = intent.getStringExtra(EXTRA_PATH);
        mainColor = intent.getIntExtra(EXTRA_COLOR, Color.WHITE);
        setupList();
    }

    /**
     * 设置列表
     */
    private void setupList() {
        // initPreview must run before any click can arrive, since the filter listener, applyBlur
        // and onBrightnessChanged all use previewView.
        initTopBar();
        initIcons();
        initPreview();

        recyclerView = $(R.id.rv_skin_diy_filter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        int space = AutoLayoutResolver.scaleHeight(8.0F);
        ItemDecorationBuilder itemDecoration = ItemDecorationBuilder.create()
                .setOrientation(LinearLayoutManager.HORIZONTAL)
                .setIncludeEdge(false)
                .setSpacing(space).build();
        recyclerView.addItemDecoration(itemDecoration);

        // Shared by every list row; the row's adapter position is stored as the view tag in
        // convert and read back here.
        filterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = v.getContext();
                final Object tag = v.getTag();
                if (tag == null || !(tag instanceof Integer)) {
                    return;
                }
                int idx = (int) tag;
                // Ignores a second tap on the current item, and also any tap while a previous
                // switch has not finished and ready is still false.
                if (selectedIndex == idx) {
                    return;
                }
                if (!ready) {
                    return;
                }
                // Cleared here and set again only by the image-load callback or by applyBlur's
                // completion, so taps and saves wait for the current filter.
                ready = false;
                selectedIndex = idx;
                int i = 0;
                String filterName = "";
                if (filterAdapter != null &&
                        filterAdapter.getItemCount() > 0) {
                    // Marks exactly one item selected and captures its name for the statistics
                    // call; notifyDataSetChanged then recolours every row.
                    for (SkinDIYFilterActivity.FilterItem item : filterAdapter.getData()) {
                        item.selected = (idx == i);
                        if (idx == i) {
                            filterName = item.name;
                        }
                        i++;
                    }
                    filterAdapter.notifyDataSetChanged();
                }
                ThemeStatistics.getInstance().recordDiyFilterShow(String.valueOf(idx), filterName);
                // Positions 0 to 6 are GPU filter chains; position 7 blurs the image on the CPU
                // instead.
                if (idx <= 6) {
                    if (idx == 0) {
                        // 原始滤镜
                        if (filterStrength == 0.0f) {
                            previewView.setFilter(new ImageFilter());
                        } else {
                            previewView.setFilter(new BrightnessFilter(filterStrength));
                        }
                    } else {
                        // The enum constant with the same ordinal as the list position is used, so
                        // FilterType order must follow buildFilterItems; for example position 3
                        // uses values()[3].
                        ImageFilter filter = GPUImageFilterTools.createFilterForType(c,
                                GPUImageFilterTools.FilterType.values()[idx]);
                        FilterGroup group = new FilterGroup();
                        group.addFilter(filter);
                        // Brightness is appended after the look filter so it applies to the
                        // filtered result; with strength 0 the group holds only the look filter.
                        if (filterStrength != 0.0f) {
                            group.addFilter(new BrightnessFilter(filterStrength));
                        }
                        previewView.setFilter(group);
                    }
                    // Reloading the file also undoes an earlier blur, which replaced the GPU image
                    // rather than adding a filter.
                    previewView.setImage(new File(imagePath), new FilterLoadCallback() {
                                @Override
                                public void onComplete() {
                                    ready = true;
                                }
                            });

                } else if (idx == 7) {
                    applyBlur(imagePath);
                }
            }
        };
        filterAdapter
                = new BaseRecyclerAdapter<SkinDIYFilterActivity.FilterItem>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_skin_diy_filter;
            }

            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder,
                                final SkinDIYFilterActivity.FilterItem item, int position) {
                AutoLayoutResolver.applyScaled(holder.getItemView());
                TextView tv = (TextView) holder.findView(R.id.tv_diy_filter_item);
                // Selected rows get white text on blue; the rest use grey text on dark grey.
                int textColor = item.selected ? 0xffffffff : 0xffccd0d7;
                int bgColor = item.selected ? 0xff3399ff : 0xff3c4048;
                tv.setTextColor(textColor);
                tv.setBackgroundColor(bgColor);
                holder.setText(R.id.tv_diy_filter_item, item.name);
                ImageView iv = (ImageView) holder.findView(R.id.iv_diy_filter_item);
                Glide.with(getApplicationContext()).load(Integer.valueOf(item.iconRes)).into(iv);
                View root = holder.findView(R.id.ll_diy_filter_item);
                // The tag goes on the same view that receives filterClickListener, which reads it
                // with v.getTag().
                holder.setTag(R.id.ll_diy_filter_item, Integer.valueOf(position));
                root.setOnClickListener(filterClickListener);
            }
        };
        recyclerView.setAdapter(filterAdapter);
        List<SkinDIYFilterActivity.FilterItem> items = buildFilterItems();
        filterAdapter.setData(items);

        // Reset after the list is built so the first tap is accepted even though initPreview
        // loaded the image without a callback.
        ready = true;
    }

    /**
     * Builds the keyboard preview with the cover region removed: it decodes the cover at coverPath
     * and the keyboard asset, scales the asset to the cover's size, then draws the cover in
     * DST_OUT mode. The result keeps keyboard alpha times one minus cover alpha, so a fully opaque
     * cover pixel makes the keyboard transparent there, and a cover alpha of 0.5 halves it.
     * Returns null when there is no cover or the asset cannot be opened.
     */
    public Bitmap buildMaskedBitmap() {
        if (TextUtils.isEmpty(coverPath)) {
            return null;
        }
        InputStream is;
        try {
            is = appContext.getAssets().open(assetPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Canvas needs a mutable bitmap, so both the cover and the asset are decoded as
            // mutable.
            opts.inMutable = true;
            Bitmap mask = BitmapFactory.decodeFile(coverPath, opts);
            Bitmap bitmap;
            // This uses the same threshold as initPreview. When mainColor is within 80 of white by
            // ColorBlendUtils.colorDistance, the keyboard asset is tinted black, so the masked preview
            // matches the unmasked one.
            if (brightness <= 80.0) {
                bitmap = BitmapFactory.decodeStream(is, null, opts);
                bitmap = BitmapHelper.tintBitmap(bitmap, Color.BLACK);
            } else {
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            }
            int bw = bitmap.getWidth();
            int mw = mask.getWidth();
            int mh = mask.getHeight();
            // Only widths are compared; when they differ the asset is scaled to the cover's full
            // width and height so the two line up at origin 0,0.
            if (bw != mw) {
                bitmap = BitmapHelper.scaleBitmap(bitmap, mw, mh, true);
            }
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setXfermode(mode);
            canvas.drawBitmap(mask, 0, 0, paint);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the final images off the main thread and finishes with RESULT_OK; the saving flag
     * blocks a second run until onPostExecute clears it.
     */
    private void startSave() {
        if (saving) {
            return;
        }
        saving = true;
        showProgressDialog();
        new HttpAsyncTask<String, Integer, Pair<String, String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Pair<String, String> doInBackground(String... params) {
                Bitmap bitmap = null;
                try {
                    // 保存滤镜效果图
                    String previewPath = SkinLoader.getSkinDirectory(getApplicationContext(), 0, 0) +
                            File.separator + "preview.png";
                    bitmap = previewView.getBitmapWithFilterApplied();
                    // With no look and no brightness, the source file is handed to copyFileContent
                    // together with preview.png instead of encoding the GPU bitmap, and mainColor
                    // is left as passed in.
                    if (selectedIndex == 0 && filterStrength == 0.0f) {
                        FileUtils.copyFileContent(previewPath, params[0]);
                    } else {
                        FileUtils.saveBitmapToFile(previewPath, bitmap);
                        // Dominant colour is taken from a quarter-size copy, for example 1080x1920
                        // becomes 270x480, with the rectangle covering that whole copy.
                        int shortSide = bitmap.getWidth() / 4;
                        int longSide = bitmap.getHeight() / 4;
                        Bitmap scaled = BitmapHelper.scaleBitmap(bitmap, shortSide,
                                longSide, false);
                        Rect dstRect = new Rect(0, 0, shortSide, longSide);
                        // Assigned on the background thread and read in onPostExecute when the
                        // result intent is built.
                        mainColor = ColorBlendUtils.getDominantColor(scaled, dstRect);
                        BitmapHelper.recycleBitmap(scaled);
                    }
                    //  保存抠图效果图
                    String maskPath = "";
                    if (!TextUtils.isEmpty(coverPath)) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inMutable = true;
                        Bitmap maskBitmap = BitmapFactory.decodeFile(coverPath, opts);
                        // Drawn after preview.png was written, so only mask_result.png carries the
                        // cutout; DST_IN keeps the filtered image only where the cover is opaque.
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
                        paint.setXfermode(mode);
                        canvas.drawBitmap(maskBitmap, 0, 0, paint);

                        maskPath = SkinLoader.getSkinDirectory(getApplicationContext(), 0, 0) +
                                File.separator + "mask_result.png";
                        FileUtils.saveBitmapToFile(maskPath, bitmap);
                    }
                    // An empty second value means no cover was chosen; the caller receives it as
                    // result_cover.
                    return Pair.create(previewPath, maskPath);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Recycling here is possible because the returned pair holds only file paths,
                    // not the bitmap.
                    BitmapHelper.recycleBitmap(bitmap);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Pair<String, String> pair) {
                super.onPostExecute(pair);
                dismissProgressDialog();
                // On failure the activity stays open and saving is cleared, so the user can press
                // save again.
                if (pair != null) {
                    Intent data = new Intent();
                    data.putExtra("image_uri", pair.first);
                    data.putExtra("main_color", mainColor);
                    data.putExtra("toolbar_color", mainColor);
                    data.putExtra("result_cover", pair.second);
                    setResult(RESULT_OK, data);
                    SkinDIYFilterActivity.this.finish();
                }
                saving = false;
            }
        }.execute(new String[]{imagePath});
    }

    private void initPreview() {
        previewView = $(R.id.iv_center_filter);
        previewView.setPlaceHolderImagePath(imagePath);
        keyboardPreview = $(R.id.iv_diy_filter_keyboard);
        // A secondary key-layout value of 2 selects the 26-key preview asset; every other value
        // selects the 9-key one.
        boolean largeMode = 2 == (KeyLayoutSize.fromSettings(SettingsManager.getInstance()).getSecondary());
        Context ctx = getApplicationContext();
        String preview;
        if (largeMode) {
            preview = "custom_skin/preview_26.png";
        } else {
            preview = "custom_skin/preview_9.png";
        }
        assetPath = preview;
        try {
            brightness = ColorBlendUtils.colorDistance(mainColor, Color.WHITE);
            // Light main colours, those close to white, get the keyboard tinted black;
            // buildMaskedBitmap repeats this test so both previews match.
            if (brightness <= 80.0) {
                Bitmap bitmap = BitmapFactory.decodeStream(ctx.getAssets().open(assetPath));
                Drawable drawable = BitmapHelper.createTintedDrawable(ctx, bitmap, Color.BLACK);
                keyboardPreview.setImageDrawable(drawable);
            } else {
                Bitmap bitmap = BitmapFactory.decodeStream(ctx.getAssets().open(assetPath));
                keyboardPreview.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Loaded without a callback; setupList later sets ready to true itself.
        previewView.setImage(new File(imagePath), null);

    }

    private void initIcons() {
        ImageView ivFilter = $(R.id.iv_diy_filter);
        ivFilter.setImageDrawable(BitmapHelper.createResourceDrawable(getApplicationContext(),
                R.drawable.ic_skin_diy_filter, 0xff3399ff));

        Drawable drawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(),
                R.drawable.ic_skin_diy_bg_extract, 0xff3c4048, 0xff3399ff);
        ImageView ivBgExtract = $(R.id.iv_diy_bg_extract);
        ivBgExtract.setImageDrawable(drawable);
        // The background-extract container is the click target; the icon and label only carry
        // pressed-state colours.
        $(R.id.rl_diy_bg_extract).setOnClickListener(this);
        TextView tvBgExtract = $(R.id.tv_diy_bg_extract);
        tvBgExtract.setTextColor(ColorBlendUtils.createPressedColorStateList(0xff3c4048, 0xff3399ff));

        initSeekBar();
    }

    private void initSeekBar() {
        brightSeekBar = $(R.id.sb_diy_bright);
        brightSeekBar.setOnSeekBarChangeListener(this);
    }

    private void initTopBar() {
        final ImageView ivBack = $(R.id.iv_diy_filter_back);
        final TextView tvSave = $(R.id.tv_diy_filter_save);
        ivBack.setImageDrawable(BitmapHelper.createStatefulDrawableFromResource(this, R.drawable.ic_skin_diy_back,
                0xff3399ff, 0x7F3399ff));
        tvSave.setTextColor(DrawableFactory.createPressedColorList(0xff3399ff, 0x7F3399ff));
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    /**
     * Eight items with positions 0 to 7; item 0 is the unfiltered look and starts selected to
     * match selectedIndex, items 1 to 6 map to filter types, and item 7 triggers the blur.
     */
    private List<SkinDIYFilterActivity.FilterItem> buildFilterItems() {
        List<SkinDIYFilterActivity.FilterItem> items = new ArrayList<>();
        SkinDIYFilterActivity.FilterItem source = new SkinDIYFilterActivity.FilterItem("默认", R.drawable.ic_skin_filter_0, 0);
        source.selected = true;
        items.add(source);
        items.add(new SkinDIYFilterActivity.FilterItem("高冷", R.drawable.ic_skin_filter_1, 1));
        items.add(new SkinDIYFilterActivity.FilterItem("粉嫩", R.drawable.ic_skin_filter_2, 2));
        items.add(new SkinDIYFilterActivity.FilterItem("怀旧", R.drawable.ic_skin_filter_3, 3));
        items.add(new SkinDIYFilterActivity.FilterItem("电影", R.drawable.ic_skin_filter_4, 4));
        items.add(new SkinDIYFilterActivity.FilterItem("清新", R.drawable.ic_skin_filter_5, 5));
        items.add(new SkinDIYFilterActivity.FilterItem("黑白", R.drawable.ic_skin_filter_6, 6));
        items.add(new SkinDIYFilterActivity.FilterItem("朦胧", R.drawable.ic_skin_filter_7, 7));
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to SkinDIYPhotoActivity.launch in onClick; other
        // results are ignored.
        if (1 == requestCode && resultCode == RESULT_OK) {
            coverPath = data.getStringExtra("result_cover");
            if (!TextUtils.isEmpty(coverPath)) {
                // Needs assetPath and brightness from initPreview; buildMaskedBitmap returns null
                // when the asset fails to open.
                Bitmap bitmap = buildMaskedBitmap();
                keyboardPreview.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 返回
        if (id == R.id.iv_diy_filter_back) {
            setResult(RESULT_CANCELED);
            finish();
            // 完成
        } else if (id == R.id.tv_diy_filter_save) {
            // Quick repeat taps are dropped, and a save is skipped while a filter switch is still
            // running.
            if (DebounceChecker.isRepeatedCall()) {
                return;
            }
            if (ready) {
                final SkinDIYFilterActivity.FilterItem item = filterAdapter.getItem(selectedIndex);
                if (item != null) {
                    ThemeStatistics.getInstance().recordDiyFilter(String.valueOf(selectedIndex), item.name);
                }
                startSave();
            }

            // 抠图
        } else if (id == R.id.rl_diy_bg_extract) {
            if (DebounceChecker.isRepeatedCall()) {
                return;
            }
            // 没有选滤镜时
            if (selectedIndex == 0 && filterStrength == 0.0f) {
                if (!TextUtils.isEmpty(imagePath)) {
                    SkinDIYPhotoActivity.launch(this, imagePath, coverPath,
                            mainColor, 1
                    );
                }
            } else {
                // 有选滤镜时
                if (!saving && ready) {
                    saving = true;
                    new HttpAsyncTask<String, Integer, String>() {

                        @Override
                        protected String doInBackground(String... params) {
                            Bitmap bitmap = null;
                            String previewPath = null;
                            try {
                                bitmap = previewView.getBitmapWithFilterApplied();
                                previewPath = SkinLoader.getSkinDirectory(
                                        getApplicationContext(), 0, 0) +
                                        File.separator + "preview.png";
                                FileUtils.saveBitmapToFile(previewPath, bitmap);

                            } catch (Exception e) {
                                e.printStackTrace();
                                previewPath = null;
                            } finally {
                                BitmapHelper.recycleBitmap(bitmap);
                            }
                            return previewPath;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            if (!TextUtils.isEmpty(s)) {
                                File file = new File(s);
                                // Launches only when the file exists and is non-empty, so a failed
                                // write just re-enables the button.
                                if (file.exists() && file.length() > 0) {
                                    SkinDIYPhotoActivity.launch(SkinDIYFilterActivity.this, s, coverPath,
                                            mainColor, 1
                                    );
                                }
                            }
                            saving = false;
                        }
                    }.execute(new String[]{""});
                }
            }
        }
    }

    /**
     * Runs BlurTask on the image file; on completion the GPU image is swapped for the blurred
     * bitmap and only brightness, or no effect, is applied on top, after which ready allows
     * further taps.
     */
    private void applyBlur(String path) {
        BlurTask task = new BlurTask(getApplicationContext(), new BlurTask.Callback() {
            @Override
            public void onBlurComplete(BlurTask task) {
                previewView.getGPUImage().deleteImage();
                previewView.getGPUImage().setImage(task.resultBitmap);
                if (filterStrength == 0.0f) {
                    previewView.setFilter(new ImageFilter());
                } else {
                    previewView.setFilter(new BrightnessFilter(filterStrength));
                }
                ready = true;
            }
        });
        task.execute(new String[]{path});
    }

    public static class FilterItem {
        public String name = "";
        public int iconRes;
        /**
         * Set by buildFilterItems, but selection uses the adapter position stored in the row tag
         * instead.
         */
        public int position;
        public boolean selected;

        public FilterItem() {

        }

        public FilterItem(String name, int iconRes, int position) {
            this.name = name;
            this.iconRes = iconRes;
            this.position = position;
        }
    }

    @Override
    public void onBrightnessChanged(StartPointSeekBar seekBar, double progress) {
        filterStrength = (float) progress;
        if (selectedIndex <= 6 && selectedIndex > 0) {
            ImageFilter filter = GPUImageFilterTools.createFilterForType(getApplicationContext(),
                    GPUImageFilterTools.FilterType.values()[selectedIndex]);
            FilterGroup group = new FilterGroup();
            group.addFilter(filter);
            if (filterStrength != 0.0f) {
                group.addFilter(new BrightnessFilter(filterStrength));
            }
            previewView.setFilter(group);
        } else {
            if (filterStrength != 0.0f) {
                previewView.setFilter(new BrightnessFilter(filterStrength));
            } else {
                previewView.setFilter(new ImageFilter());
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to the monitor before the normal activity handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Created on first use and reused afterwards; it cannot be cancelled by touch or back, so only
     * dismissProgressDialog closes it.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this,
                    R.style.HotCateDictDialogStyle);
            progressDialog
                    .setContentView(R.layout.dialog_diy_photo_saved_progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Skipped while the activity is finishing; cancel is wrapped so an exception from the
        // window is only logged.
        if (progressDialog != null && !this.isFinishing()) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens this screen for a result. On success the caller's onActivityResult receives image_uri,
     * main_color, toolbar_color with the same value, and result_cover; back yields
     * RESULT_CANCELED.
     */
    public static void start(Activity context,
                             String imagePath,
                             int mainColor,
                             int requestCode) {
        Intent intent = new Intent(context, SkinDIYFilterActivity.class);
        intent.putExtra(EXTRA_PATH, imagePath);
        intent.putExtra(EXTRA_COLOR, mainColor);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment form of start, so the result is delivered to the fragment's onActivityResult with
     * the given request code.
     */
    public static void start(Fragment context,
                             String imagePath,
                             int mainColor,
                             int requestCode) {
        Intent intent = new Intent(context.getActivity(), SkinDIYFilterActivity.class);
        intent.putExtra(EXTRA_PATH, imagePath);
        intent.putExtra(EXTRA_COLOR, mainColor);
        context.startActivityForResult(intent, requestCode);
    }
}
