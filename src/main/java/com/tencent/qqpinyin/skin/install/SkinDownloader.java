/*
 * Turns a skin URL or local archive into an installed skin folder and reports progress as empty
 * Handler messages. installSkin downloads into a per-skin directory or reuses a file already
 * there. Theme zips are unzipped in place and handed to unpackSkin; other archives go through
 * SkinManager.extractSkinArchive in loadFromFile. Both paths then read the skin type from the
 * folder, build the matching SkinInstaller in createLoader and return that installer's result, or
 * null at the first failed step. The handler field is shared state: each public entry point sets
 * it before any private step reads it.
 */
package com.tencent.qqpinyin.skin.install;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.IOException;

/**
 * 皮肤文件下载器，将不同 URL 中、不同方式获取的皮肤，
 * 下载到固定目录，返回不用解压缩即可使用的皮肤目录。
 */
public class SkinDownloader {

    /**
     * Set by each public method and read by downloadSkin and loadFromFile, so those steps report
     * to the handler of the most recent call.
     */
    private Handler handler;
    private SkinInstaller loader;

    /**
     * 下载皮肤，如果已下载过，就不会重新下载。
     *
     * @param handler      消息处理器，用于接收进度
     * @param url          下载地址
     * @param skinDetailBean 皮肤信息
     * @return 最终皮肤目录路径
     */
    public String installSkin(Handler handler, String url, SkinDetailBean skinDetailBean) {
        // Must be assigned before downloadSkin, which reads the field rather than taking the
        // handler as a parameter.
        this.handler = handler;
        String skinZipPath = downloadSkin(url, skinDetailBean);
        if (!TextUtils.isEmpty(skinZipPath)) {
            if (skinDetailBean.isTheme) {// 主题（zip 包）
                try {
                    // A failed unzip is only printed; unpackSkin still runs on the zip's
                    // directory.
                    ZipUtil.unzip(skinZipPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String skinFolder = unpackSkin(handler, skinZipPath, skinDetailBean);
                return skinFolder;
            }
            // Non-theme packages are extracted by SkinManager, which also decides the target
            // folder.
            String skinFolder = loadFromFile(skinZipPath, skinDetailBean);
            return skinFolder;
        }
        return null;
    }

    /**
     * 加载本地皮肤。
     */
    public String loadLocalSkin(Handler handler, String skinZipPath, SkinDetailBean skinDetailBean) {
        this.handler = handler;
        return loadFromFile(skinZipPath, skinDetailBean);
    }

    public String unpackSkin(Handler handler, String skinZipPath, SkinDetailBean skinDetailBean) {
        this.handler = handler;
        if (handler != null) {
            handler.sendEmptyMessage(15);// 消息-下载完毕，准备解压及安装
        }
        if (TextUtils.isEmpty(skinZipPath)) {
            return null;
        }
        // The skin folder is the zip's parent directory. For example, .../42/42.zip gives .../42,
        // the same directory getSkinFolderPath created for skin id 42.
        int index = skinZipPath.lastIndexOf("/");
        String skinFolder = skinZipPath.substring(0, index);
        loader = createLoader(skinFolder);
        if (loader == null) {
            return null;
        }
        return loader.install(skinZipPath, skinFolder, skinDetailBean);
    }

    private String loadFromFile(String skinZipPath, SkinDetailBean skinDetailBean) {
        File file = new File(skinZipPath);
        if (!file.exists()) {
            return null;
        }
        if (handler != null) {
            handler.sendEmptyMessage(15);// 消息-下载完毕，准备解压及安装
        }
        // A null bean is treated as not premium rather than failing.
        boolean premium = skinDetailBean != null ? skinDetailBean.isPremium : false;
        String skinFolder = SkinManager.getInstance().extractSkinArchive(skinZipPath, premium);// 解压缩
        if (TextUtils.isEmpty(skinFolder)) {
            return null;
        }
        loader = createLoader(skinFolder);
        if (loader == null) {
            return null;
        }
        return loader.install(skinZipPath, skinFolder, skinDetailBean);
    }

    /**
     * 根据皮肤目录中记录的皮肤类型创建对应的皮肤安装器。
     */
    private SkinInstaller createLoader(String skinFolder) {
        // Stays null when readSkinType throws IOException; both callers then return null without
        // installing.
        SkinInstaller loader = null;
        try {
            SkinManager manager = SkinManager.getInstance();
            int skinType = manager.readSkinType(skinFolder);
            // Types 7 and 8 and any unknown type use LocalSkinLoader, 9 and 10 use
            // PhoneSkinInstaller, 11 uses ThemeSkinInstaller and 12 uses DiySkinInstaller. Each
            // installer receives the type it was chosen for.
            switch (skinType) {
                case 7:
                case 8:
                    loader = new LocalSkinLoader(skinType);
                    break;

                case 9:
                case 10:
                    loader = new PhoneSkinInstaller(skinType);
                    break;

                case 11:
                    loader = new ThemeSkinInstaller(skinType);
                    break;

                case 12:
                    loader = new DiySkinInstaller(skinType);
                    break;
                default: // 未知类型的皮肤
                    loader = new LocalSkinLoader(skinType);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loader;
    }

    /**
     * 下载 URL 指向的皮肤文件到皮肤目录，返回皮肤包路径。
     *
     * @param url            下载 URL
     * @param skinDetailBean 皮肤信息
     * @return 皮肤包路径
     */
    private String downloadSkin(String url, SkinDetailBean skinDetailBean) {
        // The network is checked first, so a skin that is already downloaded is still not returned
        // while offline.
        if (!DictConfigClient
                .isNetworkAvailable(QQPYInputMethodApplication.getApplictionContext())) {
            if (handler != null) {
                handler.sendEmptyMessage(7);// 网络错误
            }
            return null;
        }

        // skinDetailBean is dereferenced here, so this path needs a non-null bean, unlike
        // loadFromFile.
        String skinPath = getSkinFolderPath(skinDetailBean.skinId, skinDetailBean.isTheme);
        if (TextUtils.isEmpty(skinPath)) {
            if (handler != null) {
                // 皮肤路径为空
                handler.sendEmptyMessage(8);
            }
            return null;
        }
        File file = new File(skinPath);
        // An existing file is assumed complete and reported with message 1, the same message as a
        // successful download.
        if (file.exists()) {
            if (handler != null)// 文件已存在
            {
                handler.sendEmptyMessage(1);
            }
            return skinPath;
        }
        // The download result maps to a message: 1 stays 1 (success), -3 stays -3, and anything
        // else becomes 2. For example, a result of 0 sends message 2 and returns null.
        int skinDownResult = HttpClientConfigurer
                .getInstance(QQPYInputMethodApplication.getApplictionContext()).download(url, skinPath, handler);
        // 1表示下载成功
        int msgId = skinDownResult == 1 ? 1
                : (skinDownResult == -3 ? -3
                : 2);
        if (handler != null) {
            handler.sendEmptyMessage(msgId);
        }
        return msgId != 1 ? null : skinPath;
    }

    /**
     * Builds the app data directory, then the skin_file_folder string, then the skin id as a
     * subdirectory, which is created on the way. The file name inside is the id plus .zip for
     * themes or .qisx otherwise, e.g. id 42 as a theme ends in 42/42.zip.
     */
    private String getSkinFolderPath(long skinId, boolean theme) {
        String skinFileName = String.valueOf(skinId);
        Context context = QQPYInputMethodApplication.getApplictionContext();
        String path =
                FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder)
                        + File.separator + skinFileName;
        FileUtils.createDirectory(path);
        path = path + File.separator + skinId + (theme ? ".zip" : ".qisx");
        return path;
    }
}
