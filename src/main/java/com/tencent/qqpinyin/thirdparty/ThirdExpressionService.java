/*
 * A bound service that lets another app install expression packs through an AIDL binder. onBind
 * starts a HandlerThread and hands it to the binder; each of the three entry points checks its
 * input, reports 99 through the listener on bad input, and otherwise queues an ExpPackManager
 * install whose return code goes back through onResult. loadExpressionById first has
 * ExpPackManager download the pack's info, unpacks its zip in the process callback, then installs
 * in onLoaded. onUnbind quits the thread, after which installs run on the thread that makes the
 * call.
 */
package com.tencent.qqpinyin.thirdparty;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpPackManager;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionInterface;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionListener;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionBean;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdTabBean;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;

public class ThirdExpressionService extends Service {

    /**
     * One binder instance, returned from every onBind.
     */
    private ExpressionBinder binder = new ExpressionBinder();

    private HandlerThread downloadThread;
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public IBinder onBind(Intent arg0) {
        // A new thread on each bind; the binder keeps only the latest one.
        downloadThread = new HandlerThread("download_thirdparty_express");
        downloadThread.start();
        binder.setWorkThread(downloadThread);
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        if(downloadThread != null){
            // Looper.quit drops any install still queued.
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
    public class ExpressionBinder extends ThirdExpressionInterface.ThirdExpressionInterfaceStub{

        private HandlerThread workThread;
        public HandlerThread getWorkThread() {
            return workThread;
        }
        public void setWorkThread(HandlerThread workThread) {
            this.workThread = workThread;;
        }
        @Override
        public void loadExpression(final ThirdExpressionBean expressionInfo, final ThirdExpressionListener callback)
                 {
            // 99: invalid parameters
            if(expressionInfo == null){
                notifyError(callback,99);
                return;
            }
            String expPkgId = expressionInfo.getExpPkgId();
            String emojiInfoAddress = expressionInfo.getEmojiInfoAddress();
            String initZipFilePath = expressionInfo.getInitZipFilePath();
            // All three fields must be non-empty.
            if(TextUtils.isEmpty(expPkgId)||TextUtils.isEmpty(emojiInfoAddress)||TextUtils.isEmpty(initZipFilePath)){
                notifyError(callback,99);
            }else{
                runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        // The install's return code is forwarded as the result; note its argument
                        // order puts the zip path before the info address.
                        notifyError(callback, ExpPackManager.getInstance().installThirdExp(getApplicationContext(),
                                expressionInfo.getExpPkgId(), expressionInfo.getInitZipFilePath(),
                                expressionInfo.getEmojiInfoAddress()));
                    }
                });
            }
        }

        /** Reports a result code to the caller; 0 is success. */
        private void notifyError(ThirdExpressionListener callback,int errcode){
            // With no listener the result is dropped; a RemoteException is logged and swallowed,
            // so the install thread keeps running.
            if (callback == null) {
                return;
            }
            try {
                callback.onResult(errcode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadTab(final ThirdTabBean tabBean, final ThirdExpressionListener callback)
                throws RemoteException {
            // A tab needs both an id and a file path.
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
            runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    // Installs the tab's file with the tab id as the pack id and no info address.
                    notifyError(callback, ExpPackManager.getInstance().installThirdExp(getApplicationContext(),
                            tabBean.getTabId(), tabBean.getFilePath(), null));
                }
            });
        }

        @Override
        public void loadExpressionById(String packageName,final ThirdExpressionListener callback) throws RemoteException {
            // The application context is captured for the callbacks, which may run after this
            // method returns.
            final Context context = getApplicationContext();
            if (TextUtils.isEmpty(packageName)) {
                notifyError(callback, 99);
                return;
            }
            ExpPackManager.getInstance().downloadExp(packageName, new ExpPackManager.ExpCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                    notifyError(callback, 99);
                }

                @Override
                public ExpInfo process(ExpInfo expInfo) {
                    // The pack's pictures come in its zip, unpacked into the pack's folder, where
                    // the install reads them.
                    if (expInfo != null && !TextUtils.isEmpty(expInfo.zipUrl)) {
                        String dir = ExpPackManager.getExpDir(context, expInfo.expPkgId);
                        // Downloads to the pack folder's path plus ".zip"; an empty result skips
                        // the unzip.
                        String zip = HttpConnector.requestFile(context, expInfo.zipUrl, dir + ".zip");
                        if (!TextUtils.isEmpty(zip)) {
                            try {
                                ZipUtil.unzip(zip, dir);
                            } catch (Exception e) {
                                // Unzip failures are only logged; the zip is still deleted and the
                                // pack still returned, so the install goes ahead.
                                e.printStackTrace();
                            }
                            new File(zip).delete();
                        }
                    }
                    return expInfo;
                }

                @Override
                public void onLoaded(final ExpInfo expInfo) {
                    // onFailure and a null pack both report 99.
                    if (expInfo == null) {
                        notifyError(callback, 99);
                        return;
                    }
                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyError(callback, ExpPackManager.getInstance().installExp(context, expInfo, true, false));
                        }
                    });
                }
            });
        }

        /** Installs run on the download thread started in onBind, or here when there is none. */
        private void runOnWorkThread(Runnable task) {
            // Each call builds a new Handler on the thread's looper.
            if (workThread != null && workThread.isAlive()) {
                new Handler(workThread.getLooper()).post(task);
            } else {
                task.run();
            }
        }
    }

}
