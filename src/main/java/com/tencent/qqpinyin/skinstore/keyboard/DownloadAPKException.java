/*
 * Reports a download failure either by a status code and message or by an ErrorType; since type
 * defaults to SERVER, the status-code constructor always yields SERVER, while the type constructor
 * leaves statusCode 0 and responseMessage null.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

public class DownloadAPKException extends Exception{
    
    private static final long serialVersionUID = 1577796177743153587L;
    public int statusCode;
    public String responseMessage;
    public ErrorType type = ErrorType.SERVER;
    
    public enum ErrorType{
        TIMEOUT, SERVER, JSON, IO, FILE_NOT_FOUND,CANCEL,MANUAL
    }
    
    public DownloadAPKException(int statusCode, String message){
        super(message);
        this.statusCode=statusCode;
        this.responseMessage=message;
    }
    
    
    
    public DownloadAPKException(ErrorType type,String message){
        super(message);
        this.type=type;
    }



    @Override
    public String toString() {
        return "DownloadAPKException [statusCode=" + statusCode
                + ", responseMessage=" + responseMessage + ", type=" + type
                + "]";
    }
}
