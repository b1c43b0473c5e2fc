package com.evrovan.speech.utils;

import java.io.File;

public final class FileOperator {

    private FileOperator() {
    }

    /**
     * Makes the directory of path (path itself if it ends with a separator or isDirectory is set).
     * With replaceFile, a plain file standing in its place is deleted first.
     */
    public static boolean createDirectory(String path, boolean replaceFile, boolean isDirectory) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        if (!isDirectory && !path.endsWith(File.separator)) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        if (dir.exists() && !dir.isDirectory()) {
            if (!replaceFile) {
                return false;
            }
            dir.delete();
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /**
     * Deletes a directory with everything in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
