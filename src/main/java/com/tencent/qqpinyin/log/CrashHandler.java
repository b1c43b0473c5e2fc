/*
 * Handles uncaught exceptions and explicit error reports by saving crash files, packing them with
 * diagnostic dumps into zips under Log/zip, and asking CoreService to upload them. install records
 * the previous default handler and puts this singleton in its place. uncaughtException then writes
 * the files, ends the app's other processes except the core one, and kills its own.
 * reportThrowable and reportTinkerFailure do nothing until setEnabled(true); reportWithFiles and
 * reportDebugEngine are not gated. Uploads are limited by a cumulative byte count kept in
 * SettingsManager.
 */
package com.tencent.qqpinyin.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.qqpinyin.CoreService;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.tinker.Log.TinkerFailException;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static String zipPath;
    public static String crashLogPath;
    public static String anrLogPath;
    public static String crashTimePath;
    public static String lastLogFile;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private static CrashHandler instance;

    private static boolean enabled = false;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Without privacy agreement nothing is written or uploaded; the crash goes to the previous
        // handler, or the process is killed.
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
            // The defaultHandler != this check covers install having been called twice, when the
            // saved previous handler is this object itself.
            if (defaultHandler != null && defaultHandler != this) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                Process.killProcess(Process.myPid());
            }
            return;
        }
        // A crash on this thread is dropped without writing files or killing the process.
        if (thread.getName().equals("FinalizerWatchdogDaemon")) {
            return;
        }
        // Files are gathered in the order process info, thread dump, crash file, logcat. The dumps
        // and logcat are added only when the crash file was written. An exception from either dump
        // skips the remaining dump but not the crash file.
        if (ex != null) {
            // The returned path is null when logcat could not be started, and then no logcat file
            // is packed.
            String logcatLog = DiagnosticHelper.startLogcat();
            ArrayList<File> fs = new ArrayList<File>();
            File crashFile = writeCrashFile(ex);
            if (crashFile != null) {
                try {
                    File f1 = DiagnosticHelper.dumpProcessInfo(context);
                    File f2 = DiagnosticHelper.dumpThreads(context);
                    if (f1 != null) {
                        fs.add(f1);
                    }
                    if (f2 != null) {
                        fs.add(f2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                fs.add(crashFile);
                if (!TextUtils.isEmpty(logcatLog)) fs.add(new File(logcatLog));
                packAndUpload(fs);
            }
        }
        // Reached whether or not any files were written, so an accepted crash always ends in the
        // process kills below.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (Process.myUid() == info.uid) {
                if (Process.myPid() != info.pid && !info.processName.equals("com.tencent.qqpinyin.core")) {
                    Process.killProcess(info.pid);
                }
            }
        }

        Process.killProcess(Process.myPid());
    }

    /**
     * Uploads on Wi-Fi at any size, otherwise only files under 1 MiB (1048576 bytes). Unlike
     * packAndUpload, it does not add to the uploaded-bytes total.
     */
    private static void uploadIfAllowed(String fp) {
        Context context = QQPYInputMethodApplication.getApplictionContext();

        File f = new File(fp);
        if (DictConfigClient.isWifi(context) || FileUtils.getFileSize(f) < 1024 * 1024)
            startUploadService(context, fp);
    }

    /**
     * Zips the files as crash-<millis>.zip and uploads only if the running total stays below
     * 1048576. For example, 700000 bytes already counted plus a 300000-byte zip gives 1000000, so
     * the total is stored and the upload starts. A 400000-byte zip gives 1100000 and is skipped,
     * leaving the zip on disk and the total unchanged.
     */
    private static void packAndUpload(List<File> files) {
        String name = "crash-" + System.currentTimeMillis();
        String fp = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/zip/" + name + ".zip";
        boolean zipSucc = ZipUtil.zipFiles(files, fp);
        if (!zipSucc) {
            fp = null;
        }
        if (!TextUtils.isEmpty(fp)) {
            long curCount = SettingsManager.getInstance().getUploadedLogBytes();
            Context context = QQPYInputMethodApplication.getApplictionContext();
            long s = FileUtils.getFileSize(new File(fp));
            long all = curCount + s;

            if (all < 1024 * 1024 && (DictConfigClient.isWifi(context) || s < 1024 * 1024)) {
                SettingsManager.getInstance().setUploadedLogBytes(all);
                startUploadService(context, fp);
            }
        }
    }

    /**
     * Returns the zip path built from name, or null when zipping fails.
     */
    private static String compressFile(String name, String fp) {
        name = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/zip/" + name + ".zip";
        boolean zipSucc = ZipUtil.zipRelativePath(fp, name);
        if (!zipSucc) {
            name = null;
        }
        return name;

    }

    /**
     * Any exception while writing yields null, which makes uncaughtException skip packing and
     * uploading.
     */
    private File writeCrashFile(Throwable throwable) {
        try {
            CrashLogger crashFlusher = new CrashLogger(context);
            return crashFlusher.recordCrashFile(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null context is ignored and nothing is installed. The handler replaced here is kept so
     * crashes can be passed on to it when privacy agreement is missing.
     */
    public void install(Context contex) {
        if (contex == null)
            return;
        this.context = contex;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * CoreService receives the file path in the UploadFilePath extra.
     */
    public static void startUploadService(Context ctx, String filePath) {
        Intent intent = new Intent(ctx, CoreService.class);
        intent.putExtra("UploadFilePath", filePath);
        intent.setAction("com.tencent.qqpinyin.coreservice");
        ctx.startService(intent);
    }

    /**
     * Starts the upload of at most one pending crash- or anr- zip per call, the first found in
     * listFiles order, which is unspecified. Here the total may reach exactly 1048576, since only
     * sums above it are refused.
     */
    public static void uploadPendingLogs(Context ctx) {
        File zipDir = new File(StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/zip/");
        File[] flist = zipDir.listFiles();
        if (flist == null) return;
        File file = null;

        for (int i = 0; i < flist.length; i++) {
            if ((flist[i].getName().startsWith("crash-") || flist[i].getName().startsWith("anr-"))
                    && flist[i].getName().endsWith(".zip")) {
                file = flist[i];
                break;
            }
        }
        if (file != null) {
            long curCount = SettingsManager.getInstance().getUploadedLogBytes();
            long s = FileUtils.getFileSize(file);
            long all = curCount + s;
            if (all > 1024 * 1024)
                return;
            SettingsManager.getInstance().setUploadedLogBytes(all);
            startUploadService(ctx, file.getAbsolutePath());
        }
    }

    /**
     * The exception is created here only so that a stack trace from this call is captured and
     * reported.
     */
    public static void reportTinkerFailure(String reason) {
        if (enabled) {
            try {
                throw new TinkerFailException(reason);
            } catch (TinkerFailException e) {
                reportThrowable(e);
            }
        }
    }

    private static String newCrashName() {
        return "crash-" + System.currentTimeMillis();
    }

    /**
     * On the main thread the file work moves to a new thread; on any other thread it runs on the
     * caller.
     */
    public static void reportThrowable(final Throwable throwable) {
        if (enabled) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveAndUpload(throwable);
                    }
                }).start();
            } else {
                saveAndUpload(throwable);
            }
        }
    }

    /**
     * The plain crash file is deleted only after zipping succeeded, so a failed zip leaves it on
     * disk. An IOException from saving is printed and ends the report.
     */
    private static void saveAndUpload(Throwable throwable) {
        String name = newCrashName();
        Context ctx = QQPYInputMethodApplication.getApplictionContext();
        CrashLogger crashFlusher = new CrashLogger(ctx);
        try {
            String path = crashFlusher.saveCrashFile(throwable, name);
            String zipPath = CrashHandler.compressFile(name, path);
            if (!TextUtils.isEmpty(zipPath)) {
                uploadIfAllowed(zipPath);
                //remove the log
                new File(path).delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * The given files come first and the crash file last in the zip. Nothing is packed when
     * recordCrash returns null or a file that does not exist.
     */
    public static void reportWithFiles(Throwable throwable, String tag, ArrayList<File> fs) {
        //create log file
        CrashLogger crashFlusher = new CrashLogger(QQPYInputMethodApplication.getApplictionContext());
        File crashFile = crashFlusher.recordCrash(throwable, tag);
        if (crashFile != null && crashFile.exists()) {
            List<File> files = new ArrayList<File>();
            if (fs != null) {
                files.addAll(fs);
            }
            files.add(crashFile);
            packAndUpload(files);
        }
    }

    /**
     * Collects the process and thread dumps on a new thread, then reports them with the crash
     * under the debug engine tag.
     */
    public static void reportDebugEngine(final Throwable throwable) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<File> fs = new ArrayList<File>();
                Context context = QQPYInputMethodApplication.getApplictionContext();
                try {
                    File f1 = DiagnosticHelper.dumpProcessInfo(context);
                    File f2 = DiagnosticHelper.dumpThreads(context);
                    if (f1 != null) {
                        fs.add(f1);
                    }
                    if (f2 != null) {
                        fs.add(f2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                reportWithFiles(throwable, " #debug engine# ", fs);
            }
        }).start();

    }
}
