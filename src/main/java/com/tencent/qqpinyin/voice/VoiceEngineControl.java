/*
 * Declares the calls a voice engine exposes for its session, cancelling recognition, volume,
 * recording region and release.
 */
package com.tencent.qqpinyin.voice;

public interface VoiceEngineControl {
  public void closeSession();
  public void cancelRecognition();
  public void setVolume(int volume);
  public void setRecordingRegion(int left, int top, int width, int height);
  public void resetSession();
  public void release();
}
