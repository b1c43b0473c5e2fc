/*
 * Installs the .ssf and .qisx skin files found in the app's skin folder, one at a time. The first
 * getInstance call scans the folder into a queue and builds a main-looper Handler. Each
 * installNextSkin call pops one path and passes it, with that Handler, to SkinManager's
 * asynchronous import. Message 20 carries an imported skin id, which is looked up in the
 * background and used to open the try-out screen; message 1000 shows a completion toast. When the
 * queue runs out, the singleton drops its state so the next getInstance rescans the folder.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryNewActivity;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;

/**
 * @desc 皮肤文件按顺序安装的管理Helper
 */

public class SkinInstallQueue {

    /**
     * Absolute paths in the order listFiles returned them, consumed from the head. Set to null
     * once the queue is exhausted.
     */
    private LinkedList<String> pendingFiles;

    /**
     * Handles messages 20 and 1000 on the main thread. Nulled together with the queue when
     * installation finishes.
     */
    private Handler handler;

    private Context appContext;

    private static SkinInstallQueue instance;

    private SkinInstallQueue() {

    }

    /**
     * Double-checked creation: the folder scan and Handler setup run only when no instance exists,
     * including after installNextSkin has reset it.
     */
    public static SkinInstallQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (SkinInstallQueue.class) {
                if (instance == null) {
                    instance = new SkinInstallQueue(context);
                }
            }
        }

        return instance;
    }

    private SkinInstallQueue(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold an Activity.
        this.appContext = context.getApplicationContext();
        initHandler(context);
    }

    private void initHandler(Context context) {
        // This guard prevents a repeat call from rescanning the folder or replacing the handler.
        if (pendingFiles == null && handler == null) {
            this.pendingFiles = loadSkinFiles(context);
            handler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        // 皮肤导入完成，打开试用页
                        case 20: {
                            // msg.obj must be a Long skin id; any other object throws
                            // ClassCastException on the main thread.
                            final Long skinId = (Long) msg.obj;
                            new HttpAsyncTask<Long, Integer, SkinInfo>() {

                                @Override
                                protected SkinInfo doInBackground(Long... params) {
                                    try {
                                        long skinId = params[0];
                                        SkinInfo skinInfo = SkinManager.getInstance().getSkinById(skinId);
                                        return skinInfo;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(SkinInfo skinInfo) {
                                    super.onPostExecute(skinInfo);
                                    SkinShareHelper.SkinShareInfo share = null;
                                    // Share info is built only when the skin has a non-empty
                                    // source URL; otherwise the try-out screen is launched with
                                    // null.
                                    if (skinInfo != null && !TextUtils.isEmpty(skinInfo.sourceUrl))
                                        share = new SkinShareHelper.SkinShareInfo(skinInfo.skinName, String.valueOf(skinInfo.skinId),
                                                skinInfo.sourceUrl, skinInfo.isSelected);

                                    // Launched from the application context rather than from the
                                    // importing Activity.
                                    SkinHaveATryNewActivity.launch(appContext, share);
                                }
                            }.execute(skinId);
                        }
                        break;
                        // 全部皮肤安装完毕
                        case 1000: {
                            ToastUtil.makeText(appContext, "所有皮肤安装截图完毕", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            };
        }
    }

    private LinkedList<String> loadSkinFiles(Context context) {

        LinkedList<String> result = new LinkedList<>();

        String receivedFolderPath = FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder);

        File receivedFolderFile = new File(receivedFolderPath);
        if (!receivedFolderFile.exists()) {
            receivedFolderFile.mkdirs();
        }

        File[] files = receivedFolderFile.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (!TextUtils.isEmpty(filename)) {
                    // The suffix check is case-sensitive, so a file named "X.SSF" is not queued.
                    return filename.endsWith(".ssf") || filename.endsWith(".qisx");
                }
                return false;
            }
        });

        // listFiles returns null if the path is not a directory or an I/O error occurs; the queue
        // is then empty.
        if (files != null && files.length > 0) {
            for (File file : files) {
                result.add(file.getAbsolutePath());
            }
        }

        return result;
    }

    /**
     * 安装下一个皮肤
     *
     * @return 是否已没有待安装的文件
     */

    public boolean installNextSkin(Context activityContext, View view) {
        if (CollectionUtils.isNotEmpty(pendingFiles)) {
            // pop removes the head, so each file is attempted once, in scan order, one per call.
            String sFilePath = pendingFiles.pop();
            SkinManager.getInstance().importSkinAsync(activityContext, handler, sFilePath,
                    2, view, "", false, null);
            return false;
        } else {
            // Resets the singleton so the next getInstance builds a fresh queue from the folder.
            // Do not call this instance again after it returns true, because its fields are now
            // null.
            instance = null;
            pendingFiles.clear();
            pendingFiles = null;
            // The message is still delivered after the field is nulled, because the queued Message
            // holds its own Handler reference; the toast appears about 500 ms later.
            handler.sendEmptyMessageDelayed(1000, 500);
            handler = null;
            return true;
        }
    }
}
