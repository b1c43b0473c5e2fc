/*
 * Sends one packet to a ResponseListener; exposes timeout and retry count.
 */
package com.evrovan.speech.longasr.request;

public interface RequestSender {

    public int getTimeout();

    public int getRetryCount();

    public void send(RequestPacket request, ResponseListener listener);
}
