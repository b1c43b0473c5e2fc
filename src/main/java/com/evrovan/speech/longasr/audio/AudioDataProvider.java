/*
 * Abstracts an audio input that is started, stopped and released, and read into 16-bit (short) or
 * 8-bit (byte) buffers.
 */
package com.evrovan.speech.longasr.audio;

public interface AudioDataProvider {
	
	public boolean isInitialized();
	
	public int read(short[] buffer, int length);

	public int read(byte[] buffer, int length);
	
	public void start();
	
	public void stop();
	
	public void release();
}
