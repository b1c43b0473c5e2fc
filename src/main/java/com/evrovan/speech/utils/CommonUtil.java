/*
 * Static helpers for the speech SDK: read a whole stream as UTF-8 text, turn 16-bit PCM samples
 * into little-endian bytes, make request ids, and read the host app's package name and manifest
 * meta-data.
 */
package com.evrovan.speech.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String inStream2String(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at the end of the stream, and each pass copies exactly the n
            // bytes it read.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading or decoding throws.
            in.close();
        }
    }

    /**
     * 16-bit samples as little-endian bytes, two per sample.
     */
    public static byte[] shortToBytes(short[] data) {
        byte[] bytes = new byte[data.length * 2];
        // For example, sample 0x0102 becomes bytes 0x02, 0x01.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data);
        return bytes;
    }

    /**
     * A random id without dashes, used as request id.
     */
    public static String getUUID() {
        // The 36-character UUID text becomes 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getAppPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    /**
     * A meta-data value of the application's manifest entry, or null when absent.
     */
    public static String getApplicationMetaData(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            // Non-string values such as an integer 5 come back as "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package's own info is not found, this returns null, the same as a missing
            // key.
            return null;
        }
    }
}
