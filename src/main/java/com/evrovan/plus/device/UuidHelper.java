/*
 * Keeps one persistent device id per process and shares it with listeners. init runs prepareUuid
 * on a worker thread, which takes an id from an encrypted preference copy or from a JSON file on
 * external storage and keeps the two in step; failing both, it derives a new id. When isAndroidQ,
 * the derivation asks MiitHelper for an OAID and onResult turns its MD5 into the id; without one,
 * the MD5 of the IMEI or of a random UUID is used. initState, guarded by lock, moves from idle to
 * dealing to end or updating, and onResult acts only in dealing or updating.
 */
package com.evrovan.plus.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.encrypt.AesUtil;
import com.evrovan.plus.util.FileUtils;
import com.evrovan.plus.util.LogUtils;
import com.evrovan.plus.util.MD5;
import com.evrovan.plus.util.ManifestUtils;
import com.evrovan.plus.util.PreferenceHelper;
import com.evrovan.plus.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class UuidHelper implements AppIdsUpdater {
    private static final String TAG = "UuidHelper";
    /**
     * Name of the backup file under backups/.SystemConfig on external storage. The file holds the
     * id as plain JSON, while the preference copy under KEY_UUID is AES-encrypted JSON.
     */
    private static final String FILE_NAME = ".sogou_passport_id_new";
    private static final String KEY_UUID = "passport_k1_new";
    private static final String KEY_UUID_TS = "passport_ts_new";
    /**
     * Current id; stays null until prepareUuid, check, generalUuidNormal or onResult sets it.
     */
    private UuidInfo mUuidInfo = null;
    MiitHelper miitHelper = null;
    /**
     * Set after an OAID request is sent and cleared by onResult; generalUuid waits on this
     * object's monitor only while it is true.
     */
    boolean isGettingMittId = false;
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= SogouPlus.UUID_VERSION;
    private Context context;
    private long ts;
    /**
     * Monitor for initState changes: a synchronous init waits on it, and prepareUuid notifies it
     * when the state becomes updating or end.
     */
    private Object lock = new Object();
    private static final int INIT_STATE_IDLE = 0;//空闲状态
    private static final int INIT_STATE_DEALING = 1;//准备中
    private static final int INIT_STATE_END = 2;//完成状态
    private static final int INIT_STATE_UPDATING = 3;//获取中
    private int initState = INIT_STATE_IDLE;
    /**
     * While true, check() does nothing. prepareUuid sets it false only when the external file held
     * no id, and check() sets it back once it finds one there.
     */
    boolean isFromLocal = true;

    public static UuidHelper instance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static UuidHelper getInstance() {
        if (instance == null) {
            instance = new UuidHelper();

        }
        return instance;
    }

    Timer timer;

    /**
     * Cancelling the earlier timer first means only the latest scheduled task can still run; a
     * pending retry is dropped when a new one is scheduled.
     */
    public void delayRun(final Runnable task, long time) {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, time);
    }

    /**
     * True from the first init call on, even while the id is still being prepared.
     */
    public boolean isInited() {
        return initState != INIT_STATE_IDLE;
    }

    /**
     * Runs check() first, so an id present in the external file can replace the one held here. May
     * return null before preparation finishes.
     */
    public UuidInfo getUuidInfo() {
        check();
        LogUtils.d("UuidHelper", "getUuid uuidInfo =" + mUuidInfo);
        return mUuidInfo;
    }


    public String getUuid() {
        UuidInfo uuidInfo = getUuidInfo();
        String result = "";
        if (uuidInfo == null) {
            return result;
        }
        return uuidInfo.uuid;
    }

    /**
     * The listener is added after the current value is read, so it hears only later changes, such
     * as those from OAID results.
     */
    public UuidInfo getUuidInfo(IUuidUpdateListener listener) {
        UuidInfo info = getUuidInfo();
        addUpdateListener(listener);
        return info;
    }

    private UuidHelper() {
    }

    /**
     * Returns true only when it adopted an id from the external file; it then copies that id into
     * preferences without rewriting the file or notifying. When the file lacks an id but one is
     * held here, it writes the held id back to the file. In the idle or dealing state it does
     * nothing.
     */
    private boolean check() {
        try {
            if (isFromLocal) {
                return false;
            }
            if ((initState == INIT_STATE_END || initState == INIT_STATE_UPDATING)) {
                //检查本地uuid的有效性

                UuidInfo info = readUUidLocal(context);
                LogUtils.d("UuidHelper", "check,local uuidInfo =" + info + ",context=" + context);
                if (info != null && !TextUtils.isEmpty(info.uuid)) {
                    isFromLocal = true;
                    mUuidInfo = info;
                    saveUuid(context, mUuidInfo, false, false);
                    return true;
                } else {
                    if (!isEmptyUUid()) {
                        if (hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            LogUtils.d("UuidHelper", "check,writeUUidLocal local mUuidInfo =" + mUuidInfo);
                            writeUUidLocal(context, mUuidInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void init(Context context) {
        init(context, true);
    }

    /**
     * Calls made once the state is end or updating return at once. In either mode only a call from
     * the idle state starts the worker; later calls just keep the state at dealing.
     */
    public void init(final Context context, boolean isAnysc) {
        LogUtils.d(TAG, "init start ,isAnsy =" + isAnysc);
        this.context = context.getApplicationContext();
        final long startTime = SystemClock.uptimeMillis();
        try {
            synchronized (lock) {
                if (initState != INIT_STATE_END && initState != INIT_STATE_UPDATING) {

                    if (isAnysc) {
                        if (initState == INIT_STATE_IDLE) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    prepareUuid(context);
                                    LogUtils.d(TAG, "init end ,totalTime =" + ((SystemClock.uptimeMillis() - startTime)));
                                }
                            }).start();
                        }
                        // Set while still holding lock, so a second init that enters before the
                        // worker starts sees dealing and does not start another thread.
                        initState = INIT_STATE_DEALING;//防止其他线程同步调用
                    } else {
                        if (initState == INIT_STATE_IDLE) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    prepareUuid(context);
                                }
                            }).start();
                        }
                        initState = INIT_STATE_DEALING;
                        // Blocks for at most 20 seconds, and prepareUuid's notifyAll on lock ends
                        // the wait earlier. wait releases lock, which lets the worker take it to
                        // change the state.
                        lock.wait(20 * 1000);
                        LogUtils.d(TAG, "init end ,totalTime =" + ((SystemClock.uptimeMillis() - startTime)));
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by init and leaves initState at updating or end unless an
     * exception escapes first.
     */
    private void prepareUuid(final Context finalContext) {
        try {
            UuidInfo uuidInfo = readShareUuid(finalContext);
            if ((uuidInfo == null || TextUtils.isEmpty(uuidInfo.uuid))) {
                // With no preference copy, waits for read access to external storage before
                // reading the file. It polls up to 10 times, a second apart, so about 10 seconds
                // at most.
                if (!isAndroidQ) {
                    try {
                        for (int i = 0; i < 10; i++) {

                            if (hasPermission(finalContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                break;
                            }
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            UuidInfo info = readUUidLocal(finalContext);
            LogUtils.d(TAG, "prepareUuid,readUUidLocal uuid =" + info);
            isFromLocal = true;
            // The file is preferred. With no id there, the preference copy is used and also
            // written back to the file; with an id there, preferences are overwritten only when
            // they differ.
            if (info == null || StringUtils.isEmpty(info.uuid)) {
                isFromLocal = false;
                LogUtils.d(TAG, "prepareUuid,readUUidPreference uuid =" + uuidInfo);
                if ((uuidInfo != null && !TextUtils.isEmpty(uuidInfo.uuid))) {
                    info = uuidInfo;
                    writeUUidLocal(finalContext, info);
                }
            } else {
                if (uuidInfo == null || !TextUtils.equals(uuidInfo.uuid, info.uuid)) {
                    saveUuid(finalContext, info, false, false);
                }
            }

            boolean isNeedWait = false;
            if (info != null && !StringUtils.isEmpty(info.uuid)) {
                mUuidInfo = info;
                notifyUuidChange(info);
                isNeedWait = true;
            } else {
                generalUuid(finalContext);
            }

            // An existing id is published at once and init callers are released with state
            // updating. The OAID lookup then runs 10 seconds later, and onResult replaces the id
            // only if the OAID gives a different one.
            if (isAndroidQ && isNeedWait) {
                synchronized (lock) {
                    initState = INIT_STATE_UPDATING;
                    lock.notifyAll();
                }
                // 已有uuid时，10秒后再尝试获取oaid
                delayRun(new Runnable() {
                    @Override
                    public void run() {
                        getAndroidQUUid(finalContext);
                    }
                }, 10 * 1000);
            } else {
                // Reached after generalUuid has produced an id, or when isAndroidQ is false. Later
                // OAID results are dropped because onResult ignores the end state.
                synchronized (lock) {
                    initState = INIT_STATE_END;
                    lock.notifyAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or when decryption or parsing fails, since exceptions
     * are caught here.
     */
    private UuidInfo readShareUuid(Context context) {
        UuidInfo uuidInfo = null;
        try {
            String uuid = PreferenceHelper.getString(context, KEY_UUID, "");
            if (!TextUtils.isEmpty(uuid)) {
                Gson gson = new Gson();
                String defrpty = AesUtil.decryptAES(uuid);
                uuidInfo = gson.fromJson(defrpty, UuidInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuidInfo;
    }

    /**
     * When isAndroidQ, asks for an OAID first and waits on this object at most 5 seconds for
     * onResult. If no id was set by then, it falls back to the IMEI or random path.
     */
    private void generalUuid(Context context) {
        if (isAndroidQ) {
            ts = SystemClock.uptimeMillis();
            getAndroidQUUid(context);
            synchronized (this) {
                if (isGettingMittId) {
                    try {
                        wait(5000);//最多等待5秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (isEmptyUUid()) {
                    generalUuidNormal(context);
                }
            }
        } else {
            generalUuidNormal(context);
        }
    }

    private boolean isEmptyUUid() {
        return mUuidInfo == null || TextUtils.isEmpty(mUuidInfo.uuid);
    }

    /**
     * Returns an empty string when the phone-state permission, the telephony service or the IMEI
     * config flag is missing. A value cached in preferences is reused before asking the telephony
     * service, and a newly read IMEI is cached.
     */
    private String getImei(Context context) {
        String imei = "";
        try {
            if (!ManifestUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager manage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manage == null) {
                return "";
            }
            if (SogouPlus.configs != null) {
                if (!SogouPlus.configs.isEnablePlusIMEI()) {
                    return "";
                }
            }
            imei = PreferenceHelper.getImei(context);
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
            imei = manage.getDeviceId();
        } catch (Exception e) {
            return "";
        }
        try {
            if (!TextUtils.isEmpty(imei)) {
                PreferenceHelper.setImei(context, imei);
            }
        } catch (Exception e) {
            return imei;
        }
        return imei;
    }

    /**
     * The source value goes into srcUUid and its MD5 hex into uuid. uuidType is 0 for an IMEI and
     * 2 for a random UUID, while onResult uses 1 for an OAID.
     */
    private void generalUuidNormal(Context context) {
        String cuuid = "";
        if (check()) {
            LogUtils.d(TAG, "generalUuidNormal check true");
            return;
        }
        cuuid = getImei(context);

        int fromType = 0;
        // Any value that StringUtils.isLegal rejects, including the empty string getImei returns
        // on failure, leads to a random id.
        if (!StringUtils.isLegal(cuuid)) {
            cuuid = randomUUID(context);
            fromType = 2;
        }
        mUuidInfo = new UuidInfo();
        mUuidInfo.srcUUid = cuuid;
        mUuidInfo.uuidType = fromType;
        mUuidInfo.uuid = MD5.hexdigest(cuuid);
        LogUtils.d(TAG, "generalUuidNormal mUuidInfo =" + mUuidInfo);
        saveUuid(context, mUuidInfo, true, true);
    }

    public LinkedList<IUuidUpdateListener> listeners = new LinkedList<IUuidUpdateListener>();

    /**
     * Duplicates are detected with indexOf, so a listener equal to one already present is not
     * added twice.
     */
    public void addUpdateListener(IUuidUpdateListener updateListener) {
        if (updateListener == null) {
            return;
        }
        synchronized (listeners) {
            int pos = listeners.indexOf(updateListener);
            if (pos == -1) {
                listeners.add(updateListener);
            }
        }
    }

    public void removeUpdateListener(IUuidUpdateListener updateListener) {
        if (updateListener == null) {
            return;
        }
        synchronized (listeners) {
            int pos = listeners.indexOf(updateListener);
            if (pos != -1) {
                listeners.remove(pos);
            }
        }

    }

    /**
     * Callbacks run on the caller's thread while the listeners lock is held.
     */
    public void notifyUuidChange(UuidInfo mUuidInfo) {
        synchronized (listeners) {
            for (IUuidUpdateListener listener : listeners) {
                listener.onUpdate(mUuidInfo);
            }
        }
    }

    /**
     * Dropping the hyphens leaves the 32 hex digits of a random UUID.
     */
    private static String randomUUID(Context context) {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Does nothing unless isAndroidQ and the OAID config flag allow it. When the SDK class cannot
     * be loaded, onResult(-1, null) is called straight away, which leads to the IMEI or random
     * fallback.
     */
    private void getAndroidQUUid(Context context1) {
        LogUtils.d(TAG, "getAndroidQUUid");
        if (isAndroidQ) {
            boolean isenableOAID = true;
            if (SogouPlus.configs != null) {
                isenableOAID = SogouPlus.configs.isEnablePlusOAID();
            }
            if (!isenableOAID) {
                return;
            }

            try {
                Class.forName("com.bun.miitmdid.core.MainMdidSdk");
                if (miitHelper == null) {
                    miitHelper = new MiitHelper(this);
                }

                miitHelper.getDeviceIds(context1);
                isGettingMittId = true;
            } catch (Throwable e) {
                LogUtils.i(TAG, "getAndroidQUUid exception" + e.getStackTrace());
                onResult(-1, null);
            }
        }
    }


    /**
     * Returns null without read permission, when the file is absent, or when it cannot be read or
     * parsed.
     */
    private UuidInfo readUUidLocal(Context context) {
        UuidInfo info = null;
        try {
            if (!hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                LogUtils.d(TAG, "readUUidLocal,no permission");
                return info;
            }
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "backups/.SystemConfig");
            File uuidFile = new File(cacheDir, FILE_NAME);
            info = readUuidFromFile(uuidFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns true only when the JSON was written in full. The directory is created if needed, and
     * the file is overwritten each time.
     */
    private boolean writeUUidLocal(Context context, UuidInfo uuidInfo) {
        boolean isSuc = false;
        try {
            if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LogUtils.d(TAG, "writeUUidLocal,no permission");
                return isSuc;
            }
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "backups/.SystemConfig");
            cacheDir.mkdirs();
            File uuidFile = new File(cacheDir, FILE_NAME);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(uuidFile);
                Gson gson = new Gson();
                String content = gson.toJson(uuidInfo);
                outputStream.write(content.getBytes());
                outputStream.flush();
            } catch (Throwable th) {
                return isSuc;
            } finally {
                FileUtils.closeStream(outputStream);
            }
            isSuc = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    /**
     * Reads at most 1024 bytes in one call, so the JSON must fit within that. An empty file makes
     * read return -1, which makes the String constructor throw, and the catch leaves null.
     */
    private static UuidInfo readUuidFromFile(File file) {
        UuidInfo info = null;
        if (file == null || !file.exists()) {
            return info;
        }
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(file);
            byte[] buf = new byte[1024];
            int stringLength = fis.read(buf);
            String content = new String(buf, 0, stringLength);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = new Gson();
                info = gson.fromJson(content, UuidInfo.class);
            }
        } catch (Throwable th) {
        } finally {
            FileUtils.closeStream(fis);
        }
        return info;
    }

    /**
     * Below API level 23 the PackageManager answer is used; from 23 on, checkSelfPermission is
     * called through reflection. Any failure leaves the result denied, so the method returns
     * false.
     */
    private boolean hasPermission(Context context, String permiss) {
        if (context == null) {
            return false;
        }
        int permission = PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int granted = context.getPackageManager().checkPermission(permiss, context.getPackageName());
            if (granted == PackageManager.PERMISSION_GRANTED) {
                permission = PackageManager.PERMISSION_GRANTED;
            }
        } else {
            try {
                Class c = Class.forName("android.content.Context");
                Method m1 = c.getMethod("checkSelfPermission", String.class);
                permission = (Integer) m1.invoke(context, permiss);
            } catch (Throwable e) {
            }
        }
        return permission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Called by MiitHelper, or directly from getAndroidQUUid on failure. Results that arrive in
     * the idle or end state are dropped.
     */
    @Override
    public void onResult(int resultcode, MiitMode mode) {
        try {
            isGettingMittId = false;
            String newId = null;
            LogUtils.d(TAG, "onResult,initState=" + initState + ",resultCode=" + resultcode + ",mode.oaid=" + (mode == null ? null : mode.oaid));
            if (initState != INIT_STATE_DEALING && initState != INIT_STATE_UPDATING) {
                return;
            }
            // During preparation, an id found in the external file wins over the OAID, and the
            // waiting generalUuid is woken at once.
            if (initState == INIT_STATE_DEALING) {
                if (check()) {
                    LogUtils.d(TAG, "onResult,no need deal");
                    synchronized (this) {
                        notifyAll();
                    }
                    return;
                }
            }
            // This code schedules another OAID request after 500 ms instead of handling the result
            // now.
            if (resultcode == 1008614) {
                delayRun(new Runnable() {
                    @Override
                    public void run() {
                        getAndroidQUUid(context);
                    }
                }, 500);
                return;
            }
            // True when an id is already held here, whatever its source.
            boolean isNoCreated = !isEmptyUUid();
            if (mode != null && StringUtils.isLegal(mode.oaid)) {
//                过滤“-”
                try {
                    // Hyphens are removed before hashing, so an OAID of "ab-cd" is hashed as
                    // "abcd" and uuid becomes the 32-character MD5 hex of that.
                    newId = mode.oaid.replaceAll("-", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String uuid = null;
            if (!TextUtils.isEmpty(newId)) {
                uuid = MD5.hexdigest(newId);
            }
            String curUuid = "";
            if (mUuidInfo == null) {
                curUuid = "";
            } else {
                curUuid = mUuidInfo.uuid;
            }
            LogUtils.d(TAG, "onResult newID =" + newId + ",curUuid=" + curUuid + ",time=" + (SystemClock.uptimeMillis() - ts) + ",newUUid=" + uuid);

            // There are three outcomes. No OAID and no id gives the IMEI or random fallback; an
            // OAID with no id adopts it; an OAID whose hash differs from the held id replaces it.
            // An OAID matching the held id, or no OAID while an id exists, changes nothing.
            if (StringUtils.isEmpty(uuid) && !isNoCreated) {
                generalUuidNormal(context);
            } else if (!StringUtils.isEmpty(uuid) && !isNoCreated) {
                mUuidInfo = new UuidInfo();
                mUuidInfo.uuid = uuid;
                mUuidInfo.srcUUid = newId;
                mUuidInfo.uuidType = 1;
                saveUuid(context, mUuidInfo, true, true);
            } else if (!StringUtils.isEmpty(uuid) && !TextUtils.equals(uuid, curUuid)) {
                mUuidInfo = new UuidInfo();
                mUuidInfo.uuid = uuid;
                mUuidInfo.srcUUid = newId;
                mUuidInfo.uuidType = 1;
                saveUuid(context, mUuidInfo, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Runs even after an exception above, so generalUuid's wait ends as soon as a result is
        // handled. The early returns for ignored states and for the retry code skip it, leaving
        // that wait to its 5-second limit.
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Ignores info without a uuid. Preferences always receive the encrypted JSON and a millisecond
     * timestamp; the file write and listener notification follow only when the flags ask for them.
     */
    public void saveUuid(Context context, UuidInfo info, boolean needWriteToFile, boolean needNotify) {
        if (info == null || TextUtils.isEmpty(info.uuid)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_UUID, AesUtil.encryptAES(new Gson().toJson(info)));
        map.put(KEY_UUID_TS, System.currentTimeMillis());
        PreferenceHelper.putMap(context, map);
        if (needWriteToFile) {
            writeUUidLocal(context, info);
        }
        if (needNotify) {
            notifyUuidChange(info);
        }
    }

}
