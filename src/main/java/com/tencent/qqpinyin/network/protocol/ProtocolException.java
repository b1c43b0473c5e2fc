/*
 * A checked exception that carries a numeric error code, read back through getErrorCode. No
 * message or cause is set.
 */
package com.tencent.qqpinyin.network.protocol;

public class ProtocolException extends Exception {
    int mErrorCode = 0 ;
    
    public ProtocolException( int errorCode ){
        super() ;
        
        mErrorCode = errorCode ;
    }
    
    public int getErrorCode(){
        return mErrorCode ;
    }

}
