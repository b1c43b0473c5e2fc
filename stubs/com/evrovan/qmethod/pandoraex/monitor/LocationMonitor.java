// Stand-in for the privacy monitor's location-related wrapper: it reads the Wi-Fi connection info
// and hands it on.
package com.evrovan.qmethod.pandoraex.monitor;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class LocationMonitor {

    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        return wifiManager.getConnectionInfo();
    }
}
