/*
 * Copies handwriting model data from raw resources into the app's files directory on a background
 * thread. It then initializes a recognition engine against that data and forwards stroke, layout
 * and result calls to it. startCopyTask sets the static ready flag only when both files are in
 * place at data version 4. initializeEngine does nothing until ready is true, so the engine stays
 * null and every forwarding method returns -1 or null until a copy has succeeded. The singleton
 * may be created before or after the copy: the constructor tries initialization, and the copy
 * thread retries it on an existing instance.
 */
package com.tencent.qqpinyin.handwrite;

import android.content.Context;
import android.os.Build;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * include engine init and copy of raw resources
 */
public class HwEngineManager {
    /**
     * Set once the constructor's initialization attempt has run; the copy thread checks it to
     * decide whether to re-run initializeEngine on the existing instance.
     */
    private static boolean initialized;
    /**
     * True only after both data files are present at version 4; initializeEngine returns early
     * while it is false.
     */
    private static boolean ready;
    /**
     * True while a copy thread is running; combined with ready in isIdle.
     */
    private static boolean copying;
    private static HwEngineManager instance;

    private HwEngine engine = null;
    private Context context = null;
    /**
     * Stays -1 until the classifier is initialized, so a listener registered earlier first sees
     * -1.
     */
    private int initResult = -1;
    private OnInitListener listener = null;
    /**
     * Passed as the third argument of setTargetAndMode; every branch in the constructor assigns 0,
     * so it is 0 on all SDK levels.
     */
    int mode = 0;

    private HwEngineManager(Context context) {
        this.context = context;

        // If the copy has not finished yet, this returns early and engine stays null until the
        // copy thread calls initializeEngine again.
        initializeEngine();
        initialized = true;
        if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT < 14) {
            this.mode = 0;
        } else if (android.os.Build.VERSION.SDK_INT >= 14 && android.os.Build.VERSION.SDK_INT < 24) {
            this.mode = 0;
        } else if (android.os.Build.VERSION.SDK_INT >= 24) {
            this.mode = 0;
        }
    }

    /**
     * Double-checked locking; only the context from the first call is kept, and later contexts are
     * ignored.
     */
    public static HwEngineManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HwEngineManager.class) {
                if (instance == null) {
                    instance = new HwEngineManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Each successful run fetches the engine, re-initializes the classifier and replaces
     * initResult, notifying the listener if one is set.
     */
    public void initializeEngine() {
        if (!ready) {
            return;
        }
        engine = HwEngine.getInstance();
        initResult = initClassifier(engine);
        logDebug("initializeEngine, mLib:" + engine + ", return:" + initResult);
        if (null != listener) {
            listener.onInitResult(initResult);
        }
    }

    /**
     * The listener must be non-null; it is called at once with the current result and again
     * whenever initializeEngine completes.
     */
    public void setListener(OnInitListener listener) {
        this.listener = listener;
        this.listener.onInitResult(initResult);
    }

    public int setVersion(int version) {
        if (engine == null) {
            logDebug("setVersion, mLib is null.");
            return -1;
        }
        int ret = engine.setVersion(version);
        logDebug("setVersion, return:" + ret);
        return ret;
    }

    public int processHandwrite(int[] p) {
        if (engine == null) {
            logDebug("processHandwrite, mLib is null.");
            return -1;
        }
        return engine.processHandwrite(p);
    }

    /**
     * Returns null while the engine is uninitialized, so callers must handle a null list.
     */
    public List<String> getResult() {
        if (engine == null) {
            logDebug("getResult, mLib is null.");
            return null;
        }
        logDebug("getResult, no need return value.");
        return engine.getResult();
    }

    public int setTargetAndMode(int size, int layout) {
        if (engine == null) {
            logDebug("setTargetAndMode, mLib is null.");
            return -1;
        }
        int ret = engine.setTargetAndMode(size, layout, this.mode);
        logDebug("setTargetAndMode, return:" + ret);
        return ret;
    }

    public int resetResult() {
        if (engine == null) {
            logDebug("resetResult, mLib is null.");
            return -1;
        }
        int ret = engine.resetResult();
        logDebug("resetResult, return:" + ret);
        return ret;
    }

    private int initClassifier(HwEngine mLib) {
        if (mLib == null) {
            logDebug("initializeClassifier, mLib is null.");
            return -1;
        }
        // The classifier is given the hw_lm file under the directory FileUtils reports for this
        // context.
        String path = FileUtils.getFilesDirPath(context) + "/hw_lm";
        return mLib.initializeClassifier(path);
    }

    /**
     * True only when no successful copy has happened in this process and no copy thread is
     * running.
     */
    public static boolean isIdle() {
        return !ready && !copying;
    }

    /**
     * Every call starts a new thread; both files are checked and, where needed, rewritten
     * independently.
     */
    public static void startCopyTask(final Context context) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int nCurVer;
                boolean is64;
                copying = true;
                boolean copyRet1;
                boolean copyRet2;
                // Selects the 64- or 32-bit handwriting resource to match the running process.
                is64 = is64BitDevice();
                int r64 = R.raw.gpen_handwriter_64;
                int r32 = R.raw.gpen_handwriter_32;
                int resource = is64 ? r64 : r32;
                String targetPath = context.getFilesDir().getPath() + "/gpen_handwrite";
                File file = new File(targetPath);
                nCurVer = SettingsManager.getInstance().getHwDataVersion();
                // The copy is skipped only if the file exists and the stored version is at least
                // 4; for example, a present file with stored version 3 is copied again.
                if (file.exists() && nCurVer >= 4) {
                    copyRet1 = true;
                } else {
                    copyRet1 = copyFromRaw(context, context.getFilesDir().getPath(),
                        "gpen_handwrite", resource);
                    logDebug("copyFromRaw, return:" + copyRet1);
                }
                targetPath = context.getFilesDir().getPath() + "/hw_lm";
                file = new File(targetPath);
                if (file.exists() && nCurVer >= 4) {
                    copyRet2 = true;
                } else {
                    copyRet2 = copyFromRaw(context, context.getFilesDir().getPath(),
                            "hw_lm", R.raw.hw_lm);
                    logDebug("copyFromRaw, return:" + copyRet2);
                }

                // Only when both copies succeed are the version and ready recorded; otherwise
                // ready stays false, and a later call retries.
                if (copyRet1 && copyRet2) {
                    SettingsManager.getInstance().setHwDataVersion(4);
                    SettingsManager.getInstance().hasPendingWrites(16);
                    ready = true;
                }

                // An instance created before the copy finished did a no-op initialization, so it
                // is re-run here; after a failed copy this call returns early again.
                if (initialized) {
                    HwEngineManager.getInstance(context).initializeEngine();
                }

                // Cleared last so that isIdle stays false through engine initialization.
                copying = false;
            }
        });
        t.setName("HwCopyTask");
        t.start();
    }

    /**
     * Below API 21 this always reports 32-bit; API 21 and 22 use reflection.
     */
    private static boolean is64BitDevice() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return android.os.Process.is64Bit();
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            return isVmRuntime64Bit();
        }
        return false;
    }

    /**
     * Calls VMRuntime.getRuntime().is64Bit() by reflection; any thrown error or non-Boolean result
     * yields false.
     */
    private static boolean isVmRuntime64Bit() {
        boolean is64Bit = false;
        Object vmRuntimeObj = null;
        try {
            Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            if (null == vmRuntimeClass) {
                return is64Bit;
            }
            Method getRuntimeMethod = vmRuntimeClass.getDeclaredMethod("getRuntime");
            if (null == getRuntimeMethod) {
                return is64Bit;
            }
            vmRuntimeObj = getRuntimeMethod.invoke(null);
            if (null == vmRuntimeObj) {
                return is64Bit;
            }
            Method is64BitMethod = vmRuntimeClass.getDeclaredMethod("is64Bit");
            if (null == is64BitMethod) {
                return is64Bit;
            }
            Object ret = is64BitMethod.invoke(vmRuntimeObj);
            if (ret instanceof Boolean) {
                is64Bit = (Boolean)ret;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return is64Bit;
    }

    /**
     * Writes to name plus ".copy" and then renames it onto the destination, so a partly written
     * file never sits under the final name. Returns false on a read error, any exception or a
     * failed rename.
     */
    private static boolean copyFromRaw(Context context, String path, String fileName, int r) {
        try {
            String fullName = path + "/" + fileName;
            File path_file = new File(path);
            if (!path_file.exists()) {
                path_file.mkdir();
            }

            File dst_file = new File(fullName);
            if (dst_file.exists()) {
                dst_file.delete();
            }

            String temp = fullName + ".copy";
            File temp_file = new File(temp);
            if (temp_file.exists()) {
                temp_file.delete();
            }

            InputStream in = context.getResources().openRawResource(r);
            FileOutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count = 0;
            try {
                // The loop ends when read returns 0 or -1.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logDebug("Exception occurred when calling copyFromRaw read.");
                return false;
            } finally {
                // Both streams are closed on the failure path too, before false is returned.
                out.close();
                in.close();
            }
            if (temp_file.renameTo(dst_file)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("Exception occurred when calling copyFromRaw.");
            return false;
        }
    }

    private static void logDebug(String info) {
    }
}
