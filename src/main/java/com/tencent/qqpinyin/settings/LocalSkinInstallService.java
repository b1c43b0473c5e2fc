/*
 * Handles intents that either open a skin trial or import a skin file. A "skin_id" extra is parsed
 * to a long and posted to a main-thread handler. The handler loads that skin on a background task
 * and opens the trial activity. Without an id, the intent's data Uri is read as a skin file. A
 * content Uri is first copied into a temp folder, then the file goes through SkinManager preview
 * and switch, and home tab 1 is opened. onHandleIntent runs on the IntentService worker thread,
 * while handler messages run on the main thread.
 */
package com.tencent.qqpinyin.settings;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.activity.HomeRouter;
import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryActivity;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper.SkinShareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LocalSkinInstallService extends IntentService {
    /**
     * Bound to the main looper, so SkinManager callbacks posted here and the async task launched
     * from case 20 start on the UI thread rather than on the worker thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 15 is received and ignored.
                case 15:
                    break;
                case 20: {
                    // 按方案id查询方案后打开试用页
                    Long skinId = (Long) msg.obj;
                    // Case 20 carries the skin id as a Long in msg.obj. The skin lookup runs off
                    // the main thread, and any exception yields null.
                    new HttpAsyncTask<Long, Integer, SkinInfo>() {
                        @Override
                        protected SkinInfo doInBackground(Long... params) {
                            try {
                                Long skinId = params[0];
                                return SkinManager.getInstance().loadSkin(skinId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(SkinInfo skinInfo) {
                            super.onPostExecute(skinInfo);
                            SkinShareInfo skinShareInfo = null;
                            // Share info is built only for a found skin with a non-empty source
                            // URL.
                            if (skinInfo != null && !TextUtils.isEmpty(skinInfo.sourceUrl)) {
                                skinShareInfo = new SkinShareInfo(skinInfo.skinName, String.valueOf(skinInfo.skinId), skinInfo.sourceUrl, skinInfo.isSelected);
                                skinShareInfo.isSpecial = skinInfo.isCustomType();
                                skinShareInfo.isAltPingback = skinInfo.isSpecialType();
                            }
                            // The trial page opens even when skinShareInfo is still null.
                            SkinHaveATryActivity.launchFromContext(getApplicationContext(), skinShareInfo, true);
                        }
                    }.execute(skinId);
                    break;
                }
                default:
                    break;
            }
        }

    };

    public LocalSkinInstallService() {
        super("SkinInstallService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Asks the IntentService to have intents redelivered if the process dies before handling
        // finishes.
        setIntentRedelivery(true);
        if (intent == null) {
            return;
        }
        String skinId = intent.getStringExtra("skin_id");
        // A non-empty skin_id takes precedence: the data Uri is then ignored and the method
        // returns.
        if (!TextUtils.isEmpty(skinId) && messageHandler != null) {
            try {
                // A non-numeric id such as "abc" throws NumberFormatException, which is printed,
                // and nothing is posted.
                Long id = Long.parseLong(skinId);
                messageHandler.obtainMessage(20, id).sendToTarget();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return;
        }
        Uri skinUri = intent.getData();
        if (skinUri != null) {
            importSkinFile(skinUri);
            // Home tab 1 is opened after the import attempt, whatever its outcome.
            HomeRouter.navigateHomeTab(getApplicationContext(), 1);
        }
    }

    private void importSkinFile(Uri uri) {
        if (uri == null) {
            return;
        }
        String skinFilePath = "";
        // file: Uris use their path directly, and content: Uris are copied first. Any other scheme
        // leaves the path empty, so nothing is installed.
        if ("file".equals(uri.getScheme())) {
            skinFilePath = uri.getPath();
        } else if ("content".equals(uri.getScheme())) {
            skinFilePath = copySkinFromUri(getApplicationContext(), uri);
        }
        if (!TextUtils.isEmpty(skinFilePath)) {
            // The preview step returns the skin id as a string. Long.decode turns "123" into 123
            // and also accepts hex forms such as "0x7B".
            String skinId = SkinManager.getInstance().downloadSkinPreview(messageHandler, skinFilePath, null);
            if (!TextUtils.isEmpty(skinId)) {
                SkinManager.getInstance().switchSkinWithCallback(messageHandler, Long.decode(skinId), false);
            } else {
                // An empty id from the preview step is reported to the handler as message 24.
                messageHandler.sendEmptyMessage(24);
            }
        }

    }

    /**
     * 将方案文件拷贝到指定目录下
     *
     * @param context 上下文
     * @param uri     方案文件URI地址
     * @return 复制后的文件路径，失败时为空字符串
     */
    private static String copySkinFromUri(Context context, Uri uri) {
        // Stays empty unless the copy finishes, so callers test for emptiness to detect failure.
        String skinFilePath = "";
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            String fileName = buildSkinFileName(uri);
            String skinFileDir = ScreenshotHelper.getTempFolder(context);
            // The folder and the file name are joined without adding a separator.
            String skinFile = skinFileDir + fileName;
            inputStream = context.getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(skinFile);
            // The path is set only after the full stream copy, so a failed copy returns "".
            FileUtils.copyStream(inputStream, outputStream);
            skinFilePath = skinFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally whether or not the copy failed, output before
            // input.
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
        }
        return skinFilePath;
    }

    /**
     * Keeps the last path segment when it names a skin file; otherwise it makes a timestamp name
     * ending in .qisx. For example, "/docs/my.qisx" gives "my.qisx", while "/docs/" and
     * "/docs/a.zip" both give something like "1700000000000.qisx". The suffix checks have no dot,
     * so any name ending in "ssf" also passes.
     */
    private static String buildSkinFileName(Uri uri) {
        String fileName = "";
        if (uri != null) {
            String filePath = uri.getPath();
            if (!TextUtils.isEmpty(filePath)) {
                int index = filePath.lastIndexOf(File.separator);
                if (index != -1 && index < filePath.length() - 1) {
                    fileName = filePath.substring(index + 1);
                }
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + ".qisx";
        } else if (!fileName.endsWith("ssf") && !fileName.endsWith("qisx")) {
            fileName = System.currentTimeMillis() + ".qisx";
        }
        return fileName;
    }
}
