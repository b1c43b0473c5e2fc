/*
 * Static helpers that read and write user files through either plain paths or content URIs,
 * switching on isScopedStorage, which is true on API 29 (Android 10) and later. decodeFile and
 * fileFromPath treat the same string as a content URI on those versions and as a file path before
 * them. createDocument and openDocument start the system document picker with
 * startActivityForResult. The Uri that comes back in onActivityResult for the same request code is
 * what openOutputStream, openInputStream and decodeUri expect. I/O failures are printed and
 * returned as null rather than thrown.
 */
package com.tencent.qqpinyin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DocumentUtil {

    public static boolean isScopedStorage()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Opens the URI read-only through the ContentResolver and decodes the whole image at full
     * size. Returns null when the URI cannot be opened or the data does not decode as an image.
     */
    public static Bitmap decodeUri(Context context, Uri uri)
    {
        ParcelFileDescriptor parcelFileDescriptor;
        Bitmap image = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * On scoped-storage versions s must be a content URI string. options reaches BitmapFactory in
     * both branches, so a setting such as inSampleSize works for either form.
     */
    public static Bitmap decodeFile(Context context, String s, BitmapFactory.Options options)
    {
        if (isScopedStorage())
        {
            Uri uri = Uri.parse(s);
            Bitmap bitmap = null;
            try {
                ParcelFileDescriptor parcelfiledescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor filedescriptor = parcelfiledescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(filedescriptor, null, options);
                parcelfiledescriptor.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        } else
        {
            Bitmap bitmap = BitmapFactory.decodeFile(s, options);
            return bitmap;
        }
    }

    public static File fileFromPath(String s)
    {
        // On scoped-storage versions only the path part of the parsed URI is kept; the scheme and
        // authority are dropped.
        if (isScopedStorage())
            return new File(Uri.parse(s).getPath());
        else
            return new File(s);
    }

    /**
     * s is the MIME type, s1 the suggested file name, and i the request code returned to the
     * activity's onActivityResult.
     */
    public static void createDocument(Activity activity, String s, String s1, int i)
    {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(s);
        intent.putExtra(Intent.EXTRA_TITLE, s1);
        activity.startActivityForResult(intent, i);
    }

    public static FileOutputStream openOutputStream(Context context, Uri uri)
    {
        ParcelFileDescriptor parcelFileDescriptor;
        FileOutputStream fileOutputStream = null;
        try {
            // AutoCloseOutputStream closes the descriptor when the stream is closed, so the caller
            // owns the returned stream and must close it. The result is null if the URI could not
            // be opened for writing.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w");
            fileOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileOutputStream;
    }

    /**
     * s is the MIME type filter and i the request code; the chosen document's Uri arrives in
     * onActivityResult.
     */
    public static void openDocument(Activity activity, String s, int i)
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(s);
        activity.startActivityForResult(intent, i);
    }

    public static FileInputStream openInputStream(Context context, Uri uri)
    {
        ParcelFileDescriptor parcelFileDescriptor;
        FileInputStream fileInputStream = null;
        try {
            // As in openOutputStream, closing the returned stream also closes the descriptor; null
            // means the URI could not be opened.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            fileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileInputStream;
    }
}
