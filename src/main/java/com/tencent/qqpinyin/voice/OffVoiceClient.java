/*
 * Binds to a remote offline speech service over AIDL and passes its callbacks on to the caller's
 * Handler as numbered messages. The constructor starts the bind. onServiceConnected stores the
 * proxy and registers mCallback through initButterfly. The service then answers with
 * ibfOnFinishInit, which calls listening() to start recognition on a new thread. mService is
 * shared between the binder callbacks and the caller's thread. Whenever it is null, or a remote
 * call throws, the code clears it and posts message 15.
 */
package com.tencent.qqpinyin.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.evrovan.speech.offlineservice.IOfflineCallback;
import com.evrovan.speech.offlineservice.IOfflineService;

public class OffVoiceClient implements VoiceState, IQVoiceAction {
    
    public static final String REMOTE_SERVICE_ACTION = "com.evrovan.speech.offlineservice.OfflineService";
    /**
     * Carries only the action string; the constructor binds with it.
     */
    private Intent intent = new Intent(REMOTE_SERVICE_ACTION);

    /**
     * Null until onServiceConnected runs, so every entry point checks it before making a remote
     * call.
     */
    IOfflineService mService;

    /**
     * mResult and mIsLast collect result chunks across ibfOnResult calls and are reset by
     * ibfOnRecognitionStart.
     */
    boolean mIsLast;
    String mResult;

    private Context mContext;
    Handler mHandler;
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IOfflineService.Stub.asInterface(service);
            try {
                // Registering the callback begins the start chain described above; if this call
                // throws, nothing is posted and mService stays set.
                mService.initButterfly(mCallback);
            } catch (Exception e) {  

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
        
    };

    public OffVoiceClient(Context c, Handler h) {
        mContext = c;
        mHandler = h;
        // Binding is asynchronous, so mService is still null right after construction.
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    final void listening() {
        if (mService == null) {
            mHandler.obtainMessage(15).sendToTarget();
        } else {
            // Runs the remote start() on its own thread rather than on the binder thread that
            // delivered ibfOnFinishInit.
            new Thread() {
      
                @Override
                public void run() {
                    try {
                        mService.start();
                    } catch (Exception e) {
                        mService = null;
                        mHandler.obtainMessage(15).sendToTarget();
                    }
                }
            }.start();
        }
    }


    @Override
    public void hide() {
        // Android does not call onServiceDisconnected for an explicit unbind, so mService is not
        // cleared here.
        mContext.unbindService(mConnection);
    }


    @Override
    public void onQuit() {
        if (mService == null) {
            mHandler.obtainMessage(15).sendToTarget();
        } else {
            try {
                mService.cancel();
            } catch (RemoteException e) {
                mService = null;
                mHandler.obtainMessage(15).sendToTarget();
            } catch (Exception e) {
                mService = null;
                mHandler.obtainMessage(15).sendToTarget();
            }
        }
    }

	@Override
	public void startListening() {
		if (mService == null) {
		}
		
	}
	
    @Override
    public void stopListening() {
        if (mService == null) {
            mHandler.obtainMessage(15).sendToTarget();
        } else {
            try {
                mService.stop(); 
            } catch (RemoteException e) {
                mService = null;
                mHandler.obtainMessage(15).sendToTarget();
            } catch (Exception e) {
                mService = null;
                mHandler.obtainMessage(15).sendToTarget();
            }
        }
    }
    
    /**
     * The service calls these methods on a binder thread; each one only posts a Handler message or
     * updates the result fields.
     */
    final IOfflineCallback mCallback = new IOfflineCallback.Stub() {
        
        @Override
        public void ibfOnFinishInit() {
            mHandler.obtainMessage(8).sendToTarget();
            listening();
        }

        @Override
        public void ibfOnRecognitionError(String result, int tag) {
            // The service's error text goes under ERROR_OFF, not under the integer ERROR key.
            Message msg = mHandler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY_OFF, result);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void ibfOnRecognitionStart() {
            mHandler.obtainMessage(9).sendToTarget();
            mResult = "";
            mIsLast = false;
        }

        @Override
        public void ibfOnResult(String result, boolean last) {
            // Chunks are concatenated; for example "ab" followed by "c" with last=true posts "abc"
            // as message 14.
            mResult += result;
            mIsLast = last;
            if(mIsLast) {
                // A final result that is empty or only whitespace becomes message 2 with ERROR=6
                // instead of a result message.
                if (mResult == null || (mResult != null && mResult.trim().length() == 0)) {
                    Message msg = mHandler.obtainMessage(2);
                    Bundle bundle = new Bundle();
                    bundle.putInt(BUNDLE_KEY, 6);
                    msg.setData(bundle);
                    msg.sendToTarget();
                } else {
                    mHandler.obtainMessage(14, mResult).sendToTarget();
                }
            }
        }

        @Override
        public void ibfOnSpeechEnd(int arg0) {
            mHandler.obtainMessage(4).sendToTarget();
        }
        
        @Override
        public void ibfUpdateMeters(float steps) {
            // The float is boxed as the message obj.
            mHandler.obtainMessage(7, steps).sendToTarget();
        }
    };

    public static final String ApkName = "OfflineService.apk";
    public static final String ApkUrl = "http://dl.pinyin.evrovan.com/wapdl/offlinespeech/service_qq.apk";
    public static final String Off_Service_Package = "com.evrovan.speech.offlineservice";
    
    private static final String BUNDLE_KEY = "ERROR";
    private static final String BUNDLE_KEY_OFF = "ERROR_OFF";
    
    /**
     * These three mode codes and the display labels below are not read anywhere in this class.
     */
    public static final int No_Network = 1;
    public static final int No_Wifi = 2;
    public static final int Always_Use = 3;
    
    public static final String Use_Dis = "已开启";
    public static final String No_Use_Dis = "未开启";
    public static final String No_Network_Dis = "无网络时启用";
    public static final String No_Wifi_Dis = "未连接Wi-Fi下使用";
    public static final String Always_Use_Dis = "所有网络下使用";
}
