package com.evrovan.speech.translate;

import com.evrovan.speech.translate.TranslationService.Request2;

/**
 * 处理更加精细的请求流程，如重试、多次请求等
 */
public interface TranslationStrategy {

    /**
     *
     * @param tr translation request
     * @param callback callback
     * @param isManual from manual translation
     */
    void execute(Request2 tr, TranslationCallback callback, boolean isManual);
}
