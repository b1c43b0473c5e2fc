/*
 * Downloads one dictionary file over HTTP to a local path, then passes it to a callback for
 * analysis, reporting each stage to a Handler. run drives the sequence: it posts a start message,
 * calls DownloadDict and posts its result code. Only when that code is DOWNLOAD_FILE_SUCCESS does
 * it post ANALY_DICT_START and run analyDictFile. Every message carries the task id in its data
 * bundle, so one handler can serve several tasks. The inherited cancelled flag is polled before
 * the task starts, before the request and between read blocks, and it is cleared whenever it
 * produces a cancel result.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.catedict.DictDownloaderManager.DownloadItemInfo;
import com.tencent.qqpinyin.dict.DictCatalog;
import com.tencent.qqpinyin.task.BaseTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyDownloadFileTask extends BaseTask {
    
    /**
     * Used as both the connection timeout and the socket read timeout in DownloadDict, in
     * milliseconds (10 s).
     */
    protected static final int TIME_OUT = 10 * 1000; // 超时时间  
    
    /**
     * These status codes and the negative error codes below all travel in Message.what, so a
     * handler tells the stages apart by this one integer.
     */
    public static final int DOWNLOAD_FILE_SUCCESS = 0; // 下载消息码--下载成功
    public static final int DOWNLOAD_FILE_START = 1; // 下载消息码--开始下载
    
    public static final int DOWNLOAD_FILE_PROGRESS = 2; // 下载消息码--下载进度
    public static final int DOWNLOAD_FILE_CANCEL = 3; // 下载消息码--下载取消
    
    public static final int ANALY_DICT_START = 4; // 下载消息码--开始分析词库
    public static final int ANALY_DICT_SUCCESS = 5; // 下载消息码--下载成功分析成功
    public static final int ANALY_DICT_FAIL = 6; // 下载消息码--下载成功分析失败

    /**
     * Bundle keys: every message carries KEY_TASKID; only progress messages add the two size keys.
     */
    public static final String KEY_TASKID = "taskid"; // 任务ID
    public static final String KEY_TOTALSIZE = "totalsize"; // 要下载文件的总大小
    public static final String KEY_DOWNLOADSIZE = "downloadsize"; // 下载的文件大小

    public static final int DOWNLOAD_ERRORCODE_FAIL_NETWORK = -1; // 网络异常
    public static final int DOWNLOAD_ERRORCODE_FAIL_FILEIO = -2; // 介质异常
    public static final int DOWNLOAD_ERRORCODE_FAIL_GENERAL = -3; // 一般异常
    
    /**
     * Size of the read buffer used for each inputStream.read call, 4096 bytes.
     */
    protected static int FILE_BLOCK_MAX_SIZE = 0x1000; // byte
    /**
     * Minimum number of bytes that must arrive between two progress messages (10240), so small
     * files don't flood the handler with updates.
     */
    protected static int UPDATE_PROGRESS_MIN_SIZE = 10*0x400; // byte
    
    protected String mDictFileName = null;
    /**
     * Full destination path that DownloadDict writes to; missing parent directories are created
     * before writing.
     */
    protected String mDictFileFullPathName = null;
    protected String mUrl = null;
    protected String mTaskId = null;
    
    /**
     * Decides in analyDictFile whether the downloaded file is renamed before analysis
     * (mDownloadType 1), and supplies the catalog entry whose save path gets updated.
     */
    protected DownloadItemInfo mDownItemInfo = null;
    
    /**
     * Performs the actual analysis; when it is null, analysis always reports failure.
     */
    private DictAnalyCallback mDictAnalyCallback = null;
    
    /**
     * fileName must be non-null, because it is searched for '/' to derive the short name.
     */
    public MyDownloadFileTask(String id, 
            Context context,
            Handler handler, 
            String url, 
            String fileName, 
            DownloadItemInfo downItemInfo, 
            DictAnalyCallback dictAnalyCallback) {
        super(context, handler);
        
        mTaskId = id;
        mUrl = url;
        
        // For example, "/sdcard/dict/a.tmp" gives "a.tmp"; a name without '/' is kept whole,
        // because lastIndexOf returns -1 and substring(0) copies everything.
        int n = fileName.lastIndexOf('/');
        mDictFileName = fileName.substring(n + 1);
        
        mDictFileFullPathName = fileName;

        mDownItemInfo = downItemInfo;
        
        mDictAnalyCallback = dictAnalyCallback;
    }
    
    @Override
    public void run() {
        // A cancel requested before start yields only DOWNLOAD_FILE_CANCEL, with no start message;
        // clearing the flag lets the same task object run again.
        if(cancelled) {
            cancelled = false;
            sendMessage(DOWNLOAD_FILE_CANCEL);
            return;
        }
        
        sendMessage(DOWNLOAD_FILE_START);
        
        int ret = DownloadDict();
        // Posts DOWNLOAD_FILE_SUCCESS, DOWNLOAD_FILE_CANCEL or DOWNLOAD_ERRORCODE_FAIL_NETWORK,
        // which are the only values DownloadDict returns.
        sendMessage(ret);
        
        // 开始分析词库
        if(ret == DOWNLOAD_FILE_SUCCESS) {
            sendMessage(ANALY_DICT_START);
            
            // Yields either ANALY_DICT_SUCCESS or ANALY_DICT_FAIL, which is posted as the final
            // message.
            ret = analyDictFile(); //下载成功后在才分析词库
            sendMessage(ret);
        }
    }
    
    /**
     * Posts a bare status code with only the task id attached; with no handler the status is
     * silently dropped.
     */
    protected void sendMessage(int messge) {
        if (null == handler) {
            return;
        }
        
        Message message = new Message();
        message.what = messge;
        
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TASKID, mTaskId);
        message.setData(bundle);
        
        handler.sendMessage(message);
    }
    
    /**
     * Progress message with the expected total and the bytes written so far; total is the length
     * reported by the server.
     */
    protected void sendProgress(long total, long progress) {
        if (null == handler) {
            return;
        }
        
        Message message = new Message();
        message.what = DOWNLOAD_FILE_PROGRESS;
        
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TASKID, mTaskId);
        bundle.putLong(KEY_TOTALSIZE, total);
        bundle.putLong(KEY_DOWNLOADSIZE, progress);
        message.setData(bundle);
        
        handler.sendMessage(message);
    }
    
    /**
     * Streams mUrl into mDictFileFullPathName and reports the outcome as a status code instead of
     * throwing. Every exception, including a malformed Content-Length value, becomes
     * DOWNLOAD_ERRORCODE_FAIL_NETWORK, and the finally block closes whichever streams were opened.
     */
    protected int DownloadDict() {        
        long total = 0;
        long progress = 0;
        long lastProgress = 0;
        
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            HttpGet request = new HttpGet(mUrl);
            HttpClient httpClient = new DefaultHttpClient();
            
            // 设置请求超时  
            HttpParams httpParameters = httpClient.getParams();  
            HttpConnectionParams.setConnectionTimeout(httpParameters,TIME_OUT);  
            HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
            
            // Non-null only on a non-Wi-Fi connection whose preferred APN names a proxy; in that
            // case proxy[1] always holds a number.
            String[] proxy = getWapProxy(context);
            if(proxy != null){
                HttpHost httpHost = new HttpHost(proxy[0], Integer.parseInt(proxy[1]));
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
            }
            
            // Last cancel check before the blocking request; a cancel made while execute runs is
            // only seen in the read loop.
            if(cancelled) {
                cancelled = false;
                return DOWNLOAD_FILE_CANCEL;
            }
            
            HttpResponse httpResponse = httpClient.execute(request);

            // Any status other than 200 fails before the destination file is created.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                File file = new File(mDictFileFullPathName);
                File parentDir = file.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }

                // Opening the stream truncates any existing file at this path.
                outputStream = new FileOutputStream(file);
                byte[] temp = new byte[FILE_BLOCK_MAX_SIZE];
                int len = 0;
                
                inputStream = httpResponse.getEntity().getContent();
                if (inputStream == null) {
                    return DOWNLOAD_ERRORCODE_FAIL_NETWORK;
                }
                
                // 实体长度未知时改用Content-Length头
                total = httpResponse.getEntity().getContentLength();
                // getContentLength returns -1 when the length is unknown; with no Content-Length
                // header either, the download is abandoned and the empty file just created is left
                // behind.
                if (total == -1) {
                    if(null == httpResponse.getFirstHeader("Content-Length")){
                        return DOWNLOAD_ERRORCODE_FAIL_NETWORK;
                    }
                    
                    total = Integer.valueOf(httpResponse.getFirstHeader("Content-Length").getValue());
                }
                
                // The progress step is 1% of the total, but at least UPDATE_PROGRESS_MIN_SIZE. For
                // 5,000,000 bytes a message follows every block of more than 50,000 bytes; for
                // 200,000 bytes the 2,000-byte step is raised to 10,240.
                long progressPercent = total / 100;
                
                if (progressPercent < UPDATE_PROGRESS_MIN_SIZE) {
                    progressPercent = UPDATE_PROGRESS_MIN_SIZE;
                }
                
                // cancelled is tested before each read, so a cancel stops after the current block
                // and leaves a partial file; the check after the finally block turns this into
                // DOWNLOAD_FILE_CANCEL.
                while ((!cancelled) &&
                        (len = inputStream.read(temp)) != -1) {
                    outputStream.write(temp, 0, len);
                    
                    progress += len;
                    if (progress - lastProgress > progressPercent) {
                        sendProgress(total, progress);
                        lastProgress = progress;
                    }
                }
                
                // 读到文件末尾时发送最终进度
                if (len == -1 && progress == total) {
                    // Sent only when the stream ended with exactly total bytes, so the handler
                    // sees 100% even if the last stretch was shorter than progressPercent.
                    sendProgress(total, progress);
                }
                
                inputStream.close();
                
                outputStream.flush();
                outputStream.close();
            } else {
                return DOWNLOAD_ERRORCODE_FAIL_NETWORK;
            }
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return DOWNLOAD_ERRORCODE_FAIL_NETWORK;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return DOWNLOAD_ERRORCODE_FAIL_NETWORK;
        } catch (IOException e) {
            e.printStackTrace();
            return DOWNLOAD_ERRORCODE_FAIL_NETWORK;
        } catch (Exception ex) {
            return DOWNLOAD_ERRORCODE_FAIL_NETWORK;
        } finally {
            if(inputStream != null) {
                try {
                  inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            if (outputStream != null) {
                try {
                  outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        // A cancel seen in the read loop arrives here after the streams are closed, and is cleared
        // so the task can be rerun.
        if(cancelled) {
            cancelled = false;
            return DOWNLOAD_FILE_CANCEL;
        }
        
        return DOWNLOAD_FILE_SUCCESS;
    }
    
    /**
     * For download type 1, the file is first renamed by dropping everything from the last ".tmp"
     * onward, so "x/a.dic.tmp" becomes "x/a.dic", and the catalog's save path is updated; a failed
     * rename fails analysis. For type 1 the path must contain ".tmp", otherwise substring(0, -1)
     * throws. Other types analyse the saved path as it is.
     */
    private int analyDictFile() {
        if (mDownItemInfo.mDownloadType == 1) {
            String dictPath = mDownItemInfo.mDictItem.mDictItem.mSaveFilePath;
            
            // 重新命名词库
            String newName = dictPath.substring(0, dictPath.lastIndexOf(".tmp"));
            File srcfile = new File(dictPath);
            File newfile = new File(newName);
            if (srcfile.renameTo(newfile)) {
                mDownItemInfo.mDictItem.mDictItem.mSaveFilePath = newName;
                // Clears the new-version flag once the fresh file has taken the final name.
                mDownItemInfo.mDictItem.mDictItem.mHasNewVersion = false;
            } else {
                return ANALY_DICT_FAIL;
            }
            
            if (analyDictFile(mDownItemInfo.mDictItem) == 1) { // 分析词库成功
                return ANALY_DICT_SUCCESS;
            } else {
                return ANALY_DICT_FAIL;
            }
        } else {
            if (analyDictFile(mDownItemInfo.mDictItem) == 1) {
                return ANALY_DICT_SUCCESS;
            } else {
                return ANALY_DICT_FAIL;
            }
        }
    }
    
    /**
     * Returns 1 on success and 2 on failure, following the callback's convention; an empty or
     * missing file, a destination outside the dictionary folder, or a null callback all give 2.
     */
    private int analyDictFile(DictCatalog dictCatalog) {
        int ret = 2;
        
        File file =  new File(dictCatalog.mDictItem.mSaveFilePath);
        if(0 == file.length()) { //0 == file.length()是分析词库失败的一个原因
            return 2; //analy fail
        }
        
        if (null != mDictAnalyCallback) {
            String srcPathName = dictCatalog.mDictItem.mSaveFilePath;            
            String dictFolder = context.getString(R.string.dict_folder);
            // The destination is dict_folder/<mDictName>.dic; a name such as "../x" would resolve
            // outside the folder, and the next check rejects that.
            String dstPathName = dictFolder + 
                                "/" + 
                                dictCatalog.mDictItem.mDictName + 
                                ".dic";
            if (!isInsideFolder(dictFolder, dstPathName)) {
                return 2; //analy fail
            }
         
            ret = mDictAnalyCallback.handleDictAnaly(dictCatalog, srcPathName, dstPathName);
            if (ret == 1) { // ret = 1 成功， ret = 2 失败
                // On success the source is deleted and the catalog points at the analysed .dic
                // file, so later readers see the new path.
                File fileSrcReaded = new File(srcPathName);
                fileSrcReaded.delete();
                
                dictCatalog.mDictItem.mSaveFilePath = dstPathName;
            }
        }
        
        return ret;
    }
    
    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * makes folder "/d/dict" reject "/d/dict2/a.dic" while accepting "/d/dict/a.dic". Any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Returns {host, port} from the telephony provider's preferred APN row. It returns null on
     * Wi-Fi, when the query gives no cursor or no row, when the proxy column is empty, or on any
     * exception.
     */
    public String[] getWapProxy(Context ctx) 
    { 
        String[] proxyHostAndPort  = new String[2]; 
        try { 
            ctx.getSystemService(Context.WIFI_SERVICE); 
            if(isWifi(ctx)) 
                return null; 
            Cursor c = ctx.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), 
                    null,null, null, null); 
            if (c == null) 
                return null; 
            if (c.moveToNext()) { 
                proxyHostAndPort[0] = c.getString( c.getColumnIndex("proxy") ); 
                if(proxyHostAndPort[0] != null && proxyHostAndPort[0].length() > 0){ 
                    int port = 0; 
                    try { 
                        // A missing, non-numeric or zero port falls back to 80.
                        port = Integer.parseInt( c.getString( c.getColumnIndex("port") ) ); 
                    } catch (Exception e) { 

                    } 
                    if(port == 0) 
                        port = 80; 
                    proxyHostAndPort[1] = "" + port; 
                }else { 
                    c.close(); 
                    return null; 
                } 
                c.close(); 
            }else { 
                c.close(); 
                return null; 
            } 
        } catch (Exception e) { 
            return null; 
        } 
        return proxyHostAndPort; 
    } 
    
    public boolean isWifi(Context ctx) 
    { 
        // True only when an active network exists and its type is Wi-Fi; having no active network
        // counts as not Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo info = cm.getActiveNetworkInfo(); 
        if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) 
            return true; 
        else 
            return false; 

    } 
}
