/*
 * Callbacks through which the offline recognizer reports readiness, results, errors and the end of
 * speech or a batch.
 */
package com.evrovan.speech.listener;

/**
 * Events of the offline (butterfly) recognizer.
 */
public interface ButterflyListener {

    void onButterflyInitFinished();

    void onButterflyResult(String result, boolean isLast);

    void onButterflyError(int errorCode, String errorMsg, String errorHint);

    void onButterflySpeechEnd(int speechTime);

    void onButterflyBatchEnd();
}
