package com.evrovan.speech.translate;

public interface TranslationCallback {
    void onSuccess(Request2 tr, String result, boolean isManual);

    void onFailure(int responseCode, int resultCode);
}
