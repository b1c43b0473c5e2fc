/*
 * Decides which of two panels is available, the crazy doutu text-expression tab or the magic voice
 * tab, and styles and wires the tab strip that switches between them. Availability combines
 * SettingsManager flags, the current editor type from ExpressionInputController and, for voice, a
 * network check in isVoiceAllowed. When both panels are available, the saved tab position decides
 * between them. setupTabs styles the strip for a mode, and updateVoiceTabState later refreshes
 * only the voice tab's enabled state as the content changes. The other helpers inspect the text
 * around the cursor and convert text to emoji for the Weixin editor.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.EmojiManager;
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
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.voice.VoiceManager;

public class ExpTabHelper {

    /**
     * True when doutu is available and either voice is unavailable or the saved position is 1;
     * with both available, the saved tab decides.
     */
    public static boolean isCrazyDoutuTabOnly() {
        return resolveTabMode(1);
    }

    public static boolean isMagicVoiceTabOnly() {
        return resolveTabMode(0);
    }

    /**
     * Both tabs appear only when each passes its setting and editor checks, plus the network check
     * for voice; otherwise setupTabs hides the strip.
     */
    public static boolean isBothTabsShown() {
        SettingsManager mgr = SettingsManager.getInstance();
        boolean textEnabled = mgr.isCrazyDoutuEnabled() && ExpressionInputController.isTextExpEditor();
        boolean expEnabled = mgr.isMagicVoiceEnabled() && isVoiceAllowed()
                && ExpressionInputController.isExpressionAllowed();
        return expEnabled && textEnabled;
    }

    /**
     * Tab 0 asks about voice and tab 1 about doutu. A tab wins if it is the only one available, or
     * if both are available and the saved position equals it. For example, with both available and
     * position 0, tab 0 gives true and tab 1 gives false. Any other tab value returns false.
     */
    private static boolean resolveTabMode(int tab) {
        SettingsManager mgr = SettingsManager.getInstance();
        boolean textEnabled = mgr.isCrazyDoutuEnabled() && ExpressionInputController.isTextExpEditor();
        boolean expEnabled = mgr.isMagicVoiceEnabled() && isVoiceAllowed()
                && ExpressionInputController.isExpressionAllowed();
        int position = mgr.getTabPosition();
        switch (tab) {
            case 0:
                return expEnabled && (!textEnabled || position == 0);
            case 1:
                return textEnabled && (!expEnabled || position == 1);
            default:
                return false;
        }
    }

    public static int getTabMode() {
        // Returns -1 when the editor allows neither expressions nor text expressions. Otherwise it
        // returns 1 for both enabled, 2 for voice only, 3 for doutu only and 0 for neither. Unlike
        // resolveTabMode, the voice check here skips isVoiceAllowed, so network state doesn't
        // change the mode.
        if (!ExpressionInputController.isExpressionAllowed() &&
                !ExpressionInputController.isTextExpEditor()) {
            return -1;
        }
        SettingsManager mgr = SettingsManager.getInstance();
        boolean textEnabled = mgr.isCrazyDoutuEnabled() && ExpressionInputController.isTextExpEditor();
        boolean expEnabled = mgr.isMagicVoiceEnabled() && ExpressionInputController.isExpressionAllowed();
        if (expEnabled && textEnabled) {
            return 1;
        } else if (expEnabled) {
            return 2;
        } else if (textEnabled) {
            return 3;
        } else {
            return 0;
        }
    }

    public static void setupTabs(View tabLayout, int mode, String content, View.OnClickListener listener, boolean isEmptyContent) {
        // Without both tabs there is nothing to switch between, so the strip is hidden and no
        // listeners are set.
        if (!isBothTabsShown()) {
            tabLayout.setVisibility(View.GONE);
            return;
        }

        tabLayout.setVisibility(View.VISIBLE);

        View crazyDoutuTab = tabLayout.findViewById(R.id.ll_crazy_doutu_tab);
        View magicVoiceTab = tabLayout.findViewById(R.id.ll_magic_voice_tab);
        View doutuTopBlank = tabLayout.findViewById(R.id.v_doutu_tab_top_blank);
        TextView doutuTitle = (TextView) tabLayout.findViewById(R.id.tv_doutu_tab_name);
        View doutuBottomLine = tabLayout.findViewById(R.id.v_doutu_tab_bottom_line);
        View voiceTopBlank = tabLayout.findViewById(R.id.v_voice_tab_top_blank);
        TextView voiceTitle = (TextView) tabLayout.findViewById(R.id.tv_voice_tab_name);
        View voiceBottomLine = tabLayout.findViewById(R.id.v_voice_tab_bottom_line);

        ToolboardSkin skin = SkinManager.getInstance().getToolboardConfig();
        // Corner radii scale with the screen's minimum scale; for example, a scale of 1.5 gives
        // 9px tab corners and 3px line corners.
        float s = ScreenScaler.getMinScale();
        float cornerRadius = 6 * s;
        float lineRadius = 2 * s;
        Context context = tabLayout.getContext();

        int normalColor, selectedColor, disabledColor, unselectedColor;
        Drawable normalBg, selectedBg, topLineDrawable, bottomLineDrawable;

        // The default skin uses fixed colours passed through NightModeFilter so that night mode
        // tints them. Other skins derive every colour from the toolboard's highlight and text
        // colours.
        if (BoardSwitches.isDefaultSkinActive()) {
            int bgColor = NightModeFilter.tintColor(0xFFFFFFFF);
            normalColor = NightModeFilter.tintColor(0xFF0084FF);
            selectedColor = NightModeFilter.tintColor(0xFF0084FF);
            unselectedColor = NightModeFilter.tintColor(0xFFFFFFFF);
            disabledColor = NightModeFilter.tintColor(0x4D0084FF);
            normalBg = createTabDrawable(bgColor, normalColor, cornerRadius);
            selectedBg = createTabDrawable(bgColor, normalColor, cornerRadius);
            topLineDrawable = DrawableFactory.createRoundedRect(unselectedColor, lineRadius);
            bottomLineDrawable = DrawableFactory.createRoundedRect(unselectedColor, lineRadius);
        } else {
            normalColor = skin.getHighlightColor();
            selectedColor = normalColor;
            unselectedColor = skin.getTextColor();
            // Alpha fractions of the highlight colour: 0.3 for disabled text, 0.1 for the tab
            // fill, and 0.5 and 0.25 for the two stroke colours.
            disabledColor = ColorBlendUtils.multiplyAlpha(normalColor, 0.3f);
            int bgLight = ColorBlendUtils.multiplyAlpha(normalColor, 0.1f);
            int bgGrad = ColorBlendUtils.multiplyAlpha(normalColor, 0.5f);
            int bottomGrad = ColorBlendUtils.multiplyAlpha(normalColor, 0.25f);
            normalBg = createGradientTabDrawable(bgLight, normalColor, bgGrad, bottomGrad, cornerRadius);
            selectedBg = createGradientTabDrawable(bgLight, normalColor, bgGrad, bottomGrad, cornerRadius);
            topLineDrawable = DrawableFactory.createRoundedRect(unselectedColor, lineRadius);
            bottomLineDrawable = DrawableFactory.createRoundedRect(unselectedColor, lineRadius);
        }

        DeprecatedViewHelper.setBackground(crazyDoutuTab, normalBg);
        DeprecatedViewHelper.setBackground(magicVoiceTab, selectedBg);
        DeprecatedViewHelper.setBackground(doutuBottomLine, topLineDrawable);
        DeprecatedViewHelper.setBackground(voiceBottomLine, bottomLineDrawable);

        // Title colour follows each view's selected and enabled states, so the branches below only
        // need to toggle those flags.
        doutuTitle.setTextColor(ColorBlendUtils.createSelectedEnabledColorStateList(unselectedColor, selectedColor, disabledColor));
        voiceTitle.setTextColor(ColorBlendUtils.createSelectedEnabledColorStateList(unselectedColor, selectedColor, disabledColor));

        // Mode 0 selects the doutu tab. The voice tab is enabled only when the content is
        // non-empty, isn't flagged as empty, and contains a keyword that VoiceManager recognises.
        if (mode == 0) {
            crazyDoutuTab.setSelected(true);
            crazyDoutuTab.setClickable(true);
            doutuTitle.setSelected(true);
            doutuBottomLine.setVisibility(View.VISIBLE);
            doutuTopBlank.setVisibility(View.GONE);

            magicVoiceTab.setSelected(false);
            boolean enabled = !isEmptyContent && !TextUtils.isEmpty(content)
                    && VoiceManager.getInstance().containsKeyword(content);
            magicVoiceTab.setEnabled(enabled);
            voiceTitle.setSelected(false);
            voiceTitle.setEnabled(enabled);
            voiceBottomLine.setVisibility(View.GONE);
            voiceTopBlank.setVisibility(View.VISIBLE);
            // setOnClickListener makes the view clickable, so setClickable must come after it to
            // leave a disabled tab unclickable.
            magicVoiceTab.setOnClickListener(listener);
            magicVoiceTab.setClickable(enabled);
            // A disabled, unclickable voice tab doesn't consume the touch, so the tap reaches the
            // strip's own listener. That listener shows the empty-content tip and logs an event.
            tabLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast toast = Toast.makeText(context, R.string.magic_voice_empty_content_tip, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    PingbackLogger.logEvent(new String[]{"c180"});
                }
            });
        } else {
            // Any other mode selects the voice tab and enables it fully. The doutu tab gets the
            // listener so that tapping it switches back.
            crazyDoutuTab.setSelected(false);
            doutuTitle.setSelected(false);
            doutuBottomLine.setVisibility(View.GONE);
            doutuTopBlank.setVisibility(View.VISIBLE);
            magicVoiceTab.setSelected(true);
            magicVoiceTab.setEnabled(true);
            voiceTitle.setSelected(true);
            voiceTitle.setEnabled(true);
            voiceBottomLine.setVisibility(View.VISIBLE);
            voiceTopBlank.setVisibility(View.GONE);
            crazyDoutuTab.setOnClickListener(listener);
        }
    }

    public static void setupTabs(View tabLayout, int mode, String content, View.OnClickListener listener) {
        setupTabs(tabLayout, mode, content, listener, false);
    }

    /**
     * Recomputes the voice tab's enabled and clickable state with the same rule as setupTabs mode
     * 0. The null checks let it run when the layout or its views are missing.
     */
    public static void updateVoiceTabState(View tabLayout, String content, boolean isEmptyContent) {
        if (tabLayout == null) return;
        View magicVoiceTab = tabLayout.findViewById(R.id.ll_magic_voice_tab);
        TextView voiceTitle = (TextView) tabLayout.findViewById(R.id.tv_voice_tab_name);
        boolean enabled = !isEmptyContent && !TextUtils.isEmpty(content)
                && VoiceManager.getInstance().containsKeyword(content);
        if (magicVoiceTab != null) {
            magicVoiceTab.setEnabled(enabled);
            magicVoiceTab.setClickable(enabled);
        }
        if (voiceTitle != null) {
            voiceTitle.setEnabled(enabled);
        }
    }

    /**
     * Both states use the same corner radius and differ only in fill colour.
     */
    private static Drawable createTabDrawable(int normalBgColor, int selectedBgColor, float cornerRadius) {
        return DrawableFactory.createSelectedStateSelector(
                DrawableFactory.createRoundRect(normalBgColor, cornerRadius),
                DrawableFactory.createRoundRect(selectedBgColor, cornerRadius));
    }

    /**
     * The two stroked rectangles share the light fill and a stroke width of 1 and differ only in
     * stroke colour; the third is a solid fill in the strong colour.
     */
    private static Drawable createGradientTabDrawable(int lightColor, int strongColor, int topLineColor, int bottomLineColor, float cornerRadius) {
        GradientDrawable topDrawable = DrawableFactory.createRoundedRectWithStroke(lightColor, cornerRadius, topLineColor, 1);
        GradientDrawable bottomDrawable = DrawableFactory.createRoundedRectWithStroke(lightColor, cornerRadius, bottomLineColor, 1);
        GradientDrawable centerDrawable = DrawableFactory.createRoundedRect(strongColor, cornerRadius);
        return DrawableFactory.createSelectedEnabledSelector(topDrawable, centerDrawable, bottomDrawable);
    }

    /**
     * Starts a voice search for the content only when resolveTabMode picks the doutu tab.
     */
    public static void playVoiceIfAllowed(String content) {
        if (isCrazyDoutuTabOnly()) {
            VoiceManager.getInstance().search(content);
        }
    }

    public static boolean isInputContextEmpty(SkinComponents components) {
        // A missing component, controller or connection counts as empty input.
        if (components == null) {
            return true;
        }

        InputController inputController = components.getInputController();
        if (inputController == null) {
            return true;
        }

        InputConnection inputConnection = inputController.getInputConnection();
        if (inputConnection == null) {
            return true;
        }

        // 获取输入框当前光标左右的一部分文本
        String textBefore = inputController.getTextBeforeCursorOrEmpty(100);
        String textAfter = inputController.getTextAfterCursorOrEmpty(100);
        String allText;
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(textBefore)){
            builder.append(textBefore);
        }
        CharSequence selectedText = inputConnection.getSelectedText(0);
        if(!TextUtils.isEmpty(selectedText)){
            builder.append(selectedText);
        }
        if(!TextUtils.isEmpty(textAfter)){
            builder.append(textAfter);
        }
        // 删除候选区间内的文本
        int candidatesStart = QQPYInputMethodService.candidatesStart;
        int candidatesEnd = QQPYInputMethodService.candidatesEnd;
        if (candidatesStart >= 0 && candidatesEnd >= 0 && candidatesEnd > candidatesStart) {
            try {
                builder.delete(candidatesStart, candidatesEnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        allText = builder.toString();
        return TextUtils.isEmpty(allText);
    }

    public static String convertToEmoji(String content) {
        // Trimming first means whitespace-only input returns an empty string in any editor.
        String trimmedText = StringHelper.trimOrEmpty(content);
        if (ExpressionInputController.isWeixinEditor() && !TextUtils.isEmpty(trimmedText)) {
            int len = trimmedText.length();
            StringBuilder builder = new StringBuilder();
            // In the Weixin editor, each char is mapped separately through EmojiManager and the
            // results are joined in order.
            for (int i = 0; i < len; i++) {
                String sub = String.valueOf(trimmedText.charAt(i));
                String emojiUnicode = EmojiManager.mapSoftbankToUnicode(sub);
                builder.append(emojiUnicode);
            }
            return builder.toString();
        }
        return trimmedText;
    }

    static boolean isVoiceAllowed() {
        // The mobile-network setting allows voice on any connection. Otherwise voice needs Wi-Fi,
        // and a missing application context counts as allowed.
        if (SettingsManager.getInstance().isVoiceMobileNetworkAllowed()) {
            return true;
        }
        Context context = QQPYInputMethodApplication.getApplictionContext();
        if (context == null) return true;
        return DictConfigClient.isWifi(context);
    }
}
