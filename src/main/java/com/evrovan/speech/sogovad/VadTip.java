/*
 * Pairs each VAD error or speech event with a numeric code and a text message. Codes in the 3200s
 * mark errors, and 32001 and 32002 mark speech start and end.
 */
package com.evrovan.speech.sogovad;

public enum VadTip {

    ERROR_VAD_WRONG_PARAMETER(3200, "wrong parameter"),

    ERROR_VAD_SPEECH_TIMEOUT(3201, "over time, speech not found"),

    ERROR_VAD_SPEECH_TOO_LONG(3202, "speech too long"),

    ERROR_AUDIO_TOO_LONG(3204,"audio too long"),

    MSG_SPEECH_START(32001, "speech start"),

    MSG_SPEECH_END(32002, "speech end");



    public int code;

    public String msg;

    private VadTip(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
