package com.evrovan.speech.longasr.request;

/**
 * Packets are sent from a pool, so both callbacks may run concurrently on different threads.
 */
public interface ResponseListener {

    /**
     * callback in the packet's sending thread.
     */
    public boolean onResult(RequestPacket request, String json);

    /**
     * callback in the packet's sending thread.
     */
    public void onError(RequestPacket request);
}
