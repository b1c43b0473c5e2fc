/*
 * Immutable description of one upload: sentence id, part sequence, a flag set (1 header, 2 last, 4
 * final), the audio bytes, a begin frame and two time values.
 */
package com.evrovan.speech.longasr.request;

public final class RequestPacket  {


    private final long sentenceId;
    private final int partSeq;
    private final int flags;
    private final byte[] data;
    private final int beginFrame;
    private final long timestamp;
    private final long token;

    public RequestPacket(long sentenceId, int partSeq, int flags, byte[] data, int beginFrame,
                         long timestamp, long token) {

        this.sentenceId = sentenceId;
        this.partSeq = partSeq;
        this.flags = flags;
        // Null data becomes an empty array, so getData never returns null.
        this.data = data != null ? data : new byte[0];
        this.beginFrame = beginFrame;

        this.timestamp = timestamp;
        this.token = token;
    }

    public int getPartSeq() {
        return partSeq;
    }

    /**
     * Returns the stored array itself.
     */
    public byte[] getData() {
        return data;
    }

    public boolean isLast() {
        return (flags & 2) != 0;
    }

    public boolean isFinal() {
        return (flags & 4) != 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "sentenceID:" + sentenceId + ",mPartSeq:" + partSeq+",mFlag:" +flags;
    }
}
