package com.tencent.qqpinyin.thirdparty;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.qqpinyin.expression.ExpressionManager;
import com.tencent.qqpinyin.thirdparty.aidl.ExpressionAidl;
import com.tencent.qqpinyin.thirdparty.aidl.ExpressionCallback;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionBean;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdTabBean;

import java.io.File;

public class ThirdExpressionService extends Service {

    private ExpressionBinder binder = new ExpressionBinder();

    private HandlerThread downloadThread;
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public IBinder onBind(Intent arg0) {
        downloadThread = new HandlerThread("download_thirdparty_express");
        downloadThread.start();
        binder.setWorkThread(downloadThread);
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        if(downloadThread != null){
            downloadThread.quit();
        }
        return super.onUnbind(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public ExpressionBinder getBinder() {
        return binder;
    }
    public void setBinder(ExpressionBinder binder) {
        this.binder = binder;
    }
    public class ExpressionBinder extends ExpressionAidl.Stub{

        private HandlerThread workThread;
        public HandlerThread getWorkThread() {
            return workThread;
        }
        public void setWorkThread(HandlerThread workThread) {
            this.workThread = workThread;;
        }
        @Override
        public void downloadExpression(ThirdExpressionBean expressionInfo, ExpressionCallback callback)
                 {
            // 99: invalid parameters
            if(expressionInfo == null){
                notifyError(callback,99);
                return;
            }
            String expPkgId = expressionInfo.getExpPkgId();
            String emojiInfoAddress = expressionInfo.getEmojiInfoAddress();
            String initZipFilePath = expressionInfo.getInitZipFilePath();
            if(TextUtils.isEmpty(expPkgId)||TextUtils.isEmpty(emojiInfoAddress)||TextUtils.isEmpty(initZipFilePath)){
                notifyError(callback,99);
            }else{
                ExpressionManager.getInstance().downloadExpression(getApplicationContext(), expressionInfo, callback);
            }
        }

        private void notifyError(ExpressionCallback callback,int errcode){
            try {
                callback.onError(errcode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadTab(ThirdTabBean tabBean, ExpressionCallback callback)
                throws RemoteException {
            if(tabBean == null || TextUtils.isEmpty(tabBean.getTabId()) || TextUtils.isEmpty(tabBean.getFilePath())){
                notifyError(callback,99);
                return;
            }
            File downloadFile = new File(tabBean.getFilePath());
            // 7: file not found
            if(downloadFile==null||!downloadFile.exists()){
                notifyError(callback,7);
                return;
            }
            ExpressionManager.getInstance().downloadTab(getApplicationContext(), tabBean, callback);
        }

        @Override
        public void downloadByPackage(String packageName,ExpressionCallback callback) throws RemoteException {
            Context context = getApplicationContext();
            ExpressionManager.getInstance().downloadByPackage(context,packageName,callback);
        }
    }

}
