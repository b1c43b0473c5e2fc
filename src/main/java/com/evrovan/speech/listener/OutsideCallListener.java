/*
 * Callbacks a recognizer reports through: speech start and end, level, audio, partial and final
 * results, errors and client events. CoreControl keeps one and calls onError when startListening
 * fails.
 */
package com.evrovan.speech.listener;

import android.os.Bundle;

import java.util.List;

public interface OutsideCallListener {
    
    void onReadyForSpeech(Bundle params);

    void onBeginningOfSpeech();

    void onRmsChanged(float rmsdB);

    void onBufferReceived(short[] buffer);

    void onEndOfSpeech();

    void onError(int error);

    void onResults4OldVersion(Bundle results);

    void onResults(List<List<String>> results);
    
    void onPartResults4OldVersion(Bundle partialResults);
    void onPartResults(List<List<String>> partialResults);

    void onClientUpdate(int s, int status);

    void onAGCEnabled(boolean enable);

    void onQuitQuietly(int lastsN);

    void onClientChoose(int status, int index);

    void onClientClick(int status);
}
