/*
 * Sends update requests and downloads, routing HTTP through the carrier APN proxy when the device
 * is not on Wi-Fi. requestUpdate refreshes the proxy with initProxy, builds the update JSON and
 * hands it to post, which calls sendRequest with a single Connection: Close header. sendRequest
 * reads the whole reply into memory while reporting progress to an optional Handler. The proxy
 * host and port, the application Context and the test flag are static and shared, so detectProxy
 * only finds a proxy after getInstance has stored appContext, and sendRequest and fetchBytes use
 * whatever proxy the last initProxy left. httpGet saves a GET response to a file through the skin
 * store HTTP classes.
 */
package com.tencent.qqpinyin.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.network.wbfsdk.WbfException;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.ProgressListener;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService {
    
    public static String uinKey = "Uin";
    public static String qqMemberKey = "isQQMember";
    public static String loginSignKey = "loginsign";
    public static String stgtKey = "STGT";
    public static String nameKey = "Name";
    
    /**
     * Read from the is_test boolean resource in the constructor; when true, caught exceptions are
     * printed.
     */
    private static boolean testMode;
    private static String updateUrl = "https://api.example/update";

    /**
     * Application Context kept by the constructor; the static detectProxy reads it.
     */
    private static Context appContext;

    private static volatile UpdateService instance;

    /**
     * These are set by initProxy from the preferred APN. They are cleared when no proxy is found
     * again.
     */
    private static String proxyHost;
    /**
     * Paired with proxyHost; 0 when no proxy is set.
     */
    private static int proxyPort;
    
    private UpdateService(Context mContext) {
        appContext = mContext.getApplicationContext();
        testMode = appContext.getResources().getBoolean(R.bool.is_test);
    }

    /**
     * Double-checked locking; volatile makes the finished instance visible to other threads. Only
     * the first Context passed in is used.
     */
    public static UpdateService getInstance(Context mContext) {
        if (instance == null) {
            synchronized (UpdateService.class) {
                if (instance == null) {
                    instance = new UpdateService(mContext);
                }
            }
        }
        return instance;
    }
    
    /**
     * Synchronized like sendRequest; the nested call re-enters the same lock.
     */
    public synchronized byte[] post(byte[] data, Handler notifier, String url) throws WbfException {
        Header[] headers = defaultHeaders();
        return sendRequest(data, notifier, url, "POST", headers);
    }
    
    public synchronized byte[] sendRequest(byte[] data,
            Handler notifier, String url, String method, Header[] headers)
            throws WbfException {
        int errno;
        int sendCnt = 0;
        // The reply is read in chunks of up to 1 MB.
        int bufSize = 1024 * 1024;
        byte[] buf = new byte[bufSize];
        ByteArrayOutputStream outputStream = null;
        // Stays 0 when the reply length is unknown or not positive, which changes the meaning of
        // the progress value below.
        int contentLength = 0;
        try {
            outputStream = new ByteArrayOutputStream();
                // Null data returns null before any connection is opened.
                if (data == null) {
                    return null;
                }
                ByteArrayEntity entity = null;
                entity = new ByteArrayEntity(data);
                HttpTransport httpTransport = new HttpTransport();
                // Uses the proxy from the last initProxy; a nonzero result from configure or
                // setUrl becomes WbfException(1, errno).
                if (proxyHost != null) {
                    errno = httpTransport.configure(url, proxyHost, proxyPort);
                } else {
                    errno = httpTransport.setUrl(url);
                }
                if (errno != 0)
                    throw new WbfException(1, errno);
                HttpEntity responseEntity = httpTransport.request(method, 1, headers, entity);
                if (responseEntity.getContentLength() > 0)
                    contentLength = (int) responseEntity.getContentLength();
                InputStream inputStream = responseEntity.getContent();
                int len = 0;
                // The loop body also runs for the final -1 read, so one more progress message is
                // sent after the last data.
                while (len != -1) {
                    len = inputStream.read(buf);
                    if (len != -1) {
                        outputStream.write(buf, 0, len);
                        sendCnt += len;
                    }
                    if (notifier != null) {
                        Message msg = notifier.obtainMessage();
                        msg.what = 3;
                        // Progress as a percentage: 500 of 2000 bytes gives 500 * 100 / 2000 = 25.
                        // With unknown length, arg1 stays the byte count times 100.
                        msg.arg1 = (sendCnt * 100);
                        // 未知长度时不做除法
                        if (contentLength != 0) {
                            msg.arg1 /= contentLength;
                        }
                        notifier.sendMessage(msg);
                    }
                }
                inputStream.close();

                return outputStream.toByteArray();
        } catch (WbfException e) {
            // Errors are mapped to WbfException: its own are rethrown, ConnectionException becomes
            // code 1 with its error code, anything else code 6 with the message.
            throw e;
        } catch (ConnectionException e) {
            throw new WbfException(1, e.getErrorCode());

        } catch (Exception e) {
            if (testMode)
                e.printStackTrace();
            throw new WbfException(6, e.getMessage());
        }
    }

    private Header[] defaultHeaders() {
        Header[] headers = new Header[1];
        Header header = new BasicHeader("Connection", "Close");
        headers[0] = header;
        return headers;
    }
    
    /**
     * Returns the parsed reply, or null on a JSON or WbfException error; no progress Handler is
     * passed to post.
     */
    public synchronized JSONObject requestUpdate(int triggerMode) {
        JSONObject result = null;
        String url = updateUrl;
        JSONObject requestJsonObj = new JSONObject();
        // Refreshes the static proxy before sending so sendRequest uses the current network's APN
        // proxy.
        initProxy();

        PackageManager packageManager = appContext.getPackageManager();
        String cverAPK = "";
        try {
            PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(packageManager, appContext.getPackageName(),
                    16384);
            // CVer is versionName and versionCode joined by a dot; it stays empty when the package
            // lookup fails.
            cverAPK = packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        try {
            SettingsManager settings = SettingsManager.getInstance();
            requestJsonObj.put("Cmd", 1);
            requestJsonObj.put("GUID", settings.getGuid());
            requestJsonObj.put("UIN", "0");
            requestJsonObj.put("CVer", cverAPK);
            requestJsonObj.put("CSoftID", 10);
        
            requestJsonObj.put("TriggerMode", triggerMode);// 触发方式
        
            requestJsonObj.put("COS", "Android");
            requestJsonObj.put("COSLan", 0x0804);
        
            byte[] sendData = requestJsonObj.toString().getBytes();
            byte[] data = post(sendData, null, url);
            result = new JSONObject(new String(data));

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (WbfException e) {
            e.printStackTrace();
            return null;
        }
    }// end of requestUpdate
    
    /**
     * The stored proxy is overwritten when one is found. A null result clears the previous
     * values.
     */
    public static void initProxy() {
        // detectProxy always fills the port when it returns an array, so parseInt here gets either
        // the APN port or 80.
        String[] results = detectProxy();
        if (results != null) {
            proxyHost = results[0];
            proxyPort = Integer.parseInt(results[1]);
        } else {
            proxyHost = null;
            proxyPort = 0;
        }
    }
    
    /**
     * Returns {host, port} from the preferred APN, or null when Wi-Fi is connected, there is no
     * row, the proxy is empty, or any exception occurs, including a null appContext before
     * getInstance has run.
     */
    public static String[] detectProxy() {
        try {
            String[] results = new String[2];
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (!isWifiConnected(appContext)) {
                Uri PREFERFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");
                Cursor c = null;
                c = ContactsMonitor.query(
                            appContext.getContentResolver(), PREFERFERAPN_URI, null, null, null, null);
                
                if (c != null) {
                    // Only the first row of the preferred APN is read.
                    if (c.moveToNext()) {
                        String strProxy = c.getString(c.getColumnIndex("proxy"));
                        results[0] = strProxy;
                        if (results[0] != null && results[0].length() > 0) {
                            int port = 0;
                            try {
                                port = Integer.parseInt(c.getString(c
                                        .getColumnIndex("port")));
                            } catch (Exception e) {
                            }
                            // A port of 0, a missing one or one that does not parse falls back to
                            // 80.
                            results[1] = "" + (port == 0 ? 80 : port);
                            return results;
                        }
                        return null;
                    }
                    c.close();
                }
            } 
        } catch (Exception e) {}
        return null;
    }
    
    /**
     * GETs url through the proxy initProxy found, if any, and returns the whole body. Returns null
     * for a status other than 200 or on any error.
     */
    public static byte[] fetchBytes(String url) {
        HttpURLConnection conn = null;
        try {
            URL target = new URL(url);
            if (proxyHost != null) {
                // createUnresolved leaves the proxy name unresolved here; it is looked up when the
                // connection is made.
                conn = (HttpURLConnection) target.openConnection(
                        new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort)));
            } else {
                conn = (HttpURLConnection) target.openConnection();
            }
            // Both the connect and the read timeout are 15 seconds.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            if (testMode)
                e.printStackTrace();
            return null;
        } finally {
            // Disconnect runs on every path, including the early return for a non-200 status.
            if (conn != null)
                conn.disconnect();
        }
    }

    public static boolean isWifiConnected(Context ctx) {
        return NetworkUtils.isWifiConnected(ctx);
    }

    public static boolean isMobileConnected(Context ctx) {
        return NetworkUtils.isMobileConnected(ctx);
    }

    public static boolean isConnected(Context ctx){
        return NetworkUtils.isNetworkAvailable(ctx);
    }
    
    /**
     * Returns the IP address NetworkUtils reports for appContext.
     */
    public String getDeviceId(){
        return NetworkUtils.getIpAddress(appContext);
    }
    
    /**
     * Same as the three-argument form with no progress listener.
     */
    public static String httpGet(String url, String filepath)
            throws AppException {
        return httpGet(url, filepath, null);
    }

    /**
     * Downloads url to filepath on the calling thread and returns the data of the resulting
     * FileEntity; declared to throw AppException.
     */
    public static String httpGet(String url, String filepath,
            ProgressListener listener) throws AppException {
        Request request = new Request(QQPYInputMethodApplication.getApplictionContext(), Request.RequestMethod.GET, url);
        // Retries are turned off for this request.
        request.setRetryEnabled(false);

        // parseString is routed through createFileEntity, so a string response is also handled as a
        // file saved at the download path.
        FileResponseHandler fileHandler = new FileResponseHandler() {
            @Override
            protected FileEntity parseString(String strEntity) throws AppException {
                return createFileEntity(strEntity);
            }

            @Override
            protected FileEntity createFileEntity(String strEntity) throws AppException {
                return super.createFileEntity(strEntity);
            }
        };
        // The download path must be set before the handler parses the response.
        fileHandler.setDownloadPath(filepath);

        request.setCallback(fileHandler);
        HttpURLConnection conn = HttpConnector.openConnection(request,
                listener);
        // parseResponse is called directly on the callback set above, reading the opened
        // connection into a FileEntity.
        FileEntity fileEntity = (FileEntity) request.callback.parseResponse(conn,
                request);
        return fileEntity.data;
    }
}
