/*
 * Deletes and renames dictionary files on disk. It can remove the .scel cell files in the scel
 * directory, every entry in the app data directory, or just the base and web site dictionaries
 * there, and it can rename pyspeccand.dic. A single lazily made instance keeps the Context of its
 * first getInstance call in a static field that all methods read. Each clear method returns false
 * only when the directory listing fails, and a missing directory counts as success. The results of
 * the single deletes are ignored.
 */
package com.tencent.qqpinyin.dict;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.ImeSetup;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.util.Hashtable;

public class DictFileCleaner {
    private static DictFileCleaner instance;
    private static Context appContext;
    public static Hashtable<Integer, Boolean> statusMap = new Hashtable<>();

    protected DictFileCleaner(Context appContext) {
        DictFileCleaner.appContext = appContext;
        this.settings = new ImeSetup(DictFileCleaner.appContext);
    }

    /**
     * Not synchronized; later calls return the first instance and ignore their Context argument.
     */
    public static DictFileCleaner getInstance(Context appContext) {
        if (instance == null) {
            instance = new DictFileCleaner(appContext);
        }
        return instance;
    }

    private ImeSetup settings;

    public boolean clearScelFiles() {
        // 1. Clear scel dir
        File dir = new File(ReportParamBuilder.getScelCellDir());
        // The .scel check is by suffix only and case sensitive, so ".SCEL" files stay.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                if (name.endsWith(".scel")) {
                    files[i].delete();
                }
            }
        }
        return true;
    }

    public boolean clearDictDir() {
        String dataDir;
        // 2. clear dir
        dataDir = FileUtils.getAppDataDir(appContext);
        File dir = new File(dataDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                // Every entry is deleted, not just dictionaries; File.delete fails on a directory
                // that still has content.
                files[i].delete();
            }
        }
        return true;
    }

    public boolean clearStaleDicts() {
        String dataDir;
        // 3. clear dicts
        dataDir = FileUtils.getAppDataDir(appContext);
        File dir = new File(dataDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                if (name.endsWith(".dic")) {
                    final String rootPath = FileUtils.getAppDataDir(appContext);
                    // A .dic file is deleted when it is one of the five base dictionaries named
                    // here or the web site dictionary, and every other .dic file is kept. The
                    // match is on the full path string, so rootPath joined with each resource name
                    // must equal exactly what File.getPath reports.
                    if (!(files[i].getPath().equals(rootPath + appContext.getString(R.string.cate_lib1_file)) ||
                            files[i].getPath().equals(rootPath + appContext.getString(R.string.cate_lib2_file)) ||
                            files[i].getPath().equals(rootPath + appContext.getString(R.string.cate_en_lib_file)) ||
                            files[i].getPath().equals(rootPath + appContext.getString(R.string.cn_dic_rectify)) ||
                            files[i].getPath().equals(rootPath + appContext.getString(R.string.cate_en_cat_mix_trans_file)))) {
                        if (files[i].getPath().equals(rootPath + appContext.getString(R.string.web_site_dic))) {
                            // delete web site dic directly
                            files[i].delete();
                        }
                    } else {
                        // delete all base dicts
                        files[i].delete();
                    }
                }
            }
        }
        return true;
    }

    public boolean renamePySpecDict() {
        String dataDir;
        final String rootPath = FileUtils.getAppDataDir(appContext);
        dataDir = FileUtils.getAppDataDir(appContext);
        File dir = new File(dataDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return false;
            }
            String pyspeccand = FileUtils.getAppDataDir(appContext) + "/pyspeccand.dic";
            for (int i = 0; i < files.length; i++) {
                if (files[i].getPath().equals(pyspeccand)) {
                    String dest = rootPath + appContext.getString(R.string.py_spec_cand);
                    files[i].renameTo(new File(dest));
                    // Returns true once the file is found, whatever renameTo reports; false means
                    // the directory or the file was not there.
                    return true;
                }
            }
        }
        return false;
    }
}
