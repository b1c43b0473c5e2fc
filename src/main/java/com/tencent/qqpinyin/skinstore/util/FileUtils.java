/*
 * File-system helpers for the skin store: creating folders, deleting files and folder trees,
 * deleting image files in a folder, reading a stream fully and detecting GIF files. Every deletion
 * ends in deleteFile, which renames a file to a timestamp name in the same folder before deleting
 * it. Errors are mostly logged rather than thrown, so callers learn of failures only through
 * return values, where there are any.
 */
package com.tencent.qqpinyin.skinstore.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FileUtils {
    /**
     * 创建文件夹
     * 
     * @param path
     */
    public static boolean makeDirs(String path) {
        // The result reflects only whether an exception was thrown, not whether the folder now
        // exists, since the mkdirs return value is not checked.
        boolean result = true;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static void deletePath(String path) {
        // Null or empty paths are ignored; any exception from the deletion is logged.
        if (!TextUtils.isEmpty(path)) {
            try {
                deleteRecursively(new File(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes depth first: children go before their parent because a directory must be empty to be
     * deleted. A null listFiles result is treated like an empty folder.
     */
    public static void deleteRecursively(File element) {

        if (element == null) {
            return;
        }
        if (!element.exists()) {
            return;
        }

        if (element.isFile()) {
            // 删除文件
            FileUtils.deleteFile(element);
        } else if (element.isDirectory()) {
            // 先递归删除文件夹下面的文件
            File[] subElements = element.listFiles();
            if (subElements == null || subElements.length == 0) {
                FileUtils.deleteFile(element);
                return;
            }
            for (int i = 0; i < subElements.length; i++) {
                deleteRecursively(subElements[i]);
            }
            // 再删除文件夹
            FileUtils.deleteFile(element);
        }

        return;
    }

    /**
     * 删除目录下所有的文件结构
     * 
     * @param path
     */
    public static void deleteChildren(String path) {
        // Unlike deleteRecursively, the top folder is kept when it has entries; a plain file or an
        // empty folder at the path is itself deleted.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            // 删除文件
            FileUtils.deleteFile(file);
        } else if (file.isDirectory()) {
            // 先递归删除文件夹下面的文件
            File[] subElements = file.listFiles();
            if (subElements == null || subElements.length == 0) {
                FileUtils.deleteFile(file);
                return;
            }
            for (int i = 0; i < subElements.length; i++) {
                deleteRecursively(subElements[i]);
            }
        }
    }

    public static void deleteImagesIn(String path) {
        // Deletes png, jpg and gif entries only, with no whitelist.
        deleteImages(path, false, null);
    }

    /**
     * 删除目录下的图片，deleteJson为true时也删除json，白名单中的文件除外
     * 
     * @param path
     * @param deleteJson
     * @param whiteList
     */
    public static void deleteImages(String path, boolean deleteJson, final List<String> whiteList) {

        // A path naming a file is deleted whatever its extension; for a folder only its direct
        // entries that pass the filter are deleted, and a matched entry that is a directory goes
        // with its whole contents.
        File element = new File(path);
        if (!element.exists()) {
            return;

        }

        if (element.isFile()) {
            // 删除文件
            FileUtils.deleteFile(element);
        } else {

            final List<String> imageMimeType = new ArrayList<String>();
            imageMimeType.add(".png");
            imageMimeType.add(".jpg");
            imageMimeType.add(".gif");

            if (deleteJson) {
                imageMimeType.add(".json");
            }
            if (element.isDirectory()) {

                FilenameFilter nameFilter = new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {

                        boolean result = false;
                        boolean accept = true;
                        // A null or empty whitelist lets every name through; otherwise names are
                        // compared exactly, including case.
                        if (ListUtils.isNotEmpty(whiteList)) {
                            accept = !whiteList.contains(filename);
                        }

                        String suffix = "";
                        // The suffix runs from the last dot and is lowercased, so "Photo.PNG"
                        // gives ".png" and matches, while a name without a dot gets an empty
                        // suffix and never matches.
                        if (!TextUtils.isEmpty(filename) && filename.contains(".")) {
                            int suffixIndex = filename.lastIndexOf(".");
                            if (suffixIndex != -1) {
                                suffix = filename.substring(suffixIndex);
                            }
                            suffix = suffix.toLowerCase(Locale.CHINA);
                        }
                        if (imageMimeType.contains(suffix) && accept) {
                            result = true;
                        }
                        return result;
                    }

                };

                File[] subElements = element.listFiles(nameFilter);
                if (subElements == null) {
                    return;
                }
                int nums = subElements.length;
                if (nums > 0) {
                    for (int i = 0; i < nums; i++) {
                        deleteRecursively(subElements[i]);
                    }
                }

            }
        }
    }

    private static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        boolean result = false;
        if (file.exists()) {
            // The swap name is the parent folder plus the current time in milliseconds. If the
            // rename fails, the swap file does not exist, delete returns false and the original
            // stays in place.
            String deleteFile = file.getParent() + File.separator + System.currentTimeMillis();
            File swapFile = new File(deleteFile);
            file.renameTo(swapFile);
            result = swapFile.delete();
        }
        return result;
    }

    /**
     * Always closes the given stream; returns null if reading fails.
     */
    public static byte[] readBytes(InputStream in) {
        ByteArrayOutputStream out = null;
        byte[] bytes = null;
        try {
            out = new ByteArrayOutputStream();
            copyStream(in, out);
            bytes = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    private static long copyStream(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        long nRead = 0L;
        // Copies in 16 KB chunks until read returns -1 and returns the total byte count.
        byte[] buf = new byte[16384];
        int n;
        while (-1 != (n = inputStream.read(buf))) {
            outputStream.write(buf, 0, n);
            nRead += (long) n;
        }
        return nRead;
    }

    /**
     * 判断文件是否为gif，检测文件的magic number
     * 
     * @param file
     * @return
     */
    public static boolean isGifFile(String file) {
        boolean isgif = false;
        if (TextUtils.isEmpty(file)) {
            return isgif;
        }

        // Strings starting with http or file are judged by their extension only,
        // case-insensitively.
        if (file.startsWith("http") || file.startsWith("file")) {
            return file.toLowerCase(Locale.CHINA).endsWith(".gif");
        }

        // GIF magic number: 47 49 46
        byte[] buf = new byte[10];
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            int len = is.read(buf);
            // Only a read that fills all 10 bytes is examined, so a file shorter than 10 bytes is
            // reported as not GIF even if it starts with the signature; an unreadable file also
            // gives false.
            if (len == 10) {
                if (buf[0] != 0x47 || buf[1] != 0x49 || buf[2] != 0x46) {
                    isgif = false;
                } else {
                    isgif = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        return isgif;
    }
}
