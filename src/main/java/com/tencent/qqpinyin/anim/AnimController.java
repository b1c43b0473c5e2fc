/*
 * Turns a skin animation description into the AnimEngine kept in engine. Every load replaces the
 * engine. It is set to null when the file is missing, the JSON does not parse, or no image is
 * named.
 */
package com.tencent.qqpinyin.anim;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.anim.json.AnimAlphaJson;
import com.tencent.qqpinyin.anim.json.AnimJsonUtil;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;

/**
 * Builds the skin's AnimEngine from an anim.json file or a JSON string. A relative image name is
 * looked up next to the JSON file, then in the skin folder.
 */
public class AnimController {
    private AnimEngine engine;

    public AnimEngine getEngine() {
        return engine;
    }

    public void loadJson(String json) {
        // With no folder, a relative image name resolves only against the skin folder.
        load(json, null);
    }

    public void loadFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            engine = null;
            return;
        }
        load(FileUtils.readFileToString(file), file.getParent());
    }

    private void load(String json, String folder) {
        AnimAlphaJson bean = AnimJsonUtil.fromJson(json, AnimAlphaJson.class);
        if (bean == null || bean.image == null) {
            engine = null;
            return;
        }
        String image = bean.image;
        // Example: for "mask.png" read from /a/anim/anim.json, /a/anim/mask.png is used if it
        // exists. Otherwise the name is joined to the skin folder, which is not checked for
        // existence. Absolute paths are kept as given.
        if (!new File(image).isAbsolute()) {
            File local = folder == null ? null : new File(folder, image);
            image = local != null && local.exists() ? local.getPath() : new File(getSkinFolder(), image).getPath();
        }
        // A duration of zero or less becomes 2000 inside AnimEngine.
        engine = new AnimEngine(image, bean.duration, bean.bgMode);
    }

    private static String getSkinFolder() {
        Context context = QQPYInputMethodApplication.getContext();
        // The data directory and the resource string are joined with no separator, so the resource
        // value must supply one.
        return context.getApplicationInfo().dataDir + context.getString(R.string.skin_file_folder);
    }
}
