/*
 * Imports downloaded dictionary files through DictSettingManager and deletes category
 * dictionaries, saving ConfigSetting after each change. getInstance builds the single instance on
 * first use. Both public operations are synchronized on that instance, so they run one at a time
 * on it.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;

import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.dict.DictCatalog;
import com.tencent.qqpinyin.settings.DictSettingManager;

public class DictAnalyManager implements DictAnalyCallback{
	private DictSettingManager mDictSettingManager;
	
    /** 玩单例模式 **/  
	private static DictAnalyManager mInstance = null;
    protected DictAnalyManager(Context context){
    	mContext = context;
    	mDictSettingManager = new DictSettingManager(mContext);
    }  
  
    /**
     * Later calls with a non-null context replace the stored context, but mDictSettingManager
     * keeps the one from the first call.
     */
    public static DictAnalyManager getInstance(Context context){
        if (mInstance == null){  
            mInstance = new DictAnalyManager(context);  
        }  else {
        	if (context != null) {
        		mInstance.mContext = context;
        	}
        }
        return mInstance;  
    }
    
	/**
	 * This field is declared after the constructor, but its null initializer runs before the
	 * constructor body, so the context assigned there is kept.
	 */
	private Context mContext = null;

	/**
	 * 删除词库
	 */
	public synchronized void deleteCateDict(DictCatalog item){
		
		ConfigSetting iniSetting = ConfigSetting.getInstance(mContext);
		iniSetting.deleteCateLib(item.mDictItem.mDictName);
		iniSetting.setNeedRestart(true);
		iniSetting.setIsChanged(true);
		iniSetting.writeBack();
	}
	
    @Override
    public synchronized int handleDictAnaly(DictCatalog item,String dictFullFileName, String dictSrcName) {
        
    	// The import's result code goes back to the caller unchanged; only the value 1 causes the
    	// configuration to be written.
    	int errType = mDictSettingManager.importCateDictSync(dictFullFileName, dictSrcName, false,null,false,null);
        
        // 导入成功后保存配置
        if (errType == 1) {
            ConfigSetting iniSetting = ConfigSetting.getInstance(mContext);
    		iniSetting.writeBack();
        }
        
		return errType;
    }
}
