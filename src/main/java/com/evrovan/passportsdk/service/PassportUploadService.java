package com.evrovan.passportsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.passportsdk.log.LogManager;

/**
 * Started by LogManager's alarm: runs the log upload check, which arms the next alarm, and stops.
 */
public class PassportUploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogManager.getInstance(getApplicationContext()).checkLog(0, null);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
