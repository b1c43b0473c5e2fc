package com.evrovan.speech.listener;

import com.evrovan.speech.longasr.request.LongAsrResponse;

import java.util.List;

/**
 * Results of long (dictation) recognition. Positions are absolute sample indexes of the session.
 */
public interface LongAsrListener {

    void onLongAsrPartialResult(String asrText, long token, long audioIdStart, int partNo);

    void onLongAsrResult(String text, long token, long audioIdStart, long audioIdEnd,
                         List<LongAsrResponse> cacheResults, boolean isSessionEnd);

    void onLongAsrError(int errorCode, String errorMsg, String errorHint);

    void onLongAsrSilent();

    void onLongAsrEndWithoutResult();
}
