/*
 * Splits encoded segments into fixed-size chunks and sends each as a RequestPacket on a six-thread
 * pool. When submit sees isBegin it stores the sentence token, sends an empty header packet and
 * restarts part numbering. Later calls append to a ring buffer and send full chunks, keeping any
 * remainder until more data or the end arrives. token, partSeq, lastTimestamp and the buffer are
 * unsynchronized, so submit expects one caller at a time.
 */
package com.evrovan.speech.longasr.request;

import com.evrovan.speech.longasr.d.RingBuffer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RequestDispatcher {

    private final ExecutorService executor;
    private final RequestSender sender;
    /**
     * Bytes per chunk, taken from the sender's getRetryCount.
     */
    private final int maxChunkSize;
    private final boolean sendEnabled;

    private final RingBuffer audioBuffer;
    private int partSeq = 0;
    private long token;
    //记录起始帧时的时间
    private long lastTimestamp;

    public RequestDispatcher(RequestSender sender) {
        final int coreNum = 6;
        final int maxNum = 6;
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(coreNum, maxNum,
                0,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(maxNum));

        // When six sends are running and six are waiting, put blocks the submitting thread until a
        // slot frees, so chunks wait instead of being dropped.
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    throw new RejectedExecutionException("Unexpected InterruptedException", e);
                }
            }
        });
        this.executor = executor;
        this.sender = sender;

        this.maxChunkSize = sender.getRetryCount();

        sendEnabled = true;
        sender.getTimeout();

        // Room for 31 chunks' worth of bytes.
        audioBuffer = new RingBuffer(31 * maxChunkSize, (byte) 0);
    }

    public int submit(final ResponseListener listener,
                      long timestamp, long orderId, byte[] data, int size,
                      boolean isBegin, boolean isEnd, boolean isFinal) {
        // After shutdown, nothing is buffered or sent and -1 is returned.
        if (executor.isShutdown()) {
            return -1;
        }

        if (isBegin) {
            token = timestamp;
            // keep the begin time strictly increasing
            long now = System.currentTimeMillis();
            // Example: with lastTimestamp 1000, a clock reading of 1000 or less gives 1001.
            lastTimestamp = now <= lastTimestamp ? lastTimestamp + 1 : now;
            partSeq = 0;

            if (sendEnabled) {
                // Header packet: partSeq 0, flags 1, no data and begin frame 0.
                final RequestPacket packet = new RequestPacket(token, 0, 1,
                        null, 0, lastTimestamp, timestamp);
                try {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            sender.send(packet, listener);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Segment end relative to the sentence token, counting from 1: token 5000 and orderId 5320
        // give 321.
        final int beginFrame = (int) (orderId - token + 1);
        if (data != null) {
            audioBuffer.write(data, size);
        }
        // With chunk size 1000 and 2500 bytes buffered, an end call sends 1000, 1000 and 500, and
        // only the 500 carries flag 2; without isEnd, two chunks go out and 500 stays. An end call
        // on an empty buffer still sends one empty packet with the end flags.
        do {
            final int capacity = audioBuffer.size();
            if (capacity >= maxChunkSize || isEnd) {
                final byte[] chunk = new byte[Math.min(capacity, maxChunkSize)];
                audioBuffer.read(chunk, chunk.length);

                int flags = 0;
                // The end and final flags go only on the packet that empties the buffer.
                if (audioBuffer.size() == 0) {
                    if (isEnd) {
                        flags |= 2;
                        if (isFinal) {
                            flags |= 4;
                        }
                    }
                }

                // partSeq counts data packets from 1 within a sentence; the packet's token field
                // receives this call's timestamp, not the sentence token.
                final RequestPacket packet = new RequestPacket(token, ++partSeq, flags,
                        chunk, beginFrame, lastTimestamp, timestamp);
                try {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            sender.send(packet, listener);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                break;
            }
        } while (audioBuffer.size() > 0);

        return 0;
    }

    /**
     * shutdownNow interrupts running sends and discards queued ones.
     */
    public void shutdown() {
        executor.shutdownNow();
    }
}
