/*
 * Hosts an input method's candidate panel and keyboard panel, paints the skin background behind
 * them, and draws key-press and 3D skin animations over them. On every dispatchDraw the bounds of
 * the candidate/keyboard panel are turned into three rectangles: the whole input area, the toolbar
 * strip and the keyboard area. Background drawing, the animation overlay and the touch hit test
 * all read these rectangles. Skin data comes through the SkinComponents host given to setParams
 * and the panel given to setKeyboard, which resolve a toolbar drawable and a background bitmap
 * key. EventBus handlers, registered while attached, react on the main thread to skin switches,
 * fullscreen changes, animation events and keyboard covers. setParams must run before attachment,
 * because onAttachedToWindow dereferences skinHost.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.anim.AnimEngine;
import com.tencent.qqpinyin.anim.AnimEvent;
import com.tencent.qqpinyin.anim.KeyAnimEvent;
import com.tencent.qqpinyin.anim.KeyAnimator;
import com.tencent.qqpinyin.bitmap2.BitmapLoader;
import com.tencent.qqpinyin.chat_bubble.ctrl.BubbleNoteToast;
import com.tencent.qqpinyin.chat_bubble.flags.VisibilityFlags;
import com.tencent.qqpinyin.event.FullscreenModeEvent;
import com.tencent.qqpinyin.event.ResultEvent;
import com.tencent.qqpinyin.event.TimedEvent;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.night.NightModeListener;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.ctrl.IndexedCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.DrawableManager;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.render.GroupedRenderer;
import com.tencent.qqpinyin.skin.render.ImageRenderer;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.tip.DarkModeTipsPopup;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.widget.keyboard_actionbar.KeyboardActionbarViewGroup;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputView extends RelativeLayout implements NightModeListener {

    /**
     * Gives access to the input controller, animator and component registry. Set by setParams and
     * used without null checks by attach, drawing and the event handlers.
     */
    private SkinComponents skinHost;
    /**
     * Current children of the keyboard and candidate frames, set by setKeyboardView and
     * setCandidateView. Their heights size the rectangles in updateRects.
     */
    private View keyboardView = null, candidateView = null;
    /**
     * Its bounds define inputRect. It is brought to the front on inflate so it draws above its
     * siblings.
     */
    private View candKeyboardPanel = null;
    /**
     * Its visibility acts as the fullscreen flag: any state other than GONE adds 60 pixels below
     * the panel.
     */
    private View fullscreenView;
    private KeyboardActionbarViewGroup keyboardActionbar = null;
    /**
     * Panel passed to setKeyboard. Supplies the panel style and first control name used to resolve
     * backgrounds, and the keyboard type checked before key animations.
     */
    private SkinPanelBase keyboardSkin;
    /**
     * Set when a 3D animation event is accepted and cleared by stopAnimation.
     */
    public boolean animActive = false;
    /**
     * 3D animation engine of the current skin. It stays null while the 3D setting is off, and is
     * never set to an engine whose background mode is 2.
     */
    private AnimEngine animEngine;
    private Rect toolbarRect = new Rect();  //候选栏背景区域
    private Rect keyboardRect = new Rect();   //键盘背景区域
    private Rect inputRect = new Rect();    //输入框背景区域
    private Drawable toolbarDrawable = null;
    /**
     * Name or path handed to BitmapLoader for the keyboard background. Resolved lazily by
     * loadKeyboardCacheKey.
     */
    private String keyboardCacheKey = null;
    /**
     * Cropped background used only while the candidate view is hidden. setKeyboard resets it to
     * null so the next draw crops it again.
     */
    private Bitmap keyboardCache = null;
    /**
     * Draws the background bitmap and carries the night-mode color filter and the scaled alpha.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Values of the things currently covering the keyboard. The 3D animation is not started while
     * this set is non-empty, and every window visibility change clears it.
     */
    private Set<Object> coverSet = new HashSet<>();
    /**
     * Divided by 255 in scaleAlpha, and applied only while the floating keyboard is active.
     */
    private int oneHandAlpha = 255;
    /**
     * Navigation bar color taken from the background bitmap. Zero means not yet computed, which
     * makes setKeyboard compute it.
     */
    private int navBarColor = 0;
    private DarkModeTipsPopup popupHelper;
    /**
     * True in hard-keyboard mode. It switches drawKeyboardCache to the cropped bitmap and
     * suppresses the animation overlay.
     */
    private boolean candidateHidden;
    private KeyAnimator keyAnimator;
    private Context context;
    /**
     * Reused buffers for getKeyboardRectInScreen. The same Rect object is returned on every call
     * and is overwritten by the next call.
     */
    int[] locationInWindow = new int[2];
    Rect keyboardScreenRect = new Rect();

    public InputView(Context context) {
        super(context);
        this.context = context;
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    protected void onAttachedToWindow() {
        // EventBus throws if one subscriber registers twice, so registration is guarded. Each new
        // registration also replaces the KeyAnimator with a fresh one attached to this view.
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            keyAnimator = null;
            ensureAnimator();
        }
        // Re-applies the input service's current fullscreen state every time the view attaches.
        skinHost.getInputController().getInputService().updateFullscreenLayout(skinHost.getInputController().getInputService().isFullscreenMode());
        SoundEffectManager.getInstance(getContext()).setView(this);
    }

    @Override
    protected void onFinishInflate() {
        // These lookups must come before updateFullscreenLayout, which reads fullscreenView and
        // candKeyboardPanel.
        keyboardActionbar = (KeyboardActionbarViewGroup) findViewById(R.id.exp_search_panel);
        candKeyboardPanel = findViewById(R.id.candkeyboradpanel);
        fullscreenView = findViewById(R.id.v_fullscreen);
        candKeyboardPanel.bringToFront();
        updateFullscreenLayout();
        // Applies the current night filter to the background paint before the first draw.
        paint.setColorFilter(NightModeFilter.getColorFilter());
        super.onFinishInflate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFullscreenLayout();
    }

    /**
     * Fullscreen padding applies only when the setting is on, the floating keyboard is off and the
     * active context is in portrait. Otherwise fullscreenView is GONE and inputRect is left for
     * updateRects to correct. INVISIBLE, unlike GONE, keeps the view in layout, and
     * getFullscreenPadding and updateRects read that state. Example: with a panel bottom of 900,
     * inputRect.bottom becomes 960.
     */
    private void updateFullscreenLayout() {
        if (SettingsManager.getInstance().isKeyboardFullScreenMode() && !FloatingKeyboardController.isFloatingEnabled()
                && AppContext.getActiveContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreenView.setVisibility(View.INVISIBLE);
            inputRect.bottom = candKeyboardPanel.getBottom() + 60;
        } else {
            fullscreenView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 60 for INVISIBLE or VISIBLE and 0 for GONE, matching the extra height that
     * updateRects adds to inputRect.
     */
    public int getFullscreenPadding() {
        int padding;
        if (fullscreenView.getVisibility() != GONE) {
            padding = 60;
        } else {
            padding = 0;
        }
        return padding;
    }

    public void setFullScreenPaddingColor(int skinType) {
    }

    /**
     * Re-applies the stored navBarColor without recomputing it from the bitmap, then re-checks the
     * fullscreen layout.
     */
    public void refresh() {
        updateNavigationBarColor();
        updateFullscreenLayout();
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        // A hidden window stops any 3D animation, and a shown window logs reporting events.
        // coverSet is cleared in both cases, so covers left from the previous session cannot keep
        // the animation blocked.
        if (visibility != VISIBLE) {
            stopAnimation();
        } else {
            PingbackLogger.logEvent(new String[]{"c1"});
            PingbackLogger.logUserInfo();
        }
        coverSet.clear();
        super.dispatchWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only the night-mode tips popup is handled here. It is shown 50 ms after the window
        // becomes visible. The runnable recreates the helper because a hide within that delay
        // dismisses it and sets popupHelper to null.
        if (SkinManager.isNightMode(getContext(), true)) {
            if (visibility == VISIBLE) {
                if (popupHelper == null) {
                    popupHelper = new DarkModeTipsPopup(getContext(), true);
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupHelper == null) {
                            popupHelper = new DarkModeTipsPopup(getContext(), true);
                        }
                        popupHelper.show(candKeyboardPanel, getWidth(), getHeight(), skinHost);
                    }
                }, 50);
            }
            if (visibility != VISIBLE && popupHelper != null) {
                popupHelper.dismiss();
                popupHelper = null;
            }
        }
    }


    private void updateNavigationBarColor() {
        // setNavigationBarColor exists only from API 21, so older devices and the floating
        // keyboard skip it. The color is passed through the night tint first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !FloatingKeyboardController.isFloatingEnabled()) {
            skinHost.getInputController().getInputService().getWindow().getWindow().setNavigationBarColor(NightModeFilter.tintColor(navBarColor));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN inside keyboardRect is handled. It stops any 3D animation and, when the
        // animator, keyboard type and press-animation setting allow it, starts a key animation at
        // the touch point. Touch coordinates and keyboardRect are both in this view's coordinates.
        // The event is always passed on, so the return value is the children's.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (keyboardRect.contains(x, y)) {
                stopAnimation();
                if (keyAnimator != null && keyAnimator.isAvailable() && keyAnimator.isTouchEnabled()
                        && isKeyboardSupported() && SettingsManager.getInstance().isPressAnimEnabled()) {
                    keyAnimator.play(x, y);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * Splits the panel area into a toolbar strip of the candidate view's height and a keyboard
     * area below it. Example with fullscreen GONE, panel bounds (0,100,1080,900) and toolbar
     * height 120: inputRect (0,100,1080,900), toolbarRect (0,100,1080,220), keyboardRect
     * (0,220,1080,900). Both child views must already be set, because their heights are read
     * without null checks.
     */
    private void updateRects() {
        int toolbarHeight = getCandViewHeight();
        int keyboardHeight = getInputViewHeight();
        int keyboardWidth = getKeyboardWidth();
        // Compares the previous inputRect size with the keyboard width and the summed child
        // heights. A recompute happens if this differs or if any edge differs from the panel.
        boolean size2Changed = !(inputRect.width() == keyboardWidth &&
                inputRect.height() == toolbarHeight + keyboardHeight);

        if (size2Changed || inputRect.top != candKeyboardPanel.getTop() ||
                inputRect.left != candKeyboardPanel.getLeft() ||
                inputRect.right != candKeyboardPanel.getRight() ||
                inputRect.bottom != candKeyboardPanel.getBottom()) {
            inputRect.left = candKeyboardPanel.getLeft();
            inputRect.top = candKeyboardPanel.getTop();
            inputRect.right = candKeyboardPanel.getRight();
            // While fullscreen is on, the bottom sits 60 below the panel. The bottom comparison
            // above then differs on every draw, so the rectangles are rebuilt each time and the
            // keyboard area extends into the padding.
            if (fullscreenView.getVisibility() != GONE) {
                inputRect.bottom = candKeyboardPanel.getBottom() + 60;
            } else {
                inputRect.bottom = candKeyboardPanel.getBottom();
            }
            toolbarRect.left = inputRect.left;
            toolbarRect.top = inputRect.top;
            toolbarRect.right = inputRect.right;
            toolbarRect.bottom = inputRect.top + toolbarHeight;
            keyboardRect.left = inputRect.left;
            keyboardRect.top = toolbarRect.bottom;
            keyboardRect.right = inputRect.right;
            keyboardRect.bottom = inputRect.bottom;
        }
    }

    /**
     * Must be called before the view is attached or drawn.
     */
    public void setParams(SkinComponents skinHost) {
        this.skinHost = skinHost;
    }

    public void refreshKeyboardView() {
        // In hard-keyboard mode the keyboard frame is emptied and only the candidate view is
        // installed. candidateHidden then switches drawing to the cropped background and turns off
        // the overlay.
        if (skinHost.getAnimator().isHardKeyboardMode()) {
            candidateHidden = true;
            ((android.widget.FrameLayout) findViewById(R.id.keyboardpanel)).removeAllViews();
            setCandidateView(skinHost.getAnimator().getCandidateView());
            stopAnimation();
        } else {
            candidateHidden = false;
            setKeyboardView(skinHost.getAnimator().getKeyboardView());
            setCandidateView(skinHost.getAnimator().getCandidateView());
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Order matters here. keyboardSkin is set first because setAnimEngien and both loaders read
     * it. The cache key is loaded before refreshNavigation because the navigation color is sampled
     * from that bitmap. The navigation color is computed only while navBarColor is still 0.
     */
    public void setKeyboard(SkinPanelBase keyboard) {
        keyboardSkin = keyboard;
        initAnimEngine();
        keyboardCache = null;
        ensureAnimator();
        loadToolbarDrawable();
        loadKeyboardCacheKey();
        if (navBarColor == 0) {
            refreshNavigation();
            updateFullscreenLayout();
        }
        invalidate();
    }

    private void ensureAnimator() {
        // Creates and attaches an animator only when none exists. Callers null the field first to
        // force a fresh one.
        if (keyAnimator == null) {
            keyAnimator = new KeyAnimator();
            keyAnimator.attach(this);
        }
    }


    private int getCandViewHeight() {
        return candidateView.getHeight();
    }

    private int getInputViewHeight() {
        return keyboardView.getHeight();
    }

    private int getTotalHeight() {
        return getCandViewHeight() + getInputViewHeight();
    }

    private void initAnimEngine() {
        // Picks up the skin's engine only when the 3D setting is on and none is held. An existing
        // engine is kept until onSwitchSkin drops it.
        if (SettingsManager.getInstance().isPress3DSkinEnabled() && animEngine == null) {
            AnimEngine engine = SkinManager.getInstance().getCurrentSkinEngine().getAnimEngine();
            setAnimEngien(engine);
        }
    }

    public void setKeyboardBackgroundDrawable(Drawable drawable) {

    }

    public void setAnimEngien(AnimEngine engine) {
        // A null engine or one with background mode 2 is ignored, and the previous engine stays.
        // prepare reads keyboardSkin, so setKeyboard must have run first.
        if (engine == null) {
            return;
        }
        if (engine.getBgMode() == 2) {
            return;
        }
        animEngine = engine;
        animEngine.setTargetView(this);
        animEngine.prepare(keyboardSkin.getEventTarget().getInputController());
    }



    /**
     * As a sticky event, it is delivered even if posted before registration. It is removed after
     * handling so later registrations do not see it again. The candidate bar is shown only when
     * the flags ask for visibility and the keyboard is not shown, and the toast appears only
     * without animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBubbleInstallComplete(VisibilityFlags visibilityFlags) {
        if (visibilityFlags.visible && !(skinHost.getAnimator().isKeyboardShown())) {
            skinHost.getAnimator().setCandidateVisible(true);
            if (!visibilityFlags.animated) {
                BubbleNoteToast.showNoteToast(context);
            }
        }
        EventBus.getDefault().removeStickyEvent(visibilityFlags);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchSkin(TimedEvent evt) {
        // Turns off the shared overlay flag so no animation draws until something enables it
        // again. An engine that differs from the new skin's engine is cancelled and then released
        // before being dropped.
        SkinKeyboardView.animEnabled = false;
        if (animEngine != null && animEngine != SkinManager.getInstance().getCurrentSkinEngine().getAnimEngine()) {
            animEngine.cancel();
            animEngine.release();
            animEngine = null;
        }
        if (SettingsManager.getInstance().isPress3DSkinEnabled() && animEngine == null) {
            AnimEngine engine = SkinManager.getInstance().getCurrentSkinEngine().getAnimEngine();
            setAnimEngien(engine);
        }
        // Rebuilds the key animator and resamples the navigation color for the new skin.
        keyAnimator = null;
        ensureAnimator();
        refreshNavigation();
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void fullscreenModeChange(FullscreenModeEvent event) {
        // The sticky event is removed first so it is not delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        updateFullscreenLayout();
        reportFullscreenState();
    }

    /**
     * Builds a two-part report value: a letter for tall screens and a digit for the fullscreen
     * setting. For example, a tall screen with fullscreen on gives "q-2", and a normal screen with
     * it off gives "f-1".
     */
    private void reportFullscreenState() {
        String text = ScreenAspectChecker.isTallScreen(context) ? "q" : "f";
        text += "-" + (SettingsManager.getInstance().isKeyboardFullScreenMode() ? "2" : "1");
        PingbackLogger.logKeyValue("c264", text);
    }

    /**
     * Resamples the color from the current background bitmap, applies it, then re-checks the
     * fullscreen layout.
     */
    private void refreshNavigation() {
        navBarColor = computeNavBarColor();
        updateNavigationBarColor();
        updateFullscreenLayout();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimEvent(AnimEvent evt) {
        if (animEngine == null || FloatingKeyboardController.isFloatingEnabled() || !SettingsManager.getInstance().isPress3DSkinEnabled()) {
            return;
        }
        // animActive is set even when a cover blocks the start, so a later stopAnimation still
        // resets the shared state.
        animActive = true;
        if (!coverSet.isEmpty()) {
            return;
        }
        animEngine.start();
        resetAnimState();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyAnimEvent(KeyAnimEvent evt) {
        // Unlike the touch path, this does not check isTouchEnabled, so posted key events animate
        // even when touch animation is off.
        if (keyAnimator != null && keyAnimator.isAvailable() && isKeyboardSupported()
                && SettingsManager.getInstance().isPressAnimEnabled()) {
            keyAnimator.play((int) evt.getX(), (int) evt.getY());
        }
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardCoverEvent(ResultEvent evt) {
        // Covers are tracked only while an engine exists. A true flag adds the value and stops a
        // running engine. A false flag removes it and restarts only when the last cover is gone
        // and the overlay flag is on. The set collapses duplicates, so one removal clears a value
        // that was added twice.
        if (animEngine == null) {
            return;
        }
        if (evt.isFlag()) {
            coverSet.add(evt.getValue());
            if (animEngine.isRunning()) {
                animEngine.stop();
            }
        } else {
            coverSet.remove(evt.getValue());
            if (SkinKeyboardView.animEnabled && coverSet.isEmpty()) {
                animEngine.start();
            }
        }
    }

    private boolean isKeyboardSupported() {
        // Key-press animations are skipped for keyboard types 30 and 34.
        int rowCount = keyboardSkin.getKeyboardType();
        return rowCount != 30 && rowCount != 34;
    }

    public void stopAnimation() {
        // A no-op unless an animation was marked active. It also clears the shared SkinKeyboardView
        // flag.
        if (animActive) {
            if (animEngine != null && animEngine.isRunning()) {
                animEngine.cancel();
            }
            animActive = false;
            SkinKeyboardView.animEnabled = false;
            invalidate();
        }
    }

    private void resetAnimState() {

    }


    @Override
    public void onNightModeChanged() {
        // Re-applies the night filter to the engine, the paint and the toolbar drawable.
        // getToolbarCache may load the drawable as a side effect.
        if (animEngine != null) {
            animEngine.onNightModeChange();
        }
        paint.setColorFilter(NightModeFilter.getColorFilter());
        if (getToolbarCache() != null) {
            getToolbarCache().setColorFilter(NightModeFilter.getColorFilter());
        }
        updateFullscreenLayout();
        updateNavigationBarColor();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here lets onAttachedToWindow register again and rebuild the animator on
        // the next attach.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rectangles are refreshed before any drawing. The background goes beneath the
        // children, and the key animation and 3D overlay go above them. The overlay is drawn only
        // when the current skin has an engine and the candidate view is shown.
        updateRects();
        drawBackground(canvas);
        super.dispatchDraw(canvas);
        if (SettingsManager.getInstance().isPressAnimEnabled() && keyAnimator != null) {
            keyAnimator.draw(canvas);
        }
        if (SkinManager.getInstance().getCurrentSkinEngine().getAnimEngine() != null && !candidateHidden) {
            drawKeyboardOverlay(canvas);
        }
    }


    public void refreshKeyboardChild() {
        // Treats keyboardView as a FrameLayout and redraws only its first child.
        if (UiUtils.isEnabled()) {
            FrameLayout panel = (FrameLayout) keyboardView;
            View child = panel.getChildAt(0);
            if (child != null) {
                child.invalidate();
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    private void drawKeyboardOverlay(Canvas canvas) {
        if (animEngine == null || !SkinKeyboardView.animEnabled) {
            return;
        }
        // A dark skin gets one overlay across the whole input area. Other skins get separate
        // keyboard and candidate overlays.
        if (SkinManager.getInstance().isDarkSkin()) {
            animEngine.drawOnKeyboard(canvas, inputRect);
            return;
        }
        animEngine.drawOnKeyboard(canvas, keyboardRect);
        animEngine.drawOnCand(canvas, toolbarRect);
    }

    private void drawBackground(Canvas canvas) {
        // A dark skin always draws the full background. A running background-mode-1 animation
        // replaces the keyboard bitmap with the engine's own keyboard background. Otherwise the
        // skin type decides: 0, 5, 6, 9 and 10 paint the bitmap over the whole input area; 7 and 8
        // confine it to the keyboard area; any other type draws nothing here.
        if (SkinManager.getInstance().isDarkSkin()) {
            drawSkinBackground(canvas);
            return;
        }
        int textureType;
        if (animEngine != null && animEngine.getBgMode() == 1 && animEngine.isRunning() && SkinKeyboardView.animEnabled) {
            textureType = scaleAlpha(255);
            drawToolbar(canvas, textureType);
            animEngine.drawOnKeyboardBg(canvas, keyboardRect);
            return;
        }
        textureType = SkinManager.getInstance().getSelectedSkin().skinType;
        switch (textureType) {
            case 0:
            case 5:
            case 6:
            case 9:
            case 10:
                drawPlainBackground(canvas);
                break;
            case 7:
            case 8:
                drawCandBackground(canvas);
                break;
            default:
        }
    }

    /**
     * The bitmap covers the whole input area, and the toolbar is drawn over its top strip.
     */
    private void drawSkinBackground(Canvas canvas) {
        drawKeyboardCache(canvas, inputRect);
        drawToolbar(canvas, scaleAlpha(255));
    }

    private void drawPlainBackground(Canvas canvas) {
        drawKeyboardCache(canvas, inputRect);
        drawToolbar(canvas, scaleAlpha(255));
    }

    /**
     * The toolbar is drawn first and the bitmap is limited to keyboardRect, so the two do not
     * overlap.
     */
    private void drawCandBackground(Canvas canvas) {
        drawToolbar(canvas, scaleAlpha(255));
        drawKeyboardCache(canvas, keyboardRect);
    }

    /**
     * bgType is used as the drawable's alpha. Bounds are reset on every draw because toolbarRect
     * can change between frames.
     */
    private void drawToolbar(Canvas canvas, int bgType) {
        Drawable drawable = getToolbarCache();
        if (drawable != null) {
            drawable.setBounds(toolbarRect);
            drawable.setAlpha(bgType);
            drawable.draw(canvas);
        }
    }
    /**
     * A failed load leaves the field null, so loading is retried on each call until it succeeds.
     */
    private Drawable getToolbarCache() {
        if (toolbarDrawable == null) {
            loadToolbarDrawable();
        }
        return toolbarDrawable;
    }

    /**
     * Returns true when nothing was loaded (no panel, no registry match, or a negative control id)
     * and false once toolbarDrawable is assigned. The lookup key depends on bit 0x10000 of the
     * panel style's left value. The first matching pair selects the control, and dark skins use
     * its index instead of its level. A textured control yields an image drawable; otherwise a
     * ColorDrawable is built from the brush's second primary code.
     */
    private boolean loadToolbarDrawable() {
        if (keyboardSkin == null) {
            return true;
        }
        String styleLookupKey;
        if ((keyboardSkin.getPanelStyle().left & 0x10000) > 0) {
            styleLookupKey = "panelStyle#toolbar_portrait";
        } else {
            styleLookupKey = "panelStyle#toolbar_landscape";
        }
        ElementRegistryImpl.Bitmask bitmask = skinHost.getComponentRegistry().getElementRegistry().lookup(styleLookupKey);
        if (bitmask != null && bitmask.getCount() != 0) {
            IndexedCtrl ctrl = (IndexedCtrl) skinHost.getComponentRegistry().getElementRegistry().get(bitmask.getPairs()[0][1]);
            int controlId = ctrl.getLevel();
            if (SkinManager.getInstance().isDarkSkin()) {
                controlId = ctrl.getIndex();
            }
            if (controlId < 0) {
                return true;
            }
            QSRoundRect ctrlObj = (QSRoundRect)skinHost.getComponentRegistry().getElementRegistry().get(controlId);
            if (ctrlObj.hasTexture()) {
                ImageRenderer imageRenderer = (ImageRenderer) skinHost.getComponentRegistry().getElementRegistry().get(ctrlObj.getTextureId());
                DrawableManager.SkinElement skinElement = skinHost.getComponentRegistry().getImageManager().getImageKey(imageRenderer.getImageId());
                // Sized from toolbarRect as it is at load time. Later rectangle changes only
                // rebound the drawable in drawToolbar and do not reload it.
                FloatRect floatRect = new FloatRect(toolbarRect);
                toolbarDrawable = skinHost.getComponentRegistry().getImageManager().getDrawable(skinElement, floatRect);
                if (toolbarDrawable != null) {
                    toolbarDrawable.setColorFilter(NightModeFilter.getColorFilter());
                }
            } else {
                GroupedRenderer grpBrush = (GroupedRenderer) skinHost.getComponentRegistry().getElementRegistry().get(ctrlObj.getBrushId());
                int[] codes = grpBrush.getPrimaryCodes();
                toolbarDrawable = new ColorDrawable(codes[1]);
                toolbarDrawable.setColorFilter(NightModeFilter.getColorFilter());
            }
            return false;
        }
        return true;
    }

    /**
     * The bitmap comes from BitmapLoader on every call and is skipped if missing or recycled. With
     * the candidate view hidden, the top rect.height() rows are cropped once and reused. Example:
     * a 1080x800 bitmap with rect height 680 gives a 1080x680 crop. A bitmap shorter than the rect
     * is used whole, and a zero-height rect draws nothing. Otherwise the full bitmap is scaled
     * into rect.
     */
    private void drawKeyboardCache(Canvas canvas, Rect rect) {

        Bitmap bitmap = getKeyboardCache();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        paint.setAlpha(scaleAlpha(255));
        if (candidateHidden) {
            if (keyboardCache == null && rect.height() > 0) {
                if (bitmap.getHeight() < rect.height()) {
                    keyboardCache = bitmap;
                } else {
                    keyboardCache = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), rect.height());
                }
            }
            if (keyboardCache != null) {
                canvas.drawBitmap(keyboardCache, null, rect, paint);
            }
        } else {
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
    /**
     * Resolves the key on first use, then loads the bitmap by that key.
     */
    private Bitmap getKeyboardCache() {
        if (keyboardCacheKey == null) {
            loadKeyboardCacheKey();
        }
        return BitmapLoader.loadFile(keyboardCacheKey);
    }

    /**
     * Samples the bottom three rows of the background. Example: for a height of 800 the rect spans
     * rows 797 to 799. A missing bitmap or one under three rows falls back to SkinManager's
     * getSkinType value.
     */
    private int computeNavBarColor() {
        Bitmap keyboardCache;
        keyboardCache = getKeyboardCache();
        if (keyboardCache == null || keyboardCache.getHeight() < 3) {
            return SkinManager.getInstance().getSkinType();
        }

        Rect rect = new Rect(0, keyboardCache.getHeight() - 3, keyboardCache.getWidth(), keyboardCache.getHeight());
        return ColorBlendUtils.findDominantColor(keyboardCache, rect, 5);
    }
    /**
     * Resolves the background from the panel's first control. Returns true when the registry has
     * no match and false once a key is chosen or kept.
     */
    private boolean loadKeyboardCacheKey() {
        if (keyboardSkin == null) {
            return true;
        }
        String ctrlName = keyboardSkin.getControlAt(0).getName();
        ElementRegistryImpl.Bitmask bitmask = skinHost.getComponentRegistry().getElementRegistry().lookup(ctrlName);
        if (bitmask != null && bitmask.getCount() != 0) {
            IndexedCtrl ctrl = (IndexedCtrl) skinHost.getComponentRegistry().getElementRegistry().get(bitmask.getPairs()[0][1]);
            int ctrlId = ctrl.getLevel();
            QSRoundRect ctrlObj = (QSRoundRect)skinHost.getComponentRegistry().getElementRegistry().get(ctrlId);
            if (ctrlObj.hasTexture()) {
                ImageRenderer imageRenderer = (ImageRenderer) skinHost.getComponentRegistry().getElementRegistry().get(ctrlObj.getTextureId());
                DrawableManager.SkinElement skinElement = skinHost.getComponentRegistry().getImageManager().getImageKey(imageRenderer.getImageId());
                String imageName;
                // An element without a name is looked up by its resource id in the key-value
                // store. The file path is the skin folder plus that name.
                if (TextUtils.isEmpty(skinElement.getName())) {
                    imageName = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(skinElement.getResourceId());
                } else {
                    imageName = skinElement.getName();
                }
                keyboardCacheKey = ImeSkinController.skinFolderPath + imageName;
            } else {
                GroupedRenderer grpBrush = (GroupedRenderer)skinHost.getComponentRegistry().getElementRegistry().get(ctrlObj.getBrushId());
                if (grpBrush == null) {
                    // Without a brush, an existing key is kept unchanged. Only a first load falls
                    // back to white.
                    if (keyboardCacheKey != null) {
                        return false;
                    }
                }

                int color = Color.WHITE;
                if (grpBrush != null) {
                    int[] codes = grpBrush.getPrimaryCodes();
                    color = codes[1];
                }
                // Untextured backgrounds become a 10x10 filled bitmap under the fixed key
                // "inputview_bg", which drawing stretches to fill the target rect.
                keyboardCacheKey = "inputview_bg";
                BitmapLoader.createFilled(10, 10, color, keyboardCacheKey);
            }
            return false;
        }
        return true;
    }



    public void setKeyboardView(View view) {
        try {
            // A null view or one already in the frame is ignored, which avoids a needless remove
            // and re-add. keyboardView is assigned only after addView succeeds, and any exception
            // is swallowed.
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.keyboardpanel);
            if (view == null || frameLayout.indexOfChild(view) != -1) return;
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            keyboardView = view;
        } catch (Exception e) {
        }
    }

    public void setCandidateView(View view) {
        try {
            // Same replacement rule as setKeyboardView, applied to the candidate frame.
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.candpanel);
            if (view == null || frameLayout.indexOfChild(view) != -1) {
                return;
            }
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            candidateView = view;
        } catch (Exception e) {
        }

    }

    public int getKeyboardWidth() {
        // Returns 0 until a keyboard view is set.
        return (keyboardView != null) ? keyboardView.getWidth() : 0;
    }

    public int getKeybaordHeight() {
        // Sums the heights of children that are not GONE, skipping id 12345 and the fullscreen
        // padding view.
        int height = 0;
        int childcount = getChildCount();
        for (int i = 0; i < childcount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE
                    && child.getId() != 12345
                    && child.getId() != R.id.v_fullscreen)
                height += getChildAt(i).getHeight();
        }
        return height;
    }

    /**
     * Despite the name, it uses window coordinates from getLocationInWindow. The top is raised by
     * the action bar's height when the action bar has children. Example: location (0,1200), action
     * bar 100, width 1080, height 800 gives (0,1100,1080,1900). Before inflation it returns the
     * previous, possibly empty, rect.
     */
    public Rect getKeyboardRectInScreen() {

        if (candKeyboardPanel == null) return keyboardScreenRect;

        candKeyboardPanel.getLocationInWindow(locationInWindow);
        int actionbarAddHeight = 0;
        if (keyboardActionbar != null) {
            if (keyboardActionbar.getChildCount() > 0) {
                actionbarAddHeight = keyboardActionbar.getHeight();
            }
        }
        keyboardScreenRect.set(locationInWindow[0], locationInWindow[1] - actionbarAddHeight,
                locationInWindow[0] + getKeyboardWidth(),
                locationInWindow[1] - actionbarAddHeight + getKeybaordHeight());
        return keyboardScreenRect;
    }

    public void updateGravity(boolean floating) {
        // The cast assumes the parent is a FrameLayout. Gravity 0 is used when floating and BOTTOM
        // otherwise. An unchanged gravity returns early without a new layout pass. Width and
        // height are forced to MATCH_PARENT (-1) and WRAP_CONTENT (-2).
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(-1, -2);
        }
        int gravity = (floating || FloatingKeyboardController.isFloatingActive()) ? 0 : Gravity.BOTTOM;
        if (params.gravity == gravity) {
            return;
        }
        params.gravity = gravity;
        params.width = -1;
        params.height = -2;
        setLayoutParams(params);
    }

    /**
     * Padding changes the panel bounds, so the fullscreen layout is re-checked and the view
     * redrawn.
     */
    public void applyPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
        updateFullscreenLayout();
        invalidate();
    }

    public void applySidePadding(int left, int right) {
        // Side padding also zeroes the top and bottom padding.
        setPadding(left, 0, right, 0);
        updateFullscreenLayout();
        invalidate();
    }

    public void setOneHandAlpha(int alpha) {
        this.oneHandAlpha = alpha;
    }

    /**
     * Example: with oneHandAlpha 128, 255 becomes 255*128/255 = 128. Multiplying before dividing
     * keeps integer precision. Outside the floating mode the value is returned unchanged.
     */
    public int scaleAlpha(int alpha) {
        if (FloatingKeyboardController.isFloatingActive()) {
            alpha = alpha * this.oneHandAlpha / 255;
        }
        return alpha;
    }
}
