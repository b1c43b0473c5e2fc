// Stand-in for the font vendor's native converter from its FTF font format to TrueType. The
// native library and the format are not available, so no file is converted: the call reports
// failure and writes nothing.
package com.etrump.jni;

public class ETConverter {
    /** The result of a conversion that could not be done. */
    public static final int RESULT_FAILED = -1;

    private static final ETConverter INSTANCE = new ETConverter();

    public static ETConverter getInstance() {
        return INSTANCE;
    }

    /** param is a further setting the caller leaves null; size is the font size to render. */
    public int native_ftf2ttf(String ftfPath, String ttfPath, String param, int size) {
        return RESULT_FAILED;
    }
}
