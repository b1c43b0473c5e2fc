/*
 * Splits the audio of a sentence, which arrives across several asr calls, into fixed-size packets
 * and hands each packet to an IAsrRequestExecutor on a six-thread pool. Audio builds up in a ring
 * buffer. Each call sends as many whole packets as it can, and at sentence end it also flushes the
 * remainder with a closing version code. A label-point call starts a new sentence: it resets the
 * part counter and sequence numbers, picks a strictly increasing timestamp and may queue a start
 * request. The sentence ID, timestamp and part counter are plain fields shared between calls and
 * the getters, and shutDown ends the pool.
 */
package com.evrovan.speech.http;

import com.evrovan.speech.entity.VoiceSentence;
import com.evrovan.speech.listener.AsrRequestListener;
import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.longasr.d.RingBuffer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多次调用{@link #asr(AsrRequestListener, long, long, byte[], int, boolean, boolean, boolean)}传递一整个句子的音频，
 * 对句子按照请求包大小分包发送请求。{@link #shutDown()}需要在最后调用，关闭线程池
 *
 */
public class SentencesAsrExecutor {
    private static final String TAG = "SentencesAsrExecutor";

    private final ExecutorService mExecutorService;
    private final IAsrRequestExecutor mAsrRequestExecutor;
    private final int mPackageSize;
    private final boolean mSendSentenceStartRequest;
    /**
     * Holds audio not yet packed into a request; its capacity is one packet more than the
     * executor's maximum part count for 30 seconds.
     */
    private final RingBuffer mDataBuffer;

    /**
     * Set on each label point and stamped onto every VoiceSentence sent until the next one.
     */
    private long mCurrentSentenceID;
    private long mCurrentTimeStamp;
    private int mCurSentencePart = 0;

    /**
     * Pool threads are named TAG followed by a counter, so they come out as SentencesAsrExecutor1,
     * SentencesAsrExecutor2 and so on.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, TAG + mCount.getAndIncrement());
        }
    };

    public SentencesAsrExecutor(IAsrRequestExecutor asrRequestExecutor) {
        // Six core threads equal the maximum, with six queue slots, so at most twelve requests are
        // running or waiting before the rejection handler runs.
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(6);
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(6, 6, 0,
                TimeUnit.MILLISECONDS, workQueue, sThreadFactory);
        // When all threads and slots are busy, the handler does not drop the packet; it blocks the
        // submitting thread on put until a slot frees up. An interrupt during that wait becomes a
        // RejectedExecutionException, which asr catches and prints.
        executorService.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    throw new RejectedExecutionException("Unexpected InterruptedException", e);
                }
            }
        });
        mExecutorService = executorService;

        mAsrRequestExecutor = asrRequestExecutor;
        mPackageSize = asrRequestExecutor.voicePartSizeInBytes();
        mSendSentenceStartRequest = true;
        // For example, if maxPartCount returns 9, the buffer holds 10 packets of mPackageSize
        // bytes.
        int packageCount = asrRequestExecutor.maxPartCount(30 * 1000L) + 1;
        mDataBuffer = new RingBuffer(mPackageSize * packageCount, (byte) 0);
    }

    /**
     * @param asrRequestListener 回调
     * @param sentenceID         当前句子ID（开始位置）
     * @param bufferEnd          下一个需要发语音包的ID
     * @param buffer             语音包
     * @param size               语音包实际大小
     * @param labelPoint         是否是打点
     * @param sentenceEnd        句子是否结束
     * @return 只做校验：-1：发送线程关闭 0：其他
     */
    public int asr(AsrRequestListener asrRequestListener, long sentenceID, long bufferEnd,
                   byte[] buffer, int size,
                   boolean labelPoint, boolean sentenceEnd, boolean hasNextSentence) {
        // After shutDown every call returns -1 without buffering anything.
        if (mExecutorService.isShutdown()) {
            return -1;
        }
        if (labelPoint) {
            mCurrentSentenceID = sentenceID;
            long currentTime = System.currentTimeMillis();
            // Keeps timestamps strictly increasing: two label points in the same millisecond, say
            // both at 1000, give 1000 and then 1001.
            mCurrentTimeStamp = currentTime > mCurrentTimeStamp ? currentTime : mCurrentTimeStamp + 1;
            mCurSentencePart = 0;
            mAsrRequestExecutor.resetSeqNo();
            if (mSendSentenceStartRequest) {
                // The start request is part 0 with version 1, no audio and sequence 0.
                final VoiceSentence voiceSentence = new VoiceSentence(mCurrentSentenceID,
                        0, 1, null, 0, mCurrentTimeStamp, sentenceID);
                try {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            mAsrRequestExecutor.asr(voiceSentence, asrRequestListener);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (buffer != null) {
            mDataBuffer.write(buffer, size);
        }
        // For example, sentenceID 100 and bufferEnd 104 give sequence 5.
        int sentenceSeq = (int) (bufferEnd - mCurrentSentenceID + 1);
        // Sends whole packets while at least one packet's worth is buffered; on sentence end it
        // keeps going until the buffer is empty, so the last packet may be short.
        do {
            int dataSize = mDataBuffer.size();
            if (dataSize >= mPackageSize || sentenceEnd) { // 达到一包
                byte[] data = new byte[Math.min(dataSize, mPackageSize)];
                mDataBuffer.read(data, data.length);
                int version;
                // Version 0 marks a middle packet, while 2 or 6 marks the packet that empties the
                // buffer at sentence end. With 640-byte packets and 1500 bytes at sentence end,
                // the packets are 640 (v0), 640 (v0) and 220 (v2 or v6). If sentence end arrives
                // with an empty buffer, a zero-length closing packet is still sent.
                if (sentenceEnd && mDataBuffer.size() == 0) { // 到达句尾
                    version = hasNextSentence ? 6 : 2;
                } else {
                    version = 0;
                }
                LogUtil.log(TAG, "mCurrentSentenceID:" + mCurrentSentenceID);
                // Part numbers run 1, 2, 3 and so on within a sentence, because the label point
                // reset the counter to 0.
                final VoiceSentence voiceSentence = new VoiceSentence(mCurrentSentenceID,
                        ++mCurSentencePart, version, data, sentenceSeq, mCurrentTimeStamp, sentenceID);
                try {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            mAsrRequestExecutor.asr(voiceSentence, asrRequestListener);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // 未到达句尾或未达到一包，数据留在缓存区
                // A partial packet stays buffered and is joined by the next call's audio.
                return 0;
            }
        } while (mDataBuffer.size() > 0);
        return 0;
    }

    /**
     * Interrupts running requests and discards queued ones; later asr calls return -1.
     */
    public void shutDown() {
        mExecutorService.shutdownNow();
    }

    /**
     * Returns the part number of the last packet sent for the current sentence, or 0 right after a
     * label point.
     */
    public int getPartSeq() {
        LogUtil.log(TAG, "getPartSeq(),mCurSentencePart:" + mCurSentencePart);
        return mCurSentencePart;
    }

    public long getStartTime() {
        LogUtil.log(TAG, "getStartTime(),mCurrentTimeStamp:" + mCurrentTimeStamp);
        return mCurrentTimeStamp;
    }
}
