/*
 * Hosts a topic page: a fragment built by RouterBus from the url in the launch intent fills
 * fl_content, and a comment bar lets the user reply with text (up to 140 characters), one image
 * and one recorded voice clip. The bar has two forms, a one-line strip and an expanded editor over
 * a mask. A global-layout listener that measures the soft keyboard, together with focus changes,
 * chooses between them. Events that arrive on EventBus between onStart and onStop set the reply
 * target, open share or report dialogs and start image picking. Taps that need an account go
 * through a login and phone-binding chain, which replays the tap through mHandler on success.
 * Sending hands text, images, voice and reply ids to CommentUploader and resets the bar when the
 * upload succeeds.
 */
package com.tencent.qqpinyin.home.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.tencent.qqpinyin.common.api.LoginCallbackInterface.LoginCallbackStub;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.bean.GifItem;
import com.tencent.qqpinyin.home.bean.IMediaItem;
import com.tencent.qqpinyin.home.bean.PngItem;
import com.tencent.qqpinyin.home.bean.VoiceItem;
import com.tencent.qqpinyin.home.event.ThemeSlotA;
import com.tencent.qqpinyin.home.model.ActionInfo;
import com.tencent.qqpinyin.home.model.PidRequest;
import com.tencent.qqpinyin.home.model.RegisterResult;
import com.tencent.qqpinyin.home.model.ReplyInfo;
import com.tencent.qqpinyin.home.model.ResponseWrapper;
import com.tencent.qqpinyin.home.model.ShareInfo;
import com.tencent.qqpinyin.home.fragment.ReportPopupDialogJs;
import com.tencent.qqpinyin.home.fragment.SharePopupDialogJs;
import com.tencent.qqpinyin.home.fragment.SharePopupDialogSingleJs;
import com.tencent.qqpinyin.home.media_selector.data.CommentUploader;
import com.tencent.qqpinyin.home.module.PostManager;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.view.ImageRecyclerView;
import com.tencent.qqpinyin.home.view.MediaEditText;
import com.tencent.qqpinyin.home.view.SkinDownloadAdapter;
import com.tencent.qqpinyin.home.view.VoiceReplyView;
import com.tencent.qqpinyin.home.view.VoiceView;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.model.VoiceRecordListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RouterSchema("home://TopicDetailActivity")
public class TopicDetailActivity extends FragmentActivity implements VoiceRecordListener {
    private static final String TAG = "TopicDetailActivity";

    private static final boolean debug = false;

    /**
     * Passed to setMaxLength on the expanded editor in initViews, and also formatted into the
     * message shown when the limit is hit.
     */
    private static final int MAX_TEXT_SIZE = 140; //最大文本长度
    public static final int ACTIVITY_RESULT_MEDIA = 1001;//选取图片请求码
    /**
     * Codes 1002 to 1004 are the pendingWhat values given to LoginBindPhoneInterceptor; mHandler
     * replays the matching tap once login, phone binding and the block check all pass.
     */
    public static final int HANDLER_CLICK_MEDIA = 1002;//登录绑定流程完成后的传值：图片回复
    public static final int HANDLER_CLICK_VOICE = 1003;//登录绑定流程完成后响应点击事件的传值：语音回复
    public static final int HANDLER_CLICK_EDIT = 1004;//登录绑定流程完成后响应点击事件的传值：展开软键盘
    public static final int HANDLER_LOGIN_FAIL = 1005;//登录流程失败后响应失败事件后的传值
    public static final int HANDLER_BINDPHONE_FAIL = 1006;//绑定手机流程失败后响应失败事件后的传值
    public static final int HANDLER_SEND_SUCC = 1007;//发送评论成功
    public static final int HANDLER_SEND_FAIL = 1008;//发送评论失败

    private VoiceReplyView mVoiceReplyView; //语音回复控件
    private MediaEditText mEtText;
    private MediaEditText mEtTextBig;
    private ImageView mIvMagicVoice;
    private ImageView mIvMediaSelector;
    private ImageView mIvMagicVoiceBig;
    private ImageView mIvMediaSelectorBig;
    private ImageRecyclerView mRecyclerView;
    private Button mBtSend;
    private Drawable mVoiceDr;
    private Drawable mKeyboardDr;
    private View mDividingLine;
    private View mViewMask;
    private FrameLayout mflWebView;
    private LinearLayout mllVoiceView;//语音控件view
    private ViewGroup mllContentAll;
    private ViewGroup mllContentAllBig;
    private ViewGroup mllContentBig;
    /**
     * The tag on mIvMagicVoiceBig is always one of these two strings, set by switchVoiceView and
     * switchKeyboardView, and it names what the next tap on that button does.
     */
    private static String TAG_VOICE = "voice";//显示语音按钮标识，点击后切换语音输入
    private static String TAG_KEYBOARD = "keyboard";//显示键盘按钮标识，点击后切换普通键盘

    private Dialog mProgressDialog;
    private BaseDialogFragment mPopupDialog;
    /**
     * Attached images, newest at index 0. The list is handed to the grid in initRecyclerView, and
     * each change to it here is followed by a notify call on the grid's adapter.
     */
    private ArrayList<IMediaItem> mData = new ArrayList<>();
    /**
     * With a limit of 1, isMediaFull is true as soon as one item is attached, and the selector is
     * asked for 1 - mData.size() items.
     */
    public final int MAX_DATA_SIZE = 1;//最多选择图片数量

    /**
     * Reply mode taken from ReplyInfo. -1 means no target; type 2 also stores its target in the
     * Saved fields; after a send, type 3 falls back to the saved type-2 target and type 0 falls
     * back to -1.
     */
    private int mReplyType = -1; //当前回复类型
    /**
     * Filled only when onReply gets a type-2 target, and copied back into mReplyCid and mReplyName
     * when a type-3 reply is sent or reset.
     */
    private String mReplyCidSaved;//记录回复层id
    private String mReplyNameSaved;//记录回复层名称
    private String mReplyCid; //最后一次回复回复层id
    private String mReplyName;//最后一次回复回复层名称
    /**
     * Set only from the launch intent's ReplyInfo. onReply ignores events whose pid differs, and
     * the value goes to the uploader as its tag.
     */
    private String mPid;//获取当前回复楼层的Pid

    /**
     * mVoicePath, mVoiceContent and mRecordTime hold the last finished recording from
     * onReceiveContent until the publish button turns them into mVoiceData or clearOldVoiceInfo
     * empties them.
     */
    private String mVoicePath;//已录制语音存储路径
    private String mVoiceContent;//已录制语音文本内容
    private long mRecordTime;//已录制语音时长
    /**
     * At most one voice clip per comment: while this is non-null, new recordings and new voice
     * items are refused until the VoiceView delete callback or clearOldVoiceInfo sets it back to
     * null.
     */
    private VoiceItem mVoiceData;//已录制完成语音对象
    private RegisterResult jsRegisterBackData;//js注册返回事件
    ImmersionBar mBar;//沉浸式状态栏对象
    /**
     * Set together with jsRegisterBackData by onJsRegisterBackpress. onBackPressed hands the back
     * key to the page only when both are set and the expanded editor is hidden.
     */
    private boolean isJsRegisterBackpress;//js注册back按钮
    /**
     * Set by showVoiceInputView and consumed by the layout listener, which shows the voice panel
     * once no keyboard is measured; the big editor's focus listener also clears it.
     */
    private boolean isVoiceinput;//是否正处于显示语音输入界面状态
    /**
     * Recomputed on every global layout. Only values above zero count as a visible keyboard. The
     * formula can give zero or less when no keyboard is shown, and the big editor's focus listener
     * tests for below zero.
     */
    private int keyboardHeight;//键盘高度

    /**
     * Created without a Looper argument while the activity is built on the main thread, so every
     * message below is handled on the main thread, whatever thread posted it. Login callbacks post
     * here with a 200 ms delay.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_CLICK_MEDIA://登录绑定流程完成后响应点击事件传值：图片回复
                    // Replays the image tap on the expanded selector, which checks the one-image
                    // limit before it starts picking.
                    mIvMediaSelectorBig.performClick();
                    break;
                case HANDLER_CLICK_VOICE://登录绑定流程完成后响应点击事件传值：语音回复
                    showVoiceInputView();
                    break;
                case HANDLER_CLICK_EDIT://登录绑定流程完成后响应点击事件传值：展开软键盘
                    // Giving the big editor focus makes its focus listener restore the voice icon
                    // and soft input. The next global layout then expands the bar, because that
                    // editor holds focus.
                    mEtTextBig.requestFocus();
                    mEtTextBig.showVoiceInput();
                    if (!TextUtils.isEmpty(mReplyName) && !TextUtils.isEmpty(mReplyCid)) {
                        mEtTextBig.setHint("回复 @" + mReplyName);
                    } else {
                        mEtTextBig.setHint("期待你的精彩发言…");
                    }
                    break;
                case HANDLER_LOGIN_FAIL: //登录流程失败后清空输入框的焦点
                    // After a failed login or binding, both editors lose focus, so the small
                    // editor's focus listener can fire again on the next tap.
                    mEtTextBig.clearFocus();
                    mEtText.clearFocus();
                    break;
                case HANDLER_BINDPHONE_FAIL: //绑定手机流程失败后清空输入框的焦点
                    mEtTextBig.clearFocus();
                    mEtText.clearFocus();
                    break;
                case HANDLER_SEND_SUCC:
                    // showSingleEdit normally ends in clearEditText, whose handleExtraAction(null)
                    // already moves type 3 to 2 and type 0 to -1. The branch below only changes
                    // the fields when showSingleEdit returned early because the one-line bar was
                    // already visible.
                    mEtTextBig.clearFocus();
                    showSingleEdit();
                    if (mReplyType == 3){
                        mReplyCid = mReplyCidSaved;
                        mReplyName = mReplyNameSaved;
                        mReplyType = 2;
                    } else if (mReplyType == 0) {
                        mReplyCid = "";
                        mReplyName = "";
                        mReplyType = -1;
                    }
                    break;
            }
        }
    };

    /**
     * initFragment runs before initViews so that a reply target from the launch intent is already
     * in mReplyCid and mReplyName when initViews picks the editor hint.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_topic_detail);
        initImmersionBar();
        initFragment();
        initViews();
        // Registers this activity so that the recorder's results reach onReceiveContent and
        // onError.
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(this).setOriginalVoiceRecordListener(this);//注册语音输入监听listener
    }

    /**
     * Sets a white status bar with dark icons and resize mode for the keyboard, so the visible
     * window frame shrinks when the keyboard opens; the layout listener in initViews measures that
     * frame to find keyboardHeight.
     */
    private void initImmersionBar() {
        mBar = ImmersionBar.with(this).statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true).fitsSystemWindows(true, R.color.white)
                .keyboardEnable(true).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mBar.init();
    }

    private void initFragment() {
        // The page is described by a string that ResponseWrapper.parse turns into a ReplyInfo.
        // Without it no fragment is added and the reply fields stay null, and initViews then sets
        // them to empty strings.
        String params = getIntent().getStringExtra("param");
        if (TextUtils.isEmpty(params)) {
            return;
        }
        ResponseWrapper<ReplyInfo> backMessage = ResponseWrapper.parse(params, ReplyInfo.class);

        Fragment fragment = RouterBus.getInstance().build("home/SubWebFragment")
                .with("url", backMessage.getData().getUrl())
                .getFragment();
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, with the risk that the transaction is not restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commitAllowingStateLoss();
        // The same ReplyInfo also sets the initial reply target and the post id mPid.
        handleExtraAction(backMessage.getData());
    }

    /**
     * With a ReplyInfo, copies its cid, description, reply type and pid. With null it resets the
     * target after a send or a collapse: type 3 returns to the saved type-2 target, type 2 keeps
     * its current target, and any other type, such as 0, clears to -1 with empty strings.
     */
    private void handleExtraAction(ReplyInfo info) {
        if (info == null) {
            if (mReplyType == 3) {
                mReplyCid = mReplyCidSaved;
                mReplyName = mReplyNameSaved;
                mReplyType = 2;
            }
            else if (mReplyType != 2) {
                mReplyCid = "";
                mReplyName = "";
                mReplyType = -1;
            }
            return;
        }

        mReplyCid = info.getCid();
        mReplyName = info.getDescription();
        mReplyType = info.getReplyType();
        mPid = info.getPid();
    }

    /**
     * Delivered only between onStart and onStop. A registering result sends back presses to the
     * page via sendResponse(1) while the expanded editor is hidden; an unregistering result
     * returns back handling to the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsRegisterBackpress(RegisterResult result) {
        if (result.isRegister()) {
            isJsRegisterBackpress = true;
            jsRegisterBackData = result;
        } else {
            isJsRegisterBackpress = false;
            jsRegisterBackData = null;
        }
    }

    private void initViews() {
        final View mainContainer = findViewById(R.id.rl_main_container);
        AutoLayoutScaler.applyScale(mainContainer);
        mflWebView = (FrameLayout) findViewById(R.id.fl_content);
        mllContentAll = (ViewGroup) findViewById(R.id.ll_content_all);
        mllContentAllBig = (ViewGroup) findViewById(R.id.ll_content_all_big);
        mllContentBig = (ViewGroup) findViewById(R.id.ll_content_big);
        mEtText = (MediaEditText) findViewById(R.id.msg_comment);
        mEtTextBig = (MediaEditText) findViewById(R.id.msg_comment_big);
        mRecyclerView = (ImageRecyclerView) findViewById(R.id.rl_images);
        mIvMagicVoice = (ImageView) findViewById(R.id.iv_voice);
        mIvMediaSelector = (ImageView) findViewById(R.id.iv_media);
        mIvMagicVoiceBig = (ImageView) findViewById(R.id.iv_voice_big);
        mIvMediaSelectorBig = (ImageView) findViewById(R.id.iv_media_big);
        mBtSend = (Button) findViewById(R.id.bt_toolbar_send);
        AutoLayoutScaler.applyScale(mBtSend);
        mVoiceReplyView = (VoiceReplyView) findViewById(R.id.voice_reply_view);
        mVoiceReplyView.enableFinishHint();
        mDividingLine = (View) findViewById(R.id.view_dividing_line);
        mDividingLine.setVisibility(View.VISIBLE);
        // The mask behind the expanded editor. Tapping it reaches the shared listener, which
        // collapses the bar.
        mViewMask = (View) findViewById(R.id.view_reply_mask);
        mViewMask.setOnClickListener(mKeyboardBtClickListener);

        //输入框圆角背景
        final float radius = AutoLayoutScaler.scaleWidth(15);
        // Two separate drawables with the same color and radius, one for the small editor and one
        // for the expanded area, so the two views never share one drawable's bounds.
        GradientDrawable gd = DrawableFactory.createRoundedRect(0xFFF0F3F5, radius);
        GradientDrawable gb = DrawableFactory.createRoundedRect(0xFFF0F3F5, radius);
        ViewUtils.setBackground(mEtText, gd);
        ViewUtils.setBackground(mllContentBig, gb);

        mBtSend.setOnClickListener(mKeyboardBtClickListener);

        Drawable drawable = mIvMediaSelector.getDrawable();

        mIvMediaSelector.setImageDrawable(DrawableFactory.tintDrawable(drawable, 0xFF202020, 0x7F202020));
        mIvMediaSelector.setOnClickListener(mKeyboardBtClickListener);

        mIvMediaSelectorBig.setImageDrawable(DrawableFactory.tintDrawable(drawable, 0xFF202020, 0x7F202020));
        mIvMediaSelectorBig.setOnClickListener(mKeyboardBtClickListener);

        Drawable voiceDr = DrawableFactory.tintDrawable(mIvMagicVoice.getDrawable(), 0xFF202020, 0x7F202020);
        mIvMagicVoice.setImageDrawable(voiceDr);
        mIvMagicVoice.setOnClickListener(mKeyboardBtClickListener);

        mVoiceDr = DrawableFactory.tintDrawable(mIvMagicVoiceBig.getDrawable(), 0xFF202020, 0x7F202020);
        // Two icons for the big voice button: mVoiceDr while typing, and mKeyboardDr, with a
        // different tint, while the voice panel is open. switchVoiceView and switchKeyboardView
        // swap them.
        mKeyboardDr = DrawableFactory.tintDrawable(getResources().getDrawable(R.drawable.icon_keyboard), 0xFF0084FF, 0x7F0084FF);
        mIvMagicVoiceBig.setImageDrawable(mVoiceDr);
        setViewClickListener();

        // With a target from the launch intent the hint reads "reply @name". Otherwise null fields
        // become empty strings, so later isEmpty checks and the uploader's reply id see empty
        // values.
        if (!TextUtils.isEmpty(mReplyName) && !TextUtils.isEmpty(mReplyCid)) {
            mEtTextBig.setHint("回复 @" + mReplyName);
        } else {
            mEtTextBig.setHint("期待你的精彩发言…");
            mReplyCid = "";
            mReplyName = "";
        }

        mEtTextBig.setMaxLength(MAX_TEXT_SIZE, String.format("最多只能输入%d个字", MAX_TEXT_SIZE));
        // The callbacks of this listener attach images and voice items and switch the big voice
        // button; see MediaInputListener.
        mEtTextBig.setOnMediaInputLinstener(new MediaInputListener());

        // Back while the keyboard is up drops focus from both editors. With no keyboard and no
        // focus, the next layout then collapses the bar.
        mEtTextBig.setBackListener(new MediaEditText.OnBackListener() {
            @Override
            public void onBack() {
                if (keyboardHeight > 0) {//软键盘弹起时点击back按钮，清除焦点
                    mEtTextBig.clearFocus();
                    mEtText.clearFocus();
                }
            }
        });

        // Runs on every layout pass of the window. It is the main place that chooses between the
        // one-line bar and the expanded editor, based on the measured keyboard height.
        ViewTreeObserver.OnGlobalLayoutListener layoutChangedListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int navigationBarHeight = 0;
                // getIdentifier returns 0 for a missing resource, which leaves that height at 0.
                int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if(resourceId > 0){
                    navigationBarHeight= getResources().getDimensionPixelSize(resourceId);
                }

                int statusBarHeight = 0;
                resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if(resourceId > 0){
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }

                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = mainContainer.getRootView().getHeight();
                // Example: a root view of 2340 px, a status bar of 80, a navigation bar of 130 and
                // a visible frame of 1400 give 2340 - 80 - 130 - 1400 = 730 px of keyboard. With
                // no keyboard, a frame of 2130 gives 0.
                keyboardHeight = (screenHeight - statusBarHeight - navigationBarHeight - rect.height());
                // showVoiceInputView only sets the flag and hides the keyboard. This branch shows
                // the panel on the first pass that finds keyboardHeight at or below 0, and while
                // the flag is set the bar form is not chosen again.
                if (isVoiceinput) { // 如果是启动的语音输入大窗口
                    if (keyboardHeight <= 0) {
                        // 如果输入键盘没有启动则可以显示语音输入界面
                        mVoiceReplyView.setVisibility(View.VISIBLE);
                        // 语音输入界面只能显示一次,需要维护其显示隐藏状态
                        isVoiceinput = false;
                    }
                } else {
                    // The keyboard counts as open above a quarter of the root height. With 2340
                    // px, 730 > 585 expands the bar, while 0 collapses it unless the big editor
                    // still has focus.
                    showBottomToolbarOnKeyboard(keyboardHeight > screenHeight / 4);
                }
            }
        };
        mllContentAll.getViewTreeObserver().addOnGlobalLayoutListener(layoutChangedListener);
        mVoiceReplyView.setOnClickListener(mKeyboardBtClickListener);

        initRecyclerView();
    }

    private void setViewClickListener() {
        // The tag picks the action. The keyboard tag leaves voice mode and asks for the soft
        // keyboard; the voice tag first hides the keyboard if it is up, then enters voice mode.
        mIvMagicVoiceBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if (TAG_KEYBOARD.equals(tag)) {
                    switchVoiceView();//切换显示安卓原生输入法键盘
                    mEtTextBig.showVoiceInput();
                } else if (TAG_VOICE.equals(tag)) {
                    if (keyboardHeight > 0) {
                        mEtTextBig.hideInput();
                    }
                    showVoiceInputView();
                }
            }
        });

        // The small editor does not take input itself. On focus it either forwards focus to the
        // big editor, after login, phone binding and the block check, or it clears focus and
        // starts the login chain to replay the tap.
        mEtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (checkIsLogin() && checkIsBindPhone()) {
                        if (isNotInBlackList()) {
                            mEtTextBig.requestFocus();
                            if (!TextUtils.isEmpty(mReplyName) && !TextUtils.isEmpty(mReplyCid)) {
                                mEtTextBig.setHint("回复 @" + mReplyName);
                            } else {
                                mEtTextBig.setHint("期待你的精彩发言…");
                            }
                        }
                    } else {
                        mEtText.clearFocus();
                        mEtTextBig.clearFocus();
                        LoginBindPhoneInterceptor(HANDLER_CLICK_EDIT);
                    }
                }
            }
        });

        // Gaining focus outside voice mode puts the voice icon back and asks for the soft
        // keyboard. In the else branch, showBottomToolbarOnKeyboard(false) still keeps the bar
        // expanded while this editor holds focus, so only a real focus loss with a negative
        // keyboardHeight collapses it.
        mEtTextBig.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !isVoiceinput) {// 如果大编辑框得焦且当前不显示语音输入界面
                    switchVoiceView();// 显示语音切换按钮
                    mEtTextBig.showVoiceInput();
                } else {
                    // 大编辑区域展示出,但是没有任何控件的焦点时
                    if (mllContentAllBig.getVisibility() == View.VISIBLE && keyboardHeight < 0)
                        showBottomToolbarOnKeyboard(false);
                }
                // Reset on every focus change. When showVoiceInputView moves focus to the big
                // editor, this happens right away, so the layout-listener path for the panel
                // applies only when that editor already had focus.
                isVoiceinput = false;// 不处于语音输入状态
            }
        });
    }

    /**
     * Focus on the big editor always wins: with focus the bar expands even when show is false, so
     * onStop and the layout listener only collapse it once that editor has lost focus.
     */
    private void showBottomToolbarOnKeyboard(boolean show) {
        if ((mEtTextBig.hasFocus()) ? true : show) {
            showExpandEdit();
        } else {
            showSingleEdit();
        }
    }

    /**
     * Collapsing takes two passes when the keyboard is up. This pass hides the keyboard and clears
     * focus; the next layout finds no keyboard and no focus and calls back here to swap the views.
     * clearEditText runs on both passes unless the one-line bar is already visible.
     */
    public void showSingleEdit() {
        if (mllContentAll.getVisibility() == View.VISIBLE) {
            return;
        }

        if (keyboardHeight > 0) {
            mEtTextBig.hideInput();
            // 大编辑框如果在焦点情况下隐藏焦点,以此来调整显示模式
            mEtTextBig.clearFocus();
        } else {
            mllContentAll.setVisibility(View.VISIBLE);
            mllContentAllBig.setVisibility(View.GONE);
            mViewMask.setVisibility(View.GONE);
            // Puts the status bar back to white for the one-line bar; showExpandEdit gives it
            // another color while the mask is shown.
            if (mBar != null) {
                mBar.statusBarColorInt(Color.WHITE);
                mBar.init();
            }

            // Closing the bar also stops any recording in progress and resets the voice panel.
            if (mVoiceReplyView.getVisibility() == View.VISIBLE) {
                mVoiceReplyView.setVisibility(View.GONE);
                mVoiceReplyView.stopRecordingAndReset(true);
            }
        }

        clearEditText();
    }

    /**
     * The early return keeps repeated layout passes from running the view and status-bar update
     * again while the bar is already expanded.
     */
    public void showExpandEdit() {
        if (mllContentAllBig.getVisibility() == View.VISIBLE) {
            return;
        }

        mllContentAll.setVisibility(View.GONE);
        mllContentAllBig.setVisibility(View.VISIBLE);
        mViewMask.setVisibility(View.VISIBLE);
        if (mBar != null) {
            mBar.statusBarColorInt(0x4D000000);
            mBar.init();
        }
    }

    /**
     * Drops the whole draft: text, images, voice views and the last recording. It then resets the
     * reply target with handleExtraAction(null). The generic hint is set even when a type-2 target
     * was restored; the small editor's focus listener sets the reply hint again later.
     */
    public void clearEditText() {
        mEtTextBig.setText("");
        mData.clear();
        mRecyclerView.setVisibility(View.GONE);
        if (mllVoiceView != null) {
            mllVoiceView.removeAllViews();
        }
        clearOldVoiceInfo();//清空语音输入信息
        handleExtraAction(null);
        mEtTextBig.setHint("期待你的精彩发言…");//重置输入框提示
    }

    /**
     * With the keyboard up this only hides the keyboard and leaves the panel to the layout
     * listener; with no keyboard the panel is shown at once.
     */
    public void showVoiceInputView() {
        isVoiceinput = true;
        if (keyboardHeight > 0) {
            mEtTextBig.hideInput();
        } else {
            mVoiceReplyView.setVisibility(View.VISIBLE);
        }
        mEtTextBig.requestFocus();
        mEtText.clearFocus();
        // switchKeyboardView turns off soft input on focus, so the requestFocus above does not
        // bring the keyboard back. The check that follows drops the previous recording only when
        // the expanded area is still hidden.
        switchKeyboardView();
        // 如果大编辑区域未展示
        if (mllContentAllBig.getVisibility() == View.GONE) {
            // 清空上次的语音输入
            clearOldVoiceInfo();
        }
        mVoiceReplyView.resetState(false);
    }

    /**
     * setShowSoftInputOnFocus is called by reflection. Any failure, such as a missing method, is
     * swallowed and leaves the editor's behavior unchanged.
     */
    public void disableShowInput(EditText editText) {
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Exception e) {
        }
    }

    /**
     * Counterpart of disableShowInput. Called when leaving voice mode and from onStop, so that
     * focusing the editor shows the keyboard again.
     */
    public void ableShowInput(EditText editText) {
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, true);
        } catch (Exception e) {
        }
    }

    /**
     * Receives the big editor's media callbacks. onDownloadStart attaches a PngItem and
     * onDownloadError a GifItem, both through addData and its one-image limit; onDownloadFinish
     * attaches a voice item, and onDownloadProgress switches the big voice button.
     */
    private class MediaInputListener extends SkinDownloadAdapter {

        public MediaInputListener() {
        }

        @Override
        public void onDownloadStart(String url) {
            PngItem item = new PngItem(url);
            addData(item);
            super.onDownloadStart(url);
        }

        @Override
        public void onDownloadFinish(String path, String mimeType, long duration) {
            // A second voice item is refused with a toast, and the base callback is not called.
            if (mVoiceData != null) {
                voiceFullToast();
                return;
            }
            mVoiceData = new VoiceItem(duration, path, mimeType);
            addVoiceView(mVoiceData);
            super.onDownloadFinish(path, mimeType, duration);
        }

        @Override
        public void onDownloadError(String url) {
            GifItem item = new GifItem(url);
            addData(item);
            super.onDownloadError(url);
        }

        @Override
        public void onDownloadProgress(String url) {
            // The url string carries a code here: "2000" restores the voice icon and soft input,
            // while "1000" and any other value switch to the keyboard icon.
            if (String.valueOf(2000).equals(url)) {
                switchVoiceView();
            } else if (String.valueOf(1000).equals(url)) {
                switchKeyboardView();
            } else {
                switchKeyboardView();//其他非自定义键盘的输入状态，均切换至安卓原生软键盘
            }
        }
    }

    private boolean isRecordPermissionGranted() {
        // The permission is checked from API 23 on; below that this returns true without
        // checking. When missing, the request is started and false is returned, so the
        // caller stops and the user must tap again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean everyMicPms = PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.RECORD_AUDIO);
            if (!everyMicPms) {
                String[] perArr = {Manifest.permission.RECORD_AUDIO};
                PermissionManager.from(AppContext.getAppContext())
                        .request(perArr)
                        .setFallbackStrategy(new DelegatingStrategy("权限申请", "用于录制音频进行语音输入、语音变声。"))
                        .setStrategy(new ActivityStrategy("权限申请", "请在设置-应用-QQ输入法中开启“麦克风”权限。"))
                        .execute();
                return false;
            }
        }
        return true;
    }

    private void showSuccessToast() {
        showToast("发送成功", R.layout.home_send_complete_layout);
    }

    /**
     * An empty message from the uploader falls back to the default failure text.
     */
    private void showFailToast(String message) {
        showNormalToast(TextUtils.isEmpty(message) ? "发送失败\n请检查网络后重试" : message);
    }

    private void showNormalToast(String message) {
        showToast(message, R.layout.home_send_fail_layout);
    }

    /**
     * Every toast in this class is built by ToastUtil with a custom layout and centered on screen.
     */
    private void showToast(String text, int layout) {
        Toast toast = ToastUtil.makeToast(TopicDetailActivity.this, text, Toast.LENGTH_SHORT, layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A single listener dispatches taps by view id for the bar buttons, the mask and the voice
     * panel controls.
     */
    private View.OnClickListener mKeyboardBtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bt_toolbar_send) {
                // Sending is refused only when text, images and voice are all missing; any one of
                // them is enough to send.
                if (TextUtils.isEmpty(getInputText()) && mData.size() == 0 && mVoiceData == null) {
                    showNormalToast("内容不可以为空呦");
                    return;
                }
                onSendButtonClick();
            } else if (id == R.id.iv_media) {
                // Login and binding come first. The block check runs only when both already hold,
                // and a passing check replays the tap on the expanded selector.
                if (!checkIsLogin() || !checkIsBindPhone()) {
                    LoginBindPhoneInterceptor(HANDLER_CLICK_MEDIA);
                } else if (isNotInBlackList()){
                    mIvMediaSelectorBig.performClick();
                }
            } else if (id == R.id.iv_media_big) {
                // The expanded selector checks the limit itself, so taps replayed from iv_media or
                // from mHandler also respect it.
                if (isMediaFull()) {
                    mediaFullToast();
                } else {
                    onAddMediaEvent(null);
                }
            } else if (id == R.id.view_reply_mask){
                showSingleEdit();
            } else if (id == R.id.iv_voice) {
                if (!checkIsLogin() || !checkIsBindPhone()) {
                    LoginBindPhoneInterceptor(HANDLER_CLICK_VOICE);
                } else if (isNotInBlackList()){
                    showVoiceInputView();
                }
            } else if (id == R.id.iv_voice_record) {
                // An attached voice item blocks a new recording until it is deleted.
                if (mVoiceData != null) {
                    voiceFullToast();
                } else {
                    if (!isRecordPermissionGranted()) {
                        return;
                    }
                    mVoiceReplyView.startRecording();
                }
            } else if (id == R.id.ll_voice_finish) {
                mVoiceReplyView.finishRecording();
            } else if (id == R.id.iv_voice_rerecord) {
                mVoiceReplyView.resetState(true);
            } else if (id == R.id.tv_voice_play_time) {
                // Playback needs a path from onReceiveContent. Before any recording has finished,
                // or after clearOldVoiceInfo, a toast is shown instead.
                if (TextUtils.isEmpty(mVoicePath)) {
                    voicePlayFailToast();
                } else {
                    mVoiceReplyView.startPlayback(mVoicePath);
                }
            } else if (id == R.id.iv_voice_play_anim) {
                mVoiceReplyView.stopPlayback(mVoicePath);
            } else if (id == R.id.ll_voice_publish) { //语音录制完成添加至输入框展示
                // Builds the attached item from the values saved by onReceiveContent. The panel is
                // reset, but those fields stay until clearOldVoiceInfo runs.
                mVoiceData = new VoiceItem(mRecordTime, mVoicePath, mVoiceContent);
                addVoiceView(mVoiceData);
                mVoiceReplyView.resetState(false);
            }

        }
    };

    // 发评论按钮
    private void onSendButtonClick() {
        // The uploader gets its own copy of the image list, so changes to mData while the upload
        // runs do not change what is sent.
        ArrayList<IMediaItem> data = new ArrayList<>();
        data.addAll(mData);
        showProgress();
        // Sends the big editor's text, the images, the voice item (null when none), the reply cid
        // (empty when not replying) and mPid as the tag.
        new CommentUploader().setContent(getInputText()).setImages(data)
            .setVoice(mVoiceData).setReplyId(mReplyCid).setTag(mPid).setReplyListener((PidRequest) null).start(
            getApplicationContext(), new CommentUploader.CommentCallback() {
                @Override
                public void onResult(final boolean result, final String message) {
                    // runOnUiThread moves the result onto the main thread before any views or the
                    // handler are touched.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (result) {
                                hideProgress();
                                showSuccessToast();
                                // On success, mHandler collapses the bar and moves the reply
                                // target on. On failure nothing is cleared, so the draft stays for
                                // a retry.
                                mHandler.sendEmptyMessage(HANDLER_SEND_SUCC);
                            } else {
                                hideProgress();
                                showFailToast(message);
                            }
                        }
                    });
                }
            });

        // Runs as soon as the upload starts, without waiting for its result.
        WordsCountManager.getInstance(getApplicationContext()).syncWordsCount(true);
    }

    private String getInputText() {
        return mEtTextBig.getText().toString();
    }

    //添加图片内容
    private void addData(IMediaItem item) {
        // New images go to index 0. When the list is full only a toast is shown, but the adapter
        // is notified either way.
        if (isMediaFull()) {
            mediaFullToast();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mData.add(0, item);
        }
        notifyRececlerDataChange();
    }

    /**
     * Voice mode shows the keyboard icon on the big button and turns off soft input, so focusing
     * the editor leaves the voice panel in place.
     */
    private void switchKeyboardView() {
        mIvMagicVoiceBig.setImageDrawable(mKeyboardDr);
        mIvMagicVoiceBig.setTag(TAG_KEYBOARD);
        disableShowInput(mEtTextBig);
    }

    /**
     * Typing mode stops any recording, hides the panel and turns soft input back on; the next tap
     * on the big button enters voice mode again.
     */
    private void switchVoiceView() {
        mVoiceReplyView.stopRecordingAndReset(true);
        mIvMagicVoiceBig.setImageDrawable(mVoiceDr);
        mIvMagicVoiceBig.setTag(TAG_VOICE);
        mVoiceReplyView.setVisibility(View.GONE);
        ableShowInput(mEtTextBig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Picked images are added, focus returns to the big editor, and the bar is expanded if it
        // is collapsed, since onStop may have collapsed it while the picker was open.
        if (requestCode == ACTIVITY_RESULT_MEDIA) {
            handleMediaSelector(data);
            mEtTextBig.requestFocus();
            if (mllContentAllBig.getVisibility() == View.GONE) {
                showBottomToolbarOnKeyboard(true);
            }
        }
    }

    //添加语音展示控件
    private void addVoiceView(VoiceItem item) {
        // Inflated without a parent and appended to ll_voice. That container is looked up here and
        // kept in mllVoiceView so clearEditText can empty it.
        VoiceView mView = (VoiceView) getLayoutInflater().inflate(R.layout.voice_view_layout, null);
        mllVoiceView = (LinearLayout) findViewById(R.id.ll_voice);
        // Deleting the clip only clears mVoiceData, which allows a new recording or voice item
        // again.
        mView.setData(item, new VoiceView.OnVoiceDeleteListener() {
            @Override
            public void onDeleted(VoiceItem item) {
                mVoiceData = null;
            }
        });
        mllVoiceView.addView(mView);
    }

    /**
     * Example: with MAX_DATA_SIZE 1 and one image, 1 >= 1 is full; with no images, 0 >= 1 is
     * false.
     */
    private boolean isMediaFull() {
        return mData.size() >= MAX_DATA_SIZE;
    }

    private void mediaFullToast() {
        showToast("最多添加" + MAX_DATA_SIZE + "张图片", R.layout.home_send_fail_layout);
    }

    private void voiceFullToast() {
        showToast("最多添加1条语音", R.layout.home_send_fail_layout);
    }

    private void voicePlayFailToast() {
        showToast(getResources().getString(R.string.voice_play_error_toast),
                R.layout.home_send_fail_layout);
    }

    private void notifyRececlerDataChange() {
        if (mRecyclerView != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The preview gets a copy of the list and the item's position; indexOf gives -1 if the item is
     * no longer in mData.
     */
    private void previewMediaItem(IMediaItem item) {
        ArrayList data = new ArrayList<>();
        data.addAll(mData);
        Bundle b = new Bundle();
        b.putParcelableArrayList("data", data);
        b.putInt("index", data.indexOf(item));
        RouterBus.getInstance().build("home://PreviewActivity").with(b).navigation(getApplicationContext());
    }

    /**
     * Removes the item and hides the grid in every case.
     */
    private void deleteData(IMediaItem item) {
        mData.remove(item);
        mRecyclerView.setVisibility(View.GONE);
        notifyRececlerDataChange();
    }

    /**
     * Sets up a three-column grid over mData with delete and preview callbacks, plus
     * drag-to-reorder through ItemTouchHandle.
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItems(mData, new ImageRecyclerView.OnItemActionListener() {
            @Override
            public void onDelete(IMediaItem item) {
                deleteData(item);
            }

            @Override
            public void onPreview(IMediaItem item) {
                previewMediaItem(item);
            }
        });

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHandle());
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * A drag-only callback: items move in four directions, swiping is off, and a held item is
     * enlarged and faded.
     */
    private class ItemTouchHandle extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // View type -1 gets no movement flags, so it cannot be dragged.
            if (viewHolder.getItemViewType() == -1) {
                return 0;
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    RecyclerView.ViewHolder target) {
            // A move onto or from a type -1 view is accepted without changing the list.
            if (viewHolder.getItemViewType() == -1 || target.getItemViewType() == -1) {
                return true;
            }
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Swapping in mData keeps the list order in step with the grid, so the upload copy in
            // onSendButtonClick takes images in the dragged order.
            Collections.swap(mData, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * A drag starts on long press.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        /**
         * Undoes the 1.1 scale and 0.8 alpha set in onSelectedChanged when the drag ends.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder != null) {
                viewHolder.itemView.setScaleX(1f);
                viewHolder.itemView.setScaleY(1f);
                viewHolder.itemView.setAlpha(1f);
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                       RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                       boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                         float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setScaleX(1.1f);
                viewHolder.itemView.setScaleY(1.1f);
                viewHolder.itemView.setAlpha(0.8f);
            }
        }
    }

    /**
     * Items from extra_content go to the front of mData, in the order they were returned.
     */
    private void handleMediaSelector(Intent data) {
        ArrayList list = data.getParcelableArrayListExtra("extra_content");
        mData.addAll(0, list);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    //选取图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMediaEvent(ThemeSlotA msg) {

        // Storage permission is checked only from API 23 through API 28; on API 29 and later the
        // picker opens without it. When the permission is missing, the request starts and this
        // call ends, so the user has to tap again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            boolean storagePms = PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!storagePms) {
                String[] perArr = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionManager.from(AppContext.getAppContext())
                        .request(perArr)
                        .setFallbackStrategy(new DelegatingStrategy("存储权限申请","用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                        .setStrategy(new ActivityStrategy("存储权限申请","请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                        .execute();
                return;
            }
        }

        // The selector may pick only what is left: with MAX_DATA_SIZE 1 and no images it gets 1.
        int size = MAX_DATA_SIZE - mData.size();
        RouterBus.getInstance().build("home://MediaSelectorActivity")
            .with("extra_count", size).requestCode(ACTIVITY_RESULT_MEDIA)
            .navigation(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // EventBus delivery stops here and resumes in onStart, so reply, share and media events
        // arrive only while the activity is started.
        EventBus.getDefault().unregister(this);
        if (mBar != null) {
            mBar.hiddenKeyboard();
        }

        // Collapses the bar unless the big editor still has focus. When the bar stays expanded,
        // the voice state below is tidied for the user's return.
        showBottomToolbarOnKeyboard(false);

        if (mllContentAllBig.getVisibility() == View.VISIBLE) {
            if (mVoiceReplyView != null) {
                mVoiceReplyView.hasCachedVoice(mVoicePath);
            }
            // An open voice panel is closed, the big button goes back to the voice icon and soft
            // input is turned back on; in keyboard-icon mode only soft input is turned back on.
            if (mVoiceReplyView.getVisibility() == View.VISIBLE) {
                mIvMagicVoiceBig.setImageDrawable(mVoiceDr);
                mIvMagicVoiceBig.setTag(TAG_VOICE);
                mVoiceReplyView.setVisibility(View.GONE);
                ableShowInput(mEtTextBig);
            } else if (TAG_KEYBOARD.equals(mIvMagicVoiceBig.getTag())) {
                ableShowInput(mEtTextBig);
            }
        }
    }

    /**
     * The loading dialog is created once and reused. It cannot be cancelled by touch or back, so
     * hideProgress is the only way this class closes it.
     */
    public void showProgress() {
        if (mProgressDialog == null){
            mProgressDialog = new Dialog(TopicDetailActivity.this, R.style.HomeLoadingStyle);
            mProgressDialog.setContentView(R.layout.home_loading_layout);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        }

        // Not shown while the activity is finishing; a failed show is only logged.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            try {
                mProgressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void hideProgress(){
        if (mProgressDialog != null && !isFinishing()){
            try {
                mProgressDialog.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Back order: an expanded bar collapses first; otherwise a page that registered for back gets
     * sendResponse(1); otherwise the activity handles back as usual.
     */
    @Override
    public void onBackPressed() {
        if ((isJsRegisterBackpress && jsRegisterBackData != null) || mllContentAllBig.getVisibility() == View.VISIBLE) {
            if (mllContentAllBig.getVisibility() == View.VISIBLE) {
                // 如果返回按钮点击，把语音输入停掉,避免显示语音输入界面
                if (mVoiceReplyView != null) {
                    mVoiceReplyView.stopRecordingAndReset(true);
                }
                showSingleEdit();
            } else {
                jsRegisterBackData.sendResponse(1);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // A share or report dialog still visible when the activity stopped is dismissed on return.
        if (mPopupDialog != null && mPopupDialog.isVisible()) {
            mPopupDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //回复事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReply(ReplyInfo info) {
        if (info == null) {
            return;
        }

        // Only events for the post this activity was opened with (same pid) change the target; all
        // others are ignored.
        String pid = info.getPid();
        if (!TextUtils.isEmpty(mPid) && mPid.equals(pid)){
            mReplyCid = info.getCid();
            mReplyName = info.getDescription();
            mReplyType = info.getReplyType();
            // Type -1 or an empty cid clears both the current and the saved target and puts back
            // the generic hint.
            if (mReplyType == -1 || TextUtils.isEmpty(mReplyCid)){
                mEtTextBig.setHint("期待你的精彩发言…");
                mReplyCid = "";
                mReplyName = "";
                mReplyCidSaved = "";
                mReplyNameSaved = "";
            } else {
                mEtTextBig.setHint("回复 @" + mReplyName);
                // Only type 2 is kept in the Saved fields, which handleExtraAction and mHandler
                // restore after a type-3 send.
                if (mReplyType == 2) {
                    mReplyCidSaved = mReplyCid;
                    mReplyNameSaved = mReplyName;
                }
            }

            // Types 0 and 3 focus the small editor, whose listener runs the login checks and moves
            // focus to the big editor.
            if (mReplyType == 0 || mReplyType == 3) {
                mEtText.requestFocus();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareInfo info) {
        if (info == null) {
            return;
        }

        // Targets 1 and 2 open the report dialog, with target 2 first resetting its action to 0.
        // Otherwise action 1 or 2 opens the full share dialog, and any other action opens the
        // single share dialog.
        if (info.getTarget() == 1) {
            mPopupDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this, ReportPopupDialogJs.class.getName(), null);
            ((ReportPopupDialogJs) mPopupDialog).setTopic(info);
        } else if (info.getTarget() == 2) {
            mPopupDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this, ReportPopupDialogJs.class.getName(), null);
            info.setAction(0);
            ((ReportPopupDialogJs) mPopupDialog).setTopic(info);
        } else if (info.getAction() == 1 || info.getAction() == 2) {
            mPopupDialog = (SharePopupDialogJs) SharePopupDialogJs.instantiate(this, SharePopupDialogJs.class.getName(), new Bundle());
            ((SharePopupDialogJs) mPopupDialog).setShareInfo(info);
        } else {
            mPopupDialog = (SharePopupDialogSingleJs) SharePopupDialogSingleJs.instantiate(this, SharePopupDialogSingleJs.class.getName(), new Bundle());
            ((SharePopupDialogSingleJs) mPopupDialog).setShareInfo(info);
        }
        mPopupDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ActionInfo info) {
        if (info == null) {
            return;
        }
        // An ActionInfo always opens the report dialog, configured through setDynamic.
        mPopupDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this, ReportPopupDialogJs.class.getName(), null);
        ((ReportPopupDialogJs) mPopupDialog).setDynamic(info);
        mPopupDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Both account checks ask RemoteServiceProxy each time; this activity caches neither.
     */
    private boolean checkIsLogin() {
        return RemoteServiceProxy.getInstance(TopicDetailActivity.this).isLogin();
    }

    private boolean checkIsBindPhone() {
        return RemoteServiceProxy.getInstance(TopicDetailActivity.this).isBindPhone();
    }

    // 判断是否不在黑名单中，在黑名单中则提示并返回false
    private boolean isNotInBlackList() {
        // The block state comes from PostManager: isSuccess() returning true blocks the action,
        // and its message is shown as a long toast.
        if (PostManager.getInstance().isSuccess()) {
            ToastUtil.makeText(this, PostManager.getInstance().getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    // 清空上一次语音输入数据
    private void clearOldVoiceInfo() {
        // Resets the recording fields and detaches the voice item; the views inside ll_voice are
        // removed only by clearEditText.
        mVoicePath = "";
        mVoiceContent = "";
        mRecordTime = 0;
        mVoiceData = null;
    }

    @Override
    public void onReceiveContent(String content, String path) {
        // 记录下最后一次语音的地址
        mVoicePath = path;
        // 记录下最后一次语音的语音识别文本
        mVoiceContent = content;
        // The duration is read from the panel when the result arrives and stored with the path and
        // text for the publish button.
        mRecordTime = mVoiceReplyView.getRecordTime();
    }

    @Override
    public void onError(int errcode, String errmsg) {
        // Example: errmsg "busy" with errcode 5 shows "busy(5)". The panel is then reset for
        // another try.
        Toast toast = ToastUtil.makeToast(TopicDetailActivity.this, errmsg + "(" + errcode + ")", Toast.LENGTH_SHORT, R.layout.home_send_fail_layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        mVoiceReplyView.resetState(false);
    }

    // 登录及绑定手机拦截，完成后发送pendingWhat消息
    private void LoginBindPhoneInterceptor(final int pendingWhat) {
        // Logged in: only phone binding runs. Logged out: login runs, then binding runs only if
        // the account is still unbound. Each success runs the block check again before posting
        // pendingWhat with a 200 ms delay.
        if (checkIsLogin()) { // 已登录则进行绑定手机
            LoginCallbackStub callback = new LoginCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {
                    // 判断是否在黑名单中
                    if (isNotInBlackList()) {
                        mHandler.sendEmptyMessageDelayed(pendingWhat, 200);
                    }
                }

                @Override
                public void onError(int code, String msg) throws RemoteException {
                    // A binding failure posts HANDLER_BINDPHONE_FAIL, which clears focus from both
                    // editors.
                    mHandler.sendEmptyMessageDelayed(HANDLER_BINDPHONE_FAIL, 200);
                }
            };
            RemoteServiceProxy.getInstance(TopicDetailActivity.this).loginBindPhone(this, callback);
        } else {//未登录则先登录
            LoginCallbackStub callback = new LoginCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {
                    if (checkIsBindPhone()) {
                        // 判断是否在黑名单中
                        if (isNotInBlackList()) {
                            mHandler.sendEmptyMessageDelayed(pendingWhat, 200);
                        }
                    } else {
                        LoginCallbackStub callback = new LoginCallbackStub() {
                            @Override
                            public void onSuccess() throws RemoteException {
                                if (isNotInBlackList()) {
                                    mHandler.sendEmptyMessageDelayed(pendingWhat, 200);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) throws RemoteException {
                                // A binding failure after a fresh login posts HANDLER_LOGIN_FAIL,
                                // which clears focus in the same way.
                                mHandler.sendEmptyMessageDelayed(HANDLER_LOGIN_FAIL, 200);
                            }
                        };
                        RemoteServiceProxy.getInstance(TopicDetailActivity.this).loginBindPhone(TopicDetailActivity.this, callback);
                    }
                }

                // A failed login posts no message and leaves the editors as they are.
                @Override
                public void onError(int code, String msg) throws RemoteException {
                }
            };
            RemoteServiceProxy.getInstance(this).login(this, callback, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // One or two results, all granted, open voice input; any other count, or any denial, does
        // nothing.
        int _length = grantResults.length;
        if (grantResults == null || _length == 0 || permissions == null || permissions.length == 0) {
            return;
        } else if (_length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showVoiceInputView();
            }
        } else if (_length == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showVoiceInputView();
            }
        }
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared with the up or cancel position in
     * dispatchTouchEvent.
     */
    private int downX;
    private int downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //点击事件结束，判断是否是点击-滑动-点击事件
                int _upX = (int) event.getRawX();
                int _upY = (int) event.getRawY();

                // Example: a down at (100, 200) and an up at (130, 205) give max(30, 5) = 30. If
                // that reaches the touch slop and the gesture began inside fl_content, the bar
                // collapses. The event is passed on in every case.
                int slop = Math.max(Math.abs(_upX - downX), Math.abs(_upY - downY));
                if (slop >= ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop()) {
                    //如果点击到webview
                    if (isTouchPointInView(mflWebView, downX, downY)) showSingleEdit();
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Uses inclusive bounds from the view's screen position and measured size; a null view counts
     * as a miss.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
