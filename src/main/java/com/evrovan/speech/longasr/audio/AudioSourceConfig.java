package com.evrovan.speech.longasr.audio;

/**
 * How a recording source is opened: the provider it creates, and its sample rate, buffer size in
 * bytes and bytes per sample.
 */
public interface AudioSourceConfig {

	public AudioDataProvider createSource();

	public int getSampleRate();

	public int getBufferSize();

	public int getSampleType();
}
