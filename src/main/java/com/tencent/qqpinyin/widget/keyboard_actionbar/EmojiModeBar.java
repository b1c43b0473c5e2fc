/*
 * Shows a panel that takes the text in the current editor and sends it in one of four modes: a
 * supplied emoji version, a poem form, three repeated sends, or reversed. inflatePanel builds a
 * fresh view tree, colours it in applySkin, fills the mode view and puts the panel into the parent
 * container. tryShow, dismiss and hide share the locked flag, which decides whether the panel may
 * come back. setEmojiBean and refreshContent switch between an editable emoji text and a tappable
 * mode title, and refreshContent posts an EmojiModeContentRequestEvent when mode 0 has no bean.
 * sendContent reads the editor text, reports usage and commits the result through the skin's input
 * controller, sometimes followed by the send editor action.
 */
package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.event.EmojiModeContentRequestEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.TextModeConverter;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.bean.EmojiModeBean;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.EmojiStripper;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.translator.LoadingView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Uses context, parent and skin from BaseActionBarView; parent is the container this panel
 * replaces the contents of.
 */
public class EmojiModeBar extends BaseActionBarView implements View.OnClickListener {
    private View panelView;
    private ImageView closeButton;
    private View closeContainer;
    private EditText contentEdit;
    private TextView contentView;
    private View topLine, leftLine, rightLine, bottomLine;
    private TextView sendButton;
    private LoadingView loadingView;

    private EmojiModeBean emojiBean;
    /**
     * Selects the send behaviour: 0 emoji, 1 poem, 2 three times, 3 reverse, matching the icon
     * switch and the usage-report names.
     */
    private int mode;
    /**
     * Written by every dismiss and read by tryShow; while true, tryShow refuses to reactivate the
     * panel.
     */
    private boolean locked;
    /**
     * pressedColor and textColor are computed in applySkin and reused by updateModeView, so
     * applySkin must run before the mode view is built.
     */
    private int pressedColor;
    private int textColor;
    /**
     * Runs on the main looper; each message's obj is committed as text followed by the send
     * action, which lets mode 2 space out its three sends.
     */
    private Handler sendHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            commitText(msg.obj.toString(), false, true);
        }
    };

    /**
     * Rebuilds the whole panel rather than updating the existing views.
     */
    @Override
    public void refresh() {
        inflatePanel();
    }

    /**
     * Any non-zero mode drops the current emoji bean, so returning to mode 0 needs a new bean;
     * refreshContent then requests one by event. getModeTitle indexes a four-entry array with this
     * value, so it is expected to be 0 to 3.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode != 0) {
            emojiBean = null;
        }
    }

    @Override
    public void attach(SkinComponents skin, ViewGroup parent) {
        super.attach(skin, parent);
    }

    @Override
    public void onResume() {
        inflatePanel();
    }

    /**
     * Each call inflates new views and replaces every view field, so references from an earlier
     * inflate no longer point at the shown panel. applySkin runs before updateModeView because the
     * mode icons are tinted with the colours it stores.
     */
    private void inflatePanel() {
        panelView = LayoutInflater.from(context).inflate(R.layout.include_emoji_mode_panel, parent, false);
        closeButton = panelView.findViewById(R.id.iv_emoji_mode_close);
        closeContainer = panelView.findViewById(R.id.fl_emoji_mode_close);
        contentEdit = panelView.findViewById(R.id.tv_emoji_mode_content);
        contentView = panelView.findViewById(R.id.v_emoji_mode_content);
        topLine = panelView.findViewById(R.id.v_emoji_mode_top_line);
        leftLine = panelView.findViewById(R.id.v_emoji_mode_left_line);
        rightLine = panelView.findViewById(R.id.v_emoji_mode_right_line);
        bottomLine = panelView.findViewById(R.id.v_emoji_mode_line);
        sendButton = panelView.findViewById(R.id.tv_emoji_mode_send);
        loadingView = panelView.findViewById(R.id.lv_emoji_mode_loading);
        applySkin();
        updateModeView();
        updateSendLabel();
        closeButton.setOnClickListener(this);
        closeContainer.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        contentView.setOnClickListener(this);
        // Clearing the parent first leaves the panel as its only child; isPanelShowing relies on
        // finding the panel's content view inside the parent.
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        parent.addView(panelView);
        // Posted to the input view so its width is read after layout. The panel is widened to that
        // width, and the parent's bottom margin becomes the negated integer skin scale, e.g. a
        // scale of 1.5 gives -1.
        if (skin.getAnimator() != null && skin.getAnimator().getInputView() != null) {
            skin.getAnimator().getInputView().post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
                    params.bottomMargin = -1 * (int) SkinManager.getInstance().getSkinScale();
                    if (panelView != null) {
                        try {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panelView.getLayoutParams();
                            if (lp != null) {
                                lp.width = skin.getAnimator().getInputView().getWidth();
                                panelView.setLayoutParams(lp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // In floating-keyboard mode the candidate client is docked while the panel shows; dismiss
        // posts the matching undock.
        if (FloatingKeyboardController.isFloatingEnabled() && parent != null) {
            parent.post(new Runnable() {
                @Override
                public void run() {
                    skin.getCandidateClient().setDocked(true);
                }
            });
        }
        showSendBubble();
    }

    private void showSendBubble() {
        SettingsManager settings = SettingsManager.getInstance();
        // The flag is saved only when the bubble reports success. A failed attempt is retried on
        // the next inflate.
        if (!settings.isEmojiModeSendBubbleShown()) {
            if (sendButton != null) {
                // The tip is anchored to the send button and attempted 200 ms after inflate.
                sendButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String tips = context.getResources().getString(R.string.emoji_mode_send_bubble_tips);
                        if (com.tencent.qqpinyin.tip.InputController.getInstance(skin).showTranslateBubbleCheck(skin, sendButton, tips)) {
                            SettingsManager.getInstance().setEmojiModeSendBubbleShown(true);
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * With the default skin, fixed colours pass through NightModeFilter.tintColor and the top and
     * side lines are shown. With any other skin, those lines are hidden even when no toolboard
     * config exists. With a config, colours derive from its text and background colours: border at
     * a 0.3 alpha factor, pressed states at 0.5, and the send button inverted with a text-colour
     * background and panel-colour text.
     */
    private void applySkin() {
        int panelBorderColor = NightModeFilter.tintColor(0x66969ca6);
        int contentViewColor = NightModeFilter.tintColor(0xff969ca6);
        int closePressedColor = NightModeFilter.tintColor(0xff3399ff);
        int panelColor = NightModeFilter.tintColor(0xffffffff);
        int sendBgColor = NightModeFilter.tintColor(0xff3399ff);
        int sendBgPressedColor = NightModeFilter.tintColor(0xff2e89e5);
        int sendTextColor = NightModeFilter.tintColor(0xffffffff);
        textColor = NightModeFilter.tintColor(0xff3c4048);
        if (!BoardSwitches.isDefaultSkinActive()) {
            ToolboardSkin skin = SkinManager.getInstance().getToolboardConfig();
            if (skin != null) {
                panelColor = skin.getBackgroundColor();
                contentViewColor = skin.getTextColor();
                panelBorderColor = ColorBlendUtils.multiplyAlpha(contentViewColor, 0.3f);
                closePressedColor = ColorBlendUtils.multiplyAlpha(contentViewColor, 0.5f);
                sendBgPressedColor = ColorBlendUtils.multiplyAlpha(contentViewColor, 0.5f);
                textColor = contentViewColor;
                sendTextColor = panelColor;
                sendBgColor = contentViewColor;
            }
            leftLine.setVisibility(View.GONE);
            rightLine.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
        } else {
            topLine.setVisibility(View.VISIBLE);
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.VISIBLE);
        }
        pressedColor = closePressedColor;
        DeprecatedViewHelper.setBackground(panelView, new ColorDrawable(panelColor));
        DeprecatedViewHelper.setBackground(bottomLine, new ColorDrawable(panelBorderColor));
        DeprecatedViewHelper.setBackground(topLine, new ColorDrawable(panelBorderColor));
        DeprecatedViewHelper.setBackground(leftLine, new ColorDrawable(panelBorderColor));
        DeprecatedViewHelper.setBackground(rightLine, new ColorDrawable(panelBorderColor));
        float scale = ScreenScaler.getMinScale();
        // The close icon has a 72 by 72 base size scaled by the minimum screen scale, tinted with
        // the content colour normally and the pressed colour when pressed.
        Drawable drawable = BitmapHelper.createScaledStatefulDrawable(context, R.drawable.close_btn, contentViewColor, closePressedColor, scale, 72, 72);
        closeButton.setImageDrawable(drawable);
        contentEdit.setTextColor(textColor);
        ColorStateList colorStateList = ColorBlendUtils.createPressedColorStateList(textColor, pressedColor);
        contentView.setTextColor(colorStateList);
        // The send button's corner radius scales with the screen, e.g. a scale of 2 gives 12.
        float radius = scale * 6.0f;
        Drawable normalBg = DrawableFactory.createRoundedRect(sendBgColor, radius);
        Drawable pressedBg = DrawableFactory.createRoundedRect(sendBgPressedColor, radius);
        StateListDrawable stateListDrawable = DrawableFactory.createPressedSelector(normalBg, pressedBg);
        DeprecatedViewHelper.setBackground(sendButton, stateListDrawable);
        sendButton.setTextColor(sendTextColor);
    }

    /**
     * Only recolours the existing views; nothing is re-inflated.
     */
    @Override
    public void onSkinChanged() {
        applySkin();
    }

    @Override
    public void onThemeChanged() {
        applySkin();
    }

    /**
     * Re-inflates, so colours, mode view, label, listeners and placement in the parent are all
     * redone.
     */
    @Override
    public void onRebuild() {
        inflatePanel();
    }

    public void refreshContent() {
        // Does nothing to the views before the first inflate, though the send label is still
        // updated. In mode 0 without a bean, the views stay as they are and a content request
        // event is posted instead.
        if (contentEdit != null) {
            if (mode == 0) {
                if (emojiBean != null) {
                    contentView.setVisibility(View.GONE);
                    contentEdit.setVisibility(View.VISIBLE);
                    contentEdit.setText(emojiBean.emojiText);
                } else {
                    EventBus.getDefault().post(new EmojiModeContentRequestEvent());
                }
            } else {
                updateModeView();
            }
        }
        updateSendLabel();
    }

    /**
     * Hides the edit field and shows the tappable title, with the mode icon on the left and a more
     * arrow on the right. An unknown mode keeps the emoji icon. Icons have base sizes of 48 and
     * 24, and padding is 4 times the scale in pixels, e.g. a scale of 1.5 gives 6.
     */
    private void updateModeView() {
        contentEdit.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        int res = R.drawable.ic_emoji_mode_emoji;
        switch (mode) {
            case 0:
                res = R.drawable.ic_emoji_mode_emoji;
                break;
            case 1:
                res = R.drawable.ic_emoji_mode_poem;
                break;
            case 2:
                res = R.drawable.ic_emoji_mode_three;
                break;
            case 3:
                res = R.drawable.ic_emoji_mode_reverse;
                break;
        }
        float scale = ScreenScaler.getMinScale();
        Drawable drawable = BitmapHelper.createScaledStatefulDrawable(context, res, textColor, pressedColor, scale, 48, 48);
        Drawable arrow = BitmapHelper.createScaledStatefulDrawable(context, R.drawable.ic_emoji_mode_more, textColor, pressedColor, scale, 24, 24);
        contentView.setCompoundDrawablePadding((int) (4 * scale));
        contentView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, arrow, null);
        contentView.setText(getModeTitle());
    }

    private void updateSendLabel() {
        if (sendButton != null) {
            int res;
            // Social editors get the send label; every other editor gets the transfer label.
            if (ExpressionInputController.isSocialEditor()) {
                res = R.string.emoji_mode_label_send;
            } else {
                res = R.string.emoji_mode_label_transfer;
            }
            sendButton.setText(res);
        }
    }

    /**
     * 设置显示的表情
     */
    public void setEmojiBean(EmojiModeBean bean) {
        // Ignored before the panel is inflated. A bean with non-empty emojiText is kept and shown
        // in the edit field; a null bean or empty text clears the bean and goes back to the mode
        // title.
        if (contentEdit != null) {
            if (bean != null && !TextUtils.isEmpty(bean.emojiText)) {
                contentView.setVisibility(View.GONE);
                contentEdit.setVisibility(View.VISIBLE);
                emojiBean = bean;
                contentEdit.setText(bean.emojiText);
            } else {
                this.emojiBean = null;
                updateModeView();
            }
        }
        updateSendLabel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close hides with the lock set. Tapping the title dismisses a showing float board,
        // otherwise opens toolboard 27. In mode 0 with a bean, the tap does nothing.
        if (id == R.id.fl_emoji_mode_close || id == R.id.iv_emoji_mode_close) {
            hide();
        } else if (id == R.id.tv_emoji_mode_send) {
            sendContent();
        } else if (id == R.id.v_emoji_mode_content) {
            if(emojiBean != null && mode == 0){
                //emoji 表情模式不弹出提示
            }else if(ToolboardManager.isFloatBoardShowing()) {
                ToolboardManager.dismissBoard();
            } else{
                try {
                    this.skin.getAnimator().getToolbar().getToolboardManager().showBoard(27);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dismisses with locked set, so tryShow returns false until a dismiss with locked false.
     */
    public void hide() {
        // Clears the animator's emoji-mode flag for the current mode; only tryShow sets it back to
        // true.
        skin.getAnimator().setEmojiModeActive(false, mode);
        dismiss(true);
    }

    private void sendContent() {
        // The editor text is only checked for emptiness in mode 0, which commits the bean's text
        // instead. Usage is reported before the mode checks, so a mode 0 attempt that fails for
        // lack of network or bean is still counted.
        String content = getInputText();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(context, R.string.emoji_mode_content_empty_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        reportEmojiUsage(mode);
        switch (mode) {
            case 0:
                if (!DictConfigClient.isNetworkAvailable(context) || emojiBean == null) {
                    Toast.makeText(context, R.string.network_error_message, Toast.LENGTH_SHORT).show();
                } else {
                    if (emojiBean != null) {
                        //针对新版微信表情发送的修改
                        if (ExpressionInputController.isWeixinEditor()) {
                            commitText(emojiBean.emojiTextAlt, false, true);
                        } else {
                            boolean isChat = ExpressionInputController.isSocialEditor();
                            commitText(emojiBean.emojiText, false, isChat);
                        }
                    }
                }
                break;
            case 1:
                // Emoji are stripped before conversion; the second value of the pair, when true,
                // triggers a tip after the text has already been committed.
                Pair<String, Boolean> result = EmojiStripper.stripEmoji(content);
                boolean isQQ = ExpressionInputController.isSogouExpressionEditor();
                String poem = TextModeConverter.toPoem(result.first, isQQ);
                commitText(poem, false, ExpressionInputController.isSocialEditor());
                if (result.second) {
                    Toast.makeText(context, R.string.send_has_emoji_tips, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                // Outside social editors nothing is committed and only a tip is shown.
                if (ExpressionInputController.isSocialEditor()) {
                    for (int i = 0; i < 3; i++) {
                        // The messages are queued at 300, 600 and 900 ms for i equal to 0, 1 and
                        // 2, each carrying the same content, and sendHandler commits each one with
                        // the send action.
                        sendHandler.sendMessageDelayed(sendHandler.obtainMessage(i, content), 300 * (i + 1));
                    }
                }else{
                    Toast.makeText(context, R.string.send_three_times_tips, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // Mode 3 strips emoji the same way as mode 1, then commits the reversed text.
                Pair<String, Boolean> r = EmojiStripper.stripEmoji(content);
                commitText(TextModeConverter.reverse(r.first), false, ExpressionInputController.isSocialEditor());
                if (r.second) {
                    Toast.makeText(context, R.string.send_has_emoji_tips, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Empty content is ignored, and nothing happens without an input controller. Every call in
     * this class passes removeOnly as false, so text goes through commitString rather than the
     * expression panel.
     */
    private void commitText(String content, boolean removeOnly, boolean ime) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        InputController controller = skin.getInputController();
        if (controller != null) {
            controller.sendSelection(1000, 1000);
            if (removeOnly) {
                if (skin.getExpressionPanel() != null) {
                    skin.getExpressionPanel().commitEmojiText(content);
                }
            } else {
                controller.commitString(content);
            }
            if (ime) {
                // A failure here, including a null input connection, is caught and printed, so the
                // committed text stays even if the send action fails.
                try {
                    controller.getInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The environment is chosen in order: expression editor gives "qq", chat editor gives
     * "weixin", anything else gives "other". A JSON object with name, count 1 and env is logged
     * under key c115, e.g. mode 1 gives name "poem". An out-of-range mode throws inside the try
     * block, so nothing is logged.
     */
    private void reportEmojiUsage(int mode) {
        String func = "";
        if (ExpressionInputController.isSogouExpressionEditor()) {
            func = "qq";
        } else if (ExpressionInputController.isChatEditor()) {
            func = "weixin";
        } else {
            func = "other";
        }
        try {
            String[] types = new String[]{"emoji", "poem", "threetimes", "reverse"};
            JSONObject data = new JSONObject();
            data.put("name", types[mode]);
            data.put("count", 1);
            data.put("env", func);
            PingbackLogger.logKeyValue("c115", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss(boolean locked) {
        // The lock and the cleared bean apply even when the panel is not showing; the parent is
        // only emptied and hidden when the panel is inside it.
        this.locked = locked;
        emojiBean = null;
        if (isPanelShowing()) {
            parent.removeAllViews();
            parent.setVisibility(View.GONE);
            if (FloatingKeyboardController.isFloatingEnabled() && parent != null) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        skin.getCandidateClient().setDocked(false);
                    }
                });
            }
        }
    }

    /**
     * True only while the panel is in the parent and the mode is 0.
     */
    public boolean isEmojiMode() {
        if (isPanelShowing() && mode == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean tryShow() {
        // Does not inflate anything; it only marks emoji mode active on the animator for the
        // current mode. It returns false after hide until a dismiss with locked false.
        if (!locked) {
            skin.getAnimator().setEmojiModeActive(true, mode);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPanelShowing() {
        // Detects the panel by its content view inside parent, so the result reflects whether the
        // panel is attached, not whether it is visible.
        return parent != null && parent.findViewById(R.id.tv_emoji_mode_content) != null;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getType() {
        return 1004;
    }

    @Override
    public void onStartInput(EditorInfo editorInfo) {
        // On a new input session with the panel showing, the privacy check decides the outcome. If
        // it passes, the active flag and the send label are refreshed for the new editor;
        // otherwise the panel is hidden and locked.
        boolean shown = this.isPanelShowing();
        if (shown){
            if (PrivacyStateUtils.checkAndReportAgreement(context)) {
                skin.getAnimator().setEmojiModeActive(shown, mode);
                updateSendLabel();
            }else{
                hide();
            }
        }
    }

    private CharSequence getModeTitle() {
        String[] modeArr;
        try{
            // If the resource lookup throws, four built-in titles are used instead, in the same
            // order as the mode numbers.
            modeArr = context.getResources().getStringArray(R.array.emoji_mode_type);
        }catch (Exception e){
            e.printStackTrace();
            modeArr = new String[]{"emoji模式", "诗人模式", "发三遍模式", "倒序模式"};
        }
        return modeArr[mode];
    }

    private String getInputText() {
        String result = "";
        // Joins the text before the cursor, the selected text and the text after it, each
        // requested with a length of 1000, then trims. For example, " ab", "c" and "d" build "
        // abcd" before trimming. Any exception, or a missing controller, returns an empty string.
        try {
            InputController inputController = skin.getInputController();
            if (inputController == null) {
                return result;
            }
            String before = inputController.getTextBeforeCursorOrEmpty(1000);
            String after = inputController.getTextAfterCursorOrEmpty(1000);
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(before)) {
                builder.append(before);
            }
            CharSequence selectedText = "";
            InputConnection connection = inputController.getInputConnection();
            if(connection != null) {
                selectedText = connection.getSelectedText(0);
            }
            if (!TextUtils.isEmpty(selectedText)) {
                builder.append(selectedText);
            }
            if (!TextUtils.isEmpty(after)) {
                builder.append(after);
            }
            result = StringHelper.trimOrEmpty(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean accepts(int boardType) {
        // Accepts every board type except 1002.
        return boardType != 1002;
    }
}
