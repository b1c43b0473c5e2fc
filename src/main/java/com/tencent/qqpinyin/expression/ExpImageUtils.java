/*
 * Two static byte helpers: one encodes a Bitmap as PNG into an in-memory array and can recycle it,
 * and one reads a byte range of a file into a new array, returning null when the name, file or
 * range is not usable.
 */
package com.tencent.qqpinyin.expression;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

public class ExpImageUtils {
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        // The bitmap is recycled only after compress has finished, so a caller that passes true
        // must not draw or reuse it afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        byte[] result = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    // a length of -1 reads up to the end of the file
    public static byte[] readFileRange(String fileName, int offset, int length) {
        byte[] buffer = null;
        if (fileName == null) {
            return null;
        } else {
            File f = new File(fileName);
            if (!f.exists()) {
                return null;
            } else {
                if (length == -1) {
                    // -1 becomes file length minus offset; for example, a 100-byte file with
                    // offset 30 gives length 70.
                    length = (int) f.length() - offset;
                }
                if (offset < 0) {
                    return null;
                } else if (length <= 0) {
                    return null;
                } else if (offset + length > (int) f.length()) {
                    return null;
                } else {
                    try {
                        RandomAccessFile file = new RandomAccessFile(fileName, "r");
                        buffer = new byte[length];
                        file.seek(offset);
                        file.readFully(buffer);
                        file.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return buffer;
                }
            }
        }
    }
}
