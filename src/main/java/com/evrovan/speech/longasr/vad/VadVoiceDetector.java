package com.evrovan.speech.longasr.vad;

import com.evrovan.speech.longasr.buffer.SampleAllocator;
import com.evrovan.speech.longasr.buffer.ShortRingBuffer;
import com.evrovan.speech.longasr.buffer.fixed.FixedAllocator;
import com.evrovan.speech.longasr.buffer.pool.PooledAllocator;

/**
 * Splits incoming audio into voice segments. Pre-voice audio is kept in pendingBuffer; voiced
 * audio goes to preRollBuffer and out in blocks aligned to chunkSize.
 */
public class VadVoiceDetector implements VoiceDetector {

    public interface EndCondition {
        public boolean test(VadState vadState);
    }

    public static class BufferOverrunException extends Exception {
        public BufferOverrunException(String detailMessage) {
            super(detailMessage);
        }
    }

    private AudioFrameSource frameSource;
    private final long minSpeechSamples;
    private final EndCondition endCondition;
    private final VadState vadState;

    private final ShortRingBuffer rawBuffer;
    private final short[] rawChunk;

    private final ShortRingBuffer pendingBuffer;
    private final short[] pendingChunk;

    private final ShortRingBuffer preRollBuffer;
    private final SampleAllocator sampleAllocator;

    private final long maxSilenceSamples;
    private final int chunkSize;

    private long totalSamples;

    public VadVoiceDetector(AudioFrameSource frameSource, int sampleRate,
                            long maxSilenceMs, int preDelaySize,
                            int audioWindowSize, int rawBufferSize,
                            int pendingSamplesSize, long minSpeechTimeMs,
                            EndCondition endCondition, long samplesRead, boolean keepAudio) {
        this.frameSource = frameSource;
        // Milliseconds to samples in long arithmetic: 16000 Hz and 3000 ms give 48000. Leading
        // samples reaching this with no voice set noVoiceTimeout.
        this.minSpeechSamples = sampleRate * minSpeechTimeMs / 1000;
        this.endCondition = endCondition;

        vadState = new VadState();

        rawBuffer = new ShortRingBuffer(rawBufferSize, (short) 0);
        rawChunk = new short[rawBufferSize];

        pendingBuffer = new ShortRingBuffer(pendingSamplesSize, (short) 0);
        pendingChunk = new short[pendingSamplesSize];

        chunkSize = audioWindowSize;
        preRollBuffer = new ShortRingBuffer(preDelaySize, (short) 0);

        maxSilenceSamples = sampleRate * maxSilenceMs / 1000;

        totalSamples = samplesRead;

        // keepAudio selects the pooled allocator; otherwise a fixed one sized by preDelaySize is
        // used.
        this.sampleAllocator = keepAudio
                ? new PooledAllocator()
                : new FixedAllocator(preDelaySize);
    }

    private int flushPending() throws BufferOverrunException {
        final int pendingCount = pendingBuffer.read(pendingChunk, 0, pendingBuffer.available());
        return preRollBuffer.write(pendingChunk, 0, pendingCount);
    }

    private int appendToBuffer(short[] chunk, int size) throws BufferOverrunException {
        return preRollBuffer.write(chunk, 0, size);
    }

    private final AudioFrameSource.FrameInfo frameInfo = new AudioFrameSource.FrameInfo();

    private void updateState(AudioFrameSource.FrameInfo frameInfo, int frameSize, VadState stat) {
        stat.frameVoiced = frameInfo.voiceFrames > 0;
        if (stat.frameVoiced) {
            // Any voiced frame resets the silence count. Silent frames add every sample they span.
            stat.silenceSamples = 0;
        } else {
            stat.silenceSamples += (frameInfo.silenceFrames + frameInfo.voiceFrames) * frameInfo.frameLength;
        }

        // voiceStarted is true only on the first voiced frame of a segment.
        stat.voiceStarted = stat.frameVoiced && !stat.voiceDetected;
        stat.voiceDetected = stat.voiceDetected || stat.frameVoiced;  // Voice detected so far
        // The end condition is checked only after voice is found. Before that, leading samples
        // count toward the no-voice timeout.
        if (stat.voiceDetected) {
            vadState.endReached = endCondition.test(vadState);
        } else {
            vadState.leadingSamples += frameSize;
            vadState.noVoiceTimeout = vadState.leadingSamples >= minSpeechSamples;
        }
    }

    public boolean pushAudio(short[] data) throws BufferOverrunException {
        final int rawSize = rawBuffer.write(data, 0, data.length);
        // The whole input must fit into rawBuffer, or BufferOverrunException is thrown.
        if (rawSize != data.length) {
            throw new BufferOverrunException("Vad raw buffer overrun!");
        }

        // Analysis is capped at the remaining budget: maxSilenceSamples of 16000 with 10000
        // already output allows at most 6000 samples.
        final long readCount = Math.max(0, maxSilenceSamples - vadState.outputSamples);  //后面的长度
        final boolean readAll = readCount <= rawBuffer.available();
        final int readRawCount = (int) Math.min(readCount, rawBuffer.available());   //这是有效音频长度
        // Peeked, not read. Only the frameSize samples the detector used are skipped below.
        rawBuffer.peek(rawChunk, 0, readRawCount);

        final long frameIndex = ++vadState.frameCount;  //相当于传输过来的帧数量有多少

        // The first-frame flag is set only for the first frame after a reset.
        int frameSize = frameSource.detect(frameIndex == 1, rawChunk, readRawCount, frameInfo);   //相当于每次的音频长度
        updateState(frameInfo, frameSize, vadState);

        if (vadState.voiceDetected) {   //已检测到语音
            // Order matters: buffered pre-voice audio is moved first so the output starts before
            // the voiced frame.
            if (vadState.frameVoiced && vadState.voiceStarted) {
                //当前帧有语音，且语音刚开始
                int flushed = flushPending();  //把pending中缓存的音频移到preroll中，后面需要发送
                vadState.preRollSamples = flushed;
                vadState.outputSamples += flushed;
            }
            frameSize = appendToBuffer(rawChunk, frameSize); //将rawChunk数据添加到preroll中
            vadState.outputSamples += frameSize;
        } else {  //没有检测到语音时，都放在pendingBuffer中
            // Overwriting keeps only the newest pendingSamplesSize samples before voice is found.
            appendPreRoll(rawChunk, frameSize);
        }
        rawBuffer.skip(frameSize);  //丢弃已处理的数据
        return readAll;
    }

    private short[] takeOutput(int outputSize, boolean all) {
        final int outCount = preRollBuffer.available();
        //输出的长度，如果不存在，return null
        if (outCount <= 0) {
            return null;
        }

        //按outputSize对齐输出长度
        int chunkCount = outCount;
        // Example with outputSize 100 and 250 samples available: 200 when not all, 300 when all,
        // and only 250 of those are read.
        int rem = chunkCount % outputSize;
        if (rem != 0) {
            if (all) {
                chunkCount = chunkCount - rem + outputSize;
            } else {
                chunkCount = chunkCount - rem;
            }
        }
        // With less than one block and not all, this returns null and the samples stay buffered.
        if (chunkCount <= 0) {
            return null;
        }
        final short[] chunk = (short[]) sampleAllocator.allocate(chunkCount);
        preRollBuffer.read(chunk, 0, Math.min(chunkCount, outCount));
        return chunk;
    }

    private void appendPreRoll(short[] chunk, int actualReadSize) {
        pendingBuffer.writeOverwrite(chunk, 0, actualReadSize);
    }

    @Override
    public void processAudio(short[] data, int flags, DetectionCallback callback, Object param) {
        final int dataSize = data.length;
        final int prevSize = rawBuffer.available();
        boolean readAll;
        try {
            readAll = pushAudio(data);
            // Counted only when the push succeeded.
            totalSamples += dataSize;
        } catch (BufferOverrunException e) {
            e.printStackTrace();
            callback.onError(-1, e, param);
            return;
        }

        // Input flags: bit 1 closes, bit 2 resets after this call. Output flags: 1 marks start, 2
        // marks end, 4 marks close.
        final boolean close = (flags & 1) != 0;
        boolean consumed = vadState.endReached || close || readAll || vadState.noVoiceTimeout;

        if (vadState.voiceDetected) {
            // Voice detected
            int retFlags = 0;
            if (vadState.voiceStarted) {
                retFlags |= 1;   //标记开始
                // Absolute start sample: a total of 32000, 1600 in this data, 400 earlier raw and
                // 3200 pre-roll give 26800.
                vadState.voiceStart = totalSamples - dataSize - prevSize - vadState.preRollSamples;
            }
            if (consumed) {
                retFlags |= 2;   //标记结束
            }
            if (close) {
                retFlags |= 4;   //关闭这里的整个录音
            }
            final short[] chunk = takeOutput(chunkSize, consumed);
            // The callback never receives null, and the end index is inclusive.
            callback.onVoiceData(chunk == null ? new short[0] : chunk, retFlags, vadState.voiceStart, vadState.voiceStart + vadState.outputSamples - 1, param);
        } else if (vadState.noVoiceTimeout || close) {
            // No voice detected
            callback.onNoVoice(close, param);
            consumed = true;
        }
        if (consumed) {
            vadState.reset(readAll);
        }
        if ((flags & 2) != 0) {
            reset(-1);
        }
    }

    @Override
    public void reset(int dataOffset) {
        // A negative offset keeps the running sample count.
        if (dataOffset >= 0) {
            totalSamples = dataOffset;
        }
        rawBuffer.clear();
        pendingBuffer.clear();
        preRollBuffer.clear();
        vadState.reset(false);
    }
}
