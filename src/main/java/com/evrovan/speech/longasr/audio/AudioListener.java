/*
 * Receives a callback when capture starts, one for each data chunk, and a final status code.
 */
package com.evrovan.speech.longasr.audio;

public interface AudioListener {
	public void onStart();
		
	public void onData(Object data,int second);
	
	public void onStatus(int code);
}
