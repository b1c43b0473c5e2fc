/*
 * Gets the outcome of one translation request, paired with the request it answers; both the
 * success and the failure callback also carry lastFragmentEnd.
 */
package com.evrovan.speech.listener;

import com.evrovan.speech.http.ITranslateRequestProtocol;

/**
 * Outcome of one translation request.
 */
public interface TranslateRequestListener {

    void onTranslateSuccess(ITranslateRequestProtocol.TranslationRequest request, int responseCode,
                            String result, boolean lastFragmentEnd);

    void onTranslateFailure(ITranslateRequestProtocol.TranslationRequest request, int responseCode,
                            int errorCode, Exception e, boolean lastFragmentEnd);
}
