/*
 * Keeps one shared voice client and decides whether offline voice can be used. start replaces any
 * existing client: it stops and resets the old one, then stores the new handler that stop later
 * clears. pause, resume and release act on the current client and do nothing when there is none.
 * Static helpers combine the offline voice mode setting, network state and installed model files
 * to decide availability and to produce the matching label text.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;

/**
 * 处理语音相关的引擎启停和状态回调
 */
public class VoiceSessionManager {
    private static VoiceSessionManager instance = null;
    /**
     * Captured from the application once, when the class is initialized; every static check uses
     * it.
     */
    private static Context appContext = QQPYInputMethodApplication.getApplictionContext();
    private OnlineVoiceClient client = null;
    private Handler handler;

    private VoiceSessionManager() {
    }

    /**
     * Lazily created with double-checked locking on the class object.
     */
    public static VoiceSessionManager getInstance() {
        if (instance == null) {
            synchronized (VoiceSessionManager.class) {
                if (instance == null) {
                    instance = new VoiceSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Mode 1 enables offline voice with no network. Mode 2 enables it whenever Wi-Fi is absent,
     * including no network, because wifi requires connected. Mode 3 always enables it, and other
     * values never do. The model file must also exist. For example, mode 2 on mobile data gives
     * enable true if the model is present.
     */
    public static boolean shouldEnableVoice() {
        boolean enable = false;
        int scMode = SettingsManager.getInstance().getOfflineVoiceMode();
        boolean connected = DictConfigClient.isNetworkAvailable(appContext);
        boolean wifi = connected && DictConfigClient.isWifi(appContext);
        switch (scMode) {
            case 1:
                enable = !connected; // 无网络启用
                break;
            case 2:
                enable = !wifi; // 未连接Wi-Fi时启用
                break;
            case 3:
                enable = true; // 所有状态启动
                break;
            default:
                enable = false;
                break;
        }
        enable = enable && isOfflineModelInstalled();

        return enable;
    }

    public boolean isConnected() {
        // Returns false when no client exists; otherwise it reports the client's isOffline result.
        if (null == client) {
            return false;
        } else {
            return client.isOffline();
        }
    }

    protected void start(Context context, Handler handler, Bundle text) {
        // The handler is stored first, so the stop call below clears pending messages on this new
        // handler rather than the old one.
        this.handler = handler;
        if (null != client) {
            stop();
            client.reset();
        }
        client = new OnlineVoiceClient(context, handler);
        client.init(handler, text);
    }

    protected void pause() {
        if (client != null) {
            client.startListening();
        }

    }

    protected void resume() {
        if (client != null) {
            client.stopListening();
        }

    }

    protected void stop() {
        if (client != null) {
            client.quit();
        }
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Drops the client after resetting it. The handler is kept, so stop still has a handler to
     * clear.
     */
    public void release() {
        if (null != client) {
            client.reset();
            client = null;
        }
    }

    /**
     * A missing package raises NameNotFoundException, which is caught, leaves info null and
     * returns false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        boolean ret = false;
        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = InstalledAppListMonitor.getPackageInfo(pm, packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (null != info) {
            ret = true;
        }
        return ret;
    }

    public static boolean isOfflineServiceInstalled() {
        return isPackageInstalled(appContext, "com.evrovan.speech.offlineservice");
    }

    public static boolean isOfflineModelInstalled() {
        // Checks the model2.0.awb file under the plugin model path. shouldEnableVoice requires
        // this file.
        return FileUtils.existsNonEmpty(StorageUtil.getPluginModelPath(appContext,
                appContext.getString(R.string.sdcard_plugin_path) + File.separator + "model2.0.awb"));
    }

    public static boolean isModelInstalled() {
        // Checks a different file, model.awb, placed directly under the storage root.
        String modelPath = StorageUtil.getStorageRoot() + appContext.getString(R.string.sdcard_plugin_path) +
                File.separator + "model.awb";
        return FileUtils.existsNonEmpty(modelPath);
    }

    /**
     * True when either the model.awb file or the offline service package is present.
     */
    public static boolean hasOfflineVoice() {
        boolean hasModel = isModelInstalled();
        boolean hasService = isOfflineServiceInstalled();
        return (hasModel || hasService);
    }

    public static String getEnableConditionText() {
        // Label for the current mode: no network, not on Wi-Fi, or all networks. Unknown modes
        // fall back to the mode 1 text.
        int scMode = SettingsManager.getInstance().getOfflineVoiceMode();
        String info = "无网络时启用";
        switch (scMode) {
            case 1:
                info = "无网络时启用";
                break;
            case 2:
                info = "未连接Wi-Fi时启用";
                break;
            case 3:
                info = "所有网络时启用";
                break;
            default:
                info = "无网络时启用";
                break;
        }

        return info;
    }
}
