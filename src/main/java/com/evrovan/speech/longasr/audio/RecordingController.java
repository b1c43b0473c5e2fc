/*
 * Control surface for a recording task. In PcmRecordingTask, start, pause and stop return 0 on
 * success and -1 otherwise.
 */
package com.evrovan.speech.longasr.audio;

public interface RecordingController {

	public int start();

	public int pause();
	
	public int stop();
}
