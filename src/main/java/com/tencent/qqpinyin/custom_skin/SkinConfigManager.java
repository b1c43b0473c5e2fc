/*
 * Loads skin-config.ini from the skin folder under the app data directory when constructed, and
 * answers queries by delegating to the parsed SkinConfig. Construction does all the file work: it
 * builds the path, throws FileNotFoundException if the file is missing, and otherwise parses it.
 * So a manager that exists always holds a config, and the getters simply pass values through.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SkinConfigManager{
	private SkinConfig skinConfig;
    private Context context;
    /**
     * The field is static, so each new manager overwrites the path that all instances see.
     */
    private static String configPath;
	public SkinConfigManager() throws IOException{
	    context = QQPYInputMethodApplication.getApplictionContext();
	    // The folder name comes from the skin_file_folder string resource, appended to the app
	    // data directory.
	    configPath = FileUtils.getAppDataDir(context)+context.getString(R.string.skin_file_folder)+"/skin-config.ini";
        File file = new File(configPath);
        if(!file.exists()){
            throw new FileNotFoundException("config file not found!!!!!!!!!");
        }
        skinConfig = SkinConfigParser.parse(file);
	}
	
	public int getVersion(){
	    return skinConfig.getVersion();
	}

    public SkinConfig getSkinConfig(){
        return skinConfig;
    }
    
    public int getNightKeyNormalColor() {
    	return skinConfig.getNightKeyNormalColor();
    }
    
    public int getUploadType() {
        return skinConfig.getUploadType();
    }
    
    public int getUploadColorBgType() {
        return skinConfig.getUploadColorBgType();
    }
    
    public int getUploadColorBtType() {
        return skinConfig.getUploadColorBtType();
    }
    
    public int getUploadShapeType() {
        return skinConfig.getUploadShapeType();
    }
    
    public int getUploadStyleType() {
        return skinConfig.getUploadStyleType();
    }
    
    public int getSkinType() {
        return skinConfig.getSkinType();
    }
    
    public int getNightComposeBgColor() {
    	return skinConfig.getNightComposeBgColor();
    }

    public int getKeyWidth() {
        return skinConfig.getKeyWidth();
    }

    public int getKeyMargin() {
        return skinConfig.getKeyMargin();
    }

    public int getKeySpace() {
        return skinConfig.getKeySpace();
    }

    public int getKeyArc() {
        return skinConfig.getKeyArc();
    }

    public int getCustomMode() {
        return skinConfig.getCustomMode();
    }
    
    public boolean isCustomSkinMode(){
        // Example: skin_mode "1" decodes to 1 and gives false, while "2" or unparsable text (-1)
        // gives true.
        if(skinConfig != null && skinConfig.getSkinMode()!=1){
            return true;
        }
        return false;
    }
}
