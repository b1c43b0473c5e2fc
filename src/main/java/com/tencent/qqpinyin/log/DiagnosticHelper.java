/*
 * Writes diagnostic snapshots under the storage root for crash reports. These are a stack dump of
 * every live thread, a summary of process limits, open file descriptors, /proc status and Java
 * heap use, and a logcat capture that later calls reuse once it has started. Debug logging reaches
 * Log.d only when debugLogEnabled is set. A lazily created singleton's constructor prefixes the
 * static logFilePath with the storage root.
 */
package com.tencent.qqpinyin.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DiagnosticHelper {

    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss:SSS");
    /**
     * Relative until an instance is constructed, after which it holds the full path.
     */
    private static String logFilePath = "/Tencent/QQInput/qqpylog.txt";
    private static boolean crashLogEnabled = false;
    private static boolean debugLogEnabled = false;
    private static boolean traceEnabled = false;

    // 单例
    private static DiagnosticHelper instance = null;

    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:MM:SS");
    public static ConcurrentLinkedQueue<String> pendingLines = new ConcurrentLinkedQueue<String>();

    /**
     * getInstance creates a single instance, so through it the storage-root prefix is applied
     * once.
     */
    protected DiagnosticHelper(Context context) {
        logFilePath = StorageUtil.getStorageRoot() + logFilePath;
    }

    /**
     * The empty-string concatenation turns a null log into the text null before it reaches Log.d.
     */
    public static void logDebug(String tag, String log) {
        if (!debugLogEnabled) {
            return;
        }
        Log.d(tag, "" + log);
    }

    public static DiagnosticHelper getInstance(Context ctx) {
        if (instance == null)
            instance = new DiagnosticHelper(ctx);
        return instance;
    }

    /**
     * Each thread appears as a header with name, state and id, followed by one line per frame,
     * such as a tab then com.a.B.run()(B.java : 42). The returned File names thread.dump without
     * checking that saveLog wrote it.
     */
    public static File dumpThreads(Context context) throws IOException {
        String fn = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/java/thread.dump";

        StringBuffer sb = new StringBuffer();
        Map<Thread, StackTraceElement[]> liveThreads = Thread
                .getAllStackTraces();
        for (Iterator<Thread> i = liveThreads.keySet().iterator(); i.hasNext(); ) {
            Thread key = (Thread) i.next();
            StackTraceElement[] trace = (StackTraceElement[]) liveThreads
                    .get(key);

            sb.append("\n" + "thread Name >> " + key.getName() + " \n");
            sb.append("thread State >> " + key.getState() + " \n");
            sb.append("id >> " + key.getId() + "\n");

            for (int j = 0; j < trace.length; j++) {
                StackTraceElement line = trace[j];
                sb.append("\t" + line.getClassName() + ".");
                sb.append(line.getMethodName() + "()");
                sb.append("(" + line.getFileName() + " : "
                        + line.getLineNumber() + ") \n");
            }
        }

        CrashLogger log = new CrashLogger(context);
        log.saveLog(fn, sb.toString());
        return new File(fn);
    }

    /**
     * Set before exec so later calls get the same path without starting a second logcat, and reset
     * on failure so a later call can try again.
     */
    static boolean logcatStarted = false;

    public static String startLogcat() {
        String dir = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/java/";
        String fn = dir + "logcat";
        if (logcatStarted) {
            return fn;
        }
        try {
            logcatStarted = true;
            FileUtils.deleteFileSafely(fn);
            // logcat -f keeps writing to this file in a separate process, which is neither kept
            // nor stopped here.
            Runtime.getRuntime().exec("logcat -f " + fn);
        } catch (IOException e1) {
            logcatStarted = false;
            e1.printStackTrace();
            // A null return tells callers that no capture is running.
            fn = null;
        }
        return fn;
    }

    public static File dumpProcessInfo(Context context) throws IOException {
        return buildProcessInfo(context);
    }

    private static File buildProcessInfo(Context context) throws IOException {
        String fn = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/java/Process.info";
        StringBuffer sb = new StringBuffer();
        sb.append("system limits >> \r\n "
                + readProcFile("/proc/" + android.os.Process.myPid() + "/limits"));
        sb.append("\r\n current FD number is >> " + countOpenFds());
        sb.append("\r\n current pid status >> "
                + readProcFile("/proc/" + android.os.Process.myPid() + "/status"));

        long freeSize = Runtime.getRuntime().freeMemory();
        long totalSize = Runtime.getRuntime().totalMemory();

        // Sizes are divided by 1048576 to give MiB; for example, total 67108864 and free 16777216
        // bytes give Current used 48.0 MB.
        sb.append("\r\n Java Heap Max : "
                + (Runtime.getRuntime().maxMemory() / 1048576f)
                + " MB" + "\r\n");

        sb.append("\r\n Current used  : " + ((totalSize - freeSize) / 1048576f)
                + " MB" + "\r\n");
        CrashLogger log = new CrashLogger(context);
        log.saveLog(fn, sb.toString());
        return new File(fn);
    }

    /**
     * Counts entries in the process fd directory, one per open descriptor. An unreadable directory
     * gives 0.
     */
    private static String countOpenFds() {
        File file = new File("/proc/" + android.os.Process.myPid() + "/fd");
        File[] lstFile = file.listFiles();
        if (lstFile != null) {
            return "" + lstFile.length;
        } else {
            return "0";
        }
    }

    /**
     * Returns the whole file with each line ended by CRLF, or an empty string for an empty path or
     * any read error. The reader is closed in finally either way.
     */
    private static String readProcFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return "";
        }

        RandomAccessFile randomReader = null;
        try {
            String content = "";
            // 打开一个随机访问文件流，按只读方式
            randomReader = new RandomAccessFile(file, "r");
            // 读文件的内容
            StringBuilder sb = new StringBuilder();
            while ((content = randomReader.readLine()) != null) {
                sb.append(content + "\r\n");
            }
            return sb.toString();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {

            if (randomReader != null) {
                try {
                    randomReader.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        return "";

    }

    private boolean dateWaitingToLog = false;
    private boolean processInfoDone = false;

}
