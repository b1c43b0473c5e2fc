/*
 * Watches the system ANR trace folder for traces that belong to this app and turns each new one
 * into a zipped log bundle for upload. start registers a FileObserver and also scans traces
 * already present. Both paths filter with isAppTrace and go through handleTrace, which throttles,
 * then reportTrace. reportTrace deduplicates by an MD5 of the trace head and writes a report, a
 * trace copy and a logcat dump into the app's Anr log folder. zipAnrLogs then packs and clears
 * that folder, and upload counts and the last two hashes persist in SettingsManager.
 */
package com.tencent.qqpinyin.log;

import android.os.Build;
import android.os.FileObserver;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.Md5HexUtil;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnrMonitor {
    /**
     * Shared instance used by start for both the observer and the startup scan; the lastTraceTime
     * throttle lives on it.
     */
    private static final AnrMonitor instance = new AnrMonitor();

    /**
     * Kept in a field because a FileObserver that is garbage collected stops delivering events;
     * null if startWatching failed.
     */
    FileObserver observer;
    /**
     * Time of the last accepted trace in milliseconds, read and written only by handleTrace.
     */
    private long lastTraceTime = 0;

    public static void start() {
        // Returns without watching on API levels above 24, so monitoring only runs on 24 and
        // below.
        if (Build.VERSION.SDK_INT > 24) return;

        instance.startObserver();
        // The existing-trace scan reads files, so it runs on the task executor rather than the
        // caller's thread.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                instance.scanExistingTraces();
            }
        });
    }

    private synchronized void startObserver() {
        // Only CLOSE_WRITE is watched, so a trace is examined once its writer has closed it; path
        // arrives relative to the watched folder.
        observer = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (path == null) return;
                String filePath = "/data/anr/" + path;
                // Only names containing "trace" are opened, which keeps isAppTrace's file reads
                // off unrelated files.
                if (filePath.contains("trace")) {
                    File file = new File(filePath);
                    if (isAppTrace(file)) {
                        handleTrace(filePath);
                    }
                }
            }
        };

        try {
            observer.startWatching();
        } catch (Throwable t) {
            observer = null;
        }
    }

    private void handleTrace(String filePath) {
        try {
            long now = System.currentTimeMillis();
            // Accepts at most one trace per 10 seconds: with lastTraceTime at 100000, an event at
            // 105000 is dropped, while one at 110001 proceeds and becomes the new mark.
            if (now - lastTraceTime > 10000) {
                lastTraceTime = now;
                // reportTrace runs on a fresh AnrMonitor; none of the methods it calls read
                // instance fields.
                new AnrMonitor().reportTrace(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanExistingTraces() {
        File dir = new File("/data/anr/");
        File[] traceDirFiles = dir.listFiles();
        File targetFile = null;
        if (dir.exists() && traceDirFiles != null && traceDirFiles.length > 0) {
            // Takes the first matching file in listing order, so at most one existing trace is
            // reported per start.
            for (File file : traceDirFiles) {
                if (file.exists() && isAppTrace(file)) {
                    targetFile = file;
                    break;
                }
            }
        }
        if (targetFile == null) {
            // Falls back to the single traces file name; that file is still checked below, since
            // it may be absent or belong to another process.
            targetFile = new File("/data/anr/traces.txt");
        }

        if (targetFile.exists() && isAppTrace(targetFile)) {
            handleTrace(targetFile.getAbsolutePath());
        }
    }

    public void reportTrace(String anrPath) throws Exception {
        // Stops once three bundles have been zipped; zipAnrLogs raises this count after each
        // successful zip.
        if (SettingsManager.getInstance().getAnrUploadCount() >= 3) {
            return;
        }
        if (StorageUtil.getStorageRoot() == null) {
            return;
        }
        File traceFile = new File(anrPath);
        String head = readHead(traceFile);
        String md5 = Md5HexUtil.md5Text(head);
        // Skips a trace whose head matches either of the last two saved hashes.
        if (!isNewAnr(md5)) return;

        // The report name embeds the current time, e.g. anr-123.cr; zipAnrLogs later splits it on
        // the dot to get the bundle id anr-123.
        String anrdStoragePath = StorageUtil.getStorageRoot() + "/ExampleCo/InputApp/Log/Anr/anr-" + System.currentTimeMillis() + ".cr";
        String copiedTracePath = StorageUtil.getStorageRoot() + "/ExampleCo/InputApp/Log/Anr/traces.txt";

        String anrReport = new CrashLogger(QQPYInputMethodApplication.getApplictionContext()).buildMessageReport(head, null);
        if (anrReport == null) {
            return;
        }
        FileUtils.createFileIfAbsent(anrdStoragePath);
        // Any result other than 1 from writeBytesToFile ends the report here.
        if (FileUtils.writeBytesToFile(anrdStoragePath, anrReport.getBytes()) != 1) {
            return;
        }

        FileUtils.createFileIfAbsent(anrPath);
        if (!FileUtils.copyFileContent(copiedTracePath, anrPath)) {
            return;
        }
        // The hash is saved only after the report and the trace copy succeeded, so a failed
        // attempt can retry the same trace later.
        saveLastAnr(md5);

        String logcatStoragePath = StorageUtil.getStorageRoot() + "/ExampleCo/InputApp/Log/Anr/logcat.txt";
        FileUtils.createFileIfAbsent(logcatStoragePath);
        FileUtils.writeBytesToFile(logcatStoragePath, CrashLogger.readLogcat().getBytes());

        zipAnrLogs();
    }

    /**
     * Returns false when md5 equals the last or the previous saved hash; an empty saved value
     * never counts as a match.
     */
    private boolean isNewAnr(String md5) {
        String md5_0 = SettingsManager.getInstance().getLastAnrMd5();
        String md5_1 = SettingsManager.getInstance().getPrevAnrMd5();
        if (!TextUtils.isEmpty(md5_0) && TextUtils.equals(md5_0, md5)) {
            return false;
        } else if (!TextUtils.isEmpty(md5_1) && TextUtils.equals(md5_1, md5)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shifts the two-slot history: with last A and previous B, saving C leaves last C and previous
     * A. An empty last value leaves previous unchanged.
     */
    private void saveLastAnr(String md5) {
        String anr_md5_0 = SettingsManager.getInstance().getLastAnrMd5();
        SettingsManager.getInstance().setLastAnrMd5(md5);
        if (!TextUtils.isEmpty(anr_md5_0)) {
            SettingsManager.getInstance().setPrevAnrMd5(anr_md5_0);
        }
    }

    /**
     * Static and synchronized on the class, so two bundle runs cannot interleave their zip and
     * delete steps.
     */
    private synchronized static void zipAnrLogs() {
        // Copies matching system traces into the Anr folder first, so they land in the same zip.
        collectSysTraces();

        List<File> files = new ArrayList<>();
        File anrFile = null;
        String anrPath = StorageUtil.getStorageRoot() + "/ExampleCo/InputApp/Log/Anr/";
        File fileAnrPath = new File(anrPath);
        File[] logFiles = fileAnrPath.listFiles();
        if (logFiles != null) {
            // Every file in the folder goes into the zip, and anrFile ends as the last anr-*.cr
            // name in listing order.
            for (File file : logFiles) {
                if (file.getName().startsWith("anr-") && file.getName().endsWith(".cr")) {
                    anrFile = file;
                }
                files.add(file);
            }
        }
        // Without a report file there is nothing to bundle, and the folder is left as it is.
        if (anrFile == null) {
            return;
        }

        String[] arr = anrFile.getName().split("\\.");
        // Names with extra dots, such as anr-1.2.cr, split into more than two parts and are
        // skipped.
        if (arr.length != 2) {
            return;
        }
        String anrId = arr[0];
        String zipPath = StorageUtil.getStorageRoot() + "/ExampleCo/InputApp/Log/zip/" + anrId + ".zip";
        String lastAnrPath = StorageUtil.getStorageRoot() + "/ExampleCo/InputApp/Log/zip/lastAnr.zip";
        if (!anrFile.exists()) {
            return;
        }
        // Source files are deleted only after a successful zip. After that, lastAnr.zip is filled
        // from the new bundle, the upload count rises by one, and pending logs are uploaded.
        if (ZipUtil.zipFiles(files, zipPath)) {
            for (File file : files) {
                FileUtils.deleteFileSafely(file.getAbsolutePath());
            }
            FileUtils.copyFileContent(lastAnrPath, zipPath);

            int counter = SettingsManager.getInstance().getAnrUploadCount();
            SettingsManager.getInstance().setAnrUploadCount(counter + 1);

            CrashHandler.uploadPendingLogs(QQPYInputMethodApplication.getApplictionContext());
        }
    }

    private static void collectSysTraces() {
        File dir = new File("/data/anr/");
        File[] traceDirFiles = dir.listFiles();
        // Every matching trace is copied to the one systraces.txt path in the Anr folder.
        String copiedTracePath = StorageUtil.getStorageRoot() + "/ExampleCo/InputApp/Log/Anr/systraces.txt";
        if (dir.exists() && traceDirFiles != null && traceDirFiles.length > 0) {
            for (File file : traceDirFiles) {
                if (file.exists() && isAppTrace(file)) {
                    FileUtils.copyFileContent(copiedTracePath, file.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Returns up to the first 50 lines, each ending in a newline, or null if the file cannot be
     * opened or read; an empty file gives an empty string.
     */
    public static String readHead(File traceFile) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(traceFile));
            String line;
            int lineNum = 0;
            // The line is read before the count test, so on longer files a 51st line is read but
            // not appended.
            while ((line = reader.readLine()) != null && lineNum < 50) {
                sb.append(line).append("\n");
                lineNum++;
            }
        } catch (Exception ignore) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * A file name containing the app's package name matches at once; otherwise the content is
     * searched for a Cmd line entry naming the package.
     */
    public static boolean isAppTrace(File file) {
        if (file.getName().contains("com.tencent.qqpinyin"))
            return true;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);

            String line;
            int lineNum = 0;
            while ((line = br.readLine()) != null) {
                lineNum++;
                if (line.startsWith("Cmd line") && line.contains("com.tencent.qqpinyin"))
                    return true;
                // The limit test follows the match test, so lines one through six are examined
                // before giving up.
                if (lineNum > 5) {// 5行内找不到“Cmd line”，返回false
                    return false;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
