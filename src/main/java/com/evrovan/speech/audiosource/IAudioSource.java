package com.evrovan.speech.audiosource;

/**
 * A source of 16 kHz mono 16-bit audio that reports to its listeners.
 */
public interface IAudioSource {

    void addAudioSourceListener(IAudioSourceListener listener);

    void removeAudioSourceListener(IAudioSourceListener listener);

    /**
     * firstStart opens the source; otherwise a paused source resumes.
     */
    void start(boolean firstStart);

    void pause();

    void stop();
}
