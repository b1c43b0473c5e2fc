/*
 * Splits a stream of 16-bit samples into voice segments using frame statistics from a SpectralVad.
 * processFrame passes each block to pushAudio, which analyses one frame from a raw ring buffer,
 * updates the shared VadState, and moves the samples into pendingBuffer before voice or into
 * preRollBuffer after it. When voice starts, the waiting pre-voice audio is moved over as well.
 * processFrame then reports start, end and close as flags 1, 2 and 4 to VadListener, with output
 * rounded to whole chunks, and resets the state once a segment is finished.
 */
package com.evrovan.speech.longasr.vad;

import com.evrovan.speech.longasr.d.Allocator;
import com.evrovan.speech.longasr.d.CachedAllocators;
import com.evrovan.speech.longasr.d.DefaultAllocators;
import com.evrovan.speech.longasr.d.RingBuffer;

public class VadVoiceDetector implements VadFrameProcessor {

    public interface SpeechDecider {
        public boolean accept(VadState vadState);
    }

    public static class BufferOverrunException extends Exception {
        public BufferOverrunException(String detailMessage) {
            super(detailMessage);
        }
    }

    private SpectralVad frameSource;
    private final long minSpeechSamples;
    private final SpeechDecider endCondition;
    private final VadState vadState;

    private final RingBuffer rawBuffer;
    private final short[] rawChunk;

    private final RingBuffer pendingBuffer;
    private final short[] pendingChunk;

    private final RingBuffer preRollBuffer;
    private final Allocator sampleAllocator;

    private final long maxSilenceSamples;
    private final int chunkSize;

    private long totalSamples;

    /**
     * 16 kHz audio; segments longer than maxSpeechMs are cut; up to preDelaySize samples before the
     * voice are kept; output comes in 160 ms blocks; 3 s without voice counts as no voice.
     */
    public VadVoiceDetector(SpectralVad frameSource, long maxSpeechMs, int preDelaySize,
                            int rawBufferSize, SpeechDecider endCondition) {
        this(frameSource, 16000, maxSpeechMs, preDelaySize, 2560, rawBufferSize, preDelaySize,
                3000L, endCondition, 0L, true);
    }

    public VadVoiceDetector(SpectralVad frameSource, int sampleRate,
                            long maxSilenceMs, int preDelaySize,
                            int audioWindowSize, int rawBufferSize,
                            int pendingSamplesSize, long minSpeechTimeMs,
                            SpeechDecider endCondition, long samplesRead, boolean keepAudio) {
        this.frameSource = frameSource;
        // Limit on samples before any voice appears; at 16 kHz and 3000 ms that is 48000 samples,
        // after which timedOut is set.
        this.minSpeechSamples = sampleRate * minSpeechTimeMs / 1000;
        this.endCondition = endCondition;

        vadState = new VadState();

        rawBuffer = new RingBuffer(rawBufferSize);
        rawChunk = new short[rawBufferSize];

        pendingBuffer = new RingBuffer(pendingSamplesSize);
        pendingChunk = new short[pendingSamplesSize];

        chunkSize = audioWindowSize;
        preRollBuffer = new RingBuffer(preDelaySize);

        // Maximum samples one segment may collect in preRollBuffer; pushAudio never analyses more
        // than what is left of it.
        maxSilenceSamples = sampleRate * maxSilenceMs / 1000;

        totalSamples = samplesRead;

        // keepAudio chooses which allocator creates the arrays returned by takeOutput.
        this.sampleAllocator = keepAudio
                ? new DefaultAllocators.ShortAllocator()
                : new CachedAllocators.CachedShortAllocator(preDelaySize);
    }

    private int flushPending() throws BufferOverrunException {
        // Moves everything waiting in pendingBuffer to the output buffer and returns how many
        // samples were actually written.
        final int pendingCount = pendingBuffer.read(pendingChunk, pendingBuffer.size());
        return preRollBuffer.write(pendingChunk, pendingCount);
    }

    private int appendToBuffer(short[] chunk, int size) throws BufferOverrunException {
        return preRollBuffer.write(chunk, size);
    }

    private final SpectralVad.VadStats frameInfo = new SpectralVad.VadStats();

    private void updateState(SpectralVad.VadStats frameInfo, int frameSize, VadState stat) {
        // Silence counts up only on frames without speech, and any voiced frame sets it back to 0.
        stat.speaking = frameInfo.speechFrames > 0;
        if (stat.speaking) {
            stat.silentSamples = 0;
            stat.voicedSamples += frameInfo.speechFrames * frameInfo.durationSamples;
        } else {
            stat.silentSamples += (frameInfo.noiseFrames + frameInfo.speechFrames) * frameInfo.durationSamples;
        }

        // True only on the first voiced frame while no voice has been seen yet; active stays set
        // until the state is reset.
        stat.startPending = stat.speaking && !stat.active;
        stat.active = stat.active || stat.speaking;  // Voice detected so far
        if (stat.active) {
            // The decider sees the counters just updated and decides whether the segment should
            // end.
            vadState.endPending = endCondition.accept(vadState);
        } else {
            vadState.leadingSamples += frameSize;
            vadState.timedOut = vadState.leadingSamples >= minSpeechSamples;
        }
    }

    public boolean pushAudio(short[] data) throws BufferOverrunException {
        // The raw buffer must take the whole block, otherwise the samples are lost, so the call
        // fails.
        final int rawSize = rawBuffer.write(data, data.length);
        if (rawSize != data.length) {
            throw new BufferOverrunException("Vad raw buffer overrun!");
        }

        // Example: limit 160000, 158000 already collected and 3200 buffered give readCount 2000,
        // so readAll is true and only 2000 samples are analysed.
        final long readCount = Math.max(0, maxSilenceSamples - vadState.pendingSamples);  //后面的长度
        final boolean readAll = readCount <= rawBuffer.size();
        final int readRawCount = (int) Math.min(readCount, rawBuffer.size());   //这是有效音频长度
        rawBuffer.peek(rawChunk, readRawCount);

        // The analyser is told it starts fresh only when this counter reaches 1.
        final long frameIndex = ++vadState.sessionSamples;  //相当于传输过来的帧数量有多少

        int frameSize = frameSource.analyze(frameIndex == 1, rawChunk, readRawCount, frameInfo);   //相当于每次的音频长度
        updateState(frameInfo, frameSize, vadState);

        if (vadState.active) {   //已检测到语音
            if (vadState.speaking && vadState.startPending) {
                //当前帧有语音，且语音刚开始
                int flushed = flushPending();  //把pending中缓存的音频移到preroll中，后面需要发送
                vadState.lookbehindSamples = flushed;
                vadState.pendingSamples += flushed;
            }
            // frameSize becomes the count really written, so only those samples are skipped and
            // the rest stays in the raw buffer for the next call.
            frameSize = appendToBuffer(rawChunk, frameSize); //将rawChunk数据添加到preroll中
            vadState.pendingSamples += frameSize;
        } else {  //没有检测到语音时，都放在pendingBuffer中
            appendPreRoll(rawChunk, frameSize);
        }
        rawBuffer.skip(frameSize);  //丢弃已处理的数据
        return readAll;
    }

    private short[] takeOutput(int outputSize, boolean all) {
        final int outCount = preRollBuffer.size();
        //输出的长度，如果不存在，return null
        if (outCount <= 0) {
            return null;
        }

        //按outputSize对齐输出长度
        int chunkCount = outCount;
        int rem = chunkCount % outputSize;
        if (rem != 0) {
            // Example with chunk 2560 and 6000 buffered: a final read allocates 7680 and fills
            // 6000; otherwise 5120 are returned and 880 stay behind. Fewer than 2560 give null
            // unless final.
            if (all) {
                chunkCount = chunkCount - rem + outputSize;
            } else {
                chunkCount = chunkCount - rem;
            }
        }
        if (chunkCount <= 0) {
            return null;
        }
        final short[] chunk = (short[]) sampleAllocator.allocate(chunkCount);
        preRollBuffer.read(chunk, Math.min(chunkCount, outCount));
        return chunk;
    }

    private void appendPreRoll(short[] chunk, int actualReadSize) {
        pendingBuffer.forceWrite(chunk, actualReadSize);
    }

    @Override
    public void processFrame(short[] data, int flags, VadListener callback) {
        final int dataSize = data.length;
        final int prevSize = rawBuffer.size();
        boolean readAll;
        try {
            readAll = pushAudio(data);
            // On overrun this is not advanced, so later positions do not count the rejected block.
            totalSamples += dataSize;
        } catch (BufferOverrunException e) {
            e.printStackTrace();
            callback.onError();
            return;
        }

        final boolean close = (flags & 1) != 0;
        // The segment ends when the decider accepts, the caller closes, the length limit is
        // reached or no voice came in time.
        boolean consumed = vadState.endPending || close || readAll || vadState.timedOut;

        if (vadState.active) {
            // Voice detected
            int retFlags = 0;
            if (vadState.startPending) {
                callback.onSpeechStart();
                retFlags |= 1;   //标记开始
                // Absolute index of the segment's first sample: back from the end of this block
                // over the block itself, the samples that were already buffered and the moved
                // pre-voice audio. Example: 34560 − 2560 − 0 − 1000 = 31000.
                vadState.segmentStart = totalSamples - dataSize - prevSize - vadState.lookbehindSamples;
            }
            if (consumed) {
                retFlags |= 2;   //标记结束
            }
            if (close) {
                retFlags |= 4;   //关闭这里的整个录音
            }
            final short[] chunk = takeOutput(chunkSize, consumed);
            // Reports an empty array when nothing is ready; the end index counts every sample
            // collected in this segment.
            callback.onSegment(chunk == null ? new short[0] : chunk, retFlags, vadState.segmentStart, vadState.segmentStart + vadState.pendingSamples - 1);
        } else if (vadState.timedOut || close) {
            // No voice detected: the segment is dropped without output.
            consumed = true;
        }
        if (consumed) {
            // Clears the segment state so the next call can detect a new start.
            vadState.reset(readAll);
        }
        // Flag 2 also drops all buffered audio but keeps the running sample count.
        if ((flags & 2) != 0) {
            reset(-1);
        }
    }

    public void reset(int dataOffset) {
        // A negative offset keeps the current count, so positions go on from where they were.
        if (dataOffset >= 0) {
            totalSamples = dataOffset;
        }
        rawBuffer.clear();
        pendingBuffer.clear();
        preRollBuffer.clear();
        vadState.reset(false);
    }
}
