/*
 * Wraps an Android AudioRecord as an AudioDataProvider. If the constructor's recorder does not
 * reach the initialized state, it is released at once and the field stays null. In that case
 * start, stop and release do nothing, and isInitialized reports false.
 */
package com.evrovan.speech.longasr.audio;

import android.media.AudioRecord;

import com.evrovan.speech.utils.SpeechLog;

public final class AudioRecordSource implements AudioDataProvider {

	private AudioRecord recorder;
	private boolean initialized;
	
	public AudioRecordSource(int audioSource,int sampleRate,int channelConfig,int audioFormat,int bufferSize){
		recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
		initialized = (recorder.getState() == AudioRecord.STATE_INITIALIZED);
		if(!initialized){
			recorder.release();
			recorder = null;
		}
	}
	
	@Override
	public final int read(short[] buffer, int length) {
		// Callers must check isInitialized first, because the recorder is null otherwise. The
		// result is the number of elements read or a negative AudioRecord error code.
		return recorder.read(buffer, 0, length);
	}

	@Override
	public final int read(byte[] buffer, int length) {
		return recorder.read(buffer, 0, length);
	}

	@Override
	public final boolean isInitialized() {
		return initialized;
	}

	@Override
	public final void start() {
		if(recorder != null){
			recorder.startRecording();
			SpeechLog.debug("AudioRecord#start recording");
		}
	}

	@Override
	public final void stop() {
		if(recorder != null){
			recorder.stop();
		}
	}
	
	@Override
	public final void release() {
		if(recorder != null){
			recorder.release();
		}
	}

}
