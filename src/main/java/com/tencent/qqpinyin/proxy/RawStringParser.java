/*
 * Supplies a response handler whose parseString returns the raw response text unchanged, for
 * callers that want the unparsed body.
 */
package com.tencent.qqpinyin.proxy;

import com.tencent.qqpinyin.skinstore.http.AbstractResponseHandler;
import com.tencent.qqpinyin.skinstore.http.AppException;

public class RawStringParser extends AbstractResponseHandler {

    @Override
    protected Object parseString(String responsePack) throws AppException {
        return responsePack;
    }
}
