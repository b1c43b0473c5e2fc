/*
 * Static queries on the device's network state through ConnectivityManager: whether Wi-Fi, mobile
 * or any network is active, the local IP address, and a type name with a numeric report code.
 * Network type, IP and interface lookups go through the NetworkMonitor and LocationMonitor
 * wrappers. getIpAddress first checks the privacy agreement, then takes the Wi-Fi address or the
 * first non-loopback interface address. getNetworkTypeCode turns the result of getNetworkTypeName
 * into a digit string. No state is kept between calls.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evrovan.qmethod.pandoraex.monitor.LocationMonitor;
import com.evrovan.qmethod.pandoraex.monitor.NetworkMonitor;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {

	/**
	 * True only when the active network's type is Wi-Fi; whether it is actually connected is not
	 * checked.
	 */
	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && NetworkMonitor.getType(ni) == ConnectivityManager.TYPE_WIFI)
			return true;
		return false;
	}
	
	public static boolean isMobileConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && NetworkMonitor.getType(ni) == ConnectivityManager.TYPE_MOBILE)
			return true;
		return false;
	}
	
	/**
	 * Uses isAvailable, whereas isNetworkConnected uses isConnected; a null context or no active
	 * network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivity.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable())
			return true;
		return false;
	}
	
	public static String getIpAddress(Context ctx){
		// Without the privacy agreement, no address is read and the empty string comes back.
		if(!PrivacyStateUtils.checkAndReportAgreement(ctx)){
			return "";
		}
		String ipAddr = "";
		try {
			// Wi-Fi wins: its address comes as an int from WifiInfo. On mobile the interfaces are
			// scanned instead. Any other network, or an exception, leaves the empty string.
			if (isWifiConnected(ctx)) {
				WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = LocationMonitor.getConnectionInfo(wifiManager);
				int ipAddress = NetworkMonitor.getIpAddress(wifiInfo);

				ipAddr = formatIpAddress(ipAddress);
			} else if (isMobileConnected(ctx)) {
				ipAddr = getLocalIpAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ipAddr;
	}
	
	/**
	 * Returns the first non-loopback address as text, in interface order, so it may be in IPv4 or
	 * IPv6 form; no match gives the empty string.
	 */
	public static String getLocalIpAddress() {  
        try {  
            // 获取网卡，获取所有网卡
            for (Enumeration<NetworkInterface> en = NetworkMonitor.getNetworkInterfaces();
            		en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                // 获取网卡下所有的IP地址
                for (Enumeration<InetAddress> enIpAddr = NetworkMonitor.getInetAddresses(intf);
                		enIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enIpAddr.nextElement();  
                      
                    // 如果该IP地址不是回环地址，并且该IP地址不null
                    if (!inetAddress.isLoopbackAddress() && 
                    		inetAddress.getHostAddress()!=null) {  
                        return inetAddress.getHostAddress().toString();  
                    }  
                }  
            }  
        } catch (Exception ex) {  
        	 //当获取Ip地址出现异常时，将空字符串返回  
        }  
        return "";  
    } 
	
	public static String formatIpAddress(int ipAddress) {
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}
	
	/**
	 * Names returned by getNetworkTypeName and matched, ignoring case, in getNetworkTypeCode.
	 */
	public static final String UNKNOWN_NETWORK = "UNKNOWN";
	public static final String WIFI = "WIFI";
	public static final String NETWORK_TYPE_2G = "2G";
	public static final String NETWORK_TYPE_3G = "3G";
	public static final String NETWORK_TYPE_4G = "4G";
	
	/**
	 * Maps the type name to a digit: WIFI gives "1", 2G "2", 3G "3", 4G "4", anything else "0".
	 * getNetworkTypeName returns only null, UNKNOWN or WIFI, so no network and a mobile network
	 * both give "0".
	 */
	public static String getNetworkTypeCode(Context context) {
		String reportNet = "0";
		String strNet = "";
		try {
		    strNet = NetworkUtils.getNetworkTypeName(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Calling equalsIgnoreCase on the constant copes with a null strNet, which simply compares
		// false.
		if (WIFI.equalsIgnoreCase(strNet)) {
			reportNet = "1";
		} else if (NETWORK_TYPE_2G.equalsIgnoreCase(strNet)) {
			reportNet = "2";
		} else if (NETWORK_TYPE_3G.equalsIgnoreCase(strNet)) {
			reportNet = "3";
		} else if (NETWORK_TYPE_4G.equalsIgnoreCase(strNet)) {
			reportNet = "4";
		}
		
		return reportNet;
	}
	
	/**
	 * Returns null for a missing context or manager, a failing lookup, no active network, or any
	 * type other than mobile, Wi-Fi or Bluetooth. Mobile is reported as UNKNOWN, with no
	 * generation.
	 */
	public static String getNetworkTypeName(Context context) {
		if(context == null)
			return null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
        	return null;
        }
        NetworkInfo activeNetInfo = null;
        try {
        	activeNetInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
        if (activeNetInfo == null) {
        	return null;
        }
        
        if (NetworkMonitor.getType(activeNetInfo) == ConnectivityManager.TYPE_MOBILE) {
        	return UNKNOWN_NETWORK;
        } else if (NetworkMonitor.getType(activeNetInfo) == ConnectivityManager.TYPE_WIFI){
            return WIFI;
        } else if (NetworkMonitor.getType(activeNetInfo) == ConnectivityManager.TYPE_BLUETOOTH) {
        	// 蓝牙网络也按WIFI处理
        	return WIFI;
		}
        
        return null;
	}
	
	/**
     * 判断网络是否可用.
     *
     * @param context the context
     * @return true, if is network connected
     */
    public static boolean isNetworkConnected(Context context) {
    	if(context == null)
    		return false;
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
        	return false;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
        	return false;
        }
                    
        // Unlike isNetworkAvailable, this requires the active network to be connected, not just
        // available.
        return activeNetInfo.isConnected();
    }
    
}
