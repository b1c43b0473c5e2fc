/*
 * Holds the shared constants of the voice input flow: session status values, Handler message
 * codes, state codes, and the Chinese UI texts for buttons, prompts and error messages. Classes
 * that implement it, such as VoiceClient, use them without qualification; interface fields are
 * static and final in any case.
 */
package com.tencent.qqpinyin.toolboard;

public interface VoiceState {
	public final String CLICK_TO_SPEAK_AGAIN = "点击“重新说话”按钮";

	/**
	 * Status values that VoiceClient stores in mStatus.
	 */
	public final int DEFAULT = 0;
	public final int LISTENING = 1;
	public final int WORKING = 2;
	public final int ERROR = 3;
	
	public final int MSG_ON_RESULT = 1;
	public final int MSG_ON_ERROR = 2;
	
	public final String RECORD_TASK_FAILED = "录音失败";
	
	public final int MSG_ON_ENDOFSPEECH = 4;
	public final int MSG_RECORD_INVALIDATE = 5;
	public final int MSG_ON_PART_RESULT = 5;
	public final int MSG_ON_QUIT_QUIETLY = 6;
	public final int RECORD_EVENT_VOICE_MSG = 7;
	public final int MSG_ON_INIT = 8;
	public final int MSG_ON_START = 9;
	
	public final int MSG_ON_RESET = 10;
	
	public final int MSG_WAIT_INVALIDATE = 11;
	public final int MSG_ON_BEGIN = 13;
	
	public final int STATE_INIT = 1;
	public final int STATE_RECORD = 2;
	public final int STATE_ERROR = 3;
	public final int STATE_DETECT = 4;
	public final int STATE_RESET = 12;
	
	public final String HANDLING_NOW = "正在处理";
	public final String SPEAK_AGAIN = "重新说话";
	public final String SPEAK_OVER= "我说完了";
	public final String CANCEL = "取消";
	public final String QUIT = "退出";
	
	/**
	 * Most of these error texts are what VoiceClient.errorMsg returns; SERVER_ERROR is not among
	 * them.
	 */
	public final String SERVER_BUSY = "服务器繁忙"; 
	public final String NOT_DETECT_VOICE = "未检测到声音";
	public final String NO_MATCHED_RESULT = "无匹配结果";
	public final String PERMISSION_DENIED = "权限受限";
	public final String AUDIO_ERROR = "音频问题";
	public final String NETWORK_ERROR = "网络连接失败";
	public final String SERVER_ERROR = "服务器错误";
	public final String UNKNOWN_ERROR = "未知错误";
	public final String SPEAK_NOW = "请开始说话";
	public final String NETWORK_EXCEPTION = "网络连接失败";
	public final String SOGOU_PROMPT="由搜狗语音识别引擎提供";
	public final String SOGOU_PROMPT_URL = "http://openspeech.evrovan.com";
}
