/*
 * Callback through which dispatchers report failures as SpeechError values.
 */
package com.evrovan.speech.butterfly;

interface ErrorListener {
    void onError(SpeechError error);
}
