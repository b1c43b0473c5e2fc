package com.tencent.qqpinyin.voice;

/**
 * Actions for voice input: start and stop recording, hide the interface, and react to quitting.
 */
public interface IQVoiceAction {
	/**
	 * 开始录音
	 */
	void startListening();
	/**
	 * 结束录音
	 */
	void stopListening();
	/**
	 * 界面消失
	 */
	void hide();
	/**
	 * 退出时回调
	 */
    void onQuit();
}
