/*
 * Collects device and app details into a JSON object and passes its string form to
 * AwpEnvironment.report, meant to run as a Runnable. When built with state 0 it first calls
 * AwpEnvironment.initialize with the environment's context. Any Throwable, including a lookup
 * failure in getApplicationInfo, ends the run with nothing reported.
 */
package com.elberia.webkit;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

class AwpEnvironmentReporter implements Runnable {
    private AwpEnvironment environment;
    private int            state;

    AwpEnvironmentReporter(AwpEnvironment environment, int state) {
        this.environment = environment;
        this.state = state;

    }

    @Override
    public void run() {

        try {

            // Only state 0 initializes before collecting; any other value goes straight to
            // building the payload.
            if (0 == state) {
                AwpEnvironment.initialize(environment.context);
            }

            JSONObject json = new JSONObject();
                json.put("awp-androidmodel", android.os.Build.MODEL);
                json.put("awp-androidid", Settings.Secure.getString(environment.context.getContentResolver(), Settings.Secure.ANDROID_ID));
                json.put("awp-androidversion", android.os.Build.VERSION.SDK_INT);
                json.put("awp-packagename", environment.context.getPackageName());

                PackageManager packageManager = environment.context.getPackageManager();
                // The label comes from this app's own ApplicationInfo, fetched with flags 0.
                json.put("awp-appname", (String) packageManager .getApplicationLabel(packageManager.getApplicationInfo(environment.context.getPackageName(), 0)));

                // A null or empty appId becomes "", so the key is always present in the payload.
                json.put("awp-appid", TextUtils.isEmpty(environment.appId) ? "" : environment.appId);
                json.put("awp-version", AwpVersion.getAwpVersion());
                // The constructor's state value is sent unchanged, so the same number that chose
                // initialization also appears in the report.
                json.put("awp-state", state);

                AwpEnvironment.report(json.toString());

        } catch (Throwable e) {
            // failures are ignored
        }

    }

}
