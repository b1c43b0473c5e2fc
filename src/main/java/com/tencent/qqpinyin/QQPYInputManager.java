/*
 * Connects an Android InputMethodService to an input engine proxy (IMProxy) and an InputClient
 * that draws keyboards and candidate panels. Service lifecycle callbacks and IIMListener callbacks
 * are turned into engine calls: start and finish input, configuration changes, keys, function
 * keys, recognition and keyboard switches. After each such call the engine's IMContext is usually
 * pushed back to the client with UpdateData, then UpdateView. Committed and composing text reach
 * the editor through the InputConnection that OnStartInput refreshes. Settings come from a
 * shared-preferences store, and a change notification reloads them into engine option flags and
 * may restart the engine. Initialize must run before any input, and SaveUserData writes the user's
 * last keyboard and method choice back to settings.
 */
package com.tencent.qqpinyin;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tencent.qqpinyin.client.InputClient;
import com.tencent.qqpinyin.client.KeyboardParameter;
import com.tencent.qqpinyin.interfaces.IIMListener;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.Settings;
import com.tencent.qqpinyin.settings.SettingsContext;
import com.tencent.qqpinyin.util.Syslog;

public class QQPYInputManager implements IIMListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private String TAG = "QQPY::QQPYInputManager";

	private Context mContext;

	private InputMethodService mInputMethodService;

	/**
	 * Editor connection captured in OnStartInput; it is null until then and whenever the service
	 * has none, so most users check it before calling into it.
	 */
	private InputConnection mInputConnection;
	
	/**
	 * OEM flag read from a boolean resource. It turns on sentence-head capitalization, the
	 * password method restriction, the Enter mapping for method 1, the Menu-key hide and the
	 * input-state broadcast.
	 */
	private boolean mIsOemDopod;

	private InputClient mInputClient;

	private Settings mSettings;

	private IMProxy mInputServer;

	private EditorInfo mEditorInfo;
	
	/**
	 * Variation bits of the editor's inputType (masked with TYPE_MASK_VARIATION), set in
	 * OnStartInput and checked by IsSwitchValid for password fields.
	 */
	private int mEditorVariation;

	/**
	 * Cached copy of the orientation and hardKeyboardHidden fields only, updated in
	 * OnConfigurationChanged; GetScreenType and the settings-change path read this copy rather
	 * than the live configuration.
	 */
	private Configuration mConfiguration;

	/**
	 * Scratch option block reused for every read-modify-write: callers load the engine's options
	 * into it with IMGetOption, change fields, then write it back with IMSetOption.
	 */
	private IMOption mIMOption;

	/**
	 * Replaced wholesale by LoadSettings; the constructor's empty instance is in use only until
	 * the first UpdateSettings.
	 */
	private SettingsContext mSettingsContext;

	// compostion text
	private String mCompString;

	/**
	 * True once UpdateSettings has pushed settings to the engine; SwitchToCompatibleKeyboard
	 * reapplies settings only while it is false, and the preference listener clears it to force a
	 * reload.
	 */
	private boolean mIsUpdateSetting;

	/**
	 * Whether the current editor mapped to a keyboard or method in OnStartInput; SaveUserData
	 * records the user's choice only while this is true.
	 */
	private boolean mIsValidInput;

	/**
	 * Last method the user picked by label (switchType 2), with its keyboard type in
	 * mUserSwitchKeyboardId; both start at 0, which SaveUserData treats as nothing to record.
	 */
	private int mUserSwitchMethodId;

	private int mUserSwitchKeyboardId;

	/**
	 * Registers itself as the settings listener so preference edits arrive in
	 * onSharedPreferenceChanged; the engine proxy is created here but stays uninitialized until
	 * Initialize.
	 */
	public QQPYInputManager(Context context, InputMethodService service) {
		mContext = context;
		mInputMethodService = service;
		mInputClient = new InputClient(context, this);
		mSettings = Settings.getInstance(mContext.getSharedPreferences(
				"qq_py_config", Context.MODE_PRIVATE), mContext);
		mSettings.setListener(this);
		mInputServer = new IMProxy();

		mConfiguration = new Configuration();
		mIMOption = new IMOption();
		mSettingsContext = new SettingsContext();
		mCompString = "";
		mIsUpdateSetting = false;
		mIsOemDopod=mContext.getResources().getBoolean(R.bool.is_oem_dopod);
	}

	/**
	 * Order matters: the engine starts first with the enabled dictionaries, because UpdateSettings
	 * reads and writes engine options and symbol lists. Only after that is the default keyboard
	 * built. Always returns true.
	 */
	public boolean Initialize() {
		mInputServer.IMInitialize(GetEnabledCateDict());
		mInputClient.Initialize();
		UpdateSettings();
		KeyboardParameter mKeyPara = new KeyboardParameter();
		mInputClient.CreateKeyboard(mInputClient.GetDefaultKeyboardIndex(),
				mKeyPara);
		return true;
	}

	/**
	 * Shuts the client and engine down first; SaveUserData afterwards only writes to the settings
	 * store and reads the client's symbol-lock state.
	 */
	public boolean Terminate() {
		mInputClient.Terminate();
		mInputServer.IMTerminate();
		SaveUserData();
		return true;
	}

	public View OnCreateInputView() {
		if (mContext.getResources().getBoolean(R.bool.is_welcome_open)) {
			Toast toast = Toast.makeText(mContext, R.string.welcome_message,
					100);
			toast.show();
		}
		return mInputClient.onCreateInputView();
	}

	public View OnCreateCandidateView() {
		return mInputClient.onCreateCandidateView();
	}

	/**
	 * Runs the full OnStartInput setup and additionally hides the candidates view.
	 */
	public void OnStartInutView(EditorInfo attribute) {
		OnStartInput(attribute);
		SetCandidatesViewShown(false);
	}

	/**
	 * Picks the keyboard from the editor's attributes. With the hardware keyboard hidden, a soft
	 * keyboard index is looked up and switched to even when negative. Otherwise a hardware method
	 * id is used only when non-negative. In both branches a negative result marks the input
	 * invalid, so SaveUserData skips recording.
	 */
	public void OnStartInput(EditorInfo attribute) {
		mInputConnection = mInputMethodService.getCurrentInputConnection();
		mEditorInfo = attribute;
		mEditorVariation = mEditorInfo.inputType&EditorInfo.TYPE_MASK_VARIATION;
		if(mContext.getResources().getConfiguration().hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_YES){
        
        short keyboardId = mInputClient.GetKeyboardIdByEditorClass(attribute,mSettings);
        if(keyboardId >= 0){
        	mIsValidInput = true;
        }else{
        	mIsValidInput = false;
        }
        // switchType 1 is the editor-start switch: SwitchSoftKeyboard derives the caps mode from
        // EditorInfo.initialCapsMode and does not push the engine context.
        SwitchSoftKeyboard(keyboardId,1);
    }else {

    	int inputMethodId = mInputClient.getInputMethodIdByEditorClass(attribute,mSettings);
    	if (inputMethodId >= 0){
    		mIsValidInput = true;
    		SwitchHardKeyboard(inputMethodId, 1);
    	}else {
    		mIsValidInput = false;
    	}
    }
		// Refreshes the status icon and has the service re-evaluate view visibility and fullscreen
		// mode for the new editor.
		ShowStatusIcon();
		mInputMethodService.updateInputViewShown();
		mInputMethodService.updateFullscreenMode();
	}

	/**
	 * Flushes the user dictionary, then deactivates and reactivates the engine so any pending
	 * composition is dropped. The emptied candidate list goes to the client before user data is
	 * saved.
	 */
	public void OnFinishInputView() {
		FlushUserData();
		mInputServer.IMActive(false);
		mInputServer.IMActive(true);
		mInputClient.UpdateCandidate1Data(mInputServer.IMGetImContext());
		SaveUserData();
		HideStatusIcon();
	}

	/**
	 * Treated as a full input finish regardless of finishingInput.
	 */
	public void OnFinishCandidatesView(boolean finishingInput) {
		OnFinishInput();
	}

	/**
	 * Same teardown as OnFinishInputView: flush, engine off/on to clear composition, push the
	 * cleared candidates, save, hide the icon.
	 */
	public void OnFinishInput() {
		FlushUserData();
		mInputServer.IMActive(false);
		mInputServer.IMActive(true);
		mInputClient.UpdateCandidate1Data(mInputServer.IMGetImContext());
		SaveUserData();
		HideStatusIcon();
	}

	public void OnWindowShown() {
	}

	/**
	 * Hiding the window while method 31 is active ends the editor's text-selection mode. The
	 * client's Hw window and the status icon are then hidden and a closed state is broadcast.
	 */
	public void OnWindowHidden() {
		if (mInputClient.GetCurrentInputmethodID() == 31) {
			ClearEditState();
		}
		mInputClient.HideHwWindow();
		HideStatusIcon();
		BroadcastHTC_IMEState(false);
	}

	public void OnStartCandidatesView(EditorInfo attribute, boolean restarting) {
		ShowStatusIcon();
	}

	public void UpdateShiftKeyState(EditorInfo attr) {
	}

	/**
	 * sync changes to user dictionary
	 */
	public void FlushUserData() {
		mInputServer.IMFlushUserData();
	}

	@Override
	public void SendChar(char ch) {
		// Commits directly; unlike SendString it never resets the engine first.
		Syslog.debug(TAG, "SendChar:" + ch);
		SendServerString(String.valueOf(ch));
	}

	@Override
	public void SendString(String text) {
		Syslog.debug(TAG, "SendString:" + text);
		// State 4 means an empty composition with a flagged candidate list (see GetInputState).
		// The engine is reset so those candidates do not linger after the committed text.
		if (GetInputState() == 4) {
			Reset();
		}
		SendServerString(text);
	}

	@Override
	public void SendServerString(String text) {
		Syslog.debug(TAG, "SendServerString commitText:" + text);
		if (mInputConnection != null && text != null && text.length() != 0) {
			// With the OEM flag, method 12 and the cursor at a sentence head, a lowercase first
			// letter is raised: 'h' is 104, and adding 'A' - 'a' (-32) gives 72, 'H'. Null or
			// empty text is never committed.
			if (mIsOemDopod && mInputClient.GetCurrentInputmethodID() == 12&&IsSentenceHead()) {
				char firstChar = text.charAt(0);
				if (firstChar >= 'a' && firstChar <= 'z') {
					firstChar += 'A' - 'a';
				}
				text = firstChar + text.substring(1);
			}

			// newCursorPosition 1 leaves the cursor right after the committed text.
			mInputConnection.commitText(text, 1);
		}
	}

	/**
	 * A sentence head is an empty field before the cursor, a preceding newline, or the two
	 * characters before the cursor being exactly ". ". Without a connection it returns false.
	 */
	public boolean IsSentenceHead() {
		if (mInputConnection != null) {
			String text = (String)mInputConnection.getTextBeforeCursor(1, 0);
			String text3 = (String)mInputConnection.getTextBeforeCursor(2, 0);
			if (text != null && (text.length() == 0 || text.equals("\n"))) {
				return true;
			}
			if (text3 != null && (text3.length() == 0 || text3.equals(". "))) {
				return true;
			}
		} 
	    return false;
	}	

	@Override
	public void KeyDownUp(int keyEventCode) {
		// Maps the code through WindowsVkToAndroidVk and sends a down/up pair with no modifier.
		SimulateKey(WindowsVkToAndroidVk(keyEventCode),0,3);
	}

	@Override
	public String GetCompositionText() {
		return mCompString;
	}

	@Override
	public void SetCompositionText(String text, int cursorPos) {
		// Stores the text for GetCompositionText and mirrors it into the editor as composing text;
		// cursorPos is only logged, and the cursor always goes right after the composing span.
		Syslog.debug(TAG, "SetCompositionText:" + text);
		mCompString = text;
		if (mInputConnection != null) {
			Syslog.debug(TAG, "compositon text:" + text + "   |cursor pos:"
					+ cursorPos);
			mInputConnection.setComposingText(text, 1);
		}
	}

	/**
	 * A switch is rejected only when the OEM flag is on, the editor is a password or
	 * visible-password field, and the target method is not 8, 10 or 23; otherwise it is allowed.
	 */
	private boolean IsSwitchValid(int nOldMethod, int nOldKeyboard,
			int nNewMethod, int nNewKeyboard) {
		boolean ret=true;
		if (mIsOemDopod&&((mEditorVariation==EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)||(mEditorVariation==EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))) {			
			if(nNewMethod!=8&&nNewMethod!=10&&
					nNewMethod!=23)
			ret=false;
		}

		return ret;
	}

	@Override
	public void SwitchSoftKeyboard(short keyboardIndex, int switchType) {
		// Resolves the requested index to one compatible with the current screen and derives the
		// old and new method and keyboard types. If IsSwitchValid allows it, the client is updated
		// first and the engine afterwards. Callers here pass switchType 1 at editor start to set
		// the caps mode, 2 for a user label to record the choice, and 3 for internal and
		// configuration-driven switches.
		Syslog
				.debug(TAG, "SwitchSoftKeyboard keyboardIndex:" + keyboardIndex
						+ "switchType:" + switchType);
		mInputClient.UpdateScreenInfo();
		short compatibleKeyboardIndex = mInputClient.GetCompatibleKeyboardIndex(keyboardIndex);
		int nOldMethod = mInputClient.GetCurrentInputmethodID();
		int nOldKeyboard = mInputClient.GetCurrentKeyboardType();
		int nNewCategory = mInputClient.GetCategoryByKeyboardIndex(compatibleKeyboardIndex);
		int nNewMethod = mInputClient
				.GetInputMethodIdByKeyboardIndex(compatibleKeyboardIndex);
		int nNewKeyboard = mInputClient.ConvertCategoryToPanelID(nNewCategory);

		if(IsSwitchValid(nOldMethod,nOldKeyboard,nNewMethod,nNewKeyboard)){
			KeyboardParameter mKeyPara = new KeyboardParameter();
			int mServerCapMode = 0;
			// Caps mapping, checked in this order: CAP_SENTENCES gives engine mode 1 and client
			// mode 16, CAP_CHARACTERS 2 and 64, CAP_WORDS 3 and 32. With none set it falls back to
			// 1 and 16. Only this path sets mServerCapMode, so the final SetCapsMode runs only for
			// switchType 1.
			if (switchType == 1) {
				int mCapMode = 0;
				if ((mEditorInfo.initialCapsMode & EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0) {
					mServerCapMode = 1;
					mCapMode = 16;
				} else if ((mEditorInfo.initialCapsMode & EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0) {
					mServerCapMode = 2;
					mCapMode = 64;
				} else if ((mEditorInfo.initialCapsMode & EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS) != 0) {
					mServerCapMode = 3;
					mCapMode = 32;
				} else {
					mServerCapMode = 1;
					mCapMode = 16;
				}
				mKeyPara.mCapMode = mCapMode;
			}
			// Client ids are set before SwitchKeyboard so the keyboard is built for the new
			// method; if SwitchKeyboard returns false the engine is left as it was while the
			// client already holds the new ids.
			mInputClient.SetCurrentKeyboardType(nNewKeyboard);
			mInputClient.SetCurrentInputmethodID(nNewMethod);
			if (mInputClient.SwitchKeyboard(compatibleKeyboardIndex, mKeyPara)) {
				mInputClient.UpdateConfig();
				if(nOldMethod == 31)
					ClearEditState();
				boolean isProcess = false;
				// isProcess means the engine side is already handled. Moving between methods 32
				// and 33 in either direction needs no engine change. Entering 33 skips it too, and
				// re-entering 33 from 33 resets the engine.
				if (nOldMethod == 32
						&& nNewMethod == 33
						|| nOldMethod == 33
						&& nNewMethod == 32) {
					isProcess = true;
				}
				else if (nNewMethod == 33) {
					isProcess = true;
					if (nOldMethod == 33) {
						Reset();
					}
				}
				if (!isProcess) {
					// Only a composing session on a non-hardware keyboard is carried over: state 1
					// has bit 1 set, while 4 & 1 and 0 & 1 are 0. Between methods 1 and 12,
					// staying on the same method sends event (5,5,0). A change sends (5,2,0) and
					// counts as handled if the engine then reports the new method.
					if (nOldKeyboard != 2
							&& (GetInputState() & 1) != 0) {
						if ((nOldMethod == 12 || nOldMethod == 1)
								&& (nNewMethod == 12 || nNewMethod == 1)) {
							if (nOldMethod == nNewMethod) {
								mInputServer.IMEventHandler(5, 5, 0);
								isProcess = true;
							} else {
								mInputServer.IMEventHandler(5, 2, 0);
								if (mInputServer.IMGetInputMethod() == nNewMethod) {
									isProcess = true;
								}
							}
						}
						// Otherwise leaving 12 or 1 sends a method-specific event (98 or 99)
						// before setting panel and method, and any other old method drops the
						// composition with Reset.
						if (!isProcess) {
							if (nOldMethod == 12) {
								mInputServer.IMEventHandler(1, 98, 0);
								mInputServer.IMSetPanel(nNewKeyboard);
								mInputServer.IMSetInputMethod(nNewMethod);
								isProcess = true;
							} else if (nOldMethod == 1) {
								mInputServer.IMEventHandler(1, 99, 0);
								mInputServer.IMSetPanel(nNewKeyboard);
								mInputServer.IMSetInputMethod(nNewMethod);
								isProcess = true;
							} else {
								Reset();
							}
						}
					}
				}
				// Default path when nothing above handled the engine: panel first, then method.
				if (!isProcess) {
					mInputServer.IMSetPanel(nNewKeyboard);
					mInputServer.IMSetInputMethod(nNewMethod);
				}
				//cache user input method
				if (switchType == 2) {
					// Read back from the client after the switch; only methods 1, 3, 12, 8 and 32
					// are remembered and saved at once.
					int newMethod = mInputClient.GetCurrentInputmethodID();
					if (newMethod == 1
							|| newMethod == 3
							|| newMethod == 12
							|| newMethod == 8
							|| newMethod == 32) {
						mUserSwitchMethodId = newMethod;
						mUserSwitchKeyboardId = mInputClient.GetCurrentKeyboardType();
						SaveUserData();
					}
				}
				// Editor-start switches skip pushing the engine context; other switch types
				// refresh the candidates for the new method.
				if (switchType != 1) {
					mInputClient.UpdateData(GetIMContext());
				}

				mInputClient.UpdateView();
				if (mServerCapMode != 0) {
					SetCapsMode(mServerCapMode);
				}
			}
		}
	}

	@Override
	public void SwitchHardKeyboard(int inputMethodId, int switchType) {
		// No validity check on this path. The engine gets the method and hardware panel 2, and the
		// option block is read and written back unchanged to reapply it. The client is set to
		// keyboard type 2 before its config, data and view refresh. switchType 3 shows the generic
		// switch toast in place of the method-3 toast, and switchType 2 records methods 1, 3, 12
		// or 8 for SaveUserData.
		Syslog.debug(TAG, "SwitchHardKeyboard inputMethodId:" + inputMethodId
				+ " switchType:" + switchType);
		if (mInputClient.GetCurrentInputmethodID() == 31)
			ClearEditState();
		mInputClient.UpdateScreenInfo();
		mInputServer.IMSetInputMethod(inputMethodId);
		mInputServer.IMSetPanel(2);
		mInputServer.IMGetOption(mIMOption);
		mInputServer.IMSetOption(mIMOption);
		mInputClient.SetCurrentKeyboardType(2);
		mInputClient.SetCurrentInputmethodID(inputMethodId);
		mInputClient.HideHwWindow();
		mInputClient.UpdateConfig();
		mInputClient.UpdateData(mInputServer.IMGetImContext());
		mInputClient.UpdateView();
		int iconId = GetIconFromMethod(inputMethodId);
		// GetIconFromMethod falls back to syb_icon for unknown ids, so the -1 check is what keeps
		// the icon off when no method is set.
		if (iconId > 0 && inputMethodId != -1)
			ShowStatusIcon();

		Toast toast = null;
		switch (inputMethodId) {
		case 3:// 笔画
			toast = Toast.makeText(mContext,
					R.string.switch_keyboard_stroke_message,
					200);
			break;

		default:
			break;
		}
		if (switchType == 3) {
			toast = Toast.makeText(mContext, R.string.switch_keyboard_message,
					200);
		}
		if (toast != null) {
			toast.show();
		}
		if (switchType == 2) {
			int newMethod = mInputClient.GetCurrentInputmethodID();
			if (newMethod == 1
					|| newMethod == 3
					|| newMethod == 12
					|| newMethod == 8) {
				mUserSwitchMethodId = newMethod;
				mUserSwitchKeyboardId = mInputClient.GetCurrentKeyboardType();
				SaveUserData();
			}
		}
	}

	public int GetIconFromMethod(int inputMethodId) {
		// Methods 3, 1 and 12 get their own icons; 8 and every other id yield syb_icon.
		int iconId = R.drawable.syb_icon;
		switch (inputMethodId) {
		// BH
		case 3:
			iconId = R.drawable.bh_icon;
			break;
		// syb
		case 8:
			iconId = R.drawable.syb_icon;
		break;
		// PY
		case 1:
			iconId = R.drawable.py_icon;
			break;
		// EN
		case 12:
			iconId = R.drawable.en_icon;
			break;
		}
		return iconId;
	}

	@Override
	public void SetCandidatesViewShown(boolean isShow) {
		mInputMethodService.setCandidatesViewShown(isShow);
	}

	@Override
	public boolean IsRequireKey(int event, int key, int inputMethodId) {
		return mInputServer.IMIsRequiredKey(event, key, inputMethodId);
	}

	@Override
	public void OnKey(int keyCode) {
		// First offers the key to the engine: ConvertToLK maps it for the current panel, and a
		// non-zero code the engine accepts is handled there. Codes 1 to 70 are tagged for active
		// window 1, others for window 0. For example, on panel 4 'A' (65) becomes 65 - 65 + 12 =
		// 12, so window 1.
		Syslog.debug(TAG, "OnKey key:" + keyCode);
		int nConvKey = ConvertToLK(keyCode);
		if (nConvKey != 0) {
			int nActiveWindowID = 0;
			if (nConvKey >= 1 && nConvKey <= 70) {
				nActiveWindowID = 1;
			}

			if (mInputServer.IMIsRequiredKey(1, nConvKey,
					nActiveWindowID)) {
				mInputClient.UpdateCandidateLayout(4);
				mInputServer.IMEventHandler(1, nConvKey,
						nActiveWindowID);
				mInputClient.UpdateData(mInputServer.IMGetImContext());
				mInputClient.UpdateView();
				return;
			}
		}

		// Fallback for unmapped or rejected keys. Space goes through SendString and its state-4
		// reset, editing and arrow keys are simulated, and anything else is committed as the
		// character with that code, so 65 commits "A".
		int androidKey = WindowsVkToAndroidVk(keyCode);
		switch (keyCode) {
		case 32:
			SendString(" ");
			break;
		case 8:
		case 9:
		case 13:
		case 37:
		case 38:
		case 39:
		case 40:
		case 46:
			SimulateKey(androidKey, 0, 3);
			break;
        case 35:
        case 36:
			// end/home are sent with alt held
			SimulateKey(androidKey, 3, 3);
			break;
		  default: 
			  SendString(Character.toString((char)keyCode));
			 break;
		}
	}

	@Override
	public void OnRecognize(char[] recoData, boolean bSymbol) {
		// Method 33 is first collapsed back to keyboard index -16. The recognition range is forced
		// to 8 for symbol input and otherwise taken from settings, and it is written before
		// IMRecognize. The gesture check runs before the client refresh, so a gesture's engine
		// reset is what gets displayed.
		if (mInputClient.GetCurrentInputmethodID() == 33)
			SwitchSoftKeyboard((short) -16,3);
		mInputClient.UpdateCandidateLayout(1);
		mInputServer.IMGetOption(mIMOption);
		if (bSymbol) {
			mIMOption.mRecoRange = 8;
		} else {
			mIMOption.mRecoRange = mSettingsContext.mRecoRange;
		}
		mInputServer.IMSetOption(mIMOption);
		mInputServer.IMRecognize(recoData);
		CheckAndPerformGesture();
		mInputClient.UpdateData(mInputServer.IMGetImContext());
		mInputClient.UpdateView();

	}

	public void CheckAndPerformGesture() {
		// Treats certain control characters at the head of the first candidate as gestures. The
		// engine is reset to drop that candidate, then the editor gets one of four actions with a
		// short toast: delete one character after the cursor, Enter (keycode 66), a space, or
		// backspace (keycode 67). An empty or null buffer leaves firstChar at 0, which matches no
		// case.
		IMContext imContext = mInputServer.IMGetImContext();
		char firstChar = 0;
		if (imContext.GetCand1().mCandBuffer != null&&imContext.GetCand1().mCandBuffer.length()!=0) {
			firstChar = imContext.GetCand1().mCandBuffer.charAt(0);
		}
		String notifyString = null;
		switch (firstChar) {
		case 0x0000001e:
			mInputServer.IMActive(false);
			mInputServer.IMActive(true);
			mInputConnection.deleteSurroundingText(0,1);
			notifyString = mContext.getString(R.string.gesture_delete);
			break;
		case 0x0000000d:
			mInputServer.IMActive(false);
			mInputServer.IMActive(true);
			SimulateKey(66, 0, 3);
			notifyString = mContext.getString(R.string.gesture_enter);
			break;
		case 0x00000020://空格
			mInputServer.IMActive(false);
			mInputServer.IMActive(true);
			SendChar((char) 0x00000020);
			notifyString = mContext.getString(R.string.gesture_space);
			break;
		case 0x00000008:
			mInputServer.IMActive(false);
			mInputServer.IMActive(true);
			SimulateKey(67, 0, 3);
			notifyString = mContext.getString(R.string.gesture_backspace);
			break;
		}
		if (notifyString != null) {
			Toast toast = Toast.makeText(mContext, notifyString, 50);
			toast.show();
		}
	}

	public boolean ProcessVK(int keyCode, KeyEvent msg, boolean bRealAct) {
		// Hardware keyboards (type 2) delegate entirely to the client, which shows hotspot 2 when
		// it consumes the key. Otherwise keys are consumed only when the engine holds input (state
		// non-zero), the event is real and the input view is showing. The D-pad then becomes
		// engine events: 81 while no hotspot is shown, else 96, 97, 94, 95 and 98 for left, right,
		// up, down and center.
		boolean isShowHotspot = mInputClient.IsShowHotSpot();
		int keyBoardType = mInputClient.GetCurrentKeyboardType();
		boolean ret;
		Syslog.debug(TAG, "ProcessVK keyCode:" + keyCode +" keyBoardType:"+keyBoardType);
		if (keyBoardType == 2) {
			ret = mInputClient.ProcessVK(keyCode,msg,bRealAct);
			if(ret){
				mInputClient.ShowHotspot(2);
			}
		}else if(mIsOemDopod&&keyCode==KeyEvent.KEYCODE_MENU&&bRealAct){
			if(msg.getRepeatCount()==0){
				HideWindow();
			}
			ret = false;
		}else if(GetInputState() == 0) {
			ret = false;
		}else if (!bRealAct) {
			ret = false;
		} else if (!mInputMethodService.isInputViewShown()) {
			ret = false;
		} else {

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (!isShowHotspot) {
					OnEvent(1, 81, 0);
				} else {
					OnEvent(1, 96, 0);
				}
				ret = true;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!isShowHotspot) {
					OnEvent(1, 81, 0);
				} else {
					OnEvent(1, 97, 0);
				}
				ret = true;
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				if (!isShowHotspot) {
					OnEvent(1, 81, 0);
				} else {
					OnEvent(1, 94, 0);
				}
				ret = true;
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (!isShowHotspot) {
					OnEvent(1, 81, 0);
				} else {
					OnEvent(1, 95, 0);
				}
				ret = true;
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (!isShowHotspot) {
					OnEvent(1, 81, 0);
				} else {
					OnEvent(1, 98, 0);
				}
				ret = true;
				break;
			default:
				ret = false;
			}
		}
		return ret;
	}

	@Override
	public int OnEvent(int eventCategory, int eventType, int eventValue) {
		// Category 4 or event type 98 first prepares the candidate layout: method 32 uses layout
		// 4, and method 33 is switched back to keyboard index -16 first. Every event then reaches
		// the engine and the client is refreshed; the engine's return value is passed back.
		Syslog.debug(TAG, "OnEvent event:" + eventCategory
				+ " wparam:" + eventType + " lparam:" + eventValue);
		int methodId = mInputClient.GetCurrentInputmethodID();
		if (eventCategory == 4
				|| eventType == 98) {
			if(methodId == 32){
				mInputClient.UpdateCandidateLayout(4);
			}else if(methodId == 33){
				SwitchSoftKeyboard((short) -16,3);
				mInputClient.UpdateCandidateLayout(4);
			}
		}
		int ret = mInputServer.IMEventHandler(eventCategory, eventType,
				eventValue);
		mInputClient.UpdateData(mInputServer.IMGetImContext());
		mInputClient.UpdateView();
		return ret;
	}

	@Override
	public void SetCandParam(int nCandId, int textSize, int itemSpace,
			int candWidth, int candMinItemWidth) {
		mInputServer.IMSetCandParam(nCandId, textSize, itemSpace, candWidth,
				candMinItemWidth);
	}

	@Override
	public void OnSwipe(int direction) {

	}

	/**
	 * IME Reset
	 */
	@Override
	public void Reset() {
		// Deactivating then reactivating the engine clears composition and candidates. For method
		// 33 the keyboard returns to index -16, and the layout follows the state read just before
		// that switch: 1 selects layout 1, any other state layout 4.
		mInputServer.IMActive(false);
		mInputServer.IMActive(true);
		mInputClient.UpdateData(mInputServer.IMGetImContext());
		mInputClient.UpdateView();
		if (mInputClient.GetCurrentInputmethodID() == 33) {
			int state = GetInputState();
			SwitchSoftKeyboard((short) -16,3);
			if (state == 1)
				mInputClient.UpdateCandidateLayout(1);
			else
				mInputClient.UpdateCandidateLayout(4);
		}
	}

	/**
	 * Applies only while the engine's method is 12. While composing (state 1), event 73 is sent up
	 * to four times and stops early once its return equals capMode. For capMode 2 with returns 3,
	 * 1, 2, it stops on the third call. Only capModes 1 to 3 then reach the engine; any other
	 * value returns early. Outside composition capMode goes straight to IMSetLTCharState.
	 */
	public void SetCapsMode(int capMode) {
		// if not english
		if (mInputServer.IMGetInputMethod() != 12)
			return;
		int Caps = 0;
		// update comp 
		if(GetInputState() == 1){ //engcomp state
			for(int i=0;i<4;i++){if(
				  capMode ==OnEvent(1, 73, 0)) break;}
			mInputClient.UpdateData(mInputServer.IMGetImContext());
			mInputClient.UpdateView();
			if (capMode == 1) 
				Caps = 1;
			else if (capMode == 2)
				Caps = 2;
			else if (capMode == 3)
				Caps = 3;
			else
				return;
			// server
			mInputServer.IMSetLTCharState(Caps);
		} else {
			// server
			mInputServer.IMSetLTCharState(capMode);
		}
	}

	public void EntryUserWord() {
		// Puts only the client into state 5; ExitUserWord restores the view from the engine's
		// context.
		mInputClient.SetInputState(5);
		mInputClient.UpdateView();
	}

	public void ExitUserWord() {
		mInputClient.UpdateData(mInputServer.IMGetImContext());
		mInputClient.UpdateView();
	}

	@Override
	public void EntrySetting() {
		// The same OEM resource flag picks the behaviour. With it set, a list dialog offers the
		// settings screen or the system input-method picker. Without it, the settings activity
		// opens directly and the keyboard hides. FLAG_ACTIVITY_NEW_TASK is needed because the
		// context is not an activity.
		if (mContext.getResources().getBoolean(R.bool.is_oem_dopod)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(true);
			builder.setIcon(R.drawable.icon);
			builder.setNegativeButton(android.R.string.cancel, null);
			CharSequence itemSettings = mContext
					.getString(R.string.ime_settings_activity_name);
			CharSequence itemInputMethod = mContext
					.getString(R.string.swtich_inputmethod_title);

			builder.setItems(new CharSequence[] { itemSettings,
					itemInputMethod }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int position) {
					di.dismiss();

					switch (position) {
					case 0: {
						Intent intent = new Intent();
						intent
								.setClass(mContext,
										SettingsActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						break;
					}
					case 1: {
						InputMethodManager inputMethodManager = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showInputMethodPicker();
						break;
					}
					default:
						break;
					}
				}
			});

			builder.setTitle(mContext.getString(R.string.ime_name));

			AlertDialog mOptionsDialog = builder.create();
			// The dialog borrows the keyboard view's window token and is typed as an attached
			// dialog, since the service has no activity window of its own. FLAG_ALT_FOCUSABLE_IM
			// inverts its input-method interaction relative to its focusability.
			Window window = mOptionsDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.token = mInputClient.mKeyboardLayoutManager
					.getWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			mOptionsDialog.show();
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, SettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			HideWindow();
		}
	}

	public void PerformContextMenuAction(int requestMenuId) {
		// Reads the connection fresh from the service rather than mInputConnection, and does
		// nothing when none exists.
		InputConnection inputConnection = mInputMethodService.getCurrentInputConnection();
		if (inputConnection != null) {
			inputConnection.performContextMenuAction(requestMenuId);
		}
	}

	@Override
	public void OnFunctionKey(int keyCode) {
		// Caps keys differ in order: 15 sets caps mode 2 before engine event 0x81, while 16 sends
		// 0x80 before setting mode 1, and 17 only sets mode 3. Copy, paste and cut end selection
		// mode afterwards; select-all and the start/stop selecting actions leave it alone.
		Syslog.debug(TAG, "OnFunctionKey key:" + keyCode);
		switch (keyCode) {

		case 10:
			EntrySetting();
			break;
		case 15:
			SetCapsMode(2);
			mInputServer.IMEventHandler(1, 0x0081, 0);
			break;
		case 16:
			mInputServer.IMEventHandler(1, 0x0080, 0);
			SetCapsMode(1);
			break;
		case 17:
			SetCapsMode(3);
			break;
		case 35:
			EntryUserWord();
			break;
		case 36:
			ExitUserWord();
			break;
		case 14:
			this.Reset();
			break;
		case 3:
			this.PerformContextMenuAction(android.R.id.copy);
			ClearEditState();
			break;
		case 4:
			this.PerformContextMenuAction(android.R.id.paste);
			ClearEditState();
			break;
		case 5:
			this.PerformContextMenuAction(android.R.id.cut);
			ClearEditState();
			break;
		case 6:
			this.PerformContextMenuAction(android.R.id.selectAll);
			break;
		case 7:
			this.PerformContextMenuAction(android.R.id.stopSelectingText);
			break;
		case 8:
			this.PerformContextMenuAction(android.R.id.startSelectingText);
			break;
		case 37:
			if (!IsEditTextNull()) {
				// menu + A selects all, then delete
				SimulateKey(29, 1, 3);
				SimulateKey(67, 0, 3);
			}
			break;
		case 11:
			this.FetchNextPage();
			break;
		case 12:
			FetchPrevPage();
			break;
		case 38:
			ShrinkCandidate();
			break;
		case 31:
			// Candidate extension runs only when the second candidate list carries flag 0x40.
			if((mInputServer.IMGetImContext().GetCand2().mFlags & 0x40L) != 0L)
				ExtendCandidate();
			break;
		}
	}

	public boolean IsEditTextNull() {
		// True only when a connection exists and there is no character on either side of the
		// cursor; without a connection it is false, so the clear-all key does nothing.
		InputConnection inputConnection = mInputMethodService.getCurrentInputConnection();
		boolean ret = false;
		if (inputConnection != null) {
		    CharSequence text1 = inputConnection.getTextBeforeCursor(1,0);
		    CharSequence text2 = inputConnection.getTextAfterCursor(1,0);
		    ret = ((text1 == null) || (text1.length() == 0)) &&
		          ((text2 == null) || (text2.length() == 0));
		}
		return ret;
	}

	private void ExtendCandidate() {
		// Switches to the keyboard index for method 33 on the current keyboard type and
		// orientation. The candidate layout is tied to the state read before the switch (1 gives
		// layout 1, else 4), and then engine event 124 is sent with value 2. ShrinkCandidate
		// mirrors this with index -16 and event 125.
		short keyboardIndex = mInputClient.GetKeyboardIndex(33,
				mInputClient.GetCurrentKeyboardType(), GetScreenType());
		int state = GetInputState();
		SwitchSoftKeyboard(keyboardIndex,3);
		if (state == 1)
			mInputClient.UpdateCandidateLayout(1);
		else
			mInputClient.UpdateCandidateLayout(4);
		mInputServer.IMEventHandler(1, 124, 2);
		mInputClient.UpdateData(mInputServer.IMGetImContext());
		mInputClient.UpdateView();
	}

	private void ShrinkCandidate() {
		int state = GetInputState();
		SwitchSoftKeyboard((short) -16,3);
		// Shrink
		if (state == 1)
			mInputClient.UpdateCandidateLayout(1);
		else
			mInputClient.UpdateCandidateLayout(4);
		mInputServer.IMEventHandler(1, 125, 2);
		mInputClient.UpdateData(mInputServer.IMGetImContext());
		mInputClient.UpdateView();
	}

	private void FetchNextPage() {
		// Goes through OnEvent so the client is refreshed after the page change; FetchPrevPage
		// differs only in event 115.
		OnEvent(1, 116, 3);
	}

	private void FetchPrevPage() {
		OnEvent(1, 115, 3);
	}

	public boolean IsCandidateShow(int windowID) {
		return mInputClient.IsCandidateShow(windowID);
	}

	private void UpdateSettings() {
		// Reloads the settings snapshot and folds each boolean into one engine flag bit, setting
		// or clearing it so old bits never survive: mChineseImage 0x1, mTradCnInput 0x800,
		// mAutoAddSpace 0x100, mStrokeHint 0x2000, mValidPyToEn 0x80. For example, flags 0x801
		// with mTradCnInput off become 0x801 & ~0x800 = 0x1. Options are written before the symbol
		// lists, and the settings are then marked applied.
		Syslog.debug(TAG, "UpdateSettings");
		LoadSettings();
		mInputServer.IMGetOption(mIMOption);
		if (mSettingsContext.mChineseImage) {
			mIMOption.mFlags |= 1L;
		} else {
			mIMOption.mFlags &= ~1L;
		}
		if (mSettingsContext.mTradCnInput) {
			mIMOption.mFlags |= 0x800L;
		} else {
			mIMOption.mFlags &= ~0x800L;
		}
		if (mSettingsContext.mAutoAddSpace) {
			mIMOption.mFlags |= 0x100L;
		} else {
			mIMOption.mFlags &= ~0x100L;
		}
		if (mSettingsContext.mStrokeHint) {
			mIMOption.mFlags |= 0x2000L;
		} else {
			mIMOption.mFlags &= ~0x2000L;
		}
		if (mSettingsContext.mValidPyToEn) {
			mIMOption.mFlags |= 0x80L;
		} else {
			mIMOption.mFlags &= ~0x80L;
		}

		mIMOption.mFuzzy = mSettingsContext.mFuzzy;
		mIMOption.mRecoSpeed = (short) mSettingsContext.mRecoSpeed;
		mInputServer.IMSetOption(mIMOption);
		mInputServer.IMSetSymbolList(1, mSettingsContext.mSymbolString);
		mInputServer.IMSetSymbolList(3, mSettingsContext.mSymbolString);
		mInputClient.UpdateSettings(mSettingsContext);
		mIsUpdateSetting = true;
	}

	private int WindowsVkToAndroidVk(int nVK) {
		// Backspace 8 and delete 46 both become KEYCODE_DEL. Home 36 becomes DPAD_LEFT and end 35
		// DPAD_RIGHT, which OnKey sends with Alt held. Unlisted codes pass through unchanged, so
		// 65 comes back as 65.
		int androidVk = KeyEvent.KEYCODE_DPAD_LEFT;
		switch (nVK) {
		case 8: // back
			androidVk = KeyEvent.KEYCODE_DEL;
			break;
		case 9: // tab
			androidVk = KeyEvent.KEYCODE_TAB;
			break;
		case 13: // enter
			androidVk = KeyEvent.KEYCODE_ENTER;
			break;
		case 32: // space
			androidVk = KeyEvent.KEYCODE_SPACE;
			break;
		case 35: // end
			androidVk = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		case 36: // home
		case 37: // left
			androidVk = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case 38: // up
			androidVk = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case 39: // right
			androidVk = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		case 40: // down
			androidVk = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case 46: // delete
			androidVk = KeyEvent.KEYCODE_DEL;
			break;
		default:
			androidVk = nVK;
			break;
		}
		return androidVk;
	}

	private int SoftQwertyConvertLk(int nVK, int nInputmethodID, int nActiveWindowID) {
		// Digits '0'-'9' (48-57) become 1-10 and letters 'A'-'Z' (65-90) become 12-37, so 'C' (67)
		// gives 67 - 65 + 12 = 14. Punctuation has fixed codes, and any unlisted code gives 0,
		// which OnKey treats as not for the engine.
		int lkKey = 0;
		if (nVK >= 48 && nVK <= 57) {
			lkKey = nVK - 48 + 1;
		} else if (nVK >= 65 && nVK <= 90) {
			lkKey = nVK - 65 + 12;
		} else {
			switch (nVK) {
			case 8:
				lkKey = 77;
				break;
			case 13:
				// Enter and space swap roles between methods 1 and 12. For method 1 space gives 76
				// and Enter 80, or 76 with the OEM flag. For method 12 Enter gives 76 and space
				// 80. Other methods use 80 for Enter and 76 for space.
				if (nInputmethodID == 1) {
					if (mIsOemDopod) {
						lkKey = 76;
					}else
					  lkKey = 80;
				} else if (nInputmethodID == 12) {
					lkKey = 76;
				} else {
					lkKey = 80;
				}
				break;
			case 32:
				if (nInputmethodID == 1) {
					lkKey = 76;
				} else if (nInputmethodID == 12) {
					lkKey = 80;
				} else {
					lkKey = 76;
				}
				break;
			case 33:
				lkKey = 47;
				break;
			case 34:
				lkKey = 48;
				break;
			case 35:
				lkKey = 55;
				break;
			case 36:
				lkKey = 56;
				break;
			case 37:
				lkKey = 57;
				break;
			case 38:
				lkKey = 59;
				break;
			case 39:
				lkKey = 40;
				break;
			case 40:
				lkKey = 49;
				break;
			case 41:
				lkKey = 50;
				break;
			case 42:
				lkKey = 60;
				break;
			case 43:
				lkKey = 52;
				break;
			case 44:
				lkKey = 51;
				break;
			case 45:
				lkKey = 45;
				break;
			case 46:
				lkKey = 39;
				break;
			case 47:
				lkKey = 42;
				break;
			case 58:
				lkKey = 41;
				break;
			case 59:
				lkKey = 54;
				break;
			case 60:
				lkKey = 69;
				break;
			case 61:
				lkKey = 53;
				break;
			case 62:
				lkKey = 70;
				break;
			case 63:
				lkKey = 46;
				break;
			case 64:
				lkKey = 43;
				break;
			case 91:
				lkKey = 67;
				break;
			case 92:
				lkKey = 64;
				break;
			case 93:
				lkKey = 68;
				break;
			case 94:
				lkKey = 58;
				break;
			case 95:
				lkKey = 44;
				break;
			case 96:
				lkKey = 62;
				break;
			case 123:
				lkKey = 65;
				break;
			case 124:
				lkKey = 63;
				break;
			case 125:
				lkKey = 66;
				break;
			case 126:
				lkKey = 61;
				break;
			case 192:
				lkKey = 79;
				break;
			default:
				break;
			}
		}
		return lkKey;
	}

	private int SoftDigitConvertLk(int nVK, int nInputmethodID, int nActiveWindowID) {
		// Digit-pad table: only digits, backspace, Enter, space and four punctuation codes map,
		// with the same Enter and space rules; letters give 0 and reach the editor through OnKey's
		// fallback.
		int lkKey = 0;
		if (nInputmethodID == 12) {
			if (nVK == 62) {
				nVK = 66;
			} else if (nVK == 66) {
				nVK = 66;
			}
		}
		if (nVK >= 48 && nVK <= 57) {
			lkKey = nVK - 48 + 1;
		} else {
			switch (nVK) {
			case 8:
				lkKey = 77;
				break;
			case 13:
				if (nInputmethodID == 1) {
					if (mIsOemDopod) {
						lkKey = 76;
					}else
					  lkKey = 80;
				} else if (nInputmethodID == 12) {
					lkKey = 76;
				} else {
					lkKey = 80;
				}
				break;
			case 32:
				if (nInputmethodID == 1) {
					lkKey = 76;
				} else if (nInputmethodID == 12) {
					lkKey = 80;
				} else if (nInputmethodID == 32) {
					lkKey = 76;
				} else {
					lkKey = 76;
				}
				break;
			case 33:
				lkKey = 47;
				break;
			case 44:
				lkKey = 51;
				break;
			case 46:
				lkKey = 39;
				break;
			case 63:
				lkKey = 46;
				break;
			default:
				break;
			}
		}
		return lkKey;
	}

	private int HWConvertLk(int nVK, int nInputmethodID, int nActiveWindowID) {
		// Panel 5 table maps no digits or letters, only backspace, Enter, space and four
		// punctuation codes, with the same Enter and space rules as the other tables.
		int lkKey = 0;
		switch (nVK) {
		case 8:
			lkKey = 77;
			break;
		case 13:
			if (nInputmethodID == 1) {
				if (mIsOemDopod ) {
					lkKey = 76;
				}else
				  lkKey = 80;
			} else if (nInputmethodID == 12) {
				lkKey = 76;
			} else {
				lkKey = 80;
			}
			break;
		case 32:
			if (nInputmethodID == 1) {
				lkKey = 76;
			} else if (nInputmethodID == 12) {
				lkKey = 80;
			} else {
				lkKey = 76;
			}
			break;
		case 33:
			lkKey = 47;
			break;
		case 44:
			lkKey = 51;
			break;
		case 46:
			lkKey = 39;
			break;
		case 63:
			lkKey = 46;
			break;
		default:
			break;
		}
		return lkKey;
	}

	private int ConvertToLK(int vk) {
		// The table follows the engine's current panel: 3 digit, 4 QWERTY, 5 HWConvertLk. Any
		// other panel, including hardware panel 2, yields 0, so OnKey bypasses the engine.
		int nPanelID = mInputServer.IMGetPanel();
		int nInputmethodID = mInputServer.IMGetInputMethod();
		int nActiveWindowID = mInputServer.IMGetActiveWindowId();
		int nLkKey = 0;
		if (nPanelID == 3) {
			nLkKey = SoftDigitConvertLk(vk, nInputmethodID, nActiveWindowID);
		} else if (nPanelID == 4) {
			nLkKey = SoftQwertyConvertLk(vk, nInputmethodID, nActiveWindowID);
		} else if (nPanelID == 5) {
			nLkKey = HWConvertLk(vk, nInputmethodID, nActiveWindowID);
		}
		return nLkKey;
	}

	private String[] GetEnabledCateDict() {
		// Collects enabled dictionary file names in settings order and returns an array of exactly
		// that count, or null when none is enabled; IMInitialize receives that value.
		int cateNum = mSettings.getDictNum();
		int enableCateNum = 0;
		String[] cateFileNames = new String[8];
		for (int i = 0; i < cateNum; i++) {
			IMDict dict = mSettings.getDictInfo(i);
			if (dict.enabled) {
			  cateFileNames[enableCateNum] = dict.fileName;	
			  enableCateNum++;
			}
		}
		String[] results;
		if (enableCateNum <= 0) {
			results = null;
		} else {
			results = new String[enableCateNum];
		}
		for (int i = 0; i < enableCateNum; i++) {
			results[i] = cateFileNames[i];
		}
		return results;
	}

	private void LoadSettings() {
		mSettingsContext = mSettings.getSettingContext();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Reacts only to the dedicated changed-flag key, and only while that flag is set. A
		// restart request re-creates the engine with the current dictionary list first. Clearing
		// mIsUpdateSetting before UpdateSettings, which sets it again, keeps
		// SwitchToCompatibleKeyboard from applying settings twice. The changed flag is cleared
		// last.
		Syslog.debug(TAG, "onSharedPreferenceChanged key:" + key);
		String changeKey = mContext.getString(R.string.setting_ischanged_key);
		if (key.equals(changeKey)) {
			if (mSettings.getIsChanged()) {
				if (mSettings.getNeedRestart()) {
					mInputServer.IMTerminate();
					mInputServer.IMInitialize(GetEnabledCateDict());
					mSettings.setNeedRestart(false);
				}
				mIsUpdateSetting = false;
				UpdateSettings();
				SwitchToCompatibleKeyboard(mConfiguration.hardKeyboardHidden);
				mSettings.setIsChanged(false);
			}
		}
	}

	public void OnConfigurationChanged(Configuration newConfig) {
		// Only orientation and hardKeyboardHidden changes, compared against the cached copy,
		// trigger a keyboard switch; fullscreen mode and the status icon refresh on every call.
		Syslog.debug(TAG, "onConfigurationChanged");
		boolean isChanged = false;
		if (mConfiguration.orientation != newConfig.orientation) {
			mConfiguration.orientation = newConfig.orientation;
			isChanged = true;
		}
		if (mConfiguration.hardKeyboardHidden != newConfig.hardKeyboardHidden) {
			mConfiguration.hardKeyboardHidden = newConfig.hardKeyboardHidden;
			isChanged = true;
		}
		if (isChanged) {
			mInputClient.UpdateConfig();
			SwitchToCompatibleKeyboard(newConfig.hardKeyboardHidden);
		}
		mInputMethodService.updateFullscreenMode();
		ShowStatusIcon();
	}

	public void SwitchToCompatibleKeyboard(int hardKeyboardHidden) {
		// Hardware keyboard exposed: keep the current method through SwitchHardKeyboard. Hidden:
		// rebuild the current soft keyboard index for the new screen. Any other value switches
		// nothing but still updates view visibility, and settings are applied here if they have
		// not been yet.
		if(hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
			SwitchHardKeyboard(mInputClient.GetCurrentInputmethodID(),3);
		}else if(hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
			mInputClient.GetCurrentInputmethodID();
			if(mSettings.getLastkeyboardId() == 3){
			}
			SwitchSoftKeyboard(mInputClient.GetCurrentKbIndex(),3);
		}
		
		mInputMethodService.updateInputViewShown();
		if (!mIsUpdateSetting) {
			UpdateSettings();
		}
	}

	public void ShowStatusIcon() {
		// Only when the is_icon_show resource is set: hardware keyboards show the current method's
		// icon, and soft keyboards show soft_icon only while the input view is visible.
		if (mContext.getResources().getBoolean(R.bool.is_icon_show)) {
			if (mInputClient.GetCurrentKeyboardType() == 2) {
				int iconId = GetIconFromMethod(mInputClient.GetCurrentInputmethodID());
				if (iconId > 0) {
					mInputMethodService.showStatusIcon(iconId);
				}
			} else if (mInputMethodService.isInputViewShown()) {
				mInputMethodService.showStatusIcon(R.drawable.soft_icon);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void HideStatusIcon() {
		Syslog.debug(TAG,"hideStatusIcon");
		if (mContext.getResources().getBoolean(R.bool.is_icon_show)) {
			mInputMethodService.hideStatusIcon();
		}
	}

	@Override
	public int GetInputState() {
		// Derived from the engine context: a non-empty composition is 1, an empty one with flag
		// 0x10 on either candidate list is 4, otherwise or with no context 0. Callers test the
		// result both by equality and as bits (state & 1).
		int mInputState = 0;
		IMContext TempImContext = mInputServer.IMGetImContext();
		if (TempImContext != null) {
			if (TempImContext.GetComp().mCompBuffer.length() == 0) {
				if ((TempImContext.GetCand1().mFlags & 0x10L) != 0L) {
					mInputState = 4;
				} else if ((TempImContext.GetCand2().mFlags & 0x10L) != 0L) {
					mInputState = 4;
				} else {
					mInputState = 0;
				}
			} else if (TempImContext.GetComp().mCompBuffer.length() > 0) {
				mInputState = 1;
			}
		} else {
			mInputState = 0;
		}
		return mInputState;
	}

	@Override
	public int GetKeyboardType() {
		return mInputClient.GetCurrentKeyboardType();
	}

	@Override
	public int GetInputMethodId() {
		return mInputClient.GetCurrentInputmethodID();
	}

	@Override
	public void SetPaint(Paint paint) {
		mInputServer.IMSetPaint(paint);
	}

	@Override
	public IMContext GetIMContext() {
		return mInputServer != null ? mInputServer.IMGetImContext() : null;
	}

	@Override
	public void ClearEditState() {
		// Ends text-selection mode through the fresh connection; called after leaving method 31
		// and after copy, paste and cut.
		InputConnection inputConnection = mInputMethodService
				.getCurrentInputConnection();
		if (inputConnection != null) {
			inputConnection
					.performContextMenuAction(android.R.id.stopSelectingText);
		}

	}

	/**
	 * Simulate a key pressing for inputMethodService
	 * 
	 * @param keyCodeAndroid
	 * @param keyCodeSupplement
	 *            Supplementary key held around the key: 1 menu, 2 left shift, 3 left alt
	 * @param direction
	 *            1: down only | 2: up only | 3: down and up
	 */
	private void SimulateKey(int keyCodeAndroid, int keyCodeSupplement,
			int direction) {

		KeyEvent event1 = null;// supplementaryKey DownEvent
		KeyEvent event2 = null;// androidVkKey DownEvent
		KeyEvent event3 = null;// androidVkKey UpEvent
		KeyEvent event4 = null;// supplementaryKey UpEvent
		// interpret supplementaryKey keyCode
		switch (keyCodeSupplement) {
		case 1: {
			event1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
			event4 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
			break;
		}
		case 2: {
			event1 = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT);
			event4 =	new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_SHIFT_LEFT);
			break;
		}
		case 3: {
			event1 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ALT_LEFT);
			event4 = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_ALT_LEFT);
			break;
		}
		default:
			break;
		}
		// interpret androidVkKey keyCode
		switch (direction) {
		case 3: {
			event2 = new KeyEvent(KeyEvent.ACTION_DOWN, keyCodeAndroid);
			event3 = new KeyEvent(KeyEvent.ACTION_UP, keyCodeAndroid);
			break;
		}
		case 1: {
			event2 = new KeyEvent(KeyEvent.ACTION_DOWN, keyCodeAndroid);
			break;
		}
		case 2: {
			event3 = new KeyEvent(KeyEvent.ACTION_UP, keyCodeAndroid);
			break;
		}
		default:
			break;
		}
		InputConnection inputConnection = mInputMethodService.getCurrentInputConnection();
		// Sent in the order modifier down, key down, key up, modifier up, so the key is wrapped by
		// the held modifier. Null slots are skipped, nothing is sent without a connection, and the
		// key events carry no meta state of their own.
		if (inputConnection != null) {
			if (event1 != null)
				inputConnection.sendKeyEvent(event1);
			if (event2 != null)
				inputConnection.sendKeyEvent(event2);
			if (event3 != null)
				inputConnection.sendKeyEvent(event3);
			if (event4 != null)
				inputConnection.sendKeyEvent(event4);
		}
	}

	@Override
	public int GetScreenType() {
		// 131072 for landscape and 65536 for anything else, read from the cached configuration, so
		// it reflects only what OnConfigurationChanged last stored.
		return mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 131072
				: 65536;
	}

	@Override
	public void HideWindow() {
		// Broadcasts the closed state before hiding; does nothing when the input view is not
		// shown.
		if (mInputMethodService.isInputViewShown()) {
			Syslog.debug(TAG,"hide window");
			BroadcastHTC_IMEState(false);
			mInputMethodService.hideWindow();
		}
	}

	@Override
	public void SwitchKeyboardByLabel(String label) {
		short keyboardId = mInputClient.GetKeyboardIdByLabel(label);
		// -1 means no keyboard carries that label; a match counts as a user switch (type 2), so
		// the choice is recorded.
		if (keyboardId != -1) {
			SwitchSoftKeyboard(keyboardId, 2);
		}
	}

	@Override
	public void BroadcastHTC_IMEState(boolean isOpen) {
		// Broadcast only with the OEM flag. An open state is sent only while the input view is
		// shown, and a closed state is always sent. The height extra is the client's IME height
		// when open and 0 when closed.
		if (mIsOemDopod&&(mInputMethodService.isInputViewShown() || !isOpen)) {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				Intent intent = new Intent("HTC_IME_CURRENT_STATE", null);
				intent.putExtra("SIP_VISIBLE", isOpen);
				if (isOpen) {
					intent.putExtra("SIP_HEIGHT", mInputClient
							.GetImeHeight());
				} else {
					intent.putExtra("SIP_HEIGHT", 0);
				}
				mContext.sendBroadcast(intent);
			}
		}
	}

	@Override
	public boolean IsWindowShow() {
		return mInputMethodService.isInputViewShown();
	}

	public void SaveUserData() {
		// While the input is valid, the user's last method is saved per keyboard type: 3 digital,
		// 2 hardware, anything else QWERTY. Methods 8 and 9 are stored as 8, and 32 has its own
		// slot whatever the keyboard. Types 3, 4 and 5 also become the last keyboard. Any other
		// method id, including the initial 0, returns early and skips the symbol-lock save;
		// invalid input saves only the symbol lock.
		if (mIsValidInput) {
			switch (mUserSwitchMethodId) {
			case 1:
			case 3:
			case 12:
				if (mUserSwitchKeyboardId == 3)
					mSettings.setLastDigitalInputMethodId(mUserSwitchMethodId);
				else if (mUserSwitchKeyboardId == 2)
					mSettings.setLastHardInputMethodId(mUserSwitchMethodId);
				else
					mSettings.setLastQwertyInputMethodId(mUserSwitchMethodId);
				break;
			case 8:
			case 9:
				if (mUserSwitchKeyboardId == 3)
					mSettings
							.setLastDigitalInputMethodId(8);
				else if (mUserSwitchKeyboardId == 2)
					mSettings
							.setLastHardInputMethodId(8);
				else
					mSettings
							.setLastQwertyInputMethodId(8);
				break;
			case 32:
				mSettings.setLastHWInputMethodId(mUserSwitchMethodId);
				break;
			default:
				return;
			}

			if (mUserSwitchKeyboardId == 3||
					mUserSwitchKeyboardId == 4||
					mUserSwitchKeyboardId == 5){
				mSettings.setLastKeyboardId(mUserSwitchKeyboardId);
			}
		}
		mSettings.setSymbolLockOnByUser(mInputClient.GetSymbolLockState());
	}

	@Override
	public boolean SetHotspotPos(short pos, int nWndId) {
		// Moves the engine's hotspot and refreshes the client whatever the result.
		boolean ret = mInputServer.IMSetHotspotPos(pos, nWndId);
		mInputClient.UpdateData(mInputServer.IMGetImContext());
		mInputClient.UpdateView();
		return ret;
	}
}
