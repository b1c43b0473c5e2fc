package com.evrovan.speech.http;

import com.evrovan.speech.entity.VoiceSentence;
import com.evrovan.speech.listener.AsrRequestListener;

/**
 * Sends voice parts with retries and reports each outcome to the listener.
 */
public interface IAsrRequestExecutor {

    void asr(VoiceSentence voiceSentence, AsrRequestListener listener);

    int voicePartSizeInBytes();

    int maxPartCount(long voiceLengthInMillis);

    void resetSeqNo();
}
