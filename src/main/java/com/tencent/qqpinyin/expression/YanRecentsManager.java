/*
 * Holds the recent kaomoji strings as one process-wide list, most recent first and capped at
 * MAX_COUNT, and persists them to an XML file under the app's data directory. push and remove set
 * the static isUpdate and isNeedSave flags; saveRecents writes only when isNeedSave is set and
 * clears it first. loadRecents reads the file back through a YanTabProvider parser, and
 * recoveryOldYanRecentFile moves an older file from external storage to the data-directory path.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.ItemGroup;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 颜文字最近类。
 *
 */
public class YanRecentsManager extends ArrayList<String> {
    private static final long serialVersionUID = 6235680732034951249L;

    private static final String YAN_RECENT_FILE = "/Exp/recent/yan.log";
    private static volatile YanRecentsManager sInstance;
    private Context mContext;

    /**
     * Static flags shared by all callers; push and remove set both, and only saveRecents clears
     * isNeedSave.
     */
    public static boolean isUpdate = false;
    // 是否需求存盘操作
    public static boolean isNeedSave = false;
    public static final int MAX_COUNT = 300;

    private YanRecentsManager(Context context) {
        // Only the application context is kept, so the singleton holds no shorter-lived context;
        // later getInstance calls ignore their argument.
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once.
     */
    public static YanRecentsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (YanRecentsManager.class) {
                if (sInstance == null) {
                    sInstance = new YanRecentsManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Moves an existing string to the front instead of duplicating it. With 300 entries and a new
     * string, index 299 is dropped before inserting at 0.
     */
    public void push(String packagePath) {

        if(contains(packagePath)) {
            // super.remove skips the override's flag setting; push sets the flags at its end
            // anyway.
            super.remove(packagePath);
        }
        if (size() >= MAX_COUNT) {
            // This is ArrayList's index removal, not the overridden remove(Object).
            remove(MAX_COUNT - 1);
        }
        add(0, packagePath);
        isUpdate = true;
        isNeedSave = true;
    }

    @Override
    public boolean add(String object) {
        // add leaves the save flags alone, so filling the list in loadRecents does not trigger a
        // save.
        return super.add(object);
    }

    @Override
    public void add(int index, String object) {
        super.add(index, object);
    }

    @Override
    public boolean remove(Object object) {
        // Flags are set even when the string was absent.
        final boolean resultValue = super.remove(object);
        isUpdate = true;
        isNeedSave = true;
        return resultValue;
    }

    //取得最近表情存储路径
    private static String getRecentYanFilePath(Context context) {
        StringBuilder yanPathBuilder = new StringBuilder();
        yanPathBuilder.append(context.getApplicationInfo().dataDir);
        yanPathBuilder.append(YAN_RECENT_FILE);

        // 文件不存在时创建其父目录
        File file = new File(yanPathBuilder.toString());
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (null != parentFile && !parentFile.exists()) {
                parentFile.mkdirs();
            }
        }

        return yanPathBuilder.toString();
    }

    //获取SD卡上最近表情文件存储路径
    private static String getSDCardRecentYanFilePath(Context context) {
        if (StorageUtils.isExternalStorageAvailable() && StorageUtils.isExternalStorageWritable()) {
            StringBuilder yanPathBuilder = new StringBuilder();
            yanPathBuilder.append(StorageUtils.getExternalStoragePath());
            yanPathBuilder.append(context.getString(R.string.sdcard_data_path));
            yanPathBuilder.append(YAN_RECENT_FILE);
            return yanPathBuilder.toString();
        }

        return "";
    }

    //将存储在SD卡上的最近表情文件恢复到新的存储目录中
    public static void recoveryOldYanRecentFile(Context context){
        String oldPath = getSDCardRecentYanFilePath(context);
        String newPath = getRecentYanFilePath(context);
        FileUtils.copyFile(oldPath, newPath);
        FileUtils.deleteDirectoryContents(oldPath, false);
    }

    //加载最近表情
    public void loadRecents(YanTabProvider yanRecentIO) {
        // Entries are appended after any already in the list; nothing is cleared first.
        String recentYanFile = getRecentYanFilePath(mContext);
        if (FileUtils.existsNonEmpty(recentYanFile)) {
            FileInputStream yanIs;
            try {
                yanIs = new FileInputStream(recentYanFile);
                if (yanRecentIO == null) {
                    return ;
                }
            } catch (FileNotFoundException e) {
                return ;
            }
            List<ItemGroup> payloadList = yanRecentIO.parseYanXml(yanIs, null, true);
            if (payloadList != null && payloadList.size() > 0 && payloadList.get(0) != null) {
                if (payloadList.get(0).getItems() != null) {
                    for (String tempEmoticon : payloadList.get(0).getItems()) {
                        add(tempEmoticon);
                    }
                }
            }
        }
    }

    public boolean saveRecents(SkinComponents skin) {
        if (!isNeedSave) {
            return false;
        }

        // Cleared before writing, so a failed write is not retried until another change sets it
        // again.
        isNeedSave = false;
        String recentYanFile = getRecentYanFilePath(mContext);
        boolean succeed = false;
        try {
            if (FileUtils.existsNonEmpty(recentYanFile)) {
                FileUtils.deleteFile(recentYanFile);
            }

            // The old file is already deleted, so an empty list is saved as no file and reported
            // as success.
            if (this == null || this.size() == 0) {
                return true;
            }

            File platformFile = new File(recentYanFile);
            if (!platformFile.exists()) {
                File parentFile = platformFile.getParentFile();
                if (null != parentFile && !parentFile.exists()) {

                    parentFile.mkdirs();
                }
                platformFile.createNewFile();
            }


             // Without a sticker manager the file stays created but empty and true is returned.
             if (skin == null || skin.getExpressionPanel().getStickerManager() == null) {
                 return true;
             }

             FileOutputStream fos = new FileOutputStream(platformFile);
             // The whole list is written as one category named "最近" through the sticker manager's
             // XML writer.
             skin.getExpressionPanel().getStickerManager().writeCategoryXml(this, fos, "最近", "");
             fos.close();

            succeed = true;

        } catch (Exception e) {

            // Any exception leaves succeed false; an out-of-memory error deletes the file instead.
            e.printStackTrace();

        } catch (OutOfMemoryError e) {

            //如果内存不足时将不再存储该文件,并将文件删除
            FileUtils.deleteFile(recentYanFile);
        }

        return succeed;
    }

}
