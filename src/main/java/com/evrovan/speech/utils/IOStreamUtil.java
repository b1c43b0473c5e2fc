package com.evrovan.speech.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOStreamUtil {

    private IOStreamUtil() {
    }

    /**
     * Reads the stream to its end and decodes it with the named charset. The stream is left open.
     */
    public static String inputStream2String(InputStream in, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charsetName);
    }
}
