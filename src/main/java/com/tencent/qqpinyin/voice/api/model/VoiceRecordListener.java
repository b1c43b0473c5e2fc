/*
 * Receives recording results set through setOriginalVoiceRecordListener: content with a URL, or an
 * error code and message.
 */
package com.tencent.qqpinyin.voice.api.model;

public interface VoiceRecordListener {

    void onReceiveContent(String content, String url);

    void onError(int errorCode, String errorMessage);
}
