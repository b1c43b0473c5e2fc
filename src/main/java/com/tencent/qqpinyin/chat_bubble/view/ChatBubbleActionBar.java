/*
 * Bar shown with the keyboard that turns the text around the cursor into a rendered bubble and
 * sends it. bind or any of three EventBus events sets the current BubbleItem and calls refresh.
 * refresh shows the bar, loads a preview with Glide and builds a renderer from the bubble's
 * folder: WeixinExpRenderer for GIF bubbles, ShaderExpRenderer otherwise. Send checks the text,
 * runs a remote text audit and hands the text to the renderer, which reports back through handler.
 * Close turns the feature off and resets BubbleManager.
 */
package com.tencent.qqpinyin.chat_bubble.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.ctrl.BubbleParser;
import com.tencent.qqpinyin.chat_bubble.ctrl.BubbleRenderer;
import com.tencent.qqpinyin.chat_bubble.ctrl.ShaderExpRenderer;
import com.tencent.qqpinyin.chat_bubble.ctrl.WeixinExpRenderer;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleLayer;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleDataLoadedEvent;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleTheme;
import com.tencent.qqpinyin.chat_bubble.module.BubbleItem;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.expression.ThirdExpressionManager;
import com.tencent.qqpinyin.keyboardstyle.ScaleRelativeLayout;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ReportCache;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.manager.ImageTextSecurityManager;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBubbleActionBar extends ScaleRelativeLayout {

    /**
     * Used for resources, assets, Glide and the bubble folder path.
     */
    private Context context;

    private ImageView closeButton;
    private Button sendButton;
    private ImageView previewImage;
    private ImageView switchIcon;
    private TextView switchText;
    private ViewGroup previewContainer;
    private View divider;
    private View topDivider;

    /**
     * Current bubble; refresh does nothing while it is null. The constructor leaves it unset, and
     * onFinishInflate, bind, update and the event subscribers assign it.
     */
    private BubbleItem bubble;
    private Bitmap closeBitmap;
    private Bitmap moreBitmap;
    private BitmapDrawable loadingDrawable;
    /**
     * Assigned only by bind. Toasts, the handler and send all go through it, so bind must run
     * before any of them.
     */
    private SkinComponents imeContext;

    /**
     * Increased each time a send takes the startLoad path.
     */
    private int retryCount = 1;
    /**
     * Rebuilt on each refresh that succeeds. While it is null, send shows the init-error toast
     * instead of rendering.
     */
    private BubbleRenderer renderer;
    /**
     * The animator taken from skinComponents in bind; the close and preview click handlers use it.
     */
    private InputViewHost imeHost;
    /**
     * Root folder for bubbles; each bubble's files sit in a subfolder named by its id.
     */
    private String bubbleDir;


    // what: -1 shows the message text as a toast, 0 shares the rendered expression
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    ToastUtil.getInstance(imeContext).show(msg.obj.toString(), 0);
                    break;
                case 0:
                    // Removes up to 37 characters on each side of the cursor, the same window
                    // getInputText read, so the sent text leaves the editor before the expression
                    // is shared.
                    imeContext.getInputController().getInputConnection().deleteSurroundingText(37, 37);
                    ThirdExpressionManager.shareExp((ExpItem) msg.obj, imeContext, 0);
                    sendButton.setEnabled(true);
                    // Records the bubble as a secondary use, then logs c112 with the editor kind
                    // (qq or wx) and the bubble id; a JSON failure is only printed.
                    ReportCache.getInstance().recordSecondary(bubble.getId(), bubble.getName());
                    try {
                        JSONObject report = new JSONObject();
                        report.put("env", ExpressionInputController.isQqEditor() ? "qq" : "wx");
                        report.put("id", bubble.getId());
                        com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue("c112", report.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    public ChatBubbleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // App files directory plus the path from a string resource.
        bubbleDir = StorageUtil.getAppFilesDir() + this.context.getString(R.string.sdcard_bubble_path);
    }

    @Override
    protected void onFinishInflate() {
        // The bubble is read before the views are set up. findViews must come before initDrawables
        // because theming writes to those views. refresh then builds the renderer.
        bubble = BubbleManager.getInstance().getCurrentBubble();
        findViews();
        initDrawables();
        refresh();
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits the subscribers to the time the
        // bar is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleUsingDataChange(BubbleLayer bubbleLayer) {
        bubble = BubbleManager.getInstance().getCurrentBubble();
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleUsingDataInit(BubbleTheme bubbleTheme) {
        bubble = BubbleManager.getInstance().getCurrentBubble();
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleDataInit(BubbleDataLoadedEvent bubbleStyle2) {
        bubble = BubbleManager.getInstance().getCurrentBubble();
        refresh();
    }

    @Override
    public void scale(View v) {

        super.scale(v);
    }

    /**
     * If the asset cannot be opened, the two bitmap decodes that follow are skipped and those
     * fields stay null. Theming and listener setup still run after the catch.
     */
    private void initDrawables() {
        try {
            InputStream inputStream = context.getAssets().open("bubble/loading.png");
            loadingDrawable = new BitmapDrawable(context.getResources(), inputStream);
            closeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_close_btn);
            moreBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_more);
        } catch (IOException e) {
            e.printStackTrace();
        }
        applyTheme();
        setupSendButton();
        setupCloseButton();
    }

    /**
     * Colours and backgrounds come from the toolboard skin. Both dividers are forced to 1 pixel,
     * the preview gets the night-mode colour filter, and the preview image is reloaded last.
     */
    private void applyTheme() {
        ToolboardSkin theme = SkinManager.getInstance().getToolboardConfig();

        closeButton.setImageDrawable(theme.createCloseDrawable(closeBitmap));
        DeprecatedViewHelper.setBackground(previewContainer, theme.getTipBackground());
        switchText.setTextColor(theme.getSwitchTextColor());
        DeprecatedViewHelper.setBackground(sendButton, theme.getSendButtonBackground());
        sendButton.setTextColor(theme.getPrimaryButtonTextColor());

        setBackgroundColor(theme.getBackgroundColor());

        divider.setBackgroundColor(theme.getDividerColor());
        divider.getLayoutParams().width = 1;

        topDivider.setBackgroundColor(theme.getTopDividerColor());
        topDivider.getLayoutParams().height = 1;

        previewImage.setEnabled(false);
        switchIcon.setImageDrawable(theme.createMoreDrawable(moreBitmap));

        previewImage.setColorFilter(NightModeFilter.getColorFilter());
        loadPreview();
    }

    /**
     * Validation order is: empty text, length, renderer present, bubble files on disk, then the
     * remote audit. Each failure shows a toast and stops. Example: 36 characters pass the length
     * check, and 37 are rejected.
     */
    private void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = getInputText();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.getInstance(imeContext).show("请输入内容(>^ω^<)", 0);
                    return;
                }
                if (text.length() >= 37) {
                    ToastUtil.getInstance(imeContext).show("最多输入36个字呦", 0);
                    return;
                }
                if (renderer != null) {
                    if (!hasBubbleFiles()) {
                        ToastUtil.getInstance(imeContext).show("气泡资源损坏，请重新安装！", 1);
                        return;
                    }
                    // The audit result arrives through onResult or onError of the JsonDataParser.
                    ImageTextSecurityManager.requestTextAudit("https://api.input-service.example/api/chatpic/sensitive/bubble",
                            text, new JsonDataParser<ImageTextSecurityManager.TextSecurityResult>() {
                                @Override
                                public void onResult(ImageTextSecurityManager.TextSecurityResult textSecurityResult) {
                                    super.onResult(textSecurityResult);
                                    try {
                                        // Only a result with sensitive set goes on to rendering.
                                        // Any other result, and onError, show make_bubble_fail.
                                        if (textSecurityResult.sensitive) {
                                            String realString = EmojiManager.convertSoftbankChars(text);
                                            // Converted text longer than 18 characters, or a
                                            // failed checkSendLimit, goes to startLoad. Otherwise
                                            // load is used, the surprise flag is cleared and b954
                                            // is logged. For example, a 20-character text always
                                            // takes startLoad.
                                            if (realString.length() > 18 || !checkSendLimit()) {
                                                retryCount++;
                                                renderer.startLoad(realString);
                                            } else {
                                                renderer.load(realString);
                                                SettingsManager.getInstance().setBubbleSurpriseFlag(false);
                                                PingbackLogger
                                                        .getInstance(QQPYInputMethodApplication.getApplictionContext())
                                                        .log("b954");
                                            }

                                        } else {
                                            ToastUtil.getInstance(imeContext).show(getResources().getString(R.string.make_bubble_fail),
                                                    1);
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(AppException t) {
                                    super.onError(t);
                                    ToastUtil.getInstance(imeContext).show(getResources().getString(R.string.make_bubble_fail),
                                            1);
                                }
                            });
                } else {
                    ToastUtil.getInstance(imeContext).show(getResources().getText(R.string.chat_bubble_init_error), 0);
                }
            }
        });
    }

    /**
     * Starts at 6, so the first check skips the counting branch and goes straight to the random
     * draw.
     */
    int attemptCount = 6;

    // After a few sends, randomly allows the special render by matching two random numbers
    private boolean checkSendLimit() {

        // After a success, attemptCount is 1. Calls then raise it to 2, 3, 4 and 5 and each
        // returns false, so four sends pass before drawing starts again.
        if (attemptCount < 5) {
            attemptCount++;
            return false;
        }

        // Draws one value t, then compares it against up to eight fresh draws and returns true on
        // the first match. When nothing matches, attemptCount stays unchanged, so the next call
        // draws again.
        int t = BubbleParser.randomBelow(100);
        for (int i = 0; i < 4 * 2; i++) {
            if (t == BubbleParser.randomBelow(100)) {
                attemptCount = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there is no InputConnection; the caller's isEmpty check turns that into
     * the empty-input toast. Otherwise it joins up to 37 characters before the cursor, the
     * selection and up to 37 after. Example: "hello|world" gives "helloworld".
     */
    private String getInputText() {
        InputConnection inputConnection = imeContext.getInputController().getInputConnection();
        if (inputConnection == null) {
            return null;
        }
        CharSequence before = inputConnection.getTextBeforeCursor(37, 0);
        CharSequence after = inputConnection.getTextAfterCursor(37, 0);
        CharSequence selected = inputConnection.getSelectedText(0);

        final StringBuilder sb = new StringBuilder();
        if (before != null) {
            sb.append(before);
        }
        if (selected != null) {
            sb.append(selected);
        }
        if (after != null) {
            sb.append(after);
        }

        String text = sb.toString();
        return text;
    }

    /**
     * The old renderer's bitmaps are recycled before it is replaced. Both renderer types get
     * handler, so their results come back to it. An init IOException propagates to refresh.
     */
    private void renderBubble(String bubbleDir) throws IOException {
        if (renderer != null) {
            renderer.recycleBitmaps();
        }
        if (bubble.isGif()) {
            renderer = new WeixinExpRenderer(handler);
            renderer.init(bubbleDir);
        } else {
            renderer = new ShaderExpRenderer(handler);
            renderer.init(bubbleDir);
        }
    }

    /**
     * Lets outside code trigger the close listener; it does nothing before findViews has run.
     */
    public void clickClose() {
        if (closeButton != null) {
            closeButton.performClick();
        }
    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the candidate area, saves the feature as disabled and resets
                // BubbleManager. The toast appears only when checkAndReportAgreement returns true,
                // and the board is dismissed only while the floating keyboard is active.
                imeHost.setCandidateVisible(false);
                SettingsManager.getInstance().setChatBubbleEnabled(false);
                BubbleManager.getInstance().reset();

                if (PrivacyStateUtils.checkAndReportAgreement(context)) {
                    ToastUtil.getInstance(imeContext).show("聊天气泡已关闭", 0);
                }

                if (FloatingKeyboardController.isFloatingActive()) {
                    ToolboardManager.dismissBoard();
                }
            }
        });
    }

    private void findViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        sendButton = (Button) findViewById(R.id.bt_send);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        switchIcon = (ImageView) findViewById(R.id.iv_switch_icon);
        switchText = (TextView) findViewById(R.id.tv_switch);
        previewContainer = (ViewGroup) findViewById(R.id.ll_preview_container);
        divider = findViewById(R.id.divider);
        topDivider = findViewById(R.id.top_divider);
    }

    /**
     * A picPath starting with "http" loads as a URL; any other picPath is resolved to a local file
     * through getBubblePath. The loading image serves as both placeholder and error image, and it
     * is shown directly when there is no bubble or picPath.
     */
    private void loadPreview() {
        if (bubble != null && bubble.getPicPath() != null) {
            String previewPath = bubble.getPicPath();
            if (!previewPath.startsWith("http")) {
                String preview = BubbleManager.getInstance().getBubblePath(previewPath);

                Glide.with(context).load(new File(preview)).placeholder(loadingDrawable).error(loadingDrawable).dontAnimate().into(previewImage);
            } else
                Glide.with(context).load(previewPath).placeholder(loadingDrawable).error(loadingDrawable).dontAnimate().into(previewImage);
        } else {
            previewImage.setImageDrawable(loadingDrawable);
        }
    }

    /**
     * True only when bubbleDir/<id> exists and lists at least one entry; list() returns null when
     * the path is not a directory.
     */
    private boolean hasBubbleFiles() {
        File file = new File(bubbleDir + File.separator + bubble.getId());
        return file.exists() && file.list() != null && file.list().length > 0;
    }

    /**
     * An IOException marks the bubble broken and also toasts that its resources were not found.
     * Any other exception only marks it broken. Both paths hide the bar and reset BubbleManager.
     */
    private void refresh() {
        if (bubble == null) {
            return;
        }
        try {
            setVisibility(View.VISIBLE);
            final String bubbleId = bubble.getId();
            loadPreview();
            renderBubble(bubbleDir + File.separator + bubbleId);
        } catch (IOException e) {
            onBubbleBroken(bubble);
            ToastUtil.showToast(context, "无法找到气泡资源!", 0);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            onBubbleBroken(bubble);
        }
    }

    private void onBubbleBroken(BubbleItem bubbleItem) {
        setVisibility(View.GONE);
        BubbleManager.getInstance().reset();
        ToastUtil.showToast(context, "气泡已损坏！", 0);
    }

    /**
     * Supplies the IME context that send, close and the handler need, then refreshes. The preview
     * click toggles board 26: it dismisses the board when it is showing, and otherwise sends
     * callback 5034 and opens it. Each click logs b937.
     */
    public void bind(BubbleItem bubble, SkinComponents skinComponents) {
        this.bubble = bubble;
        this.imeHost = skinComponents.getAnimator();
        this.imeContext = skinComponents;
        refresh();
        previewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imeHost.getToolbar().getToolboardManager().isCurrentBoard(26)) {
                    ToolboardManager.dismissBoard();
                } else {
                    imeContext.getMessageHandler().handleCallback(5034, 5034, 0);
                    imeHost.getToolbar().getToolboardManager().showBoard(26);
                }
                PingbackLogger
                        .getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b937");
            }
        });
    }

    /**
     * Does nothing when BubbleManager has no current bubble. The renderer is rebuilt only when the
     * id differs from the held bubble, but the theme is always reapplied and layout requested.
     * Example: same id gives a theme refresh only.
     */
    public void update() {
        BubbleItem current = BubbleManager.getInstance().getCurrentBubble();
        if (current == null) {
            return;
        }

        if (bubble == null || !current.getId().equals(bubble.getId())) {
            bubble = current;
            refresh();
        }
        applyTheme();
        requestLayout();
    }
}
