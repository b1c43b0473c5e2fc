package com.tencent.qqpinyin.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.qqpinyin.util.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes crash, ANR and diagnostic reports under Log/java on external storage. Each report starts
 * with the app version and device lines, then the message or the stack trace.
 */
public class CrashLogger {

    private final Context context;

    public CrashLogger(Context context) {
        this.context = context;
    }

    private static String getLogDir() {
        return StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/java/";
    }

    /**
     * Replaces the file at path with content, creating its folder first.
     */
    public void saveLog(String path, String content) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileWriter writer = new FileWriter(file, false);
        try {
            writer.write(content == null ? "" : content);
        } finally {
            writer.close();
        }
    }

    private String buildHeader() {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("VersionName : ").append(info.versionName).append("\r\n");
            sb.append("VersionCode : ").append(info.versionCode).append("\r\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("Manufacturer : ").append(Build.MANUFACTURER).append("\r\n");
        sb.append("Model : ").append(Build.MODEL).append("\r\n");
        sb.append("AndroidVersion : ").append(Build.VERSION.RELEASE).append("\r\n");
        sb.append("SDKVersion : ").append(Build.VERSION.SDK_INT).append("\r\n");
        sb.append("Time : ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("\r\n\r\n");
        return sb.toString();
    }

    private static String stackOf(Throwable throwable) {
        StringWriter out = new StringWriter();
        PrintWriter printer = new PrintWriter(out);
        throwable.printStackTrace(printer);
        printer.flush();
        return out.toString();
    }

    /**
     * The header, then message, then extra when it is given.
     */
    public String buildMessageReport(String message, String extra) {
        StringBuilder sb = new StringBuilder(buildHeader());
        sb.append(message).append("\r\n");
        if (extra != null) {
            sb.append(extra).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * The header, the blocked time and the main thread's stack at detection.
     */
    public String buildReport(ANRError error, String extra) {
        StringBuilder sb = new StringBuilder(buildHeader());
        sb.append("ANR : ").append(error.getDuration()).append(" ms\r\n");
        if (extra != null) {
            sb.append(extra).append("\r\n");
        }
        sb.append(stackOf(error));
        return sb.toString();
    }

    /**
     * Writes the report of throwable to &lt;logDir&gt;/&lt;name&gt;.cr and returns that path.
     */
    public String saveCrashFile(Throwable throwable, String name) throws IOException {
        String path = getLogDir() + name + ".cr";
        saveLog(path, buildHeader() + stackOf(throwable));
        return path;
    }

    /**
     * A crash-&lt;millis&gt;.cr report of throwable, or null when it could not be written.
     */
    public File recordCrashFile(Throwable throwable) {
        try {
            return new File(saveCrashFile(throwable, "crash-" + System.currentTimeMillis()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like recordCrashFile, with tag written above the stack trace.
     */
    public File recordCrash(Throwable throwable, String tag) {
        String path = getLogDir() + "crash-" + System.currentTimeMillis() + ".cr";
        try {
            saveLog(path, buildHeader() + tag + "\r\n" + stackOf(throwable));
            return new File(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readCommand(String command) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * The last 500 lines of this process's logcat; "" when logcat cannot be run.
     */
    public static String readLogcat() {
        return readCommand("logcat -d -v time -t 500");
    }

    /**
     * One snapshot of top; "" when it cannot be run.
     */
    public static String readTop() {
        return readCommand("top -n 1");
    }
}
