/*
 * Installs a queue of skin files one at a time. The first getInstance call scans the skin folder
 * for .ssf and .qisx files and creates a main-thread handler. Each installNext call takes the next
 * path and starts an asynchronous import with that handler. A success message launches the try-out
 * activity for the current skin record. Once the queue is empty, installNext tears the instance
 * down and posts a completion toast; the caller sets the pace by calling installNext again when it
 * chooses.
 */
package com.tencent.qqpinyin.skinstore.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinData;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryNewActivity;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper.SkinShareInfo;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;

/**
 * 皮肤安装器(批量)
 * <p>
 * 用于管理皮肤安装,使用时,首先在某个context调用getInstance初始化<br>
 * 然后,在某个时机调用,installNext安装下一个皮肤<br>
 */
public class SkinInstallManager {
    /** 批量安装持有的引用 */
    private static SkinInstallManager instance;

    /** 需要安装的皮肤列表 */
    private LinkedList<String> pendingSkins;

    /** 批量安装用的handler */
    private Handler handler;

    /** 实际使用的时候，跟初始化的上下文不一样 */
    private Context context;

    private SkinInstallManager() {
    }

    /**
     * 批量安装,single instance
     * 
     * @param context 为了不论在哪传入一个acticity就ok,随机调用其中一个context
     * @return
     */
    public static SkinInstallManager getInstance(Context context) {
        // Double-checked creation; only the first caller's context is used, and it is converted to
        // the application context.
        if (instance == null) {
            synchronized (SkinInstallManager.class) {
                if (instance == null) {
                    instance = new SkinInstallManager(context);
                }
            }
        }
        return instance;
    }

    private SkinInstallManager(Context context) {
        this.context = context.getApplicationContext();
        // Both fields are null in a fresh object, so the scan and handler setup always run here.
        if (pendingSkins == null && handler == null) {
            pendingSkins = scanSkinFiles(context);
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    /* 皮肤安装成功的消息 */
                    case 1:
                        // Message 1 must carry a Long in obj, or this cast throws on the main
                        // thread.
                        Long currentId = (Long)msg.obj;
                        new HttpAsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] objs) {
                                // Runs off the main thread and reads the current skin record from
                                // SkinManager; the result reaches onPostExecute.
                                return SkinManager.getInstance().getCurrentSkinRecord();
                            }

                            @Override
                            protected void onPostExecute(Object obj) {
                                SkinData data = (SkinData)obj;
                                super.onPostExecute(obj);
                                SkinShareInfo shareInfo = null;
                                // The share info stays null unless the record has a non-empty md5.
                                if (data != null && !TextUtils.isEmpty(data.md5)) {
                                    shareInfo = new SkinShareInfo(data.skinName, String.valueOf(data.id),
                                            data.md5, data.customized);
                                }

                                // Launched with the application context, whatever context
                                // installNext received.
                                SkinHaveATryNewActivity.launch(SkinInstallManager.this.context, shareInfo);
                            }
                        }.execute(new Long[]{currentId});
                        break;
                    /* 所有皮肤安装成功的消息提示 */
                    case 1000:
                        // Shown once, half a second after the queue is exhausted.
                        Toast.makeText(SkinInstallManager.this.context, "\u6240\u6709\u76ae\u80a4\u5b89\u88c5\u622a\u56fe\u5b8c\u6bd5", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            };
        }
    }

    /**
     * 获取指定文件夹下的皮肤文件列表，支持.ssf和.qisx文件
     * 
     * @return
     */
    private LinkedList<String> scanSkinFiles(Context context) {
        // 将多余皮肤文件加入列表
        LinkedList<String> fileList = new LinkedList<String>();
        String path = null;
        // The folder is on external storage when the card is ready, otherwise under the app's data
        // directory; it is created if missing so the listing below can run.
        if (StorageUtils.isSdcardReady()) {
            path = StorageUtils.getSdcardPath()
                    + context.getString(R.string.sdcard_skin_path);
        } else {
            path = context.getApplicationInfo().dataDir
                    + context.getString(R.string.skin_file_folder);
        }
        File parentFolder = new File(path);

        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        FilenameFilter skinFilter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                boolean result = false;
                if (TextUtils.isEmpty(filename)) {
                    return result;
                }

                // The suffix test is case-sensitive, so a file ending in .SSF is skipped.
                if (filename.endsWith(".ssf")
                        || filename.endsWith(".qisx")) {
                    result = true;
                }

                return result;
            }
        };
        // A null listing, returned on an I/O error, leaves the queue empty; the queue order is
        // whatever listFiles returns.
        File[] files = parentFolder.listFiles(skinFilter);
        if (files != null && files.length > 0) {
            for (File file : files) {
                fileList.add(file.getAbsolutePath());
            }
        }

        return fileList;
    }

    /**
     * 安装下一个皮肤，如果所有皮肤安装完毕，回收引用
     * 
     * @return boolean 是否安装完毕
     * @param con 用以弹框用的context，确保在任何activity弹出都是他开启的
     */
    @TargetApi(9)
    public boolean installNext(Context con, View v) {
        boolean result = false;
        if (ListUtils.isNotEmpty(pendingSkins)) {
            // pop removes the head, so each file is imported at most once per instance.
            String skinPath = pendingSkins.pop();
            SkinManager.getInstance().importSkinAsync(con, handler, skinPath,
                    2, v, "", false, null);
        } else {
            // Reaching the empty queue tears this instance down: the static reference is cleared,
            // so the next getInstance rescans the folder, and this object must not be used again
            // because its queue and handler fields become null.
            result = true;
            // 安装完毕
            instance = null;
            pendingSkins.clear();
            pendingSkins = null;
            // The message is queued on the handler object before the field is cleared, so clearing
            // the field does not cancel the toast.
            handler.sendEmptyMessageDelayed(1000, 500);
            handler = null;
        }
        return result;
    }

}
