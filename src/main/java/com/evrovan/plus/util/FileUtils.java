/*
 * Closing helper of the plus library, so callers can close a stream in a finally block without a
 * try of their own.
 */
package com.evrovan.plus.util;

import java.io.Closeable;

public class FileUtils {

    /** Closes quietly; null is ignored. */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Exception ignored) {
        }
    }
}
