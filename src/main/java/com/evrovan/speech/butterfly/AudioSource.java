/*
 * Receives audio pushed by an AudioDispatcher; setSource stores the dispatcher and registers this
 * object as its consumer, so dispatched buffers arrive in pushData.
 */
package com.evrovan.speech.butterfly;

abstract class AudioSource {

    protected AudioDispatcher source;

    protected final void setSource(AudioDispatcher disptcher) {
        source = disptcher;
        if (disptcher != null) {
            disptcher.setConsumer(this);
        }
    }

    protected abstract void pushData(short shorts[], int size, boolean line);

}
