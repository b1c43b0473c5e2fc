/*
 * Sends a packet by calling the RetryPolicy up to two times. The first success passes its response
 * to onResult and returns; if both attempts fail, onError is called once with the packet.
 */
package com.evrovan.speech.longasr.request;

public final class RetryingRequestSender implements RequestSender {

    private final RetryPolicy mPolicy;
    private final int mMaxAttempts;

    public RetryingRequestSender(RetryPolicy policy) {
        mPolicy = policy;
        mMaxAttempts = 2;
    }

    @Override
    public void send(RequestPacket request, ResponseListener listener) {
        int attempts = 0;
        // attempts becomes 1 after the first failure and 2 after the second, which ends the loop
        // at mMaxAttempts.
        do {
            final RetryPolicy.Result rt = mPolicy.execute(request);
            final boolean success = rt.success;
            final int code = rt.code;
            final int flags = rt.flags;
            final Exception error = rt.error;
            final String rsp = rt.response;
            if (success) {
                listener.onResult(request, rsp);
                return;
            }
        } while (++attempts < mMaxAttempts);

        listener.onError(request);
    }

    @Override
    public int getRetryCount() {
        return mPolicy.getRetryCount();
    }

    @Override
    public int getTimeout() {
        return 30;
    }
}
