/*
 * Runs one dictionary download as a Runnable and reports each stage to a Handler as a message
 * code. run first checks the cancel flag and sends DOWNLOAD_FILE_START. DownloadDict then saves
 * the package to mOutPutFilePathName through DictConfigClient and maps the result to success, fail
 * or cancel. On success, analyXml imports the file into DictUpdateData under a class-wide lock and
 * reports ANALY_XML_SUCC or ANALY_XML_FAIL. Every message carries the task id and dictionary id in
 * its Bundle, and the output file is deleted at the end whatever the outcome.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.DictUpdateData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SubCateDictLoadTask implements Runnable {
    // 下载词库文件成功
    public static final int DOWNLOAD_FILE_SUCCESS   = 0;
    // 开始下载词库文件的消息
    public static final int DOWNLOAD_FILE_START     = 1;
    // 下载词库文件进度的消息
    public static final int DOWNLOAD_FILE_PROGRESS  = 2;
    // 下载词库文件被取消
    public static final int DOWNLOAD_FILE_CANCEL    = 3;
    // 下载词库文件失败
    public static final int DOWNLOAD_FILE_FAIL      = 4;
    // 解析xml成功
    public static final int ANALY_XML_SUCC          = 5;
    // 解析xml失败
    public static final int ANALY_XML_FAIL          = 6;
    
    /**
     * Bundle keys for messages to the Handler; sendMessage fills only the task id and dictionary
     * id.
     */
    public static final String KEY_TASKID               = "taskid";
    public static final String KEY_DICTID               = "dictid";
    public static final String KEY_TOTALSIZE            = "totalsize";
    public static final String KEY_DOWNLOADSIZE         = "downloadsize";
    
    protected Context mContext;
    protected Handler mHandler;
    protected String mOutPutFilePathName = null;
    /**
     * Read only at the start of run and cleared there, so setCancel(true) has an effect only if it
     * is called before the task starts.
     */
    protected boolean mCancel;
    protected String mDictId = null;
    protected String mTaskId = null;
    
    /**
     * 词库信息加载任务
     * @param taskId 任务id
     * @param dictId 词库id
     * @param context 上下文
     * @param handler handler用来接收消息
     * @param outPutFilePathName 词库下载保存的文件路径
     */
    public SubCateDictLoadTask(String taskId, String dictId, Context context, Handler handler, 
            String outPutFilePathName){
        mTaskId = taskId;
        mDictId = dictId;
        mContext = context;
        mHandler = handler;
        mOutPutFilePathName = outPutFilePathName;
    }
    
    /**
     * Imports the downloaded file into the category found by mDictId, then deletes the file. The
     * lock on SubCateDictFragment.class makes this import wait for any other code holding the same
     * lock. The initial DOWNLOAD_FILE_FAIL is overwritten in both branches, so the method only
     * returns ANALY_XML_SUCC or ANALY_XML_FAIL.
     */
    private int analyXml(String filePath){
        synchronized (SubCateDictFragment.class) {
            int nRet = DOWNLOAD_FILE_FAIL;
            DictUpdateData dictUpdateData = DictUpdateData.getInstance();
            boolean result = dictUpdateData.updateData(filePath, dictUpdateData.findCategoryByNo(mDictId));
            if(result) {
                nRet = ANALY_XML_SUCC;
            } else {
                nRet = ANALY_XML_FAIL;
            }
            File file = new File(filePath);
            file.delete();
            return nRet;
        }
    }
    
    protected int DownloadDict(){
        // -1 means "no errno read". A null package, a JSONException or a missing errno all leave
        // it at -1, and that maps to DOWNLOAD_FILE_FAIL.
        int ret = -1;
        int nRet = DOWNLOAD_FILE_FAIL;
        DictConfigClient networkManager = DictConfigClient.getInstance(mContext.getApplicationContext());
        JSONObject packageInfo = networkManager.downloadDict(mDictId, 
                        -1, 
                        1,
                        mOutPutFilePathName, 
                        null, 
                        1.0, 
                        0.0);

        // The client's cancelled state is checked after the call returns and takes precedence over
        // any errno in the response.
        if (networkManager.isCancelled()) {
            nRet = DOWNLOAD_FILE_CANCEL;
        } else {
            try {
                if(packageInfo != null) {
                    String errorno = packageInfo.getString("errno");
                    if (errorno != null) {
                        ret = Integer.parseInt(errorno);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only an errno of "0" counts as success; for example "0" gives DOWNLOAD_FILE_SUCCESS
            // and "3" gives DOWNLOAD_FILE_FAIL.
            nRet  = ((0 == ret) ? DOWNLOAD_FILE_SUCCESS : DOWNLOAD_FILE_FAIL);
        }
        return nRet;
    }

    @Override
    public void run(){
        int state;
        if(mCancel){
            mCancel = false;
            sendMessage(DOWNLOAD_FILE_CANCEL);
            return;
        }
        // Order of messages: START, then the download result, then the parse result only when the
        // download succeeded. A full success sends 1, then 0, then 5.
        sendMessage(DOWNLOAD_FILE_START);
        state = DownloadDict();// 先下载词库
        sendMessage(state);
        if(state == DOWNLOAD_FILE_SUCCESS) {
            // 下载词库成功,就解析xml
            sendMessage(analyXml(mOutPutFilePathName));
        }
        // Deletes the output file on every path after the cancel check. After a successful parse,
        // analyXml has already deleted it.
        File file = new File(mOutPutFilePathName);
        file.delete();
    }

    /**
     * 发消息到handler
     * @param state 消息类型
     */
    protected void sendMessage(int state){
        // With no Handler, results are dropped silently. Each message gets a fresh Bundle so the
        // receiver can tell concurrent tasks apart by task id.
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = state;
            Bundle bundle = new Bundle();
            bundle.putString(KEY_TASKID, mTaskId);
            bundle.putString(KEY_DICTID, mDictId);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }



    public void setCancel(boolean cancel){
        mCancel = cancel;
    }

}
