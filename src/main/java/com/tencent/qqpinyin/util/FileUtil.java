/*
 * Small helpers that copy an asset file to a filesystem path, hash a byte array to raw MD5 bytes,
 * and format the current time as "yyyy-MM-dd HH:mm:ss". The methods share no state.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {


    /**
     * The asset is read in a single read into a buffer sized by available(). A missing asset or an
     * unopenable target path is ignored without logging, while other I/O errors and out-of-memory
     * are only logged.
     */
    public static void copyAsset(Context context, String p, String path) {
        InputStream is;
        try {
            is = context.getAssets().open(p);
            if (is != null) {
                OutputStream os = new FileOutputStream(path);
                byte[] b = new byte[is.available()];
                if (is.read(b, 0, b.length) != -1) {
                    os.write(b);
                }
                os.flush();
                is.close();
                os.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the 16-byte digest, or null for null input or when MD5 cannot be obtained.
     */
    public static byte[] md5Bytes(byte[] cand) {
        if (null == cand)
            return null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(cand);
            return md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String currentTimestamp() {
        // A new formatter is created on each call because SimpleDateFormat instances are not
        // thread-safe. The default time zone and locale apply.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

}
