package com.evrovan.speech.butterfly;

/**
 * 语音识别回调接口
 */
public interface RecognitionListener {

    /**
     * 开始识别
     */
    void onStart();

    /**
     * 音量变化
     *
     * @param v 当前音量
     */
    void onVolume(float v);

    /**
     * 进度
     *
     * @param frames 进度值
     */
    void onProgress(int frames);

    /**
     * 显示错误信息
     *
     * @param error 错误信息
     * @see SpeechError
     */
    void onError(SpeechError error);

    /**
     * 显示识别结果
     *
     * @param results 识别结果
     */
    void onResult(String results, boolean endOfSpeech);

    /**
     * 停止识别
     */
    void onStop();

    /**
     * 取消识别
     */
    void onCancel();
}
