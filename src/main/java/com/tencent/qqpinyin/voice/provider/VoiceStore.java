/*
 * Defines the storage operations behind the voice list and the failed-aid list, each write
 * reporting success as a boolean. The nested factory lazily builds one FileVoiceStore and returns
 * that same instance on every later call.
 */
package com.tencent.qqpinyin.voice.provider;

import android.content.Context;

import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;

import java.util.ArrayList;

/**
 * 音色数据存储接口
 */
public interface VoiceStore {
    /**
     * 保存音色
     */
    boolean saveVoice(VoiceCollectionItem collection);

    /**
     * 保存语音列表的json字符串
     */
    boolean setVoiceAllJson(String json);

    /**
     * 获取语音列表的json字符串
     */
    String getVoiceAllJson();

    /**
     * 删除音色
     */
    boolean removeVoice(String fileId);

    /**
     * 清空所有音色
     */
    boolean clearVoices();

    /**
     * 添加失败的aid
     */
    boolean addFailAid(String aid);

    /**
     * 获取失败的aid列表
     */
    ArrayList<String> getFailAids();

    /**
     * 删除失败的aid
     */
    boolean removeFailAid(String aid);

    /**
     * 清空失败的aid
     */
    boolean clearFailAids();

    public static class VoiceStoreFactory {
        private static VoiceStore instance;

        public static VoiceStore getInstance(Context context) {
            if (instance == null) {
                synchronized (VoiceStoreFactory.class) {
                    if (instance == null) {
                        // The Context from the first call is kept for the life of the process;
                        // later calls ignore their argument.
                        instance = new FileVoiceStore(context);
                    }
                }
            }
            return instance;
        }
    }
}
