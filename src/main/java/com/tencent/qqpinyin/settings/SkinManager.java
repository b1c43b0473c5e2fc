/*
 * Keeps one shared manager for the keyboard skins: each skin is a row in the SkinDatabase plus a
 * folder under the app data directory's skin folder, and one row is marked checked as the skin in
 * use. Installs either copy built-in assets or unzip a downloaded package into a new folder, read
 * its theme ini and save the row. Switches update the checked rows first, then broadcast the
 * checked and unchecked ids and record statistics. The SkinInstaller for the checked skin is built
 * by SkinHandlerFactory and kept until the checked id changes; the rebuild is guarded by LOCK, and
 * most layout and rendering questions are passed to that engine. selectedSkin caches the checked
 * row and is dropped on every switch, the static skin flags are set just before a skin is parsed,
 * and skins the user makes from a picture or colours are written here as files, an ini and a row.
 */
package com.tencent.qqpinyin.settings;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.ToolbarItemView;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;
import com.tencent.qqpinyin.custom_skin.SkinConfigManager;
import com.tencent.qqpinyin.custom_skin.SkinConfigStore;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.database.QDataBase;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.event.TimedEvent;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.skin.config.SkinConfig;
import com.tencent.qqpinyin.skin.config.DefaultSkinStyle;
import com.tencent.qqpinyin.skin.ctrldata.NightSkinStyle;
import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.data.api.SkinLoader;
import com.tencent.qqpinyin.skin.install.SkinDownloader;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.style.SkinConfigItem;
import com.tencent.qqpinyin.skin.style.SkinIniReader;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.bean.SkinUploadData;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.task.ResourceDownloadTask;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.toolboard.theme.CustomToolboardTheme;
import com.tencent.qqpinyin.toolboard.theme.NightToolboardTheme;
import com.tencent.qqpinyin.toolboard.theme.SkinToolboardStyle;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.util.ZipUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Built through getInstance so that every caller shares one database helper, one cached selection
 * and one cached engine.
 */
public class SkinManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before the constructor has finished.
     */
    private static volatile SkinManager instance;
    /**
     * The separator-bounded "data" segment, for example "/data/" on Android, for callers that join
     * it onto a skin path.
     */
    public static final String dataPathSuffix = File.separator + "data" + File.separator;
    /**
     * Root of all skin storage: a skin folder is this path, plus the skin_file_folder string, plus
     * a separator and the folder name (usually the skin id).
     */
    private String skinRootPath;
    /**
     * Widths 320, 480, 720 and 1080 and modes 0, 1 and 2 are fixed in the constructor and never
     * change afterwards.
     */
    private final int widthSmall;
    private final int widthMedium;
    private final int widthLarge;
    private final int widthXLarge;
    private final int modeNone;
    private final int modeOn;
    private final int modeOff;
    /**
     * Always the application context, so the singleton keeps no activity alive.
     */
    Context appContext;
    /**
     * Replaced by resetDatabase after qqpy.db is deleted; every row read and write in this class
     * goes through it.
     */
    private SkinDatabase database;
    /**
     * The running download and its thread, set by fetchSkinPackage and downloadSkin; the progress
     * dialog's back key and cancel button cancel the task and interrupt both threads.
     */
    ResourceDownloadTask baseTask;
    Thread baseTaskThread;
    Thread workerThread;
    /**
     * Shorter and longer screen side in pixels, filled by the constructor; getDpiFolder and
     * scaleSkinImages read them, and getDpiFolder refills the shorter side if it is still 0.
     */
    private static int minScreenSide;
    private static int maxScreenSide;
    /**
     * These type flags are reset and set again by setSkinFlags right before loadSkinConfig parses
     * a skin, so they describe the skin parsed last.
     */
    public static boolean isSimpleSkin;
    public static boolean isCustomSkin;
    public static boolean isMaskSkin;
    /** The current skin came from a .qis or .qisx package; isQisxSkin for .qisx. */
    public static boolean isQisSkin;
    public static boolean isQisxSkin;
    /** The current skin is a Sogou skin (store type 4); set by QSInputMgr when it loads the skin. */
    public static boolean isSogouSkin;
    private SettingsManager inputSettings;
    /**
     * Guards the rebuild of currentSkinEngine; it is created in the static block, so it exists
     * before any instance.
     */
    private static Object LOCK;
    /**
     * Private preferences file "friend_skin_info", opened once in the constructor.
     */
    private SharedPreferences friendSkinPrefs;
    /**
     * Cache of the checked row; null means the next getSelectedSkin reads it from the database
     * again.
     */
    private SkinInfo selectedSkin;
    /**
     * Engine for the checked skin; isSkinEngineStale compares its id with the current id to decide
     * when to rebuild it.
     */
    private SkinInstaller currentSkinEngine;
    /** Folder of the custom skin saveCustomSkin made last; setSkinSetting writes its ini there. */
    private String customSkinDir;
    /** The skin whose toolboard theme, layout style and custom config are kept below. */
    private long styleSkinId = -1;
    /**
     * These three are built lazily per skin and all dropped together by getStyleSkinType whenever
     * the selected skin id differs from styleSkinId.
     */
    private ToolboardStyle toolboardStyle;
    private LayoutConfig skinStyle;
    private SkinConfig customSkin;


    /**
     * Protected so that only getInstance (or a subclass) builds it; the screen sides are measured
     * here once, for example 1080x2340 gives a shorter side of 1080 and a longer one of 2340.
     */
    protected SkinManager(Context context) {
        this.widthSmall = 320;
        this.widthMedium = 480;
        this.widthLarge = 720;
        this.widthXLarge = 1080;
        this.modeNone = 0;
        this.modeOn = 1;
        this.modeOff = 2;
        // A null context falls back to the application's own context, so getInstance(null) still
        // works.
        if (context == null) {
            context = QQPYInputMethodApplication.getApplictionContext();
        }
        this.appContext = context.getApplicationContext();
        this.skinRootPath = FileUtils.getAppDataDir(this.appContext);
        // The database helper is versioned by the app's version code, so a new app version opens
        // it at a new version.
        this.database = new SkinDatabase(this.appContext, AppVersionUtil.getVersionCode(this.appContext), 1);
        this.inputSettings = SettingsManager.getInstance();
        this.friendSkinPrefs = context.getSharedPreferences("friend_skin_info", 0);
        final int[] size = ScreenAspectChecker.getScreenSize(this.appContext, false);
        SkinManager.minScreenSide = Math.min(size[0], size[1]);
        SkinManager.maxScreenSide = Math.max(size[0], size[1]);
    }

    /**
     * Drops only the cache; the checked row in the database is untouched and is read again on the
     * next getSelectedSkin.
     */
    public void clearSelectedSkin() {
        this.selectedSkin = null;
    }

    /**
     * Like getInstance(), but a first call builds the instance from the given context's
     * application context.
     */
    public static SkinManager getInstance(Context context) {
        // The context is used only by the call that creates the instance; later calls ignore it
        // and return the existing one.
        if (SkinManager.instance == null) {
            synchronized (SkinManager.class) {
                if (SkinManager.instance == null) {
                    SkinManager.instance = new SkinManager(context);
                }
            }
        }
        return SkinManager.instance;
    }

    public static SkinManager getInstance() {
        if (SkinManager.instance == null) {
            synchronized (SkinManager.class) {
                if (SkinManager.instance == null) {
                    SkinManager.instance = new SkinManager(QQPYInputMethodApplication.getApplictionContext());
                }
            }
        }
        return SkinManager.instance;
    }

    /**
     * Deletes each entry directly inside the skin folder; File.delete does not remove a folder
     * that still holds files, so only plain files and empty folders go.
     */
    public void clearSkinFolder() {
        final File skinFolder = new File(this.skinRootPath + this.appContext.getString(R.string.skin_file_folder));
        if (skinFolder.exists() && skinFolder.isDirectory()) {
            final File[] files = skinFolder.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; ++i) {
                files[i].delete();
            }
        }
    }

    /**
     * Deleting qqpy.db and building a new helper makes the tables get created again on the next
     * access.
     */
    public void resetDatabase() {
        this.appContext.deleteDatabase("qqpy.db");
        this.database = new SkinDatabase(this.appContext, AppVersionUtil.getVersionCode(this.appContext), 1);
    }

    /**
     * Deletes each built-in skin's folder named in skin_id_array, then lays the default skin 1 out
     * again from assets.
     */
    public void installDefaultSkins() throws IOException {
        final String[] array = this.appContext.getResources().getStringArray(R.array.skin_id_array);
        this.deleteSkinFiles(this.skinRootPath + this.appContext.getString(R.string.skin_file_folder), array);
        this.initDefaultSkin();
    }

    /**
     * Skin 2 is removed whenever it exists; only when it was the checked skin is a fresh copy
     * downloaded, and only then does this return true.
     */
    public boolean downloadDefaultSkinIfNeeded() {
        final SkinInfo loadSkin = this.loadSkin(2L);
        if (loadSkin != null) {
            if (loadSkin.checked) {
                this.removeDownloadedSkin();
                this.downloadDefaultSkin();
                return true;
            }
            this.removeDownloadedSkin();
        }
        return false;
    }

    private void downloadDefaultSkin() {
        // Without a network nothing is removed here or downloaded, the caller has already deleted
        // skin 2.
        if (!DictConfigClient.isNetworkAvailable(this.appContext)) {
            return;
        }
        final Context appContext = this.appContext;
        // The package goes to its own folder named 106325 under the skin folder; fetchSkinPackage
        // imports it with store type 3 once the download succeeds.
        final String s = FileUtils.getAppDataDir(appContext) + appContext.getString(R.string.skin_file_folder) + File.separator + "106325";
        FileUtils.createDirectory(s);
        final String string = s + File.separator + "106325.qisx";
        this.fetchSkinPackage("https://config.example/mobile_skin/download?skin_id=" + "106325", string, 3, "");
    }

    /**
     * Deletes both the folder and the row of skin 2 through deleteSkin.
     */
    private void removeDownloadedSkin() {
        this.deleteSkin(2L);
    }

    /**
     * For every default row: rows whose package is the gray.qis asset are rewritten to point at
     * files under the first id of skin_id_array, and then the folder holding the row's old
     * skinPath is deleted. The rewrite uses the row's old id to find it, and the loop variable
     * keeps the old path, so the old folder is what gets deleted.
     */
    public void cleanupSkinDirs() {
        final List<SkinInfo> allSkins = this.getAllSkins();
        final String[] stringArray = this.appContext.getResources().getStringArray(R.array.skin_id_array);
        for (final SkinInfo skinInfo : allSkins) {
            if ("skins/gray.qis".equals(skinInfo.qisPath)) {
                this.insertSkinRecord(stringArray[0], skinInfo.skinId);
            }
            this.deleteSkinDir(skinInfo.skinPath);
        }
    }

    private void deleteSkinDir(String skinPath) {
        // Keeps everything before the last separator, so "/x/skins/1/skin.dat" becomes
        // "/x/skins/1"; the path must contain a separator or substring throws.
        skinPath = skinPath.substring(0, skinPath.lastIndexOf(File.separator));
        FileUtils.deleteDirectoryContents(skinPath, true);
    }

    /**
     * Rewrites the row found by skinId so that its skin_id column becomes defaultSkinId and its
     * file paths point at the folder of that id, which is created first.
     */
    private void insertSkinRecord(String defaultSkinId, long skinId) {
        FileUtils.createDirectory(skinRootPath + appContext.getString(R.string.skin_file_folder));

        SkinInfo defaultSkin = new SkinInfo();
        defaultSkin.skinId = Long.parseLong(defaultSkinId);
        String skinPath = skinRootPath + appContext.getString(R.string.skin_file_folder)
                + File.separator + defaultSkinId;
        FileUtils.createDirectory(skinPath);

        defaultSkin.skinPath = skinPath + File.separator + "skin.dat";
        defaultSkin.previewPath = skinPath + File.separator + "preview.png";
        defaultSkin.backgroundPath = skinPath + File.separator + "p_def_kb_bkg.png";
        defaultSkin.iconPath = skinPath + File.separator + "background_portrait.png";
        defaultSkin.keyPath = skinPath + File.separator + "l_def_kb_bkg.png";
        defaultSkin.fontPath = skinPath + File.separator + "background_landscape.png";

        ContentValues cv = new ContentValues();
        cv.put("skin_id", defaultSkin.skinId);
        cv.put("skin_data_path", defaultSkin.skinPath);
        cv.put("skin_preview_path", defaultSkin.previewPath);
        cv.put("skin_def_port_bg", defaultSkin.backgroundPath);
        // The land and port columns are not filled in declaration order: keyPath goes to
        // skin_def_land_bg, iconPath to skin_port_bg_path and fontPath to skin_land_bg_path,
        // matching how createDefaultSkin sets those fields.
        cv.put("skin_def_land_bg", defaultSkin.keyPath);
        cv.put("skin_port_bg_path", defaultSkin.iconPath);
        cv.put("skin_land_bg_path", defaultSkin.fontPath);
        cv.put("skin_checked", defaultSkin.checked);

        database.updateSkin("" + skinId, cv);
    }

    /**
     * Only the built-in skins 1 and 2 are installed again; createSkinEngine returns the cached
     * engine here because the id is the current one.
     */
    public void reapplyCurrentSkin() {
        SkinInfo info = getSelectedSkin();
        if (info != null && (info.skinId == 2 || info.skinId == 1)) {
            createSkinEngine(info).installSkin(info);
        }
    }

    /**
     * A skin other than the current one gets a new engine that is not cached; the current skin, or
     * a null info, gets the cached engine. getCurrentSkinId switches to skin 1 as a side effect
     * when nothing is checked.
     */
    public SkinInstaller createSkinEngine(SkinInfo info) {
        if (info != null && info.skinId != getCurrentSkinId()) {
            return SkinHandlerFactory.create(appContext, info);
        }
        return getCurrentSkinEngine();
    }

    /**
     * Double-checked on LOCK so that two threads don't both build an engine. With no checked skin,
     * the rows are switched to skin 1 and that skin is installed as well; otherwise the engine is
     * only created, and installing it is left to callers such as setCurrentSkin and
     * applyFirstSkin.
     */
    public SkinInstaller getCurrentSkinEngine() {
        if (this.isSkinEngineStale()) {
            synchronized (SkinManager.LOCK) {
                if (this.isSkinEngineStale()) {
                    SkinInfo skinInfo = this.getSelectedSkin();
                    if (skinInfo == null) {
                        this.switchSkin(1L, false);
                        skinInfo = this.loadSkin(1L);
                        this.currentSkinEngine = SkinHandlerFactory.create(this.appContext, skinInfo);
                        this.currentSkinEngine.installSkin(skinInfo);
                    } else {
                        this.currentSkinEngine = SkinHandlerFactory.create(this.appContext, skinInfo);
                    }
                }
            }
        }
        return this.currentSkinEngine;
    }

    /**
     * Stale means no engine yet, or an engine built for another id than getCurrentSkinId returns;
     * that call may itself switch the rows to skin 1 when nothing is checked.
     */
    private boolean isSkinEngineStale() {
        final SkinInstaller engine = this.currentSkinEngine;
        return engine == null || engine.getSkinId() != this.getCurrentSkinId();
    }

    public ColorSource getSkinConfig() {
        return this.getCurrentSkinEngine().getSkinLayout();
    }

    public ToolboardSkin getToolboardConfig() {
        return this.getCurrentSkinEngine().getToolboardConfig();
    }

    /**
     * Answers with the engine's board height.
     */
    public int getSkinType() {
        return this.getCurrentSkinEngine().getBoardHeight();
    }

    /**
     * Layout height multiplied by ImeSkinController.scaleHeight.
     */
    public float getSkinScale() {
        return this.getCurrentSkinEngine().getSkinLayout().getHeight() * ImeSkinController.scaleHeight;
    }

    public SkinConfigManager getCustomSkinConfig() {
        return this.getCurrentSkinEngine().getCustomSkin();

    }

    /** The selected skin as the older SkinData record (see toSkinData); null when none is. */
    public SkinData getCurrentSkinRecord() {
        final SkinInfo info = this.getSelectedSkin();
        return info == null ? null : toSkinData(info);
    }

    /**
     * The same skin_table row as the older SkinData record: each column under the field name
     * SkinDao reads it into.
     */
    public static SkinData toSkinData(final SkinInfo info) {
        final SkinData data = new SkinData();
        data.id = info.skinId;
        data.skinName = info.skinName;
        data.checked = info.checked;
        data.zipPath = info.skinPath;
        data.previewPath = info.previewPath;
        data.qisPath = info.qisPath;
        data.storeType = info.storeType;
        data.hasBackground = info.hasShadow;
        data.useCustomBg = info.hasGradient;
        data.author = info.backgroundPath;
        data.version = info.keyPath;
        data.source = info.iconPath;
        data.url = info.fontPath;
        data.loaded = info.isTransparent;
        data.pinned = info.isAnimated;
        data.defaultSkin = info.defaultSkin;
        data.skinType = info.skinType;
        data.keyColor = info.alphaMax;
        data.keyAlpha = info.alphaMin;
        data.textColor = info.alphaPressed;
        data.backColor = info.defaultColor;
        data.palette = info.previewName;
        data.fontName = info.thumbName;
        data.textSize = info.keyHeight;
        data.customized = info.isSelected;
        data.transparent = info.isDownloaded;
        data.updateTime = info.lastUsed;
        data.downloadTime = info.category;
        data.md5 = info.sourceUrl;
        data.fileSize = info.fileSize;
        return data;
    }

    /**
     * The selected skin's type, or -1 without one. A new skin id drops the toolboard theme,
     * layout style and custom config kept for the previous one.
     */
    private int getStyleSkinType() {
        final SkinInfo info = this.getSelectedSkin();
        if (info == null) {
            return -1;
        }
        // styleSkinId starts at -1, so the first selected skin always resets the three caches.
        if (info.skinId != this.styleSkinId) {
            this.styleSkinId = info.skinId;
            this.toolboardStyle = null;
            this.skinStyle = null;
            this.customSkin = null;
        }
        return info.skinType;
    }

    /**
     * The current skin's layout style: the night style for type 0 and the made skins of types 11
     * and 12 (which load as type 0 does, from their common_config.ini), the default style for the
     * custom types 4, 5, 6, 9 and 10, and for theme skins (7, 8) the style their phoneSkin.ini
     * gives (see readThemeStyle). Other types get null.
     */
    public LayoutConfig getSkinStyle() {
        switch (this.getStyleSkinType()) {
            case 0:
            case 11:
            case 12:
                // Built once and kept until getStyleSkinType sees another skin id.
                if (this.skinStyle == null) {
                    this.skinStyle = new NightSkinStyle();
                }
                return this.skinStyle;
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
                // A new DefaultSkinStyle on every call; nothing is cached for these types.
                return new DefaultSkinStyle();
            case 7:
            case 8:
                if (this.skinStyle == null) {
                    this.skinStyle = this.readThemeStyle();
                }
                return this.skinStyle;
            default:
                return null;
        }
    }

    /**
     * A theme skin's style, from the phoneSkin.ini its install laid into the skin folder: the
     * candidate bar's text styles, background and margins, the symbol text colours, the function
     * icons' colour as its text colour and the keyboard's background. Null while the ini can't be
     * read, so the next call reads it again.
     */
    private LayoutConfig readThemeStyle() {
        final IniEditor ini = new IniEditor(false);
        try {
            // The ini is read from the skin folder root, not from the theme's own folder, so it
            // reflects the theme that was installed last.
            ini.load(FileUtils.getAppDataDir(this.appContext) + this.appContext.getString(R.string.skin_file_folder)
                    + File.separator + "phoneSkin.ini", "UTF-8");
        } catch (IOException e) {
            // Leaving skinStyle null here makes getSkinStyle call this again next time.
            e.printStackTrace();
            return null;
        }
        final SkinIniReader reader = new SkinIniReader(ini);
        final SkinIniReader.ButtonStyle candidate = new SkinIniReader.ButtonStyle();
        candidate.styles = reader.getBackgroundStyles("CandidateView");
        candidate.normalStyle = reader.getTextStyle("TextStyle_Candidate");
        candidate.focusStyle = reader.getTextStyle("TextStyle_Candidate_Highlight");
        candidate.margins = reader.getMargins("CandidateView");
        final SkinConfigItem style = new SkinConfigItem(candidate);
        style.setColors(reader.getColors("TextStyle_Symbol"));
        style.setTextColor(reader.getColor("CandidateIMEFunctionView", "ICON_COLOR"));
        final Map<String, SkinIniReader.ImageStyle> keyboard = reader.getBackgroundStyles("Keyboard");
        // The keyboard background is the NORMAL state's image style, or null when the Keyboard
        // section has no background styles.
        style.setImageStyle(keyboard == null ? null : keyboard.get("NORMAL"));
        return style;
    }

    /**
     * The current skin's toolboard theme, built once per skin: for type 0 the night theme for
     * skin 2 and the custom theme otherwise, for the custom types their own style, for theme
     * skins the custom theme. Null for other types, or while the theme can't be built, so the
     * next call tries again.
     */
    public ToolboardStyle getToolboardSkin() {
        final int type = this.getStyleSkinType();
        if (this.toolboardStyle == null) {
            try {
                switch (type) {
                    case 0:
                        // styleSkinId holds the selected skin's id here, because getStyleSkinType
                        // has just updated it.
                        this.toolboardStyle = this.styleSkinId == 2L ? new NightToolboardTheme(this.appContext) : new CustomToolboardTheme(this.appContext);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                        this.toolboardStyle = new SkinToolboardStyle(this.appContext);
                        break;
                    case 7:
                    case 8:
                        this.toolboardStyle = new CustomToolboardTheme(this.appContext);
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this.toolboardStyle;
    }

    /**
     * The custom skin config of the custom types 4, 5, 6, 9 and 10, read once per skin (a failed
     * read is tried again on the next call); null for other types.
     */
    public SkinConfig getCustomSkin() {
        switch (this.getStyleSkinType()) {
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
                if (this.customSkin == null) {
                    try {
                        // Only a constructor that returns normally leaves a cached config; an
                        // IOException keeps the field null for another try.
                        this.customSkin = new SkinConfig();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return this.customSkin;
            default:
                return null;
        }
    }

    /**
     * Each id in the array names one folder under parent, which is deleted with its contents.
     */
    private void deleteSkinFiles(final String parent, final String[] array) {
        final int length = array.length;
        int i = 0;
        while (i < length) {
            FileUtils.deleteDirectoryWithRename(parent + File.separator + array[i], true);
            ++i;
        }
    }

    /**
     * Runs the first-time setup only when the database holds no default skins: skin 1 from assets,
     * then the night skin package.
     */
    public void ensureDefaultSkin() throws IOException {
        if (!CollectionUtils.isNotEmpty(this.database.getDefaultSkins())) {
            this.initDefaultSkin();
            this.installNightSkin();
        }
    }

    /**
     * The skin folder must exist before createDefaultSkin makes the subfolder for skin 1; the
     * board assets are copied after the skin.
     */
    private SkinInfo initDefaultSkin() throws IOException {
        FileUtils.createDirectory(this.skinRootPath + this.appContext.getString(R.string.skin_file_folder));
        final SkinInfo defaultSkin = this.createDefaultSkin(1L);
        SkinInstaller.copyBoardAssets(this.appContext);
        return defaultSkin;
    }

    /**
     * Returns null instead of throwing when the assets can't be laid out.
     */
    public SkinInfo initDefaultSkinSafe() {
        SkinInfo initDefaultSkin = null;
        try {
            initDefaultSkin = this.initDefaultSkin();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return initDefaultSkin;
    }

    /**
     * Builds the row for a built-in skin: copies the gray assets, then the screen-size overlay
     * (files with the same name replace the first copy), then the shared res images into a res
     * subfolder.
     */
    private SkinInfo createDefaultSkin(final long skinId) {
        final SkinInfo skinInfo = new SkinInfo();
        skinInfo.skinId = skinId;
        final String string = this.skinRootPath + this.appContext.getString(R.string.skin_file_folder) + File.separator + skinId;
        FileUtils.createDirectory(string);
        this.copyAssetDir("skins/gray", string);
        final String dpiFolder = this.getDpiFolder();
        this.copyAssetDir("skins/gray" + dpiFolder, string);
        this.copySkinAssets(dpiFolder, string + "/res");
        skinInfo.storeType = 1;
        skinInfo.qisPath = "";
        skinInfo.skinPath = string + File.separator + "skin.dat";
        skinInfo.previewPath = string + File.separator + "preview.png";
        // The shadow and gradient flags record whether a non-empty portrait and landscape
        // background came with the assets.
        skinInfo.hasShadow = FileUtils.existsNonEmpty(string + File.separator + "background_portrait.png");
        skinInfo.hasGradient = FileUtils.existsNonEmpty(string + File.separator + "background_landscape.png");
        skinInfo.isTransparent = false;
        skinInfo.isAnimated = false;
        skinInfo.backgroundPath = string + File.separator + "p_def_kb_bkg.png";
        skinInfo.iconPath = string + File.separator + "background_portrait.png";
        skinInfo.keyPath = string + File.separator + "l_def_kb_bkg.png";
        skinInfo.fontPath = string + File.separator + "background_landscape.png";
        skinInfo.defaultSkin = true;
        skinInfo.skinName = "\u9ed8\u8ba4";
        // An existing row keeps its checked flag; a first install marks the skin checked, inserts
        // it, stores its id in the settings and installs it. saveSkin then updates the row in both
        // cases.
        final SkinInfo skinById = this.loadSkin(skinId);
        if (skinById != null) {
            skinInfo.checked = skinById.checked;
        } else {
            skinInfo.checked = true;
            this.saveSkinRecord(skinInfo);
            SettingsManager.getInstance().setSkinId(skinInfo.skinId);
            SkinHandlerFactory.create(this.appContext, skinInfo).installSkin(skinInfo);
        }
        this.saveSkin(skinInfo);
        return skinInfo;
    }

    /**
     * Picks the asset folder by the shorter screen side: 1080 and above gives "/xxdpi", 720 to
     * 1079 gives "/xdpi", below 720 "/mdpi"; for example 720x1280 yields "/xdpi".
     */
    public String getDpiFolder() {
        // The shorter side stays 0 if the constructor could not measure it, so it is measured
        // again here.
        if (SkinManager.minScreenSide == 0) {
            SkinManager.minScreenSide = ScreenUtils.getMinScreenSize(this.appContext);
        }
        final int minScreenSide = SkinManager.minScreenSide;
        if (minScreenSide >= 1080) {
            return "/xxdpi";
        }
        if (minScreenSide >= 720) {
            return "/xdpi";
        }
        return "/mdpi";
    }

    /**
     * Both "/mdpi" and "/xdpi" take the xdpi image set; every other value, including "/xxdpi",
     * takes the xxdpi set.
     */
    public void copySkinAssets(final String s, final String s2) {
        FileUtils.createDirectory(s2);
        if ("/mdpi".equals(s) || "/xdpi".equals(s)) {
            this.copyAssetDir("skin_configer/qq_res/xdpi", s2);
            return;
        }
        this.copyAssetDir("skin_configer/qq_res/xxdpi", s2);
    }

    /**
     * Copies only the direct entries of the asset folder, one copyAsset call per entry; an empty
     * or missing folder copies nothing, and an IOException stops the loop with the earlier files
     * kept.
     */
    private void copyAssetDir(final String s, final String parent) {
        try {
            final String[] list = this.appContext.getAssets().list(s);
            for (int length = list.length, i = 0; i < length; ++i) {
                FileUtil.copyAsset(this.appContext, s + "/" + list[i], parent + "/" + list[i]);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * b selects the DETAIL_SKIN broadcast instead of SWITCH_SKIN; a missing row (or one
     * getSkinById rejects) is logged and nothing changes.
     */
    public void switchSkin(final long l, final boolean b) {
        final SkinInfo loadSkin = this.getSkinById(l);
        if (loadSkin == null) {
            Log.e("SkinManager", "\u66f4\u65b0\u76ae\u80a4\u5207\u6362\u6570\u636e\u5931\u8d25");
            return;
        }
        this.applySkinData(loadSkin, b);
    }

    private void applySkinData(final SkinInfo loadSkin, final boolean b) {
        final long skinId = loadSkin.skinId;
        final long lastUsed = loadSkin.lastUsed;
        final String sourceUrl = loadSkin.sourceUrl;
        final String skinName = loadSkin.skinName;
        // Broadcasts use the store id (lastUsed) when the skin has one and the local id otherwise;
        // for example local 150 with store id 98765 is announced as 98765.
        final long skinId2 = ((loadSkin.lastUsed == 0L) ? skinId : loadSkin.lastUsed);
        final int skinType = loadSkin.skinType;
        final String previewPath = loadSkin.previewPath;
        final SkinInfo current = this.getSelectedSkin();
        long uncheckedId;
        long previousId;
        // The current skin counts as previous only when its local id differs from the announced id
        // of the new one; its unchecked id follows the same store-id rule.
        if (current != null && current.skinId != skinId2) {
            previousId = current.skinId;
            uncheckedId = (current.lastUsed == 0L) ? previousId : current.lastUsed;
        } else {
            uncheckedId = -1L;
            previousId = -1L;
        }
        // The database rows are updated before any broadcast goes out, so receivers that reread
        // the database see the new selection; the cached selection is read again from them.
        this.updateSkinId(skinId, previousId);
        // Runs after updateSkinId so the user-skin flag matches the new checked row; the cache is
        // cleared afterwards so the next read picks up the new row.
        this.clearSkinFlag(skinId);
        this.clearSelectedSkin();
        if (b) {
            sendDetailSkinBroadcast(this.appContext, uncheckedId, skinId2);
        } else {
            sendSwitchSkinBroadcast(this.appContext, uncheckedId, skinId2);
        }
        final boolean customType = loadSkin.isCustomType();
        // Types 5 and 6 share their local preview image; every other type shares its name, store
        // id and image URL.
        if (skinType != 6 && skinType != 5) {
            final boolean specialType = loadSkin.isSpecialType();
            sendShareSkinInfoBroadcast(this.appContext, lastUsed, skinName, sourceUrl, customType, specialType);
        } else {
            sendShareSkinBroadcast(this.appContext, previewPath, skinType);
        }
        // 1: away from the default skin, 2: back to the default skin, 3: any other switch
        final int type = previousId == 1L && skinId != 1L ? 1 : previousId != 1L && skinId == 1L ? 2 : 3;
        ThemeStatistics.getInstance().recordSkinSwitch(type);
    }

    /**
     * key_is_share is true only when a local image path is given.
     */
    private void sendShareSkinBroadcast(final Context context, final String s, final int i) {
        final Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.skinstore.action.SHARE_SKIN");
        intent.putExtra("key_share_local_image", s);
        intent.putExtra("key_share_skin_TYPE", i);
        intent.putExtra("key_is_share", !TextUtils.isEmpty(s));
        context.sendBroadcast(intent);
    }

    public static void sendUpdateSkinVersionBroadcast(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.skinstore.action.UPDATE_SKIN_VERSION");
        context.sendBroadcast(intent);
    }

    /**
     * When both ids are the same, the unchecked id is sent as -1 so that receivers don't uncheck
     * the skin that was just checked.
     */
    public static void sendSwitchSkinBroadcast(final Context context, final long n, final long n2) {
        final Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN");
        long n3 = n;
        if (n == n2) {
            n3 = -1L;
        }
        intent.putExtra("key_unchecked_skin_id", n3);
        intent.putExtra("key_checked_skin_id", n2);
        context.sendBroadcast(intent);
    }

    /**
     * Same ids rule as sendSwitchSkinBroadcast, under the DETAIL_SKIN action.
     */
    private void sendDetailSkinBroadcast(final Context context, final long n, final long n2) {
        final Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN");
        long n3 = n;
        if (n == n2) {
            n3 = -1L;
        }
        intent.putExtra("key_unchecked_skin_id", n3);
        intent.putExtra("key_checked_skin_id", n2);
        context.sendBroadcast(intent);
    }

    /**
     * Sharing is offered only with a non-empty image URL and a non-zero id; the id travels as a
     * string.
     */
    private void sendShareSkinInfoBroadcast(final Context context, final long n, final String s, final String s2, final boolean b, final boolean b2) {
        final Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.skinstore.action.SHARE_SKIN");
        intent.putExtra("key_share_name", s);
        intent.putExtra("key_share_image", s2);
        intent.putExtra("key_share_id", String.valueOf(n));
        intent.putExtra("key_is_share", !TextUtils.isEmpty(s2) && n != 0L);
        intent.putExtra("is_ugc", b);
        intent.putExtra("is_colorful", b2);
        context.sendBroadcast(intent);
    }

    /**
     * Local ids for new skins start at 101: any maximum of 100 or less is raised to 100 first, so
     * an empty table yields 101 and a maximum of 157 yields 158.
     */
    public long getNextSkinId() {
        return this.getMaxSkinId() + 1L;
    }

    private long getMaxSkinId() {
        final long maxSkinId = this.database.getMaxSkinId();
        if (maxSkinId <= 100L) {
            return 100L;
        }
        return maxSkinId;
    }

    public void saveSkinDetail(final SkinDetailBean.RelationInfo relationInfo) {
        this.database.saveLover(relationInfo);
    }

    /**
     * Creates a folder named after the archive (see buildSkinDirName), copies the archive into it
     * and unzips it there, returning that folder; any exception returns null and leaves the partly
     * filled folder behind.
     */
    public String extractSkinArchive(String string, final boolean b) {
        try {
            final String skinDirName = this.buildSkinDirName(string, System.currentTimeMillis());
            final String skinDir = this.skinRootPath + this.appContext.getString(R.string.skin_file_folder) + File.separator + skinDirName;
            FileUtils.createDirectory(skinDir);
            final String substring = string.substring(string.lastIndexOf(File.separator) + 1, string.length());
            FileUtils.copyFileContent(skinDir + File.separator + substring, string);
            ZipUtil.unzip(string, skinDir);
            return skinDir;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * An empty name gets the current time in milliseconds as folder name; the folder is created if
     * missing.
     */
    public String getSkinDirectory(final String s) {
        final String dirName = TextUtils.isEmpty(s) ? String.valueOf(System.currentTimeMillis()) : s;
        final String string = this.skinRootPath + this.appContext.getString(R.string.skin_file_folder) + File.separator + dirName;
        FileUtils.createDirectory(string);
        return string;
    }

    /**
     * Imports a downloaded .ssf or .qisx package: copies and unzips it into its own folder, reads
     * its theme config, fills and saves the row, then deletes the source archive. Any exception, a
     * skin id of -1, an unreadable type or a missing preview returns null and leaves the unzipped
     * folder behind.
     */
    public SkinInfo importSkin(final String s, final int n, final String sourceUrl, final SkinDetailBean skinDetailBean) {
        final String dirName = this.buildSkinDirName(s, System.currentTimeMillis());
        final String string = this.skinRootPath + this.appContext.getString(R.string.skin_file_folder) + File.separator + dirName;
        FileUtils.createDirectory(string);
        final String substring = s.substring(s.lastIndexOf(File.separator) + 1, s.length());
        FileUtils.copyFileContent(string + File.separator + substring, s);
        try {
            ZipUtil.unzip(s, string);
            final ThemeSkinManager.ThemeConfig readThemeConfig = ThemeSkinManager.readThemeConfig(string);
            final String pickResolutionFolder = ThemeSkinManager.pickResolutionFolder(readThemeConfig);
            // Long.decode also takes hexadecimal, so "0x1F" gives 31; a value that is no number
            // throws and ends in the null return below.
            final long long1 = Long.decode(readThemeConfig.skinId);
            if (long1 == -1L) {
                return null;
            }
            final SkinInfo u = this.getSkinById(long1);
            // A skin already stored, when the detail carries no positive update time, is not
            // rewritten: only its transparent image and preview are refreshed and the stored row
            // is returned.
            if (u != null && skinDetailBean != null && skinDetailBean.updateTime <= 0L) {
                this.copyTransparentImage(string);
                if (!copyPreview(string, readThemeConfig)) {
                    return null;
                }
                return u;
            }
            SkinInfo skinInfo;
            if (u != null) {
                skinInfo = u;
            } else {
                skinInfo = new SkinInfo();
            }
            // An .ssf package is always type 7; a .qisx package takes its type from
            // qqPhoneTheme.ini, and an unknown type there stops the import.
            if (s.endsWith(".ssf")) {
                skinInfo.skinType = 7;
            } else if (s.endsWith(".qisx")) {
                skinInfo.skinType = this.readSkinType(string);
                if (skinInfo.skinType == -1) {
                    return null;
                }
            }
            // The preview must be inside the package, since copyPreview is what produces
            // preview.png.
            final boolean preview = copyPreview(string, readThemeConfig);
            if (!preview) {
                return null;
            }
            skinInfo.skinId = long1;
            // lastUsed holds the store id, which the broadcasts and toSaveResult use; for imports
            // it equals the local id.
            skinInfo.lastUsed = long1;
            if (skinDetailBean != null) {
                skinInfo.md5 = skinDetailBean.shareTitle;
                skinInfo.extraInfo = skinDetailBean.shareDesc;
                skinInfo.tagText = skinDetailBean.shareWeiboMsg;
                skinInfo.lastUpdate = skinDetailBean.updateTime;
                skinInfo.sizeLevel = skinDetailBean.shareType;
                skinInfo.lastError = skinDetailBean.videoUrl;
                if (skinDetailBean.relation != null) {
                    skinInfo.updateTime = skinDetailBean.relation.skinId;
                }
            }
            skinInfo.defaultSkin = false;
            skinInfo.checked = false;
            skinInfo.storeType = n;
            skinInfo.qisPath = string + File.separator + substring;
            // The ini of the chosen resolution folder: phoneSkin.ini, or skin.ini when
            // phoneSkin.ini is missing or empty.
            skinInfo.skinPath = string + File.separator + pickResolutionFolder + File.separator + "phoneSkin.ini";
            skinInfo.previewPath = string + File.separator + "preview.png";
            skinInfo.hasShadow = false;
            skinInfo.hasGradient = false;
            skinInfo.isTransparent = false;
            skinInfo.isAnimated = false;
            skinInfo.backgroundPath = "";
            skinInfo.iconPath = "";
            skinInfo.keyPath = "";
            skinInfo.fontPath = "";
            if (!FileUtils.existsNonEmpty(skinInfo.skinPath)) {
                skinInfo.skinPath = string + File.separator + pickResolutionFolder + File.separator + "skin.ini";
                FileUtils.existsNonEmpty(skinInfo.skinPath);
            }
            skinInfo.skinName = readThemeConfig.skinName;
            skinInfo.category = readThemeConfig.skinAuthor;
            if (!TextUtils.isEmpty(sourceUrl)) {
                skinInfo.sourceUrl = sourceUrl;
            }
            // Sound is on when the theme says "1" or the package has the default sound ini.
            skinInfo.isSelected = "1".equals(readThemeConfig.isSound) || this.hasSoundConfig(string);
            skinInfo.isDownloaded = "1".equals(readThemeConfig.isAnimation);
            final File file = new File(s);
            if (file.exists()) {
                skinInfo.fileSize = file.length();
            }
            final File file2 = new File(string + File.separator + "mask.png");
            final File file3 = new File(string + File.separator + "mask2.png");
            final File file4 = new File(string + File.separator + "mask_result.png");
            // Any of the three mask images marks the skin as 3D, unless the store detail gives its
            // own is3d flag, which wins.
            skinInfo.showBorder = file2.exists() || file3.exists() || file4.exists();
            if (skinDetailBean != null) {
                skinInfo.showBorder = skinDetailBean.is3d;
            }
            // Theme types 7 and 8 need the transparent image; types 9 and 10 read their button
            // alpha and have their background images scaled to this screen.
            if (skinInfo.skinType != 7 && skinInfo.skinType != 8) {
                if (skinInfo.skinType == 9 || skinInfo.skinType == 10) {
                    skinInfo.alphaMax = this.readButtonAlpha(string);
                    this.scaleSkinImages(string);
                }
            } else {
                this.copyTransparentImage(string);
            }
            this.saveOrUpdateSkin(skinInfo);
            if (skinDetailBean != null) {
                this.database.saveLover(skinDetailBean.relation);
            }
            // Only the downloaded archive is deleted; the copy inside the skin folder stays as
            // qisPath.
            IoUtils.deleteQuietly(s);
            return skinInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Renames the theme's square preview to preview.png. The name must be non-empty and resolve
     * inside the skin folder, so a name such as "../x.png" returns false without renaming.
     */
    public boolean copyPreview(String string, final ThemeSkinManager.ThemeConfig themeConfig) {
        boolean b;
        final String squarePreview = themeConfig.squarePreview;
        if (!TextUtils.isEmpty(squarePreview) && isInsideDirectory(new File(string), new File(string + File.separator + squarePreview))) {
            FileUtils.renameFile(string + File.separator + squarePreview, string + File.separator + "preview.png");
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    /**
     * Compares canonical paths with a trailing separator added, so that "/s/12" does not count as
     * containing "/s/123/a.png"; a path that can't be resolved counts as outside.
     */
    private static boolean isInsideDirectory(final File dir, final File file) {
        try {
            final String base = dir.getCanonicalPath();
            final String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * 255 when the package has no skin-config.ini; otherwise button_alpha of [skin_custom] through
     * Integer.decode, so "0xCC" gives 204.
     */
    public int readButtonAlpha(final String s) throws IOException {
        final String str = s + "/skin-config.ini";
        int n = 255;
        if (new File(str).exists()) {
            final IniEditor iniEditor = new IniEditor(false);
            iniEditor.load(str, "UTF-8");
            n = Integer.decode(iniEditor.get("skin_custom", "button_alpha"));
        }
        return n;
    }

    public boolean hasSoundConfig(final String s) {
        return new File(s + File.separator + "default" + File.separator + "sound_android.ini").exists();
    }

    /**
     * The folder name is the archive's file name without its last extension, for example
     * "night.qisx" gives "night" and "a.tar.gz" gives "a.tar"; a missing file, or a name with no
     * dot, falls back to the given time in milliseconds.
     */
    private String buildSkinDirName(String s, final Long i) {
        String name = "" + i;
        final File file = new File(s);
        if (file.exists()) {
            s = file.getName();
            if (!TextUtils.isEmpty(s) && s.contains(".")) {
                name = s.substring(0, s.lastIndexOf("."));
            }
        }
        return name;
    }


    public ThemeSkinManager.ThemeConfig getSkinInfo() {
        return this.getCurrentSkinEngine().createExtraConfig();
    }

    /**
     * A package without qqPhoneTheme.ini is type 8; otherwise the General section's skin_type is
     * mapped by mapSkinType.
     */
    public int readSkinType(final String s) throws IOException {
        final String str = s + "/qqPhoneTheme.ini";
        if (!new File(str).exists()) {
            return 8;
        }
        final IniEditor iniEditor = new IniEditor(false);
        iniEditor.load(str, "UTF-8");
        return mapSkinType(iniEditor.get("General", "skin_type"));
    }

    /**
     * Maps the package's type number to the stored type: 1 to 8, 2 to 7, 3 to 0, 4 to 10, 5 to 9,
     * 6 to 11, 7 to 12; empty or any other number gives -1. Integer.decode throws on text that is
     * no number.
     */
    public static int mapSkinType(final String s) {
        if (!TextUtils.isEmpty(s)) {
            switch (Integer.decode(s)) {
                default: {
                    return -1;
                }
                case 7: {
                    return 12;
                }
                case 6: {
                    return 11;
                }
                case 5: {
                    return 9;
                }
                case 4: {
                    return 10;
                }
                case 3: {
                    return 0;
                }
                case 2: {
                    return 7;
                }
                case 1:
                    return 8;
            }
        }
        return -1;
    }

    /**
     * Types 11 and 12 both count as dark.
     */
    public boolean isDarkSkin() {
        return getSelectedSkin().skinType == 11 || this.isOverlaySkin();
    }

    public boolean isOverlaySkin() {
        return getSelectedSkin().skinType == 12;
    }

    /**
     * Fits a colour skin's images to this screen: portrait images are scaled to the shorter side,
     * and landscape images to the longer side with the portrait's width ratio. The ratio is taken
     * before the portrait is rewritten, for example a 1440-wide portrait on a 1080 screen gives
     * 1.333.
     */
    public void scaleSkinImages(final String s) {
        final int screenSize = SkinManager.minScreenSide;
        final int landscapeWidth = SkinManager.maxScreenSide;
        // A missing or unreadable portrait makes decodeFile return null and getWidth throw, which
        // importSkin's catch turns into a failed import.
        final Bitmap decodeFile = BitmapFactory.decodeFile(s + "/background_portrait.png");
        final int width = decodeFile.getWidth();
        final float n = screenSize;
        final float n2 = width * 1.0f / n;
        this.resizeImageFile(s + "/background_portrait.png", screenSize);
        this.resizeImageFile(s + "/toolbar_portrait.png", screenSize);
        this.scaleImageFile(s + "/background_landscape.png", n2, landscapeWidth);
        this.scaleImageFile(s + "/toolbar_landscape.png", n2, landscapeWidth);
    }

    /**
     * A null result (no image, or ratio exactly 1) leaves the file as it is.
     */
    private void scaleImageFile(final String s, final float n, final int n2) {
        final Bitmap scaleBitmap = this.scaleBitmap(BitmapFactory.decodeFile(s), n, n2);
        if (scaleBitmap != null) {
            FileUtils.saveBitmapToFile(s, scaleBitmap);
        }
    }

    /**
     * Width becomes about n2, since width divided by (width / n2) is n2, and height is divided by
     * n; for example 2560x800 with n 1.333 and n2 2340 gives about 2340x600. A ratio of exactly 1
     * returns null and nothing is rewritten.
     */
    private Bitmap scaleBitmap(Bitmap createScaledBitmap, final float n, final int n2) {
        if (createScaledBitmap == null) {
            createScaledBitmap = null;
        } else if (n != 1.0f) {
            final float n3 = (float) createScaledBitmap.getWidth();
            final float n4 = (float) n2;
            createScaledBitmap = Bitmap.createScaledBitmap(createScaledBitmap, (int) ((float) createScaledBitmap.getWidth() / (n3 * 1.0f / n4)), (int) (createScaledBitmap.getHeight() / n), false);
        } else {
            createScaledBitmap = null;
        }
        return createScaledBitmap;
    }

    private void resizeImageFile(final String s, final int n) {
        final Bitmap resizeBitmap = this.resizeBitmap(BitmapFactory.decodeFile(s), n);
        if (resizeBitmap != null) {
            FileUtils.saveBitmapToFile(s, resizeBitmap);
        }
    }

    /**
     * Scales width to n and height by the same ratio, for example 1440x960 to n 1080 gives ratio
     * 1.333 and 1080x720; a bitmap already n wide returns null, so the file is not written again.
     */
    private Bitmap resizeBitmap(Bitmap createScaledBitmap, final int n) {
        if (createScaledBitmap == null) {
            createScaledBitmap = null;
        } else if (createScaledBitmap.getWidth() != n) {
            final float n2 = createScaledBitmap.getWidth() * 1.0f / n;
            createScaledBitmap = Bitmap.createScaledBitmap(createScaledBitmap, n, (int) (createScaledBitmap.getHeight() / n2), false);
        } else {
            createScaledBitmap = null;
        }
        return createScaledBitmap;
    }

    /**
     * Copies the transparent.png asset into the skin folder, replacing any file of that name.
     */
    public void copyTransparentImage(final String s) throws IOException {
        FileUtil.copyAsset(this.appContext, "custom_skin" + File.separator + "transparent.png", s + File.separator + "transparent.png");
    }

    /**
     * Among the type 0 rows, deletes the skins that UiUtils.getSkinType classifies as 3;
     * getSkinsByType may return null, which is checked.
     */
    public void removeLocalSkins() {
        final List<SkinInfo> skinsByType = this.getSkinsByType(0);
        if (skinsByType != null && skinsByType.size() > 0) {
            for (final SkinInfo skinInfo : skinsByType) {
                if (UiUtils.getSkinType(this.appContext, skinInfo.skinId) == 3) {
                    this.deleteSkin(skinInfo.skinId);
                }
            }
        }
    }

    /**
     * Gives the dialog the window token of the given view and adds a window flag before it is
     * shown; with a null view the dialog's window is left as it is.
     */
    private void attachDialogToView(final ProgressDialog progressDialog, final View view) {
        if (view != null) {
            final Window window = progressDialog.getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.token = view.getWindowToken();
            attributes.type = 1003;
            window.setAttributes(attributes);
            window.addFlags(131072);
        }
    }

    public ProgressDialog createProgressDialog(final String title, final String message, final int progressStyle, final Context context, final View view, final boolean b) {
        final ProgressDialog progressDialog = new ProgressDialog(context) {
            @Override
            public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
                // Key code 4 cancels the download client, marks the task cancelled, interrupts the
                // download and worker threads and dismisses; false lets the key go on to default
                // handling.
                if (n == 4) {
                    DictConfigClient.getInstance(SkinManager.this.appContext).cancel();
                    if (SkinManager.this.baseTask != null) {
                        SkinManager.this.baseTask.setCancelled(true);
                    }
                    if (SkinManager.this.baseTaskThread != null) {
                        SkinManager.this.baseTaskThread.interrupt();
                    }
                    if (SkinManager.this.workerThread != null) {
                        SkinManager.this.workerThread.interrupt();
                    }
                    this.dismiss();
                }
                return false;
            }
        };
        progressDialog.setProgressStyle(progressStyle);
        // Style 1 gets a maximum of 100 so progress is set in percent.
        if (progressStyle == 1) {
            progressDialog.setMax(100);
        }
        progressDialog.setTitle(title);
        progressDialog.setIcon(R.drawable.icon);
        if (message != null) {
            progressDialog.setMessage(message);
        }
        // The cancel button stops the same work as the back key, and the dialog then closes as
        // buttons do by default.
        if (b) {
            progressDialog.setButton(this.appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    DictConfigClient.getInstance(SkinManager.this.appContext).cancel();
                    if (SkinManager.this.baseTask != null) {
                        SkinManager.this.baseTask.setCancelled(true);
                    }
                    if (SkinManager.this.baseTaskThread != null) {
                        SkinManager.this.baseTaskThread.interrupt();
                    }
                    if (SkinManager.this.workerThread != null) {
                        SkinManager.this.workerThread.interrupt();
                    }
                }
            });
        }
        this.attachDialogToView(progressDialog, view);
        return progressDialog;
    }

    /**
     * With nothing checked, the first default skin is applied; otherwise the current skin's engine
     * checks the skin.
     */
    public void refreshCurrentSkin() {
        SkinInfo skinInfo = this.getSelectedSkin();
        if (skinInfo == null) {
            try {
                this.applyFirstSkin();
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        this.createSkinEngine(skinInfo).checkSkin(skinInfo);
    }

    /**
     * Synchronized so that switch requests are posted one at a time. It fails when the row is
     * missing or PrivacyStateUtils.isInitialized() is true; otherwise it resets the stored text
     * colour and colour index and posts a TimedEvent with the id and flag, and the rows are not
     * changed here.
     */
    public synchronized boolean switchSkinNow(final long l, final boolean b) {
        if (this.getSkinById(l) == null || PrivacyStateUtils.isInitialized()) {
            Log.e("SkinManager", "\u66f4\u65b0\u76ae\u80a4\u5207\u6362\u6570\u636e\u5931\u8d25");
            return false;
        }
        this.inputSettings.setSkinTextColor(Integer.MIN_VALUE);
        this.inputSettings.setSkinColorIndex(-1);
        final TimedEvent timedEvent = new TimedEvent(l);
        timedEvent.setFlagged(b);
        EventBus.getDefault().post(timedEvent);
        return true;
    }

    /**
     * Installs the skin with an engine built before the rows change, so a new id gets a fresh
     * engine; applySkinData then clears the cache, which the last line fills with this row again.
     */
    public void setCurrentSkin(final boolean b, final long skinId) {
        final SkinInfo skinById = this.getSkinById(skinId);
        final SkinInstaller create = this.createSkinEngine(skinById);
        create.installSkin(skinById);
        applySkinData(skinById, b);
        SettingsManager.getInstance().setSkinId(skinId);
        ToolboardManager.clearBoardCache();
        ToolbarItemView.resetIconSize();
        selectedSkin = skinById;
    }

    /**
     * Quiet means the SWITCH_SKIN action is used later rather than DETAIL_SKIN.
     */
    public synchronized boolean switchSkinQuiet(final long n) {
        return this.switchSkinNow(n, false);
    }

    public synchronized boolean restoreDefaultSkin() {
        final String[] stringArray = this.appContext.getResources().getStringArray(R.array.skin_id_array);
        // Night mode 1, or a night system UI while the settings follow the system's dark mode,
        // switches to skin 0; otherwise to the first id of skin_id_array, or 0 when that array is
        // empty.
        final int n = (this.inputSettings.getNightMode() == 1) ? 1 : 0;
        long n2;
        if (stringArray == null || stringArray.length <= 0) {
            n2 = 0L;
        } else {
            n2 = Long.parseLong(stringArray[0]);
        }
        if (n != 0 || (isNightUiMode(this.appContext) && this.inputSettings.isFollowSystemDarkMode())) {
            n2 = 0L;
        }
        return this.switchSkinNow(n2, false);
    }

    /**
     * The reply handler is created on the calling thread, so this must be called from a thread
     * with a looper. Result 1 means switched and the skin was found; 2 means failure.
     */
    public synchronized void changeSkinInBackground(final Context context, final Handler handler, final long skinId, final boolean b, final View view, final boolean showDialog) {
        final ProgressDialog dialog = this.createProgressDialog(null, context.getString(R.string.skin_set_change_skin_wait_msg), 0, context, view, false);
        if (showDialog) {
            dialog.show();
        }
        // Created on the calling thread, so its messages arrive there; it cancels the dialog
        // first, then answers 1 with SkinName when the row is found after the switch and 2
        // otherwise.
        final Handler handler2 = new Handler() {
            public void handleMessage(final Message message) {
                if (showDialog) {
                    dialog.cancel();
                }
                if (20 == message.what) {
                    final SkinInfo skinById = SkinManager.this.getSkinById(skinId);
                    if (handler != null) {
                        final Message obtainMessage = handler.obtainMessage();
                        int what;
                        if (skinById != null) {
                            what = 1;
                        } else {
                            what = 2;
                        }
                        obtainMessage.what = what;
                        final Bundle data = new Bundle();
                        if (skinById != null) {
                            data.putString("SkinName", skinById.skinName);
                        }
                        obtainMessage.setData(data);
                        message.obj = skinId;
                        handler.sendMessage(obtainMessage);
                    }
                } else if (handler != null) {
                    final Message obtainMessage = handler.obtainMessage();
                    obtainMessage.what = 2;
                    handler.sendMessage(obtainMessage);
                }
            }
        };
        // The switch request runs off the calling thread; 20 means switchSkinNow accepted it, 22
        // that it refused.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Message message = new Message();
                if (SkinManager.this.switchSkinNow(skinId, b)) {
                    message.what = 20;
                } else {
                    message.what = 22;
                }
                message.obj = skinId;
                handler2.sendMessage(message);
            }
        });
        thread.setName("changeSkin");
        thread.start();
    }

    /**
     * Stores the keyboard size and switches to the current skin again, so that it is rebuilt at
     * that size; the handler gets the switch's answer (1 switched, 2 failed).
     */
    public void setSkinSize(final Context context, final Handler handler, final int size) {
        this.inputSettings.setSkinSize(size);
        this.changeSkinInBackground(context, handler, this.getCurrentSkinId(), false, null, true);
    }

    /**
     * Imports a package on a worker thread and then switches to it. The caller's handler gets 15
     * at once; a successful import that is enabled by default switches in the background without a
     * dialog, and other outcomes show a failure dialog whose dismissal sends 12.
     */
    @Deprecated
    public void importSkinAsync(final Context context, final Handler handler, final String s, final int n, final View view, final String s2, final boolean flag, final SkinDetailBean skinDetailBean) {
        handler.sendEmptyMessage(15);
        final Handler handler2 = new Handler() {
            public void handleMessage(final Message message) {
                try {
                    // 10 carries the new id under skin_id; 12 means the import failed; anything
                    // else, such as 13 for a skin not enabled by default, gets the compatibility
                    // message.
                    if (10 == message.what) {
                        final long long1 = message.getData().getLong("skin_id");
                        SkinManager.this.changeSkinInBackground(context, handler, long1, flag, view, false);
                    } else if (12 == message.what) {
                        final String string = SkinManager.this.appContext.getString(R.string.skin_import_fail_title);
                        final String string2 = SkinManager.this.appContext.getString(R.string.skin_import_fail_msg);
                        SkinManager.this.showImportDialog(context, handler, view, string, string2, 12);
                    } else {
                        final String string3 = SkinManager.this.appContext.getString(R.string.skin_import_fail_title);
                        final String string4 = SkinManager.this.appContext.getString(R.string.skin_import_fail_compat_msg);
                        SkinManager.this.showImportDialog(context, handler, view, string3, string4, 12);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Message message = new Message();
                SkinInfo importSkin = null;
                // Only .ssf and .qisx packages are imported; any other path counts as a failed
                // import.
                if (s.endsWith(".ssf") || s.endsWith(".qisx")) {
                    importSkin = SkinManager.this.importSkin(s, n, s2, skinDetailBean);
                }
                int what = 12;
                if (importSkin != null) {
                    what = 10;
                }
                message.what = what;
                // The bundle is set only for skins enabled by default, which are the only ones
                // that keep what 10.
                if (importSkin != null && importSkin.isEnabledByDefault) {
                    final Bundle data = new Bundle();
                    data.putLong("skin_id", importSkin.skinId);
                    data.putInt("width", importSkin.colorIndex);
                    data.putInt("height", importSkin.fontIndex);
                    message.setData(data);
                }
                if (importSkin != null && !importSkin.isEnabledByDefault) {
                    message.what = 13;
                }
                handler2.sendMessage(message);
            }
        });
        thread.setName("importSkin");
        thread.start();
    }

    /**
     * Writes the row through replaceSkin, with no check whether it exists.
     */
    public boolean saveSkinRecord(final SkinInfo skinInfo) {
        return this.database.replaceSkin(1, skinInfo);
    }

    /**
     * Skins above id 1 are counted as downloaded and added to the user skin list; then a missing
     * row is inserted and an existing one updated.
     */
    public boolean saveOrUpdateSkin(final SkinInfo skinInfo) {
        if (skinInfo.skinId > 1L) {
            skinInfo.downloadCount = 1;
            this.database.addUserSkin(skinInfo.skinId);
        }
        if (this.database.getSkinById(String.valueOf(skinInfo.skinId)) == null) {
            return this.database.replaceSkin(1, skinInfo);
        }
        return this.database.updateSkinData(1, skinInfo);
    }

    /**
     * Deletes the folder holding the row's skinPath and then the row; any exception, such as a
     * missing row, returns true.
     */
    public boolean deleteSkin(final long l) {
        try {
            final SkinInfo skinById = this.getSkinById(l);
            FileUtils.deleteDirectoryContents(skinById.skinPath.substring(0, skinById.skinPath.lastIndexOf(File.separatorChar)), true);
            return this.database.deleteSkin(1, skinById);
        } catch (Exception ex) {
            return true;
        }
    }

    public List<SkinInfo> getSkinList() {
        return this.loadSkinList();
    }

    /**
     * Never null: no rows give an empty list; otherwise rows without files are dropped by
     * refreshSkinList.
     */
    public List<SkinInfo> loadSkinList() {
        final List<SkinInfo> skinList = this.database.getSkinList(1);
        if (skinList == null) {
            return new ArrayList<SkinInfo>();
        }
        this.refreshSkinList(skinList);
        return skinList;
    }

    /**
     * For default and type 0 skins whose preview.png is missing, the path switches to a .jpg with
     * the same name, for example ".../preview.png" becomes ".../preview.jpg"; other skins keep
     * their stored path.
     */
    private String resolvePreviewPath(SkinInfo skinInfo) {
        String p = skinInfo.previewPath;
        if ((skinInfo.defaultSkin || skinInfo.skinType == 0) && !TextUtils.isEmpty(skinInfo.previewPath)) {
            String s = skinInfo.previewPath;
            if (!new File(s).exists()) {
                p = s.substring(0, s.length() - 3) + "jpg";
            }
        }
        return p;
    }


    /**
     * Size of the package: the stored size without a qisPath; for default skins the length of the
     * asset; for type 0 the length of the file on disk. An asset that can't be opened keeps the
     * stored size.
     */
    private long getSkinFileSize(SkinInfo skinInfo) {
        long fileSize = skinInfo.fileSize;
        if (TextUtils.isEmpty(skinInfo.qisPath)) {
            return fileSize;
        }
        if (skinInfo.defaultSkin) {
            try {
                AssetFileDescriptor fd = this.appContext.getAssets().openFd(skinInfo.qisPath);
                if (fd != null) {
                    fileSize = fd.getLength();
                }
            } catch (IOException e) {
            }
        } else if (skinInfo.skinType == 0) {
            File file = new File(skinInfo.qisPath);
            if (file.exists()) {
                fileSize = file.length();
            }
        }
        return fileSize;
    }


    /**
     * Unlike the other lists, default rows are not filtered: only their preview paths are
     * resolved, and null becomes an empty list.
     */
    public List<SkinInfo> getAllSkins() {
        List<SkinInfo> defaultSkins = this.database.getDefaultSkins();
        if (defaultSkins == null) {
            defaultSkins = new ArrayList<SkinInfo>();
        }
        for (SkinInfo skinInfo : defaultSkins) {
            skinInfo.previewPath = resolvePreviewPath(skinInfo);
        }
        return defaultSkins;
    }

    /**
     * Passes null through, unlike loadSkinList.
     */
    public List<SkinInfo> getSkinsByType(final int n) {
        final List<SkinInfo> skinsByType = this.database.getSkinsByType(1, n);
        if (skinsByType == null) {
            return null;
        }
        this.refreshSkinList(skinsByType);
        return skinsByType;
    }

    public List<SkinInfo> getUserSkins() {
        final List<SkinInfo> localSkins = this.database.getVisibleSkins();
        this.refreshSkinList(localSkins);
        return localSkins;
    }

    public ArrayList<String> getSkinNames() {
        return this.database.getSharedSkinIds();
    }

    public String getCurrentSkinName() {
        return this.database.getSkinUpdateJson();
    }

    public int getSkinCount() {
        return this.database.getVisibleSkinCount();
    }


    /**
     * Updates each row's preview path and size in place, and removes rows that are neither default
     * nor checked and whose preview file is missing; it iterates with an Iterator so removal is
     * allowed while looping.
     */
    private void refreshSkinList(List<SkinInfo> skinList) {
        if (CollectionUtils.isEmpty(skinList)) {
            return;
        }
        final Iterator<SkinInfo> iterator = skinList.iterator();
        while (iterator.hasNext()) {
            final SkinInfo skinInfo = iterator.next();
            skinInfo.previewPath = resolvePreviewPath(skinInfo);
            skinInfo.fileSize = getSkinFileSize(skinInfo);
            File previewPath = new File(skinInfo.previewPath);
            if (!skinInfo.defaultSkin && !skinInfo.checked && !previewPath.exists()) {
                iterator.remove();
            }
        }
    }

    public void saveSkinList(List<SkinInfo> list) {
        this.database.removeStaleSkins(list);
    }

    public void uploadSkinData(final SkinUploadData skinUploadData) {
        this.database.saveDiySkin(skinUploadData);
    }

    public SkinUploadData getSkinUploadData(final long n) {
        return this.database.getDiySkin(n);
    }

    public void removeSkinRecord(final long n) {
        this.database.deleteDiySkin(n);
    }

    public void clearSkinTable() {
        this.database.clearDiySkins();
    }

    public List<SkinInfo> getRecentSkins() {
        final List<SkinInfo> publishedSkins = this.database.getPublishedSkins();
        this.refreshSkinList(publishedSkins);
        return publishedSkins;
    }

    public void updateSkinInfo(final long n, final long n2, final String s, final String s2) {
        this.database.markPublished(n, n2, s, s2);
    }

    /**
     * Copies skin l's preview to skin n's folder, and with b also its portrait cover and portrait
     * preview; only non-empty source files are copied, and both folders are created if missing.
     */
    public void copySkinPreviews(final long l, final long n, final boolean b) {
        final String skinDirectory = this.getSkinDirectory(String.valueOf(l));
        final String skinDirectory2 = this.getSkinDirectory(String.valueOf(n));
        final String str = skinDirectory + File.separator + "preview.png";
        final String str2 = skinDirectory2 + File.separator + "preview.png";
        final File file = new File(str);
        if (file.exists() && file.length() > 0L) {
            FileUtils.copyFileContent(str2, str);
        }
        if (b) {
            final String str3 = skinDirectory + File.separator + "portrait_cover.png";
            final String str4 = skinDirectory2 + File.separator + "portrait_cover.png";
            final File file2 = new File(str3);
            if (file2.exists() && file2.length() > 0L) {
                FileUtils.copyFileContent(str4, str3);
            }
            final String str5 = skinDirectory + File.separator + "portrait_preview.png";
            final String str6 = skinDirectory2 + File.separator + "portrait_preview.png";
            final File file3 = new File(str5);
            if (file3.exists() && file3.length() > 0L) {
                FileUtils.copyFileContent(str6, str5);
            }
        }
    }

    public void saveUserSkins(final User user) {
        this.database.updateAuthorInfo(user);
    }

    public void markSkinDeleted(final long n) {
        this.database.markUnpublished(n);
    }

    /**
     * Tells the skin lists which skin is in use after a switch made elsewhere: the checked skin is
     * read again from skin_table and broadcast as checked (DETAIL_SKIN with detail, SWITCH_SKIN
     * otherwise), with nothing unchecked. A null context sends through the application context.
     */
    public void notifySkinChanged(final Context context, final boolean detail) {
        this.clearSelectedSkin();
        final SkinInfo current = this.getSelectedSkin();
        if (current == null) {
            return;
        }
        // The store id is announced when the skin has one, as in applySkinData.
        final long checkedId = current.lastUsed == 0L ? current.skinId : current.lastUsed;
        final Context target = context == null ? this.appContext : context;
        if (detail) {
            this.sendDetailSkinBroadcast(target, -1L, checkedId);
        } else {
            sendSwitchSkinBroadcast(target, -1L, checkedId);
        }
    }

    /**
     * Marks store skins (by their store ids) as deleted from, or with deleted false as added back
     * to, the signed-in user's downloaded skins on the server, which the store and friends read.
     * Nothing is sent without a signed-in user.
     */
    public void markDeleted(final List<String> storeIds, final boolean deleted) {
        if (CollectionUtils.isEmpty(storeIds) || TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            return;
        }
        if (deleted) {
            // The empty parser subclasses are passed for the reply, which is not read here.
            SkinStoreManager.deleteDownloadedSkins(storeIds, new JsonDataParser<SkinStoreManager.SkinId>() {
            });
            return;
        }
        for (final String storeId : storeIds) {
            // Each store id must be a decimal number, since Long.parseLong throws otherwise.
            SkinStoreManager.addDownloadedSkin(Long.parseLong(storeId), new JsonDataParser<SkinStoreManager.SkinId>() {
            });
        }
    }

    /**
     * Sends the store skins installed here (getSkinNames) to the signed-in user's downloaded skins
     * on the server again, as after friends were let see them; runs on the executor.
     */
    public void syncSkinUploads() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                SkinManager.this.markDeleted(SkinManager.this.getSkinNames(), false);
            }
        });
    }

    public int getSkinRecordCount() {
        return this.database.getSkinCount();
    }

    public List<SkinInfo> getPendingSkins() {
        final List<SkinInfo> userSkins = this.database.getUserSkins();
        this.refreshSkinList(userSkins);
        return userSkins;
    }

    public Pair<Integer, Pair<String, String>> getSkinStats() {
        return this.database.getUserSkinPreview();
    }

    public Pair<Integer, String> getLastSkinInfo() {
        return this.database.getPreviewPathInfo();
    }

    public List<SkinInfo> getFavoriteSkins() {
        final List<SkinInfo> authorSkins = this.database.getAuthorSkins();
        this.refreshSkinList(authorSkins);
        return authorSkins;
    }

    public List<SkinInfo> getLocalSkins() {
        final List<SkinInfo> recentSkins = this.database.getRecentSkins();
        this.refreshSkinList(recentSkins);
        return recentSkins;
    }

    /** The store's list of the user's own works (see getPendingSkins). */
    public List<SkinSaveResult> getProductSkins() {
        return this.toSaveResults(this.getPendingSkins());
    }

    /** The store's list of the skins the user downloaded (see getUserSkins). */
    public List<SkinSaveResult> getDownloadedSkins() {
        return this.toSaveResults(this.getUserSkins());
    }

    /** The newest skins the user made, newest first (see getFavoriteSkins). */
    public List<SkinSaveResult> getSavedSkins() {
        return this.toSaveResults(this.getFavoriteSkins());
    }

    /** The skin the user made last, or null when there is none. */
    public SkinSaveResult getLastSavedSkin() {
        // getSavedSkins keeps the database's order, so the first entry is the one returned.
        final List<SkinSaveResult> saved = this.getSavedSkins();
        return saved.isEmpty() ? null : saved.get(0);
    }

    /** The stored skin of this id, or null when it is not installed here. */
    public SkinSaveResult getLocalSkin(final long skinId) {
        final SkinInfo skinInfo = this.getSkinById(skinId);
        return skinInfo == null ? null : this.toSaveResult(skinInfo, this.getCurrentSkinId());
    }

    /**
     * Deletes the rows and folders of these skins: each id's row, and each named folder under the
     * skin folder. Built-in skins are never passed here.
     */
    public void deleteSkins(final List<String> folderNames, final String[] skinIds) {
        // Ids without a row are skipped; the folder names are deleted separately, and an empty
        // name is skipped so the skin folder itself is never cleared.
        final List<SkinInfo> skins = new ArrayList<SkinInfo>();
        for (final String skinId : skinIds) {
            final SkinInfo skinInfo = this.database.getSkinById(skinId);
            if (skinInfo != null) {
                skins.add(skinInfo);
            }
        }
        this.database.removeStaleSkins(skins);
        final String skinFolder = this.skinRootPath + this.appContext.getString(R.string.skin_file_folder) + File.separator;
        for (final String name : folderNames) {
            if (!TextUtils.isEmpty(name)) {
                FileUtils.deleteDirectoryContents(skinFolder + name, true);
            }
        }
    }

    /**
     * The current id is read once for the whole list; a null list gives an empty result.
     */
    private List<SkinSaveResult> toSaveResults(final List<SkinInfo> skins) {
        final List<SkinSaveResult> results = new ArrayList<SkinSaveResult>();
        if (skins != null) {
            final long currentSkinId = this.getCurrentSkinId();
            for (final SkinInfo skinInfo : skins) {
                results.add(this.toSaveResult(skinInfo, currentSkinId));
            }
        }
        return results;
    }

    /**
     * The store id is qq_skin_id (lastUsed), and the sound and animation flags are the columns
     * importSkin fills from the theme's is_sound and is_animation.
     */
    private SkinSaveResult toSaveResult(final SkinInfo skinInfo, final long currentSkinId) {
        final SkinSaveResult result = new SkinSaveResult();
        result.id = skinInfo.skinId;
        result.remoteId = skinInfo.lastUsed;
        result.name = skinInfo.skinName;
        // localName is the name of the folder holding the package, or the ini when there is none,
        // for example ".../skins/night/night.qisx" gives "night".
        final String path = !TextUtils.isEmpty(skinInfo.qisPath) ? skinInfo.qisPath : skinInfo.skinPath;
        final File folder = TextUtils.isEmpty(path) ? null : new File(path).getParentFile();
        result.localName = folder == null ? null : folder.getName();
        result.skinDir = String.valueOf(skinInfo.skinId);
        result.type = skinInfo.skinType;
        result.imagePath = skinInfo.previewPath;
        result.source = skinInfo.sourceUrl;
        result.inUse = skinInfo.skinId == currentSkinId;
        result.special = skinInfo.defaultSkin;
        result.hasSound = skinInfo.isSelected;
        result.hasAnimation = skinInfo.isDownloaded;
        result.has3d = skinInfo.showBorder;
        return result;
    }

    /**
     * Runs on the executor: a checked skin above id 1 is switched to again quietly, otherwise the
     * default or night skin is chosen by restoreDefaultSkin.
     */
    public void applyStoredSkin() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final long checkedSkinId = SkinManager.this.database.getCheckedSkinId();
                if (checkedSkinId > 1L) {
                    SkinManager.this.switchSkinQuiet(checkedSkinId);
                } else {
                    SkinManager.this.restoreDefaultSkin();
                }
            }
        });
    }

    /**
     * With nothing checked, the rows are switched to skin 1 and 1 is returned, so this read can
     * write to the database.
     */
    public long getCurrentSkinId() {
        final SkinInfo current = this.getSelectedSkin();
        long skinId;
        if (current != null) {
            skinId = current.skinId;
        } else {
            this.switchSkin(1L, false);
            skinId = 1L;
        }
        return skinId;
    }

    /**
     * Reads the checked row directly, bypassing the selectedSkin cache; -1 when none is checked.
     */
    public long getFirstSkinId() {
        final SkinInfo checkedSkin = this.database.getCheckedSkin();
        if (checkedSkin == null) {
            return -1L;
        }
        return checkedSkin.skinId;
    }

    public SkinInfo getFirstSkin() {
        return this.database.getCheckedSkin();
    }

    /**
     * A null result is not cached, so each call queries the database again until a row is checked.
     */
    public SkinInfo getSelectedSkin() {
        if (this.selectedSkin == null) {
            this.selectedSkin = this.database.getCheckedSkin();
        }
        return this.selectedSkin;
    }

    /**
     * Ensures default skins exist, marks skin 1 checked, stores 1 in the settings, installs the
     * first default row and caches it as the selection.
     */
    public void applyFirstSkin() throws IOException {
        List<SkinInfo> allSkins = getInstance().getAllSkins();
        if (allSkins.isEmpty()) {
            ensureDefaultSkin();
            allSkins = getInstance().getAllSkins();
        }
        switchSkin(1, false);
        SettingsManager.getInstance().setSkinId(1);
        final SkinInfo selectedSkin = allSkins.get(0);
        final SkinInstaller skinHandler = createSkinEngine(selectedSkin);
        skinHandler.installSkin(selectedSkin);
        this.selectedSkin = selectedSkin;
    }

    public boolean saveSkin(final SkinInfo skinInfo) {
        return this.database.updateSkinData(1, skinInfo);
    }

    /**
     * The previous id is -1 when the new skin is already the current one.
     */
    public boolean updateSkinId(final long n, final long n2) {
        return this.database.setCheckedSkin(n, n2);
    }

    private void clearSkinFlag(final long n) {
        this.database.setCheckedUserSkin(n);
    }

    /**
     * Built-in (store type 1) and made skins (store type 3) are always returned. Other rows whose
     * package file is gone and which are neither checked nor default are returned only for types
     * 5, 6, 9 and 10 with an existing preview; all others give null.
     */
    public SkinInfo getSkinById(final long skinId) {
        SkinInfo u = this.database.getSkinById(String.valueOf(skinId));
        if (u == null) {
            return null;
        }
        u.previewPath = this.resolvePreviewPath(u);
        u.fileSize = this.getSkinFileSize(u);
        if (u.storeType == 1 || u.storeType == 3) {
            return u;
        }
        if (!new File(u.qisPath).exists() && !u.checked && !u.defaultSkin) {
            switch (u.skinType) {
                default: {
                    u = null;
                    break;
                }
                case 9:
                case 10: {
                    if (!new File(u.previewPath).exists()) {
                        u = null;
                    }
                    break;
                }
                case 6:
                case 5: {
                    if (!new File(u.previewPath).exists()) {
                        u = null;
                        break;
                    }
                    break;
                }
            }
        }
        return u;
    }

    public SkinDetailBean.RelationInfo getSkinDetailById(final String s) {
        return this.database.getLover(s);
    }

    public SkinInfo loadSkin(final long n) {
        return this.getSkinById(n);
    }

    /**
     * Reads the active context's configuration, not the given one. With the hard keyboard hidden
     * (2) in landscape (2), or the hard keyboard shown (1), it returns false; every other case is
     * true.
     */
    public static boolean shouldShowSoftKeyboard(final Context context) {
        final Context activeContext = AppContext.getActiveContext();
        final int hardKeyboardHidden = activeContext.getResources().getConfiguration().hardKeyboardHidden;
        final int orientation = activeContext.getResources().getConfiguration().orientation;
        if (hardKeyboardHidden == 2 && orientation == 2) {
            return false;
        }
        if (hardKeyboardHidden == 1) {
            return false;
        }
        return true;
    }

    public static boolean isPortrait(final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public String installSkinFromHandler(final Handler handler, final String s, final SkinDetailBean skinDetailBean) {
        return new SkinDownloader().installSkin(handler, s, skinDetailBean);
    }

    public String downloadSkinPreview(final Handler handler, final String s, final SkinDetailBean skinDetailBean) {
        return new SkinDownloader().loadLocalSkin(handler, s, skinDetailBean);
    }

    /**
     * Runs on the executor and answers on callback: 20 with SkinName when switched and found, 22
     * otherwise, unlike the 1 and 2 of changeSkinInBackground.
     */
    public void switchSkinWithCallback(final Handler callback, final long skinId, final boolean b) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (SkinManager.this.switchSkinNow(skinId, b)) {
                    final SkinInfo skinById = SkinManager.this.getSkinById(skinId);
                    final Message obtainMessage = callback.obtainMessage();
                    int what;
                    if (skinById != null) {
                        what = 20;
                    } else {
                        what = 22;
                    }
                    obtainMessage.what = what;
                    final Bundle data = new Bundle();
                    if (skinById != null) {
                        data.putString("SkinName", skinById.skinName);
                    }
                    obtainMessage.setData(data);
                    obtainMessage.obj = skinId;
                    callback.sendMessage(obtainMessage);
                } else {
                    final Message obtainMessage2 = callback.obtainMessage();
                    obtainMessage2.what = 22;
                    callback.sendMessage(obtainMessage2);
                }
            }
        });
    }

    /**
     * The result handler is bound to the calling thread's looper. Message 1 starts the import, and
     * any result but progress (3) clears the task fields so the cancel paths see null afterwards.
     */
    public void fetchSkinPackage(final String s, final String savePath, final int type, final String name) {
        //直接从网络下载皮肤，安装在后台
        final Handler resultHandler = new Handler() {
            public void handleMessage(final Message message) {
                if (message.what == 1) {
                    SkinManager.this.importSkinInBackground(savePath, type, name);
                }
                if (message.what != 3) {
                    SkinManager.this.baseTaskThread = null;
                    SkinManager.this.baseTask = null;
                }
            }
        };
        // Overwrites any previous task fields without cancelling that task, so the cancel paths
        // reach only the latest download.
        this.baseTask = new ResourceDownloadTask(this.appContext, resultHandler, s, savePath);
        this.baseTaskThread = new Thread(this.baseTask);
        this.baseTaskThread.setName("SKinBaseTask2");
        this.baseTaskThread.start();
    }

    /**
     * Downloads a skin package to savePath, then imports it and switches to it as importSkinAsync
     * does. The download's own messages (2 failed, 3 progress, 4 length, -3 stopped) go on to the
     * caller's handler; its success starts the import instead.
     */
    public void downloadSkin(final Context context, final Handler handler, final String url, final String savePath, final View view, final int storeType, final String sourceUrl, final boolean flag, final SkinDetailBean skinDetailBean) {
        // Created on the calling thread, so the import and its later dialogs start there.
        final Handler resultHandler = new Handler() {
            public void handleMessage(final Message message) {
                if (message.what == 1) {
                    SkinManager.this.baseTaskThread = null;
                    SkinManager.this.baseTask = null;
                    SkinManager.this.importSkinAsync(context, handler, savePath, storeType, view, sourceUrl, flag, skinDetailBean);
                } else if (handler != null) {
                    handler.sendMessage(Message.obtain(message));
                }
            }
        };
        this.baseTask = new ResourceDownloadTask(this.appContext, resultHandler, url, savePath);
        this.baseTaskThread = new Thread(this.baseTask);
        this.baseTaskThread.setName("downloadSkin");
        this.baseTaskThread.start();
    }

    /**
     * Imports on the executor without a dialog. When no skin is checked the rows are switched to
     * the new skin without installing it; when skin 1 is checked it is switched to quietly;
     * otherwise it stays installed but unused.
     */
    protected void importSkinInBackground(final String s, final int n, final String s2) {
        //导入皮肤到后台，安装在后台
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final SkinInfo importSkin = SkinManager.this.importSkin(s, n, s2, null);
                if (importSkin == null) {
                    return;
                }
                final SkinInfo checkedSkin = SkinManager.this.database.getCheckedSkin();
                if (checkedSkin == null) {
                    SkinManager.this.applySkinData(importSkin, false);
                } else if (checkedSkin.skinId == 1L) {
                    SkinManager.this.switchSkinQuiet(importSkin.skinId);
                }
            }
        });
    }

    /**
     * The caller gets 24 before the dialog and invoke when it is dismissed; if building the dialog
     * throws, invoke is never sent.
     */
    private void showImportDialog(final Context context, final Handler handler, final View view, final String s, final String s2, final int invoke) {
        handler.sendEmptyMessage(24);
        try {
            QAlertDialog dialog = new QAlertDialog(context, s, s2, 1);
            dialog.setPareView(view);
            dialog.createAlertDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(final DialogInterface dialogInterface) {
                    handler.sendEmptyMessage(invoke);
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The flags must be set before parseSkin runs, since they describe the skin being parsed.
     */
    public SkinLoader loadSkinConfig(final SkinComponents components, final SkinInfo skinInfo) throws IOException, XmlPullParserException {
        this.setSkinFlags(skinInfo.skinType, skinInfo.qisPath);
        return this.getCurrentSkinEngine().parseSkin(components);
    }

    /**
     * Every flag is cleared first so none is kept from the previous skin; for example "a.qisx"
     * sets both package flags and "a.qis" sets only isQisSkin.
     */
    private void setSkinFlags(final int skinType, final String qisPath) {
        isMaskSkin = false;
        isCustomSkin = (isSimpleSkin = false);
        this.setSkinTypeFlags(skinType);
        isQisxSkin = qisPath != null && qisPath.endsWith(".qisx");
        isQisSkin = isQisxSkin || (qisPath != null && qisPath.endsWith(".qis"));
    }

    /**
     * Type 0 sets nothing; 4, 5, 6, 9 and 10 are custom; 7 is simple; 8 is mask and simple; other
     * types set nothing.
     */
    private void setSkinTypeFlags(final int n) {
        if (n != 0) {
            switch (n) {
                case 4:
                case 5:
                case 6:
                case 9:
                case 10:
                    SkinManager.isCustomSkin = true;
                    return;
                case 7:
                    break;
                case 8:
                    SkinManager.isMaskSkin = true;
                    break;
                default:
                    return;
            }
            SkinManager.isSimpleSkin = true;
        }
    }

    public SkinControlFactory loadSkinResource(final SkinComponents components) throws XmlPullParserException, IOException {
        final SkinControlFactory skin = this.getCurrentSkinEngine().loadSkin(components);
        return skin;
    }

    /**
     * Only asks the task to stop; the fields are cleared by the download's own result handler.
     */
    public synchronized void cancelSkinTask() {
        if (this.baseTask != null) {
            this.baseTask.cancel();
        }
    }

    /**
     * Deletes the classified-as-3 skins packed as .qis, and applies the first default skin when a
     * deleted one was checked; any exception ends the loop for the rest.
     */
    public void reinstallQisSkins() {
        try {
            final List<SkinInfo> skinList = this.database.getSkinList(1);
            for (final SkinInfo skinInfo : skinList) {
                if (UiUtils.getSkinType(this.appContext, skinInfo.skinId) == 3 && skinInfo.qisPath != null && skinInfo.qisPath.endsWith(".qis")) {
                    this.deleteSkin(skinInfo.skinId);
                    if (!skinInfo.checked) {
                        continue;
                    }
                    this.applyFirstSkin();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setKeyboardSize(final int width, final int height) {
        this.getCurrentSkinEngine().applySize(width, height);
    }

    public int getKeyboardLayout() {
        return this.getCurrentSkinEngine().getBoardWidth();
    }

    public void clearSkinCache() {
        this.database.restoreUserSkins();
    }

    /**
     * Creates the folder if missing; returns both paths only when the preview and portrait cover
     * both exist and are non-empty, otherwise null.
     */
    public Pair<String, String> getSkinCoverPaths(final long skinId) {
        final String skinDirectory = this.getSkinDirectory(String.valueOf(skinId));
        final String previewPath = skinDirectory + File.separator + "preview.png";
        final String coverPath = skinDirectory + File.separator + "portrait_cover.png";
        final File previewFile = new File(previewPath);
        final File coverFile = new File(coverPath);
        if (previewFile.exists() && previewFile.length() > 0L && coverFile.exists() && coverFile.length() > 0L) {
            return Pair.create(previewPath, coverPath);
        }
        return null;
    }

    public String getPortraitPreviewPath(final String skinId) {
        final String path = this.getSkinDirectory(skinId) + File.separator + "portrait_preview.png";
        final File file = new File(path);
        if (file.exists() && file.length() > 0L) {
            return path;
        }
        return null;
    }

    /**
     * Blocks on the image future until it is loaded, so it belongs off the main thread; empty
     * arguments do nothing and any failure is logged.
     */
    public void saveImageToFile(final String url, final String path) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            try {
                FileUtils.saveBitmapToFile(path, (Bitmap) Glide.with(this.appContext).asBitmap().load(url).submit().get());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * alphaMax holds the button alpha of types 9 and 10 and the key alpha of made skins.
     */
    public int getSkinTextureType() {
        return getSelectedSkin().alphaMax;
    }

    /**
     * Copies the night package from assets into folder "0" in 16 KiB chunks, then loads it through
     * SkinDownloader marked as premium. A failed copy is only logged and the load is still tried.
     */
    public void installNightSkin() {
        final String path = this.skinRootPath + this.appContext.getResources().getString(R.string.skin_file_folder) + File.separator + "0";
        FileUtils.createDirectory(path);
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message message) {
                super.handleMessage(message);
            }
        };
        final String str = path + File.separator + "night.qisx";
        InputStream open = null;
        FileOutputStream out = null;
        try {
            open = this.appContext.getAssets().open("skins/night/night.qisx");
            out = new FileOutputStream(str);
            final byte[] array = new byte[16384];
            int read;
            while ((read = open.read(array)) != -1) {
                out.write(array, 0, read);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(open);
            IoUtils.closeQuietly(out);
        }
        final SkinDetailBean skinDetailBean = new SkinDetailBean();
        skinDetailBean.isPremium = true;
        this.downloadSkinPreview(handler, str, skinDetailBean);
    }

    /**
     * Only a default skin resets night mode to 0.
     */
    public void resetNightTheme() {
        final SkinInfo current = this.getSelectedSkin();
        if (current != null && current.defaultSkin) {
            this.inputSettings.setNightMode(0);
        }
    }

    public void refreshSkinConfig(final SkinComponents components) {

        if (this.appContext == null) {
            return;
        }
        applyUiModeSkin(this.appContext.getResources().getConfiguration(), components);
    }

    /**
     * Acts only while the settings follow the system's dark mode. A light system UI moves skin 0
     * to skin 1 and puts other non-default skins' toolboard in day mode; a dark one moves skin 1
     * to skin 0 and puts other skins' toolboard in night mode.
     */
    public void applyUiModeSkin(final Configuration configuration, final SkinComponents components) {
        if (configuration == null) {
            return;
        }
        if (!this.inputSettings.isFollowSystemDarkMode()) {
            return;
        }
        int skinType = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        final long currentSkinId = this.getCurrentSkinId();
        switch (skinType) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (currentSkinId == 0L) {
                    // Switching is posted to the executor rather than done on the calling thread.
                    TaskExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            SkinManager.this.switchSkinQuiet(1L);
                        }
                    });
                } else if (currentSkinId != 1L) {
                    this.setToolboardVisible(components, false);
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                if (currentSkinId == 1L) {
                    TaskExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            SkinManager.this.switchSkinQuiet(0L);
                        }
                    });
                } else if (currentSkinId != 0L) {
                    this.setToolboardVisible(components, true);
                }

                break;
            default:
                break;
        }
    }
    /**
     * The default skin always gets the day toolboard and a VIP skin the night one; otherwise night
     * mode 1 picks night.
     */
    public void applyToolboardSkin(final SkinComponents components) {
        if (BoardSwitches.isDefaultSkinActive()) {
            this.setToolboardVisible(components, false);
        } else if (BoardSwitches.isVipSkinActive()) {
            this.setToolboardVisible(components, true);
        } else {
            this.setToolboardVisible(components, SettingsManager.getInstance().getNightMode() == 1);
        }
    }

    /**
     * Any exception along the chain of getters, such as a missing toolbar, is logged and the
     * toolboard is left as it is.
     */
    private void setToolboardVisible(final SkinComponents components, final boolean b) {
        try {
            components.getAnimator().getToolbar().getToolboardManager().setNightMode(b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * b asks whether the dark skin should be used, otherwise whether the light one should.
     */
    public static boolean isNightMode(final Context context, final boolean b) {
        if (b) {
            return shouldUseDarkSkin(context);
        }
        return shouldUseLightSkin(context);
    }

    /**
     * True only with dark mode allowed, not following the system, a night system UI, and either
     * skin 1 in use or a skin other than 0 with night mode off.
     */
    private static boolean shouldUseDarkSkin(final Context context) {
        return !SettingsManager.getInstance().isDarkModeDisabled() && !SettingsManager.getInstance().isFollowSystemDarkMode() && isNightUiMode(context) && (getInstance().getCurrentSkinId() == 1L || (SkinManager.getInstance().getCurrentSkinId() != 0L && SettingsManager.getInstance().getNightMode() != 1));
    }

    /**
     * True when following the system and the system night state equals night mode 1, for example a
     * night UI with night mode 1.
     */
    private static boolean shouldUseLightSkin(final Context context) {
        return SettingsManager.getInstance().isFollowSystemDarkMode() && isNightUiMode(context) == (SettingsManager.getInstance().getNightMode() == 1);
    }

    public static boolean isNightUiMode(final Context context) {
        if (context == null) {
            return false;
        }
        final Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        // 0x30 masks the night bits of uiMode; only the night value 32 returns true, and 16 or no
        // value returns false.
        final int n = configuration.uiMode & 0x30;
        return n != 16 && n == 32;
    }

    /**
     * The custom skins made from a picture (SkinCustomPreviewActivity, SkinCustomEditActivity) are
     * kept as rows of skin_table, skin type 4, with ids from 101 up; their picture and preview lie
     * in the folder getCustomSkinPath names. QDataBase reads the table through this manager's
     * database helper, which keeps qqpy.db at the newer version.
     */
    private QDataBase getCustomSkinDatabase() {
        return new QDataBase(this.appContext, this.database.getHelper());
    }

    /**
     * The row comes back as IMSkin, the type of QDataBase's skin rows.
     */
    public IMSkin query(final long skinId) {
        return (IMSkin) this.getCustomSkinDatabase().query(QDataBase.TYPE_SKIN, skinId);
    }

    /** The older table's non-default skins of one type, as IMSkin rows; null on failure. */
    public List getSkinList(final int skinType) {
        return this.getCustomSkinDatabase().getData(QDataBase.TYPE_SKIN, skinType);
    }

    /** The older table's skins of these types, as IMSkin rows in the given order; null on failure. */
    public List getSkinList(final int[] skinTypes, final String order) {
        return this.getCustomSkinDatabase().getData(QDataBase.TYPE_SKIN, skinTypes, order);
    }

    /** The older table's default skins, as IMSkin rows; null on failure. */
    public List getDefaultSkin() {
        return this.getCustomSkinDatabase().getDefaultSkin();
    }

    /** The selected skin as the older table's IMSkin row. */
    public IMSkin getActivatedSkin() {
        return this.query(this.getCurrentSkinId());
    }

    /**
     * Always ends with a separator, so file names are appended directly, for example
     * ".../custom_skin/101/preview.png".
     */
    public String getCustomSkinPath(final long skinId) {
        return this.skinRootPath + File.separator + "custom_skin" + File.separator + skinId + File.separator;
    }

    public String getCustomSkinPriviewPath(final long skinId) {
        return this.getCustomSkinPath(skinId) + "preview.png";
    }

    /**
     * New ids continue after the largest custom id but never below 101; the name is the title
     * string plus the id minus 100, so id 103 ends in 3. A failed insert throws, and the files
     * already written stay.
     */
    public IMSkin installCustomSkin(final Bitmap preview, final Bitmap background, final int keyboardAlpha, final int buttonAlpha, final String keyboardData, final int textColor) throws IOException {
        final QDataBase db = this.getCustomSkinDatabase();
        final IMSkin skin = new IMSkin();
        skin.mId = Math.max(db.getCustomSkinMaxId(), 100L) + 1L;
        skin.mSkinName = this.appContext.getString(R.string.alert_dialog_skin_custom_preview_title) + (skin.mId - 100L);
        skin.mSkinType = 4;
        this.fillCustomSkin(skin, preview, background, keyboardAlpha, buttonAlpha, keyboardData, textColor);
        if (!db.insert(QDataBase.TYPE_SKIN, skin)) {
            throw new IOException("custom skin " + skin.mId + " not saved");
        }
        return skin;
    }

    public void updateCustomSkin(final Bitmap preview, final Bitmap background, final long skinId, final int keyboardAlpha, final int buttonAlpha, final String keyboardData, final int textColor) throws IOException {
        final QDataBase db = this.getCustomSkinDatabase();
        // A missing row throws before any file is written.
        final IMSkin skin = (IMSkin) db.query(QDataBase.TYPE_SKIN, skinId);
        if (skin == null) {
            throw new IOException("custom skin " + skinId + " not found");
        }
        this.fillCustomSkin(skin, preview, background, keyboardAlpha, buttonAlpha, keyboardData, textColor);
        db.update(QDataBase.TYPE_SKIN, skin);
    }

    /** Writes the picture (background_src.jpg) and the preview, and sets the skin's values. */
    private void fillCustomSkin(final IMSkin skin, final Bitmap preview, final Bitmap background, final int keyboardAlpha, final int buttonAlpha, final String keyboardData, final int textColor) throws IOException {
        // The picture is saved as JPEG at quality 90 and the preview as PNG; each stream is closed
        // in finally even when compress throws.
        final String dir = this.getCustomSkinPath(skin.mId);
        new File(dir).mkdirs();
        final FileOutputStream bgOut = new FileOutputStream(dir + "background_src.jpg");
        try {
            background.compress(Bitmap.CompressFormat.JPEG, 90, bgOut);
        } finally {
            bgOut.close();
        }
        final FileOutputStream previewOut = new FileOutputStream(this.getCustomSkinPriviewPath(skin.mId));
        try {
            preview.compress(Bitmap.CompressFormat.PNG, 100, previewOut);
        } finally {
            previewOut.close();
        }
        skin.mDataPath = keyboardData;
        skin.mPreviewPath = this.getCustomSkinPriviewPath(skin.mId);
        skin.mPortBgPath = dir + "background_src.jpg";
        skin.mPortHaveCusBg = true;
        skin.mSkinAlpha = keyboardAlpha;
        skin.mSkinButtonAlpha = buttonAlpha;
        skin.mSkinTextAlpha = 255;
        skin.mSkinTextColor = textColor;
    }

    /**
     * The custom skin maker's picture skin (CustomSkinPreviewActivity), saved as a skin package: a
     * folder named by its new id under the skin folder, whose files CustomSkin lays into the skin
     * folder when the skin is used. preview is the drawn keyboard; picture is the background, and
     * the toolbar too, which the engine crops from its top. The key images are asset paths: the
     * input keys take normalPath and press into linePath, the function keys the other way round,
     * and pressed candidates take boxPath. setSkinSetting then writes the package's ini.
     */
    public SkinSaveResult saveCustomSkin(final Bitmap preview, final int keyAlpha, final Bitmap picture, final String fontPath, final int fontColor, final String normalPath, final String linePath, final String boxPath) throws IOException {
        // The new id and its folder are taken before any file is written, so a failure leaves a
        // partly filled folder.
        final long skinId = this.getNextSkinId();
        final String dir = this.getSkinDirectory(String.valueOf(skinId));
        this.saveCustomSkinImages(dir, preview, picture, fontPath);
        this.copySkinAsset(normalPath, dir, "digit_input_normal.9.png", "qwerty_input_normal.9.png", "digit_function_down.9.png", "qwerty_function_down.9.png", "qwerty_return_down.9.png");
        this.copySkinAsset(linePath, dir, "digit_function_normal.9.png", "qwerty_function_normal.9.png", "qwerty_return_normal.9.png", "digit_input_down.9.png", "qwerty_input_down.9.png");
        this.copySkinAsset(boxPath, dir, "cand_input_down.9.png", "cand_function_down.9.png");
        // Type 6 is the picture skin.
        return this.saveCustomSkinRecord(skinId, 6, dir, keyAlpha, fontColor);
    }

    /**
     * The colorful skin (CustomColorfulSkinPreviewActivity), saved as saveCustomSkin does, with
     * key images already tinted: each pair holds the normal image ([0], key colour) and the pressed
     * one ([1], text colour). candidatePress is the pressed candidate. writeSkinConfig then writes
     * the package's ini.
     */
    public SkinSaveResult buildSkin(final Bitmap preview, final int keyAlpha, final Bitmap picture, final String fontPath, final int fontColor, final Bitmap[] normal, final Bitmap[] line, final Bitmap[] qwertyNormal, final Bitmap[] qwertyFun, final Bitmap candidatePress) throws IOException {
        final long skinId = this.getNextSkinId();
        final String dir = this.getSkinDirectory(String.valueOf(skinId));
        this.saveCustomSkinImages(dir, preview, picture, fontPath);
        saveSkinImage(normal[0], dir, "digit_input_normal.9.png");
        saveSkinImage(normal[1], dir, "digit_input_down.9.png");
        saveSkinImage(line[0], dir, "digit_function_normal.9.png");
        saveSkinImage(line[1], dir, "digit_function_down.9.png");
        saveSkinImage(qwertyNormal[0], dir, "qwerty_input_normal.9.png");
        saveSkinImage(qwertyNormal[1], dir, "qwerty_input_down.9.png");
        saveSkinImage(qwertyFun[0], dir, "qwerty_function_normal.9.png", "qwerty_return_normal.9.png");
        saveSkinImage(qwertyFun[1], dir, "qwerty_function_down.9.png", "qwerty_return_down.9.png");
        saveSkinImage(candidatePress, dir, "cand_input_down.9.png", "cand_function_down.9.png");
        // Type 5 is the colorful skin; each pair must hold two bitmaps, and a null one throws.
        return this.saveCustomSkinRecord(skinId, 5, dir, keyAlpha, fontColor);
    }

    /**
     * Writes skin-config.ini of the skin saveCustomSkin made last, from the maker's values in the
     * order its caller passes them (see saveCustomSkinConfig).
     */
    public static void setSkinSetting(final int keyNormalColor, final int keyPressColor, final int funcNormalColor, final int funcPressColor, final int candFontColor, final int skinType, final int skinAlpha, final int buttonAlpha, final int composeBgColor, final int balloonBgColor, final int balloonNormalColor, final int balloonFocusColor, final int keyboardBgColor, final int skinMode, final int keyBgColor, final int funcBgColor, final int uploadType, final int uploadShapeType, final int uploadStyleType, final int uploadColorBgType, final int uploadColorBtType) throws IOException {
        // Throws without writing when no custom skin was saved since the process started.
        final String dir = getInstance().customSkinDir;
        if (dir == null) {
            throw new IOException("no custom skin saved");
        }
        saveCustomSkinConfig(dir, new int[]{keyNormalColor, keyPressColor, funcNormalColor, funcPressColor, candFontColor, skinType, skinAlpha, buttonAlpha, composeBgColor, balloonBgColor, balloonNormalColor, balloonFocusColor, keyboardBgColor, skinMode, keyBgColor, funcBgColor, uploadType, uploadShapeType, uploadStyleType, uploadColorBgType, uploadColorBtType});
    }

    /**
     * Writes skin-config.ini of the colorful skin in the folder skinDir names (its
     * SkinSaveResult.skinDir). Its keys are drawn with skinAlpha, which is also its button alpha.
     */
    public static void writeSkinConfig(final int keyNormalColor, final int keyPressColor, final int funcNormalColor, final int funcPressColor, final int candFontColor, final int skinType, final int skinAlpha, final String skinDir, final int composeBgColor, final int balloonBgColor, final int balloonNormalColor, final int balloonFocusColor, final int keyboardBgColor, final int skinMode, final int keyBgColor, final int funcBgColor, final int uploadType, final int uploadShapeType, final int uploadStyleType, final int uploadColorBgType, final int uploadColorBtType) throws IOException {
        // skinAlpha fills both the sixth and seventh entries, so the button alpha equals the skin
        // alpha.
        saveCustomSkinConfig(getInstance().getSkinDirectory(skinDir), new int[]{keyNormalColor, keyPressColor, funcNormalColor, funcPressColor, candFontColor, skinType, skinAlpha, skinAlpha, composeBgColor, balloonBgColor, balloonNormalColor, balloonFocusColor, keyboardBgColor, skinMode, keyBgColor, funcBgColor, uploadType, uploadShapeType, uploadStyleType, uploadColorBgType, uploadColorBtType});
    }

    /**
     * The [skin_custom] keys that SkinConfigParser, SkinIniHelper and SkinConfigStore read, in the
     * order of v: key_normal/press_color, func_normal/press_color, cand_font_color, skin_type (6
     * picture, 5 colorful), skin_alpha, button_alpha, compose_bg_color, balloon_bg/normal/focus_color,
     * keyboard_bg_color, skin_mode (1 picture, 10 to 13 colorful), key_bg_color, func_bg_color and
     * upload_skin_type, _shape_type, _style_type, _color_bg_type, _color_bt_type.
     */
    private static void saveCustomSkinConfig(final String dir, final int[] v) throws IOException {
        final com.tencent.qqpinyin.custom_skin.SkinSettings settings = new com.tencent.qqpinyin.custom_skin.SkinSettings();
        // v must hold 21 entries; entry i goes to the i-th setter below, whatever that setter's
        // name.
        settings.setToolbarHeight(v[0]);
        settings.setBgAlpha(v[1]);
        settings.setIconSize(v[2]);
        settings.setBorderWidth(v[3]);
        settings.setCandidateColor(v[4]);
        settings.setPressAlpha(v[5]);
        settings.setBaseColor(v[6]);
        settings.setDelayMs(v[7]);
        settings.setFontColor(v[8]);
        settings.logoSize = v[9];
        settings.setPanelWidth(v[10]);
        settings.setPanelHeight(v[11]);
        settings.setToolbarColor(v[12]);
        settings.setShadowMode(v[13]);
        settings.setTextColor(v[14]);
        settings.setHighlightColor(v[15]);
        settings.setKeyHeight(v[16]);
        settings.setKeyWidth(v[17]);
        settings.setKeyMargin(v[18]);
        settings.setKeyGap(v[19]);
        settings.setKeyRadius(v[20]);
        // Points the config at the preview.png saved in the same folder.
        settings.setSkinName("preview.png");
        SkinConfigStore.saveSkinConfig(settings, dir);
    }

    /** The preview, the background picture (also the toolbar's) and the font, as QSIndicator.ttf. */
    private void saveCustomSkinImages(final String dir, final Bitmap preview, final Bitmap picture, final String fontPath) throws IOException {
        saveSkinImage(preview, dir, "preview.png");
        saveSkinImage(picture, dir, "background_portrait.png", "toolbar_portrait.png", "background_landscape.png", "toolbar_landscape.png");
        this.copySkinAsset(fontPath, dir, "QSIndicator.ttf");
    }

    /**
     * A null bitmap or a failed save throws at that name, and files written under earlier names
     * stay.
     */
    private static void saveSkinImage(final Bitmap bitmap, final String dir, final String... names) throws IOException {
        for (final String name : names) {
            if (bitmap == null || !FileUtils.saveBitmapToFile(dir + File.separator + name, bitmap)) {
                throw new IOException("custom skin image " + name + " not saved");
            }
        }
    }

    /**
     * An empty asset path copies nothing and raises no error, so that image is left out of the
     * package.
     */
    private void copySkinAsset(final String assetPath, final String dir, final String... names) {
        if (!TextUtils.isEmpty(assetPath)) {
            for (final String name : names) {
                FileUtil.copyAsset(this.appContext, assetPath, dir + File.separator + name);
            }
        }
    }

    /** Stores the made skin in skin_table and remembers its folder for setSkinSetting. */
    private SkinSaveResult saveCustomSkinRecord(final long skinId, final int skinType, final String dir, final int keyAlpha, final int fontColor) throws IOException {
        final SkinInfo skinInfo = new SkinInfo();
        skinInfo.skinId = skinId;
        // Named like installCustomSkin's skins, with the id minus 100 as number.
        skinInfo.skinName = this.appContext.getString(R.string.alert_dialog_skin_custom_preview_title) + (skinId - 100L);
        skinInfo.skinType = skinType;
        skinInfo.storeType = 3;
        skinInfo.qisPath = "";
        skinInfo.skinPath = dir + File.separator + "skin-config.ini";
        skinInfo.previewPath = dir + File.separator + "preview.png";
        skinInfo.hasShadow = true;
        skinInfo.hasGradient = true;
        skinInfo.iconPath = dir + File.separator + "background_portrait.png";
        skinInfo.fontPath = dir + File.separator + "background_landscape.png";
        skinInfo.isTransparent = true;
        skinInfo.isAnimated = true;
        skinInfo.alphaMax = keyAlpha;
        skinInfo.alphaPressed = 255;
        skinInfo.defaultColor = fontColor;
        if (!this.saveOrUpdateSkin(skinInfo)) {
            throw new IOException("custom skin " + skinId + " not stored");
        }
        // Set only after the row is stored, so setSkinSetting never writes into a folder without a
        // row.
        this.customSkinDir = dir;
        final SkinSaveResult result = this.toSaveResult(skinInfo, this.getCurrentSkinId());
        result.lineTransparency = keyAlpha;
        return result;
    }

    /**
     * Made skins have ids 101 to 999.
     */
    public boolean isCustomSkinId(final long n) {
        return n > 100L && n < 1000L;
    }

    static {
        // Runs once when the class is loaded, before any getInstance call can use LOCK.
        SkinManager.minScreenSide = 0;
        SkinManager.maxScreenSide = 0;
        SkinManager.isSimpleSkin = false;
        SkinManager.isCustomSkin = false;
        SkinManager.isMaskSkin = false;
        SkinManager.LOCK = new Object();
    }
}
