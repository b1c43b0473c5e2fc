/*
 * Downloads one file by HTTP GET from a given URL to a given path and reports a numeric result
 * through the task's message. The constructor captures the current user's sgid, which is sent as
 * an XSPU cookie together with the protocol user agent. The client gets 30-second timeouts and a
 * proxy when UpdateService detects one. run obtains a message, stores DownloadDict's code in what
 * and dispatches it: 0 when the file is saved, 404 for not found, -2 for other statuses and I/O
 * errors, and -6 for any other exception.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.DictProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadDictFileTask extends BaseTask {

    private boolean mIfDownloadAll = true;

    private boolean mIfAuto = true;

    private String mDictFileName = null;

    private String mDictFileFullPathName = null;

    private String mUrl = null;

    private String mSgid = null;

    public DownloadDictFileTask(Context context, Handler handler, String url, String dictFileFullPathName) {
        super(context, handler);
        mUrl = url;
        // The name is the text after the last '/', e.g. "/sdcard/dict/a.qpyd" gives "a.qpyd"; with
        // no slash, lastIndexOf returns -1 and the whole string is kept.
        int pos = dictFileFullPathName.lastIndexOf('/');
        mDictFileName = dictFileFullPathName.substring(pos + 1);
        mDictFileFullPathName = dictFileFullPathName;
        User user = UserManager.getInstance().getCurrentUser();
        // With no logged-in user the sgid is empty and the cookie goes out as just "XSPU=".
        mSgid = (user == null ? "" : user.getSgid());
    }

    private int DownloadDict() {
        int resultCode = 0;

        String strUrl = mUrl;
        HttpGet httpGet = new HttpGet(strUrl);
        String sgid = mSgid;
        Header header[] = new BasicHeader[]{new BasicHeader("Cookie", "XSPU=" + sgid),
                new BasicHeader("User-Agent", DictProtocol.getUserAgent(context))};
        for (int i = 0; i < header.length; i++) {
            httpGet.addHeader(header[i]);
        }

        // 初始化httpClient
        HttpClient httpClient = new DefaultHttpClient();
        HttpClientConfigurer.configure(httpClient);
        HttpParams clientParams = httpClient.getParams();
        // Both values are in milliseconds: 30 seconds to connect and 30 seconds of read inactivity
        // before a timeout.
        HttpConnectionParams.setConnectionTimeout(clientParams, 30000);
        HttpConnectionParams.setSoTimeout(clientParams, 30000);

        String[] wapProxy = UpdateService.detectProxy();
        if (wapProxy != null) {
            HttpHost proxy = new HttpHost(wapProxy[0], Integer.parseInt(wapProxy[1]));
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        FileOutputStream fos = null;
        InputStream is = null;
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {

                Header contentDisposition = httpResponse.getFirstHeader("Content-Disposition");
                if (contentDisposition != null) {
                    String contentDispostionString = contentDisposition.getValue();
                    // Everything after "filename=" is taken and trimmed, e.g. "attachment;
                    // filename=a.qpyd" gives "a.qpyd". A header without "filename=" yields a
                    // single element, so index 1 throws and the general catch returns -6. The new
                    // name only updates mDictFileName; the bytes are still written to
                    // mDictFileFullPathName.
                    String[] tempStrings = contentDispostionString.split("filename=");
                    String fileName = tempStrings[1].trim();
                    if (fileName != null && !fileName.equals("")) {
                        mDictFileName = fileName;
                    }
                }

                /* 打开文件输出流 */
                File file = new File(mDictFileFullPathName);

                // 创建文件相关目录
                File parentFile = file.getParentFile();
                // Missing parent directories are created first because FileOutputStream cannot
                // open a file in a directory that does not exist.
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }

                fos = new FileOutputStream(file);
                // The body is copied in 4 KB chunks, and each write uses the count actually read
                // so that a short final chunk is not padded.
                int count = 1024 * 4;
                byte[] data = new byte[count];
                is = httpResponse.getEntity().getContent();
                int size = 0;
                while ((size = is.read(data)) != -1) {
                    /* 向文件输出流中写入读取的数据 */
                    fos.write(data, 0, size);
                }

                is.close();
                fos.flush();
                fos.close();
                // fos is cleared after a normal close so the finally block does not close it
                // again.
                fos = null;
                resultCode = 0;
            } else {
                // 下载失败
                if (statusCode == HttpStatus.SC_NOT_FOUND) {
                    // 404 is returned as its own code so the handler can tell a missing file apart
                    // from other failures, which all become -2.
                    resultCode = statusCode;
                } else {
                    resultCode = -2;
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            // 下载失败
            resultCode = -2;
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
            // 下载失败
            resultCode = -2;
        } catch (IOException e1) {
            e1.printStackTrace();
            // 下载失败
            resultCode = -2;
        } catch (Exception e) {
            // 系统出错
            resultCode = -6;
        } finally {
            // This closes the streams left open when an exception interrupts the copy. A partly
            // written file stays on disk.
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultCode;
    }

    @Override
    public void run() {

        // When newMessage returns null, no download is attempted and nothing is dispatched.
        Message msg = newMessage();
        if (msg != null) {
            msg.what = DownloadDict();
            dispatchMessage(msg);
        }
    }
}
