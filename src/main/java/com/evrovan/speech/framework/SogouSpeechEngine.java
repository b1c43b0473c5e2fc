/*
 * Sets up and drives one speech session: recognition, optional translation, or input correction. A
 * caller fills a Builder, and build() hands it to a private constructor. The constructor copies
 * every setting into final fields and creates one of two managers. It creates CorrectManager for
 * online strategy plus correct mode, and AsrTranslateManager for every other combination. start,
 * stop and release repeat that same test to reach whichever manager exists. cancel and
 * destroyButterflyModel reach AsrTranslateManager only under particular strategies, and the
 * getters return the stored settings unchanged.
 */
package com.evrovan.speech.framework;

import android.content.Context;

import com.evrovan.speech.entity.DeviceInfo;
import com.evrovan.speech.entity.ImeInputData;
import com.evrovan.speech.listener.AudioRecordListener;
import com.evrovan.speech.listener.ButterflyListener;
import com.evrovan.speech.listener.CorrectListener;
import com.evrovan.speech.listener.LongAsrListener;
import com.evrovan.speech.listener.PreprocessListener;
import com.evrovan.speech.listener.ShortAsrListener;
import com.evrovan.speech.listener.TranslateListener;
import com.evrovan.speech.utils.ErrorHint;
import com.evrovan.speech.utils.GeneralSetting;

public final class SogouSpeechEngine {

    /**
     * 语音识别策略
     **/
    public static final int ASR_STRATEGY_ONLINE = 1;
    /**
     * cancel forwards to the manager only for ONLINE. destroyButterflyModel forwards only for
     * OFFLINE and MIXED.
     */
    public static final int ASR_STRATEGY_OFFLINE = 2;
    public static final int ASR_STRATEGY_MIXED = 3;

    /**
     * 语音源类型
     **/
    public static final int AUDIO_SOURCE_MIC = 0;
    public static final int AUDIO_SOURCE_FILE = 1;
    /**
     * 在线语音识别模式
     **/
    public static final int ONLINE_ASR_MODE_SHORT = 1;  //短语音模式
    public static final int ONLINE_ASR_MODE_LONG = 2;   //长语音模式
    /**
     * CORRECT routes the engine to CorrectManager only when paired with ASR_STRATEGY_ONLINE. Under
     * OFFLINE or MIXED strategy this value is simply passed to AsrTranslateManager like the other
     * modes.
     */
    public static final int ONLINE_ASR_MODE_CORRECT = 3; //输入纠错

    /**
     * 在线语音识别语种
     **/
    public static final int ONLINE_ASR_ACCENT_MANDARIN = 0;    //普通话
    public static final int ONLINE_ASR_ACCENT_CANTONESE = 1;   //粤语
    public static final int ONLINE_ASR_ACCENT_ENGLISH = 2;     //英语
    public static final int ONLINE_ASR_ACCENT_KOREA = 3;       //韩语
    /**
     * The accent reaches only AsrTranslateManager; CorrectManager is built without it. An unset
     * Builder accent stays 0, which equals MANDARIN.
     */
    public static final int ONLINE_ASR_ACCENT_JAPAN = 4;       //日语

    /**
     * 翻译模式
     **/
    public static final int ONLINE_TRANSLATE_MODE_CH_TO_EN_SIMULTANEOUS = 1;    //中译英(同传)
    /**
     * These modes are not passed on as-is. chooseTranslateService folds the simultaneous and
     * non-simultaneous variants of each Chinese-to-foreign pair into one service code.
     */
    public static final int ONLINE_TRANSLATE_MODE_CH_TO_JAN_SIMULTANEOUS = 2;   //中译日(同传)
    public static final int ONLINE_TRANSLATE_MODE_CH_TO_KOR_SIMULTANEOUS = 3;   //中译韩(同传)
    public static final int ONLINE_TRANSLATE_MODE_CH_TO_EN_NO_SIMULTANEOUS = 4; //中译英(非同传)
    public static final int ONLINE_TRANSLATE_MODE_CH_TO_JAN_NO_SIMULTANEOUS = 5;//中译日(非同传)
    public static final int ONLINE_TRANSLATE_MODE_CH_TO_KOR_NO_SIMULTANEOUS = 6;//中译韩(非同传)
    public static final int ONLINE_TRANSLATE_MODE_EN_TO_CH_NO_SIMULTANEOUS = 7; //英译中(非同传)
    public static final int ONLINE_TRANSLATE_MODE_JAN_TO_CH_SIMULTANEOUS = 8;   //日译中(同传)
    public static final int ONLINE_TRANSLATE_MODE_KOR_TO_CH_SIMULTANEOUS = 9;   //韩译中(同传)

    /**
     * The constructor assigns exactly one of these two managers, and the other stays null. That is
     * why each later call re-checks both strategy and mode before touching either.
     */
    private AsrTranslateManager mAsrTranslateManager;
    private CorrectManager mCorrectManager;

    /**
     * Copied once from the Builder and never changed afterwards. Because of this, the routing test
     * in start, stop and release always selects the same manager the constructor created.
     */
    private final int mAsrStrategy;
    private final int mOnlineAsrMode;
    private final String mOffLineModelPath;
    private final ButterflyListener mButterflyListener;
    private final int mOnlineAsrAccent;
    private final boolean isNeededTranslate;
    private final int mTranslateMode;
    private final boolean isNeededTraditionalChinese;
    private final AudioRecordListener mAudioRecordListener;
    private final PreprocessListener mPreprocessListener;
    private final ShortAsrListener mShortAsrListener;
    private final CorrectListener mCorrectListener;
    private final LongAsrListener mLongAsrListener;
    private final TranslateListener mTranslateListener;
    private final Context mContext;
    private final long mMaxRecordingTime;
    private final long mMaxBeginWaitTimeOut;
    private final long mMaxEndWaitTimeOut;
    private final int mAudioSourceType;
    private final String mAudioFilePath;
    private final GeneralSetting.PartnerType mPartnerType;
    private final DeviceInfo mDeviceInfo;
    private final ImeInputData mImeInputData;
    private final boolean isEnableAgc;
    private final String mContentForCorrect;

    /**
     * Copies the Builder's values first, then picks and builds the manager from those copied
     * fields. Both managers receive the listeners, timeouts, AGC flag, context, partner type and
     * device info. Fields that belong only to the other path are stored but not passed on.
     */
    private SogouSpeechEngine(Builder builder) {
        mAsrStrategy = builder.mAsrStrategy;
        mOnlineAsrMode = builder.mOnlineAsrMode;
        mOffLineModelPath = builder.mOffLineModelPath;
        mButterflyListener = builder.mButterflyListener;
        mOnlineAsrAccent = builder.mOnlineAsrAccent;
        isNeededTranslate = builder.isNeededTranslate;
        mTranslateMode = builder.mTranslateMode;
        isNeededTraditionalChinese = builder.isNeededTraditionalChinese;
        mAudioRecordListener = builder.mAudioRecordListener;
        mPreprocessListener = builder.mPreprocessListener;
        mShortAsrListener = builder.mShortAsrListener;
        mCorrectListener = builder.mCorrectListener;
        mLongAsrListener = builder.mLongAsrListener;
        mTranslateListener = builder.mTranslateListener;
        mContext = builder.mContext;
        mMaxRecordingTime = builder.mMaxRecordingTime;
        mMaxBeginWaitTimeOut = builder.mMaxBeginWaitTimeOut;
        mMaxEndWaitTimeOut = builder.mMaxEndWaitTimeOut;
        mAudioSourceType = builder.mAudioSourceType;
        mAudioFilePath = builder.mAudioFilePath;
        mPartnerType = builder.mPartnerType;
        mDeviceInfo = builder.mDeviceInfo;
        mImeInputData = builder.mImeInputData;
        isEnableAgc = builder.isEnableAgc;
        mContentForCorrect = builder.mContentForCorrect;

        // Both conditions must hold: online strategy with correct mode. For example, strategy 1
        // with mode 3 takes this branch, while strategy 3 (mixed) with mode 3 takes the else
        // branch.
        if (mAsrStrategy == ASR_STRATEGY_ONLINE && mOnlineAsrMode == ONLINE_ASR_MODE_CORRECT) {
            mCorrectManager = new CorrectManager(mContext,
                    mPartnerType,
                    mDeviceInfo,
                    mContentForCorrect,
                    mAudioRecordListener,
                    mPreprocessListener,
                    mCorrectListener,
                    mMaxRecordingTime,
                    mMaxBeginWaitTimeOut,
                    mMaxEndWaitTimeOut,
                    isEnableAgc);
        } else {
            // Only this manager gets the IME data, strategy, offline model path, accent, audio
            // source type and file path, and translation settings. The translate mode is converted
            // to a service code first. An unset mode (0) therefore arrives as -1.
            mAsrTranslateManager = new AsrTranslateManager(mDeviceInfo,
                    mImeInputData,
                    mAsrStrategy,
                    mOffLineModelPath,
                    mButterflyListener,
                    mOnlineAsrMode,
                    mOnlineAsrAccent,
                    mAudioRecordListener,
                    mPreprocessListener,
                    mShortAsrListener,
                    mLongAsrListener,
                    mTranslateListener,
                    mContext,
                    mMaxRecordingTime,
                    mMaxBeginWaitTimeOut,
                    mMaxEndWaitTimeOut,
                    mAudioSourceType,
                    mAudioFilePath,
                    isNeededTranslate,
                    chooseTranslateService(mTranslateMode),
                    mPartnerType,
                    isNeededTraditionalChinese,
                    isEnableAgc);
        }

        // Runs after either branch, so every engine built through the Builder triggers this call
        // once.
        ErrorHint.init(1);
    }


    /**
     * Getters return the raw configuration exactly as given to the Builder. getTranslateMode, for
     * instance, returns the mode constant, not the service code the manager received.
     */
    public int getAsrStrategy() {
        return mAsrStrategy;
    }

    public String getOffLineModelPath() {
        return mOffLineModelPath;
    }

    public ButterflyListener getButterflyListener() {
        return mButterflyListener;
    }

    public int getOnlineAsrMode() {
        return mOnlineAsrMode;
    }

    public int getOnlineAsrAccent() {
        return mOnlineAsrAccent;
    }

    public boolean isNeededTranslate() {
        return isNeededTranslate;
    }

    public int getTranslateMode() {
        return mTranslateMode;
    }

    public boolean isNeededTraditionalChinese() {
        return isNeededTraditionalChinese;
    }

    public AudioRecordListener getAudioRecordListener() {
        return mAudioRecordListener;
    }

    public PreprocessListener getPreprocessListener() {
        return mPreprocessListener;
    }

    public Context getContext() {
        return mContext;
    }

    public long getMaxRecordingTime() {
        return mMaxRecordingTime;
    }

    public long getMaxBeginWaitTimeOut() {
        return mMaxBeginWaitTimeOut;
    }

    public long getMaxEndWaitTimeOut() {
        return mMaxEndWaitTimeOut;
    }

    public int getAudioSourceType() {
        return mAudioSourceType;
    }

    public String getAudioFilePath() {
        return mAudioFilePath;
    }

    public GeneralSetting.PartnerType getPartnerType() {
        return mPartnerType;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public ShortAsrListener getShortAsrListener() {
        return mShortAsrListener;
    }

    public CorrectListener getCorrectListener() {
        return mCorrectListener;
    }

    public LongAsrListener getLongAsrListener() {
        return mLongAsrListener;
    }

    public TranslateListener getTranslateListener() {
        return mTranslateListener;
    }

    public boolean isEnableAgc() {
        return isEnableAgc;
    }

    public String getContentForCorrect() {
        return mContentForCorrect;
    }


    /**
     * Repeats the constructor's routing test, so it starts the manager that was actually created.
     * The null checks cover the manager that branch did not build.
     */
    public void start() {
        if (mAsrStrategy == ASR_STRATEGY_ONLINE && mOnlineAsrMode == ONLINE_ASR_MODE_CORRECT) {
            if (mCorrectManager != null) {
                mCorrectManager.start();
            }
        } else if (mAsrTranslateManager != null) {
            mAsrTranslateManager.start();
        }
    }

    /**
     * Routes to the same manager as start, using the identical strategy and mode test.
     */
    public void stop() {
        if (mAsrStrategy == ASR_STRATEGY_ONLINE && mOnlineAsrMode == ONLINE_ASR_MODE_CORRECT) {
            if (mCorrectManager != null) {
                mCorrectManager.stop();
            }
        } else if (mAsrTranslateManager != null) {
            mAsrTranslateManager.stop();
        }
    }

    /**
     * Routes to the same manager as start and stop, using the identical strategy and mode test.
     */
    public void release() {
        if (mAsrStrategy == ASR_STRATEGY_ONLINE && mOnlineAsrMode == ONLINE_ASR_MODE_CORRECT) {
            if (mCorrectManager != null) {
                mCorrectManager.release();
            }
        } else if (mAsrTranslateManager != null) {
            mAsrTranslateManager.release();
        }
    }

    /**
     * Acts only under the online strategy and only through AsrTranslateManager. In online correct
     * mode that field is null, so cancel does nothing there. Under offline or mixed strategy it
     * also does nothing.
     */
    public void cancel() {
        if (mAsrStrategy == ASR_STRATEGY_ONLINE) {
            if (mAsrTranslateManager != null) {
                mAsrTranslateManager.cancel();
            }
        }
    }

    /**
     * Forwards only for offline or mixed strategy, the two strategies under which the constructor
     * also receives an offline model path and listener for AsrTranslateManager. Online strategy
     * leaves the manager untouched.
     */
    public void destroyButterflyModel() {
        if (mAsrStrategy == ASR_STRATEGY_OFFLINE || mAsrStrategy == ASR_STRATEGY_MIXED) {
            if (mAsrTranslateManager != null) {
                mAsrTranslateManager.destroyButterflyModel();
            }
        }
    }

    // Maps a translate mode to the translate service type code
    private int chooseTranslateService(int mode) {
        // Two modes map to each Chinese-to-foreign code: 1 or 4 give 1 (English), 2 or 5 give 3
        // (Japanese), 3 or 6 give 4 (Korean). Mode 7 gives 2, 8 gives 5 and 9 gives 6. Any other
        // value, including the unset default 0, gives -1.
        switch (mode) {
            case ONLINE_TRANSLATE_MODE_CH_TO_EN_SIMULTANEOUS:
            case ONLINE_TRANSLATE_MODE_CH_TO_EN_NO_SIMULTANEOUS:
                return 1;
            case ONLINE_TRANSLATE_MODE_CH_TO_JAN_NO_SIMULTANEOUS:
            case ONLINE_TRANSLATE_MODE_CH_TO_JAN_SIMULTANEOUS:
                return 3;
            case ONLINE_TRANSLATE_MODE_CH_TO_KOR_NO_SIMULTANEOUS:
            case ONLINE_TRANSLATE_MODE_CH_TO_KOR_SIMULTANEOUS:
                return 4;
            case ONLINE_TRANSLATE_MODE_EN_TO_CH_NO_SIMULTANEOUS:
                return 2;
            case ONLINE_TRANSLATE_MODE_JAN_TO_CH_SIMULTANEOUS:
                return 5;
            case ONLINE_TRANSLATE_MODE_KOR_TO_CH_SIMULTANEOUS:
                return 6;
            default:
                return -1;
        }
    }


    /**
     * Collects settings through chained setters, each returning this. Anything not set keeps the
     * Java default: 0 for ints and longs, false for booleans, null for references. An unset online
     * mode (0) matches no mode constant, so it never selects CorrectManager. Nothing is validated
     * here or in build().
     */
    public static class Builder {
        private int mAsrStrategy;
        private int mOnlineAsrMode;
        private String mOffLineModelPath;
        private ButterflyListener mButterflyListener;
        private int mOnlineAsrAccent;
        private boolean isNeededTranslate;
        private int mTranslateMode;
        private boolean isNeededTraditionalChinese;
        private AudioRecordListener mAudioRecordListener;
        private PreprocessListener mPreprocessListener;
        private ShortAsrListener mShortAsrListener;
        private CorrectListener mCorrectListener;
        private LongAsrListener mLongAsrListener;
        private TranslateListener mTranslateListener;
        private Context mContext;
        private long mMaxRecordingTime;
        private long mMaxBeginWaitTimeOut;
        private long mMaxEndWaitTimeOut;
        private int mAudioSourceType;
        private String mAudioFilePath;
        private GeneralSetting.PartnerType mPartnerType;
        private DeviceInfo mDeviceInfo;
        private ImeInputData mImeInputData;
        private boolean isEnableAgc;
        private String mContentForCorrect;


        /**
         * Context, strategy and audio source are the only values required up front. Everything
         * else is optional and defaults as described for the class.
         */
        public Builder(Context context, int asrStrategy, int audioSourceType) {
            mContext = context;
            mAsrStrategy = asrStrategy;
            mAudioSourceType = audioSourceType;
        }

        public Builder onlineAsrMode(int mode) {
            mOnlineAsrMode = mode;
            return this;
        }

        public Builder offLineModelPath(String path) {
            mOffLineModelPath = path;
            return this;
        }

        public Builder butterflyListener(ButterflyListener listener) {
            mButterflyListener = listener;
            return this;
        }

        public Builder onlineAsrAccent(int accent) {
            mOnlineAsrAccent = accent;
            return this;
        }

        public Builder isNeededTranslate(boolean neededTranslate) {
            isNeededTranslate = neededTranslate;
            return this;
        }

        public Builder translateMode(int translateMode) {
            mTranslateMode = translateMode;
            return this;
        }

        public Builder isNeededTraditionalChinese(boolean neededTraditionalChinese) {
            isNeededTraditionalChinese = neededTraditionalChinese;
            return this;
        }

        public Builder audioRecordListener(AudioRecordListener listener) {
            mAudioRecordListener = listener;
            return this;
        }

        public Builder preprocessListener(PreprocessListener listener) {
            mPreprocessListener = listener;
            return this;
        }

        public Builder shortAsrListener(ShortAsrListener listener) {
            mShortAsrListener = listener;
            return this;
        }

        public Builder correctListener(CorrectListener listener) {
            mCorrectListener = listener;
            return this;
        }

        public Builder longAsrListener(LongAsrListener listener) {
            mLongAsrListener = listener;
            return this;
        }

        public Builder translateListener(TranslateListener listener) {
            mTranslateListener = listener;
            return this;
        }

        public Builder maxRecordingTime(long time) {
            mMaxRecordingTime = time;
            return this;
        }

        public Builder maxBeginWaitTimeOut(long time) {
            mMaxBeginWaitTimeOut = time;
            return this;
        }

        public Builder maxEndWaitTimeOut(long time) {
            mMaxEndWaitTimeOut = time;
            return this;
        }

        public Builder audioFilePath(String path) {
            mAudioFilePath = path;
            return this;
        }

        public Builder partnerType(GeneralSetting.PartnerType partnerType) {
            mPartnerType = partnerType;
            return this;
        }

        public Builder deviceInfo(DeviceInfo deviceInfo) {
            mDeviceInfo = deviceInfo;
            return this;
        }

        public Builder imeInputData(ImeInputData inputData) {
            mImeInputData = inputData;
            return this;
        }

        public Builder isEnableAgc(boolean enableAgc) {
            isEnableAgc = enableAgc;
            return this;
        }

        public Builder contentForCorrect(String contentForCorrect) {
            mContentForCorrect = contentForCorrect;
            return this;
        }

        /**
         * Each call creates a new engine and therefore a new manager from the Builder's current
         * values. A Builder reused after further setter calls yields engines with different
         * settings.
         */
        public SogouSpeechEngine build() {
            return new SogouSpeechEngine(this);
        }
    }
}
