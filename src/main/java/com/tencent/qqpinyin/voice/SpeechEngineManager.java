/*
 * Picks and drives one active speech engine among three lazily created clients: CoreVoiceClient
 * for the normal path and, when offline recognition applies, the plugin client if the model file
 * exists or else OfflineVoiceClient when only the offline service package is installed.
 * shouldUseOffline combines the network-scene setting with getConnectionType and those two
 * availability checks. Before switching, the start methods release the current engine and
 * disconnect it if its type differs. They also record the handler that releaseEngine clears.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;

public class SpeechEngineManager {
  private CoreVoiceClient offlineEngine;
  private OfflineVoiceClient onlineEngine;
  private OfflineVoicePluginClient pluginEngine;
  private SpeechEngine currentEngine = null;
  private Handler engineHandler;

  private static Context appContext = QQPYInputMethodApplication.getAppContext();
  /**
   * Filled when the class loads and refreshed whenever the check methods run, so they may be stale
   * between calls.
   */
  public static boolean offlineServiceInstalled = false;
  public static boolean pluginModelPresent = false;
  private static SpeechEngineManager instance = null;

  static {
    pluginModelPresent = checkPluginModelExists();
    offlineServiceInstalled = isPackageInstalled(appContext, "com.evrovan.speech.offlineservice");
  }

  private SpeechEngineManager() {
  }

  public static SpeechEngineManager getInstance() {
    if (instance == null) {
      synchronized (SpeechEngineManager.class) {
        if (instance == null) {
          instance = new SpeechEngineManager();
        }
      }
    }

    return instance;
  }

  /**
   * Scene 1 enables offline only when the type is 0, meaning no active or recognised network;
   * scene 2 enables it whenever the link is not Wi-Fi; scene 3 always enables it; other values
   * never do. Example: scene 2 on a type 2 mobile link picks offline if the service or model
   * exists.
   */
  protected static boolean shouldUseOffline() {

    if (!SettingsManager.getInstance().isVoiceOffSceneUsed()) {
      return false;
    }

    boolean enable = false;
    switch (SettingsManager.getInstance().getVoiceOffScene()) {
      case 1: 
           if (getConnectionType() == 0) {
             enable = true;
           }
           break;
      case 2: 
           if (getConnectionType() == -1)  {
             enable = false;
           } else {
             enable = true;
           }
           break;
      case 3: 
           enable = true;
           break;
      default: enable = false;
           break;
    }

    if (enable && (checkOfflineServiceInstalled() || checkPluginModelExists())) {
      return true;
    }

    return false;
  }

  /**
   * Unknown scene values fall back to scene 1's label.
   */
  public static String getNetworkPolicyLabel() {
    int type = SettingsManager.getInstance().getVoiceOffScene();
    String typeStr = "无网络时启用";

    switch (type) {
      case 1: typeStr = "无网络时启用"; break;
      case 2: typeStr = "未连接Wi-Fi时启用"; break;
      case 3: typeStr = "所有网络时启用"; break;
    }

    return typeStr;
  }

  /**
   * True for either offline client; CoreVoiceClient or no engine gives false.
   */
  public final boolean isUsingPluginEngine() {
    if (currentEngine != null) {
      if (currentEngine instanceof OfflineVoicePluginClient) {
        return true;
      } else if (currentEngine instanceof OfflineVoiceClient) {
        return true;
      }
    }

    return false;
  }

  /**
   * The plugin test runs first, so it wins if both instanceof tests match.
   */
  public final int currentEngineType() {
    if (currentEngine != null) {
      if (currentEngine instanceof OfflineVoicePluginClient) {
        return 2;
      } else if (currentEngine instanceof OfflineVoiceClient) {
        return 1;
      }
    }

    return 0;
  }

  /**
   * Returns -1 for Wi-Fi, 0 for no network, a missing ConnectivityManager or other transports, and
   * 1 to 3 for the listed mobile types. Unlisted mobile types give 4 if the network is available
   * and 0 otherwise.
   */
  private static int getConnectionType() {
    ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService("connectivity");
    if (connectivityManager == null) {
      return 0;
    }

    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null) {
      return 0;
    }

    if (networkInfo.getType() == 0) {
      // 1: 2G, 2: 3G, 3: 4G
      switch (((TelephonyManager) appContext.getSystemService("phone")).getNetworkType()) {
          case 14 :
          case 15 :
          case 5 :
          case 6 :
          case 8 :
          case 9 :
          case 10 :
          case 3 :
          case 12 :
              return 2;
          case 4 :
          case 7 :
          case 11 :
          case 1 :
          case 2 :
              return 1;
          case 13 :
              return 3;
          default :
              return networkInfo.isAvailable() ? 4 : 0;
      }
    } else {
      if (networkInfo.getType() == 1) {
        // Wi-Fi
        return -1;
      } else {
        return 0;
      }
    }
  }

  /**
   * Forces an offline engine whatever the scene setting says. It returns false without touching
   * the current engine if neither source is available. Each client is built once with the first
   * context and handler, while connect always gets the newest handler.
   */
  protected final boolean startPluginEngine(Context context, Handler handler) {
    if (!checkOfflineServiceInstalled()
        && !checkPluginModelExists()) {
      return false;
    }

    engineHandler = handler;
    if (currentEngine != null) {
      releaseEngine();
    }

    if (checkPluginModelExists()) {
      if (pluginEngine == null) {
        pluginEngine = new OfflineVoicePluginClient(context, handler);
      }
      // Only an engine of another type is disconnected; the same client is reconnected without a
      // disconnect.
      if (currentEngine == null || currentEngine instanceof OfflineVoicePluginClient) {

      } else {
        currentEngine.disconnect();
      }
      currentEngine = pluginEngine;
    } else {
      if (onlineEngine == null) {
        onlineEngine = new OfflineVoiceClient(context, handler);
      }
      if (currentEngine == null || currentEngine instanceof OfflineVoiceClient) {

      } else {
        currentEngine.disconnect();
      }
      currentEngine = onlineEngine;
    }
    currentEngine.connect(handler);
    return true;
  }

  /**
   * Calls loadModel on the current engine; false when none is active.
   */
  public final boolean stopEngine() {
    if (currentEngine != null) {
      currentEngine.loadModel();
      return true;
    }

    return false;
  }

  /**
   * Like startPluginEngine, but shouldUseOffline chooses between the offline clients and
   * CoreVoiceClient.
   */
  protected final void startEngine(Context context, Handler handler) {
    engineHandler = handler;
    if (currentEngine != null) {
      releaseEngine();
    }

    if (shouldUseOffline()) {
      if (checkPluginModelExists()) {
        if (pluginEngine == null) {
          pluginEngine = new OfflineVoicePluginClient(context, handler);
        }
        if (currentEngine == null || currentEngine instanceof OfflineVoicePluginClient) {

        } else {
          currentEngine.disconnect();
        }
        currentEngine = pluginEngine;
      } else {
        if (onlineEngine == null) {
          onlineEngine = new OfflineVoiceClient(context, handler);
        }
        if (currentEngine == null || currentEngine instanceof OfflineVoiceClient) {

        } else {
          currentEngine.disconnect();
        }
        currentEngine = onlineEngine;
      }
    } else {
      if (offlineEngine == null) {
        offlineEngine = new CoreVoiceClient(context, handler);
      }
      if (currentEngine == null || currentEngine instanceof CoreVoiceClient) {

      } else {
        currentEngine.disconnect();
      }
      currentEngine = offlineEngine;
    }
    currentEngine.connect(handler);
  }

  /**
   * Forwards to the current engine's startRecognition; no-op without one.
   */
  protected final void pauseEngine() {
    if (currentEngine != null) {
      currentEngine.startRecognition();
    }
  }

  /**
   * Forwards to the current engine's stop.
   */
  protected final void resumeEngine() {
    if (currentEngine != null) {
      currentEngine.stop();
    }
  }

  /**
   * The stop via resumeEngine runs before cancel only on the non-offline path. Both start methods
   * set engineHandler before calling here, and clearing it drops messages still queued from the
   * old engine.
   */
  protected final void releaseEngine() {
    if (currentEngine != null) {
      if (!shouldUseOffline()) {
        resumeEngine();
      }

      currentEngine.cancel();
    }

    // remove all waiting messages
    engineHandler.removeCallbacksAndMessages(null);
  }

  /**
   * The cached clients remain for reuse; only the current selection is dropped.
   */
  public final void destroyEngine() {
    if (currentEngine != null) {
      currentEngine.disconnect();
      currentEngine = null;
    }
  }

  public final void sendParams(Bundle params) {
    if (currentEngine != null) {
      currentEngine.setParams(params);
    }
  }

  /**
   * NameNotFoundException is taken to mean the package is absent.
   */
  public static boolean isPackageInstalled(Context context, String packageName) {
    PackageInfo packageInfo = null;

    try {
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      packageInfo = null;
    }

    return packageInfo != null ? true : false;
  }

  public static boolean checkOfflineServiceInstalled() {
    boolean b = isPackageInstalled(appContext, "com.evrovan.speech.offlineservice");
    offlineServiceInstalled = b;
    return offlineServiceInstalled;
  }

  /**
   * The model counts as present only when existsNonEmpty accepts model.awb in the plugin
   * directory; the static flag is refreshed.
   */
  public static boolean checkPluginModelExists() {
    boolean result = (FileUtils.existsNonEmpty("" + StorageUtils.getSdCardPath() + appContext.getString(R.string.sdcard_plugin_path)
        + File.separator + "model.awb"));
    pluginModelPresent = result;
    return pluginModelPresent;
  }
}
