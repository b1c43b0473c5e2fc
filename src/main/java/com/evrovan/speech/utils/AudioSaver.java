package com.evrovan.speech.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/*
 * 保存录音 
 * 存放路径 外部存储下的 /research/voice/
 */
public final class AudioSaver {

    static final String baseDir = Environment.getExternalStorageDirectory() + "/research/voice/";
    static final String separator = File.separator;
    // 临时保存录音的数组
    static HashMap<String, OutputStream> streams = null;
    // 是否保存录音
    private static boolean enabled = false;

    /**
     * Buffers raw audio data in memory, one stream per tag
     *
     * @param tag  key of the stream
     * @param aux  directory name under the base directory
     * @param data raw data
     */
    public static void save(String tag, String aux, short[] data) {
        // With saving switched off, the method returns before validating anything or touching the
        // stream map.
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            throw new IllegalArgumentException("AudioSaver # empty tag");
        }
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("AudioSaver # empty audio data");
        }
        ByteArrayOutputStream stream = null;
        // The directory is created only the first time a tag is seen; later calls for that tag
        // append to its existing in-memory stream.
        if (!streams.containsKey(tag)) {
            FileOperator.createDirectory(baseDir + aux + separator, true, false);
            stream = new ByteArrayOutputStream();
            streams.put(tag, stream);
        } else {
            // The stored value is cast back to ByteArrayOutputStream, the type this method puts
            // into the map.
            stream = (ByteArrayOutputStream) streams.get(tag);
        }
        if (stream != null) {
            // Each short takes two bytes, so a 160-sample frame gives a 320-byte buffer.
            byte[] buffer = new byte[data.length << 1];
            // Samples are written in the device's native byte order.
            ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder()).asShortBuffer().put(data);
            try {
                stream.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                SpeechLog.debug("IOException :" + e.getMessage());
            }
        }
    }


}
