/*
 * Wraps a native input engine behind one singleton. It loads the engine library, copies the
 * bundled dictionaries and library out of the assets and opens them in the engine, then forwards
 * key, candidate, composing, dictionary and cloud calls to native methods. Events enter through
 * IMEventHandler, which drives the adapter singleton and then copies its state into the caller's
 * IMContext. The engine status from handleInput is kept in mStatus and read later to route
 * composing and committed text and to spot the last candidate page, so a handleInput call must
 * come before those reads.
 */
package com.tencent.qqpinyin.server;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.ImeSetup;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.source.CandidateItem;
import com.tencent.qqpinyin.source.CandidateList;
import com.tencent.qqpinyin.source.ComposingText;
import com.tencent.qqpinyin.source.SelectionState;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.util.ChineseUtil;
import com.tencent.qqpinyin.util.CryptoUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.GrowableByteBuffer;
import com.tencent.qqpinyin.util.Md5HexUtil;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.StreamUtils;
import com.tencent.qqpinyin.util.StreamToFile;
import com.tencent.qqpinyin.util.StringPool;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Instances come only from GetInstance, as the constructor is protected; the static fields below
 * are shared by that one instance and by the static helpers.
 */
public class IMProxy {
    private static final int BUFFER_SIZE = 8192;
    public static final String CLASS_NAME = "IMProxy";
    private static final String LOG_TAG = "IMProxy";
    private static final String EMPTY_TEXT = "";
    /**
     * Sent to the adapter's onKey as both the key and its code array when event 184 falls through
     * to a plain delete.
     */
    public static final int KEYCODE_DELETE = -5;

    /**
     * Keys for the first argument of setParameter. In this file only FUZZY, PREDICTION,
     * ENABLE_CHT, EDITING, CLOUD, COMPOSING_EDIT_CURSOR, NAME_INDEFITY_SWITCH and
     * CLEAR_CONTACT_DICT are sent.
     */
    public static final int IME_PARAM_NONE = 0;
    public static final int IME_PARAM_ENCODING = 1;
    public static final int IME_PARAM_FUZZY = 2;
    public static final int IME_PARAM_PREDICTION = 3;
    public static final int IME_PARAM_LATIN_SORT = 4;
    public static final int IME_PARAM_EDITING = 5;
    public static final int IME_PARAM_ENABLE_CHT = 6;
    public static final int IME_PARAM_JIANPIN = 7;
    public static final int IME_PARAM_CAPSLOCK = 8;
    public static final int IME_PARAM_SENTENCE = 9;
    public static final int IME_PARAM_CLOUD = 10;
    public static final int IME_PARAM_HYBRID_MODE = 14;
    public static final int IME_PARAM_RARE_WORDS_SHOW = 15;
    public static final int IME_PARAM_PERSON_NAME_MODE = 16;
    public static final int IME_PARAM_CONTEXT_AWARE_ADJUST = 17;
    public static final int IME_PARAM_LOAD_DUALISTICDICT = 18;
    public static final int IME_PARAM_QWERTY_CORRECT = 19;
    public static final int IME_PARAM_PHONE_CORRECT = 20;
    public static final int IME_PARAM_PREDICTION_PINYIN = 21;
    public static final int IME_PARAM_NAME_INDEFITY_SWITCH = 22;
    public static final int IME_PARAM_LOAD_EXT_DICT = 23;
    public static final int IME_PARAM_URL_EMAIL_MODE = 24;
    public static final int IME_PARAM_QQ_OR_WEIXIN = 25;
    public static final int IME_PARAM_INSTANT_MSG = 0x1a;
    public static final int IME_PARAM_PHONE_KEYBOARD_APOSTROPHE = 27;
    public static final int IME_PARAM_ZHANLIAN_FIRST_SCREEN_CAND_NUM = 28;
    public static final int IME_PARAM_SHUT_DOWN_USER_DATA = 29;
    public static final int IME_PARAM_SET_SENTENCE_START = 30;
    public static final int IME_PARAM_COMPOSING_EDIT_CURSOR = 33;
    public static final int IME_PARAM_CLEAR_CONTACT_DICT = 34;
    public static final int IME_PARAM_CLEAR_USER_DICT = 35;
    public static final int IME_PARAM_EMOJI_APP_TYPE = 36;

    /**
     * NO prediction.
     */
    public static final int IME_PREDICTION_NONE = 0;
    /**
     * IMSetOption sends UNLIMITED (-1) with IME_PARAM_PREDICTION when bit 0x1 of the option flag
     * is set, and NONE (0) when it is clear.
     */
    public static final int IME_PREDICTION_UNLIMITED = -1;

    // Various type/mode/state of IM
    public static final int IME_TYPE_RAW = 0;
    /**
     * Type codes live in the low byte of a mode, and getIMEType reads them back by masking with
     * 0xff. The negative DIGIT and EDIT cannot be read back that way: masking -1 gives 0xff, the
     * same value as IME_TYPE_NONE.
     */
    public static final int IME_TYPE_ENGLISH = 1;
    public static final int IME_TYPE_PINYIN = 2;
    public static final int IME_TYPE_BIHUA = 3;
    public static final int IME_TYPE_HANDWRITING = 4;
    public static final int IME_TYPE_HANDWRITING_FULLSCREEN = 5;
    // 语音输入
    public static final int IME_TYPE_VOICE = 6;
    public static final int IME_TYPE_WUBI = 7;
    public static final int IME_TYPE_DIGIT = -1;
    public static final int IME_TYPE_EDIT = -2;
    public static final int IME_TYPE_NONE = 0xff;
    public static final int IME_TYPE_MIN = -2;
    public static final int IME_TYPE_MASK = 0xff;
    /**
     * isLatinIME uses the two LATIN bounds, so only raw (0) and English (1) are Latin.
     * isChineseIME starts at CHINESE_START (2) but ends at HANDWRITING_FULLSCREEN (5), then adds
     * wubi.
     */
    private static final int IME_TYPE_LATIN_START = 0;
    private static final int IME_TYPE_LATIN_END = 1;
    private static final int IME_TYPE_CHINESE_START = 2;
    private static final int IME_TYPE_CHINESE_END = 4;

    /**
     * A mode packs a keyboard type into bits 16–23 and a type into the low byte, as makeIMEMode
     * builds it. Example: keyboard 2 shifted left 16 gives 0x20000, and OR type 2 gives 0x20002,
     * IME_MODE_PY_QWERTY. The SP modes carry keyboard types 5 and 4, which isSpKeyboard tests.
     */
    public static final int IME_MODE_RAW = IME_TYPE_RAW;
    public static final int IME_MODE_EN_PHONE = 0x10001;
    public static final int IME_MODE_PY_PHONE = 0x10002;
    public static final int IME_MODE_BIHUA_PHONE = 0x10003;
    public static final int IME_MODE_SP_PHONE = 0x50002;
    public static final int IME_MODE_EN_QWERTY = 0x20001;
    public static final int IME_MODE_PY_QWERTY = 0x20002;
    public static final int IME_MODE_SP_QWERTY = 0x40002;
    public static final int IME_MODE_WUBI = 0x20007;

    /**
     * Type argument of getCandidatesNative. WORD output is parsed as records with info chars by
     * splitNewCandidates. CODE output is parsed as plain separated strings by splitCandidates.
     */
    public static final int IME_CANDIDATE_WORD = 2;
    public static final int IME_CANDIDATE_CODE = 4;
    public static final int IME_CANDIDATE_PAGE = 16;

    /**
     * Bits of the engine status kept in mStatus. updateComposingText tests COMMITTED_TEXT before
     * COMPOSING_TEXT. COMPOSING_DONE is the end argument that refresh sends with command -254.
     */
    public static final int IME_COMPOSING_TEXT = 0x01;
    public static final int IME_COMMITTED_TEXT = 0x08;
    public static final int IME_COMMITTED_DONE = 0x0f;
    public static final int IME_COMPOSING_DONE = 0x47;

    /**
     * Paging bits. A status with LAST_PAGE makes the candidate list get a null sentinel.
     * PAGE_CHANGED is a two-bit mask (0x10 | 0x02), so a status with either bit set counts as a
     * page move.
     */
    public static final int IME_FIRST_PAGE = 0x40;
    public static final int IME_LAST_PAGE = 0x20;
    public static final int IME_PAGE_CHANGED = 0x12;

    /**
     * Keyboard types as stored in bits 16–23 of a mode. Example: getKeyboardType(0x40002) gives 4,
     * IME_KEYBOARD_SP_QWERTY.
     */
    public static final int IME_KEYBOARDS = 2;
    public static final int IME_KEYBOARD_PHONE = 0x000001;
    public static final int IME_KEYBOARD_QWERTY = 0x000002;
    public static final int IME_KEYBOARD_COMPACT_QWERTY = 0x000003;
    public static final int IME_KEYBOARD_MIN = IME_KEYBOARD_PHONE;
    public static final int IME_KEYBOARD_ANY = 0x000000;
    public static final int IME_KEYBOARD_SP_PHONE = 0x000005;
    public static final int IME_KEYBOARD_SP_QWERTY = 0x000004;

    // bit mask for keyboard type
    public static final int IME_KEYBOARD_MASK = 0x00ff0000;

    /**
     * Shift that goes with IME_KEYBOARD_MASK: (mode & 0x00ff0000) >> 16 yields the keyboard type.
     */
    private static final int IME_OFFSET_KEYBOARD = 0x10;

    public static final int IME_BACKSPACE_SLIDE_INPUT_SLIDE_CURSOR = -0x00000001; //滑动输入下移动光标
    public static final int IME_BACKSPACE_COMPOSING_EDITOR_LONG_PRESS = 0x00000064; //编辑器中长按动作

    /**
     * shift.
     */
    public static final int IME_SHIFT_OFF = 0x1;
    /**
     * handleShiftStatus compares its state with SHIFT_ON; any other value counts as shift off
     * there.
     */
    public static final int IME_SHIFT_ON = 0x2;

    public static final int IME_CAND_DICT_TYPE_NONE = 0;
    public static final int IME_CAND_DICT_TYPE_MAX = 39;

    public static final int IME_CAND_FREQ_TYPE_CLOUD_CORRECT_TYPE1 = 14;
    public static final int IME_CAND_FREQ_TYPE_CLOUD_CORRECT_TYPE2 = 15;
    public static final int IME_CAND_FREQ_TYPE_CLOUD_CORRECT_TYPE3 = 28;
    public static final int IME_CAND_FREQ_TYPE_CLOUD_CORRECT_TYPE4 = 29;

    // dictionary type for candidate list
    public static final int IME_CAND_DICT_TYPE_SYS = 1;
    /**
     * Dictionary types a candidate can report, numbered 1 to 38, one below IME_CAND_DICT_TYPE_MAX
     * (39).
     */
    public static final int IME_CAND_DICT_TYPE_SYS_USER = 2;
    public static final int IME_CAND_DICT_TYPE_SMILE = 3;
    public static final int IME_CAND_DICT_TYPE_HYBRID = 4;
    public static final int IME_CAND_DICT_TYPE_USER = 5;
    public static final int IME_CAND_DICT_TYPE_CORRECT = 6;
    public static final int IME_CAND_DICT_TYPE_CELL = 7;
    public static final int IME_CAND_DICT_TYPE_CONTACTS = 8;
    public static final int IME_CAND_DICT_TYPE_SENTENCE = 9;
    public static final int IME_CAND_DICT_TYPE_CLOUD = 10;
    public static final int IME_CAND_DICT_TYPE_USER_USER = 11;
    public static final int IME_CAND_DICT_TYPE_EX_USER = 12;
    public static final int IME_CAND_DICT_TYPE_TR_USER = 13;
    public static final int IME_CAND_DICT_TYPE_PERSON_USER = 14;
    public static final int IME_CAND_DICT_TYPE_PY_USR_BIGRAM = 15;
    public static final int IME_CAND_DICT_TYPE_PY_UM = 16;
    public static final int IME_CAND_DICT_TYPE_PY_UM_SYS_USR = 17;
    public static final int IME_CAND_DICT_TYPE_PY_UM_USR = 18;
    public static final int IME_CAND_DICT_TYPE_PY_SYS_BIGRAM = 19;
    public static final int IME_CAND_DICT_TYPE_PY_SPLIT_INPUT = 20;
    public static final int IME_CAND_DICT_TYPE_PY_USR_JP = 21;
    public static final int IME_CAND_DICT_TYPE_PY_USR_PRED_BIGRAM = 22;
    public static final int IME_CAND_DICT_TYPE_PY_SYS_PRED_BIGRAM = 23;
    public static final int IME_CAND_DICT_TYPE_PIC = 24;
    public static final int IME_CAND_DICT_TYPE_PIC_USER = 25;
    public static final int IME_CAND_DICT_TYPE_SMILE_USER = 26;
    public static final int IME_CAND_DICT_TYPE_PIC_ASSOC = 27;
    public static final int IME_CAND_DICT_TYPE_PIC_ASSOC_USER = 28;
    public static final int IME_CAND_DICT_TYPE_SMILE_ASSOC_USER_DICT = 29;
    public static final int IME_CAND_DICT_TYPE_OTHER_DEV_DICT = 30;
    public static final int IME_CAND_DICT_TYPE_CLOUD_SMILE_DICT = 31;
    public static final int IME_CAND_DICT_TYPE_CLOUD_SMILE_USR_DICT = 32;
    public static final int IME_CAND_DICT_TYPE_CLOUD_SMILE_ASSOC_USR_DICT = 33;
    public static final int IME_CAND_DICT_TYPE_CLOUD_ASSOC_DICT = 34;
    public static final int IME_CAND_DICT_TYPE_APP_USER = 35;
    public static final int IME_CAND_DICT_TYPE_CONTACT_INFO = 36;
    public static final int IME_CAND_DICT_TYPE_WUBI_SYS_DICT = 37;
    public static final int IME_CAND_DICT_TYPE_SPECIAL_DICT = 38;

    public static final int IME_USER_DATA_1_Gram = 1; // 学习1gram用户词
    public static final int IME_USER_DATA_2_Gram = 2; // 学习2gram用户词

    public static final int IME_CAND_INFO_NONE = 0;
    public static final int IME_CAND_INFO_DICT_TYPE = 1;
    public static final int IME_CAND_INFO_LAST_COMMITED_WORD = 2;
    public static final int IME_CAND_INFO_IS_CHINESE_ASSOCIATION = 3;
    public static final int IME_CAND_INFO_IS_PERSON_NAME = 4;
    public static final int IME_CAND_INFO_IS_HIGHLIGHT_WORD = 5;
    public static final int IME_CAND_INFO_IS_CORRECT_WORD = 0x06;

    /**
     * Modes for getCoreInfo. haveCoreMijiInfo tests HAVE_CORE_MIJI for a positive value, and
     * getWordCountOfUserDict returns the WORDCOUNTOFUSRDICT value as is.
     */
    public static final int IME_CORE_INFO_IS_SINGLE_WORD_USER = 0;
    public static final int IME_CORE_INFO_PSEUDO_TIME = 1;
    public static final int IME_CORE_INFO_WRITE_BACK_TIME = 2;
    public static final int IME_CORE_INFO_SENTENCE_STATE = 3;
    public static final int IME_CORE_INFO_HAVE_CORE_MIJI = 4;
    public static final int IME_CORE_INFO_HAVE_BACKSPACE_ASSO = 5;
    public static final int IME_CORE_INFO_MAKE_BACKSPACE_ASSO = 6;
    public static final int IME_CORE_INFO_WORDCOUNTOFUSRDICT = 7;
    public static final int IME_CORE_INFO_CLOUD_EXT_WORD_PARSE_STATUS = 8;

    /**
     * Kinds for getComposingInfo. The engine composing source maps its getters onto
     * COMMITTED_LENGTH, OFFSET_INPUT_LENGTH, SELECT_OFFSET_LENGTH, COMPOSING_LENGTH and
     * COMPOSING_TEXT_CURSOR_FLAG. The selection paths of IMEventHandler test FILTER_DETERMINED for
     * a value above 0.
     */
    public static final int IME_INFO_CURSOR_POSITION = 1;
    public static final int IME_INFO_COMMITTED_LENGTH = 2;
    public static final int IME_INFO_CURSOR_LFET_CHAR = 3;
    public static final int IME_INFO_INPUT_LENGTH = 4;
    public static final int IME_INFO_OFFSET_INPUT_LENGTH = 5;
    public static final int IME_INFO_SELECT_OFFSET_LENGTH = 6;
    public static final int IME_INFO_COMPOSING_LENGTH = 7;
    public static final int IME_INFO_FILTER_DETERMINED = 11;//只输出已确定的字符串
    public static final int IME_INFO_COMPOSING_TEXT_CURSOR_FLAG = 14;

    // Composing text correct information.
    public static final int IME_CORRECT_INFO_COMPOSING = 0;
    /**
     * COMPOSING_MADE is the type the engine composing source passes to getCorrectInfo, with index
     * -1.
     */
    public static final int IME_CORRECT_INFO_COMPOSING_MADE = 2;

    public static final int IME_SUPER_RAW_STATE = -1;
    public static final int IME_SUPER_CHINESE_STATE = 0;
    public static final int IME_SUPER_ENGLISH_STATE = 1;
    public static final int IME_SUPER_DIGIT_STATE = 2;
    public static final int IME_SUPER_SYMBOL_STATE = 3;

    public static final int IME_ARC_MATCH_TYPE = 0;
    public static final int IME_ZUCI_TYPE = 1;
    public static final int IME_WUBI_5_CODE = 10;
    public static final int IME_ASSOCIATION_FUNC_TYPE_HW = 0;
    public static final int IME_ASSOCIATION_FUNC_TYPE_EMAIL_SUFFIX = 1;

    /**
     * Each HIT_ value is a single bit (1, 2, 4, 32, 128 … 65536), so several can be combined with
     * OR in one int.
     */
    public static final int HIT_PINYIN_ARC_SYLLABLE = 1;
    public static final int HIT_PINYIN_ARC_OTHER = 2;
    public static final int HIT_CORRECT_KEY = 4;
    public static final int HIT_PINYIN_ARC_END = 32;
    public static final int HIT_CORRECT_POS = 128;
    public static final int HIT_CORRECT_PLACE_FIRST = 256;
    public static final int HIT_CORRECT_CACHE = 512;
    public static final int HIT_CORRECT_PHONE_KEY = 65536;

    /**
     * MAX_CODE_LENGTH (16) is the capacity appendCandidateCodes gives getCandidatesNative.
     * Candidate words use a fixed capacity of 200 instead.
     */
    public static final int MAX_CANDS = 41;
    public static final int MAX_CODES = 41;
    public static final int MAX_CODE_LENGTH = 16;
    public static final int MAX_WORD_LENGTH = 64;
    public static final int MAX_QUICK_TYPE_INPUT_STRING_LEN = 40;
    public static final int MAX_QUICK_TYPE_SUGGESTION_LEN = 20;
    public static final int MAX_QUICK_TYPE_SUGGESTION_COUNT = 32;

    /**
     * Command codes for callCoreFromDiffThread, which has one branch for each of 1–6 and 8.
     * GET_CLOUD_CACHE_RESULT (7) is instead the type that makes getCloudResultFromCore read the
     * engine's cache.
     */
    public static final int LEARN_WORD_CONTACT_HOTWORDS = 4;
    public static final int SET_PARAMETER_CONTACT = 5;
    public static final int SAVE_USER_DICT = 6;
    public static final int CHANGE_USR_DICT_2_UUD = 1;
    public static final int CHANGE_UUDS_2_USR_DICT = 2;
    public static final int MERGE_UUDS_2_USR_DICT = 3;
    public static final int CLEAR_PARAMETER_CONTACT = 8;
    public static final int GET_CLOUD_CACHE_RESULT = 7;

    /**
     * Cloud limits and results. Upload lengths are clamped to MAX_CLOUD_INPUT_LENGTH, the output
     * buffer starts at INIT_CLOUD_OUTPUT_LENGTH, and download lengths are clamped to
     * MAX_CLOUD_OUTPUT_LENGTH. getFreedomCloudStream checks getCloudParameter against
     * IME_NO_CLOUD, and associate treats only IME_ERROR as failure.
     */
    public final int MAX_CLOUD_INPUT_LENGTH = 4096;
    public final int INIT_CLOUD_OUTPUT_LENGTH = 512;
    public final int MAX_CLOUD_OUTPUT_LENGTH = 2048;
    public final int IME_NO_CLOUD = -4;
    public final int IME_OK = 0;
    public final int IME_ERROR = -1;

    /**
     * Capacities and bounds: updateComposing passes MAX_COMPOSING_LENGTH to the engine, and
     * splitCorrectResult scans at most MAX_CORRECT_RESULT_LENGTH chars.
     * IMDictConvertToneStringBuffer rejects results longer than MAX_HW_MARKED_PINYIN_LENGTH.
     * CANDIDATES_CAPACITY is both the paging capacity mCapacity and the size of mCaFirstWord.
     */
    public static final int MAX_COMPOSING_LENGTH = 1024;
    public static final int MAX_COMMITPINYIN_LENGTH = 1024;
    public static final int MAX_CORRECT_RESULT_LENGTH = 128;
    public static final int MAX_HW_MARKED_PINYIN_LENGTH = 37;
    public static final int CANDIDATES_CAPACITY = 82;
    public static final int EXTRA_CANDIDATE_INFO_LENGH = 136;
    public static final int QUICK_TYPE_INPUT_BUFFER_SIZE = 85;
    public static final int QUICK_TYPE_OUTPUT_BUFFER_SIZE = 1315;

    /**
     * Core library version stamp. loadIMELibrary extracts the library again when it differs from
     * the stamp saved in settings, and saves it only after a successful rename.
     */
    public static final long targetVersion = 20191211L;

    // params
    public static final int PARAM_TYPE_PACKAGE_NAME = 0x01;
    /**
     * Type tags for postParamsToNative. postIMEParamsToNative sends PACKAGE_NAME, ANR_LOG_PATH,
     * NATIVE_CRASH_LOG_PATH and CRASH_TIME_PATH.
     */
    public static final int PARAM_TYPE_ANR_LOG_PATH = 0x02;
    public static final int PARAM_TYPE_NATIVE_CRASH_LOG_PATH = 0x03;
    public static final int PARAM_TYPE_ANR_OTHER_PROCESS = 0x04;
    public static final int PARAM_TYPE_CRASH_TIME_PATH = 0x05;
    public static final int PARAM_TYPE_VERSION_MANAGER_PATH = 0x06;

    /**
     * Set by the constructor when the crash log file exists. While it is true, extractDictFile
     * checks the system dictionary against the bundled digest rather than accepting any existing
     * non-empty file.
     */
    private static boolean mCrashFileExist;
    /**
     * Created under the class lock by GetInstance and cleared by releaseInstance.
     */
    private static volatile IMProxy mInstance;
    /**
     * IMAdaptSogou instance.
     */
    private static volatile IMAdaptSogou mIMAdaptSogou;
    protected static byte[] buf = new byte[BUFFER_SIZE];

    /**
     * When we are in composing editor, we can only do limited actions.
     */
    private static boolean sInComposingEditor = false;
    /**
     * Composer caret position in last comp set.
     */
    private static long nComposerCaretPos = 0L;

    /**
     * Lengths of the last cloud upload and download, where -1 means none. The stream methods set
     * mCloudUploadLen from the first two bytes of the upload buffer. getCloudResult returns false
     * while mCloudDownLen is negative, and resetCloudInput sets it back to -1.
     */
    public static int mCloudUploadLen;
    public static int mCloudDownLen;
    public static String mCloudExtraDictVersion;

    /**
     * Text the handwriting composing source shows as both combined and composing text; its length
     * is reported as both the committed length and the cursor. resetHWCommit sets it to null,
     * which makes both report 0.
     */
    public String mHWCommitedData;
    /**
     * native object
     */
    private long mNativeContext;
    private volatile StringBuilder mQuickTypeInput;
    public byte[] mQuickTypeInputByteArray;
    public int mQuickTypeInputFrom;
    private volatile StringBuilder mQuickTypeOutput;
    public byte[] mQuickTypeOutputByteArray;
    private volatile String mQuickTypeOutputShowString;
    public boolean mSourceFromSougIME;
    /**
     * IMProxy status.
     */
    private int mStatus; // native 层返回的接口状态
    /**
     * String pool instance.
     */
    private StringPool mStringPool;
    /**
     * Output candidate word buffer.
     */
    private char[] mOutputChars = new char[8200];
    /**
     * Cursor flags refreshed from the engine by the engine composing source before it returns
     * them; the handwriting and digit sources return the array as it is.
     */
    private char[] mCursorFlags = new char[128];
    /**
     * Receives correction shorts from getCorrectInfo, each packing a type in the high byte and a
     * position in the low byte.
     */
    private short[] mOutputCorrectInfo = new short[2624];
    /**
     * Shared by getFirstCandBeforeCaAdjust, where the engine writes a NUL-terminated word, and
     * selectHWCandidate(CharSequence), where Java writes one. Each use overwrites the other's
     * contents.
     */
    private char[] mCaFirstWord = new char[CANDIDATES_CAPACITY];
    /**
     * X and Y positions of the input characters, paired index by index with mOutputChars in
     * getInputTextWithPos.
     */
    private short[] mOutputPosX = new short[2624];
    private short[] mOutputPosY = new short[2624];
    /**
     * Input text captured by the last cloud stream call, returned by getLatestCloudInputText.
     */
    private StringBuilder mLatestCloudInpuText = new StringBuilder();
    /**
     * The length of output buffer
     */
    private int mCapacity = CANDIDATES_CAPACITY;
    /**
     * The offset of candidate in local.
     */
    private int mLocalOffset = 0;
    /**
     * The last offset of candidate in local.
     */
    private int mLastLocalOffset = 0;
    /**
     * The input methods the engine switches to: the ids the keyboard controller maps its keyboard
     * types to (3 pinyin, 4 wubi, 5 stroke, 12 digit, 14 english, 30 handwriting, 31 shuangpin,
     * 32 voice, and the others it passes through).
     */
    int[] engine_id = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 30, 31, 32};

    /**
     * Candidate-word source for the candidate list. insert appends fresh words from the engine,
     * and remove returns strings and items to the pool. addTail and addHead page the engine down
     * or up, and restore replays paging to a saved offset.
     */
    public CandidateList.CandidateSource mWordSource = new CandidateList.CandidateSource() {
        @Override
        public int insert(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
                int start, int count) {
            return appendCandidateWords(candidates, items, codes, count);
        }

        @Override
        public int remove(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
                int start, int end) {
            // Codes are removed over the same start–end range first. The value returned is
            // whatever the pool's candidate removal returns.
            mStringPool.removeCodes(codes, start, end);
            return mStringPool.removeCandidates(candidates, items, start, end);
        }

        @Override
        public int addTail(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
                int page) {
            return handlePageDown(candidates, items, codes, page);
        }

        @Override
        public int addHead(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
                int page) {
            return handlePageUp(candidates, items, codes, page);
        }

        public void restore(List<CharSequence> candidates, int offset, int page) {
            restoreSourceState(candidates, offset, page);
        }
    };

    /**
     * Candidate-code source. insert rebuilds the lists from scratch, and its paging callbacks do
     * nothing and report 0 removed.
     */
    public CandidateList.CandidateSource mCodeSource = new CandidateList.CandidateSource() {
        @Override
        public int insert(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
                int start, int count) {
            // Both lists are emptied before the engine is read, so codes from an earlier insert
            // never remain.
            mStringPool.clearCandidates(candidates, items);
            mStringPool.clearCodes(codes);
            return appendCandidateCodes(candidates, codes, count);
        }

        @Override
        public int remove(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
                int start, int end) {
            mStringPool.removeCodes(codes, start, end);
            return mStringPool.removeCandidates(candidates, items, start, end);
        }

        @Override
        public int addHead(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
                int page) {
            return 0;
        }

        @Override
        public int addTail(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
                int page) {
            return 0;
        }

        public void restore(List<CharSequence> candidates, int offset, int page) {
        }
    };

    /**
     * Composing source for handwriting. All of its text comes from mHWCommitedData, and it has no
     * correction marks, offset, selection or composing length.
     */
    public ComposingText.ComposingCallback mHWComposingSource = new ComposingText.ComposingCallback() {

        @Override
        public void updateText(StringBuilder builder, StringBuilder comTxtBuilder) {
            builder.setLength(0);
            comTxtBuilder.setLength(0);

            if (mHWCommitedData != null) {
                // Both builders get the same text, so handwritten text counts as committed and
                // composing at once.
                builder.append(mHWCommitedData);
                comTxtBuilder.append(mHWCommitedData);
            }
        }

        @Override
        public int getCommittedLength() {
            if (mHWCommitedData == null) {
                return 0;
            }
            return mHWCommitedData.length();
        }

        @Override
        public int getCursor() {
            if (mHWCommitedData == null) {
                return 0;
            }
            return mHWCommitedData.length();
        }

        @Override
        public void setCursor(int localCursorPos) {
            // Cursor moves still reach the engine, as the COMPOSING_EDIT_CURSOR parameter.
            setParameter(IMProxy.IME_PARAM_COMPOSING_EDIT_CURSOR, localCursorPos);
        }

        @Override
        public boolean isComposingFull() {
            return isComposingFullNative() == 1;
        }

        public char[] getCursorFlags() {
            return mCursorFlags;
        }

        @Override
        public int getComposingCorrectMarkTypeAndPos(ArrayList<Integer> type, ArrayList<Integer> pos) {
            return 0;
        }

        @Override
        public int getComposingLength() {
            return 0;
        }

        @Override
        public int getOffset() {
            return 0;
        }

        @Override
        public int getSelectedLength() {
            return 0;
        }
    };

    /**
     * Composing source backed by the engine's own composing text. The constructor makes it the
     * default, and setTempHWInputing(false) puts it back. Every getter is a live getComposingInfo
     * query.
     */
    public ComposingText.ComposingCallback mSogouIMEComposingSource = new ComposingText.ComposingCallback() {

        @Override
        public void updateText(StringBuilder builder, StringBuilder comTxtBuilder) {
            // The builder that receives the text is chosen from mStatus, so this must follow the
            // handleInput call that produced the text.
            updateComposingText(builder, comTxtBuilder);
        }

        @Override
        public int getCommittedLength() {
            return getComposingInfo(IME_INFO_COMMITTED_LENGTH);
        }

        @Override
        public int getCursor() {
            return getComposingInfo(IME_INFO_COMPOSING_TEXT_CURSOR_FLAG);
        }

        @Override
        public void setCursor(int localCursorPos) {
            setParameter(IMProxy.IME_PARAM_COMPOSING_EDIT_CURSOR, localCursorPos);
        }

        @Override
        public boolean isComposingFull() {
            return isComposingFullNative() == 1;
        }

        @Override
        public int getOffset() {
            return getComposingInfo(IME_INFO_OFFSET_INPUT_LENGTH);
        }

        @Override
        public int getSelectedLength() {
            return getComposingInfo(IME_INFO_SELECT_OFFSET_LENGTH);
        }

        @Override
        public int getComposingLength() {
            return getComposingInfo(IME_INFO_COMPOSING_LENGTH);
        }

        @Override
        public int getComposingCorrectMarkTypeAndPos(ArrayList<Integer> type, ArrayList<Integer> pos) {
            // getCorrectInfo fills mOutputCorrectInfo and returns how many entries it wrote. Each
            // short splits into a position in the low byte and a type in the high byte; example:
            // 0x0305 gives position 5 and type 3.
            int total = getCorrectInfo(IME_CORRECT_INFO_COMPOSING_MADE, -1, mOutputCorrectInfo);

            for (int i = 0; i < total; ++i) {
                pos.add(mOutputCorrectInfo[i] & 0x00ff);
                type.add(mOutputCorrectInfo[i] >> 8);
            }
            return total;
        }

        public char[] getCursorFlags() {
            // The shared flags array is refilled from the engine before it is returned, so callers
            // get the current flags.
            getComposingTextCursorFlagNative(mCursorFlags, mCursorFlags.length);
            return mCursorFlags;
        }
    };

    /**
     * Composing source for digit input. Only the raw input text is shown, in the first builder,
     * and every length, offset and cursor is 0.
     */
    public ComposingText.ComposingCallback mComposingSourceDigits = new ComposingText.ComposingCallback() {

        @Override
        public boolean isComposingFull() {
            return isComposingFullNative() == 1;
        }

        @Override
        public void setCursor(int localCursorPos) {
            setParameter(IMProxy.IME_PARAM_COMPOSING_EDIT_CURSOR, localCursorPos);
        }

        @Override
        public void updateText(StringBuilder comBuilder, StringBuilder comTxtBuilder) {
            // comTxtBuilder is left unchanged; getInputText clears and refills comBuilder.
            getInputText(comBuilder);
        }

        public char[] getCursorFlags() {
            return mCursorFlags;
        }

        @Override
        public int getCommittedLength() {
            return 0;
        }

        @Override
        public int getComposingCorrectMarkTypeAndPos(ArrayList<Integer> type, ArrayList<Integer> pos) {
            return 0;
        }

        @Override
        public int getComposingLength() {
            return 0;
        }

        @Override
        public int getCursor() {
            return 0;
        }

        @Override
        public int getOffset() {
            return 0;
        }

        @Override
        public int getSelectedLength() {
            return 0;
        }
    };

    // cloud input buffers
    private byte[] mCloudInputBytes = null;
    /**
     * The cloud buffers and lists stay null until initCloudInput creates them. destroyCloudInput
     * drops all of them except mCloudInputBytes.
     */
    private GrowableByteBuffer mCloudOutputBuffer = null;
    private char[] mOutputCloudChars = null;
    private short[] mOutputCloudCorrectInfo = null;
    private char[] mOutputCloudPinyin = null;
    private List<CharSequence> mCloudWord = null;
    private List<CorrectInfo> mCloudCorrectInfo = null;
    private List<Boolean> mCloudCorrect = null;
    private List<CharSequence> mCloudAlternativeWord = null;
    private List<SelectionState> mCloudInfo = null;
    /**
     * While this is true, candidate selection in IMEventHandler takes the handwriting branch
     * whatever the current type, and association is skipped.
     */
    private boolean isTempHWInputing = false;
    /**
     * Composing source currently in use; the constructor sets it to the engine source.
     */
    public ComposingText.ComposingCallback mComposingSource;

    /**
     * Loading AC library.
     */
    static {
        // The library must be loaded before any native call, so the version and parameter posts
        // come after it. The static cloud lengths then start at -1, meaning none.
        System.loadLibrary("sogouime");
        DictionaryManager.postIMEVersionInfoToNative();
        IMProxy.postIMEParamsToNative();
        mCloudUploadLen = -1;
        mCloudDownLen = -1;
        mCloudExtraDictVersion = null;
    }

    protected IMProxy() {
        // Only whether the crash log exists is recorded; any exception while checking counts as no
        // crash file.
        try {
            File file = new File(CrashHandler.crashLogPath);
            if (file.exists()) {
                mCrashFileExist = true;
            } else {
                mCrashFileExist = false;
            }
        } catch (Exception e) {
            mCrashFileExist = false;
        }

        // Native setup receives the application context. The engine composing source then becomes
        // the active one.
        native_setup(QQPYInputMethodApplication.getApplictionContext());
        mComposingSource = mSogouIMEComposingSource;
    }

    /**
     * Builds the instance once and opens the dictionaries with it straight away, since opening
     * calls the instance's native open. The adapter singleton is fetched only on this
     * first-creation path. IMSetOption and the symbol-processing calls fetch it again if it is
     * missing.
     */
    public static synchronized IMProxy GetInstance() {
        if (mInstance == null) {
            synchronized (IMProxy.class) {
                if (mInstance == null) {
                    mInstance = new IMProxy();
                    DictionaryManager.openDictionary(QQPYInputMethodApplication.getApplictionContext(), mInstance);
                }
                if (mIMAdaptSogou == null) {
                    mIMAdaptSogou = IMAdaptSogou.getInstance();
                }
            }
        }
        return mInstance;
    }

    /**
     * Release single instance.
     */
    public static synchronized void releaseInstance() {
        // The engine's resources are released before the reference is dropped. The adapter is
        // released as well, so the next GetInstance builds both again and reopens the
        // dictionaries.
        if (mInstance != null) {
            mInstance.release();
        }

        mInstance = null;
        mIMAdaptSogou = null;
        IMAdaptSogou.releaseInstance();
    }

    /**
     * Resets the adapter's super keyboard and input, then writes the empty state into the
     * context's composing and commit buffers. Nothing happens while no adapter exists.
     */
    public void IMReset(final IMContext context) {
        if (mIMAdaptSogou != null) {
            mIMAdaptSogou.resetSuperKeyboardState();
            mIMAdaptSogou.reset();
            mIMAdaptSogou.updateContext(context, 0, 0, 0);
            mIMAdaptSogou.updateCommitBuffer(context, 0, 0, 0);
        }
    }

    public void IMTerminate() {
        if (mIMAdaptSogou != null) {
            mIMAdaptSogou.resetSuperKeyboardState();
            mIMAdaptSogou.reset();
        }
    }

    /**
     * Saves every option field in settings, then pushes the three values the engine reads
     * directly. Example: mFlag 0x801 sends prediction -1 and turns CHT on. 0x20000801 also sends
     * -1 but turns CHT off, because bit 0x20000000 overrides bit 0x800. Always returns true.
     */
    public boolean IMSetOption(final IMOption option) {
        if (mIMAdaptSogou == null) {
            mIMAdaptSogou = IMAdaptSogou.getInstance();
        }

        SettingsManager sm = SettingsManager.getInstance();
        sm.setOptionCompMaxLen(option.mCompMaxLen);
        sm.setFuzzySetting(option.mFuzzy);
        sm.setOptionFlag(option.mFlag);
        sm.setOptionFlagEx(option.mFlagEx);
        sm.setOptionImScheme(option.mIMScheme);
        sm.setOptionPinyinSplitChar(option.mPinyinSplitChar);
        sm.setOptionHanPhraseMaxLen(option.mHanPhraseMaxLen);
        sm.setOptionRecoRange(option.mRecoRange);
        sm.setOptionRecoSpeed(option.mRecoSpeed);
        sm.setOptionSpInputType(option.mSPInputType);
        sm.setOptionCommitStyle(option.mCommitStyle);

        setParameter(IMProxy.IME_PARAM_FUZZY, (int) option.mFuzzy);
        setParameter(IMProxy.IME_PARAM_PREDICTION, ((option.mFlag & 0x1L)
                != 0L) ? IMProxy.IME_PREDICTION_UNLIMITED : IMProxy.IME_PREDICTION_NONE);
        final boolean bioActive = (option.mFlag & 0x800L) != 0L;
        final boolean hybridActive = (option.mFlag & 0x20000000L) != 0L;
        if (bioActive && !hybridActive) {
            setParameter(IME_PARAM_ENABLE_CHT, 1);
        } else {
            setParameter(IME_PARAM_ENABLE_CHT, 0);
        }

        return true;
    }

    /**
     * Fills option from settings, field for field as IMSetOption stores them; always returns true.
     */
    public boolean IMGetOption(IMOption option) {
        SettingsManager sm = SettingsManager.getInstance();
        option.mCompMaxLen = sm.getOptionCompMaxLen();
        option.mFuzzy = sm.getFuzzySetting();
        option.mFlag = sm.getOptionFlag();
        option.mFlagEx = sm.getOptionFlagEx();
        option.mIMScheme = sm.getOptionImScheme();
        option.mPinyinSplitChar = (short) sm.getOptionPinyinSplitChar();
        option.mHanPhraseMaxLen = (short) sm.getOptionHanPhraseMaxLen();
        option.mRecoRange = sm.getOptionRecoRange();
        option.mRecoSpeed = sm.getOptionRecoSpeed();
        option.mSPInputType = sm.getOptionSpInputType();
        option.mCommitStyle = sm.getOptionCommitStyle();
        return true;
    }

    public int IMGetActiveInputMethod() {
        return SettingsManager.getInstance().getActiveInputMethod();
    }

    /**
     * Accepts only a nonzero id listed in engine_id, saving it in settings and returning 0. Any
     * other id returns 1 and leaves the setting unchanged. Example: 31 is saved, while 13 or 0
     * returns 1.
     */
    public int IMSetActiveInputMethod(final int index, final IMContext context) {
        boolean isExisted = false;

        if (index != 0) {
            for (int i = 0; i < engine_id.length; i++) {
                if (engine_id[i] == index) {
                    isExisted = true;
                }
            }
        }

        if (isExisted) {
            SettingsManager.getInstance().setActiveInputMethod(index);
        } else {
            return 1;
        }

        return 0;
    }

    /**
     * Decides whether an event should reach IMEventHandler, with separate tables for hardware and
     * soft keyboards. Event types not listed in either table are always required.
     */
    public boolean IMIsRequiredEvent(final int action, final int eventType, final int p1, final int p2) {
        if (mIMAdaptSogou.getIsHardKeyboard()) {
            switch (eventType) {
                case 0:
                case 70:
                case 167:
                case 4107:
                    // On a hardware keyboard these events are taken only when candidate words
                    // exist, or in English on keyboard type 2 with English composing enabled. Even
                    // then, action 1 is refused.
                    if (!mIMAdaptSogou.isCandidateWordsAvailable() && (IMAdaptSogou.mCurIMEType != IME_TYPE_ENGLISH
                            || IMAdaptSogou.mCurkeyboardType != 2
                            || !SettingsManager.getInstance().isEnglishComposingEnabled())) {
                        return false;
                    }
                    return action != 1;

                case 1:
                case 2:
                case 145:
                case 147:
                case 148:
                case 150:
                case 152:
                case 164:
                case 185:
                case 187:
                    return true;

                case 135:
                case 165:
                case 166:
                    return mIMAdaptSogou.isCandidateWordsAvailable();

                case 184: {
                    int textLength = mIMAdaptSogou.getComposer().getComposing().length();
                    // With nothing composed and no candidates, successive input is ended with an
                    // empty array and the event is refused.
                    if (textLength <= 0 && !mIMAdaptSogou.isCandidateWordsAvailable()) {
                        mIMAdaptSogou.endSuccessiveInput(new char[]{});
                        return false;
                    }
                    if (!mIMAdaptSogou.mPredicting && textLength <= 0 && !mIMAdaptSogou.isCandidateWordsAvailable()) {
                        mIMAdaptSogou.endSuccessiveInput(new char[]{});
                        return false;
                    }
                    return true;
                }

                default:
                    return true;
            }
        }

        // Soft keyboard: these events are never required.
        switch (eventType) {
            case 0:
            case 135:
            case 136:
            case 167:
            case 4107:
                return false;

            case 1:
            case 2:
            case 145:
            case 147:
            case 148:
            case 150:
            case 152:
            case 164:
            case 165:
            case 166:
            case 185:
            case 187:
                return true;

            case 70:
                // On a soft keyboard event 70 needs candidate info, unless the adapter is in
                // English on keyboard type 2; action 1 is always refused.
                if (mIMAdaptSogou.getCandidatesInfo().isEmpty()
                        && (IMAdaptSogou.mCurIMEType != IME_TYPE_ENGLISH || IMAdaptSogou.mCurkeyboardType != 2)) {
                    return false;
                }
                return action != 1;

            case 184: {
                int textLength = mIMAdaptSogou.getComposer().getComposing().length();
                if (textLength <= 0 && !mIMAdaptSogou.isCandidateWordsAvailable()) {
                    mIMAdaptSogou.endSuccessiveInput(new char[]{});
                    return false;
                }
                if (!mIMAdaptSogou.mPredicting && textLength <= 0 && !mIMAdaptSogou.isCandidateWordsAvailable()) {
                    mIMAdaptSogou.endSuccessiveInput(new char[]{});
                    return false;
                }
                return true;
            }

            default:
                return true;
        }
    }

    /**
     * Maps one event onto adapter and engine calls. Most branches call updateContext and then
     * updateCommitBuffer so the caller's IMContext picks up the new state, and return 0 or the
     * engine status. Only event 152, and event 135 on a hardware keyboard, break out of the switch
     * to the enter handling below it; every other case returns inside the switch.
     */
    public int IMEventHandler(final int action, final int eventType, final int p1, final int p2,
            final IMContext context, int p3) {
        int state = 0;
        switch (eventType) {
            case 1:
                mIMAdaptSogou.onKey(48, new int[]{48}, false, 0, 0);
                mIMAdaptSogou.updateSuggestions();
                mIMAdaptSogou.updateContext(context, 48, p1, p2);
                mIMAdaptSogou.updateCommitBuffer(context, 48, p1, p2);
                return 0;

            case 70: {
                char punctuation = (char) p1;
                // Only the full-width comma, full stop, question mark, exclamation mark and
                // enumeration comma take the commit path below, together with any punctuation on a
                // hardware keyboard outside English. Everything else goes to the adapter as an
                // ordinary key carrying the character.
                if (punctuation != '\uff0c' && punctuation != '\u3002' && punctuation != '\uff1f'
                        && punctuation != '\uff01' && punctuation != '\u3001'
                        && (!mIMAdaptSogou.getIsHardKeyboard() || IMAdaptSogou.mCurIMEType == IME_TYPE_ENGLISH)) {
                    mIMAdaptSogou.onKey(61440, new int[]{p1}, false, 0, 0);
                    mIMAdaptSogou.updateSuggestions();
                    mIMAdaptSogou.updateContext(context, 61440, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, 61440, p1, p2);
                } else {
                    // Pinyin qwerty in temporary mode 2 leaves that mode first, by resetting the
                    // super keyboard and switching it to state 2.
                    if (IMAdaptSogou.mCurIMEType == IME_TYPE_PINYIN && IMAdaptSogou.mCurIMEMode == IME_MODE_PY_QWERTY
                            && context.GetInfoContext().mTempMode == 2) {
                        mIMAdaptSogou.resetSuperKeyboardState();
                        mIMAdaptSogou.switchSuperKeyboardState(2);
                    }
                    // The composing text is captured before handleInput commits it, so the empty
                    // check below sees the text as it was when the punctuation arrived. The first
                    // candidate is marked selected before the commit.
                    ComposingText composer = mIMAdaptSogou.getComposer();
                    String composing = composer.getComposing().toString();
                    mIMAdaptSogou.getCandidatesInfo().selectedIndex = 0;
                    state = handleInput(-255, 0, 65536);
                    mIMAdaptSogou.updateSuggestions();
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    IMCommit commit = context.GetCommit();
                    commit.Clear();
                    // With nothing composed, only the punctuation is committed; otherwise the
                    // committed text with the punctuation appended is committed.
                    if (composing.isEmpty()) {
                        commit.update("" + punctuation);
                    } else {
                        commit.update(composer.getCommitted().toString() + punctuation);
                    }
                    // After the commit the adapter is reset and the context updated a second time,
                    // so the context shows the cleared state.
                    mIMAdaptSogou.reset();
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                }
                return state;
            }

            case 135: // hardware keyboard commits like enter
                // On a soft keyboard event 135 is dropped; on a hardware keyboard it goes on to
                // the enter handling after the switch.
                if (!mIMAdaptSogou.getIsHardKeyboard()) {
                    return 0;
                }
                break;

            case 139:
                return 0;

            case 145:
                mIMAdaptSogou.updateQuicksymbol();
                mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                mIMAdaptSogou.onKey(49, new int[]{49}, false, 0, 0);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                return 0;

            case 147:
                // The static composing-editor flag is pushed to the engine before the cursor moves
                // to p1.
                enterComposingEditor(sInComposingEditor);
                mIMAdaptSogou.getComposer().setCursor(p1);
                mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                return 0;

            case 148: {
                IMComp comp = context.GetComp();
                // Moves the caret one place right of the last position given to
                // setComposerCaretPos (3 becomes 4), in both the IMComp and the composer.
                comp.mCaretPos = ((int) nComposerCaretPos) + 1;
                mIMAdaptSogou.getComposer().setCursor((int) comp.mCaretPos);
                return 0;
            }

            case 150:
                // In temporary mode 2 with nothing selected, the float code window closes and the
                // adapter returns to normal. The context is updated as event 158, and the mode is
                // set back to 1.
                if (context.GetInfoContext().mTempMode == 2 && mIMAdaptSogou.getComposer().getSelectedLength() == 0) {
                    setFloatCandCodeWindowShown(false);
                    mIMAdaptSogou.resetSuperKeyboardState();
                    mIMAdaptSogou.switchSuperKeyboardState(2);
                    mIMAdaptSogou.refreshWhenResetToNormal();
                    mIMAdaptSogou.updateContext(context, 158, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, 158, p1, p2);
                    context.GetInfoContext().mTempMode = 1;
                } else {
                    mIMAdaptSogou.onKey(39, new int[]{39}, false, 0, 0);
                    mIMAdaptSogou.updateSuggestions();
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                }
                return 0;

            case 152:
                break;

            case 156: {
                // Pinyin on keyboard type 1 with context flag 0x4 set ignores this event.
                if (IMAdaptSogou.mCurIMEType == IME_TYPE_PINYIN && IMAdaptSogou.mCurkeyboardType == 1
                        && (context.GetInfoContext().mFlag & 4L) != 0L) {
                    return 0;
                }
                if (context.GetInfoContext().mTempMode == 2) {
                    mIMAdaptSogou.resetSuperKeyboardState();
                    mIMAdaptSogou.switchSuperKeyboardState(2);
                    mIMAdaptSogou.refreshWhenResetToNormal();
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                    context.GetInfoContext().mTempMode = 1;
                    setFloatCandCodeWindowShown(false);
                    return 0;
                }
                // With the super keyboard on in a super-mode type, the language is not switched in
                // two cases. One is composing without input; the other is composing for which
                // checkCandsInfoWithoutPageOnly returns false.
                if (mIMAdaptSogou.mSuperKeyboardOn && isSuperMode(mIMAdaptSogou.mSavedSuperIMEType)) {
                    if (!mIMAdaptSogou.haveInputNative() && mIMAdaptSogou.haveComposingNative()) {
                        return 0;
                    }
                    if (mIMAdaptSogou.haveComposingNative()
                            && !mIMAdaptSogou.checkCandsInfoWithoutPageOnly(mIMAdaptSogou.getComposer())) {
                        return 0;
                    }
                }
                mIMAdaptSogou.switchLanguage();
                // After the switch, existing composing is run again with command -221 and the
                // suggestions refreshed; that status is what this case returns.
                if (mIMAdaptSogou.mSuperKeyboardOn && isSuperMode(mIMAdaptSogou.mSavedSuperIMEType)
                        && mIMAdaptSogou.haveComposingNative()) {
                    state = handleInput(-221, 0, 0);
                    mIMAdaptSogou.updateSuggestions();
                }
                mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                setFloatCandCodeWindowShown(true);
                return state;
            }

            case 157: {
                // The engine writes the next digit code into a zeroed 64-char buffer.
                char[] digitCodeOutput = new char[64];
                Arrays.fill(digitCodeOutput, (char) 0);
                getNextDigitCandidateCode(digitCodeOutput);
                // With the super keyboard on and composing present, a super-mode type switches the
                // super state to -1 and runs the composing again. If that leaves all composing
                // selected with determined text, the text is committed and the keyboard reset to
                // normal. Without composing or candidates, the adapter switches to type -1
                // instead.
                if (mIMAdaptSogou.mSuperKeyboardOn && mIMAdaptSogou.haveComposingNative()) {
                    if (isSuperMode(IMAdaptSogou.mCurIMEType)) {
                        mIMAdaptSogou.switchSuperKeyboardState(-1);
                        state = handleInput(-221, 0, 0);
                        mIMAdaptSogou.updateCandidateCodes();
                        mIMAdaptSogou.updateCandidateWords(true);
                        mIMAdaptSogou.refreshComposingText();
                        if (mIMAdaptSogou.isAllComposingSelected() && getComposingInfo(IME_INFO_FILTER_DETERMINED) > 0) {
                            handleInput(-255, 0, 65536);
                            mIMAdaptSogou.updateSuggestions();
                            mIMAdaptSogou.resetSuperKeyboardState();
                            mIMAdaptSogou.refreshWhenResetToNormal();
                        }
                    }
                } else if (!mIMAdaptSogou.haveComposing() || !mIMAdaptSogou.isCandidateWordsAvailable()) {
                    mIMAdaptSogou.switchIMEType(-1);
                }
                mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                return state;
            }

            case 158:
                mIMAdaptSogou.resetSuperKeyboardState();
                mIMAdaptSogou.refreshWhenResetToNormal();
                mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                return 0;

            case 159:
                // Clears the position a p3 == 2 selection stored before the super keyboard is
                // reset.
                context.GetInfoContext().mTempPosition = -1;
                mIMAdaptSogou.resetSuperKeyboardState();
                mIMAdaptSogou.refreshWhenResetToNormal();
                mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                return 0;

            case 164:
            case 165:
                // p2 == 4 selects within the composing. With context flag 0x4 the quick symbol is
                // committed instead. p3 == 2 sends -253 with p1 + 1 and stores p1; otherwise -255
                // is sent with p1 OR 0x1000000. A zero status returns 1 without touching the
                // context.
                if (p2 == 4) {
                    if ((context.GetInfoContext().mFlag & 4L) != 0L) {
                        mIMAdaptSogou.commitQuicksymbol(context, eventType, p1, p2);
                        return 0;
                    }
                    if (p3 == 2) {
                        state = handleInput(-253, 0, p1 + 1);
                        context.GetInfoContext().mTempPosition = p1;
                    } else {
                        state = handleInput(-255, 0, 0x1000000 | p1);
                    }

                    if (state == 0) {
                        return 1;
                    }

                    mIMAdaptSogou.updateSuggestions();

                    // If the selection leaves the whole composing selected with determined text
                    // remaining, that text is committed at once with the same -255/65536 command
                    // the punctuation path uses.
                    if (mIMAdaptSogou.isAllComposingSelected() && getComposingInfo(IME_INFO_FILTER_DETERMINED) > 0) {
                        handleInput(-255, 0, 65536);
                        mIMAdaptSogou.updateSuggestions();
                    }
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                } else if (mIMAdaptSogou.getCandidatesInfo().totalSize() > 0) {
                    if ((context.GetInfoContext().mFlag & 4L) != 0L) {
                        mIMAdaptSogou.commitQuicksymbol(context, eventType, p1, p2);
                        return 0;
                    }
                    mIMAdaptSogou.getCandidatesInfo().selectedIndex = p1;
                    int imeType = getIMEType(IMAdaptSogou.mCurIMEMode);
                    // By operator precedence this reads as (neither pinyin nor wubi) or temporary
                    // handwriting. Pinyin and wubi outside temporary handwriting take the else
                    // branch.
                    if (!isPinyinIME(imeType) && !isWubiIME(imeType) || isTempHWInputing) {
                        if (isHandwritingIME(imeType) || isTempHWInputing) {
                            // Handwriting commits the word directly and returns 1 whether or not
                            // p1 is in range. Association runs on the word only when handwriting
                            // association is on and this is not temporary handwriting; otherwise
                            // associate gets an empty string.
                            if (p1 >= 0 && p1 < mIMAdaptSogou.getCandidatesInfo().words.size()) {
                                CharSequence word = mIMAdaptSogou.getCandidatesInfo().words.get(p1);
                                resetHWCommit();
                                selectHWCandidate(word);
                                context.GetCommit().update(word.toString());
                                if (SettingsManager.getInstance().isHandwritingAssociate()
                                        && !isTempHWInputing) {
                                    associate(word.toString(), 0);
                                } else {
                                    associate("", 0);
                                }
                                mIMAdaptSogou.updateSuggestions();
                                mIMAdaptSogou.updateContext(context, 164, 0, 2);
                                return 1;
                            }
                            return 1;
                        }
                        // Stroke input passes the picked word to selectHWCandidate before the
                        // common engine selection below.
                        if (isBihuaIME(imeType)) {
                            selectHWCandidate(mIMAdaptSogou.getCandidatesInfo().getWord(p1));
                        }
                    } else {
                        // Pinyin and wubi give the adapter the index together with the composing
                        // text up to the cursor.
                        CharSequence pinyin = mIMAdaptSogou.getComposer().getComposing()
                                .subSequence(0, mIMAdaptSogou.getComposer().getCursorPosition());
                        mIMAdaptSogou.pickSuggestionPinyin(p1, pinyin.toString(), true);
                    }
                    // The engine selection carries the index OR 0x10000; example: p1 3 gives
                    // 0x10003.
                    state = handleInput(-255, 0, p1 | 0x10000);
                    mIMAdaptSogou.updateSuggestions();
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                }
                return state;

            case 166: {
                // Turns prediction off, then performs the same common selection as case 164
                // without the per-type branches.
                mIMAdaptSogou.mPredicting = false;
                mIMAdaptSogou.getCandidatesInfo().selectedIndex = p1;
                int result = handleInput(-255, 0, p1 | 0x10000);
                mIMAdaptSogou.updateSuggestions();
                mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                return result;
            }

            case 169: {
                // The commit is cleared first, so an empty composer returns 0 with nothing to
                // commit.
                context.GetCommit().Clear();
                if (mIMAdaptSogou.getComposer().isEmpty()) {
                    return 0;
                }
                handleInput(-252, 0, 0);
                mIMAdaptSogou.updateCandidateWords(true);
                mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                return 0;
            }

            case 179:
                // Only p1 == 3 turns on auto capitalisation of the first character; any other
                // value turns it off.
                if (p1 == 3) {
                    mIMAdaptSogou.setFirstCharInAutoCap(true);
                } else {
                    mIMAdaptSogou.setFirstCharInAutoCap(false);
                }
                return 0;

            case 184:
                // Ending a backspace association resets the adapter and writes the cleared state
                // into the context.
                if (mIMAdaptSogou.mIsBackAssn) {
                    mIMAdaptSogou.mIsBackAssn = false;
                    mIMAdaptSogou.reset();
                    mIMAdaptSogou.updateContext(context, 0, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                    mIMAdaptSogou.resetSuperKeyboardState();
                } else if (context.GetInfoContext().mTempMode == 2
                        && mIMAdaptSogou.getComposer().getSelectedLength() == 0) {
                    setFloatCandCodeWindowShown(false);
                    mIMAdaptSogou.resetSuperKeyboardState();
                    mIMAdaptSogou.switchSuperKeyboardState(2);
                    mIMAdaptSogou.refreshWhenResetToNormal();
                    mIMAdaptSogou.updateContext(context, 158, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, 158, p1, p2);
                    context.GetInfoContext().mTempMode = 1;
                } else if (context.GetInfoContext().mTempMode == 2
                        && mIMAdaptSogou.getComposer().getSelectedLength() > 0) {
                    // 退格时，浮动窗口显示逐个删除组合字
                    if (mIMAdaptSogou.withdrawFloatSelectedCode() != -1) {
                        mIMAdaptSogou.updateContext(context, 156, p1, p2);
                    } else {
                        setFloatCandCodeWindowShown(false);
                        mIMAdaptSogou.resetSuperKeyboardState();
                        mIMAdaptSogou.switchSuperKeyboardState(2);
                        mIMAdaptSogou.refreshWhenResetToNormal();
                        mIMAdaptSogou.updateContext(context, 158, p1, p2);
                        mIMAdaptSogou.updateCommitBuffer(context, 158, p1, p2);
                        context.GetInfoContext().mTempMode = 1;
                    }
                } else {
                    mIMAdaptSogou.onKey(KEYCODE_DELETE, new int[]{KEYCODE_DELETE}, false, 0, 0);
                    // In pinyin qwerty with correction on, the input characters and their
                    // positions are recorded only while the tracker is empty. The composing must
                    // remain, and getlastIsBackspacePy must return false.
                    if (mIMAdaptSogou.haveComposing() && !mIMAdaptSogou.getlastIsBackspacePy()
                            && IMAdaptSogou.mCurIMEMode == IME_MODE_PY_QWERTY
                            && mIMAdaptSogou.mQwertyCorrectOn && mIMAdaptSogou.mSSTrackerForCorrect.size() == 0) {
                        getInputTextWithPos(mIMAdaptSogou.mSSTrackerForCorrect);
                    }
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                    mIMAdaptSogou.resetSuperKeyboardState();
                    // A composing text of exactly "1" in pinyin or English on keyboard type 1
                    // shows the quick symbols again, reported to the context as event 145.
                    if ((IMAdaptSogou.mCurIMEType == IME_TYPE_PINYIN || IMAdaptSogou.mCurIMEType == IME_TYPE_ENGLISH)
                            && mIMAdaptSogou.getComposingText().length() == 1
                            && mIMAdaptSogou.getComposingText().equals("1")
                            && IMAdaptSogou.mCurkeyboardType == 1) {
                        mIMAdaptSogou.updateQuicksymbol();
                        mIMAdaptSogou.updateContext(context, 145, p1, p2);
                    }
                }
                return 0;

            case 185: {
                // The word at p1 is deleted and the engine refreshed before the adapter reloads
                // its suggestions.
                deleteWord(p1);
                refresh();
                mIMAdaptSogou.updateSuggestions();
                mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                return 0;
            }

            case 187: {
                IMComp comp = context.GetComp();
                comp.mCaretPos = ((int) nComposerCaretPos) - 1;
                mIMAdaptSogou.getComposer().setCursor((int) comp.mCaretPos);
                return 0;
            }

            default:
                // Event 2 sends key 49 and updates the commit buffer as event 49 rather than 2.
                if (eventType == 2) {
                    mIMAdaptSogou.onKey(49, new int[]{49}, false, 0, 0);
                    mIMAdaptSogou.updateSuggestions();
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, 49, p1, p2);
                } else if (IMAdaptSogou.mCurIMEType == IME_TYPE_WUBI) {
                    // a full wubi code commits the top candidate
                    final int MIN_WUSINGLE_PATH_CODOE_LENGTH = 4;
                    StringBuilder codes = new StringBuilder();
                    codes.setLength(0);
                    getInputText(codes);
                    // With wubi auto-commit on and at least four codes typed, the commit buffer is
                    // updated before the key, with p2 replaced by 10. Otherwise it is updated
                    // after the key.
                    if ((codes.length() >= MIN_WUSINGLE_PATH_CODOE_LENGTH)
                            && SettingsManager.getInstance().isWubiAutoCommit()) {
                        mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, 10);
                        mIMAdaptSogou.onKey(eventType, new int[]{eventType}, false, 0, 0);
                        mIMAdaptSogou.updateSuggestions();
                        mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    } else {
                        mIMAdaptSogou.onKey(eventType, new int[]{eventType}, false, 0, 0);
                        mIMAdaptSogou.updateSuggestions();
                        mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                        mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    }
                } else if (IMAdaptSogou.mCurIMEType == IME_TYPE_PINYIN && IMAdaptSogou.mCurkeyboardType == 2) {
                    // Pinyin on keyboard type 2 sends the key with a null code array.
                    mIMAdaptSogou.onKey(eventType, null, false, 0, 0);
                    mIMAdaptSogou.updateSuggestions();
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                } else {
                    mIMAdaptSogou.onKey(eventType, new int[]{eventType}, false, 0, 0);
                    mIMAdaptSogou.updateSuggestions();
                    mIMAdaptSogou.updateContext(context, eventType, p1, p2);
                    mIMAdaptSogou.updateCommitBuffer(context, eventType, p1, p2);
                }
                return 0;
        }

        // enter: commit the current text
        if ((context.GetInfoContext().mFlag & 4L) != 0L) {
            // With context flag 0x4 set, the quick symbol is committed instead of the enter text.
            mIMAdaptSogou.commitQuicksymbol(context, eventType, p1, p2);
            return 0;
        }
        // English composing on keyboard type 2 keeps the pre-enter composing as the history
        // buffer. The enter text is read before handleEnterKey changes the adapter.
        if (SettingsManager.getInstance().isEnglishComposingEnabled() && IMAdaptSogou.mCurIMEType == IME_TYPE_ENGLISH
                && IMAdaptSogou.mCurkeyboardType == 2) {
            CharSequence text = mIMAdaptSogou.getEnterCommiteText();
            String history = mIMAdaptSogou.getComposer().getComposing().toString();
            mIMAdaptSogou.handleEnterKey();
            mIMAdaptSogou.updateContext(context, 10, p1, p2);
            IMCommit commit = context.GetCommit();
            commit.Clear();
            commit.update(text.toString());
            IMComp comp = context.GetComp();
            comp.mHistoryBuffer = history;
            comp.mHistoryLen = history.length();
            return 0;
        }
        // Temporary mode 2 is left first. Then the enter text is read, the adapter handles enter,
        // and the context is updated as event 10 before the commit replaces any earlier one.
        if (context.GetInfoContext().mTempMode == 2) {
            mIMAdaptSogou.resetSuperKeyboardState();
            mIMAdaptSogou.switchSuperKeyboardState(2);
        }
        CharSequence text = mIMAdaptSogou.getEnterCommiteText();
        mIMAdaptSogou.handleEnterKey();
        mIMAdaptSogou.updateContext(context, 10, p1, p2);
        IMCommit commit = context.GetCommit();
        commit.Clear();
        commit.update(text.toString());
        return 0;
    }

    /**
     * These candidate and cache accessors forward to the adapter without a null check, so they
     * depend on GetInstance having fetched it.
     */
    public boolean IMCandSeekToBegin(final int orientation) {
        return mIMAdaptSogou.CandSeekToBegin(orientation);
    }

    public int IMCandPrevitem(final int orientation) {
        return mIMAdaptSogou.CandPrevitem(orientation);
    }

    public int IMGetCacheTotal(final int type) {
        return mIMAdaptSogou.GetCacheTotal(type);
    }

    public boolean IMGetCacheItem(final int index, final int type, IMCandItem item) {
        return mIMAdaptSogou.GetCacheItem(index, type, item);
    }

    public boolean IMGetCacheItemEx(final int index, final int type, IMCandItem item) {
        return mIMAdaptSogou.GetCacheItemEx(index, type, item);
    }

    public boolean IMSymbolProcessInitialize() {
        // The symbol-processing start and stop are the only forwarders here that fetch the adapter
        // themselves when it is missing.
        if (mIMAdaptSogou == null) {
            mIMAdaptSogou = IMAdaptSogou.getInstance();
        }
        return mIMAdaptSogou.SymbolProcessInitialize();
    }

    public boolean IMSymbolProcessTerminate() {
        if (mIMAdaptSogou == null) {
            mIMAdaptSogou = IMAdaptSogou.getInstance();
        }
        return mIMAdaptSogou.SymbolProcessTerminate();
    }

    public int IMSymbolProcessGetCateId(final String category) {
        return mIMAdaptSogou.SymbolProcessGetCateId(category);
    }

    public int IMSymbolProcessGetCateTotal() {
        return mIMAdaptSogou.SymbolProcessGetCateTotal();
    }

    public String getEmojiDesc(String symbol) {
        return mIMAdaptSogou.getEmojiDesc(symbol);
    }

    public String getPhoneticValue(String symbol) {
        return mIMAdaptSogou.getPhoneticValue(symbol);
    }

    public int IMSymbolProcessGetCateNameLen(final int index) {
        return mIMAdaptSogou.SymbolProcessGetCateNameLen(index);
    }

    public String IMSymbolProcessGetCateNamePtr(final int index) {
        return mIMAdaptSogou.SymbolProcessGetCateNamePtr(index);
    }

    public int IMSymbolProcessGetCateSymbolTotal(final int index) {
        return mIMAdaptSogou.SymbolProcessGetCateSymbolTotal(index);
    }

    public int IMSymbolProcessGetCateSymbolLenByWin(final int index, final int addValue) {
        return mIMAdaptSogou.SymbolProcessGetCateSymbolLenByWin(index, addValue);
    }

    public String IMSymbolProcessGetCateSymbolPtrByWin(final int index, final int addValue) {
        return mIMAdaptSogou.SymbolProcessGetCateSymbolPtrByWin(index, addValue);
    }

    public boolean IMSymbolProcessAddCateSymbol(final int index, final String symbolString) {
        // The category index is not passed on; the adapter receives only the symbol string.
        return mIMAdaptSogou.SymbolProcessAddCateSymbol(symbolString);
    }

    public boolean IMSymbolProcessResetCateSeqence(final int index) {
        // Resets only when an adapter exists, and returns true either way.
        if (mIMAdaptSogou != null) {
            mIMAdaptSogou.SymbolProcessResetCateSeqence();
        }
        return true;
    }

    public int IMHandWritingEventHandler(final List<CharSequence> imCandList, final IMContext context) {
        // The handwriting candidates go to the adapter with the context, and 1 is returned in
        // every case.
        mIMAdaptSogou.onHandwriteResult(imCandList, context);
        return 1;
    }

    public String Security_GetEncryptKey(final int type) {
        return SecurityGetEncryptKey(type);
    }

    /**
     * @param p1
     * @return null if not chinese or error
     */
    public String IMDictConvertToneStringBuffer(final CharSequence p1) {
        // Only a single Chinese character is looked up; null, longer text or a non-Chinese
        // character returns null.
        String pinyin = null;

        if ((null != p1)
                && (1 == p1.length())
                && ChineseUtil.isChinese(p1.charAt(0))) {
            // The shared buffer is zeroed first, and only the length the engine reports is read
            // from it.
            Arrays.fill(mOutputChars, (char) 0);
            final boolean filter = false;

            int mpLen = getHWMarkedPinyin(p1.charAt(0), filter, mOutputChars);
            // A length of 0 or less, or above 37, counts as failure and returns null.
            if (mpLen <= 0 || mpLen > MAX_HW_MARKED_PINYIN_LENGTH) {
                return null;
            }
            pinyin = String.valueOf(mOutputChars, 0, mpLen);

            // strip '(' and ')'
            if (pinyin.charAt(0) == '(' && pinyin.charAt(pinyin.length() - 1) == ')') {
                pinyin = pinyin.substring(1, pinyin.length() - 1);
            }
        }

        return pinyin;
    }

    /**
     * Example: 0x50002 has keyboard type 5, IME_KEYBOARD_SP_PHONE, so it counts as an SP keyboard;
     * 0x20002 has type 2 and does not.
     */
    public static final boolean isSpKeyboard(final int imeMode) {
        return getKeyboardType(imeMode) == IME_KEYBOARD_SP_PHONE || getKeyboardType(imeMode) == IME_KEYBOARD_SP_QWERTY;
    }

    /**
     * Types 2 through 5 and wubi (7) count as Chinese; voice (6), Latin and the negative types do
     * not.
     */
    public static final boolean isChineseIME(final int iType) {
        return ((iType >= IME_TYPE_CHINESE_START)
                && (iType <= IME_TYPE_HANDWRITING_FULLSCREEN)) || isWubiIME(iType);
    }

    /**
     * The pool must be set before any candidate source runs, because every split and removal draws
     * on it and the constructor does not create one.
     */
    public void setPool(StringPool pool) {
        mStringPool = pool;
    }

    /**
     * A mode whose low 16 bits are not a predicting type is not sent to the engine and returns 0.
     * Example: 0x10006, voice, returns 0.
     */
    public final int setMode(final int mode) {
        return isPredictionOn(mode) ? setModeNative(mode) : 0;
    }

    public final int setSuperKeyboardState(final int superState, final boolean switching) {
        return setSuperKeyboardStateNative(superState, switching);
    }

    /**
     * Runs an engine command and keeps its status in mStatus for updateComposingText and the
     * candidate appends. The local paging offset is saved in mLastLocalOffset, where
     * restoreSourceState can return to it, and then set to 0.
     */
    public int handleInput(final int command, final int begin, final int end) {
        mStatus = handleInputNative(command, begin, end);
        mLastLocalOffset = mLocalOffset;
        mLocalOffset = 0;
        return mStatus;
    }

    public int handleInput(final int command, final int begin, final int end, int pos_left, int pos_width) {
        int localStatus = handleInputNative(command, begin, end, (short) pos_left, (short) pos_width);
        // Command -221 leaves mStatus as it was, so this call returns the earlier status rather
        // than its own; the local offsets are handled exactly as in the three-argument overload.
        if (command != -221) {
            mStatus = localStatus;
        }
        mLastLocalOffset = mLocalOffset;
        mLocalOffset = 0;
        return mStatus;
    }

    public boolean setSearchState(boolean search) {
        return setSearchStateNative(search);
    }

    /**
     * The engine handles the shift first. Then, only in pinyin on keyboard type 2, SHIFT_ON
     * enables English-mixed input, and any other state without composingDone restores the
     * setting's choice. Shift off with composingDone leaves mixed input unchanged.
     */
    public void handleShiftStatus(final int state, final boolean composingDone) {
        handleShiftNative(state, composingDone);
        if (IMAdaptSogou.mCurIMEType == IME_TYPE_PINYIN && IMAdaptSogou.mCurkeyboardType == 2) {
            if (state == IME_SHIFT_ON) {
                setEngMixedInput(true);
            } else if (!composingDone) {
                setEngMixedInput(SettingsManager.getInstance().isEngMixedInputEnabled());
            }
        }
    }

    /**
     * Each int in params becomes one char of the string sent to the engine, and count is passed on
     * unchanged. Unlike the other overloads, this one leaves the local offsets alone.
     */
    public int handleInput(final int command, final int[] params, final int count) {
        StringBuffer tmpString = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            tmpString.append((char) params[i]);
        }
        mStatus = handleInputNative(command, tmpString.toString(), count);
        return mStatus;
    }

    public int refresh() {
        // Runs the composing again with command -254, updating mStatus and the local offsets like
        // any handleInput call.
        return handleInput(-254, 0, IME_COMPOSING_DONE);
    }

    /**
     * Replays page moves after a list restore. mLocalOffset returns to the value saved by the last
     * handleInput. While the engine reports a page change, page drops by offset. Example: 10
     * candidates, offset 5, page 2 gives page 7, so at most two moves run (7, then 2).
     */
    public void restoreSourceState(List<CharSequence> candidates, int offset, int page) {
        mLocalOffset = mLastLocalOffset;
        if (candidates.size() > offset) {
            page += offset;
        }
        while (page > 0) {
            final int status = handleInputNative(-222, 0, 0);
            if ((status & IME_PAGE_CHANGED) == 0) {
                break;
            }
            page -= offset;
        }
        // If the restored offset is 0 and more candidates than offset are loaded, the offset
        // becomes offset.
        if (candidates.size() > offset) {
            if (mLocalOffset == 0) {
                mLocalOffset += offset;
            }
        }
    }

    /**
     * Pages the engine forward until it stops changing pages or the local offset passes the loaded
     * candidates; in the second case one page of new words is loaded. If the list was already at
     * mCapacity (82), its first page is dropped. Returns the number dropped from the front, else
     * 0.
     */
    public int handlePageDown(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
            int page) {
        boolean onePage = candidates.size() >= mCapacity;
        boolean inLocal = true;
        int status;
        while (true) {
            status = handleInputNative(-222, 0, 0);
            if ((status & IME_PAGE_CHANGED) == 0) {
                onePage = false;
                break;
            }
            // Each move advances the offset by page. Example: from offset 0 with 82 loaded and
            // page 41, the second move reaches 82 and leaves the loop to fetch more.
            mLocalOffset += page;
            if (mLocalOffset >= candidates.size()) {
                inLocal = false;
                break;
            }
        }

        int startPos = 0;
        if (onePage) {
            // Dropping the first page keeps the list within capacity, and moving the offset back
            // by page keeps it on the same candidates.
            mStringPool.removeCandidates(candidates, items, 0, page);
            mLocalOffset -= page;
            startPos = page;
        }

        if (!inLocal) {
            // Up to page words go through the shared buffer and are appended at the end of the
            // list.
            final int count = getCandidatesNative(mOutputChars, 200, page, IME_CANDIDATE_WORD);
            splitNewCandidates(mOutputChars, count, candidates, items, codes, candidates.size());
        }

        // A status with LAST_PAGE appends a null sentinel that marks the end of the candidates.
        if ((status & IME_LAST_PAGE) != 0) {
            addNullCand(candidates);
        }
        return startPos;
    }

    /**
     * Mirror of handlePageDown. It pages the engine back until the engine stops or the local
     * offset falls below 0, then loads a page at the front. If the list would overflow capacity,
     * its last page is removed first. Returns the number removed.
     */
    public int handlePageUp(List<CharSequence> candidates, List<CandidateItem> items, List<CharSequence> codes,
            int page) {
        boolean onePage = candidates.size() > (mCapacity - page);
        boolean inLocal;
        while (true) {
            if ((handleInputNative(-223, 0, 0) & IME_PAGE_CHANGED) == 0) {
                onePage = false;
                inLocal = true;
                break;
            }
            mLocalOffset -= page;
            if (mLocalOffset < 0) {
                inLocal = false;
                break;
            }
        }

        int removed = 0;
        if (onePage) {
            // Start of the last page: size rounded up to a multiple of page, minus page, which
            // holds when page is a power of two. Example: 13 candidates, page 8: (13 + 7) & ~7 =
            // 16, and 16 - 8 = 8, so items 8–12 are removed.
            int startPos = ((candidates.size() + page - 1) & (~(page - 1))) - page;

            // The code list may be shorter than the candidate list, so the same number of entries
            // is removed from its end.
            int codesStart = codes.size() - (candidates.size() - startPos);
            mStringPool.removeCandidates(candidates, items, startPos, candidates.size());
            mStringPool.removeCodes(codes, codesStart, codes.size());
            mLocalOffset += page;
            removed = page;
        }

        if (!inLocal) {
            final int count = getCandidatesNative(mOutputChars, 200, page, IME_CANDIDATE_WORD);
            // New words are inserted at the front; no codes are added for them.
            splitNewCandidatesPageUp(mOutputChars, count, candidates, items, 0);
        }

        return removed;
    }

    public int getInputText(StringBuilder text) {
        text.setLength(0);
        // text is always cleared first. A count of 0 or less leaves it empty and returns 0.
        int count = getInputTextNative(mOutputChars);
        if (count <= 0) {
            return 0;
        }
        text.append(mOutputChars, 0, count);

        return count;
    }

    /**
     * Appends char, x and y for each input character; example: two characters add six shorts. When
     * the three native counts differ, nothing is added and 0 is returned.
     */
    public int getInputTextWithPos(ArrayList<Short> outSSTrackerData) {
        int count = getInputTextNative(mOutputChars);
        int count2 = getInputTextRelativeXNative(mOutputPosX);
        int count3 = getInputTextRelativeYNative(mOutputPosY);
        if (count != count2 || count != count3) {
            return 0;
        }
        for (int i = 0; i < count; i++) {
            outSSTrackerData.add((short) mOutputChars[i]);
            outSSTrackerData.add(mOutputPosX[i]);
            outSSTrackerData.add(mOutputPosY[i]);
        }
        return count;
    }

    public int getEnterCommittedText(StringBuilder commitText) {
        // commitText is always cleared first. -1, not 0, signals that there is no enter text.
        commitText.setLength(0);
        int count = getEnterCommittedText(mOutputChars);
        if (count <= 0) {
            return -1;
        }
        commitText.append(mOutputChars, 0, count);
        return count;
    }

    public int getNextDigitCandidateCode(char[] output) {
        return getNextDigitCandidateCodeNative(output);
    }

    public void resetHWCommit() {
        mHWCommitedData = null;
    }

    /**
     * Reads up to num codes and appends them, each at most MAX_CODE_LENGTH. candidateIds receives
     * the same strings. A null sentinel follows when fewer than num came back or mStatus has
     * LAST_PAGE; example: num 10 and count 7 adds it. A count of 0 adds none.
     */
    private int appendCandidateCodes(List<CharSequence> candidateCodes, List<CharSequence> candidateIds, int num) {
        final int appendTime = IME_CANDIDATE_CODE;
        int count = getCandidatesNative(mOutputChars, MAX_CODE_LENGTH, num, appendTime);
        splitCandidates(mOutputChars, count, candidateCodes, candidateIds, candidateCodes.size());
        if (count > 0 && (count < num || (mStatus & IME_LAST_PAGE) != 0)) {
            addNullCand(candidateCodes);
        }
        return count;
    }

    /**
     * Like appendCandidateCodes, but for word records: each word comes with a CandidateItem and a
     * pinyin code, and the sentinel is a null word paired with an empty CandidateItem.
     */
    private int appendCandidateWords(List<CharSequence> candidateWords, List<CandidateItem> candidateItems,
            List<CharSequence> pinyinCodes, int num) {
        final int appendTime = IME_CANDIDATE_WORD;
        int count = getCandidatesNative(mOutputChars, 200, num, appendTime);
        splitNewCandidates(mOutputChars, count, candidateWords, candidateItems, pinyinCodes, candidateWords.size());
        if (count > 0 && (count < num || (mStatus & IME_LAST_PAGE) != 0)) {
            addNullCand(candidateWords, candidateItems);
        }
        return count;
    }

    /**
     * Committed text takes priority. When mStatus has COMMITTED_TEXT, the engine text goes to
     * composingText and combineText is emptied. With only COMPOSING_TEXT set, it goes to
     * combineText and composingText is emptied. With neither bit set, both builders keep their
     * contents.
     */
    private void updateComposingText(StringBuilder combineText, StringBuilder composingText) {
        if ((mStatus & IME_COMMITTED_TEXT) != 0) {
            updateComposing(composingText);
            combineText.setLength(0);
        } else if ((mStatus & IME_COMPOSING_TEXT) != 0) {
            updateComposing(combineText);
            composingText.setLength(0);
        }
    }

    private void updateComposing(StringBuilder composing) {
        // Reads at most MAX_COMPOSING_LENGTH chars; a count of 0 or less leaves the builder empty.
        composing.setLength(0);
        int count = getComposingTextNative(mOutputChars, MAX_COMPOSING_LENGTH);
        if (count <= 0) {
            return;
        }
        composing.append(mOutputChars, 0, count);
    }

    public void reset() {
        // Clearing mStatus means no composing, committed or last-page bit from before the engine
        // reset is read afterwards.
        mStatus = 0;
        resetNative();
    }

    private void addNullCand(List<CharSequence> list) {
        // The null entry marks the end of the candidate list.
        list.add(null);
    }

    private void addNullCand(List<CharSequence> candidate, List<CandidateItem> candidateItem) {
        // The empty CandidateItem keeps the word and item lists the same length.
        candidate.add(null);
        candidateItem.add(new CandidateItem());
    }

    /**
     * Splits count separated strings from the buffer, inserting each at offset + i in list and at
     * the code list's old size + i in codes. Example: "ab", separator, "cde" moves begin by 3 and
     * then by 4. Running past the buffer ends the split.
     */
    private void splitCandidates(final char[] inChars, int count, List<CharSequence> list,
            List<CharSequence> codes, int offset) {
        int codeOffset = codes.size();
        int begin = 0;
        int step = 0;
        for (int i = 0; i < count; ++i) {
            try {
                StringBuilder sb = mStringPool.obtainString(inChars, begin);
                if (sb != null) {
                    step = sb.length() + 1;
                    list.add(i + offset, sb);
                    codes.add(i + codeOffset, sb.toString());
                } else {
                    list.add(i + offset, "");
                    codes.add(i + codeOffset, "");
                }
                begin += step;
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }
    }

    /**
     * Each candidate is a NUL-terminated string followed by six chars of
     * candidate info: flags, pinyin length, extra (two chars) and score (two chars).
     */
    private void splitNewCandidates(final char[] inChars, int count, List<CharSequence> list,
            List<CandidateItem> list2, List<CharSequence> codes, int offset) {

        // Words are inserted at offset + i and codes at the code list's old size + i. An index
        // error anywhere ends the whole split and keeps what was already added.
        try {
            int codeOffset = codes.size();
            int begin = 0;
            int i;

            for (i = 0; i < count; ++i) {
                StringBuilder sb = mStringPool.obtainString(inChars, begin);

                if (sb != null) {
                    begin += sb.length() + 1;
                    list.add(i + offset, sb);
                    codes.add(i + codeOffset, sb.toString());
                } else {
                    list.add(i + offset, "");
                    codes.add(i + codeOffset, "");
                }

                CandidateItem item = mStringPool.obtainItem();
                // The first info char holds the code in its high byte and four single bits: flags
                // in bit 0, weight in bit 1, offset in bit 2 and startPos in bit 3. Example:
                // 0x0305 gives code 3, flags 1, weight 0, offset 1 and startPos 0.
                item.code = (inChars[begin] >> 8);
                item.flags = inChars[begin] & 0x1;
                item.weight = (inChars[begin] & 0x2) >> 1;
                item.startPos = (inChars[begin] & 0x8) >> 3;
                item.offset = (inChars[begin] & 0x4) >> 2;
                begin += 1;

                item.pinyinLength = (inChars[begin]);
                begin += 1;

                // extra and score each join two chars, high one first; example: 0x0001 then 0x0002
                // gives 0x10002, which is 65538.
                item.extra = (inChars[begin] << 16);
                begin += 1;
                item.extra += (inChars[begin]);
                begin += 1;

                item.score = (inChars[begin] << 16);
                begin += 1;
                item.score += (inChars[begin]);
                begin += 1;

                list2.add(i + offset, item);
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Same record layout as splitNewCandidates, for words placed in front of the current ones. No
     * codes are produced, and an index error stops the loop.
     */
    private void splitNewCandidatesPageUp(final char[] inChars, int count, List<CharSequence> list,
            List<CandidateItem> list2, int offset) {
        int begin = 0;
        for (int i = 0; i < count; ++i) {
            try {
                StringBuilder sb = mStringPool.obtainString(inChars, begin);

                if (sb != null) {
                    begin += sb.length() + 1;
                    list.add(i + offset, sb);
                } else {
                    list.add(i + offset, "");
                }

                CandidateItem item = mStringPool.obtainItem();
                item.code = (inChars[begin] >> 8);
                item.flags = inChars[begin] & 0x1;
                item.weight = (inChars[begin] & 0x2) >> 1;
                item.startPos = (inChars[begin] & 0x8) >> 3;
                item.offset = (inChars[begin] & 0x4) >> 2;
                begin += 1;

                item.pinyinLength = (inChars[begin]);
                begin += 1;

                item.extra = (inChars[begin] << 16);
                begin += 1;
                item.extra += (inChars[begin]);
                begin += 1;

                item.score = (inChars[begin] << 16);
                begin += 1;
                item.score += (inChars[begin]);
                begin += 1;

                list2.add(i + offset, item);
            } catch (IndexOutOfBoundsException e) {
                // break when all candidate parsed, avoid array index out of bounds
                break;
            }
        }
    }

    /**
     * Fills b1 with the key and b2 with the corrected text. A negative count returns -1 and leaves
     * both builders untouched.
     */
    public int getKeyCorrectResult(StringBuilder b1, StringBuilder b2) {
        int count = getKeyCorrectResultNative(mOutputChars, MAX_CORRECT_RESULT_LENGTH);

        if (count < 0 || null == mOutputChars) {
            return -1;
        }

        splitCorrectResult(mOutputChars, b1, b2);

        return count;
    }

    public int getPosCorrectResult(StringBuilder b1, StringBuilder b2) {
        int count = getPosCorrectResultNative(mOutputChars, MAX_CORRECT_RESULT_LENGTH);

        if (count < 0 || null == mOutputChars) {
            return -1;
        }

        splitCorrectResult(mOutputChars, b1, b2);

        return count;
    }

    /**
     * Text before the first comma goes to key and the rest to correctWord, with later commas
     * dropped. The scan stops at NUL or after MAX_CORRECT_RESULT_LENGTH chars. Example: "ab,ac"
     * gives key "ab" and corrected "ac".
     */
    private void splitCorrectResult(final char[] data, StringBuilder key, StringBuilder correctWord) {
        key.setLength(0);
        correctWord.setLength(0);

        boolean isCorrectKey = false;
        for (int i = 0; i < MAX_CORRECT_RESULT_LENGTH; i++) {
            if (data[i] == '\0') {
                break;
            }
            if (data[i] == ',') {
                isCorrectKey = true;
            } else if (isCorrectKey) {
                correctWord.append(data[i]);
            } else {
                key.append(data[i]);
            }
        }
    }

    /**
     * True only for a positive engine value; 0 and negative values both count as absent.
     */
    public boolean haveCoreMijiInfo() {
        return getCoreInfo(IMProxy.IME_CORE_INFO_HAVE_CORE_MIJI) > 0;
    }

    public int getWordCountOfUserDict() {
        return getCoreInfo(IMProxy.IME_CORE_INFO_WORDCOUNTOFUSRDICT);
    }

    /**
     * Hands clean-up of the native side to native_finalize when the object is collected.
     */
    @Override
    protected void finalize() {
        native_finalize();
    }

    /**
     * Returns the type the engine gives and copies the word up to its NUL into cand. No NUL within
     * the 82 chars, or an empty word, returns -1 and leaves cand unchanged.
     */
    public int getFirstCandBeforeCaAdjust(StringBuilder cand) {
        int candType = getFirstCandBeforeCaAdjust(mCaFirstWord);
        int i = 0;
        for (; i < mCaFirstWord.length; i++) {
            if (mCaFirstWord[i] == '\0') {
                break;
            }
        }
        if (i >= mCaFirstWord.length) {
            // no terminator found
            i = -1;
        }
        if (i <= 0) {
            return -1;
        }

        cand.setLength(0);
        cand.append(mCaFirstWord, 0, i);
        return candType;
    }

    /**
     * Any nonzero engine value counts as true; getContextAwareAdjustType returns that value
     * itself.
     */
    public boolean isContextAwareAdjust(int cType) {
        return isContextAwareAdjustCandidate(cType) != 0;
    }

    public boolean isTimeAwareAdjust(int cType) {
        return isTimeAwareAdjustCandidate(cType) != 0;
    }

    public int getContextAwareAdjustType(int cType) {
        return isContextAwareAdjustCandidate(cType);
    }

    /**
     * Creates only the cloud buffers and lists that are still null, so repeated calls keep
     * existing contents. Nothing is created before the singleton exists.
     */
    public void initCloudInput() {
        if (mInstance == null) {
            return;
        }
        if (mCloudInputBytes == null) {
            mCloudInputBytes = new byte[MAX_CLOUD_INPUT_LENGTH];
        }
        if (mCloudOutputBuffer == null) {
            mCloudOutputBuffer = GrowableByteBuffer.allocate(INIT_CLOUD_OUTPUT_LENGTH);
        }
        if (mOutputCloudChars == null) {
            mOutputCloudChars = new char[2624];
        }
        if (mOutputCloudCorrectInfo == null) {
            mOutputCloudCorrectInfo = new short[256];
        }
        if (mOutputCloudPinyin == null) {
            mOutputCloudPinyin = new char[256];
        }
        if (mCloudWord == null) {
            mCloudWord = new ArrayList<>();
        }
        if (mCloudCorrectInfo == null) {
            mCloudCorrectInfo = new ArrayList<>();
        }
        if (mCloudCorrect == null) {
            mCloudCorrect = new ArrayList<>();
        }
        if (mCloudAlternativeWord == null) {
            mCloudAlternativeWord = new ArrayList<>();
        }
        if (mCloudInfo == null) {
            mCloudInfo = new ArrayList<>();
        }
    }

    /**
     * Drops the cloud outputs and lists and turns cloud off in the engine. mCloudInputBytes is
     * kept, and initCloudInput rebuilds the rest on demand.
     */
    public void destroyCloudInput() {
        if (mInstance == null) {
            return;
        }
        mCloudOutputBuffer = null;
        mOutputCloudChars = null;
        mOutputCloudCorrectInfo = null;
        mOutputCloudPinyin = null;
        mCloudWord = null;
        mCloudCorrect = null;
        mCloudCorrectInfo = null;
        mCloudAlternativeWord = null;
        mCloudInfo = null;
        setParameter(IME_PARAM_CLOUD, 0);
    }

    /**
     * Serialised on this instance. Nothing is read while keyboardShownState is 2, and type
     * GET_CLOUD_CACHE_RESULT reads the cache. Otherwise a cancelled cloud task prevents the fresh
     * read.
     */
    public synchronized boolean getCloudResultFromCore(int type) {
        if (QQPYInputMethodService.keyboardShownState == 2) {
            return false;
        }
        if (type == GET_CLOUD_CACHE_RESULT) {
            return getCloudCacheResult();
        }
        if (CloudCandTask.cancelled) {
            return false;
        }
        return getCloudResult();
    }

    /**
     * Parses a cached engine answer for the last upload, so it needs mCloudUploadLen from a prior
     * stream call and returns false when that is 0 or less. The first output char holds the word
     * count, and the words begin after the per-word info chars.
     */
    public boolean getCloudCacheResult() {
        if (mInstance == null || mOutputChars == null) {
            return false;
        }
        if (mOutputCloudChars == null || mOutputCloudCorrectInfo == null || mOutputCloudPinyin == null) {
            initCloudInput();
        }
        int uploadLen = mCloudUploadLen;
        if (uploadLen <= 0) {
            return false;
        }
        if (getCloudCacheResult(mCloudInputBytes, uploadLen, mOutputCloudChars, mOutputCloudCorrectInfo,
                mOutputCloudPinyin) == 0) {
            char count = mOutputCloudChars[0];
            if (splitCloudResult(mCloudWord, mCloudInfo, mOutputCloudChars, count, 1 + count)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the engine for upload bytes; only IME_NO_CLOUD counts as failure here, while
     * getCloudStream rejects any nonzero result. The length is read from the first two bytes and
     * clamped, and the input text is saved.
     */
    public boolean getFreedomCloudStream() {
        if (mInstance == null) {
            return false;
        }
        if (mCloudInputBytes == null) {
            initCloudInput();
        }
        if (getCloudParameter(mCloudInputBytes, MAX_CLOUD_INPUT_LENGTH) == IME_NO_CLOUD) {
            return false;
        }
        // the first two bytes hold the little-endian stream length
        mCloudUploadLen = (int) ((mCloudInputBytes[0] & 0xff) + ((long) (mCloudInputBytes[1] & 0xff) << 8));
        // Example: bytes 0x10 then 0x02 give 0x0210, which is 528; anything above 4096 becomes
        // 4096.
        mCloudUploadLen = mCloudUploadLen > MAX_CLOUD_INPUT_LENGTH ? MAX_CLOUD_INPUT_LENGTH : mCloudUploadLen;
        getInputText(mLatestCloudInpuText);
        return mCloudUploadLen > 0;
    }

    /**
     * Parses the downloaded reply. mCloudDownLen must not be negative, is capped at 2048, and must
     * fit the output buffer. The first downLen bytes are copied out, and the correction and pinyin
     * outputs are zeroed before cloudPredict fills them. The capped length is written back to
     * mCloudDownLen.
     */
    public boolean getCloudResult() {
        if (mInstance == null || mCloudDownLen < 0) {
            return false;
        }
        if (mCloudOutputBuffer == null || mOutputCloudChars == null || mOutputCloudCorrectInfo == null
                || mOutputCloudPinyin == null) {
            initCloudInput();
        }
        byte[] output = mCloudOutputBuffer.getBuffer();
        int downLen = mCloudDownLen;
        if (downLen > MAX_CLOUD_OUTPUT_LENGTH) {
            downLen = MAX_CLOUD_OUTPUT_LENGTH;
        }
        if (downLen <= 0 || downLen > output.length) {
            return false;
        }
        mCloudDownLen = downLen;
        byte[] data = new byte[downLen];
        System.arraycopy(output, 0, data, 0, downLen);
        Arrays.fill(mOutputCloudCorrectInfo, (short) 0);
        Arrays.fill(mOutputCloudPinyin, '\0');
        if (cloudPredict(data, downLen, mOutputCloudChars, mOutputCloudCorrectInfo, mOutputCloudPinyin) == 0) {
            char count = mOutputCloudChars[0];
            if (splitCloudResult(mCloudWord, mCloudInfo, mOutputCloudChars, count, 1 + count)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0 of each of count chars from start becomes one boolean; the list is cleared first.
     */
    private boolean splitCloudCorrectData(List<Boolean> list, char[] data, int count, int start) {
        if (list == null || data == null || count < 0) {
            return false;
        }
        list.clear();
        for (int i = 0; i < count; i++) {
            if ((data[start] & 1) > 0) {
                list.add(true);
            } else {
                list.add(false);
            }
            start++;
        }
        return true;
    }

    /**
     * Layout: data[1..count] holds one info char per word, with the index in the high byte and
     * enabled in bit 0. The NUL-terminated words start at 1 + count. Example: count 2 puts the
     * infos at 1 and 2 and the first word at 3. The correction list is then rebuilt for the words
     * found; finding none returns false.
     */
    private boolean splitCloudResult(List<CharSequence> words, List<SelectionState> infos, char[] data, int count,
            int start) {
        if (words == null || data == null || count < 0) {
            return false;
        }
        words.clear();
        if (infos != null) {
            infos.clear();
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (infos != null) {
                SelectionState info = new SelectionState();
                info.index = data[i + 1] >> 8;
                info.enabled = (data[i + 1] & 1) > 0;
                infos.add(info);
            }
            builder.setLength(0);
            int pos = start;
            int length = 0;
            // A word ends at its NUL and the next starts after it. The scan never reaches
            // MAX_CLOUD_OUTPUT_LENGTH, and an empty string adds no word.
            while (pos < MAX_CLOUD_OUTPUT_LENGTH) {
                if (data[pos] != '\0') {
                    builder.append(data[pos]);
                    length++;
                    pos++;
                    continue;
                }
                if (length > 0) {
                    words.add(builder.toString());
                }
                start = pos + 1;
                break;
            }
        }
        if (words.size() > 0) {
            splitCloudCorrectResult(mCloudCorrectInfo, mOutputCloudCorrectInfo, mOutputCloudPinyin, words.size());
            return true;
        }
        return false;
    }

    /**
     * For each word, correctData holds a count n followed by n shorts, each with the type in the
     * high byte and the position in the low byte. pinyinData holds a length char followed by that
     * many chars. Example: pinyin 3,'a','b','c' gives "abc" and moves to index 4. A word with
     * count 0 still gets an entry with its pinyin.
     */
    private void splitCloudCorrectResult(List<CorrectInfo> list, short[] correctData, char[] pinyinData, int count) {
        if (list == null || correctData == null || pinyinData == null || count <= 0) {
            return;
        }
        list.clear();
        int correctPos = 0;
        int pinyinPos = 0;
        for (int i = 0; i < count && correctPos < correctData.length && pinyinPos < pinyinData.length; i++) {
            short num = correctData[correctPos];
            correctPos++;
            CorrectInfo info = new CorrectInfo();
            info.pinyin = new StringBuilder().append(pinyinData, pinyinPos + 1, pinyinData[pinyinPos]).toString();
            pinyinPos += pinyinData[pinyinPos] + 1;
            if (num != 0) {
                info.num = num;
                int end = correctPos + num;
                for (int j = correctPos; j < end && j < correctData.length; j++) {
                    info.type.add(correctData[j] >> 8);
                    info.pos.add(correctData[j] & 0xff);
                }
                list.add(info);
                correctPos = end;
            } else {
                list.add(info);
            }
        }
    }

    /**
     * Sets the download length back to -1, so getCloudResult returns false until a new length is
     * stored. It also empties the word, flag, alternative and info lists; the correction list is
     * left as it is.
     */
    public void resetCloudInput() {
        if (mInstance == null) {
            return;
        }
        mCloudDownLen = -1;
        if (mCloudWord != null) {
            mCloudWord.clear();
        }
        if (mCloudCorrect != null) {
            mCloudCorrect.clear();
        }
        if (mCloudAlternativeWord != null) {
            mCloudAlternativeWord.clear();
        }
        if (mCloudInfo != null) {
            mCloudInfo.clear();
        }
    }

    /**
     * Returns the input text saved by the last cloud stream call.
     */
    public String getLatestCloudInputText() {
        return mLatestCloudInpuText == null ? "_" : mLatestCloudInpuText.toString();
    }

    /**
     * Stricter than getFreedomCloudStream: any nonzero getCloudParameter result sets
     * mCloudUploadLen to -1 and returns false. A later cache read then sees no upload.
     */
    public boolean getCloudStream() {
        if (mInstance == null) {
            return false;
        }
        if (mCloudInputBytes == null) {
            initCloudInput();
        }
        if (getCloudParameter(mCloudInputBytes, MAX_CLOUD_INPUT_LENGTH) != 0) {
            mCloudUploadLen = -1;
            return false;
        }
        getInputText(mLatestCloudInpuText);
        mCloudUploadLen = (int) ((mCloudInputBytes[0] & 0xff) + ((long) (mCloudInputBytes[1] & 0xff) << 8));
        mCloudUploadLen = mCloudUploadLen > MAX_CLOUD_INPUT_LENGTH ? MAX_CLOUD_INPUT_LENGTH : mCloudUploadLen;
        return mCloudUploadLen > 0;
    }

    public byte[] getmCloudInputBytes() {
        return mCloudInputBytes;
    }

    public byte[] getCloudOutputBytes() {
        return mCloudOutputBuffer == null ? null : mCloudOutputBuffer.getBuffer();
    }

    public GrowableByteBuffer getCloudOutputBuffer() {
        return mCloudOutputBuffer;
    }

    public List<CharSequence> getCloudWord() {
        return mCloudWord;
    }

    public List<Boolean> getCloudCorrect() {
        return mCloudCorrect;
    }

    /**
     * Copies the corrections of cloud word id only when the count matches both lists. The stored
     * count is returned even when nothing was copied, and 0 is returned for an id past the end.
     */
    public int getCloudCorrectMarkTypeAndPos(ArrayList<Integer> type, ArrayList<Integer> pos, int id) {
        if (mCloudCorrectInfo == null || mCloudCorrectInfo.size() <= id || type == null || pos == null) {
            return 0;
        }
        CorrectInfo info = mCloudCorrectInfo.get(id);
        if (info == null) {
            return 0;
        }
        if (info.num > 0 && info.type.size() == info.num && info.type.size() == info.pos.size()) {
            for (int i = 0; i < info.num; i++) {
                type.add(info.type.get(i));
            }
            for (int i = 0; i < info.num; i++) {
                pos.add(info.pos.get(i));
            }
        }
        return info.num;
    }

    /**
     * Pinyin stored for cloud word id, or null when id is negative or past the end.
     */
    public String getCloudPinyin(final int id) {
        if (mCloudCorrectInfo == null || mCloudCorrectInfo.size() <= id || id < 0) {
            return null;
        }
        return (mCloudCorrectInfo == null || mCloudCorrectInfo.get(id) == null) ? null
                : mCloudCorrectInfo.get(id).pinyin;
    }

    /**
     * Reads alternative cloud words through the shared mOutputChars, using the same layout as the
     * main result, into mCloudAlternativeWord and mCloudInfo. A single result whose info index is
     * 1 counts as no alternative.
     */
    public boolean getCloudAlternativeResult() {
        if (mOutputChars == null || mOutputCloudCorrectInfo == null || mOutputCloudPinyin == null) {
            initCloudInput();
        }
        Arrays.fill(mOutputCloudCorrectInfo, (short) 0);
        Arrays.fill(mOutputCloudPinyin, '\0');
        if (getCloudAlternative(mOutputChars, mOutputCloudCorrectInfo, mOutputCloudPinyin) == 0) {
            char count = mOutputChars[0];
            if (mCloudAlternativeWord == null) {
                mCloudAlternativeWord = new ArrayList<>();
            }
            if (mCloudInfo == null) {
                mCloudInfo = new ArrayList<>();
            }
            mCloudAlternativeWord.clear();
            boolean result = splitCloudResult(mCloudAlternativeWord, mCloudInfo, mOutputChars, count, 1 + count);
            if (count == 1 && mCloudInfo.get(0).index == 1) {
                return false;
            }
            if (result) {
                return true;
            }
        }
        return false;
    }

    public List<CharSequence> getCloudAlternativeWord() {
        return mCloudAlternativeWord;
    }

    public List<SelectionState> getCloudInfo() {
        return mCloudInfo;
    }

    public boolean associate(String part, int option) {
        // The association status replaces mStatus, so later composing reads see it; only IME_ERROR
        // (-1) counts as failure.
        mStatus = associateNative(part, option);
        return !(mStatus == IME_ERROR);
    }

    /**
     * Copies a word of 1 to 81 chars into mCaFirstWord, ends it with NUL and passes it on. An
     * empty or longer word is not sent.
     */
    public void selectHWCandidate(CharSequence pinyinOfOneWord) {
        if (pinyinOfOneWord == null) {
            return;
        }

        if (pinyinOfOneWord.length() > 0 && pinyinOfOneWord.length() < mCaFirstWord.length) {
            Arrays.fill(mCaFirstWord, (char) 0);
            for (int i = 0; i < pinyinOfOneWord.length(); i++) {
                mCaFirstWord[i] = pinyinOfOneWord.charAt(i);
            }
            mCaFirstWord[pinyinOfOneWord.length()] = 0;
            selectHWCandidate(mCaFirstWord);
        }
    }

    /**
     * Sends the editing state to the engine as 1 or 0. Case 147 passes the static flag set through
     * inComposingEditor.
     */
    public void enterComposingEditor(boolean isComp) {
        setParameter(IMProxy.IME_PARAM_EDITING,
                isComp ? 1 : 0);
    }

    public static void inComposingEditor(boolean isComp) {
        sInComposingEditor = isComp;
    }

    public boolean getIsComposingEditor() {
        return sInComposingEditor;
    }

    public static void setComposerCaretPos(long pos) {
        nComposerCaretPos = pos;
    }

    /**
     * Saves through the serialised core call with SAVE_USER_DICT, then sets ImeSetup.status to 0.
     */
    public void SaveUserDict(String accountID, boolean isSaveImmidiately) {
        callCoreFromDiffThread(SAVE_USER_DICT, null, accountID, null, -1, isSaveImmidiately);
        ImeSetup.status = 0;
    }

    /**
     * The engine fills in the item count of the dictionary file at path; false for a file it
     * does not keep (cell dictionaries go through getScelInfo).
     */
    public native boolean IMGetDictInfo(final String path, IMDict dict);

    /*
     * The engine's dictionaries by file: a handle (-1 for a file it does not keep), its items in
     * all (type 1 Chinese, 2 English) or of one word length (segment), and deletion of one item;
     * its user dictionary is saved with SaveUserDict.
     */
    public native int IMOpenDict(final String path, final int type);

    public native void IMCloseDict(final int handle, final int type);

    public native int IMGetItemTotal(final int handle, final int type);

    public native IMDictItem IMGetItem(final int handle, final int index, final int type);

    public native int IMGetSegmentItemTotal(final int handle, final int segment, final int type);

    public native IMDictItem IMGetSegmentItem(final int handle, final int segment, final int index, final int type);

    public native int IMDeleteDictItem(final int handle, final String phrase, final String phonic, final int type);

    /**
     * The readings the engine knows for a phrase: getTextPinyin gives one, or none.
     */
    public int IMGetDictItemPhonicTotal(final String phrase) {
        String pinyin = getTextPinyin(phrase);
        return (pinyin == null || pinyin.isEmpty()) ? 0 : 1;
    }

    /**
     * The engine keeps the custom phrases itself (addSpecialCand, getAllSpecialCand …) and opens
     * no phrase file: the path is not read, and 0 stands for its one phrase store.
     */
    public int IMInitSCDictMgr(final String path) {
        return 0;
    }

    /*
     * The engine converts no downloaded category dictionary (.qpyd) into a dictionary file and
     * keeps no incremental update of one: nothing is converted (-1) and no update is applied.
     */
    public int IMBuildDictFileFromQpydFile(final int type, final String dictName, final String qpydPath,
            final String dictPath, final String tempPath, final int[] capacities, final Object progress) {
        return -1;
    }

    public int IMImportDictFileFromQpydFile(final int type, final String dictName, final String qpydPath,
            final String dictPath, final String tempPath, final Object progress) {
        return -1;
    }

    public boolean IMCateDictIncrementUpdateInitialize(final String path) {
        return false;
    }

    public boolean IMCateDictIncrementUpdateAddPhrase(final String phrase, final String phonic, final int weight) {
        return false;
    }

    public boolean IMCateDictIncrementUpdateDeletePhrase(final String phrase, final String phonic) {
        return false;
    }

    public boolean IMCateDictIncrementUpdateSaveToFile() {
        return false;
    }

    public void IMCateDictIncrementUpdateTerminate() {
    }

    /*
     * Nor does it build, fill or save a dictionary file by handle, or convert one to or from text
     * or a .qpyd file: no handle is made (-1), nothing is written (0 / false), and as no
     * conversion ever runs there is none to cancel.
     */
    public int IMCreateDict(final int[] capacities, final int type, final IMDictInfo info) {
        return -1;
    }

    public int IMCreateDict(final String path, final int type) {
        return -1;
    }

    public int IMSaveDict(final int handle, final String path, final int type) {
        return 0;
    }

    public int IMDictDecMinWeight(final int handle) {
        return 0;
    }

    public int IMDictAddPhraseByMinWeight(final int handle, final String phrase, final String phonic,
            final char separator) {
        return 0;
    }

    public boolean IMSetDictInfo(final String path, final IMDict dict) {
        return false;
    }

    public boolean IMExportTextFileFromDictFile(final String txtPath, final String dictPath) {
        return false;
    }

    public int IMImportDictFileFromTxtFile(final String dictPath, final String txtPath) {
        return -1;
    }

    public int IMAddQPYDDict(final String qpydPath, final String dictName, final int type) {
        return -1;
    }

    public void IMDictConvertCancel() {
    }

    /**
     * Serialises these engine calls on this instance, so they can come from other threads. Each
     * command reads only its own arguments, and an unknown command returns -1.
     */
    public synchronized int callCoreFromDiffThread(int who, byte[] params, String param1,
            String param2, int param3, boolean param4) {
        switch (who) {
            case CHANGE_USR_DICT_2_UUD:
                return changeUsrDict2UUD(params);
            case CHANGE_UUDS_2_USR_DICT:
                return changeUUDs2UsrDict(params);
            case MERGE_UUDS_2_USR_DICT:
                return mergeUUD2UsrDict(params);
            case LEARN_WORD_CONTACT_HOTWORDS:
                return learnWord(param1, param2, param3);
            case SET_PARAMETER_CONTACT:
                return setParameter(IME_PARAM_NAME_INDEFITY_SWITCH, 0);
            case SAVE_USER_DICT:
                byte[] accID;
                // A null account becomes the tag "no tag"; the bytes use the platform's default
                // charset.
                if (param1 == null) {
                    accID = "no tag".getBytes();
                } else {
                    accID = param1.getBytes();
                }
                saveUserDict(accID, param4);
                return 0;
            case CLEAR_PARAMETER_CONTACT:
                return setParameter(IMProxy.IME_PARAM_CLEAR_CONTACT_DICT, 1);
            default:
                return -1;
        }
    }

    /**
     * Turning temporary handwriting off puts the engine composing source back; turning it on does
     * not change the source here.
     */
    public void setTempHWInputing(boolean t) {
        if (isTempHWInputing != t && !t) {
            mComposingSource = mSogouIMEComposingSource;
        }
        isTempHWInputing = t;
    }

    /**
     * Without external storage or a storage root, nothing is set or sent. Otherwise a log
     * directory is created under the root, and the crash handler's crash and crash-time paths
     * point into it. Its ANR path is the directory itself. The package name and those three paths
     * go to the engine, each with its length and type tag.
     */
    public static void postIMEParamsToNative() {
        if (!StorageUtils.isExternalStorageAvailable()) {
            return;
        }
        String root = StorageUtil.getStorageRoot();
        if (root == null) {
            return;
        }
        String logDir = root + "/ExampleCo/Keyboard/Log/native/";
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        CrashHandler.crashLogPath = logDir + "native_crash.txt";
        CrashHandler.anrLogPath = logDir + "";
        CrashHandler.crashTimePath = logDir + "crash_time.txt";
        String packageName = QQPYInputMethodApplication.getApplictionContext().getPackageName();
        postParamsToNative(packageName.toCharArray(), packageName.length(), PARAM_TYPE_PACKAGE_NAME);
        postParamsToNative(CrashHandler.anrLogPath.toCharArray(), CrashHandler.anrLogPath.length(),
                PARAM_TYPE_ANR_LOG_PATH);
        postParamsToNative(CrashHandler.crashLogPath.toCharArray(), CrashHandler.crashLogPath.length(),
                PARAM_TYPE_NATIVE_CRASH_LOG_PATH);
        postParamsToNative(CrashHandler.crashTimePath.toCharArray(), CrashHandler.crashTimePath.length(),
                PARAM_TYPE_CRASH_TIME_PATH);
    }

    /**
     * Copies the bundled library from the assets into the files directory and loads it from there.
     */
    public static void loadIMELibrary(Context context) {
        String libPath = FileUtils.getFilesDirPath(context) + "/libsogouime.tmp";
        String output = FileUtils.getFilesDirPath(context) + "/";
        String targetFileName = FileUtils.getFilesDirPath(context) + "/libsogouime";
        File targetFile = new File(targetFileName);

        InputStream is = null;
        int ipasseLibSize = 0;
        boolean isLibUpdate = false;
        long curCoreVersion = targetVersion;
        long preCoreVersion = SettingsManager.getInstance().getCoreLibVersion();
        String libMD5 = "";
        try {
            is = context.getAssets().open("libsogouime");
            // available() serves as the asset size. A failed open leaves it at 0, which switches
            // off the size comparison below.
            ipasseLibSize = is.available();
        } catch (IOException e) {
            e.printStackTrace();
            ipasseLibSize = 0;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The library is extracted again in three cases: the target is missing or empty, a known
        // asset size differs from the target's length, or the saved version is not targetVersion.
        // Example: asset and target both 1000 bytes with the same version means no copy.
        if (!targetFile.exists() || targetFile.length() == 0
                || (ipasseLibSize == 0 || ipasseLibSize == targetFile.length()) == false
                || curCoreVersion != preCoreVersion) {
            isLibUpdate = true;
        }

        if (isLibUpdate == true) {
            FileUtils.deleteFile(targetFileName);
            // The asset digest is computed only when the asset opened above.
            if (is != null) {
                libMD5 = FileUtils.getAssetMd5(context, "libsogouime");
            }
            FileUtils.deleteFile(libPath);
            // The library goes to a .tmp file first and is extracted once more if its digest
            // differs from the asset's. Only a successful rename records the new version.
            boolean result = DictionaryManager.extractDictFile(context, "libsogouime", "libsogouime.tmp", output, true);
            if (result == true) {
                String libMD5InPrivateDir = Md5HexUtil.fileMd5(libPath);
                if (libMD5.equals(libMD5InPrivateDir) == false) {
                    //one more time.
                    result = DictionaryManager.extractDictFile(context, "libsogouime", "libsogouime.tmp", output, true);
                }
                if (result == true) {
                    if (FileUtils.renameFile(libPath, targetFileName)) {
                        SettingsManager.getInstance().setCoreLibVersion(curCoreVersion);
                    }
                }
            }
        }
        try {
            // A failed load deletes the copy and sets the saved version to 0, so the next call
            // extracts again; the error is rethrown.
            System.load(targetFileName);
        } catch (UnsatisfiedLinkError e) {
            FileUtils.deleteFile(targetFileName);
            SettingsManager.getInstance().setCoreLibVersion(0L);
            throw e;
        }
    }

    private static native String SecurityGetEncryptKey(int type);

    /**
     * Writes up to count candidates of the given type into the buffer within capacity and returns
     * how many; the split methods parse the result.
     */
    private native int getCandidatesNative(char[] outStringPool, int capacity, int count, int type);

    private native int getCommitWordPinyinNative(char[] output, int capacity);

    private native int getCommittedAndChoosenInputTextNative(char[] output);

    private native int getComposingTextCursorFlagNative(char[] outCursorFlag, int capacity);

    private native int getComposingTextNative(char[] outStringPool, int capacity);

    private native int getFloatSelectedCodeNative(char[] output);

    /**
     * Low byte of a mode; example: 0x20007 gives 7, wubi.
     */
    public static final int getIMEType(final int npinputMethod) {
        return (npinputMethod & IMProxy.IME_TYPE_MASK);
    }

    /**
     * Returns the input text length; getInputTextWithPos expects the two position natives below to
     * return the same count.
     */
    private native int getInputTextNative(char[] outText);

    private native int getInputTextRelativeXNative(short[] outPosTracker);

    private native int getInputTextRelativeYNative(short[] outPosTracker);

    private native int getKeyCorrectResultNative(char[] result, int capacity);

    /**
     * Example: 0x50002 & 0x00ff0000 is 0x50000, and shifting right 16 gives 5.
     */
    public static int getKeyboardType(final int imeMode) {
        return (imeMode & IME_KEYBOARD_MASK) >> IME_OFFSET_KEYBOARD;
    }

    private native int getNextDigitCandidateCodeNative(char[] output);

    private native void getNextSuggestKeyEN(char[] key);

    private native int getNextSuggestKeyPinyin(char[] key, char[] flags, byte[] charLen);

    private native int getPhoneKeyCorrectIndexNative(short[] info, int len);

    private native int getPhoneKeyCorrectInfoNative(char[] inBuf, int len, int offset);

    private native int getPosCorrectResultNative(char[] result, int capacity);

    private native void getWordData(byte[] output);

    /**
     * Three overloads: begin and end; begin and end with position shorts; and a string of chars.
     * The handleInput wrappers keep their status.
     */
    private native int handleInputNative(final int command, final int begin, final int end);

    private native int handleInputNative(final int command, final int begin, final int end,
            short pos_left, short pos_width);

    private native int handleInputNative(final int command, final String params, final int c);

    private native int handleShiftNative(final int state, final boolean composingDone);

    /**
     * Every non-negative type counts as alphabet; DIGIT (-1) and EDIT (-2) do not.
     */
    public static final boolean isAlphabetMode(final int imeType) {
        return (imeType >= 0);
    }

    public static final boolean isBihuaIME(final int iType) {
        return iType == IME_TYPE_BIHUA;
    }

    public static final boolean isDigitIME(final int iType) {
        return iType == IME_TYPE_DIGIT;
    }

    public static final boolean isEnglishIME(final int iType) {
        return iType == IME_TYPE_ENGLISH;
    }

    public static final boolean isHandwritingIME(final int iType) {
        return iType == IME_TYPE_HANDWRITING
                || iType == IME_TYPE_HANDWRITING_FULLSCREEN;
    }

    public static final boolean isLatinIME(final int iType) {
        return (iType >= IME_TYPE_LATIN_START) && (iType <= IME_TYPE_LATIN_END);
    }

    public static final boolean isPinyinIME(final int iType) {
        return iType == IME_TYPE_PINYIN;
    }

    /**
     * Only the low 16 bits count: types 1–7 other than voice (6) predict. Example: 0x20002 gives
     * 2, true; 0x10006 gives 6, false; -1 gives 0xffff, false.
     */
    public static final boolean isPredictionOn(final int imeType) {
        final int imeType2 = (imeType & 0xffff);
        return (imeType2 > IMProxy.IME_TYPE_RAW)
                && (imeType2 <= IMProxy.IME_TYPE_WUBI)
                && (imeType2 != IMProxy.IME_TYPE_VOICE);
    }

    /**
     * Pinyin, English and digit are the types the super keyboard branches of IMEventHandler act
     * on.
     */
    public static final boolean isSuperMode(final int nimeType) {
        return nimeType == IME_TYPE_PINYIN
                || nimeType == IME_TYPE_ENGLISH
                || nimeType == IME_TYPE_DIGIT;
    }

    public static final boolean isVoiceInputType(final int imeType) {
        return (imeType == IME_TYPE_VOICE);
    }

    public static final boolean isWubiIME(final int iType) {
        return iType == IME_TYPE_WUBI;
    }

    /**
     * Inverse of getKeyboardType and getIMEType; example: makeIMEMode(4, 2) is 0x40002,
     * IME_MODE_SP_QWERTY.
     */
    public static final int makeIMEMode(final int keyboardType, final int iType) {
        return ((keyboardType << IMProxy.IME_OFFSET_KEYBOARD)
                | iType);
    }

    private native final void native_finalize();

    /**
     * Called once, from the constructor, with the application context.
     */
    private native final boolean native_setup(Context context);

    /**
     * Takes a char array, its length and one of the PARAM_TYPE tags.
     */
    public static native int postParamsToNative(char[] param, int length, int type);

    public static native int postVersionInfoToNative(char[] info, int length);

    private native int refreshCandidatesNative();

    private native void resetNative();

    private native int setModeNative(final int mode);

    private native boolean setSearchStateNative(boolean search);

    private native int setSuperKeyboardStateNative(final int superState, final boolean switching);

    public native String GetInputCodeForWubi(int pos);

    public native boolean QQSCDictParser(byte[] dstPath, byte[] dataPath);

    public native boolean QQUserDict2UUD(byte[] pDestPath, byte[] userPath);

    public native void SetAsciiEnabled(boolean enable);

    public native void SetPyInWubi(boolean showPy);

    public native int addSlideInputPointNative(int point, short depx, short deqy,
            boolean beqy, boolean bends, boolean bendnorm);

    public native boolean addSpecialCand(final String code, final String word, final short weight,
            final boolean idValid);

    /**
     * Backs associate, which passes its option as the second argument.
     */
    public native int associateNative(String text, int length);

    public native int buildCellDict(byte[][] inBuffer, int inLen, final byte[] hiddenPath, boolean bWordExt);

    public native int buildExtCellDict(byte[][] inBuffer, int inLen, final byte[] cellNameDst);

    public native int buildUpdateApp(byte[] oldPath, byte[] patchPath, byte[] newPath);

    public native boolean changeCmDict2UUD(byte[] path);

    public native int changeUUDs2UsrDict(final byte[] pUserPath);

    public native int changeUsrDict2UUD(final byte[] pUserPath);

    public native boolean clearAllSpecialCand();

    public native int clearCellDict();

    public native void clearUserInputNative();

    /**
     * Parses downloaded bytes into the output chars plus correction and pinyin arrays, and returns
     * 0 on success; getCloudResult then splits them.
     */
    public native int cloudPredict(byte[] input, int length, char[] output, short[] correctInfo, char[] pinyin);

    public native boolean convertPyUsrToBhUsr();

    public native int decideAddressType(String encodString);

    public native int deleteExpressionWord(String code, String word, short pos);

    public native int deleteExpressionWordById(short id);

    public native boolean deleteSpecialCand(final String code, final String word);

    public native int deleteWord(final int index);

    public native int getAllExpressionIdList(char[] output);

    public native int getAllSpecialCand(char[] codes, short[] weights, char[] words);

    public native boolean getBlindReadString(String str_utf8, byte[] pDataBuf, char[] reserved,
            int useless1, int useless2);

    public native int getCandidateInfo(int index, int type);

    public native int getCandidateProbableNumNative();

    public native int getCloudAlternative(char[] output, short[] correctInfo, char[] pinyin);

    public native int getCloudCacheResult(byte[] input, int length, char[] output, short[] correctInfo,
            char[] pinyin);

    /**
     * Fills the upload buffer, whose first two bytes are read as the stream length by both stream
     * methods.
     */
    public native int getCloudParameter(byte[] output, int capacity);

    public native int getCloudWhiteDogInfo(int betaState, char[] info);

    public native int getCommitSearchUploadDataStream(byte[] input, int inputLength, byte[] output,
            int outputLength);

    public native int getCommittedLengthNative();

    public native int getComposingInfo(int type);

    public native int getCoreInfo(final int mode);

    public native String getCoreVersion();

    public native int getCorrectInfo(int type, int index, short[] info);

    public native int getEnterCommittedText(char[] commitText);

    public native int getExpressionWordCount();

    public native int getFirstCandBeforeCaAdjust(char[] output);

    public native int getHWMarkedPinyin(final char chinese, final boolean isFilter, char[] output);

    public native boolean getHistoryInputStatis(int[] statisForm);

    public native int getPostDataForPrivilegeDictNative(byte[] output, int capacity, int type);

    public native String getRecommendDataName();

    public native String getResultElementInfo(final int type);

    public native int getScelInfo(byte[] path, char[] info);

    public native boolean getShutDownUsrData();

    public native int getSpecialCandNum();

    public native String getTargetReferName();

    public native String getTargetReferName2();

    public native String getTargetURLName();

    public native String getTargetURLName2();

    public native String getTextPinyin(String text);

    public native float getTotalWordLearnNum();

    public native int getUnCommittedLengthNative();

    public native int getUnCommittedText(char[] output);

    public native void handleUserInputNative(int comp, char[] comptxt);

    public native int hitInstantMsgWord(final String instantMsgStatements);

    public native boolean importPosCorrectUsrInfoNative(final short[] p1, final int p2, final int p3, final int p4,
            final int p5);

    public native boolean inputStatisAddWord(int pinyinLen, int wordLen, int wordNum);

    public native int invalidateCommitWordPinyinNative();

    public native int isComposingFullNative();

    public native int isContextAwareAdjustCandidate(int cType);

    public native int isExistExpressionWord(String expressString, short pos);

    public native boolean isFixPosExist(String in, short pos);

    public native boolean isSlideInput();

    public native int isTimeAwareAdjustCandidate(int cType);

    public native int learnBaseFormatWord(byte[] word_struct_data);

    public native int learnExpressionWord(String word, String reading, short pos, boolean fixed);

    public native int learnExpressionWordUser(String word, String reading, short pos, boolean fixed);

    public native int learnInstantMsgWord(final char[] instantMsgStatements, boolean hit, int length);

    public native int learnOldVersionWord(byte[] data);

    public native int learnSmileWordUser(String word, int type);

    public native int learnWord(String word, String reading, int type);

    public native int libClear();

    public native int libConfigure(int maxCand, int CandLenMax, int NeedCommit);

    public native int libDestroy();

    public native byte[] libGetAllRegResult();

    public native int libInit(String pSystemLibDirPath);

    public native int libInitWithLM(String LM);

    public native int libRealRecognize(int[] inSend);

    public native int libReset();

    public native int libSetContext(byte[] pBuff, int nLenContxt);

    public native int libSetLangeVersion(int ver_mode);

    public native int libload(String module);

    public native void loadExtDict(String userPath);

    public native int mergeUUD2UsrDict(final byte[] pUUPath);

    public native int open(byte[] dictPath, byte[] dataPath, byte[] logPath, byte[] serDataPath);

    public native int postKeyboardShownStateToNative(int state);

    public native boolean profileNameForSpeechRecognition(final String speechText, final char[] output);

    public native void recordSlideInput();

    /**
     * Release AC resources.
     */
    public native void release();

    public native void releaseExtDict();

    public native boolean resetInputStatis();

    public native boolean restoreLastWord();

    public native synchronized void savePicDict(byte[] accID);

    /**
     * Synchronized on this instance, the same lock callCoreFromDiffThread holds when it calls
     * this.
     */
    public native synchronized void saveUserDict(byte[] accID, boolean isSaveImmidiately);

    public native void selectDoubleInputSchemeNative(int selectedDoubleIMETag);

    /**
     * Takes the NUL-terminated array filled by selectHWCandidate(CharSequence).
     */
    public native void selectHWCandidate(final char[] hwPinyinOfOneWord);

    public native void setClientPackageName(final String packageName);

    public native void setDeviceParamsNative(int deviceType, int layoutType);

    public native void setEngMixedInput(boolean isEngMixedInput);

    public native int setExpressionEmojiEnable(boolean bEnable);

    public native int setExpressionPicEnable(boolean bEnable);

    /**
     * IMEventHandler turns this off when leaving temporary mode 2 and on after a language switch.
     */
    public native int setFloatCandCodeWindowShown(boolean floatCandCodeWindow);

    public native int setHardHBEnable(boolean setting);

    public native int setNativeCollectSwitch(int type, boolean flag);

    /**
     * Takes an IME_PARAM key and its value; callCoreFromDiffThread returns its result as is.
     */
    public native int setParameter(int param, int value);

    public native void setSentenceStart();

    public native void setSlideInput(int[][] pos, boolean isComposingDone);

    public native void setSpecialCandEnabled(boolean enable);

    public native void setTime(final char time);

    public native String simToTradWord(String word);

    public native void uninstallObserver(String path);

    public native void updateSelectionNative(int selection);

    /**
     * Corrections for one cloud word, filled by splitCloudCorrectResult: its pinyin, the count num
     * and parallel position and type lists.
     */
    private class CorrectInfo {
        public int num = 0;
        public List<Integer> pos = new ArrayList<>();
        public List<Integer> type = new ArrayList<>();
        public String pinyin = "";

        CorrectInfo() {
        }

        @Override
        public String toString() {
            // Writes the pinyin, the count and one line per correction, reading num entries from
            // both lists.
            StringBuilder result = new StringBuilder();

            result.append("Pinyin:");
            result.append(pinyin);
            result.append("\n");

            result.append("CorrectNum:");
            result.append(num);
            result.append("\n");

            for (int i = 0; i < num; ++i) {
                result.append("Position:");
                result.append(pos.get(i));
                result.append("\t");

                result.append("Type:");
                result.append(type.get(i));
                result.append("\n");
            }

            return result.toString();
        }
    }

    /**
     * Static helpers that send version text to the engine and copy bundled dictionaries out of the
     * assets before the engine opens them.
     */
    private static class DictionaryManager {
        private static final String SYS_DICT_NAME = "sgim_sys.bin";

        /**
         * Dictionary names.
         */
        private static final String[] DICT_FILE_NAME = {
                "sgim_aid.bin",
                "sgim_bh.bin",
                "",
                "sgim_cf.bin",
                "sgim_cor.bin",
                "sgim_gd_aa.bin",
                "",
                "sgim_gd_asso_bigram.bin",
                "sgim_gd_asso_sc.bin",
                "sgim_gd_bc.bin",
                "",
                "sgim_gd_bigram.bin",
                "",
                "sgim_gd_cagram.bin",
                "sgim_gd_em.bin",
                "",
                "sgim_gd_ndata.bin",
                "sgim_gd_smile.bin",
                "",
                "",
                "",
                "sgim_gd_timeaware.bin",
                "sgim_gd_trad_conv.bin",
                "sgim_gd_uc.bin",
                "",
                "sgim_gd_um.bin",
                "sgim_gd_wb.bin",
                "",
                "sgim_InputStr.bin",
                "sgim_ip.bin",
                "sgim_ma.bin",
                "sgim_name.bin",
                "sgim_pos.bin",
                "sgim_prefix_table.bin",
                "sgim_py.bin",
                "sgim_qr.bin",
                "sgim_sp.bin",
                /**
                 * The system dictionary and English dictionary.
                 */
                "sgim_sys.bin",
                "sgim_sys_en.bin",
                "sgim_gd_csmile.bin",
                "sgim_gd_br.bin",
                "sgim_gd_wbcode_search.bin",
        };

        /**
         * Report IME version info to native.
         */
        public static void postIMEVersionInfoToNative() {

            // Builds a multi-line text of labelled values from the report builder, string
            // resources, build time and version code. It is posted with its length from the static
            // block, right after the library loads.
            Context context = QQPYInputMethodApplication.getApplictionContext();
            final StringBuffer info = new StringBuffer();
            info.append("\n");
            info.append("[App version] ");
            info.append(ReportParamBuilder.getInstance(context).getImei());
            info.append("  [Android version] ");
            info.append(ReportParamBuilder.getInstance(context).getMemoryInfo());
            info.append("\n");
            info.append("[Core version] ");
            info.append(context.getString(R.string.core_build_svn));
            info.append("  [Dict version] ");
            info.append(context.getString(R.string.dict_build_svn));
            info.append("\n");
            info.append("[App bulid] ");
            info.append(context.getString(R.string.app_build_svn));
            info.append("_");
            info.append(UiUtils.getBuildTime(QQPYInputMethodApplication.getApplictionContext()));
            info.append("\n");
            info.append("[versionCode] ");
            info.append(AppVersionUtil.getVersionCode(context));
            info.append("\n");
            info.append("[Theme name] ");
            info.append("\n");
            final String versionInfo = info.toString();
            IMProxy.postVersionInfoToNative(versionInfo.toCharArray(), versionInfo.length());
        }

        /**
         * Forces extraction when the saved version differs from the app's version code or a forced
         * extraction is flagged, and stores the outcome as the extract-failed setting. A null
         * context does nothing.
         */
        public static void openDictionary(Context context, IMProxy imp) {
            if (context == null) {
                return;
            }

            boolean doExtract = (SettingsManager.getInstance().getSoftVersionNo() != AppVersionUtil.getVersionCode(context)
                    || SettingsManager.getInstance().isNeedForceExtractDict());

            boolean res = openDictFile(context, imp, doExtract);

            if (res) {
                SettingsManager.getInstance().setDictExtractFailed(false);
            } else {
                SettingsManager.getInstance().setDictExtractFailed(true);
            }
        }

        /**
         * Extracts each name from the raw/ asset folder into dataPath. Every file is tried even
         * after a failure, and the result is true only if every extraction succeeded.
         */
        private static boolean extractDictFiles(Context context, String[] dictFiles, String dataPath,
                boolean force) {
            boolean res = true;

            for (String dictFile : dictFiles) {
                boolean subRes = extractDictFile(context, "raw/" + dictFile, dictFile, dataPath, force);
                res = subRes && res;
            }
            return res;
        }

        /**
         * Without force, an existing non-empty file is kept, but the system dictionary is first
         * size-checked and, after a crash, digest-checked. A file that fails falls through to the
         * copy below. With force, the copy always runs.
         */
        public static boolean extractDictFile(Context context, String srcPath, String dstFile,
                String dstPath, boolean force) {

            if (!force) {
                File dictFile = new File(dstPath + dstFile);

                if (SYS_DICT_NAME.equals(dstFile)) {
                    // 系统词库
                    InputStream is2 = null;
                    // The system dictionary is copied again when its length differs from the
                    // asset's available() count; any error in this check is ignored.
                    try {
                        // 检查压缩文件大小和已解压的文件大小一致则不重新释放
                        int assertLen = context.getAssets().open(srcPath).available();
                        if (dictFile.length() != assertLen) {
                            File delFile = new File(dstPath + dstFile);
                            if (delFile.exists()) {
                                delFile.delete();
                            }
                            is2 = context.getAssets().open(srcPath);
                            StreamToFile.saveStreamToFile(is2, dstPath, dstFile);
                        }
                    } catch (Exception e1) {
                    } finally {
                        StreamUtils.closeQuietly(is2);
                    }

                    // With no crash log, any existing non-empty system dictionary is accepted.
                    if (!IMProxy.mCrashFileExist && dictFile.exists() && dictFile.isFile() && dictFile.length() != 0) {
                        return true;
                    }

                    // after a native crash, verify the system dictionary against the bundled MD5
                    InputStream is3 = null;
                    // After a crash, the file's MD5 must match the decrypted digest read from the
                    // dictmd5 asset. A mismatch or any error falls through to a fresh copy.
                    try {
                        String sysDictMD5 = Md5HexUtil.fileMd5(dictFile);
                        is3 = context.getAssets().open("dictmd5");
                        StringBuilder assetDictMD5 = new StringBuilder();
                        byte[] buf = new byte[16];
                        while (true) {
                            int len = is3.read(buf);
                            if (len != -1) {
                                assetDictMD5.append(new String(buf, 0, len));
                            } else {
                                break;
                            }
                        }
                        String assetMD5 = CryptoUtils.decryptHex(assetDictMD5.toString(), "");
                        if (dictFile.exists() && dictFile.isFile() && dictFile.length() != 0 && assetMD5.equals(sysDictMD5)) {
                            return true;
                        }
                    } catch (Exception e11) {
                    } finally {
                        try {
                            if (is3 != null) {
                                is3.close();
                            }
                        } catch (Exception e2) {
                        }
                    }
                } else {
                    // Other files are kept whenever they exist, are regular files and are not
                    // empty.
                    if (dictFile.exists() && dictFile.isFile()) {
                        if (dictFile.length() != 0) {
                            return true;
                        }
                    }
                }
            }

            // not found or need update
            InputStream is = null;
            AssetManager am = context.getAssets();
            try {
                is = am.open(srcPath);
                // After copying, the system dictionary gets one more size check and at most one
                // retry copy.
                StreamToFile.saveStreamToFile(is, dstPath, dstFile);
                if (SYS_DICT_NAME.equals(dstFile)) {
                    File dictFile = new File(dstPath + dstFile);

                    int assertLen = context.getAssets().open(srcPath).available();

                    if (dictFile.length() != assertLen) {
                        File delFile = new File(dstPath + dstFile);
                        if (delFile.exists()) {
                            delFile.delete();
                        }

                        InputStream retryStream = am.open(srcPath);
                        StreamToFile.saveStreamToFile(retryStream, dstPath, dstFile);
                        StreamUtils.closeQuietly(retryStream);
                    }
                }

                // true once the copy ran without an exception; a missing resource or any other
                // exception returns false.
                return true;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
            } finally {
                StreamUtils.closeQuietly(is);
            }

            return false;
        }

        /**
         * Builds the dictionary, data and log paths, extracts the dictionaries and creates the log
         * and serdata directories. It then gives all four paths to the engine's open. The return
         * value reflects only the extraction.
         */
        private static boolean openDictFile(Context context, IMProxy imp, boolean doExtract) {
            if (context == null) {
                return false;
            }
            String internalPath = FileUtils.getFilesDirPath(context);
            if (internalPath == null) {
                return false;
            }
            internalPath += "/";
            // 字典文件释放目录
            String dictPath = internalPath + "dict/";
            // 词库文件释放目录
            String dataPath = internalPath + ".dict/";
            // 日志存放目录
            String cachePath = StorageUtil.getStorageRoot();
            if (cachePath == null) {
                cachePath = EMPTY_TEXT;
            }
            cachePath += context.getString(R.string.sdcard_log_path) + "/corelog/";

            // release dict file
            final boolean s = extractDictFiles(context, DICT_FILE_NAME, dataPath, doExtract);

            File f = new File(cachePath);
            if (!f.exists()) {
                f.mkdirs();
            }

            f = new File(dataPath + "serdata/");
            if (!f.exists()) {
                f.mkdirs();
            }

            // The engine receives the dictionary, data, log and serdata paths as byte arrays, in
            // that order.
            imp.open(dictPath.getBytes(), dataPath.getBytes(), cachePath.getBytes(), (dataPath + "serdata/").getBytes());

            return s;
        }
    }
}
