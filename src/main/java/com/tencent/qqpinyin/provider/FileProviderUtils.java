package com.tencent.qqpinyin.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Turns a local file into a URI another app may open: a content URI of the app's FileProvider
 * (authority com.tencent.qqpinyin.provider, paths in res/xml/file_paths.xml) from Android N on,
 * where file URIs can no longer leave the app, and a file URI before it.
 */
public class FileProviderUtils {

    public static final String AUTHORITY = "com.tencent.qqpinyin.provider";

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    public static Uri getUri(Context context, String path) {
        return getUriForFile(context, new File(path));
    }
}
