/*
 * Immutable record of one cached recognition result: begin and end frame, result type, text, the
 * reply's token and two offsets derived from the frames. In the shown code it is only built in
 * onResult and read through toString for logging.
 */
package com.evrovan.speech.longasr.request;

public final class LongAsrResponse {

    final int bFrame;
    final int eFrame;
    final int type;
    final String regResult;
    final long token;
    /**
     * The caller computes both offsets as frame × 160 + token, so bFrame 10 with token 5000 gives
     * 6600.
     */
    final long beginOffset;
    final long endOffset;

    public LongAsrResponse(int bFrame,
                           int eFrame,
                           int type,
                           String regResult,
                           long token,
                           long beginOffset,
                           long endOffset) {

        this.bFrame = bFrame;
        this.eFrame = eFrame;
        this.type = type;
        this.regResult = regResult;
        this.token = token;
        this.beginOffset = beginOffset;
        this.endOffset = endOffset;
    }

    @Override
    public String toString() {
        return "LongAsrResponse{" +
                "bFrame=" + bFrame +
                ", eFrame=" + eFrame +
                ", type=" + type +
                ", regResult='" + regResult + '\'' +
                ", token=" + token +
                ", beginOffset=" + beginOffset +
                ", endOffset=" + endOffset +
                '}';
    }
}
