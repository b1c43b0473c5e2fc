/*
 * Receives a translation's outcome: the text on success, or the response and result codes on
 * failure.
 */
package com.evrovan.speech.translate;

import com.evrovan.speech.translate.TranslationService.Request2;

public interface TranslationCallback {
    void onSuccess(Request2 tr, String result, boolean isManual);

    void onFailure(int responseCode, int resultCode);
}
