/*
 * Uploads two crash logs kept by CrashHandler, the native crash file first and then the ANR file.
 * Each goes through the same steps: read the whole file, put the device parameters from
 * buildReportParams in front of it, pass the text through SogouUrlEncrypt.encode, and POST the
 * result. A file is deleted after an HTTP 200 reply, or deleted without being sent when it is
 * larger than 1,048,576 bytes; any other outcome leaves it on disk for a later run. The ANR file
 * first gets a version line appended by appendVersionInfo. Errors are printed and swallowed, so
 * run returns normally after network or encoding failures.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.crash.CrashHandler;
import com.tencent.qqpinyin.network.HttpDownloader;
import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;
import com.tencent.qqpinyin.report.sogou.SogouUrlEncrypt;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class CrashLogUploader implements Runnable {

    /**
     * Taken from the application in the constructor, so the uploader can be built without a
     * Context; buildReportParams and appendVersionInfo use it for device info and string
     * resources.
     */
    private Context context;

    private String crashUrl = "http://crashlog.example";

    /**
     * Created once per uploader and shared by both upload sections of run.
     */
    SogouUrlEncrypt reporter = null;

    public CrashLogUploader() {
        context = QQPYInputMethodApplication.getApplictionContext();
        reporter = new SogouUrlEncrypt();
    }

    public void run() {
        // The two sections below share only the fields, so a skipped or failed native upload does
        // not stop the ANR upload from being tried.
        File nativeLog = new File(CrashHandler.nativeCrashPath);
        if (nativeLog.exists()) {
            // Files above 1 MiB (1,048,576 bytes) are deleted unsent; a file of exactly that size
            // is still read and uploaded.
            if (FileUtils.getFileSize(nativeLog) > 1048576L) {
                nativeLog.delete();
            } else {
                String logContent = FileUtils.readFile(nativeLog);
                // A null or empty read leaves the file in place, unsent.
                if (!TextUtils.isEmpty(logContent)) {
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(buildReportParams());
                    // The log text goes in as it is, after the parameters, giving a body such as
                    // a=...&kb=...&log=<text>&type=native before encoding.
                    sb1.append("&log=").append(logContent);
                    sb1.append("&type=native");
                    // The encoded string becomes the whole POST body; if encode yields null or an
                    // empty string, nothing is sent and the file stays.
                    String query = reporter.encode(crashUrl, "", sb1
                            .toString().getBytes());
                    if (!TextUtils.isEmpty(query)) {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpDownloader.prepare();
                        URI uri = null;
                        try {
                            uri = new URI("http://upload.example/q");
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        HttpPost request = new HttpPost();
                        request.setURI(uri);
                        StringEntity se = null;
                        try {
                            // If building the entity throws, se stays null and the request is
                            // skipped, so the log is kept.
                            se = new StringEntity(query);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (se != null) {
                            request.setEntity(se);
                            HttpResponse response = null;
                            try {
                                // A protocol or I/O failure leaves response null, so the status
                                // check is skipped and the file survives for the next run.
                                response = httpClient.execute(request);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException ie) {
                                ie.printStackTrace();
                            }
                            if (response != null) {
                                int res = response.getStatusLine().getStatusCode();
                                // Only status 200 counts as delivered; a 500 reply, for example,
                                // keeps the file.
                                if (res == HttpStatus.SC_OK) {
                                    String tmpFilePath = CrashHandler.nativeCrashPath
                                            + ".tmp";
                                    // Before deleting, FileUtils.copyFile is called with the log
                                    // path plus ".tmp" and with the log path itself.
                                    FileUtils
                                            .copyFile(tmpFilePath,
                                                    CrashHandler.nativeCrashPath);
                                    nativeLog.delete();
                                }
                            }
                        }
                    }
                }
            }
        }

        // Same flow as the native section, but with type=anr and without the copyFile step before
        // deletion.
        File logFile = new File(CrashHandler.anrLogPath);
        if (logFile.exists()) {

            // The version line is written before the size check and on every run, so it counts
            // toward the 1 MiB limit, and a log that keeps failing to upload gains one more line
            // each time; the boolean result is ignored.
            appendVersionInfo(logFile);
            if (FileUtils.getFileSize(logFile) > 1048576L) {
                logFile.delete();
            } else {
                String logContent = FileUtils.readFile(logFile);
                if (!TextUtils.isEmpty(logContent)) {
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(buildReportParams());
                    sb1.append("&log=").append(logContent);
                    sb1.append("&type=anr");
                    String query = reporter.encode(crashUrl, "", sb1
                            .toString().getBytes());
                    if (!TextUtils.isEmpty(query)) {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpDownloader.prepare();
                        URI uri = null;
                        try {
                            uri = new URI("http://upload.example/q");
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        HttpPost request = new HttpPost();
                        request.setURI(uri);
                        StringEntity se = null;
                        try {
                            se = new StringEntity(query);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (se != null) {
                            request.setEntity(se);
                            HttpResponse response = null;
                            try {
                                response = httpClient.execute(request);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException ie) {
                                ie.printStackTrace();
                            }
                            if (response != null) {
                                int res = response.getStatusLine().getStatusCode();
                                if (res == HttpStatus.SC_OK) {
                                    logFile.delete();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds the parameter prefix as key=value pairs joined by &, using keys a through x plus ki
     * and kb; values are appended as DeviceInfoReporter and IMAdaptSogou return them, with no
     * escaping here.
     */
    private String buildReportParams() {
        DeviceInfoReporter devReporter = DeviceInfoReporter
                .getInstance(context);
        String ver = devReporter.getVersionName();
        StringBuilder sb = new StringBuilder();
        sb.append("a=").append(DeviceInfoReporter.getPlatformType());
        // Keys b, e, g, m, n and x carry fixed strings rather than values read from the device.
        sb.append("&b=QQInput");
        sb.append("&c=").append(ver);
        sb.append("&e=Android");
        sb.append("&f=").append(DeviceInfoReporter.getSdkVersionString());
        sb.append("&g=").append("zh_CN");
        sb.append("&h=")
                .append(DeviceInfoReporter.getScreenResolution(context));
        sb.append("&i=").append(DeviceInfoReporter.getDeviceModel());
        sb.append("&j=").append(devReporter.getChannel());
        sb.append("&k=").append(devReporter.getDeviceId());
        sb.append("&l=").append(devReporter.getSubscriberId());
        sb.append("&m=").append("460");
        sb.append("&n=").append("00");
        sb.append("&o=").append(devReporter.getFirstInstallChannel());
        sb.append("&p=").append(devReporter.getActiveNetworkType());
        sb.append("&q=").append(devReporter.getNetworkName());
        sb.append("&r=").append(devReporter.getAndroidId());
        sb.append("&s=").append(devReporter.getMacAddress());
        sb.append("&t=").append(DeviceInfoReporter.getBrand());
        sb.append("&u=").append(DeviceInfoReporter.getScreenDensity(context));
        sb.append("&x=").append("qq");
        // ki and kb take the IMAdaptSogou static state at the moment the report is built, not the
        // state at crash time.
        sb.append("&ki=").append(Integer.toString(IMAdaptSogou.mCurIMEType));
        sb.append("&kb=").append(
                Integer.toString(IMAdaptSogou.mCurkeyboardType));
        return sb.toString();
    }

    /**
     * Appends one line with the core and dict build strings, DeviceInfoReporter.getSdkVersionString()
     * and the keyboard state. Returns false only when an IOException is thrown.
     */
    private boolean appendVersionInfo(File logFile) {
        FileWriter fw = null;
        boolean bWriteok = true;
        try {
            // Opened in append mode, so the existing log text is kept and the new line goes at the
            // end.
            fw = new FileWriter(logFile, true);
            String coreVersion = context
                    .getString(R.string.core_build_svn);
            String dictVersion = context
                    .getString(R.string.dict_build_svn);
            DeviceInfoReporter.getInstance(context);
            String androidVersion = DeviceInfoReporter.getSdkVersionString();
            fw.write("Core version: " + coreVersion + "  Dict version: "
                    + dictVersion + "  Android version: " + androidVersion
                    + "  ||||KeyboardState=" + QQPYInputMethodService.keyboardShownState + "\n");
        } catch (IOException e) {
            bWriteok = false;
        } finally {
            // Runs on both the success and the failure path.
            IoUtils.closeQuietly(fw);
        }

        return bWriteok;
    }

}
