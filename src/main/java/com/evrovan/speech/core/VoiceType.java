package com.evrovan.speech.core;

/**
 * Audio format of the converted voice the server sends back.
 */
public enum VoiceType {
    PCM,
    MP3
}
