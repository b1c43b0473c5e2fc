/*
 * Owns one recording task built from the default microphone config, and forwards start, stop and
 * listener registration to it.
 */
package com.evrovan.speech.longasr.audio;

import com.evrovan.speech.longasr.audio.file.PcmFileSource;

public final class AudioSourceController {
	
	/**
	 * 0 selects the microphone task, which the constructor creates. 1 selects a file source.
	 */
	int mode = 0;
	ListenerDispatcher source;
	
	@SuppressWarnings("static-access")
    public AudioSourceController(){
		source = new PcmRecordingTask(new AudioRecordConfig());
    }
	
	/**
	 * When true, launches a new thread that runs the task's capture loop. When false, it only sets
	 * the task's state to recording, which resumes a loop paused in an earlier run.
	 */
	public final void startRecording(boolean mustStart){
		if(mustStart){
			switch(mode){
			case 0:
				new Thread(PcmRecordingTask.class.cast(source)).start();
				break;
			case 1:
				new Thread(PcmFileSource.class.cast(source)).start();
				break;
			}
		}
		else{
			source.start();
		}
	}
	
	public final void stopRecording(){
		source.stop();
	}
	
	public final void addListener(AudioListener listener){
		if(source != null){
			source.addListener(listener);
		}
	}
	
	public final void removeListener(AudioListener listener){
		if(source != null){
			source.removeListener(listener);
		}
	}
}
