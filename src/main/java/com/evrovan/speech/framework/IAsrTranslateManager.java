package com.evrovan.speech.framework;

/**
 * Life cycle of a recognition (and translation) session.
 */
public interface IAsrTranslateManager {

    void start();

    void pause();

    void stop();

    void release();
}
