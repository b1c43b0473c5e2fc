/*
 * Gives patching and loading code one static method per event. Each method builds a message from
 * any time, code or type passed in and hands it to info or error, which write to the Android log.
 * Nothing is stored or counted, so each call produces exactly one log line.
 */
package com.tencent.qqpinyin.tinker.listener;

import android.util.Log;

/**
 * Records each step of patching and loading as one log line under the tag "Tinker.PatchReporter":
 * failures as errors, the rest as information.
 */
public class PatchReporter {

    private static final String TAG = "Tinker.PatchReporter";

    private static void info(String event) {
        Log.i(TAG, event);
    }

    /**
     * With a null throwable the two-argument Log.e is used, so events without an exception simply
     * pass null.
     */
    private static void error(String event, Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, event, throwable);
        } else {
            Log.e(TAG, event);
        }
    }

    public static void reportPatchStart() {
        info("patch start");
    }

    /**
     * The flag picks the level: (1200, true) logs "patch succeeded in 1200 ms" as info, while
     * (1200, false) logs "patch failed after 1200 ms" as an error.
     */
    public static void reportPatchResult(long timeCost, boolean success) {
        if (success) {
            info("patch succeeded in " + timeCost + " ms");
        } else {
            error("patch failed after " + timeCost + " ms", null);
        }
    }

    public static void reportPatchException(Throwable throwable) {
        error("patch exception", throwable);
    }

    public static void reportPatchFilesException(Throwable throwable) {
        error("patch files exception", throwable);
    }

    public static void reportPatchInfoCorrupted() {
        error("patch info corrupted", null);
    }

    public static void reportPatchPackageCheckFail(int errorCode) {
        // The code is appended as a plain decimal number, not turned into text.
        error("patch package check failed: " + errorCode, null);
    }

    public static void reportPatchTypeExtractFail(int type) {
        error("patch extract failed for file type " + type, null);
    }

    public static void reportPatchVersionCheckFail() {
        error("patch version check failed", null);
    }

    public static void reportTinkerLoaded() {
        info("patch loaded");
    }

    public static void reportLoadCost(long costTime) {
        info("patch load took " + costTime + " ms");
    }

    /**
     * The result code goes into the message, and the throwable goes to Log.e so its stack trace is
     * logged as well.
     */
    public static void reportLoadException(Throwable throwable, int resultCode) {
        error("load exception, result " + resultCode, throwable);
    }

    public static void reportLoadFileCheckFail(int errorCode) {
        error("load file check failed: " + errorCode, null);
    }

    public static void reportLoadFileFail(int resultCode) {
        error("load file failed: " + resultCode, null);
    }

    public static void reportLoadPackageCheckFail(int errorCode) {
        error("load package check failed: " + errorCode, null);
    }

    public static void reportLoadPatchInfoError() {
        error("load patch info error", null);
    }

    public static void reportLoadPatchListenerReceiveFail(int resultCode) {
        error("patch listener refused the patch: " + resultCode, null);
    }

    /**
     * Takes the result code before the throwable, the reverse of reportLoadException.
     */
    public static void reportLoadTypeException(int resultCode, Throwable throwable) {
        error("load type exception, result " + resultCode, throwable);
    }
}
