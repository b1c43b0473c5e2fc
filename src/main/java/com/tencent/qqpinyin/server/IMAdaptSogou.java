/*
 * Bridges the keyboard UI and the input engine singleton returned by IMProxy.GetInstance(): key
 * presses enter through onKey, are routed to the key handler that assembleIMEType picked for the
 * current IME type, and are passed to the engine with handleInput. After each engine call,
 * updateSuggestions refreshes the code list, the candidate word list and the composing text in a
 * fixed order, and updateContext and updateCommitBuffer then copy that state into an IMContext for
 * the UI. The class is used as a lazily built process-wide instance, and the current mode, IME
 * type and keyboard type are static fields that every handler reads. The engine's composing source
 * and its source-from-engine flag are shared state: key handlers point them at engine text, while
 * setCandidates points them at handwriting results. Symbol categories, recent symbols and
 * quick-symbol candidates are served from a SymbolManager and an ExpressionHistory that are
 * created on first use.
 */
package com.tencent.qqpinyin.server;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.ExpressionHistory;
import com.tencent.qqpinyin.data.SymbolManager;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.engine.ImEngine;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.platform.DefaultInputController;
import com.tencent.qqpinyin.source.CandidateItem;
import com.tencent.qqpinyin.source.CandidateList;
import com.tencent.qqpinyin.source.ComposingText;
import com.tencent.qqpinyin.source.LatinCapitalizer;
import com.tencent.qqpinyin.source.SelectionState;
import com.tencent.qqpinyin.util.StringPool;
import com.tencent.qqpinyin.util.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class IMAdaptSogou {
    /**
     * In onHandwriteResult, the first two association phrases are inserted at positions 2 and 3 of
     * the handwriting list, right after the first two raw results, but only when at least two raw
     * results exist.
     */
    private static final int HANDWRITTING_ASSOCIATE_POS_FIRST = 2;
    public static final int KEYCODE_APOSTROPHE = 39;

    public static final int KEYCODE_SPACE = 32;
    /**
     * Used only in the text of the length-limit toast; whether the composer is full is decided by
     * ComposingText.isComposingFull.
     */
    private static final int MAX_COMPOSING_TEXT = 63;
    /**
     * Upper bound on how many association phrases onHandwriteResult appends to a handwriting
     * candidate list.
     */
    private static final int MAX_HW_ASSOCIATE_CANDS_COUNT = 30;
    /**
     * Starting value of mComposingFullTipTimes: while the composer stays full, at most this many
     * toasts are shown, and the count is restored as soon as the composer is no longer full.
     */
    private static final int MAX_TIP_TIMES_WHEN_COMPOSING_FULL = 2;
    /**
     * Static, so every instance and caller shares them. mCurIMEMode is the combined value from
     * IMProxy.makeIMEMode, possibly swapped for a double-input variant in setIMEMode, and the
     * handlers compare it against fixed mode values.
     */
    public static int mCurIMEMode,  mCurIMEType, mCurkeyboardType;
    private static IMAdaptSogou mInstanceAdaptSogou;
    private static StringPool mStringPool;
    private int mCapitalIndex;
    private LatinCapitalizer mCapitalizer;
    private LatinCapitalizerFilter mCapitalizerFilter;
    /**
     * mPredicting is set by every handler's handleCharacter and cleared by reset and
     * handleEnterKey; haveComposing counts it as composing even while the composer is empty.
     */
    public boolean mPhoneCorrectOn, mPredicting, mQwertyCorrectOn;
    private boolean mStrokeFilterOn;
    public boolean mSuperKeyboardOn;

    private Vibrator mVibrator;
    /**
     * Offset of the last touch from the key centre, as a percentage of key width and height,
     * written by correctKeyResponse and passed to the engine only on the qwerty-correction path.
     */
    private int relative_x, relative_y;
    /**
     * Last alphabet IME type that is not a voice type; configKeyboard and switchLanguage start
     * from it.
     */
    private int mSavedIMEType = 2;
    /**
     * IME type the super keyboard last switched to; many paths reset it to mCurIMEType, and
     * switchLanguage reads it to choose the toggle direction.
     */
    public int mSavedSuperIMEType = 2;
    /**
     * mPreIMEType is the type before the last switch and is used by assembleRawMode.
     * mChineseIMEType and mEnglishIMEType are the last types of each group and are the targets of
     * switchLanguage. mCloudCanPos is the cloud candidate position read by pickCloudSuggestion,
     * with -1 as the default.
     */
    private int mPreIMEType = 2, mCurSuperKeyboardState = 0,
        mChineseIMEType = 2, mEnglishIMEType = 0,
        mCloudCanPos = -1;

    private boolean mIsExtView = false;
    private boolean mSendKeyWhenDown = true;
    private boolean mIsPersonNameMode = false;
    private boolean mIsInQQOrWeixin = false;
    private boolean isHardKeyboard = false;
    private boolean mCapsLock = false;
    private boolean mIsFirstCharInAutoCap = false;
    /**
     * Counts down once for each toast shown while the composer is full; handleCharacter restores
     * it when a key leaves the composer not full.
     */
    private int mComposingFullTipTimes = MAX_TIP_TIMES_WHEN_COMPOSING_FULL;
    private IMProxy mSuggest = null;
    private SymbolManager mSogouSymbols = null;
    private ExpressionHistory mCommonUseSymbols = null;
    /**
     * Word candidates, loaded either from the engine's word source or directly from handwriting or
     * symbol lists; selectedIndex is the cursor used by getCandItemSogou, CandPrevitem and
     * CandSeekToBegin.
     */
    private CandidateList mCandsInfo = new CandidateList(41); // all candidate words
    /**
     * Code candidates taken from the engine's code source; getScrollForward pages through this
     * list for selector values 1, 3 and 5.
     */
    private CandidateList mCodesInfo = new CandidateList(41); // candidates codes
    private ComposingText mComposer = new ComposingText();
    public boolean mIsBackAssn = false;

    private boolean mDoubleInputOn = false;
    private boolean mPinyinLock = false;
    private KeyCodeHandler mKeyCodeHandler = null;
    private String clientPackage = "UNKNOWN";
    private boolean mInDigitMode = false;
    private boolean mPasswordEditor = false;
    private boolean mSetContextAwareAdjustOn = false; // 是否开启环境自适应
    /**
     * Correction trackers filled from the engine in pickSuggestionPinyin; the correction-enabled
     * branch there clears all three after each import.
     */
    public ArrayList<Short> mSATrackerForCorrect = new ArrayList<>();
    public ArrayList<Short> mSSTrackerForCorrect = new ArrayList<>();
    public ArrayList<Short> mTrackerForCorrect = new ArrayList<>();
    /**
     * Buffers that the engine fills with the pinyin and hanzi of its key-correction and
     * position-correction results; ClearSATrackerLength empties them.
     */
    private StringBuilder mSATrackerPinyin = new StringBuilder();
    private StringBuilder mSATrackerHanzi = new StringBuilder();
    private StringBuilder mSATrackerPinyinPos = new StringBuilder();
    private StringBuilder mSATrackerHanziPos = new StringBuilder();
    private StringBuilder mUserInputText = new StringBuilder();
    /**
     * Set by the pinyin handler's backspace and cleared by the next pinyin character or by
     * pickSuggestionPinyin, so it records whether the last pinyin key was a backspace.
     */
    private boolean lastIsBackspacePy = false;
    /**
     * When true, committing "@" from the symbol paths starts association on "@"; both symbol paths
     * clear it again afterwards.
     */
    private boolean isAssociateAt = false;
    /**
     * Stroke-mode handler. Its backspace calls handleBackspaceWithPrediction, and when that
     * reports nothing was deleted it records a "backspace" user-input event for context
     * adjustment.
     */
    private KeyCodeHandler mStrokeHandler = new KeyCodeHandler() {

        @Override
        public void handleCharacter(int code, int[] keyCodes, int x,
                                    int y) {
            // Each handler first points the engine's composing source back to engine text and
            // marks the input as engine-sourced, so updateKeyboardKeys reads engine text again
            // after setCandidates switched it to handwriting.
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            mSuggest.mSourceFromSougIME = true;

            mPredicting = true;

            // An apostrophe on an empty composition clears all state instead of being sent to the
            // engine.
            if ((mComposer.getComposing().length() == 0) && (code == KEYCODE_APOSTROPHE)) {
                reset();
                return;
            }

            // A non-zero engine result means the input changed the engine state, so all three
            // lists are refreshed.
            if (mSuggest.handleInput(code, 0, 0) != 0) {
                updateSuggestions();
            }
        }

        @Override
        public void handleBackspace() {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            mSuggest.mSourceFromSougIME = true;
            if (handleBackspaceWithPrediction()) {
                handleBackspaceWithoutPrediction();
            }
        }

        @Override
        public void handleSeparator(int primaryCode) {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            mSuggest.mSourceFromSougIME = true;
        }

    };
    /**
     * Latin handler. It uppercases the key when the key is already uppercase, caps lock is on, or
     * this is the first key after auto-capitalization was armed, then passes the engine a mode
     * that carries a case bit.
     */
    private KeyCodeHandler mLatinHandler = new KeyCodeHandler() {

        @Override
        public void handleCharacter(int code, int[] keyCodes, int x,
                                    int y) {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            mSuggest.mSourceFromSougIME = true;

            // Resets the capitalizer mode that LatinCapitalizerFilter.getCandidate reads.
            mCapitalIndex = 0;
            int mode = mCurSuperKeyboardState;
            mPredicting = true;

            boolean upperCase = Character.isUpperCase(code) || mCapsLock
                                || mIsFirstCharInAutoCap;
            // Key code 0xf000 stands for a multi-character insert whose characters are in
            // keyCodes, so it is never case-converted.
            if (upperCase && code != 0xf000) {
                code = Character.toUpperCase(code);
            }
            // Auto-capitalization covers only one key; setFirstCharInAutoCap has to arm it again.
            mIsFirstCharInAutoCap = false;
            int inputResult;
            if (mPredicting) {
                if (code == 0xf000) {
                    // Classifies a 0xf000 insert: a single digit gives mode 2, a first character
                    // that is not an ASCII letter gives mode 3, and a letter gives mode 1. Any
                    // other key keeps the current super keyboard state as its mode.
                    if ((keyCodes != null)
                            && (keyCodes.length == 1)
                            && (keyCodes[0] >= '0')
                            && (keyCodes[0] <= '9')) {
                        mode = 2;
                    } else if (((keyCodes[0] < 'a') || (keyCodes[0] > 'z'))
                               && ((keyCodes[0] < 'A') || (keyCodes[0] > 'Z'))) {
                        if (keyCodes != null) {
                            mode = 3;
                        }
                    } else {
                        mode = 1;
                    }
                }
                // Puts the mode in the low four bits and the uppercase flag in bit 4. For example,
                // 'a' typed with caps lock while the state is 0 becomes 'A' with composingMode 0 |
                // (1 << 4) = 16.
                int composingMode = (mode & 0xf) | ((upperCase ? 1 : 0) << 4);
                if (code == 0xf000) {
                    // The multi-character overload's result is not checked, and nothing is
                    // refreshed on this path.
                    mSuggest.handleInput(code, keyCodes,
                                         composingMode);
                } else {
                    inputResult = mSuggest.handleInput(code,
                                                       (keyCodes != null) ? keyCodes[0] : 0,
                                                       composingMode);
                    if (inputResult != 0) {
                        getCoreSuccess(code);
                    } else {
                        getCoreFail();
                    }
                }
            }
        }

        @Override
        public void handleBackspace() {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            if (!mSuggest.mSourceFromSougIME) {
                mSuggest.mSourceFromSougIME = true;
            }
        }

        @Override
        public void handleSeparator(int primaryCode) {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            mSuggest.mSourceFromSougIME = true;
        }

        public void getCoreFail() {
        }

        // Refreshes all suggestions when hardware-keyboard handling is enabled; otherwise it
        // refreshes only codes and composing text, and only when keys are not sent on key down.
        public void getCoreSuccess(int originKey) {
            if (isHkbEnable()) {
                updateSuggestions();
            } else if (!mSendKeyWhenDown) {
                updateKeyBoardOnly();
            }
        }
    };
    /**
     * Wubi handler. It computes a mode like the Latin handler but without a case bit, and it
     * switches to a position-aware engine call when mode 131074 is active with qwerty correction
     * on.
     */
    private KeyCodeHandler mWubiHandler = new KeyCodeHandler() {

        @Override
        public void handleCharacter(int code, int[] keyCodes, int x,
                                    int y) {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            mSuggest.mSourceFromSougIME = true;

            mPredicting = true;
            int mode = mCurSuperKeyboardState;
            // For a 0xf000 insert, a single digit gives mode 2 and any other non-null keyCodes
            // give mode 3; other keys keep the super keyboard state.
            if (code == 0xf000) {
                if ((keyCodes != null)
                        && (keyCodes.length == 1)
                        && (keyCodes[0] >= '0')
                        && (keyCodes[0] <= '9')) {
                    mode = 2;
                } else if (keyCodes != null) {
                    mode = 3;
                }
            }
            int composingMode = (mode & 0xf);

            if ((mCurIMEMode == 131074) && mQwertyCorrectOn) {
                if (code >= 'a' && code <= 'z') {
                    // On the correction path, lowercase letters are sent as uppercase together
                    // with the touch offsets from correctKeyResponse; for example 'c' (99) becomes
                    // 99 + 65 - 97 = 67, which is 'C'.
                    if (mSuggest.handleInput(code + 'A' - 'a', (keyCodes == null) ? 0
                                             : keyCodes[0], composingMode, relative_x, relative_y) != 0) {
                        getCoreSuccess(code);
                    } else {
                        getCoreFail();
                    }

                } else if (code == 0xf000) {
                    int inputResult;
                    inputResult = mSuggest.handleInput(code, keyCodes, composingMode);
                    if (inputResult != 0) {
                        updateSuggestions();
                    } else {
                        getCoreFail();
                    }
                } else {
                    if (mSuggest.handleInput(code, (keyCodes != null) ? keyCodes[0] : 0,
                                             composingMode) != 0) {
                        getCoreSuccess(code);
                    } else {
                        getCoreFail();
                    }

                }
            } else if (code == 0xf000) {
                int inputResult;
                inputResult = mSuggest.handleInput(code, keyCodes, composingMode);
                if (inputResult != 0) {
                    updateSuggestions();
                } else {
                    getCoreFail();
                }
            } else {
                if (mSuggest.handleInput(code, (keyCodes != null) ? keyCodes[0] : 0,
                                         composingMode) != 0) {
                    getCoreSuccess(code);
                } else {
                    getCoreFail();
                }
            }


        }

        @Override
        public void handleBackspace() {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            // Deletion happens only while the composing source is engine text. Right after
            // handwriting candidates were shown, the first backspace only restores the
            // engine-sourced flag.
            if (mSuggest.mSourceFromSougIME) {
                if (handleBackspaceWithPrediction()) {
                    handleBackspaceWithoutPrediction();
                }
            } else {
                mSuggest.mSourceFromSougIME = true;
            }

        }

        @Override
        public void handleSeparator(int primaryCode) {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
        }

        public void getCoreFail() {
        }

        public void getCoreSuccess(int originKey) {
            if (isHkbEnable()) {
                updateSuggestions();
            } else if (!mSendKeyWhenDown) {
                updateKeyBoardOnly();
            }

        }

    };
    /**
     * Pinyin handler. Its mode and correction logic match the Wubi handler, but a successful
     * 0xf000 insert triggers no refresh; only a failure reaches getCoreFail.
     */
    private KeyCodeHandler mPinyinHandler = new KeyCodeHandler() {

        @Override
        public void handleCharacter(int code, int[] keyCodes, int x,
                                    int y) {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            mSuggest.mSourceFromSougIME = true;
            mPredicting = true;
            // A new character ends the just-backspaced state that getlastIsBackspacePy reports.
            if (lastIsBackspacePy) {
                lastIsBackspacePy = false;
            }
            int mode = mCurSuperKeyboardState;
            if (code == 0xf000) {
                if ((keyCodes != null)
                        && (keyCodes.length == 1)
                        && (keyCodes[0] >= '0')
                        && (keyCodes[0] <= '9')) {
                    mode = 2;
                } else if (keyCodes != null) {
                    mode = 3;
                }
            }
            int composingMode = (mode & 0xf);

            if ((mCurIMEMode == 131074) && mQwertyCorrectOn) {
                if (code >= 'a' && code <= 'z') {
                    if (mSuggest.handleInput(code + 'A' - 'a', (keyCodes == null) ? 0
                                             : keyCodes[0], composingMode, relative_x, relative_y) != 0) {
                        getCoreSuccess(code);
                    } else {
                        getCoreFail();
                    }

                } else if (code == 0xf000) {
                    int inputResult;
                    inputResult = mSuggest.handleInput(code, keyCodes, composingMode);
                    if (inputResult == 0) {
                        getCoreFail();
                    }
                } else {
                    if (mSuggest.handleInput(code, (keyCodes != null) ? keyCodes[0] : 0,
                                             composingMode) != 0) {
                        getCoreSuccess(code);
                    } else {
                        getCoreFail();
                    }

                }
            } else if (code == 0xf000) {
                int inputResult;
                inputResult = mSuggest.handleInput(code, keyCodes, composingMode);
                if (inputResult == 0) {
                    getCoreFail();
                }

            } else {
                if (mSuggest.handleInput(code, (keyCodes != null) ? keyCodes[0] : 0,
                                         composingMode) != 0) {
                    getCoreSuccess(code);
                } else {
                    getCoreFail();
                }
            }

        }

        // Only records that the last pinyin key was a backspace; it sends nothing to the engine
        // and refreshes nothing.
        @Override
        public void handleBackspace() {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
            if (!lastIsBackspacePy) {
                lastIsBackspacePy = true;
            }

        }

        @Override
        public void handleSeparator(int primaryCode) {
            mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
        }

        public void getCoreFail() {
        }

        public void getCoreSuccess(int originKey) {
            if (isHkbEnable()) {
                updateSuggestions();
            } else if (!mSendKeyWhenDown) {
                updateKeyBoardOnly();
            }

        }

    };
    /**
     * Keyboard and IME type saved by setTempHwIMEMode before entering temporary handwriting (type
     * 4); they are restored when it ends.
     */
    private int mPreTempHwIMEType = 0;
    private int mPreTempHwKeyboardType = 0;
    private SettingsManager mConfigSetting = SettingsManager.getInstance();

    /**
     * Builds the symbol manager, then initSuggest binds the engine and pushes its starting
     * parameters.
     */
    public IMAdaptSogou() {
        mSogouSymbols = new SymbolManager();
        initSuggest();
    }

    /**
     * Creates the instance on first use; the method is synchronized, so concurrent first calls
     * still produce a single instance.
     */
    public static synchronized IMAdaptSogou getInstance() {
        if (mInstanceAdaptSogou == null) {
            mInstanceAdaptSogou = new IMAdaptSogou();
        }
        return mInstanceAdaptSogou;
    }

    /**
     * Drops the cached instance so that the next getInstance builds a new one, which runs
     * initSuggest again against the same engine singleton.
     */
    public static synchronized void releaseInstance() {
        mInstanceAdaptSogou = null;
    }

    /**
     * The string pool is created first because both the capitalizer and the engine are given the
     * same pool.
     */
    private void initSuggest() {
        mStringPool = new StringPool();
        mCapitalizer = new LatinCapitalizer(mStringPool);
        mCapitalizerFilter = new LatinCapitalizerFilter();
        mSuggest = IMProxy.GetInstance();

        // User handles and per-user serial numbers exist only from API 17, so older systems pass
        // null to the engine.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSuggest.uninstallObserver(null);
        } else {
            String serial = getUserSerial();
            mSuggest.uninstallObserver(serial);
        }

        mSuggest.setPool(mStringPool);

        loadSettings();

    }


    /**
     * Looks up the current user's serial number through reflection on Process.myUserHandle and
     * UserManager.getSerialNumberForUser. It returns null when the user service is missing or when
     * the lookup throws one of the caught reflection exceptions.
     */
    private String getUserSerial() {
        Context context = QQPYInputMethodApplication.getApplictionContext();
        Object userManager = context.getSystemService("user");
        if (userManager == null) {
            return null;
        }
        try {
            java.lang.reflect.Method myUserHandleMethod = android.os.Process.class
                    .getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class,
                                  (Object[]) null);
            java.lang.reflect.Method getSerialNumberForUser = userManager.getClass()
                    .getMethod("getSerialNumberForUser", myUserHandle.getClass());
            long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            return String.valueOf(userSerial);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * A null editor is ignored, and the engine is notified only when the package name actually
     * changes.
     */
    public void setClientPackageName(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return;
        }
        if (clientPackage.equals(editorInfo.packageName)) {
            return;
        }
        clientPackage = editorInfo.packageName;
        if (mSuggest != null) {
            mSuggest.setClientPackageName(clientPackage);
        }
    }

    /**
     * Empties only the four correction text buffers; the Short tracker lists are left as they are.
     */
    public void ClearSATrackerLength() {
        mSATrackerPinyin.setLength(0);
        mSATrackerHanzi.setLength(0);
        mSATrackerPinyinPos.setLength(0);
        mSATrackerHanziPos.setLength(0);
    }

    /**
     * Compares the client package with one fixed chat-app package name.
     */
    public boolean isWeixinChatEditor() {
        return (clientPackage != null) && (clientPackage.equals("com.tencent.mm"));
    }


    public boolean isQQChatEditor() {
        return (clientPackage != null)
               && (ExpressionInputController.isQqPackage(clientPackage));
    }


    /**
     * Chooses the IME type for a newly focused editor and pushes editor-dependent flags to the
     * engine. It always returns 0.
     */
    public int configKeyboard(EditorInfo editorInfo, boolean isHardKeyboard) {
        this.isHardKeyboard = isHardKeyboard;
        if (null == editorInfo) {
            return 0;
        }
        int imeType;
        // Tells the engine whether a hardware keyboard is in use.
        if (this.isHardKeyboard) {
            mSuggest.setHardHBEnable(true);
        } else {
            mSuggest.setHardHBEnable(false);
        }
        imeType = mSavedIMEType;

        // When the saved type is not an alphabet type, the type is taken from the current mode
        // instead, and it is saved unless it is a voice type.
        if (!IMProxy.isAlphabetMode(imeType)) {
            imeType = IMProxy.getIMEType(mCurIMEMode);
            if (!IMProxy.isVoiceInputType(imeType)) {
                mSavedIMEType = imeType;
            }
        }

        // Each editor starts with these three flags cleared, so they never carry over from the
        // previous field.
        mIsInQQOrWeixin = false;
        mPasswordEditor = false;
        mIsPersonNameMode = false;
        if (isQQChatEditor() || isWeixinChatEditor()) {
            mIsInQQOrWeixin = true;
        }
        // The person-name variation is checked before the input class, so a person-name field is
        // never checked for passwords.
        if ((editorInfo.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PERSON_NAME) {
            mIsPersonNameMode = true;
        } else {
            // Number, phone and datetime classes keep the chosen type, text fields are only
            // checked for passwords, and any other class forces type 0.
            switch (editorInfo.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                break;
            case InputType.TYPE_CLASS_TEXT:
                int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    mPasswordEditor = true;
                }
                break;
            default:
                imeType = 0;
            }
        }

        // Search and Go actions put the engine in search state; every other action clears it.
        final int action = (editorInfo == null) ? EditorInfo.IME_ACTION_NONE : (editorInfo.imeOptions
                           & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
        if (action == EditorInfo.IME_ACTION_SEARCH
                || action == EditorInfo.IME_ACTION_GO) {
            if (mSuggest != null) {
                mSuggest.setSearchState(true);
            }
        } else {
            if (mSuggest != null) {
                mSuggest.setSearchState(false);
            }
        }

        // Engine parameters 16 and 25 receive the person-name flag and the chat-app flag as 1 or
        // 0.
        mSuggest.setParameter(16,
                              mIsPersonNameMode ? 1 : 0);
        mSuggest.setParameter(25,
                              mIsInQQOrWeixin ? 1 : 0);

        // Records the last Chinese or Latin type so that switchLanguage can toggle back to it.
        if (IMProxy.isChineseIME(imeType)) {
            mChineseIMEType = imeType;
        } else if (IMProxy.isLatinIME(imeType)) {
            mEnglishIMEType = imeType;
        }
        mCurIMEType = imeType;
        // The previous type is recorded only when the chosen type differs from the saved one.
        if (imeType != mSavedIMEType) {
            mPreIMEType = mSavedIMEType;
        }
        return 0;

    }

    /**
     * Selector values 1, 3 and 5 page the code list and all other values page the word list;
     * nothing is loaded once a list reports it is at its end.
     */
    public void getScrollForward(int arg1) {
        if (arg1 == 1
                || arg1 == 3
                || arg1 == 5) {
            if (mCodesInfo != null && !mCodesInfo.isAtEnd()) {
                mCodesInfo.loadMore();
            }
        } else {
            if (mCandsInfo != null && !mCandsInfo.isAtEnd()) {
                mCandsInfo.loadMore();
            }
        }
    }
    /**
     * True while a handler is predicting, even if the composer is empty, for example right after
     * associate.
     */
    public final boolean haveComposing() {
        return mPredicting || (mComposer.getComposing().length() > 0);
    }

    public final boolean isCandidateWordsAvailable() {
        return !mCandsInfo.isEmpty();
    }


    public final boolean isHaveComposing() {
        return haveComposing();
    }

    /**
     * Asks the engine about its own uncommitted and committed lengths, independent of the
     * Java-side composer.
     */
    public final boolean haveComposingNative() {
        return (mSuggest.getUnCommittedLengthNative() > 0)
               || (mSuggest.getCommittedLengthNative() > 0);
    }

    public final boolean haveInputNative() {
        return (mSuggest.getUnCommittedLengthNative() > 0);
    }


    public final int getNextDigitCandidateCode(char[] input) {
        return mSuggest.getNextDigitCandidateCode(input);

    }

    /**
     * True only when the super keyboard is on and the current type is a super-mode type.
     */
    public final boolean isSuperNow() {
        return mSuperKeyboardOn && IMProxy.isSuperMode(mCurIMEType);
    }
    public String getComposingText() {
        return (mComposer == null || mComposer.isEmpty()) ? ""
               : mComposer.getComposing().toString();
    }
    /**
     * Builds the text that Enter commits. Super mode returns the composing text without
     * apostrophes when the first candidate code is 38, and the engine's enter text otherwise.
     * Other modes strip apostrophes, then put back the separators typed in the engine's raw input.
     */
    public String getEnterCommiteText() {
        if (mComposer == null) {
            return null;
        }
        StringBuilder ret;
        if (mSuperKeyboardOn && IMProxy.isSuperMode(mCurIMEType)) {
            ret = new StringBuilder();
            if (mCandsInfo.getCandidateCode(0) == 38) {
                return removeApostrophe(mComposer.getComposing())
                       .toString();
            }
            mSuggest.getEnterCommittedText(ret);
        } else {
            ret = new StringBuilder(removeApostrophe(mComposer.getComposing()));
            // Keyboards that IMProxy.isSpKeyboard accepts commit the stripped text with no
            // separators restored.
            if (IMProxy.isSpKeyboard(mCurIMEMode)) {
                return ret.toString();
            }

            StringBuilder composing = new StringBuilder();
            mSuggest.getInputText(composing);
            // j walks positions in the result text starting after the committed prefix, and i
            // walks the raw input from the composer's offset, skipping a leading apostrophe there.
            int j = mComposer.getCommittedLength();
            int i = 0;
            if (j > 0) {
                i = mComposer.getOffset();
                if ((composing.length() > 0) && (composing.charAt(i) == '\'')) {
                    i++;
                }
            }
            // Copies each raw apostrophe to the same position in the result. For example, with
            // composing "nihao", nothing committed and raw input "ni'hao", the apostrophe at i = 2
            // is inserted at j = 2, which gives "ni'hao".
            while (i < composing.length()) {
                if (composing.charAt(i) == '\'') {
                    if (ret.length() >= j) {
                        ret.insert(j, '\'');
                    }
                }
                i++;
                j++;
            }
        }
        return ret.toString();
    }

    /**
     * Commits only when a handler is predicting, the composer has text and the source is engine
     * text. The text is reported to context adjustment, input -255 is sent to the engine and the
     * lists are refreshed; reset runs in every case.
     */
    public final void handleEnterKey() {
        if (mSuggest == null) {
            return;
        }
        if (mPredicting) {
            mPredicting = false;
            if ((mComposer.getComposing().length() > 0) && mSuggest.mSourceFromSougIME) {
                CharSequence tmpWordToCommite = getEnterCommiteText();
                endSuccessiveInput(tmpWordToCommite.toString()
                                   .toCharArray());
                onComposingTextCommit(tmpWordToCommite.toString());
                mSuggest.handleInput(-255, 0, 0);
                updateSuggestions();
            }
        }
        reset();
    }
    /**
     * Sends input -252 and refreshes. If that leaves a composition but no candidates, -252 is sent
     * a second time.
     */
    public void singleFilter() {
        mSuggest.handleInput(-252, 0, 0);
        updateCandidateWords(true);
        refreshComposingText();
        if (!mComposer.isEmpty() && mCandsInfo.isEmpty()) {
            mSuggest.handleInput(-252, 0, 0);
            updateCandidateWords(true);
            refreshComposingText();
        }

    }
    public void setDoubleInputOn(boolean isOn) {
        mDoubleInputOn = isOn;

    }
    public boolean getDoubleInputOn() {
        return mDoubleInputOn;
    }

    public void setFirstCharInAutoCap(boolean on) {
        mIsFirstCharInAutoCap = on;
    }

    public boolean getFirstCharInAutoCap() {
        return mIsFirstCharInAutoCap;
    }

    /**
     * Applies the double-input scheme from settings, only when double input is on and the mode is
     * one of the two double-input variants that setIMEMode substitutes.
     */
    private void setDoubleInputType() {
        if (!mDoubleInputOn || mSuggest == null) {
            return;
        }
        if ((mCurIMEMode != 327682)
            && (mCurIMEMode != 262146)) {
            return;
        }
        int mode = (int) mConfigSetting.getShuangpinMethod();
        mSuggest.selectDoubleInputSchemeNative(mode);
    }
    /**
     * Selecting type 7 first sets keyboard 1 with type 3 and applies the pinyin-in-Wubi setting to
     * the engine and to parameter 29; every other type clears both. The handler is then assembled,
     * the mode change is applied and the correction flags are refreshed.
     */
    public void setSogouIME(int keyboardType, int imeType) {

        if (imeType == 7) {
            setIMEMode(1, 3);

            mSuggest.SetPyInWubi(mConfigSetting.isPinyinInWubiEnabled());
            if (mConfigSetting.isPinyinInWubiEnabled()) {
                mSuggest.setParameter(29, 1);
            } else {
                mSuggest.setParameter(29, 0);
            }
        } else {
            mSuggest.SetPyInWubi(false);
            mSuggest.setParameter(29, 0);
        }

        assembleIMEType(imeType);
        processModeChange(keyboardType, imeType);
        openPinyinCorrection();
    }
    /**
     * Pushes fixed engine parameter defaults and disables emoji and picture expressions; it runs
     * once from initSuggest, before the user-setting-dependent values are loaded.
     */
    private void loadSettings() {
        mSuggest.setParameter(9, 1);
        mSuggest.setParameter(14, 1);
        mSuggest.setParameter(15, 1);
        mSuggest.setParameter(18, 1);
        mSuggest.setParameter(23, 1);
        mSuggest.setParameter(21,
                              0);
        mSuggest.setParameter(24,
                              1);
        mSuggest.setParameter(4, 0);
        mSuggest.setParameter(27, 1);
        mSuggest.setExpressionEmojiEnable(false);
        mSuggest.setExpressionPicEnable(false);

        loadConfigSettings();
    }

    /**
     * Pushes the values that depend on user settings, so it can be called again after the settings
     * change.
     */
    public void loadConfigSettings() {
        mSuggest.SetAsciiEnabled(mConfigSetting.isAsciiEnabled());
        setContextAwareAdjust();
        openPinyinCorrection();
        if (mConfigSetting.isShowSpecialCandEnabled()) {
            mSuggest.setParameter(10, 1);
        } else {
            mSuggest.setParameter(10, 0);
        }
        mSuggest.setEngMixedInput(mConfigSetting.isEngMixedInputEnabled());
    }

    /**
     * Records the types and pushes the new mode to the engine only if it changed. With double
     * input on, mode 131074 is replaced by 262146 and mode 65538 by 327682; the scheme is
     * re-applied even when the mode did not change.
     */
    public void setIMEMode(int keyboardType, int imeType) {

        mCurIMEType = imeType;
        mCurkeyboardType = keyboardType;
        mSavedIMEType = mCurIMEType;
        mSavedSuperIMEType = mSavedIMEType;
        int newMode = IMProxy.makeIMEMode(keyboardType, imeType);

        if (newMode == 131074 && mDoubleInputOn) {
            newMode = 262146;
        }
        if (newMode == 65538 && mDoubleInputOn) {
            newMode = 327682;
        }
        if (mCurIMEMode == newMode) {
            if (mDoubleInputOn) {
                setDoubleInputType();
            }
            return;
        }
        mCurIMEMode = newMode;
        mSuggest.setMode(mCurIMEMode);
        if (mDoubleInputOn) {
            setDoubleInputType();
        }
    }
    /**
     * Maps a super-mode type to the engine's super keyboard state. Type 1 gives 1, type 2 gives 0,
     * and type -1 gives engine state 2 without changing the local state. With notify false, only
     * the local state is updated.
     */
    private void setSuperKeyboardState(int imeType, boolean notify) {
        if (IMProxy.isSuperMode(imeType)) {
            switch (imeType) {
            case 1:
                if (notify) {
                    mSuggest.setSuperKeyboardState(
                        1, mIsExtView);
                }
                mCurSuperKeyboardState = 1;
                break;
            case 2:
                if (notify) {
                    mSuggest.setSuperKeyboardState(
                        0, mIsExtView);
                }
                mCurSuperKeyboardState = 0;
                break;
            case -1:
                if (notify) {
                    mSuggest.setSuperKeyboardState(
                        2, mIsExtView);
                }
                break;
            default:
                break;
            }

        }
    }

    /**
     * Returns false when a non-empty selection plus the committed part covers the whole
     * composition. For example, with composing length 6, committed 2 and selected 4, it returns
     * false. A null composer returns true.
     */
    public boolean checkCandsInfoWithoutPageOnly(ComposingText composer) {
        if (composer == null) {
            return true;
        }

        int selectStartWithoutPage = composer
                                     .getSelectedLength();
        if (selectStartWithoutPage > 0
                && (selectStartWithoutPage
                    + composer.getCommittedLength() >= composer
                    .getComposingLength())) {
            return false;
        }
        return true;

    }
    /**
     * Pinyin with the pinyin lock on counts as the Wubi keyboard as well.
     */
    public boolean isInWubiKeyboard() {
        return ((IMProxy.isWubiIME(mCurIMEType)))
               || (IMProxy.isPinyinIME(this.mCurIMEType)
                   && mPinyinLock);
    }
    /**
     * Always returns true. The type is saved as the super type unless the extended view is showing
     * or it is a digit type, and the engine is notified.
     */
    public boolean switchSuperKeyboardState(int imeType) {
        if (IMProxy.isSuperMode(imeType) && !IMProxy.isVoiceInputType(imeType)) {
            if (!mIsExtView
                    && !IMProxy.isDigitIME(imeType)) {
                mSavedSuperIMEType = imeType;
            }
            setSuperKeyboardState(imeType, true);
        }
        return true;
    }

    // Called after keyboard mode and IME changed.
    private void processModeChange(int keyboardType, int imeType) {
        mCurIMEType = imeType;
        mSavedSuperIMEType = mCurIMEType;
        if (IMProxy.isAlphabetMode(imeType) && (imeType != 6)) {
            setIMEMode(keyboardType, imeType);
            setSuperKeyboardState(imeType, false);
        }
        assembleIMEType(imeType);
        mStrokeFilterOn = false;

        mSuperKeyboardOn = IMProxy.isSuperMode(mCurIMEType);
        mCapsLock = false;
        mSuggest.setParameter(8, 0);
        mSuggest.handleShiftStatus(1, false);
        if ((2 == imeType) && mConfigSetting.isPinyinSpecialCandEnabled()) {
            mSuggest.setSpecialCandEnabled(true);
        } else {
            mSuggest.setSpecialCandEnabled(false);
        }
    }

    private final boolean switchIMEType(int imeType, boolean force) {
        // Returns false only when the type is unchanged and the switch is not forced.
        if ((imeType == mCurIMEType) && !force) {
            return false;
        }
        // record the previous IME type
        if (mCurIMEType > -2) {
            // Leaving the Wubi keyboard, including pinyin under the lock, records type 7 as the
            // previous type and releases the lock.
            if (isInWubiKeyboard()) {
                mPreIMEType = 7;
                mPinyinLock = false;
            } else {
                mPreIMEType = mCurIMEType;
            }

        }
        // reset all member variables
        if (IMProxy.isAlphabetMode(imeType)
                && (imeType != IMProxy.getIMEType(mCurIMEMode))) {
            reset();
        }

        if (IMProxy.isAlphabetMode(imeType)
                && !IMProxy.isVoiceInputType(imeType)) {
            mSavedIMEType = imeType;
        }

        // Uses the current keyboard type; only the IME type changes here.
        processModeChange(mCurkeyboardType, imeType);
        return true;
    }

    public final boolean switchIMEType(int imeType) {
        return switchIMEType(imeType, false);
    }

    /**
     * Computes the touch offset from the key centre in percent of the key size. For x, a key at
     * 100 with width 50 has its centre at 125, and a touch at 135 gives (10 / 50) * 100 = 20.
     */
    public void correctKeyResponse(Object key, Object point, float touchEventY) {
        PixelPoint point2 = (PixelPoint) point;
        float touchEventX = point2.x;
        // touchEventY cancels out between touchY and key_y, so relative_y equals (rect.y + h/2 -
        // point.y) / h * 100. For a key at y 0 with height 40 and a touch at y 30, that is (20 -
        // 30) / 40 * 100 = -25.
        float touchY = touchEventY - point2.y;

        // get key information
        IQSCtrl qsKey = (IQSCtrl) key;
        FloatRect rect = qsKey.getBounds();
        float key_width = rect.width;
        float key_height = rect.height;
        float key_x = rect.x + key_width / 2;
        float key_y = touchEventY - (rect.y + key_height / 2);
        relative_x = Math.round((touchEventX - key_x) / key_width * 100);
        relative_y = Math.round((touchY - key_y) / key_height * 100);
    }

    /**
     * While the engine is composing on the super keyboard, toggles the super state between English
     * and pinyin (types 2 and 1) without switching the IME. Otherwise it switches between the last
     * Chinese and the last English type.
     */
    public boolean switchLanguage() {

        int newIMEType = mSavedIMEType;

        if (mSuperKeyboardOn && haveComposingNative()
                && IMProxy.isSuperMode(mSavedSuperIMEType)) {
            if (IMProxy.isEnglishIME(mSavedSuperIMEType)) {
                newIMEType = 2;
            } else if (IMProxy.isPinyinIME(mSavedSuperIMEType)) {
                newIMEType = 1;
            }

            return switchSuperKeyboardState(newIMEType);

        } else {

            if (IMProxy.isLatinIME(mSavedIMEType)) {
                newIMEType = mChineseIMEType;
                // A handwriting type is not a switch target; pinyin (type 2) is used in its place.
                if (IMProxy.isHandwritingIME(newIMEType)) {
                    newIMEType = 2;
                }
            } else if (IMProxy.isChineseIME(mSavedIMEType)) {
                newIMEType = mEnglishIMEType;
            }
            return switchIMEType(newIMEType);

        }
    }

    /**
     * Brings the super keyboard state back in line with the current type when the two differ.
     */
    public void resetSuperKeyboardState() {
        if (mSuperKeyboardOn
                && IMProxy.isSuperMode(mCurIMEType)) {
            if (mSavedSuperIMEType != mCurIMEType) {
                switchSuperKeyboardState(mCurIMEType);
            }
        }
    }

    // ContextAwareAdjust -- start
    public boolean hasContextAwareAdjust(int position) {
        if (!mSetContextAwareAdjustOn || mSuggest == null || mCandsInfo == null)  {
            return false;
        }
        if (position < 0 || position >= mCandsInfo.totalSize()) {
            return false;
        }
        int totalSize = mCandsInfo.totalSize();

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            if (i < totalSize) {
                if ((i == 5 - 1) || (i == totalSize - 1)) {
                    result.append(mSuggest.getContextAwareAdjustType(i));
                } else {
                    result.append(mSuggest.getContextAwareAdjustType(i));
                    result.append("#");
                }
            } else {
                result.append("_");
            }
        }

        for (int i = 0; i <= position; i++) {

            if (mSuggest.isContextAwareAdjust(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasContextAwareAdjust, using the engine's time-aware flag.
     */
    public boolean hasTimeAwareAdjust(int position) {
        if (!mSetContextAwareAdjustOn || mSuggest == null || mCandsInfo == null)  {
            return false;
        }
        if (position < 0 || position >= mCandsInfo.totalSize()) {
            return false;
        }

        for (int i = 0; i <= position; i++) {
            if (mSuggest.isTimeAwareAdjust(i)) {
                return true;
            }
        }
        return false;
    }

    private void positiveNegativeTimeAwareAdjust(int position, String textPicked) {
        if (!mSetContextAwareAdjustOn || (mSuggest == null)) {
            return;
        }
        if (mCandsInfo.isEmpty()) {
            return;
        }
        if (mSuggest.isTimeAwareAdjust(0)) {
            StringBuilder wBuffer = new StringBuilder();
            mSuggest.getFirstCandBeforeCaAdjust(wBuffer);
            String firstCandBeforeCaAdjust = wBuffer.toString();
            if (firstCandBeforeCaAdjust == null) {
                return;
            }
            if (position == 0 && firstCandBeforeCaAdjust.equals(textPicked)) {
                return;
            } else if (position != 0) {
                if (firstCandBeforeCaAdjust.equals(textPicked)) {
                    return;
                }
            }
        }
    }
    // ContextAwareAdjust -- end

    public void endSuccessiveInput() {
        if (!mSetContextAwareAdjustOn || (mSuggest == null)) {
            return;
        }
        mSuggest.clearUserInputNative();
    }

    /**
     * Records input text with engine type 1; callers append '\0' so that the engine gets a
     * terminated buffer.
     */
    public void endSuccessiveInput(char[] input) {
        if (!mSetContextAwareAdjustOn || (mSuggest == null)) {
            return;
        }
        mSuggest.handleUserInputNative(1, input);
    }

    /**
     * Asks the engine for associations of the given text with flag 1, then refreshes all lists.
     */
    public void associate(String context) {
        mSuggest.associate(context, 1);
        updateSuggestions();
    }

    public void onSymbolCommit(String textPicked) {
        endSuccessiveInput((textPicked + '\0').toCharArray());
    }

    /**
     * Starts association on "@" and marks prediction, except in password fields, in Wubi and in
     * pinyin under the lock.
     */
    public void onSymbolAtCommit(String textPicked) {
        if (!mPasswordEditor && !IMProxy.isWubiIME(mCurIMEType)
                && !(IMProxy.isPinyinIME(mCurIMEType) && mPinyinLock)) {
            associate("@");
            mPredicting = true;
        }
    }

    /**
     * Clears the successive-input history when the committed text matches the letter-only pattern.
     */
    public void onComposingTextCommit(String picked) {
        if (picked.matches("[a-zA-z]+")) {
            endSuccessiveInput();
        }
    }

    /**
     * Acts only when the lock is on and the engine has no composition. The lock is cleared first,
     * so the mode chosen below is always 131079. If that mode's type is 7, keyboard 1 with type 3
     * is set before the mode's own keyboard and type.
     */
    public void resetForWubi() {
        if (!haveComposingNative()
                && mPinyinLock) {
            if (mPinyinLock) {
                mPinyinLock = false;
            }
            if (mSuggest != null) {
                int mode = mPinyinLock ? 131074
                           : 131079;
                mCurIMEType = IMProxy.getIMEType(mode);
                mSavedSuperIMEType = IMProxy.getIMEType(mode);
                if (mCurIMEType == 7) {
                    setIMEMode(1,
                               3);
                }
                setIMEMode(IMProxy.getKeyboardType(mode),
                           IMProxy.getIMEType(mode));
            }
            openPinyinCorrection();
        }
    }

    /**
     * Clears the engine, composer and word list. The code list is not cleared directly here but is
     * refetched by updateSuggestions. resetForWubi may then release the pinyin lock.
     */
    public final void reset() {
        if (mSuggest == null) {
            return;
        }
        mSuggest.reset();
        mComposer.reset();
        mCandsInfo.reset();
        mSavedSuperIMEType = mCurIMEType;
        mStrokeFilterOn = false;
        mPredicting = false;
        updateSuggestions();
        resetForWubi();
    }

    /**
     * Records the literal word "backspace", '\0'-terminated, as a user-input event.
     */
    public void handleBackspaceWithoutPrediction() {
        endSuccessiveInput(new char[]{'b', 'a', 'c', 'k', 's', 'p', 'a', 'c',
                'e', '\0'
                                     });
    }

    /**
     * Returns true when the backspace removed nothing from a composition, which tells stroke and
     * Wubi callers to record it as a plain backspace.
     */
    public boolean handleBackspaceWithPrediction() {
        boolean drop = (!mPredicting && !isCandidateWordsAvailable()) ? true : false;
        if (drop) {
            return true;
        }

        int length = mComposer.getComposing().length();
        // check semi composition state cand info
        if (length <= 0 && !mPredicting) {
            drop = (length > 0 || isCandidateWordsAvailable()) ? true : false;
            reset();
        } else if (length > 0) {
            // Prediction stays on only if text would remain after this delete. With length 1 in a
            // normal mode it turns off; in mode 262146 the threshold is 2.
            mPredicting = length > (mCurIMEMode == 262146 ? 2
                                    : 1);
            int inputResult = mSuggest.handleInput(-5, 0, 0);
            if (inputResult != 0) {
                updateSuggestions();
            }
        } else if (isCandidateWordsAvailable()) {
            reset();
        }
        return drop;
    }
    /**
     * Same as reset except that updateSuggestions is not called, so the lists stay empty until the
     * next refresh.
     */
    public final void resetByWubiClearCode() {
        if (mSuggest == null) {
            return;
        }
        mSuggest.reset();
        mComposer.reset();
        mCandsInfo.reset();
        mSavedSuperIMEType = mCurIMEType;
        mStrokeFilterOn = false;
        mPredicting = false;
        resetForWubi();
    }

    /**
     * Backspace reaches the engine only while the composing source is engine text; with
     * handwriting candidates showing it does nothing here.
     */
    public void handleBackspace() {
        mSuggest.mComposingSource = mSuggest.mSogouIMEComposingSource;
        if (mSuggest.mSourceFromSougIME) {
            handleBackspaceWithPrediction();
        }
    }

    /**
     * Key -5 is backspace. Key 48 turns the stroke filter off before being handled as a character.
     */
    public void onKey(int keyValue, int[] keys, boolean valid, int x, int y) {
        if (mSuggest == null) {
            return;
        }
        if (keyValue == -5) {
            handleBackspace();
        } else {
            if (keyValue == 48 && mStrokeFilterOn) {
                mStrokeFilterOn = false;
            }
            handleCharacter(keyValue, keys, x, y);
        }
    }

    public void updateKeyBoardOnly() {
        updateCandidateCodes();
        updateKeyboardKeys();
    }

    /**
     * Fallback for a handler that was never assembled.
     */
    private final void verifyKeyCodeHandler() {
        if (mKeyCodeHandler == null) {
            assembleIMEType(mCurIMEType);
        }
    }

    private void assemblePinyinMode() {
        mKeyCodeHandler = mPinyinHandler;
    }

    private void assembleWubiMode() {
        mKeyCodeHandler = mWubiHandler;
    }

    private void assembleStrokeMode() {
        mKeyCodeHandler = mStrokeHandler;
    }

    private void assembleLatinMode() {
        mKeyCodeHandler = mLatinHandler;
    }

    /**
     * Keeps the existing handler. Without one, type 0 falls to assembleRawMode and uses the
     * previous type's handler.
     */
    private void assembleDigitMode() {
        if (mKeyCodeHandler == null) {
            assembleIMEType(0);
        }
    }

    /**
     * Uses the previous type's handler only when prediction is on for that type; otherwise the
     * current handler stays.
     */
    private void assembleRawMode() {
        if (IMProxy.isPredictionOn(mPreIMEType)) {
            assembleIMEType(mPreIMEType);
        }
    }

    /**
     * Types 3, 7, 1 and 2 get their own handlers, and handwriting types 4 and 5 keep whatever
     * handler is set.
     */
    private void assembleIMEType(int imeType) {
        switch (imeType) {
        case 3:
            assembleStrokeMode();
            break;
        case 7:
            assembleWubiMode();
            break;
        case 1:
            assembleLatinMode();
            break;
        case -1:
            assembleDigitMode();
            break;
        case 4:
        case 5:
            // do nothing in handwriting mode.
            break;
        case 2:
            assemblePinyinMode();
            break;
        default:
            assembleRawMode();
            break;
        }
    }

    /**
     * Gets the vibrator on first use and plays one short pulse without repeating; any exception is
     * ignored.
     */
    public void vibrateNow() {
        try {
            if (mVibrator == null) {
                mVibrator = (Vibrator) QQPYInputMethodApplication.getApplictionContext()
                            .getSystemService(Context.VIBRATOR_SERVICE);
            }
            // The pattern is 1 ms off, then 20 ms on; repeat index -1 plays it once.
            long[] pattern = {1, 20}; // OFF/ON/OFF/ON...
            mVibrator.vibrate(pattern, -1);
        } catch (Exception e) {
        }
    }

    /**
     * After the handler runs, a full composer gives a toast for at most two key presses and a
     * vibration on every press. For example, the third press while full only vibrates.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes, int x,
                                 int y) {

        verifyKeyCodeHandler();
        mKeyCodeHandler.handleCharacter(primaryCode, keyCodes, x, y);
        if (mComposer.isComposingFull()) {
            if (mComposingFullTipTimes > 0) {
                mComposingFullTipTimes--;
                String content = QQPYInputMethodApplication
                                 .getApplictionContext().getString(
                                     R.string.txt_input_length_limitation)
                                 + ' ' + MAX_COMPOSING_TEXT;
                ToastUtil.makeText(QQPYInputMethodApplication
                                               .getApplictionContext(), content,
                                               Toast.LENGTH_SHORT).show();
            }
            vibrateNow();

        } else {
            mComposingFullTipTimes = MAX_TIP_TIMES_WHEN_COMPOSING_FULL;
        }

    }

    /**
     * StringTokenizer drops the empty tokens, so "ni''hao" and "ni'hao" both become "nihao".
     */
    private CharSequence removeApostrophe(CharSequence text) {
        String tmp = text.toString();
        StringTokenizer tokenizer = new StringTokenizer(tmp, "'");
        String ret = "";
        while (tokenizer.hasMoreTokens()) {
            ret = ret + tokenizer.nextToken();
        }
        return ret;
    }

    /**
     * Handwriting types keep the current codes. In digit mode the list is left empty, and
     * otherwise it is rebound to the engine's code source and loaded from index 0.
     */
    public void updateCandidateCodes() {
        if (mSuggest == null) {
            return;
        }
        if (IMProxy.isHandwritingIME(mCurIMEType)) {
            return;
        }
        if (mInDigitMode) {
            mCodesInfo.clearAll();
        } else {
            mCodesInfo.clearAll();
            mCodesInfo.setSource(mSuggest.mCodeSource);
        }
        mCodesInfo.ensureIndex(0);
    }

    /**
     * Reinstalls the capitalizing listener and clears the list flags. With resetIndex it rebinds
     * the engine word source and loads from index 0; otherwise it only resets the paging offsets.
     */
    public void updateCandidateWords(boolean resetIndex) {
        mCandsInfo.setListener(mCapitalizerFilter);
        mCandsInfo.filtered = false;
        mCandsInfo.locked = false;
        mCandsInfo.resetFlag = false;
        if (resetIndex) {
            if (mCandsInfo != null) {
                mCandsInfo
                .setSource(mSuggest.mWordSource);
                mCandsInfo.ensureIndex(0);
            }
        } else {
            mCandsInfo.resetOffsets();
        }
    }

    /**
     * Sends input -221 and refreshes, only while composing on the super keyboard in a super-mode
     * type.
     */
    public void refreshWhenResetToNormal() {
        if (mSuperKeyboardOn && IMProxy.isSuperMode(mCurIMEType)
                && haveComposingNative()) {
            mSuggest.handleInput(-221, 0, 0);
            updateSuggestions();
        }
    }
    /**
     * Fills the commit buffer according to the current state. The first branch commits when the
     * whole composition is selected and the operation or command calls for it, or on operation 157
     * with mixed English input off.
     */
    public void updateCommitBuffer(IMContext imc, int operation, int index, int command) {
        IMCommit mCommit = imc.GetCommit();
        mCommit.Clear();
        if ((isAllComposingSelected()
                && (mSuggest.getComposingInfo(11) > 0)
                && (command == 4 || operation == 157))
                || ((operation == 157) && !mConfigSetting
                    .isEngMixedInputEnabled())) {
            mCommit.update(mComposer.getCommitted().toString());
            // When nothing has been committed yet, the first candidate is committed instead; the
            // state is then fully reset and the context cleared.
            if ((mCommit.getCommitBuffer() == null)
                    || (mCommit.getCommitBuffer().length() == 0)) {
                mCommit.update(mCandsInfo.getWord(0).toString());
            }
            resetSuperKeyboardState();
            refreshWhenResetToNormal();

            reset();
            updateContext(imc, 0, 0, 0);
        } else if (mConfigSetting.isEnglishHistoryEnabled()
                   && (mCurIMEType == 1)
                   && (mCurkeyboardType == 2)) {
            if (operation == 166) {
                mCommit.update(mComposer.getCommitted().toString() + ' ');
            } else {
                mCommit.update(mComposer.getCommitted().toString());
            }
            if (mCommit.getCommitBuffer().isEmpty()) {
                mCommit.update(mComposer.getComposing()
                               .toString());
            }
        } else if ((mCurIMEType == 1) && (operation == 166)) {
            mCommit.update(mComposer.getCommitted().toString() + ' ');
        } else if (mCurIMEType == 7 && command == 10) {
            String firstCand = mCandsInfo.getWord(0).toString();
            StringBuilder wubiCode = new StringBuilder();
            if (mSuggest != null) {
                mSuggest.getInputText(wubiCode);
            }
            if ((firstCand != null) && wubiCode.toString().equals(firstCand)
                    && wubiCode.length() >= 4) {
                resetByWubiClearCode();
            } else if (firstCand != null) {
                mCommit.update(firstCand);
                resetByWubiClearCode();
            }
        } else if (mCurIMEType == 7) {
            String firstCand = mCandsInfo.getWord(0).toString();
            StringBuilder wubiCode = new StringBuilder();
            if (mSuggest != null) {
                mSuggest.getInputText(wubiCode);
            }
            // Wubi auto-commit: the first candidate is committed when exactly 4 codes are typed,
            // the option is on, and the only candidate has code 37 and differs from the code.
            if ((firstCand != null) && (wubiCode.length() == 4)
                    && !wubiCode.toString().equals(firstCand)
                    && mConfigSetting.isWubiFourCodeOnScreen()
                    && mCandsInfo.totalSize() == 1
                    && mCandsInfo.getCandidateCode(0) == 37) {

                mCommit.update(firstCand);
                resetByWubiClearCode();
            } else {
                mCommit.update(mComposer.getCommitted().toString());
            }
        } else if ((mCurIMEType != 4)
                   && (mCurIMEType != 5)) {
            mCommit.update(mComposer.getCommitted().toString());
        }
    }

    /**
     * Copies composer, engine-input and list state into the composition, the two candidate areas
     * and the info context. keyCode, index and type choose how hot items and the info context are
     * set.
     */
    public void updateContext(IMContext imc, int keyCode, int index, int type) {
        IMCand cand1 = imc.GetCand1();
        IMCand cand2 = imc.GetCand2();
        IMComp comp = imc.GetComp();
        IMInfoContext infoContext = imc.GetInfoContext();
        comp.Clear();
        comp.mCompBuffer = mComposer.getComposing().toString();
        comp.mLen = mComposer.getComposing().length();
        if (mConfigSetting.isEnglishHistoryEnabled() && mCurIMEType == 1
                && (mCurkeyboardType == 2)) {
            comp.mHistoryBuffer = mComposer.getPreviousComposing().toString();
            comp.mHistoryLen = comp.mHistoryBuffer.length();
        }
        StringBuilder key = new StringBuilder();
        int keyLen = mSuggest.getInputText(key);

        comp.mKeyBuffer = key.toString();
        comp.mKeyLen = keyLen;
        // With an empty composition the selection caret is 0; otherwise it sits after the
        // committed and selected parts.
        if (comp.mLen == 0) {
            comp.mSelCaret = 0;
        } else {
            comp.mSelCaret = mComposer.getSelectedLength()
                             + mComposer.getCommittedLength();
        }
        comp.mCaretPos = mComposer.getCursorPosition();

        if (!mComposer.isEmpty()) {
            comp.mFlag = 24;
        } else {
            comp.mFlag = 4;
        }
        // The code area is used only while the engine's active method is 3 or 14 and codes exist.
        // With type 4, key 165 and the caret at the end (or temp mode 4), the hot code item
        // becomes index.
        if (((mSuggest.IMGetActiveInputMethod() == 3) || (mSuggest
                .IMGetActiveInputMethod() == 14))
                && mCodesInfo.totalSize() > 0) {
            cand2.mFlag = 16;
            if ((type == 4)
                    && (keyCode == 165)
                    && ((comp.mSelCaret == comp.mLen) || imc.GetInfoContext().mTempMode == 4)) {
                cand2.mHotItemId = index;
            } else if ((getComposer().getCursorPosition() != 0
                        || !mSuggest.getIsComposingEditor() || keyCode != 184)
                       && keyCode != 147 && keyCode != 169) {
                cand2.mHotItemId = -1;
            }
        } else {
            cand2.mFlag = 4;
            cand2.mHotItemId = -1;
        }

        // The first word candidate is hot whenever words exist; with no words but a composition
        // the area still shows, with no hot item.
        if (mCandsInfo.totalSize() > 0) {
            cand1.mFlag = 16;
            cand1.mHotItemId = 0;
        } else {
            if (!mComposer.isEmpty()) {
                cand1.mFlag = 16;
            } else {
                cand1.mFlag = 4;
            }
            cand1.mHotItemId = -1;
        }
        // Keys 156, 159, 158 and 145 set the whole info context to fixed values.
        if (keyCode == 156) {
            infoContext.mStateId = 10;
            infoContext.mCandMode = 0;
            infoContext.mFlag = 9;
            infoContext.mTempMode = 2;
        } else if (keyCode == 159) {
            infoContext.mStateId = 2;
            infoContext.mCandMode = 3;
            infoContext.mFlag = 1;
            infoContext.mTempMode = 4;
        } else if (keyCode == 158) {
            infoContext.mStateId = 2;
            infoContext.mCandMode = 3;
            infoContext.mFlag = 1;
            infoContext.mTempMode = 1;
        } else if (keyCode == 145) {
            infoContext.mStateId = 2;
            infoContext.mCandMode = 0;
            infoContext.mFlag = 4;
            infoContext.mTempMode = 1;
        } else {
            // With no composition and no candidates, the context goes back to the idle values.
            if (mComposer.isEmpty() && mCandsInfo.totalSize() <= 0) {
                infoContext.mStateId = 1;
                infoContext.mFlag = 0;
                infoContext.mTempMode = 1;
                infoContext.mCandMode = 0;
            } else {
                // adjust state id, keep the current temp mode
                if (infoContext.mTempMode == 2) {
                    infoContext.mStateId = 10;
                } else if (infoContext.mTempMode == 4) {
                    infoContext.mStateId = 2;
                } else {
                    infoContext.mStateId = 2;
                    infoContext.mTempMode = 1;
                }
                // adjust flags
                if (type == 2) {
                    if (((keyCode == 165) || (keyCode == 164))
                            && mConfigSetting.isCandidateOptimizeEnabled()
                            && (mCandsInfo.totalSize() > 0)
                            && mComposer.isEmpty()
                            && !DefaultInputController.getInputLockState()) {
                        infoContext.mStateId = 5;
                        infoContext.mFlag = 0;
                        infoContext.mTempMode = 1;
                    }
                } else {
                    if ((keyCode == 169)
                            && mComposer.isEmpty()) {
                        infoContext.mFlag = 0;
                    } else {
                        infoContext.mFlag = 9;
                    }
                }
                // Key 169 outside temp mode 2 sets the candidate mode from index 1 or 2.
                // Otherwise, stroke, Latin, handwriting, an empty composition or temp mode 2 use
                // candidate mode 0, and everything else uses 3.
                if ((keyCode == 169)
                        && (infoContext.mTempMode != 2)) {
                    if (index == 1) {
                        infoContext.mCandMode = 1;
                    } else if (index == 2) {
                        infoContext.mCandMode = 3;
                    }
                } else {
                    if ((mCurIMEType == 3)
                            || (mCurIMEType == 1)
                            || mComposer.isEmpty()
                            || (mCurIMEType == 4)
                            || (mCurIMEType == 5)
                            || (infoContext.mTempMode == 2)) {
                        infoContext.mCandMode = 0;
                    } else {
                        infoContext.mCandMode = 3;
                    }
                }
            }
        }
    }

    /**
     * True when a non-empty selection plus the committed part reaches the composing length. For
     * example, composing 5, committed 2 and selected 3 gives true. A null composer also gives
     * true.
     */
    public boolean isAllComposingSelected() {
        if (mComposer == null) {
            return true;
        }
        int selectStartWithoutPage = mComposer.getSelectedLength();
        if (selectStartWithoutPage + mComposer.getCommittedLength() >= mComposer.getComposingLength()
                && selectStartWithoutPage > 0) {
            return true;
        }
        return false;
    }
    public void refreshComposingText() {
        updateKeyboardKeys();
    }
    public void updateComposingText() {
        updateKeyboardKeys();
    }

    /**
     * Replaces all lists with symbol candidates. The soft-keyboard common-symbol mode uses the
     * expression history; otherwise recent symbols are used, and on a hardware keyboard the
     * symbols of category 2 (Latin) or 1 are appended when not already present.
     */
    public void updateQuicksymbol() {
        mCandsInfo.reset();
        mComposer.reset();
        mCodesInfo.reset();
        if (mConfigSetting.isCommonSymbolModeEnabled()
                && !this.isHardKeyboard) {
            if (mCommonUseSymbols == null) {
                mCommonUseSymbols =
                    ExpressionHistory
                    .getInstance(QQPYInputMethodApplication
                                 .getApplictionContext());
            }
            List<CharSequence> symbols = mCommonUseSymbols
                                         .getExpressions();
            mCandsInfo.words.addAll(symbols);
            mCandsInfo.displayWords
            .addAll(symbols);
        } else {
            if (mCommonUseSymbols == null) {
                mCommonUseSymbols =
                    ExpressionHistory
                    .getInstance(QQPYInputMethodApplication
                                 .getApplictionContext());
            }
            List<CharSequence> symbols = mCommonUseSymbols
                                         .getRecent();
            if (isHardKeyboard) {
                List<CharSequence> symbol_f1;
                if (mCurIMEType == 1) {
                    symbol_f1 = mSogouSymbols
                                .getCategorySymbols(2);
                } else {
                    symbol_f1 = mSogouSymbols
                                .getCategorySymbols(1);
                }
                int size = symbol_f1.size();
                for (int i = 0; i < size; i++) {
                    if (!symbols.contains(symbol_f1.get(i))) {
                        symbols.add(symbol_f1.get(i));
                    }
                }
            }
            mCandsInfo.words.addAll(symbols);
            mCandsInfo.displayWords.addAll(symbols);
        }
    }

    /**
     * Commits the quick symbol at position action. A negative action returns with an empty commit,
     * and a position past the list commits an empty string. The state is then reset, events are
     * logged and the symbol is recorded in history.
     */
    public void commitQuicksymbol(IMContext imc, int operation, int action, int command) {

        IMCommit mCommit = imc.GetCommit();
        mCommit.Clear();
        String word = "";
        if (action < 0) {
            return;
        }

        if (action < mCandsInfo.displayWords.size()) {
            word = mCandsInfo.displayWords.get(action).toString();
            mCommit.update(word);
        } else {
            mCommit.update("");
        }

        resetSuperKeyboardState();
        reset();
        // In common-symbol mode the symbol goes to the file record after the context update; in
        // the other mode it goes to the recent list and to the successive-input history.
        if (mConfigSetting.isCommonSymbolModeEnabled()) {
            PingbackLogger.getInstance(
                QQPYInputMethodApplication.getApplictionContext()).log("b634");
            PingbackLogger.getInstance(
                QQPYInputMethodApplication.getApplictionContext()).log("b132");
            EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
            String packName = (editorInfo == null) ? "" : editorInfo.packageName;
            if (ExpressionInputController.isWeixinPackage(packName)) {
                PingbackLogger.getInstance(
                    QQPYInputMethodApplication.getApplictionContext()).log("b133");
                PingbackLogger.getInstance(
                    QQPYInputMethodApplication.getApplictionContext()).log("b135");
            } else if (ExpressionInputController.isQqPackage(packName)) {
                PingbackLogger.getInstance(
                    QQPYInputMethodApplication.getApplictionContext()).log("b136");
                PingbackLogger.getInstance(
                    QQPYInputMethodApplication.getApplictionContext()).log("b138");
            } else {
                PingbackLogger.getInstance(
                    QQPYInputMethodApplication.getApplictionContext()).log("b139");
                PingbackLogger.getInstance(
                    QQPYInputMethodApplication.getApplictionContext()).log("b141");
            }
            updateContext(imc, 0, 0, 0);
            if (!word.isEmpty()) {
                mCommonUseSymbols.addFileRecord(word);
            }

        } else {
            PingbackLogger.getInstance(
                QQPYInputMethodApplication.getApplictionContext()).log("b664");
            if (mCommonUseSymbols == null) {
                mCommonUseSymbols = ExpressionHistory
                                    .getInstance(QQPYInputMethodApplication
                                                 .getApplictionContext());
            }
            if (!word.isEmpty()) {
                mCommonUseSymbols.addRecent(word);
                endSuccessiveInput((word + '\0')
                                   .toCharArray());
            }
            // Committing "@" while association on @ is armed starts association and updates the
            // shared engine context with key 165 and type 2 instead of imc. The flag is cleared
            // either way.
            if (mCommit.getCommitBuffer().equals("@") && isAssociateAt) {
                onSymbolAtCommit(mCommit.getCommitBuffer());
                updateContext(ImEngine.context, 165, 0, 2);
            } else {
                updateContext(imc, 0, 0, 0);
            }
            setAssociateAt(false);
        }
    }


    /**
     * Points the composer at the engine's digit source or its normal composing source, then lets
     * it read its text from there.
     */
    private void updateKeyboardKeys() {
        if (mInDigitMode) {
            mComposer.setCallback(mSuggest.mComposingSourceDigits);
        } else {
            mComposer.setCallback(mSuggest.mComposingSource);
        }
        mComposer.updateComposing();
    }

    /**
     * Codes are refreshed first, then words, then the composing text.
     */
    public void updateSuggestions() {
        updateCandidateCodes();
        updateCandidateWords(true);
        updateComposingText();
    }
    /**
     * Returns to the first page. In temp mode 4, input -253 carries the temp position plus 1, so
     * position 2 sends 3 and a negative position sends 0; other modes send -221.
     */
    public void showFirstPage(IMContext imc) {
        mCodesInfo.resetOffsets();
        if (imc.GetInfoContext().mTempMode == 4) {
            int param = (imc.GetInfoContext().mTempPosition >= 0) ? (imc.GetInfoContext().mTempPosition + 1)
                        : 0;
            mSuggest.handleInput(-253, 0, param);
        } else {
            mSuggest.handleInput(-221, 0, 0);
        }

        IMInfoContext InfoContext = imc.GetInfoContext();

        // Candidate mode 1 also applies input -252. If the composition still has no candidates,
        // -252 is sent again and the candidate mode becomes 3.
        if (InfoContext.mCandMode == 1) {
            mSuggest.handleInput(-252, 0, 0);
        }
        updateCandidateWords(true);

        if (!mComposer.isEmpty() && mCandsInfo.isEmpty()) {
            mSuggest.handleInput(-252, 0, 0);
            updateCandidateWords(true);
            InfoContext.mCandMode = 3;
        }
    }

    private void handleShift() {
        if (!isHkbEnable() && IMProxy.isAlphabetMode(mCurIMEType)) {
            doToggleCapsLock();
        }

    }
    /**
     * Caps lock flips only when the engine accepts parameter 8, which it reports by returning 0;
     * on any other return the flag stays as it was.
     */
    private void doToggleCapsLock() {
        int mode = mCapsLock ? 0 : 1;
        if (mSuggest.setParameter(8, mode) != 0) {
            return;
        }
        mCapsLock = !mCapsLock;
    }

    /**
     * Pinyin on keyboard type 2 flips caps lock locally without engine parameter 8. The Latin type
     * goes through doToggleCapsLock. Both report shift status 2 for caps on and 1 for caps off,
     * and all other types ignore the key.
     */
    public void handleShiftKey() {
        if (mCurIMEType == 2 && mCurkeyboardType == 2) {

            mCapsLock = !mCapsLock;
            if (mCapsLock) {
                mSuggest.handleShiftStatus(2,
                                           haveComposingNative());
            } else {
                mSuggest.handleShiftStatus(1,
                                           haveComposingNative());
            }
            return;
        }

        if (mCurIMEType != 1) {
            return;
        }
        if (mCapsLock) {
            handleShift();
        } else {
            doToggleCapsLock();
        }

        if (mCapsLock) {
            mSuggest.handleShiftStatus(2,
                                       haveComposingNative());
        } else {
            mSuggest.handleShiftStatus(1,
                                       haveComposingNative());
        }
    }

    @SuppressWarnings("unchecked")
    public void pickSuggestionPinyin(int index, String wordPicked, boolean punctuation) {

        // An empty composer means the pick is not tied to typed input, so no correction data is
        // imported below.
        boolean dropThought = mComposer.isEmpty();

        // Picking a candidate with code 0 clears the successive-input history.
        if (mCandsInfo.getCandidateCode(index) == 0) {
            endSuccessiveInput();
        }

        // execute time_test_adjust
        if (hasTimeAwareAdjust(5)) {
            positiveNegativeTimeAwareAdjust(index, wordPicked);
        }
        mSuggest.getInputText(mUserInputText);

        // On the qwerty-correction path, the engine's position tracker is copied so that a
        // correction marker and pinyin can be appended without changing mTrackerForCorrect.
        if ((mCurIMEMode == 131074) && mQwertyCorrectOn) {
            mSuggest.getInputTextWithPos(mTrackerForCorrect);
            mSATrackerForCorrect = (ArrayList<Short>) mTrackerForCorrect.clone();
        }
        boolean haveQwertyCorrect = (mCurIMEMode == 131074)
                                    && mQwertyCorrectOn;
        boolean havePhoneCorrect = (mCurIMEMode == 65538)
                                   && mPhoneCorrectOn;
        int correctTypePos = -1;
        int correctTypePinyin = -1;
        if (haveQwertyCorrect) {
            // Asks the engine which candidate index came from key correction and which from
            // position correction; -1 means none.
            correctTypePinyin = mSuggest.getKeyCorrectResult(
                                    mSATrackerPinyin, mSATrackerHanzi);
            correctTypePos = mSuggest.getPosCorrectResult(
                                 mSATrackerPinyinPos, mSATrackerHanziPos);
            if (correctTypePinyin >= 0 && correctTypePinyin < mCandsInfo.totalSize()) {
                int cType = mCandsInfo.getCandidateExtra(correctTypePinyin);
                if ((cType & 0x4) == 0x4) {
                }
                if ((cType & 0x80) == 0x80) {
                }
                if ((cType & 0x100) == 0x100) {
                }
                if ((cType & 0x200) == 0x200) {
                }
            }
            if (correctTypePos >= 0 && correctTypePos < mCandsInfo.totalSize()) {
                int cType = mCandsInfo.getCandidateExtra(correctTypePos);
                if ((cType & 0x4) == 0x4) {
                }
                if ((cType & 0x80) == 0x80) {
                }
                if ((cType & 0x100) == 0x100) {
                }
                if ((cType & 0x200) == 0x200) {
                }
            }
        }
        boolean committedByPos = false;
        boolean committedByPinyin = false;
        // When the picked index is a correction result, '#' and the corrected pinyin letters
        // (apostrophes skipped) are appended to the tracker, and the kind of correction is noted.
        if (haveQwertyCorrect && ((correctTypePinyin == index) || (correctTypePos == index))) {

            mSATrackerForCorrect.add((short) '#');
            if (correctTypePinyin == index) {
                for (int i = 0; i < mSATrackerPinyin.length(); i++) {
                    if (mSATrackerPinyin.charAt(i) != '\'') {
                        mSATrackerForCorrect.add((short) mSATrackerPinyin
                                                 .charAt(i));
                    }
                }
                committedByPinyin = true;
            } else if (correctTypePos == index) {
                for (int i = 0; i < mSATrackerPinyinPos.length(); i++) {
                    if (mSATrackerPinyinPos.charAt(i) != '\'') {
                        mSATrackerForCorrect.add((short) mSATrackerPinyinPos
                                                 .charAt(i));
                    }
                }
                committedByPos = true;
            }
        }

        // Builds the buffer to import with option 1 for a corrected pick, 2 when an extra tracker
        // is pending, and 3 otherwise. Option 3 with tracker [a, b] and input "ab" gives [a, b,
        // '#', a, b, 0] with size 5.
        if (mQwertyCorrectOn && !dropThought) {
            List<Short> trackerForUserInfoImport = new ArrayList<>();
            short option = 0;
            if (committedByPinyin || committedByPos) {
                trackerForUserInfoImport = (ArrayList<Short>) mSATrackerForCorrect.clone();
                option = 1;
            } else if (mSSTrackerForCorrect.size() > 0) {
                mSSTrackerForCorrect.add((short) '#');
                mSSTrackerForCorrect.addAll(mTrackerForCorrect);
                trackerForUserInfoImport = (ArrayList<Short>) mSSTrackerForCorrect
                                           .clone();
                option = 2;
            } else {
                trackerForUserInfoImport = (ArrayList<Short>) mTrackerForCorrect
                                           .clone();
                trackerForUserInfoImport.add((short) '#');
                for (int i = 0; i < mUserInputText.length(); ++i) {
                    trackerForUserInfoImport.add((short) mUserInputText
                                                 .charAt(i));
                }
                option = 3;
            }
            int size = trackerForUserInfoImport.size();
            short[] userBufferListShort = new short[size + 1];
            for (int temp = 0; temp < size; ++temp) {
                userBufferListShort[temp] = trackerForUserInfoImport.get(temp);
            }
            userBufferListShort[size] = 0;
            // Passes 1 for landscape orientation and 2 otherwise.
            int imeType = AppContext.getAppContext().getResources()
                          .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1
                          : 2;
            mSuggest.importPosCorrectUsrInfoNative(userBufferListShort, size,
                                                   option, index, imeType);
            mSATrackerForCorrect.clear();
            mSSTrackerForCorrect.clear();
            mTrackerForCorrect.clear();
        }
        lastIsBackspacePy = false;

    }

    /**
     * Iterator over a list: category 2 reads words and category 4 reads codes. It advances
     * selectedIndex and fills item, returning the new index, or -1 once past the end with the
     * index still advanced. After CandSeekToBegin the first call returns 0.
     */
    public int getCandItemSogou(int categary, IMCandItem item) {
        int index = -1;
        if (item == null) {
            return index;
        }
        if (categary == 2) {
            if (mCandsInfo.totalSize() <= 0) {
                return index;
            }
            mCandsInfo.selectedIndex++;
            if (mCandsInfo.selectedIndex < mCandsInfo.totalSize()) {
                CharSequence word = mCandsInfo
                                    .getWord(mCandsInfo.selectedIndex);
                item.mCandBuffer = word.toString();
                item.mPhraseInfo = getCandidateType(mCandsInfo.selectedIndex);
                // Flag 0x10 copies the word into the extended buffer. For Wubi with code hints on
                // and a composition present, the remaining code from GetWubiCode is used instead
                // when it is non-empty.
                if ((item.mPhraseInfo & 0x10) != 0) {
                    item.mExtendBuffer = item.mCandBuffer;
                } else {
                    if ((mCurIMEType == 7)
                            && mConfigSetting.isWubiCodeHintEnabled()
                            && !mComposer.isEmpty()) {
                        String curInternalCode = GetWubiCode(
                                                     mCandsInfo.selectedIndex, item.mPhraseInfo);
                        if (curInternalCode != null && !curInternalCode.isEmpty()) {
                            item.mExtendBuffer = curInternalCode;
                        }
                    }
                }
                index = mCandsInfo.selectedIndex;
            }
        } else if (categary == 4) {
            if (mCodesInfo.totalSize() <= 0) {
                return index;
            }
            mCodesInfo.selectedIndex++;
            if (mCodesInfo.selectedIndex < mCodesInfo.totalSize()) {
                CharSequence word = mCodesInfo
                                    .getWord(mCodesInfo.selectedIndex);
                item.mCandBuffer = word.toString();
                index = mCodesInfo.selectedIndex;
            }

        }
        return index;
    }

    /**
     * Returns the size of the word list for category 2, of the code list for category 4, and 0 for
     * anything else.
     */
    public int GetCacheTotal(int categary) {
        int totalNum = 0;
        if (categary == 2) {
            totalNum = mCandsInfo.totalSize();
        } else if (categary == 4) {
            totalNum = mCodesInfo.totalSize();
        }
        return totalNum;
    }
    /**
     * Handwriting and Wubi candidates always count as matching the composition. Double-input
     * pinyin counts only index 0, and other types ask the engine for candidate info 2 of that
     * index.
     */
    private boolean getIsCandMatchComp(int index) {
        if ((mCurIMEType == 4)
                || (mCurIMEType == 5)
                || (mCurIMEType == 7)) {
            return true;
        } else if ((mCurIMEType == 2) && mDoubleInputOn) {
            return index == 0 ? true : false;
        } else {
            return (mSuggest.getCandidateInfo(index, 2) == 1 ? true
                    : false);
        }
    }
    /**
     * Maps a candidate code to phrase flags. Codes 3, 26 and 29, 37, and 10 return fixed values;
     * all others get a base value plus 0x20 when the candidate matches the composition. For
     * example, code 8 in handwriting type 4 gives 16 | 0x20 = 48.
     */
    public int getCandidateType(int index) {
        int code = mCandsInfo.getCandidateCode(index);
        int type = 0;
        switch (code) {
        case 3:
        case 26:
        case 29: {
            return 128;
        }
        case 37: {
            return 800;
        }
        case 10: {
            return 352;
        }
        case 35: {
            type = 1;
            break;
        }
        case 8: {
            type = 16;
            break;
        }
        case 9: {
            type = 4;
            break;
        }
        case 11:
        case 12:
        case 13:
        case 14: {
            type = 1;
            break;
        }
        default: {
            type = 64;
            break;
        }
        }

        if (getIsCandMatchComp(index)) {
            type |= 0x20;
        }
        return type;

    }
    /**
     * Random access by position that does not move selectedIndex; a negative position or null item
     * returns false.
     */
    public boolean GetCacheItem(int categary, int pos, IMCandItem item) {
        boolean isSucced = false;
        if (pos < 0 || item == null) {
            return false;
        }
        if (categary == 2) {
            if (pos < mCandsInfo.totalSize()) {
                CharSequence word = mCandsInfo.getWord(pos);
                item.mCandBuffer = word.toString();
                item.mPhraseInfo = getCandidateType(pos);
                if ((item.mPhraseInfo & 0x10) != 0) {
                    item.mExtendBuffer = item.mCandBuffer;
                }
                isSucced = true;
            }

        } else if (categary == 4) {
            if (pos < mCodesInfo.totalSize()) {
                CharSequence word = mCodesInfo.getWord(pos);
                item.mCandBuffer = word.toString();
                isSucced = true;
            }

        }
        return isSucced;
    }

    /**
     * Fills item the same way as GetCacheItem, reading words for category 2 and codes for category
     * 4.
     */
    public boolean GetCacheItemEx(int categary, int pos, IMCandItem item) {
        boolean isSucced = false;
        if (item == null) {
            return false;
        }
        if (categary == 2) {
            if (pos < mCandsInfo.totalSize()) {
                CharSequence word = mCandsInfo.getWord(pos);
                item.mCandBuffer = word.toString();
                item.mPhraseInfo = getCandidateType(pos);
                if ((item.mPhraseInfo & 0x10) != 0) {
                    item.mExtendBuffer = item.mCandBuffer;
                }
                isSucced = true;
            }

        } else if (categary == 4) {
            if (pos < mCodesInfo.totalSize()) {
                CharSequence word = mCodesInfo.getWord(pos);
                item.mCandBuffer = word.toString();
                isSucced = true;
            }

        }
        return isSucced;
    }
    /**
     * Steps the cursor back for the given list and returns the new index; other categories return
     * -1.
     */
    public int CandPrevitem(int categary) {
        int position = -1;

        if (categary == 2) {
            mCandsInfo.selectedIndex--;
            position = mCandsInfo.selectedIndex;

        } else if (categary == 4) {
            mCodesInfo.selectedIndex--;
            position = mCodesInfo.selectedIndex;
        }

        return position;
    }

    /**
     * Sets the cursor to -1 so that the next getCandItemSogou returns index 0; it always returns
     * true.
     */
    public boolean CandSeekToBegin(int categary) {
        if (categary == 2) {
            mCandsInfo.selectedIndex = -1;
        } else if (categary == 4) {
            mCodesInfo.selectedIndex = -1;
        }
        return true;
    }

    /**
     * True only for one fixed 18-character string.
     */
    public boolean showCoreInfo(String content) {
        return ((content != null) && (content.length() == 18) && ("showmeallyourmoney".equals(content)));
    }

    /**
     * Loads symbols from the user import file in the app's files directory together with the
     * bundled symbol XML, and makes sure the history exists.
     */
    public boolean SymbolProcessInitialize() {
        Context context = QQPYInputMethodApplication.getApplictionContext();
        String dataFileName =
            (context.getFilesDir().getPath())
            + context.getString(R.string.symbol_user_import_file);
        boolean OK = mSogouSymbols.loadSymbols(dataFileName, context
                                               .getResources().getXml(R.xml.qq_symbols));
        if (mCommonUseSymbols == null) {
            mCommonUseSymbols = ExpressionHistory
                                .getInstance(QQPYInputMethodApplication
                                             .getApplictionContext());
        }
        return OK;
    }

    /**
     * Saves the recent symbols; returns false when the history was never created.
     */
    public boolean SymbolProcessTerminate() {
        if (mCommonUseSymbols != null) {
            return mCommonUseSymbols.saveRecent();
        }
        return false;
    }

    public int SymbolProcessGetCateId(String theCate) {
        int category = mSogouSymbols.getCategoryNames()
                       .indexOf(theCate);
        return category;
    }

    /**
     * Loads the symbols on demand when no categories exist, and never reports more categories than
     * there are category names.
     */
    public int SymbolProcessGetCateTotal() {
        int total = mSogouSymbols.getCategories().size();
        if (total == 0) {
            SymbolProcessInitialize();
            total = mSogouSymbols.getCategories().size();
        }

        if (total > mSogouSymbols.getCategoryNames().size()) {
            total = mSogouSymbols.getCategoryNames().size();
        }

        return total;
    }
    public String getEmojiDesc(String bufString) {

        return mSogouSymbols.getIconNumeral(bufString);

    }
    public String getPhoneticValue(String bufString) {

        return mSogouSymbols.getPhoneticLabel(bufString);
    }

    /**
     * Returns the name length, or 0 when the name is null.
     */
    public int SymbolProcessGetCateNameLen(int categary) {
        int length = 0;
        List<CharSequence> categories = mSogouSymbols.getCategoryNames();
        CharSequence cateName = categories.get(categary);
        if (categary < categories.size() && cateName != null) {
            length = cateName.length();
        }
        return length;
    }
    public String SymbolProcessGetCateNamePtr(int categary) {
        String namePtr = null;
        List<CharSequence> categories = mSogouSymbols.getCategoryNames();
        CharSequence cateName = categories.get(categary);
        if (categary < categories.size() && cateName != null) {
            namePtr = cateName.toString();
        }
        return namePtr;
    }

    /**
     * Category 0 is the recent-symbol history; any other value reads that symbol category.
     */
    public int SymbolProcessGetCateSymbolTotal(int category) {
        List<CharSequence> symbols;
        if (category == 0) {
            if (mCommonUseSymbols == null) {
                mCommonUseSymbols =
                    ExpressionHistory
                    .getInstance(QQPYInputMethodApplication
                                 .getApplictionContext());
            }
            symbols = mCommonUseSymbols.getRecent();
        } else {
            symbols = mSogouSymbols.getCategorySymbols(category);
        }
        return symbols.size();
    }


    /**
     * Returns the length of the symbol at position pageId in the recent list (category 0) or in
     * the given category.
     */
    public int SymbolProcessGetCateSymbolLenByWin(int category, int pageId) {
        List<CharSequence> symbols;
        if (category == 0) {
            if (mCommonUseSymbols == null) {
                mCommonUseSymbols =
                    ExpressionHistory
                    .getInstance(QQPYInputMethodApplication
                                 .getApplictionContext());
            }
            symbols = mCommonUseSymbols.getRecent();
            return symbols.get(pageId).length();
        } else {
            symbols = mSogouSymbols.getCategorySymbols(category);
            return symbols.get(pageId).length();
        }
    }

    public String SymbolProcessGetCateSymbolPtrByWin(int category, int pageId) {
        List<CharSequence> symbols;
        if (category == 0) {
            if (mCommonUseSymbols == null) {
                mCommonUseSymbols =
                    ExpressionHistory
                    .getInstance(QQPYInputMethodApplication
                                 .getApplictionContext());
            }
            symbols = mCommonUseSymbols.getRecent();
            return symbols.get(pageId).toString();
        } else {
            symbols = mSogouSymbols.getCategorySymbols(category);
            return symbols.get(pageId).toString();
        }
    }

    /**
     * While the engine is composing, the symbol is fed as a 0xf000 multi-character key and the
     * shared engine context and commit are updated. Otherwise it is recorded as user input, and in
     * @ mode the state is reset and association on "@" is started.
     */
    public void handleSymbolNum(String theSymbol, boolean isInAtMode) {

        if (haveComposingNative()) {
            int codes[] = new int[theSymbol.length()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = theSymbol.charAt(i);
            }
            handleCharacter(0xf000, codes, 0,
                            0);
            updateSuggestions();
            updateContext(ImEngine.context, 0, 0, 0);
            updateCommitBuffer(ImEngine.context, 0, 0, 0);
        } else {

            endSuccessiveInput((theSymbol + '\0')
                               .toCharArray());
            if (isInAtMode) {
                reset();
                onSymbolAtCommit(theSymbol);
                updateContext(ImEngine.context, 165, 0, 2);
                updateCommitBuffer(ImEngine.context, 165, 0, 2);
                setAssociateAt(false);
            }
        }

    }

    /**
     * Handles the symbol first, then adds it to recent symbols and returns the result of that add.
     */
    public boolean SymbolProcessAddCateSymbol(String theSymbol) {
        handleSymbolNum(theSymbol, isAssociateAt);
        if (mCommonUseSymbols == null) {
            mCommonUseSymbols =
                ExpressionHistory
                .getInstance(QQPYInputMethodApplication
                             .getApplictionContext());
        }
        return mCommonUseSymbols.addRecent(theSymbol);
    }

    public boolean SymbolProcessResetCateSeqence() {

        if (mCommonUseSymbols != null) {
            mCommonUseSymbols.reload();
        }
        return true;
    }
    /**
     * Removes the parenthesized mispronunciation tips from a candidate.
     */
    public String removeMispronounceTips(String candidate) {
        if (candidate.isEmpty()) {
            return "";
        }

        if (!candidate.contains("(")) {
            return candidate;
        }

        int len = candidate.length();
        int starIdx = 0, currIdx = 0;
        StringBuilder tail = new StringBuilder("");
        while (currIdx < len) {

            if (candidate.charAt(currIdx) == '(') {
                int endIdx = currIdx + 1;
                while ((endIdx < len)
                        && (candidate.charAt(endIdx) != ')')) {
                    endIdx++;
                }
                tail.append(candidate.substring(starIdx, currIdx));
                currIdx = endIdx + 1;
                starIdx = currIdx;
            } else {
                currIdx++;
            }
        }
        if ((starIdx > 0) && (starIdx <= len - 1)) {
            tail.append(candidate.substring(starIdx));
        }
        return tail.toString();
    }

    /**
     * Returns the cloud candidate text to commit and tells the engine about the pick. Positions
     * below -2 send input -249, and -3 also cuts the text at the first '('.
     */
    public String pickCloudSuggestion(String suggestion) {
        boolean isMisPhoneticCand = false;
        if (TextUtils.isEmpty(suggestion)) {
            return "";
        }

        if (mCloudCanPos < -2) {
            if (mCloudCanPos == -3) {
                int idx = suggestion.toString().indexOf("(");
                if (idx >= 0) {
                    suggestion = suggestion.substring(0, idx);
                }
            }

            mSuggest.handleInput(-249, 0, 0);
            return suggestion;
        }

        // When the cloud selection state at the current position is enabled, the tips are removed
        // and the engine is not notified; otherwise any position other than -1 is sent with input
        // -251.
        List<SelectionState> selectionStates = mSuggest.getCloudInfo();
        if (selectionStates != null && selectionStates.size() > 0 && mCloudCanPos >= 0
                && mCloudCanPos < selectionStates.size()) {
            SelectionState currSelectionState = selectionStates.get(mCloudCanPos);
            if (currSelectionState.enabled) {
                isMisPhoneticCand = true;
                suggestion = removeMispronounceTips(suggestion);
            }
        }

        if (mCloudCanPos != -1 && !isMisPhoneticCand) {
            mSuggest.handleInput(-251, 0, mCloudCanPos);
        }
        return suggestion;
    }

    public void setCloudCanPos(int pos) {
        mCloudCanPos = pos;
    }

    public ComposingText getComposer() {
        return mComposer;
    }

    public CandidateList getCandidatesInfo() {
        return mCandsInfo;
    }

    public void setAssociateAt(boolean isAssociateAt) {
        this.isAssociateAt = isAssociateAt;
    }

    /**
     * Sends input -250 and refreshes unless the engine returns -1; that result is passed back to
     * the caller.
     */
    public int withdrawFloatSelectedCode() {
        int ret = mSuggest.handleInput(-250, 0, 0);
        if (ret != -1) {
            updateSuggestions();
        }
        return ret;
    }
    public boolean getlastIsBackspacePy() {
        return lastIsBackspacePy;
    }
    public boolean getlPinyinLockState() {
        return mPinyinLock;
    }
    /**
     * Toggles the pinyin lock and switches the IME mode accordingly.
     */
    public void updatePinyinLock() {
        if (haveComposingNative()) {
            // The lock value is saved before reset because reset calls resetForWubi, which can
            // clear the lock when the engine has no composition.
            boolean switchTo = mPinyinLock;
            reset();
            mPinyinLock = !switchTo;
            if (mSuggest != null) {
                // With the lock on the mode is 131074, otherwise 131079. A type of 7 first sets
                // keyboard 1 with type 3, then the mode's own keyboard and type.
                int mode = mPinyinLock ? 131074
                           : 131079;
                mCurIMEType = IMProxy.getIMEType(mode);
                mSavedSuperIMEType = IMProxy.getIMEType(mode);
                if (mCurIMEType == 7) {
                    setIMEMode(1,
                               3);
                }
                setIMEMode(IMProxy.getKeyboardType(mode),
                           IMProxy.getIMEType(mode));
            }
        } else {
            mPinyinLock = !mPinyinLock;
            if (mSuggest != null) {
                int mode = mPinyinLock ? 131074
                           : 131079;
                mCurIMEType = IMProxy.getIMEType(mode);
                mSavedSuperIMEType = IMProxy.getIMEType(mode);
                if (mCurIMEType == 7) {
                    setIMEMode(1,
                               3);
                }
                setIMEMode(IMProxy.getKeyboardType(mode),
                           IMProxy.getIMEType(mode));
            }
        }
        openPinyinCorrection();
    }
    /**
     * Puts association phrases for the first handwriting result into the list and commits that
     * first result. The list must be mutable and non-empty. Raw results [A, B, C] with
     * associations [x, y, z] become [A, B, Ax, Ay, C, Az].
     */
    public void onHandwriteResult(List<CharSequence> cands, IMContext imc) {

        String selectCand = cands.get(0).toString();

        int rawNum = cands.size();

        // Flag 0 here, where associate passes 1 for typed context.
        mSuggest.associate(selectCand, 0);

        mCapitalizerFilter.setCandidates(cands, null);
        mCandsInfo.setListener(mCapitalizerFilter);

        mCandsInfo.setSource(mSuggest.mWordSource);

        mCandsInfo.resetFlag = true;

        mCandsInfo.ensureIndex(0);

        int wordCount = mCandsInfo.totalSize();
        for (int i = 0; i < wordCount && i < MAX_HW_ASSOCIATE_CANDS_COUNT; i++) {
            CharSequence wordToAdd = mCandsInfo.getWord(i);
            if (i < HANDWRITTING_ASSOCIATE_POS_FIRST
                    && rawNum >= HANDWRITTING_ASSOCIATE_POS_FIRST) {
                cands.add(
                    i + HANDWRITTING_ASSOCIATE_POS_FIRST,
                    selectCand + wordToAdd);
            } else {
                cands.add(selectCand + wordToAdd);
            }
        }

        setCandidates(cands);

        imc.GetCommit().update(cands.get(0).toString());
        imc.GetComp().updateCompBuffer(cands.get(0).toString());
        updateContext(imc, 0, 0, 0);

    }
    /**
     * Loads the list directly into the word candidates. For a non-empty list it makes handwriting
     * the composing source with the first entry as its text; engine-sourced input is then off
     * until the next handler call.
     */
    public void setCandidates(List<CharSequence> cands) {
        mCapitalizerFilter.setCandidates(cands, null);
        mCandsInfo.setListener(mCapitalizerFilter);
        mCandsInfo.load(cands, null);
        if (!cands.isEmpty()) {
            mSuggest.mHWCommitedData = cands.get(0).toString();
            mSuggest.mComposingSource = mSuggest.mHWComposingSource;
            updateComposingText();
        }
        mSuggest.mSourceFromSougIME = false;
    }
    /**
     * Returns the Wubi code hint for a candidate, or null when the candidate extra is 0 and the
     * composition has no 'z' or 'Z'. For phraseInfo 800 it returns the code still to be typed:
     * composing "ab" with code "abcd" gives "cd". Other candidates get the full code in
     * parentheses.
     */
    public String GetWubiCode(int iCand, long phraseInfo) {
        String bufInput = mComposer.getComposing().toString();

        int z_index = -1;
        z_index = bufInput.indexOf("z");
        if (z_index < 0) {
            z_index = bufInput.indexOf("Z");
        }
        if ((mCandsInfo.getCandidateExtra(iCand) == 0) && (z_index < 0)) {
            return null;
        }
        String curInternalCode = IMProxy.GetInstance().GetInputCodeForWubi(
                                     iCand);
        if (curInternalCode == null) {
            return null;
        }

        if (phraseInfo == 800L) {
            if (z_index < 0) {
                curInternalCode = curInternalCode.substring(bufInput
                                  .length() - mComposer.getCommittedLength(),
                                  curInternalCode.length());
            } else {
                curInternalCode = curInternalCode.substring(z_index,
                                  curInternalCode.length());
            }
        } else {
            curInternalCode = "(" + curInternalCode + ")";
        }
        return curInternalCode;
    }

    /**
     * Stores the setting locally and as engine parameter 17.
     */
    public void setContextAwareAdjust() {
        if (mConfigSetting.isContextAwareAdjust()) {
            mSetContextAwareAdjustOn = true;
            mSuggest.setParameter(
                17, 1);
        } else {
            mSetContextAwareAdjustOn = false;
            mSuggest.setParameter(
                17, 0);
        }
    }
    /**
     * Correction is turned on only for pinyin (type 2) when the setting is on, setting both local
     * flags and engine parameters 19 and 20 together.
     */
    public void openPinyinCorrection() {
        if (mCurIMEType == 2 && mConfigSetting.getPinyinCorrection()) {
            mQwertyCorrectOn = true;
            mPhoneCorrectOn = true;
            mSuggest.setParameter(19, 1);
            mSuggest.setParameter(
                20, 1);
        } else {
            mQwertyCorrectOn = false;
            mPhoneCorrectOn = false;
            mSuggest.setParameter(19, 0);
            mSuggest.setParameter(
                20, 0);
        }
    }

    /**
     * Entering saves the keyboard and type unless already in type 4, then switches to keyboard 0
     * with type 4. Leaving restores them only when a non-zero keyboard type was saved.
     */
    public void setTempHwIMEMode(boolean start) {
        if (start) {
            if (mCurIMEType != 4) {
                mPreTempHwIMEType = mCurIMEType;
                mPreTempHwKeyboardType = mCurkeyboardType;
            }
            setIMEMode(0, 4);
        } else {
            if (mPreTempHwKeyboardType != 0) {
                setIMEMode(mPreTempHwKeyboardType,  mPreTempHwIMEType);
            }
        }
    }
    /**
     * Mixed English input is restored from settings only while caps lock is off.
     */
    public void resetForEngMixedInput() {
        if (!mCapsLock) {
            mSuggest.setEngMixedInput(SettingsManager.getInstance().isEngMixedInputEnabled());
        }
    }
    public boolean getIsHardKeyboard() {
        return isHardKeyboard;
    }

    public void setIsHardKeyboard(boolean boo) {
        this.isHardKeyboard = boo;
    }

    private interface KeyCodeHandler {
        void handleBackspace();

        void handleCharacter(int primaryCode, int[] keyCodes, int x,
                             int y);

        void handleSeparator(int primaryCode);
    }
    /**
     * Candidate listener that hands the word list to the shared capitalizer and reads each word
     * back in the capitalization mode selected by mCapitalIndex.
     */
    private class LatinCapitalizerFilter implements CandidateList.CandidateListener {

        @Override
        public void setCandidates(List<CharSequence> words,
                                  List<CandidateItem> items) {
            if (mCapitalizer != null) {
                mCapitalizer.setSource(words);
            }
        }

        public CharSequence getCandidate(int index) {
            return (CharSequence) mCapitalizer.getWordsByMode(mCapitalIndex).get(index);
        }

    }

    /**
     * Always false, so paths gated on it take the non-hardware-keyboard branch.
     */
    private boolean isHkbEnable() {
        return false;
    }
}
