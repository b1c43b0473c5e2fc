/*
 * Runs a translation through a TranslationService and reports to the callback once per execute
 * call: onSuccess on the first successful response, or onFailure with the last response's codes
 * after maxAttempts failures.
 */
package com.evrovan.speech.translate;

import com.evrovan.speech.translate.TranslationService.Request2;

/**
 * Retries the translation up to maxAttempts times when it fails.
 */
public final class RetryStrategy implements TranslationStrategy {

    private final TranslationService service;
    private final int maxAttempts;

    public RetryStrategy(TranslationService service) {
        this.service = service;
        // With maxAttempts fixed at 1, execute makes a single translate call, since the first
        // failure brings attempts to 1 and meets the limit.
        maxAttempts = 1;
    }

    @Override
    public final void execute(Request2 tr, TranslationCallback callback, boolean isManual) {
        int attempts = 0;

        while (true) {
            TranslationService.Response response = service.translate(tr);
            boolean success = response.success;
            int responseCode = response.responseCode;
            int resultCode = response.resultCode;
            Exception exception = response.error;
            String result = response.result;
            if (success) {
                callback.onSuccess(tr, result, isManual);
                break;
            }
            attempts++;
            if (attempts >= maxAttempts) {
                callback.onFailure(responseCode, resultCode);
                break;
            }
        }
    }
}
