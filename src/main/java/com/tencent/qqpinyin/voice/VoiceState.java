/*
 * Constants shared by the voice-input code: prompt texts shown to the user, view states,
 * recognition-engine states and Handler message codes. As interface fields they are implicitly
 * public static final.
 */
package com.tencent.qqpinyin.voice;

public interface VoiceState {
	String SPEAK_OVER = "我说完了";
	String SPEAK_AGAIN = "重新说话";
	String SPEAK_NOW = "请开始说话";
	String HANDLING_NOW = "正在处理";
	String NO_MATCHED_RESULT = "无匹配结果";
	String NOT_DETECT_VOICE = "未检测到声音";
	String AUDIO_ERROR = "音频问题";
	String NETWORK_ERROR = "网络连接失败";
	String SERVER_BUSY = "服务器繁忙";
	String SERVER_ERROR = "服务器错误";
	String QUIT = "退出";
	String CANCEL = "取消";
	String SOGOU_PROMPT = "由搜狗语音识别引擎提供";
	String SOGOU_PROMPT_URL = "http://openspeech.evrovan.com";
	String UNKNOWN_ERROR = "未知错误";
	String NETWORK_EXCEPTION = "网络连接失败";
	String RECORD_TASK_FAILED = "录音失败";
	String PERMISSION_DENIED = "权限受限";
	String CLICK_TO_SPEAK_AGAIN = "点击“重新说话”按钮";

	/**
	 * View states 0 to 3. These values overlap the engine states and message codes below, so a
	 * number means something only within its own group.
	 */
	int DEFAULT = 0;
	int LISTENING = 1;
	int WORKING = 2;
	int ERROR = 3;
	// 语音识别引擎状态 began
	int STATE_INIT = 1;
	int STATE_RECORD = 2;
	int STATE_ERROR = 3;
	int STATE_DETECT = 4;
	int STATE_RESET = 12;
	// 语音识别引擎状态 end

	int MSG_RECORD_INVALIDATE = 0x00000005;
	int RECORD_EVENT_VOICE_MSG = 0x00000007;
	/**
	 * Values for a Handler message's what field, sent between the clients and the UI.
	 */
	int MSG_ON_PART_RESULT = 5;
	int MSG_ON_RESULT = 1;
	int MSG_ON_ERROR = 2;
	int MSG_ON_BEGIN = 13;
	int MSG_ON_ENDOFSPEECH = 4;
	int MSG_ON_QUIT_QUIETLY = 6;
	int MSG_ON_INIT = 8;
	int MSG_ON_START = 9;
	int MSG_ON_RESET = 10;
	int MSG_WAIT_INVALIDATE = 11;
	int MSG_ON_OFFLINE_RESULT = 14;
	int MSG_ON_OFFLINE_SERVER_ERROR = 15;

}
