/*
 * Static helpers that turn a bitmap into PNG bytes and read a file's leading bytes into an array;
 * the two methods share no state.
 */
package com.tencent.qqpinyin.expression;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

public final class ExpFileUtil {
    public ExpFileUtil() {
    }

    /**
     * Encodes at quality 100 and then recycles the bitmap, so the caller must not draw or reuse
     * pBitmap after this call.
     */
    public static byte[] toPngBytes(Bitmap pBitmap) {
        ByteArrayOutputStream pngOutput = new ByteArrayOutputStream();
        pBitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOutput);
        pBitmap.recycle();
        byte[] pngBytes = pngOutput.toByteArray();
        try {
            pngOutput.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pngBytes;
    }

    // pLength of -1 reads the whole file
    public static byte[] readFileBytes(String pFilePath, int pLength) {
        byte[] readBytes = null;
        if (pFilePath != null) {
            File file = new File(pFilePath);
            if (file.exists()) {
                if (pLength == -1) {
                    pLength = (int) file.length();
                }
                // Asking for more bytes than the file holds, or for zero bytes (an empty file read
                // with -1, say), leaves the result null; for example, 10 bytes asked of a 4-byte
                // file returns null.
                if (pLength > 0 && pLength + 0 <= ((int) file.length())) {
                    try {
                        RandomAccessFile fileReader = new RandomAccessFile(pFilePath, "r");
                        readBytes = new byte[pLength];
                        // Reading always starts at offset 0, so a length below the file size
                        // yields the first pLength bytes.
                        fileReader.seek(0);
                        fileReader.readFully(readBytes);
                        fileReader.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return readBytes;
    }
}
