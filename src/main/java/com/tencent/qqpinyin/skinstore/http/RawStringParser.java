/*
 * Hands the response text to the callback unchanged, with no envelope or status check; null or
 * empty text passes through as is.
 */
package com.tencent.qqpinyin.skinstore.http;

public class RawStringParser extends AbstractResponseHandler{

    protected String deleteQuietly(String rawString) throws AppException {
        return rawString;
    }

    @Override
    protected Object parseString(String rawString) throws AppException {
        return deleteQuietly(rawString);
    }
}
