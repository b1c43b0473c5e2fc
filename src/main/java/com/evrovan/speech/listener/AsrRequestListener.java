package com.evrovan.speech.listener;

import com.evrovan.speech.entity.VoiceSentence;

/**
 * Outcome of the request for one voice part. onReportError and onAsrSuccess return true to end
 * the part; false lets the executor send it again.
 */
public interface AsrRequestListener {

    boolean onReportError(VoiceSentence sentence, int errorCode, int reconnectTimes,
                          int reconnectCurTimes, Exception e);

    boolean onAsrSuccess(VoiceSentence sentence, int responseCode, String response);

    void onAsrFailure(VoiceSentence sentence, int responseCode, int errorCode, Exception e);
}
