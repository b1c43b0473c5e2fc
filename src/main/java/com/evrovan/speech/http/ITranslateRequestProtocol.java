package com.evrovan.speech.http;

/**
 * How one text is sent to a translation server.
 */
public interface ITranslateRequestProtocol {

    TranslationResponse translate(TranslationRequest request, int requestId);

    /**
     * A text to translate: type 0 a partial, 1 a final sentence; token and sqlNo place it in the
     * session.
     */
    class TranslationRequest {
        public final String content;
        public final int type;
        public final long token;
        public final int sqlNo;
        public final boolean isSimpleChinese;

        public TranslationRequest(String content, int type, long token, int sqlNo,
                                  boolean isSimpleChinese) {
            this.content = content;
            this.type = type;
            this.token = token;
            this.sqlNo = sqlNo;
            this.isSimpleChinese = isSimpleChinese;
        }

        /**
         * A final sentence of a short session, identified by the time stamp it was sent at.
         */
        public TranslationRequest(String content, String id, boolean isSimpleChinese) {
            this(content, 1, parseId(id), 0, isSimpleChinese);
        }

        private static long parseId(String id) {
            try {
                return Long.parseLong(id);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
    }

    class TranslationResponse {
        public final boolean success;
        public final int responseCode;
        public final int errorCode;
        public final Exception exception;
        public final String responseBody;

        public TranslationResponse(boolean success, int responseCode, int errorCode,
                                   Exception exception, String responseBody) {
            this.success = success;
            this.responseCode = responseCode;
            this.errorCode = errorCode;
            this.exception = exception;
            this.responseBody = responseBody;
        }
    }
}
