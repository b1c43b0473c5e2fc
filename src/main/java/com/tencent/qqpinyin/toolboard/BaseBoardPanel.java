/*
 * Abstract base for toolboard panels: the constructor captures the manager, skin host, sound
 * effect manager and toolboard skin config, and subclasses supply panelView and applyBackground.
 * initPanel loads the icon typeface and then styles a shared title bar inside panelView, so a
 * subclass must assign panelView before calling it. showPanel and hidePanel restore or hide the
 * candidate bar for a fixed set of panel types. setBackgroundStyle builds a background drawable
 * only when the size or density changes and hands it to the subclass.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.client.balloon.BalloonRenderer;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseBoardPanel {
    protected Context context = QQPYInputMethodApplication.getApplictionContext();

    protected ToolboardManager boardListener = null;
    protected SkinComponents skinHost;
    protected View panelView;
    protected SoundEffectManager client;

    protected ToolboardSkin theme;
    protected Typeface iconTypeface;
    protected View titleBar;
    protected ImageView backButton;
    protected TextView titleView;
    protected int panelType;

    /**
     * Cache key for setBackgroundStyle. Starting at zero means the first call with a nonzero size
     * always builds a background, while a first call of (0, 0, 0) returns at once.
     */
    protected int lastWidth = 0;
    protected int lastHeight = 0;
    protected int lastDensity = 0;

    public BaseBoardPanel(int type, ToolboardManager listener, SkinComponents skinHost) {
        context = QQPYInputMethodApplication.getApplictionContext();
        boardListener = listener;
        this.skinHost = skinHost;
        panelType = type;
        client = SoundEffectManager.getInstance(context);
        theme = SkinManager.getInstance().getToolboardConfig();
    }

    public int getPanelType() {
        return panelType;
    }

    public View getPanelView() {
        return panelView;
    }

    /**
     * The cached typeface is tried first and loaded from the context only on a miss. The title bar
     * step then needs panelView to be set and the panel type to have a title.
     */
    public void initPanel() {
        iconTypeface = TypefaceManager.getTypeface("QSIcon");
        if (iconTypeface == null) {
            iconTypeface = TypefaceManager.loadTypeface("QSIcon", context);
        }
        initTitleBar();
    }

    public void onShow() {

    }

    /**
     * Called by the manager when the board's popup has closed, before showPanel restores the
     * candidate bar.
     */
    public void onBoardDismissed() {
    }

    /**
     * Returns early for unsupported types, and also when the candidate view is already INVISIBLE.
     * The second case means the 5034 callback is sent once per hide, not on repeated hides.
     */
    private void hideBoard() {
        if (!isSupportedType()) {
            return;
        }
        //隐藏候选条
        View candidateContainer = skinHost.getAnimator().getCandidateView();
        if (candidateContainer != null && candidateContainer.getVisibility() == View.INVISIBLE) {
            return;
        }
        // The message is sent before the candidate view is hidden and before its close state is
        // cleared.
        skinHost.getMessageHandler().handleCallback(5034, 0, 0);
        if (candidateContainer != null) {
            candidateContainer.setVisibility(View.INVISIBLE);
        }
        CandidateController candidateBar = skinHost.getAnimator().getCurrentCandidate();
        if (candidateBar != null) {
            candidateBar.updateICloseState(false);
        }
        // On API levels below 11 the candidate view is invalidated explicitly so that the
        // visibility change is redrawn.
        if (Build.VERSION.SDK_INT < 11) {
            View candidateView = skinHost.getAnimator().getCandidateView();
            if (candidateView != null) {
                candidateView.invalidate();
            }
        }
    }

    public void onSelectedChanged(int selectedType) {
    }

    public void showPanel() {
        showBoard();
    }

    public void hidePanel() {
        hideBoard();
    }

    /**
     * Reverses hideBoard for supported types: the candidate view becomes VISIBLE and the candidate
     * bar's close state is set back to true. Unlike hideBoard, it does not check the current
     * visibility first.
     */
    private void showBoard() {
        if (!isSupportedType()) {
            return;
        }
        //显示候选条
        View candidates = skinHost.getAnimator().getCandidateView();
        if (candidates != null) {
            candidates.setVisibility(View.VISIBLE);
        }
        CandidateController candidateBar = skinHost.getAnimator().getCurrentCandidate();
        if (candidateBar != null)
            candidateBar.updateICloseState(true);

        if (Build.VERSION.SDK_INT < 11) {
            skinHost.getAnimator().getCandidateView().invalidate();
        }
    }

    protected abstract void applyBackground(Drawable bk);

    /**
     * Example: calling (1080, 800, 3) twice builds the background once, and the second call
     * returns here. The cache is updated before any drawable is built, so if both sources below
     * yield null, a repeat call with the same values does not retry.
     */
    public void setBackgroundStyle(int width, int height, int density) {
        if (width == lastWidth
                && height == lastHeight
                && density == lastDensity) return;
        lastWidth = width;
        lastHeight = height;
        lastDensity = density;
        Drawable bk = null;
        // A theme background is preferred. The skin bitmap, filtered for night mode, is used only
        // when there is no theme or the theme returns null.
        if (theme != null) {
            bk = theme.createBackground(width, height, density, skinHost.getComponentRegistry().getImageManager());
            if (bk != null) {
                applyBackground(bk);
                return;
            }

        }

        Bitmap tmp = BitmapHelper.getSkinBackground(context, skinHost.getComponentRegistry().getImageManager());
        if (tmp != null) {
            bk = new BitmapDrawable(context.getResources(), tmp);
            bk.setColorFilter(NightModeFilter.getColorFilter());

            applyBackground(bk);
        }
    }

    public void onBalloonHint(BalloonRenderer renderer) {

    }

    /**
     * Does nothing unless panelView exists and getTitle returns a non-empty string. Supported
     * types without a title, such as 16, keep their layout's default title bar.
     */
    private void initTitleBar() {
        String title = getTitle();
        if (panelView != null && !TextUtils.isEmpty(title)) {
            titleBar = panelView.findViewById(R.id.rl_panel_base_top);
            backButton = (ImageView) panelView.findViewById(R.id.iv_panel_base_back);
            titleView = (TextView) panelView.findViewById(R.id.tv_panel_base_title);
            View top = panelView.findViewById(R.id.v_panel_top_line);
            View bottom = panelView.findViewById(R.id.v_panel_bottom_line);
            boolean blackTheme = false;
            // Custom and remote skins take the pressed color from the title color through
            // multiplyAlpha with 0.8, not from the theme.
            if (theme != null && (theme.isCustomSkin() || theme.isRemoteSkin())) blackTheme = true;
            // Without a theme, the text view's current color serves as the icon and title color,
            // and the pressed color is that color with its alpha multiplied by 0.8.
            int color = theme != null ? theme.getTitleColor() : titleView.getCurrentTextColor();
            int bkColor = theme != null ? theme.getTitlePressedColor() : ColorBlendUtils.multiplyAlpha(color, 0.8f);
            float scale = ScreenScaler.getMinScale();
            if(blackTheme) bkColor = ColorBlendUtils.multiplyAlpha(color,0.8f);
            Drawable backDrawable = BitmapHelper.createScaledStatefulDrawable(context, R.drawable.toolbar_left_close, color, bkColor, scale, 60, 60);
            backButton.setImageDrawable(backDrawable);

            titleView.setTextColor(color);
            titleView.setText(title);
            // The back button dismisses the whole board through the static manager call, not just
            // this panel.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolboardManager.dismissBoard();
                }
            });

            Drawable bg1 = null;
            // The default skin uses white passed through the night mode tint. Otherwise the
            // theme's bar color is used, and with no theme the background is cleared to null.
            if (BoardSwitches.defaultSkinActive) {
                bg1 = new ColorDrawable(NightModeFilter.tintColor(0xffffffff));
            } else {
                if (theme != null)
                    bg1 = new ColorDrawable(theme.getBarBackgroundColor());
                else
                    bg1 = null;
            }
            DeprecatedViewHelper.setBackground(titleBar, bg1);
            // Both divider lines are made visible in every case, but they are recolored only when
            // a theme exists.
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
            if (theme != null) {
                DeprecatedViewHelper.setBackground(bottom, new ColorDrawable(theme.getDividerColor()));
                DeprecatedViewHelper.setBackground(top, new ColorDrawable(theme.getDividerColor()));
            }
        }
    }

    /**
     * The map is rebuilt on every call. Types not listed, such as 13, 16, 21 and 27, get null,
     * which makes initTitleBar skip the title bar.
     */
    private String getTitle() {
        Map<Integer, String> map = new HashMap<>();
        map.put(6, "皮肤");
        map.put(2, "键盘切换");
        map.put(4, "输入编辑");
        map.put(3, "常用语");
        map.put(12, "音效设置");
        map.put(14, "字体");
        return map.get(panelType);
    }

    /**
     * Only these ten panel types let showPanel and hidePanel touch the candidate bar. For any
     * other type both calls do nothing.
     */
    private boolean isSupportedType() {
        return panelType == 6
                || panelType == 16
                || panelType == 21
                || panelType == 27
                || panelType == 2
                || panelType == 3
                || panelType == 4
                || panelType == 12
                || panelType == 13
                || panelType == 14;
    }

    /**
     * Forwards the skin name through the message handler as callback 5041, with a null third
     * argument.
     */
    protected void sendSkinCommand(String name) {
        skinHost.getMessageHandler().handleCallback(5041, name, null);
    }

    public void onExpItemClick(ExpInfo ad) {

    }
}
