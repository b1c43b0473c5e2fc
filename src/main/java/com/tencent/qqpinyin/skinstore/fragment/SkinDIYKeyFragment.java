/*
 * Shows the keyboard key styles of the skin DIY screen as a six-column grid and applies the style
 * the user taps. onActivityCreated sizes everything, builds the adapter and asks the host activity
 * for its main colours. onColorReady then builds the item list, adds a default key drawn in those
 * colours, and hands the list to the adapter. A tap either resets to the default key or, for a
 * downloadable style, fetches its zip or reuses a current local copy, extracts it, and passes the
 * zip and ini paths to the host. Download state lives in each item's supportsThreeD and itemLevel
 * fields, which convert reads to show a pressed key and a progress ring.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.bitmap.BitmapFilter;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;
import com.tencent.qqpinyin.skinstore.database.SkinDiyDataManager;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.CheckableView;
import com.tencent.qqpinyin.skinstore.fragment.callback.SkinDiyView;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.keyboard.SkinLoader;
import com.tencent.qqpinyin.skinstore.view.ImageOptionsBuilder;
import com.tencent.qqpinyin.skinstore.widge.DonutProgress;
import com.tencent.qqpinyin.skinstore.widge.GridSpacingDecoration;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ColorCallback so the host can deliver its colours, and CheckableView so that checking
 * this page through setChecked fetches those colours again.
 */
public class SkinDIYKeyFragment extends BaseFragment implements View.OnClickListener, SkinDIYActivity.ColorCallback, CheckableView {

    /**
     * The attaching activity, cast in onAttach; an activity that does not implement SkinDiyView
     * makes that cast throw.
     */
    private SkinDiyView host;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private BaseRecyclerAdapter<SkinDIYData.SkinDIYItem> adapter;
    /**
     * Pixel sizes scaled by AutoLayoutResolver in onActivityCreated; gap is the inset around each
     * default key face.
     */
    int cornerRadius;
    int keySize;
    int iconSize;
    int gap;
    /**
     * Latest colours from the host. onColorReady sets them before it gives the adapter any data,
     * so convert can always draw the default key background from them.
     */
    SkinDIYActivity.GradientInfo mainColors;
    Context appContext;
    private GradientDrawable bgDrawable;

    /**
     * Adapter position of the last tapped key, or -1 when nothing has been tapped; onColorReady
     * re-enables this position and a failed download moves it back to the enabled cell.
     */
    private int selectedIndex = -1;

    /**
     * Set only while the HttpAsyncTask branch of loadKeyStyle extracts a local zip; loadKeyStyle
     * returns at once while it is true.
     */
    private boolean downloading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = (SkinDiyView) activity;
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_skin_diy_key, container, false);
        AutoLayoutResolver.applyAdaptive(rootView, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) $(view, R.id.rv_skin_diy_key);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Sizes are given in design units and scaled against the screen height.
        this.cornerRadius = AutoLayoutResolver.scaleHeight(60.0F);
        this.keySize = AutoLayoutResolver.scaleHeight(108.0F);
        this.iconSize = AutoLayoutResolver.scaleHeight(100.0F);
        this.gap = AutoLayoutResolver.scaleHeight(4.0F);
        bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(cornerRadius);
        bgDrawable.setColor(Color.argb(64, 0, 0, 0));
        bgDrawable.setSize(keySize, keySize);
        // Six columns; the span lookup below lets rows other than style cells fill a whole row.
        this.layoutManager = new GridLayoutManager(activity, 6, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Draws two item kinds: kind 1 is a title row whose text comes from itemExtra, and every
        // other kind is a key style cell.
        this.adapter = new BaseRecyclerAdapter<SkinDIYData.SkinDIYItem>() {

            private Drawable placeholder;

            @Override
            protected void init() {
                super.init();
                ImageOptionsBuilder builder = new ImageOptionsBuilder();
                builder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                builder.setStrokeColor(Color.argb(26, 0, 0, 0));
                builder.setStrokeWidth(1.0F);
                builder.setCornerRadius((float) cornerRadius);
                builder.setRounded(true);
                BitmapFilter filter = builder.build();
                Resources resources = appContext.getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_skin_diy_loadding);
                placeholder = new BitmapDrawable(appContext.getResources(), filter.process(bitmap));
            }

            // Wraps a loaded icon in a selector. The plain bitmap is passed first and a layer with
            // a rounded 25% black square on top is passed second, the same order the publish
            // dialog uses for its normal and pressed backgrounds, so a pressed key looks darker.
            private Drawable decorateBitmap(Bitmap bitmap) {
                BitmapDrawable background = new BitmapDrawable(appContext.getResources(), bitmap);

                GradientDrawable fgDrawable = new GradientDrawable();
                fgDrawable.setCornerRadius(cornerRadius);
                fgDrawable.setColor(Color.argb(64, 0, 0, 0));
                fgDrawable.setSize(iconSize, iconSize);
                Drawable[] icon = new Drawable[]{background, fgDrawable};

                Drawable normalIcon = new LayerDrawable(icon);
                return DrawableFactory.createPressedSelector(background, normalIcon);
            }

            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder, SkinDIYData.SkinDIYItem item, int position) {
                final View itemView = holder.getItemView();
                AutoLayoutResolver.applyAdaptive(itemView, false);
                switch (item.itemKind) {
                    case 1: {
                        holder.setText(R.id.tv_skin_diy_key_title, item.itemExtra);
                        break;
                    }
                    default: {
                        final ImageView view = (ImageView) holder.findView(R.id.iv_skin_diy_key);
                        // Items with a non-zero sortIndex already carry their own background and
                        // icon, so nothing is loaded for them.
                        if (item.sortIndex != 0) {
                            DeprecatedViewHelper.setBackground(view, item.previewDrawable);
                            view.setTag(null);
                            view.setImageDrawable(item.defaultDrawable);
                            DonutProgress loading = (DonutProgress) holder.findView(R.id.pb_loadding);
                            view.setPressed(false);
                            loading.setVisibility(View.GONE);
                        } else {
                            // Rounded square in the host's colours behind the icon; it needs
                            // mainColors, which is set before any data reaches the adapter.
                            DeprecatedViewHelper.setBackground(view, buildKeyDrawable(mainColors, keySize, cornerRadius, gap));
                            // The target is stored in the view's untagged slot. A rebind stores a
                            // new target, so a bitmap that arrives late for the old item fails the
                            // equality check in onResourceReady and is dropped.
                            final CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    if (this.equals((Target) view.getTag())) {
                                        Drawable d = decorateBitmap(bitmap);
                                        view.setImageDrawable(d);
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable drawable) {
                                    view.setImageDrawable(drawable);
                                }

                            };
                            view.setTag(target);
                            Glide.with(appContext).asBitmap().load(item.iconUrl)
                                    .placeholder(placeholder).error(placeholder).transform(new CircleCrop())
                                    .into(target);
                            DonutProgress loading = (DonutProgress) holder.findView(R.id.pb_loadding);
                            // While downloading, the key is held pressed and the progress ring
                            // shows item.itemLevel (0–100). Otherwise the ring is hidden.
                            if (item.supportsThreeD) {
                                view.setPressed(true);
                                loading.setVisibility(View.VISIBLE);
                                loading.setProgress(item.itemLevel);
                            } else {
                                view.setPressed(false);
                                loading.setVisibility(View.GONE);
                            }
                        }

                        // Item and position go into keyed tags, which leave the Glide target in
                        // the untagged slot unchanged; onClick reads both back.
                        holder.setVisible(R.id.iv_skin_diy_new, item.isInFlagPeriod());
                        view.setTag(R.id.iv_skin_diy_checked, item);
                        view.setTag(R.id.iv_skin_diy_key, position);
                        holder.setOnClickListener(R.id.iv_skin_diy_key, SkinDIYKeyFragment.this);
                        // The check mark follows enabled, which selectItem, markItemSelected and
                        // onColorReady keep up to date.
                        holder.setVisible(R.id.iv_skin_diy_checked, item.enabled);
                        break;
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                SkinDIYData.SkinDIYItem item = getItem(position);
                return item.itemKind;
            }

            @Override
            public int getLayoutId(int position) {
                return position==1
                        ?R.layout.item_skin_diy_key_title
                        :R.layout.item_skin_diy_key_style;
            }
        };
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                if (viewType == 0) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        // A separate, larger gap for the spacing between grid cells; this local shadows the field
        // used as the key inset.
        int gap = AutoLayoutResolver.scaleHeight(8.0F);
        GridSpacingDecoration decoration = GridSpacingDecoration.builder()
                .setHorizontalSpacing(gap)
                .setVerticalSpacing(gap)
                .setIncludeEdge(false)
                .build();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // Leads to onColorReady, which fills the adapter; the grid stays empty until that data
        // arrives.
        host.getMainColor(this);
    }

    /**
     * Builds the default key face. It is a linear gradient in info.orientation when info.colors is
     * set, otherwise a solid info.solidColor, drawn as a size×size rounded rectangle with a 1px
     * stroke at about 10% black. The face is inset by gap on every side, so a view 108 units wide
     * draws a face of 100 units when gap is 4. info must not be null.
     */
    final Drawable buildKeyDrawable(SkinDIYActivity.GradientInfo info, int size, int cornerRadius, int gap) {
        GradientDrawable bgDrawable;
        if (info.colors != null) {
            bgDrawable = new GradientDrawable(info.orientation, info.colors);
            bgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        } else {
            bgDrawable = new GradientDrawable();
            bgDrawable.setColor(info.solidColor);
        }
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(cornerRadius);
        bgDrawable.setSize(size, size);
        bgDrawable.setStroke(1, Color.argb(26, 0, 0, 0));
        return new InsetDrawable(bgDrawable, gap);
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        host.getMainColor(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_skin_diy_key: {
                // Reads back the item and position that convert stored on the view.
                SkinDIYData.SkinDIYItem item = (SkinDIYData.SkinDIYItem) v.getTag(R.id.iv_skin_diy_checked);
                int position = (int) v.getTag(R.id.iv_skin_diy_key);
                // Recorded before the enabled check, so tapping the current key still updates it;
                // onError moves it back if the download fails.
                selectedIndex = position;
                if (item.enabled) return;

                ThemeStatistics.getInstance().recordDiyKeyShow(String.valueOf(item.itemId), item.itemName);

                // A non-zero itemId is a downloadable style. itemId 0 only resets the host's key
                // and selects the cell without loading anything.
                if (item.itemId != 0) {
                    loadKeyStyle(getActivity(), item, position);
                } else {
                    host.setIsKeyLoadding(true);
                    if (host != null) {
                        host.resetKey();
                    }
                    selectItem(item, position);
                    host.setIsKeyLoadding(false);
                }
                break;
            }
        }
    }

    /**
     * Acts only on style cells (kind 0). Every cell is disabled except the one at position; for
     * example, position 2 in a list of 5 leaves only index 2 enabled. Selecting itemId 0 also
     * clears every cell's download flag and progress.
     */
    private void selectItem(SkinDIYData.SkinDIYItem item, int position) {
        if (item == null) return;
        if (item.itemKind == 0) {
            int n = 0;
            for (SkinDIYData.SkinDIYItem style : adapter.getData()) {
                if (item.itemId == 0) {
                    style.supportsThreeD = false;
                    style.itemLevel = 0;
                }
                style.enabled = n == position;
                n++;
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadKeyStyle(final Context context, final SkinDIYData.SkinDIYItem item, final int position) {
        if (downloading) return;
        host.setIsKeyLoadding(true);
        String url = item.zipUrl;
        // The zip lives at <skin dir>/<itemId>.zip, the same path the download handler writes to
        // below, so a later tap can reuse it.
        final String skinDir = SkinLoader.getSkinDirectory(context, 1, item.itemId);
        final String skinZip = skinDir + File.separator + item.itemId + ".zip";
        final File target = new File(skinZip);
        long version = SkinDiyDataManager.getInstance(appContext).getDownloadVersion(item.itemId, 1);
        // Downloads when the zip is missing, is 1024 bytes or smaller, or the stored download
        // version is older than the item's. For example, stored version 3 and item.version 4 force
        // a fresh download even though the file exists.
        if (!target.exists() || target.length() <= 1024 || version < item.version) {
            Request req = new Request<>(appContext, url);
            // no cache
            req.addHeader("Cache-Control", "no-cache");
            req.setTag(url);
            req.setRetryEnabled(false);
            req.setFromCache(true);
            FileResponseHandler callback = new FileResponseHandler() {

                @Override
                public void onResult(FileEntity result) {
                    onDownloaded((FileEntity) result);
                }

                @Override
                public FileEntity parseResult(FileEntity result) throws AppException {
                    return prepareEntity((FileEntity) result);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Flags only this item as downloading, with progress 0, so its cell shows a
                    // pressed key and an empty ring.
                    markItemDownloading(item);
                }

                // Extracts the downloaded zip (result.data) into skinDir and finds its ini file,
                // then stores the zip and ini paths as a pair in unzipResult for onDownloaded.
                public FileEntity prepareEntity(FileEntity result) throws AppException {
                    String keyIni = SkinLoader.extractSkinAndFindIni(skinDir, result.data, 1);
                    result.unzipResult = Pair.create(result.data, keyIni);
                    return (FileEntity) super.parseResult(result);
                }

                @Override
                public void onProgress(int key, int current, int total) {
                    super.onProgress(key, current, total);
                    // Multiplies as a long, so large byte counts cannot overflow an int before the
                    // division; for example, 512 of 2048 bytes gives 25.
                    int progress = (int) (current * 100L / total);
                    updateDownloadProgress(progress);
                }

                // Hands the zip and ini paths to the host and saves item.version, so the next tap
                // finds a current local zip and skips the download. end is true for names that
                // start with 按键. The cell is selected and the host's loading flag is cleared even
                // when unzipResult is null.
                public void onDownloaded(FileEntity result) {
                    if (host != null && result.unzipResult != null) {
                        boolean end = isKeyStyle(item.itemName);
                        host.setKeyInfo(item.itemId, result.unzipResult.first, result.unzipResult.second, end);
                        SkinDiyDataManager.getInstance(appContext).saveDownloadVersion(item.itemId, 1, item.version);
                    }
                    markItemSelected(item);
                    host.setIsKeyLoadding(false);
                }

                @Override
                public void onError(AppException e) {
                    int n = 0;
                    for (SkinDIYData.SkinDIYItem style : adapter.getData()) {
                        style.supportsThreeD = false;
                        style.itemLevel = 0;
                        if (style.enabled) {
                            selectedIndex = n;
                        }
                        n++;
                    }
                    adapter.notifyDataSetChanged();
                    host.setIsKeyLoadding(false);
                }

            };
            // Same path as skinZip, which the existence and size check above inspects.
            callback.setDownloadPath(skinDir + File.separator + item.itemId + ".zip");
            req.setCallback(callback);
            RequestManager.getInstance().addRequest(req);
        } else {
            // The local zip is current, so it is only extracted, off the main thread; the
            // downloading flag blocks other loads until onPostExecute.
            new HttpAsyncTask<String, Integer, Pair<String, String>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    downloading = true;
                }

                @Override
                protected Pair<String, String> doInBackground(String... params) {
                    String zip = params[0];
                    return Pair.create(zip,
                            SkinLoader.extractSkinAndFindIni(skinDir, zip, 1));
                }

                @Override
                protected void onPostExecute(Pair<String, String> result) {
                    super.onPostExecute(result);
                    // A null result skips the host update, but the item is still selected and the
                    // loading flag cleared.
                    if (host != null && result != null) {
                        boolean end = isKeyStyle(item.itemName);
                        host.setKeyInfo(item.itemId, result.first, result.second, end);
                    }
                    downloading = false;
                    selectItem(item, position);
                    host.setIsKeyLoadding(false);
                }

            }.execute(skinZip);
        }
    }

    @Override
    public void onColorReady(SkinDIYActivity.GradientInfo info) {
        mainColors = info;
        if (adapter != null) {
            SkinDiyDataManager dataManager = SkinDiyDataManager.getInstance(appContext);
            List<SkinDIYData.SkinDIYItem> data = dataManager.getKeyItems();
            if (CollectionUtils.isNotEmpty(data)) {
                final Drawable normalIcon = buildKeyDrawable(info, keySize, cornerRadius, gap);
                Drawable normalIconWithTheme = buildResourceDrawable(R.drawable.ic_skin_diy_key_default, iconSize, cornerRadius);
                SkinDIYData.SkinDIYItem item = new SkinDIYData.SkinDIYItem(normalIcon, normalIconWithTheme, 1);
                item.itemExtra = "按键0";
                item.enabled = selectedIndex == -1;
                data.add(1, item);
                int size = CollectionUtils.size(data);
                // Re-enables the tapped position only when it is inside the list. For example,
                // selectedIndex 3 with 8 items after the insert enables data.get(3), while
                // selectedIndex 9 would be ignored.
                if (selectedIndex != -1 && selectedIndex < size) {
                    SkinDIYData.SkinDIYItem checked = data.get(selectedIndex);
                    checked.enabled = true;
                }
            } else {
                data = new ArrayList<>();
                SkinDIYData.SkinDIYItem item = new SkinDIYData.SkinDIYItem();
                item.itemKind = 1;
                item.itemExtra = "基础按钮";
                data.add(item);
                Drawable normalIcon = buildKeyDrawable(info, keySize, cornerRadius, gap);
                Drawable normalIconWithTheme = buildResourceDrawable(R.drawable.ic_skin_diy_key_default, iconSize, cornerRadius);
                SkinDIYData.SkinDIYItem styleItem = new SkinDIYData.SkinDIYItem(normalIcon, normalIconWithTheme, 1);
                styleItem.itemExtra = "按键0";
                styleItem.enabled = true;
                data.add(styleItem);
            }
            adapter.setData(data);
        }
    }

    /**
     * Same selector shape as decorateBitmap, but built around a drawable resource: the plain
     * resource first, then the resource with a rounded 25% black square of size×size laid on top.
     */
    private Drawable buildResourceDrawable(int res, int size, int cornerRadius) {
        Drawable fgDrawable = ContextCompat.getDrawable(appContext, res);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(cornerRadius);
        bgDrawable.setColor(Color.argb(64, 0, 0, 0));
        bgDrawable.setSize(size, size);
        Drawable[] icon = new Drawable[]{fgDrawable, bgDrawable};
        Drawable normalIcon = new LayerDrawable(icon);
        return DrawableFactory.createPressedSelector(fgDrawable, normalIcon);
    }

    /**
     * Matches by itemId, so every cell sharing the id is flagged. Progress restarts at 0 only for
     * flagged cells; the others keep theirs until updateDownloadProgress zeroes them.
     */
    private void markItemDownloading(SkinDIYData.SkinDIYItem item) {
        for (SkinDIYData.SkinDIYItem style : adapter.getData()) {
            if (item.itemId == style.itemId) {
                style.supportsThreeD = true;
                style.itemLevel = 0;
            } else {
                style.supportsThreeD = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends any download display and enables only the cells with the item's itemId, resetting their
     * progress.
     */
    private void markItemSelected(SkinDIYData.SkinDIYItem item) {
        for (SkinDIYData.SkinDIYItem style : adapter.getData()) {
            style.supportsThreeD = false;
            if (item.itemId == style.itemId) {
                style.itemLevel = 0;
                style.enabled = true;
            } else {
                style.enabled = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the progress (0–100) to the cell flagged as downloading and zeroes every other cell,
     * then redraws the whole list on each progress callback.
     */
    private void updateDownloadProgress(int progress) {
        for (SkinDIYData.SkinDIYItem style : adapter.getData()) {
            if (style.supportsThreeD) {
                style.itemLevel = progress;
            } else {
                style.itemLevel = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the end flag passed to host.setKeyInfo: true only for a non-empty name that starts with
     * 按键.
     */
    private boolean isKeyStyle(String styleName) {
        return !TextUtils.isEmpty(styleName) && styleName.startsWith("按键");
    }

}
