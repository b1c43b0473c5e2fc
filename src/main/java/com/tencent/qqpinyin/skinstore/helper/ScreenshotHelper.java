/*
 * Writes images and files into an app-private temp folder that carries a .nomedia marker, and
 * returns their absolute paths. It also copies GIFs to shared storage and purges old temp files.
 * Every temp-folder write first calls getTempFolder, so the folder exists before anything is
 * written. saveViewScreenshot captures a view as a bitmap and passes it to saveBitmap, which
 * PNG-encodes it in memory before writing it out. Most failures are printed instead of thrown.
 * cleanOldTempFiles deletes entries older than one day on the ExpRepository executor.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 截屏、导出图片（从View\从assets）工具类
 *
 */

public class ScreenshotHelper {

    public static String saveViewScreenshot(Context context, View view) {
        Bitmap viewBitmap = BitmapHelper.captureView(view);
        // Every call uses the same file name, "screenshot", with no extension, so each call
        // targets the same path in the temp folder.
        return saveBitmap(context, viewBitmap, "screenshot");
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        // Defaults needRecycle to true, so the caller must not draw or reuse the bitmap after this
        // returns.
        return saveBitmap(context, bitmap, fileName, true);
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String fileName, boolean needRecycle) {
        // Set only after a write that reports more than zero bytes, so an empty return covers a
        // null bitmap, an encoding or write error, and a zero-length write.
        String filePath = "";
        try {
            if (bitmap == null) {
                return "";
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] array = baos.toByteArray();
            String tempFolderPath = getTempFolder(context);

            File tempFolderFile = new File(tempFolderPath);
            File file = new File(tempFolderFile, fileName);
            long writeFile = FileUtils.writeBytesToFile(file.getAbsolutePath(), array);
            if (writeFile > 0) {
                filePath = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs on the null-bitmap early return and after exceptions, so
            // recycling is not skipped on failure when needRecycle is set.
            if (needRecycle) {
                BitmapHelper.recycleBitmap(bitmap);
            }
        }
        return filePath;
    }

    public static String getTempFolder(Context context) {
        // The result always ends with a separator, so callers can append a file name directly.
        String tempFolderPath = FileUtils.getAppDataDir(context) + context.getString(R.string.exp_temp_folder) + File.separator;
        File tempFolderFile = new File(tempFolderPath);
        if (!tempFolderFile.exists()) {
            FileUtils.createDirectory(tempFolderPath);
        }

        // A .nomedia file tells Android media scanners not to index images in this folder.
        File nomediaFile = new File(tempFolderPath + File.separator + ".nomedia");
        if (!nomediaFile.exists()) {
            FileUtils.createFileIfAbsent(tempFolderPath + File.separator + ".nomedia");
        }
        return tempFolderPath;
    }

    public static String cacheGifToSdcard(Context context, String originGifPath) {
        // Null or empty input returns "". Other failures, including unavailable storage, return
        // the original path so the caller still has a readable file.
        if (TextUtils.isEmpty(originGifPath)) {
            return "";
        }

        try {
            if (!StorageUtil.isStorageAvailable()) {
                return originGifPath;
            }

            String storageRoot = StorageUtil.getStorageRoot();
            // A file already under the storage root is returned as is, which also avoids copying a
            // file onto itself.
            if (!TextUtils.isEmpty(storageRoot) && originGifPath.startsWith(storageRoot)) {
                return originGifPath;
            }

            String outputPath = storageRoot + context.getString(R.string.sdcard_exp_temp_path) + File.separator;
            File tempFolderFile = new File(outputPath);
            if (!tempFolderFile.exists()) {
                tempFolderFile.mkdirs();
            }

            File nomediaFile = new File(outputPath + File.separator + ".nomedia");
            if (!nomediaFile.exists()) {
                FileUtils.createFileIfAbsent(outputPath + File.separator + ".nomedia");
            }

            String inputFileName = new File(originGifPath).getName();
            // ".gif" is appended to the full source name, so "a.gif" becomes "a.gif.gif", while a
            // source name without an extension gains one.
            File outFile = new File(outputPath, inputFileName + ".gif");
            boolean copySuc = FileUtils.copyFile(originGifPath, outFile.getAbsolutePath());
            if (copySuc) {
                return outFile.getAbsolutePath();
            } else {
                return originGifPath;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return originGifPath;
    }

    /**
     * 复制文件到临时目录
     *
     * @param sourceFilePath 源路径
     * @return 目的路径
     */
    public static String copyFileToTemp(Context context, String sourceFilePath) {
        String tempFolderPath = getTempFolder(context);

        File tempFolderFile = new File(tempFolderPath);
        File sourceFile = new File(sourceFilePath);

        // Keeps only the source file name, so sources with the same name in different folders map
        // to the same temp path.
        File file = new File(tempFolderFile, sourceFile.getName());

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        // Exceptions are only printed, and the destination path is returned whether or not the
        // copy succeeded.
        try {
            inStream = new FileInputStream(sourceFile);
            outStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, n);
            }
            outStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The streams are closed in the finally block, so a copy that fails midway still
            // releases its streams.
            IoUtils.closeQuietly(outStream);
            IoUtils.closeQuietly(inStream);
        }

        return file.getAbsolutePath();
    }

    /**
     * 清理超过一定时间的老临时文件
     */
    public static void cleanOldTempFiles(final Context context) {
        // Both paths are resolved on the calling thread with the Context; the background task
        // reads only the captured strings.
        final String tempFilePath = FileUtils.getAppDataDir(context) + context.getString(R.string.temp_file_folder) + File.separator;
        final String sdcardTempPath = StorageUtil.getStorageRoot() + context.getString(R.string.sdcard_exp_temp_path) + File.separator;
        ExpRepository.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //24小时外的临时文件删除
                long MAX_TIME = 24 * 60 * 60 * 1000;

                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteFilesOlderThan(tempFilePath, MAX_TIME);
                // The shared-storage folder is swept only when StorageUtil reports storage as
                // available. The app-data folder is always swept.
                if (StorageUtil.isStorageAvailable()) {
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteFilesOlderThan(sdcardTempPath, MAX_TIME);
                }
            }
        });
    }

    /**
     * 从assets目录把文件复制到Temp目录
     */
    public static String copyAssetToTemp(Context context, String assetPath, String destPath) {
        String tempFolderPath = getTempFolder(context);
        File tempFolderFile = new File(tempFolderPath);
        // destPath is a name relative to the temp folder, not an absolute path. As in
        // copyFileToTemp, the path is returned even if the asset could not be opened.
        File tempFile = new File(tempFolderFile, destPath);

        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = context.getAssets().open(assetPath);
            outStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, n);
            }

            outStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outStream);
            IoUtils.closeQuietly(inStream);
        }
        return tempFile.getAbsolutePath();
    }
}
