/*
 * Builds four directory paths by appending string resources to the SD card root, then either
 * checks that they all exist or creates the missing ones. Both checks return false whenever
 * StorageUtils reports the card unavailable.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;

public final class SdcardPathChecker {
    private Context context;
    private String[] paths;

    public SdcardPathChecker(Context context) {
        this.context = context;
        String root = StorageUtils.getSdcardRoot();
        this.paths = new String[]{root + this.context.getResources().getString(R.string.sdcard_dic_path), root + this.context.getResources().getString(R.string.sdcard_temp_path), root + this.context.getResources().getString(R.string.sdcard_skin_path), root + this.context.getResources().getString(R.string.sdcard_package_path)};
    }

    public final boolean allPathsExist() {
        if (StorageUtils.isSdcardAvailable()) {
            for (String file : this.paths) {
                if (!new File(file).exists()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final boolean createPaths() {
        if (StorageUtils.isSdcardAvailable()) {
            boolean z = true;
            for (String str : this.paths) {
                File file = new File(str);
                if (!file.exists()) {
                    // For a missing path such as root + "/a/b", checkDirectory runs on the parent
                    // root + "/a", and only the last level is made with mkdir. Failures are ANDed
                    // into the result, but the loop still tries the remaining paths.
                    z &= StorageUtils.checkDirectory(str.substring(0, str.lastIndexOf("/"))) ? file.mkdir() && file.isDirectory() : false;
                }
            }
            return z;
        }
        return false;
    }
}
