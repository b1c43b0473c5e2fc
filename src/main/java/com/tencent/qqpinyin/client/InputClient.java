/*
 * Builds and drives the keyboard, candidate and composition views of an input method, and routes
 * engine results (IMContext) to whichever views the current keyboard type uses. The constructor
 * measures the screen and creates the data objects, and Initialize must then build the views, the
 * hard keyboard and the HW popup before any update call, since every other method dereferences
 * them. Keyboards are chosen from the editor's inputType and saved settings, mapped through
 * GetCompatibleKeyboardIndex, then loaded by SwitchKeyboard/CreateKeyboard, which binds the
 * RFactory data to the views. The shared ConfigContext holds the screen size and orientation bits
 * that layout, skin choice and keyboard compatibility all read.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.RCandidate;
import com.tencent.qqpinyin.data.RFactory;
import com.tencent.qqpinyin.data.RKeyboard;
import com.tencent.qqpinyin.interfaces.IIMListener;
import com.tencent.qqpinyin.server.IMCand;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.Settings;
import com.tencent.qqpinyin.settings.SettingsContext;
import com.tencent.qqpinyin.util.Syslog;

public class InputClient {

	private String TAG = "QQPY::InputClient";

	private Context mContext;

	private IIMListener mListener;

	private ConfigContext mConfigContext;

	private RFactory mRFactory;

	/**
	 * Filled by RFactory.CreateKeyboard; its input method, category, height and candidate indexes
	 * drive most decisions in this class.
	 */
	private RKeyboard mRKeyboard;

	/**
	 * Passed to RFactory.CreateKeyboard along with mRKeyboard, then refilled from the keyboard's
	 * cand2 index, and shown by Candidate2View.
	 */
	private RCandidate mRCandidate2;

	private RCandidate mRCandidate1;

	/**
	 * Built from the same cand2 index as mRCandidate2 but kept as a separate object for
	 * Candidate5View.
	 */
	private RCandidate mRCandidate4;

	private RCandidate mRCandidateExtend;

	private RPool mRPool;

	/**
	 * The input method id.
	 */
	public int mInputMethod;

	/**
	 * Keyboard index that code -16 returns to; updated by SwitchKeyboard for every input method
	 * except 23, 31, 10 and 33, and reset to the factory default in UpdateSettings.
	 */
	private short mPreMainKbIndex;

	/**
	 * The three defaults below start from RFactory in UpdateSettings and are then rewritten by
	 * GetCompatibleKeyboardIndex, which records the keyboard being left.
	 */
	private short mDefaultHWKbIndex;

	private short mDefaultDigitKbIndex;

	private short mDefaultQwertyKbIndex;

	public short mSwitchSceneKbIndex;

	/**
	 * Keyboard category.
	 */
	public int mKbCategory;

	/**
	 * Chooses which view set UpdateData, UpdateView and UpdateConfig touch (2, 3, 4 or 5); starts
	 * at 2 when a hard keyboard is exposed, otherwise 3.
	 */
	public int mKeyboardType;

	private HardKeyboard mHardKeyboard;

	/**
	 * Screen classes returned by GetDeviceScreenInfo from the shorter screen side; SkinIdToResId
	 * picks skin resources by them.
	 */
	public static final int DEVICE_SCREEN_WIDTH_NONE = 0;

	public static final int DEVICE_SCREEN_WIDTH_QVGA = 1;

	public static final int DEVICE_SCREEN_WIDTH_VGA = 2;

	public static final int DEVICE_SCREEN_WIDTH_HVGA = 3;

	public static final int DEVICE_SCREEN_WIDTH_WVGA = 4;

	public static final int DEVICE_SCREEN_WIDTH_FWVGA = 5;

	private KeyboardView mKeyboardView;

	private Candidate1View mCandidate1View;

	private Candidate2View mCandidate2View;

	private Candidate3View mCandidate3View;

	private Candidate4View mCandidate4View;

	private Candidate5View mCandidate5View;

	private CompositionView mCompositionView;

	private HWView mHWView;
	private PopupWindow mHWWindow;

	/**
	 * Read from a boolean resource; enables the debug toast and the extra text variations in
	 * GetKeyboardIdByEditorClass.
	 */
	private boolean mIsOemDopod;
	public LinearLayout mKeyboardLayoutManager;
	private LinearLayout mCandidateLayoutManager;
	public int mInputState;

	/**
	 * Keyboard indexes per editor class, refreshed in UpdateSettings; phone, date and number all
	 * take the factory's number keyboard index.
	 */
	private short mTextKeyboardId;

	private short mPhoneKeyboardId;

	private short mDateKeyboardId;

	private short mNumberKeyboardId;

	private boolean mIsDebugHelpOn;

	public InputClient(Context context, IIMListener listener) {
		mListener = listener;
		mContext = context;
		mConfigContext = new ConfigContext();
		// mConfigContext must exist before this call, since GetDeviceScreenInfo stores the raw
		// display width and height into it as a side effect.
		mConfigContext.mDeviceScreenType = GetDeviceScreenInfo();
		mRFactory = new RFactory(mContext);
		mRKeyboard = new RKeyboard(mContext);

		mRCandidate2 = new RCandidate();
		mRCandidate1 = new RCandidate();
		mRCandidate4 = new RCandidate();
		mRCandidateExtend = new RCandidate();
		mRPool = new RPoolImpl(mContext);

		// Hard keyboard visible gives type 2, hidden gives type 3; SetCurrentKeyboardType can
		// change it later.
		mInputMethod = 1;
		if (mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
			mKeyboardType = 2;
		else
			mKeyboardType = 3;
		mIsOemDopod = mContext.getResources().getBoolean(R.bool.is_oem_dopod);
	}

	/**
	 * Initialize.
	 */
	public boolean Initialize() {
		// Order matters: the input view creates KeyboardView, Candidate2/4/5 views and
		// CompositionView, the candidate view creates Candidate1/3 views, and the HW popup is
		// sized from the screen values already in mConfigContext.
		onCreateInputView();
		onCreateCandidateView();
		onCreateHardKeyboard();
		onCreateHWView();

		return true;
	}

	/**
	 * Terminate.
	 */
	public void Terminate() {
		// Only the resource pool is released; views and the popup are left as they are.
		mRPool.Clear();

	}

	/**
	 * Check if there has user word.
	 */
	public boolean HasUserWord(IMCand cand) {
		// Scans exactly the first eight flag slots; any slot equal to 2 counts as a user word, and
		// a shorter wFlags array would throw.
		for (int i = 0; i < 8; i++) {
			if (cand.wFlags[i] == 2) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checek if the Cand2 has item.
	 */
	public boolean HasCand2Item(IMCand cand) {
		// Bit 0x40 of the candidate flags marks that cand2 has items; UpdateData and
		// UpdateCandidate1Data disable the extend button when it is clear.
		return (cand.mFlags & 0x40L) != 0;
	}

	/**
	 * Unlike UpdateData, this always refreshes Candidate1/4/5 views whatever the keyboard type,
	 * then pushes state, committed text and composition to the listener.
	 */
	public void UpdateCandidate1Data(IMContext imContext) {
		mCandidate1View.UpdateData(imContext);
		mCandidate4View.UpdateData(imContext);
		mCandidate5View.UpdateData(imContext);

		int nState = mListener.GetInputState();
		SetInputState(nState);
		mKeyboardView.SetExtendBtnDisable(!HasCand2Item(imContext.GetCand2()));

		String strComp = imContext.GetComp().mCompBuffer.toString();

		// Committed text is sent before the composition is set, so the editor receives the
		// finished text first and then the new in-progress string with its caret.
		if (imContext.GetComp().mCommitBuffer.length() > 0) {
			String strCommit = imContext.GetComp().mCommitBuffer.toString();
			mListener.SendServerString(strCommit);

		}
		if (strComp != null) {
			Syslog.debug(TAG, "composition pos:" + imContext.GetComp().mCaretPos);
			mListener.SetCompositionText(strComp, (int) imContext.GetComp().mCaretPos);
		}
	}

	/**
	 * Update data to the input views of the current keyboard type.
	 */
	public void UpdateData(IMContext imContext) {

		// Each keyboard type updates only its own views; types outside 2 to 5 update nothing here
		// but still reach the button-state block below.
		int old_keyboardType = GetCurrentKeyboardType();
		GetCurrentInputmethodID();

		switch (old_keyboardType) {
		case 2:
			mCandidate1View.UpdateData(imContext);
			mCompositionView.UpdateData(imContext);
			mCandidate3View.UpdateData(imContext);
			break;
		case 3:
			mCandidate1View.UpdateData(imContext);
			mCompositionView.UpdateData(imContext);
			mCandidate2View.UpdateData(imContext);
			break;
		case 4:
			mCandidate1View.UpdateData(imContext);
			mCompositionView.UpdateData(imContext);
			break;
		case 5:
			mCompositionView.UpdateData(imContext);
			mCandidate4View.UpdateData(imContext);
			mCandidate5View.UpdateData(imContext);
			break;
		default:
			break;
		}

		// Type 2 skips listener state and button updates entirely; the other types sync state, the
		// extend button (cand2 bit 0x40) and the delete-user-word button (any wFlags slot equal to
		// 2).
		if (old_keyboardType != 2) {
			int at_pos = mListener.GetInputState();
			SetInputState(at_pos);
			mKeyboardView.SetExtendBtnDisable(!HasCand2Item(imContext.GetCand2()));
			mKeyboardView.SetDeleteUserWordBtnDisable(!HasUserWord(imContext.GetCand1()));
			// For types other than 5, bit 0x10 on cand1 forces keyboard state 2 and on cand2
			// forces 3; cand2 is checked last, so if both are set the keyboard ends in state 3.
			if (5 != old_keyboardType) {
				if ((0x10L & imContext.GetCand1().mFlags) != 0) {
					mKeyboardView.SetInputState(2);
				}
				if ((0x10L & imContext.GetCand2().mFlags) != 0) {
					mKeyboardView.SetInputState(3);
				}
			}
		}
	}

	/**
	 * Update the input views of the current keyboard type.
	 */
	public void UpdateView() {
		int old_keyboardType = GetCurrentKeyboardType();
		GetCurrentInputmethodID();

		switch (old_keyboardType) {
		case 2:
			mCandidate1View.UpdateView();
			mCompositionView.UpdateView();
			mCandidate3View.UpdateView();
			break;
		case 3:
			mCandidate1View.UpdateView();
			mCompositionView.UpdateView();
			mCandidate2View.UpdateView();
			break;
		case 4:
			mCandidate1View.UpdateView();
			mCompositionView.UpdateView();
			break;
		case 5:
			mCompositionView.UpdateView();
			mCandidate4View.UpdateView();
			mCandidate5View.UpdateView();
			// Type 5 shows its candidates inside the input view, so the separate candidates view
			// is hidden on every refresh.
			mListener.SetCandidatesViewShown(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Update moudle settings.
	 */
	public void UpdateSettings(SettingsContext newSC) {
		// The skin is reloaded only when the mapped resource id differs from the loaded one; an
		// unknown skin id maps to 0 and a failed load is only logged.
		int newId = SkinIdToResId(newSC.mSkinStyle);
		if (newId != mRFactory.GetSkinResId()) {
			if (mRFactory.LoadSkin(newId, mRPool)) {
				Syslog.debug(TAG, "Load new skin succ");
			} else {
				Syslog.debug(TAG, "Load new skin fail");
			}
		}

		// storage the settings
		mIsDebugHelpOn = newSC.mDebugHelpOn;

		// These indexes are read after any skin load, so they come from the newly loaded data.
		mTextKeyboardId = mRFactory.GetDefaultKeyboardIndex();
		mPhoneKeyboardId = mRFactory.GetNumberKeyboardIndex();
		mDateKeyboardId = mRFactory.GetNumberKeyboardIndex();
		mNumberKeyboardId = mRFactory.GetNumberKeyboardIndex();

		mPreMainKbIndex = mRFactory.GetDefaultKeyboardIndex();
		mDefaultDigitKbIndex = mRFactory.GetDefaultDigitKeyboardIndex();
		mDefaultQwertyKbIndex = mRFactory.GetDefaultQwertyKeyboardIndex();
		mDefaultHWKbIndex = mRFactory.GetDefaultHWKeyboardIndex();

		mCandidate1View.UpdateSetting(newSC);
		mCandidate2View.UpdateSetting(newSC);
		mCandidate3View.UpdateSetting(newSC);
		mCandidate4View.UpdateSetting(newSC);
		mCandidate5View.UpdateSetting(newSC);
		mCompositionView.UpdateSettings(newSC);
		mKeyboardView.UpdateSetting(newSC);
		mHWView.UpdateSetting(newSC);
	}

	/**
	 * Update ConfigContext.
	 */
	public void UpdateConfig() {
		// Type 2 configures Candidate1/3 views, type 5 the HW view and Candidate4/5 views, and
		// every other type Candidate1/2 views.
		if (GetCurrentKeyboardType() == 2) {
			mCandidate1View.UpdateConfig(mConfigContext);
			mCandidate3View.UpdateConfig(mConfigContext);
		} else if (GetCurrentKeyboardType() == 5) {
			mHWView.UpdateConfig(mConfigContext);
			mCandidate4View.UpdateConfig(mConfigContext);
			mCandidate5View.UpdateConfig(mConfigContext);
		} else {
			mCandidate1View.UpdateConfig(mConfigContext);
			mCandidate2View.UpdateConfig(mConfigContext);
		}
	}

	/**
	 * Update CandidateLayout.
	 */
	public void UpdateCandidateLayout(int inputStat) {
		// Type-2 layout always gets one row; type-3 rows depend on inputStat (1 or other). Method
		// 33 in portrait with inputStat 0, for example, gives Candidate4View (2,1,5) and
		// Candidate5View (3,4,5). Other input methods leave the layouts unchanged.
		if (mRKeyboard.GetKbInputMethod() == 32) {
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				SetCandidateLayout(2, 1, 5);
				if (inputStat == 1) {
					SetCandidateLayout(3, 1, 5);
				} else {
					SetCandidateLayout(3, 2, 5);
				}
			} else {
				SetCandidateLayout(2, 1, 8);
				if (inputStat == 1) {
					SetCandidateLayout(3, 1, 8);
				} else {
					SetCandidateLayout(3, 2, 8);
				}
			}
		}
		if (mRKeyboard.GetKbInputMethod() == 33) {
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				SetCandidateLayout(2, 1, 5);
				if (inputStat == 1) {
					SetCandidateLayout(3, 3, 5);
				} else {
					SetCandidateLayout(3, 4, 5);
				}
			} else {
				SetCandidateLayout(2, 1, 10);
				if (inputStat == 1) {
					SetCandidateLayout(3, 1, 10);
				} else {
					SetCandidateLayout(3, 2, 10);
				}
			}
		}
	}

	/**
	 * Translate from editor class to id
	 */
	public short GetKeyboardIdByEditorClass(EditorInfo info, Settings setting) {
		// The inputType is split into class, flags and variation with the platform masks; the
		// flags only feed the debug toast.
		int editor_class = info.inputType & EditorInfo.TYPE_MASK_CLASS;
		int editor_flag = info.inputType & EditorInfo.TYPE_MASK_FLAGS;
		int editor_variation = info.inputType & EditorInfo.TYPE_MASK_VARIATION;
		int screen_state = mListener.GetScreenType();

		if (mIsDebugHelpOn && mIsOemDopod) {
			Toast tt = Toast.makeText(mContext, "class:" + editor_class + "Flag:" + editor_flag + "Variation:" + editor_variation, 100);
			tt.show();
		}

		int methedid = 0;
		int keyboard_panel = 0;
		// Saved last keyboard 3 picks panel 1 with the last digital method, 4 picks panel 2 with
		// the last qwerty method, and anything else panel 4 with the last HW method; this is the
		// result unless the editor class overrides it.
		if (setting.getLastkeyboardId() == 3) {
			keyboard_panel = 1;
			methedid = setting.getLastDigitalInputMethodId();
		} else if (setting.getLastkeyboardId() == 4) {
			keyboard_panel = 2;
			methedid = setting.getLastQwertyInputMethodId();
		} else {
			keyboard_panel = 4;
			methedid = setting.getLastHWInputMethodId();
		}
		short ret_id = mRFactory.GetKeyboardIndex(methedid, keyboard_panel, screen_state);

		switch (editor_class) {
		case EditorInfo.TYPE_CLASS_PHONE:
			ret_id = mPhoneKeyboardId;
			break;
		case EditorInfo.TYPE_CLASS_DATETIME:
			ret_id = mDateKeyboardId;
			break;
		case EditorInfo.TYPE_CLASS_NUMBER:
			ret_id = mNumberKeyboardId;
			break;
		case EditorInfo.TYPE_CLASS_TEXT:
			// text item switch begin
			switch (editor_variation) {
			case EditorInfo.TYPE_TEXT_VARIATION_URI:
			case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
			case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
				// URI, email, password and visible-password text fields all get the keyboard for
				// input method 8 on panel 2.
				ret_id = mRFactory.GetKeyboardIndex(8, 2, screen_state);
				break;
			case EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
				ret_id = mRFactory.GetKeyboardIndex(8, 2, screen_state);
				break;
			// These raw variation values only change the result on devices where mIsOemDopod is
			// set.
			case 2320:
				if (mIsOemDopod)
					ret_id = mRFactory.GetKeyboardIndex(8, 2, screen_state);
				break;
			case 2336:
				if (mIsOemDopod)
					ret_id = mRFactory.GetKeyboardIndex(10, 1, screen_state);
				break;
			case 2368:
				if (mIsOemDopod)
					ret_id = mRFactory.GetKeyboardIndex(8, 2, screen_state);
				break;
			default:
				break;
			}
			// text item switch end
			break;
		default:
			break;
		}

		return ret_id;
	}

	/**
	 * Translate from editor class to id
	 */
	public int getInputMethodIdByEditorClass(EditorInfo info, Settings setting) {

		int editor_class = info.inputType & EditorInfo.TYPE_MASK_CLASS;
		int editor_flag = info.inputType & EditorInfo.TYPE_MASK_FLAGS;
		int editor_variation = info.inputType & EditorInfo.TYPE_MASK_VARIATION;
		// Starts from the saved hard-keyboard method and overrides it for phone, date, number and
		// some text variations.
		int methedid = setting.getLastHardInputMethodId();

		switch (editor_class) {
		case EditorInfo.TYPE_CLASS_PHONE:
			methedid = 8;
			break;
		case EditorInfo.TYPE_CLASS_DATETIME:
			methedid = 8;
			break;
		case EditorInfo.TYPE_CLASS_NUMBER:
			methedid = 8;
			break;
		case EditorInfo.TYPE_CLASS_TEXT:
			// text item switch begin
			switch (editor_variation) {
			case EditorInfo.TYPE_TEXT_VARIATION_URI:
			case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
			case EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
			case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
			case EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
				methedid = 8;
				break;
			default:
				break;
			}
			// text item switch end
			break;
		default:
			break;
		}

		// Only 1, 3 and 12 survive; anything else becomes 8, so the result is always 1, 3, 8 or
		// 12. A saved id of 5 on a plain text field, for example, returns 8.
		if (methedid != 1 && methedid != 3 && methedid != 12) {
			methedid = 8;
		}

		return methedid;
	}

	/**
	 * Create keyboard.
	 */
	public boolean CreateKeyboard(short index, KeyboardParameter kp) {
		// The factory fills mRKeyboard first because the candidate and composition indexes below
		// are read from it; button 31 is then disabled on every load.
		mRFactory.CreateKeyboard(index, mRKeyboard, mRCandidate2);
		mRKeyboard.SetBtnDisable((short) 31, true);
	
		mKeyboardView.LoadKeyboard(mRKeyboard, kp);
		mKeyboardView.setListener(mListener);

		// mRCandidate2 and mRCandidate4 both come from the cand2 index; Candidate4View is bound to
		// mRCandidate1 and Candidate5View to mRCandidate4.
		mRFactory.CreateCand(mRKeyboard.GetCand1Index(), mRCandidate1);
		mRFactory.CreateCand(mRKeyboard.GetCand2Index(), mRCandidate2);
		mRFactory.CreateCand(mRKeyboard.GetCand2Index(), mRCandidate4);
		mRFactory.CreateCand(mRKeyboard.GetCompIndex(), mRCandidateExtend);

		mCandidate1View.SetKeyboard(mRKeyboard);
		mCandidate2View.SetKeyboard(mRKeyboard);
		mCandidate2View.SetCandidate(mRCandidate2, mRKeyboard.mHeight);
		mCandidate2View.setVisibility(View.INVISIBLE);
		mCandidate4View.SetCandidate(mRCandidate1);
		mCandidate5View.SetCandidate(mRCandidate4);
		mCandidate5View.SetExtendCandidate(mRCandidateExtend);

		// Public mirrors of the loaded keyboard's method, category and switch-scene index;
		// SetCurrentInputmethodID can later overwrite mInputMethod.
		mInputMethod = mRKeyboard.mInputMethod;
		mKbCategory = mRKeyboard.mKbCategory;
		mSwitchSceneKbIndex = mRKeyboard.mSwitchSceneKbIndex;

		return true;
	}

	public void ShowHWWindowWithTimer() {
		// One tick after 500 ms; the popup appears only if the keyboard view is shown by then, and
		// there is no further retry. Each call starts a new timer.
		CountDownTimer mTimer = new CountDownTimer(500, 500) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (mKeyboardView.isShown()) {
					ShowHWWindow();
				}
			}
		};
		mTimer.start();
	}

	public void ShowHWWindow() {
		// Size comes from mConfigContext, so UpdateScreenInfo should run first after a rotation;
		// dismissing before showing lets showAtLocation place it again at the bottom-left of the
		// keyboard view.
		mHWWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mHWWindow.setAnimationStyle(-1);
		mHWWindow.setHeight(mConfigContext.mScreenHeight);
		mHWWindow.setWidth(mConfigContext.mScreenWidth);
		mHWWindow.dismiss();
		mHWWindow.update();
		// showAtLocation needs an attached anchor view, so the popup stays hidden while the
		// keyboard view is not shown.
		if (mKeyboardView.isShown())
			mHWWindow.showAtLocation(mKeyboardView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	/**
	 * Switch keyboard and view based on inputtype and keytype.
	 */
	public boolean SwitchKeyboard(short nKeyboard, KeyboardParameter kp) {
		int old_keyboard_height = mRKeyboard.GetKbHeight();
		// -1 keeps the current keyboard and only reruns the layout and popup logic below.
		if (-1 != nKeyboard) {
			CreateKeyboard(nKeyboard, kp);
		}

		if ((mRKeyboard.GetKbInputMethod() != 23) && (mRKeyboard.GetKbInputMethod() != 31) && (mRKeyboard.GetKbInputMethod() != 10)
				&& (mRKeyboard.GetKbInputMethod() != 33)) {
			mPreMainKbIndex = mRKeyboard.GetKbIndex();
		}
		int new_keyboard_height = mRKeyboard.GetKbHeight();

		// Scales vertically from old/new height to full size about the bottom edge; 300 px old and
		// 400 px new starts at 0.75. The division is in float, so a zero new height yields
		// infinity or NaN rather than an exception.
		Animation amin = new ScaleAnimation(1.0f, 1.0f, (old_keyboard_height + 0f) / (new_keyboard_height + 0f), 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f);
		amin.setDuration(300);
		mKeyboardLayoutManager.setAnimation(amin);

		mCandidate1View.requestLayout();
		mKeyboardView.requestLayout();
		mCandidate2View.requestLayout();
		mCandidate4View.requestLayout();
		mCandidate5View.requestLayout();
		mKeyboardLayoutManager.requestLayout();
		mCandidateLayoutManager.requestLayout();
		mKeyboardView.UpdateView();

		// Input methods 32 and 33 use the HW popup and Candidate4/5 views and hide the candidates
		// view; every other method dismisses the popup and hides those two views.
		if (mRKeyboard.GetKbInputMethod() != 32 && mRKeyboard.GetKbInputMethod() != 33) {
			if (mHWWindow.isShowing()) {
				mHWWindow.dismiss();
			}
			mCandidate4View.SetVisiable(false);
			mCandidate5View.SetVisiable(false);

		} else {
			mCandidate4View.SetVisiable(true);
			mCandidate5View.SetVisiable(true);
			if (mKeyboardView.isShown()){
				Syslog.debug(TAG, "show hand writing ..................");
				ShowHWWindow();
				mListener.SetCandidatesViewShown(false);
			}
			else {
				// When the keyboard view is not on screen yet, the popup is retried once after 500
				// ms.
				ShowHWWindowWithTimer();
				mListener.SetCandidatesViewShown(false);
			}			

		}
		return true;
	}

	/**
	 * Pass a virtual key to the hard keyboard.
	 */
	public boolean ProcessVK(int keyCode, KeyEvent event, boolean bIsDown) {
		return mHardKeyboard.ProcessVK(keyCode, event, bIsDown);
	}

	public void UpdateScreenInfo() {
		int screenWidth = 0, screenHeight = 0;
		// Stored width and height are swapped to match orientation, and screen state gets bit
		// 0x20000 for landscape or 0x10000 for portrait. A 480x800 screen in landscape, for
		// example, becomes width 800 and height 480.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mConfigContext.mScreenState = 131072;
			screenWidth = mConfigContext.mScreenWidth < mConfigContext.mScreenHeight ? mConfigContext.mScreenHeight : mConfigContext.mScreenWidth;
			screenHeight = mConfigContext.mScreenWidth < mConfigContext.mScreenHeight ? mConfigContext.mScreenWidth : mConfigContext.mScreenHeight;
		} else {
			mConfigContext.mScreenState = 65536;
			screenHeight = mConfigContext.mScreenWidth < mConfigContext.mScreenHeight ? mConfigContext.mScreenHeight : mConfigContext.mScreenWidth;
			screenWidth = mConfigContext.mScreenWidth < mConfigContext.mScreenHeight ? mConfigContext.mScreenWidth : mConfigContext.mScreenHeight;
		}
		mConfigContext.mScreenHeight = screenHeight;
		mConfigContext.mScreenWidth = screenWidth;
	}

	/**
	 * Check if the keyboard needed is contained in current keyboard collection. If not, compatible one
	 * is returned.
	 */
	public short GetCompatibleKeyboardIndex(short nKeyboard) {
		// -1 is returned unchanged and skips the screen-compatibility check.
		if (-1 == nKeyboard) {
			return nKeyboard;
		}
		switch (nKeyboard) {
		// Negative codes are jumps: -16 goes to the previous main keyboard, -13 to the factory
		// default, and -15, -14 and -12 go to the stored digit, qwerty and HW defaults.
		case -16:
			nKeyboard = mPreMainKbIndex;
			break;

		case -15:
			// Before leaving, the current keyboard is remembered as the HW default if its category
			// has bit 4, so jumping back with -12 restores it; -14 and -12 do the same for bits 1
			// and 2.
			if ((mRKeyboard.GetKbCategory() & 4) != 0)
				mDefaultHWKbIndex = mRKeyboard.GetKbIndex();
			nKeyboard = mDefaultDigitKbIndex;
			break;

		case -14:
			if ((mRKeyboard.GetKbCategory() & 1) != 0)
				mDefaultDigitKbIndex = mRKeyboard.GetKbIndex();
			nKeyboard = mDefaultQwertyKbIndex;
			break;

		case -13:
			nKeyboard = GetDefaultKeyboardIndex();
			break;

		case -12:
			if ((mRKeyboard.GetKbCategory() & 2) != 0)
				mDefaultQwertyKbIndex = mRKeyboard.GetKbIndex();
			nKeyboard = mDefaultHWKbIndex;
			break;

		default:
			break;
		}
		// A keyboard whose category lacks the current orientation bit is swapped for the factory's
		// screen-compatible index; if there is none (-1), the original index is kept.
		if ((mRFactory.GetKeyboardCategory(nKeyboard) & mConfigContext.mScreenState) == 0) {
			short nCompatibleIndex = mRFactory.GetCompatibleScreenIndex(nKeyboard);
			if (nCompatibleIndex != -1)
				return nCompatibleIndex;
		}
		return nKeyboard;
	}

	/**
	 * Get current keyboard index.
	 */
	public short GetCurrentKbIndex() {
		return mRKeyboard.GetKbIndex();
	}
	
	/**
	 * Get default virtual keyboard index from data
	 */
	public short GetDefaultKeyboardIndex(){
		return mRFactory.GetDefaultKeyboardIndex();
	}

	/**
	 * Set current input method id.
	 */
	public void SetCurrentInputmethodID(int nInputmethodID) {
		mInputMethod = nInputmethodID;
		// The hard keyboard keeps its own copy of the method id, so both are set together.
		mHardKeyboard.SetInputMethodId(nInputmethodID);
	}

	/**
	 * Get current input method id.
	 */
	public int GetCurrentInputmethodID() {
		return mInputMethod;
	}

	public void SetCurrentKeyboardType(int nKeyboard) {
		mKeyboardType = nKeyboard;
	}

	public int GetCurrentKeyboardType() {
		return mKeyboardType;
	}

	public void DestroyKeyboard() {

		mKeyboardView.UnloadKeyboard();
	}

	public int SetEditorClassKeyboardId(int editClassId, int KeyboardId) {
		return 0;
	}

	public View onCreateInputView() {
		// Created once; later calls return the same layout. Children added later draw above
		// earlier ones, so Candidate4View is on top, then Candidate5View, Candidate2View and the
		// keyboard at the bottom.
		if (null == mKeyboardLayoutManager) {
			mKeyboardLayoutManager = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.input, null);

			FrameLayout mLayoutManager = (FrameLayout) mKeyboardLayoutManager.findViewById(R.id.layoutmanager);
			android.widget.FrameLayout.LayoutParams flp1 = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			android.widget.FrameLayout.LayoutParams flp2 = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
			android.widget.FrameLayout.LayoutParams flp3 = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);

			mKeyboardView = new KeyboardView(mContext, mRPool);
			mCandidate2View = new Candidate2View(mContext, mListener, mConfigContext, mRPool);

			mCandidate2View.setVisibility(View.INVISIBLE);
			mCandidate4View = new Candidate4View(mContext, mListener, mConfigContext, mRPool);
			mCandidate4View.setVisibility(View.INVISIBLE);
			mCandidate5View = new Candidate5View(mContext, mListener, mConfigContext, mRPool);
			mLayoutManager.addView(mKeyboardView, 0, flp1);
			mLayoutManager.addView(mCandidate2View, 1, flp2);
			mLayoutManager.addView(mCandidate5View, 2, flp3);
			mLayoutManager.addView(mCandidate4View, 3, flp3);
			// The composition view is created here but not added to any layout in this method.
			mCompositionView = new CompositionView(mContext, mListener);
		}
		return mKeyboardLayoutManager;
	}

	public View onCreateCandidateView() {
		// Created once; Candidate3View is placed before Candidate1View in the row.
		if (null == mCandidateLayoutManager) {
			mCandidateLayoutManager = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.candidate, null);

			mCandidateLayoutManager.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

			LinearLayout.LayoutParams cand_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cand_params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			cand_params.weight = 0;

			if (null == mCandidate1View) {
				mCandidate1View = new Candidate1View(mContext, mListener, mConfigContext, mRPool);
			}
			if (null == mCandidate3View) {
				mCandidate3View = new Candidate3View(mContext, mListener, mConfigContext, mRPool);
			}

			ViewGroup.LayoutParams vgp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			mCandidate1View.setLayoutParams(vgp);
			mCandidate3View.setLayoutParams(vgp);

			mCandidateLayoutManager.addView(mCandidate3View, 0, cand_params);
			mCandidateLayoutManager.addView(mCandidate1View, 1, cand_params);

		}

		return mCandidateLayoutManager;
	}

	public void onCreateHardKeyboard() {
		if (null == mHardKeyboard) {
			mHardKeyboard = new HardKeyboard(mContext, mListener, this);
		}
	}

	public void onCreateHWView() {
		// Not guarded like the other creators: each call builds a new view and popup, sized from
		// the screen values current at that time.
		mHWView = new HWView(mContext, mListener, this);
		mHWWindow = new PopupWindow(mHWView, mConfigContext.mScreenWidth, mConfigContext.mScreenHeight);
		mHWWindow.setBackgroundDrawable(null);
		mHWWindow.setClippingEnabled(false);
		mHWWindow.setOutsideTouchable(true);
		mHWWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
	}

	/**
	 * Get the state of the hotspot.
	 */
	public boolean IsShowHotSpot() {
		return mCandidate1View.IsShowHotSpot();
	}

	/**
	 * used to show the hotspot info.
	 */
	public void ShowHotspot(int index) {

		// Only window id 2 (Candidate1View) shows a hotspot; other ids do nothing.
		if (index == 2) {
			mCandidate1View.ShowHotSpot();
		}
	}

	public boolean IsCandidateShow(int window) {
		// Only window id 2 is tracked; any other id, or a not yet created view, reports false.
		if ((window == 2) && mCandidate1View != null) {
			return mCandidate1View.isShown();
		}
		return false;
	}

	private int SkinIdToResId(int nSkinId) {
		String strIdentifier = null;
		int nResId = 0;
		// Skins 1 and 2 pick a raw resource by screen class (WVGA and FWVGA share one, QVGA has
		// its own, HVGA, VGA and NONE share the third); any other skin id returns 0 without a
		// lookup.
		switch (nSkinId) {
		case 1:
			if (mConfigContext.mDeviceScreenType == DEVICE_SCREEN_WIDTH_WVGA || mConfigContext.mDeviceScreenType == InputClient.DEVICE_SCREEN_WIDTH_FWVGA) {
				strIdentifier = "black_wvga_sip";
			} else if (mConfigContext.mDeviceScreenType == DEVICE_SCREEN_WIDTH_QVGA) {
				strIdentifier = "black_qvga_sip";
			} else {
				// HVGA & VGA
				strIdentifier = "black_hvga_sip";
			}
			break;
		case 2:
			if (mConfigContext.mDeviceScreenType == DEVICE_SCREEN_WIDTH_WVGA || mConfigContext.mDeviceScreenType == DEVICE_SCREEN_WIDTH_FWVGA) {
				strIdentifier = "white_wvga_sip";
			} else if (mConfigContext.mDeviceScreenType == DEVICE_SCREEN_WIDTH_QVGA) {
				strIdentifier = "white_qvga_sip";
			} else {
				strIdentifier = "white_hvga_sip";
			}
			break;
		default:
			return 0;
		}
		nResId = mContext.getResources().getIdentifier(strIdentifier, "raw", mContext.getPackageName());
		// When the named resource is missing, a second name is tried; the result can still be 0.
		if (nResId == 0) {
			nResId = mContext.getResources().getIdentifier("white_hvga_sip.dat", "raw", mContext.getPackageName());
		}
		return nResId;
	}

	public int ConvertCategoryToPanelID(int nKbCategory) {
		// Only the low 16 bits are compared, which drops the 0x10000/0x20000 screen-state bits;
		// exact values 1, 2 and 4 map to 3, 4 and 5, and combinations such as 3 give 0. Category
		// 0x10002, for example, returns 4.
		int nCat = nKbCategory & 0xffff;
		int nCid = 0;
		switch (nCat) {
		case 1:
			nCid = 3;
			break;
		case 2:
			nCid = 4;
			break;
		case 4:
			nCid = 5;
			break;
		default:
			break;
		}
		return nCid;
	}

	/**
	 * Broadcasts the same state to all four candidate views and the keyboard.
	 */
	public void SetInputState(int nState) {
		mCandidate1View.SetInputState(nState);
		mCandidate2View.SetInputState(nState);
		mCandidate4View.SetInputState(nState);
		mCandidate5View.SetInputState(nState);
		mKeyboardView.SetInputState(nState);
	}

	/**
	 * Set candidate layout state including line num and column num if nType = 2 then set candidate4view,
	 * otherwise set candidate5view
	 */
	public void SetCandidateLayout(int nType, int nRowNum, int nColNum) {
		if (nType == 2) {
			mCandidate4View.SetLayout(nType, nRowNum, nColNum);
		} else {
			mCandidate5View.SetLayout(nType, nRowNum, nColNum);
		}
	}

	public short GetInputMethodIdByKeyboardIndex(short index) {
		return mRFactory.GetKeyboardInputMethodId(index);
	}

	public int GetCategoryByKeyboardIndex(short index) {
		return mRFactory.GetKeyboardCategory(index);
	}

	public short GetKeyboardIdByLabel(String strLable) {
		return mRFactory.GetSymbolKeyboardIndexByName(strLable);
	}

	public short GetKeyboardIndex(int inputmethodid, int type, int screenstate) {
		return mRFactory.GetKeyboardIndex(inputmethodid, type, screenstate);
	}

	public int GetKeyboardHeight() {
		return mKeyboardView.getHeight();
	}

	public int GetImeHeight() {
		int height = 0;
		// Candidate1View height is counted only while its visibility flag is set; the keyboard
		// height always is.
		if (mCandidate1View.mIsVisiable) {
			height += mCandidate1View.getHeight();
		}
		height += mKeyboardView.getHeight();
		return height;
	}

	public boolean GetSymbolLockState() {

		return mKeyboardView.mSymbolLock;
	}

	public void DisPatchTouchEvent(MotionEvent ev) {
		// Moves y from full-screen popup coordinates into keyboard coordinates by subtracting
		// screen height minus keyboard height; with an 800 px screen and 300 px keyboard, y 700
		// becomes 200. The caller's event object is changed in place.
		ev.setLocation(ev.getX(), ev.getY() + mRKeyboard.GetKbHeight() - mConfigContext.mScreenHeight);
		mKeyboardLayoutManager.dispatchTouchEvent(ev);
	}

	/**
	 * clear key select state when ime window hide
	 */
	public void ClearSelectState() {
		mKeyboardView.ClearSelectState();
		mCandidate4View.ClearSelectState();
	}

	private int GetDeviceScreenInfo() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// The stored size is the raw display size in the current orientation; UpdateScreenInfo
		// later orders it by orientation.
		mConfigContext.mScreenWidth = wm.getDefaultDisplay().getWidth();
		mConfigContext.mScreenHeight = wm.getDefaultDisplay().getHeight();
		int nScreenMinWidth, nScreenMaxWidth;
		nScreenMinWidth = mConfigContext.mScreenWidth > mConfigContext.mScreenHeight ? mConfigContext.mScreenHeight : mConfigContext.mScreenWidth;
		nScreenMaxWidth = mConfigContext.mScreenWidth < mConfigContext.mScreenHeight ? mConfigContext.mScreenHeight : mConfigContext.mScreenWidth;
		// Classification uses the shorter side: 240 is QVGA and 320 HVGA; 480 is FWVGA when the
		// longer side exceeds 800, WVGA at exactly 800, and VGA otherwise. A 480x854 screen, for
		// example, is FWVGA; any other short side is NONE.
		switch (nScreenMinWidth) {
		case 240:
			return DEVICE_SCREEN_WIDTH_QVGA;
		case 320:
			return DEVICE_SCREEN_WIDTH_HVGA;
		case 480:
			if (nScreenMaxWidth > 800)
				return DEVICE_SCREEN_WIDTH_FWVGA;
			else if (nScreenMaxWidth == 800)
				return DEVICE_SCREEN_WIDTH_WVGA;
			else
				return DEVICE_SCREEN_WIDTH_VGA;
		default:
			return DEVICE_SCREEN_WIDTH_NONE;
		}
	}

	public void HideHwWindow() {
		if (mHWWindow.isShowing()) {
			mHWWindow.dismiss();
		}
		
		// Hides Candidate4/5 views through the platform visibility call rather than their
		// SetVisiable method used in SwitchKeyboard.
		mCandidate4View.setVisibility(View.INVISIBLE);
		mCandidate5View.setVisibility(View.INVISIBLE);
	}
}
