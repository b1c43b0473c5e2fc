/*
 * Lists the user's custom skins in a grid, and the grid's header has two buttons for making a new
 * wallpaper skin or a new colorful skin. Each button checks free storage and then starts the
 * matching creator screen for a result. Tapping a skin opens its preview screen if the skin's data
 * file still exists. Long-pressing a skin offers deletion, except for skins with id 1 or 2.
 * Thumbnails load through a LocalImageFetcher with a memory-only cache, paused during flings on
 * older devices and stopped in onStop. The adapter is refreshed on resume and after any create,
 * delete or use, and a media-eject broadcast closes the screen.
 */
package com.tencent.qqpinyin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.SkinCustomAdapter;
import com.tencent.qqpinyin.custom_skin.CustomColorfulSkinPreviewActivity;
import com.tencent.qqpinyin.custom_skin.CustomSkinEntryActivity;
import com.tencent.qqpinyin.custom_skin.HaveATryActivity;
import com.tencent.qqpinyin.custom_skin.HeaderGridView;
import com.tencent.qqpinyin.custom_skin.UsingAndShareActivity;
import com.tencent.qqpinyin.custom_skin.util.ImageCache;
import com.tencent.qqpinyin.custom_skin.util.LocalImageFetcher;
import com.tencent.qqpinyin.custom_skin.util.Utils;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.File;
import java.util.Map;

public class CustomSkinListActivity extends BaseSkinPreviewListActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Request code shared by both creator screens, so onActivityResult treats a new wallpaper skin
     * and a new colorful skin the same way.
     */
    private final int REQUEST_CODE_SKIN_CUSTOM_NEW = 1;

    /**
     * Request code for the preview screen opened by tapping a skin.
     */
    private final int REQUEST_CODE_SKIN_CUSTOM_USING = 2;

    private boolean isReturnedFromCustomer = false;

    // 壁纸皮肤最小需要的存储空间
    private static final int MINI_MEMORY_WALLPAPER = 2 * 1024 * 1024;
    // 彩绘皮肤最小需要的存储空间
    private static final int MINI_MEMORY_COLORFUL = 512 * 1024;

    Context mContext;

    private ImageButton mWallpaper;
    private ImageButton mColorful;

    private ImageView mWallpaperAdd;
    private ImageView mColorfulAdd;

    private ConfigSetting mConfigSetting;

    private HeaderGridView mGrid;

    LocalImageFetcher mImageFetcher;

    SkinCustomAdapter mSkinCustomAdapter;

    /**
     * Returns half of the screen's shorter side, used as the thumbnail decode size; for example, a
     * 1080x1920 display gives 1080 / 2 = 540.
     */
    private int getRequestSize() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int size = displayMetrics.heightPixels > displayMetrics.widthPixels ? displayMetrics.widthPixels / 2 : displayMetrics.heightPixels / 2;

        return size;
    }

    /**
     * Builds the fetcher, cache and adapter, and must run after mGrid is found in onCreate. The
     * fetcher's lifecycle (pause, exit early, flush, close) is then driven from onStart, onStop
     * and onDestroy.
     */
    private void initGridView() {

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);

        // Thumbnails are kept only in memory, with the memory cache share set to 0.25.
        cacheParams.setDiskCacheEnable(false);
        cacheParams.setMemCacheSizePercent(0.25f);

        int imageSize = getRequestSize();

        mImageFetcher = new LocalImageFetcher(this, imageSize);

        mImageFetcher.addImageCache(cacheParams);

        mImageFetcher.setLoadingImage(R.drawable.icon);

        mSkinCustomAdapter = new SkinCustomAdapter(this, mImageFetcher);

        mGrid.setAdapter(mSkinCustomAdapter);
        mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused during a fling only before Honeycomb; any other scroll
                // state resumes it, so a fling that ends in idle restarts loading.
                if (scrollState == SCROLL_STATE_FLING) {
                    if (!Utils.hasHoneycomb()) {
                        mImageFetcher.setPauseWork(true);
                    }
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Inflates the two-button header and attaches it to the grid. onCreate calls this before
     * initGridView sets the adapter.
     */
    private void initHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.layout_header_skin_box_entries, null);

        mGrid.addHeaderView(header);

        mWallpaper = (ImageButton) header.findViewById(R.id.add_wallpaper);
        mColorful = (ImageButton) header.findViewById(R.id.add_colorful);

        mWallpaperAdd = (ImageView) header.findViewById(R.id.add_wallpaper_add);
        mColorfulAdd = (ImageView) header.findViewById(R.id.add_colorful_add);

        mWallpaper.setOnClickListener(this);
        mColorful.setOnClickListener(this);

        // Touch listeners only change the "add" icon's alpha; onTouch returns false, so the click
        // listener still receives the tap.
        mWallpaper.setOnTouchListener(this);
        mColorful.setOnTouchListener(this);
    }

    LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        isReturnedFromCustomer = false;

        setContentView(R.layout.activity_skin_box_main);

        // An ad header is inflated into its own container above the grid.
        View adView = LayoutInflater.from(mContext).inflate(R.layout.sogou_ad_header, null);
        container = (LinearLayout) findViewById(R.id.add_sogou_area);
        container.addView(adView);

        View navbar = findViewById(R.id.navbar);
        navbar.setVisibility(View.GONE);

        mConfigSetting = ConfigSetting.getInstance();

        mGrid = (HeaderGridView) findViewById(R.id.grid);

        initHeader();

        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // 添加预览
                Intent intent = new Intent(CustomSkinListActivity.this, UsingAndShareActivity.class);

                // Grid positions count two slots before the first skin, so position 2 maps to
                // adapter index 0.
                position = position - 2;
                Map map = (Map) mSkinCustomAdapter.getItem(position);
                String dataPath = (String) map.get("skin_data_path");
                String previewPath = (String) map.get("skin_preview_path");
                // If the skin's data file is gone, a toast is shown instead of opening a preview
                // for a broken skin.
                File f = new File(dataPath);
                if (f.exists()) {
                    // The map's skin_id must hold a Long, or the cast throws.
                    intent.putExtra("id", (Long) map.get("skin_id"));
                    intent.putExtra("path", previewPath);
                    startActivityForResult(intent, REQUEST_CODE_SKIN_CUSTOM_USING);
                } else {
                    Toast.makeText(mContext, R.string.skin_message_annexlosed, Toast.LENGTH_SHORT).show();
                }

            }
        });

        mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long rowId) {
                // The raw grid position is passed on because getSkinId applies the two-slot offset
                // itself.
                long id = getSkinId(position);

                // Returning false for skins 1 and 2 means the long press is not consumed and no
                // delete prompt appears.
                boolean result = true;
                // 皮肤 1 和 2 不允许删除
                if (!(id == 2L || id == 1L)) {
                    showDeleteAlert(id);
                } else {
                    result = false;
                }

                return result;
            }
        });

        initGridView();
        // The eject receiver is created and registered only while mReceiver is null. It matches
        // ACTION_MEDIA_EJECT with the file data scheme, which is how mount and eject intents are
        // delivered.
        if (mReceiver == null) {
            mReceiver = new SDCardRemoveBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addDataScheme("file");
            registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the image cache created in initGridView.
        mImageFetcher.closeCache();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The base class builds a context menu only when the grid asks for one.
        if (v == mGrid) {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Every position may use the context menu, including skins 1 and 2.
     */
    @Override
    protected boolean isAllowedUseContextMenu(int position) {
        boolean result = true;

        return result;
    }

    /**
     * Called by the base class after a delete, so the grid re-reads its data.
     */
    @Override
    protected void onAfterDeleteSkin() {
        mSkinCustomAdapter.notifyChanged();
    }

    @Override
    protected void onAfterUseSkin() {
        mSkinCustomAdapter.notifyChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 1 && requestCode == REQUEST_CODE_SKIN_CUSTOM_NEW) {
            isReturnedFromCustomer = true;
            mSkinCustomAdapter.notifyChanged();
            if (mSkinCustomAdapter.getCount() <= 0) {
                // 皮肤列表为空时发送切换标签的广播
                sendBroadcast(new Intent("com.tencent.changetab"));
            }
            Intent intent_go_have_a_try = new Intent();
            intent_go_have_a_try.setClass(this, HaveATryActivity.class);
            startActivity(intent_go_have_a_try);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SKIN_CUSTOM_USING) {
            Intent intent_go_have_a_try = new Intent();
            intent_go_have_a_try.setClass(this, HaveATryActivity.class);
            startActivity(intent_go_have_a_try);
        }
    }

    @Override
    protected long getSkinId(int position) {
        long id = ((Long) ((Map) mSkinCustomAdapter.getData().get(position - 2)).get("skin_id")).longValue();

        return id;
    }

    @Override
    public void onClick(View v) {
        // For each button, a settings-report broadcast is sent with its own code (64 or 65), and
        // then free storage is checked. Wallpaper skins need 2 MiB and colorful skins need 512
        // KiB. When storage is short, the break skips starting the creator.
        switch (v.getId()) {
        case R.id.add_wallpaper:
            SettingProcessBroadcastReceiver.sendSettingBroadcast(CustomSkinListActivity.this, 64);
            if (!QSDCard.hasSpecificEnoughSpace(MINI_MEMORY_WALLPAPER)) {
                Toast.makeText(mContext, "存储空间不足！", Toast.LENGTH_SHORT).show();
                break;
            }
            Intent intent_skin = new Intent();
            intent_skin.setClass(this, CustomSkinEntryActivity.class);
            startActivityForResult(intent_skin, REQUEST_CODE_SKIN_CUSTOM_NEW);
            break;
        case R.id.add_colorful:
            SettingProcessBroadcastReceiver.sendSettingBroadcast(CustomSkinListActivity.this, 65);
            if (!QSDCard.hasSpecificEnoughSpace(MINI_MEMORY_COLORFUL)) {
                Toast.makeText(mContext, "存储空间不足！", Toast.LENGTH_SHORT).show();
                break;
            }
            Intent intentColorful = new Intent();
            intentColorful.setClass(this, CustomColorfulSkinPreviewActivity.class);
            startActivityForResult(intentColorful, REQUEST_CODE_SKIN_CUSTOM_NEW);
            break;
        }
    }

    /**
     * Closes the list when external storage is ejected and unregisters itself. Unregistering
     * throws if onStop already did it, so the exception is swallowed.
     */
    class SDCardRemoveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the skin list on every return to the foreground, which also picks up changes
        // made in other screens.
        mSkinCustomAdapter.notifyChanged();
        isReturnedFromCustomer = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables image tasks that onStop told to exit early.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unpauses work so stopped tasks are not left waiting, makes them exit early, and flushes
        // the cache. It also unregisters the eject receiver, and any exception from these calls is
        // ignored.
        try {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The icon is dimmed to alpha 180 on press and restored to 250 on release or cancel, so an
        // aborted gesture does not leave it dimmed.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setAddIconAlpha(v, 180);
            break;
        case MotionEvent.ACTION_UP:
            setAddIconAlpha(v, 250);
            break;
        case MotionEvent.ACTION_CANCEL:
            setAddIconAlpha(v, 250);
            break;
        }
        return false;
    }

    /**
     * Maps a header button's id to its overlay icon and sets that icon's alpha (0–255); other view
     * ids are ignored.
     */
    public void setAddIconAlpha(View v, int a) {
        switch (v.getId()) {
        case R.id.add_wallpaper:
            mWallpaperAdd.setAlpha(a);
            break;
        case R.id.add_colorful:
            mColorfulAdd.setAlpha(a);
            break;
        }
    }

    /**
     * Stays null until onCreate registers the eject receiver.
     */
    SDCardRemoveBroadcastReceiver mReceiver = null;

    private void updateAdapter() {
        mSkinCustomAdapter.notifyChanged();
    }
}
