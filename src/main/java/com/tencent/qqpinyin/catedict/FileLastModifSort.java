/*
 * Orders files by last-modified time, oldest first, so the disk cache's trimming deletes the least
 * recently touched files from the front of the sorted array.
 */
package com.tencent.qqpinyin.catedict;

import java.io.File;
import java.util.Comparator;

class FileLastModifSort implements Comparator<File> {
    final DictImageDiskCache diskCache;
    FileLastModifSort(DictImageDiskCache diskcache) {
        diskCache = diskcache;
    }

    public int compare(File file1, File file2) {
        if(file1.lastModified() > file2.lastModified()) {
            return 1;
        } else if(file1.lastModified() == file2.lastModified()) {
            return 0;
        } else {
            return -1;
        }
    }
}
