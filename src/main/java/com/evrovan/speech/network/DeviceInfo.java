/*
 * Gathers device and network facts for the speech client from the platform services passed to its
 * constructor. getDeviceId chooses an identifier by API level and by the format of the telephony
 * device ID. When it has to fall back to a random number it sets randomId, so getRandomId is only
 * meaningful after getDeviceId has run. The network methods turn the current connection into a
 * generation number or a text label, and a static helper reports whether any network is connected.
 */
package com.evrovan.speech.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Random;
import java.util.regex.Pattern;

public final class DeviceInfo {
	private TelephonyManager telephony;
	private ConnectivityManager connectivity;
	private Context context;
	/**
	 * Stays 0 until getDeviceId generates a random identifier, then becomes 1; nothing resets it.
	 */
	private int randomId = 0;
	
	public DeviceInfo(TelephonyManager manager,
			ConnectivityManager cmanager,Context context) {
		telephony = manager;
		connectivity = cmanager;
		this.context = context;
	}
	
	public final int getRandomId() {
		return randomId;
	}

	public final String getDeviceId() {
		String deviceId = null;
		// From API 23 the telephony path is skipped entirely and the secure android_id setting is
		// returned unchecked, so randomId stays 0.
		if (Build.VERSION.SDK_INT >= 23) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					"android_id");
		} else {
			// Bli set to true means the telephony value is unusable and a fallback identifier must
			// be found.
			boolean Bli=false;
			String imei = null;
			if (telephony != null) {
				imei = telephony.getDeviceId();
			} else {
				Bli=true;
			}
			if (Bli == false && !TextUtils.isEmpty(imei)
					&& imei != null){
				// Values made only of zeros or only of asterisks are rejected first; a value such
				// as "000000000000000" would otherwise pass the 15-digit test below.
				if (!Pattern.compile("0+|\\*+").matcher(imei).matches()) {
					// Accepted shapes are exactly 15 digits, a letter A-F followed by 13 hex
					// characters, 8 hex characters, or 11 digits; "3A0B" fails every pattern and
					// forces the fallback.
					if (imei == null
							|| !(Pattern.compile("\\d{15}").matcher(imei)
									.matches() || Pattern
									.compile("[A-F][0-9A-F]{13}",
											Pattern.CASE_INSENSITIVE).matcher(
											imei).matches() || Pattern.compile(
									"([0-9A-F]{8})|\\d{11}",
									Pattern.CASE_INSENSITIVE).matcher(imei)
									.matches()))
						Bli = true;
				} else {
					Bli = true;
				}
			} else {
				Bli = true;
			}

			if (Bli) {
				{
					if (Build.VERSION.SDK_INT <= 8) {
						deviceId = Settings.Secure.getString(
								context.getContentResolver(), "android_id");
					} else {
						try {
							// 反射机制获取类
							Class cls = Class.forName("android.os.Build");
							java.lang.reflect.Field serial = cls
									.getField("SERIAL");
							deviceId = (String) serial.get(cls);
						} catch (java.lang.IllegalArgumentException ex) {
							ex.printStackTrace();
						} catch (java.lang.IllegalAccessException ex) {
							ex.printStackTrace();
						} catch (java.lang.ClassNotFoundException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (java.lang.NoSuchFieldException e) {
							e.printStackTrace();
						}
					}

					// An empty result, or one equal to the listed literal compared
					// case-insensitively, is replaced by 15 random decimal digits.
					if (deviceId == null || deviceId.length() == 0
							|| deviceId.equalsIgnoreCase("9774d56d682e549c")) {
						Random random1 = new Random(System.nanoTime());// 用当前系统时间即时间(毫微秒)为种子生成的随机
						StringBuffer stringbuffer = new StringBuffer();
						for (int i = 0; i < 15; i++)
							stringbuffer.append(String.valueOf(Math
									.abs(random1.nextInt()) % 10));

						deviceId = stringbuffer.toString();
						randomId = 1;
					}
				}
			} else {
				deviceId = imei;
			}
		}
		return deviceId;
	}

	/**
	 * Groups the current telephony network type into 2, 3 or 4, with 0 for an unknown type; types
	 * not listed, or a null telephony manager, keep the default of 2.
	 */
	public final int getNetworkGeneration() {
		int gen = 2;
		if (telephony != null) {
			switch (telephony.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				gen = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				gen = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				gen = 4;
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				gen = 0;
				break;
			}
		}
		return gen;
	}

	/**
	 * Type 1 and 0 are the platform's Wi-Fi and mobile connection types. A null connectivity
	 * manager is treated as mobile, and no active network gives "unknown". For mobile the raw
	 * telephony network type is appended, so an LTE phone yields "mobile-13".
	 */
	public final String getNetworkName() {
		int info = -1;
		if (connectivity == null)
			info = 0;
		else {
			if (connectivity.getActiveNetworkInfo() != null) {
				info = connectivity.getActiveNetworkInfo().getType();
			}
		}
		switch (info) {
		case 1:
			return "wifi";
		case 0:
			return "mobile-"
					+ (telephony == null ? 2 : telephony.getNetworkType());
		}
		return "unknown";
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED; a null manager, a null array or
	 * any exception thrown while querying all give false.
	 */
	public static boolean isNetworkConnected(ConnectivityManager cmanager) {
		if (cmanager != null) {
			try {
				NetworkInfo[] networkInfos = cmanager.getAllNetworkInfo();
				if (networkInfos != null) {
					for (int i = 0; i < networkInfos.length; i++) {
						if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return false;
	}
}
