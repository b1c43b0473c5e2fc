/*
 * Runs hold-space voice input for the keyboard. A touch-down on the space key starts a countdown,
 * and when it finishes a notify message is sent. openVoiceWindow then shows a popup over the
 * candidate and keyboard area, starts a VoiceClient and draws an IconView. VoiceClient results,
 * errors and volume levels arrive as messages on mHandler, which commits text, changes mState and
 * redraws. Touch moves either cancel the pending long press or, once the popup shows, switch to a
 * two-button panel that offers a language dialog or cancels input on release. The single instance
 * must first be created through getInstance(IQSParam).
 */
package com.tencent.qqpinyin.toolboard;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityProviderManager;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.keyboard.QSKeyboard;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.ToastManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceLongManager implements VoiceState {
	/**
	 * Period in milliseconds of the rotation timer in resetTimer; each tick adds 45 degrees, so
	 * one full turn takes 8 ticks, or 1200 ms.
	 */
	public static final int PRESTATE_TIME = 150;
	/**
	 * Candidate view captured in openVoiceWindow; it anchors the popup and its height sets the top
	 * padding in addVoiceView.
	 */
	private static View mParentView;
	/**
	 * Copied once when the class initializes, so later changes to the keyboard padding are not
	 * seen here.
	 */
	private static int BOARD_MARGIN_TOP = QSKeyboard.mPaddingY;
	private static int BOARD_MARGIN_LEFT = QSKeyboard.mPaddingX;
	/**
	 * Application context, assigned again in the constructor; the popup, the dialog builder and
	 * all system-service lookups use it.
	 */
	static Context mContext = QQPYInputMethodApplication
			.getApplictionContext();
	/**
	 * Sole instance, created by getInstance(IQSParam).
	 */
	private static VoiceLongManager mVoiceLongManager = null;
	/**
	 * Key under which an error message carries its error code in the message Bundle (handler case
	 * 2).
	 */
	private static final String BUNDLE_KEY = "ERROR";
	/**
	 * Added on each side of the icon view's size and used as the drawing offset, so strokes and
	 * shadows at the edge are not clipped.
	 */
	int padding = 6; // 弹窗边距
	private LinearLayout mContainerView0;// 外层布局linearlayout
	private LinearLayout mContainerView1;
	/**
	 * Multiplied by 7 in openVoiceWindow, which gives the 350 ms delay before message 13.
	 */
	public static final int TIME_DURATION = 50;
	/**
	 * Upper clamp for volume samples; voiceColor scales the halo radius by mLastVoice / mMaxVoice.
	 */
	float mMaxVoice = 1.0f;
	int mVoiceAccount = 0;
	/**
	 * -1 means no volume sample yet; voiceColor draws the halo only when this is above 0, and case
	 * 8 resets it.
	 */
	float mLastVoice = -1;
	/**
	 * The running sum and count are built only in case 7 and are not reset anywhere in this class.
	 */
	float mSumVoice = 0;
	/**
	 * Pending error text; it is shown as a toast and cleared when the popup closes, in case 2 or
	 * later in stop().
	 */
	String msgStr = null;
	/**
	 * Long-press delay in milliseconds for the CountDownTimer in down(); set by the constructor.
	 */
	public static int time = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the manager;
	 * VoiceClient and the rotation TimerTask post here, so all state and drawing changes run on
	 * that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Hiding the popup first runs its onDismiss listener, which stops the timer and quits
			// the client before the text is committed.
			case 1: { // 识别结果上屏
				hideWindow();
				List<List<String>> results = (List<List<String>>) msg.obj;
				// Only the first string of the first result list is committed; a null or empty
				// string breaks out of the switch, which also skips updateState(1).
				if (results != null && results.get(0) != null
						&& results.get(0).size() > 0) {
					String string = results.get(0).get(0);
					if (string == null || string.length() == 0) {
						break;
					}
					// When the traditional/simplified setting equals TRADE_SIMP, the text is
					// converted into a buffer of at least 512 chars; only the first
					// string.length() chars are kept, so the conversion is taken to keep the
					// length.
					if (ConfigSetting.getInstance().getTradSimpConf() == mContext
							.getResources().getInteger(
									R.integer.TRADE_SIMP)) {
						char[] TmpWord = new char[Math.max(512, string.length())];
						IMProxy.GetInstance()
								.IMSimp2Trad(string, TmpWord);
						int insertLen = string.length();
						char[] tWord = new char[insertLen];
						System.arraycopy(TmpWord, 0, tWord, 0, insertLen);
						string = new String(tWord);
					}
					// The text is committed through the platform and then passed to the notify
					// handler with code 6002.
					if (mQSParam != null && mQSParam.getPlatform() != null) {
						mQSParam.getPlatform().commitString(string);
					}
					mQSParam.getNotify().msgProc(6002, string, null);
				}
				updateState(1);
			}
				break;
			// The error code from the Bundle becomes text through VoiceClient.errorMsg; the text
			// is shown now only when the popup is hidden on one of the branches below, otherwise
			// it stays in msgStr for stop().
			case 2: // 识别出错
				if (Build.VERSION.SDK_INT >= 14
						&& mQSParam.getAccessibilityProviderManager()
								.isAccessibilityManagerEnable()) {
					AccessibilityProviderManager.openVolume(mContext);
				}
				Bundle errorBundle = msg.getData();
				int error = errorBundle.getInt(BUNDLE_KEY);
				msgStr = VoiceClient.errorMsg(error);
				// mState is written before updateState(3), so updateState sees no change and does
				// not invalidate; the popup is hidden right after anyway.
				if (4 == mState) {
					mState = 3;
					updateState(3);
					hideWindow();
					if (msgStr != null) {
						ToastManager.getInstance(null).show(msgStr, 100);
						msgStr = null;
					}
				} else if (1 != mState && isVoiceOn()) {
					if (mVoiceClient != null) {
						mVoiceClient.onQuit();
					}
					hideWindow();
					if (msgStr != null) {
						ToastManager.getInstance(null).show(msgStr, 100);
						msgStr = null;
					}
				} else if (Build.VERSION.SDK_INT >= 14
						&& mQSParam.getAccessibilityProviderManager()
								.isAccessibilityManagerEnable()) {
					if (mVoiceClient != null) {
						mVoiceClient.onQuit();
					}
					hideWindow();
					if (msgStr != null) {
						ToastManager.getInstance(null).show(msgStr, 100);
						msgStr = null;
					}
				}
				// Every error path ends in state 3, which makes case 13 skip the start tip.
				mState = 3;
				updateState(3);
				break;
			// Each level is clamped to mMaxVoice; the first sample seeds the sum with a count of
			// 1, and each later sample adds to both sum and count.
			case 7: // 音量变化
				mLastVoice = (Float) msg.obj;
				if (mLastVoice > mMaxVoice)
					mLastVoice = mMaxVoice;
				if (mVoiceAccount == 0) {
					mSumVoice = mLastVoice;
					mVoiceAccount = 1;
				} else {
					int c = 0;
					if (mVoiceAccount < 50) {
						c = 50;
					} else {
						c = 2;
					}
					if (!(mLastVoice < c * mSumVoice / mVoiceAccount)
							&& mVoiceAccount >= 10) {
						mSumVoice += mLastVoice;
						mVoiceAccount++;
					} else {
						mSumVoice += mLastVoice;
						mVoiceAccount++;
					}
				}
				// Redraws the halo, whose radius follows mLastVoice.
				mIconView.invalidate();
				break;
			// Back to state 1 with the rotation and level reset, so voiceColor draws no halo, and
			// any pending error is dropped.
			case 8:
				updateState(1);
				degrees = 0;
				mLastVoice = -1;
				msgStr = null;
				break;
			// State 2 is the only state in which stop(), onDismiss and move() call stopListening.
			case 9:
				updateState(2);
				break;
			// Plays the send tip under accessibility or vibrates otherwise, enters state 4 (drawn
			// with the spinning ring) and starts the rotation timer.
			case 4:
				if (Build.VERSION.SDK_INT >= 14
						&& mQSParam.getAccessibilityProviderManager()
								.isAccessibilityManagerEnable()) {
					AccessibilityProviderManager.openVolume(mContext);
					voiceTips(R.raw.send_pb);
				} else {
					voiceTips(-1);
				}
				updateState(4);
				resetTimer();// 每150毫秒调一次进行旋转;
				break;
			// Posted by openVoiceWindow 350 ms after listening starts; skipped if an error has
			// already set state 3.
			case 13: // 录音开始时的提示
				if (mState != 3) {
					if (Build.VERSION.SDK_INT >= 14
							&& mQSParam.getAccessibilityProviderManager()
									.isAccessibilityManagerEnable()) {
						voiceTips(R.raw.validate_pb);
						// isVoice blocks until the tip stops playing, so closeVolume runs only
						// after it has been heard.
						isVoice();
						AccessibilityProviderManager.closeVolume(mContext);
					} else {
						voiceTips(-1);
					}
				}
				break;
			// Posted every PRESTATE_TIME by the TimerTask; waitColor rotates the canvas by
			// degrees.
			case 11: // 等待动画旋转
				degrees += 45;
				mIconView.invalidate();
				break;
			}
		}
	};

	/**
	 * A new IconView is made by addVoiceView for each opening; move() reuses it for the slide-up
	 * panel.
	 */
	View mIconView;

	/**
	 * Returns null until getInstance(IQSParam) has run once.
	 */
	public static VoiceLongManager getInstance() {
		return mVoiceLongManager;
	}

	/**
	 * Only the first call's qsParam is kept; later arguments are ignored.
	 */
	public static VoiceLongManager getInstance(IQSParam qsParam) {
		if (mVoiceLongManager == null) {
			mVoiceLongManager = new VoiceLongManager(qsParam);
		}
		return mVoiceLongManager;
	}

	IQSParam mQSParam;
	private int mCandHeight;
	private int mKeyboardHeight;
	private int mKeyboardWidth;

	/**
	 * Builds one reusable popup that is not focusable, is not clipped and needs no input method;
	 * its contents are replaced on each openVoiceWindow.
	 */
	private VoiceLongManager(IQSParam qsParam) {
		mQSParam = qsParam;
		mContext = QQPYInputMethodApplication.getApplictionContext();
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));// 使其在屏幕外侧可退出
		mPopupWindow.setOutsideTouchable(true);// 设置PopupWindow外面可点击
		mPopupWindow.setFocusable(false);
		mPopupWindow.setClippingEnabled(false);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (Build.VERSION.SDK_INT >= 14
						&& mQSParam.getAccessibilityProviderManager()
								.isAccessibilityManagerEnable()) {
					AccessibilityProviderManager.openVolume(mContext);
				}
				stopTimer();
				if (mVoiceClient != null) {
					if (mState == 2) {
						mVoiceClient.stopListening();
					}
					mVoiceClient.onQuit();
				}
			}

		});
		// The long-press delay is 2000 ms under accessibility, otherwise the system long-press
		// timeout.
		if (Build.VERSION.SDK_INT >= 14
				&& mQSParam.getAccessibilityProviderManager()
						.isAccessibilityManagerEnable()) {
			time = 2 * 1000;
		} else {
			time = ViewConfiguration.getLongPressTimeout();
		}
	}

	/**
	 * Created anew in each openVoiceWindow; set to null by move() when the finger slides up.
	 */
	VoiceClient mVoiceClient;
	/**
	 * Values 1 to 4 are set by the handler and pick what onDraw draws; it starts at 0.
	 */
	int mState;
	/**
	 * A cancelled java.util.Timer cannot be reused, which is why resetTimer creates a new one each
	 * time.
	 */
	Timer mTimer = new Timer();
	TimerTask mTimerTask = null;

	/**
	 * Needs the containers and keyboard sizes set up by openVoiceWindow; if mContainerView1 is
	 * null the icon view is created but never added.
	 */
	private void addVoiceView() {
		mIconView = new IconView(mContext);
		mIconView.setClickable(true);

		if (mContainerView1 != null) {
			boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true
					: false;

			mContainerView1.removeAllViews();
			// The view is sized to the scaled popup box plus padding on both sides, matching the
			// offsets used by every draw method.
			mContainerView1.addView(mIconView, (int) width + padding * 2,
					(int) height + padding * 2);

			if (isPortrait) // 竖屏
			{
				mContainerView1.setGravity(Gravity.CENTER); // 居中显示
			} else {
				mContainerView1.setGravity(Gravity.CENTER_HORIZONTAL); // 水平居中显示
			}

			// Portrait: the top padding is a quarter of the candidate view height plus the margin;
			// for example a 120 px candidate view gives 30 + BOARD_MARGIN_TOP.
			if (isPortrait) {
				mContainerView1.setPadding(BOARD_MARGIN_LEFT, mParentView
						.getHeight()
						/ 4 + BOARD_MARGIN_TOP, BOARD_MARGIN_LEFT,
						mKeyboardHeight / 6 + 2);
			} else {
				// Landscape: each side gains half the gap between keyboard width and real screen
				// height; for example 1920 and 1080 add 420 px on each side, which narrows the box
				// to a portrait-width band.
				mContainerView1.setPadding(
						BOARD_MARGIN_LEFT
								+ (mKeyboardWidth - mQSParam.getPlatform()
										.getRealScreenHeight()) / 2,
						mParentView.getHeight() / 4 + BOARD_MARGIN_TOP,
						BOARD_MARGIN_LEFT
								+ (mKeyboardWidth - mQSParam.getPlatform()
										.getRealScreenHeight()) / 2,
						BOARD_MARGIN_TOP);
			}

		}

	}

	/**
	 * Loads sound effects and returns true only when the system stream volume is above 0;
	 * voiceTips plays sound only in that case.
	 */
	private boolean getSoundConfig() {
		m_AudioMgr = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		m_AudioMgr.loadSoundEffects();
		mRingVolume = m_AudioMgr.getStreamVolume(AudioManager.STREAM_SYSTEM);
		if (mRingVolume > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scaled box size set by resize() from WIDTH and HEIGHT; all drawing coordinates derive from
	 * these.
	 */
	float width = WIDTH;
	float height = HEIGHT;
	private static float WIDTH = 360;
	private static float HEIGHT = 250;
	private float ICONWIDTH = 200;
	private float ICONHEIGHT = 200;
	private float iconWidth = ICONWIDTH;
	float iconHeight = ICONHEIGHT;
	private float DELWIDTH = 400;
	private float DELHEIGHT = 200;
	/**
	 * Upward drag distance past which move() switches to the two-button panel; scaled by resize().
	 */
	private float MINSLIDEUP = 50;
	private float minSlideUp = MINSLIDEUP;
	float delWidth = DELWIDTH;
	float delHeight = DELHEIGHT;
	/**
	 * Line height of the icon glyph at the same text size textColor uses; computed in
	 * openVoiceWindow and used as the smallest halo radius.
	 */
	float voiceIconHeight = 0;
	private static float ELLIPSE = 14;
	private static float STROKEWIDTH = 5;
	float ellipse = ELLIPSE;
	float strokewidth = STROKEWIDTH;
	int degrees = 0;
	char voiceIcon = (char) 0xee05; // MIC
	private char waitIcon = (char) 0xee06; // WAIT
	char delIcon = (char) 0xee21; // DEL
	char dialectIcon = (char) 0xee20; // DIALECT
	/**
	 * The colors are ARGB; strokeCircleColorAlpha is strokeCircleColor with alpha 0 and forms the
	 * transparent gaps of the wait ring.
	 */
	int strokeBgColor = 0xac000000;
	int inBgShadow = 0xbfffffff;
	int bgShadowLayout = 0xcc000000;
	int fillBgColor = 0x00000000;
	int fillWaitBgColor = 0x20000000;
	private int iconWaitColor = 0xff00adef;
	int strokeCircleColor = 0xff5494c2;
	int strokeCircleColorAlpha = 0x5494c2;
	int fillCircleColor = 0x09000000;
	int[] microphoneHalo = { 0xff57a2fd, 0x0057a2fd };

	/**
	 * Slide-up panel flags: set by move(), read by onDraw and up(), and cleared at the end of
	 * up().
	 */
	boolean isSlideUp = false;
	boolean isDelBtnOn = false;
	boolean isDialectBtnOn = false;

	/**
	 * Invalidates only on a real change, so code that writes mState directly before calling this
	 * suppresses the redraw.
	 */
	final void updateState(int state) {
		if (state != mState) {
			mState = state;
			mIconView.invalidate();
		}
	}

	/**
	 * Posts message 11 right away and then every 150 ms; the timer thread only posts, and drawing
	 * stays on the handler thread.
	 */
	final void resetTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(11).sendToTarget();
			}

		};
		mTimer.scheduleAtFixedRate(mTimerTask, 0, PRESTATE_TIME);
	}

	/**
	 * Cancels both the timer thread and its task; called from the popup's onDismiss and from
	 * stop().
	 */
	final void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
	}

	protected AudioManager m_AudioMgr = null;
	private int mRingVolume;
	private Vibrator m_Vibrator = null;

	/**
	 * Draws either the recording box or the slide-up panel entirely from the manager's fields;
	 * nothing is cached between draws.
	 */
	class IconView extends View {

		public IconView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (!isSlideUp) {
				backgroudColor(canvas);
				drawText(canvas);
				if (mState == 1) {
					initColor(canvas);
				} else if (mState != 4) {
					voiceColor(canvas);
					textColor(canvas);
				} else {
					textColor(canvas);
					waitColor(canvas);
				}
			} else {
				delBackgroudColor(canvas);
				delTextColor(canvas);
			}
		}

		/**
		 * The panel is split into two halves, each delWidth/2 wide; each half gets an icon at text
		 * size width/8, highlighted blue when its flag is set, and a caption at width/12 below it.
		 */
		private void delTextColor(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTypeface(mTypeface);
			paint.setStyle(Paint.Style.FILL);
			if (isDialectBtnOn) {
				paint.setColor(0xff488de3);
			} else {
				paint.setColor(0xffffffff);
			}

			paint.setTextSize(width / 8);
			CharSequence msgtxt = "" + dialectIcon;
			float msgwidth = paint.measureText(msgtxt.toString()); // 单个图标的宽度
			paint.setTextAlign(Paint.Align.LEFT);
			// Centers the glyph in the left half; with delWidth 400 and a glyph 45 px wide, startX
			// = (200 - 45) / 2 = 77.5. The right icon reuses this measured width.
			float startX = 0 + (delWidth / 2 - msgwidth) / 2; // 图标居中显示
			// ascent() is negative, so the offset is textSize plus a negative number; for example
			// size 45 and ascent -42 give 3, which places the baseline at delHeight/2 - 3.
			float offset = paint.getTextSize() + paint.ascent(); // 计算偏移量，使得图标显示的在居中位置
			canvas.drawText(msgtxt.toString(), startX,
					(int) (delHeight / 2 - offset), paint);

			if (isDelBtnOn) {
				paint.setColor(0xff488de3);
			} else {
				paint.setColor(0xffffffff);
			}

			paint.setTextSize(width / 8);
			msgtxt = "" + delIcon;
			paint.setTextAlign(Paint.Align.LEFT);
			startX = delWidth / 2 + (delWidth / 2 - msgwidth) / 2;
			canvas.drawText(msgtxt.toString(), startX,
					(int) (delHeight / 2 - offset), paint);

			paint.setColor(0xffffffff);
			paint.setTextSize(width / 12);
			msgtxt = "选择语种";
			msgwidth = paint.measureText(msgtxt.toString());
			paint.setTextAlign(Paint.Align.LEFT);
			startX = 0 + (delWidth / 2 - msgwidth) / 2;
			// The caption baseline is first centered vertically, then moved down by a quarter of
			// delHeight.
			offset = (delHeight - paint.getTextSize()) / 2 - paint.ascent();
			canvas.drawText(msgtxt.toString(), startX, (int) offset + delHeight
					/ 4, paint);

			msgtxt = "取消输入";
			msgwidth = paint.measureText(msgtxt.toString());
			paint.setTextAlign(Paint.Align.LEFT);
			startX = delWidth / 2 + (delWidth / 2 - msgwidth) / 2;
			offset = (delHeight - paint.getTextSize()) / 2 - paint.ascent();
			canvas.drawText(msgtxt.toString(), startX, (int) offset + delHeight
					/ 4, paint);
		}

		private void delBackgroudColor(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(inBgShadow);
			RectF rectF = new RectF(padding + 0 + 1, padding + 0 + 1, delWidth
					- 1.5f + padding, delHeight - 1 + padding);
			canvas.drawRoundRect(rectF, ellipse, ellipse, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeBgColor);
			rectF = new RectF(padding + 0 + 0.5f, padding + 0 + 0.5f, delWidth
					- 1 + padding, delHeight - 1 + padding);
			canvas.drawRoundRect(rectF, ellipse, ellipse, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillBgColor);
			if (isDialectBtnOn) {
				Paint btnPaint = new Paint();
				btnPaint.setColor(0xac000000);
				rectF = new RectF(padding + 0 + 0, padding + 0 + 0, delWidth
						/ 2 + padding, delHeight + padding);
				Path pt = new Path();
				// Radii come in pairs for the top-left, top-right, bottom-right and bottom-left
				// corners, so only the left button's outer corners are rounded.
				pt.addRoundRect(
						rectF,
						new float[] { ellipse, ellipse, 0, 0, 0, 0, ellipse,
								ellipse }, Path.Direction.CCW);
				canvas.drawPath(pt, btnPaint);
			}
			if (isDelBtnOn) {
				Paint btnPaint = new Paint();
				btnPaint.setColor(0xac000000);
				rectF = new RectF(padding + 0 + 0 + delWidth / 2, padding + 0
						+ 0, delWidth + padding, delHeight + padding);
				Path pt = new Path();
				pt.addRoundRect(
						rectF,
						new float[] { 0, 0, ellipse, ellipse, ellipse,
								ellipse, 0, 0 }, Path.Direction.CCW);
				canvas.drawPath(pt, btnPaint);
			}
			paint.setShadowLayer(2, 0, 0, bgShadowLayout);
			rectF = new RectF(padding + 0, padding + 0, delWidth + padding,
					delHeight + padding);
			canvas.drawRoundRect(rectF, ellipse, ellipse, paint);

			paint.setColor(0xFF000000);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawLine(padding + 0 + delWidth / 2, padding + 0 - 1,
					padding + 0 + delWidth / 2, padding + 0 - 1 + delHeight,
					paint);
			paint.setColor(0x5cffffff);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawLine(padding + 0 + delWidth / 2 + 0.5f, padding + 0 - 1,
					padding + 0 + delWidth / 2 + 0.5f, padding + 0 - 1
							+ delHeight, paint);
		}

		/**
		 * Text size is derived from height; subtracting (bottom + top)/2 of the font metrics
		 * centers the glyph on the ring center at height*5/12. For example, top -40 and bottom 10
		 * move the baseline 15 px below that center.
		 */
		private void textColor(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(mTypeface);
			paint.setTextSize(ToolboardManager.dpToPx(0, height)
					* 10 / 43f);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float offset = height * 5 / 12 - (fm.bottom + fm.top) / 2;
			canvas.drawText("" + voiceIcon, padding + width / 2,
					padding + offset, paint);
		}

		/**
		 * The condition reduces to mState == 4; the caption is centered horizontally and its
		 * baseline sits a third of the height below the vertically centered position.
		 */
		private void drawText(Canvas canvas) { // 绘制弹窗提示文字
			String msgtxt = null;
			if (mState != 1 && mState == 4) {
				msgtxt = "正在识别";
			} else {
				msgtxt = "上滑选择语种或取消输入";
			}
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTypeface(mTypeface);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xffffffff);
			paint.setTextSize(width / 12);
			float msgwidth = paint.measureText(msgtxt);
			paint.setTextAlign(Paint.Align.LEFT);
			float startX = 0 + (width - msgwidth) / 2;
			float offset = height / 3 + (height - paint.getTextSize()) / 2
					- paint.ascent();
			canvas.drawText(msgtxt, startX, (int) offset, paint);
		}

		/**
		 * The inner circle has a radius of iconHeight*0.35 minus half the stroke, so it fits
		 * inside the ring; iconHeight 200 and stroke 5 give 67.5 against a ring radius of 70.
		 */
		private void backgroudColor(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(inBgShadow);
			RectF rectF = new RectF(padding + 0 + 1, padding + 0 + 1, width
					- 1.5f + padding, height - 1 + padding);
			canvas.drawRoundRect(rectF, ellipse, ellipse, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeBgColor);
			rectF = new RectF(padding + 0 + 0.5f, padding + 0 + 0.5f, width - 1
					+ padding, height - 1 + padding);
			canvas.drawRoundRect(rectF, ellipse, ellipse, paint);
			paint.setColor(fillBgColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setShadowLayer(2, 0, 0, bgShadowLayout);
			rectF = new RectF(padding + 0 + 0, padding + 0 + 0, width + padding,
					height + padding);
			canvas.drawRoundRect(rectF, ellipse, ellipse, paint);
			paint.setColor(fillCircleColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(padding + width / 2, padding + height * 5 / 12,
					(float) (iconHeight * 0.35 - strokewidth / 2), paint);
		}

		/**
		 * The sweep gradient makes two opaque arcs, each about 40% of the circle, with transparent
		 * gaps around 0 and 0.5; rotating the canvas by degrees spins them 45 degrees per tick.
		 * This is called last in its branch, so the rotation affects only the ring.
		 */
		private void waitColor(Canvas canvas) {
			int strokeWaitColor = strokeCircleColorAlpha;
			int strokeCircleColor1 = strokeCircleColor;
			int[] colors = new int[] { strokeWaitColor, strokeWaitColor,
					strokeCircleColor1, strokeCircleColor1, strokeWaitColor,
					strokeWaitColor, strokeCircleColor1, strokeCircleColor1 };
			float[] positions = new float[] { 0, 0.05f, 0.45f, 0.49f, 0.51f,
					0.55f, 0.95f, 1f };
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(strokeCircleColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokewidth);
			SweepGradient sg = new SweepGradient(padding + width / 2, padding
					+ height * 5 / 12, colors, positions);
			paint.setShader(sg);
			canvas.rotate(degrees, padding + width / 2, padding + height * 5
					/ 12);
			canvas.drawCircle(padding + width / 2, padding + height * 5 / 12,
					(float) (iconHeight * 0.35), paint);
		}

		/**
		 * The halo radius rises linearly from 0.6*voiceIconHeight at zero volume to 0.4*iconHeight
		 * at mMaxVoice; iconHeight 200, voiceIconHeight 50 and half volume give (80 - 30) * 0.5 +
		 * 30 = 55. CLAMP keeps the transparent end color beyond the radius, inside the circle of
		 * radius 70.
		 */
		private void voiceColor(Canvas canvas) {
			// 麦克风内部巡圈圈
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(strokeCircleColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokewidth);
			canvas.drawCircle(padding + width / 2, padding + height * 5 / 12,
					(float) (iconHeight * 0.35), paint);
			// 麦克风内的缩放圆圈
			paint.setColor(0xffffffff);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(strokewidth);
			if (mLastVoice > 0) {
				RadialGradient rg = new RadialGradient(
						padding + width / 2,
						padding + height * 5 / 12,
						(iconHeight * 0.4f - voiceIconHeight * 0.6f)
								* (mLastVoice) / mMaxVoice + voiceIconHeight
								* 0.6f, microphoneHalo, new float[] { 0.35f,
								1.0f }, Shader.TileMode.CLAMP);
				paint.setShader(rg);
				canvas.drawCircle(padding + width / 2, padding + height * 5
						/ 12, (float) (iconHeight * 0.35), paint);
			}
		}

		/**
		 * State 1 look: a plain ring with the icon drawn in the ring color instead of white.
		 */
		private void initColor(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(strokeCircleColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokewidth);
			canvas.drawCircle(padding + width / 2, padding + height * 5 / 12,
					(float) (iconHeight * 0.35), paint);
			paint.setAntiAlias(true);
			paint.setColor(strokeCircleColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(mTypeface);
			paint.setTextSize(ToolboardManager.dpToPx(0, height)
					* 10 / 43f);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float offset = height * 5 / 12 - (fm.bottom + fm.top) / 2;
			canvas.drawText("" + voiceIcon, padding + width / 2,
					padding + offset, paint);
		}
	}

	/**
	 * 语种选择
	 */
	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	AlertDialog dialog;
	/**
	 * Starts from the stored voice area and follows the radio selection; it is saved only by the
	 * button labelled 确定.
	 */
	int choice;

	/**
	 * Does nothing while a dialog is showing. The dialog is attached to the keyboard view's window
	 * token as an attached dialog, so the keyboard view must be in a window. The positive button
	 * (取消) only dismisses, the negative (确定) saves, and dismissing restarts the one-hand animation
	 * when one-hand mode is open.
	 */
	private void chooseLanguageDialog() {

		if (dialog == null || !dialog.isShowing()) {
			builder.setTitle("选择语种");
			builder.setIcon(R.drawable.alert_icon);
			choice = ConfigSetting.getInstance().getVoiceArea();
			builder.setSingleChoiceItems(new String[] { "普通话", "粤语", "英语" },
					choice,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choice = which;
						}
					});
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();// 隐藏对话框
						}
					});
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ConfigSetting.getInstance().setVoiceArea(choice);
							ConfigSetting.getInstance().commit(1);
							DataLogger.getInstance().log(
									DataLogger.VOICE_SPACE_KEY_SWITCH_LANGUAGE);
						}
					});
			dialog = builder.create();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.token = mQSParam.getViewManager().getKeyboardView()
					.getWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (OneHandManager.getIsOpen()) {
						mQSParam.getOneHandManager()
								.startTransAnimationTimerTask();
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * False when no dialog has been created yet.
	 */
	public boolean isDialogShow() {
		if (dialog != null)
			return dialog.isShowing();
		else {
			return false;
		}
	}

	// 隐藏弹窗
	public void hideWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Under accessibility, spins on the calling thread until mp stops playing; from case 13 this
	 * blocks the handler thread.
	 */
	public void isVoice() {
		if (Build.VERSION.SDK_INT >= 14
				&& mQSParam.getAccessibilityProviderManager()
						.isAccessibilityManagerEnable()) {
			if (mp != null) {
				while (mp.isPlaying()) {
				}
			}
		}
	}

	// 如果正在录音则返回true
	public boolean isVoiceOn() {
		if (mPopupWindow != null)
			return mPopupWindow.isShowing();
		else
			return false;
	}

	PopupWindow mPopupWindow;

	/**
	 * The order matters: resize() scales the sizes first, the views are then measured and the
	 * containers built, and the font height is taken before VoiceClient starts. The popup is shown
	 * before addVoiceView, which reads the parent's height and fills the inner container.
	 */
	public void openVoiceWindow() {
		resize();
		mParentView = mQSParam.getViewManager().getCandidateView();
		mKeyboardHeight = mQSParam.getViewManager().getKeyboardView()
				.getHeight();
		mKeyboardWidth = mQSParam.getViewManager().getKeyboardView().getWidth();
		mCandHeight = mQSParam.getViewManager().getCandidateView().getHeight();

		// The popup covers the candidate and keyboard areas together.
		mPopupWindow.setHeight(mKeyboardHeight + mCandHeight);
		mPopupWindow.setWidth(mKeyboardWidth);

		mContainerView0 = new LinearLayout(mContext);
		mContainerView1 = new LinearLayout(mContext);
		// 外层容器事件处理
		mContainerView0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mPopupWindow.dismiss();
			}
		});
		// 内层容器事件处理
		mContainerView1.setOnClickListener(null);
		// Any key event on either container closes the popup.
		mContainerView0.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				mPopupWindow.dismiss();
				return true;
			}
		});

		mContainerView1.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				mPopupWindow.dismiss();
				return true;
			}
		});

		mContainerView0.setBackgroundColor(0x00000000);
		mContainerView1.setBackgroundColor(0x00000000);
		mContainerView0.setSoundEffectsEnabled(false);
		mContainerView1.setSoundEffectsEnabled(false);
		mContainerView0.addView(mContainerView1, mKeyboardWidth, mKeyboardHeight
				+ mCandHeight);
		mContainerView0.setGravity(Gravity.BOTTOM);

		mPopupWindow.setContentView(mContainerView0);

		Paint paint = new Paint();
		// Takes the icon font from the font pool and falls back to loading the asset directly.
		mTypeface = mQSParam.getPoolMgr().getFontPool()
				.getTypeface("fonts/QSIcon.ttf");
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/QSIcon.ttf");
		}
		paint.setTypeface(mTypeface);
		// Uses the same size as textColor, so voiceIconHeight matches the drawn icon.
		paint.setTextSize(ToolboardManager.dpToPx(0, height)
				* 10 / 43f);
		Paint.FontMetrics fm = paint.getFontMetrics();
		voiceIconHeight = fm.bottom - fm.top;

		Message msg = mHandler.obtainMessage(13);
		mHandler.sendMessageDelayed(msg, TIME_DURATION * 7);
		mVoiceClient = new VoiceClient(mContext, mHandler);
		mVoiceClient.startListening();
		int[] location = new int[2];
		mParentView.getLocationInWindow(location);
		// PopupWindow满屏幕弹出
		if (mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34) {
			mPopupWindow.showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT,
					location[0], location[1] - mKeyboardHeight * 3 / 4);
		} else {
			mPopupWindow.showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT,
					location[0], location[1]);

		}
		addVoiceView();
		updateState(1);

	}

	/**
	 * Every size uses the smaller of the two scale factors, keeping the proportions; a factor of
	 * 1.5 gives a 540 x 375 box and a 600 x 300 panel.
	 */
	private void resize() {
		width = WIDTH * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		height = HEIGHT
				* Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		iconWidth = ICONWIDTH
				* Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		iconHeight = ICONHEIGHT
				* Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		delWidth = DELWIDTH
				* Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		delHeight = DELHEIGHT
				* Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		ellipse = ELLIPSE
				* Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		strokewidth = STROKEWIDTH
				* Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		minSlideUp = MINSLIDEUP
				* Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
	}

	Typeface mTypeface;

	/**
	 * In state 2 it asks the client to stop listening, and the result or error later hides the
	 * popup through the handler; with no client it hides directly. In other states it quits the
	 * client, hides the popup and shows any pending error.
	 */
	public void stop() {
		if (mState == 2) {
			if (mVoiceClient != null)
				mVoiceClient.stopListening();
			else
				hideWindow();
			stopTimer();
		} else {
			if (mVoiceClient != null) {
				if (mState == 2) {
					mVoiceClient.stopListening();
				}
				mVoiceClient.onQuit();
			}
			hideWindow();
			if (msgStr != null) {
				ToastManager.getInstance(null).show(msgStr, 100);
				msgStr = null;
			}
		}
	}

	/**
	 * Closes both the language dialog and the popup, for example when the screen configuration
	 * changes.
	 */
	public void screenChange() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		hideWindow();
	}

	private CountDownTimer mLongPressTimer = null;
	private QSCtrl mCtrl = null;
	private FloatRect mRect = null;
	private QSPoint mDownPoint = null;// 长按点的坐标
	private boolean isLongPress = false;

	/**
	 * A null ctrl clears mCtrl, so move() returns early. A fresh CountDownTimer, whose interval
	 * equals its duration, is built for every non-null ctrl, but it starts only for a \key_space
	 * key, and not when the keyboard has category bit 0 set with method id 12.
	 */
	public void down(QSCtrl ctrl, QSPoint downPoint) {
		isLongPress = false;
		mDownPoint = downPoint;
		if (ctrl == null) {
			mCtrl = ctrl;
		} else {
			if (mLongPressTimer != null) {
				mLongPressTimer.cancel();
				mLongPressTimer = null;
				mLongPressTimer = new CountDownTimer(time, time) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						processLongPress();
					}
				};
			} else {
				mLongPressTimer = new CountDownTimer(time, time) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						processLongPress();
					}
				};
			}
			// The control's commit string is stored as a pointer into the string pool.
			int ptr = ctrl.getCommitString(1);
			String commitStr = mQSParam.getPoolMgr().getStringPool()
					.getStringPtr(ptr);
			if (commitStr != null
					&& commitStr.equals("\\key_space")
					&& !(((mQSParam.getKeyboardMgr().getCurrentKeyboard()
							.getCategory() & 0x1) == 0x1) && (mQSParam
							.getKeyboardMgr().getCurrentKeyboard()
							.getMethodId() == 12))) {
				mCtrl = ctrl;
				mRect = ctrl.getScreenRect();
				if (mLongPressTimer != null) {
					mLongPressTimer.start();
				}
			}
		}
	}

	/**
	 * Called when the countdown ends; isLongPress stops move() from cancelling, and code 5035 is
	 * sent with the pressed control.
	 */
	final void processLongPress() {
		if (mQSParam != null) {
			isLongPress = true;
			mQSParam.getNotify().msgProc(5035, mCtrl, 0);
		}
	}

	/**
	 * There are two modes. While the popup shows, a long enough upward drag switches once to the
	 * panel and hit-tests the finger. Before that, the pending long press is cancelled when the
	 * finger leaves the key's tolerance area.
	 */
	public boolean move(QSPoint newPos) {
		if (mCtrl != null && mDownPoint != null
				&& isVoiceOn()) {
			long xMoved = newPos.x - mDownPoint.x;
			long yMoved = newPos.y - mDownPoint.y;
			if (yMoved < 0) {
				// With minSlideUp scaled to 75, the finger must rise more than 75 px above the
				// down point.
				if ((-yMoved) > minSlideUp && (isSlideUp == false)) {
					isSlideUp = true;

					if (mContainerView1 != null) {
						mContainerView1.removeAllViews();
					}
					if (mContainerView1 != null) {
						mContainerView1.addView(mIconView,
								(int) delWidth + padding * 2, (int) delHeight
										+ padding * 2);
					}
					// The client is quit and set to null, so a later stop() or onDismiss leaves
					// recognition alone.
					if (mVoiceClient != null) {
						if (mState == 2)
							mVoiceClient.stopListening();
						mVoiceClient.onQuit();
						mVoiceClient = null;
					}
				}
			}
			if (isSlideUp) {
				isDialectBtnOn = false;
				isDelBtnOn = false;
				// Both buttons are delWidth/2 wide around the keyboard's horizontal center; with
				// width 1080 and delWidth 600, dialect is 240 to 540 and delete 540 to 840. The
				// vertical band depends on method id and orientation.
				boolean isPortrait = mContext.getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
				if (mQSParam.getKeyboardMgr().getCurrentKeyboard()
						.getMethodId() == 34) {
					if ((newPos.x > (mKeyboardWidth / 2 - delWidth / 2))
							&& (newPos.x < mKeyboardWidth / 2)
							&& (newPos.y > (0 - delHeight))
							&& (newPos.y < 0)) {
						isDialectBtnOn = true;
						isDelBtnOn = false;
					} else if ((newPos.x > (mKeyboardWidth / 2))
							&& (newPos.x < (mKeyboardWidth / 2 + delWidth / 2))
							&& (newPos.y > (0 - delHeight))
							&& (newPos.y < 0)) {
						isDelBtnOn = true;
						isDialectBtnOn = false;
					}
				} else if (isPortrait
						&& mQSParam.getKeyboardMgr().getCurrentKeyboard()
								.getMethodId() == 30) {
					if ((newPos.x > (mKeyboardWidth / 2 - delWidth / 2))
							&& (newPos.x < mKeyboardWidth / 2)
							&& (newPos.y > (mCandHeight))
							&& (newPos.y < (mCandHeight + delHeight))) {
						isDialectBtnOn = true;
						isDelBtnOn = false;
					} else if ((newPos.x > (mKeyboardWidth / 2))
							&& (newPos.x < (mKeyboardWidth / 2 + delWidth / 2))
							&& (newPos.y > (mCandHeight))
							&& (newPos.y < (mCandHeight + delHeight))) {
						isDelBtnOn = true;
						isDialectBtnOn = false;
					}
				} else if (isPortrait) {
					if ((newPos.x > (mKeyboardWidth / 2 - delWidth / 2))
							&& (newPos.x < mKeyboardWidth / 2)
							&& (newPos.y > (mCandHeight / 2))
							&& (newPos.y < (mCandHeight / 2 + delHeight))) {
						isDialectBtnOn = true;
						isDelBtnOn = false;
					} else if ((newPos.x > (mKeyboardWidth / 2))
							&& (newPos.x < (mKeyboardWidth / 2 + delWidth / 2))
							&& (newPos.y > (mCandHeight / 2))
							&& (newPos.y < (mCandHeight / 2 + delHeight))) {
						isDelBtnOn = true;
						isDialectBtnOn = false;
					}
				} else {
					if ((newPos.x > (mKeyboardWidth / 2 - delWidth / 2))
							&& (newPos.x < mKeyboardWidth / 2)
							&& (newPos.y < (mCandHeight * 1.5f))
							&& (newPos.y > (mCandHeight * 1.5f - delHeight))) {
						isDialectBtnOn = true;
						isDelBtnOn = false;
					} else if ((newPos.x > (mKeyboardWidth / 2))
							&& (newPos.x < (mKeyboardWidth / 2 + delWidth / 2))
							&& (newPos.y < (mCandHeight * 1.5f))
							&& (newPos.y > (mCandHeight * 1.5f - delHeight))) {
						isDelBtnOn = true;
						isDialectBtnOn = false;
					}
				}
				if (mIconView != null) {
					mIconView.invalidate();
				}
			}
		} else {
			// Once the long press has fired, or with no tracked key or timer, nothing more is
			// checked.
			if (isLongPress || mCtrl == null || mDownPoint == null
					|| mLongPressTimer == null) {
				return true;
			}
			// 检测是否按键滑动到区域外了？
			final long xMoved = (newPos.x - mDownPoint.x);
			final long yMoved = (newPos.y - mDownPoint.y);

			// 长按键位触发移动距离上限
			if (yMoved < 0) {
				// sqrt(3)*|y| > |x| holds when the move is within 60 degrees of vertical; a steep
				// upward move past a quarter key height above the key cancels.
				if (Math.sqrt(3.0) * Math.abs(yMoved) > Math.abs(xMoved)) {
					if (newPos.y < mRect.y - (1.0f / 4) * mRect.height) {
						mLongPressTimer.cancel();
						return false;
					}
				}
			}
			// The key rect is widened by a quarter on each side; with x = 100 and width 200, x
			// between 50 and 350 keeps the timer.
			if (newPos.x > mRect.x - (1.0f / 4) * mRect.width
					&& newPos.x <= mRect.x + (5.0f / 4) * mRect.width
					&& newPos.y >= mRect.y - (1.0f / 4) * mRect.height
					&& newPos.y <= mRect.y + (5.0f / 4) * mRect.height) {
				return true;
			} else if (yMoved > 0
					&& Math.sqrt(3.0) * Math.abs(yMoved) > Math.abs(xMoved)) {
				if (newPos.y > mRect.y + (5.0f / 4) * mRect.getHeight()) {
					mLongPressTimer.cancel();
					return false;
				}
			} else if (xMoved > 0) {
				if ((Math.abs(xMoved) > Math.sqrt(3.0) * Math.abs(yMoved))) {
					mLongPressTimer.cancel();
					return false;
				}
			} else if (xMoved < 0) {
				if ((Math.abs(xMoved) > Math.sqrt(3.0) * Math.abs(yMoved))) {
					mLongPressTimer.cancel();
					return false;
				}
			}
		}
		// true keeps tracking; false tells the caller the long press was cancelled.
		return true;
	}

	/**
	 * Cancels the countdown, stops voice input if the popup shows, then opens the language dialog
	 * when the dialect button was highlighted, or logs a cancel if a long press had fired. The
	 * panel flags are cleared last, so the next press starts in the normal layout.
	 */
	public void up() {
		if (mLongPressTimer != null) {
			mLongPressTimer.cancel();
			mLongPressTimer = null;
		}
		if (isVoiceOn()) {
			stop();
		}
		if (isDialectBtnOn) {
			chooseLanguageDialog();
		} else {
			if (isLongPress) {
				DataLogger.getInstance().log(
						DataLogger.VOICE_SPACE_KEY_CANCEL_INPUT);
			}
		}
		isSlideUp = false;
		isDialectBtnOn = false;
		isDelBtnOn = false;
	}

	/**
	 * -1 vibrates for 50 ms. Only the two raw tip ids play, and only when getSoundConfig finds the
	 * system volume above 0. Each completion listener releases its player and clears mp only if mp
	 * still refers to that player, so a newer player is not lost.
	 */
	public void voiceTips(int status) { // 录音时的提示声
		if (status == -1) {
			m_Vibrator = (android.os.Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (m_Vibrator != null) {
				m_Vibrator.vibrate(50);
			}
		} else {
			if (getSoundConfig()) {
				switch (status) {
				case R.raw.validate_pb:
					mp = MediaPlayer.create(mContext, R.raw.validate_pb);
					try {
						if (mp != null) {
							mp.stop();
						}
						mp.prepare();
						mp.start();
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
								if (VoiceLongManager.this.mp == mp) {
									VoiceLongManager.this.mp = null;
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.raw.send_pb:
					mp = MediaPlayer.create(mContext, R.raw.send_pb);
					try {
						if (mp != null) {
							mp.stop();
						}
						mp.prepare();
						mp.start();
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
								if (VoiceLongManager.this.mp == mp) {
									VoiceLongManager.this.mp = null;
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	/**
	 * Most recently created tip player; isVoice polls it and the completion listeners set it to
	 * null.
	 */
	MediaPlayer mp = null;
}
