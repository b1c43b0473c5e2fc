package com.evrovan.speech.http;

import com.evrovan.speech.entity.VoiceSentence;

/**
 * How one voice part is sent to a recognition server and how big the parts are.
 */
public interface IAsrRequestProtocol {

    AsrResponse getResponse(VoiceSentence sentence);

    int voicePartSizeInBytes();

    int maxPartCount(long voiceLengthInMillis);

    /**
     * Outcome of one request: errorCode -1 on success, else the client error code.
     */
    class AsrResponse {
        public final boolean succeed;
        public final int responseCode;
        public final int errorCode;
        public final Exception exception;
        public final String responseBody;

        public AsrResponse(boolean succeed, int responseCode, int errorCode, Exception exception,
                           String responseBody) {
            this.succeed = succeed;
            this.responseCode = responseCode;
            this.errorCode = errorCode;
            this.exception = exception;
            this.responseBody = responseBody;
        }
    }
}
