/*
 * Runs a translation request through a protocol on the caller's thread, repeating it until one
 * attempt succeeds or mMaxRetryCount attempts have failed. The listener gets exactly one callback
 * per call.
 */
package com.evrovan.speech.http;

import com.evrovan.speech.listener.TranslateRequestListener;

/**
 * 具体的翻译执行者
 */

public class TranslateRequestExecutor implements ITranslateRequestExecutor {

    private final ITranslateRequestProtocol mProtocol; // 某种翻译协议的实现类
    /**
     * Counts every attempt, the first one included: with 3 the protocol is called at most three
     * times, and with 0 or 1 only once.
     */
    private final int mMaxRetryCount; // 最大尝试次数

    public TranslateRequestExecutor(ITranslateRequestProtocol protocol,
                                    int maxRetryCount) {
        mProtocol = protocol;
        mMaxRetryCount = maxRetryCount;
    }

    @Override
    public void translate(ITranslateRequestProtocol.TranslationRequest request,
                          TranslateRequestListener requestListener, int requestId, boolean isOnline) {
        int retryCount = 0;
        ITranslateRequestProtocol.TranslationResponse response;
        // Attempts follow each other with no pause; on giving up, the codes and exception reported
        // are those of the last attempt.
        while (true) {
            response = mProtocol.translate(request, requestId); // 调用translate接口
            boolean success = response.success;
            int returnCode = response.responseCode;
            int ecode = response.errorCode;
            Exception exception = response.exception;
            String responseBody = response.responseBody;
            if (success) { //本次http请求成功，回调成功结果
                requestListener.onTranslateSuccess(request, returnCode, responseBody, isOnline);
                break;
            }
            ++retryCount;
            if (retryCount >= mMaxRetryCount) { //超过最大尝试次数则返回错误结果
                requestListener.onTranslateFailure(request, returnCode, ecode,
                        exception, isOnline);
                break;
            }
        }
    }
}
