package com.tencent.qqpinyin.skin.ini;

import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;

/**
 * Tidies an unpacked skin package folder once its parts are installed: archives left next to the
 * unpacked files, unfinished ".download" files and the "__MACOSX" folders some zip tools add are
 * removed, in the folder and its subfolders. The skin's own files stay.
 */
public final class SkinPackageCleaner {

    private SkinPackageCleaner() {
    }

    public static void clean(String directory) {
        File[] files = directory == null ? null : new File(directory).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                if ("__MACOSX".equals(name)) {
                    FileUtils.deleteDirectoryRecursively(file.getPath());
                    file.delete();
                } else {
                    clean(file.getPath());
                }
            } else if (name.endsWith(".zip") || name.endsWith(".download")) {
                file.delete();
            }
        }
    }
}
