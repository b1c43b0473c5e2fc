/*
 * Builds and positions the input method's views and popup windows: the keyboard container, the
 * single-row candidate strip with its toolbar and scrolling grid, and popups for expanded
 * candidates, symbols, composing text, cloud candidates, a common panel, handwriting,
 * keyboard-size adjustment and a key picture. initViews must run first; it creates the views and
 * the InputView that hosts the keyboard container and candidate strip, and on API 14 and later
 * attaches accessibility providers. updateKeyboard records the current keyboard, whose method id
 * steers later layout choices. Skin controls arrive through updateCandidate, updateCand,
 * updateSymbol and updateLeftCand2, each of which moves a control's grid into a scroll view sized
 * from the grid's bounds. Popups are placed from the candidate strip's window location, with
 * one-hand mode and orientation choosing other offsets, and an update-later flag defers candidate
 * and composing changes to updateCandArea.
 */
package com.tencent.qqpinyin.client;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityProviderManager;
import com.tencent.qqpinyin.accessibility.CandidateAccessibilityProvider;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.client.balloon.KSBalloonHint;
import com.tencent.qqpinyin.keyeaster.KeyEasterManager;
import com.tencent.qqpinyin.keyeaster.PicInfo;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.screenstyle.ScreenAdaptation;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMInfoContext;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandLayout;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.ctrl.QSGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolDigitGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSToolBarCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCompose;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSEngineMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSViewManager;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.tips.TipsManager;
import com.tencent.qqpinyin.voice.VoiceLongManager;

import java.io.FileInputStream;

/**
 * State such as mCurKeyboard and mCandidateCtrl holds whatever the most recent updateKeyboard or
 * updateCandidate call stored, and positioning methods read it without re-fetching it from
 * mParams.
 */
public class ViewManager implements IQSViewManager
{


    private static final String TAG = ViewManager.class.getSimpleName();
	private InputView mInputView;
	private IMContext mContext;
	private PopupWindow mCompWin;
	PopupWindow mHWWin;
	PopupWindow mfullHWWin;
	private PopupWindow mCandWin;
	private PopupWindow mPanelCtrlWin;
	/**
	 * Several popups use this strip as their anchor and as the reference for getLocationInWindow,
	 * and a number of methods return early or fall back to a timer until it has a window token.
	 */
	Candidate1View mCandidateView;
	private Candidate1View mCand1View;
	private Candidate1View mCand2View;
	private ComposingView mCompView;
	KeyboardView mKeyboardView;
	private QSPanelCtrlView mPanelCtrlView;
	private FullHWView mFullHWView;
    private HalfHWView mHalfHWView;
	private LinearLayout mKeyEasterLayout;
	private FrameLayout mKeyboardViewContainer = null;
	private PopupWindow mKeyEasterWin = null;
	private KeyEasterView mKeyEasterView = null;
	private PopupWindow mSymbolWin;
	private FrameLayout mCandViewContainer;
	private InputMethodService mService;
	SymbolView mSymbolView;
	private ToolbarView mToolbarView;
	private KSBalloonHint mKSBalloonHint;
	private boolean isKEGifDecoder;
	private ScrollGridView mCand1ScrollGridView = null;
	private FrameLayout.LayoutParams mCand1LayoutParams = null;
	private HorizontalScrollGridView mCand2ScrollGridView = null;
	private FrameLayout.LayoutParams mCand2LayoutParams = null;
	private ScrollGridView mLeftCand2ScrollGridView = null;
	private FrameLayout.LayoutParams mLeftCand2LayoutParams = null;
	private FrameLayout mCandidateParentLayout = null;
    private HorizontalScrollGridView mCandidateScrollGridView = null;
	private PopupWindow mCloudCandWin = null;
	private LayoutParams mCandidateLayoutParams = null;
	private FrameLayout mSymbolParentLayout = null;
	private HorizontalScrollGridView mSymbolLeftScrollGridView = null;
	private FrameLayout.LayoutParams mSymbolLeftLayoutParams = null;
	private ScrollGridView mSymbolScrollGridView = null;
	private FrameLayout.LayoutParams mSymbolLayoutParams = null;
	Context mViewContext = null;
	private String localKeyEasterUrl = "";
	private AccessibilityProviderManager mAccessibilityProviderManager = null;
	private KeyboardAdjustView mKeyboardAdjustView = null;
	private FrameLayout mKeyboardAdjustViewContainer = null;
	private PopupWindow mKeyboardAdjustWin = null;
	private FrameLayout.LayoutParams mKeyboardAdjustViewLayoutParams = null;
	private int keyboardkind;
	/**
	 * While set, updateCandidate and updateComp record pending work in the two flags below and
	 * skip changing visibility or showing the composing window; updateCandArea later applies the
	 * work and clears the flags.
	 */
	private boolean mbUpdateLaterFlag = false;	//true:not to update candidate window
	private boolean mbNeedToUpdateCandLater = false;
	private boolean mbNeedToUpdateCompLater = false;
	private HomeKeyWatcher mHomeWatcher = null;
	/**
	 * Stored by updateCandidate; the handwriting positioning code reads its candidate height, and
	 * updateSymbolPanelDigit copies its screen rectangle and style.
	 */
	QSCandCtrl mCandidateCtrl = null;
	private boolean mScreenChangedFlag = false;
	/**
	 * When true, showing the expanded candidate or symbol window makes mCandidateView reserve the
	 * popup's height, and hiding those windows sets that height back to 0.
	 */
	private boolean mIsHardKeyboard = false;
	public static float DEFAULT_CANDIDATE_FONT_SCALE = 1.0f;
	/**
	 * Loaded from the persisted setting and written by setFullHWWinAlive; the isFullHWWinAlive()
	 * method decides from the current keyboard's method id instead of reading this field.
	 */
	private boolean isFullHWWinAlive = ConfigSetting.getInstance().getHwFullIsOpened();
	private Rect mRect = null;
	private FloatRect rect = null;
	/**
	 * Holds the most recent retry timer created by showHWWindowWithTimer or
	 * showHalfHWWindowWithTimer; each new call replaces it.
	 */
	CountDownTimer mHWTimer;
	public static final int PADDING = 30;

	/**
	 * Set only by updateKeyboard; its method id selects the handwriting buttons, the full
	 * handwriting window and alternative popup placements.
	 */
	IQSKeyboard mCurKeyboard;

	/**
	 * Each flag is a distinct single bit (bits 12, 16, 20, 0, 4, 8 and 24), so callers OR them to
	 * address several scroll views in one call of clearScrollView, resetScrollView,
	 * scrollToNextPage, scrollToPrePage or updateWindow; for example EXPAND_CAND1 | EXPAND_CAND2
	 * is 0x1000 | 0x10000.
	 */
	public final static int SCROLL_VIEW_FLAG_EXPAND_CAND1 = (0x01 << 12);
	public final static int SCROLL_VIEW_FLAG_EXPAND_CAND2 = (0x01 << 16);
	public final static int SCROLL_VIEW_FLAG_EXPAND_CAND2_PARAMS = (0x01 << 20);
	public final static int SCROLL_VIEW_FLAG_LEFT_CAND2 = (0x01 << 0);
	public final static int SCROLL_VIEW_FLAG_LEFT_SYMBOL = (0x01 << 4);
	public final static int SCROLL_VIEW_FLAG_SYMBOL = (0x01 << 8);
	public final static int SCROLL_VIEW_FLAG_FOLDED_CAND1 = (0x01 << 24);

    /**
     * Must be set, through the constructor or setParams, before any method that reaches the
     * platform, engine, keyboard or one-hand managers.
     */
    IQSParam mParams;

	public ViewManager ()
	{
	}

	public ViewManager ( IQSParam params)
	{
		mParams = params;
	}


    /**
     * Returns true unless the current engine's info context reports a temp mode of 2 or 3; a
     * missing engine, IM context or info context also yields true. updateCloudCandidate uses it to
     * decide whether the composing window is lifted above the cloud popup.
     */
    private boolean checkTempMode ()
    {
        boolean isHEXstate = true;
        IQSEngineMgr QSEngineMgr = mParams.getEngineMgr ();
        IQSEngine QSEngine = QSEngineMgr.getCurrentEngine();
        if (QSEngine != null) {
            IMContext imcontext = QSEngine.getIMContext();
            if (imcontext != null) {
                IMInfoContext ImContext = imcontext.GetInfoContext();
                if (ImContext != null) {
                    short tempMode = ImContext.mTempMode;
                    if (tempMode == 3 || tempMode == 2) {
                        isHEXstate = false;
                    }
                }
            }
        }

        return isHEXstate;
    }

	/**
	 * Scans the panel's children in order and stops at the first child that is either a grid or a
	 * panel; for a nested panel it returns whatever the recursive search finds, null included,
	 * without trying later siblings.
	 */
	private QSCtrl findGridCtrlFromPanel(QSPanelCtrl panelCtrl)
	{
		QSCtrl gridCtrl = null;
		for (int i = 0, len = panelCtrl.getChildCount(); i < len; ++i)
		{
			QSCtrl panelItem = panelCtrl.getChildByIndex(i);
			if (panelItem instanceof QSGridCtrl)
			{
				gridCtrl = panelItem;
				// Moves the found grid to the bottom of its parent's child order before it is
				// returned.
				panelCtrl.BringChildToBottom(gridCtrl);
				break;
			}
			else if (panelItem instanceof QSPanelCtrl)
			{
				gridCtrl = findGridCtrlFromPanel((QSPanelCtrl) panelItem);
				break;
			}
		}
		return gridCtrl;
	}
	
	/**
	 * Loads the picture for picInfo only when KeyEasterManager maps its URL to a local path; a
	 * null path leaves the view as it was, and any exception while opening or decoding is printed
	 * and swallowed.
	 */
	private void initKeyEasterResources(PicInfo picInfo)
	{
		String filePath = KeyEasterManager.getInstance().getPicPath(picInfo.getPicUrl());
		if(filePath != null)
		{
			try 
			{
				// With isKEGifDecoder set the view is only reset; otherwise the file is opened as
				// a stream and handed to the view as a GIF image.
				if (isKEGifDecoder) {
					mKeyEasterView.reset();
				} else {
					FileInputStream fileInputStream = new FileInputStream(filePath);
					mKeyEasterView.setGifImage(fileInputStream);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts a page-button use in DataLogger, choosing the counter from the keyboard's method id;
	 * for ids 2 and 14 the category bits also matter, and other ids log nothing.
	 */
	private void log(int methodId, int category)
	{
		if (methodId == 2)
		{
			// Bit 1 is tested before bit 2, so a category with both bits set counts only under the
			// first counter, and a category with neither bit logs nothing.
			if ((category & 1) != 0)
			{
				DataLogger.getInstance().log(
						DataLogger.KB_CN_NUM_PAGE_BTN_COUNT);
			}
			else if ((category & 2) != 0)
			{
				DataLogger.getInstance().log(
						DataLogger.KB_CN_QWERT_PAGE_BTN_COUNT);
			}
		}
		else if (methodId == 14)
		{
			if ((category & 1) != 0)
			{
				DataLogger.getInstance().log(
						DataLogger.KB_EN_NUM_PAGE_BTN_COUNT);
			}
			else if ((category & 2) != 0)
			{
				DataLogger.getInstance().log(
						DataLogger.KB_EN_QWERT_PAGE_BTN_COUNT);
			}
		}
		else if (methodId == 31)
		{
			DataLogger.getInstance().log(
					DataLogger.KB_CN_SHUANGPIN_PAGE_BTN_COUNT);
		}
		else if (methodId == 5)
		{
			DataLogger.getInstance().log(
					DataLogger.KB_CN_BIHUA_PAGE_BTN_COUNT);
		}
		else if (methodId == 4)
		{
			DataLogger.getInstance().log(
					DataLogger.KB_CN_WUBI_PAGE_BTN_COUNT);
		}
		else if (methodId == 30 || methodId == 34)
		{
			DataLogger.getInstance().log(
					DataLogger.KB_CN_SHOUXIE_PAGE_BTN_COUNT);
		}
	}
	
	/**
	 * For method id 30, and only while the input view is shown, shows btn_tofullscreen and hides
	 * btn_tohalfscreen; for method id 34 it does the reverse. Either button may be missing from
	 * the skin, and any other keyboard is left untouched.
	 */
	final void setHWBtnShow () {
		if (mCurKeyboard != null && mCurKeyboard.getMethodId () == 30 && mParams.getPlatform ().isInputViewShown ()) {
			QSCtrl btn_tofullscreen = mCurKeyboard.findChildByName ("btn_tofullscreen"); 
			if (btn_tofullscreen != null) {
				btn_tofullscreen.setShow (true);
			}
			QSCtrl btn_tohalfscreen = mCurKeyboard.findChildByName ("btn_tohalfscreen"); 
			if (btn_tohalfscreen != null) {
				btn_tohalfscreen.setShow (false);
			}
		}
		else if (mCurKeyboard != null && mCurKeyboard.getMethodId () == 34) {
			QSCtrl btn_tofullscreen = mCurKeyboard.findChildByName ("btn_tofullscreen"); 
			if (btn_tofullscreen != null) {
				btn_tofullscreen.setShow (false);
			}
			QSCtrl btn_tohalfscreen = mCurKeyboard.findChildByName ("btn_tohalfscreen"); 
			if (btn_tohalfscreen != null) {
				btn_tohalfscreen.setShow (true);
			}
		}
	}
	
	/**
	 * Retries updateFullHWin once the candidate strip is attached to a window; addHWView and
	 * updateFullHWin use this and the half-window variant when they run before the view has a
	 * window token.
	 */
	final void showHWWindowWithTimer (int screenX, int screenY) {
		// Each tick checks for a window token and, once it exists, builds the window and cancels
		// itself; onFinish does nothing, so no further retry follows the 200 ms countdown.
		mHWTimer = new CountDownTimer (200, 200) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (mCandidateView.getWindowToken () != null)
				{
					updateFullHWin ();
					this.cancel ();
				}
			}
			@Override
			public void onFinish() {
				;
			}
		};
		mHWTimer.start ();
	}

	/**
	 * Same retry as showHWWindowWithTimer, but it calls addHWView with the current keyboard and is
	 * only armed while the input view is shown.
	 */
	final void showHalfHWWindowWithTimer (int screenX, int screenY) {
		if (mParams.getPlatform ().isInputViewShown ())
		{
			mHWTimer = new CountDownTimer(200, 200) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (mCandidateView.getWindowToken() != null) {
						addHWView (mCurKeyboard);
						this.cancel();
					}
				}

				@Override
				public void onFinish() {
					;
				}
			};
			mHWTimer.start();
		}
	}

	

	
	/**
	 * Does nothing unless the composing view has flagged a pending update; it then resizes the
	 * composing window to the view's measured size and moves it so its bottom edge sits on the top
	 * of the candidate strip, then clears the flag.
	 */
	private void updateCompLocation() {
		if(mCompView.getUpdateFlag())
		{
			if (OneHandManager.getIsOpen()) {
				QSPoint oneHandPoint = mParams.getOneHandManager ().getKBLocation ();
				mParams.getOneHandManager().updateCompHeight();
				// In one-hand mode a composing control taller than the keyboard's y position would
				// extend above the screen, so the stored one-hand y is raised to that height and
				// the manager re-initialised; for example a y of 40 with a 60-pixel control
				// becomes 60.
				if (mCompView.getCompCtrlHeight() > oneHandPoint.y) {
					ConfigSetting.getInstance().setOneHandY (mCompView.getCompCtrlHeight());
					mParams.getOneHandManager().init();
				}
			}
			mCompView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mCompWin.setWidth(mCompView.getMeasuredWidth());
			mCompWin.setHeight(mCompView.getMeasuredHeight());
			int[] compPos = new int[2];
			mCandidateView.getLocationInWindow (compPos);
			// y is the strip's top minus the window height, e.g. a strip at y 1200 and a 60-pixel
			// window gives 1140.
			mCompWin.update(compPos[0], compPos[1] - mCompWin.getHeight (), mCompWin.getWidth (), mCompWin.getHeight ());
			mCompView.resetUpdateFlag();
		}
	}
	
	/**
	 * Shows or moves the half-screen handwriting window over the keyboard's handwriting rectangle.
	 * The window is sized from that rectangle, its height including the candidate height, or the
	 * one-hand on-screen height in one-hand mode; for example a 1080 x 600 rectangle with a
	 * 100-pixel candidate bar gives a 1080 x 700 window. If the candidate strip has no window
	 * token yet, placement is retried through showHalfHWWindowWithTimer.
	 */
	@Override
	public void addHWView (IQSKeyboard QSKeybd) {
		if (mParams.getPlatform ().isInputViewShown ()) {
			setHWBtnShow (); 
			mRect = new Rect ();
			rect = QSKeybd.getHWRect ();
			mRect.top = 0;
			mRect.left = 0;
			if (rect != null) {
				mRect.right = (int) (rect.width);
				if (OneHandManager.getIsOpen()) {
					mRect.bottom = (int) (mParams.getOneHandManager().getHWKvOnScreenHeight(rect));
				} else {
					mRect.bottom = (int) (rect.height + mCandidateCtrl.getCandHeight ());
				}
			}
			if (mHalfHWView != null) {
				mHalfHWView.setHWKeyboard (QSKeybd);
				mHalfHWView.setHwPanelRect(mRect);
				mHalfHWView.setViewXY (mCandidateCtrl);
				int[] canPos = new int [2];
				mCandidateView.getLocationInWindow (canPos);
				// The popup is created once with a transparent background; later calls only resize
				// it and reattach the same content view.
				if (mHWWin == null)
				{
					mHWWin = new PopupWindow(mViewContext);						
					mHWWin.setWidth(mRect.width ());
					mHWWin.setHeight(mRect.height ());
					mHWWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					mHWWin.setContentView(mHalfHWView);
					// Ending the record on both handwriting views when this window closes lets a
					// dismissal from outside this class stop stroke capture too.
					mHWWin.setOnDismissListener (new OnDismissListener () {
						@Override
						public void onDismiss () {
							if (mFullHWView != null) {
								mFullHWView.endRecord ();
							}
							if (mHalfHWView != null) {
								mHalfHWView.endRecord ();
							}
						}
					});
				} else {
					mHWWin.setWidth(mRect.width ());
					mHWWin.setHeight(mRect.height ());
					mHWWin.setContentView(mHalfHWView);
				}
				// Portrait mode anchors the window by its top-left corner, landscape by its
				// bottom-left; an already showing window is moved and resized with update instead
				// of being shown again.
				if (mCandidateView.getWindowToken() != null) {	
					boolean ret = mViewContext.getResources().getConfiguration().orientation ==
					 				Configuration.ORIENTATION_PORTRAIT; // portrait
					if (ret) {
						// In one-hand mode the keyboard's one-hand location is added to the
						// rectangle's position, and the y also skips the candidate bar; e.g. rect
						// (0, 20), location (50, 900) and a 100-pixel bar give (50, 1020).
						if (OneHandManager.isOpen) {
							if (mHWWin != null && !mHWWin.isShowing()) {
								mHWWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT,
										(int)(rect.x) + mParams.getOneHandManager().getKBLocation().x,
										(int)(rect.y + mParams.getOneHandManager().getKBLocation().y +
												mCandidateCtrl.getCandHeight()));
							} else {
								mHWWin.update((int)(rect.x) + mParams.getOneHandManager().getKBLocation().x,
									(int)(rect.y + mParams.getOneHandManager().getKBLocation().y + mCandidateCtrl.getCandHeight()),
									mRect.width(), mRect.height());
							}
						} else {
							// Outside one-hand mode only the configured left adjustment shifts x,
							// and y is the rectangle's own y.
							if (mHWWin != null && !mHWWin.isShowing()) {
								mHWWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, (int)(rect.x) + ConfigSetting.getInstance().getAdjustLocationLeft(), (int)(rect.y));
							} else {
								mHWWin.update((int)(rect.x) + ConfigSetting.getInstance().getAdjustLocationLeft(), (int)(rect.y), mRect.width(), mRect.height());
							}
						}
						
					} else {
						// Measured from the bottom, the offset is the candidate height minus the
						// rectangle's y when first shown, and the strip's current height minus
						// that y when updated.
						if (mHWWin != null && !mHWWin.isShowing()) {
							mHWWin.showAtLocation(mCandidateView, Gravity.BOTTOM | Gravity.LEFT, (int)(rect.x), (int)(mCandidateCtrl.getCandHeight()-rect.y));
						} else {
							mHWWin.update((int)(rect.x), mCandidateView.getHeight() - (int)(rect.y),  mRect.width(), mRect.height());
						}
					}
				} 
				else showHalfHWWindowWithTimer((int)(rect.x), (int)(rect.y));
			}
		}
	}
	
	/**
	 * Adds the left candidate scroll view to the keyboard container only when it is not already a
	 * child, so repeated calls do not add it twice.
	 */
	@Override
	public void addLeftKeyboardView() {
		if(mKeyboardViewContainer.indexOfChild(mLeftCand2ScrollGridView) == -1){
			mKeyboardViewContainer.addView(mLeftCand2ScrollGridView);
		}	
	}
	
	/**
	 * Detaches the grid control from every scroll view whose flag is set in type; views not yet
	 * created are skipped. Clearing the folded candidate view also drops it from the candidate
	 * accessibility provider.
	 */
	@Override
	public void clearScrollView(int type) {
		if ((type & SCROLL_VIEW_FLAG_FOLDED_CAND1) != 0) {
			if (mCandidateScrollGridView != null) {
				mCandidateScrollGridView.setQSGridCtrl(null);
				if (mAccessibilityProviderManager != null && mAccessibilityProviderManager.getCandidateAccessibilityProvider() != null) {
                    mAccessibilityProviderManager.getCandidateAccessibilityProvider().deleteScrollGridView();
                }
			}
        }
		if((type & SCROLL_VIEW_FLAG_EXPAND_CAND1) != 0)
		{
			if(mCand1ScrollGridView != null)
			{
				mCand1ScrollGridView.setQSGridCtrl(null);
			}
		}
		if((type & SCROLL_VIEW_FLAG_EXPAND_CAND2) != 0)
		{
			if(mCand2ScrollGridView != null)
			{
				mCand2ScrollGridView.setQSGridCtrl(null);
			}
		}
		if((type & SCROLL_VIEW_FLAG_LEFT_CAND2) != 0)
		{
			if(mLeftCand2ScrollGridView != null)
			{
				mLeftCand2ScrollGridView.setQSGridCtrl(null);
			}
		}
		if((type & SCROLL_VIEW_FLAG_LEFT_SYMBOL) != 0)
		{
			if(mSymbolLeftScrollGridView != null)
			{
				mSymbolLeftScrollGridView.setQSGridCtrl(null);
			}
		}
		if((type & SCROLL_VIEW_FLAG_SYMBOL) != 0)
		{
			if(mSymbolScrollGridView != null)
			{
				mSymbolScrollGridView.setQSGridCtrl(null);
			}
		}
	}

	/**
	 * Places the left candidate grid inside the keyboard container at the grid's own bounds, so
	 * its margins and size come straight from getGridViewBounds; unlike updateLeftCand2 it leaves
	 * the grid in the candidate control's tree and asks for a new layout pass.
	 */
	@Override
	public void fillLeftCand2Default(QSCandCtrl candCtrl, QSCtrl decorateTopLineCtrl, QSCtrl decorateBottomLineCtrl) {
		if (mLeftCand2ScrollGridView != null)
		{
			QSGridCtrl gridCtrl = candCtrl.getGridCtrl();
			if(gridCtrl!=null)
			{
				FloatRect gridRect = gridCtrl.getGridViewBounds();
				mLeftCand2LayoutParams.leftMargin = (int)gridRect.x;
				mLeftCand2LayoutParams.topMargin = (int)gridRect.y;
				mLeftCand2ScrollGridView.setWidth ((int)gridRect.width);
				mLeftCand2ScrollGridView.setHeight ((int)gridRect.height);
	
				mLeftCand2ScrollGridView.setLayoutParams(mLeftCand2LayoutParams);
				// The grid's screen rectangle is recomputed before the scroll view takes the grid.
				gridCtrl.adjustGridScreenRect ();
				mLeftCand2ScrollGridView.setQSGridCtrl(gridCtrl);
				if (mAccessibilityProviderManager != null && mAccessibilityProviderManager.getKeyboardAccessibilityProvider() != null)		
	                mAccessibilityProviderManager.getKeyboardAccessibilityProvider ().setCand (candCtrl);
				gridCtrl.setDecorateLineCtr(null, null,
											decorateTopLineCtrl,
											decorateBottomLineCtrl);
				mLeftCand2ScrollGridView.requestLayout();
				mLeftCand2ScrollGridView.invalidate();
			}
		}
	}
	
	/**
	 * Rebuilds the full handwriting window only when the current keyboard has method id 34.
	 */
	@Override
	public void fullHWWinInit () {
		if (isFullHWWinAlive ()) {
			updateFullHWin ();
		}
	}
	
	/**
	 * Returns the abnormity manager's view only in one-hand mode and only while that manager
	 * reports an abnormity; every other case gives null.
	 */
	@Override
	public View getAbnormityView()
	{
        if (OneHandManager.getIsOpen()) {
            if (mParams.getAbnormityManager().isAbnormity())
                return mParams.getAbnormityManager().getAbnormityView();
        }
		return null;
	}

	
	@Override
	public View getCandView()
	{
		return mCandViewContainer;
	}
	
	@Override
	public QSCandCtrl getCandidateCtrl () {
		return mCandidateCtrl;
	}
	
	@Override
	public View getCandidateView()
	{
		return mCandidateParentLayout;
	}
	
	@Override
	public PopupWindow getCloudCandWin()
	{
		return mCloudCandWin;
	}
	
	@Override
	public View getCompView()
	{
		return mCompView;
	}
	
	@Override
	public View getFullHWView () {
        return mFullHWView;
    }
	
	@Override
	public View getHWView () {
        return mHalfHWView;
    }
	
	@Override
	public HorizontalScrollGridView getHorizontalScrollGridView () {
		return mCandidateScrollGridView;
	}
	
	@Override
	public InputView getInputView()
	{
		return mInputView;
	}
	
	@Override
	public boolean getIsHardKeyboard() {
		return mIsHardKeyboard;
	}

	/**
	 * updateCandArea reads this flag to decide whether a deferred composing update is still
	 * applied.
	 */
	public boolean getKbdViewKeyUpFlag()
	{
		return mKeyboardView.getKeyUpFlag();
	}
	
	@Override
	public KeyEasterView getKeyEasterView() {
		return mKeyEasterView;
	}

	public KeyboardAdjustView getKeyboardAdjustView()
	{
		return mKeyboardAdjustView;
	}
	
	@Override
	public View getKeyboardView()
	{
		return mKeyboardViewContainer;
	}

	@Override
	public Candidate1View getSingleCand1View() {
		return mCandidateView;
	}

	@Override
	public View getSymbolView()
	{
		return mSymbolParentLayout;
	}

	@Override
	public ToolbarView getToolbarView()
	{
		return mToolbarView;
	}
	
	/**
	 * Resets both expanded candidate scroll views to their origin before dismissing, so the next
	 * showing starts at the first row. On API 14 and later a dismissal also triggers the
	 * accessibility keyboard tips.
	 */
	@Override
	public void hideCandWin()
	{
		if(mCand1ScrollGridView != null)
		{
			mCand1ScrollGridView.reset ();
			mCand1ScrollGridView.scrollTo (0, 0);
		}
		if(mCand2ScrollGridView != null)
		{
			mCand2ScrollGridView.reset ();
			mCand2ScrollGridView.scrollTo (0, 0);
		}
		if (mCandWin != null && mCandWin.isShowing())
		{
			mCandWin.dismiss();
			System.gc();
			if(Build.VERSION.SDK_INT >= 14)
			{
                mParams.getAccessibilityProviderManager().keyboardTips(mParams);
            }
		}
		// With a hardware keyboard, the strip was given the popup's height when the window was
		// shown; setting it back to 0 and re-measuring removes that reserved space.
		if (mCandidateView != null && mIsHardKeyboard)
		{
			mCandidateView.setHeight(0);
            mCandidateView.forceLayout();
            mCandidateView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mCandidateView.requestLayout();
		}
	}
	
	/**
	 * In extended cloud mode the composing window sits above the cloud popup, so it is moved back
	 * to sit directly on the candidate strip before the cloud window is cleared and dismissed.
	 */
	@Override
	public void hideCloudWin()
	{
		int[] compPos = new int[2];
		mCandidateView.getLocationInWindow (compPos);
		CloudCandManager cloudCandMgr = mParams.getCloudCandMgr();
		if (cloudCandMgr != null && cloudCandMgr.isExtend())
		{
			mCompWin.update(compPos[0], compPos[1] - mCompWin.getHeight(), mCompWin.getWidth(), mCompWin.getHeight());
		}
		if (cloudCandMgr != null && mCloudCandWin != null && (mCloudCandWin.isShowing()))
		{
			cloudCandMgr.clear();
			mCloudCandWin.dismiss();
		}
	}

	@Override
	public void hideCommonPanelWin()
	{
		if (mPanelCtrlWin != null && mPanelCtrlWin.isShowing())
		{
			mPanelCtrlWin.dismiss();
		}
	}
	
	/**
	 * The cloud popup is only hidden when a showing composing window is dismissed; a call while
	 * the composing window is hidden changes nothing.
	 */
	@Override
	public void hideCompWin()
	{
		if (mCompWin != null && mCompWin.isShowing())
		{
			mCompWin.dismiss();
			hideCloudWin();	
		}
	}
	
	@Override
	public void hideFullHWWin()
	{
		if (mfullHWWin != null && mfullHWWin.isShowing()) {
			mFullHWView.resetView ();
			mfullHWWin.dismiss();
		}
	}

	/**
	 * Stops the Home watcher, releases the picture view and drops the popup, so the next
	 * initKeyEasterPopupWin builds a new view, layout, window and watcher.
	 */
	@Override
	public void hideKeyEasterPopupWin() {
		if (mHomeWatcher != null && mHomeWatcher.isWatching()) {
			mHomeWatcher.stopWatch();
		}
		if (mKeyEasterWin != null)
		{
			// Clearing the remembered URL forces initKeyEasterPopupWin to reload the picture even
			// when the same URL comes again.
			localKeyEasterUrl = "";
			mKeyEasterView.release();
			if(mKeyEasterWin.isShowing())
			{
				mKeyEasterWin.dismiss();
			}
			mKeyEasterWin = null;
		}
	}
	
	/**
	 * After dismissing the adjust window, a keyboard with method id 30 gets its half handwriting
	 * window re-added through addHWView.
	 */
	public void hideKeyboardAdjustView()
	{
		if (mKeyboardAdjustWin!=null && mKeyboardAdjustWin.isShowing()) {
			mKeyboardAdjustWin.dismiss();
			if (mParams.getKeyboardMgr ().getCurrentKeyboard ().getMethodId () == 30) {
				addHWView (mParams.getKeyboardMgr ().getCurrentKeyboard ());
			}
		}
	}
	
	@Override
	public void hideLeftCand2Win()
	{
		if(mLeftCand2ScrollGridView != null)
		{
			mLeftCand2ScrollGridView.reset ();
		}
	}

	/**
	 * Like hideCandWin, but for the symbol views; after hiding it also re-runs updateCandidate
	 * with the last candidate control so the candidate strip is refreshed.
	 */
	@Override
	public void hideSymbolWin()
	{
		if(mSymbolLeftScrollGridView != null)
		{
			mSymbolLeftScrollGridView.reset ();
		}
		if(mSymbolScrollGridView != null)
		{
			mSymbolScrollGridView.reset ();
		}
		if (mSymbolWin != null && mSymbolWin.isShowing())
		{
			mSymbolWin.dismiss();
			System.gc();
			if(Build.VERSION.SDK_INT >= 14)
			{
                mParams.getAccessibilityProviderManager().keyboardTips(mParams);
            }
		}
	
		if (mCandidateView != null && mIsHardKeyboard)
		{
			mCandidateView.setHeight(0);
            mCandidateView.forceLayout();
            mCandidateView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mCandidateView.requestLayout();
		}
        if (mCandidateCtrl != null) {
            updateCandidate(mCandidateCtrl);
        }
	}

	public boolean ifNeedToUpdateCandLater()
	{
		return mbNeedToUpdateCandLater;
	}
	
	@Override
	public void inVisibleKeyEasterPopupWin() {
		if (mKeyEasterView != null && mKeyEasterView.getVisibility() == View.VISIBLE)
		{
			mKeyEasterView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Initialises the accessibility manager only when it has no keyboard provider yet, then hands
	 * each available provider to its view. It dereferences views created in initViews, so it must
	 * not run before them.
	 */
	@Override
	public void initAccessibility ()
    {
		mAccessibilityProviderManager = mParams.getAccessibilityProviderManager ();
		if(mAccessibilityProviderManager.getKeyboardAccessibilityProvider() == null)
		{
			mAccessibilityProviderManager.init (mViewContext);
		}
		if(mAccessibilityProviderManager.getKeyboardAccessibilityProvider() != null)
		{
			mKeyboardView.setAccessibilityProvider (mAccessibilityProviderManager.getKeyboardAccessibilityProvider ());
		}
		if(mAccessibilityProviderManager.getKeyboardAccessibilityProvider() != null)
		{
			mLeftCand2ScrollGridView.setAccessibilityProvider (mAccessibilityProviderManager.getKeyboardAccessibilityProvider ());
		}
		if(mAccessibilityProviderManager.getCandidateAccessibilityProvider() != null)
		{
			mCandidateView.setAccessibilityProvider (mAccessibilityProviderManager.getCandidateAccessibilityProvider ());
		}
		if(mAccessibilityProviderManager.getCandidateAccessibilityProvider() != null)
		{
			mCandidateScrollGridView.setAccessibilityProvider (mAccessibilityProviderManager.getCandidateAccessibilityProvider ());
		}
		if (mAccessibilityProviderManager.getViewAccessibilityProvider() != null)
		{
			mHalfHWView.setHover (mAccessibilityProviderManager.getViewAccessibilityProvider ());
		}
	}
	
	/**
	 * Builds the key picture popup on first use, sized to the keyboard view's visible display
	 * frame and not touchable, then places the picture over ctrlScreenRect by giving the view
	 * margins inside that full-frame layout.
	 */
	@Override
	public void initKeyEasterPopupWin(FloatRect ctrlScreenRect,
										PicInfo picInfo,
										IQSParam params) {
		Rect windowFrame = new Rect();
		mKeyboardView.getWindowVisibleDisplayFrame(windowFrame);
		// Everything in this block is created once per popup lifetime; hideKeyEasterPopupWin nulls
		// the popup so the block runs again.
		if(mKeyEasterWin == null)
		{
			mKeyEasterView = new KeyEasterView (mViewContext);
	    	mKeyEasterLayout = new LinearLayout(mViewContext);
	    	mKeyEasterLayout.measure(windowFrame.width (),
	    							windowFrame.height ());
	    							
	    	mKeyEasterLayout.addView(mKeyEasterView);

	    	mKeyEasterWin = new PopupWindow(mKeyEasterLayout);
			mKeyEasterWin.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mKeyEasterWin.setTouchable(false);
			mKeyEasterWin.setWidth(windowFrame.width ());
			mKeyEasterWin.setHeight(windowFrame.height ());
			
			// A Home key press closes the picture, the candidate window and the view together.
			mHomeWatcher = new HomeKeyWatcher(mViewContext);
			mHomeWatcher.setListener(
					new HomeKeyWatcher.HomeKeyListener() {					
						@Override
						public void onHomePressed() {
							hideKeyEasterPopupWin();
							hideCandWin();
							inVisibleKeyEasterPopupWin();
						}

						@Override
						public void onHomeLongPressed() {
							onHomePressed();
						}
					});
			mHomeWatcher.startWatch();
		}
		
		// The image is decoded only when the URL differs from the last one loaded.
		if(!localKeyEasterUrl.equals(picInfo.getPicUrl ()))
		{
			initKeyEasterResources(picInfo);
			localKeyEasterUrl = picInfo.getPicUrl ();
		}
		mKeyEasterView.setRect(ctrlScreenRect);
		LinearLayout.LayoutParams lpara = new LinearLayout.LayoutParams((int)ctrlScreenRect.width,
				(int)ctrlScreenRect.height);
		int leftval = mInputView.getPaddingLeft ();
		// topval is where the keyboard area starts inside the frame; e.g. a 1800-pixel frame, an
		// 800-pixel input view and a 100-pixel strip give 1800 - 800 + 100 = 1100. In one-hand
		// mode it is the input view's top padding plus the strip height instead.
		int topval = windowFrame.height () - mInputView.getHeight () + mCandidateView.getHeight ();
		if (OneHandManager.getIsOpen()) {
			topval = mInputView.getPaddingTop () + mCandidateView.getHeight ();
		}
		mKeyEasterView.setLeftValue (leftval);
		mKeyEasterView.setTopValue (topval);
		// The four margins pin the view to the control: left 0, control x 50 and width 100 in a
		// 1080-pixel frame give a left margin of 50 and a right margin of 1080 - 150 = 930; top
		// and bottom follow the same pattern with topval and the height.
		lpara.setMargins((int)(leftval + ctrlScreenRect.x), (int)(topval + ctrlScreenRect.y),
									(int)((windowFrame.width () - (leftval + ctrlScreenRect.x + ctrlScreenRect.width))),
									(int)((windowFrame.height () - (topval + ctrlScreenRect.y + ctrlScreenRect.height))));
		mKeyEasterView.setLayoutParams(lpara);
	}

	/**
	 * Creates every view, scroll view and popup and wires them into containers; the context must
	 * be the InputMethodService, because it is cast to one and its inflater builds the InputView.
	 * It returns true in every path.
	 */
	public boolean initViews(Context context) {
		mViewContext = context;
		mCandidateView = new Candidate1View(mViewContext);
		mCandidateParentLayout = new FrameLayout(mViewContext);
        mCandidateScrollGridView = new HorizontalScrollGridView(mViewContext);
        mCandidateScrollGridView.setHorizontalScrollBarEnabled(false);
        mCandidateScrollGridView.setHorizontalFadingEdgeEnabled(true);
        mCandidateScrollGridView.setFadingEdgeLength(20);

        mToolbarView = new ToolbarView(mViewContext, mParams);

		mCompView = new ComposingView(mViewContext);
		// Children are added in order, so the scroll grid is drawn over the toolbar, which is
		// drawn over the candidate view.
		mCandidateParentLayout.addView(mCandidateView);
        mCandidateParentLayout.addView(mToolbarView);
        mCandidateParentLayout.addView(mCandidateScrollGridView);
        // A popup left showing from an earlier initialisation is dismissed before its field is
        // replaced, so it does not stay on screen without a reference.
        if(mCompWin != null && mCompWin.isShowing()){
			mCompWin.dismiss();
		}
        mCompWin = new PopupWindow(mCompView);
		mPanelCtrlView = new QSPanelCtrlView(mViewContext);
		if(mPanelCtrlWin != null && mPanelCtrlWin.isShowing()){
			mPanelCtrlWin.dismiss();
		}
		mPanelCtrlWin = new PopupWindow(mPanelCtrlView);

		mFullHWView = new FullHWView (mViewContext);
        mHalfHWView = new HalfHWView (mViewContext);
		mService = (InputMethodService) context;
		mLeftCand2ScrollGridView = new ScrollGridView (mViewContext);
		mLeftCand2ScrollGridView.setVerticalScrollBarEnabled(false);
        mKeyboardViewContainer = new FrameLayout(mViewContext);
		mKeyboardView = new  KeyboardView(context);
        mKeyboardViewContainer.addView(mKeyboardView);
        mKeyboardViewContainer.setContentDescription( mViewContext.getString(R.string.keyBoardDescription));

		mSymbolView = new SymbolView(mViewContext);
		mSymbolParentLayout = new FrameLayout(mViewContext);
		LayoutInflater inflater = LayoutInflater.from(mViewContext);
		mSymbolLeftScrollGridView = new HorizontalScrollGridView(mViewContext);
		mSymbolLeftScrollGridView.setHorizontalScrollBarEnabled(false);
		mSymbolLeftScrollGridView.setHorizontalFadingEdgeEnabled(true);
        mSymbolLeftScrollGridView.setFadingEdgeLength(20);
		mSymbolScrollGridView = (ScrollGridView) inflater.inflate(R.layout.gridview_expand, null);

		mSymbolWin = new PopupWindow(mSymbolParentLayout);
		mSymbolWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mSymbolWin.setOnDismissListener(new OnDismissListener()
			{
				@Override
				public void onDismiss() 
				{
					mSymbolLeftScrollGridView.clearSelection();
					mSymbolScrollGridView.clearSelection();
				}}
			);
		mSymbolParentLayout.addView(mSymbolView);
		mSymbolParentLayout.addView(mSymbolScrollGridView);
		mSymbolParentLayout.addView(mSymbolLeftScrollGridView);
		mCand1View = new Candidate1View(mViewContext);
		mCand2View = new Candidate1View(mViewContext);
		mCand1ScrollGridView = (ScrollGridView) inflater.inflate(R.layout.gridview_expand, null);
		mCand2ScrollGridView = new HorizontalScrollGridView(mViewContext);
		mCand2ScrollGridView.setHorizontalScrollBarEnabled(false);
		mCandViewContainer = new FrameLayout(mViewContext);
		mCandWin = new PopupWindow(mCandViewContainer);
		mCandWin.setClippingEnabled(true);
		mCandWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mCandWin.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				mCand1ScrollGridView.clearSelection();
				mCand2ScrollGridView.clearSelection();
			}
		});
		mCandViewContainer.addView(mCand1View);
		mCandViewContainer.addView(mCand1ScrollGridView);
		mCandViewContainer.addView(mCand2View);
		mCandViewContainer.addView(mCand2ScrollGridView);
		// These layout params are shared per scroll view and reused by the update methods, which
		// only rewrite their margins before setLayoutParams.
		mCandidateLayoutParams = new LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		mLeftCand2LayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		mCand1LayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		mCand2LayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
		        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		mSymbolLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
		        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		mSymbolLeftLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		// The InputView receives the keyboard container and candidate strip built above, so they
		// must exist before this call.
		mInputView = (InputView) mService.getLayoutInflater().inflate(R.layout.input, null);
        mInputView.setKeyboardView(mKeyboardViewContainer);
		mInputView.setCandidateView(mCandidateParentLayout);
		mInputView.setParams(mParams);
		if(Build.VERSION.SDK_INT >= 14)
		{
			initAccessibility ();
		}
		return true;
	}

	@Override
	public boolean isCommonPanelShow()
	{
		return mPanelCtrlWin != null ? mPanelCtrlWin.isShowing() : false;
	}

	/**
	 * True only when the current keyboard has method id 34.
	 */
	@Override
	public boolean isFullHWWinAlive()
	{
		return mCurKeyboard != null && mCurKeyboard.getMethodId () == 34;
	}
	
	@Override
	public boolean isFullHWWinShow()
	{
		return mfullHWWin != null ? mfullHWWin.isShowing() : false;
	}
	
	@Override
	public boolean isKeyboardAdjustViewShown()
	{
		return (mKeyboardAdjustWin!= null && mKeyboardAdjustWin.isShowing());
	}

	@Override
	public boolean isLeftCand2WinShowing()
	{
		return true;
	}

	@Override
	public boolean isSymbolWinShow()
	{
		return mSymbolWin != null && mSymbolWin.isShowing();
	}
	
	/**
	 * Hides the toolbar state, the keyboard-size adjust window and the voice window when the input
	 * view finishes.
	 */
	@Override
	public void onFinishInputView() {
		mToolbarView.onFinishInputView();
		hideKeyboardAdjustView();
		VoiceLongManager.getInstance(mParams).hideWindow();
	}

	/**
	 * Sizes the keyboard container to the given keyboard, or to mCurKeyboard when null is passed,
	 * undoing sizes set by setKeyboardViewLayout.
	 */
	@Override
	public void recoverKeyboardViewLayout(IQSKeyboard qsKeyboard)
	{
		if(qsKeyboard != null)
		{
			mKeyboardViewContainer.setLayoutParams(new FrameLayout.LayoutParams((int)qsKeyboard.getKeyboardWidth(), (int)qsKeyboard.getKeyboardHeight()));
		}
		else
		{
			mKeyboardViewContainer.setLayoutParams(new FrameLayout.LayoutParams((int)mCurKeyboard.getKeyboardWidth(), (int)mCurKeyboard.getKeyboardHeight()));
		}
	}
	
	@Override
	public void removeHWView () {
		if (mHWWin != null && mHWWin.isShowing()) {
			mHalfHWView.resetView ();
			mHWWin.dismiss();
		}
	}
	
	@Override
	public void removeLeftKeyboardView() {
		if(mKeyboardViewContainer.indexOfChild(mLeftCand2ScrollGridView) != -1){ 
			mKeyboardViewContainer.removeView(mLeftCand2ScrollGridView);
		}
	}
	
	public void resetKbdViewKeyUpFlag()
	{
		mKeyboardView.resetKeyUpFlag();
	}
	
	/**
	 * Scrolls each flagged scroll view back to its origin; views not yet created are skipped.
	 */
	@Override
	public void resetScrollView(int type) {
		if ((type & SCROLL_VIEW_FLAG_FOLDED_CAND1) != 0) {
            if (mCandidateScrollGridView != null) {
                mCandidateScrollGridView.scrollTo(0, 0);
            }
		}
		if ((type & SCROLL_VIEW_FLAG_EXPAND_CAND1) != 0) {
			if (mCand1ScrollGridView != null) {
				mCand1ScrollGridView.scrollTo(0, 0);
			}
		}
		if ((type & SCROLL_VIEW_FLAG_EXPAND_CAND2) != 0) {
			if (mCand2ScrollGridView != null) {
				mCand2ScrollGridView.scrollTo(0, 0);
			}
		}
		if ((type & SCROLL_VIEW_FLAG_LEFT_CAND2) != 0) {
			if (mLeftCand2ScrollGridView != null) {
				mLeftCand2ScrollGridView.scrollTo(0, 0);
			}
		}
		if ((type & SCROLL_VIEW_FLAG_LEFT_SYMBOL) != 0) {
			if (mSymbolLeftScrollGridView != null) {
			}
		}
		if ((type & SCROLL_VIEW_FLAG_SYMBOL) != 0) {
			if (mSymbolScrollGridView != null) {
				mSymbolScrollGridView.scrollTo(0, 0);
			}
		}
	}
	
	public void resetToolbar()
	{
		keyboardkind = 0;
	}
	
	public void resetViewQSCanvas()
	{
	    if (mKeyboardView != null)
	        mKeyboardView.resetQSCanvas();
	    if (mCandidateScrollGridView != null)
	        mCandidateScrollGridView.resetCanvas();
	    if (mCandidateView != null)
	        mCandidateView.resetQSCanvas();
	    if (mCand1View != null)
	        mCand1View.resetQSCanvas();
	    if (mCand2View != null)
	        mCand2View.resetQSCanvas();
		if(mCand1ScrollGridView != null)
			mCand1ScrollGridView.resetCanvas();
	    if (mCand2ScrollGridView != null)
	        mCand2ScrollGridView.resetCanvas();
	    if (mLeftCand2ScrollGridView != null)
            mLeftCand2ScrollGridView.resetCanvas();
	    if (mSymbolView != null)
        	mSymbolView.resetQSCanvas();
		if (mSymbolLeftScrollGridView != null)
            mSymbolLeftScrollGridView.resetCanvas();
	    if (mSymbolScrollGridView != null)
	    	mSymbolScrollGridView.resetCanvas();
	    if (mPanelCtrlView != null)
            mPanelCtrlView.resetQSCanvas();
        if (mCompView != null)
            mCompView.resetQSCanvas();
	}
	
	public void resizeCand1Icon (float cellWidth, float cellHeight) {
	}
	
	/**
	 * Pages forward only in windows that are showing; paging the expanded first candidate grid
	 * also counts a page-button use through log for the current keyboard.
	 */
	@Override
	public void scrollToNextPage (int type) {
		if ((type & SCROLL_VIEW_FLAG_EXPAND_CAND1) != 0 && mCandWin != null && mCandWin.isShowing ()) {
			mCand1ScrollGridView.scrollToNextPage ();
			log(mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId(), mParams.getKeyboardMgr().getCurrentKeyboard().getCategory());
		}
		if ((type & SCROLL_VIEW_FLAG_EXPAND_CAND2) != 0 && mCandWin != null && mCandWin.isShowing ()) {
			mCand2ScrollGridView.scrollToNextPage ();
		}
		if ((type & SCROLL_VIEW_FLAG_SYMBOL) != 0 && mSymbolWin != null && mSymbolWin.isShowing ()) {
			mSymbolScrollGridView.scrollToNextPage ();
		}
	}

	@Override
	public void scrollToPrePage (int type) {
		if ((type & SCROLL_VIEW_FLAG_EXPAND_CAND1) != 0 && mCandWin != null && mCandWin.isShowing ()) {
			mCand1ScrollGridView.scrollToPrePage ();
			log(mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId(), mParams.getKeyboardMgr().getCurrentKeyboard().getCategory());
		}
		if ((type & SCROLL_VIEW_FLAG_EXPAND_CAND2) != 0 && mCandWin != null && mCandWin.isShowing ()) {
			mCand2ScrollGridView.scrollToPrePage ();
		}
		if ((type & SCROLL_VIEW_FLAG_SYMBOL) != 0 && mSymbolWin != null && mSymbolWin.isShowing ()) {
			mSymbolScrollGridView.scrollToPrePage ();
		}
	}
	
	/**
	 * Persists the flag through ConfigSetting and commits it immediately.
	 */
	@Override
	public void setFullHWWinAlive(boolean alive)
	{
		isFullHWWinAlive = alive;
		ConfigSetting.getInstance().setHwFullIsOpened (alive);
		ConfigSetting.getInstance ().commit (1);
	}

	/**
	 * Collapses the full handwriting window to 1 x 1 pixels rather than dismissing it; a width of
	 * 1 or less marks the collapsed state. When the window is already collapsed, any call,
	 * whatever isTrue holds, dismisses it and rebuilds it at full size through updateFullHWin.
	 */
	@Override
	public void setFullHWWinDismiss(boolean isTrue)
	{
		if (mfullHWWin != null && mfullHWWin.isShowing()) {
			if (isTrue  && mfullHWWin.getWidth () > 1) {
				mFullHWView.resetView ();
				mfullHWWin.update(1, 1);
			}
			else if (mfullHWWin.getWidth () <= 1) {					
				hideFullHWWin ();
				updateFullHWin ();
			}
		}
	}

	@Override
	public void setIsHardKeyboard(boolean b) {
		mIsHardKeyboard = b;
	}

	@Override
	public void setKeyboardViewLayout(int width, int height) {
		mKeyboardViewContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
	}

	public void setParams(IQSParam params)
	{
		mParams = params;
	}

	/**
	 * The flag is set and at once consumed by updateCompAndCandLocation, which repositions windows
	 * only while it is set.
	 */
	@Override
	public void setScreenChangedFlag(boolean flager) {
		mScreenChangedFlag = true;
		updateCompAndCandLocation(0, 0);	
	}

	/**
	 * Stores the scale in the configuration and commits it; the views themselves are not refreshed
	 * here.
	 */
	@Override
	public void setScrollViewFontScale(float scale)
	{
		ConfigSetting cfgSetting = ConfigSetting.getInstance();
		cfgSetting.setCandidateFontScale(scale);
		ConfigSetting.getInstance().commit(1);
	}
	
	/**
	 * See mbUpdateLaterFlag: while true, candidate and composing updates are postponed until
	 * updateCandArea runs.
	 */
	public void setUpdateLaterFlag(boolean flag) {
		mbUpdateLaterFlag = flag;
	}

	/**
	 * Creates the keyboard-size adjust view and its popup on first use, then sizes the view to
	 * cover the screen width and the area from below the status bar to the bottom of the keyboard,
	 * and shows it anchored at the keyboard view's bottom-left.
	 */
	public void showKeyboardAdjustView()
	{
		if(mKeyboardAdjustView == null)
		{
			mKeyboardAdjustView = new KeyboardAdjustView(mViewContext, mParams);
			mKeyboardAdjustViewContainer = new FrameLayout(mViewContext);
			mKeyboardAdjustViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
											FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			mKeyboardAdjustWin = new PopupWindow(mKeyboardAdjustViewContainer);
			mKeyboardAdjustViewContainer.addView(mKeyboardAdjustView);
			mKeyboardAdjustViewContainer.setLayoutParams(mKeyboardAdjustViewLayoutParams);
			mKeyboardAdjustWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            OnKeyListener onKeyListener = new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only a Back key release closes the window; every other key event is passed
                    // on by returning false.
                    if(event.getAction() == KeyEvent.ACTION_UP)
                    {
                        if(keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            hideKeyboardAdjustView();
                            return true;
                        }
                    }
                    return false;
                }
            };
            mKeyboardAdjustView.setOnKeyListener(onKeyListener);
		}

		ScreenAdaptation ScreenAda = ScreenAdaptation.getInstance ();
		float height;
		int statusbarHeight;
		
		ScreenAda.getScreenSize(mViewContext);
		
		// The standard keyboard height comes from the landscape or portrait constant according to
		// orientation; the status bar height is read the same way in both.
		if (mParams.getContext().getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			height = QSInputMgr.mLandKeyboardStandHeight;
			statusbarHeight = mParams.getPlatform ().getStatusBarHeight ();
		} else {
			height = QSInputMgr.mPortKeyboardStandHeight;
			statusbarHeight = mParams.getPlatform ().getStatusBarHeight ();
		}

		ConfigSetting cfgSetting = ConfigSetting.getInstance();
		cfgSetting.getSkinSize();
		int adjustviewY = mKeyboardView.getHeight() + mCandidateView.getHeight();
		int adjustviewHeight = adjustviewY;
		int kscreenwidth = mViewContext.getResources().getDisplayMetrics().widthPixels;
		int kscreenheight = mViewContext.getResources().getDisplayMetrics().heightPixels;
		
		int[] compPos = new int[2];
		mCandidateParentLayout.getLocationOnScreen (compPos);
		// The adjust area is keyboard plus strip height, extended by the strip's screen y minus
		// the status bar; e.g. 600 + 100 with the strip at y 1100 and a 60-pixel bar gives 700 +
		// 1040 = 1740.
		adjustviewHeight += compPos[1] - statusbarHeight;
		mKeyboardAdjustView.setSize(kscreenwidth, adjustviewHeight);
		mKeyboardAdjustView.setKeyboardHeight(adjustviewY);
		mKeyboardAdjustView.setKeyboardDefaultHeight((int)(height));
		// Nine scale steps from 1.2 down to 0.8 in steps of 0.05.
		float []s = {1.2f, 1.15f, 1.1f, 1.05f, 1.0f, 0.95f, 0.9f, 0.85f, 0.8f};
		mKeyboardAdjustView.setScaleTable(s);
		mKeyboardAdjustView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mKeyboardAdjustViewContainer.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mKeyboardAdjustWin.setWidth(mKeyboardAdjustViewContainer.getMeasuredWidth());
		mKeyboardAdjustWin.setHeight(mKeyboardAdjustViewContainer.getMeasuredHeight());
		// A window already showing is only resized to the newly measured size, not moved.
		if(!mKeyboardAdjustWin.isShowing())
		{
			mKeyboardAdjustWin.showAtLocation(mParams.getViewManager().getKeyboardView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		}
		else
		{
			mKeyboardAdjustWin.update(mKeyboardAdjustWin.getWidth(), mKeyboardAdjustWin.getHeight());
		}
	}
	
	/**
	 * Shows, updates or hides the expanded candidate window holding up to two candidate controls.
	 * Each shown control's grid moves into its scroll view at the grid's bounds; the window then
	 * shows at the strip's position plus the offsets, or at the one-hand location, and is
	 * dismissed when nothing is to be shown.
	 */
	@Override
	public void updateCand(QSCandCtrl cand1, boolean showCand1, QSCandCtrl cand2, boolean showCand2, int offsetX, int offsetY, boolean showLeftTriangle) 
	{
		// Built here only if initViews has not created the window; this copy's dismiss listener
		// scrolls the grids back rather than clearing selection.
		if (mCandWin == null)
		{
			mCand1View = new Candidate1View(mViewContext);
			mCand2View = new Candidate1View(mViewContext);
			LayoutInflater inflater = LayoutInflater.from(mViewContext);
			mCand1ScrollGridView = (ScrollGridView) inflater.inflate(R.layout.gridview_expand, null);
			mCand2ScrollGridView = new HorizontalScrollGridView(mViewContext);
			mCand2ScrollGridView.setHorizontalScrollBarEnabled(false);
			mCandViewContainer = new FrameLayout(mViewContext);
			mCandWin = new PopupWindow(mCandViewContainer);
			mCandWin.setClippingEnabled(true);
			mCandWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			mCandWin.setOnDismissListener(new OnDismissListener()
			{
				@Override
				public void onDismiss(){
					mCand1ScrollGridView.scrollTo(0, 0);
					mCand2ScrollGridView.scrollTo(0, 0);
				}
			});
			mCandViewContainer.addView(mCand1View);
			mCandViewContainer.addView(mCand1ScrollGridView);
			mCandViewContainer.addView(mCand2View);
			mCandViewContainer.addView(mCand2ScrollGridView);
		}

        if (Build.VERSION.SDK_INT >= 14) {
            if (mCand1View != null)
            {
                mCand1View.setAccessibilityProvider(mAccessibilityProviderManager.getCandAccessibilityProvider());
            }
            if (mCand1ScrollGridView != null)
            {
                mCand1ScrollGridView.setAccessibilityProvider(mAccessibilityProviderManager.getCandAccessibilityProvider());
            }
            if (mCand2ScrollGridView != null)
            {
                mCand2ScrollGridView.setAccessibilityProvider(mAccessibilityProviderManager.getCandAccessibilityProvider());
            }
        }

		// The first control is shown only when it is requested and non-null; otherwise its views
		// are gone and the accessibility provider forgets the scroll grid.
		if (showCand1 && cand1 != null)
		{
			mCand1View.setVisibility(View.VISIBLE);
			mCand1ScrollGridView.setVisibility(View.VISIBLE);
			QSCtrl topDecorateLineCtrl = cand1.findChildByName("multiCand_top_line");
			QSCtrl bottomDecorateLineCtrl = cand1.findChildByName("multiCand_bottom_line");
			QSCtrl leftDecorateLineCtrl = cand1.findChildByName("multiCand_left_line");
			QSCtrl rightDecorateLineCtrl = cand1.findChildByName("multiCand_right_line");
			mCand1View.setCand(cand1);
			if(mCand1ScrollGridView != null)
			{
				QSGridCtrl gridCtrl = cand1.getGridCtrl();
				if(gridCtrl!=null)
				{
					FloatRect gridRect = gridCtrl.getGridViewBounds();
					mCand1LayoutParams.leftMargin = (int)gridRect.x;
					mCand1LayoutParams.topMargin = (int)gridRect.y;
					mCand1ScrollGridView.setWidth ((int)gridRect.width);
					mCand1ScrollGridView.setHeight ((int)gridRect.height);
					
					mCand1ScrollGridView.setLayoutParams(mCand1LayoutParams);
					// The grid is removed from the candidate control's tree before the scroll view
					// takes it, so the two do not both hold it.
					cand1.deleteChildOrGrandchildCtrl(gridCtrl);
					gridCtrl.adjustGridScreenRect();
					mCand1ScrollGridView.setQSGridCtrl(gridCtrl);
					mCand1ScrollGridView.setQSCandCtrl(cand1);
					
					if(mAccessibilityProviderManager != null && mAccessibilityProviderManager.getCandAccessibilityProvider() != null )
                        mAccessibilityProviderManager.getCandAccessibilityProvider().addScrollGridView(cand1);
			
					gridCtrl.setDecorateLineCtr(leftDecorateLineCtrl, rightDecorateLineCtrl,
												topDecorateLineCtrl,
												bottomDecorateLineCtrl);
				}
				mCand1ScrollGridView.scrollTo(0, 0);
				mCand1ScrollGridView.invalidate();
			}
		}
		else
		{
			mCand1View.setVisibility(View.GONE);
			mCand1ScrollGridView.setVisibility(View.GONE);
			if(mAccessibilityProviderManager != null && mAccessibilityProviderManager.getCandAccessibilityProvider() != null)
			{
	            mAccessibilityProviderManager.getCandAccessibilityProvider().deleteScrollGridView();
            }
		}
		
		if (cand2 != null)
		{
			mCand2View.setCand(cand2);
		}
		
		// The second control gets its scroll grid only when it is requested; with showLeftTriangle
		// instead, the scroll grid is removed from the container and only the candidate view
		// shows.
		if (showCand2 && cand2 != null)
		{
			mCand2View.setVisibility(View.VISIBLE);
			mCand2ScrollGridView.setVisibility(View.VISIBLE);
			if(mCand2ScrollGridView != null)
			{
				QSGridCtrl gridCtrl = cand2.getGridCtrl();
				if(gridCtrl!=null)
				{
					FloatRect gridRect = gridCtrl.getGridViewBounds();
					mCand2LayoutParams.leftMargin = (int)gridRect.x;
					mCand2LayoutParams.topMargin = (int)gridRect.y;
					mCand2ScrollGridView.setWidth ((int)gridRect.width);
					mCand2ScrollGridView.setHeight ((int)gridRect.height);
					
					mCand2ScrollGridView.setLayoutParams(mCand2LayoutParams);
					cand2.deleteChildOrGrandchildCtrl(gridCtrl);
					gridCtrl.adjustGridScreenRect();
					mCand2ScrollGridView.setQSGridCtrl(gridCtrl);
                    if (mAccessibilityProviderManager != null && mAccessibilityProviderManager.getCandAccessibilityProvider() != null) {
                        mAccessibilityProviderManager.getCandAccessibilityProvider().addHorizontalView(cand2);
                    }
					// The container normally has four children; a count of three means the
					// left-triangle path removed the second scroll grid, so it is added back.
					if (mCandViewContainer.getChildCount() == 3) {
						mCandViewContainer.addView(mCand2ScrollGridView);
					}
				}
				mCand2ScrollGridView.scrollTo (0, 0);
			}
		}
		else if (showLeftTriangle) {
			mCandViewContainer.removeView(mCand2ScrollGridView);
			mCand2View.setVisibility (View.VISIBLE);
			mCand2ScrollGridView.setVisibility (View.VISIBLE);
		}
		else
		{
			mCand2View.setVisibility(View.GONE);
			mCand2ScrollGridView.setVisibility(View.GONE);
			if (mAccessibilityProviderManager != null 
					&& mAccessibilityProviderManager.getCandAccessibilityProvider() != null) {
				mAccessibilityProviderManager.getCandAccessibilityProvider().deleteHorizontalView();
			}
		}
		// With nothing to show the window is hidden, so updateCand1 with showCand1 false closes
		// it.
		if (!showCand1 && !showCand2 && !showLeftTriangle) {
			hideCandWin();
		}
		else
		{
			// With a hardware keyboard the strip is stretched to the popup's current height so the
			// popup has space reserved beneath it.
			if (mIsHardKeyboard)
			{
				mCandidateView.setHeight(mCandWin.getHeight());
				mCandidateView.forceLayout();
				mCandidateView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mCandidateView.requestLayout();
			}
			mParams.getAbnormityManager().hideWin();
			mCandViewContainer.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mCandWin.setWidth(mCandViewContainer.getMeasuredWidth());
		
			// In one-hand mode, except for method id 34, the window is placed at the one-hand
			// keyboard location and its height is the one-hand on-screen height rather than the
			// measured one.
			if (OneHandManager.getIsOpen()&& mCurKeyboard.getMethodId () != 34) {
				mCandWin.setHeight (mCandViewContainer.getMeasuredHeight());
				if(!mCandWin.isShowing())
				{
					mCandWin.setHeight ((int)mParams.getOneHandManager ().getKvOnScreenHeight ());
					mCandWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, mParams.getOneHandManager ().getKBLocation().x,
							mParams.getOneHandManager ().getKBLocation ().y);
					if(Build.VERSION.SDK_INT >= 14)
					{
						mParams.getAccessibilityProviderManager ().speak(mViewContext.getString(R.string.candidate));
					}
				} else {
					mCandWin.update(mCandWin.getWidth (), (int)mParams.getOneHandManager ().getKvOnScreenHeight ());
				}
			} else {
				if (mCurKeyboard != null && mCurKeyboard.getMethodId () == 34) {
					 mCandWin.setHeight (mCandViewContainer.getMeasuredHeight());
					int[] candPos = new int [2];
					mCandidateView.getLocationInWindow (candPos);
					if(!mCandWin.isShowing())
					{
						// For method id 34 the keyboard container is first sized to the popup's
						// width and its height minus the strip's, e.g. 1080 x 800 with a 100-pixel
						// strip gives 1080 x 700.
						setKeyboardViewLayout (mCandWin.getWidth (), mCandWin.getHeight () - mCandidateView.getHeight ());
						mCandWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, candPos[0] + offsetX, candPos[1] + offsetY);
						if(Build.VERSION.SDK_INT >= 14)
						{
							mParams.getAccessibilityProviderManager ().speak(mViewContext.getString(R.string.candidate));
						}
					} else {
						mCandWin.update(mCandWin.getWidth (), mCandWin.getHeight ());
					}
				} else {
					mCandWin.setHeight (mCandViewContainer.getMeasuredHeight());
					int[] candPos = new int [2];
					mCandidateView.getLocationInWindow (candPos);
					if(!mCandWin.isShowing())
					{
						mCandWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, candPos[0] + offsetX, candPos[1] + offsetY);
						if(Build.VERSION.SDK_INT >= 14)
						{
							mParams.getAccessibilityProviderManager ().speak(mViewContext.getString(R.string.candidate));
						}
					} else {
						mCandWin.update(mCandWin.getWidth(), mCandWin.getHeight());
					}
				}
			}
		}
	}
	
	/**
	 * Passes showCand1 for both show flags with no second control, so the second slot is hidden
	 * and the window closes when showCand1 is false.
	 */
	@Override
	public void updateCand1(QSCandCtrl cand1, boolean showCand1, int offsetX, int offsetY) 
	{
		updateCand( cand1, 
					showCand1, 
					null, 
					showCand1, 
					offsetX, 
					offsetY, false);
	}
	
	/**
	 * Passes no first control and showLeftTriangle true, so the window always shows with only the
	 * second candidate view and without its scroll grid.
	 */
	@Override
	public void updateCand2(QSCandCtrl cand2, boolean showCand2, int offsetX, int offsetY) 
	{
		updateCand( null, 
					showCand2, 
					cand2, 
					false, 
					offsetX, 
					offsetY, true);
	}
	
	/**
	 * Applies the work postponed while mbUpdateLaterFlag was set: it picks toolbar or scroll grid
	 * for the candidate strip, then shows, refreshes or dismisses the composing window if that too
	 * was postponed.
	 */
	public void updateCandArea()
	{
		if(mbNeedToUpdateCandLater)
		{
			// With no grid attached the toolbar takes the strip and the click data is reset;
			// otherwise the scroll grid replaces the toolbar.
			if (mCandidateScrollGridView.getQSGridCtrl() == null) {
				mToolbarView.setVisibility(View.VISIBLE);
				mCandidateScrollGridView.setVisibility(View.GONE);
				DataLogger.getInstance().resetClickData();
			} else {
				mToolbarView.setVisibility(View.GONE);
				mCandidateScrollGridView.setVisibility(View.VISIBLE);
				mCandidateScrollGridView.setLayoutParams(mCandidateLayoutParams);
			}
			mCandidateView.setVisibility(View.VISIBLE);
			mCandidateParentLayout.invalidate();
			mbNeedToUpdateCandLater = false;
			//刷新后确认合成区域是否需要更新
			if(!getKbdViewKeyUpFlag())
			{
				// A pending composing update is dropped while the keyboard view's key-up flag is
				// false.
				mbNeedToUpdateCompLater = false;
			}
			else
			{
				if(mbNeedToUpdateCompLater)
				{
				    if(!mCompWin.isShowing())
				    {
						int[] compPos = new int[2];
						mCandidateView.getLocationInWindow (compPos);
						mCompWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, compPos[0], compPos[1] - mCompWin.getHeight ());
				    }
					else
					{
						mCompView.updateCompose();
						mCompView.invalidate();
						updateCompLocation();
					}
					// A composing context with empty text dismisses the window right after it was
					// shown or updated.
					if(mCompView.getComposeContext() != null && 
					   mCompView.getComposeContext().getComposeText().length() == 0)
					{
						mCompWin.dismiss();
					}
					mbNeedToUpdateCompLater = false;
				}
			}
		}
	}
	
	/**
	 * Lays out the candidate strip for candCtrl. With candidates, the grid moves into the folded
	 * scroll view sized from its bounds and scrolled to its saved position; without candidates the
	 * toolbar takes the strip unless a hardware keyboard is exposed. While the update-later flag
	 * is set, visibility and layout changes are skipped and the work is marked pending for
	 * updateCandArea.
	 */
	@Override
	public void updateCandidate (QSCandCtrl candCtrl) {
		mCandidateCtrl = candCtrl;
		String candMargins = candCtrl.getMargins ();
		float realWidth = 0;
		float realHeight = 0;
		int paddingRight = 0;
		// The margins string is a comma-separated list of at least four integers parsed with
		// Integer.decode, so hex such as 0x10 is accepted; fewer fields throw. The third field,
		// paddingRight, narrows the scroll grid and toolbar below.
		if ( candMargins != null)
		{
			String[] items = candMargins.split(",");
			int paddingLeft = Integer.decode(items[0]);
			int paddingTop = Integer.decode(items[1]); 
			paddingRight = Integer.decode(items[2]);
			int paddingBottom = Integer.decode(items[3]);
		}
		realWidth = mParams.getPlatform().getRealScreenWidth();
		realHeight = mParams.getPlatform().getRealScreenHeight();
		float screenWidth;
		if (realWidth < realHeight)
		{
			screenWidth = realWidth;
		}
		else
		{
			screenWidth = realHeight;
		}
		// The shorter real screen side is used, so the ratio does not change with orientation.
		float ratio = QSInputMgr.mStandWidth / screenWidth;
		if(mCandidateView != null)
		{
			if (candCtrl.getCurCandItemCount() > 0
					&& mParams != null && mParams.getPlatform() != null)
			{
				// Multi-page candidates have their grid taken out of the first child panel, or
				// from the control itself when that fails; single-page candidates only get it
				// re-added on API 7 and below.
				if (!candCtrl.isCandSinglePage())
				{
					if (!candCtrl.deletePanelChildCtrl(candCtrl.getChildByIndex(0), candCtrl.getGridCtrl()))
					{
						candCtrl.deleteChildCtrl(candCtrl.getGridCtrl());
					}
				}
				else
				{
					if(Build.VERSION.SDK_INT<=7)
					{
						if(!candCtrl.addPanelChildCtrl(candCtrl.getChildByIndex(0), candCtrl.getGridCtrl()))
						{
							candCtrl.addChildCtrl(candCtrl.getGridCtrl());
						}
					}					
				}
				if(!mbUpdateLaterFlag)
				{
					mToolbarView.setVisibility(View.GONE);
					mCandidateView.setVisibility(View.VISIBLE);
					mCandidateScrollGridView.setVisibility(View.VISIBLE);
					mParams.getPlatform().setCandidatesViewShown(true);
				}
				QSGridCtrl gridCtrl = candCtrl.getGridCtrl();
				if (gridCtrl != null)
				{
                    if (mAccessibilityProviderManager != null && mAccessibilityProviderManager.getCandidateAccessibilityProvider() != null) {
                        if (mAccessibilityProviderManager.getCandidateAccessibilityProvider() != null) {
                            mAccessibilityProviderManager.getCandidateAccessibilityProvider().addScrollGridView(candCtrl);
                        }
                    }
					FloatRect gridRect = gridCtrl.getGridViewBounds();
					mCandidateLayoutParams.leftMargin = (int)gridRect.x;
					mCandidateLayoutParams.topMargin = (int)gridRect.y;
					mCandidateLayoutParams.rightMargin = (int) gridCtrl.getPaddingRight ();
					mCandidateLayoutParams.bottomMargin = (int) gridCtrl.getPaddingBottom ();
					// The width drops the scaled right padding: with a ratio of 1, paddingRight 10
					// and an absolute X factor of 1.5, a 1000-pixel grid becomes 985 pixels wide.
					mCandidateScrollGridView.setWidth ((int)(gridRect.width - paddingRight *ratio*QSInputMgr.mAbsFactorX));
					mCandidateScrollGridView.setHeight ((int)gridRect.height);
					if(!mbUpdateLaterFlag)
					{
			            mCandidateScrollGridView.setLayoutParams(mCandidateLayoutParams);
					}
					candCtrl.deleteChildOrGrandchildCtrl(gridCtrl);
					gridCtrl.adjustGridScreenRect();
					mCandidateScrollGridView.setQSGridCtrl(gridCtrl);
					// A saved scroll position greater than 0 is restored; otherwise the folded
					// view goes back to its origin.
					if(gridCtrl.getScrollLocation() > 0)
					{
	                    mCandidateScrollGridView.scrollTo(gridCtrl.getScrollLocation (), 0);
					}
					else
					{
						resetScrollView(SCROLL_VIEW_FLAG_FOLDED_CAND1);
					}
				}
				if(!mbUpdateLaterFlag)
				{
					mCandidateParentLayout.invalidate();
				}

				if(mbUpdateLaterFlag)
				{
					mbNeedToUpdateCandLater = true;
				}
			}
			else
			{
				mCandidateScrollGridView.setQSGridCtrl(null);
				mCandidateScrollGridView.setVisibility(View.GONE);
				if (mAccessibilityProviderManager != null && 
						mAccessibilityProviderManager.getCandidateAccessibilityProvider() != null) {
		            mAccessibilityProviderManager.getCandidateAccessibilityProvider().deleteScrollGridView();
		        }
				mCandidateScrollGridView.setVisibility(View.INVISIBLE);
				// HARDKEYBOARDHIDDEN_NO means a hardware keyboard is exposed, in which case the
				// toolbar stays hidden.
				if (mParams.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
                {
					mToolbarView.setVisibility(View.GONE);
				}
				else
				{
						mToolbarView.updateToolbar(false);
						mToolbarView.setVisibility(View.VISIBLE);
				}
				QSGridCtrl gridCtrl = candCtrl.getGridCtrl();
				if(gridCtrl != null)
				{
					FloatRect toolbarSize = gridCtrl.getGridViewBounds();
					mToolbarView.setLayoutParams(new FrameLayout.LayoutParams((int)(toolbarSize.width - paddingRight *ratio*QSInputMgr.mAbsFactorX), (int)toolbarSize.height));
				}
				mCandidateView.setVisibility(View.VISIBLE);
				if(mToolbarView != null)
				{
					if(this.mService.getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						// In portrait the toolbar gets the candidate height rescaled from the Y
						// factor to the smaller factor; e.g. 90 / 1.5 * 1.2 = 72 alongside the raw
						// 90.
						float adjustVal = candCtrl.getCandHeight () / QSInputMgr.mAbsFactorY * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
						mToolbarView.setData((int)adjustVal, (int)candCtrl.getCandHeight());
					}
					else
					{
						mToolbarView.setData((int)candCtrl.getCandHeight());
					}
				}
				this.mCandidateView.setCand(candCtrl);
				// Without an exposed hardware keyboard the strip spans the parent's width at the
				// candidate height; with one it wraps its content.
				if (mParams.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO)
				{
					mCandidateParentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)candCtrl.getCandHeight()));
				}
				else
				{
					mCandidateParentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				}
				mCandidateParentLayout.invalidate();

			}
		}
	}

	/**
	 * Positions the cloud candidate popup and moves the composing window to fit it; it returns
	 * early unless the strip is shown and attached, and acts only while the composing window is
	 * showing.
	 */
	@Override
	public void updateCloudCandidate()
	{
		if(!mCandidateView.isShown())
		{
			return;
		}
		if(mCandidateView.getWindowToken() == null)
		{
			return;
		}
		int[] compPos = new int[2];
		mCandidateView.getLocationInWindow (compPos);
		if(mCompWin != null && mCompWin.isShowing()){
			{
				IQSEngineMgr engineMgr = mParams.getEngineMgr();
				if (engineMgr != null) {
					IQSEngine engine = engineMgr.getCurrentEngine();
					if (engine != null) {
						IMContext ctx = engine.getIMContext();
						if (ctx != null) {
							IMInfoContext infoContext = ctx.GetInfoContext();
							if (infoContext != null) {
								long flag = infoContext.mFlag;
								// Continues only for method ids 2 and 31 with bit value 4 clear in
								// the info flag; any other keyboard, or that bit set, returns at
								// once.
								if ((mCurKeyboard.getMethodId () != 2 &&
										mCurKeyboard.getMethodId() != 31) ||
									(flag & 4L) != 0) {
									return;	
								}
							}
						}
					}
				}
			}
			CloudCandManager cloudCandMgr = mParams.getCloudCandMgr ();
			// Nothing is repositioned unless the cloud manager accepts the network type and the
			// network is available.
			if(cloudCandMgr != null && cloudCandMgr.checkNetworkTypeAvaliable () && DictConfigClient.isNetworkAvailable(mViewContext)) {
				if (!cloudCandMgr.isPhraseMode ())
				{
					if (!cloudCandMgr.isExtend ())
					{
						mCompWin.update(compPos[0], compPos[1] - mCompWin.getHeight(), mCompWin.getWidth(), mCompWin.getHeight());
					}
				}
				else {
					cloudCandMgr.setDefaultScreenWidth (mCandidateView.getMeasuredWidth ());
					cloudCandMgr.updateStyle ();
					CloudCandLayout cloudLayout = cloudCandMgr.getCloudCandLayout();
					if(cloudLayout != null)
					{
						if(mCloudCandWin == null)
						{
							mCloudCandWin = new PopupWindow(cloudLayout);
						}
						Rect rt = new Rect ();
						mCandidateView.getWindowVisibleDisplayFrame (rt);
						mCloudCandWin.setWidth(cloudCandMgr.getPopWidth());
						mCloudCandWin.setHeight(cloudCandMgr.getPopHeight());
						if(!mCloudCandWin.isShowing())
						{
							// Anchored at the top-right, x is the gap between the strip's right
							// edge and the frame's; e.g. a 1080-wide frame with a strip at x 0 of
							// width 1080 gives 0, and y puts the popup's bottom on the strip's
							// top.
							mCloudCandWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.RIGHT, rt.width () - compPos[0] - mCandidateView.getWidth (), compPos[1] - cloudCandMgr.getPopHeight ());
						}
						else
						{
							cloudLayout.requestLayout();
							cloudLayout.invalidate();
						}
                        // The composing window is lifted above the cloud popup only in extended
                        // mode with the layout visible and checkTempMode true; e.g. strip at 1200,
                        // popup 80 and window 60 give y 1060, otherwise 1140.
                        if (checkTempMode() && cloudCandMgr.isExtend() && cloudLayout.getVisibility() == View.VISIBLE) {
                            mCompWin.update(compPos[0], compPos[1] - cloudCandMgr.getPopHeight() - mCompWin.getHeight(), mCompWin.getWidth(), mCompWin.getHeight());
                        } else {
                            mCompWin.update(compPos[0], compPos[1] - mCompWin.getHeight(), mCompWin.getWidth(), mCompWin.getHeight());
                        }
					}
				}
			}
		}
	}

	/**
	 * Refreshes the common panel and sizes its window to the keyboard's width and the keyboard
	 * plus strip height, showing it just below the strip's top edge plus the strip height; an
	 * already showing window is only refreshed, not moved.
	 */
	@Override
	public void updateCommonPanel(QSPanelCtrl panelCtrl)
	{
	    if (mPanelCtrlView != null)
	    {
	    	mPanelCtrlView.updatePanel(panelCtrl, mPanelCtrlWin);
			mPanelCtrlView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPanelCtrlWin.setWidth(mKeyboardView.getWidth());
			mPanelCtrlWin.setHeight(mKeyboardView.getHeight() +
									mCandidateView.getHeight());
			int[] compPos = new int[2];
			mCandidateView.getLocationInWindow (compPos);
			if (mPanelCtrlWin != null && ! mPanelCtrlWin.isShowing() && mCandidateView.getWindowToken() != null)
			{
				mPanelCtrlWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT,compPos[0], compPos[1] + mCandidateView.getHeight());
			}
	    }
	}

	/**
	 * Shows, refreshes or hides the composing window for qsCompose; null or empty text hides it,
	 * together with the cloud popup. Nothing happens while the strip is not shown or has no window
	 * token.
	 */
	@Override
	public void updateComp(IQSCompose qsCompose)  {
		if (!mCandidateView.isShown())
		{
			return;
		}
		if (mCandidateView.getWindowToken() == null)
		{
			return;
		}
		if(mCompView != null)
		{
			if(qsCompose.getComposeText() == null ||
			   qsCompose.getComposeText().length() == 0)
			{
				hideCompWin();
			}
			else
			{
				if (mCompWin != null)
				{
					if(!mCompWin.isShowing())
					{
						mCompView.setContext(qsCompose);
						mCompView.updateCompose();
						mCompView.setWidth(mCandidateView.getWidth ());
						mCompView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						mCompWin.setWidth(mCompView.getMeasuredWidth());
						mCompWin.setHeight(mCompView.getMeasuredHeight());
						if(OneHandManager.getIsOpen()) {
							QSPoint oneHandPoint = mParams.getOneHandManager().getKBLocation();
							mParams.getOneHandManager ().updateCompHeight();
							if (mCompView.getCompCtrlHeight() > oneHandPoint.y) {
								ConfigSetting.getInstance().setOneHandY(mCompView.getCompCtrlHeight());
								mParams.getOneHandManager().init();
							}
						}
						int[] compPos = new int[2];
						mCandidateView.getLocationInWindow (compPos);
						if(!mbUpdateLaterFlag)
						{
						    mCompWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, compPos[0], compPos[1] - mCompWin.getHeight ());
						}
						else
						{
							mbNeedToUpdateCompLater = true;
						}
					}
					else
					{
						// While updates are deferred and the expanded candidate window is hidden,
						// the refresh is postponed; if that window is showing, the composing
						// window is refreshed at once.
						if(mbUpdateLaterFlag)
						{
							if(!mCandWin.isShowing())
							{
								mbNeedToUpdateCompLater = true;
							}
							else
							{
								mCompView.updateCompose();
								mCompView.requestLayout();
								mCompView.invalidate();
								updateCompLocation();
							}
						}
						else
						{
							mCompView.updateCompose();
							mCompView.requestLayout();
							mCompView.invalidate();
							updateCompLocation();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only after setScreenChangedFlag and clears the flag first, so each screen change is
	 * handled once: it moves the composing window back above the strip, re-initialises one-hand
	 * state and rebuilds the full handwriting window for the new size.
	 */
	@Override
	public void updateCompAndCandLocation (int x, int y) {
		if (mScreenChangedFlag) {
			mScreenChangedFlag = false;
			mParams.getNotify ().msgProc (6004, null, null);
			if (mCompWin != null && mCompWin.isShowing()) {
				int[] compPos = new int [2];
				mCandidateView.getLocationInWindow (compPos);
				mCompWin.update(compPos[0], compPos[1] - mCompWin.getHeight (), mCompWin.getWidth (), mCompWin.getHeight ());
			}
			if (OneHandManager.isOpen) {
				mParams.getOneHandManager ().setInitVar ();
			}
			// A hidden but existing full window is shown again; a showing one is dismissed and
			// rebuilt so it takes the new frame size.
			if (isFullHWWinAlive () && mfullHWWin != null && !mfullHWWin.isShowing()) {
				updateFullHWin ();
			} else if (isFullHWWinAlive() && mfullHWWin != null && mfullHWWin.isShowing()) {
				hideFullHWWin ();
				updateFullHWin ();
			}
			mParams.getAbnormityManager().openOrUpdateWin();
		}
	}

	/**
	 * Shows or resizes the full-screen handwriting window over the keyboard view's visible frame.
	 * It runs only for method id 34 while the input view is shown and neither the symbol nor the
	 * expanded candidate window is up, and it stands aside for a showing one-hand window, a
	 * floating tips window in one-hand mode, or enabled accessibility.
	 */
	@Override
	public void updateFullHWin () {
		if ((mCurKeyboard != null && mCurKeyboard.getMethodId () == 34) && 
                mParams.getPlatform ().isInputViewShown()
                && !isSymbolWinShow() && (mCandWin == null || !mCandWin.isShowing ())) {
			if (OneHandManager.isOpen && 
					mParams.getOneHandManager ().isWindowShow ()) {
				return ;
			}
            if(OneHandManager.isOpen &&
                    TipsManager.getInstance(null).isWindowFloatingShow())
            {
                return;
            }
			if (Build.VERSION.SDK_INT >= 14 && 
					mParams.getAccessibilityProviderManager ().isAccessibilityManagerEnable ()) {
			    return;
			} else if (mFullHWView != null) {
				mFullHWView.setHWKeyboard (mCurKeyboard);
				Rect rect = new Rect ();
				mParams.getViewManager ().getKeyboardView ().getWindowVisibleDisplayFrame (rect);
				mFullHWView.setHwPanelRect (new Rect (0, 0, rect.width (), rect.height ()));
				if (mCandidateCtrl != null) {
					mFullHWView.setViewXY (mCandidateCtrl);
				}
				if (mfullHWWin == null) {
					mfullHWWin = new PopupWindow (mViewContext);
					mfullHWWin.setWidth(rect.width ());
					mfullHWWin.setHeight(rect.height ());
					mfullHWWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					mfullHWWin.setOutsideTouchable(true);
					mfullHWWin.setFocusable(false);
					mfullHWWin.setClippingEnabled (false);
					mfullHWWin.setOnDismissListener (new OnDismissListener () {
						@Override
						public void onDismiss() {
							if (mFullHWView != null) {
								mFullHWView.endRecord ();
							}
						}
						
					});
					// An outside touch while phrases are being learned ends learning, hides the
					// composing and cloud windows and consumes the touch; other touches pass
					// through.
					mfullHWWin.setTouchInterceptor (new OnTouchListener () {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction () == MotionEvent.ACTION_OUTSIDE) {
								if (mParams.getEngineMgr().isLearningPhrases()) {
									mParams.getEngineMgr().setLearningPhrases(false);
									mParams.getViewManager().hideCompWin();
									mParams.getViewManager().hideCloudWin();
									return true;
								}
							}
							return false;
						}
					});
					mfullHWWin.setContentView(mFullHWView);
				} else {
					mfullHWWin.setWidth(rect.width ());
					mfullHWWin.setHeight(rect.height ());
					mfullHWWin.setContentView(mFullHWView);
				}
				if (mKeyboardView.getWindowToken() != null) {	
					int[] canPos = new int [2];
					mParams.getViewManager ().getCandidateView ().getLocationOnScreen (canPos);
					if (mfullHWWin != null && !mfullHWWin.isShowing()) {
						if (OneHandManager.getIsOpen()) {
							mfullHWWin.showAtLocation(mParams.getViewManager ().getCandidateView (), Gravity.TOP | Gravity.LEFT, 0, 0);
						} else {
							boolean ret = mViewContext.getResources().getConfiguration().orientation ==
			 				Configuration.ORIENTATION_LANDSCAPE;
							if (ret) {
								mfullHWWin.showAtLocation(mParams.getViewManager ().getKeyboardView (), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
							} else {			
								// In portrait the window's top sits relative to the candidate
								// strip at (1 + scale) x candidate height minus the frame height;
								// e.g. scale 0.5, height 100 and a 1800-pixel frame give 150 -
								// 1800 = -1650.
								mfullHWWin.showAtLocation(mParams.getViewManager ().getCandidateView (), Gravity.TOP | Gravity.LEFT, 0, (int)((1.0f + QSInputMgr.mFULLHWHScale) * mCandidateCtrl.getCandHeight () - rect.height ()));
							}
						}
					} else {
						// A showing window is only resized to the current frame, not repositioned.
						mfullHWWin.update(rect.width (), rect.height ());
					}
					setHWBtnShow ();
				}
				else 
					showHWWindowWithTimer(0, 0);
			}
		}
	}
	
	/**
	 * Uses the balloon hint held by mParams when there is one, otherwise a new instance, hides any
	 * balloon already shown, and then shows one for imageCtrl's screen rectangle, its canvas view
	 * and the touch point.
	 */
	@Override
	public void updateKSBalloonHintWin(int touchedX, int touchedY, QSCtrl imageCtrl)
	{
		if(mParams.getKSBalloonHint() == null)
		{
			mKSBalloonHint = new KSBalloonHint();
		}
		else
		{
			mKSBalloonHint = mParams.getKSBalloonHint();
		}
		if(mKSBalloonHint != null)
		{
			if(mKSBalloonHint.isShowBalloonWin())
			{
				mKSBalloonHint.hideKSBalloonHintWin();
			}
		}
		if(mKSBalloonHint != null)
		{
			mKSBalloonHint.init(mViewContext, mParams);
			mKSBalloonHint.prepareData(imageCtrl.getScreenRect(), 
									   imageCtrl.getCanvas().getView(), 
									   touchedX, 
									   touchedY);
			mKSBalloonHint.updateKSBalloonHintWin();
		}
	}
	
	/**
	 * Shows the picture popup that initKeyEasterPopupWin prepared and makes its view visible; with
	 * no popup prepared it does nothing.
	 */
	@Override
	public void updateKeyEasterPopupWin()
	{
		Rect windowFrame = new Rect();
		mKeyboardView.getWindowVisibleDisplayFrame(windowFrame);
		if (mKeyEasterWin != null) {
			if (!mKeyEasterWin.isShowing()) {
					// The y offset is the input view height minus the frame height, e.g. 800 -
					// 1800 = -1000, built from the same two heights as topval in
					// initKeyEasterPopupWin.
					mKeyEasterWin.showAtLocation(mInputView, Gravity.TOP | Gravity.LEFT, 0, 
							- windowFrame.height () + mInputView.getHeight ());
			} else {
				mKeyEasterLayout.requestLayout();
			}
			if (mKeyEasterView != null) {
				mKeyEasterView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * mCurKeyboard is updated only when the keyboard view exists, but the container is always
	 * resized, so keyboard must be non-null.
	 */
	@Override
	public void updateKeyboard(IQSKeyboard keyboard) {
		if(mKeyboardView != null) {
			mKeyboardView.setKeyboard(keyboard);
		    mCurKeyboard = keyboard;
		}
		mKeyboardViewContainer.setLayoutParams(new FrameLayout.LayoutParams((int)keyboard.getKeyboardWidth(), (int)keyboard.getKeyboardHeight()));
	}
	
	public void updateKeyboardAdjustView()
	{
	}
	
	/**
	 * Moves the left candidate control's grid into its scroll view at the grid's bounds, removing
	 * it from the control's tree first; a null control or a control without a grid leaves
	 * everything as it was.
	 */
	@Override
	public void updateLeftCand2(QSCandCtrl leftCand2Ctrl, int offsetX, int offsetY)
	{
		if(leftCand2Ctrl != null)
		{
			QSCtrl decorateTopLineCtrl = leftCand2Ctrl.findChildByName("singleCand2_top_line");
			QSCtrl decorateBottomLineCtrl = leftCand2Ctrl.findChildByName("singleCand2_bottom_line");
			QSGridCtrl gridCtrl = leftCand2Ctrl.getGridCtrl();
			if(gridCtrl != null)
			{
				FloatRect gridRect = gridCtrl.getGridViewBounds();
				mLeftCand2LayoutParams.leftMargin = (int)gridRect.x;
				mLeftCand2LayoutParams.topMargin = (int)gridRect.y;
				mLeftCand2ScrollGridView.setWidth ((int)gridRect.width);
				mLeftCand2ScrollGridView.setHeight ((int)gridRect.height);
				mLeftCand2ScrollGridView.setLayoutParams(mLeftCand2LayoutParams);
				leftCand2Ctrl.deleteChildOrGrandchildCtrl(gridCtrl);
				gridCtrl.adjustGridScreenRect();
				mLeftCand2ScrollGridView.setQSGridCtrl(gridCtrl);
				if (mAccessibilityProviderManager != null && mAccessibilityProviderManager.getKeyboardAccessibilityProvider() != null)
	                mAccessibilityProviderManager.getKeyboardAccessibilityProvider ().setCand (leftCand2Ctrl);
				gridCtrl.setDecorateLineCtr(null, null, 
											decorateTopLineCtrl, 
											decorateBottomLineCtrl);
				mLeftCand2ScrollGridView.invalidate();
			}
		}
	}
	
	/**
	 * Copies stroke width, stroke colour, screen type and waiting time from the configuration into
	 * both handwriting views.
	 */
	public void updateSetting () {
		ConfigSetting setting = ConfigSetting.getInstance ();
		mHalfHWView.setStrokeWidth (setting.getStrokeWidth ());
		mHalfHWView.setStrokeColor (setting.getStrokeColor ());
		mHalfHWView.setScreenType (setting.getHwScreenType ());
		mHalfHWView.setWaitTime (setting.getWaitingTime ());
		mFullHWView.setStrokeWidth (setting.getStrokeWidth ());
		mFullHWView.setStrokeColor (setting.getStrokeColor ());
		mFullHWView.setScreenType (setting.getHwScreenType ());
		mFullHWView.setWaitTime (setting.getWaitingTime ());
	}
	
	/**
	 * Shows the symbol window for keyboard's symbol panel: its grid moves into the symbol scroll
	 * view, its toolbar grid into the left scroll view scrolled to the selected tab, and the
	 * window opens below the candidate strip when it is hidden and the strip is attached.
	 */
	@Override
	public void updateSymbol(IQSKeyboard keyboard, String commitStr)
	{
		if (mSymbolWin == null)
		{
			mSymbolView = new SymbolView(mViewContext);
			mSymbolParentLayout = new FrameLayout(mViewContext);
			LayoutInflater inflater = LayoutInflater.from(mViewContext);
			mSymbolLeftScrollGridView = new HorizontalScrollGridView(mViewContext);
			mSymbolLeftScrollGridView.setHorizontalScrollBarEnabled(false);
			mSymbolLeftScrollGridView.setHorizontalFadingEdgeEnabled(true);
            mSymbolLeftScrollGridView.setFadingEdgeLength(20);
			mSymbolScrollGridView = (ScrollGridView) inflater.inflate(R.layout.gridview_expand, null);

			mSymbolWin = new PopupWindow(mSymbolParentLayout);
			mSymbolWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			mSymbolWin.setOnDismissListener(new OnDismissListener()
				{
					@Override
					public void onDismiss() 
					{
						mSymbolLeftScrollGridView.scrollTo (0, 0);
						mSymbolScrollGridView.scrollTo (0, 0);
					}}
				);
			mSymbolParentLayout.addView(mSymbolView);
			mSymbolParentLayout.addView(mSymbolLeftScrollGridView);
			mSymbolParentLayout.addView(mSymbolScrollGridView);
		}

		if (Build.VERSION.SDK_INT >= 14)
		{	
			if (mSymbolScrollGridView != null) 
			{
				mSymbolScrollGridView.setAccessibilityProvider (mAccessibilityProviderManager.getSymbolAccessibilityProvider ());
			}
			if (mSymbolLeftScrollGridView != null) 
			{
				mSymbolLeftScrollGridView.setAccessibilityProvider (mAccessibilityProviderManager.getSymbolAccessibilityProvider ());
			}
			if (mSymbolView != null) 
			{
				mSymbolView.setAccessibilityProvider (mAccessibilityProviderManager.getSymbolAccessibilityProvider ());
			}
		}

		mSymbolView.setSymbol(keyboard);
		mSymbolView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mSymbolWin.setWidth(mSymbolView.getMeasuredWidth());
		mSymbolWin.setHeight(mSymbolView.getMeasuredHeight());
		int[] symbolPos = new int[2];
		mCandidateView.getLocationInWindow (symbolPos);
		// The panel is looked up by name and otherwise taken as the keyboard's first panel item;
		// anything other than a QSSymbolCtrl leaves the window untouched.
		QSCtrl symbolCtrl = keyboard.findChildByName("pnl_symbol"); 
		if(symbolCtrl == null)
		{
			symbolCtrl = keyboard.getPanelItem(0);
		}
		if(symbolCtrl != null && symbolCtrl instanceof QSSymbolCtrl)
		{
			QSSymbolCtrl symbolNewCtrl = (QSSymbolCtrl) symbolCtrl;
			mSymbolLeftScrollGridView.clearSelection();
			if(symbolCtrl != null)
			{
				// commitStr is delivered to the symbol panel before the left grid is re-laid out.
				symbolCtrl.msgProc(5000, commitStr, 0);
			}
			updateWindow(SCROLL_VIEW_FLAG_LEFT_SYMBOL);
			QSCtrl decorateTopLineCtrl = symbolNewCtrl.findChildByName("symbol_top_line");
			QSCtrl decorateBottomLineCtrl = symbolNewCtrl.findChildByName("symbol_bottom_line");
			QSCtrl decorateLeftLineCtrl = symbolNewCtrl.findChildByName("symbol_left_line");
			QSCtrl decorateRightLineCtrl = symbolNewCtrl.findChildByName("symbol_right_line");
			QSGridCtrl gridCtrl = symbolNewCtrl.getGridCtrl();
			if(gridCtrl != null)
			{
				FloatRect gridRect = gridCtrl.getGridViewBounds();
				mSymbolLayoutParams.leftMargin = (int)gridRect.x;
				mSymbolLayoutParams.topMargin = (int)gridRect.y;
				mSymbolScrollGridView.setWidth ((int)gridRect.width);
				mSymbolScrollGridView.setHeight ((int)gridRect.height);
				mSymbolScrollGridView.setLayoutParams(mSymbolLayoutParams);
				symbolNewCtrl.deleteChildOrGrandchildCtrl(gridCtrl);
				gridCtrl.adjustGridScreenRect();
				mSymbolScrollGridView.setQSGridCtrl(gridCtrl);
				gridCtrl.setDecorateLineCtr( decorateLeftLineCtrl, 
											 decorateRightLineCtrl,
											 decorateTopLineCtrl,
											 decorateBottomLineCtrl);
			}
			mSymbolScrollGridView.scrollTo (0, 0);
			QSToolBarCtrl toolbarCtrl = symbolNewCtrl.getToolBarCtrl();
			int x = 0;
			if(toolbarCtrl != null)
			{
				QSGridCtrl toolbarGridCtrl = toolbarCtrl.getGridCtrl();
				int gridSelectPos = toolbarGridCtrl.getFocusCtrlIndex();
				int gridItemWidth = toolbarGridCtrl.getUnitWidth();
				int gridPageWidth = (int)toolbarGridCtrl.getPageWidth();
				// The toolbar scroll is computed from the selected tab; with 40-pixel items on a
				// 200-pixel page (5 per page), index 3 gives 0, index 7 gives 200 + (2 - 1) x 40 =
				// 240, and index 10 gives 400 - 40 = 360.
				int gridItemCount = gridPageWidth / gridItemWidth;
				if(gridSelectPos < gridItemCount)
				{
					x = 0;
				}
				else
				{
					int curPage = gridSelectPos / gridItemCount;
					x = curPage * gridPageWidth;
					if(gridSelectPos % gridItemCount == 0)
					{
						x -= gridItemWidth;
					}
					else
					{
						x += (gridSelectPos % gridItemCount - 1) * gridItemWidth;
					}
				}
				QSCtrl toolbarLeftLineCtrl = toolbarCtrl.findChildByName("toolbar_left_line");
				QSCtrl toolbarRightLineCtrl = toolbarCtrl.findChildByName("toolbar_right_line");

				if(toolbarGridCtrl != null)
				{
					FloatRect toolbarGridRect = toolbarGridCtrl.getGridViewBounds();
					// A page-cycle button stretches the grid rectangle down to that button's
					// bottom edge.
					QSSingleButtonCtrl pageCycleCtrl = (QSSingleButtonCtrl) toolbarCtrl.findChildByCommitStr("\\key_pagecycle", 1);
					if(pageCycleCtrl != null)
					{
						FloatRect pageCycleRect = pageCycleCtrl.getScreenRect();
						toolbarGridRect = new FloatRect(toolbarGridRect.x, 
													 toolbarGridRect.y, 
				 									 toolbarGridRect.width, 
													 pageCycleRect.y + pageCycleRect.height - toolbarGridRect.y);
					}
					mSymbolLeftLayoutParams.leftMargin = (int)toolbarGridRect.x;
					mSymbolLeftLayoutParams.topMargin = (int) toolbarGridRect.y;
					mSymbolLeftScrollGridView.setHeight ((int)toolbarGridRect.height);
					// The gap between the toolbar's x and its grid's x is taken off both sides;
					// e.g. a 300-wide toolbar at x 0 with its grid at x 6 gives 300 - 12 = 288.
					int decorateLineWidth = (int)(toolbarGridRect.x - toolbarCtrl.getScreenRect().x);
					mSymbolLeftScrollGridView.setWidth ((int)toolbarCtrl.getScreenRect().width - decorateLineWidth *2);
					mSymbolLeftScrollGridView.setLayoutParams(mSymbolLeftLayoutParams);
					toolbarCtrl.deleteChildOrGrandchildCtrl(toolbarGridCtrl);
					toolbarGridCtrl.adjustGridScreenRect();
					// The value passed is (gridCount - 1) / items per page, the zero-based index
					// of the last page; e.g. 12 items at 5 per page give 11 / 5 = 2.
					toolbarGridCtrl.ctrlProc(0, 1026, ((toolbarGridCtrl.getGridCount() - 1)/ (int)(toolbarGridCtrl.getPageWidth()/ toolbarGridCtrl.getUnitWidth()) ), 
										2);
					toolbarGridCtrl.ctrlProc(0, 1046, 0, 2);
					mSymbolLeftScrollGridView.setQSGridCtrl(toolbarGridCtrl);
					toolbarGridCtrl.setDecorateLineCtr(toolbarLeftLineCtrl, 
													   toolbarRightLineCtrl, 
													   null, 
													   null);
				}
			}
			mSymbolLeftScrollGridView.scrollTo (x, 0);
			// With a hardware keyboard the strip first takes the window's height so space is
			// reserved under it.
			if (mSymbolWin != null && !mSymbolWin.isShowing() && mCandidateView.getWindowToken() != null) {
				if (mIsHardKeyboard)
				{
					mCandidateView.setHeight(mSymbolWin.getHeight());
					mCandidateView.forceLayout();
					mCandidateView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mCandidateView.requestLayout();
				}
				if (OneHandManager.getIsOpen() && mCurKeyboard.getMethodId () != 34) {
					mSymbolWin.setHeight ((int)mParams.getOneHandManager ().getKvOnScreenHeight () - mCandidateView.getHeight ());
					mSymbolWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, mParams.getOneHandManager ().getKBLocation().x,
							mParams.getOneHandManager ().getKBLocation ().y + mCandidateView.getHeight ());
				} else {
					if (OneHandManager.getIsOpen() && mCurKeyboard.getMethodId () == 34) {
						Rect rect = new Rect ();
						mParams.getViewManager ().getKeyboardView ().getWindowVisibleDisplayFrame (rect);
						// In one-hand mode with method id 34, the height is cut to end at the
						// frame's bottom when the window would overflow below the strip yet still
						// fits from y alone; e.g. frame 1800, y 1000, strip 100 and height 750
						// give 700.
						if ((mParams.getOneHandManager ().getKBLocation ().y + mCandidateView.getHeight ()
							+ mSymbolWin.getHeight () > rect.height ()) && 
							(mParams.getOneHandManager ().getKBLocation ().y + mSymbolWin.getHeight ()
							< rect.height ())) {
							mSymbolWin.setHeight (rect.height () - mParams.getOneHandManager ().getKBLocation ().y
								- mCandidateView.getHeight ()); 
						} else {
							mSymbolWin.setHeight (mSymbolWin.getHeight ());
						}
						mSymbolWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, mParams.getOneHandManager ().getKBLocation().x,
								mParams.getOneHandManager ().getKBLocation ().y + mCandidateView.getHeight ());
					} else {
						// For method id 34 outside one-hand mode the keyboard container is first
						// given the window's size, and the abnormity window is refreshed after
						// showing.
						if (mCurKeyboard.getMethodId () == 34) {
							setKeyboardViewLayout (mSymbolWin.getWidth (), mSymbolWin.getHeight ());
							mSymbolWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, symbolPos[0], symbolPos[1] + mCandidateView.getHeight ());
							mParams.getAbnormityManager ().openOrUpdateWin ();
						} else {
							mSymbolWin.showAtLocation(mCandidateView, Gravity.TOP | Gravity.LEFT, symbolPos[0], symbolPos[1] + mCandidateView.getHeight ());
						}
					}
				}
				if(Build.VERSION.SDK_INT >= 14)
				{
					mParams.getAccessibilityProviderManager ().speak(mViewContext.getString(R.string.symbol));
				}
			}
		}
	}
	
	/**
	 * Shows a digit grid in the folded candidate scroll view in place of the candidate view and
	 * toolbar. Without a supplied grid it builds one sized to the candidate control's screen
	 * rectangle, styled like it and like the symbol panel's grid units; when the keyboard has no
	 * symbol panel it returns without changing anything.
	 */
	public void updateSymbolPanelDigit(IQSKeyboard keyboard, QSSymbolDigitGridCtrl digitGridCtrl)
	{
		int gridHeight =0;
		int gridWidth = 0;
		if (digitGridCtrl == null) {
			digitGridCtrl = new QSSymbolDigitGridCtrl (null, mParams);
			QSCtrl symbolCtrl = keyboard.findChildByName("pnl_symbol"); 
			if(symbolCtrl == null)
			{
				symbolCtrl = keyboard.getPanelItem(0);
			}
			if(symbolCtrl != null && symbolCtrl instanceof QSSymbolCtrl)
			{
				QSSymbolCtrl symbolNewCtrl = (QSSymbolCtrl) symbolCtrl;
				QSCtrl decorateLeftLineCtrl = symbolNewCtrl.findChildByName("symbol_left_line");
				QSCtrl decorateRightLineCtrl = symbolNewCtrl.findChildByName("symbol_right_line");
				QSGridCtrl gridCtrl = symbolNewCtrl.getGridCtrl();
				digitGridCtrl.setDecorateLineCtr( decorateLeftLineCtrl, 
											 decorateRightLineCtrl,
											 null,
											 null);
				digitGridCtrl.setUnitStyleId(gridCtrl.getUnitStyleId());
				gridHeight = (int)mCandidateCtrl.getScreenRect ().height;
				gridWidth = (int)mCandidateCtrl.getScreenRect ().width;
				digitGridCtrl.setScreenRect(mCandidateCtrl.getScreenRect ());
				digitGridCtrl.setHeight(gridHeight);
				digitGridCtrl.setWidth(gridWidth);
				digitGridCtrl.setStyle(mCandidateCtrl.getStyleId ());
				digitGridCtrl.layout ();
			} else {
				return;
			}
		}

		mToolbarView.setVisibility(View.GONE);
		mCandidateView.setVisibility(View.GONE);
		mCandidateScrollGridView.setVisibility(View.VISIBLE);
		mParams.getPlatform().setCandidatesViewShown(true);
		mCandidateScrollGridView.setWidth (gridWidth);
		mCandidateScrollGridView.setHeight (gridHeight);
		mCandidateScrollGridView.setQSGridCtrl(digitGridCtrl);
		if (Build.VERSION.SDK_INT >= 14) {
			CandidateAccessibilityProvider candidateAccessibilityProvider = mAccessibilityProviderManager.getCandidateAccessibilityProvider();
			if (candidateAccessibilityProvider != null) {
				candidateAccessibilityProvider.startAccessibility(keyboard, digitGridCtrl, mCandidateScrollGridView);
			}
		}
		// Margins are zeroed because the digit grid fills the strip from its top-left corner
		// rather than sitting at a grid's bounds.
		mCandidateLayoutParams.leftMargin = 0;
		mCandidateLayoutParams.topMargin = 0;

		mCandidateScrollGridView.setLayoutParams(mCandidateLayoutParams);
		mCandidateScrollGridView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCandidateScrollGridView.requestLayout();
		mCandidateParentLayout.invalidate();
	}
	
	/**
	 * Re-measures and redraws each flagged scroll view; the expanded candidate and symbol views
	 * are refreshed only while their window is showing, while the folded candidate and left
	 * candidate views always are.
	 */
	@Override
	public void updateWindow(int type)
	{
	    if ((type & SCROLL_VIEW_FLAG_FOLDED_CAND1) != 0)
	    {
	    	if(mCandidateScrollGridView != null)
	    	{
	    		mCandidateScrollGridView.forceLayout();
	    		mCandidateScrollGridView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    		mCandidateScrollGridView.requestLayout();
	    		mCandidateScrollGridView.invalidate();
			}
		}
	    if ((type & SCROLL_VIEW_FLAG_EXPAND_CAND1) != 0)
	    {
	        if (mCandWin != null && mCandWin.isShowing())
	        {
	        	mCand1ScrollGridView.forceLayout();
	        	mCand1ScrollGridView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	mCand1ScrollGridView.requestLayout();
	        	mCand1ScrollGridView.invalidate();
	        }
	    }
	    if ((type & SCROLL_VIEW_FLAG_EXPAND_CAND2) != 0)
	    {
	        if (mCandWin != null && mCandWin.isShowing())
	        {
	        	mCand2ScrollGridView.forceLayout();
	        	mCand2ScrollGridView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	mCand2ScrollGridView.requestLayout();
	        	mCand2ScrollGridView.invalidate();
	        }
	        else
	        {
				// While the window is hidden the second grid is still measured, but no layout or
				// redraw is requested.
				if(mCand2ScrollGridView != null)
				{
					mCand2ScrollGridView.forceLayout();
					mCand2ScrollGridView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
	        }
	    }
	    if ((type & SCROLL_VIEW_FLAG_LEFT_CAND2) != 0)
	    {
            mLeftCand2ScrollGridView.forceLayout();
            mLeftCand2ScrollGridView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    mLeftCand2ScrollGridView.requestLayout();
			mLeftCand2ScrollGridView.invalidate();
	    }
	    if ((type & SCROLL_VIEW_FLAG_LEFT_SYMBOL) != 0)
	    {
	        if(mSymbolWin != null && mSymbolWin.isShowing())
	        {
	        	mSymbolLeftScrollGridView.forceLayout();
	        	mSymbolLeftScrollGridView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        mSymbolLeftScrollGridView.requestLayout();
		        mSymbolLeftScrollGridView.invalidate();
	        }
	    }
	    if ((type & SCROLL_VIEW_FLAG_SYMBOL) != 0)
	    {
	        if(mSymbolWin != null && mSymbolWin.isShowing())
	        {
	        	mSymbolScrollGridView.forceLayout();
	        	mSymbolScrollGridView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	mSymbolScrollGridView.requestLayout();
	        	mSymbolScrollGridView.invalidate();
	        }
	    }
	}
}
