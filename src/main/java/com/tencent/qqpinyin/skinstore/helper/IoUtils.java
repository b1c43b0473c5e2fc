package com.tencent.qqpinyin.skinstore.helper;

import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

/**
 * Closing streams, cursors and databases, ending transactions and deleting files where a failure
 * can only be logged: each call swallows its exception and accepts null.
 */
public class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    /**
     * Ends the transaction in progress; it commits only if it was marked successful.
     */
    public static void endTransactionQuietly(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file, or the directory with all it holds, as FileUtils.deleteQuietly does.
     */
    public static void deleteQuietly(String path) {
        FileUtils.deleteQuietly(path);
    }
}
