/*
 * Reads a whole file into memory for the share code and reports every read problem as null instead
 * of an exception.
 */
package com.evrovan.passportsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the passport SDK's sharing.
 */
public class FileUtils {

    /**
     * The whole file as bytes; null when it can't be read.
     */
    public static byte[] toByteArray(String path) {
        // A null path returns null without touching the file system.
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks; read may return fewer bytes than the buffer holds, so only n
            // bytes are written, and -1 ends the loop at end of file.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A missing file also lands here, since FileNotFoundException is an IOException.
            return null;
        } finally {
            // in is still null when opening failed, so there is nothing to close then.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
