/*
 * Runs a post editor screen where the user writes text of at most 233 characters and attaches
 * either up to 9 media items or up to 9 skins in a draggable 3-column grid, plus up to 3 voice
 * clips, then uploads everything through PostUploader. In media mode the grid list mData also
 * holds an AddItem placeholder, and mMode decides which kind of item addData accepts, so media and
 * skins are never mixed in one post. A global layout listener measures the soft keyboard height
 * each layout pass and, by comparing the requested state mTarget with the current state mStatus,
 * animates the height of the skin selection panel so the panel either takes the keyboard's place
 * or collapses. Sending goes through a stored agreement check, an optional topic prompt, then the
 * upload behind a progress dialog.
 */
package com.tencent.qqpinyin.home.activity;

import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.app.api.words.count.WordsCountManager;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.bean.AddItem;
import com.tencent.qqpinyin.home.bean.GifItem;
import com.tencent.qqpinyin.home.bean.IMediaItem;
import com.tencent.qqpinyin.home.bean.PngItem;
import com.tencent.qqpinyin.home.bean.SkinItem;
import com.tencent.qqpinyin.home.bean.VoiceItem;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.community.HomePrefs;
import com.tencent.qqpinyin.home.event.ThemeSlotA;
import com.tencent.qqpinyin.home.media_selector.data.PostUploader;
import com.tencent.qqpinyin.home.media_selector.bean.ISelectorItem;
import com.tencent.qqpinyin.home.media_selector.view.GridSpacingItemDecoration;
import com.tencent.qqpinyin.home.model.ResponseWrapper;
import com.tencent.qqpinyin.home.net.TopicInfo;
import com.tencent.qqpinyin.home.view.ImageRecyclerView;
import com.tencent.qqpinyin.home.view.MediaEditText;
import com.tencent.qqpinyin.home.view.SkinDownloadAdapter;
import com.tencent.qqpinyin.home.view.SkinSelectionView;
import com.tencent.qqpinyin.home.view.SwitchTopicView;
import com.tencent.qqpinyin.home.view.TopicView;
import com.tencent.qqpinyin.home.view.VoiceView;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opened through the router schema; it reads either a "param" JSON extra or the boolean "voice"
 * and "skin" extras, which handleStartAction turns into the starting input state.
 */
@RouterSchema("home://EditorActivity")
public class EditorActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "editor";

    /**
     * Local asset page loaded into the WebView of the agreement dialog built in
     * userAgreementDialog.
     */
    public static final String URL_HOME_AGREEMENT = "file:///android_asset/home_agreement.html";
    /**
     * Panel height in design pixels; initViews scales it to the screen width, and the layout
     * listener later replaces it with the measured keyboard height.
     */
    private static final int PANEL_HEIGHT_PX = 834;
    /**
     * Request codes for startActivityForResult-style navigation; onActivityResult switches on them
     * to route the returned Intent.
     */
    public static final int ACTIVITY_RESULT_MEDIA = 1000;
    private static final boolean debug = false;
    public static final int ACTIVITY_RESULT_TOPIC = 1001;


    /**
     * Cap on grid entries. In media mode the AddItem placeholder takes a slot until the ninth real
     * item arrives: 8 media plus the placeholder is size 9, and adding one more swaps the
     * placeholder out.
     */
    public static final int MAX_DATA_SIZE = 9;
    /**
     * Checked in onDownloadFinish before a voice view is created, so mVoiceData and the voice
     * container grow together and stop at 3.
     */
    public static final int MAX_VOICE_SIZE = 3;

    /**
     * Values stored as view tags on the voice and skin buttons to record which icon each shows;
     * the click handlers branch on TAG_KEYBOARD.
     */
    private static String TAG_KEYBOARD = "keyboard";
    private static String TAG_VOICE = "voice";
    private static String TAG_SKIN = "skin";
    private static String TAG_UNKNOWN = "unknown";

    /**
     * Values only ever compared against mMode; they decide whether addData routes items to the
     * skin path or the media path.
     */
    private static int INPUT_MODE_MEDIA = 1000;
    private static int INPUT_MODE_SKIN = 2000;
    private static final int MAX_TEXT_SIZE = 233; // 最大字符数


    /**
     * Handed to the grid adapter through setItems, so each change must be followed by
     * notifyRececlerDataChange. In media mode addMediaData and deleteData keep mAddItem at the end
     * while there is room; in skin mode it holds only skins.
     */
    private ArrayList<IMediaItem> mData = new ArrayList<>();
    /**
     * One entry per voice view in the ll_voice container; a VoiceView delete callback removes its
     * entry.
     */
    private ArrayList<VoiceItem> mVoiceData = new ArrayList<>();
    private ImageView mIvMagicVoice;
    private ImageView mIvMediaSelector;
    private ImageView mIvSkin;
    private ImageView mIvMagicVoiceLarge;
    private ImageView mIvMediaSelectorLarge;
    private ImageView mIvSkinLarge;
    private Button mBtSend;
    private ImageView mIvClose;
    private MediaEditText mEtText;
    private ImageRecyclerView mRecyclerView;
    private SwitchTopicView mSwitchTopicView;
    private NestedScrollView mScroll;
    private ViewGroup mBottomView;
    private ViewGroup mBottomViewLarge;
    private TopicView mTopicView;
    private RelativeLayout mBottomContainer;
    private ImageView mIvAdd;
    private GridSpacingItemDecoration mMediaMgi;
    private GridSpacingItemDecoration mSkinMgi;
    private RelativeLayout mDefaultTopicContent;
    private Drawable mVoiceDr;
    private Drawable mKeyboardDr;
    private Drawable mSkinDr;
    private ViewGroup mRootView;
    private IMediaItem mAddItem;
    private Dialog mAgreementDialog;
    private Dialog mConfirmDialog;
    private Dialog mSelectTopicDialog;
    private Dialog mProgressDialog;
    /**
     * Set when the user chooses to send without picking a topic, so later sends skip the topic
     * prompt.
     */
    private boolean mUserConfirm = false;
    private SkinSelectionView mSkinSelectView; //主要是发表皮肤时，显示的皮肤选择面板
    /**
     * Target height for the skin panel when it opens; starts as the scaled default and follows the
     * last keyboard height above 10 px.
     */
    private int mPanelHeight = PANEL_HEIGHT_PX;
    /**
     * Keyboard height seen in the previous layout pass. A change from 0 to a positive value marks
     * the keyboard appearing, and switchToKeyboard compares against it to re-animate when the
     * keyboard resizes.
     */
    private int lastKeyboardHeight = 0; //上一次键盘高度
    /**
     * The one running height animation for the skin panel; layoutChangeAnim cancels it before
     * starting another so two animations never set the height at once.
     */
    private ValueAnimator mSkinSelectionViewAnim;


    /**
     * mStatus is what the layout currently shows and mTarget is what the last user action asked
     * for; the global layout listener compares them with the measured keyboard height to decide
     * which switch method to call.
     */
    private InputState mStatus = InputState.UNKNOWN;
    private InputState mTarget = InputState.UNKNOWN;

    /**
     * Starts in media mode; switchToSkinMode and switchToMediaMode are the only places that change
     * it.
     */
    private int mMode = INPUT_MODE_MEDIA;
    ImmersionBar mBar;

    /**
     * One instance is shared by the skin panel and the edit text, so callbacks from both reach the
     * same grid and voice state.
     */
    private MediaInputListener mOnMediaInputListener = new MediaInputListener();

    /**
     * UNKNOWN means both keyboard and panel are closed, PANEL means the skin panel is open,
     * KEYBOARD means the soft keyboard is open.
     */
    private enum InputState {
        UNKNOWN, PANEL, KEYBOARD
    }

    /**
     * Turns callbacks from mSkinSelectView and mEtText into grid, voice and input-state changes;
     * each override does its own work first and then calls the adapter's version, except where it
     * returns early.
     */
    private class MediaInputListener extends SkinDownloadAdapter {

        @Override
        public void onDownloadStart(String path) {
            // Wraps the path in a PngItem and puts it through addData, so mode and capacity rules
            // still apply.
            PngItem item = new PngItem(path);
            addData(item);
            super.onDownloadStart(path);
        }

        @Override
        public void onDownloadFinish(String path, String localPath, long timeSize) {
            // An empty path is dropped. With 3 clips already stored the toast shows and nothing is
            // added, before any view is inflated.
            if (TextUtils.isEmpty(path)) return;
            if (mVoiceData.size() == MAX_VOICE_SIZE) {
                voiceFullToast();
                return;
            }
            // The view is added before the list entry; both happen only after the limit check
            // passes.
            VoiceItem voiceItem = new VoiceItem(timeSize, path, localPath);
            addVoiceView(voiceItem);
            mVoiceData.add(voiceItem);
            super.onDownloadFinish(path, localPath, timeSize);
        }


        @Override
        public void onDownloadError(String path) {
            // Same as onDownloadStart but wraps the path in a GifItem.
            GifItem item = new GifItem(path);
            addData(item);
            super.onDownloadError(path);
        }

        @Override
        public void onDownloadProgress(String msg) {
            // Branches on the message text. "2000" resets the voice button and skin button and
            // targets the keyboard; "1000" turns the voice button into the keyboard icon and opens
            // image input; any other message opens voice input. Each branch leaves mTarget at
            // KEYBOARD.
            if (String.valueOf(2000).equals(msg)) {
                switchVoiceView();
                skinSwitchKeyboard();
                mTarget = InputState.KEYBOARD;
            } else if (String.valueOf(1000).equals(msg)) {
                // Skips the switch when the voice button already shows the keyboard icon, so
                // repeated messages do not reopen image input.
                if (!TAG_KEYBOARD.equals(mIvMagicVoice.getTag())) {
                    switchKeyboardView();
                    skinSwitchKeyboard();
                    mEtText.showImageInput();
                    mTarget = InputState.KEYBOARD;
                }
            } else {
                switchVoiceView();
                skinSwitchKeyboard();
                mEtText.showVoiceInput();
                mTarget = InputState.KEYBOARD;
            }
        }

        /**
         * Returns addData's result, so the panel learns whether the skin was accepted or refused
         * by mode or capacity.
         */
        @Override
        public boolean onSkinSelected(SkinItem skin) {
            return addData(skin);
        }

        @Override
        public void onDownloadCancel(String path) {
            // Finds the first grid item whose URL equals the path. If none matches, item stays
            // null; deleteData then removes nothing, since addData never stores null, but still
            // refreshes the grid.
            IMediaItem item = null;
            for (IMediaItem data : mData) {
                if (path.equals(data.getUrl())) {
                    item = data;
                    break;
                }
            }
            deleteData(item);
        }
    }

    /**
     * Shared by the switch-topic view, the topic view, the default topic text and the select-topic
     * dialog; the chosen topic comes back in onActivityResult under ACTIVITY_RESULT_TOPIC.
     */
    View.OnClickListener mSwitchTopicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RouterBus.getInstance().build("home://TopicListActivity").with("url", CommunityUrls.topicListUrl).requestCode(ACTIVITY_RESULT_TOPIC)
                    .navigation(EditorActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_editor);
        initImmersionBar();
        findViews();
        initViews();
        handleStartAction(getIntent());
        CClassPingbackLogger.getInstance(getApplicationContext()).log("c230");
    }

    private void initImmersionBar() {
        mBar = ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true, R.color.white);
        mBar.init();
    }

    /**
     * With a "param" extra, the JSON is parsed into TopicInfo: a voice topic shows the keyboard
     * and then the voice input, a skin topic opens the skin panel without forcing the keyboard,
     * and anything else just shows the keyboard. A non-empty topic id also preselects that topic.
     * Without "param", the "voice" extra wins over "skin".
     */
    private void handleStartAction(Intent intent) {
        String param = intent.getStringExtra("param");
        if (!TextUtils.isEmpty(param)) {
            ResponseWrapper<TopicInfo> wrapper = ResponseWrapper.<TopicInfo>parse(param, TopicInfo.class);
            if (wrapper.getData().isVoice()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                showVoiceView();
            } else if (wrapper.getData().isSkin()) {
                showSkinView();
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            if(!TextUtils.isEmpty(wrapper.getData().getTid())){
                handleSelectedTopic(wrapper.getData().getTid(),wrapper.getData().getTname());
            }
        } else {
            boolean isVoice = intent.getBooleanExtra("voice", false);
            if (isVoice) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                showVoiceView();
            } else {
                boolean isSkin = intent.getBooleanExtra("skin", false);
                if (isSkin) {
                    showSkinView();
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        }
    }

    /**
     * In media mode, size 1 means the grid holds only the placeholder; enableSkinInput clears it
     * before the mode flips. With one real image the list is [image, AddItem], size 2, so the
     * switch is refused with the mixing toast.
     */
    private synchronized boolean switchToSkinMode() {
        if (mMode == INPUT_MODE_SKIN) return true;
        if (mData.size() == 1) {
            enableSkinInput();
            mMode = INPUT_MODE_SKIN;
            return true;
        }
        showInputModeToast();
        return false;
    }

    /**
     * Allowed only when no skin remains; enableMediaInput puts the placeholder back before the
     * mode flips.
     */
    private synchronized boolean switchToMediaMode() {
        if (mMode == INPUT_MODE_MEDIA) return true;
        if (mData.isEmpty()) {
            enableMediaInput();
            mMode = INPUT_MODE_MEDIA;
            return true;
        }
        showInputModeToast();
        return false;
    }

    private void showInputModeToast() {
        showNormalToast("暂不支持皮肤和图片混排");
    }

    /**
     * Clearing also drops the AddItem placeholder, since skin mode has none.
     */
    private void enableSkinInput() {
        mData.clear();
        notifyRececlerDataChange();
    }

    /**
     * Appends the placeholder to the empty list; the calling addData then inserts media before it
     * and refreshes the grid.
     */
    private void enableMediaInput() {
        mData.add(mAddItem);
    }

    /**
     * Both decorations are created lazily for a 3-column grid, with 12 and 30 design pixels of
     * spacing scaled to the screen width.
     */
    private GridSpacingItemDecoration getMediaMgi() {
        if (mMediaMgi == null) {
            int space = AutoLayoutScaler.scaleWidth(12);
            mMediaMgi = new GridSpacingItemDecoration(3, space, false);
        }
        return mMediaMgi;
    }

    private GridSpacingItemDecoration getSkinMgi() {
        if (mSkinMgi == null) {
            int space = AutoLayoutScaler.scaleWidth(30);
            mSkinMgi = new GridSpacingItemDecoration(3, space, false);
        }
        return mSkinMgi;
    }

    /**
     * Matches the condition switchToSkinMode accepts, so click handlers can refuse with a toast
     * before opening the skin panel.
     */
    private boolean canInputSkin() {
        return mMode == INPUT_MODE_SKIN || mData.size() == 1;
    }

    /**
     * Matches the condition switchToMediaMode accepts.
     */
    private boolean canInputMedia() {
        return mMode == INPUT_MODE_MEDIA || mData.isEmpty();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_voice_2) {
            mEtText.showImageInput();
            mTarget = InputState.KEYBOARD; //转到键盘
            clickActionLog(1);
        } else if (id == R.id.iv_skin_2) {
            // Swaps the skin icon to the keyboard icon and opens the panel; the extra
            // layoutChangeAnim re-animates to the panel height even when switchToPanel finds the
            // status already PANEL and does nothing.
            if (canInputSkin()) {
                skinSwitchSelector(); //切换到键盘
                switchToPanel(); //切换到皮肤选择面板
                mTarget = InputState.PANEL;
                layoutChangeAnim(getPanelHeight());
            } else {
                showInputModeToast();
            }
            clickActionLog(3);
        } else if (id == R.id.iv_meida_2) {
            // mTarget becomes UNKNOWN so that, while the selector is open, the layout listener
            // just follows the keyboard instead of holding a panel or keyboard state.
            if (canInputMedia()) {
                mTarget = InputState.UNKNOWN;
                handleMediaClick();
            } else {
                showInputModeToast();
            }
            clickActionLog(2);
        } else if (id == R.id.iv_voice) {
            handleVoiceClick(v);
            mTarget = InputState.KEYBOARD;
            clickActionLog(1);
        } else if (id == R.id.iv_media) {
            if (canInputMedia()) {
                handleMediaClick();
                mTarget = InputState.UNKNOWN;
            } else {
                showInputModeToast();
            }
            clickActionLog(2);
        } else if (id == R.id.iv_skin) {
            if (canInputSkin()) {
                handleSkinClick(v);
            } else {
                showInputModeToast();
            }
            clickActionLog(3);
        }
    }

    /**
     * Logs the tapped button type under one key so both toolbars report the same values.
     */
    private void clickActionLog(int type) {
        PingbackLogger.getInstance(this.getApplicationContext()).logWithKeyValue("c276", type + "");
    }

    private int getPanelHeight() {
        return mPanelHeight;
    }

    /**
     * Resets the voice button first so only one button shows the keyboard icon. If the skin button
     * shows the keyboard icon, the panel is open and the tap returns to the keyboard; otherwise
     * the panel opens before the input hides, and with mTarget at PANEL the layout listener
     * ignores the keyboard closing.
     */
    private void handleSkinClick(View v) {
        resetVoiceBtn();
        if (TAG_KEYBOARD.equals(v.getTag())) {
            mTarget = InputState.KEYBOARD;
            skinSwitchKeyboard();
            mEtText.showVoiceInput();
        } else {
            mTarget = InputState.PANEL;
            skinSwitchSelector();
            showSkinSelectedView();
            switchToPanel();
            mEtText.hideInput();
        }
    }

    /**
     * Toggles the voice button: from the keyboard icon it goes back to the voice icon and voice
     * input, otherwise it shows the keyboard icon and image input.
     */
    private void handleVoiceClick(View v) {
        resetSkinBtn();
        if (TAG_KEYBOARD.equals(v.getTag())) {
            mTarget = InputState.KEYBOARD;
            switchVoiceView();
            mEtText.showVoiceInput();
        } else {
            switchKeyboardView();
            mTarget = InputState.KEYBOARD;
            mEtText.showImageInput();
        }
    }

    /**
     * At capacity only a toast shows; otherwise it calls the event-bus handler directly, so a tap
     * and a ThemeSlotA event take the same path into addImage.
     */
    private void handleMediaClick() {
        if (isMediaFull()) {
            mediaFullToast();
        } else {
            onAddMediaEvent(null);
        }
    }

    /**
     * 存储权限申请
     */
    private boolean checkSDcardPermission() {
        // Only API levels 23 to 28 ask for the write permission. When it is missing the request
        // starts with no callback attached and false is returned, so addImage stops and the user
        // has to tap again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29
                && !PermissionUtils.hasPermission(com.evrovan.bu.permission.AppContext.getAppContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.from(com.evrovan.bu.permission.AppContext.getAppContext())
                    .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .setFallbackStrategy(new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                    .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                    .execute();
            return false;
        }
        return true;
    }

    /**
     * Goes through the large skin button's click handler so mode checks and logging run as for a
     * real tap.
     */
    private void showSkinView() {
        mIvSkinLarge.performClick();
    }

    /**
     * Gives the editor focus now and posts the voice button click on the editor 200 ms later
     * instead of running it during onCreate.
     */
    private void showVoiceView() {
        mEtText.requestFocus();
        mEtText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvMagicVoice.performClick();
            }
        }, 200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription exists only between onStart and onStop, so ThemeSlotA is missed
        // while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        tryDismiss();
        if (mSkinSelectView.getHeight()>0) {
            mTarget = InputState.UNKNOWN;
            skinSwitchSelector();
            switchToDefault();
        }

    }

    @Override
    public void onBackPressed() {
        if (isUserEdited()) {
            showConfirmDialog();
            PingbackLogger.getInstance(getApplicationContext()).logWithKeyValue("c233", "2");
        } else {
            if (mSkinSelectView.getHeight()>0) {
                mTarget = InputState.UNKNOWN;
                skinSwitchSelector();
                switchToDefault();
            } else {

                mEtText.hideInput();
                PingbackLogger.getInstance(getApplicationContext()).logWithKeyValue("c233", "1");
                super.onBackPressed();
            }
        }
    }

    /**
     * Media mode [AddItem] has size 1 and counts as unedited; [image, AddItem] has size 2 and
     * counts as edited. A skin-mode list with one skin counts through the second clause, and any
     * text or voice clip also counts.
     */
    private boolean isUserEdited() {
        return mData.size() > 1
                || (mData.size() > 0 && mMode == INPUT_MODE_SKIN)
                || !TextUtils.isEmpty(mEtText.getText().toString())
                || mVoiceData.size()>0
                ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the grid and topic keep their current
        // values.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ACTIVITY_RESULT_MEDIA:
                handleMediaSelector(data);
                break;
            case ACTIVITY_RESULT_TOPIC:
                handleSelectedTopic(data.getStringExtra("topic_id"), data.getStringExtra("topic_name"));
                break;
        }
    }

    /**
     * The default topic prompt becomes INVISIBLE and keeps its space; onSendButtonClick checks its
     * visibility to decide whether to ask the user to pick a topic.
     */
    private void handleSelectedTopic(String tid, String tname) {
        mTopicView.setTopic(tid, tname);
        mDefaultTopicContent.setVisibility(View.INVISIBLE);
    }

    /**
     * Each returned item goes through addData one by one, so the mode and 9-item rules apply per
     * item and the grid refreshes after each.
     */
    private void handleMediaSelector(Intent data) {
        ArrayList<ISelectorItem> array = data.getParcelableArrayListExtra("extra_content");
        for (ISelectorItem item : array) {
            addData(item);
        }
    }


    /**
     * Delivered on the main thread; the event's contents are ignored and it only triggers
     * addImage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMediaEvent(ThemeSlotA event) {
        addImage();
    }

    /**
     * The panel height is scaled before any view uses it, and the grid starts hidden with the
     * large add button showing until notifyRececlerDataChange sees real items.
     */
    private void initViews() {
        mSkinSelectView.setOnMediaInputListener(mOnMediaInputListener);
        mPanelHeight = AutoLayoutScaler.scaleWidth(PANEL_HEIGHT_PX);
        initToolbarViews();
        initRecyclerView();
        initBottomBar();
        initBottomBarAnim();
        initSwitchTopicView();
        initAddView();
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Of the transition types, only APPEARING is left on: 100 ms and accelerating.
     * showBottomToolbarOnKeyboard turns it off for the small toolbar and back on for the large
     * one.
     */
    private void initBottomBarAnim() {
        mBottomContainer = findViewById(R.id.bottom_toolbar);
        LayoutTransition mLayoutTransition = new LayoutTransition();
        mLayoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        mLayoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        mLayoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        mLayoutTransition.setInterpolator(LayoutTransition.APPEARING, new AccelerateInterpolator());
        mLayoutTransition.setDuration(100L);
        mLayoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
        mBottomContainer.setLayoutTransition(mLayoutTransition);
    }

    /**
     * The add icon gets a 120 design-pixel square bound before tinting; tapping it follows the
     * same addImage path as the media buttons.
     */
    private void initAddView() {
        Drawable bg = getBgDrawable();
        ViewUtils.setBackground(mIvAdd, bg);
        Drawable src = getResources().getDrawable(R.drawable.icon_editor_add);
        int size = AutoLayoutScaler.scaleWidth(120);
        src.setBounds(0, 0, size, size);
        Drawable colorSrc = DrawableFactory.tintDrawable(src, 0x7F969CA6, 0xFF969CA6);
        mIvAdd.setImageDrawable(colorSrc);
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImage();
            }
        });
    }

    /**
     * Tells the selector how many items are still allowed. With 4 images plus the placeholder,
     * getDataSize is 4 and remain is 9 - 4 = 5.
     */
    private void addImage() {
        if (!checkSDcardPermission()) {
            return;
        }
        int remain = MAX_DATA_SIZE - getDataSize();
        RouterBus.getInstance().build("home://MediaSelectorActivity").with("extra_count", remain)
                .requestCode(ACTIVITY_RESULT_MEDIA).navigation(this);

    }

    /**
     * Counts real items only, leaving out the placeholder when it is present.
     */
    private int getDataSize() {
        return mData.contains(mAddItem) ? mData.size() - 1 : mData.size();
    }

    private Drawable getBgDrawable() {
        return getResources().getDrawable(R.drawable.add_item_bg);
    }

    /**
     * Voice button shows the keyboard icon, and the tag tells handleVoiceClick and
     * onDownloadProgress which icon it shows.
     */
    private void switchKeyboardView() {
        mIvMagicVoice.setImageDrawable(mKeyboardDr);
        mIvMagicVoice.setTag(TAG_KEYBOARD);
    }

    /**
     * Voice button back to the voice icon with the matching tag.
     */
    private void switchVoiceView() {
        mIvMagicVoice.setImageDrawable(mVoiceDr);
        mIvMagicVoice.setTag(TAG_VOICE);
    }

    private void initSwitchTopicView() {
        mSwitchTopicView.setOnClickListener(mSwitchTopicListener);
        mTopicView.setOnClickListener(mSwitchTopicListener);
        initDefaultTopicAction();

    }

    /**
     * Gives the compound drawables of the topic text a 36 by 48 design-pixel box shifted by half
     * the height difference. A drawable 60 px tall gives offset (60 - 48) / 2 = 6, so bounds
     * become top 6, bottom 54.
     */
    private void initDefaultTopicAction() {
        AutoLayoutScaler.applyScale(mDefaultTopicContent);
        TextView text = findViewById(R.id.tv_action);
        int width = AutoLayoutScaler.scaleWidth(36);
        int height = AutoLayoutScaler.scaleWidth(48);
        Rect bounds = new Rect(0, 0, width, height);
        for (Drawable dr : text.getCompoundDrawables()) {
            if (dr == null) continue;
            int realHeight = dr.getBounds().height();
            int offset = (realHeight - height) / 2;
            bounds.top += offset;
            bounds.bottom += offset;
            dr.setBounds(bounds);
        }
        expandViewTouchDelegate(text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitchTopicView.performClick();
            }
        });
    }

    /**
     * Posted so the parent's hit rect is read after layout; the whole default-topic area then
     * forwards touches to the text, whose click opens the topic list.
     */
    private void expandViewTouchDelegate(final View button) {
        button.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                mDefaultTopicContent.getHitRect(bounds);
                TouchDelegate touchDelegate = new TouchDelegate(bounds, button);
                // Sets the TouchDelegate on the parent view, such that touches
                // within the touch delegate bounds are routed to the child.
                mDefaultTopicContent.setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * Tints each toolbar icon and routes every button to onClick. mVoiceDr, mKeyboardDr and
     * mSkinDr are kept for later icon swaps, and mKeyboardDr is shared by the voice and skin
     * buttons.
     */
    private void initBottomBar() {
        mVoiceDr = DrawableFactory.tintDrawable(mIvMagicVoice.getDrawable(),
                0xFF202020,
                0x7F202020);
        mKeyboardDr = DrawableFactory.tintDrawable(getResources().getDrawable(R.drawable.icon_keyboard),
                0xFF0084FF,
                0x7F0084FF);
        mIvMagicVoice.setImageDrawable(mVoiceDr);
        mIvMagicVoice.setOnClickListener(this);
        mIvMagicVoice.setTag(TAG_VOICE);
        Drawable media = mIvMediaSelector.getDrawable();
        mIvMediaSelector.setImageDrawable(DrawableFactory.tintDrawable(media,
                0xFF202020,
                0x7F202020));
        mIvMediaSelector.setOnClickListener(this);
        Drawable magicSrc = mIvMagicVoiceLarge.getDrawable();
        mIvMagicVoiceLarge.setImageDrawable(DrawableFactory.tintDrawable(magicSrc,
                0xFF202020,
                0x7F202020));
        mIvMagicVoiceLarge.setOnClickListener(this);

        Drawable mediaSrc = mIvMediaSelectorLarge.getDrawable();
        mIvMediaSelectorLarge.setImageDrawable(DrawableFactory.tintDrawable(mediaSrc,
                0xFF202020,
                0x7F202020));
        mIvMediaSelectorLarge.setOnClickListener(this);

        //皮肤上传
        mSkinDr = DrawableFactory.tintDrawable(mIvSkin.getDrawable(),
                0xFF202020,
                0x7F202020);
        mIvSkin.setImageDrawable(mSkinDr);
        mIvSkin.setOnClickListener(this);

        Drawable skinSrc = mIvSkinLarge.getDrawable();
        mIvSkinLarge.setImageDrawable(DrawableFactory.tintDrawable(skinSrc,
                0xFF202020,
                0x7F202020));
        mIvSkinLarge.setOnClickListener(this);
    }

    /**
     * TAG_UNKNOWN makes the next tap on the voice button take the non-keyboard branch of
     * handleVoiceClick.
     */
    private void resetVoiceBtn() {
        mIvMagicVoice.setImageDrawable(mVoiceDr);
        mIvMagicVoice.setTag(TAG_UNKNOWN);
    }

    /**
     * Same reset for the skin button, so its next tap opens the panel.
     */
    private void resetSkinBtn() {
        mIvSkin.setImageDrawable(mSkinDr);
        mIvSkin.setTag(TAG_UNKNOWN);
    }

    /**
     * While the panel is open the skin button shows the keyboard icon; a tap then returns to the
     * keyboard through handleSkinClick.
     */
    private void skinSwitchSelector() {
        mIvSkin.setImageDrawable(mKeyboardDr);
        mIvSkin.setTag(TAG_KEYBOARD);
    }

    /**
     * Passes the URLs of skins already in the grid so the panel can reflect them; in media mode
     * the set is null.
     */
    private void showSkinSelectedView() {
        mSkinSelectView.onSkinsLoaded(getCommitSkinsId());
    }

    /**
     * Builds the set from each grid item's URL only in skin mode, where the list holds no
     * placeholder.
     */
    private Set<String> getCommitSkinsId() {
        if (mMode == INPUT_MODE_SKIN) {
            Set<String> set = new HashSet<>();
            for (IMediaItem data : mData) {
                set.add(data.getUrl());
            }
            return set;
        }
        return null;
    }

    /**
     * Skin button back to the skin icon, tagged TAG_SKIN rather than TAG_UNKNOWN.
     */
    private void skinSwitchKeyboard() {
        mIvSkin.setImageDrawable(mSkinDr);
        mIvSkin.setTag(TAG_SKIN);
    }

    /**
     * true shows the small toolbar and false the large one. The visibility checks make repeated
     * calls do nothing, so the appearing animation runs only when the toolbar really changes, and
     * only for the large toolbar.
     */
    private void showBottomToolbarOnKeyboard(boolean onKeyboard) {
        if (onKeyboard) {
            if (mBottomView.getVisibility() != View.VISIBLE) {
                mBottomContainer.getLayoutTransition().disableTransitionType(LayoutTransition.APPEARING);
                mBottomViewLarge.setVisibility(View.GONE);
                mBottomView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mBottomViewLarge.getVisibility() != View.VISIBLE) {
                mBottomContainer.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
                mBottomViewLarge.setVisibility(View.VISIBLE);
                mBottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created at most once per activity; a non-null value blocks building another popup.
     */
    PopupWindow popTip;

    /**
     * Shown once ever: dismissing the popup stores a preference flag checked at the top. It needs
     * the small toolbar visible and the skin button not in keyboard state; after 100 ms it sits 19
     * dp right of and 14 dp above the skin button's top-left corner, and closes itself 2 s later.
     */
    private void showMagicTip() {
        if (isMagicTipShown()) return;
        if (mBottomView.getVisibility() == View.VISIBLE
                && !TAG_KEYBOARD.equals(mIvSkin.getTag())
                && popTip == null) {

            popTip = new PopupWindow();
            popTip.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    saveMagicTipShown();
                }
            });
            ImageView img = new ImageView(this);
            img.setImageResource(R.drawable.tip_share_skin);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            popTip.setContentView(img);
            int w = com.tencent.qqpinyin.home.community.ToastUtil.dpToPx(68);
            int h = com.tencent.qqpinyin.home.community.ToastUtil.dpToPx(23);
            popTip.setWidth(w);
            popTip.setHeight(h);
            mIvSkin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clears an earlier showing before placing the popup again.
                    if (popTip.isShowing()) {
                        popTip.dismiss();
                    }
                    int[] loc = new int[2];
                    mIvSkin.getLocationOnScreen(loc);
                    int offX = com.tencent.qqpinyin.home.community.ToastUtil.dpToPx(19);
                    int offY = com.tencent.qqpinyin.home.community.ToastUtil.dpToPx(14);
                    popTip.showAtLocation(mIvSkin, Gravity.LEFT | Gravity.TOP,
                            loc[0] + offX, loc[1] - offY);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mIvSkin.cancelPendingInputEvents();
                    }
                    mIvSkin.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryDismiss();
                        }
                    }, 2000);
                }
            }, 100);
        } else {
            tryDismiss();
        }
    }

    /**
     * Exceptions from dismissing are caught and dropped so lifecycle and layout callbacks can call
     * this at any time.
     */
    private void tryDismiss() {
        try {
            if (popTip != null && popTip.isShowing()) {
                popTip.dismiss();
            }
        } catch (Exception e){

        }
    }

    /**
     * Full only after the placeholder has been swapped out: 9 images and no AddItem gives true,
     * while 8 images plus AddItem gives false.
     */
    private boolean isMediaFull() {
        return !mData.contains(mAddItem) && mData.size() >= MAX_DATA_SIZE;
    }

    /**
     * Items of type 1004 take the skin path and all others the media path; each path first tries
     * to switch mode. The grid refreshes and scrolls even when the item is refused.
     */
    private synchronized boolean addData(IMediaItem item) {
        boolean flag = true;
        if (item.getType() == 1004) {
            flag = switchToSkinMode();
            if (flag) {
                flag = addSkinData(item);
            }
        } else {
            flag = switchToMediaMode();
            if (flag) {
                flag = addMediaData(item);
            }
        }
        notifyRececlerDataChange();
        scrollToRecyclerViewBottom();
        return flag;
    }

    /**
     * Skin mode has no placeholder, so all 9 slots hold skins.
     */
    private boolean addSkinData(IMediaItem skin) {
        if (mData.size() >= MAX_DATA_SIZE) {
            mediaFullToast();
            return false;
        }
        mData.add(skin);
        return true;
    }

    /**
     * Below capacity the item goes in just before the last slot: [a, AddItem] becomes [a, b,
     * AddItem]. At size 9 the placeholder is removed and the item appended, so 8 images plus
     * AddItem become 9 images; without a placeholder the item is refused.
     */
    private boolean addMediaData(IMediaItem media) {
        if (mData.size() >= MAX_DATA_SIZE) {
            if (mData.contains(mAddItem)) {
                mData.remove(mAddItem);
                mData.add(media);
            } else {
                mediaFullToast();
                return false;
            }
        } else {
            mData.add(mData.size() - 1, media);
        }
        return true;
    }

    private void mediaFullToast() {
        ToastUtil.showToast(getApplicationContext(), "内容达到上限啦", 0).show();
    }

    private void skinFullToast() {
        ToastUtil.showToast(getApplicationContext(), "内容达到上限啦", 0).show();
    }

    private void voiceFullToast() {
        ToastUtil.showToast(getApplicationContext(), "最多添加" + MAX_VOICE_SIZE + "条语音", 0).show();
    }

    /**
     * Skin mode keeps no placeholder, so nothing is restored after removal.
     */
    private void deleteSkinData(IMediaItem item) {
        mData.remove(item);
        notifyRececlerDataChange();
    }

    /**
     * In media mode the placeholder comes back at the end once a slot frees up: deleting one of 9
     * images leaves 8 images plus AddItem.
     */
    private void deleteData(IMediaItem item) {
        mData.remove(item);
        if (!mData.contains(mAddItem) && mMode == INPUT_MODE_MEDIA) {
            mData.add(mData.size(), mAddItem);
        }
        notifyRececlerDataChange();
    }

    /**
     * The placeholder is added before setItems so the adapter starts with it, and the grid uses 3
     * columns.
     */
    private void initRecyclerView() {

        mAddItem = new AddItem();
        mData.add(mAddItem);

        AutoLayoutScaler.applyScale(mRecyclerView);

        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItems(mData, new ImageRecyclerView.OnItemActionListener() {
            @Override
            public void onDelete(IMediaItem item) {
                if (item.getType() == 1004) {
                    deleteSkinData(item);
                    mSkinSelectView.removeSkin(item.getUrl());
                } else {
                    deleteData(item);
                }
            }

            @Override
            public void onPreview(IMediaItem item) {
                previewMediaItem(item);
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Holders of view type -1 get no movement flags and cannot be dragged; swiping is
                // off for every item.
                if (viewHolder.getItemViewType() == -1) return 0;
                int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipe = 0;
                return makeMovementFlags(drag, swipe);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves onto or from a type -1 holder report success without swapping, so such an
                // item keeps its slot.
                if (viewHolder.getItemViewType() == -1 || target.getItemViewType() == -1) {
                    return true;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // The list and adapter change together; swapping one neighbour at a time lets a
                // long drag walk the item across several cells.
                Collections.swap(mData, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Undoes the scale and alpha from onSelectedChanged when the drag ends.
                if (viewHolder != null) {
                    viewHolder.itemView.setScaleX(1f);
                    viewHolder.itemView.setScaleY(1f);
                    viewHolder.itemView.setAlpha(1f);
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Enlarges and fades the item being dragged as feedback.
                if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setScaleX(1.18F);
                    viewHolder.itemView.setScaleY(1.18F);
                    viewHolder.itemView.setAlpha(0.8F);
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }


    /**
     * Sends a copy without the placeholder, so the index refers to real items: in [a, b, AddItem],
     * tapping b sends index 1.
     */
    private void previewMediaItem(IMediaItem item) {
        ArrayList<IMediaItem> array = new ArrayList<>();
        array.addAll(mData);
        if (array.contains(mAddItem)) {
            array.remove(mAddItem);
        }
        Bundle sendData = new Bundle();
        sendData.putParcelableArrayList("data", array);
        sendData.putInt("index", array.indexOf(item));
        RouterBus.getInstance().build("home://PreviewActivity").with(sendData)
                .anim(R.anim.home_fade_in, 0).navigation(this);
    }

    /**
     * Hides the grid and shows the large add button when the list has at most one entry, unless
     * that entry is a skin in skin mode. Media [AddItem] hides it, skin [s] shows it, and an empty
     * skin list hides it.
     */
    private void notifyRececlerDataChange() {
        if (mRecyclerView == null) return;
        if (mData.size() <= 1 && !(mMode == INPUT_MODE_SKIN && !mData.isEmpty())) {
            mRecyclerView.setVisibility(View.GONE);
            mIvAdd.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mIvAdd.setVisibility(View.GONE);
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Posted so the grid's bottom is read after the refresh has been laid out.
     */
    private void scrollToRecyclerViewBottom() {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mScroll.smoothScrollTo(0, mRecyclerView.getBottom());
            }
        });
    }

    private void initToolbarViews() {
        setSendButtonEnable(true);
        mBtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dataIsEmpty is true only for a list holding just the placeholder, so with no
                // text the toast shows and nothing is sent.
                if (dataIsEmpty() && TextUtils.isEmpty(mEtText.getText().toString())) {
                    showNormalToast("文字/图片不可以为空呦");
                    return;
                }
                // The keyboard hides and the large toolbar returns before the send checks run.
                mEtText.hideInput();
                showBottomToolbarOnKeyboard(false);
                onSendButtonClick();
            }
        });

        Drawable closeIcon = getResources().getDrawable(R.drawable.icon_editor_close);
        Drawable dr = DrawableFactory.tintDrawable(closeIcon,
                0xFF666A78,
                0x7F666A78);
        mIvClose.setImageDrawable(dr);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserEdited()) {
                    showConfirmDialog();
                    PingbackLogger.getInstance(getApplicationContext()).logWithKeyValue("c233", "2");
                } else {
                    mEtText.hideInput();
                    PingbackLogger.getInstance(getApplicationContext()).logWithKeyValue("c233", "1");
                    finish();
                }
            }
        });
        mEtText.setMaxLength(MAX_TEXT_SIZE, String.format("最多只能输入%d个字", MAX_TEXT_SIZE));
        mEtText.setOnMediaInputLinstener(mOnMediaInputListener);

        // While the editor has focus it stops the parent scroll view from taking the touch so long
        // text scrolls inside the editor; returning false leaves the touch to the editor itself.
        mEtText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mEtText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });

        // The keyboard height is the root's height minus the visible frame: a 2000 px root and a
        // 1200 px visible frame give 800. Values over 10 also become the next panel height, so the
        // panel matches the keyboard.
        ViewTreeObserver.OnGlobalLayoutListener listener1 = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //键盘高度
                int heightDiff = mRootView.getHeight() - r.height();
                if (heightDiff > 10) {
                    mPanelHeight = heightDiff;
                }

                // With the panel requested, only a keyboard appearing from a previous height of 0
                // counts: the user brought the keyboard back, so the skin icon resets and the
                // keyboard state takes over. The keyboard closing is ignored here.
                switch (mTarget) {
                    case PANEL:
                        if (lastKeyboardHeight == 0 && heightDiff > 0) {
                            mTarget = InputState.KEYBOARD;
                            skinSwitchKeyboard();
                            switchToKeyboard(heightDiff);
                        }
                        break;
                    // With no request pending, the layout simply follows the keyboard.
                    case UNKNOWN:
                        if (heightDiff > 0) {
                            switchToKeyboard(heightDiff);
                        } else {
                            switchToDefault();
                        }
                        break;
                    // A keyboard height of 0 collapses to default only once the keyboard state has
                    // been reached; before that, a request for the keyboard waits for it to
                    // appear.
                    case KEYBOARD:
                        if (heightDiff == 0) {
                            if (mTarget == mStatus) {
                                mTarget = InputState.UNKNOWN;
                                switchToDefault();
                            }
                        } else {
                            switchToKeyboard(heightDiff);
                        }
                    default:
                        break;
                }
                // The toolbar choice follows whether the panel has height, and the tip shows only
                // when the panel height equals the keyboard height, which is the state
                // switchToKeyboard animates toward.
                lastKeyboardHeight = heightDiff;
                showBottomToolbarOnKeyboard(mSkinSelectView.getHeight()>0);
                if (heightDiff>0 && mSkinSelectView.getHeight() == heightDiff){
                    showMagicTip();
                } else {
                    tryDismiss();
                }
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener1);
    }

    private boolean dataIsEmpty() {
        return mData.contains(mAddItem) && mData.size() == 1;
    }

    /**
     * Runs again when the keyboard height changes while already in keyboard state; the panel's
     * content is hidden and its height animates to the keyboard height, keeping the small toolbar
     * above it.
     */
    private void switchToKeyboard(int height) {
        if (mStatus != InputState.KEYBOARD || lastKeyboardHeight != height) {
            mStatus = InputState.KEYBOARD;
            mSkinSelectView.hideAll(); //隐藏皮肤选择界面
            layoutChangeAnim(height);
            showBottomToolbarOnKeyboard(true);
        }
    }

    /**
     * Only the first call while not in PANEL animates and loads the committed skins; later calls
     * do nothing.
     */
    private synchronized void switchToPanel() {
        if (mStatus != InputState.PANEL) {
            mStatus = InputState.PANEL;
            layoutChangeAnim(getPanelHeight());
            mSkinSelectView.onSkinsLoaded(getCommitSkinsId());
            showBottomToolbarOnKeyboard(true);
        }

    }

    /**
     * Collapses the panel to 0, resets both buttons and shows the large toolbar, only when leaving
     * another state.
     */
    private synchronized void switchToDefault() {
        if (mStatus != InputState.UNKNOWN) {
            mStatus = InputState.UNKNOWN;
            mSkinSelectView.hideAll();
            layoutChangeAnim(0);
            resetSkinBtn();
            resetVoiceBtn();
            showBottomToolbarOnKeyboard(false);
        }
    }

    /**
     * Only reloads the panel with the committed skins; it neither changes mStatus nor animates.
     */
    private synchronized void switchFromKeyboardToPanel() {
        showSkinSelectedView();
    }

    /**
     * Animates to the keyboard height and hides the panel content without touching mStatus.
     */
    private void switchFromPanelToKeyboard(int height) {
        layoutChangeAnim(height);
        mSkinSelectView.hideAll();
    }

    private void hiddenPanel() {
        layoutChangeAnim(0);
    }

    private void showPanel() {
        setPanelHeight(getPanelHeight());
    }

    private void hiddenKeyboard() {
        hiddenPanel();
    }

    /**
     * Duration scales with the distance relative to the larger height, with a full move taking 200
     * ms: 0 to 800 gives 200 ms, 600 to 800 gives 50 ms. When both heights are 0 the fixed 200 ms
     * avoids dividing by zero.
     */
    private synchronized void layoutChangeAnim(int height) {
        if (mSkinSelectionViewAnim != null && mSkinSelectionViewAnim.isRunning()) {
            mSkinSelectionViewAnim.cancel();
        }
        int panelHeight = mSkinSelectView.getHeight();
        mSkinSelectionViewAnim = ObjectAnimator.ofInt(panelHeight, height);
        int duration;
        if (height == 0 && panelHeight == 0) {
            duration = 200;
        } else {
            duration = (int) (Math.abs(panelHeight - height) * 200F / Math.max(height, panelHeight));
        }
        mSkinSelectionViewAnim.setDuration(duration);
        mSkinSelectionViewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (int) animation.getAnimatedValue();
                setPanelHeight(h);
            }
        });
        mSkinSelectionViewAnim.start();
    }

    /**
     * Writes the height into the panel's layout params; setLayoutParams triggers a new layout,
     * which also runs the global layout listener.
     */
    private void setPanelHeight(int h) {
        ViewGroup.LayoutParams lp = mSkinSelectView.getLayoutParams();
        lp.height = h;
        mSkinSelectView.setLayoutParams(lp);
    }

    /**
     * Changes the enabled state only on transitions: enabled turns off when the grid list and text
     * are both empty, disabled turns on when either is not.
     */
    private void updateSendButton() {
        if (mBtSend.isEnabled()) {
            if (mData.isEmpty() && TextUtils.isEmpty(mEtText.getText().toString())) {
                mBtSend.setEnabled(false);
            }
        } else {
            if (!(mData.isEmpty() && TextUtils.isEmpty(mEtText.getText().toString()))) {
                mBtSend.setEnabled(true);
            }
        }
    }

    private void onSendButtonClick() {
        CClassPingbackLogger.getInstance(getApplicationContext()).log("c232");
        // The checks run in order: the agreement first, whose agree button re-clicks send, then
        // the topic prompt when the topic id is "1", the default prompt is still visible and the
        // user has not already chosen to send anyway.
        if (!isAgreeProtocol()) {
            userAgreementDialog();
        } else if (!mUserConfirm && "1".equals(mTopicView.getTid()) && mDefaultTopicContent.getVisibility() == View.VISIBLE) {
            showSelectTopicDialog();
        } else {
            // Uploads a copy without the placeholder so only real items are sent.
            ArrayList<IMediaItem> data = new ArrayList<>();
            data.addAll(mData);
            if (data.contains(mAddItem)) {
                data.remove(mAddItem);
            }
            showProgress();
            new PostUploader()
                    .setPid(getInputText())
                    .setMediaItems(data)
                    .setVoiceItems(mVoiceData)
                    .setType(mTopicView.getTid())
                    .start(getApplicationContext(), new PostUploader.UploadCallback() {
                        @Override
                        public void onResult(final boolean success, final String msg) {
                            // The upload callback is moved to the UI thread before touching
                            // dialogs and toasts; on success the screen finishes, on failure it
                            // stays so the user can retry.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        hideProgress();
                                        showSuccessToast();
                                        finish();
                                    } else {
                                        hideProgress();
                                        showFailToast(msg);
                                    }
                                }
                            });
                        }
                    });
            // Runs right after the upload starts, without waiting for its result.
            WordsCountManager.getInstance(getApplicationContext()).syncWordsCount(true);
        }

    }

    /**
     * Read from the preference key named by a string resource; false until the agree button stores
     * true.
     */
    private boolean isAgreeProtocol() {
        return HomePrefs.getInstance(getApplicationContext())
                .getBoolean(getString(R.string.editor_agree_protocal), false);
    }

    private void saveAgreeProtocol() {
        HomePrefs.getInstance(getApplicationContext())
                .putBoolean(getString(R.string.editor_agree_protocal), true);
    }

    private void showSuccessToast() {
        showToast("发送成功", R.layout.home_send_complete_layout);
    }

    /**
     * An empty message is replaced with a default failure text.
     */
    private void showFailToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "发送失败\n请检查网络后重试";
        }
        showNormalToast(msg);
    }

    private void showNormalToast(String msg) {
        com.tencent.qqpinyin.home.community.ToastUtil.showFailToast(getApplicationContext(), msg);
    }

    private void showToast(String msg, int layoutId) {
        com.tencent.qqpinyin.home.community.ToastUtil.showToast(getApplicationContext(), msg, layoutId);
    }

    private String getInputText() {
        return mEtText.getText().toString();
    }

    /**
     * Binds every view field; the click and layout setup in initViews depends on these.
     */
    private void findViews() {
        mBtSend = findViewById(R.id.bt_toolbar_send);
        mIvClose = findViewById(R.id.iv_toolbar_close);
        mEtText = findViewById(R.id.msg_editor);
        mRecyclerView = findViewById(R.id.rl_images);
        mIvMagicVoice = findViewById(R.id.iv_voice); //语音
        mIvMediaSelector = findViewById(R.id.iv_media); //媒体数据选择
        mSwitchTopicView = findViewById(R.id.include_switch_topic);
        mTopicView = findViewById(R.id.include_dynamic);
        mIvMagicVoiceLarge = findViewById(R.id.iv_voice_2); //语音
        mIvMediaSelectorLarge = findViewById(R.id.iv_meida_2); //媒体数据选择
        mBottomView = findViewById(R.id.bottom_toolbar_small);
        mBottomViewLarge = findViewById(R.id.bottom_toolbar_large);
        mScroll = findViewById(R.id.sl_content);
        mIvAdd = findViewById(R.id.iv_add);
        mDefaultTopicContent = findViewById(R.id.rl_topic_action);
        mIvSkin = findViewById(R.id.iv_skin);
        mIvSkinLarge = findViewById(R.id.iv_skin_2);
        mSkinSelectView = findViewById(R.id.skin_selector);
        mRootView = findViewById(R.id.root_layout);
    }

    private void setSendButtonEnable(boolean enable) {
        mBtSend.setEnabled(enable);
        // The text colour follows the enabled state, using a half-transparent white when disabled.
        mBtSend.setTextColor(enable ? 0xFFFFFFFF : 0x7FFFFFFF);
    }

    /**
     * The inflated root is cast to VoiceView; its delete callback removes only the list entry. The
     * scroll is posted so the container's new bottom is read after layout.
     */
    private void addVoiceView(VoiceItem item) {
        View voice = getLayoutInflater().inflate(R.layout.voice_view_layout, null);
        final LinearLayout container = findViewById(R.id.ll_voice);
        VoiceView voiceView = (VoiceView) voice;
        voiceView.setData(item, new VoiceView.OnVoiceDeleteListener() {
            @Override
            public void onDeleted(VoiceItem item) {
                mVoiceData.remove(item);
            }
        });
        container.addView(voice);
        mScroll.post(new Runnable() {
            @Override
            public void run() {
                mScroll.smoothScrollTo(0, container.getBottom());
            }
        });
    }

    /**
     * Built once and reused; it cannot be cancelled by back or an outside tap, and show is skipped
     * while finishing, with failures only printed.
     */
    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.HomeLoadingStyle);
            mProgressDialog.setContentView(R.layout.home_loading_layout);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * cancel is skipped while finishing, and exceptions are printed rather than thrown.
     */
    public void hideProgress() {
        if (mProgressDialog != null && !isFinishing()) {
            try {
                mProgressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built once with the local agreement page in a WebView; back and outside taps cannot close
     * it, so the user must press agree or disagree.
     */
    private void userAgreementDialog() {
        if (mAgreementDialog == null) {
            mAgreementDialog = new Dialog(this, R.style.HomeLoadingStyle);
            View mView = View.inflate(this, R.layout.user_agreement_layout, null);
            AutoLayoutScaler.applyScale((View) mView.findViewById(R.id.content));
            mAgreementDialog.setContentView(mView);
            WebView webView = mAgreementDialog.findViewById(R.id.wv_protocol);
            webView.loadUrl(URL_HOME_AGREEMENT);
            mAgreementDialog.setCancelable(false);
            mAgreementDialog.setCanceledOnTouchOutside(false);
            mAgreementDialog.getWindow().setGravity(Gravity.CENTER);
            initEvent();
        }
        if (!mAgreementDialog.isShowing() && !isFinishing()) {
            try {
                mAgreementDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built once; its buttons are wired by setClickEvent, and show is skipped while finishing.
     */
    private void showConfirmDialog() {
        if (mConfirmDialog == null) {
            mConfirmDialog = new Dialog(this, R.style.HomeLoadingStyle);
            View view = View.inflate(this, R.layout.home_activity_confirm_dialog, null);
            AutoLayoutScaler.applyScale((View) view.findViewById(R.id.content));
            mConfirmDialog.setContentView(view);
            mConfirmDialog.getWindow().setGravity(Gravity.CENTER);
            setClickEvent(view);
        }
        if (!mConfirmDialog.isShowing() && !isFinishing()) {
            try {
                mConfirmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built once; its buttons are wired by setTopicDialogClickEvent.
     */
    private void showSelectTopicDialog() {
        if (mSelectTopicDialog == null) {
            mSelectTopicDialog = new Dialog(this, R.style.HomeLoadingStyle);
            View view = View.inflate(this, R.layout.home_activity_select_topic_dialog, null);
            AutoLayoutScaler.applyScale((View) view.findViewById(R.id.content));
            mSelectTopicDialog.setContentView(view);
            mSelectTopicDialog.getWindow().setGravity(Gravity.CENTER);
            setTopicDialogClickEvent(view);
        }
        if (!mSelectTopicDialog.isShowing() && !isFinishing()) {
            try {
                mSelectTopicDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel means send without a topic: it sets mUserConfirm and clicks send again, which now
     * passes the topic check. OK opens the topic list instead.
     */
    private void setTopicDialogClickEvent(View view) {
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectTopicDialog.isShowing() && !isFinishing()) {
                    mSelectTopicDialog.dismiss();
                    mUserConfirm = true;
                    mBtSend.performClick();
                }
            }
        });
        view.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectTopicDialog.isShowing() && !isFinishing()) {
                    mSelectTopicDialog.dismiss();
                    mSwitchTopicView.performClick();
                }
            }
        });
    }

    /**
     * Cancel keeps editing; OK finishes the screen and discards the draft.
     */
    private void setClickEvent(View view) {
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialog.isShowing() && !isFinishing()) {
                    mConfirmDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialog.isShowing() && !isFinishing()) {
                    finish();
                }
            }
        });
    }

    /**
     * Agree stores the flag, closes the dialog and clicks send again, which now passes the
     * agreement check; disagree only closes it.
     */
    private void initEvent() {
        Button agree = mAgreementDialog.findViewById(R.id.bt_agree);
        Button disagree = mAgreementDialog.findViewById(R.id.bt_disagree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAgreeProtocol();
                hideAgreementDialog();
                mBtSend.performClick();
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAgreementDialog();
            }
        });
    }

    /**
     * Skipped while finishing; exceptions are printed rather than thrown.
     */
    private void hideAgreementDialog() {
        if (mAgreementDialog != null && !isFinishing()) {
            try {
                mAgreementDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to the monitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    private boolean isMagicTipShown() {
        return HomePrefs.getInstance(getApplicationContext()).getBoolean(
                getTipKey(), false);
    }

    private void saveMagicTipShown() {
        HomePrefs.getInstance(getApplicationContext())
                .putBoolean(getTipKey(), true);
    }

    /**
     * The preference key is a string resource plus "_skin", read by isMagicTipShown and written
     * when the tip popup is dismissed.
     */
    private String getTipKey() {
        return getString(R.string.magic_tip_shown) + "_" + TAG_SKIN;
    }
}
