/*
 * One send attempt for a packet, returning a Result that bundles success, a code, flags, any
 * exception and the response text. Through RetryingRequestSender, getRetryCount also sets the
 * dispatcher's chunk size.
 */
package com.evrovan.speech.longasr.request;

public interface RetryPolicy {

    public Result execute(RequestPacket request);

    public int getRetryCount();

    public final class Result {

        public final boolean success;

        public final int code;

        public final int flags;

        public final Exception error;

        public final String response;

        public Result(boolean success, int code, int flags, Exception error, String response) {
            this.success = success;
            this.code = code;
            this.flags = flags;
            this.error = error;
            this.response = response;
        }
    }
}
