/*
 * Copies the bundled game_phrase.db asset into the app's database directory, opens it, and reads
 * the game_data table into a tree of TreeNode objects. getRootNodes starts from parent id "00",
 * and queryChildren recurses into every row whose id is shorter than eight characters. The whole
 * tree is therefore read in one call and then cached in rootNodes. openDatabase runs in the
 * constructor and again before each query, so a failed copy is retried until the database field is
 * set.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.qqpinyin.database.SkinDao;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.skinstore.util.ListUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GamePhraseDatabase {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * instance to another thread.
     */
    private static volatile GamePhraseDatabase instance;
    private List<TreeNode> rootNodes;
    private SQLiteDatabase database = null;
    private Context context = null;

    private GamePhraseDatabase() {
    }

    private GamePhraseDatabase(Context context) {
        // The application context is kept rather than the caller's, since the singleton outlives
        // any single activity.
        this.context = context.getApplicationContext();
        openDatabase(context);
    }

    private void openDatabase(Context context) {
        if (this.database == null) {
            String path = copyAssetToDatabasePath(context, "game_phrase.db");
            if (!TextUtils.isEmpty(path)) {
                // Flag 16 is SQLiteDatabase.NO_LOCALIZED_COLLATORS combined with the default
                // read-write mode.
                this.database = SQLiteDatabase.openDatabase(path, null, 16);
            }
        }
    }

    public static GamePhraseDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (GamePhraseDatabase.class) {
                if (instance == null) {
                    instance = new GamePhraseDatabase(context);
                }
            }
        }
        return instance;
    }

    // Copies the bundled asset to the database path; returns "" on failure.
    private static String copyAssetToDatabasePath(Context context, String str) {
        String path = context.getDatabasePath(str).getPath();
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(context.getAssets().open(str));
            File file = new File(path);
            // FileOutputStream without append truncates any existing copy, so each successful copy
            // replaces the whole database file.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] bArr = new byte[8192];
            while (true) {
                int read = bufferedInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(bArr, 0, read);
            }
            bufferedOutputStream.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IoUtils.closeQuietly(bufferedOutputStream);
            IoUtils.closeQuietly(bufferedInputStream);
        }
    }

    private List<TreeNode> queryChildren(String str) {
        openDatabase(this.context);
        List<TreeNode> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects all columns of rows whose parent_id equals the given id. If the database
            // never opened, this throws, the catch logs it, and an empty list is returned.
            cursor = this.database.query("game_data", null, "parent_id = ?", new String[]{str}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndex("id");
                int columnIndex2 = cursor.getColumnIndex("name");
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String string = cursor.getString(columnIndex);
                    String string2 = cursor.getString(columnIndex2);
                    TreeNode treeNode = new TreeNode(string, string2);
                    // Short ids denote categories that have child entries.
                    if (!TextUtils.isEmpty(string) && string.length() < 8) {
                        // Recursion follows the id scheme: a row with id "01" triggers
                        // queryChildren("01"), while a row whose id has eight or more characters
                        // is kept as a leaf.
                        List<TreeNode> children = queryChildren(string);
                        if (ListUtils.isNotEmpty(children)) {
                            treeNode.addChildren(children);
                        }
                    }
                    arrayList.add(treeNode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDao.closeQuietly(cursor);
        }
        return arrayList;
    }

    public final List<TreeNode> getRootNodes() {
        // Not synchronized; the result, including an empty list from a failed query, is cached and
        // never reloaded.
        if (this.rootNodes == null) {
            this.rootNodes = queryChildren("00");
        }
        return this.rootNodes;
    }
}
