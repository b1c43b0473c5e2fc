/*
 * Tracks the app's four data directories on external storage, built once from the storage root
 * plus path resources, and checks or creates them. Both isAllDirectoryCreated and
 * createApplicationDirectory return false whenever QSDCard.exist() is false.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.File;

public class SDCardManager {
    private String[] mDataDirectory;

    private Context mContext;

    public SDCardManager(Context context){
        mContext = context;
        String path = QSDCard.getPath();
        mDataDirectory = new String[]{
        		path + mContext.getResources().getString(R.string.app_user_path),
        		path + mContext.getResources().getString(R.string.app_theme_path),
        		path + mContext.getResources().getString(R.string.user_plugin_emotion_path),
        		path + mContext.getResources().getString(R.string.app_data_path),
        };
    }

    public boolean isAllDirectoryCreated() {
        boolean bIsCreated = false;

        if (QSDCard.exist()) {
        	//检查目录是否存在
        	bIsCreated = true;
            for (int i = 0; i < mDataDirectory.length; i++) {
                File dir = new File(mDataDirectory[i]);
                if (!dir.exists()) {
                	bIsCreated =false;
                    break;
                }
            }
        }
        return bIsCreated;
    }
    
    public boolean createApplicationDirectory()
    {
    	boolean bResult = false;
    	if(QSDCard.exist()){
    		//检查目录是否存在
        	bResult = true;
            for (int i = 0; i < mDataDirectory.length; i++) {
                File dir = new File(mDataDirectory[i]);
                //如果不存在，则创建子目录
                if (!dir.exists()) {
                	// Creates the parent through QSDCard.mkdir, then the directory itself, and
                	// counts success only if the result is a directory. For example,
                	// "/root/app/user" makes "/root/app" and then "user". Directories that already
                	// exist leave the result unchanged. One failure makes the whole result false,
                	// while the loop still tries the rest.
                	bResult &= QSDCard.mkdir(mDataDirectory[i].substring(0,mDataDirectory[i].lastIndexOf("/")))?
                			dir.mkdir() && dir.isDirectory()
                    : false;
                }
            }
    	}
    	return bResult;
    }
}
