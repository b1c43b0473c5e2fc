/*
 * Coordinates the soft keyboard's input subsystem. init creates the components, registers each on
 * one shared QSParam, and parses skin.dat in a fixed order: header, pools, keyboards, custom data,
 * then assembly controls. It then computes the static scale factors and starts dictionary loading
 * on a worker thread, whose results a Handler passes to the engine. Editor, configuration and
 * setting changes become message-handler codes that carry a method id and a keyboard type, with
 * orientation in the high bits (0x10000 portrait, 0x20000 landscape). init must run before the
 * other methods, because until then most fields are null; terminate releases the components and
 * nulls them.
 */
package com.tencent.qqpinyin.skin.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.accessibility.AccessibilityProviderManager;
import com.tencent.qqpinyin.client.AdjustKvManager;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.client.ViewManager;
import com.tencent.qqpinyin.client.balloon.BalloonHint;
import com.tencent.qqpinyin.client.balloon.BalloonHintManager;
import com.tencent.qqpinyin.client.balloon.KSBalloonHint;
import com.tencent.qqpinyin.compose.QSComposeMgr;
import com.tencent.qqpinyin.data.DataManager;
import com.tencent.qqpinyin.dict.CateDictManager;
import com.tencent.qqpinyin.data.UserDict;
import com.tencent.qqpinyin.dict.DictManager;
import com.tencent.qqpinyin.dict.UserDictDeleteLogManager;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.event.EventManager;
import com.tencent.qqpinyin.expression.ExpressionManager;
import com.tencent.qqpinyin.keyeaster.KeyEasterManager;
import com.tencent.qqpinyin.msghandler.QSEventParam;
import com.tencent.qqpinyin.msghandler.QSKeyConverter;
import com.tencent.qqpinyin.msghandler.QSLayoutMgr;
import com.tencent.qqpinyin.msghandler.QSLongPressMgr;
import com.tencent.qqpinyin.msghandler.QSMsgHandler;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.notify.NotifyManager;
import com.tencent.qqpinyin.plugin.contacts.ContactManager;
import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.DictSettingManager;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SoftMethodData;
import com.tencent.qqpinyin.skin.assemblyctrl.QSAssemblyCtrlMgr;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.common.QSCustomDataMgr;
import com.tencent.qqpinyin.skin.common.QSPoolMgr;
import com.tencent.qqpinyin.skin.common.QSSetting;
import com.tencent.qqpinyin.skin.common.QSSkinHeadInfo;
import com.tencent.qqpinyin.skin.engine.QSEngineMgr;
import com.tencent.qqpinyin.skin.engine.QSSymbolEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSCompose;
import com.tencent.qqpinyin.skin.interfaces.IQSCompose.IQSComposeObserver;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSLongPressMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSWindow;
import com.tencent.qqpinyin.skin.keyboard.QSKeyboard;
import com.tencent.qqpinyin.skin.keyboard.QSKeyboardMgr;
import com.tencent.qqpinyin.skin.keyboard.QSMouseManager;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.transform.AbnormityManager;
import com.tencent.qqpinyin.skin.transform.CustomSkinTransfer;
import com.tencent.qqpinyin.skin.transform.SkinTransferFactory;
import com.tencent.qqpinyin.skinmanager.QSColorize;
import com.tencent.qqpinyin.skinmanager.QSSkinManager;
import com.tencent.qqpinyin.task.CheckUpdateTask;
import com.tencent.qqpinyin.task.UsefulExpressionTask;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.tips.TipsManager;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.Base64;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.TSTCheckZipSignByPassBug;
import com.tencent.qqpinyin.util.ToastManager;
import com.tencent.qqpinyin.voice.VoiceDownloadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the compose observer once postInitCompose registers it with the active compose; the only
 * callback, onComposeSizeChanged, does nothing.
 */
public class QSInputMgr implements IQSComposeObserver {
    public static final String TAG = "QSInputMgr";

    /**
     * Inclusive window-id bands tested by onDraw. For example, an id of 0x180 falls in the
     * keyboard band 0x100–0x200, and 0x350 falls in the candidate band 0x300–0x400.
     */
    public static final int QSWINDOW_ID_INVLID = 0;
    public static final int QSWINDOW_ID_KEYBOARD_FIRST = 0x100;
    public static final int QSWINDOW_ID_KEYBOARD_LAST = 0x200;
    public static final int QSWINDOW_ID_CAND_FIRST = 0x300;
    public static final int QSWINDOW_ID_CAND_LAST = 0x400;
    public static final int QSWINDOW_ID_COMPOSE_FIRST = 0x500;
    public static final int QSWINDOW_ID_COMPOSE_LAST = 0x600;

    /**
     * Broadcast action strings. DeLayInit subscribes only to the config-change and
     * user-dict-change actions, plus a separate setting action string.
     */
    public static final String ACTION_INTENT_CATE_DICT_HAVE_UPDATE = "com.tencent.qqpinyin.cate_dict_have_update";
    public static final String ACTION_INTENT_CONFIG_CHANGE = "com.tencent.qqpinyin.config_change";
    public static final String ACTION_INTENT_SKIN_CHANGE = "com.tencent.qqpinyin.skin_change";
    public static final String ACTION_INTENT_USERDICT_CHANGE = "com.tencent.qqpinyin.userdict_change";
    /**
     * Extra keys: ConfigChangeReceiver reads NEED_RESTART_KEY and BACKGROUND_CHANGED as booleans
     * that default to false.
     */
    public static final String BACKGROUND_CHANGED = "backgroundChanged";
    public static final String BROADCAST_PID = "broadcastPid";
    public static final String NEED_RESTART_KEY = "needRestart";
    public static final String SKIN_NEED_TRANSPARENT = "skinNeedTransparent";
    /**
     * Change types read by UserDictChangeReceiver. onUserDictChange saves on 1, clears on 2 and
     * ignores any other value, including the default 0.
     */
    public static final int USER_DICT_CHANGETYPE_CLEAR = 2;
    public static final String USER_DICT_CHANGETYPE_KEY = "userDictChangeType";
    public static final int USER_DICT_CHANGETYPE_SAVE = 1;

    QQPYInputMethodService m_pService;

	/**
	 * Set by loadSkinData to the directory holding skin.dat, with a trailing separator, each time
	 * skin data is read.
	 */
	public static String skinPath = "";

    /**
     * Static scale factors shared across the process. Both resize methods overwrite them from the
     * skin header's reference dimensions, so any reader sees the values of the most recent resize.
     */
    public static float mAbsFactorX = 1.0f;
    public static float mAbsFactorY = 1.0f;
    public static float mAbsXFactor = 1.0f;
    public static float mAbsYFactor = 1.0f;
    public static float mPortHeightFactor = 1.0f;
    public static float mLandHeightFactor = 1.0f;
    /**
     * Stand heights are target keyboard-plus-candidate heights in pixels: init first sets them
     * from the skin header, then caclDefaultHeight replaces them from the screen size. The skin
     * heights keep the header values.
     */
    public static float mPortKeyboardStandHeight = 0.0f;
    public static float mLandKeyboardStandHeight = 0.0f;
    public static float mPortKeyboardSkinHeight = 0.0f;
    public static float mLandKeyboardSkinHeight = 0.0f;
    public static float mStandHeight = 1280.0f;
    public static float mStandWidth = 720.0f;
    public static float mFULLHWHScale = 2.40625f;
 
    /**
     * Filled first by loadFromSkinData. Its m_dataHead widths and heights are the denominators of
     * every scale factor, so resize must not run before a skin load succeeds.
     */
    private QSSkinHeadInfo m_pSkinHeader;
    private QSKeyConverter m_pKeyConverter;

    private QSMouseManager m_pMouseManager;
    private QSCustomMsgHandler m_pCustomMsgHandler;
    private QSCustomDataMgr m_pCustomDataMgr;

    private SoundManager m_pSoundManager;
    private BalloonHintManager m_pBalloonHintManager;
    private KSBalloonHint m_pKSBalloonHint;

    private IQSEngine m_pEngine;
    private QSEngineMgr m_pEngineMgr;
    private QSSymbolEngine m_pSymbolEngine;
    
    private QSSetting m_pSetting;
    private QSCallback m_pCallback;
    private QSPlatform m_pPlatform;

    QSMsgHandler m_pMsgHandler;

    private QSParam m_pQSParam;
    private QSPoolMgr m_pPoolMgr;

    private QSAssemblyCtrlMgr m_pAssemblyCtrlMgr;
    private QSComposeMgr m_pComposeMgr;
    private QSKeyboardMgr m_pKeyboardMgr;
    private QSLayoutMgr m_pLayoutMgr;

    private List m_pCandMapInfoList;
    private FloatRect m_KeyboardRect;
    
    private ViewManager m_pViewManager;
    private QSColorize m_pColorize;
    private QSSkinManager m_pSkinManager;

    private IQSLongPressMgr m_LongPressMgr;

    /**
     * Only snapshots the current orientation and hard-keyboard state and fetches the
     * configuration, dictionary and data singletons; every other component is built in init.
     */
    public QSInputMgr(QQPYInputMethodService service) {
        m_pService = service;
        mConfiguration = new Configuration();
        mConfiguration.orientation = m_pService.getResources().getConfiguration().orientation;
        mConfiguration.hardKeyboardHidden = m_pService.getResources().getConfiguration().hardKeyboardHidden;
        mConfigSetting = ConfigSetting.getInstance(m_pService);
        mIsIMActive = false;
        mSkinData = 0;
        mSkinSize = 0;
        mDictManager = DictManager.getInstance(m_pService);
        mDataManager = DataManager.getInstance(m_pService);
    }

    /**
     * Builds and wires every component, loads the skin and dictionaries, and returns false only if
     * the engine manager constructor throws or the null check below fails. On a false return,
     * later fields stay null.
     */
    public boolean init(QSLayoutMgr pLayoutMgr) {
        
        // A failed data check is only printed; init goes on with whatever data files already
        // exist.
        try {
            mDataManager.initializeCheck();

        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean bResult = true;
        m_pQSParam = new QSParam();
        int nResult = 0;
        
        // The tips and toast singletons are handed the parameter object while it is still empty;
        // the setters below fill that same object.
        TipsManager.getInstance(m_pQSParam);
        ToastManager.getInstance(m_pQSParam);
        
        m_pPoolMgr = new QSPoolMgr();
        // 先初始化PoolMgr
        m_pPoolMgr.init(m_pQSParam, m_pService);
        
        m_pKeyConverter = new QSKeyConverter(m_pQSParam);
        
        m_pColorize = new QSColorize();

        m_pSetting = new QSSetting();
        m_pMouseManager = new QSMouseManager();
        m_pCustomMsgHandler = new QSCustomMsgHandler();
        
        m_pCustomDataMgr = new QSCustomDataMgr(m_pQSParam);


        m_pCustomDataMgr.init();
        m_pSoundManager = SoundManager.getInstance(m_pService);
        m_pBalloonHintManager = new BalloonHintManager();
        m_pKSBalloonHint = new KSBalloonHint();
        m_pBalloonHintManager.setOnBalloonHintDismissListener(new BalloonHintListener());

        m_pMsgHandler = new QSMsgHandler();
        // The back-reference is set before QSEngineMgr is built, because the engine manager
        // receives this handler in its constructor.
        m_pMsgHandler.m_pInputMgr = this;
        // 初始化引擎
        try {
            // Any exception from engine construction aborts init with false. Nothing after this
            // point is created, so callers must not use the other methods.
            m_pEngineMgr = new QSEngineMgr(m_pMsgHandler,m_pService);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        m_pSymbolEngine = new QSSymbolEngine(m_pQSParam);
        m_pSymbolEngine.initialize();
        mContext = new IMContext();
        m_pViewManager = new ViewManager();

        mCloudCandMgr = new CloudCandManager();

        m_pCallback = new QSCallback();
        m_pPlatform = new QSPlatform(m_pService);

        // Each collaborator is published on QSParam here. Components built afterwards (long-press,
        // assembly, compose and keyboard managers) take m_pQSParam and read their peers from it,
        // so these setters must run first.
        m_pQSParam.setPoolMgr(m_pPoolMgr);
        m_pQSParam.setContext(m_pService);
        m_pQSParam.setNotify(m_pMsgHandler);
        m_pQSParam.setKeyConverter(m_pKeyConverter);
        m_pQSParam.setMouseManager(m_pMouseManager);
        m_pQSParam.setColorize(m_pColorize);
        m_pQSParam.setPlatform(m_pPlatform);
        m_pQSParam.setSetting(m_pSetting);
        m_pQSParam.setEngineMgr(m_pEngineMgr);
        m_pQSParam.setCallBack(m_pCallback);
        m_pQSParam.setLayoutMgr(pLayoutMgr);
        m_pQSParam.setSkinManager(m_pSkinManager);
        m_pQSParam.setSymbolEngine(m_pSymbolEngine);
        m_pQSParam.setSkinManager(m_pSkinManager);
        m_pQSParam.setSViewManager(m_pViewManager);
        m_pQSParam.setBalloonHintManager(m_pBalloonHintManager);
        m_pQSParam.setKSBalloonHint(m_pKSBalloonHint);
        m_pQSParam.setCustomDataMgr(m_pCustomDataMgr);
        QSCanvas qscanvas = new QSCanvas();
        m_pQSParam.setSoundManager(m_pSoundManager);

        m_pQSParam.setCanvas(qscanvas);
        m_pQSParam.setCloudCandMgr(mCloudCandMgr);

        m_LongPressMgr = new QSLongPressMgr(m_pQSParam);
        m_pQSParam.setLongPressMgr(m_LongPressMgr);

        m_pKeyboardMgr = new QSKeyboardMgr();

        m_pSkinHeader = new QSSkinHeadInfo();
        m_pAssemblyCtrlMgr = new QSAssemblyCtrlMgr(m_pQSParam);
        m_pAssemblyCtrlMgr.init();// 添加候选栏

        m_pComposeMgr = new QSComposeMgr(m_pQSParam);

        m_pQSParam.setKeyboardMgr(m_pKeyboardMgr);
        m_pQSParam.setAssemblyCtrlMgr(m_pAssemblyCtrlMgr);
        m_pQSParam.setComposeMgr(m_pComposeMgr);

        // A false return here happens before any skin, view or dictionary work, leaving the
        // keyboard without layout data.
        if (m_pQSParam == null || m_pKeyboardMgr == null 
                || m_pColorize == null || m_pMouseManager == null
                || m_pSetting == null || m_pCallback == null 
                || m_pMsgHandler == null || m_pEngineMgr == null 
                || m_pPlatform == null || m_pCustomMsgHandler == null 
                || m_pPoolMgr == null)
        {
            bResult = false;
            return bResult;
        }
        
        m_pSkinManager = new QSSkinManager(m_pQSParam);
        m_pKeyboardMgr.init(m_pQSParam); 
        
        mAbnormityManager = new AbnormityManager(m_pService, m_pQSParam);
        m_pQSParam.setAbnormityManager(mAbnormityManager);
        
        // If parsing the active skin throws, the default skin is restored and loaded once more. A
        // second exception is not caught and leaves init.
        try{
        	loadFromSkinData();
        }catch(Exception e){
        	// 皮肤刷新失败，直接使用默认皮肤
        	SkinManager.getInstance(m_pService).restoreDefaultSkin();
        	loadFromSkinData();
        }

        m_pComposeMgr.init();

        m_pBalloonHintManager.init(m_pQSParam,m_pService);
        m_pKSBalloonHint.init(m_pService,m_pQSParam);

        // The accessibility provider is created only on API level 14 and above, and is shared with
        // the device-info reporter.
        if(Build.VERSION.SDK_INT >= 14) {
        	mAccessibilityProviderManager = new AccessibilityProviderManager(m_pQSParam);
            mAccessibilityProviderManager.init(m_pService);
            m_pQSParam.setAccessibilityProviderManager(mAccessibilityProviderManager);
            DeviceInfoReporter.getInstance(m_pService).setAccessibilityProviderManager(mAccessibilityProviderManager);
        }
        
        m_pViewManager.setParams(m_pQSParam);
        m_pViewManager.initViews(m_pService);
        m_pCustomMsgHandler.init(this, m_pQSParam, pLayoutMgr);
        mOneHandManager = new OneHandManager(m_pQSParam, this);
        m_pQSParam.setOneHandManager(mOneHandManager);
       
        
        mAdjustKvManager = new AdjustKvManager(m_pQSParam, this);
        m_pQSParam.setAdjustKvManager(mAdjustKvManager);
        mExpressionManager = new ExpressionManager(m_pQSParam);
        m_pQSParam.setExpressionManager(mExpressionManager);
        
        SoftMethodData softMethodData = SoftMethodData.getData(mConfigSetting);
        // The handler starts with the saved method id and a keyboard type whose high bits carry
        // the current orientation. A failed start shows the warning toast, but init still
        // continues.
        if (!m_pMsgHandler.init(m_pQSParam, m_pCustomMsgHandler, mContext, softMethodData.getMethodId(), softMethodData.getMethodType() | m_pPlatform.getScreenOrientation())){
            toastWarning();
        }
        
        // Both stand and skin heights start as candidate plus keyboard height from the header. For
        // example, 80 + 320 gives 400; caclDefaultHeight then replaces only the stand heights.
        mPortKeyboardSkinHeight = mPortKeyboardStandHeight = m_pSkinHeader.m_dataHead.nPSCandidateHeight + m_pSkinHeader.m_dataHead.nPSKeyboardHeight;
        mLandKeyboardSkinHeight = mLandKeyboardStandHeight = m_pSkinHeader.m_dataHead.nLSCandidateHeight + m_pSkinHeader.m_dataHead.nLSKeyboardHeight;
        // Must come before resize, because resize divides the truncated stand height by the skin's
        // reference height.
        caclDefaultHeight();
        resize();
        // 刷新toolboard
        ToolboardConst.refrush();

        // Caches the current style and size so that the updateSetting call below rebuilds the skin
        // only when the background-picture flag is set.
        mSkinData =  mConfigSetting.getSkinStyle();
        mSkinSize =  mConfigSetting.getSkinSize();
        setSkinTransparent();
        updateSetting(mConfigSetting.getIsChangeSkinBgPic(), false);
        
        loadDict();
        
        FontManager.getInstance().loadFonts(m_pQSParam);
        EasterManager.getInstance().init(m_pQSParam);
        KeyEasterManager.getInstance().init(m_pQSParam);
        
        // nResult gets bit 0 when TSTCheckZipSignByPassBug.check() returns false, and that bit
        // triggers the warning toast.
        nResult = (!TSTCheckZipSignByPassBug.check()) ? 0x1 : 0x0;
        if((nResult & 0x1) != 0x0)
        {
            toastWarning();    
        }        

        // Receiver registration runs on its own thread, so a broadcast sent right after init may
        // arrive before the receivers exist.
        new Thread(new DeLayInit()).start();
        if(OneHandManager.getIsOpen()){
        	mOneHandManager.init();
        }
        return bResult;
    }

    /**
     * Posts to the main looper so that it can be called from any thread; Toast must be shown from
     * a looper thread.
     */
    public void toastWarning() {
        Handler handler_toast = new Handler(Looper.getMainLooper());
        handler_toast.post(new ToastWarningTask());
    }
    
    /**
     * Shows a long toast (duration 1) whose text is decoded from a fixed Base64 string at display
     * time.
     */
    class ToastWarningTask implements Runnable{
    	
        public void run() {
            Toast
            .makeText(
                    m_pService, 
                    Base64.decodeString("IFFR6L6T5YWl5rOV6KKr5oG25oSP56+h5pS5LCDor7fkuIvovb3lrpjmlrnniYjmnKwg"),
                    1).show();
        }
    }

    public boolean initPhoneScreen() {
        return true;
    }
    
    /**
     * Runs the three pre-init hooks in order; each hook returns true, so this always returns true.
     */
    public boolean preInitSkinData() {
        preInitKeyBoard();
        preInitCandidate();
        preInitCompose();
        return true;

    }
    
    public boolean preInitKeyBoard(){
        return true;
    }

    public boolean preInitCandidate(){
        return true;        
    }

    public boolean preInitCompose(){
        return true;        
    }

    /**
     * Recomputes the keyboard rect from the client rect's bottom edge. With y 100.5 and height
     * 200, pt.y is (int)300.5 = 300, so y becomes 100 and x is truncated to an int. The layout
     * manager's rect object is stored directly, not a copy.
     */
    public boolean postInitKeyBoard(){
        // 以客户区底部为基准重新计算键盘区域
        FloatRect rect = m_KeyboardRect;
        QSPoint pt = new QSPoint();
        FloatRect frameRect = m_pLayoutMgr.getClientRect();

        pt.x = (int) frameRect.x;            
        pt.y = (int) (frameRect.y + frameRect.height);

        frameRect.x = pt.x;
        frameRect.y = pt.y - frameRect.height;
        m_KeyboardRect = frameRect;
        return true;
    }

    
    public boolean postInitCandidate(){
        return true;        
    }
    
    /**
     * Initializes the active compose and registers this object as its observer; the compose
     * manager must already have an active compose.
     */
    public boolean postInitCompose(){
        m_pComposeMgr.getActiveCompose().init(m_pQSParam, null);
        m_pComposeMgr.getActiveCompose().setObserver(this);
        return true;        

    }

    // 从skin.dat加载皮肤数据
    public boolean loadFromSkinData() {

        // Returns false, with no component touched, when skin.dat is missing, unreadable or empty.
        byte[] pSkinData = loadSkinData();
        boolean flag = false;
        
        if(pSkinData != null && pSkinData.length != 0) {
            int nSize = pSkinData.length;
            // Turns off preload mode on the keyboard and assembly managers before the full skin
            // parse.
            m_pKeyboardMgr.setPreload(false);
            m_pAssemblyCtrlMgr.setPreload(false);
            
            // The static flags on SkinManager record whether the active skin has store type 4 and
            // whether its skin type is 5 or 6. updateSetting later reads the store-type flag when
            // deciding whether to open the abnormity window.
            IMSkin activeSkin = SkinManager.getInstance(m_pService).getActivatedSkin();
            if (activeSkin != null && activeSkin.mStoreType == 4) {
                SkinManager.isSogouSkin = true;
            } else {
            	SkinManager.isSogouSkin = false;
            }
            
            if (activeSkin != null && (activeSkin.mSkinType == 6 || activeSkin.mSkinType == 5)) {
                SkinManager.isCustomSkin = true;
            } else {
                SkinManager.isCustomSkin = false;
            }
            
            if (activeSkin != null) {
                mAbnormityManager.reset(activeSkin);
            }

            // Each loader gets the bytes still unread and the offset where they start, and returns
            // how many it consumed. For example, with 10000 bytes and a 64-byte header, the pool
            // loader reads 9936 bytes from offset 64. The final assembly read is not added, since
            // nothing follows it.
            int nRet = m_pSkinHeader.loadFromBuf(pSkinData, nSize, 0);
            nRet += m_pPoolMgr.loadFromBuf(pSkinData, nSize - nRet, nRet);
            nRet += m_pKeyboardMgr.loadFromBuf(pSkinData, nSize - nRet, nRet);
            nRet += m_pCustomDataMgr.loadFromBuf(pSkinData, nSize - nRet, nRet);
            m_pAssemblyCtrlMgr.loadFromBuf(pSkinData, nSize - nRet, nRet);
            
            // 字体美化
            if (activeSkin != null && activeSkin.mStoreType == 4){
                // For store type 4, the parsed style map is rewritten in place by the transfer the
                // factory picks for this parameter object.
                Map m = m_pPoolMgr.m_pStylePool.getStyleMap();
                SkinTransferFactory.getTransfer(m_pQSParam).transfer(m);
            }
            if (activeSkin != null && (activeSkin.mSkinType == 5 || activeSkin.mSkinType == 6)) {
                Map m = m_pPoolMgr.m_pStylePool.getStyleMap();
                String fileurl = m_pService.getString(R.string.BaseDirectory) + "/skin-config.ini";
                
                File configFile = new File(fileurl);
                CustomSkinTransfer st = null;
                // Custom skins (types 5 and 6) take their colors from
                // BaseDirectory/skin-config.ini when that file exists. Otherwise the colors derive
                // from the skin's single text color.
                if (!configFile.exists()) {
                    //兼容之前本地皮肤管理中没有皮肤配置文件的皮肤，依据其统一前景色生成自定义皮肤颜色
                    st = new CustomSkinTransfer(activeSkin.mSkinTextColor, m_pQSParam);
                } else {
                    st = new CustomSkinTransfer(configFile, m_pQSParam);
                }
                st.transfer(m);
            }
            // Rebuilds the toolbar and scroll view so they pick up the new styles; 1048576 is
            // passed unchanged to resetScrollView.
            if (m_pViewManager != null) {				
            	m_pViewManager.resetToolbar();
            	m_pViewManager.resetScrollView(1048576);
            }
            flag = true;
        }
        return flag;   
    }

    @Override public void onComposeSizeChanged(IQSCompose compose, FloatRect rect) 
    {

        return;
    }

    /**
     * Checks the id bands, but every branch, including ids outside all bands, returns true.
     */
    public boolean onDraw(IQSWindow win, FloatRect rect) 
    {
        int winId = win.getWindowId();
        if((winId >= QSWINDOW_ID_KEYBOARD_FIRST) && (winId <= QSWINDOW_ID_KEYBOARD_LAST))
        {
            return true;        
        }
        else if((winId >= QSWINDOW_ID_CAND_FIRST) && (winId <= QSWINDOW_ID_CAND_LAST))
        {
            return true;        
        }
        else if((winId >= QSWINDOW_ID_COMPOSE_FIRST) && (winId <= QSWINDOW_ID_COMPOSE_LAST))
        {
            return true;        
        }
        
        return true;
    }

    /**
     * Builds a platform Point from the QSPoint, then returns false so the event is never consumed
     * here.
     */
    public boolean onMouseDown(IQSWindow win, QSPoint pt) 
    {
        Point mousePt = new Point(pt.x, pt.y);
        return false;
    }

    public boolean onMouseMove(IQSWindow win, QSPoint pt) 
    {

        return false;
    }

    public boolean onMouseUp(IQSWindow win, QSPoint pt) 
    {

        return false;
    }

    /**
     * Returns false while the input method is inactive. Otherwise it wraps the key id and event in
     * a QSEventParam and sends message 1015; a nonzero reply marks the key as consumed.
     */
    public boolean onKeyDown(int nKeyBoardId, KeyEvent event) 
    {
        boolean bRet = false;
        if (!mIsIMActive) {
            return bRet;
        }
        
        QSEventParam wParam = new QSEventParam();
        wParam.nKey = nKeyBoardId;
        wParam.wParam = event;
        
       if(m_pMsgHandler.msgProc(1015, wParam, true) != 0) {
            bRet =true;
       }
       return bRet;
    }

    /**
     * Always returns false, whether active or not; key-up events are never consumed here.
     */
    public boolean onKeyUp(int nKeyId, KeyEvent event) 
    {
        if (!mIsIMActive) {
            return false;
        }
        return false;

    }

    /**
     * Each time the window shows, the update check runs, but checkUpdate itself limits the actual
     * work to once per configured interval.
     */
    public void onWindowShow() 
    {
        checkUpdate();
    }

    public boolean setActiveInputMethod(int nMethodId, int directLinkMethod) 
    {

        return false;
    }
    
    /**
     * Public resize to explicit pixel dimensions. Portrait uses X = width / nWidth and Y = height
     * / (candidate + keyboard height); for example, 1080 / 720 gives 1.5. Landscape divides height
     * by the landscape heights and width by nHeight, then swaps them for the keyboard. Unlike the
     * private resize, this one also clears cached candidate layouts and sends message 6004.
     */
    public void resize(float fWidthFactor, float fHeightFactor)
    {
        IQSKeyboard pKeyboard = m_pKeyboardMgr.getCurrentKeyboard();
        if(null != pKeyboard)
        {
            resizeCand(pKeyboard);
            // Method ids 27 and 1002 on the current keyboard are rewritten to 14 before factors
            // are applied.
            if(pKeyboard.getMethodId() == 27||pKeyboard.getMethodId() == 1002)
            {
                pKeyboard.setMethodId(14);
            }            
        }
        
        int nStyle = 0;
        
        int nWidth = m_pPlatform.getScreenWidth();
        int nHeight = m_pPlatform.getScreenHeight();
        
        float absKeyboardXFactor = 1.0f; // 缩放因子
        float absKeyboardYFactor = 1.0f; // 缩放因子
        
        // If the orientation is neither portrait nor landscape, both keyboard factors stay 1.0
        // with nStyle 0, while the static factors keep their previous values.
        if(m_pService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	mAbsFactorX = (float) fWidthFactor / m_pSkinHeader.m_dataHead.nWidth;
        	mAbsFactorY = (float) fHeightFactor / (m_pSkinHeader.m_dataHead.nPSCandidateHeight + m_pSkinHeader.m_dataHead.nPSKeyboardHeight);
        	absKeyboardXFactor = mAbsFactorX;
        	absKeyboardYFactor = mAbsFactorY;
            nStyle = 0x10000;
        } else if(m_pService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	mAbsFactorX = (float) fHeightFactor / (m_pSkinHeader.m_dataHead.nLSCandidateHeight + m_pSkinHeader.m_dataHead.nLSKeyboardHeight);
        	mAbsFactorY = (float) fWidthFactor / m_pSkinHeader.m_dataHead.nHeight;
            absKeyboardXFactor = mAbsFactorY;
            absKeyboardYFactor = mAbsFactorX;
            nStyle = 0x20000;
        }
        
        // The font pool gets the real screen height before the real screen width, the reverse of
        // the usual width-then-height order.
        m_pPoolMgr.getFontPool().resize(absKeyboardXFactor,absKeyboardYFactor, m_pPlatform.getRealScreenHeight(), m_pPlatform.getRealScreenWidth());
        m_pAssemblyCtrlMgr.resize(nStyle, absKeyboardXFactor, absKeyboardYFactor);
        m_pKeyboardMgr.resize(nStyle,  absKeyboardXFactor, absKeyboardYFactor);
        m_pBalloonHintManager.resize(absKeyboardXFactor, absKeyboardYFactor);
        mCloudCandMgr.setScreenScale(absKeyboardXFactor, absKeyboardYFactor);
        if(m_pKSBalloonHint!=null)
        {
            m_pKSBalloonHint.resize(absKeyboardXFactor, absKeyboardYFactor);
        }

        m_pPoolMgr.getRenderPool().resize(absKeyboardXFactor, absKeyboardYFactor);
        m_pPoolMgr.getShadowPool().resize(absKeyboardXFactor, absKeyboardYFactor);
        m_pComposeMgr.resize(absKeyboardXFactor, absKeyboardYFactor);
        m_pMsgHandler.msgProc(6004, null, null);
    }

    /**
     * Takes the lower half of the client rect. A rect at y 0 with height 800 becomes y 400 and
     * height 400. keyboardPosition is the same object, so zeroing x and y also moves
     * m_KeyboardRect to the origin.
     */
    public boolean createSampleData()
    {
        m_KeyboardRect = m_pLayoutMgr.getClientRect();
        m_KeyboardRect.y += m_KeyboardRect.height/2;
        m_KeyboardRect.height = m_KeyboardRect.height/2;
        
        FloatRect keyboardPosition = m_KeyboardRect; 
        keyboardPosition.y = 0;
        keyboardPosition.x = 0;
        
        m_pKeyboardMgr.createSampleKeyboard(keyboardPosition);
        return true;
    }
    


    /**
     * Does nothing if any argument or manager is null. Otherwise it clears cached keyboards 1000,
     * 1001 and the current method id, then candidate layouts for methods 30 and 34 (argument 16)
     * and methods 2 and 14 (arguments 1 and 2).
     */
    public void resizeCand(IQSKeyboard keyboard)
    {
        if (keyboard == null || m_pKeyboardMgr == null || m_pAssemblyCtrlMgr == null) {
            return;
        }
        m_pKeyboardMgr.clearKeyboard(1000);
        m_pKeyboardMgr.clearKeyboard(1001);
        m_pKeyboardMgr.clearKeyboard(keyboard.getMethodId());
        
        assemblyClearCand(30, 16);
        assemblyClearCand(34, 16);
        
        assemblyClearCand(2, 1);
        assemblyClearCand(14, 1);
        
        assemblyClearCand(2, 2);
        assemblyClearCand(14, 2);
        return;
    }

    /**
     * Closes every floating window this class knows about. It then sends message 5032 with false
     * and leaves digit mode, so the next editor switch starts from the normal keyboard.
     */
    public void hidePop(){
        if(m_pViewManager.isFullHWWinShow()){
        	m_pViewManager.hideFullHWWin();
        }
		 if(mOneHandManager != null){
			 OneHandManager.hideWindow();
			 OneHandManager.hideSlideWin();
			 OneHandManager.hideAlphaWin();
		 }
		 if(mAbnormityManager != null){
			 mAbnormityManager.hideWin();
		 }
		 AdjustKvManager.hideWindow();
		 TipsManager.getInstance(m_pQSParam).hidePopup();
		 if(m_pMsgHandler != null) {
			m_pMsgHandler.msgProc(5032, false, null);
			m_pMsgHandler.setDigitMethod(false);
		 }
    }

    /**
     * Clears candidate slots 4, 5, 0 and 1 for one method under both orientation bits. An
     * orientation argument of 16 yields 0x10010 and then 0x20010.
     */
    private void assemblyClearCand(int inputMethod,int orientation)
    {
        m_pAssemblyCtrlMgr.clearCand(inputMethod, 4, orientation | 0x10000);
        m_pAssemblyCtrlMgr.clearCand(inputMethod, 5, orientation | 0x10000);
        
        m_pAssemblyCtrlMgr.clearCand(inputMethod, 0, orientation | 0x10000);
        m_pAssemblyCtrlMgr.clearCand(inputMethod, 1, orientation | 0x10000);
        
        m_pAssemblyCtrlMgr.clearCand(inputMethod, 4, orientation | 0x20000);
        m_pAssemblyCtrlMgr.clearCand(inputMethod, 5, orientation | 0x20000);
        
        m_pAssemblyCtrlMgr.clearCand(inputMethod, 0, orientation | 0x20000);
        m_pAssemblyCtrlMgr.clearCand(inputMethod, 1, orientation | 0x20000);

    }

    /**
     * The handler's and mouse manager's state is cleared together; a NullPointerException from
     * either is printed and ignored.
     */
    public void clear() {
        try {
            if (null != m_pMsgHandler) {
                m_pMsgHandler.clear();
                m_pMouseManager.clear();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls terminate on components that have one, then nulls the fields. After this, init must
     * run again before any other method is used.
     */
    public void terminate() {
        if (null != m_pKeyboardMgr) {
            m_pKeyboardMgr.terminate();
            m_pKeyboardMgr = null;
        }
        if (null != m_pKeyConverter) {
            m_pKeyConverter.terminate();
            m_pKeyConverter = null;
        }
        if (null != m_pColorize) {
            m_pColorize = null;
        }
        if (null != m_pMouseManager) {
            m_pMouseManager.terminate();
            m_pMouseManager = null;
        }
        if (null != m_pSetting) {
            m_pSetting = null;
        }
        if (null != m_pSymbolEngine) {
            m_pSymbolEngine = null;
        }
        if (null != m_pCallback) {
            m_pCallback = null;
        }
        if (null != m_pEngineMgr) {
            m_pEngineMgr= null;
        }
        
        if (null != m_pEngine) {
            m_pEngine.terminate();
            m_pEngine = null;
        }
        
        if (null != m_pSymbolEngine) {
            m_pSymbolEngine.terminate();
            m_pSymbolEngine = null;
        }
        
        if (null != m_pMsgHandler) {
            m_pMsgHandler = null;
        }
        if (null != m_pPlatform) {
            m_pPlatform = null;
        }
        if (m_pAssemblyCtrlMgr != null) {
            m_pAssemblyCtrlMgr.terminate();
            m_pAssemblyCtrlMgr = null;
        }
        if (null != m_pComposeMgr) {
            m_pComposeMgr.terminate();
            m_pComposeMgr = null;
        }
        
        if (null != m_pCustomMsgHandler) {
            m_pCustomMsgHandler = null;
        }
        
        if (m_pCandMapInfoList != null ){
            m_pCandMapInfoList.clear();
            m_pCandMapInfoList = null;
        }
        
        if (m_pSkinManager != null ){
            m_pSkinManager = null;
        }
        if (m_pCustomDataMgr != null) {
            m_pCustomDataMgr.terminate();
            m_pCustomDataMgr = null;
        }
        if (m_pPoolMgr != null) {
            m_pPoolMgr.terminate();
            m_pCustomDataMgr = null;
        }
        
        if(mExpressionManager != null){
        	mExpressionManager.terminate();
        	mExpressionManager = null;
        }
        
        // Font caches are cleared and the font manager released, so loadFonts must be called again
        // by the next init.
        if (FontManager.getInstance() != null) {
        	FontManager.getInstance().clearCache();
        }
        
        EasterManager.getInstance().clearCache();
        KeyEasterManager.getInstance().terminate();
        
        FontManager.getInstance().release();
        
        VoiceDownloadManager.getInstance(m_pService, m_pQSParam).terminate();
        
        if (null != m_pQSParam) {
            m_pQSParam = null;
        }
        
        if(mAccessibilityProviderManager != null) {
        	mAccessibilityProviderManager.destroy();
        	mAccessibilityProviderManager = null;
        }

        ToolboardManager.clearBoardCache();

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example if terminate runs before the DeLayInit thread has registered it.
        // Such exceptions are swallowed here.
        try {
            m_pService.unregisterReceiver(mConfigChangeReceiver);
            m_pService.unregisterReceiver(mUserDictChangeReceiver);
            m_pService.unregisterReceiver(mSettingActionReceiver);
        } catch (Exception e) {
        }
    }

    public IMContext getContext() {
        return mContext;
    }
    
    public void setResponseInput(boolean b) {
        if (m_pMsgHandler != null) {
            m_pMsgHandler.setResponseInput(b);
        }
    }

    public void onInputCursorMove(int cursorPos) {
        if (m_pMsgHandler != null) {
            m_pMsgHandler.onCursorMove(cursorPos);
        }
    }
    
    /**
     * Prefers the keyboard view and falls back to the candidate view. A view qualifies only if its
     * window token exists and its binder is alive; otherwise null is returned and callers skip the
     * download UI.
     */
    public View getparentView(){
    	View parentView = m_pQSParam.getViewManager().getKeyboardView();
    	if(parentView != null ){
    		IBinder ib= parentView.getWindowToken();
    		if(ib!=null && ib.isBinderAlive()){
    			return parentView;
    		}
    	}
    	
    	parentView = m_pQSParam.getViewManager().getCandidateView();
    	if(parentView != null){
    		IBinder ib= parentView.getWindowToken();
    		if(ib!=null && ib.isBinderAlive()){
    			return parentView;
    		}		
    	}
    	return null;
    }
    
    public ViewManager getViewManager(){
    	return m_pViewManager;
    }
    
    /**
     * This flag gates onKeyDown and onKeyUp; while it is false, both return false at once.
     */
    public void setIMACtive(boolean isIMActive){
    	this.mIsIMActive = isIMActive;
    }
    
    public boolean isIMActive(){
    	return this.mIsIMActive;
    }

	public IQSParam getParam() {
		return m_pQSParam;
	}
	
	/**
	 * True only for the duration of the restart inside onConfigChange, so components can tell a
	 * restart apart from a normal reload.
	 */
	public boolean isRestartEngine() {
	    return m_isRestartEngine;
	}
	
    /**
     * Reloads the stored configuration first. If a restart is needed, the IME window is hidden and
     * the engine restarted with the flag raised. updateSetting then runs with the background flag
     * as the forced-rebuild input.
     */
    public void onConfigChange(boolean isNeedRestart, boolean isBgChanaged) {
        mConfigSetting.configReload();
        
        if (isNeedRestart) {
            m_isRestartEngine = true;
            
            m_pPlatform.hideImeWindow();
            restartEngine();
            m_isRestartEngine = false;
        }
        updateSetting(isBgChanaged, true);
    }
    
    /**
     * The receiver instance that downloads category or new-word dictionaries; it unregisters
     * itself on its first broadcast.
     */
    private final BroadcastReceiver receiver = new DictDownloadReceiver();
    
    /**
     * 下载更新的细胞词库或新词词库
     */
    class DictDownloadReceiver extends BroadcastReceiver {
        /**
         * Cancels notification 2 and clears handler state, then unregisters itself so it fires at
         * most once. mUpdateDict decides between downloading the update category dictionary and
         * the new-word dictionary. Either download is skipped when no live view can anchor its UI.
         */
        public void onReceive(Context context, Intent intent) {
            NotifyManager.cancelNotification(m_pService, 2);
            m_pMsgHandler.clear();
            m_pService.unregisterReceiver(this);
            DictSettingManager dm = new DictSettingManager(m_pService);      
            if (mUpdateDict) {
                // IMGetDictInfo fills this IMDict from the update dictionary file, supplying the
                // guid and version passed to the download.
                IMDict imDict = new IMDict("", true, true, 3);
                IMProxy.GetInstance().IMGetDictInfo(CateDictManager.getInstance(m_pService).getUpdateDictPath(), imDict);
                View view = getparentView();
                if (view != null) {
                    dm.downloadUpdateCateDict(imDict.guid, String.valueOf(imDict.version), view, mContext);
                }
            } else {
                
                View view = getparentView();
                if (view != null) {
                    dm.downLoadCateDict(mNewWordUrl, m_pService.getString(R.string.U_path) + "/new_word.qpyd",m_pService.getString(R.string.new_word), view, true, mContext);
                }
            }
        }
    }

    /**
     * Read by DictDownloadReceiver to choose the update-dictionary download or the new-word
     * download from mNewWordUrl.
     */
    boolean mUpdateDict;
    String mNewWordUrl;

    /**
     * Runs only when the configured frequency in days is positive and the network is available.
     * With a frequency of 3, the check needs more than 259,200,000 ms since the last run. The
     * timestamp is committed before the tasks start, so a failed check waits for the next
     * interval. Errors from the secondary checks are swallowed.
     */
    private void checkUpdate() {
        long freq = ConfigSetting.getInstance(m_pService).getUpdateFrequence();
        if (freq > 0 && DictConfigClient.isNetworkAvailable(m_pService)){
            long currTime = System.currentTimeMillis();
            long lastTime = ConfigSetting.getInstance(m_pService).getLastUpdateTime();
            if(currTime - lastTime > freq*24*3600*1000){
                ConfigSetting.getInstance().setLastUpdateTime(currTime);
                ConfigSetting.getInstance().commit(16);

                Handler mUpdateCheckHandler = new UpdateCheckHandler();
                new Thread(new CheckUpdateTask(m_pService, mUpdateCheckHandler,CheckUpdateTask.AUTO_CHECK)).start();
                try{
                	checkPhraseRecommend();
                	checkExpNew();
                	EasterManager.getInstance().scheduleRefresh();
                	KeyEasterManager.getInstance().checkNew();
                	EventManager.getInstance().checkNew();
                }catch(Exception e){
                }
            }
        }
        
    }
    
    /**
     * Saves expression data at most once per 24 hours (86,400,000 ms, which fits in an int),
     * stamping the time before saving.
     */
    public void checkSave(){
    	long now = System.currentTimeMillis();
    	// 每 24 小时保存一次
    	if(now - ConfigSetting.getInstance().getWindowHideLastUpdateTime() > 24*3600*1000 ){
    		ConfigSetting.getInstance().setWindowHideLastUpdateTime(now);
    		ConfigSetting.getInstance().commit(16);
    		saveExpRecentAndRecommandData();
    	}
    }
    
    /**
     * Does nothing if the expression manager was never created or has been terminated.
     */
    private void checkExpNew(){
        if(mExpressionManager != null){
        	mExpressionManager.checkNew();
        	mExpressionManager.getExpRecommandData();
        }
    }

    /**
     * The worker thread runs the Runnable returned by requestRecommendSync. Its result comes back
     * to RecommendHandler, which needs mRecTask to create the flag file.
     */
    private void checkPhraseRecommend(){
        Handler h = new RecommendHandler();
        mRecTask = new UsefulExpressionTask(m_pService,h);
        Thread t = new Thread(mRecTask.requestRecommendSync());
        t.start();
    }
    
    UsefulExpressionTask mRecTask = null;
    
    /**
     * Reacts only to what 0 whose bundle option is 111. A showrecommend value of 0 creates the
     * flag file; other values and options are ignored.
     */
    class RecommendHandler extends Handler{   
        public void handleMessage(Message msg) {
                   switch (msg.what) {
                   case 0:
                       Bundle bundle = (Bundle)msg.obj;
                       int option = bundle.getInt("option");
                       switch(option){
                       case 111:
                           int result= bundle.getInt("showrecommend");
                           if(result==0){ //success
                               mRecTask.createRecFlagFile();
                           }
                           break;
                       }
                       break;
                   }
        }
    }

    
    /**
     * Handles only what 2, parsing NewVer, DownloadUrl and Desp from the result JSON. A missing
     * key stops the parse and leaves the later fields null, so no notification is shown. The
     * per-version counter limits repeats: with 2 remaining, notifications show twice, storing 1
     * and then 0, and then stop.
     */
    class UpdateCheckHandler extends Handler {
        public void handleMessage(Message msg) {
            if(msg.what == 2){
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");  
                String NewVer=null,DownloadUrl=null,Desp=null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    NewVer = jsonObject.getString("NewVer");
                    DownloadUrl = jsonObject.getString("DownloadUrl");
                    Desp = jsonObject.getString("Desp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(DownloadUrl!=null && NewVer!=null){
                    Intent it = new Intent(m_pService, SettingsActivity.class);
                    Bundle n = new Bundle();
                    n.putString("request", "update");
                    n.putString("DownloadUrl", DownloadUrl);
                    n.putString("NewVer", NewVer);
                    n.putString("Desp",Desp);
                    
                    it.putExtras(n);
                    
                    int times = ConfigSetting.getInstance(m_pService).getVersionNotifyTimes(NewVer);
                    if(times <= 0){
                        return;
                    }
                    Notification notification = new Notification();
                    notification.icon = R.drawable.icon;
                    notification.tickerText = m_pService.getString(R.string.update_notify_title);
                   
                    // FLAG_ONE_SHOT lets the pending intent open the settings screen with the
                    // update extras only once.
                    PendingIntent resultIntent = PendingIntent.getActivity(m_pService, 0, it, PendingIntent.FLAG_ONE_SHOT);
                    notification.setLatestEventInfo(m_pService, m_pService.getString(R.string.update_notify_title), m_pService.getString(R.string.update_notify_content), resultIntent);
                    
                    NotificationManager notificationManager = (NotificationManager)m_pService.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Always posts under id 1, so a newer notice replaces the previous one.
                    notificationManager.notify(1, notification);
                    
                    ConfigSetting.getInstance(m_pService).setVersionNotifyTimes(times-1, NewVer);
                    ConfigSetting.getInstance().commit(16);
                }
            }         
            super.handleMessage(msg);
        }
    }
    
    /**
     * Both extras default to false, so a bare broadcast only reloads the configuration and runs a
     * non-forced updateSetting.
     */
    class ConfigChangeReceiver extends BroadcastReceiver {
        public void onReceive(final Context context, final Intent intent) {
            boolean bNeedRestart = intent.getBooleanExtra(NEED_RESTART_KEY, false);
            boolean bNeedReloadSkin = intent.getBooleanExtra(BACKGROUND_CHANGED, false);
            onConfigChange(bNeedRestart, bNeedReloadSkin);
        }
    }
    
    /**
     * The symbol-frequency dictionary is saved after every user-dict broadcast, whatever the
     * change type.
     */
    class UserDictChangeReceiver extends BroadcastReceiver {
        public void onReceive(final Context context, final Intent intent) {
            int changeType = intent.getIntExtra(USER_DICT_CHANGETYPE_KEY, 0);
            onUserDictChange(changeType);
            new UserDict(m_pService).saveSymbolFreqDict();
        }
    }

    
    final BroadcastReceiver mConfigChangeReceiver = new ConfigChangeReceiver();
    final BroadcastReceiver mUserDictChangeReceiver = new UserDictChangeReceiver();
    final BroadcastReceiver mSettingActionReceiver = new SettingProcessBroadcastReceiver();
    

    /**
     * Each call works on a fresh UserDict for the service; change types other than 1 and 2 do
     * nothing.
     */
    final void onUserDictChange(int changeType) {
        switch (changeType) {
        case USER_DICT_CHANGETYPE_SAVE:
            new UserDict(m_pService).saveDict();
            break;
        case USER_DICT_CHANGETYPE_CLEAR:
            new UserDict(m_pService).clearUserDict();
            break;
        }
    }

    /**
     * The order matters: the symbol engine stops first, the needed dictionary files are recreated,
     * the engine manager restarts with argument 3, and the symbol engine starts again.
     * Dictionaries are then reloaded asynchronously, so the engine briefly runs without them.
     */
    public void restartEngine() {
        if(null != m_pSymbolEngine) {
            m_pSymbolEngine.terminate();
        }

        if (null != mDictManager) {
            mDictManager.createEngineNeedDict();
        }
        if (null != m_pEngineMgr) {
            m_pEngineMgr.restartEngine(3);
        }
        if(null != m_pSymbolEngine) {
            m_pSymbolEngine.initialize();
        }
        loadDict();
    }
    
    
    /**
     * Filled by DictLoadTask on its worker thread and drained by DictAddHandler after the
     * completion message; loadDict clears it before each load.
     */
    List<DictObjInfo> mDictObjInfoList = new ArrayList<DictObjInfo>();

    /**
     * A dictionary-type tag plus the file contents as returned by QFile.getFileDataArray. The
     * update-dictionary entry carries no data, only its tag.
     */
    class DictObjInfo {
        public int mDictType;
        public byte[][] obj;
    }

    /**
     * Clears the pending list, contact data and both delete logs, then starts DictLoadTask. The
     * handler is created on the calling thread, so entries reach the engine on that thread's
     * looper.
     */
    private void loadDict() {
        mDictObjInfoList.clear();
        ContactManager.getInstance().clear();
        UserDictDeleteLogManager.getIntance(m_pService, 1).clear();
        UserDictDeleteLogManager.getIntance(m_pService, 2).clear();

        try {
            Handler h = new DictAddHandler();
            Thread t = new Thread(new DictLoadTask(h));
            t.start();
        } catch (Exception e) {
        }
    }

    /**
     * Adds entries in list order. An entry tagged with the update-dictionary type is added by file
     * path, not by data. The list is emptied afterwards, so a second message adds nothing.
     */
    class DictAddHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            IMProxy server = IMProxy.GetInstance();
            for (int i = 0; mDictObjInfoList != null && i < mDictObjInfoList.size(); i++) {
                if (mDictObjInfoList.get(i).mDictType == android.R.color.primary_text_dark) {
                    server.IMAddUpdateDict(CateDictManager.getInstance(m_pService).getUpdateDictPath(), android.R.color.primary_text_dark);
                } else {
                    server.IMAddDict(mDictObjInfoList.get(i).obj, mDictObjInfoList.get(i).mDictType);
                }
            }
            mDictObjInfoList.clear();
        }
    }

    /**
     * Builds the ordered dictionary list off the main thread: system, patch, enabled category
     * dictionaries, symbol conversion and replacement, then fixed-type tables and the contact
     * dictionary. It then reads the contact plugin and both delete logs, and finally signals the
     * handler.
     */
    class DictLoadTask implements Runnable {
        private Handler localHandler;

        public DictLoadTask(Handler h) {
            localHandler = h;
        }

        public void run() {
            DictManager.getInstance(m_pService).createSystemDict();
            DictManager.getInstance(m_pService).createDefaultCateDict();
            String[] cateDictArray = ConfigSetting.getInstance(m_pService).getEnabledCateDict();
            
            // 系统词库
            DictObjInfo dictObjInfo = new DictObjInfo();
            dictObjInfo.obj = QFile.getFileDataArray(m_pService.getString(R.string.P_path));
            dictObjInfo.mDictType = android.R.style.Animation_Activity;
            mDictObjInfoList.add(dictObjInfo);
            //扩展系统词库，用于容纳一些手动添加的词和词频
            DictObjInfo patchDictObjInfo = new DictObjInfo();
            patchDictObjInfo.obj = QFile.getFileDataArray(m_pService.getString(R.string.PPath));
            patchDictObjInfo.mDictType = android.R.style.Animation_Activity;
            mDictObjInfoList.add(patchDictObjInfo);
            //细胞词库，第一项为更新词库
            for (int i = 0; i < cateDictArray.length; i++) {
                // Index 0 of the enabled list is the update dictionary, added only if its file
                // exists and without data. With 3 enabled entries and no update file, only indexes
                // 1 and 2 are added.
                DictObjInfo cateDictObjInfo = new DictObjInfo();
                if (i == 0) {
                            if(QFile.exists(CateDictManager.getInstance(m_pService).getUpdateDictPath())){
                            cateDictObjInfo.mDictType = android.R.color.primary_text_dark;
                            mDictObjInfoList.add(cateDictObjInfo);
                        }
                } else {
                    cateDictObjInfo.mDictType = android.R.style.Animation_Activity;
                    cateDictObjInfo.obj = QFile.getFileDataArray(cateDictArray[i]);
                    mDictObjInfoList.add(cateDictObjInfo);
                }
            }
            
            // 符号转换的词库
            DictObjInfo symbolObjInfo = new DictObjInfo();
            // The symbol and further tables each use a fixed type tag. Their data may be null when
            // a file is absent, except where a fallback follows.
            symbolObjInfo.mDictType = android.R.dimen.thumbnail_height;
            symbolObjInfo.obj = QFile.getFileDataArray(m_pService.getString(R.string.SymbolDicPath));
            mDictObjInfoList.add(symbolObjInfo);

            // 符号替换的词库
            DictObjInfo symbolReplaceObjInfo = new DictObjInfo();
            symbolReplaceObjInfo.mDictType = android.R.dimen.thumbnail_width;
            symbolReplaceObjInfo.obj = QFile.getFileDataArray(m_pService.getString(R.string.SymbolReplaceDicPath));
            mDictObjInfoList.add(symbolReplaceObjInfo);

            DictObjInfo shouxieObjInfo = new DictObjInfo();
            shouxieObjInfo.mDictType = 33685507;
            shouxieObjInfo.obj = QFile.getFileDataArray(m_pService.getString(R.string.ShouXiePath));
            mDictObjInfoList.add(shouxieObjInfo);
            
            DictObjInfo jiyiObjInfo = new DictObjInfo();
            jiyiObjInfo.mDictType = 33685508;
            jiyiObjInfo.obj = QFile.getFileDataArray(m_pService.getString(R.string.T9StrokePath));
            mDictObjInfoList.add(jiyiObjInfo);
            
            DictObjInfo jianfanObjInfo = new DictObjInfo();
            jianfanObjInfo.mDictType = android.R.anim.fade_out;
            jianfanObjInfo.obj = QFile.getFileDataArray(m_pService.getString(R.string.TransferPath));
            mDictObjInfoList.add(jianfanObjInfo);
            
            DictObjInfo extraObjInfo = new DictObjInfo();
            extraObjInfo.mDictType = 33751044;
            extraObjInfo.obj = QFile.getFileDataArray(m_pService.getString(2131165478));
            mDictObjInfoList.add(extraObjInfo);
            
            DictObjInfo shengziObjInfo = new DictObjInfo();
            shengziObjInfo.mDictType = android.R.layout.expandable_list_content;
            shengziObjInfo.obj = QFile.getFileDataArray(m_pService.getString(R.string.YijianPath));
            // When the file is missing, 32 zero-filled 1024-byte arrays are used so that this
            // entry is always present.
            if (shengziObjInfo.obj == null) {
                shengziObjInfo.obj = new byte[32][1024];
            }
            mDictObjInfoList.add(shengziObjInfo);
            
            //加载联系人插件的词库
            DictObjInfo contactDic = new DictObjInfo();
            // The contact dictionary is added only when its file could be read.
            contactDic.mDictType = android.R.style.Animation_Activity;
            contactDic.obj = QFile.getFileDataArray(m_pService.getString(R.string.ContactDic));
            if (contactDic.obj != null){
                mDictObjInfoList.add(contactDic);
            }
            //读取联系人插件数据结构
            ContactManager.getInstance().readFile(m_pService.getString(R.string.ContactPluginPlugin));
            
            //load delete words log
            UserDictDeleteLogManager.getIntance(m_pService, 1).readFile();
            UserDictDeleteLogManager.getIntance(m_pService, 2).readFile();
            
            // An empty message serves only as the completion signal; DictAddHandler ignores its
            // contents.
            Message msg = new Message();
            localHandler.sendMessage(msg);
        }
    }



    /**
     * Resizes, then takes the saved method id and type unless the editor overrides them. Password,
     * URI and email text fields get method 14 with type 2; number, phone and datetime fields get
     * method 12 with type 1; both turn association off. For example, inputType 0x81 gives class 1
     * and variation 0x80, which selects 14 and 2.
     */
    public void switchToKeyboardByEditor(EditorInfo mEditor) {
        resize();
        boolean bLianxiang = true;
        int nInputMethodId;
        int nKeyboardType;
        int nCurOrientation = m_pPlatform.getScreenOrientation();
        int nInputType = EditorInfo.TYPE_NULL;
        int nVariation = EditorInfo.TYPE_NULL;
        
        if (mEditor != null) {
            // Remembered so that switchToKeyboardByConfig and updateSetting can apply the same
            // editor rules later.
            mCurEditorInfo = mEditor;
            nInputType = mEditor.inputType & EditorInfo.TYPE_MASK_CLASS;
            nVariation = mEditor.inputType & EditorInfo.TYPE_MASK_VARIATION;
        }
        
        SoftMethodData softMethodData = SoftMethodData.getData(mConfigSetting);

        nInputMethodId = softMethodData.getMethodId();
        nKeyboardType = softMethodData.getMethodType();
        switch (nInputType) {
        case EditorInfo.TYPE_CLASS_TEXT:
            switch (nVariation) {
            case EditorInfo.TYPE_TEXT_VARIATION_URI:
            case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
            case EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                nInputMethodId = 14;
                nKeyboardType = 2;
                bLianxiang = false;
                break;
            }
            break;
        case EditorInfo.TYPE_CLASS_NUMBER:
        case EditorInfo.TYPE_CLASS_PHONE:
        case EditorInfo.TYPE_CLASS_DATETIME:
            nInputMethodId = 12;
            nKeyboardType = 1;
            bLianxiang = false;
            break;
        case EditorInfo.TYPE_NULL:
            // With inputType 0x10, the class bits are 0 (TYPE_NULL) while the variation bits equal
            // URI, so this case also forces method 14.
            if (nVariation == EditorInfo.TYPE_TEXT_VARIATION_URI) {
                nInputMethodId = 14;
                nKeyboardType = 2;
                bLianxiang = false;
            }
            break;
        default:
            break;
        }
        if (null != m_pMsgHandler) {
            m_pMsgHandler.msgProc(5032, bLianxiang, mEditor);
            if (m_pKeyboardMgr != null) {
                IQSKeyboard kb = m_pKeyboardMgr.getCurrentKeyboard();
                if ( kb != null ) {
                    int inputMethod = kb.getMethodId();
                    int keyboardType = kb.getCategory();
                    // Keeps the current keyboard and returns before switching when method 12 with
                    // category bit 1 is active in digit mode and the field is not a URI, email or
                    // password field.
                    if ((nVariation!=EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) &&(nVariation!=EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) && (nVariation!=EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) &&(nVariation!=EditorInfo.TYPE_TEXT_VARIATION_URI)&&(inputMethod == 12) && ((keyboardType & 1)!=0) && m_pMsgHandler != null &&m_pMsgHandler.getIsDigitMethod()){
                        return;
                    }
                }
            }
            m_pMsgHandler.msgProc(5031, 0, 0);
            // The orientation bits are ORed into the keyboard type; for example, type 2 in
            // portrait becomes 0x10002.
            m_pMsgHandler.msgProc(1011, nInputMethodId, nKeyboardType | nCurOrientation);
            
            if(OneHandManager.getIsOpen()){
            	m_pMsgHandler.msgProc(5100, 0,0);
            }
            
            m_pMsgHandler.msgProc(5102, 0, 0);
        }
    }
    
    /**
     * Handles rotation and hard-keyboard changes. It resizes and closes floating windows, and
     * stops text selection if method 29 is active. It then picks the last main keyboard, or the
     * saved setting if there is none, and chooses one of four switch paths from what changed.
     */
    public void switchToKeyboardByConfig(Configuration configuration) {
        resize();
        if(mAbnormityManager != null) {
        	mAbnormityManager.hideWin();
        }
        ToolboardManager.dismissBoard();
        
        m_pViewManager.hideKeyboardAdjustView();
        m_pViewManager.removeHWView();
        
        if (m_pMsgHandler.getActiveKeyboard() != null && m_pPlatform != null ){
            if (m_pMsgHandler.getActiveKeyboard().getMethodId() == 29){           
                m_pPlatform.performContextMenuAction(android.R.id.stopSelectingText);
            }
        }
        
        //使用上次选中的键盘方案
        IQSKeyboard lastKeyboard = m_pMsgHandler.getLastMainKeyboard();
        
        boolean iMethodSaved = true;

        int nLastKeyboardType;
        int nLastInputType;
        if (lastKeyboard == null) {
            iMethodSaved = false;
             SoftMethodData softMethodData = SoftMethodData.getData(mConfigSetting);

            nLastInputType = softMethodData.getMethodId();
            nLastKeyboardType = softMethodData.getMethodType();
        } else {
            nLastInputType = lastKeyboard.getMethodId();
            nLastKeyboardType = lastKeyboard.getCategory();
        }
        
        
        // Compared before mConfiguration is overwritten. The hard-keyboard field is deliberately
        // not updated here, because the branches below compare it against the new configuration.
        boolean orientationChanged = mConfiguration.orientation != configuration.orientation;
        mConfiguration.orientation = configuration.orientation;
        if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Keeps the low 16 bits and replaces the orientation. Type 0x10002 rotated to
            // landscape becomes 0x20002.
            nLastKeyboardType = (nLastKeyboardType & 0xffff) | 0x10000;
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            nLastKeyboardType = (nLastKeyboardType & 0xffff) | 0x20000;
        }
        
    
        if (orientationChanged && iMethodSaved && mConfiguration.hardKeyboardHidden == configuration.hardKeyboardHidden) {
                
            // A pure rotation with a saved keyboard and an unchanged hard-keyboard state restores
            // that keyboard through message 5033.
            m_pMsgHandler.msgProc(5033, nLastInputType,  nLastKeyboardType);
        } else if (mConfiguration.hardKeyboardHidden != configuration.hardKeyboardHidden) {
            // 根据编辑框类型选择键盘
            if (mCurEditorInfo != null) {
                // When the hard-keyboard state changes, the remembered editor can override the
                // method. The override keeps the orientation half, for example 0x20000 | 1 for a
                // number field.
                int inputType = mCurEditorInfo.inputType & EditorInfo.TYPE_MASK_CLASS;
                int nVariation = mCurEditorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;
                int nInputMethodId = -1;
                int nKeyboardType = -1;
                switch (inputType) {
                case EditorInfo.TYPE_CLASS_TEXT:
                    switch (nVariation) {
                    case EditorInfo.TYPE_TEXT_VARIATION_URI:
                    case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
                    case EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        nInputMethodId = 14;
                        nKeyboardType = 2;
                        break;
                    }
                    break;
                case EditorInfo.TYPE_CLASS_NUMBER:
                case EditorInfo.TYPE_CLASS_PHONE:
                case EditorInfo.TYPE_CLASS_DATETIME:
                    nInputMethodId = 12;
                    nKeyboardType = 1;
                    break;
                }

                if (nInputMethodId != -1) {
                    nLastInputType = nInputMethodId;
                    nLastKeyboardType = (nLastKeyboardType & 0xFFFF0000) | nKeyboardType;
                    
                }
            }
    
            
            
            // Stored only on this path, so later calls compare against the state this method last
            // acted on.
            mConfiguration.hardKeyboardHidden = configuration.hardKeyboardHidden;
            if (mConfiguration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                m_pMsgHandler.msgProc(1011, nLastInputType,  nLastKeyboardType);
            } else if (mConfiguration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                // Hard keyboard shown: method 10 from the editor rules is kept. Any other result
                // becomes the last hard-keyboard method, falling back to the first open one if
                // that method is not open.
                int methodId = getInputMethodIdByEditInfo(mCurEditorInfo);
                if (methodId != 10) {
                    methodId = mConfigSetting.getLastHardKeyboardActivityInputMethodId();
                    if (!m_pKeyboardMgr.isHardKeyboardMethodIdOpen(methodId)) {
                        methodId = m_pKeyboardMgr.getFirstOpenHardKeyboardMethod();
                    }
                }
                m_pMsgHandler.msgProc(1017, methodId,  true);
                if (m_pService.isInputViewShown()) {
                    Toast.makeText(m_pService, R.string.hardkeyboard_toast, 200).show();
                }
            }
        } else if(configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            // Hard keyboard already visible and unchanged: method 10 is kept, else the last
            // hard-keyboard method is used as stored, without the open-method fallback of the
            // branch above.
            int methodId = getInputMethodIdByEditInfo(mCurEditorInfo);
            if (methodId != 10) {
                methodId = mConfigSetting.getLastHardKeyboardActivityInputMethodId();
            }
            m_pMsgHandler.msgProc(1017, methodId,  true);
            if (m_pService.isInputViewShown()) {
                Toast.makeText(m_pService, R.string.hardkeyboard_toast, 200).show();
            }
        } else {
            m_pMsgHandler.msgProc(1011, nLastInputType,  nLastKeyboardType);
        }
       
    }

    /**
     * Skin ids strictly between 100 and 1000 make the image pool use the skin's button alpha; ids
     * 100, 1000 and all others turn drawable alpha off.
     */
    private void setSkinTransparent() 
    {
        SkinManager sm = SkinManager.getInstance(m_pService);
        long currentSkinId = sm.getFirstSkinId();
        if (currentSkinId > 100 && currentSkinId < 1000) {
            m_pPoolMgr.getImagePool().setDrawableAlpha(true);
            IMSkin skin = sm.query(currentSkinId);
            m_pPoolMgr.getImagePool().setTransparent(skin.mSkinButtonAlpha);
        } else {
            m_pPoolMgr.getImagePool().setDrawableAlpha(false);
        }
    }

	/**
	 * Returns 2 for a null editor. It returns 10 for URI, email, postal-address and password text
	 * fields and for number, datetime and phone fields. Any other input falls back to the last
	 * hard-keyboard method; for example, plain text returns that method.
	 */
	public int getInputMethodIdByEditInfo(EditorInfo mEditorInfo) {
		int methodId = 10;
		if( null == mEditorInfo ){
			return 2;
		}	
		int methodId1 = mConfigSetting.getLastHardKeyboardActivityInputMethodId();
		
		int inputType = EditorInfo.TYPE_NULL;
		int inputVariation = EditorInfo.TYPE_NULL;
		if(mEditorInfo != null) {
			inputType = mEditorInfo.inputType & EditorInfo.TYPE_MASK_CLASS;
			inputVariation = mEditorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;
		}
		switch (inputType) {
	        case EditorInfo.TYPE_CLASS_TEXT:
	        	switch(inputVariation) {
	            case EditorInfo.TYPE_TEXT_VARIATION_URI:
	            case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
	            case EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
	            case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
	            case EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
	                break;
	        	default:
	        		methodId = methodId1;
	        	}
	        	break;
	        case EditorInfo.TYPE_CLASS_NUMBER:
	        case EditorInfo.TYPE_CLASS_DATETIME:
            case EditorInfo.TYPE_CLASS_PHONE:
                break;
	        default:
            	methodId = methodId1;
		}
		return methodId;
	}
	
	/**
	 * Uses the screen's short side as the width, swapping with XOR if needed. Landscape target
	 * height for a short side of 1080: 540 + 8 = 548, then 548 / 15 = 36, then 36 * 19 + 6 = 690.
	 */
	private void caclDefaultHeight() {
		int width = m_pPlatform.getScreenWidth();
		int height = m_pPlatform.getScreenHeight();
		// 以屏幕短边为宽度
		if (height < width) {
			width ^= height;
			height ^= width;
			width ^= height;
		}
		mPortKeyboardStandHeight = ((width - QSKeyboard.mPaddingX * 2) * 480 / 710 + 8) / 15 * 18 + 6;
		mLandKeyboardStandHeight = (width / 2 + 8) / 15 * 19 + 6;
	}
	
	/**
	 * Rebuilds the whole skin when the cached style or size differs from the settings or isChange
	 * is set. Otherwise it only resizes when isConfigChange is set. Either way, the six components
	 * with their own updateSetting are refreshed at the end.
	 */
	public void updateSetting(boolean isChange, boolean isConfigChange) {
	    if (mSkinData != mConfigSetting.getSkinStyle() || mSkinSize != mConfigSetting.getSkinSize() || isChange) {
	        mSkinData =  mConfigSetting.getSkinStyle();
	        mSkinSize =  mConfigSetting.getSkinSize();
	        // Teardown and re-init must bracket the skin load, because loadFromSkinData appends
	        // into these managers; the compose manager is re-initialized only after parsing.
	        m_pPoolMgr.terminate();
	        m_pKeyboardMgr.terminate();
	        m_pAssemblyCtrlMgr.terminate();
	        m_pComposeMgr.terminate();
	        m_pCustomDataMgr.terminate();
	        
	        m_pPoolMgr.init(m_pQSParam, m_pService);
	        m_pKeyboardMgr.init(m_pQSParam);
	        m_pAssemblyCtrlMgr.init();
	        m_pCustomDataMgr.init();
	        
	        m_pViewManager.resetViewQSCanvas();
	        	
	        try{
	        	loadFromSkinData();
	        }catch(Exception e){
	        	SkinManager.getInstance(m_pService).restoreDefaultSkin();
	        	// After the default skin is restored, the cached style is refreshed so the next
	        	// comparison matches the skin that actually loaded.
	        	mSkinData =  mConfigSetting.getSkinStyle();
	        	loadFromSkinData();
	        }
	        
	        m_pComposeMgr.init();
	        m_pBalloonHintManager.updateBalloonStyle(m_pQSParam);
	        m_pKSBalloonHint.updateBalloonHintStyle();
	       
	        resize();
	        
	        // After resizing, message 32 is sent. The keyboard is then chosen with the same editor
	        // rules as switchToKeyboardByEditor, but without association or digit-mode handling.
	        m_pMsgHandler.msgProc(32, 0, 0);
	        
	        setSkinTransparent();
	        
	        SoftMethodData softMethodData = SoftMethodData.getData(mConfigSetting);

	        int nInputMethodId = softMethodData.getMethodId();
	        int nKeyboardType = softMethodData.getMethodType();
	        
	        int nInputType = EditorInfo.TYPE_NULL;
	        int nVariation = EditorInfo.TYPE_NULL;
	        
	        if (mCurEditorInfo != null) {
	            nInputType = mCurEditorInfo.inputType & EditorInfo.TYPE_MASK_CLASS;
	            nVariation = mCurEditorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;
	        }
	        
	        switch (nInputType) {	            
	        case EditorInfo.TYPE_CLASS_TEXT:
	        	switch(nVariation) {
	            case EditorInfo.TYPE_TEXT_VARIATION_URI:
	            case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
	            case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
	            case EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
	                nInputMethodId = 14;
	                nKeyboardType = 2;
	                break;
	            }
	        	break;
	        case EditorInfo.TYPE_CLASS_NUMBER:
	        case EditorInfo.TYPE_CLASS_PHONE:
	        case EditorInfo.TYPE_CLASS_DATETIME:
	            nInputMethodId = 12;
	            nKeyboardType = 1;
	            break;
	        }
	        
	        int nCurOrientation = m_pPlatform.getScreenOrientation();
	        nKeyboardType = nKeyboardType | nCurOrientation;
	        m_pMsgHandler.msgProc(1011, nInputMethodId, nKeyboardType);
	        m_pViewManager.getToolbarView().initColors();

	        // The floating abnormity window is refreshed only when one-hand mode is off and the
	        // store-type flag set during skin loading is true.
	        if(!OneHandManager.getIsOpen() && SkinManager.isSogouSkin && mAbnormityManager != null) {
	        	mAbnormityManager.updateCandidateBg();
	        	mAbnormityManager.openOrUpdateWin();
            }
	    } else {
	        if (isConfigChange) {
	            resize();
		        if(!OneHandManager.getIsOpen() && SkinManager.isSogouSkin && mAbnormityManager != null) {
		        	mAbnormityManager.updateCandidateBg();
		        	mAbnormityManager.openOrUpdateWin();
		        }
	        }
	    }
	    
	    if (null != m_pViewManager) {
	    	m_pViewManager.updateSetting();
	    }
	    if (null != m_pEngineMgr) {
	    	m_pEngineMgr.updateSetting();
	    }
	    if (null != m_pKeyboardMgr) {
	    	m_pKeyboardMgr.updateSetting();
	    }
	    if (null != m_pMsgHandler) {
	    	m_pMsgHandler.updateSetting();
	    }
	    if (null != m_pSoundManager) {
	    	m_pSoundManager.updateSetting();
	    }
	    if (null != m_pBalloonHintManager) {
	    	m_pBalloonHintManager.updateSetting();
	    }

	}

	/**
	 * Sets the hard-keyboard method for a new editor. A result of 2, 4 or 5 is replaced by the
	 * last hard-keyboard method when that method is one of 2, 4, 5, 10, 14 or 31. For example, a
	 * null editor yields 2 and then 31 if 31 was last used.
	 */
	public void switchHardKeyboardMethodByEditor(EditorInfo cie) {
	    mCurEditorInfo = cie;
		int inputMethod = getInputMethodIdByEditInfo(cie);
		switch(inputMethod) {
        	case 2:
        	case 4:
        	case 5: {
	            int lastMethodId = mConfigSetting.getLastHardKeyboardActivityInputMethodId();
	            if (lastMethodId == 2 || lastMethodId == 5 || lastMethodId == 4
	                    || lastMethodId == 14 || lastMethodId == 10 || lastMethodId == 31) {
	                inputMethod = lastMethodId;
	            }
	        	break;
        	}
        	default:
        		break;
        }
		m_pMsgHandler.msgProc(5032, 0, cie);
		m_pMsgHandler.msgProc(1017,inputMethod, false);
		m_pMsgHandler.msgProc(5102, 0, 0);
	}
	
	/**
	 * Only when the view manager is not already in hard-keyboard mode, feeds the service a
	 * synthetic configuration with a visible QWERTY hard keyboard and the current orientation.
	 * This drives the normal configuration-change path.
	 */
	public void openHardKeyboard() {
		if (!m_pQSParam.getViewManager().getIsHardKeyboard()) {
			Configuration cfg = new Configuration();
			cfg.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
            cfg.keyboard = Configuration.KEYBOARD_QWERTY;
            cfg.orientation = mConfiguration.orientation ;
            m_pService.onConfigurationChanged(cfg);
		}
	}
	
	
	/**
	 * Runtime state: the restart flag, the last editor seen, and the orientation and hard-keyboard
	 * state that switchToKeyboardByConfig last acted on.
	 */
	private boolean m_isRestartEngine = false;
	private EditorInfo mCurEditorInfo;
	private Configuration mConfiguration;
	private ConfigSetting mConfigSetting;
	private boolean mIsIMActive;
	private ExpressionManager mExpressionManager = null;

    private CloudCandManager mCloudCandMgr;

    IMContext mContext;

    private AccessibilityProviderManager mAccessibilityProviderManager = null;
	
    private OneHandManager mOneHandManager = null;
    private AdjustKvManager mAdjustKvManager = null;
    private AbnormityManager mAbnormityManager = null;

    /**
     * Style and size at the last skin build; updateSetting compares them with the settings to
     * decide whether to rebuild.
     */
    private long mSkinData;
    private int mSkinSize;

    DictManager mDictManager;
    private DataManager mDataManager;
    

    
	/**
	 * Scales to the device's short side and long side, whatever the orientation. Portrait: X =
	 * short / nWidth and Y = truncated stand height / portrait skin height, so 1080 / 720 = 1.5
	 * and 600 / 400 = 1.5. Unlike the public overload, it does not clear candidates or send
	 * message 6004.
	 */
	private void resize() {
        int nStyle = 0;
		int screenWidth = m_pPlatform.getScreenWidth();
		int screenHeight = m_pPlatform.getScreenHeight();
		
		int nSkinSize = mConfigSetting.getSkinSize();
		float absCandidateXFactor = 1.0f; // 缩放因子
		float absCandidateYFactor = 1.0f; // 缩放因子

		// Indexed by skin size minus one, so skin size must be 1 to 9. Size 3 picks 1.1, and size
		// 5 picks 1.0.
		float[] fYFactorArray = {1.2f, 1.15f, 1.1f, 1.05f, 1.0f, 0.95f, 0.9f, 0.85f, 0.8f };
		if (screenHeight < screenWidth) {
			screenWidth ^= screenHeight;
			screenHeight ^= screenWidth;
			screenWidth ^= screenHeight;
		}

		if (m_pService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mAbsFactorX = (float) screenWidth / m_pSkinHeader.m_dataHead.nWidth;
			// The cast drops the fraction, so a stand height of 600.9 divides as 600.
			QSInputMgr.mAbsFactorY = (float) ((int) mPortKeyboardStandHeight) / (m_pSkinHeader.m_dataHead.nPSCandidateHeight + m_pSkinHeader.m_dataHead.nPSKeyboardHeight);
			// One-hand mode applies its own width and height multipliers instead of the adjust
			// width and skin-size table.
			if(OneHandManager.isOpen){
				mAbsFactorX *= mConfigSetting.getOneHandWidthResize();
				mAbsFactorY *= mConfigSetting.getOneHandHeightResize();
			} else {
					QSInputMgr.mAbsFactorX *= mConfigSetting.getAdjustWidthResize();
					QSInputMgr.mAbsFactorY *= fYFactorArray[nSkinSize - 1];
			}
			absCandidateXFactor = mAbsFactorX;
			absCandidateYFactor = mAbsFactorY;
			nStyle = 0x10000;
		} else if (m_pService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, the skin-size multiplier goes on the height-based factor, and the two
			// factors are swapped into the candidate factors used for layout.
			mAbsFactorX = (float) ((int) mLandKeyboardStandHeight) / (m_pSkinHeader.m_dataHead.nLSCandidateHeight + m_pSkinHeader.m_dataHead.nLSKeyboardHeight);
			QSInputMgr.mAbsFactorY = (float) screenHeight / m_pSkinHeader.m_dataHead.nHeight;
			mAbsFactorX *= fYFactorArray[nSkinSize - 1];
			absCandidateXFactor = mAbsFactorY;
			absCandidateYFactor = mAbsFactorX;
			nStyle = 0x20000;
		} 
		m_pPoolMgr.getFontPool().resize(absCandidateXFactor, absCandidateYFactor, m_pPlatform.getRealScreenHeight(), m_pPlatform.getRealScreenWidth());
		m_pAssemblyCtrlMgr.resize(nStyle, absCandidateXFactor, absCandidateYFactor);
		m_pKeyboardMgr.resize(nStyle, absCandidateXFactor, absCandidateYFactor);

		m_pBalloonHintManager.resize(absCandidateXFactor, absCandidateYFactor);
		mCloudCandMgr.setScreenScale(absCandidateXFactor, absCandidateYFactor);
		if(m_pKSBalloonHint != null) {
			m_pKSBalloonHint.resize(absCandidateXFactor, absCandidateYFactor);
		}

		m_pPoolMgr.getRenderPool().resize(absCandidateXFactor, absCandidateYFactor);
		m_pPoolMgr.getShadowPool().resize(absCandidateXFactor, absCandidateYFactor);
		m_pComposeMgr.resize(absCandidateXFactor, absCandidateYFactor);



	}

    /**
     * Sizes the buffer from the file length and fills it with a single read. A missing file gives
     * an empty array and then a FileNotFoundException, so null is returned. An empty file returns
     * an empty array, which loadFromSkinData rejects.
     */
    private byte[] loadSkinData() {
    	byte[] data = null;
    	
    	File file = new File(m_pService.getString(R.string.BaseDirectory) + "/skin.dat");
    	skinPath = file.getParent() + File.separator;
    	FileInputStream fin = null;
    	data = new byte[(int)file.length()];
		try {
			fin = new FileInputStream(file);
			int size = fin.read(data);
			if(size == -1) {
				data = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			data = null;
		} catch (IOException e) {
			e.printStackTrace();
			data = null;
		} finally {
			if(fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
        return data;
    }
    
    /**
     * Persists recent and recommended expression data when the expression manager exists;
     * checkSave calls this at most once a day.
     */
    public void saveExpRecentAndRecommandData(){
    	if(mExpressionManager != null){
        	mExpressionManager.saveExpRecommandThirdData();
        	mExpressionManager.saveExpRecentData();
        }
    }
    
    /**
     * Bridges balloon-hint presses to the message handler. Selected string content is forwarded
     * with message 5020 on a long press, or when it starts with a backslash. Non-string content is
     * ignored.
     */
    private class BalloonHintListener implements BalloonHint.PressListener {
        public void onHintSelected(Object object, Object content, boolean longPress)
        {

            if(((longPress || (content instanceof String && ((String)content).startsWith("\\")))) && content!=null && content instanceof String && m_pMsgHandler != null)
            {
                m_pMsgHandler.msgProc(5020,(String)content,0);
            }

        }
        /**
         * Sends message 5021 and allows long press only while the handler exists.
         */
        public boolean canShowLongPress()
        {
            if(m_pMsgHandler != null)
            {
                m_pMsgHandler.msgProc(5021,0,0);
                return true;
            }
            return false;
        }
    }
    
    
    
    /**
     * Registers the config, user-dict and setting receivers on the delayed thread started by init;
     * terminate unregisters the same three instances.
     */
    class DeLayInit implements Runnable{

		@Override
		public void run() {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(ACTION_INTENT_CONFIG_CHANGE);
	        registerAppReceiver(mConfigChangeReceiver, filter);
	        IntentFilter twFilter = new IntentFilter();
	        twFilter.addAction(ACTION_INTENT_USERDICT_CHANGE);
	        registerAppReceiver(mUserDictChangeReceiver, twFilter);
	        
	        IntentFilter settingFilter = new IntentFilter();
	        settingFilter.addAction("com.tencent.qqpinyin.setting_action");
	        registerAppReceiver(mSettingActionReceiver, settingFilter);

		}

		/**
		 * Only this app sends these actions. From API 33 the receiver is registered as not
		 * exported, so other apps' broadcasts don't reach it; older levels lack the flag.
		 */
		private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				m_pService.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				m_pService.registerReceiver(receiver, filter);
			}
		}
    	
    }
    
}
