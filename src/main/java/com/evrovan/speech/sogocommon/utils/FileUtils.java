package com.evrovan.speech.sogocommon.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes data to path/fileName, creating the directory; append adds to an existing file.
     * Returns false when the file cannot be written.
     */
    public static boolean writeByteArray2SDCard(String path, String fileName, byte[] data, boolean append) {
        if (path == null || fileName == null || data == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName), append);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CloseUtil.close(out);
        }
    }
}
