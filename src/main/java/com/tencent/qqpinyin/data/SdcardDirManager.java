/*
 * Builds four storage directory paths from string resources under the storage root. It can then
 * check whether they all exist or create the missing ones. Both checks return false at once when
 * storage is unavailable.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;

public class SdcardDirManager {

    private Context context;
    private String dirs[];

    public SdcardDirManager(Context context) {
        this.context = context;
        String rootPath = StorageUtil.getStorageRoot();
        // Each entry is the storage root joined directly to a resource path, so the resource text
        // supplies any separator.
        dirs = new String[]{
                rootPath + this.context.getResources().getString(R.string.sdcard_dic_path),
                rootPath + this.context.getResources().getString(R.string.sdcard_temp_path),
                rootPath + this.context.getResources().getString(R.string.sdcard_skin_path),
                rootPath + this.context.getResources().getString(R.string.sdcard_package_path)
        };
    }

    public boolean dirsExist() {
        if (! StorageUtil.isStorageAvailable()) {
            return false;
        }

        // Stops at the first missing directory, so true means storage is available and all four
        // exist.
        for (int i = 0; i < dirs.length; i++) {
            File dir = new File(dirs[i]);
            if (! dir.exists()) {
                return false;
            }
        }
        return true;
    }

    public boolean createDirs() {
        if (! StorageUtil.isStorageAvailable()) {
            return false;
        }

        boolean b = true;
        for (int i = 0; i < dirs.length; i++) {
            File dir = new File(dirs[i]);
            if (!dir.exists()) {
                // Each step runs only if the previous one succeeded: create the parent path, cut
                // at the last "/", then the directory itself. For ".../a/b" the parent is ".../a".
                // The &= lets one failure make the result false while the loop still tries the
                // remaining directories.
                b &= StorageUtil.makeDirs(dirs[i].substring(0, dirs[i].lastIndexOf("/"))) && dir.mkdir() && dir.isDirectory();
            }
        }
        return b;
    }

}
