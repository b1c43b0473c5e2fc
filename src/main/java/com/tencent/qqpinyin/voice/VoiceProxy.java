/*
 * Chooses and drives the speech-recognition client for the input method, picking between an
 * offline and an online engine. init asks isUseOffVoice, which combines the user's offline
 * setting, the network class from getNetworkClass and whether a specific package is installed, and
 * then builds an OffVoiceClient or a VoiceClient. startListening, stopListening, onQuit and hide
 * pass through to that client and do nothing until init has set one. A single shared instance
 * comes from getInstance, and the static methods use the application context stored when the class
 * loads.
 */
package com.tencent.qqpinyin.voice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.util.List;

public class VoiceProxy {
	final public static int NETWORK_CLASS_WIFI = -1;
	final public static int NETWORK_CLASS_UNKNOWN = 0;
	final public static int NETWORK_CLASS_2_G = 1;
	final public static int NETWORK_CLASS_3_G = 2;
	final public static int NETWORK_CLASS_4_G = 3;
	final public static int NETWORK_CLASS_AVAILABLE_UNKNOWN = 4;
	private static Context mContext = QQPYInputMethodApplication.getApplictionContext();
	/**
	 * Returns WIFI (-1), a mobile generation (1 to 3) or 4 for an available mobile network of an
	 * unlisted radio type. It returns 0 when there is no connectivity service or no active
	 * network. For example, an active mobile network reporting LTE yields 3.
	 */
	protected static int getNetworkClass() {
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return NETWORK_CLASS_UNKNOWN;
        } else {
            NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return NETWORK_CLASS_UNKNOWN;
            } else {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    int nType = telephonyMgr.getNetworkType();
                    if (nType == TelephonyManager.NETWORK_TYPE_GPRS
                            || nType == TelephonyManager.NETWORK_TYPE_EDGE
                            || nType == TelephonyManager.NETWORK_TYPE_CDMA
                            || nType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || nType == TelephonyManager.NETWORK_TYPE_IDEN) {
                        return NETWORK_CLASS_2_G;
                    } else if (nType == TelephonyManager.NETWORK_TYPE_UMTS
                            || nType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || nType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || nType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || nType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || nType == TelephonyManager.NETWORK_TYPE_HSPA
                            || nType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || nType == TelephonyManager.NETWORK_TYPE_EHRPD
                            || nType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                        return NETWORK_CLASS_3_G;
                    } else if (nType == TelephonyManager.NETWORK_TYPE_LTE) {
                        return NETWORK_CLASS_4_G;
                    } else {
                        // A mobile radio type outside the lists above counts as connected (4) only
                        // while the network reports itself available, otherwise as no network (0).
                        return activeNetwork.isAvailable() ? (NETWORK_CLASS_AVAILABLE_UNKNOWN) : NETWORK_CLASS_UNKNOWN;
                    }
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NETWORK_CLASS_WIFI;
                }
            }
        }

        // Reached only when the active network is neither mobile nor Wi-Fi.
        return NETWORK_CLASS_UNKNOWN;
    }
	/**
	 * Maps the stored scene setting 1, 2 or 3 to its label; any other value falls back to the
	 * label for scene 1.
	 */
	public static String getOffVoiceSceneDis(){
		String dis=null;
		int scene=ConfigSetting.getInstance().getOffVoiceScene();
		switch(scene){
		case 1:
			dis="无网络时启用";
			break;
		case 2:
			dis="未连接Wi-Fi下使用";
			break;
		case 3:
			dis="所有网络下使用";
			break;
		default:
			dis="无网络时启用";
				break;
		}
		return dis;
	}
	/**
	 * True only when the offline setting is on, the scene condition holds and the offline package
	 * is installed. Scene 1 requires class 0, so an available unknown mobile network (4) counts as
	 * online. Scene 2 accepts anything but Wi-Fi, including no network. Scene 3 always passes, and
	 * any other scene never does.
	 */
	protected static boolean isUseOffVoice(){
		boolean isUse=false;
		if(ConfigSetting.getInstance().getOffVoiceSceneIsUse()){
			boolean isStart=false;
			switch(ConfigSetting.getInstance().getOffVoiceScene()){
			case 1:
				if(getNetworkClass()==NETWORK_CLASS_UNKNOWN)
					isStart=true;
			break;
			case 2:
				if(getNetworkClass()!=NETWORK_CLASS_WIFI)
					isStart=true;
			break;
			case 3:
				isStart=true;
			break;
			default:
				break;
			}
			if(isStart){
				// The package lookup runs only after the scene condition has passed.
				isStart=VoiceProxy.isPackageInstalling(mContext, "com.evrovan.speech.offlineservice");
				if(isStart)
					isUse=true;
			}
		}
		return isUse;
	}
	/**
	 * Uses getPackageInfo with flags 0: a returned info means the package is present, and
	 * NameNotFoundException leaves info null so the result is false.
	 */
	public static boolean isPackageInstalling(Context pContext, String pPackageName) {
		PackageInfo info = null;
		try {
			info = pContext.getPackageManager().getPackageInfo(pPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info != null;
	}
	/**
	 * Returns true when any running service's class name exactly equals the given name; an empty
	 * service list gives false.
	 */
	public static boolean isServerRunning(Context pContext, String pServerClassName){
		ActivityManager am = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> myList = am.getRunningServices(Integer.MAX_VALUE);  
        if(myList.size() <=0){  
            return false;  
        }  
        for (int i = 0; i < myList.size(); i++) {  
            String mName = myList.get(i).service.getClassName().toString();  
            if(mName.equals(pServerClassName)){  
                return true;  
            }  
        }
		return false;
	}
	private static VoiceProxy mInstance = null;
	private IQVoiceAction voiceAction = null;

	private VoiceProxy() {
	}

	/**
	 * Checks for an existing instance again inside the lock so two threads entering at once create
	 * only one instance.
	 */
	public static VoiceProxy getInstance() {
		if (mInstance == null)
			synchronized (VoiceProxy.class) {
				if (mInstance == null)
					mInstance = new VoiceProxy();
			}
		return mInstance;
	}
	protected void startListening() {
		if(voiceAction != null)
			voiceAction.startListening();
	}

	protected void stopListening() {
		if(voiceAction != null)
			voiceAction.stopListening();
	}

	/**
	 * Clearing voiceAction makes later start, stop and quit calls no-ops until init builds a new
	 * client.
	 */
	public void hide() {
		if(voiceAction != null){
			voiceAction.hide();
			voiceAction = null;
		}
	}

	protected void onQuit() {
		if(voiceAction != null)
			voiceAction.onQuit();
	}
	private Handler mHandler;
	/**
	 * Quits any current client before replacing it. The offline/online choice is made again on
	 * every call, so changes to settings or network take effect at the next init.
	 */
	protected void init(Context context, Handler handler) {
		mHandler = handler;
		if(voiceAction!=null){
			onQuit();
		}
		if(isUseOffVoice()){
			voiceAction = new OffVoiceClient(context, handler);
		}else
			voiceAction = new VoiceClient(context, handler);
	}
}
