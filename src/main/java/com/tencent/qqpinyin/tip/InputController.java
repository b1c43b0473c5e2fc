/*
 * Shows and dismisses the keyboard's floating hint popups. These include the full-keyboard tip,
 * the quick-phrase and emoji offers, the editor tip, the blue arrowed bubbles for translation and
 * hardware-keyboard hints, the symbol-area bubble and the magic-package image. One shared
 * instance, reached through getInstance, holds a field for each popup so that the matching dismiss
 * method and dismissAllTips can close it later. Most show methods run the same gates first: a
 * persisted per-tip flag in SettingsManager, whether the hardware keyboard is hidden,
 * accessibility, animation and whether an earlier popup is still up. After those gates pass, a
 * show method builds the view, sizes it by ScreenScaler's minimum scale, places it relative to the
 * keyboard view's window location and records the tip flag. showYanSymbolTip needs
 * setPendingSkinStyle to have been called first, and the editor tip retries on a timer until the
 * keyboard view is attached.
 */
package com.tencent.qqpinyin.tip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.VoiceSettingActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleStyle;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.util.WindowUtil;

import java.util.ArrayList;

public class InputController {
	/**
	 * tipSymbols and tipTexts are parallel four-entry arrays read by the same index. Entry 0 is
	 * empty in both, and entries 2 and 3 are identical in each.
	 */
	public static final String[] tipSymbols = {"", "\ue0d3", "\ue003", "\ue003"};
	public static final String[] tipTexts = {"", "快捷入口定制", "左滑清空候选", "左滑清空候选"};
	private Context appContext = null;
    /**
     * Holds the single instance, created lazily by getInstance.
     */
    private static InputController instance = null;
	private SparseArray<Bundle> bundles = null;
	private SkinComponents service;
	private int retryCount = 0;
	PopupWindow quickPhrasePopup;
	private PopupWindow emojiTipPopup;
    private PopupWindow timedPopup;
    private TipBackgroundView timedTip;

    private PopupWindow keyboardTipPopup;
    private FloatTipView keyboardTipView;
    private SkinComponents inputContext;
    private boolean dismissedByUser = false;

    private PopupWindow editorTipPopup;

    PopupWindow translateTipPopup = null;
    AutoDismissPopupWindow translateBubble = null;
    PopupWindow yanSymbolTipPopup = null;
    
    private FloatRect pendingSkinStyle;

    PopupWindow hardKeyTipPopup = null;
    AutoDismissPopupWindow magicPackageTip;

    private InputController (SkinComponents components) {
        appContext = QQPYInputMethodApplication.getApplictionContext();
		bundles = new SparseArray<Bundle>();
        service = components;
	}

	/**
	 * Only the first call uses components. Every later call returns the existing instance and
	 * ignores its argument.
	 */
	public static InputController getInstance(SkinComponents components) {
		if (instance == null) {
            instance = new InputController(components);
        }
        return instance;
	}

    /**
     * Dismisses the timed tip and the translate bubble.
     *
     * @param force
     *            dismiss even if the timed tip has been shown for less than a second
     */
    public void dismissTimedTips(boolean force) {
        // A non-forced call on a tip whose getTime() is below 1000 returns before anything is
        // closed, so the translate bubble also stays up in that case.
        if (timedTip != null && !force && timedTip.getTime() < 1000) {
            return;
        }
        if (timedPopup != null) {
            timedPopup.dismiss();
        }
        // Clearing timedTip means the next non-forced call is no longer blocked by the age check.
        timedTip = null;
        if (translateBubble != null) {
            translateBubble.dismiss();
        }
    }
    
    /**
     * Shows the full-size keyboard tip once. It returns early if tip 4 is already recorded, if the
     * tip is disabled for the current orientation, if a hardware keyboard is present, if
     * accessibility is active, if an animation is running, for panel types 34 and 30, or if this
     * tip is already up.
     */
    public void showKeyboardTip(SkinComponents inputContext) {
        // if already shown
        if (SettingsManager.getInstance().isTipShowed(4)) {
            return;
        }

        if (inputContext == null)
            return;
        this.inputContext = inputContext;
        
        if (inputContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
            !SettingsManager.getInstance().isPortraitTipEnabled()) {
            return;
        }
        if (inputContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
            !SettingsManager.getInstance().isLandscapeTipEnabled()) {
            return;
        }

        // if hard keyboard is not hidden
        if (inputContext.getContext().getResources().getConfiguration().hardKeyboardHidden !=
            Configuration.HARDKEYBOARDHIDDEN_YES) {
            return;
        }
        
        // if the accessibility service is on
        if (Build.VERSION.SDK_INT >= 14 && inputContext.getAccessibilityHelper().isAccessibilityActive()) {
            return;
        }
        
        // if animation is running
        if (inputContext.getAnimator().isAnimating()) {
            return;
        }
        if(inputContext.getThemeLoader().getCurrentPanel().getKeyboardType() ==34
    	    || inputContext.getThemeLoader().getCurrentPanel().getKeyboardType() == 30){
        	return;
        }

        // if old popup is showing
        if (keyboardTipPopup != null && keyboardTipPopup.isShowing())
            return;

        // A fresh view and popup are built on every call that passes the checks, which replaces
        // any earlier popup that is no longer showing.
        keyboardTipView = new FloatTipView(appContext, inputContext);
        keyboardTipPopup = new PopupWindow(keyboardTipView);
        keyboardTipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        // show view
        if (keyboardTipPopup != null && !keyboardTipPopup.isShowing()) {
            // Reset on each show, so any later dismissal counts as not by the user unless
            // dismissKeyboardTip(true) is what closes the popup.
            dismissedByUser = false;

            Rect rect = new Rect();
            inputContext.getAnimator().getKeyboardView().getWindowVisibleDisplayFrame(rect);
            final View anchor = inputContext.getAnimator().getInputView();
            int[] loc0 = new int[2];
            anchor.getLocationOnScreen(loc0);
            // The popup covers the whole visible display frame read from the keyboard view.
            keyboardTipPopup.setWidth(rect.width());
            keyboardTipPopup.setHeight(rect.height());
            // The y offset subtracts the input view's screen y and adds the frame top. For
            // example, a view at screen y 1200 with rect.top 60 gives -1140.
            keyboardTipPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, -loc0[1] + rect.top);
            // Recording tip 4 at show time makes every later call return at the first check.
            SettingsManager.getInstance().setTipShown(4, true);
        }

        // set on dismiss
        keyboardTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!dismissedByUser) {
                    SettingsManager.getInstance().setTipShown(9, true);
                }
            }
        });

        // set key listener
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keyboardTipPopup.dismiss();
                return true;
            }
        };
        keyboardTipView.setOnKeyListener(keyListener);

    }

    public boolean isKeyboardTipShowing() {
        if (keyboardTipPopup != null)
            return keyboardTipPopup.isShowing();
        return false;
    }

    /**
     * Records who closed the tip before dismissing, so the dismiss listener can decide whether to
     * set tip 9. The call does nothing when the tip is not showing.
     */
    public void dismissKeyboardTip(boolean byUser) {
        if (keyboardTipPopup != null && keyboardTipPopup.isShowing()) {
            dismissedByUser = byUser;
            keyboardTipPopup.dismiss();
        }
    }



	/**
	 * Offers to add the quick-phrase entry to the toolbar. No stored flag is checked here, and the
	 * open-popup gate looks at keyboardTipPopup rather than quickPhrasePopup.
	 */
	public void showQuickPhraseTip(SkinComponents inputContext) {

		// if hard keyboard is not hidden
		if(appContext.getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES)
            return;


		// if the accessibility service is on
		if(Build.VERSION.SDK_INT >= 14 && inputContext.getAccessibilityHelper().isAccessibilityActive()){
			return;
		}

		// if animation is running
		if(inputContext.getAnimator().isAnimating()){
			return;
		}
		
		if (inputContext.getThemeLoader().getCurrentPanel() == null) {
			return;
		}

		// if old popup is showing
		if (keyboardTipPopup != null && keyboardTipPopup.isShowing())
			return;
		
		// The width is the panel's x offset divided by the width resize factor. For example, an
		// offset of 1080 with a factor of 1.0 gives 1080.
		int popupWidth = (int) (inputContext.getThemeLoader().getCurrentPanel().getOffsetX() / SettingsManager.getInstance().getAdjustWidthResize());
		final View anchor = inputContext.getAnimator().getKeyboardView();
		if (anchor == null || (anchor.getWindowToken() == null))
			return;

		// The height stacks the panel's y offset, the keyboard view height and the fullscreen
		// padding, so the popup covers the keyboard area.
		int popupHeight = (int) inputContext.getThemeLoader().getCurrentPanel().getOffsetY()
		        + anchor.getHeight() + inputContext.getAnimator().getInputView().getFullscreenPadding();

		final View contentView = LayoutInflater.from(appContext).inflate(R.layout.quick_phrase_board_tips, null);		
		final View okBtn = contentView.findViewById(R.id.ok);
		final View cancelBtn = contentView.findViewById(R.id.cancel);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming adds the toolbar item before closing the popup. Both buttons log
				// their own pingback code.
				addQuickPhraseToToolbar();
				dismissQuickPhraseTip();
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b817");
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissQuickPhraseTip();
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b816");
			}
		});

        // The stroke and corner radius scale with the screen. At a scale of 1.5 they come to 3 and
        // 15 pixels.
        float scale = ScreenScaler.getMinScale();
        int stroke = (int)(2 * scale);
        int cornerRadius = (int)(10 * scale);

		ViewUtils.setBackground(cancelBtn, DrawableFactory.createRoundedRectWithStroke(
                0x0dffffff, cornerRadius, 0x99ffffff, stroke));
        ViewUtils.setBackground(okBtn, DrawableFactory.createRoundedRectWithStroke(
                0x2650a0ff, cornerRadius, 0x9950a0ff, stroke));

		quickPhrasePopup = new PopupWindow(contentView);
		quickPhrasePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		quickPhrasePopup.setHeight(popupHeight);
		quickPhrasePopup.setWidth(popupWidth);
		quickPhrasePopup.setOutsideTouchable(true);

		// The 200 ms delay means the anchor's window location is read at show time, not when the
		// popup was built.
		anchor.postDelayed(new Runnable() {
			@Override
			public void run() {

				int[] loc0 = new int[2];
				anchor.getLocationInWindow(loc0);
				quickPhrasePopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, loc0[0], loc0[1]);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b815");
			}
		},200);
		// Tip 11 is recorded before the delayed show runs, so it is set even if the popup never
		// appears.
		SettingsManager.getInstance().setTipShown(11, true);
		
		// Nulling the field on dismiss turns a later dismissQuickPhraseTip into a no-op.
		quickPhrasePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				quickPhrasePopup = null;
			}
		});	
	}

	/**
	 * Saves toolbar item 21 only when findItemIndex returns -1. item_ids starts empty and is the
	 * list that gets saved, so whatever that call put into it becomes the saved toolbar.
	 */
	public static void addQuickPhraseToToolbar(){
        ArrayList<Integer> item_ids = new ArrayList<Integer>();
        int TextEditingPosition = VoiceSettingActivity.findItemIndex(21,item_ids);
        if(TextEditingPosition == -1)
        {
            // With five or more items, 21 goes in at index 4: six items become seven, with 21 in
            // fifth place. With fewer items it is appended, so three items become four.
            if(item_ids.size() >= 5){
                item_ids.add(4, 21);
            }
            else {
                item_ids.add(21);
            }
            ToolBarConfig.saveItemIds(item_ids, SettingsManager.getInstance().getLayoutVersion());
        }
	}

	private void dismissQuickPhraseTip() {
		if (quickPhrasePopup != null && quickPhrasePopup.isShowing())
			quickPhrasePopup.dismiss();
	}

    /**
     * Shows the editor tip once per stored flag 11. It is skipped for keyboard types 1 to 3,
     * outside portrait, with the floating keyboard, with a hardware keyboard, under accessibility,
     * during animation, with no current panel, or while the keyboard tip is up.
     */
    public void showEditorTip(SkinComponents inputContext, final EditorInfo info) {
        if (SettingsManager.getInstance().isTipShowed(11)) {
            return;
        }

        if (inputContext == null || info == null) {
            return;
        }

        switch (InputEditorHelper.getKeyboardType(info, inputContext)) {
        case 1:
        case 2:
        case 3:
            return;
        default:
            break;
        }

        // if not portrait mode
        if (inputContext.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        // if floating is enabled
        if (FloatingKeyboardController.isFloatingEnabled()) {
            return;
        }

        // if hard keyboard is not hidden
        if (appContext.getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES) {
            return;
        }

        // if the accessibility service is on
        if (Build.VERSION.SDK_INT >= 14 && inputContext.getAccessibilityHelper().isAccessibilityActive()) {
            return;
        }

        // if animation is running
        if (inputContext.getAnimator().isAnimating()) {
            return;
        }

        if (inputContext.getThemeLoader().getCurrentPanel() == null) {
            return;
        }

        // if old popup is showing
        if (keyboardTipPopup != null && keyboardTipPopup.isShowing()) {

            return;
        }
        // Only this method resets the retry counter, so a chain of retries started here gets its
        // full allowance.
        retryCount = 0;
        showEditorPopup(inputContext, info);
    }

    /**
     * Builds and shows the editor popup. If the keyboard view has no window yet, it hands off to
     * retryEditorTip instead of showing anything.
     */
    private void showEditorPopup(SkinComponents inputContext, final EditorInfo info) {
        int popupWidth = (int) (inputContext.getThemeLoader().getCurrentPanel().getOffsetX() / SettingsManager.getInstance().getAdjustWidthResize());
        final View anchor = inputContext.getAnimator().getKeyboardView();
        if (anchor == null || (anchor.getWindowToken() == null)) {
            retryEditorTip(inputContext, info);
            return;
        }
        // The size formula is the same as in the quick-phrase tip: the panel offsets plus the
        // keyboard height and the fullscreen padding.
        int popupHeight = (int) inputContext.getThemeLoader().getCurrentPanel().getOffsetY()
                + anchor.getHeight() + inputContext.getAnimator().getInputView().getFullscreenPadding();
        EnglishTipView contentView = new EnglishTipView(appContext);


        editorTipPopup = new PopupWindow(contentView);

        // The content view receives the popup before its size and mode are set below.
        contentView.show(appContext, inputContext, editorTipPopup, popupWidth, popupHeight);
        editorTipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        editorTipPopup.setHeight(popupHeight);
        editorTipPopup.setWidth(popupWidth);
        editorTipPopup.setOutsideTouchable(true);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {

                int[] loc0 = new int[2];
                anchor.getLocationInWindow(loc0);
                editorTipPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, loc0[0], loc0[1]);
            }
        }, 200);
        // Flag 11 is also set by the quick-phrase and emoji tips, so showing any one of them
        // suppresses later calls to showEditorTip.
        SettingsManager.getInstance().setTipShown(11, true);

        editorTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    // waits until the anchor view is attached, at most 10 times
    private void retryEditorTip(final SkinComponents inputContext, final EditorInfo info) {
        // The tick interval equals the duration, so only onFinish does any work, once, after 200
        // ms.
        new CountDownTimer(200, 200) {
            @Override
            public void onFinish() {
                View anchor = inputContext.getAnimator().getKeyboardView();
                if (anchor == null || (anchor.getWindowToken() == null)) {
                    // Trace: showEditorTip sets the count to 0, and each retryEditorTip raises it
                    // by one. The tenth timer starts with the count at 10, and when it fails the
                    // chain stops, for about 2 seconds of waiting in all.
                    if (retryCount < 10) {
                        retryEditorTip(inputContext, info);
                    }
                } else {
                    showEditorPopup(inputContext, info);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();

        // The increment runs right after start() and before onFinish can fire, so onFinish always
        // sees the updated count.
        retryCount += 1;
    }


    /**
     * Closes only the editor tip popup.
     */
    public void dismissKeyboardPopup() {
        if (editorTipPopup != null && editorTipPopup.isShowing()) {
            editorTipPopup.dismiss();
        }
    }

    /**
     * Shows the translate-switch bubble once per flag 13. The arrow points down and sits 44×scale
     * from the bubble's start edge.
     */
    public void showTranslateSetTip(SkinComponents inputContext) {
        if (SettingsManager.getInstance().isTipShowed(13)) {
            return;
        }

        if (inputContext == null) {
            return;
        }
        // Kept in the field because the placement below reads the action bar height through
        // this.inputContext.
        this.inputContext = inputContext;

        // if hard keyboard is not hidden
        if (appContext.getResources().getConfiguration().hardKeyboardHidden !=
            Configuration.HARDKEYBOARDHIDDEN_YES)
            return;
        
        // if the accessibility service is on
        if (Build.VERSION.SDK_INT >= 14 && inputContext.getAccessibilityHelper().isAccessibilityActive()) {
            return;
        }
        
        // if old popup is showing
        if (translateTipPopup != null && translateTipPopup.isShowing())
            return;

        final float scale = ScreenScaler.getMinScale();

        LayoutInflater inflater = LayoutInflater.from(appContext);
        View contentView = inflater.inflate(R.layout.translate_set_tip_layout, null);

        BubbleTextView tv = (BubbleTextView)contentView.findViewById(R.id.text);
        tv.setArrowDirection(BubbleStyle.ArrowDirection.Down);
        tv.setArrowWidth(14 * scale);
        tv.setArrowHeight(8 * scale);
        tv.setArrowPosDelta(44 * scale);
        tv.setCornerRadius(6 * scale);
        tv.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.SelfBegin);
        tv.setFillColor(NightModeFilter.tintColor(0xff3399ff));
        tv.setText(R.string.translate_switch_tip);
        tv.setTextColor(NightModeFilter.tintColor(0xffffffff));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        tv.setGravity(Gravity.CENTER);
        
        // At a scale of 1 the shadow is 7, the padding 14, and the bubble 258 by 78 pixels.
        int shadowLength = (int)(7 * scale);
        tv.setShadow(true, shadowLength, (int)(3 * scale),
            0x4c3399ff);

        int padding = shadowLength * 2;
        int width = (int)(244 * scale) + padding;
        int height = (int)(64 * scale) + padding;

        int xOffset = (int)(4 * scale);
        int yOffset = (int)(6 * scale);

        // The window is created with its size, and setWidth and setHeight below repeat the same
        // values.
        translateTipPopup = new AutoDismissPopupWindow(contentView, width, height, false);
        translateTipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        translateTipPopup.setOutsideTouchable(true);

        if (translateTipPopup != null && !translateTipPopup.isShowing()) {
            final View anchor = inputContext.getAnimator().getKeyboardView();
            translateTipPopup.setWidth(width);
            translateTipPopup.setHeight(height);
            translateTipPopup.setBackgroundDrawable(null);
            int[] loc0 = new int[2];
            anchor.getLocationInWindow(loc0);

            // When the keyboard view has no window the method returns here, and flag 13 stays
            // unset so a later call can try again.
            if(anchor.getWindowToken() == null)
                return;
            // Places the bubble above the anchor and above the action bar's height. It is
            // shifted 4*scale right and sunk 6*scale into the anchor's top.
            translateTipPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, loc0[0] + xOffset,
                loc0[1] - this.inputContext.getAnimator().getState() - height + yOffset);
            SettingsManager.getInstance().setTipShown(13, true);
        }

    }

    public void dismissTranslateSetTip() {
        if (translateTipPopup != null && translateTipPopup.isShowing())
            translateTipPopup.dismiss();
    }

    /**
     * Shows a translated-text bubble over a given anchor and returns whether it was shown. False
     * means a hardware keyboard is present, a bubble is already up, the text is empty or the
     * keyboard view is detached.
     */
    public boolean showTranslateTip(SkinComponents components, final View anchor, String text) {
        // if hard keyboard is not hidden
        if (appContext.getResources().getConfiguration().hardKeyboardHidden !=
            Configuration.HARDKEYBOARDHIDDEN_YES)
            return false;
        
        // if old popup is showing
        if (translateBubble != null && translateBubble.isShowing())
            return false;

        // if text is empty
        if (TextUtils.isEmpty(text))
            return false;

        // The width grows by 28 per display-length unit plus 40, scaled. For length 4 at scale 1:
        // 4*28+40 = 152, plus padding 14 gives 166.
        long textLength = StringHelper.getDisplayLength(text);
        final float scale = ScreenScaler.getMinScale();

        LayoutInflater inflater = LayoutInflater.from(appContext);
        View contentView = inflater.inflate(R.layout.translate_set_tip_layout, null);

        BubbleTextView tv = (BubbleTextView)contentView.findViewById(R.id.text);
        tv.setArrowDirection(BubbleStyle.ArrowDirection.Down);
        tv.setArrowWidth(14 * scale);
        tv.setArrowHeight(8 * scale);
        tv.setCornerRadius(6 * scale);
        tv.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.TargetCenter);
        tv.setArrowTo(anchor);
        tv.setFillColor(NightModeFilter.tintColor(0xff3399ff));
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
        tv.setTextColor(NightModeFilter.tintColor(0xffffffff));

        int shadowLength = (int)(7 * scale);
        tv.setShadow(true, shadowLength, (int)(3 * scale),
            0x4c3399ff);

        int padding = shadowLength * 2;
        int width = (int)((textLength * 28 + 40) * scale) + padding;
        int height = (int)(72 * scale) + padding;
        translateBubble = new AutoDismissPopupWindow(contentView, width, height, false);
        translateBubble.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        translateBubble.setOutsideTouchable(true);
        translateBubble.setBackgroundDrawable(new ColorDrawable(0x00000000));

        final View parent = components.getAnimator().getKeyboardView();
        int parentWidth = parent.getWidth();
        
        int[] parentLoc = new int[2];
        parent.getLocationInWindow(parentLoc);
        
        int[] loc0 = new int[2];
        anchor.getLocationInWindow(loc0);
        // Adds the keyboard view's window position to the anchor's window position before the
        // bubble is placed in the keyboard view.
        loc0[0] += parentLoc[0];
        loc0[1] += parentLoc[1];
        
        int x = loc0[0] + anchor.getWidth() / 2 - width / 2;
        // The bubble is centred on the anchor. If it would pass the keyboard view's width, it is
        // pulled back to end 20×scale short of the right edge.
        if (x + width > parentWidth) {
            x = parentWidth - width - (int)(20 * scale);
        }
        
        // The bubble rises by three quarters of its height, so it overlaps the anchor's top by a
        // quarter. For a height of 86: 86*3/4 = 64.
        int y = loc0[1] - height * 3 / 4; 

        // translateBubble has already been replaced at this point, so the next call's isShowing
        // gate sees the unshown popup and goes ahead.
        if (parent.getWindowToken() == null)
            return false;
        translateBubble.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);

        return true;
    }

    public void dismissTranslateBubble() {
        if (translateBubble != null && translateBubble.isShowing()) {
            translateBubble.dismiss();
        }
    }
    
    /**
     * Shows the symbol-area bubble with its arrow to the right. It needs a rectangle from
     * setPendingSkinStyle and does nothing without one.
     */
    public void showYanSymbolTip(SkinComponents components) {
        if (SettingsManager.getInstance().isTipShowed(15)) {
            return;
        }
        
        if (components == null || pendingSkinStyle == null)
            return;
        
        if (yanSymbolTipPopup != null && yanSymbolTipPopup.isShowing())
            return;

        final float scale = ScreenScaler.getMinScale();

        LayoutInflater inflater = LayoutInflater.from(appContext);
        View contentView = inflater.inflate(R.layout.yan_symbol_tip_layout, null);

        BubbleTextView tv = (BubbleTextView)contentView.findViewById(R.id.text);
        tv.setArrowDirection(BubbleStyle.ArrowDirection.Right);
        tv.setArrowWidth(14 * scale);
        tv.setArrowHeight(8 * scale);
        tv.setCornerRadius(6 * scale);
        tv.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.TargetCenter);
        tv.setFillColor(NightModeFilter.tintColor(0xf73399ff));

        int shadowLength = (int)(8 * scale);
        tv.setShadow(true, shadowLength, (int)(2 * scale),
            0x4d3399ff);

        int padding = shadowLength * 2;
        int width = (int)(263 * scale) + padding;
        int height = (int)(64 * scale) + padding;
        yanSymbolTipPopup = new AutoDismissPopupWindow(contentView, width, height, false);
        yanSymbolTipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        yanSymbolTipPopup.setOutsideTouchable(true);
        yanSymbolTipPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        final View parent = components.getAnimator().getKeyboardView();
        
        int[] parentLoc = new int[2];
        parent.getLocationInWindow(parentLoc);
        
        PopupWindow candidatePopup = components.getAnimator().getCandidatePopup();
        // The bubble's right edge sits 12×scale left of a region the width of the pending
        // rectangle at the right end of the candidate popup. At a scale of 1 the bubble is 279
        // wide.
        float x = parentLoc[0] + candidatePopup.getWidth() - width -
             pendingSkinStyle.width  - (int)(12 * scale);
        // Vertically the bubble is centred on the middle of the pending rectangle, measured up
        // from the candidate popup's bottom, and lifted 12×scale more.
        float y = parentLoc[1] + candidatePopup.getHeight() -
             pendingSkinStyle.height / 2.0f - height / 2 - (int)(12 * scale);

        yanSymbolTipPopup.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, (int)x, (int)y);
        SettingsManager.getInstance().setTipShown(15, true);
        
        // The rectangle is consumed by the show, so another tip needs a fresh setPendingSkinStyle.
        pendingSkinStyle = null;
    }

    public void dismissYanSymbolTip() {
        if (yanSymbolTipPopup != null && yanSymbolTipPopup.isShowing()) {
            yanSymbolTipPopup.dismiss();
        }
    }
    
    /**
     * Stores the rectangle that the next showYanSymbolTip places its bubble against.
     */
    public void setPendingSkinStyle(FloatRect style) {
        pendingSkinStyle = style;
    }

    /**
     * Closes the keyboard, editor, translate, symbol and hardware tips. The keyboard tip is marked
     * as not closed by the user, so its listener records tip 9. The quick-phrase, emoji, timed and
     * magic-package popups are left as they are.
     */
    public void dismissAllTips() {
        dismissKeyboardTip(false);
        dismissKeyboardPopup();
        dismissTranslateSetTip();
        dismissTranslateBubble();
        dismissYanSymbolTip();
        dismissHardEnTip();
    }
    
    /**
     * Shows the hardware-English hint once per flag 20. It runs only while a hardware keyboard is
     * not hidden, which is the opposite gate from the soft-keyboard tips.
     */
    public void showHardEnTip(SkinComponents components) {
        if (SettingsManager.getInstance().isTipShowed(20)) {
            return;
        }

        if (components == null)
            return;
        
        // if hard keyboard is hidden
        if (appContext.getResources().getConfiguration().hardKeyboardHidden ==
            Configuration.HARDKEYBOARDHIDDEN_YES)
            return;
        
        // The context is stored before the remaining checks, so it changes even when the method
        // returns early.
        this.inputContext = components;

        // if the accessibility service is on
        if (Build.VERSION.SDK_INT >= 14 && components.getAccessibilityHelper().isAccessibilityActive()) {
            return;
        }
        
        // if old popup is showing
        if (hardKeyTipPopup != null && hardKeyTipPopup.isShowing())
            return;

        final float scale = ScreenScaler.getMinScale();

        LayoutInflater inflater = LayoutInflater.from(appContext);
        View contentView = inflater.inflate(R.layout.translate_set_tip_layout, null);

        BubbleTextView tv = (BubbleTextView)contentView.findViewById(R.id.text);
        tv.setArrowDirection(BubbleStyle.ArrowDirection.Down);
        tv.setArrowWidth(14 * scale);
        tv.setArrowHeight(8 * scale);
        tv.setArrowPosDelta(44 * scale);
        tv.setCornerRadius(6 * scale);
        tv.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.SelfBegin);
        tv.setFillColor(NightModeFilter.tintColor(0xff3399ff));
        tv.setText(R.string.hard_en_chinese_tip);
        tv.setTextColor(NightModeFilter.tintColor(0xffffffff));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        tv.setGravity(Gravity.CENTER);

        int shadowLength = (int)(7 * scale);
        tv.setShadow(true, shadowLength, (int)(3 * scale),
            0x4c3399ff);

        int padding = shadowLength * 2;
        int width = (int)(366 * scale) + padding;
        int height = (int)(64 * scale) + padding;

        int xOffset = (int)(4 * scale);
        int yOffset = (int)(6 * scale);

        hardKeyTipPopup = new AutoDismissPopupWindow(contentView, width, height, false);
        hardKeyTipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        hardKeyTipPopup.setOutsideTouchable(true);

        if (hardKeyTipPopup != null && !hardKeyTipPopup.isShowing()) {
            final View anchor = components.getAnimator().getKeyboardView();
            hardKeyTipPopup.setWidth(width);
            hardKeyTipPopup.setHeight(height);
            hardKeyTipPopup.setBackgroundDrawable(null);
            int[] loc0 = new int[2];
            anchor.getLocationInWindow(loc0);

            if (anchor.getWindowToken() == null)
                return;
            // At a scale of 1, yOffset is 6, so the bubble sinks 15 pixels into the anchor's top
            // and shifts 8 pixels right.
            int y = (int)(loc0[1] - height + yOffset * 2.5);
            hardKeyTipPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, loc0[0] + xOffset * 2, y);
        }

        // This line is reached after a show or when the popup already shows, but not after the
        // detached-anchor return above, which leaves flag 20 unset.
        SettingsManager.getInstance().setTipShown(20, true);
    }

    public void dismissHardEnTip() {
        if (hardKeyTipPopup != null && hardKeyTipPopup.isShowing())
            hardKeyTipPopup.dismiss();
    }
    
    /**
     * Shows the hardware-symbol hint once per flag 21. Unlike the other bubbles, no arrow
     * direction or size is set here.
     */
    public void showHardSymbolTip(SkinComponents components) {
        if (SettingsManager.getInstance().isTipShowed(21)) {
            return;
        }

        if (components == null)
            return;
        
        // if hard keyboard is hidden
        if (appContext.getResources().getConfiguration().hardKeyboardHidden ==
            Configuration.HARDKEYBOARDHIDDEN_YES)
            return;
        this.inputContext = components;


        // if the accessibility service is on
        if (Build.VERSION.SDK_INT >= 14 && components.getAccessibilityHelper().isAccessibilityActive()) {
            return;
        }
        
        // if old popup is showing
        if (hardKeyTipPopup != null && hardKeyTipPopup.isShowing())
            return;

        final float scale = ScreenScaler.getMinScale();

        LayoutInflater inflater = LayoutInflater.from(appContext);
        View contentView = inflater.inflate(R.layout.translate_set_tip_layout, null);

        BubbleTextView tv = (BubbleTextView)contentView.findViewById(R.id.text);
        tv.setCornerRadius(6 * scale);
        tv.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.SelfBegin);
        tv.setFillColor(NightModeFilter.tintColor(0xff3399ff));
        tv.setText(R.string.hard_symbol_cand_tip);
        tv.setTextColor(NightModeFilter.tintColor(0xffffffff));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        tv.setGravity(Gravity.CENTER);

        int shadowLength = (int)(7 * scale);
        tv.setShadow(true, shadowLength, (int)(3 * scale),
            0x4c3399ff);

        int padding = shadowLength * 2;
        int width = (int)(280 * scale) + padding;
        int height = (int)(55 * scale) + padding;

        int xOffset = (int)(4 * scale);
        int yOffset = (int)(6 * scale);

        hardKeyTipPopup = new AutoDismissPopupWindow(contentView, width, height, false);
        hardKeyTipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        hardKeyTipPopup.setOutsideTouchable(true);

        if (hardKeyTipPopup != null && !hardKeyTipPopup.isShowing()) {
            final View anchor = components.getAnimator().getKeyboardView();
            hardKeyTipPopup.setWidth(width);
            hardKeyTipPopup.setHeight(height);
            hardKeyTipPopup.setBackgroundDrawable(null);
            int[] loc0 = new int[2];
            anchor.getLocationInWindow(loc0);

            if (anchor.getWindowToken() == null)
                return;
            // The bubble sits above the anchor, shifted right by xOffset and overlapping its top
            // by yOffset.
            hardKeyTipPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, loc0[0] + xOffset, loc0[1] - height + yOffset);
        }

        SettingsManager.getInstance().setTipShown(21, true);
    }
    
    /**
     * Shows the switch-keyboard banner. Passing force shows it even when flag 22 is already
     * recorded.
     */
    public void showSwitchKeyboardTip(SkinComponents components, boolean force) {
        if (SettingsManager.getInstance().isTipShowed(22) && !force) {
            return;
        }

        if (components == null)
            return;
        
        // if hard keyboard is hidden
        if (appContext.getResources().getConfiguration().hardKeyboardHidden ==
            Configuration.HARDKEYBOARDHIDDEN_YES)
            return;
        this.inputContext = components;


        // if the accessibility service is on
        if (Build.VERSION.SDK_INT >= 14 && components.getAccessibilityHelper().isAccessibilityActive()) {
            return;
        }
        
        // if old popup is showing
        if (hardKeyTipPopup != null && hardKeyTipPopup.isShowing())
            return;

        final float scale = ScreenScaler.getMinScale();

        LayoutInflater inflater = LayoutInflater.from(appContext);
        View contentView = inflater.inflate(R.layout.translate_set_tip_layout, null);

        BubbleTextView tv = (BubbleTextView)contentView.findViewById(R.id.text);
        tv.setCornerRadius(0 * scale);
        tv.setFillColor(NightModeFilter.tintColor(0xff3399ff));
        tv.setText(R.string.switch_keyboard_message);
        tv.setTextColor(NightModeFilter.tintColor(0xffffffff));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        tv.setGravity(Gravity.CENTER);

        int shadowLength = (int)(0 * scale);
        tv.setShadow(true, shadowLength, (int)(0 * scale),
            0x4c3399ff);

        // The banner is flat, with no corners or shadow, and at a scale of 1 it is 720 by 78
        // pixels.
        int width = (int)(720 * scale);
        int height = (int)(64 * scale) + (int)(7 * scale) * 2;

        int xOffset = (int)(4 * scale);

        hardKeyTipPopup = new AutoDismissPopupWindow(contentView, width, height, false);
        hardKeyTipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        hardKeyTipPopup.setOutsideTouchable(true);

        if (hardKeyTipPopup != null && !hardKeyTipPopup.isShowing()) {
            final View anchor = components.getAnimator().getKeyboardView();
            hardKeyTipPopup.setWidth(width);
            hardKeyTipPopup.setHeight(height);
            hardKeyTipPopup.setBackgroundDrawable(null);
            int[] loc0 = new int[2];
            anchor.getLocationInWindow(loc0);

            if (anchor.getWindowToken() == null)
                return;
            // The banner is shifted left by 50×xOffset, which is 200 pixels at a scale of 1, and
            // sits directly above the anchor.
            hardKeyTipPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, loc0[0] - xOffset * 50, loc0[1] - height);
        }

        SettingsManager.getInstance().setTipShown(22, true);
    }

	/**
	 * Builds and shows a bubble of the given size over anchor and returns it, leaving the caller
	 * to hold and dismiss it. It returns null when a hardware keyboard is present or the keyboard
	 * view is detached.
	 */
	public static AutoDismissPopupWindow createTranslateTip(SkinComponents components, final View anchor, int wDp, int hDp, String text) {
		// if hard keyboard is not hidden
		if (components.getContext().getResources().getConfiguration().hardKeyboardHidden !=
				Configuration.HARDKEYBOARDHIDDEN_YES)
			return null;

		final float scale = ScreenScaler.getMinScale();

		LayoutInflater inflater = LayoutInflater.from(components.getContext());
		View contentView = inflater.inflate(R.layout.translate_set_tip_layout, null);

		BubbleTextView tv = (BubbleTextView)contentView.findViewById(R.id.text);
		tv.setArrowDirection(BubbleStyle.ArrowDirection.Down);
		tv.setArrowWidth(14 * scale);
		tv.setArrowHeight(8 * scale);
		tv.setCornerRadius(6 * scale);
		tv.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.TargetCenter);
		tv.setArrowTo(anchor);
		tv.setFillColor(NightModeFilter.tintColor(0xff3399ff));
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
		tv.setTextColor(NightModeFilter.tintColor(0xffffffff));

		int shadowLength = (int)(7 * scale);
		tv.setShadow(true, shadowLength, (int)(3 * scale),
				0x4c3399ff);

		int padding = shadowLength * 2;
		int width = (int)(wDp * scale) + padding;
		int height = (int)(hDp * scale) + padding;

		AutoDismissPopupWindow tipWindow = new AutoDismissPopupWindow(contentView, width, height, false);
		tipWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		tipWindow.setOutsideTouchable(true);
		tipWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

		final View parent = components.getAnimator().getKeyboardView();

		int[] parentLoc = new int[2];
		parent.getLocationInWindow(parentLoc);

		int[] loc0 = new int[2];
		anchor.getLocationInWindow(loc0);
		loc0[0] += parentLoc[0];
		loc0[1] += parentLoc[1];

		// The bubble's right edge, minus the shadow, lines up with the anchor's right edge.
		int x = loc0[0] + anchor.getWidth() - width + shadowLength;

		int y = loc0[1] - height;

		if (parent.getWindowToken() == null)
			return null;
		tipWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);

		return tipWindow;
	}

	/**
	 * Like showTranslateTip, but the bubble is only a local variable, so none of the dismiss
	 * methods here close it. Any exception while building or showing it is printed and reported as
	 * false.
	 */
	public boolean showTranslateBubbleCheck(SkinComponents components, final View anchor, String text) {
		// if hard keyboard is not hidden
		if (appContext.getResources().getConfiguration().hardKeyboardHidden !=
				Configuration.HARDKEYBOARDHIDDEN_YES)
			return false;

		// if text is empty
		if (TextUtils.isEmpty(text))
			return false;

		try {
			long textLength = StringHelper.getDisplayLength(text);
			final float scale = ScreenScaler.getMinScale();

			LayoutInflater inflater = LayoutInflater.from(appContext);
			View contentView = inflater.inflate(R.layout.translate_set_tip_layout, null);

			BubbleTextView tv = (BubbleTextView)contentView.findViewById(R.id.text);
			tv.setArrowDirection(BubbleStyle.ArrowDirection.Down);
			tv.setArrowWidth(14 * scale);
			tv.setArrowHeight(8 * scale);
			tv.setCornerRadius(6 * scale);
			tv.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.TargetCenter);
			tv.setArrowTo(anchor);
			tv.setFillColor(NightModeFilter.tintColor(0xff3399ff));
			tv.setText(text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
			tv.setTextColor(NightModeFilter.tintColor(0xffffffff));

			int shadowLength = (int)(7 * scale);
			int shadowOffset = (int)(3 * scale);
			tv.setShadow(true, shadowLength, shadowOffset,
					0x4c3399ff);

			int padding = shadowLength * 2;
			int width = (int)((textLength * 28 + 40) * scale) + padding;
			AutoDismissPopupWindow bubble = new AutoDismissPopupWindow(contentView, width, (int)(scale * 72) + padding, false);
			bubble.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			bubble.setOutsideTouchable(true);
			bubble.setBackgroundDrawable(new ColorDrawable(0x00000000));

			int[] loc0 = new int[2];
			anchor.getLocationInWindow(loc0);
			// The bubble is right-aligned with the anchor and raised by 88/64 of the anchor's
			// height plus the shadow offset. An anchor 64 high gives a lift of 88+3 at a scale of
			// 1.
			bubble.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, loc0[0] + anchor.getWidth() - width + shadowLength,
					loc0[1] - anchor.getHeight() * 88 / 64 - shadowOffset);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shows a text bubble centred over the anchor with the arrow at the bubble's centre. The
	 * result is not stored, and failures return false.
	 */
	public boolean showSelfCenterTip(SkinComponents components, final View anchor, String text) {
		// if hard keyboard is not hidden
		if (appContext.getResources().getConfiguration().hardKeyboardHidden !=
				Configuration.HARDKEYBOARDHIDDEN_YES)
			return false;

		// if text is empty
		if (TextUtils.isEmpty(text))
			return false;

		try {
			long textLength = StringHelper.getDisplayLength(text);
			final float scale = ScreenScaler.getMinScale();

			LayoutInflater inflater = LayoutInflater.from(appContext);
			View contentView = inflater.inflate(R.layout.translate_set_tip_layout, null);

			BubbleTextView tv = (BubbleTextView)contentView.findViewById(R.id.text);
			tv.setArrowDirection(BubbleStyle.ArrowDirection.Down);
			tv.setArrowWidth(14 * scale);
			tv.setArrowHeight(8 * scale);
			tv.setCornerRadius(6 * scale);
			tv.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.SelfCenter);
			tv.setArrowTo(anchor);
			tv.setFillColor(NightModeFilter.tintColor(0xff3399ff));
			tv.setText(text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
			tv.setTextColor(NightModeFilter.tintColor(0xffffffff));

			int shadowLength = (int)(7 * scale);
			tv.setShadow(true, shadowLength, (int)(3 * scale),
					0x4c3399ff);

			int padding = shadowLength * 2;
			int width = (int)((textLength * 28 + 40) * scale) + padding;
			int height = (int)(72 * scale) + padding;
			AutoDismissPopupWindow translateSelfBubble = new AutoDismissPopupWindow(contentView, width, height, false);
			translateSelfBubble.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			translateSelfBubble.setOutsideTouchable(true);
			translateSelfBubble.setBackgroundDrawable(new ColorDrawable(0x00000000));

			int[] loc0 = new int[2];
			anchor.getLocationInWindow(loc0);

			// Centring example: an anchor 100 wide and a bubble 166 wide give x = loc0[0] - 33.
			int x = loc0[0] + (anchor.getWidth() - width) / 2;
			int y = loc0[1] - height;

			translateSelfBubble.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


    /**
     * Offers the emoji-mode toolbar entry. Its size formula matches the quick-phrase tip, and it
     * uses the quick-phrase layout with a different background image.
     */
    public void showEmojiStickTip(SkinComponents inputContext) {
        // if hard keyboard is not hidden
        if(appContext.getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES)
            return;


        // if the accessibility service is on
        if(Build.VERSION.SDK_INT >= 14 && inputContext.getAccessibilityHelper().isAccessibilityActive()){
            return;
        }

        // if animation is running
        if(inputContext.getAnimator().isAnimating()){
            return;
        }

        if (inputContext.getThemeLoader().getCurrentPanel() == null) {
            return;
        }

        // if old popup is showing
        if (keyboardTipPopup != null && keyboardTipPopup.isShowing())
            return;

        int popupWidth = (int) (inputContext.getThemeLoader().getCurrentPanel().getOffsetX() / SettingsManager.getInstance().getAdjustWidthResize());
        int popupHeight = (int) inputContext.getThemeLoader().getCurrentPanel().getOffsetY()
                + inputContext.getAnimator().getKeyboardView().getHeight() + inputContext.getAnimator().getInputView().getFullscreenPadding();

        final View anchor = inputContext.getAnimator().getKeyboardView();
        if (anchor == null || (anchor.getWindowToken() == null))
            return;

        final View contentView = LayoutInflater.from(appContext).inflate(R.layout.quick_phrase_board_tips, null);
        final View okBtn = contentView.findViewById(R.id.ok);
        final View cancelBtn = contentView.findViewById(R.id.cancel);
        ImageView ivBG = (ImageView) contentView.findViewById(R.id.iv_base_board_stick_bg);
        ivBG.setImageResource(R.drawable.bg_emoji_mode_stick_tips);
        // Both buttons set quick-phrase mode 2. Only the OK button adds toolbar item 27 first.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolBarConfig.addItemById(27);
                SettingsManager.getInstance().setQuickPhraseMode(2);
                WindowUtil.dismissPopupSafely(emojiTipPopup);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsManager.getInstance().setQuickPhraseMode(2);
                WindowUtil.dismissPopupSafely(emojiTipPopup);
            }
        });

        float scale = ScreenScaler.getMinScale();
        int stroke = (int)(2 * scale);
        int cornerRadius = (int)(10 * scale);

        ViewUtils.setBackground(cancelBtn, DrawableFactory.createRoundedRectWithStroke(
                NightModeFilter.tintColor(0x0dffffff), cornerRadius, NightModeFilter.tintColor(0x99ffffff), stroke));
        ViewUtils.setBackground(okBtn, DrawableFactory.createRoundedRectWithStroke(
                NightModeFilter.tintColor(0x2650a0ff), cornerRadius, NightModeFilter.tintColor(0x9950a0ff), stroke));

        emojiTipPopup = new PopupWindow(contentView);
        emojiTipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        emojiTipPopup.setHeight(popupHeight);
        emojiTipPopup.setWidth(popupWidth);
        emojiTipPopup.setOutsideTouchable(true);

        // Between posting and running, the dismiss listener may have nulled the field, hence the
        // null check.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {

                int[] loc0 = new int[2];
                anchor.getLocationInWindow(loc0);
                if (emojiTipPopup != null)
                    emojiTipPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, loc0[0], loc0[1]);
            }
        },200);
        // Records the same flag 11 that the quick-phrase and editor tips use.
        SettingsManager.getInstance().setTipShown(11, true);

        emojiTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emojiTipPopup = null;
            }
        });
    }

    public void dismissEmojiStickTip() {
        if (emojiTipPopup != null && emojiTipPopup.isShowing()) {
            WindowUtil.dismissPopupSafely(emojiTipPopup);
        }
    }

    /**
     * Shows a fixed-size image near the keyboard's bottom-right unless a hardware keyboard is
     * present or the tip is turned off in settings.
     */
    public void showMagicPackageTip(SkinComponents components) {
        if(components.getContext().getResources().getConfiguration().hardKeyboardHidden !=
                Configuration.HARDKEYBOARDHIDDEN_YES)
            return;

        if (SettingsManager.getInstance().isMagicPackageTipHidden()) {
            return;
        }
        final View anchor = components.getAnimator().getKeyboardView();
        if (anchor.getWindowToken() == null)
            return;

        // The landscape-tip flag is set here, before the popup is shown and whatever the
        // orientation.
        SettingsManager.getInstance().setLandscapeTipShown(true);

        // A magic-package tip that is still showing is not dismissed here. Only the reference is
        // dropped before the new one is created.
        if (magicPackageTip != null && magicPackageTip.isShowing()) {
            magicPackageTip = null;
        }

        float scale = ScreenScaler.getMinScale();
        int width = (int)(307 * scale);
        int height = (int)(132 * scale);
        FrameLayout contentView = new FrameLayout(appContext);
        ImageView iv = new ImageView(appContext);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(R.drawable.magic_package_float_tip);
        contentView.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        magicPackageTip = new AutoDismissPopupWindow(contentView, width, height, false);
        magicPackageTip.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        magicPackageTip.setOutsideTouchable(true);
        magicPackageTip.setBackgroundDrawable(new ColorDrawable(0x00000000));

        int[] candLoc0 = new int[2];
        anchor.getLocationInWindow(candLoc0);

        // The image is right-aligned 20×scale inside the anchor and 82×scale below its top. At a
        // scale of 1 with an anchor 1080 wide, x = loc + 753.
        int x = candLoc0[0] + (int)(anchor.getWidth() - width - 20 * scale);
        int y = candLoc0[1] + (int)(82 * scale);
        magicPackageTip.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }
}
