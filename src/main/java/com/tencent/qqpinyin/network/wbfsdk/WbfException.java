/*
 * A checked exception for this SDK: an error category from the ERRORTYPE constants (1 to 9) plus
 * an optional error code, service id, command id and string payload.
 */
package com.tencent.qqpinyin.network.wbfsdk;

public class WbfException extends Exception {
    public static final int ERRORTYPE_CLIENT = 8;
    public static final int ERRORTYPE_DECRYPT = 7;
    public static final int ERRORTYPE_NETWORK = 1;
    public static final int ERRORTYPE_OTHER = 6;
    public static final int ERRORTYPE_PACKET_PARSE = 2;
    public static final int ERRORTYPE_SERVER = 5;
    public static final int ERRORTYPE_SERVER_ILLEGAL = 9;
    public static final int ERRORTYPE_USER_CANCEL = 4;
    public static final int ERRORTYPE_WBF_BUSY = 3;
    private static final long serialVersionUID = 1;
    public int cmdID = 0;
    public String data = null;
    public int errorCode = 0;
    public int errorType = 0;
    public int serviceID = 0;

    /**
     * Each constructor sets only the fields it takes; the others stay 0 or null. A type of 0
     * matches none of the ERRORTYPE constants.
     */
    public WbfException(int type, int errCode, int seID, int cmd, String payload) {
        this.errorType = type;
        this.serviceID = seID;
        this.cmdID = cmd;
        this.errorCode = errCode;
        this.data = payload;
    }

    public WbfException(int type, int errCode) {
        this.errorType = type;
        this.errorCode = errCode;
    }

    public WbfException(int type) {
        this.errorType = type;
    }

    public WbfException(int type, String payload) {
        this.errorType = type;
        this.data = payload;
    }
}
