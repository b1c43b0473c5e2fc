/*
 * Builds and runs a floating panel for playing short voice clips: a category list on the left and
 * a detail list on the right inside the large layout, plus a separately inflated small layout. The
 * category list always starts with a delay pseudo-category, then an optional "my voice" category,
 * then the built-in packages from MagicVoicePanelManager. Picking a category swaps in a detail
 * adapter that is cached by position. Clicking a detail row plays its audio, either at once or
 * after a countdown of the chosen delay. A built-in package row that has no local file is
 * downloaded through RequestManager and then played, and a locked row opens a share popup instead.
 * All adapters share playingIndex, countingDown, countdownText, playTask and playCountdown, and
 * they change the shared packageInfos and packageStates maps, which savePackages persists.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.SharePopup;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.expression.ExpressionSharePopup;
import com.tencent.qqpinyin.quickphrase.PhraseCallback;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpImageUtils;
import com.tencent.qqpinyin.thirdexp.gifrender.GifFrameConverter;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.share.ShareSender;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.api.model.MyVoiceCategory;
import com.tencent.qqpinyin.voice.api.model.MyVoiceItem;
import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.voice.api.model.VoiceCategoryBase;
import com.tencent.qqpinyin.voice.api.model.VoiceExtraInfo;
import com.tencent.qqpinyin.voice.api.model.VoiceFileInfo;
import com.tencent.qqpinyin.voice.api.model.VoiceKeywordCategory;
import com.tencent.qqpinyin.voice.api.model.VoicePackageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Owns both layouts and every adapter, and holds the playback and countdown state they all read
 * and write. Callers show the panel with onShow and hide it with savePackages.
 */
public class MagicPackagePanel {
    private Context context;
    /**
     * Order matters because positions are used as keys. Index 0 is always the delay category,
     * index 1 is the "my voice" category when present, and the built-in packages follow.
     * CateAdapter holds this same list object.
     */
    private List<VoiceCategoryBase> categories = new ArrayList<>();
    private MagicVoicePanelManager dataManager;

    /**
     * Each entry is cast to VoiceCategory by getDetailAdapter and needsUpdate. Its packages list
     * seeds a PackageAdapter.
     */
    private List<VoiceCategory> builtinPackages;
    /**
     * Both maps come from the shared MagicVoicePanelManager instance and are changed in place here.
     * savePackages writes them back.
     */
    private Map<String, VoiceFileInfo> packageInfos;
    /**
     * Keyed by package id. isNew unlocks a share-gated item, mark holds the md5 of the last
     * download, and author holds the value the download handler returned, which later serves as
     * the playback path.
     */
    private Map<String, VoiceExtraInfo> packageStates;

    /**
     * Read once from prefs in the constructor. When true, the "my voice" category is never added,
     * and refreshPackages never fetches its items.
     */
    private boolean disableMyVoice;
    private List<MyVoiceItem> myVoicePackages;

    private RecyclerView detailList;
    private RecyclerView cateList;
    private LongPressRelativeLayout largeLayout;
    private LongPressRelativeLayout smallLayout;
    private SharePopup expressionPopup;

    /**
     * Row position of the playing or about-to-play item in whichever detail adapter is shown, with
     * -1 meaning none. Every adapter shares it, so it only has meaning for the current adapter.
     */
    private int playingIndex = -1;
    /**
     * The task returned by VoicePlayer.play. stopPlaying cancels it only while its status is
     * RUNNING.
     */
    private AsyncTask playTask;
    /**
     * Cleared by savePackages and set again by onShow. A download that finishes while it is false
     * still records its file but does not start playback.
     */
    private volatile boolean visible = true;
    private SkinComponents callback;
    private AudioManager audioManager;

    /**
     * Index i of this list means a delay of i seconds. The chosen index is stored in prefs as the
     * float play index, so index 3 gives CountDownTimer(3000, 1000). The delay category's keywords
     * point at this same list.
     */
    private ArrayList<String> delayOptions = new ArrayList<>();
    /**
     * Detail adapters keyed by category position. refreshPackages clears it because inserting or
     * removing the "my voice" category at index 1 moves every later position.
     */
    private HashMap<Integer, RecyclerView.Adapter> adapterCache = new HashMap<>();
    private CateAdapter cateAdapter;
    /**
     * Written once by the background job started in the constructor and read on the UI thread,
     * hence volatile. It stays null until the conversion ends, and binds skip the animation while
     * it is null.
     */
    private volatile String volumeGifPath;
    /**
     * At most one delayed play is pending at a time, because every detail click cancels the
     * previous timer before it starts a new one. The field is not cleared after a cancel or a
     * finish.
     */
    private CountDownTimer playCountdown;
    /**
     * Supplies texts, thumbnail and links to the share popup that opens when a locked package row
     * is clicked.
     */
    private ShareSender shareCallback = new ShareSender() {
        @Override
        public String getFileTitle() {
            return weiboShareText(MagicPackagePanel.this.context);
        }

        @Override
        public String getDescription() {
            return MagicPackagePanel.this.context.getString(R.string.magic_package_qq_weixin_share_content);
        }

        @Override
        public String getSummary() {
            return MagicPackagePanel.this.context.getString(R.string.magic_package_qq_weixin_share_content);
        }

        @Override
        public String getQzoneTitle() {
            return MagicPackagePanel.this.context.getString(R.string.magic_package_qq_weixin_share_content);
        }

        @Override
        public Bitmap getThumbnail() {
            // The thumbnail is decoded from the resource again on every call, put on a white
            // background and cropped to a square.
            return ShareUtils.makeSquareThumbnail(ExpImageUtils.whiteBackground(BitmapFactory.decodeResource(QQPYInputMethodApplication.getApplictionContext().getResources(), R.drawable.magic_package_share_icon)));
        }

        @Override
        public String getTitle() {
            return "魔性语音包，伪音皮聊嗨翻天";
        }

        @Override
        public String getImagePath() {
            return "https://cdn2.imeapp.example/yuyin.jpg";
        }

        @Override
        public String getImageUrl() {
            return "https://cdn2.imeapp.example/yuyin.jpg";
        }

        @Override
        public String getTargetUrl() {
            return "https://share.imeapp.example/topic/update/yuyinbao/?q=7.0";
        }
        // Picks a random entry from the string array and formats it with the target URL as its
        // argument. If the array is empty, nextInt(0) throws IllegalArgumentException, which is
        // caught, so res stays empty and the format yields an empty string.
        private String weiboShareText(Context context) {
            String res ="";
            String[] array = context.getResources().getStringArray(R.array.magic_package_share_weibo_array);
            try {
                res = array[new Random().nextInt(array.length)];
            }catch (Exception e){
                e.printStackTrace();
            }
            return String.format(res, getTargetUrl());
        }
    };

    /**
     * True while playCountdown runs. Binds then show countdownText on the adapter's selected row
     * instead of the volume animation.
     */
    private boolean countingDown = false;
    /**
     * Whole seconds left, rounded. For example, 2600 ms left gives "3" and 1400 ms gives "1".
     */
    private String countdownText = "";
    /**
     * Static, so all panel instances share it. releaseFocus abandons whichever listener is current
     * and drops it.
     */
    private static AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private CountDownTimer focusTimer;

    /**
     * Can be called repeatedly. It runs when a clip finishes, when the ten-second timer fires, and
     * at the start of every requestFocus, so no stale listener or timer survives.
     */
    private void releaseFocus(){
        if(audioFocusListener != null){
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
        }
        if(focusTimer != null){
            focusTimer.cancel();
            focusTimer = null;
        }
    }

    /**
     * Releases first so that only one listener and one timer ever exist. It then asks for
     * transient focus on the music stream. Focus goes back when playback completes or the timer
     * fires, whichever comes first.
     */
    private void requestFocus(){
        releaseFocus();
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Focus changes need no handling here.
            }
        };
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Give the focus back after ten seconds at the latest.
        focusTimer = new CountDownTimer(10000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                releaseFocus();
            }
        };
        focusTimer.start();
    }

    /**
     * Order matters. The shared data is read and the category list is built before initViews,
     * because initViews shows the adapter for position 0 at once. The volume-animation job runs in
     * parallel and may finish after the views exist.
     */
    MagicPackagePanel(Context context, SkinComponents callback) {
        this.context = context;
        this.callback = callback;

        dataManager = MagicVoicePanelManager.getInstance();
        builtinPackages = MagicVoicePanelManager.getInstance().getPackageList();
        packageInfos = MagicVoicePanelManager.getInstance().getPackageMap();
        packageStates = MagicVoicePanelManager.getInstance().getCategoryMap();

        categories.clear();

        disableMyVoice = VoiceSharedPrefs.getInstance(context).isMagicVoiceInBlackList();

        delayOptions.add("延迟0s");
        delayOptions.add("延迟1s");
        delayOptions.add("延迟2s");
        delayOptions.add("延迟3s");
        delayOptions.add("延迟4s");
        delayOptions.add("延迟5s");
        VoiceKeywordCategory delayCategory = new VoiceKeywordCategory();
        // The stored index picks the label, so the category title shows the current delay. The
        // index must be 0 to 5, or get throws IndexOutOfBoundsException.
        delayCategory.cateName = delayOptions.get(VoiceSharedPrefs.getInstance(context).getMagicFloatPackagePlayIndex());
        delayCategory.keywords = delayOptions;
        categories.add(delayCategory);

        // The "my voice" category is added only when allowed and non-empty, and it always lands at
        // index 1 right after the delay category.
        if (!disableMyVoice) {
            myVoicePackages = dataManager.getVoiceItems();
            MyVoiceCategory myVoiceCategory = new MyVoiceCategory(context.getString(R.string.magic_voice_my_voice_package));
            myVoiceCategory.items = myVoicePackages;
            if (!myVoiceCategory.items.isEmpty()) {
                categories.add(myVoiceCategory);
            }
        }
        categories.addAll(builtinPackages);

        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // Runs off the UI thread. It copies the bundled animation into the package directory once,
        // unless a non-empty blue_volume.gif is already there, then writes a tinted looping copy
        // and publishes its path.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String blueVolumePath = StorageUtil.getMagicPackageDir() + "blue_volume.gif";
                if(!FileUtils.existsNonEmpty(blueVolumePath)) {
                    FileUtils.copyAssetToDirectory(context, "voice/magic_package_volume.gif", StorageUtil.getMagicPackageDir());
                    FileUtils.copyFile(StorageUtil.getMagicPackageDir() + "magic_package_volume.gif", blueVolumePath);
                }

                // Tint every frame of the volume animation blue.
                GifFrameConverter gifFrameConverter = new GifFrameConverter() {
                    @Override
                    protected Bitmap transformFrame(Bitmap src) {
                        // Every frame is tinted with the panel's accent blue, the same color used
                        // for the bar strokes and the selected text.
                        return BitmapHelper.tintBitmap(src, 0xFF3399FF);
                    }
                };
                gifFrameConverter.setRepeat(true);
                volumeGifPath = gifFrameConverter.convertToGif(context, blueVolumePath);
            }
        });

        // Views are built last, after categories and the audio manager exist.
        initViews();
    }

    public LongPressRelativeLayout getLargeLayout() {
        return largeLayout;
    }

    public LongPressRelativeLayout getSmallLayout() {
        return smallLayout;
    }

    /**
     * Inflates the large layout, scales it, and styles the two bars. The top bar gets its radius
     * only on the first four radius values and the bottom bar only on the last four, so together
     * they frame one rounded box with a one-pixel half-transparent blue stroke.
     */
    private void initViews() {
        largeLayout = (LongPressRelativeLayout) LayoutInflater.from(context).inflate(R.layout.magic_package_float_layout_large, null);
        AutoLayoutResolver.applyScaled(largeLayout.findViewById(R.id.container));
        detailList = largeLayout.findViewById(R.id.detail_list);
        cateList = largeLayout.findViewById(R.id.cate_list);

        ImageView cateTopIndicator = largeLayout.findViewById(R.id.cate_top_indicator);
        ImageView cateBottomIndicator = largeLayout.findViewById(R.id.cate_bottom_indicator);
        View topBar = largeLayout.findViewById(R.id.top_bar);
        // The bottom bar's existing layout params are changed in place to a negative top margin.
        // The change applies on the next layout pass.
        View bottomBar = largeLayout.findViewById(R.id.bottom_bar);
        ((RelativeLayout.LayoutParams) bottomBar.getLayoutParams()).topMargin = -1;

        cateTopIndicator.setColorFilter(0xFFFFFFFF);
        cateBottomIndicator.setColorFilter(0xFFFFFFFF);

        float corner = AutoLayoutResolver.scaleHeight(10);
        ViewUtils.setBackground(topBar, DrawableFactory.createRoundedRectRadiiWithStroke(ColorBlendUtils.multiplyAlpha(0xFF152534, 0.8f),
                new float[]{corner, corner, corner, corner, 0, 0, 0, 0},
                ColorBlendUtils.multiplyAlpha(0xFF3399FF, 0.5f), 1));
        // compositeColors lays the translucent color over itself. A source alpha of a becomes a +
        // a(1 − a), so an alpha of 0.8 becomes 0.96 and the bottom bar is more opaque than the
        // top.
        ViewUtils.setBackground(bottomBar, DrawableFactory.createRoundedRectRadiiWithStroke(ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(0xFF152534, 0.8f),
                ColorBlendUtils.multiplyAlpha(0xFF152534, 0.8f)),
                new float[]{0, 0, 0, 0, corner, corner, corner, corner},
                ColorBlendUtils.multiplyAlpha(0xFF3399FF, 0.5f), 1));

        // Runs after CateAdapter's own click listener has stopped playback and reset playingIndex.
        // This callback then swaps the detail adapter, moves the highlight, scrolls, and remembers
        // the tab.
        CateAdapter categoryAdapter = new CateAdapter(categories);
        categoryAdapter.setItemListener(new PhraseCallback() {
            @Override
            public void accept(Object data, int tag, int position) {
                detailList.setAdapter(getDetailAdapter(position));
                cateAdapter.setSelectedIndex(position);
                cateList.smoothScrollToPosition(position);

                // Persists the category id, not the position, so selectPackage can find it again
                // after positions shift.
                VoiceSharedPrefs.getInstance(context).setMagicPackageCurrentTabId(categories.get(position).cateId);
            }
        });
        // The listener above reads the cateAdapter field only when a click happens, so assigning
        // it after the listener is created works.
        cateAdapter = categoryAdapter;
        LinearLayoutManager cateListLayoutManager = new LinearLayoutManager(context);
        cateListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cateList.setLayoutManager(cateListLayoutManager);
        cateList.setAdapter(categoryAdapter);
        // Without change animations, notifyItemChanged rebinds a row in place with no cross-fade,
        // which keeps the per-second countdown updates steady.
        if (cateList.getItemAnimator() != null) {
            ((SimpleItemAnimator)(cateList.getItemAnimator())).setSupportsChangeAnimations(false);
        }
        cateList.setFadingEdgeLength(AutoLayoutResolver.scaleHeight(14));
        cateList.setVerticalFadingEdgeEnabled(true);

        LinearLayoutManager detailListLayoutManager = new LinearLayoutManager(context);
        detailListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailList.setLayoutManager(detailListLayoutManager);
        // Starts on position 0, the delay category. No tab is restored here; selectPackage does
        // that.
        detailList.setAdapter(getDetailAdapter(0));
        detailList.setFadingEdgeLength(AutoLayoutResolver.scaleHeight(14));
        detailList.setVerticalFadingEdgeEnabled(true);
        detailList.setDrawingCacheBackgroundColor(0xFFFFFFFF);
        if (detailList.getItemAnimator() != null) {
            ((SimpleItemAnimator)(detailList.getItemAnimator())).setSupportsChangeAnimations(false);
        }


        // Only inflated here; callers get it through getSmallLayout.
        smallLayout = (LongPressRelativeLayout) LayoutInflater.from(context).inflate(R.layout.magic_package_float_layout_small, null);
        // One popup instance serves every locked-row click.
        expressionPopup = new SharePopup(context, callback);
    }

    /**
     * Linear search by category id. An id that matches nothing falls back to position 0, the delay
     * category. It jumps without animation, unlike a user click.
     */
    public void selectPackage(String cateId) {
        int selectIndex = 0;
        for (int i = 0; i < cateAdapter.categories.size(); i++) {
            if (cateAdapter.categories.get(i).cateId.equals(cateId)) {
                selectIndex = i;
                break;
            }
        }
        cateAdapter.setSelectedIndex(selectIndex);
        cateList.scrollToPosition(selectIndex);
        // Reads the index back after setSelectedIndex, which has already marked a flagged category
        // as seen.
        detailList.setAdapter(getDetailAdapter(cateAdapter.getSelectedIndex()));
    }

    /**
     * Handles three cases. If there is no "my voice" category, it fetches the items and inserts
     * one at index 1 when there are any. If there is one, it refreshes its items or removes it
     * when they are empty. The adapter cache is cleared first because either change moves
     * positions.
     */
    public void refreshPackages() {
        adapterCache.clear();
        VoiceCategoryBase myPackageCategory = null;
        for (VoiceCategoryBase category : categories) {
            if (category instanceof MyVoiceCategory) {
                myPackageCategory = category;
                break;
            }
        }
        if (myPackageCategory == null) {
            if (!disableMyVoice) {
                myVoicePackages = dataManager.getVoiceItems();
            }
            // disableMyVoice is tested first, so myVoicePackages, which is never assigned while
            // disabled, is not read in that case.
            if (!disableMyVoice && !myVoicePackages.isEmpty()) {
                MyVoiceCategory myVoiceCategory = new MyVoiceCategory(context.getString(R.string.magic_voice_my_voice_package));
                myVoiceCategory.cateName = context.getString(R.string.magic_voice_my_voice_package);

                myVoiceCategory.items = myVoicePackages;
                if (!myVoiceCategory.items.isEmpty()) {
                    categories.add(1, myVoiceCategory);
                }
            }
        } else {
            // Reaching this branch means the category exists, which only happens when my voice is
            // allowed, so fetching is always allowed here.
            myVoicePackages = dataManager.getVoiceItems();
            if (myVoicePackages.isEmpty()) {
                categories.remove(myPackageCategory);
            } else {
                ((MyVoiceCategory)myPackageCategory).items = myVoicePackages;
            }
        }

        // Passes the same list object back and rebinds every category row so titles match the new
        // positions.
        cateAdapter.setCategories(categories);
        cateAdapter.notifyDataSetChanged();
    }

    /**
     * Persists both shared maps, stops the current clip and marks the panel hidden, so a download
     * that finishes later records its file without playing. It then rebinds the selected detail
     * adapter so no row keeps the playing look.
     */
    public void savePackages() {
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).saveMagicPackageInfo(packageInfos, packageStates);
        stopPlaying();
        playingIndex = -1;
        visible = false;
        RecyclerView.Adapter adapter = getDetailAdapter(cateAdapter.getSelectedIndex());
        adapter.notifyDataSetChanged();
    }



    /**
     * Allows finished downloads to start playback again.
     */
    public void onShow() {
        visible = true;
    }

    /**
     * Left-hand category list. selectedIndex starts at 0, and each row's position is stored as a
     * view tag for the shared click listener.
     */
    class CateAdapter extends RecyclerView.Adapter {
        List<VoiceCategoryBase> categories;
        int selectedIndex;
        PhraseCallback itemListener;
        /**
         * Stops playback and any pending countdown, rebinds the old and new detail adapters so
         * neither keeps a playing or countdown row, resets playingIndex, and then hands the
         * position to the panel's listener, which does the actual switch.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position;
                try {
                    // A missing tag fails unboxing with NullPointerException and a foreign one
                    // fails the cast; either way the click is ignored.
                    position = (int)v.getTag(R.id.container);
                } catch (Exception e) {
                    return;
                }
                stopPlaying();
                int prevIdx = selectedIndex;
                // playCountdown is never set back to null, so once any countdown has existed this
                // cancel runs on every later category click. Cancelling a finished timer does
                // nothing.
                if (playCountdown != null) {
                    playCountdown.cancel();
                    countingDown = false;
                    if (playingIndex != -1) {
                        // selectedIndex still names the old category here, because the listener
                        // changes it only at the end of this method.
                        RecyclerView.Adapter prevDetail = getDetailAdapter(prevIdx);
                        prevDetail.notifyDataSetChanged();
                    }
                }
                RecyclerView.Adapter detailAdapter = getDetailAdapter(position);

                detailAdapter.notifyDataSetChanged();
                // Bindings from the notifyDataSetChanged call above happen on the next layout
                // pass, so this reset is already in place when the rows draw.
                playingIndex = -1;

                if (itemListener != null) {
                    itemListener.accept(null, R.id.container, position);
                }
            }
        };

        CateAdapter(List<VoiceCategoryBase> categories) {
            this.categories = categories;
        }

        public void setCategories(List<VoiceCategoryBase> categories) {
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CateHolder)holder, position);
        }

        /**
         * Row backgrounds are transparent normally and a translucent blue when pressed or
         * selected, with a 6-unit corner radius. Selected text is white and other text is 80
         * percent white.
         */
        public CateHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_package_float_cate_list_item, parent, false);
            AutoLayoutResolver.applyScaled(itemView);
            CateHolder holder = new CateHolder(itemView);

            GradientDrawable normal = DrawableFactory.createRoundedRect(0x00FFFFFF, AutoLayoutResolver.scaleHeight(6));
            GradientDrawable pressed = DrawableFactory.createRoundedRect(0x4D3399FF, AutoLayoutResolver.scaleHeight(6));
            StateListDrawable stateListDrawable = DrawableFactory.createPressedSelectedSelector(normal, pressed, pressed);
            ViewUtils.setBackground(holder.title, stateListDrawable);
            holder.title.setTextColor(ColorBlendUtils.createSelectedColorStateList(0xFFFFFFFF, 0xCCFFFFFF));
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutResolver.scaleHeight(24));

            holder.container.setOnClickListener(clickListener);
            holder.title.getLayoutParams().height = AutoLayoutResolver.scaleHeight(59);

            return holder;
        }

        /**
         * The selected row uses a 24-unit text size and the others 22, so a bind must run for both
         * the old and the new row whenever the selection moves.
         */
        public void bindItem(CateHolder holder, int position) {
            holder.title.setText(categories.get(position).cateName);
            holder.container.setTag(R.id.container, position);
            if (selectedIndex == position) {
                holder.title.setSelected(true);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutResolver.scaleHeight(24));
            } else {
                holder.title.setSelected(false);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutResolver.scaleHeight(22));
            }
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * Moving the highlight also clears a category's "updated" flag. If needsUpdate is true,
         * the category's version is copied into its stored info as the timestamp, so needsUpdate
         * returns false from then on. The old row is rebound only if it differs from the new one.
         */
        public void setSelectedIndex(int index) {
            int prevSeleted = selectedIndex;
            selectedIndex = index;
            VoiceCategoryBase cateInfo = getCategory(index);
            if (needsUpdate(cateInfo)) {
                // getPackageInfo creates and stores the entry if it is missing, so this never
                // dereferences null.
                getPackageInfo((VoiceCategory) cateInfo).timestamp = ((VoiceCategory)cateInfo).version;
                getPackageInfo((VoiceCategory) cateInfo).checked = true;
            }
            if (prevSeleted != index) {
                notifyItemChanged(prevSeleted);
            }
            notifyItemChanged(index);
        }

        public void setItemListener(PhraseCallback itemListener) {
            this.itemListener = itemListener;
        }

        /**
         * Returns null when out of range, and needsUpdate(null) returns false because instanceof
         * fails on null.
         */
        public VoiceCategoryBase getCategory(int pos) {
            if (pos >= 0 && pos < categories.size()) {
                return categories.get(pos);
            } else {
                return null;
            }
        }

        /**
         * Has no bounds check; selectedIndex must point into the list.
         */
        public VoiceCategoryBase getSelectedCategory() {
            return categories.get(selectedIndex);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CateHolder extends RecyclerView.ViewHolder {
            TextView title;
            View container;
            CateHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.text);
                container = itemView.findViewById(R.id.container);
            }
        }
    }

    /**
     * Creates one adapter per position on first use and picks it by category type. The delay
     * category gets a DelayAdapter over delayOptions, the "my voice" category gets a
     * VoiceItemAdapter over a copy of its items, and any other category is cast to VoiceCategory
     * for a PackageAdapter. Any other subtype would throw ClassCastException.
     */
    public RecyclerView.Adapter getDetailAdapter(int position) {
        if (adapterCache.get(position) == null) {
            if (categories.get(position) instanceof  VoiceKeywordCategory) {
                DelayAdapter delayAdapter = new DelayAdapter(delayOptions);
                adapterCache.put(position, delayAdapter);
            } else if (categories.get(position) instanceof  MyVoiceCategory) {
                MyVoiceCategory myVoiceCategory = (MyVoiceCategory) categories.get(position);
                VoiceItemAdapter adapter = new VoiceItemAdapter(myVoiceCategory.items);
                adapterCache.put(position, adapter);
            } else {
                VoiceCategory category = (VoiceCategory) categories.get(position);
                PackageAdapter packageAdapter = new PackageAdapter(category.packages);
                adapterCache.put(position, packageAdapter);
            }
        }
        return adapterCache.get(position);
    }

    /**
     * The checked row is the index stored in prefs rather than a field, so every bind reads prefs.
     */
    class DelayAdapter extends RecyclerView.Adapter {
        List<String> delays;
        DelayAdapter self = this;

        /**
         * Stores the tapped index as the new delay and renames the delay category to the chosen
         * label. It then rebinds the category list, so the new title shows, and this list, so the
         * check mark moves.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position;
                if (v.getTag(R.id.container) != null) {
                    try {
                        position = (int) v.getTag(R.id.container);
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    return;
                }
                // Renames the first keyword category only, which is the one at index 0.
                for (VoiceCategoryBase base : categories) {
                    if (base instanceof VoiceKeywordCategory) {
                        base.cateName = delays.get(position);
                        break;
                    }
                }
                VoiceSharedPrefs.getInstance(context).setMagicFloatPackagePlayIndex(position);
                cateAdapter.notifyDataSetChanged();
                self.notifyDataSetChanged();
            }
        };

        DelayAdapter(List<String> delays) {
            this.delays = delays;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DelayHolder)holder, position);
        }

        public DelayHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_package_float_list_item, parent, false);
            AutoLayoutResolver.applyScaled(itemView);
            DelayHolder holder = new DelayHolder(itemView);
            holder.title.setTextColor(ColorBlendUtils.createSelectedEnabledColorStateList(0xFF3399FF, 0xFFFFFFFF, 0x80FFFFFF));
            // 0xFFFFFF has a zero alpha byte, so the normal state is fully transparent, and
            // pressed or selected states get a 30 percent black overlay.
            StateListDrawable stateListDrawable = DrawableFactory.createPressedSelectedSelector(new ColorDrawable(0xFFFFFF), new ColorDrawable(0x4D000000), new ColorDrawable(0x4D000000));
            ViewUtils.setBackground(holder.container, stateListDrawable);
            holder.container.setOnClickListener(clickListener);
            return holder;
        }

        public void bindItem(DelayHolder holder, int position) {
            holder.container.setTag(R.id.container, position);
            holder.title.setText(delays.get(position));
            // Marks only the stored index as selected. For example, with index 2 stored, only the
            // third row is highlighted.
            if (VoiceSharedPrefs.getInstance(context).getMagicFloatPackagePlayIndex() == position) {
                holder.container.setSelected(true);
                holder.title.setSelected(true);
            } else {
                holder.container.setSelected(false);
                holder.title.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return delays.size();
        }

        class DelayHolder extends RecyclerView.ViewHolder {
            TextView title;
            View container;
            DelayHolder(View itemView) {
                super(itemView);
                // The left slot, which other adapters use for the animation or countdown, is
                // hidden for delay rows.
                itemView.findViewById(R.id.left_item).setVisibility(View.GONE);
                title = itemView.findViewById(R.id.text);
                container = itemView;
            }
        }
    }


    /**
     * Plays the user's own items. Each item's remoteUrl is checked as a local file and passed to
     * VoicePlayer.
     */
    class VoiceItemAdapter extends RecyclerView.Adapter {
        List<MyVoiceItem> voices = new ArrayList<>();
        int selectedIndex;
        VoiceItemAdapter self;
        PhraseCallback itemListener;

        /**
         * Ignores taps on items whose path is empty or whose file is missing or empty. It then
         * cancels any pending countdown and reads the delay. With a delay, tapping the playing row
         * stops it, and tapping any other row starts a countdown that calls playItem when it ends.
         * With no delay, playItem runs at once and toggles itself. The tapped row always becomes
         * selected.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position;
                if (v.getTag(R.id.container) != null) {
                    try {
                        position = (int) v.getTag(R.id.container);
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    return;
                }
                final MyVoiceItem item = getVoice(position);
                if (TextUtils.isEmpty(getVoiceUrl(item)) || !FileUtils.existsNonEmpty(getVoiceUrl(item))) {
                    Toast.makeText(context, "音频不存在", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (playCountdown != null) {
                    playCountdown.cancel();
                    countingDown = false;
                }
                int delay = VoiceSharedPrefs.getInstance(context).getMagicFloatPackagePlayIndex();
                if (delay != 0) {
                    if (position == playingIndex) {
                        playingIndex = -1;
                        stopPlaying();
                    } else {
                        // Ticks come about every second. For example, with 2 s the first tick sees
                        // about 2000 ms and shows "2", the next shows "1", and onFinish then
                        // plays.
                        playCountdown = new CountDownTimer(delay * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                countdownText = "" + Math.round(millisUntilFinished / 1000f);
                                self.notifyItemChanged(position);
                            }

                            @Override
                            public void onFinish() {
                                countingDown = false;
                                playItem(item, position);
                            }
                        };
                        playCountdown.start();
                        // The countdown starts with no row playing, so when it ends playItem
                        // always starts playback instead of toggling off.
                        playingIndex = -1;
                        countingDown = true;
                    }
                }
                // With no delay, the stop-or-play toggle happens inside playItem by comparing
                // playingIndex.
                if (delay == 0) {
                    playItem(item, position);
                }
                if (itemListener != null) {
                    itemListener.accept(null, R.id.container, position);
                }
                // The countdown text is drawn only on the selected row, so it appears on the
                // tapped row because selectedIndex moves here.
                int prevIndex = selectedIndex;
                self.selectedIndex = position;
                self.notifyItemChanged(prevIndex);
                self.notifyItemChanged(selectedIndex);
            }
        };

        VoiceItemAdapter(List<MyVoiceItem> voices) {
            this.voices.addAll(voices);
            self = this;
        }

        /**
         * Stops the current clip, then either toggles off when this row is the playing one, or
         * marks it playing, takes audio focus, counts the play, and starts VoicePlayer. When the
         * clip ends, the callback releases focus, sets playingIndex to -1 and rebinds the row.
         */
        private void playItem(final MyVoiceItem item, final int position) {
            stopPlaying();
            if (playingIndex == position) {
                playingIndex = -1;
                self.notifyItemChanged(position);
            } else {
                playingIndex = position;
                self.notifyItemChanged(position);
                requestFocus();
                // Play statistics are keyed by the item id and the name of the selected category.
                MagicVoiceStatistics.getInstance().addFloatCatePlay(item.id + "", cateAdapter.getSelectedCategory().cateName, 1);
                MagicVoiceStatistics.getInstance().addPackageFloatPlayCount(1);
                playTask = VoicePlayer.play(getVoiceUrl(item), new Runnable() {
                    @Override
                    public void run() {
                        releaseFocus();
                        playingIndex = -1;
                        self.notifyItemChanged(position);
                    }
                });
            }
        }

        /**
         * The value is used as a local file path, both for the existence check and for playback.
         */
        private String getVoiceUrl(MyVoiceItem item) {
            return item.remoteUrl;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VoiceItemHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public VoiceItemHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_package_float_list_item, parent, false);
            AutoLayoutResolver.applyScaled(itemView);
            VoiceItemHolder holder = new VoiceItemHolder(itemView);

            holder.title.setTextColor(ColorBlendUtils.createSelectedEnabledColorStateList(0xFF3399FF, 0xFFFFFFFF, 0x80FFFFFF));
            StateListDrawable stateListDrawable = DrawableFactory.createPressedSelectedSelector(new ColorDrawable(0xFFFFFF), new ColorDrawable(0x4D000000), new ColorDrawable(0x4D000000));
            ViewUtils.setBackground(holder.root, stateListDrawable);
            holder.icon.setVisibility(View.INVISIBLE);
            holder.root.setOnClickListener(clickListener);
            return holder;
        }

        /**
         * Each bind resets the countdown text first, so a recycled holder does not keep an old
         * number. It then shows one of three looks: the countdown on the selected row, the volume
         * animation on the playing row, or an idle row.
         */
        public void bindItem(VoiceItemHolder holder, int position) {
            holder.root.setTag(R.id.container, position);
            holder.title.setText(voices.get(position).fileId);
            holder.title.setEnabled(true);
            holder.leftText.setVisibility(View.INVISIBLE);
            if (selectedIndex == position && countingDown) {
                holder.leftItem.setVisibility(View.VISIBLE);
                holder.leftText.setVisibility(View.VISIBLE);
                holder.leftText.setText(countdownText);
                holder.root.setSelected(true);
            } else if (playingIndex == position) {
                holder.leftItem.setVisibility(View.VISIBLE);
                holder.gif.setVisibility(View.VISIBLE);
                if (volumeGifPath != null) {
                    // Skipped until the background conversion has produced a file; the row still
                    // shows as selected.
                    Glide.with(context).load(new File(volumeGifPath)).into(holder.gif);
                }
                holder.root.setSelected(true);
            } else {
                holder.leftItem.setVisibility(View.GONE);
                holder.gif.setVisibility(View.INVISIBLE);
                // Clearing the Glide target stops the animation in holders that are reused for
                // idle rows.
                Glide.with(context).clear(holder.gif);
                holder.root.setSelected(false);
            }
        }

        /**
         * Returns null when out of range instead of throwing.
         */
        public MyVoiceItem getVoice(int pos) {
            if (pos >= 0 && pos < voices.size()) {
                return voices.get(pos);
            } else {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            return voices.size();
        }

        public class VoiceItemHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView icon;
            ImageView gif;
            View leftItem;
            TextView leftText;
            View root;

            VoiceItemHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.text);
                icon = itemView.findViewById(R.id.img);
                gif = itemView.findViewById(R.id.gif);
                leftItem = itemView.findViewById(R.id.left_item);
                leftText = itemView.findViewById(R.id.left_text);
                root = itemView;
            }
        }
    }

    /**
     * Built-in package rows. They handle share-locking, a 500 ms click guard, downloading items
     * that are missing or out of date, and delayed or immediate playback. selected on an item
     * means a download is in progress.
     */
    class PackageAdapter extends RecyclerView.Adapter {
        List<VoicePackageItem> packages = new ArrayList<>();
        int selectedIndex;
        PackageAdapter self;
        PhraseCallback itemListener;
        long lastClickTime = 0;

        /**
         * Flow of a tap: debounce, read the position, and branch to the share popup for a locked
         * item. Otherwise cancel any countdown, then stop the playing row, start a delayed play,
         * or play now, downloading first when the local file is absent or stale.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks that come faster than every half second.
                long ts = System.currentTimeMillis();
                if (ts - lastClickTime < 500) {
                    return;
                }
                lastClickTime = ts;
                int position;
                if (v.getTag(R.id.container) != null) {
                    try {
                        position = (int) v.getTag(R.id.container);
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    return;
                }
                final VoicePackageItem item = getPackage(position);
                // A locked item opens the share popup above its icon, shifted up half the icon's
                // height, and never plays. Sharing through any channel unlocks it.
                if (isLocked(item)) {
                    ImageView img = v.findViewById(R.id.img);
                    int imgHeight = img.getHeight();

                    int[] screen = new int[2];
                    largeLayout.getLocationOnScreen(screen);
                    expressionPopup.showAtAnchor(v, img,
                            0,
                            -imgHeight / 2,
                            null, new ExpressionSharePopup.ShareListener() {
                        @Override
                        public void onShare(int channel, boolean isWeibo) {
                            // Each channel from 1 to 5 logs its own event. Other values log
                            // nothing but still unlock the item below.
                            switch (channel) {
                                case 1:
                                    PingbackLogger.logEvent(new String[]{"c140"});
                                    break;
                                case 2:
                                    PingbackLogger.logEvent(new String[]{"c141"});
                                    break;
                                case 3:
                                    PingbackLogger.logEvent(new String[]{"c142"});
                                    break;
                                case 4:
                                    PingbackLogger.logEvent(new String[]{"c143"});
                                    break;
                                case 5:
                                    PingbackLogger.logEvent(new String[]{"c144"});
                                    break;
                            }
                            // Setting isNew makes isLocked return false for this package from now
                            // on. The entry is created if it was missing.
                            getPackageState(item.pkgId).isNew = true;
                            getPackageState(item.pkgId).checked = true;
                            self.notifyItemChanged(position);
                        }
                    }, false, shareCallback);
                    return;
                }
                if (playCountdown != null) {
                    playCountdown.cancel();
                    countingDown = false;
                }
                int delay = VoiceSharedPrefs.getInstance(context).getMagicFloatPackagePlayIndex();
                // Tapping the playing row stops it, whatever delay is set.
                if (position == playingIndex) {
                    playingIndex = -1;
                    stopPlaying();
                } else if (delay != 0) {
                    countdownText = "";
                    playCountdown = new CountDownTimer(delay * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            countdownText = "" + Math.round(millisUntilFinished / 1000f);
                            self.notifyItemChanged(position);
                        }

                        @Override
                        public void onFinish() {
                            countingDown = false;
                            countdownText = "";
                            self.notifyItemChanged(position);
                            // Plays only when a downloaded file exists by then; otherwise it waits
                            // for the download result.
                            if (!TextUtils.isEmpty(getLocalPath(item)) && FileUtils.existsNonEmpty(getLocalPath(item))) {
                                playVoice(self, item, position);
                            }
                        }
                    };
                    stopPlaying();
                    playCountdown.start();
                    countingDown = true;
                    playingIndex = -1;
                    // Downloads when the stored path is empty, the file is missing or empty, or
                    // the stored mark differs from the item's current md5. For example, a mark of
                    // "a1" with an md5 of "b2" downloads again.
                    if (TextUtils.isEmpty(getLocalPath(item)) || (!FileUtils.existsNonEmpty(getLocalPath(item))
                            || packageStates.get(item.pkgId) != null
                            && getPackageState(item.pkgId).mark != null
                            && !TextUtils.equals(getPackageState(item.pkgId).mark, item.md5)
                    )) {
                        onVoiceClick(self, position);
                    }
                } else {
                    // playingIndex is set before the possible download, so the row looks active at
                    // once. The download handler sets it again when playback starts.
                    playingIndex = position;
                    if (TextUtils.isEmpty(getLocalPath(item)) || !FileUtils.existsNonEmpty(getLocalPath(item))
                            || (packageStates.get(item.pkgId) != null
                            && getPackageState(item.pkgId).mark != null
                            && !TextUtils.equals(getPackageState(item.pkgId).mark, item.md5)
                    )) {
                        onVoiceClick(self, position);
                    } else {
                        playVoice(self, item, position);
                    }
                }

                if (itemListener != null) {
                    itemListener.accept(null, R.id.container, position);
                }
                // Moves the selection, which the countdown display depends on, and rebinds the old
                // and new rows.
                int prevIndex = selectedIndex;
                self.selectedIndex = position;
                self.notifyItemChanged(prevIndex);
                self.notifyItemChanged(selectedIndex);
            }
        };

        PackageAdapter(List<VoicePackageItem> packages) {
            this.packages.addAll(packages);
            self = this;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PackageHolder)holder, position);
        }

        /**
         * The lock icon is set once here with a 50 percent white filter; binds only toggle its
         * visibility.
         */
        public PackageHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_package_float_list_item, parent, false);
            AutoLayoutResolver.applyScaled(itemView);
            PackageHolder holder = new PackageHolder(itemView);
            holder.title.setTextColor(ColorBlendUtils.createSelectedEnabledColorStateList(0xFF3399FF, 0xFFFFFFFF, 0x80FFFFFF));
            holder.icon.setColorFilter(0x80FFFFFF);
            holder.icon.setImageResource(R.drawable.magic_package_lock);
            StateListDrawable stateListDrawable = DrawableFactory.createPressedSelectedSelector(new ColorDrawable(0xFFFFFF), new ColorDrawable(0x4D000000), new ColorDrawable(0x4D000000));
            ViewUtils.setBackground(holder.root, stateListDrawable);
            holder.root.setOnClickListener(clickListener);
            return holder;
        }

        /**
         * A locked row shows a disabled title and the lock icon and returns early. Otherwise the
         * row shows the countdown, the volume animation, or an idle state, where a pending
         * download keeps the left slot visible without the animation.
         */
        public void bindItem(PackageHolder holder, int position) {
            holder.root.setTag(R.id.container, position);
            final VoicePackageItem item = packages.get(position);
            holder.title.setText(packages.get(position).text);
            if (isLocked(item)) {
                holder.gif.setVisibility(View.INVISIBLE);
                holder.leftItem.setVisibility(View.VISIBLE);
                holder.title.setEnabled(false);
                holder.title.setSelected(false);
                holder.icon.setVisibility(View.VISIBLE);
                return;
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
            holder.title.setEnabled(true);
            if (selectedIndex == position && countingDown) {
                holder.leftItem.setVisibility(View.VISIBLE);
                holder.leftText.setVisibility(View.VISIBLE);
                holder.leftText.setText(countdownText);
                holder.title.setSelected(true);
                holder.root.setSelected(true);
            } else if (playingIndex == position) {
                holder.leftItem.setVisibility(View.VISIBLE);
                holder.leftText.setVisibility(View.INVISIBLE);
                holder.gif.setVisibility(View.VISIBLE);
                if (volumeGifPath != null) {
                    Glide.with(context).load(new File(volumeGifPath)).into(holder.gif);
                }
                holder.title.setSelected(true);
                holder.root.setSelected(true);
            } else {
                holder.leftText.setVisibility(View.INVISIBLE);
                // item.selected is set by onVoiceClick and onProgress and cleared on result or
                // error, so the left slot marks a download in flight.
                if (item.selected) {
                    holder.leftItem.setVisibility(View.VISIBLE);
                    holder.gif.setVisibility(View.INVISIBLE);

                } else {
                    holder.leftItem.setVisibility(View.GONE);
                    holder.gif.setVisibility(View.INVISIBLE);
                }
                Glide.with(context).clear(holder.gif);
                holder.title.setSelected(false);
                holder.root.setSelected(false);
            }
        }

        public VoicePackageItem getPackage(int pos) {
            if (pos >= 0 && pos < packages.size()) {
                return packages.get(pos);
            } else {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        class PackageHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView icon;
            ImageView gif;
            View leftItem;
            TextView leftText;
            View root;

            PackageHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.text);
                icon = itemView.findViewById(R.id.img);
                gif = itemView.findViewById(R.id.gif);
                leftItem = itemView.findViewById(R.id.left_item);
                leftText = itemView.findViewById(R.id.left_text);
                root = itemView;
            }
        }
    }

    /**
     * True only for a VoiceCategory whose redPoint is 1, whose version, read as seconds, is at
     * most one week old, and whose stored timestamp is missing or differs. For example, a version
     * 700,000 s in the past exceeds 604,800 and returns false.
     */
    private boolean needsUpdate(VoiceCategoryBase cate) {
        if (!(cate instanceof VoiceCategory)) {
            return false;
        }
        if (((VoiceCategory)cate).redPoint != 1) {
            return false;
        }
        long ts = System.currentTimeMillis() / 1000;
        if (ts - ((VoiceCategory)cate).version >  7 * 24 * 3600) { // older than one week
            return false;
        }

        // Only reads the map; no entry is created here.
        if (packageInfos.get(cate.cateId) == null) {
            return true;
        }

        if (getPackageInfo((VoiceCategory)cate).timestamp != ((VoiceCategory)cate).version) {
            return true;
        }

        return false;
    }

    /**
     * Creates and stores the entry on first access, with the category version as its timestamp and
     * checked already true.
     */
    private VoiceFileInfo getPackageInfo(VoiceCategory cate) {
        VoiceFileInfo info = packageInfos.get(cate.cateId);
        if (info == null) {
            info = new VoiceFileInfo(cate.cateId, cate.version);
            info.checked = true;
            packageInfos.put(cate.cateId, info);
        }
        return info;
    }

    /**
     * Creates and stores an empty entry on first access. That is why getLocalPath and isLocked
     * check the map directly before calling this.
     */
    private VoiceExtraInfo getPackageState(String pkgId) {
        VoiceExtraInfo state = packageStates.get(pkgId);
        if (state == null) {
            state = new VoiceExtraInfo(pkgId);
            packageStates.put(pkgId, state);
        }
        return state;
    }

    /**
     * Marks the row as downloading and starts one download per URL into the package directory.
     * When it succeeds, the returned path and the item md5 are recorded in the package state, and
     * the clip plays unless the panel is hidden or a countdown is running. On error the download
     * mark is cleared.
     */
    public void onVoiceClick(final PackageAdapter adapter, final int position) {
        final VoicePackageItem item = adapter.getPackage(position);
        item.selected = true;
        adapter.notifyItemChanged(position);

        // A request with this URL is already in flight; that request's handler will clear the
        // download mark.
        if (RequestManager.getInstance().hasTag(item.url)) {
            return;
        }

        Request req = new Request(QQPYInputMethodApplication.getApplictionContext(), item.url);
        req.addHeader("Cache-Control", "no-cache");
        req.setTag(item.url);
        req.setRetryEnabled(false);
        req.setFromCache(true);
        // Four-second timeouts with no retry, so a failed download quickly reaches onError.
        req.setTimeouts(4000, 4000);

        FileResponseHandler callback = new FileResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResult(FileEntity res) {
                // res.data is the value getLocalPath returns later as the playback path.
                getPackageState(item.pkgId).author = res.data;
                // Recording the md5 lets later clicks skip the download while the package's md5
                // stays the same.
                getPackageState(item.pkgId).mark = item.md5;
                getPackageState(item.pkgId).checked = true;
                item.selected = false;

                // After savePackages, the file is recorded but not played.
                if (!visible) {
                    return;
                }

                // While a delay countdown runs, the countdown starts playback itself.
                if (!countingDown) {
                    stopPlaying();
                    playingIndex = position;
                    requestFocus();
                    MagicVoiceStatistics.getInstance().addFloatCatePlay(item.pkgId, cateAdapter.getSelectedCategory().cateName, 1);
                    MagicVoiceStatistics.getInstance().addPackageFloatPlayCount(1);
                    playTask = VoicePlayer.play(getPackageState(item.pkgId).author, new Runnable() {
                        @Override
                        public void run() {
                            releaseFocus();
                            // Resets only if no other row has started playing since.
                            if (position == playingIndex) {
                                playingIndex = -1;
                            }
                            adapter.notifyItemChanged(position);
                        }
                    });

                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onProgress(int status, int progress, int progressSize) {
                super.onProgress(status, progress, progressSize);
                // Keeps the download mark set but does not rebind the row.
                item.selected = true;
            }

            @Override
            public void onError(AppException e) {
                item.selected = false;
                adapter.notifyItemChanged(position);
            }
        };
        // One file per package id, so a newer download replaces the older file at the same path.
        callback.setDownloadPath(StorageUtil.getMagicPackageDir() + "audio_" + item.pkgId + ".pcm");

        req.setRetryEnabled(false);
        req.setCallback(callback);

        RequestManager.getInstance().addRequest(req);
    }

    /**
     * Stops the current clip, marks this row playing, takes focus, counts the play, and plays the
     * recorded local file. Unlike playItem, it never toggles off.
     */
    private void playVoice(final RecyclerView.Adapter adapter, final VoicePackageItem item, final int position) {
        stopPlaying();
        playingIndex = position;
        adapter.notifyItemChanged(position);
        requestFocus();
        MagicVoiceStatistics.getInstance().addFloatCatePlay(item.pkgId, cateAdapter.getSelectedCategory().cateName, 1);
        MagicVoiceStatistics.getInstance().addPackageFloatPlayCount(1);
        playTask = VoicePlayer.play(getLocalPath(item), new Runnable() {
            @Override
            public void run() {
                releaseFocus();
                if (position == playingIndex) {
                    playingIndex = -1;
                }
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Returns null when the package has no state, without creating one. Otherwise it returns the
     * recorded author value, which is null until a download succeeds.
     */
    private String getLocalPath(VoicePackageItem item) {
        if (packageStates.get(item.pkgId) == null) {
            return null;
        }
        return getPackageState(item.pkgId).author;
    }

    /**
     * Cancels and forgets the task only while it is RUNNING; a task in any other state is left
     * alone and the field keeps it.
     */
    private void stopPlaying() {
        if (playTask != null && (playTask.getStatus() == AsyncTask.Status.RUNNING)) {
            playTask.cancel(true);
            playTask = null;
        }
    }

    // Items that require sharing stay locked until they have been shared.
    private boolean isLocked(VoicePackageItem item) {
        // Only items with forceShare 1 can be locked. They stay locked until their state exists
        // with isNew true, which the share callback sets. An item with any other forceShare value
        // is never locked.
        if (item.forceShare == 1) {
            if (packageStates.get(item.pkgId) == null) {
                return true;
            }
            if (!getPackageState(item.pkgId).isNew) {
                return true;
            }
        }
        return false;
    }
}
