// Stand-in for the China Mobile one-tap login SDK; only its debug-log switch is used. Nothing
// here logs, so the switch changes nothing.
package com.cmic.sso.sdk.auth;

public class AuthnHelper {

    public static void setDebugMode(boolean debug) {
    }
}
