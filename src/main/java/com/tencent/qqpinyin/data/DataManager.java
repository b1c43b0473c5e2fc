/*
 * Brings stored settings, dictionaries, skins and files in line with the installed app version at
 * startup, then makes sure storage folders and engine dictionaries exist. initializeCheck compares
 * the version code saved in ConfigSetting with the installed one. An upgrade runs a chain of
 * steps, each gated on the old code. A downgrade wipes settings, dictionaries and skins, and an
 * unchanged version skips both. Either changing branch ends by saving the new version code and
 * name and calling writeBack.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dict.CateDictManager;
import com.tencent.qqpinyin.dict.DictFileCleaner;
import com.tencent.qqpinyin.dict.DictManager;
import com.tencent.qqpinyin.keyeaster.KeyEasterManager;
import com.tencent.qqpinyin.plugin.contacts.ContactManager;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.thirdfont.FontImageLoader;
import com.tencent.qqpinyin.util.PlatformSpecClass;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.util.SkinUtil;

import java.io.File;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

public class DataManager{
    private DictManager mDictManager;
    private SkinManager mSkinManager;
    private SDCardManager mSDCardManager;
    private ConfigSetting mConfigSetting;

    private Context mContext;

    protected DataManager(Context context){
        mContext = context;
        mSDCardManager = new SDCardManager(mContext);
        mDictManager = DictManager.getInstance(mContext);
        mConfigSetting = ConfigSetting.getInstance(mContext);
        mSkinManager = SkinManager.getInstance(mContext);
    }

    //添加一些升级的代码
    private void checkConfig(){
    	
    	mConfigSetting.setLastUpdateTime(0);
    	
    }

    /**
     * Returns a new DataManager on every call, so each call also builds a new SDCardManager.
     */
    public static DataManager getInstance(Context context){
        return new DataManager(context);
    }
    
    public void deleteFile(String path){
    	File f = new File(path);
    	if(f.exists()){
    		f.delete();
    	}
    }
    
    /**
     * Returns true only if the SD card directories exist or were created and the engine
     * dictionaries were created; the migration steps do not affect the result.
     */
    public boolean initializeCheck(){
        
        int oldVersion = mConfigSetting.getSoftVersionNo();
        int nowVersion = AppVersionUtil.getVersionCode(mContext);
        
        // Sets the overwrite flag to 1 when neither a flag nor a stored version (0) exists, and to
        // 2 whenever the stored version differs from the installed one; otherwise it is left as
        // is.
        if (mConfigSetting.getOverwriteInstall()==0 && oldVersion == 0){
        	mConfigSetting.setOverwriteInstall(1);
        }else if (oldVersion != nowVersion){
        	mConfigSetting.setOverwriteInstall(2);
        }
        
        mConfigSetting.setNeedsReportSysInfo(true);
        
        // A stored version of 0 also counts as lower, so a first run enters here. Guards using <=
        // or < pass for 0, so those steps run on first runs too; only the steps checking
        // oldVersion != 0 skip them.
        if (nowVersion > oldVersion) {
            boolean reset = true;
            mConfigSetting.setNeedsShowFeature(true);

            // reset is true only for stored versions 1 to 623. For example, 600 wipes settings and
            // scel files, 700 runs checkConfig plus the dictionary and skin cleanup, and 0 does
            // neither.
            if ((oldVersion > 623) || (oldVersion == 0)) {
                reset = false;
            }

            if (reset) {
                mConfigSetting.clearDataSharePref();
                mConfigSetting.clearSetting();
                DictFileCleaner.getInstance(mContext).clearScelFiles();
            } else {
            	if (oldVersion != 0) {
            		checkConfig();
            		DictFileCleaner.getInstance(mContext).clearStaleDicts();
            		CateDictManager.getInstance(mContext).setDefDictList();
            		mSkinManager.clearSkinFolder();
            	}
            }

            if(oldVersion != 0){
            	if(oldVersion <= 703){
            		// Builds the V2 system dictionary from the common and sanjihua V1 paths given
            		// by resources, passing null as the third argument.
            		IMProxy.GetInstance().IMBuildV2DictFromV1Dict(mContext.getString(R.string.cn_dict_sys_path_common), mContext.getString(R.string.cn_dict_sys_path_sanjihua), null);
            		QFile.delete(mContext.getString(R.string.cn_dict_sys_path_sanjihua));
            	}
            }
            
            if(oldVersion <= 663){
            	mConfigSetting.clearSpecConfigSetting();
            }
            
            if(oldVersion <= 680){
            	mConfigSetting.removeSpecSetting();
            }
            if(oldVersion <= 680){
            	mSkinManager.initDefaultSkinSafe();
            }
            if(oldVersion <= 983){
            	mConfigSetting.setRecoRange(mConfigSetting.getRecoRange());
            }
            if(oldVersion <= 1229){
            	mConfigSetting.setOneHandX(Integer.MIN_VALUE);
            }

            // Runs for 680 and above, so 680 itself also passes the <= 680 steps. An exception
            // here is printed and swallowed so the remaining steps still run.
            if(oldVersion >= 680){
        		try{
        			mSkinManager.cleanupSkinDirs(); //更新皮肤的数据库
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        	}
            
            if(oldVersion <= 836){
            	mConfigSetting.setQQNo("");
            	mConfigSetting.setQQSign("");
            	mConfigSetting.resetFuncMenuSetting();
            	mConfigSetting.resetShuangPinSetting();
            }
            if(oldVersion <= 859){
            	mConfigSetting.setSkinSize(mContext.getResources().getInteger(R.integer.default_skin_size));
            }
            
            if(oldVersion <= 800){
            	DictFileCleaner.getInstance(mContext).renamePySpecDict();
            }
            if(oldVersion < 758){
            	mConfigSetting.changeUserSetting();
            }
            if(oldVersion <= 776){
            	mConfigSetting.resetPinyinMixInputSetting();
            }
            if(oldVersion <= 886){
                mConfigSetting.setSoftSwithKeyboardOpen(mContext.getResources().getInteger(R.integer.default_soft_switch_keyboard_open));
            }

            
            //删除1062版本前的词频文件
            if(nowVersion >= 1062){
            	// Checks nowVersion, not oldVersion, so this deletion runs on every upgrade once
            	// the installed code is 1062 or higher.
            	if(QFile.exists(mContext.getString(R.string.qq_input_user_lm))){
            		QFile.delete(mContext.getString(R.string.qq_input_user_lm));
            	}
            }
            
            
            //由原来的bin格式词库转化成当前版本的MYDICT变长的bin格式
            if (oldVersion < 882) {
            	// The old key file is renamed to the zp path, a fresh card_key is copied from raw
            	// resources to the key path, and the data is converted from zp into key. The zp
            	// copy is deleted whenever the rename succeeded, even if the raw copy failed and
            	// no conversion ran. Nothing happens if the key file is missing or the rename
            	// fails.
            	String keyPath = mContext.getString(R.string.qq_input_small_card_key_path);
            	String zpPath = mContext.getString(R.string.qq_input_small_card_zp_path);
            	if(QFile.exists(keyPath)) {
            		boolean bRename = QFile.renameTo(keyPath, zpPath);
            		if(bRename){
            			if(PlatformSpecClass.CopyRawFile(mContext, R.raw.card_key, keyPath))
            			{
                			IMProxy.GetInstance().IMSCDictUpgrade(zpPath,keyPath);
            			}
            			QFile.delete(zpPath);
            		}
            	}
            }

            
            if (oldVersion <= 907) {
            	//获取老版本用户词库文件
            	File dictFile = new File(mContext.getString(R.string.cn_dict_sys_category_tmp_path));
            	
            	// ContactManager is cleared and then saved to the origin phone-dict source path
            	// before the old category file is removed.
            	ContactManager.getInstance().clear();
            	ContactManager.getInstance().saveFile(mContext.getString(R.string.app_data_phone_dict_src_path_origin));
            	
            	//删除老版本用户词库
            	if(dictFile.exists()){
            		dictFile.delete();
            	}
            	
                mConfigSetting.setSoftSwithKeyboardOpen(mContext.getResources().getInteger(R.integer.default_soft_switch_keyboard_open));
            }
            if(nowVersion >= 1062){
            	// Shares its guard with the next block, so the font scale and skin size resets run
            	// together for stored versions below 1133.
            	if(oldVersion < 1133){
            		mConfigSetting.setCandidateFontScale(1.0F); //联想词和候选字大小使用默认值
            	}
            }
            
            
            if(nowVersion >= 1062){
            	if(oldVersion < 1133){
            		mConfigSetting.setSkinSize(mContext.getResources().getInteger(R.integer.default_skin_size)); //使用新的默认皮肤设置
            	}
            }
            
            if(oldVersion < 1171){
            	mConfigSetting.setDigitTagHint(mContext.getResources().getBoolean(R.bool.default_digit_tag_hint_open)); //默认打开九宫格数字提示
            }
            
            // The range is exclusive, so it covers stored versions 1063 to 1271. The current skin
            // is refreshed, then re-applied quietly only when the first skin id is a custom one.
            if(oldVersion > 1062 && oldVersion < 1272){
            	mSkinManager.refreshCurrentSkin();
            	//重新应用一遍当前的皮肤
				long skinId = mSkinManager.getFirstSkinId();
            	if (mSkinManager.isCustomSkinId(skinId)){
            		mSkinManager.switchSkinQuiet(skinId);
            	}
            }
            
            if(oldVersion < 1264){
            	// The id is read before removeLocalSkins, so its type reflects the skin in use
            	// beforehand.
            	long skinId = mSkinManager.getFirstSkinId();
            	mSkinManager.removeLocalSkins();
            	int type = SkinUtil.getSkinType(mContext, skinId);
            	if (type == 3) {//如果当前是在线皮肤，将当前皮肤设置为默认皮肤
            		mSkinManager.restoreDefaultSkin();
            	}
            }
            
            if(oldVersion < 1274){//删除词频信息文件
            	QFile.delete(mContext.getString(R.string.app_data_phone_dict_src_path_stat));
            }
            
            // Runs on every upgrade whatever the stored version: the font folder under the SD card
            // root is emptied and the font image cache is cleared.
            QFile.removeAllFilesFromFolder(QSDCard.getPath()+ mContext.getString(R.string.app_tencent_font), true); //删掉字体目录中的文件
            FontImageLoader.clearImageCache(); //清除字体缓存图片
            
            // Tip flags are cleared only when set: tip 5 for stored versions of 1204 and above,
            // tips 7 and 4 for 1400 and above.
            if(oldVersion >= 1204 && mConfigSetting.getIsTipsShowed(5)){//重置tips是否阅读的标记
            	mConfigSetting.setIsTipsShowed(5, false);
            }
            
            if(oldVersion >= 1400){
            	if(mConfigSetting.getIsTipsShowed(7)){//重置tips是否阅读标记
                	mConfigSetting.setIsTipsShowed(7, false);
                }
            	if(mConfigSetting.getIsTipsShowed(4)){//重置tips是否阅读标记
            		mConfigSetting.setIsTipsShowed(4, false);
            	}
            }
            
            // Only a toolbar value of 1 is replaced by the resource default; other values stay.
            if(oldVersion <= 1400 && mConfigSetting.getToolBarValue() == 1) {
            	mConfigSetting.setToolBarValue(mContext.getResources().getInteger(R.integer.default_soft_switch_exchange_open));
            }
            
            // For stored versions 1393 to 1502 inclusive with a non-empty sgid, the whole login
            // identity is dropped and the sync dictionary checksums are reset, much as
            // LoginExpirationHandler.handleLogoutData does.
            if (oldVersion >= 1393 && oldVersion <= 1502){// 跨版本置空sgid
            	if(!mConfigSetting.getSgid().equals("")){
            		mConfigSetting.setSgid("");
            		mConfigSetting.setUserName("");
            		mConfigSetting.setFaceImageUrl("");
            		mConfigSetting.setFaceFilePath("");
            		mConfigSetting.setIsChanged(true);
            		mConfigSetting.setUser(null);
            		SyncDictManager.getInstance(mContext).resetDictFileMd5();//重置同步词库的md5
            	}
            }
            
            if(oldVersion == 1497) {//删除1497版本的小组件文件
            	QFile.removeAllFilesFromFolderForHuawei(mContext.getString(R.string.app_data_phone_widget_festval), true);
            }
            
            if(oldVersion <= 1520) {//更新仍为旧默认值的符号列表
            	// The comparison is an exact string match, including spacing, so any list the user
            	// changed from the old default is left alone.
            	if(mConfigSetting.getChineseSymbols().equals("[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\"]")) {
            		mConfigSetting.setChineseSymbols("[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\",\"@\"]"); //默认中文符号后面添加@
            	}
            	
            	if(mConfigSetting.getEnglishSymbols().equals("[\",\", \".\", \"?\", \"!\", \"'\", \"~\", \"…\", \":\", \"@\", \"/\"]")) {
            		mConfigSetting.setEnglishSymbols("[\",\", \".\", \"?\", \"@\", \"'\", \"~\", \"!\", \"…\", \":\", \"/\"]"); //默认英文符号中@和!互换位置
            	}
            	
            	
            	if(mConfigSetting.getNumberSymbols().equals("[\"@\", \"/\", \"*\", \"+\", \":\", \"=\", \"_\", \"#\"]")) {
            		mConfigSetting.setNumberSymbols("[\"/\", \"*\", \"+\",\"-\",  \"%\", \":\", \"=\", \",\", \"_\", \"#\"]");//默认数字符号去掉@，加入-、%和小写逗号
            	}
            }
        	
            // Runs once, when the upgrade crosses 1549; stored versions of 1549 or later skip it.
            if (nowVersion >= 1549 && oldVersion < 1549) {
            	mSkinManager.reinstallQisSkins();
            }
            
            if (oldVersion <= 1519) {
                //清理旧的类别词库
                mConfigSetting.clearOldCateDictFiles();

                mConfigSetting.setIsChanged(true);
                mConfigSetting.setNeedRestart(true);
            }
            
            // Runs only when this upgrade crosses 1657. Cloud pinyin that is switched on without
            // wifi-only mode is moved to all-network mode; wifi-only users keep their setting.
            if(oldVersion <= 1657 && nowVersion > 1657){
            	QFile.removeAllFilesFromFolderForHuawei(KeyEasterManager.preKeyEasterFilePath, true);
            	mConfigSetting.setKeyEasterVersion(-1); //reset it to check a fresh version
            	
        		if (mConfigSetting.getUseCloudPinyin() && !mConfigSetting.getUseCloudPinyinInWifiMode()){
        			mConfigSetting.setUseCloudPinyinInAllNetworkMode(true);
        		}
            }
            
            // The new version code and name are saved only after every step above has run, and
            // writeBack persists the batch.
            mConfigSetting.setSoftVersionNo(nowVersion);
            mConfigSetting.setSoftVersionString(AppVersionUtil.getVersionName(mContext));
            
            mConfigSetting.writeBack();
        } else {
            // This is the downgrade case: settings, the dictionary folder and skins are wiped and
            // the default skin is reinstalled before the lower version is stored. Equal versions
            // fall through with no migration.
            if (nowVersion < oldVersion) {
            	//回退
            	
                mConfigSetting.clearDataSharePref();
                mConfigSetting.clearSetting();
                DictFileCleaner.getInstance(mContext).clearDictDir();
                mSkinManager.clearSkinFolder();
                mSkinManager.resetDatabase();
                mSkinManager.initDefaultSkinSafe();
                
                mConfigSetting.setSoftVersionNo(nowVersion);
                mConfigSetting.setSoftVersionString(AppVersionUtil.getVersionName(mContext));
                mConfigSetting.writeBack();
            }
        }
        
        boolean result = true;

        // Directories are created only when one is missing or there is no SD card; with no SD card
        // both calls return false, making result false. Engine dictionaries are created on every
        // call.
        if (!mSDCardManager.isAllDirectoryCreated()) {
            result &= mSDCardManager.createApplicationDirectory();
        }

        result &= mDictManager.createEngineNeedDict();
        
        
        return result; 
    }
}
