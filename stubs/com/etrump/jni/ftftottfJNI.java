// Stand-in for the font vendor's older native FTF-to-TrueType converter. The native library and
// the format are not available, so no file is converted: the call reports failure and writes
// nothing.
package com.etrump.jni;

public class ftftottfJNI {
    /** The result of a conversion that could not be done. */
    public static final int RESULT_FAILED = -1;

    public int ftf_to_ttf(String ftfPath, String ttfPath, int flags) {
        return RESULT_FAILED;
    }
}
