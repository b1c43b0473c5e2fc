// Stand-in for the embedded browser engine's environment. The engine is not part of this build,
// so there is nothing to initialise and its environment reports go nowhere.
package com.elberia.webkit;

import android.content.Context;

public class AwpEnvironment {
    public Context context;
    public String appId;

    public static void initialize(Context context) {
    }

    /** Hands one JSON report to the engine's reporting channel, which is absent here. */
    public static void report(String json) {
    }
}
