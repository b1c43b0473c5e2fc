package com.tencent.qqpinyin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.tencent.qqpinyin.common.api.context.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes picked images: from Android 10 on, shared images are reached through content URIs
 * rather than file paths.
 */
public class ImageDecoder {

    /** True where picked images come as content URIs (scoped storage, Android 10 and later). */
    public static boolean usesContentUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static Bitmap decodeBitmap(Context context, Uri uri) {
        return decode(context, uri, null);
    }

    /** Decodes a file path, or a content URI string, with the given options. */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (path != null && path.startsWith("content://")) {
            return decode(AppContextHolder.get().getContext(), Uri.parse(path), options);
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        if (context == null || uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
