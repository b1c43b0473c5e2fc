/*
 * Response handler that returns the body text unchanged, so postForm and uploadFiles can cast
 * their parse result to String.
 */
package com.tencent.qqpinyin.home.http;

import com.tencent.qqpinyin.skinstore.http.AbstractResponseHandler;
import com.tencent.qqpinyin.skinstore.http.AppException;

public class HomeHttpStringResult extends AbstractResponseHandler {

    @Override
    protected Object parseString(String string) throws AppException {
        return string;
    }
}
