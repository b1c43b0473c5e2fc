/*
 * Single access point for locally stored expression packs: it fronts the ExpDbManager database,
 * checks the pack folders on storage and asks the server for pack details. The instance is built
 * on the first getInstance through the holder class and uses the application context throughout. A
 * pack counts as ready only with both a database record and files on disk, while requestDetail
 * goes through RequestManager and reports back via ExpCallback.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.http.AbstractResponseHandler;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExpRepository {

    /**
     * Database of pack records; every read and write in this class goes through it.
     */
    private ExpDbManager cache = null;
    private Context appContext = QQPYInputMethodApplication.getApplictionContext();
    private ExecutorService executor;
    
    private ExpRepository() {
        cache = new ExpDbManager(appContext, 3028);
        executor = Executors.newSingleThreadExecutor();
    }

    private static class SingletonHolder {
        private static final ExpRepository INSTANCE = new ExpRepository();
    }

    public static ExpRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Returns the single-thread executor, replacing it with a new one when it is null or has been
     * shut down.
     */
    public ExecutorService getExecutor(){
        if(executor ==null || executor.isShutdown()){
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
    
    
    /**
     * Deletes the subfolder of the pack save path whose name equals expPkgId. Returns true
     * whenever the save path is a directory, even when nothing matched or listFiles gave null, and
     * false when it is not a directory or an exception occurs.
     */
    public boolean deleteExpDir(String expPkgId){
        try {
            String path =StorageUtil.getStorageRoot() +
            appContext.getResources().getString(R.string.sdcard_exp_path)+"/";
            File file = new File(path);
            if(file.isDirectory()){
                File[] arrs = file.listFiles();
                if(arrs ==null){
                    return true;
                }
                for (int i = 0; i < arrs.length; i++) {
                    if(!arrs[i].isDirectory()){
                        continue;
                    }
                    // The folder name is the part after the last slash, e.g. .../exp/p1 yields p1.
                    int index = arrs[i].getAbsolutePath().lastIndexOf("/");
                    if( index == -1){
                        continue;
                    }
                    if(expPkgId.equals(arrs[i].getAbsolutePath().substring(index+1))){
                        FileUtils.deleteDirectoryWithRename(arrs[i].getAbsolutePath(), true);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
     }
    
    /**
     * 取出表情列表
     * @param sort
     * @return 
     */
    public List<ExpInfo> getExpList(boolean sort){
        // sort is passed straight to the database; getAllExpList makes the same call with sort
        // fixed to true.
        return cache.getAllExps(sort);
    }
    
    public int getExpCount() {
        return cache.getExpCount();
    }
    /**
     * 取出所有表情
     * @return 
     */
    public List<ExpInfo> getAllExpList(){
        return cache.getAllExps(true);
    }
    
    
    public boolean isDownloaded(ExpInfo info){
        if(info == null){
            return false;
        }
        return isExpReady(info.expPkgId);
    }
    
    /**
     * 检查表情是否下载完成
     * @param id
     * @return 
     */
    public boolean isExpReady(String id){
        // A pack counts as ready only with a database record, a pass from FileUtils.existsNonEmpty
        // on the record's iconUrl2, and a folder named after the pack id under the save path; if
        // any one is missing the result is false.
        if(TextUtils.isEmpty(id)){
            return false;
        }
            ExpInfo info = (ExpInfo) this.cache.getExpInfo(id);
            if(info != null){
            	String path =StorageUtil.getStorageRoot() +
            	 appContext.getResources().getString(R.string.sdcard_exp_path)+"/";
            	File file = new File(path+info.expPkgId);
	            return (FileUtils.existsNonEmpty(info.iconUrl2) && file.exists() ) ?true : false;
            }
            return false;
    }
    
    
    /**
     * 判断数据库是否为空
     * @return 
     */
    public boolean hasLocalExp(){
        return cache.hasValidExp();
    }
    
    /**
     * 插入数据
     * @param exp
     * @return 
     */
    public boolean insert(Object exp){
        return this.cache.insertOrUpdateExp(exp);
    }
    
    /**
     * 删除数据
     * @param id
     */
    public void removeExp(final String id){
        this.cache.deleteExpPackage(id);
    }
    
    /**
     * 修改缓存中已有的数据
     * @param exp
     * @return 
     */
    public boolean updateExp(Object exp){
        return this.cache.updateExp(exp);
    }
    
    /**
     * Returns the database record as is, or null when there is none.
     */
    public ExpInfo getExp(String id) {
        ExpInfo info = (ExpInfo) this.cache.getExpInfo(id);
        if (info == null) {
            return null;
        } else {
            return info;
        }
    }
    
    public List<ExpItem> getExpItems(String id) {
        return this.cache.getExpItems(id);
    }
    
    /**
     * Queues a detail request for the pack id unless RequestManager already holds one with the
     * same URL tag; an empty URL shows an error toast and sends nothing.
     */
    public void requestDetail(Context context, final String id,
            final ExpCallback handler){
        
        String url = new ExpUrlBuilder(appContext).getDetailUrl(id);
        if(TextUtils.isEmpty(url)){
            ToastUtil.makeText(appContext,R.string.exp_tips_error, Toast.LENGTH_SHORT).show();
            return;
        }
        
        Request<ExpInfo> req = new Request<ExpInfo>(context, url.toString());
        final String tag = url.toString();
        req.setTag(url.toString());
        req.setRetryEnabled(false);
        // Adapts the request callbacks to ExpCallback: parseString turns the body into an ExpInfo
        // with ExpUrlBuilder.parseExpDetail, parseResult passes it to the caller's parse hook, and
        // start, success and error are forwarded.
        AbstractResponseHandler<ExpInfo> expHandler = new AbstractResponseHandler<ExpInfo>() {
            @Override
            public void onStart() {
                super.onStart();
                handler.onStart();
            }

            @Override
            public void onResult(ExpInfo result) {
                onSuccess(result);
            }

            public void onSuccess(ExpInfo response) {
                handler.onSuccess(response);
            }

            @Override
            protected ExpInfo parseString(String result) throws AppException {
                return parseDetail(result);
            }

            protected ExpInfo parseDetail(String detail) throws AppException {
                return ExpUrlBuilder.parseExpDetail(detail);
            }

            @Override
            public ExpInfo parseResult(ExpInfo result) throws AppException {
                return parse(result);
            }

            @Override
            public void onError(AppException e) {
                handler.onError(e);
            }

            public ExpInfo parse(ExpInfo pkg) throws AppException {
                return handler.parse(pkg);
            }

        };
        req.setRetryEnabled(false);
        req.setCallback(expHandler);

        if (!RequestManager.getInstance().hasTag(tag)) {
            RequestManager.getInstance().addRequest(req);
        }
    }
    
    /**
     * Caller hooks for requestDetail; parse receives the parsed ExpInfo, and its return value is
     * what parseResult yields.
     */
    public interface ExpCallback {
        public void onStart();
        public void onSuccess(ExpInfo response);
        public void onError(AppException exception);
        public ExpInfo parse(ExpInfo pkg);
    }
}
