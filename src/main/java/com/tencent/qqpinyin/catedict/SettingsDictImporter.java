/*
 * Imports a downloaded dictionary file through one shared DictSettingsManager and records
 * installed dictionary names with SettingsManager. One instance exists per process, built lazily
 * from the application context. Both public methods are synchronized on that instance, so imports
 * and name recordings run one at a time.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;

import com.tencent.qqpinyin.settings.DictSettingsManager;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.SettingsManager;

/**
 * 词库导入者
 *
 */
public class SettingsDictImporter implements DictImporter {
    
    private Context context = null;
    private DictSettingsManager settings;

    // 单例
    private volatile static SettingsDictImporter instance = null;
    private SettingsDictImporter(Context context){
        // Keeping the application context lets this process-wide singleton outlive any Activity
        // that passed it in.
        this.context = context.getApplicationContext();
        settings = new DictSettingsManager(this.context);
    }
    public static SettingsDictImporter getInstance(Context context){
         // Double-checked locking: the volatile field lets the unlocked first check see a fully
         // built instance, and the second check inside the lock stops two threads from both
         // constructing one.
         if(null == instance){
              synchronized(SettingsDictImporter.class){
                   if(null == instance){
                        instance = new SettingsDictImporter(context);
                   }
              }
         }
         return instance;
    }
    
    @Override
    public synchronized int importDict(LexiconNode dictInfo, String dictPath, String catalog) {
        // The keyboard state is reset only for a result of 1; any other code is just returned to
        // the caller.
        int result = settings.importDictSync(dictPath, catalog, false, null, false, null);
        if(result == 1) {
            // 词库解析正常
            SettingsManager.getInstance().resetKeyboardState();
        }

        return result;
    }
    
    /**
     * 记录词库安装的名字
     * @param dictInfo
     */
    public synchronized void recordDictName(LexiconNode dictInfo){
        String name = dictInfo.file.name;
        SettingsManager pinyinApp = SettingsManager.getInstance();
        pinyinApp.recordInstalledDictName(name);
    }
}
