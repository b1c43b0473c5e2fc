/*
 * Collects log files from the app's log directory on external storage and posts them as a
 * form-encoded body to the crash upload URL. run() reads trace.log first, then readTraceLogs
 * appends every other file in that directory, each preceded by a name banner from readLogFile.
 * readFileBytes skips any file that is empty or larger than 1 MiB. Nothing is sent without a
 * network connection or when the combined text is empty, and every failure is only printed.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CrashLogUploadTask implements Runnable {

    /**
     * Public and non-static-final, so the target can be reassigned before run() executes.
     */
    public static String crashUploadUrl = "https://config.input.example/input/android/crash_upload";

    private Context context;

    public CrashLogUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (!UpdateService.isConnected(context)) {
            return;
        }

        // Null when storage is unavailable, the file is empty or over 1 MiB, or the read yields no
        // bytes; the empty string is then the starting text.
        byte[] fagBody = readFileBytes(StorageUtil.getStorageRoot()+"/Tencent/QQInput/Log/java/" + "trace.log");

        String txt = "";
        try {
            // append the other log files of the log directory
            txt = readTraceLogs(fagBody != null ? new String(fagBody,"utf-8") : txt);
            if (TextUtils.isEmpty(txt)) {
                return;
            }

            // Percent-encoding lets the log text sit as the txt value in the form body built
            // below.
            txt = URLEncoder.encode(txt, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String appVersion = "";
        try {
            // If this lookup throws, appVersion stays empty and the upload still proceeds with
            // "ver=".
            PackageInfo in = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersion = in.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient mHttpClient  = new DefaultHttpClient();
        HttpPost httpPost= null;
        StringEntity httpEntity = null;
        try {
            // Body is "txt=<encoded log>&ver=<versionName>"; only txt has been percent-encoded.
            httpEntity = new StringEntity("txt=" + txt+"&ver="+appVersion);
            httpPost=new HttpPost(crashUploadUrl);

            httpPost.setEntity(httpEntity);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpClientConfigurer.configure(mHttpClient);
            HttpResponse response = mHttpClient.execute(httpPost);

            if (response != null) {
                response.getStatusLine().getStatusCode();
            }
        } catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }catch(ClientProtocolException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        catch(Exception e){
        }
    }

    /**
     * Appends each file other than trace.log to txt, in whatever order listFiles returns. A
     * directory that cannot be listed (null array) returns txt unchanged.
     */
    public static String readTraceLogs(String txt) {
        try {
            File dir = new File(StorageUtil.getStorageRoot()+"/Tencent/QQInput/Log/java/");
            File [] fs = dir.listFiles();
            if (fs != null) {
                for (File f : fs) {
                    if ("trace.log".equals(f.getName())) {
                        continue;
                    }
                    String fileTxt = readLogFile(f);
                    if (fileTxt != null) {
                        txt += fileTxt;
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return txt;
    }

    private static String readLogFile(File file) throws UnsupportedEncodingException {
        String txt = null;
        byte[] fagBody = readFileBytes(file.getAbsolutePath());
        txt = fagBody != null ? new String(fagBody,"utf-8") : null;
        if (txt != null) {
            // For crash1.log the chunk starts with CRLF, " ======crash1.log==========", CRLF, then
            // the file content.
            txt = "\r\n ======" + file.getName() + "==========" + "\r\n" + txt;
        }
        return txt;
    }

    private static byte[] readFileBytes(String filePath) {

        if (!StorageUtil.isStorageAvailable()) {
            return null;
        }
        // limit max length of log
	    byte[] body = null;
        int fileLength = FileUtils.getFileLength(filePath);
        // A length of 0, or anything above 1048576 bytes, skips the file; a 2 MiB log, for
        // example, is dropped whole rather than truncated.
        if ((fileLength> 1024*1024) || (fileLength == 0))
        {
            return null;
        }
        body = FileUtils.readFileBytes(filePath);

        if (body != null && body.length != 0) {
            return body;
        } else {
            return null;
        }
    }
}
