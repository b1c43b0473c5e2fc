package com.evrovan.speech.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends lines about failed recognition requests and recorder errors to the error log that
 * ErrorLogUploader later sends. Each line: time, error type, device, session start time, sequence
 * number and detail.
 */
public final class ErrorLogHelper {
    /** The log file; set by ErrorLogConfig.init, null until then (nothing is written). */
    public static String LOG_FILE;
    /** The log stops growing past this size until it has been uploaded. */
    private static final long MAX_LOG_SIZE = 100 * 1024;

    private ErrorLogHelper() {
    }

    public static void writeLog(String logFile, int type, String imei, String startTime, int sequenceNo,
                                String detail) {
        append(logFile, "type=" + type + ",imei=" + imei + ",start=" + startTime + ",sn=" + sequenceNo
                + "," + detail);
    }

    public static void writeLog(String logFile, int type, String imei, String startTime, int sequenceNo,
                                Exception e) {
        writeLog(logFile, type, imei, startTime, sequenceNo, String.valueOf(e));
    }

    /**
     * A free-text entry of the session started at startTime.
     */
    public static void writeLog(String startTime, String text) {
        append(LOG_FILE, "start=" + startTime + "," + text);
    }

    /**
     * The log's size in bytes, 0 when it does not exist.
     */
    public static long getLogSize(String logFile) {
        if (logFile == null) {
            return 0;
        }
        File file = new File(logFile);
        return file.isFile() ? file.length() : 0;
    }

    private static synchronized void append(String logFile, String line) {
        if (logFile == null || getLogSize(logFile) > MAX_LOG_SIZE) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(logFile, true);
            out.write((time + "," + line + "\n").getBytes("UTF-8"));
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
