/*
 * Shared storage paths, reserved category ids and an asset URL for the voice code. The fields are
 * public static but not final, so any code can reassign them.
 */
package com.tencent.qqpinyin.voice.api;

/**
 * @Description: 语音包相关常量定义
 */
public class VoiceConstants {

    public static String magicPackageDir = "/Tencent/QQInput/voice/magicPackage/";
    public static String voiceDir = "/Tencent/QQInput/voice/";
    public static String voiceCacheDir = "/Tencent/QQInput/voice/cache/";

    /**
     * MyVoiceCategory and VoiceKeywordCategory assign these as their fixed cateId. Both parse as
     * longs.
     */
    public static String myVoiceCateId = "-1";
    public static String unclassifiedCateId = "-2";

    public static String magicPackageVolumeGifUrl = "file:///android_asset/voice/magic_package_volume.gif";
}
