/*
 * Keeps one process-wide instance over ExpDbManager, addressing exp rows by package id through
 * pkgIdOf. An existence check needs both a database row and a passing QFile.exists on that row's
 * iconUrl2. loadFontFromDB deletes every row that fails this check, so getExistData and the
 * no-argument isExist prune the table before they read it. removeExpFile deletes the package's
 * folder under the QSDCard image directory.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.File;
import java.util.List;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

public class ThirdExpManager {
    private static ThirdExpManager mInstance = null;
    private IQSParam mQSParam;
    /**
     * The application context is fetched once, when the singleton is created.
     */
    private Context mContext = QQPYInputMethodApplication.getApplictionContext();
    
    private ExpDbManager mDBHelper = null;
    /** 初始化 **/
    private boolean mInit = false;
    
    private ThirdExpManager(){
        // The database helper is created with the app's version code.
        mDBHelper = new ExpDbManager(mContext, AppVersionUtil.getVersionCode(mContext));
    }
    
    /**
     * Double-checked locking creates the instance on the first call, and later calls return the
     * same object.
     */
    public static ThirdExpManager getInstance(){
        if (mInstance == null){
            synchronized (ThirdExpManager.class) {
                if (mInstance == null){
                    mInstance = new ThirdExpManager();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * 初始化参数
     */
    public void init(IQSParam qsParam) {
        // Only the first call stores qsParam, and later calls are ignored even when they pass a
        // different value.
        if (!mInit){
            mQSParam = qsParam;
            mInit = true;
        }
    }
    
    /**
     * insert and update pass the object to ExpDbManager as it is, while query and delete pass only
     * its package id.
     */
    public boolean insert(Object obj){
        boolean ret = false;
        ret = mDBHelper.insertOrUpdateExp(obj);
        return ret;
    }
    
    public Object query(Object obj) {
        return mDBHelper.getExpInfo(pkgIdOf(obj));
    }
    
    /**
     * 删除
     * 
     * @param obj
     */
    public boolean delete(Object obj) {
        boolean ret = false;

        ret = mDBHelper.deleteExp(pkgIdOf(obj));
        return ret;
    }
    
    /**
     * 更新
     * @param obj
     * @return
     */
    public boolean update(Object obj){
        boolean ret = false;
        ret = mDBHelper.updateExp(obj);
        return ret;
    }

    public List getExistData(){
        loadFontFromDB();
        return getData();
    }
    
    /**
     * This reads the rows without pruning; getExistData returns the pruned view.
     */
    public List getData(){
        List list = mDBHelper.getAllExps(false);
        return list;
    }
    
    /**
     * 销毁
     */
    public void destroy() {
    }
    
    /**
     * 查询是否有数据且图标文件存在
     * @param obj
     * @return 是否存在
     */
    public boolean isExist(Object obj){
        ExpInfo result = (ExpInfo) mDBHelper.getExpInfo(pkgIdOf(obj));
       
        if (result == null){
            return false;
        }
        
        return QFile.exists(result.iconUrl2);
    }

    /**
     * 查询是否有数据
     * @return 是否存在
     */
    public boolean isExist(){
        // Rows whose icon is missing are pruned before the check, so calling this can delete rows.
        loadFontFromDB();
        List result = mDBHelper.getAllExps(false);
        if (result == null || result.size() == 0){
            return false;
        }
        return true;
    }
    
    /**
     * 查询是否有PkgId的
     * @return 是否存在
     */
    public boolean isExist(String pkgId){
        ExpInfo result = (ExpInfo) mDBHelper.getExpInfo(pkgId);
        if (result == null){
            return false;
        }        
        return QFile.exists(result.iconUrl2);
    }
    
    /**
     * 把图标文件不存在的记录从数据库移除
     */
    public void loadFontFromDB() {
        List list = getData();
        if(list == null || list.size() == 0){
            return;
        }
        
        ExpInfo info ;
        int size = list.size();
        // Each row that fails the icon check is deleted by its package id.
        for (int i = 0; i < size; i++ ){
            info = (ExpInfo)list.get(i);
            if (!isExist(info)){
                delete(info);
            }
        }
    }
    
    /**
     * 删除文件夹
     * @param info
     */
    public boolean removeExpFile(ExpInfo info) {
        boolean ret = false;
        
        String folderImgsResPath = QSDCard.getPath() + mContext.getResources().getString(R.string.qqpy_exp_img_dir) + "/";
        File file_res = new File(folderImgsResPath);
        
        // The method returns false when the image directory is missing or is not a directory, and
        // true otherwise, even when no folder matched.
        if (file_res.isDirectory()) {
            File[] filelist_res = file_res.listFiles();

            if (filelist_res == null) {
                ret = true;
            } else {
                for (int i = 0; i < filelist_res.length; i++) {
                    if (filelist_res[i].isDirectory()) {
                        int dirindex = filelist_res[i].getAbsolutePath().lastIndexOf("/");
                        // Only immediate subfolders whose name equals the package id are removed.
                        // Example: with subfolders p and q and package id p, only p is removed.
                        if (dirindex != -1 && info.expPkgId.equals(filelist_res[i].getAbsolutePath().substring(dirindex + 1))){
                            QFile.removeAllFilesFromFolderForHuawei(filelist_res[i].getAbsolutePath(), true);
                        }
                    }
                }   
                
                ret = true;
            }
        }
        return ret;
    }
    
    /** Rows are keyed by package id; an ExpInfo stands for its own. */
    private static String pkgIdOf(Object obj) {
        // Any other object goes through String.valueOf, so a String id passes unchanged and null
        // becomes the text null.
        return obj instanceof ExpInfo ? ((ExpInfo) obj).expPkgId : String.valueOf(obj);
    }

    public void clearTypeFaceMap(){
    }
}
