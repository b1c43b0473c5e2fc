/*
 * Uploads crash logs saved on disk: run() first sends the native crash log, then the ANR log, each
 * read from a path held by CrashHandler. Both report methods take the same path: stop on a missing
 * or empty file, delete one above 1 MiB without sending it, join its text with the device fields
 * from buildCommonParams, encode it with reporter.buildQueryString and POST the result. A file is
 * deleted only after a 200 reply, so any failure leaves it for the next run. The ANR path first
 * appends a version line through writeVersionInfo.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StreamUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CrashLogReporter implements Runnable {
    
    /**
     * Only handed to buildQueryString; the request itself goes to a separate fixed URI built
     * inside each report method.
     */
    private String reportUrl = "https://crashlog.example";//崩溃上报地址 httppost
    
    /**
     * Read once from the application's static accessor when the reporter is created, and used for
     * resources and device fields.
     */
    private Context context = QQPYInputMethodApplication.getApplictionContext();
    
    com.tencent.qqpinyin.report.sogou.ReportEncoder reporter = new com.tencent.qqpinyin.report.sogou.ReportEncoder();
    
    public void run() {
        reportNativeLog();
        reportAnrLog();
    }
    
    /**
     * Joins fixed keys and device values from ReportParamBuilder into one string of key=value
     * pairs separated by &, in a set order; values are appended as returned, without escaping, and
     * the last two pairs carry the current IM and keyboard type numbers from static fields of the
     * IM adapter.
     */
    public String buildCommonParams(boolean isNotFatalLog) {
        StringBuilder builder = new StringBuilder();

        com.tencent.qqpinyin.report.sogou.ReportParamBuilder builderInstance = com.tencent.qqpinyin.report.sogou.ReportParamBuilder.getInstance(context);
        String imei = builderInstance.getImei();
        
        builder.append("a=").append(builderInstance.getOsType());
        builder.append("&b=").append("QQInput");
        builder.append("&c=").append(imei);
        builder.append("&e=").append("Android");
        builder.append("&f=").append(builderInstance.getMemoryInfo());
        builder.append("&g=").append("zh_CN");
        builder.append("&h=").append(com.tencent.qqpinyin.report.sogou.ReportParamBuilder.getScreenResolution(context));
        builder.append("&i=").append(builderInstance.getSdkInfo());
        builder.append("&j=").append(builderInstance.getOperatorCode());
        builder.append("&k=").append(builderInstance.getSoftwareVersion());
        builder.append("&l=").append(builderInstance.getPlatform());
        builder.append("&m=").append("460");
        builder.append("&n=").append("00");
        builder.append("&o=").append(builderInstance.getFirstInstallChannel());
        builder.append("&p=").append(builderInstance.getNetworkType());
        builder.append("&q=").append(builderInstance.getNetworkName());
        builder.append("&r=").append(builderInstance.getProductId());
        builder.append("&s=").append(builderInstance.getCarrierName());
        builder.append("&t=").append(builderInstance.getDeviceIdFromApp());
        builder.append("&u=").append(com.tencent.qqpinyin.report.sogou.ReportParamBuilder.getDisplayDensity(context));
        builder.append("&x=").append("qq");
        builder.append("&ki=").append(Integer.toString(IMAdaptSogou.mCurIMEType));
        builder.append("&kb=").append(Integer.toString(IMAdaptSogou.mCurkeyboardType));
        String str = builder.toString();
        
        return str;
    }
    
    public void reportAnrLog() {
        File anrLogFile = new File(CrashHandler.zipPath);
        if (!anrLogFile.exists()) {
            return;
        }
        
        StringBuilder builder = new StringBuilder();
        //在anr文件尾部追加版本信息
        writeVersionInfo(anrLogFile);
        // The size check runs after the version line is added, so that line counts toward the 1
        // MiB (1,048,576 byte) limit; each run appends another line, so a file that keeps failing
        // to upload grows by one line per run.
        if (anrLogFile.length() > 1024 * 1024) {
            anrLogFile.delete();
            return;
        }
        // Reads the whole file into memory; the 1 MiB cap above bounds this read.
        String logString = FileUtils.readFileToString(anrLogFile);
        
        // An empty result returns without deleting the file.
        if(TextUtils.isEmpty(logString)){
            return;
        }
        
        // The log text can approach 1 MiB, so building the body may exhaust memory; that case
        // gives up and keeps the file.
        try {
            builder.append(buildCommonParams(false))
                .append("&").append("log=").append(logString)
                .append("&").append("type=").append("anr");
        }
        catch (OutOfMemoryError e) {
            // 内存不足时不做上报
            return;
        }
        
        // Encodes the body bytes in the platform default charset; an empty result from the encoder
        // ends the report with the file kept.
        String query = reporter.buildQueryString(reportUrl, "", builder.toString().getBytes());
        
        if (TextUtils.isEmpty(query)) {
            return;
        }
        
        HttpClient client = new DefaultHttpClient();
        HttpClientConfigurer.configure(client);
        
        URI url = null;
        try {
            url = new URI("https://get.example/q");
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        
        HttpPost postMethod = new HttpPost();
        postMethod.setURI(url);
        
        StringEntity entity = null;
        try {
            entity = new StringEntity(query);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // A failure constructing the StringEntity is printed and leaves entity null, which stops
        // the report here.
        if (entity == null) {
            return;
        }
        
        postMethod.setEntity(entity);
        
        HttpResponse response = null;
        try {
            response = client.execute(postMethod);
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // A protocol or I/O failure leaves response null, so the file is kept for a later run.
        if (response == null) {
            return;
        }
        
        // Any status other than 200 also keeps the file.
        if (response.getStatusLine().getStatusCode() == 200) {
            // 上报成功，完成后续的日志删除操作;
            anrLogFile.delete();       
        }
        return;
    }
    
    public void reportNativeLog() {
        File crashLogFile = new File(CrashHandler.crashLogPath);
        if (!crashLogFile.exists()) {
            return;
        }
        
        StringBuilder builder = new StringBuilder();
        
        // Unlike the ANR path, nothing is appended first, so the raw file size is checked against
        // the same 1 MiB cap.
        if (crashLogFile.length() > 1024 * 1024) {
            crashLogFile.delete();
            return;
        }
        String logString = FileUtils.readFileToString(crashLogFile);
        
        if(TextUtils.isEmpty(logString)){
            return;
        }
        
        try {
            builder.append(buildCommonParams(false))
                .append("&").append("log=").append(logString)
                .append("&").append("type=").append("native");
        }
        catch (OutOfMemoryError e) {
            // 内存不足时不做上报
            return;
        }
        
        // Same encoding and empty-result check as in reportAnrLog.
        String query = reporter.buildQueryString(reportUrl, "", builder.toString().getBytes());

        if (TextUtils.isEmpty(query)) {
            return;
        }
        
        HttpClient client = new DefaultHttpClient();
        HttpClientConfigurer.configure(client);
        
        URI url = null;
        try {
            url = new URI("https://get.example/q");
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        
        HttpPost postMethod = new HttpPost();
        postMethod.setURI(url);
        
        StringEntity entity = null;
        try {
            entity = new StringEntity(query);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        if (entity == null) {
            return;
        }
        
        postMethod.setEntity(entity);
        
        HttpResponse response = null;
        try {
            response = client.execute(postMethod);
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        if (response == null) {
            return;
        }
        
        if (response.getStatusLine().getStatusCode() == 200) {
            // 上报成功，完成后续的日志删除操作;
            FileUtils.copyFileContent(CrashHandler.crashLogPath + ".tmp", CrashHandler.crashLogPath);
            crashLogFile.delete();            
        }
        return;
    }



    /**
     * Appends one line with the core and dictionary build strings, the value from getMemoryInfo
     * under the Android version label, and the keyboard shown state; returns false on an I/O
     * error, which reportAnrLog ignores.
     */
    private boolean writeVersionInfo(File anrLogFile) {
        FileWriter fileWriter = null;
        
        try {
            // Opens in append mode so the existing log text is kept.
            fileWriter = new FileWriter(anrLogFile, true);
            fileWriter.write("Core version: " + context.getString(R.string.core_build_svn) 
                    + "  Dict version: " + context.getString(R.string.dict_build_svn) 
                    + "  Android version: " + com.tencent.qqpinyin.report.sogou.ReportParamBuilder.getInstance(context).getMemoryInfo()
                    + "  ||||KeyboardState=" + QQPYInputMethodService.keyboardShownState + "\n");
        } catch (IOException e) {
            return false;
        } finally {
            // Runs on both the success and failure paths so the file handle is released.
            StreamUtils.closeQuietly(fileWriter);
        }
        
        return true;
    }
    
}
