package com.tencent.qqpinyin.voice;

import android.os.Bundle;
import android.os.Handler;

/**
 * A recognizer that SpeechEngineManager can switch between: the online core (CoreVoiceClient), the
 * offline service (OfflineVoiceClient) and the offline plugin (OfflineVoicePluginClient). Results
 * go to the connected Handler as messages.
 */
public interface SpeechEngine {

    void connect(Handler handler);

    void disconnect();

    void loadModel();

    void setParams(Bundle params);

    void startRecognition();

    void stop();

    void cancel();
}
