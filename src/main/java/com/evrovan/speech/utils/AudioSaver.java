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
    // Directory of the WAV files storeWav writes; init sets it.
    static String wavDir = baseDir;
    // Samples collected by storeDataToStream since the last storeWav.
    static ByteArrayOutputStream current = new ByteArrayOutputStream();

    /**
     * Prepares the per-tag streams and sets where storeWav writes; null keeps the base directory.
     */
    public static synchronized void init(String dir) {
        if (streams == null) {
            streams = new HashMap<String, OutputStream>();
        }
        if (!TextUtils.isEmpty(dir)) {
            wavDir = dir.endsWith(separator) ? dir : dir + separator;
        }
    }

    /**
     * Appends one chunk of recorded samples to the current recording.
     */
    public static synchronized void storeDataToStream(short[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        byte[] buffer = new byte[data.length << 1];
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data);
        current.write(buffer, 0, buffer.length);
    }

    /**
     * Writes the current recording as a 16 kHz mono WAV file named by the time, then starts a new
     * one. Nothing is written when no samples were stored.
     */
    public static synchronized void storeWav() {
        if (current.size() == 0) {
            return;
        }
        byte[] data = current.toByteArray();
        current.reset();
        if (!FileOperator.createDirectory(wavDir, true, true)) {
            return;
        }
        java.io.FileOutputStream out = null;
        try {
            out = new java.io.FileOutputStream(new File(wavDir, System.currentTimeMillis() + ".wav"));
            WavUtil.constructWav(out, ByteOrder.LITTLE_ENDIAN, data, 16000, 1);
        } catch (IOException e) {
            SpeechLog.debug("storeWav IOException :" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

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
