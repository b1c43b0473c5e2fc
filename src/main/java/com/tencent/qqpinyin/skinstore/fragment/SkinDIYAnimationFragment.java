/*
 * Shows a grid of key-press animation choices for the skin DIY screen and applies the one the user
 * taps. The list starts with a built-in default entry, followed by the items from
 * SkinDiyDataManager.getAnimationItems. The adapter draws each row from the item's flags: enabled
 * shows the check mark, and supportsThreeD with itemLevel drives the progress ring. Tapping a
 * remote item either extracts an already downloaded zip on a background task or downloads it
 * through RequestManager, then passes the resulting paths to the hosting SkinDiyView. The
 * keyAnimLoading flag is set when that work starts and cleared when it finishes, fails or is
 * cancelled, so a second animation cannot start during a load.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.bitmap.BitmapFilter;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;
import com.tencent.qqpinyin.skinstore.database.SkinDiyDataManager;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.CheckableView;
import com.tencent.qqpinyin.skinstore.fragment.callback.SkinDiyView;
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
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinDIYAnimationFragment extends BaseFragment implements 
        AdapterView.OnItemClickListener, CheckableView {

    /**
     * Holds the rows in grid order, so the position the grid reports indexes straight into
     * adapter.getData(); selectItem depends on that.
     */
    private QuickAdapter<SkinDIYData.SkinDIYItem> adapter;

    private GridView gridView;
    /**
     * Application context taken in onAttach, used for resources, Glide loads, requests and the
     * data manager.
     */
    Context context;

    /**
     * The hosting activity, cast in onAttach, so an activity that does not implement SkinDiyView
     * fails there with a ClassCastException.
     */
    private SkinDiyView listener;

    private GradientDrawable bgDrawable;

    /**
     * Read from "skin_category"; 1 routes tap statistics to recordDiyAnimShow, any other value to
     * recordColorAnimShow.
     */
    private int category;
    /**
     * True only while an extraction task or download is running; downloadKeyAnim and the
     * default-item branch of onItemClick check it before starting.
     */
    private boolean keyAnimLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SkinDiyView) activity;
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the launch arguments, so a recreated fragment keeps its category;
        // with neither bundle, or no key, category stays 0.
        Bundle arguments = savedInstanceState;
        if (arguments == null) {
            arguments = getArguments();
        }

        if (arguments != null) {
            category = arguments.getInt("skin_category", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("skin_category", category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_diy_bg, container, false);
        AutoLayoutResolver.applyAdaptive(view, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) $(view, R.id.gv_skin_div_bg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SkinDiyDataManager dataManager = SkinDiyDataManager.getInstance(getActivity());

        // Design sizes are scaled to the screen by AutoLayoutResolver.scaleHeight; resId sizes the
        // border of the default entry, resIdLarge the overlay layers.
        final int cornerRadius = AutoLayoutResolver.scaleHeight(60.0F);
        final int resId = AutoLayoutResolver.scaleHeight(108.0F);
        final int resIdLarge = AutoLayoutResolver.scaleHeight(100.0F);
        final int insetWidth = AutoLayoutResolver.scaleHeight(4.0F);


        bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(cornerRadius);
        bgDrawable.setColor(0x40000000);
        bgDrawable.setSize(resId, resId);


        adapter = new QuickAdapter<SkinDIYData.SkinDIYItem>(getActivity(), R.layout.item_skin_diy_bg) {
            @Override
            protected void convert(AdapterHelper helper, SkinDIYData.SkinDIYItem skinDIYItem, int position) {
                bindItem(helper, skinDIYItem, position);
            }

            private Drawable placeholder;

            @Override
            protected void init() {
                super.init();

                ImageOptionsBuilder builder = new ImageOptionsBuilder();
                builder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                builder.setBackgroundColor(0x1a000000);
                builder.setStrokeWidth(1.0F);
                builder.setCornerRadius(cornerRadius);
                builder.setCircle(true);
                BitmapFilter filter = builder.build();

                Bitmap bitmap = BitmapFactory.decodeResource(SkinDIYAnimationFragment.this.context.getResources(), R.drawable.ic_skin_diy_loadding);
                bitmap = filter.process(bitmap);

                Resources resources = SkinDIYAnimationFragment.this.context.getResources();
                placeholder = new BitmapDrawable(resources, bitmap);
            }

            // Picks one of three layouts per row, and resets every view property the other
            // branches touch, because grid rows are recycled between items.
            protected void bindItem(AdapterHelper helper, SkinDIYData.SkinDIYItem item, final int position) {
                AutoLayoutResolver.applyAdaptive(helper.getConvertView(), false);

                // A positive sortIndex marks a locally drawn entry that uses its own
                // previewDrawable and defaultDrawable instead of a network icon.
                if (item.sortIndex > 0) {
                    helper.setBackground(R.id.iv_skin_diy_bg, item.previewDrawable);
                    helper.setImageDrawable(R.id.iv_skin_diy_bg, item.defaultDrawable);
                    helper.setVisible(R.id.iv_skin_diy_new, false);
                    // Clearing the tag makes any Glide target still pending from an earlier bind
                    // of this view fail its equals check, so the late result is dropped.
                    helper.setTag(R.id.iv_skin_diy_bg, null);

                    DonutProgress progressBar = (DonutProgress) helper.getView(R.id.pb_loadding);
                    progressBar.setVisibility(View.GONE);

                } else {
                    helper.setBackground(R.id.iv_skin_diy_bg, null);
                    final ImageView imageView = (ImageView) helper.getView(R.id.iv_skin_diy_bg);

                    // An itemId of 0 also shows the local defaultDrawable with no ring, no badge
                    // and no pressed state.
                    if (item.itemId == 0) {
                        helper.setImageDrawable(R.id.iv_skin_diy_bg, item.defaultDrawable);
                        helper.setVisible(R.id.iv_skin_diy_new, false);
                        helper.setTag(R.id.iv_skin_diy_bg, null);

                        DonutProgress progressBar = (DonutProgress) helper.getView(R.id.pb_loadding);
                        imageView.setPressed(false);
                        progressBar.setVisibility(View.GONE);

                    } else {
                        // Use the default placeholder image to get things started
                        imageView.setImageDrawable(placeholder);

                        // Target that only applies its result while the view is still tagged with it
                        final CustomTarget<Bitmap> glideTarget = new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                // When this row is rebound to another item, the new target
                                // replaces the tag, so a result arriving for the old item is
                                // ignored here.
                                if (this.equals((CustomTarget<?>) imageView.getTag())) {
                                    Drawable shape = createBackground(resource);
                                    imageView.setImageDrawable(shape);
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable errorDrawable) {
                                if (this.equals((CustomTarget<?>) imageView.getTag())) {
                                    imageView.setImageDrawable(errorDrawable);
                                }
                            }
                        };

                        // The tag is set before the load starts, so this target's own check
                        // already passes when its result is delivered.
                        imageView.setTag(glideTarget);

                        BorderTransformation borderTransformation = new BorderTransformation(1.0F, 0x1a000000);

                        com.bumptech.glide.Glide.with(SkinDIYAnimationFragment.this.context).asBitmap().load(item.iconUrl)
                                .placeholder(placeholder)
                                .error(placeholder)
                                .transform(borderTransformation)
                                .into(glideTarget);

                        DonutProgress progressBar = (DonutProgress) helper.getView(R.id.pb_loadding);
                        // supportsThreeD marks the row currently downloading; itemLevel is the 0
                        // to 100 percentage written by updateProgress.
                        if (item.supportsThreeD) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(item.itemLevel);

                            imageView.setPressed(true);
                        } else {
                            imageView.setPressed(false);
                            progressBar.setVisibility(View.GONE);
                        }
                        // The "new" badge shows only for remote items, according to
                        // isInFlagPeriod.
                        helper.setVisible(R.id.iv_skin_diy_new, item.isInFlagPeriod());
                    }
                }
                // The check mark follows enabled in all three branches, so moving enabled between
                // items and notifying the adapter moves the mark.
                helper.setVisible(R.id.iv_skin_diy_checked, item.enabled);
            }

            // Wraps the loaded bitmap, stacks a rounded overlay sized resIdLarge above it in a
            // LayerDrawable, and passes the plain and layered drawables to
            // DrawableFactory.createPressedSelector.
            final Drawable createBackground(Bitmap resource) {
                final Resources res = SkinDIYAnimationFragment.this.context.getResources();
                final BitmapDrawable imageDrawable = new BitmapDrawable(res, resource);

                GradientDrawable pressedDrawable = new GradientDrawable();
                pressedDrawable.setCornerRadius(cornerRadius);
                pressedDrawable.setColor(0x40000000);
                pressedDrawable.setSize(resIdLarge, resIdLarge);

                Drawable[] layers = new Drawable[2];
                layers[0] = imageDrawable;
                layers[1] = pressedDrawable;
                LayerDrawable normalDrawable = new LayerDrawable(layers);

                return DrawableFactory.createPressedSelector(imageDrawable, normalDrawable);
            }
        };

        gridView.setAdapter(adapter);

        // These two drawables belong only to the built-in default entry: an inset rounded border
        // and the default animation icon with its overlay.
        Drawable selectedDrawable = createBorderDrawable(0x1a000000, resId, cornerRadius, insetWidth);
        Drawable defaultDrawable = createIconDrawable(R.drawable.ic_diy_animation_default, resIdLarge, cornerRadius, 0x26987afb);

        List<SkinDIYData.SkinDIYItem> items = new ArrayList<>();

        // Added first, so the default entry sits at position 0, and starts enabled, so it is
        // checked until another item is applied.
        SkinDIYData.SkinDIYItem defaultItem = new SkinDIYData.SkinDIYItem(selectedDrawable, defaultDrawable,1);
        defaultItem.enabled = true;

        items.add(defaultItem);

        List<SkinDIYData.SkinDIYItem> diyItems = dataManager.getAnimationItems();
        // When the data manager has no animation items, the grid shows only the default entry.
        if (CollectionUtils.isNotEmpty(diyItems)) {
            items.addAll(diyItems);
        }

        adapter.replaceAll(items);

        gridView.setOnItemClickListener(this);
    }

    /**
     * Same layering as createBackground, but the icon comes from a drawable resource and the
     * overlay color is supplied by the caller.
     */
    private Drawable createIconDrawable(int icon_color_key_default, int size, int cornerRadius, int solidColor) {
        Context context = getActivity();
        Drawable imageDrawable = ContextCompat.getDrawable(context, icon_color_key_default);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setColor(solidColor);
        pressedDrawable.setSize(size, size);

        Drawable[] layers = new Drawable[2];
        layers[0] = imageDrawable;
        layers[1] = pressedDrawable;
        LayerDrawable normalDrawable = new LayerDrawable(layers);

        return DrawableFactory.createPressedSelector(imageDrawable, normalDrawable);
    }

    /**
     * A filled rounded rectangle with a 2px stroke, wrapped in an InsetDrawable that adds
     * insetWidth of empty space on every side.
     */
    private Drawable createBorderDrawable(int strokeColor, int size, int cornerRadius, int insetWidth) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(0xffccd0d7);
        border.setStroke(2, strokeColor);
        border.setCornerRadius(cornerRadius);
        border.setShape(GradientDrawable.RECTANGLE);
        border.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        border.setSize(size, size);

        return new InsetDrawable(border, insetWidth);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SkinDIYData.SkinDIYItem item = (SkinDIYData.SkinDIYItem) adapterView.getAdapter().getItem(position);
        if (item != null) {
            if (item.enabled) return;

            if (category == 1) {
                ThemeStatistics.getInstance().recordDiyAnimShow(String.valueOf(item.itemId), item.itemName);
            } else {
                ThemeStatistics.getInstance().recordColorAnimShow(String.valueOf(item.itemId), item.itemName);
            }

            if (item.itemId != 0) {
                downloadKeyAnim(getActivity(), item, position);
            } else if (!keyAnimLoading) {
                // The loading flag is raised around the reset and selection, so the host sees a
                // busy state for the whole switch back to the default animation.
                listener.setIsKeyAnimLoadding(true);
                if (listener != null) {
                    listener.resetKeyAnim();
                }
                selectItem(position,item);
                listener.setIsKeyAnimLoadding(false);
            }
        }
    }

    /**
     * Reuses a zip already on disk when it is current; otherwise it downloads one. Both paths pass
     * (zip path, extraction result) to listener.setKeyAnimInfo.
     */
    private void downloadKeyAnim(Context context, final SkinDIYData.SkinDIYItem item, final int position) {
        // A load already in progress makes this a no-op, so a tap during a download is dropped
        // rather than queued.
        if (keyAnimLoading) {
            return;
        }

        listener.setIsKeyAnimLoadding(true);

        String itemUrl = item.zipUrl;
        // Type 4 selects the animation directory in SkinLoader, and the archive is named after the
        // item: for itemId 37 it is dir/37.zip, the same path the download writes to.
        final String dir = SkinLoader.getSkinDirectory(context, 4, item.itemId);
        String skinFile = dir + File.separator + item.itemId + ".zip";

        File file = new File(skinFile);
        long downloadVersion = SkinDiyDataManager.getInstance(SkinDIYAnimationFragment.this.context).getDownloadVersion(item.itemId, 0);
        // The cached zip is used only when it is over 1024 bytes and the saved version, 0 if none
        // was saved, is at least item.version; a saved 3 against an item version of 4 downloads
        // again.
        if (file.exists() && file.length() > 1024 && downloadVersion >= item.version) {
            new HttpAsyncTask<String, Integer, Pair<String,String>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    keyAnimLoading = true;
                }

                @Override
                protected void onPostExecute(Pair<String,String> s) {
                    // s pairs the zip path with the string from extractSkinAndFindIni; the item is
                    // selected even if s is null.
                    super.onPostExecute(s);
                    if (listener != null && s != null) {
                        listener.setKeyAnimInfo(item.itemId, s.first, s.second);
                    }
                    keyAnimLoading = false;

                    selectItem(position, item);
                    listener.setIsKeyAnimLoadding(false);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    keyAnimLoading = false;
                    listener.setIsKeyAnimLoadding(false);
                }

                @Override
                protected Pair<String,String> doInBackground(String... params) {
                    String path = params[0];
                    String result = SkinLoader.extractSkinAndFindIni(dir, path, 4);
                    return Pair.create(path, result);
                }
            }.execute(skinFile);

        } else {
            // The request is tagged with the zip URL, is not retried, and sends a no-cache header.
            Request<FileEntity> request = new Request<>(this.context, itemUrl);
            request.addHeader("Cache-Control", "no-cache");
            request.setTag(itemUrl);
            request.setRetryEnabled(false);
            request.setFromCache(true);

            FileResponseHandler handler = new FileResponseHandler() {
                @Override
                public void onResult(FileEntity o) {
                    FileEntity entity = (FileEntity) o;
                    onDownloaded(entity);
                }

                @Override
                public FileEntity parseResult(FileEntity data) throws AppException {
                    FileEntity entity = (FileEntity) data;
                    return prepareEntity(entity);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    keyAnimLoading = true;
                    markDownloading(item);
                }

                // Extracts the downloaded file into dir and stores the pair (downloaded file,
                // extraction result) in the entity's header for onDownloaded.
                public FileEntity prepareEntity(FileEntity fileEntity) throws AppException {
                    String path = SkinLoader.extractSkinAndFindIni(dir, fileEntity.data, 4);
                    fileEntity.header = Pair.create(fileEntity.data, path);
                    return (FileEntity) super.parseResult(fileEntity);
                }

                @Override
                public void onProgress(int handle, int current, int total) {
                    super.onProgress(handle, current, total);
                    // Multiplying by 100L keeps the product in long arithmetic, so large byte
                    // counts do not overflow int; 512 of 2048 bytes gives 25.
                    int progress = (int) (current * 100L / total);
                    updateProgress(progress);
                }


                // The download version is saved only when extraction produced a header, so the
                // next tap on this item can take the cached branch. markDownloaded sets the check
                // mark directly instead of calling selectItem.
                public void onDownloaded(FileEntity entity) {
                    if (listener != null && entity.header != null) {
                        Pair<String,String> pair = (Pair<String, String>) entity.header;
                        listener.setKeyAnimInfo(item.itemId, pair.first, pair.second);
                        SkinDiyDataManager.getInstance(SkinDIYAnimationFragment.this.context).saveDownloadVersion(item.itemId, 4, item.version);
                    }
                    keyAnimLoading = false;
                    markDownloaded(item);
                    listener.setIsKeyAnimLoadding(false);
                }

                @Override
                public void onError(AppException e) {
                    keyAnimLoading = false;
                    // Clears the progress ring but keeps the current selection, so the failed
                    // item can be tapped again.
                    for (SkinDIYData.SkinDIYItem skinDIYItem : adapter.getData()) {
                        skinDIYItem.supportsThreeD = false;
                        skinDIYItem.itemLevel = 0;
                    }
                    adapter.notifyDataSetChanged();
                    listener.setIsKeyAnimLoadding(false);
                }
            };

            // This matches skinFile above, which is how the cache check finds a finished download.
            handler.setDownloadPath(dir + File.separator + item.itemId + ".zip");
            request.setCallback(handler);
            RequestManager.getInstance().addRequest(request);
        }
    }

    /**
     * Only the downloading item shows a ring, starting from 0; rings on every other row are
     * hidden.
     */
    private void markDownloading(SkinDIYData.SkinDIYItem item) {
        for (SkinDIYData.SkinDIYItem skinDIYItem : adapter.getData()) {
            if (item.itemId == skinDIYItem.itemId) {
                skinDIYItem.supportsThreeD = true;

                skinDIYItem.itemLevel = 0;
            } else {
                skinDIYItem.supportsThreeD = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides every ring and moves the check mark to the item with the same itemId.
     */
    private void markDownloaded(SkinDIYData.SkinDIYItem item) {
        for (SkinDIYData.SkinDIYItem skinDIYItem : adapter.getData()) {
            skinDIYItem.supportsThreeD = false;
            if (item.itemId == skinDIYItem.itemId) {
                skinDIYItem.itemLevel = 0;
                skinDIYItem.enabled = true;
            } else {
                skinDIYItem.enabled = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the percentage to the row showing a ring and resets itemLevel on all others.
     */
    private void updateProgress(int progress) {
        for (SkinDIYData.SkinDIYItem skinDIYItem : adapter.getData()) {
            if (skinDIYItem.supportsThreeD) {
                skinDIYItem.itemLevel = progress;
            } else {
                skinDIYItem.itemLevel = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Enables only the row at position, so position must index adapter.getData(). Selecting the
     * default item (itemId 0) also clears every ring and progress value.
     */
    private void selectItem(int position, SkinDIYData.SkinDIYItem item) {
        if (item != null) {
            int i = 0;
            for (SkinDIYData.SkinDIYItem skinDIYItem : adapter.getData()) {
                if (item.itemId == 0) {
                    skinDIYItem.supportsThreeD = false;
                    skinDIYItem.itemLevel = 0;
                }

                skinDIYItem.enabled = i == position;
                i++;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Required by CheckableView; the check state is tracked per item through enabled instead, so
     * this setter has no effect.
     */
    @Override
    public void setChecked(boolean checked) {

    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
