/*
 * Builds and drives a slide-gesture voice panel with three targets: language, cancel and settings.
 * The constructor inflates and themes the layout once. updateProgress maps each touch point to a
 * target and toggles the enabled state of the labels and icons. show then reports the chosen
 * target to the listener as a level code. The field state links the two calls: updateProgress
 * writes it and show reads it. Button rectangles are measured lazily, on the first updateProgress
 * call, after the view sits in a window. dismiss and hide register and unregister the board with
 * the default EventBus.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.MessageEvent;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.QQShadowRelativeLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideVoiceBoard implements IVoiceView {

    Context context;
    SkinComponents host;
    ToolboardSkin theme;
    /**
     * Target codes: 1 means no target, 2 language, 3 cancel, 4 settings. Starting at 1 means the
     * first move onto any button counts as a change and updates the views.
     */
    int state = 1;
    private View view;
    /**
     * May be null; show checks it before every call, so a board without a listener still tracks
     * and highlights targets but reports nothing.
     */
    VoiceLevelListener listener;

    SlideVoiceBoard(Context context, SkinComponents host, VoiceLevelListener listener) {
        this.context = context;
        this.host = host;
        this.listener = listener;
        // Must be assigned before inflateView runs on the next line, because inflateView reads
        // this.theme for the background and text colors.
        theme = UiUtils.getToolBoardView(this.context);
        view = inflateView();
    }

    @Override
    public View getRootView() {
        return this.view;
    }

    /**
     * Hit rectangles in window coordinates. Null means not yet measured. inflateView resets all
     * three, so a freshly inflated layout is measured again on the next updateProgress.
     */
    Rect languageRect = null, cancelRect = null, settingsRect = null;

    private View inflateView() {
        languageRect = null;
        cancelRect = null;
        settingsRect = null;
        View rootView = LayoutInflater.from(context).inflate(R.layout.voice_board_slide_layout, null);
		View gradView = rootView.findViewById(R.id.grad_view);
        QQShadowRelativeLayout shadowBg = (QQShadowRelativeLayout) rootView.findViewById(R.id.shadow_bg);
		View boardBg = rootView.findViewById(R.id.board_bg);
		ImageView languageIcon = (ImageView) rootView.findViewById(R.id.language_icon);
		ImageView cancelIcon = (ImageView) rootView.findViewById(R.id.cancel_icon);
		ImageView settingsIcon = (ImageView) rootView.findViewById(R.id.settings_icon);
        TextView languageText = (TextView) rootView.findViewById(R.id.language_btn_text);
        TextView cancelText = (TextView) rootView.findViewById(R.id.cancel_text);
        TextView settingsText = (TextView) rootView.findViewById(R.id.settings_text);
        View redDot = rootView.findViewById(R.id.red_dot);
		View languageBtn = rootView.findViewById(R.id.language_btn);
		View cancelBtn = rootView.findViewById(R.id.cancel_btn);
		View settingsBtn = rootView.findViewById(R.id.settings_btn);

        float minScale = ScreenScaler.getMinScale();

        // True only for portrait; landscape and undefined orientations both take the smaller
        // gradient height below.
        boolean protraint = host.getContext().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int rowcount = host.getThemeLoader().getCurrentPanel().getKeyboardType();
        // Only keyboard type 34 overrides the gradient height: 230 px in portrait, 190 px
        // otherwise. These are raw pixel values and are not multiplied by minScale, unlike the
        // shadow values below.
        if (rowcount == 34) {
            RelativeLayout.LayoutParams gradLp = (RelativeLayout.LayoutParams) gradView.getLayoutParams();
            gradLp.height = protraint ? 230 : 190;
            gradView.setLayoutParams(gradLp);
        }

        // The red dot follows the stored setting. show clears this setting when the language
        // target is chosen, so the dot is gone the next time the board is inflated.
        boolean mShowTip = SettingsManager.getInstance().isVoiceRedDotShown();

        if (mShowTip) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }

        int bg = 0x4d000000;
        int dx = 0;
        // The shadow offset and blur scale with the screen. For example, minScale 1.5 gives dy =
        // (int) 3.0 = 3 and radius 30. The cast truncates, so minScale 0.7 gives dy 0 + (int) 1.4
        // = 1.
        int dy = (int) (2 * minScale);
        float radius = 20 * minScale;

        shadowBg.setShadow(bg, radius, dx, dy);

        RelativeLayout.LayoutParams shadowLp = (RelativeLayout.LayoutParams) shadowBg.getLayoutParams();
        // Fixed bottom margin of 169 px, not scaled by minScale.
        shadowLp.bottomMargin = (int) 169;
        shadowBg.setLayoutParams(shadowLp);

        DeprecatedViewHelper.setBackground(boardBg,
                DrawableFactory.createRoundedRect(this.theme.getVoiceBoardBgColor(), 10 * minScale));

        // The array must hold at least two colors. The same pair tints every label and every icon,
        // so a label and its icon change look together when updateProgress flips their enabled
        // state.
        int[] colors = this.theme.getVoiceBoardTextColors();

        languageText.setTextColor(ColorBlendUtils.createEnabledColorStateList(colors[0], colors[1]));
        cancelText.setTextColor(ColorBlendUtils.createEnabledColorStateList(colors[0], colors[1]));
        settingsText.setTextColor(ColorBlendUtils.createEnabledColorStateList(colors[0], colors[1]));

        Drawable language_ic = loadIcon(context, R.drawable.voice_icon_languages, colors[0], colors[1]);
        Drawable cancel_ic = loadIcon(context, R.drawable.voice_icon_cancel, colors[0], colors[1]);
        Drawable setting_ic = loadIcon(context, R.drawable.voice_icon_setting, colors[0], colors[1]);

        DeprecatedViewHelper.setBackground(languageIcon, language_ic);
        DeprecatedViewHelper.setBackground(cancelIcon, cancel_ic);
        DeprecatedViewHelper.setBackground(settingsIcon, setting_ic);
        
        int dotColor = 0xffff0000;
        // The dot color passes through the night-mode tint, and its corner radius scales with
        // minScale, e.g. 12 * 1.5 = 18.
        DeprecatedViewHelper.setBackground(redDot,
                DrawableFactory.createRoundedRect(NightModeFilter.tintColor(dotColor), minScale * 12));

        return rootView;
    }

    /**
     * Tints one resource twice, once per color. The disabled state reuses the pressed drawable.
     * updateProgress disables the highlighted target, so a highlighted icon looks the same as a
     * pressed one.
     */
    private Drawable loadIcon(Context context, int id, int c1, int c2) {

        Drawable normal = BitmapHelper.createResourceDrawable(context, id, c1);
        Drawable pressed = BitmapHelper.createResourceDrawable(context, id, c2);
        Drawable disable = pressed;

        return DrawableFactory.createPressedEnabledSelector(normal, pressed, disable);
    }

    @Override
    public void show() {
        // Called when the gesture ends (VoicePopup.dispatchEvent action 1). States 2, 3 and 4 send
        // 13, 15 and 17. State 1 sends nothing. The red-dot setting is cleared only when a
        // listener exists and the language target was chosen.
        if (this.state == 2) {
            if (this.listener != null) {
                listener.onLevelChanged(13);
                SettingsManager.getInstance().setVoiceRedDotShown(false);
            }
        } else if (this.state == 3) {
            if (this.listener != null) {
                listener.onLevelChanged(15);
            }
        } else if (this.state == 4) {
            if (this.listener != null) {
                listener.onLevelChanged(17);
            }
        }
    }

    /**
     * x and y are tested against rectangles taken from getLocationInWindow, so the caller must
     * pass window coordinates. The rectangles are measured once and then reused until inflateView
     * runs again.
     */
    @Override
    public void updateProgress(int x, int y) {
        // Measured here instead of in the constructor because the views have no window position or
        // size until after layout.
        if (this.languageRect == null) {
            this.languageRect = getViewRect(this.view.findViewById(R.id.language_btn));
        }
        if (this.cancelRect == null) {
            this.cancelRect = getViewRect(this.view.findViewById(R.id.cancel_btn));
        }
        if (this.settingsRect == null) {
            this.settingsRect = getViewRect(this.view.findViewById(R.id.settings_btn));
        }
        int tmpState = 1;
        // Checked in a fixed order, so where rectangles overlap, language wins over cancel and
        // cancel wins over settings. A point outside all three falls back to state 1.
        if (this.languageRect.contains(x, y)) {
            tmpState = 2;
        } else if (this.cancelRect.contains(x, y)) {
            tmpState = 3;
        } else if (this.settingsRect.contains(x, y)) {
            tmpState = 4;
        } else {
            tmpState = 1;
        }
        // Views are touched only on a change, so moving within one target does not repeat the
        // announcement. Only the highlighted target is disabled; every other target is re-enabled,
        // which restores a target the finger has left.
        if (tmpState != this.state) {
            this.state = tmpState;
            ImageView languageIcon = (ImageView) this.view.findViewById(R.id.language_icon);
            ImageView cancelIcon = (ImageView) this.view.findViewById(R.id.cancel_icon);
            ImageView settingsIcon = (ImageView) this.view.findViewById(R.id.settings_icon);
            TextView languageText = (TextView) this.view.findViewById(R.id.language_btn_text);
            TextView cancelText = (TextView) this.view.findViewById(R.id.cancel_text);
            TextView settingsText = (TextView) this.view.findViewById(R.id.settings_text);
            languageText.setEnabled(this.state != 2);
            languageIcon.setEnabled(this.state != 2);
            cancelText.setEnabled(this.state != 3);
            cancelIcon.setEnabled(this.state != 3);
            settingsText.setEnabled(this.state != 4);
            settingsIcon.setEnabled(this.state != 4);

            // 通知读屏软件切换
            if (Build.VERSION.SDK_INT >= 14 && this.host.getAccessibilityHelper().isTalkBackActive()) {
                // Stays null for state 1, so leaving all targets announces nothing.
                String announceMsg = null;

                if (this.state == 2) {
                    announceMsg = "选择语种";
                } else if (this.state == 3) {
                    announceMsg = "取消输入";
                } else if (this.state == 4) {
                    announceMsg = "打开设置";
                }

                if (announceMsg != null) {
                    this.host.getAccessibilityHelper().speak(announceMsg);
                }
            }
        }

    }

    /**
     * Returns the view's bounds in window coordinates. A null view gives an empty rectangle that
     * contains no point, so that target can never be selected.
     */
    private Rect getViewRect(View view) {
        Rect ret = new Rect();
        if(view == null){
            return ret;
        }

        int[] point = new int[2];
        view.getLocationInWindow(point);
        ret.left = point[0];
        ret.top = point[1];
        ret.right = point[0] + view.getWidth();
        ret.bottom = point[1] + view.getHeight();

        return ret;
    }

    @Override
    public void hide() {
        // Guarded by isRegistered so hide can be called when the board is not registered.
        if (EventBus.getDefault().isRegistered(SlideVoiceBoard.this)) {
            EventBus.getDefault().unregister(SlideVoiceBoard.this);
        }
    }

    @Override
    public void dismiss() {
        // Guarded because EventBus throws if the same subscriber registers twice. VoicePopup posts
        // this call after the content is attached and calls hide from its dismiss listener, so the
        // board is subscribed only while the popup is up.
        if (!EventBus.getDefault().isRegistered(SlideVoiceBoard.this)) {
            EventBus.getDefault().register(SlideVoiceBoard.this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(MessageEvent msg) {
        if (msg.message == null)
            return;
        int what = msg.message.what;
    }

    @Override
    public void release() {
    }

    @Override
    public View findView(int id) {
        // Searches only inside the inflated root view.
        return view.findViewById(id);
    }

    @Override
    public void handleVoiceMessage(Message msg) {
    }

}
