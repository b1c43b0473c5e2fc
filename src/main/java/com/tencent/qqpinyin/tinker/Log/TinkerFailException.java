/*
 * Checked exception for Tinker patch failures, with a message and an optional cause.
 */
package com.tencent.qqpinyin.tinker.Log;

public class TinkerFailException extends Exception {

    public TinkerFailException(String message, Throwable cause) {
	super(message, cause);
    }

    public TinkerFailException(String message) {
	super(message);
    }

}
