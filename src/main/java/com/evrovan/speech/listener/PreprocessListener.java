package com.evrovan.speech.listener;

/**
 * Events of the audio preprocessing: voice detection, automatic gain control and encoding.
 */
public interface PreprocessListener {

    void onVadFirstDetected();

    void onAgcEnabled(boolean enable);

    void onAgcError(int errorCode, String errorMsg, String errorHint);

    void onVadError(int errorCode, String errorMsg, String errorHint);

    void onSpeexError(int errorCode, String errorMsg, String errorHint);
}
