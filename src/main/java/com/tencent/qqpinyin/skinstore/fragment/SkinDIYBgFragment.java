/*
 * Shows a grid of keyboard background choices for a skin-customizing screen and passes the chosen
 * background to the host activity through its SkinDiyView callbacks. The grid holds three source
 * tiles at positions 0 to 2 (camera, gallery, wallpaper search), an optional tile for an imported
 * image at position 3, a default-background tile, and the background items stored by
 * SkinDiyDataManager. Tapping a source tile starts a chain of activities whose results return
 * through onActivityResult: capture or pick, then crop, then filter, and the final image becomes
 * the imported tile. Tapping a stored item reuses or downloads and extracts its zip in loadBgItem,
 * while the bgLoading flag blocks a second load and the per-item supportsThreeD and itemLevel
 * fields drive the progress ring drawn by the adapter. Which tile is checked is kept in the items'
 * enabled flags, which several helpers rewrite before calling notifyDataSetChanged.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.bitmap.BitmapFilter;
import com.tencent.qqpinyin.easter.EasterImageLoader;
import com.tencent.qqpinyin.event.EventSearchWallpaper;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYCropActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYFilterActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYPhotoActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData.SkinDIYItem;
import com.tencent.qqpinyin.skinstore.database.SkinDiyDataManager;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.CheckableView;
import com.tencent.qqpinyin.skinstore.fragment.callback.SkinDiyView;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.keyboard.SkinLoader;
import com.tencent.qqpinyin.skinstore.view.ImageOptionsBuilder;
import com.tencent.qqpinyin.skinstore.widge.DonutProgress;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubblePopupWindow;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义底色
 */
public class SkinDIYBgFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, CheckableView {

    /**
     * Grid showing every tile; its adapter positions are the ones onItemClick, setChecked and
     * onActivityResult switch on.
     */
    private GridView gridView;
    /**
     * Holds the tile list; the enabled, supportsThreeD and itemLevel fields of its items are the
     * selection and download state the grid shows.
     */
    private QuickAdapter<SkinDIYItem> bgAdapter;
    /**
     * Host activity cast in onAttach; every background change, loading flag and source value is
     * reported through it.
     */
    private SkinDiyView hostCallback;

    private int itemId; // 传过来的bgId
    private String imageUri; //传过来的bgPath
    /**
     * Colours and cover path that belong with imageUri; they come from the arguments or from the
     * filter result and are passed along whenever the imported image is applied or re-edited.
     */
    private int mainColor;
    private int toolbarColor;
    private String resultCover;
    private boolean presetBg; // 传过来的bgId是否有值
    /**
     * Source of the passed-in background in the same numbering as bgSource; 0 together with a
     * positive id marks a preset item to look up in the grid.
     */
    private int iconType;

    /**
     * Set while a stored item is being extracted in the background or downloaded; loadBgItem
     * returns at once while it is true, so a second tap during a load is ignored, not queued.
     */
    private boolean bgLoading;

    // 圆角矩形
    private GradientDrawable cornerDrawable;
    // 圆角大小
    int cornerRadius;
    // item大小
    int itemSize;
    /**
     * Application context taken in onAttach and used for resources, image loading and helpers.
     */
    Context appContext;
    private int bgSource; // 背景来源，0：为无，1为拍照，2为图库，3为壁纸库
    /**
     * Created on first use in showEditTips and reused afterwards.
     */
    private BubblePopupWindow editTipsPopup;

    /**
     * Output URI for the camera, set by launchCamera and read back when the capture result arrives
     * on API 26 and later.
     */
    private Uri cameraImageUri;

    /**
     * File the camera thumbnail is written to on versions below API 26 before it is handed to the
     * crop screen.
     */
    private String cameraImagePath;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SkinDiyView; any other activity fails here with a
        // ClassCastException.
        hostCallback = (SkinDiyView) activity;
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so values changed by later activity results survive
        // a recreate; both are read with the keys written in onSaveInstanceState.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            itemId = args.getInt("id", 0);
            iconType = args.getInt("iconType", 0);
            // Example: iconType 0 with id 12 is a preset to find in the grid; iconType 2 with id
            // 12 is not a preset, whatever the id.
            presetBg = (iconType == 0 && itemId > 0);
            imageUri = args.getString("image_uri");
            mainColor = args.getInt("main_color", 0);
            toolbarColor = args.getInt("toolbar_color", 0);
            resultCover = args.getString("result_cover");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every field read in onCreate is written back under the same key, so the imageUri,
        // colours and cover set by onActivityResult are kept across recreation.
        outState.putInt("id", itemId);
        outState.putInt("iconType", iconType);
        outState.putString("image_uri", imageUri);
        outState.putInt("main_color", mainColor);
        outState.putInt("toolbar_color", toolbarColor);
        outState.putString("result_cover", resultCover);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_skin_diy_bg, container, false);
        AutoLayoutResolver.applyAdaptive(rootView, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grid stays empty until onActivityCreated gives it an adapter.
        gridView = $(view, R.id.gv_skin_div_bg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SkinDiyDataManager manager = SkinDiyDataManager.getInstance(getActivity());

        // All sizes go through AutoLayoutResolver.scaleHeight; itemSize sizes the masks and images
        // of the tiles, drawableSize the outlined source tiles.
        cornerRadius = AutoLayoutResolver.scaleHeight(60.0F);
        int drawableSize = AutoLayoutResolver.scaleHeight(108.0F);
        itemSize = AutoLayoutResolver.scaleHeight(100.0F);
        int padding = AutoLayoutResolver.scaleHeight(4.0F);

        cornerDrawable = new GradientDrawable();
        cornerDrawable.setCornerRadius(cornerRadius);
        cornerDrawable.setColor(0x40000000);
        cornerDrawable.setSize(drawableSize, drawableSize);
        // The adapter is built here rather than in onCreate because its init and the drawables
        // below need the activity and the scaled sizes.
        bgAdapter = new QuickAdapter<SkinDIYItem>(getActivity(), R.layout.item_skin_diy_bg) {

            private Drawable placeholderDrawable;

            @Override
            protected void init() {
                super.init();
                ImageOptionsBuilder cb = new ImageOptionsBuilder();
                cb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                cb.setBackgroundColor(0x1A000000);
                cb.setStrokeWidth(1.0F);
                cb.setCornerRadius((float) cornerRadius);
                cb.setRounded(true);
                BitmapFilter cv = cb.build();
                Bitmap placeholder = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_skin_diy_loadding);

                // 占位的图片
                placeholderDrawable = new BitmapDrawable(appContext.getResources(), cv.process(placeholder));
            }

            @Override
            protected void convert(AdapterHelper helper, SkinDIYItem item, int position) {
                bindItem(helper, item, position);
            }

            // Three kinds of tile are bound: a positive sortIndex uses the item's prepared
            // background and icon, itemId 0 (default or imported tile) shows its own drawable, and
            // anything else is an online item whose preview Glide loads, with a progress ring
            // while supportsThreeD is set.
            void bindItem(AdapterHelper helper, SkinDIYItem item, int position) {
                AutoLayoutResolver.applyAdaptive(helper.getConvertView(), false);
                if (item.sortIndex > 0) {
                    helper.setBackground(R.id.iv_skin_diy_bg, item.previewDrawable);
                    helper.setImageDrawable(R.id.iv_skin_diy_bg, item.defaultDrawable);
                    helper.setVisible(R.id.iv_skin_diy_new, false);
                    // Clearing the tag makes any Glide target still pending for this recycled cell
                    // drop its result.
                    helper.setTag(R.id.iv_skin_diy_bg, (Object) null);
                    DonutProgress pb_loadding = (DonutProgress) helper.getView(R.id.pb_loadding);
                    pb_loadding.setVisibility(View.GONE);
                } else {
                    helper.setBackground(R.id.iv_skin_diy_bg, (Drawable) null);
                    final ImageView view = (ImageView) helper.getView(R.id.iv_skin_diy_bg);
                    if (item.itemId == 0) {
                        helper.setImageDrawable(R.id.iv_skin_diy_bg, item.defaultDrawable);
                        helper.setVisible(R.id.iv_skin_diy_new, false);
                        helper.setTag(R.id.iv_skin_diy_bg, (Object) null);
                        DonutProgress pb_loadding = (DonutProgress) helper.getView(R.id.pb_loadding);
                        view.setPressed(false);
                        pb_loadding.setVisibility(View.GONE);
                    } else {
                        // The placeholder is set at once so a recycled cell never keeps the
                        // previous item's picture while the new one loads.
                        view.setImageDrawable(placeholderDrawable);
                        // 只在视图仍绑定当前target时才设置图片
                        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // The tag holds the latest target bound to this view; a late
                                // result for an earlier item of a recycled cell no longer matches
                                // and is dropped.
                                if (equals((CustomTarget) view.getTag())) {
                                    Drawable rounded = toRoundedDrawable(bitmap);
                                    view.setImageDrawable(rounded);
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable drawable) {
                                if (equals((CustomTarget) view.getTag())) {
                                    view.setImageDrawable(drawable);
                                }
                            }
                        };
                        // The tag is set before into() so that a result delivered during into()
                        // already matches.
                        view.setTag(target);

                        BorderTransformation cv = new BorderTransformation(1.0F, 0x1A000000);
                        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(appContext)
                                .asBitmap()
                                .load(item.iconUrl)
                                .placeholder(placeholderDrawable))
                                .error(placeholderDrawable))
                                .transform(cv))
                                .into(target);

                        DonutProgress pb_loadding = (DonutProgress) helper.getView(R.id.pb_loadding);
                        // supportsThreeD marks the item being downloaded; the ring shows itemLevel
                        // as the percentage set by updateDownloadProgress, and setPressed(true)
                        // switches the rounded drawable's pressed selector while the ring is
                        // shown.
                        if (item.supportsThreeD) {
                            pb_loadding.setVisibility(View.VISIBLE);
                            pb_loadding.setProgress(item.itemLevel);
                            view.setPressed(true);
                        } else {
                            view.setPressed(false);
                            pb_loadding.setVisibility(View.GONE);
                        }
                        helper.setVisible(R.id.iv_skin_diy_new, item.isInFlagPeriod());
                    }
                }
                // The check mark follows item.enabled for every kind of tile, so changing the
                // selection means rewriting enabled and notifying the adapter.
                helper.setVisible(R.id.iv_skin_diy_checked, item.enabled);
            }

            // Wraps a loaded preview in a pressed-state selector built from the plain bitmap and
            // the same bitmap under a translucent black rounded mask of itemSize.
            final Drawable toRoundedDrawable(Bitmap bitmap) {
                Drawable d1 = new BitmapDrawable(appContext.getResources(), bitmap);

                GradientDrawable mask = new GradientDrawable();
                mask.setCornerRadius(cornerRadius);
                mask.setColor(0x40000000);
                mask.setSize(itemSize, itemSize);

                Drawable[] layers = new Drawable[]{d1, mask};
                LayerDrawable d2 = new LayerDrawable(layers);
                return DrawableFactory.createPressedSelector(d1, d2);
            }

        };
        gridView.setAdapter(bgAdapter);

        // Stroke outlines and icon drawables for the three source tiles, one accent colour per
        // tile.
        Drawable d1 = createStrokeDrawable(0xFF987AFB, drawableSize, cornerRadius, padding);
        Drawable d2 = createStrokeDrawable(0xFFFD6F9E, drawableSize, cornerRadius, padding);
        Drawable d3 = createStrokeDrawable(0xFFFF9F01, drawableSize, cornerRadius, padding);

        Drawable t1 = createIconDrawable(R.drawable.ic_skin_diy_camera, itemSize, cornerRadius, 0x26987AFB);
        Drawable t2 = createIconDrawable(R.drawable.ic_skin_diy_gallery, itemSize, cornerRadius, 0x26FD6F9E);
        Drawable t3 = createIconDrawable(R.drawable.ic_skin_diy_search, itemSize, cornerRadius, 0x26FF9F01);

        // List order fixes the adapter positions: source tiles 0 to 2, then the imported image if
        // any, then the default tile, then stored items; onItemClick, setChecked and
        // onActivityResult rely on index 3 being the imported tile when one exists.
        List<SkinDIYItem> items = new ArrayList<>();
        items.add(new SkinDIYItem(d1, t1, 1));
        items.add(new SkinDIYItem(d2, t2, 2));
        items.add(new SkinDIYItem(d3, t3, 3));

        boolean enabled = false;
        // bgSource starts from the passed-in source and falls back to 0 when there is no image to
        // restore.
        bgSource = iconType;

        // An image source with a path restores the imported tile as the checked one; otherwise the
        // default tile is checked.
        if (iconType > 0 && !TextUtils.isEmpty(imageUri)) {
            hostCallback.setIsChangeBg(true);
            hostCallback.setBgSource(bgSource);    // 添加一份背景图
            if (!TextUtils.isEmpty(imageUri)) {
                SkinDIYItem bgItem = createImageItem(imageUri);
                bgItem.enabled = true;
                items.add(bgItem);
            } else {
                enabled = true;
            }
        } else {
            bgSource = 0;
            hostCallback.setBgSource(bgSource);
            enabled = true;
        }

        // 默认
        SkinDIYItem defItem = new SkinDIYItem();
        // sortIndex 0 with itemId 0 makes the adapter draw this tile's own drawable and makes a
        // tap reset the background instead of loading anything.
        defItem.sortIndex = 0;
        defItem.itemId = 0;
        defItem.animated = true;
        defItem.enabled = enabled;
        defItem.defaultDrawable = createDefaultDrawable(cornerRadius, itemSize);
        items.add(defItem);

        // Stored background items follow the default tile; a null or empty result leaves only the
        // fixed tiles.
        List<SkinDIYItem> all = manager.getBgItems();
        if (CollectionUtils.isNotEmpty(all)) {
            items.addAll(all);
        }

        int position = -1;
        // 可能是预设的壁纸
        SkinDIYItem preset = null;
        // For a preset the grid is searched by itemId and the first match gives the position used
        // for the checked state. Example: with no imported tile the default sits at 3 and the
        // first stored item at 4, so a match on it gives position 4.
        if ((presetBg && itemId != 0)) {
            hostCallback.setIsChangeBg(true);

            // 从集合中取值，判断是否含有传过来的itemId
            if (CollectionUtils.isNotEmpty(items)) {
                int index = 0;
                for (SkinDIYItem item : items) {
                    // 得到以设置的主题背景
                    if (item.itemId == itemId) {
                        position = index;
                        preset = item;
                        break;
                    }
                    index++;
                }
            }
        }

        // replaceAll runs before loadBgItem so the adapter data that the checked-state helpers
        // walk already holds these items.
        bgAdapter.replaceAll(items);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // A preset found in the grid goes through the same load path as a tap; an id that is not
        // present leaves the default tile checked.
        if (preset != null) {
            loadBgItem(getActivity(), preset, position);
        }

        // 重新应用传入的图片背景
        if (iconType > 0 && !TextUtils.isEmpty(imageUri)) {
            // Posting defers the host update until this setup has returned and the grid is
            // attached.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    hostCallback.changeBgPath(imageUri, mainColor, toolbarColor, resultCover, true);
                }
            });
        }
    }

    /**
     * Shows a bubble hint over the imported tile at most once: the setting is switched off right
     * after the hint is scheduled, so later calls return at the first check.
     */
    private void showEditTips(final View view) {
        SettingsManager settingsManager = SettingsManager.getInstance();
        if (!settingsManager.isEditTipsEnabled()) {
            return;
        }

        if (editTipsPopup == null) {
            View content = LayoutInflater.from(appContext).inflate(R.layout.view_diy_photo_edit_tips, null);
            BubbleTextView tips = (BubbleTextView) content.findViewById(R.id.tv_diy_photo_edit_tips);
            tips.setShadow(true, DensityUtils.dpToPx(appContext, 7.0F), 3, 0x33000000);
            editTipsPopup = new BubblePopupWindow(content, tips);
        }
        // Posting to the view waits for it to be laid out so its window location and width are
        // valid.
        view.post(new Runnable() {
            @Override
            public void run() {
                editTipsPopup.setArrowPosition(0);

                int offset = DensityUtils.dpToPx(appContext, 41.0F);
                int contentWidth = DensityUtils.dpToPx(appContext, 190.0F);

                int loc[] = new int[2];
                view.getLocationInWindow(loc);
                // The bubble is centred horizontally over the view and raised 41dp above its top.
                // Example: a view at x 100 with width 300px and a 190dp bubble at density 2
                // (380px) gives x = 100 + (300 - 380) / 2 = 60.
                editTipsPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT,
                        loc[0] + (int) (view.getWidth() - contentWidth) / 2,
                        loc[1] - offset);
                editTipsPopup.dismissDelayed(3000L);
            }
        });

        settingsManager.setEditTipsEnabled(false);
    }

    /**
     * Builds the imported-image tile; sortIndex -1 is the marker other code looks for, and itemId
     * 0 keeps taps from starting a download. Returns null for an empty path, which the result
     * handler checks.
     */
    private SkinDIYItem createImageItem(String imageUri) {
        if (TextUtils.isEmpty(imageUri)) {
            return null;
        }

        SkinDIYItem item = new SkinDIYItem();
        item.sortIndex = -1;
        item.itemId = 0;
        item.enabled = true;
        item.defaultDrawable = createImageDrawable(cornerRadius, itemSize, imageUri);
        return item;
    }

    /**
     * Decodes the file, scales it to a drawableSize square and rounds it; if any step throws, a
     * plain stroked rounded rectangle is used instead. One layer stacks the image, a darker mask
     * and the edit icon, and the other selector state adds a further mask on top of that.
     */
    private Drawable createImageDrawable(int cornerRadius, int drawableSize, String imageUri) {
        ImageOptionsBuilder builder = new ImageOptionsBuilder();
        builder.setBackgroundColor(0x1A000000);
        builder.setStrokeWidth(1.0F);
        builder.setScaleType(ImageView.ScaleType.FIT_XY);
        builder.setCornerRadius((float) cornerRadius);
        builder.setRounded(true);
        BitmapFilter cv = builder.build();

        Drawable d1;// 来自相册 拍照 ....
        try {
            int size = drawableSize;
            // Scaled before the filter so the rounded bitmap matches the tile size.
            Bitmap bm1 = BitmapHelper.scaleBitmap(BitmapFactory.decodeFile(imageUri), size, size, true);
            d1 = new BitmapDrawable(appContext.getResources(), cv.process(bm1));
        } catch (Exception ex) {
            d1 = DrawableFactory.createRoundedRectWithStroke(
                    0xFF3399FF, (float) cornerRadius, 0x01A00000, 1);
            ex.printStackTrace();
        }

        Drawable d2 = ContextCompat.getDrawable(appContext, R.drawable.ic_diy_photo_edit);

        GradientDrawable mask1 = new GradientDrawable();
        mask1.setCornerRadius(cornerRadius);
        mask1.setColor(0x66000000);
        mask1.setSize(drawableSize, drawableSize);

        Drawable[] layers1 = new Drawable[3];
        layers1[0] = d1;
        layers1[1] = mask1;
        layers1[2] = d2;

        Drawable d3 = new LayerDrawable(layers1);

        GradientDrawable mask2 = new GradientDrawable();
        mask2.setCornerRadius(cornerRadius);
        mask2.setColor(0x99000000);
        mask2.setSize(drawableSize, drawableSize);

        Drawable[] layers2 = new Drawable[2];
        layers2[0] = d3;
        layers2[1] = mask2;

        Drawable d4 = new LayerDrawable(layers2);

        return DrawableFactory.createPressedSelector(d3, d4);
    }

    /**
     * Same construction as the imported tile but from the bundled default picture, with a lighter
     * mask and no edit icon.
     */
    private Drawable createDefaultDrawable(int cornerRadius, int drawableSize) {
        ImageOptionsBuilder builder = new ImageOptionsBuilder();
        builder.setBackgroundColor(0x1A000000);
        builder.setStrokeWidth(1.0F);
        builder.setScaleType(ImageView.ScaleType.FIT_XY);
        builder.setCornerRadius((float) cornerRadius);
        builder.setRounded(true);
        BitmapFilter cv = builder.build();

        Drawable d1;
        try {
            Bitmap bm1 = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_skin_diy_default_bg);
            d1 = new BitmapDrawable(appContext.getResources(), cv.process(bm1));
        } catch (Exception ex) {
            d1 = DrawableFactory.createRoundedRectWithStroke(
                    0xFF3399FF, (float) cornerRadius, 0x01A00000, 1);
            ex.printStackTrace();
        }

        GradientDrawable mask = new GradientDrawable();
        mask.setCornerRadius(cornerRadius);
        mask.setColor(0x40000000);
        mask.setSize(drawableSize, drawableSize);

        Drawable[] layers1 = new Drawable[2];
        layers1[0] = d1;
        layers1[1] = mask;

        Drawable d2 = new LayerDrawable(layers1);
        return DrawableFactory.createPressedSelector(d1, d2);
    }

    /**
     * The selector is built from the plain icon and the icon under a rounded mask tinted with the
     * given colour.
     */
    private Drawable createIconDrawable(int resId, int drawableSize, int cornerRadius, int color) {
        Drawable d1 = ContextCompat.getDrawable(getActivity(), resId);
        GradientDrawable mask = new GradientDrawable();
        mask.setCornerRadius(cornerRadius);
        mask.setColor(color);
        mask.setSize(drawableSize, drawableSize);

        Drawable[] layers1 = new Drawable[2];
        layers1[0] = d1;
        layers1[1] = mask;

        Drawable d2 = new LayerDrawable(layers1);
        return DrawableFactory.createPressedSelector(d1, d2);
    }

    /**
     * White rounded square with a 2px stroke of the given colour, inset by padding on every side
     * so the outline sits inside the grid cell.
     */
    private Drawable createStrokeDrawable(int stroke, int drawableSize, int cornerRadius, int padding) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xffffffff);
        drawable.setStroke(2, stroke);
        drawable.setCornerRadius(cornerRadius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setSize(drawableSize, drawableSize);
        return new InsetDrawable(drawable, padding);
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    /**
     * Reached through CheckableView; when position 3 holds the imported tile, the edit hint is
     * shown over grid child 3 half a second later, after the grid has had time to lay out.
     */
    @Override
    public void setChecked(boolean isChecked) {
        if (bgAdapter != null) {
            SkinDIYItem item2 = bgAdapter.getItem(3);
            if (item2 != null && item2.sortIndex == -1) {
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final View view = gridView.getChildAt(3);
                        if (view != null) {
                            showEditTips(view);
                        }
                    }
                }, 500L);
            }
        }
    }

    /**
     * Positions 0 to 2 start a source flow and record bgSource for when its result arrives; any
     * other position applies or re-edits an existing tile.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        SkinDIYItem item = (SkinDIYItem) parent.getAdapter().getItem(position);
        if (item != null) {
            hostCallback.setIsChangeBg(true);
            switch (position) {
                case 0:   // 拍照
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(
                            "b724");
                    startCamera();
                    bgSource = 1;
                    break;
                case 1:  // 图库
                    bgSource = 2;
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b725");
                    openGallery();
                    break;
                case 2: // 壁纸库
                    bgSource = 3;
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b726");
                    // The wallpaper search answers under request code 103, handled together with
                    // the filter result.
                    QQBrowserActivity.startForResult(this, new EventSearchWallpaper(""), 103);
                    break;
                default: // 默认背景、本地图片或在线背景
                    bgSource = 0;
                    hostCallback.setBgSource(0);
                    // Tapping the tile that is already checked changes nothing; for the imported
                    // tile it reopens the photo editor instead.
                    if (item.enabled) {
                        hostCallback.setIsChangeBg(false);
                        // 点击选中状态的本地裁切图，要重新进入裁切模式
                        if (item.sortIndex == -1 && !TextUtils.isEmpty(imageUri)) {
                            openPhotoEditor(imageUri, mainColor, toolbarColor, resultCover);
                        }
                        return;
                    }

                    ThemeStatistics.getInstance().recordDiyBgShow(String.valueOf(item.itemId), item.itemName);

                    // 仅仅是在线图片
                    if (item.itemId != 0) {
                        loadBgItem(getActivity(), item, position);
                    } else {
                        hostCallback.setIsBgLoadding(true);

                        if (item.sortIndex == -1) {
                            hostCallback.changeBgPath(imageUri, mainColor, toolbarColor, resultCover, false);
                        } else {
                            if (hostCallback != null) {
                                hostCallback.resetBg();
                            }
                        }

                        // Moves the check mark to the tapped position; the host's loading flag is
                        // raised and cleared around this synchronous change.
                        this.updateCheckedState(position, item);
                        hostCallback.setIsBgLoadding(false);
                    }
                    break;
            }
        }
    }

    /**
     * Makes position the only enabled item and, when the current item has id 0, also clears every
     * progress ring. It does nothing unless flagType is 0 and sortIndex is 0 or less, so source
     * tiles never take the check mark. Example: tapping the default tile at 3 leaves enabled true
     * only at index 3 and itemLevel 0 everywhere.
     */
    private void updateCheckedState(int position, SkinDIYItem currItem) {
        if (currItem != null && currItem.flagType == 0 && currItem.sortIndex <= 0) {
            int loop = 0;
            for (SkinDIYItem item : bgAdapter.getData()) {
                if (currItem.itemId == 0) {
                    item.supportsThreeD = false;
                    item.itemLevel = 0;
                }
                item.enabled = loop == position;
                loop++;
            }
            bgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a stored item's background in one of three ways: a cached zip already extracted is
     * applied at once, a cached zip not yet extracted is extracted by a task, and anything else is
     * downloaded, extracted while parsing and then applied. Each path clears bgLoading and the
     * host's loading flag when it finishes.
     */
    private void loadBgItem(final Context context,
                            final SkinDIYItem item,
                            final int position) {
        if (bgLoading) {
            return;
        }
        hostCallback.setIsBgLoadding(true);

        String url = item.zipUrl;
        final String skinDir = SkinLoader.getSkinDirectory(context, 0, item.itemId);
        // The zip lives at the skin directory plus itemId.zip; the same path is given to the
        // download handler below.
        final String skinFileName = skinDir + File.separator + item.itemId + ".zip";

        File file = new File(skinFileName);

        SkinDiyDataManager manager = SkinDiyDataManager.getInstance(appContext);
        long downloadedVer = manager.getDownloadVersion(item.itemId, 0);

        // The cached zip is used only if it is over 1024 bytes and its recorded version is at
        // least the item's version. Example: stored version 3 against item version 4 downloads
        // again.
        if (file.exists()
                && file.length() > 1024L
                && downloadedVer >= item.version) {
            String extractDir = skinDir + File.separator + "bg";
            File extractIniFile = new File(extractDir, "background.ini");
            File bgFile = new File(extractDir, "bg.png");
            // Both extracted files present means the zip was unpacked before, so the ini lookup
            // runs here without a background task.
            if (extractIniFile.exists() && bgFile.exists()) {
                final String extractIniPath = SkinLoader.extractSkinAndFindIni(skinDir, skinFileName, 0);
                if (hostCallback != null) {
                    hostCallback.setBgInfo(item.itemId, skinFileName, extractIniPath);
                }
                SkinDIYBgFragment.this.bgLoading = false;

                SkinDIYBgFragment.this.updateCheckedState(position, item);
                hostCallback.setIsBgLoadding(false);
            } else {
                // Otherwise extraction is done in doInBackground, and the results and flag resets
                // in onPostExecute or onCancelled.
                new HttpAsyncTask<String, Integer, Pair<String, String>>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        SkinDIYBgFragment.this.bgLoading = true;
                    }

                    @Override
                    protected Pair<String, String> doInBackground(String... params) {
                        String skinFileName = params[0];
                        final String extractIniPath = SkinLoader.extractSkinAndFindIni(skinDir, skinFileName, 0);
                        return Pair.create(skinFileName, extractIniPath);
                    }

                    @Override
                    protected void onPostExecute(Pair<String, String> pair) {
                        super.onPostExecute(pair);
                        if (hostCallback != null && pair != null) {
                            hostCallback.setBgInfo(item.itemId, pair.first, pair.second);
                        }
                        SkinDIYBgFragment.this.bgLoading = false;

                        SkinDIYBgFragment.this.updateCheckedState(position, item);
                        hostCallback.setIsBgLoadding(false);
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        SkinDIYBgFragment.this.bgLoading = false;
                        hostCallback.setIsBgLoadding(false);
                    }
                }.execute(skinFileName);
            }
        } else {
            // Download path: retries off and a no-cache header; the handler writes to the zip path
            // computed above.
            Request<FileEntity> request = new Request<>(getContext(), url);
            request.addHeader("Cache-Control", "no-cache");
            request.setTag(url);
            request.setRetryEnabled(false);
            request.setFromCache(true);

            final FileResponseHandler handler = new FileResponseHandler() {

                @Override
                public void onResult(FileEntity result) {
                    handleDownloadedEntity((FileEntity) result);
                }

                // parseResult runs before onResult, so extraction happens here and the zip path
                // and ini path reach onResult in entity.header.
                @Override
                public FileEntity parseResult(FileEntity result) throws AppException {
                    return extractDownloadedEntity((FileEntity) result);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    SkinDIYBgFragment.this.bgLoading = true;
                    // Starting a download flags only this item for the progress ring, at level 0.
                    SkinDIYBgFragment.this.markItemSelected(item);
                }

                @Override
                public void onProgress(int taskId, int progress, int max) {
                    super.onProgress(taskId, progress, max);
                    // Multiplying as a long keeps large byte counts from overflowing int. Example:
                    // progress 512 of max 2048 gives 51200 / 2048 = 25 percent.
                    int percent = (int) ((progress * 100L) / max);
                    updateDownloadProgress(percent);
                }

                // entity.data is used as the downloaded zip path; the pair of zip path and ini
                // path is stored in header for handleDownloadedEntity.
                public FileEntity extractDownloadedEntity(final FileEntity entity) throws AppException {
                    final String extractIniPath = SkinLoader.extractSkinAndFindIni(skinDir, entity.data, 0);
                    entity.header = Pair.create(entity.data, extractIniPath);
                    return (FileEntity) super.parseResult(entity);
                }

                // Applies the download and records its version, so the next tap on this item takes
                // the cached path, then checks this item by itemId.
                public void handleDownloadedEntity(FileEntity entity) {
                    if (hostCallback != null && entity.header != null) {
                        hostCallback.setBgInfo(item.itemId, entity.header.first, entity.header.second);
                        SkinDiyDataManager.getInstance(appContext).saveDownloadVersion(item.itemId, 0, item.version);
                    }
                    SkinDIYBgFragment.this.bgLoading = false;

                    SkinDIYBgFragment.this.markItemChecked(item);
                    hostCallback.setIsBgLoadding(false);
                }

                @Override
                public void onError(AppException e) {
                    SkinDIYBgFragment.this.bgLoading = false;
                    // An error clears every progress ring but keeps the current selection, so the
                    // failed item can be tapped again.
                    for (SkinDIYItem info : bgAdapter.getData()) {
                        info.supportsThreeD = false;
                        info.itemLevel = 0;
                    }
                    bgAdapter.notifyDataSetChanged();
                    hostCallback.setIsBgLoadding(false);
                }
            };
            handler.setDownloadPath(skinDir + File.separator + item.itemId + ".zip");
            request.setCallback(handler);
            RequestManager.getInstance().addRequest(request);
        }
    }

    /**
     * Flags every item sharing the downloading item's itemId for the progress ring at level 0 and
     * unflags the rest; selection is left alone until the download completes.
     */
    private void markItemSelected(SkinDIYItem item) {
        for (SkinDIYItem info : bgAdapter.getData()) {
            if (item.itemId == info.itemId) {
                info.supportsThreeD = true;
                info.itemLevel = 0;
            } else {
                info.supportsThreeD = false;
            }
        }
        bgAdapter.notifyDataSetChanged();
    }

    /**
     * Ends a download: clears every ring and makes the items with this itemId the only enabled
     * ones.
     */
    private void markItemChecked(SkinDIYItem item) {
        for (SkinDIYItem info : bgAdapter.getData()) {
            info.supportsThreeD = false;
            if (item.itemId == info.itemId) {
                info.itemLevel = 0;
                info.enabled = true;
            } else {
                info.enabled = false;
            }
        }
        bgAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the percentage to items flagged for the ring, zeroes the others and redraws the grid
     * on every progress callback.
     */
    private void updateDownloadProgress(int progress) {
        for (SkinDIYItem info : bgAdapter.getData()) {
            if (info.supportsThreeD) {
                info.itemLevel = progress;
            } else {
                info.itemLevel = 0;
            }
        }
        bgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes form one chain: 1 camera and 2 gallery lead to crop (4 and 5), a
        // successful crop leads to the filter editor (3), and the filter or wallpaper search (103)
        // delivers the final image; 6 is the photo editor for the imported tile.
        switch (requestCode) {
            case 1: { // 拍照结果 临时 存储
                if (resultCode == Activity.RESULT_OK) {
                    // Below API 26 no output URI was passed, so the photo arrives as a bitmap in
                    // the data extra and is saved to cameraImagePath on a worker thread before
                    // cropping.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = EasterImageLoader.saveBitmapAsJpeg(bitmap,
                                        cameraImagePath);
                                if (uri != null) {
                                    SkinDIYCropActivity.startFromFragment(SkinDIYBgFragment.this, uri, 4);
                                }
                            }
                        }).start();
                    } else {
                        // From API 26 the camera wrote straight to cameraImageUri, which is
                        // cropped as it is.
                        if (cameraImageUri != null) {
                            SkinDIYCropActivity.startFromFragment(this,
                                    cameraImageUri, 4);
                        }
                    }
                }
            }
            break;
            case 2: {  // 相册结果 临时存储
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        SkinDIYCropActivity.startFromFragment(this, uri, 5);
                    }
                }
            }
            break;
            case 3:
            case 103: { // 滤镜调节或壁纸库返回的图片
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The bgSource recorded when the source tile was tapped is reported only now
                    // that an image has come back.
                    hostCallback.setBgSource(bgSource);
                    // The returned image and colours replace the stored ones, so later re-edits
                    // and onSaveInstanceState use them.
                    imageUri = data.getStringExtra("image_uri");
                    mainColor = data.getIntExtra("main_color", 0);
                    toolbarColor = data.getIntExtra("toolbar_color", 0);
                    resultCover = data.getStringExtra("result_cover");

                    hostCallback.setIsBgLoadding(true);

                    hostCallback.changeBgPath(imageUri, mainColor, toolbarColor, resultCover, true);

                    SkinDIYItem item = createImageItem(imageUri);
                    if (item != null) {
                        // An existing imported tile at 3 is replaced; otherwise the new tile is
                        // inserted at 3, moving the default and stored tiles one place down.
                        SkinDIYItem oItem = bgAdapter.getItem(3);
                        if (oItem != null && (oItem == null || oItem.sortIndex == -1)) {
                            bgAdapter.set(3, item);
                        } else {
                            bgAdapter.add(3, item);
                        }
                    }
                    // Only imported tiles stay checked after a new image is applied.
                    for (SkinDIYItem info : bgAdapter.getData()) {
                        if (info.sortIndex == -1) {
                            info.enabled = true;
                        } else {
                            info.enabled = false;
                        }
                    }
                    bgAdapter.notifyDataSetChanged();
                    hostCallback.setIsBgLoadding(false);
                }
                break;
            }
            case 4:
            case 5: { // 裁切结果 临时存储
                // A cancelled crop goes back to the source it came from so the user can capture or
                // pick again.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        openFilterEditor(data);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (requestCode == 4) {
                        launchCamera();
                    } else if (requestCode == 5) {
                        openGallery();
                    }
                }
            }
            break;
            case 6: { // 图片编辑结果
                // The photo editor returns only a new cover; the image path and colours stay as
                // they were.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    bgSource = 2;
                    hostCallback.setBgSource(bgSource);
                    resultCover = data.getStringExtra("result_cover");
                    hostCallback.setIsBgLoadding(true);

                    hostCallback.changeBgPath(imageUri, mainColor, toolbarColor, resultCover, true);

                    hostCallback.setIsBgLoadding(false);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Points the camera at a fixed temporary file in the app data directory, so each capture
     * overwrites the previous one.
     */
    private void launchCamera() {
        Intent intent = null;
        cameraImagePath = FileUtils.getAppDataDir(appContext) + "/tmp.png";
        // An exception while starting the capture, for example when no activity handles the
        // intent, is printed and ignored.
        try {
            File file = new File(cameraImagePath);
            int sdkVersion = Build.VERSION.SDK_INT;
            // From API 24 a file URI cannot be passed to another app, so a FileProvider content
            // URI is used instead.
            if (sdkVersion >= 24) {
                cameraImageUri = FileProvider.getUriForFile(appContext, "com.tencent.qqpinyin.provider", file);
            } else {
                cameraImageUri = Uri.fromFile(file);
            }

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output extra is added only from API 26, matching the branch in onActivityResult
            // that reads the file instead of the thumbnail.
            if (sdkVersion >= 26) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            }
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startCamera() {
        launchCamera();
    }

    // 选择好权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array closes the host activity; a denied first permission just returns.
        if (grantResults == null || grantResults.length == 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            return;
        }

        if (permissions == null || permissions.length == 0) {
            return;
        }

        // Only the first permission is checked: camera resumes the capture, storage resumes the
        // gallery pick.
        String permission = permissions[0];
        if (Manifest.permission.CAMERA.equals(permission)) {
            launchCamera();
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            openGallery();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Picks any image from external media under request code 2; if starting the picker throws, a
     * toast is shown instead.
     */
    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 2);
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast(R.string.gallery_disable_tips);
        }
    }

    /**
     * The crop result carries the image path under image and a colour under color, defaulting to
     * -1; the filter editor answers under request code 3.
     */
    private void openFilterEditor(Intent data) {
        SkinDIYFilterActivity.start(this, data.getStringExtra("image"),
                data.getIntExtra("color", -1), 3);
    }

    /**
     * Long-pressing the imported tile opens the photo editor; the press is consumed for every
     * tile.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        SkinDIYItem item = (SkinDIYItem) parent.getAdapter().getItem(position);
        if (item != null && item.sortIndex == -1 && !TextUtils.isEmpty(imageUri)) {
            openPhotoEditor(imageUri, mainColor, toolbarColor, resultCover);
        }
        return true;
    }

    /**
     * Saves the host's current key preview next to the cropped image as key_preview.png and opens
     * the photo editor with both paths; its result arrives under request code 6. cropFilename must
     * contain a separator. Example: a/b/crop.png gives a/b/key_preview.png.
     */
    private void openPhotoEditor(String cropFilename, int mainColor, int toolbarColor, String resultCover) {
        Bitmap bitmap = hostCallback.getKeyPreview();
        String gridPath = cropFilename.substring(0, cropFilename.lastIndexOf(File.separator)) + File.separator + "key_preview.png";
        UiUtils.saveBitmap(bitmap, gridPath);
        SkinDIYPhotoActivity.launchFromFragment(this, cropFilename, resultCover, gridPath, 6);
    }
}
