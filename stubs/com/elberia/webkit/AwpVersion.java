// Stand-in for the embedded browser engine's version; no engine is present, so it is 0.
package com.elberia.webkit;

public class AwpVersion {

    public static long getAwpVersion() {
        return 0L;
    }
}
