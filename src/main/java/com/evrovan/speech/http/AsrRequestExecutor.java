/*
 * Sends each voice part through a protocol object, retries failed requests and reports the outcome
 * to a listener. Each asr call loops on getResponse until the listener accepts a success, the
 * retry limit is reached, or a newer part has already succeeded. The highest successful part
 * sequence is shared across calls under the executor's lock.
 */
package com.evrovan.speech.http;

import com.evrovan.speech.entity.VoiceSentence;
import com.evrovan.speech.listener.AsrRequestListener;
import com.evrovan.speech.util.LogUtil;

/**
 * Asr请求逻辑只关心请求本身和本地顺序, 不关心全局context
 */
public class AsrRequestExecutor implements IAsrRequestExecutor {
    private static final String TAG = "AsrRequestExecutor";
    private final IAsrRequestProtocol mProtocol;
    /**
     * Upper bound on failed attempts for one part, counted inside asr.
     */
    private final int mMaxRetryCount;
    private int mReachedSeqNo; // 保证顺序，比当前Seq老则不回调Success和Failure
    // 标记当前录音序号，在录音重置时重新开始计数

    /**
     * 请求处理中心
     *
     * @param maxRetryCount 单个请求最多重复请求的次数，超出则放弃
     */
    public AsrRequestExecutor(IAsrRequestProtocol protocol, int maxRetryCount) {
        this.mProtocol = protocol;
        this.mMaxRetryCount = maxRetryCount;
        this.mReachedSeqNo = 0; // reached seqNo (inclusive)
    }

    @Override
    public void asr(VoiceSentence voiceSentence, AsrRequestListener listener) {
        int retryCount = 0;

        LogUtil.log(TAG, "voiceSentence,PartSeq:" + voiceSentence.getPartSeq() + "   SentenceID:" + voiceSentence.getSentenceID());
        while (true) {
            IAsrRequestProtocol.AsrResponse httpResponse = mProtocol.getResponse(voiceSentence);
            boolean succeed = httpResponse.succeed;
            int httpResponseCode = httpResponse.responseCode;
            int errorCode = httpResponse.errorCode;
            Exception e = httpResponse.exception;
            String replyContent = httpResponse.responseBody;

            // A part older than one that already succeeded gets no retry and no onAsrFailure, so a
            // late failure can't overwrite newer results.
            if (!succeed) {
                synchronized (AsrRequestExecutor.this) {
                    if (mReachedSeqNo > voiceSentence.getPartSeq()) {
                        LogUtil.log("Follow result has reached! Pass retry and onFailure");
                        return;
                    }
                }

                retryCount++;
                // Gives up once retryCount reaches the limit or the listener asks to stop. With a
                // limit of 3, the third failure reports failure without calling onReportError, and
                // a limit of 1 never calls onReportError at all.
                if (retryCount >= mMaxRetryCount ||
                        listener.onReportError(voiceSentence, retryCount, httpResponseCode, errorCode, e)) {
                    listener.onAsrFailure(voiceSentence, httpResponseCode, errorCode, e);
                    return;
                }
                continue;
            }

            // 保证顺序，比当前Seq老则作废
            synchronized (AsrRequestExecutor.this) {
                // Math.max keeps the mark from moving backward when an older part finishes after a
                // newer one.
                mReachedSeqNo = Math.max(mReachedSeqNo, voiceSentence.getPartSeq());
            }

            // A false return from the listener sends the same part again.
            if (listener.onAsrSuccess(voiceSentence, httpResponseCode, replyContent)) {
                return;
            }

            retryCount++;
        }
    }

    @Override
    public int voicePartSizeInBytes() {
        return mProtocol.voicePartSizeInBytes();
    }

    @Override
    public int maxPartCount(long voiceLengthInMillis) {
        return mProtocol.maxPartCount(voiceLengthInMillis);
    }

    @Override
    public void resetSeqNo() {
        // Returns to 0 so that a new recording's low sequence numbers are not treated as stale.
        synchronized (AsrRequestExecutor.this) {
            mReachedSeqNo = 0;
        }
    }

}
