// Stand-in for the privacy monitor's entry point (obfuscated name kept as the code calls it): the app
// reports whether the user agreed to the privacy protocol, and the monitor keeps that state for its
// checks of sensitive calls.
package com.evrovan.qmethod.monitor;

public class a_2 {
    private static volatile boolean sAgreed;

    public static void a(boolean agreed) {
        sAgreed = agreed;
    }
}
