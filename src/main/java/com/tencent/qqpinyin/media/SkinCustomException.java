/*
 * Checked exception for skin errors; its four constructors pass message and cause straight to
 * Exception's matching constructors.
 */
package com.tencent.qqpinyin.media;

public class SkinCustomException extends Exception {

    public SkinCustomException() {
    }

    public SkinCustomException(String message, Throwable cause) {
        super(message, cause);
    }

    public SkinCustomException(String detailMessage) {
        super(detailMessage);
    }

    public SkinCustomException(Throwable cause) {
        super(cause);
    }
}
