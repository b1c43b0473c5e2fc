package com.evrovan.speech.listener;

/**
 * Results of recognition followed by translation: the translated text, the recognised text, the
 * sentence token, its index and the source.
 */
public interface TranslateListener {

    void onTranslatePartialResult(String result, String content, long token, int index, int from);

    void onTranslateResult(String result, String content, long token, int index, int from,
                           boolean isSessionEnd);

    void onTranslateError(int errorCode, String errorMsg, String errorHint);
}
