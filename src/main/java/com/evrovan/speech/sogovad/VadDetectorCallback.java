package com.evrovan.speech.sogovad;

/**
 * Results of an IVadDetector: status messages (VadTip codes) and each processed frame, with whether
 * it holds speech.
 */
public interface VadDetectorCallback {

    void onCallback(int code, String msg, Object context);

    void onVadProcessed(boolean isValid, short[] out, int outLength, long totalShortCnt, long start,
                        Object context);
}
