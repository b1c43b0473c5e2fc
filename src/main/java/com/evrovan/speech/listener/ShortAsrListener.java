package com.evrovan.speech.listener;

import com.evrovan.speech.entity.ShortAsrResponse;

/**
 * Results of short recognition: status 1 is a partial result, 2 the final one.
 */
public interface ShortAsrListener {

    void onShortAsrResult(ShortAsrResponse shortAsrResponse);

    void onShortAsrError(int errorCode, String errorMsg, String errorHint);
}
