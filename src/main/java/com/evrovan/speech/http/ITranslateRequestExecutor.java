package com.evrovan.speech.http;

import com.evrovan.speech.listener.TranslateRequestListener;

/**
 * Runs a translation request with retries and reports the outcome to the listener.
 */
public interface ITranslateRequestExecutor {

    void translate(ITranslateRequestProtocol.TranslationRequest request,
                   TranslateRequestListener requestListener, int requestId, boolean isOnline);
}
