// Stand-in for the privacy monitor's network wrappers: each makes the call it names and hands the
// result on.
package com.evrovan.qmethod.pandoraex.monitor;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkMonitor {

    public static int getType(NetworkInfo info) {
        return info.getType();
    }

    public static String getTypeName(NetworkInfo info) {
        return info.getTypeName();
    }

    public static int getIpAddress(WifiInfo info) {
        return info.getIpAddress();
    }

    public static Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
        return NetworkInterface.getNetworkInterfaces();
    }

    public static Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface) {
        return networkInterface.getInetAddresses();
    }
}
