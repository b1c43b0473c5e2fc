package com.evrovan.speech.sogovad;

/**
 * What the Object context arguments mean is left to each implementation.
 */
public interface IVadDetector {

    /**
     * 初始化引擎
     *
     * @return 初始化结果
     */
    int init(Object context);

    /**
     * 根据数据进行检测操作
     *
     * @param buffer，待检测的音频数据
     * @param len，检测音频数据的大小
     * @param context，上下文参数，引擎实现方根据需求进行解析，识别控制相关参数
     */
    void detect(short[] buffer, int len, Object context);

    /**
     * 重置引擎
     */
    void reset(Object context);

    /**
     * 释放引擎
     */
    void release(Object context);

    /**
     * 获取引擎版本号
     */
    String getVersion();

    /**
     * 获取引擎其他可能返回的内容
     */
    String getDescription();

    /**
     * 设置其他信息的扩展接口
     * @param key 参数名
     * @param object 参数值
     * @return 引擎自身返回
     */
    IVadDetector setParameter(String key, Object object);

    /**
     * 获取有效数据的长度
     */
    int getValidDataLength();

    /**
     * 设置返回给外部的状态信息等
     * @param callback 回调接口
     * @return 引擎自身返回
     */
    IVadDetector registCallback(VadDetectorCallback callback);
}
