/*
 * Shows the keypress-sound choices of the skin DIY editor as a flow of tags and applies the chosen
 * sound through the host activity, which must implement SkinDiyView. onActivityCreated builds the
 * item list, which always includes a silent entry, plus an adapter that renders header,
 * downloadable and plain tags. Clicks on downloadable tags go through playSound, which either
 * unpacks an up-to-date cached zip in the background or downloads it while the tag shows progress.
 * The items' supportsThreeD flag marks the item being downloaded and itemLevel holds its
 * percentage; markDownloading, updateDownloadProgress, markDownloaded and the error path keep both
 * in step and refresh the adapter. A system-settings observer, registered once the views exist and
 * removed in onDestroy, shows a tip while the system stream volume is zero.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData.SkinDIYItem;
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
import com.tencent.qqpinyin.skinstore.widge.DonutProgress;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.recycler.FlowLayoutManager;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinDIYSoundFragment extends BaseFragment implements View.OnClickListener, CheckableView {

    private RecyclerView recyclerView;
    /**
     * Holds the items from buildSoundItems; the select and mark methods change those items in
     * place and then call notifyDataSetChanged.
     */
    private BaseRecyclerAdapter<SkinDIYItem> adapter;
    private List<SkinDIYItem> diyItems;

    private SkinDiyView callback;
    private Context appContext;
    /**
     * Set from the start of an unpack or download until it ends or fails; while it is set,
     * playSound drops new requests.
     */
    private boolean isDownloading;

    private LayoutInflater inflater;
    /**
     * The two fill colors, the stroke color and the tag radius are set in onActivityCreated and
     * feed the two drawables of each tag's state selector. itemRadius rounds the header color
     * swatch instead.
     */
    private int gradientStartColor;
    private int gradientEndColor;
    private int radius;
    private int strokeColor;
    private float itemRadius;

    /**
     * Read from the saved state or the arguments; 1 routes item clicks to the skin sound
     * statistic, and any other value routes them to the DIY one.
     */
    private int skinCategory;

    /**
     * One listener is shared by every tag; it recovers its item and position from the view tags
     * set in convert.
     */
    private View.OnClickListener itemClickListener;

    /** Close button of the mute tip */
    private ImageView closeButton;
    /** AudioManager used to read the system volume */
    private AudioManager audioManager;
    /** System volume monitor */
    private ContentObserver volumeObserver;
    /** Tip shown when the system volume is muted */
    private View tipsView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // SkinDiyView, so only such an activity can host this fragment.
        callback = ((SkinDiyView) activity);
        // The application context is used for resources, the audio service, the content resolver
        // and the download requests.
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority, and the arguments are read only on first creation;
        // onSaveInstanceState writes the value back so it survives recreation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (null != savedInstanceState) {
            skinCategory = savedInstanceState.getInt("skin_category", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("skin_category", skinCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin_diy_sound, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootView = $(view, R.id.fl_diy_sound_root);
        AutoLayoutResolver.applyAdaptive(rootView, false);
        recyclerView = (RecyclerView) $(view, R.id.tfl_skin_diy_sound);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        recyclerView.setLayoutManager(flowLayoutManager);

        tipsView = $(view, R.id.ll_diy_sound_tips);
        closeButton = (ImageView) $(view, R.id.iv_diy_sound_close);
        // Rounded background for the mute tip, with its corner radius scaled from 10 units.
        GradientDrawable background = DrawableFactory.createRoundedRect(0xF7464B54, (float) AutoLayoutResolver.scaleHeight(10f));
        DeprecatedViewHelper.setBackground(tipsView, background);
        Drawable closeDrawable = BitmapHelper.createStatefulDrawableFromResource(appContext, R.drawable.close_btn, Integer.MAX_VALUE, -1);
        closeButton.setImageDrawable(closeDrawable);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onViewCreated has found tipsView, because the first volume check sets its
        // visibility at once.
        registerVolumeObserver();
        diyItems = buildSoundItems();
        inflater = LayoutInflater.from(getContext());
        // Dimensions are scaled once here and shared by every bound tag.
        itemRadius = AutoLayoutResolver.scaleHeight(4f);
        radius = AutoLayoutResolver.scaleHeight(30f);
        strokeColor = 0x0D000000;
        gradientStartColor = 0x26969CA6;
        // The second selector color is derived by ColorBlendUtils from the base tint and a
        // translucent black, so the two drawables differ only in fill.
        gradientEndColor = ColorBlendUtils.compositeOver(0x26969CA6, 0x33000000);
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinDIYItem item = (SkinDIYItem) v.getTag();
                // Header views never get this listener. An item that is already enabled is the
                // current choice, so clicking it again does nothing.
                if (item != null && item.itemKind == 0) {
                    if (item.enabled) {
                        return;
                    }
                    // convert stored the position under the iv_skin_diy_key id, so it is the
                    // adapter index at bind time.
                    int position = (Integer) v.getTag(R.id.iv_skin_diy_key);
                    if (skinCategory == 1) {
                        ThemeStatistics.getInstance().recordSkinSoundShow(String.valueOf(item.itemId), item.itemName);
                    } else {
                        ThemeStatistics.getInstance().recordDiySoundShow(String.valueOf(item.itemId), item.itemName);
                    }
                    // sortIndex 0 marks a downloadable sound that goes through playSound. Other
                    // items, such as the silent entry with sortIndex 1, are selected at once after
                    // resetSound, with the loading flag raised around the change.
                    if (item.sortIndex == 0) {
                        playSound(getActivity(), item, position);
                    } else {
                        callback.setIsSoundLoadding(true);
                        callback.resetSound();
                        selectSoundItem(position);
                        callback.setIsSoundLoadding(false);
                    }
                }
            }
        };
        adapter = new BaseRecyclerAdapter<SkinDIYItem>() {
            // Maps items to three view types: itemKind 1 gives 0 (title header), sortIndex 0 gives
            // 1 (downloadable tag), anything else gives 2, and a null item falls back to 0.
            // Example: the silent entry has itemKind 0 and sortIndex 1, so it gets type 2.
            @Override
            public int getItemViewType(int position) {
                SkinDIYItem item = getItem(position);
                if (item != null) {
                    if (item.itemKind == 1) {
                        return 0;
                    }
                    if (item.sortIndex == 0) {
                        return 1;
                    }
                    return 2;
                }
                return 0;
            }

            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder, SkinDIYItem item, int position) {
                View itemView = holder.getItemView();
                AutoLayoutResolver.applyAdaptive(itemView, false);
                int type = getItemViewType(position);
                if (type == 0) {
                    // itemDetail must be a color string that Color.parseColor accepts, such as
                    // "#fe7e7e" in the fallback list, or binding throws.
                    GradientDrawable background = DrawableFactory.createRoundedRect(
                            Color.parseColor(item.itemDetail),
                            itemRadius);
                    DeprecatedViewHelper.setBackground(holder.findView(R.id.v_diy_sound_color), background);
                    TextView textView = (TextView) holder.findView(R.id.tv_diy_sound_title);
                    textView.setText(item.itemExtra);
                } else if (type == 1) {
                    TextView textView = (TextView) holder.findView(R.id.tv_skin_sound_tag);
                    textView.setText(item.itemName);
                    ImageView checked = (ImageView) holder.findView(R.id.iv_skin_diy_checked);
                    // The check mark follows enabled, which selectSoundItem and markDownloaded
                    // set.
                    checked.setVisibility(item.enabled ? View.VISIBLE : View.GONE);

                    Drawable selectorDrawable = DrawableFactory.createPressedSelectedCheckedSelector(
                            DrawableFactory.createRoundedRectWithStroke(gradientStartColor, radius, strokeColor, 1),
                            DrawableFactory.createRoundedRectWithStroke(gradientEndColor, radius, strokeColor, 1));
                    DeprecatedViewHelper.setBackground(textView, selectorDrawable);
                    // The item and its position are stored on the view so the shared
                    // itemClickListener can recover both.
                    textView.setTag(item);
                    textView.setTag(R.id.iv_skin_diy_key, position);
                    textView.setOnClickListener(itemClickListener);

                    DonutProgress progress = (DonutProgress) holder.findView(R.id.pb_loadding);
                    // Here supportsThreeD marks the item being downloaded: the tag is shown
                    // pressed and the donut shows itemLevel as a percentage. Otherwise the
                    // progress view is hidden.
                    if (item.supportsThreeD) {
                        textView.setPressed(true);
                        progress.setVisibility(View.VISIBLE);
                        progress.setProgress(item.itemLevel);
                    } else {
                        textView.setPressed(false);
                        progress.setVisibility(View.GONE);
                    }

                    ImageView flag = (ImageView) holder.findView(R.id.iv_skin_diy_new);
                    flag.setVisibility(item.isInFlagPeriod() ? View.VISIBLE : View.GONE);
                } else {
                    // Plain tags bind like downloadable ones but have no progress view or new
                    // flag.
                    TextView textView = (TextView) holder.findView(R.id.tv_skin_sound_tag);
                    textView.setText(item.itemName);
                    ImageView checked = (ImageView) holder.findView(R.id.iv_skin_diy_checked);
                    checked.setVisibility(item.enabled ? View.VISIBLE : View.GONE);

                    Drawable selectorDrawable = DrawableFactory.createPressedSelectedCheckedSelector(
                            DrawableFactory.createRoundedRectWithStroke(gradientStartColor, radius, strokeColor, 1),
                            DrawableFactory.createRoundedRectWithStroke(gradientEndColor, radius, strokeColor, 1));
                    DeprecatedViewHelper.setBackground(textView, selectorDrawable);
                    textView.setTag(item);
                    textView.setTag(R.id.iv_skin_diy_key, position);
                    textView.setOnClickListener(itemClickListener);
                }
            }

            @Override
            public int getLayoutId(int viewType) {
                // Layout per view type: 1 is the tag layout with progress, 2 the icon layout, and
                // 0 or any other value the title layout.
                return viewType == 1 ? R.layout.item_skin_sound_tag
                        : viewType == 2 ? R.layout.item_skin_sound_icon : R.layout.item_skin_sound_title;
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setData(diyItems);
    }

    /**
     * Enables the item at index selected and disables every other one, counting indexes in the
     * adapter's data order. Example: selecting index 2 in a list of four leaves only the third
     * item enabled. Index 0 also clears every download marker and progress value.
     */
    private void selectSoundItem(int selected) {
        int i = 0;
        for (SkinDIYItem item0 : adapter.getData()) {
            if (selected == 0) {
                item0.supportsThreeD = false;
                item0.itemLevel = 0;
            }
            item0.enabled = i == selected;
            i++;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads sound items from SkinDiyDataManager and inserts the silent entry at index 1, right
     * after the first item; the non-empty check guarantees that index exists. The silent entry
     * starts enabled, so it is the initial choice.
     */
    private List<SkinDIYItem> buildSoundItems() {
        List<SkinDIYItem> items = SkinDiyDataManager.getInstance(getActivity()).getSoundItems();
        if (CollectionUtils.isNotEmpty(items)) {
            SkinDIYItem item = new SkinDIYItem();
            item.itemName = appContext.getResources().getString(R.string.skin_diy_sound_silent);
            item.itemId = 0;
            item.sortIndex = 1;
            item.enabled = true;
            items.add(1, item);
        } else {
            // With no stored items a fallback is built: a header (itemKind 1) with a label and a
            // color, followed by the silent entry.
            items = new ArrayList<>();
            SkinDIYItem item = new SkinDIYItem();
            item.itemKind = 1;
            item.itemExtra = "可爱萌音";
            item.itemDetail = "#fe7e7e";
            items.add(item);
            SkinDIYItem item1 = new SkinDIYItem();
            item1.itemName = appContext.getResources().getString(R.string.skin_diy_sound_silent);
            item1.itemId = 0;
            item1.sortIndex = 1;
            item1.enabled = true;
            items.add(item1);
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_diy_sound_close:
                // This hides the tip only until the next volume change, when the observer sets its
                // visibility again.
                if (tipsView != null) {
                    tipsView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies a downloadable sound. A cached zip is reused only when it exists, is larger than
     * 1024 bytes and its saved download version is at least item.version; otherwise it is fetched
     * again. Example: a saved version of 3 and an item.version of 4 force a download even though
     * the file is present.
     */
    private void playSound(Context context, final SkinDIYItem item, final int position) {
        // Only one unpack or download runs at a time; a click during one is dropped before the
        // loading flag is raised.
        if (isDownloading) {
            return;
        }
        callback.setIsSoundLoadding(true);

        final String zipUrl = item.zipUrl;
        // The zip path is the category-3 skin directory for this item plus itemId.zip, the same
        // path the download writes to below.
        final String dir = SkinLoader.getSkinDirectory(context, 3, item.itemId);
        final String zipFilePath = dir + File.separator + item.itemId + ".zip";

        File zipFile = new File(zipFilePath);
        long version = SkinDiyDataManager.getInstance(appContext).getDownloadVersion(item.itemId, 3);
        if (zipFile.exists() && zipFile.length() > 1024 && version >= item.version) {
            new HttpAsyncTask<String, Integer, Pair<String, String>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Set on the UI thread before the background work starts.
                    isDownloading = true;
                }

                @Override
                protected Pair<String, String> doInBackground(String... params) {
                    final String zipPath = params[0];
                    // Unpacking runs off the UI thread; the pair carries the zip path and the ini
                    // file found in it.
                    String iniFile = SkinLoader.extractSkinAndFindIni(dir, zipPath, 3);
                    return Pair.create(zipPath, iniFile);
                }

                @Override
                protected void onPostExecute(Pair<String, String> result) {
                    super.onPostExecute(result);
                    // Sound info is passed only when a result exists, but the item is selected and
                    // the loading flag cleared either way.
                    if (callback != null && result != null) {
                        callback.setSoundInfo(item.itemId, result.first, result.second);
                    }
                    isDownloading = false;
                    selectSoundItem(position);
                    callback.setIsSoundLoadding(false);
                }
            }.execute(zipFilePath);
        } else {
            Request request0 = new Request<>(appContext, zipUrl);
            request0.addHeader("Cache-Control", "no-cache");
            request0.setTag(zipUrl);
            request0.setRetryEnabled(false);
            request0.setFromCache(true);
            FileResponseHandler responseHandler = new FileResponseHandler() {
                @Override
                public void onResult(FileEntity result) {
                    onDownloadSuccess((FileEntity) result);
                }

                @Override
                public FileEntity parseResult(FileEntity result) throws AppException {
                    return parseEntity((FileEntity) result);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    markDownloading(item);
                }

                /** Unpacks the downloaded zip and stores the zip and ini paths on the entity */
                public FileEntity parseEntity(FileEntity entity) throws AppException {
                    String iniFile = SkinLoader.extractSkinAndFindIni(dir, entity.data, 3);
                    entity.header = Pair.create(entity.data, iniFile);
                    return (FileEntity) super.parseResult(entity);
                }

                @Override
                public void onProgress(int bytesRead, int totalBytes, int contentLength) {
                    super.onProgress(bytesRead, totalBytes, contentLength);
                    // Progress is totalBytes as a percentage of contentLength, computed in long so
                    // a large file cannot overflow int before the division. Example: 300,000 of
                    // 1,200,000 bytes gives 25.
                    int progress = (int) (totalBytes * 100L / contentLength);
                    updateDownloadProgress(progress);
                }

                public void onDownloadSuccess(FileEntity entity) {
                    // The version is saved only when sound info is delivered, and the cache check
                    // in playSound compares against that saved value.
                    if (callback != null && entity.header != null) {
                        callback.setSoundInfo(item.itemId, entity.header.first, entity.header.second);
                        SkinDiyDataManager.getInstance(appContext).saveDownloadVersion(item.itemId, 3, item.version);
                    }
                    markDownloaded(item);
                    callback.setIsSoundLoadding(false);
                }

                @Override
                public void onError(AppException e) {
                    // Clears the download markers and the loading flag, but keeps the current
                    // selection and passes no sound info or version.
                    isDownloading = false;
                    for (SkinDIYItem each : adapter.getData()) {
                        each.supportsThreeD = false;
                        each.itemLevel = 0;
                    }
                    adapter.notifyDataSetChanged();
                    callback.setIsSoundLoadding(false);
                }
            };
            // Must match zipFilePath above so that the cache check in a later call finds this
            // download.
            responseHandler.setDownloadPath(dir + File.separator + item.itemId + ".zip");
            request0.setCallback(responseHandler);
            RequestManager.getInstance().addRequest(request0);
        }
    }

    /**
     * Raises isDownloading, marks every item whose itemId matches target as downloading with zero
     * progress, clears the marker on the rest, then refreshes.
     */
    private void markDownloading(SkinDIYItem target) {
        isDownloading = true;
        for (SkinDIYItem item : adapter.getData()) {
            if (target.itemId == item.itemId) {
                item.supportsThreeD = true;
                item.itemLevel = 0;
                continue;
            }
            item.supportsThreeD = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends a download: clears every marker, enables the items matching target's itemId and
     * disables the rest, so the check mark moves to the new sound.
     */
    private void markDownloaded(SkinDIYItem target) {
        isDownloading = false;
        for (SkinDIYItem item : adapter.getData()) {
            item.supportsThreeD = false;
            if (target.itemId == item.itemId) {
                item.itemLevel = 0;
                item.enabled = true;
                continue;
            }
            item.enabled = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the percentage to the items still marked as downloading and zeroes the rest before
     * refreshing.
     */
    private void updateDownloadProgress(int progress) {
        for (SkinDIYItem item : adapter.getData()) {
            if (item.supportsThreeD) {
                item.itemLevel = progress;
                continue;
            }
            item.itemLevel = 0;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onActivityCreated.
        unregisterVolumeObserver();
    }

    private void registerVolumeObserver() {
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // A Handler created here binds to this thread's looper, so onChange runs on the UI thread
        // and may touch tipsView.
        volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                if (tipsView != null) {
                    tipsView.setVisibility(volume == 0 ? View.VISIBLE : View.GONE);
                }
            }
        };
        // With notifyForDescendants set to true, any change under Settings.System makes the
        // observer read the system stream volume again.
        appContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        // The observer fires only on later changes, so the current volume is checked once here.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        if (tipsView != null) {
            tipsView.setVisibility(volume == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void unregisterVolumeObserver() {
        // Null when registration never ran.
        if (volumeObserver != null) {
            appContext.getContentResolver().unregisterContentObserver(volumeObserver);
        }
    }

    @Override
    public void setChecked(boolean checked) {

    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
