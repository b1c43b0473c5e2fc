/*
 * Holds fixed capture settings for the device microphone (16 kHz, mono, 16-bit PCM) and opens an
 * AudioRecordSource built from them.
 */
package com.evrovan.speech.longasr.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public final class AudioRecordConfig implements AudioSourceConfig {
	
	final int audioSource;
	final int sampleRate;
	final int channelConfig;
	final int audioFormat;
	final int bufferSize;
	
	public AudioRecordConfig(){
		audioSource = MediaRecorder.AudioSource.MIC;
		sampleRate = 16000;
		channelConfig = AudioFormat.CHANNEL_IN_MONO;
		audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		// Uses at least 5120 bytes, or the platform minimum if that is larger. If getMinBufferSize
		// returns a negative error code for unsupported settings, max drops it and 5120 is used.
		bufferSize = Math.max(5 * 1024,AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat));	
	}

	@Override
    public final AudioDataProvider createSource() {
	    return new AudioRecordSource(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
    }

	@Override
	public final int getSampleRate() {
		return sampleRate;
	}

	@Override
	public final int getBufferSize() {
		return bufferSize;
	}

	// 2: 16位采样(short), 1: 8位采样(byte)
	@Override
	public final int getSampleType() {
		// PcmRecordingTask compares this with 2 to choose between short and byte buffers.
		return (audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 2 : 1;
	}
}
