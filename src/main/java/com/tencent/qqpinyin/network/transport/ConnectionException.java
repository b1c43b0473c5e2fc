/*
 * A checked exception that carries an integer error code and a readable message, fixed once in the
 * constructor from getMsgFormCode. The constructor is package-private, so only classes in this
 * package create it. HttpTransport passes either an HTTP status or one of its own small codes (2,
 * 3, 4). The small codes are not in the lookup, so they read "unknown error".
 */
package com.tencent.qqpinyin.network.transport;

public class ConnectionException extends Exception {
    static final String TAG = "ConnectionException";
    private static final long serialVersionUID = 1;
    private int mErrorCode;
    private String mErrorMsg = "";

    ConnectionException(int code) {
        this.mErrorCode = code;
        // The message is computed once here and never recomputed, because mErrorCode has no
        // setter.
        this.mErrorMsg = getMsgFormCode(this.mErrorCode);
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getErrorMsg() {
        return this.mErrorMsg;
    }

    /**
     * Only the listed HTTP statuses get text; any other code, such as 202, 410 or 4, falls to the
     * default and returns "unknown error". For example, 404 maps to "HTTP Status-Code 404: Not
     * Found." A few entries (200, 301, 406, 407, 411) end with a trailing space.
     */
    String getMsgFormCode(int code) {
        switch (code) {
            case 200:
                return "HTTP Status-Code 200: OK. ";
            case 201:
                return "HTTP Status-Code 201: Created.";
            case 203:
                return "HTTP Status-Code 203: Non-Authoritative Information.";
            case 204:
                return "HTTP Status-Code 204: No Content.";
            case 301:
                return "HTTP Status-Code 301: Moved Permanently. ";
            case 302:
                return "HTTP Status-Code 302: Temporary Redirect.";
            case 400:
                return "HTTP Status-Code 400: Bad Request.";
            case 401:
                return "HTTP Status-Code 401: Unauthorized.";
            case 403:
                return "HTTP Status-Code 403: Forbidden.";
            case 404:
                return "HTTP Status-Code 404: Not Found.";
            case 405:
                return "HTTP Status-Code 405: Method Not Allowed.";
            case 406:
                return "HTTP Status-Code 406: Not Acceptable. ";
            case 407:
                return "HTTP Status-Code 407: Proxy Authentication Required. ";
            case 408:
                return "HTTP Status-Code 408: Request Time-Out.";
            case 409:
                return "HTTP Status-Code 409: Conflict.";
            case 411:
                return "HTTP Status-Code 411: Length Required. ";
            case 413:
                return "HTTP Status-Code 413: Request Entity Too Large.";
            case 414:
                return "HTTP Status-Code 414: Request-URI Too Large.";
            case 500:
                return "HTTP Status-Code 500: Internal Server Error.";
            case 502:
                return "HTTP Status-Code 502: Bad Gateway.";
            case 503:
                return "HTTP Status-Code 503: Service Unavailable.";
            case 504:
                return "HTTP Status-Code 504: Gateway Timeout.";
            default:
                return "unknown error";
        }
    }
}
