package com.tencent.qqpinyin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.MultipartBuilder;
import com.tencent.qqpinyin.task.CrashLogUploadTask;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Crash-report service. It runs in its own process (com.tencent.qqpinyin.core), which the crash
 * handlers leave alive when they kill the app's processes, so an upload started here outlives the
 * crash. Started with the extra UploadFilePath, it uploads that log zip and deletes it once the
 * server took it. Started without it (crash.CrashHandler restarts it before the tips screen), it
 * waits for the screen's "send" answer, the broadcast qqpinyin.sendreport, and then uploads the
 * Java crash logs.
 */
public class CoreService extends Service {

    public static final String ACTION = "com.tencent.qqpinyin.coreservice";
    public static final String EXTRA_UPLOAD_FILE_PATH = "UploadFilePath";
    static final String ACTION_SEND_REPORT = "qqpinyin.sendreport";

    private final BroadcastReceiver sendReportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread(new CrashLogUploadTask(getApplicationContext()), "crashLogUpload").start();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(sendReportReceiver, new IntentFilter(ACTION_SEND_REPORT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String path = intent == null ? null : intent.getStringExtra(EXTRA_UPLOAD_FILE_PATH);
        if (!TextUtils.isEmpty(path)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (uploadFile(new File(path))) {
                        new File(path).delete();
                    }
                }
            }, "crashZipUpload").start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(sendReportReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts the file as the "file" part of a multipart form, after a "data" part naming the app
     * version, to the crash upload address. True only for an HTTP 200 answer.
     */
    boolean uploadFile(File file) {
        if (!file.isFile()) {
            return false;
        }
        FileEntity entity = new FileEntity();
        entity.filePath = file.getAbsolutePath();
        entity.name = "file";
        entity.fileName = file.getName();
        entity.mimeType = "application/zip";
        ArrayList<FileEntity> files = new ArrayList<FileEntity>();
        files.add(entity);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CrashLogUploadTask.crashUploadUrl).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The boundary MultipartBuilder writes the body with.
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=---------------------------974767299852498929531610575");
            OutputStream os = conn.getOutputStream();
            MultipartBuilder.writeMultipart(os, "{\"ver\":\"" + version + "\"}", files, null);
            os.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
