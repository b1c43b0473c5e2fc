/*
 * Stages files in temporary folders, one file at a time. saveBitmapToTemp writes a bitmap as PNG
 * into an image temp folder, and copyToTempFile copies any file into a second temp folder. Each
 * picks external storage when it is ready and the app's data directory otherwise, creates the
 * folder if needed and first deletes earlier files there. Both return the absolute path of the new
 * file, so a path returned earlier can stop existing after the next call.
 */
package com.tencent.qqpinyin.skinstore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * 缓存在临时文件夹辅助类
 */
public final class TempFileHelper {

    /**
     * 如果父目录不存在就新建一个，方便传文件
     * 
     * @param context
     * @return
     */
    public static String saveBitmapToTemp(Context context, Bitmap bitmap, String fileName) {
        // A null bitmap returns an empty string without touching the folder.
        if (bitmap == null) {
            return "";
        }

        String tempImageFilePath = "";
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The whole PNG is encoded into memory before the folder is prepared.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            String parentFolder;
            if (StorageUtils.isSdcardReady()) {
                parentFolder = StorageUtils.getSdcardPath()
                        + context.getString(R.string.sdcard_exp_temp_path) + File.separator;
            } else {
                parentFolder = context.getApplicationInfo().dataDir
                        + context.getString(R.string.exp_temp_folder) + File.separator;
            }

            File parentDir = new File(parentFolder);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            FilenameFilter nameFilter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    boolean result = false;
                    if (!TextUtils.isEmpty(filename)) {
                        // Only lower-case .gif, .jpg and .png names match; other files in the
                        // folder survive.
                        if (filename.endsWith(".gif") || filename.endsWith(".jpg")
                                || filename.endsWith(".png")) {
                            result = true;
                        }
                    }
                    return result;
                }

            };

            File[] childs = parentDir.listFiles(nameFilter);
            // Removes earlier images so the folder holds only the newest one.
            if (childs != null && childs.length > 0) {
                for (File file : childs) {
                    if (file != null && file.isFile()) {
                        FileUtils.deleteRecursively(file);
                    }
                }
            }

            // A .nomedia file tells the Android media scanner to skip this folder, so temp images
            // do not show up in galleries.
            String path = parentFolder + File.separator + ".nomedia";
            if (!new File(path).exists()) {
                com.tencent.qqpinyin.util.FileUtils.createFileIfAbsent(path);
            }

            // fileName is resolved inside the chosen folder.
            File tempImageFile = new File(parentFolder, fileName);

            long bytesWritten = com.tencent.qqpinyin.util.FileUtils.writeBytesToFile(
                    tempImageFile.getAbsolutePath(), bytes);

            // A write of zero bytes, or any exception, leaves the empty-string result.
            if (bytesWritten > 0) {
                tempImageFilePath = tempImageFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseBitmap(bitmap);
        }

        return tempImageFilePath;
    }

    private static void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
        }
    }

    /**
     * 将一个文件复制到临时文件夹中
     * 
     * @param context
     * @param filePath
     * @return
     */
    public static String copyToTempFile(Context context, String filePath) {
        String tempFolder;
        if (StorageUtils.isSdcardReady()) {
            tempFolder = StorageUtils.getSdcardPath()
                    + context.getString(R.string.sdcard_temp_path) + File.separator;
        } else {
            tempFolder = context.getApplicationInfo().dataDir
                    + context.getString(R.string.temp_file_folder) + File.separator;
        }

        File tempFolderFile = new File(tempFolder);
        if (!tempFolderFile.exists()) {
            tempFolderFile.mkdirs();
        }
        String tempFilePath = "";
        // Every regular file in the folder is deleted, not only images; subfolders are kept.
        File[] childs = tempFolderFile.listFiles();
        if (childs != null && childs.length > 0) {
            for (File file : childs) {
                if (file != null && file.isFile()) {
                    FileUtils.deleteRecursively(file);
                }
            }
        }
        File sourceFile = new File(filePath);
        // The copy keeps the source file's name.
        File tempFile = new File(tempFolderFile, sourceFile.getName());
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(tempFile);
            byte[] buf = new byte[4096];
            int i;
            // Copies in 4 KB chunks until read returns -1.
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned even when the copy failed, because exceptions above are only
        // logged; a missing source means no target file is created.
        tempFilePath = tempFile.getAbsolutePath();
        return tempFilePath;
    }
}
