/*
 * Builds and creates the storage directories for candidate-picture matching and commit images,
 * each marked with a .nomedia file. Also parses the JSON from a candidate picture search into a
 * list of ExpItem objects. The directory helpers are independent static methods.
 * CandPictureExpData.readFromJson walks data.candidate and hands each element to parseExpItem.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CandPictureManager {
    /**
     * The path is the DouTuManager storage dir, plus the configured exp path, plus
     * "candPictureMatching", with no trailing separator. The directory and .nomedia file are
     * created only when FileUtils.existsNonEmpty reports false.
     */
    public static String getCandPictureMatchingPath(Context context) {
        String sdcardExpPath = context.getString(R.string.sdcard_exp_path);
        String path = DouTuManager.getStorageDir(context);
        path += sdcardExpPath + File.separator + "candPictureMatching";
        if (!FileUtils.existsNonEmpty(path)) {
            FileUtils.createDirectory(path);
            // 添加.nomedia文件，让系统的MediaScanner不扫描该目录文件。
            FileUtils.createFileIfAbsent(path + File.separator + ".nomedia");
        }
        return path;
    }

    public static String getCandPictureCommitPath(Context context) {
        String path;
        String sdcardExpPath;
        sdcardExpPath = context.getString(R.string.sdcard_exp_path);
        path = StorageUtils.getSdCardPath();
        // The root is the SD card path, and the result ends with a separator, unlike the matching
        // path.
        path += sdcardExpPath + File.separator + "candPictureCommit" + File.separator;
        if (!FileUtils.existsNonEmpty(path)) {
            FileUtils.createDirectory(path);
            // 添加.nomedia文件，让系统的MediaScanner不扫描该目录文件。
            FileUtils.createFileIfAbsent(path + File.separator + ".nomedia");
        }
        return path;
    }

    /**
     * 图片候选搜索之后的表情数据的抽象
     */
    public static class CandPictureExpData implements IEntity {

        public List<ExpItem> items;

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            try {
                // getJSONObject throws when "data" is missing, which the catch turns into items =
                // null. optJSONArray gives null when "candidate" is missing.
                JSONArray array = json.getJSONObject("data").optJSONArray("candidate");
                // items is only assigned for a non-empty array; otherwise it keeps its previous
                // value.
                if (array != null && array.length() > 0) {
                    items = new ArrayList<ExpItem>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        // A non-object element gives null from optJSONObject, so parseExpItem
                        // returns null and it is skipped. The list can therefore end up empty.
                        ExpItem item = parseExpItem(array.optJSONObject(i));
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                items = null;
            }
        }

        private static ExpItem parseExpItem(JSONObject json) {
            ExpItem item = null;
            try {
                if (json != null) {
                    item = new ExpItem();
                    // optString returns "" for a missing key, so an item is still built with empty
                    // fields rather than rejected. expType is set to 1 for every parsed item.
                    item.expItemId = json.optString("expId");
                    item.expPicUrl = json.optString("expPicUrl");
                    item.expType = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                item = null;
            }
            return item;
        }
    }
}
