/*
 * Runs a capture loop on its own thread. It opens a recorder from the config, copies each read
 * into a new chunk and hands it to listeners until a read fails, the length limit is passed, or
 * the state leaves recording. Other threads control it through start, pause and stop, which change
 * the state field under lock. On pause, the loop stops the recorder and blocks in stateWaiter
 * until start or stop. On every exit the recorder is released and the state returns to idle.
 */
package com.evrovan.speech.longasr.audio;

import com.evrovan.speech.longasr.d.Allocator;
import com.evrovan.speech.longasr.d.BlockingWaiter;
import com.evrovan.speech.longasr.d.CachedAllocators;
import com.evrovan.speech.longasr.d.DefaultAllocators;
import com.evrovan.speech.utils.SpeechLog;

import java.lang.reflect.Array;

public final class PcmRecordingTask extends ListenerDispatcher implements Runnable {

	private final AudioSourceConfig config;
	/**
	 * Set to Integer.MAX_VALUE, which makes run use its no-limit branch.
	 */
	private final long maxDurationMs;
	
	/**
	 * Always true here, so run takes the allocators from DefaultAllocators rather than the cached
	 * ones.
	 */
	private final boolean blocking;
	// 0: idle, 1: recording, 2: paused, 3: stopped
	private int state = 0;
	private final Object lock = new Object();
	private final BlockingWaiter stateWaiter;
	
	public PcmRecordingTask(AudioSourceConfig config){
		this.config = config;
		this.maxDurationMs = Integer.MAX_VALUE;
		// The condition holds once the state is no longer paused. Both start and stop call
		// lock.notify so a waiting loop rechecks it.
		this.stateWaiter = new BlockingWaiter(lock, new BlockingWaiter.Condition() {
			
			@Override
			public final boolean isSatisfied() {
				return state != 2;
			}
		});
		this.blocking = true;
	}
	
	/**
	 * Returns a started provider. It returns null, after releasing the provider, if initialization
	 * failed or start threw.
	 */
	private AudioDataProvider openRecorder() {
		AudioDataProvider tmp = config.createSource();
		SpeechLog.debug(String.format("DefaultAudioSource # createRecorderNoLock(), tmp.isInitialized():%b",tmp.isInitialized()));
		if (tmp.isInitialized()) {
			try {
				tmp.start();
				SpeechLog.debug(String.format("DefaultAudioSource # createRecorderNoLock(), IAudioDataProvider tmp.start(), pos1)"));
				return tmp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		tmp.release();
		return null;
    }
	
	@Override
	public final int start() {
		// Enters recording from any state, including stopped, and wakes a waiting loop. It always
		// returns 0.
		synchronized (lock) {
			if(state != 1){
				state = 1;
				lock.notify();
			}
			return (state == 1) ? 0 : -1;
		}
	}

	/**
	 * The loop stops the recorder after its current read and waits until start or stop.
	 */
	@Override
	public final int pause() {
		// Only a recording task can pause. From idle or stopped it returns -1 and leaves the state
		// unchanged.
		synchronized (lock) {
			if(state == 1){
				state = 2;
			}
			return (state == 2) ? 0 : -1;
		}
	}

	@Override
	public final int stop() {
		// Always ends in state 3 and returns 0. The notify wakes a loop blocked in
		// waitAndGetState.
		synchronized (lock) {
			if(state != 3){
				state = 3;
				lock.notify();
			}
			return (state == 3) ? 0 : -1;
		}
	}
	
	private static void releaseRecorder(AudioDataProvider recorder) {
		if (recorder != null) {
			recorder.release();
		}
	}
	
	/**
	 * Used only by the loop after it has stopped the recorder. It blocks on lock until the state
	 * is not paused, then returns that state.
	 */
	private int waitAndGetState(){
		synchronized (lock) {
			stateWaiter.await();
			return state;
		}
	}
	
	private int getState(){
		synchronized (lock) {
			return state;
		}
	}
	
	@Override
	public final void run() {
		final boolean  UseShort = (config.getSampleType() == 2);
		final int audioBufferSize = config.getBufferSize();
		final Object audioBuffer;
		if (UseShort) {
			// The buffer size is in bytes, so a 16-bit buffer holds half as many shorts. For
			// example, 5120 bytes give 2560 samples.
			audioBuffer = new short[audioBufferSize / 2];
		} else {
			audioBuffer = new byte[audioBufferSize];
		}

		// Counts elements, either shorts or bytes, and each read asks for that many.
		final int size = Array.getLength(audioBuffer);
		// With no limit, max is Integer.MAX_VALUE elements. At 16000 shorts per second that is
		// about 37 hours.
		final long max = (this.maxDurationMs == Integer.MAX_VALUE) ? Integer.MAX_VALUE
		        : (this.maxDurationMs * config.getSampleRate());
		long audioBytes = 0;

		final Allocator allocator;
		if (UseShort) {
			if (blocking)
				allocator = new DefaultAllocators.ShortAllocator();
			else
				allocator = new CachedAllocators.CachedShortAllocator(size);
		} else {
			if (blocking)
				allocator = new DefaultAllocators.ByteAllocator();
			else
				allocator = new CachedAllocators.CachedByteAllocator(size);
		}

		int result = 0;
		AudioDataProvider recorder = null;
		try {
			recorder = openRecorder();
			if (recorder == null) {
				notifyEnd(-1);
				return;
			}
			
			// If stop arrived while the recorder was opening, the run ends without any listener
			// callback. The finally block still releases the recorder.
			if(getState() == 3){
				return;
			}
			
			// Marks the task as recording before listeners hear onStart, so a pause they request
			// takes effect.
			start();
			notifyStart();
			
			recorder.start();
			SpeechLog.debug(String.format("DefaultAudioSource # createRecorderNoLock(), IAudioDataProvider tmp.start(), pos2)"));
			
			int nBytes = 0;
			try {
				while (true) {
					nBytes = UseShort ? recorder.read((short[]) audioBuffer, size) : recorder.read((byte[]) audioBuffer, size);
					// A negative count is an AudioRecord error code and becomes the end status.
					if (nBytes < 0) {
						result = nBytes;
						break;
					}
					final Object chunk = allocator.allocate(nBytes);
					// Copies nBytes elements, which are shorts rather than bytes when the audio is
					// 16-bit.
					System.arraycopy(audioBuffer, 0, chunk, 0, nBytes);
					audioBytes += nBytes;

					// Once past the limit, the last chunk goes out with flag 1 and the loop ends
					// with status 0.
					if (audioBytes > max) { // max
						result = 0;
						notifyData(chunk, 1);
						break;
					}
					boolean paused = false;
					final int currentState = getState();
					// Paused and stopped are handled alike: the recorder stops and this chunk is
					// sent with flag 1 before the loop waits.
					if(currentState == 2 || currentState == 3){
						paused = true;
					}
					if(paused){
						recorder.stop();
					}
					notifyData(chunk, paused ? 1 : 0);
					if(paused){
						// Blocks until start or stop. Start restarts the recorder and the loop
						// continues; any other state ends the loop with status 0.
						final int newState = waitAndGetState();
						if (newState != 1) {
							result = 0;
							break;
						}
						recorder.start();
					}
				}

			} catch (Exception e) {
				// An exception in the loop ends it with status -1, and listeners still receive
				// notifyEnd.
				result = -1;
			}
			notifyEnd(result);
		} finally {
			// Runs on every exit path, including the early returns. The state goes back to idle,
			// so the next run is not ended by this run's stop.
			releaseRecorder(recorder);
			synchronized (lock) {
				state = 0;
			}
		}
	}

}
