package com.evrovan.speech.listener;

import com.evrovan.speech.entity.CorrectResponse;

/**
 * Results of a voice correction session.
 */
public interface CorrectListener {

    void onCorrectResult(CorrectResponse correctResponse);

    void onCorrectError(int errorCode, String errorMsg, String errorHint);
}
