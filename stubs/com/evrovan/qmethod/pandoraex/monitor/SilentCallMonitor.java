// Stand-in for the privacy monitor's user-interaction hook: activities report each user
// interaction, and the monitor keeps the time of the last one, so that a sensitive call can be
// told apart from one made with no user around.
package com.evrovan.qmethod.pandoraex.monitor;

import android.os.SystemClock;

public class SilentCallMonitor {
    private static volatile long sLastInteractionUptime = -1;

    public static void onUserInteraction() {
        sLastInteractionUptime = SystemClock.uptimeMillis();
    }
}
