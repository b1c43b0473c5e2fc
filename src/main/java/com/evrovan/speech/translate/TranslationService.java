package com.evrovan.speech.translate;

/**
 * Gives translation service
 */
public interface TranslationService {
    /**
     * Translation request, usually wraps text content.
     */
    final class Request2 {
        public final String content;
        public int domain = 0;
        public long timestamp = 0;
        public int type = 0;

        public Request2(String content) {
            this.content = content;
        }

        public Request2(String text, int domain, long timestamp, int type) {
            this.content = text;
            this.domain = domain;
            this.timestamp = timestamp;
            this.type = type;
        }

        @Override
        public String toString() {
            return "TranslationRequest{" +
                    "content='" + content + '\'' +
                    '}';
        }
    }

    /**
     * Translation response
     */
    final class Response {
        public final boolean success;
        public final int responseCode;
        public final int resultCode;
        public final Exception error;
        public final String result;

        /**
         * Creates instance with result and given params
         *
         * @param success      whether the request succeed
         * @param responseCode response code from requested server, -1 if unknown
         * @param resultCode   result code, -1 if no other error occurs
         * @param exception    Exception occurred while performing request, it maybe null
         * @param result       translation result.
         */
        public Response(boolean success, int responseCode, int resultCode, Exception exception, String result) {
            this.success = success;
            this.responseCode = responseCode;
            this.resultCode = resultCode;
            this.error = exception;
            this.result = result;
        }
    }

    Response translate(Request2 request);
}
