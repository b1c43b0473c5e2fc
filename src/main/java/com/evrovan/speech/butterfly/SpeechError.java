/*
 * Wraps an integer error code with a fixed Chinese description chosen once in the constructor, and
 * exposes both through getters and through toString as "code: message".
 */
package com.evrovan.speech.butterfly;

/**
 * 识别错误码及其描述
 *
 */
public final class SpeechError {

    private int code;
    private String message;

    /**
     * The negative codes fall into input, audio and decoder groups, and a few small positive codes
     * form another set; any code not listed, including 0, gets the default text. Codes -30001 and
     * 3 share the same text, so the message alone can't tell them apart.
     */
    public SpeechError(int code) {
        this.code = code;
        switch (code) {
            // input error
            case -60001:
                message = "输入文件错误";
                break;
            // audio error
            case -30004:
                message = "录音停止失败";
                break;
            case -30003:
                message = "录音读取失败";
                break;
            case -30002:
                message = "录音开始失败";
                break;
            case -30001:
                message = "录音初始化失败";
                break;
            // decoder error
            case -20001:
                message = "解码失败";
                break;
            case -10002:
                message = "启动解码失败";
                break;
            case -10001:
                message = "解码器初始化失败";
                break;
            case 3:
                message = "录音初始化失败";
                break;
            case 6:
                message = "未检测到语音";
                break;
            case 7:
                message = "无匹配结果";
                break;
            case 10:
                message = "语音处理器错误";
                break;
            default:
                message = "未知错误";
                break;
        }
    }

    /**
     * 获取错误描述
     *
     * @return 相应码的描述信息
     */
    public final String getMessage() {
        return message;
    }

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public final int getCode() {
        return code;
    }

    @Override
    public final String toString() {
        // For example, new SpeechError(7).toString() gives "7: 无匹配结果".
        return new StringBuilder(String.valueOf(code)).append(": ").append(message).toString();
    }
}
