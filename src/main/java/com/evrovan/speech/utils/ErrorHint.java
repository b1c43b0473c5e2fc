/*
 * getHint finds the code's range by integer division by 1000, then refines a few ranges with
 * single codes or sub-ranges. sLanguage picks which of the two texts each branch returns.
 */
package com.evrovan.speech.utils;

/**
 * User-facing hints for the engine's error codes: 1000s network, 2000s recorder, 3000s
 * preprocessing (AGC, VAD, Speex), 4000s offline engine, 5000s correction, 8000s server replies,
 * 9000s reply parsing. init picks the language: 1 Chinese, anything else English.
 */
public final class ErrorHint {
    public static final int LANGUAGE_CHINESE = 1;

    /**
     * Chinese is the default until init is called. volatile makes a change from init visible to
     * other threads.
     */
    private static volatile int sLanguage = LANGUAGE_CHINESE;

    private ErrorHint() {
    }

    public static void init(int language) {
        sLanguage = language;
    }

    public static String getHint(int errorCode) {
        boolean zh = sLanguage == LANGUAGE_CHINESE;
        // For example, 3250 / 1000 is 3, and 3250 falls in 3200 to 3299, so it gets the no-voice
        // hint. A negative code such as -1500 gives -1 and falls to default.
        switch (errorCode / 1000) {
            case 1:
                return zh ? "网络连接异常，请检查后重试" : "Network error, please check and retry";
            case 2:
                if (errorCode == 2000) {
                    return zh ? "录音被禁止或被其他程序占用" : "Recording is forbidden or in use by another app";
                }
                return zh ? "录音不可用，请稍后再试" : "Recording is unavailable, please retry later";
            case 3:
                if (errorCode >= 3200 && errorCode < 3300) {
                    return zh ? "未检测到有效声音" : "No valid voice detected";
                }
                return zh ? "语音引擎异常，请稍后再试" : "Speech engine error, please retry later";
            case 4:
                return zh ? "离线语音引擎异常，请稍后再试" : "Offline speech engine error, please retry later";
            case 5:
                return zh ? "修改失败，请重试" : "Correction failed, please retry";
            case 8:
                // Only these two server codes mean no match; every other 8000s code reads as
                // server busy.
                if (errorCode == 8000 || errorCode == 8001) {
                    return zh ? "无匹配结果" : "No result";
                }
                return zh ? "服务器繁忙，请稍后再试" : "Server busy, please retry later";
            case 9:
                return zh ? "服务器未识别，请稍后再试" : "Server could not recognise, please retry later";
            // This covers codes below 1000, the 6000s and 7000s, and 10000 and above.
            default:
                return zh ? "未知错误" : "Unknown error";
        }
    }
}
