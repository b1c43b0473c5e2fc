package com.evrovan.speech.offline;

import android.app.Service;
import android.os.Environment;

import com.evrovan.speech.butterfly.DebugLog;

import java.io.File;

/**
 * Prepares the offline service before a client binds: the plugin directory that holds the model
 * must exist so a downloaded model can be placed there.
 */
public final class ServiceHelper {
    private static ServiceHelper instance;

    private final Service service;

    private ServiceHelper(Service service) {
        this.service = service;
    }

    public static synchronized ServiceHelper getInstance(Service service) {
        if (instance == null || instance.service != service) {
            instance = new ServiceHelper(service);
        }
        return instance;
    }

    public void initialize() {
        File pluginDir = new File(Environment.getExternalStorageDirectory(), "Tencent/QQInput/Plugin");
        if (!pluginDir.isDirectory() && !pluginDir.mkdirs()) {
            DebugLog.debug("ServiceHelper", "cannot create " + pluginDir);
        }
    }
}
