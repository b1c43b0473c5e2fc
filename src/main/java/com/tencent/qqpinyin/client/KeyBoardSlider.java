/*
 * Tracks one touch on a keyboard control from down through move to up and turns horizontal drags
 * into cursor steps. down() records the control and start point and decides whether sliding is
 * allowed for this touch. move() may switch into slide mode and release the key's pressed look. It
 * then fires a left or right step each time the finger travels a tenth of the keyboard width past
 * the last step point. slideOperation() either simulates a D-pad key or moves the caret of the
 * active compose, depending on the engine state. up() ends the touch; the flags and points are
 * shared fields reset by each down().
 */
package com.tencent.qqpinyin.client;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.view.KeyEvent;

import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.skin.interfaces.IQSBalloonHintManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.voice.VoiceLongManager;

public class KeyBoardSlider {

	/**
	 * Lazily created singleton; the param passed to the first getInstance() call is the one kept,
	 * and later params are ignored.
	 */
	private static KeyBoardSlider mKeyBoardSlider = null;

	private QSCtrl mCtrl = null;
	private boolean isMoved = false;
	private boolean mInSlideMode;
	private boolean mAvailable;

	private IQSParam mQSParam;

	private KeyBoardSlider(IQSParam param) {
		mQSParam = param;
	}

	public static KeyBoardSlider getInstance(IQSParam param) {
		if (mKeyBoardSlider == null) {
			mKeyBoardSlider = new KeyBoardSlider(param);
		}
		return mKeyBoardSlider;
	}

	private final int SLIDE_OP_LEFT = 0;
	private final int SLIDE_OP_RIGHT = 1;

	/**
	 * Acts only in the same engine cases that isSlideCondition() accepts; in any other state the
	 * call does nothing.
	 */
	private void slideOperation(int flag) {
		IQSEngine engine = mQSParam.getEngineMgr().getCurrentEngine();

		// With no engine, or engine state 1 or 5, the step is sent as a simulated D-pad left or
		// right key.
		if (engine == null
				|| engine != null
				&& engine.getIMContext().GetInfoContext().mStateId == 1
				|| engine != null
				&& engine.getIMContext().GetInfoContext().mStateId == 5) {

			int keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			if (flag == SLIDE_OP_LEFT) {
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			}
			mQSParam.getPlatform().simulateKey(keyCode, false);

		} else if (engine != null
				&& engine.getIMContext().GetInfoContext().mStateId == 2
				&& mQSParam.getComposeMgr().getActiveCompose().isEditMode()) {
			// In state 2 with edit mode on, the caret is moved directly: argument 0 for left, 1
			// for right.
			if (flag == SLIDE_OP_LEFT) {
				mQSParam.getComposeMgr().getActiveCompose()
						.moveCaretPos(0);
			} else {
				mQSParam.getComposeMgr().getActiveCompose()
						.moveCaretPos(1);
			}
		}
	}

	/**
	 * Reference point for the next cursor step; it is moved forward after each step, so steps are
	 * measured from the last step rather than from the down point.
	 */
	private QSPoint mLastDealPt = null;

	/**
	 * Fixed start of the touch, used only for the near-horizontal angle test that enters slide
	 * mode.
	 */
	private QSPoint mDownPt = null;

	/**
	 * Must be called before move(); it resets the per-touch flags and stores the control that
	 * move() inspects.
	 */
	public void down(QSCtrl ctrl, QSPoint pt) {

		this.mCtrl = ctrl;

		int item = mCtrl.getCommitString(1);
		String str = mQSParam.getPoolMgr().getStringPool().getStringPtr(item);
		mInSlideMode = false;
		mAvailable = true;
		// Sliding that starts on the backspace key is disabled for the whole touch.
		if (str != null && str.equals("\\key_backspace")) {
			mAvailable = false;
		}

		if (!isSlideCondition()) {
			mAvailable = false;
		}

		isMoved = false;
		mLastDealPt = pt;
		mDownPt = mLastDealPt;
	}

	/**
	 * True when there is no engine, the state is 1 or 5, or the state is 2 and the active compose
	 * is in edit mode.
	 */
	public boolean isSlideCondition() {
		IQSEngine engine = mQSParam.getEngineMgr().getCurrentEngine();

		boolean reault = engine == null
				|| engine != null
				&& engine.getIMContext().GetInfoContext().mStateId == 1
				|| engine != null
				&& engine.getIMContext().GetInfoContext().mStateId == 5;

		reault = reault
				|| engine != null
				&& engine.getIMContext().GetInfoContext().mStateId == 2
				&& mQSParam.getComposeMgr().getActiveCompose().isEditMode();

		return reault;
	}

	public boolean isSlideMode() {
		return mInSlideMode;
	}

	public void move(QSCtrl ctrl, QSPoint pt) {

		if (!mAvailable) {
			return;
		}

		if (VoiceLongManager.getInstance(mQSParam).isVoiceOn()) {
			return;
		}

		IQSBalloonHintManager mgr = mQSParam.getBalloonHintManager();

		// A balloon hint that is showing before slide mode begins cancels sliding for this touch;
		// once slide mode is on, the hint is hidden instead.
		if (mgr != null && mgr.isBalloonHintShow()) {

			if (!mInSlideMode) {
				mAvailable = false;
				return;
			} else {

				mgr.hideBalloonHint();
			}

		}

		String str = "";
		if (mCtrl != null) {
			int item = mCtrl.getCommitString(1);

			if (mQSParam.getPoolMgr() != null
					&& mQSParam.getPoolMgr().getStringPool() != null) {
				str = mQSParam.getPoolMgr().getStringPool().getStringPtr(item);
			}

			// For the navigation-left and enter keys without state bit 0x2000000, a pointer still
			// inside the key rect grown by 5 scaled units on each side is ignored, with no cursor
			// step.
			if (str != null
					&& (str.equals("\\key_navigation_left") || str
							.equals("\\key_enter"))
					&& (mCtrl.getState() & 0x2000000) != 0x2000000) {
				float margin_x = 5 * QSInputMgr.mAbsFactorX;
				float margin_y = 5 * QSInputMgr.mAbsFactorY;

				FloatRect rt = new FloatRect();

				if (mCtrl.getScreenRect() != null) {
					rt.x = mCtrl.getScreenRect().x - margin_x;
					rt.y = mCtrl.getScreenRect().y - margin_y;
					rt.width = mCtrl.getScreenRect().width + 2 * margin_x;
					rt.height = mCtrl.getScreenRect().height + 2 * margin_y;

					if (rt.containsPoint(pt.x, pt.y)) {

						return;
					}
				}
			}
		}

		// Slide mode starts when the pointer is more than 5 scaled units past the key's left or
		// right edge and |dy| < 0.577·|dx| from the down point, about 30° from horizontal; for
		// example, dx = 100 allows dy up to 57.
		if (mInSlideMode == false && mCtrl != null && mCtrl.getScreenRect() != null) {

			if (!mCtrl.getScreenRect().containsPoint(pt.x, pt.y)) {
				if (pt.x > (mCtrl.getScreenRect().x + mCtrl.getScreenRect().width)
						&& pt.x > (mCtrl.getScreenRect().x
								+ mCtrl.getScreenRect().width + 5 * QSInputMgr.mAbsFactorX)
						&& Math.abs(pt.y - mDownPt.y) < (Math.abs(pt.x
								- mDownPt.x) * 0.577)) {

					mInSlideMode = true;
				}

				if (pt.x < mCtrl.getScreenRect().x
						&& pt.x < (mCtrl.getScreenRect().x - 5 * QSInputMgr.mAbsFactorX)
						&& Math.abs(pt.y - mDownPt.y) < (Math.abs(pt.x
								- mDownPt.x) * 0.577)) {

					mInSlideMode = true;
				}

				if (mInSlideMode) {

					// The release steps run only while the bit is unset, so they happen once per
					// control: set state, restore canvas, lift and hide the hint, and end voice
					// long-press on the space key.
					if ((mCtrl.getState() & 0x2000000) != 0x2000000) {

						mCtrl.setState(0x2000000);
						mCtrl.getCanvas().restore();

						if (mgr != null) {
							mgr.up(pt, ctrl);
							mgr.hideBalloonHint();
						}

						if (str != null
								&& str.equals("\\key_space")) {
							VoiceLongManager.getInstance(mQSParam).up();
						}

					}
					if (mQSParam.getEngineMgr() != null) {
						IQSEngine engine = mQSParam.getEngineMgr()
								.getCurrentEngine();
						// In engine state 5, message 5034 is also posted to the notify handler
						// each time this move is in slide mode.
						if (engine != null
								&& engine.getIMContext() != null
								&& engine.getIMContext().GetInfoContext() != null
								&& engine.getIMContext().GetInfoContext().mStateId == 5
								&& mQSParam.getNotify() != null) {
							mQSParam.getNotify().msgProc(
									5034, 0,
									0);
						}
					}
				}
			}
		}
		if (mQSParam.getViewManager() != null
				&& mQSParam.getViewManager().getKeyboardView() != null) {
			int kb_width = mQSParam.getViewManager().getKeyboardView()
					.getWidth();
			// This step runs whether or not slide mode was entered. With a 1080-wide keyboard the
			// threshold is 108 (integer division), so a 120 px move left fires one left step. Only
			// one step fires per move event.
			if (Math.abs(pt.x - mLastDealPt.x) > kb_width / 10) {
				slideOperation(pt.x - mLastDealPt.x < 0 ? SLIDE_OP_LEFT
						: SLIDE_OP_RIGHT);
				mLastDealPt = pt;
				// The slide count is logged once per touch, on the first step.
				if (!isMoved) {
					DataLogger.getInstance().log(
							DataLogger.KB_SLIDE_MOVE_CURSOR_COUNT);
					isMoved = true;
				}
			}
		}

	}

	/**
	 * Clearing mCtrl and mAvailable makes any later move() return at once until the next down();
	 * mInSlideMode is left set.
	 */
	public void up(QSCtrl ctrl, QSPoint pt) {

		mLastDealPt = pt;
		mCtrl = null;
		mAvailable = false;

	}

}
