/*
 * Keeps per-app counters and first/last timestamps in a static map keyed by app name, and stores
 * them in one file on the device. init() reads that file, if it exists, through loadAppUserInfo(),
 * which consumes and deletes it. updateAppUserInfo() then changes the entry for whatever name
 * setmAppNameStr() last stored. judgeSaveAppUserInfo() writes the map back through
 * saveAppUserInfo() only after an FC update has raised isSaveAppInfo. Each entry is written as six
 * space-terminated tokens (name, FC, SC, PK_NUM, first time, last time), and the text passes
 * through DaBaiGouLogger both on writing and on reading.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import com.tencent.qqpinyin.util.QFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class AppUserInfoCollect {
    private static AppUserInfoCollect mInstance = null;
    
    /**
     * Static, so every instance shares it; it maps app names to UserInfoTimes values. HashMap
     * keeps no order, so records are saved in arbitrary order.
     */
    private static Map mAppUserInfoMap = new HashMap();
    private static final String APPUSERINFO_FILE_PATH = "/data/data/com.tencent.qqpinyin/fc.log";
    
    /**
     * Keys 1 to 5 double as token offsets within a saved record, with offset 0 holding the app
     * name, and KEY_USERINFO_TOTAL is the record width. Renumbering them changes the file layout.
     */
    public static final int KEY_USERINFO_FC = 1;
    public static final int KEY_USERINFO_SC = 2;
    public static final int KEY_USERINFO_PK_NUM = 3;
    public static final int KEY_USERINFO_FIRSTTIME = 4;
    public static final int KEY_USERINFO_LASTTIME = 5;
    public static final int KEY_USERINFO_TOTAL = 6;
    
    /**
     * Used both as the separator written after every token and as the pattern given to split()
     * when loading. A name that contains a space would shift every token after it.
     */
    private final String SpaceSplit = " ";
    
    private String mAppNameStr;
    
    /** 用来判断使用班翻次数和输入字数是否需要保存 */
    boolean isSaveAppInfo = false;
    
    public static AppUserInfoCollect getInstance() {
        if (mInstance == null) {
            mInstance = new AppUserInfoCollect();
        }
        
        return mInstance;
    }
    
    /** 将统计信息输出打印 */
    private String printAppUserInfo() {
        // Builds the same text that saveAppUserInfo() writes, but neither encodes nor stores it.
        // Returns an empty string when the map is empty.
        String printStr = "";
        if (mAppUserInfoMap != null && mAppUserInfoMap.size() > 0) {
            Iterator iter = mAppUserInfoMap.entrySet().iterator();
            StringBuilder printBuilder = new StringBuilder();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                UserInfoTimes userInfo = (UserInfoTimes)entry.getValue();
                printBuilder.append(((String)entry.getKey()) + SpaceSplit)
                            .append(userInfo.getUserInfoTimes(KEY_USERINFO_FC)
                                    + SpaceSplit)
                            .append(userInfo.getUserInfoTimes(KEY_USERINFO_SC)
                                    + SpaceSplit)
                            .append(userInfo.getUserInfoTimes(KEY_USERINFO_PK_NUM)
                                    + SpaceSplit)
                            .append(userInfo.getUserInfoFirstLastTimes(KEY_USERINFO_FIRSTTIME)
                                    + SpaceSplit)
                            .append(userInfo.getUserInfoFirstLastTimes(KEY_USERINFO_LASTTIME)
                                    + SpaceSplit);
            }
            
            printStr = printBuilder.toString();
        }
        return printStr;
    }

    public String getmAppNameStr() {
        return mAppNameStr;
    }
    
    /**
     * Loads only when the file exists; any exception that escapes the load empties the in-memory
     * map.
     */
    public void init() {
        if (QFile.exists(APPUSERINFO_FILE_PATH)) {
            try {
                loadAppUserInfo();
            } catch (Exception ex) {
                ex.printStackTrace();
                mAppUserInfoMap.clear();
            }
        }
    }
    
    /**
     * Only an FC update sets isSaveAppInfo, so SC, PK_NUM or time changes are written here only
     * when an FC update has also happened. The flag is cleared after each save.
     */
    public void judgeSaveAppUserInfo(){
        if (isSaveAppInfo) {
            saveAppUserInfo();
            isSaveAppInfo = false;
        }
    }
    
    /**
     * Reads the whole file, decodes it as UTF-8 and rebuilds one UserInfoTimes per six tokens.
     * Example: the text "app 3 1 2 1000 2000 " splits into six tokens, because split() drops the
     * trailing empty token. It yields "app" with FC 3, SC 1, PK_NUM 2, first 1000 and last 2000.
     */
    public void loadAppUserInfo() {
        byte[] fileData = QFile.getFileData(APPUSERINFO_FILE_PATH);

        if (fileData != null) {
            try {
                if (fileData.length > 0) {
                    byte[] decryptData = DaBaiGouLogger.getInstance().getDecrptData(fileData);
                    String srcFileContent = EncodingUtils.getString(decryptData,
                            "UTF-8");
                    String[] infoArray = srcFileContent.split(SpaceSplit);
                    
                    final int total = infoArray.length;
                    if (total > 0) {
                        // A token count that is not a multiple of six is ignored entirely, and the
                        // map is left as it was.
                        if (total % KEY_USERINFO_TOTAL == 0) {
                            for (int i = 0; i < total; i += KEY_USERINFO_TOTAL) {
                                UserInfoTimes userInfo = new UserInfoTimes(this);
                                userInfo.setFcTimes(Integer.valueOf(infoArray[i + KEY_USERINFO_FC]));
                                userInfo.setScTimes(Integer.valueOf(infoArray[i + KEY_USERINFO_SC]));
                                userInfo.setPk_numTimes(Integer.valueOf(infoArray[i + KEY_USERINFO_PK_NUM]));
                                userInfo.setFirstTimes(Long.valueOf(infoArray[i + KEY_USERINFO_FIRSTTIME]));
                                userInfo.setLastTimes(Long.valueOf(infoArray[i + KEY_USERINFO_LASTTIME]));
                                // A loaded name replaces any entry already in memory under the
                                // same name.
                                mAppUserInfoMap.put(infoArray[i], userInfo);
                            }
                        }
                    }
                }

            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                // Any parse or load failure discards the whole map, including entries added before
                // this load.
                mAppUserInfoMap.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
                mAppUserInfoMap.clear();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                mAppUserInfoMap.clear();
            }finally {
                // The file is deleted whether or not parsing succeeded, so its contents live only
                // in memory until the next save.
                QFile.delete(APPUSERINFO_FILE_PATH);
            }
        } else {
            QFile.delete(APPUSERINFO_FILE_PATH);
        }
    }
    
    public void saveAppUserInfo() {
        if (mAppUserInfoMap != null && mAppUserInfoMap.size() > 0) {
            Iterator iter = mAppUserInfoMap.entrySet().iterator();
            StringBuilder saveBuilder = new StringBuilder();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                UserInfoTimes userInfo = (UserInfoTimes)entry.getValue();
                saveBuilder.append(((String)entry.getKey()) + SpaceSplit)
                           .append(userInfo.getUserInfoTimes(KEY_USERINFO_FC)
                                   + SpaceSplit)
                           .append(userInfo.getUserInfoTimes(KEY_USERINFO_SC)
                                   + SpaceSplit)
                           .append(userInfo.getUserInfoTimes(KEY_USERINFO_PK_NUM)
                                   + SpaceSplit)
                           .append(userInfo.getUserInfoFirstLastTimes(KEY_USERINFO_FIRSTTIME)
                                   + SpaceSplit)
                           .append(userInfo.getUserInfoFirstLastTimes(KEY_USERINFO_LASTTIME)
                                   + SpaceSplit);
            }
            
            // The old file is removed before the new content is written.
            if (!TextUtils.isEmpty(saveBuilder.toString())) {
                //先删除之前的完事本文件
                if (QFile.exists(APPUSERINFO_FILE_PATH)) {
                    QFile.delete(APPUSERINFO_FILE_PATH);
                }
            }
                
            try {
                // On failure the file is deleted, so a later init() finds no file.
                QFile.saveFile(APPUSERINFO_FILE_PATH, DaBaiGouLogger.getInstance().getEncryptData(saveBuilder.toString()));
            }  catch (Exception ex) {
                ex.printStackTrace();
                QFile.delete(APPUSERINFO_FILE_PATH);
            }
        }
    }

    public void setmAppNameStr(String mAppNameStr) {
        this.mAppNameStr = mAppNameStr;
    }

    /**
     * Records one event for the app named by getmAppNameStr(); nothing happens while no name is
     * set. A new entry starts with first and last time both equal to timeMillis, while an existing
     * entry only moves its last time. Example: an FC event at 1000 for a new name gives
     * first=1000, last=1000 and FC=1, and marks the data for saving. isWork matters only for SC,
     * where true decrements.
     */
    public void updateAppUserInfo(int userInfoKey, long timeMillis, boolean isWork) {
        String appNameStr = getmAppNameStr();
        if (appNameStr != null && !TextUtils.isEmpty(appNameStr)) {
            UserInfoTimes userInfo = null;
            if (mAppUserInfoMap.get(appNameStr) == null) {
                userInfo = new UserInfoTimes(this);
                userInfo.updateUserInfoTimes(KEY_USERINFO_FIRSTTIME, timeMillis, false);
                userInfo.updateUserInfoTimes(KEY_USERINFO_LASTTIME, timeMillis, false);
            } else {
                userInfo = (UserInfoTimes) mAppUserInfoMap.get(appNameStr);
                userInfo.updateUserInfoTimes(KEY_USERINFO_LASTTIME, timeMillis, false);
            }
            userInfo.updateUserInfoTimes(userInfoKey, timeMillis, isWork);

            // The put is needed for new entries; for existing entries it stores the same object
            // again.
            mAppUserInfoMap.put(appNameStr, userInfo);
        }
    }
}
