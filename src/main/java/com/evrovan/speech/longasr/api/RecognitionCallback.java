package com.evrovan.speech.longasr.api;

/**
 * 识别回调，用于识别过程中采集音频数据，以及其他状态的通知
 */
public interface RecognitionCallback {

    /**
     * 开始录音
     */
    void onRecordStart();

    /**
     * 检测到语音开始
     */
    void onSpeechBegin();

    /**
     * 释放所有资源
     */
    void release();

    /**
     * 返回音量
     *
     * @param volume 音量
     */
    void setVolume(float volume);

    /**
     * 设置本地录音状态
     *
     * @param status 录音状态
     */
    void setState(int status);

    /**
     * 接收录音数据
     *
     * @param buffer 录音数据
     */
    void feedAudio(short[] buffer);

    /**
     * 返回异常错误码
     *
     * @param code 异常码
     */
    void setErrorCode(int code);

    /**
     * 返回翻译后的文本
     *
     * @param text 翻译结果
     */
    void onTranslatedText(String text);

    /**
     * 返回识别中间结果
     *
     * @param text       中间识别结果
     * @param isPunctuation 是否包含标点
     */
    void onPartial(String text, boolean isPunctuation);

    /**
     * 返回最后的识别结果
     *
     * @param text 最后的识别结果json
     * @param isOnePart 是否为单句
     */
    void onResult(String text, boolean isOnePart);

    /**
     * 返回文本内容
     */
    void onText(String text);
}
