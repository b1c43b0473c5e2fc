/*
 * Downloads one URL to a local file with a blocking HTTP GET and returns an integer status.
 * DownloadFile sets ten-second connect and read timeouts. It takes a proxy from getWapProxy, which
 * reads the preferred APN and returns none on Wi-Fi. It then streams the body into the file in
 * 4096-byte blocks, checking the cancel flag before each read. At the end of the stream, the count
 * of bytes received must equal the declared length for the download to count as a success.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadFileUtil {
    /**
     * DownloadFile returns 0 for success and 3 for cancel. Among the negative codes it produces
     * only DOWNLOAD_ERRORCODE_FAIL_NETWORK, and it uses that for network, file and parse failures
     * alike.
     */
    public final static int DOWNLOAD_FILE_START = 1;
    public final static int DOWNLOAD_FILE_PROGRESS = 2;
    public final static int DOWNLOAD_FILE_CANCEL = 3;
    public final static int DOWNLOAD_FILE_SUCCESS = 0;

    public final static String KEY_DOWNLOADSIZE = "downloadsize";
    public final static String KEY_TOTALSIZE = "totalsize";
    public final static String KEY_TASKID = "taskid";

    public final static int DOWNLOAD_ERRORCODE_FAIL_NETWORK = -1;
    public final static int DOWNLOAD_ERRORCODE_FAIL_FILEIO = -2;
    public final static int DOWNLOAD_ERRORCODE_FAIL_GENERAL = -3;

    private final static int TIME_OUT = 10000;
    private static int FILE_BLOCK_MAX_SIZE = 4096;
    private static int UPDATE_PROGRESS_MIN_SIZE = 10240;
    private String mDictFileName = null;
    private String mDictFileFullPathName = null;
    private String mUrl = null;
    private String mTaskId = null;
    private Context mContext = null;
    /**
     * When set, the next loop pass stops the download with DOWNLOAD_FILE_CANCEL and clears the
     * flag, so the same object can run another download.
     */
    private boolean mCancel = false;

    public DownloadFileUtil(Context context, String url, String localPathAndFileName) {
        mContext = context;
        mUrl = url;

        // With no '/' in the path, lastIndexOf gives -1 and the whole string becomes the file
        // name.
        int index = localPathAndFileName.lastIndexOf('/');
        mDictFileName = localPathAndFileName.substring(index + 1);
        mDictFileFullPathName = localPathAndFileName;
    }

    private void sendProgress(long totalsize, long finishedsize) {
        return;
    }

    public int DownloadFile() {
        int errorcode = DOWNLOAD_FILE_SUCCESS;
        String pathUrl = mUrl;
        InputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            HttpGet request1 = new HttpGet(pathUrl);
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpParams parameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(parameters, TIME_OUT);
            HttpConnectionParams.setSoTimeout(parameters, TIME_OUT);

            // Route through the carrier's WAP proxy when one is configured
            String[] proxyAddress = getWapProxy(mContext);
            if (proxyAddress != null) {
                // getWapProxy always fills the port as a decimal string, defaulting to 80, so
                // parseInt gets a number here.
                HttpHost proxy = new HttpHost(proxyAddress[0], Integer.parseInt(proxyAddress[1]));
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            HttpResponse response = httpClient.execute(request1);
            // Any status other than 200 reports a network failure and creates no file.
            if (response.getStatusLine().getStatusCode() == 200) {
                File file = new File(mDictFileFullPathName);
                File parentFile = file.getParentFile();
                if ((parentFile != null) && !parentFile.exists()) {
                    parentFile.mkdirs();
                }

                outStream = new FileOutputStream(file);

                byte[] buffer = new byte[FILE_BLOCK_MAX_SIZE];
                long total = 0;
                inStream = response.getEntity().getContent();
                long totalSize = response.getEntity().getContentLength();

                // getContentLength returns -1 when the entity length is unknown, so the header is
                // read instead. A missing header returns a network error before any data is read,
                // and a non-numeric value throws and is caught below.
                if (totalSize == -1) {
                    Header contentLength = response.getFirstHeader("Content-Length");
                    if (contentLength == null)
                        return DOWNLOAD_ERRORCODE_FAIL_NETWORK;
                    totalSize = Integer.valueOf(contentLength.getValue());
                }

                // Reports once per 1% of the body, in steps of at least 10240 bytes. A
                // 5,000,000-byte file reports about every 50,000 bytes. For a 500,000-byte file
                // the 1% step is 5,000, which is raised to 10240.
                long progress = totalSize / 100;
                if (progress < UPDATE_PROGRESS_MIN_SIZE) {
                    progress = UPDATE_PROGRESS_MIN_SIZE;
                }
                long updateSize = 0;

                while (true) {
                    if (!mCancel) {
                        int realSize = inStream.read(buffer);

                        if (realSize != -1) {
                            total += realSize;

                            outStream.write(buffer, 0, realSize);

                            // Measured from the count at the last report, so a report fires only
                            // once more than progress bytes have arrived since then.
                            if ((total - updateSize) > progress) {
                                updateSize = total;

                                sendProgress(totalSize, total);
                            }
                        } else {
                            // The final report fires only when the bytes received equal the
                            // expected size; a shorter body fails.
                            if (total == totalSize)
                                sendProgress(totalSize, total);
                            else
                                errorcode = DOWNLOAD_ERRORCODE_FAIL_NETWORK;
                            break;
                        }
                    } else {
                        mCancel = false;
                        errorcode = DOWNLOAD_FILE_CANCEL;
                        break;
                    }
                }
                inStream.close();
                outStream.flush();
                outStream.close();
            } else {
                errorcode = DOWNLOAD_ERRORCODE_FAIL_NETWORK;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            errorcode = DOWNLOAD_ERRORCODE_FAIL_NETWORK;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            errorcode = DOWNLOAD_ERRORCODE_FAIL_NETWORK;
        } catch (IOException e) {
            e.printStackTrace();
            errorcode = DOWNLOAD_ERRORCODE_FAIL_NETWORK;
        } catch (Exception e) {
            errorcode = DOWNLOAD_ERRORCODE_FAIL_NETWORK;
        } finally {
            // Runs after the early return for a missing length and after any exception as well, so
            // both streams get closed on every path.
            try {
                if (inStream != null)
                    inStream.close();
                if (outStream != null)
                    outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return errorcode;
    }

    /**
     * Returns the preferred APN's proxy host and port as strings. It returns null on Wi-Fi, when
     * the query yields no cursor, no row or an empty host, and when any exception occurs.
     */
    public String[] getWapProxy(Context context) {
        try {
            Cursor c = null;
            String[] proxy = new String[2];
            final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
            context.getSystemService(Context.WIFI_SERVICE);

            // No proxy is used on Wi-Fi
            if (isWifi(context)) {
                return null;
            }

            c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if (c == null) {
                return null;
            }

            // Only the first row of the preferred APN query is used.
            if (!c.moveToNext()) {
                c.close();
                return null;
            }
            proxy[0] = c.getString(c.getColumnIndex("proxy"));
            if (proxy[0] == null || proxy[0].length() <= 0) {
                return null;
            }

            // Default to port 80 when no valid port is set
            int port = 0;

            // A missing or non-numeric port leaves 0, which becomes 80. For example, port "8080"
            // yields {host, "8080"}, while an empty port yields {host, "80"}.
            try {
                port = Integer.parseInt(c.getString(c.getColumnIndex("port")));
            } catch (Exception e) {
            }
            proxy[1] = "" + (port == 0 ? 80 : port);

            return proxy;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when an active network exists and is of Wi-Fi type; with no active network the
     * result is false.
     */
    public boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

}
