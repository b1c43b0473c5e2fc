/*
 * Stores and reads quick-phrase data through a content provider: category rows in Main, or in
 * Main_Default with the literal user id "null" when no account is logged in; per-category
 * Detail_<id> tables whose rows with parent_server_id -1 are packages and whose other rows are
 * words; user-made DIY phrases; package options; share sections; and lock and red-dot state.
 * Loaders run queries through ContactsMonitor.query and walk the cursors into PhraseData trees or
 * into Category, Option and Section objects. Writers build ContentProviderOperation lists with the
 * build* helpers and send each list in one applyBatch call, so the list order is the order the
 * provider applies them. Every method is static and the class has no fields. AccountManager's
 * login state, read at call time, picks the main table and user id.
 */
package com.tencent.qqpinyin.quickphrase.repository;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.quickphrase.QuickPhraseApi;
import com.tencent.qqpinyin.quickphrase.category.Category;
import com.tencent.qqpinyin.quickphrase.category.Option;
import com.tencent.qqpinyin.quickphrase.category.Section;
import com.tencent.qqpinyin.quickphrase.category.Word;
import com.tencent.qqpinyin.quickphrase.category.WordPackage;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.StreamUtils;
import com.tencent.qqpinyin.util.DigestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stateless helper class. Callers pass a Context each time, and each method resolves the
 * ContentResolver and login state from that Context itself.
 */
public class QuickPhraseDao {
    /**
     * Builds the drop statement for a per-category detail table. The "if exists" clause keeps the
     * statement valid when the table was never created, so removing a category that has no details
     * does not fail.
     */
    private static String dropTableSql(String str) {
        return "DROP TABLE if exists " + str;
    }

    /**
     * Builds the create statement for Detail_<str>. It is sent in buildDetailReplaceOps before
     * rows are inserted, and "if not exists" lets the statement run again on a table that is
     * already present.
     */
    private static String createDetailTableSql(String str) {
        StringBuilder sb = new StringBuilder("create table if not exists ");
        sb.append("Detail_");
        sb.append(str);
        // server_id is the primary key, so package ids and word ids share one key space inside a
        // single category's table.
        sb.append(" (server_id integer primary key  , parent_server_id integer, locked integer, name text, version text, type integer, author text, time integer, order_value integer)");
        return sb.toString();
    }

    /**
     * Lists every table whose name starts with "Detail_" by reading sqlite_master through the
     * provider. Loaders use the result to skip categories whose detail table was never created.
     * The result is empty when the query returns null.
     */
    public static List<String> getDetailTableNames(Context context) {
        ArrayList arrayList = new ArrayList();
        // Sorting by name ascending makes the result ordered, but callers search it with
        // containsString, which is linear and does not rely on that order.
        Cursor query = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("sqlite_master"), new String[]{"name"}, null, null, "name asc");
        if (query != null) {
            int columnIndex = query.getColumnIndex("name");
            while (query.moveToNext()) {
                String string = query.getString(columnIndex);
                if (string != null && string.startsWith("Detail_")) {
                    arrayList.add(string);
                }
            }
            query.close();
        }
        return arrayList;
    }

    /**
     * Replaces the contents of the caller's map with one Option per row of the Package table,
     * keyed by package name. Exceptions are not caught here; they reach the caller after the
     * cursor is closed.
     */
    public static void loadPackages(Context context, HashMap<String, Option> hashMap) {
        Cursor cursor = null;
        HashMap hashMap2 = new HashMap();
        try {
            cursor = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("Package"), null, null, null, null);
            // A null cursor returns early, before the clear, so the caller's map keeps its old
            // entries.
            if (cursor == null) {
                return;
            }
            // Positions the cursor on the first row. If there are no rows the cursor is already
            // after the last row, the loop body never runs, and the caller's map ends up empty.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("package");
            int columnIndex2 = cursor.getColumnIndex("cate_tag");
            int columnIndex3 = cursor.getColumnIndex("is_show");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Option option = new Option();
                option.packageName = cursor.getString(columnIndex);
                option.cateTag = cursor.getString(columnIndex2);
                option.isShow = cursor.getInt(columnIndex3);
                // If two rows carry the same package name, the row read later replaces the earlier
                // one in the map.
                hashMap2.put(option.packageName, option);
                cursor.moveToNext();
            }
            // The rows are gathered into a separate map first, so the caller's map changes only
            // after the whole cursor has been read. If reading throws, the caller's map is left as
            // it was.
            hashMap.clear();
            hashMap.putAll(hashMap2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Wraps one Option as a Package insert so it can join a batch. The fields are the same three
     * that insertPackage writes directly; status is not stored.
     */
    public static ContentProviderOperation buildPackageInsert(Option option) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("package", option.packageName);
        contentValues.put("cate_tag", option.cateTag);
        contentValues.put("is_show", Integer.valueOf(option.isShow));
        return ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("Package")).withValues(contentValues).build();
    }

    /**
     * Writes one Option at once, outside any batch. Any failure is printed and swallowed, so the
     * caller cannot tell whether the row was stored.
     */
    public static void insertPackage(Context context, Option option) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("package", option.packageName);
            contentValues.put("cate_tag", option.cateTag);
            contentValues.put("is_show", Integer.valueOf(option.isShow));
            context.getContentResolver().insert(QuickPhraseProvider.buildUri("Package"), contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the caller's list of share sections from the ShareInfo table, which saveShareInfo
     * writes. The list is cleared first, so it is empty if the query fails.
     */
    public static void loadShareInfo(Context context, ArrayList<Section> arrayList) {
        Cursor cursor = null;
        arrayList.clear();
        SparseArray sparseArray = new SparseArray();
        try {
            cursor = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("ShareInfo"), null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("string");
                int columnIndex2 = cursor.getColumnIndex("type");
                int columnIndex3 = cursor.getColumnIndex("parent");
                cursor.moveToFirst();
                // Rows are grouped by their parent index; the type tells which part of the section a row fills
                while (!cursor.isAfterLast()) {
                    String string = cursor.getString(columnIndex);
                    int i = cursor.getInt(columnIndex2);
                    int parent = cursor.getInt(columnIndex3);
                    // A section is created the first time its parent index appears, so rows for
                    // one section need not be adjacent in the cursor.
                    Section section = (Section) sparseArray.get(parent);
                    if (section == null) {
                        section = new Section();
                        sparseArray.put(parent, section);
                    }
                    // For example, rows (parent 0, type 0, "A"), (0, 1, "B") and (0, 2, "x") give
                    // section 0 the title A, the description B and items [x]. A row of any other
                    // type still creates its section but sets nothing on it.
                    if (i == 0) {
                        section.title = string;
                    } else if (i == 1) {
                        section.description = string;
                    } else if (i == 2) {
                        section.items.add(string);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Errors are not rethrown. Any sections read before the failure are still copied into
            // the caller's list below.
            e.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // SparseArray keeps its keys in ascending order, so sections come back ordered by parent
        // index. That matches the index i that saveShareInfo gave each section.
        for (int i = 0; i < sparseArray.size(); i++) {
            arrayList.add((Section) sparseArray.valueAt(i));
        }
    }

    /**
     * Replaces the whole ShareInfo table with the given sections in one batch. Each section
     * becomes a title row (type 0), a description row (type 1) and one row per item (type 2), all
     * tagged with the section's list index as parent.
     */
    public static void saveShareInfo(Context context, ArrayList<Section> arrayList) {
        try {
            ArrayList arrayList2 = new ArrayList();
            // The delete with no selection comes first, so the inserts that follow are not mixed
            // with rows from an earlier save.
            arrayList2.add(ContentProviderOperation.newDelete(QuickPhraseProvider.buildUri("ShareInfo")).build());
            int size = arrayList.size();
            // For example, sections with 3 items and 0 items produce 1 delete plus (2 + 3) + (2 +
            // 0) = 7 inserts, tagged with parent 0 and parent 1.
            for (int i = 0; i < size; i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("parent", Integer.valueOf(i));
                contentValues.put("string", arrayList.get(i).title);
                contentValues.put("type", 0);
                arrayList2.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("ShareInfo")).withValues(contentValues).build());
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("parent", Integer.valueOf(i));
                contentValues2.put("string", arrayList.get(i).description);
                contentValues2.put("type", 1);
                arrayList2.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("ShareInfo")).withValues(contentValues2).build());
                int size2 = arrayList.get(i).items.size();
                for (int j = 0; j < size2; j++) {
                    ContentValues contentValues3 = new ContentValues();
                    contentValues3.put("parent", Integer.valueOf(i));
                    contentValues3.put("string", arrayList.get(i).items.get(j));
                    contentValues3.put("type", 2);
                    arrayList2.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("ShareInfo")).withValues(contentValues3).build());
                }
            }
            // Batch failures are printed and swallowed, so the method gives no signal when the
            // save fails.
            context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", arrayList2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tree for the default category with server id 1 in Main_Default: a root
     * PhraseData, its packages read from the Detail_ table named by that id, and each package's
     * words. Returns null when that row is missing. Every cursor opened is added to a list so the
     * finally block closes them all, even if an exception is thrown.
     */
    public static PhraseData loadDefaultPhraseData(Context context) {
        PhraseData phraseData = null;
        ArrayList arrayList = new ArrayList();
        try {
            Cursor query = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("Main_Default"), null, "server_id = ?", new String[]{"1"}, "order_value asc");
            arrayList.add(query);
            int columnIndex = query.getColumnIndex("server_id");
            int columnIndex2 = query.getColumnIndex("name");
            int columnIndex3 = query.getColumnIndex("version");
            int columnIndex4 = query.getColumnIndex("red_dot");
            // This condition fails on an empty cursor, so phraseData stays null and null is
            // returned.
            if (!query.isAfterLast() && query.moveToFirst()) {
                String string = query.getString(columnIndex);
                String string2 = query.getString(columnIndex2);
                // The version column is read as a long and becomes the root's version. Child nodes
                // are built with version 0.
                long j = query.getLong(columnIndex3);
                int i = query.getInt(columnIndex4);
                PhraseData phraseData2 = new PhraseData(string, string2, j);
                phraseData2.setRedDot(i);
                // Packages are the top-level detail rows, marked by parent_server_id -1, and are
                // read in order_value order.
                Cursor query2 = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildDetailUri(string), null, "parent_server_id = ?", new String[]{"-1"}, "order_value asc");
                arrayList.add(query2);
                query2.moveToFirst();
                int columnIndex5 = query2.getColumnIndex("server_id");
                int columnIndex6 = query2.getColumnIndex("name");
                int columnIndex7 = query2.getColumnIndex("locked");
                query2.moveToFirst();
                while (true) {
                    // categoryId holds the root's server id so that every word query in the loop
                    // reads the same Detail_ table as the package query.
                    String categoryId = string;
                    if (query2.isAfterLast()) {
                        break;
                    }
                    String string3 = query2.getString(columnIndex5);
                    String string4 = query2.getString(columnIndex6);
                    int locked = query2.getInt(columnIndex7);
                    PhraseData phraseData3 = new PhraseData(string3, string4, 0);
                    phraseData3.setLocked(locked);
                    // Reads the words of one package: rows whose parent_server_id equals that
                    // package's server_id.
                    Cursor query3 = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildDetailUri(categoryId), null, "parent_server_id = ?", new String[]{"" + string3}, "order_value asc");
                    arrayList.add(query3);
                    int columnIndex8 = query3.getColumnIndex("server_id");
                    int columnIndex9 = query3.getColumnIndex("name");
                    query3.moveToFirst();
                    while (!query3.isAfterLast()) {
                        phraseData3.addChild(new PhraseData(query3.getString(columnIndex8), query3.getString(columnIndex9), 0));
                        query3.moveToNext();
                    }
                    phraseData2.addChild(phraseData3);
                    query2.moveToNext();
                    string = categoryId;
                }
                phraseData = phraseData2;
            }
            return phraseData;
        } finally {
            // Closes the main, package and word cursors in one place. Null entries are skipped.
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Cursor cursor = (Cursor) it.next();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Adds the user's DIY phrases to list, then adds the category trees to phraseData in
     * order_value order. Categories 0 and 1 also get the DIY phrases from list and, when logged
     * in, the default tree's packages. Only categories with a Detail_ table are read.
     */
    public static void loadMainPhrases(Context context, PhraseData phraseData, List<PhraseData> list) {
        // list is filled before anything else because later code adds its contents as children of
        // categories 0 and 1. The same PhraseData objects end up both in list and in those
        // categories.
        list.addAll(loadDiyPhrases(context));
        ArrayList arrayList = new ArrayList();
        try {
            List detailTableNames = getDetailTableNames(context);
            // The literal string "null" is the user id that logged-out rows carry in Main_Default.
            // It is not a Java null.
            String userId = "null";
            String mainTable = "Main_Default";
            PhraseData phraseData2 = null;
            // When logged in, the user's categories come from Main, and the default tree is loaded
            // as well so its packages can be merged into categories 0 and 1.
            if (AccountManager.getInstance(context).isLogin()) {
                userId = AccountManager.getInstance(context).getUserId();
                mainTable = "Main";
                phraseData2 = loadDefaultPhraseData(context);
            }
            Cursor query = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri(mainTable), null, "user_id = ?", new String[]{userId}, "order_value asc");
            arrayList.add(query);
            query.moveToFirst();
            int columnIndex = query.getColumnIndex("server_id");
            int columnIndex2 = query.getColumnIndex("name");
            int columnIndex3 = query.getColumnIndex("version");
            int columnIndex4 = query.getColumnIndex("red_dot");
            query.moveToFirst();
            while (true) {
                int i = columnIndex4;
                int i2 = columnIndex3;
                int i3 = columnIndex2;
                int i4 = columnIndex;
                PhraseData phraseData3 = phraseData2;
                // The local copies of the loop variables do not change anything; they are restored
                // at the end of each pass and hold the same values throughout.
                Cursor cursor = query;
                if (query.isAfterLast()) {
                    break;
                }
                String string = cursor.getString(i4);
                String string2 = cursor.getString(i3);
                long j = cursor.getLong(i2);
                int redDot = cursor.getInt(i);
                PhraseData phraseData4 = new PhraseData(string, string2, j);
                phraseData4.setRedDot(redDot);
                // A category is skipped when its detail table does not exist, because querying a
                // missing table would fail.
                if (containsString("Detail_" + string, detailTableNames)) {
                    Cursor query2 = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildDetailUri(string), null, "parent_server_id = ?", new String[]{"-1"}, "order_value asc");
                    arrayList.add(query2);
                    query2.moveToFirst();
                    int columnIndex5 = query2.getColumnIndex("server_id");
                    int columnIndex6 = query2.getColumnIndex("name");
                    int columnIndex7 = query2.getColumnIndex("locked");
                    int columnIndex8 = query2.getColumnIndex("time");
                    int columnIndex9 = query2.getColumnIndex("type");
                    query2.moveToFirst();
                    int i6 = columnIndex7;
                    while (true) {
                        String categoryId = string;
                        if (query2.isAfterLast()) {
                            break;
                        }
                        String string3 = query2.getString(columnIndex5);
                        String string4 = query2.getString(columnIndex6);
                        int locked = query2.getInt(i6);
                        // time is kept on each package node so the newest-first sort below can
                        // order packages and DIY phrases together.
                        long time = query2.getLong(columnIndex8);
                        int type = query2.getInt(columnIndex9);
                        PhraseData phraseData5 = new PhraseData(string3, string4, 0);
                        phraseData5.setLocked(locked);
                        phraseData5.time = time;
                        // A detail type of 2 marks a package as custom. saveTheme and
                        // buildDetailReplaceOps write this column from WordPackage.status.
                        if (type == 2) {
                            phraseData5.setCustom(true);
                        }
                        Cursor query3 = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildDetailUri(categoryId), null, "parent_server_id = ?", new String[]{"" + string3}, "order_value asc");
                        arrayList.add(query3);
                        int columnIndex10 = query3.getColumnIndex("server_id");
                        int columnIndex11 = query3.getColumnIndex("name");
                        query3.moveToFirst();
                        while (!query3.isAfterLast()) {
                            phraseData5.addChild(new PhraseData(query3.getString(columnIndex10), query3.getString(columnIndex11), 0));
                            query3.moveToNext();
                        }
                        // A package with no words is left out of its category.
                        if (!phraseData5.getChildren().isEmpty()) {
                            phraseData4.addChild(phraseData5);
                        }
                        // Each word cursor is closed as soon as it has been read and is removed
                        // from the tracking list, so the finally block does not close it again.
                        StreamUtils.closeQuietly(query3);
                        arrayList.remove(query3);
                        query2.moveToNext();
                        string = categoryId;
                    }
                    // Categories "0" and "1" also collect the default and the user's own phrases, newest first
                    if (phraseData4.getId().equals("0") || phraseData4.getId().equals("1")) {
                        // phraseData3 is null when logged out, so then only the DIY phrases in
                        // list are merged.
                        if (phraseData3 != null && phraseData3.getChildCount() != 0) {
                            phraseData4.addChildren(phraseData3.getChildren());
                        }
                        phraseData4.addChildren(list);
                        // Sorts by time, largest first. For example, children with time 300, 100
                        // and 200 end up in the order 300, 200, 100.
                        Collections.sort(phraseData4.getChildren(), new Comparator<PhraseData>() {
                            @Override
                            public int compare(PhraseData phraseData1, PhraseData phraseData2) {
                                return (int) (phraseData2.time - phraseData1.time);
                            }
                        });
                        phraseData.addChild(phraseData4);
                    } else if (!phraseData4.getChildren().isEmpty()) {
                        phraseData.addChild(phraseData4);
                    }
                    StreamUtils.closeQuietly(query2);
                    arrayList.remove(query2);
                }
                query.moveToNext();
                phraseData2 = phraseData3;
                columnIndex4 = i;
                columnIndex3 = i2;
                columnIndex2 = i3;
                columnIndex = i4;
            }
        } finally {
            // Closes only the cursors still in the list; the package and word cursors were closed
            // and removed inside the loop.
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Cursor cursor = (Cursor) it.next();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Adds one entry per LOCK row, mapping theme_server_id to the lock value. The map is not
     * cleared, so existing keys are overwritten and other keys stay. Nothing happens if the query
     * returns null.
     */
    public static void loadLockStates(Context context, HashMap<String, Integer> hashMap) {
        Cursor cursor = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("LOCK"), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("lock");
            int columnIndex2 = cursor.getColumnIndex("theme_server_id");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // If two rows share a theme id, the row read later wins.
                hashMap.put(cursor.getString(columnIndex2), Integer.valueOf(cursor.getInt(columnIndex)));
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Adds one entry per RedDot row, mapping cate_server_id to the time value. Like
     * loadLockStates, it adds to the caller's map and leaves other keys in place.
     */
    public static void loadRedDots(Context context, HashMap<String, Long> hashMap) {
        Cursor cursor = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("RedDot"), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("cate_server_id");
            int columnIndex2 = cursor.getColumnIndex("time");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                hashMap.put(cursor.getString(columnIndex), Long.valueOf(cursor.getLong(columnIndex2)));
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Writes one LOCK insert per key of the first map and one RedDot insert per entry of the
     * second map, all in a single batch. Both maps are cleared only after the batch has been
     * applied; if it throws, they keep their entries for a later attempt.
     */
    public static void saveLocksAndRedDots(Context context, HashMap<String, Integer> hashMap, HashMap<String, Long> hashMap2) {
        try {
            ArrayList arrayList = new ArrayList();
            for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("theme_server_id", entry.getKey());
                // The lock column is always written as 0, and the map's Integer values are not
                // read.
                contentValues.put("lock", 0);
                arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("LOCK")).withValues(contentValues).build());
            }
            for (Map.Entry<String, Long> entry2 : hashMap2.entrySet()) {
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("cate_server_id", entry2.getKey());
                contentValues2.put("time", entry2.getValue());
                arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("RedDot")).withValues(contentValues2).build());
            }
            context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", arrayList);
            hashMap.clear();
            hashMap2.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a DIY phrase row by its id and, with a second operation, the rows whose parent_id is
     * that id. Only one level of children is removed.
     */
    public static List<ContentProviderOperation> buildDiyDeleteOps(PhraseData phraseData) {
        ArrayList arrayList = new ArrayList();
        String[] strArr = {phraseData.getId()};
        arrayList.add(ContentProviderOperation.newDelete(QuickPhraseProvider.buildUri("DIY")).withSelection("id =?", strArr).build());
        arrayList.add(ContentProviderOperation.newDelete(QuickPhraseProvider.buildUri("DIY")).withSelection("parent_id =?", strArr).build());
        return arrayList;
    }

    /**
     * Creates a DIY insert whose id is a digest of name + time + parent id + index, then assigns
     * that id to phraseData. For a root built with parent "-1" and index -1, the digest input is
     * the name, the time, then "-1-1".
     */
    public static ContentProviderOperation buildDiyInsert(PhraseData phraseData, String str, int i) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("parent_id", str);
        contentValues.put("name", phraseData.getName());
        contentValues.put("sort", Integer.valueOf(phraseData.getSort()));
        // The time column stores the current time in seconds. The digest below uses
        // phraseData.time instead, so a stored row's time can differ from the time that produced
        // its id.
        contentValues.put("time", Long.valueOf(System.currentTimeMillis() / 1000));
        contentValues.put("version", Long.valueOf(phraseData.getVersion()));
        // The index is part of the digest input so that two children with the same name under the
        // same parent get different ids.
        String digestHexString = DigestUtils.digestHexString(phraseData.getName() + phraseData.time + str + i);
        contentValues.put("id", digestHexString);
        ContentProviderOperation build = ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("DIY")).withValues(contentValues).build();
        // The id is set after the operation is built. Callers that need the new id, such as
        // buildDiyInsertOps passing the root id to its children, must call this first.
        phraseData.setId(digestHexString);
        return build;
    }

    /**
     * Inserts a root DIY row with parent_id -1 but keeps the phrase's existing id, unlike
     * buildDiyInsert. Its children are not written.
     */
    public static ContentProviderOperation buildRootDiyInsert(PhraseData phraseData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("parent_id", "-1");
        contentValues.put("name", phraseData.getName());
        contentValues.put("sort", Integer.valueOf(phraseData.getSort()));
        contentValues.put("time", Long.valueOf(System.currentTimeMillis() / 1000));
        contentValues.put("version", Long.valueOf(phraseData.getVersion()));
        contentValues.put("id", phraseData.getId());
        return ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("DIY")).withValues(contentValues).build();
    }

    /**
     * Exact, case-sensitive membership test. A null or empty list gives false; with a non-empty
     * list, str must not be null.
     */
    public static boolean containsString(String str, List<String> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (String item : list) {
            if (str.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns Category objects for the rows of Main, or Main_Default when logged out, whose
     * user_id equals str. Only categories that have a Detail_ table are kept, in order_value
     * order. The cursor is closed here but not inside a finally block.
     */
    public static List<Category> loadCategories(Context context, String str) {
        ArrayList arrayList = new ArrayList();
        List<String> detailTableNames = getDetailTableNames(context);
        String mainTable = AccountManager.getInstance(context).isLogin() ? "Main" : "Main_Default";
        Cursor query = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri(mainTable), null, "user_id =?", new String[]{str}, "order_value asc");
        query.moveToFirst();
        int columnIndex = query.getColumnIndex("server_id");
        int columnIndex2 = query.getColumnIndex("name");
        int columnIndex3 = query.getColumnIndex("version");
        int columnIndex4 = query.getColumnIndex("order_value");
        int columnIndex5 = query.getColumnIndex("logo_url");
        int columnIndex6 = query.getColumnIndex("red_dot");
        int columnIndex7 = query.getColumnIndex("feature");
        int columnIndex8 = query.getColumnIndex("user_id");
        query.moveToFirst();
        while (!query.isAfterLast()) {
            long j = query.getLong(columnIndex);
            String string = query.getString(columnIndex2);
            long version = query.getLong(columnIndex3);
            int i = query.getInt(columnIndex4);
            String string2 = query.getString(columnIndex5);
            int redDot = query.getInt(columnIndex6);
            String string3 = query.getString(columnIndex7);
            query.getString(columnIndex8);
            // The server id is read as a long and appended as decimal, so id 12 is matched against
            // the table name Detail_12.
            if (containsString("Detail_" + j, detailTableNames)) {
                arrayList.add(new Category(j, string, string2, version, string3, i, redDot));
            }
            query.moveToNext();
        }
        query.close();
        return arrayList;
    }

    /**
     * Turns the current cursor row into a PhraseData using column indexes laid out by
     * getColumnIndexes. The constructor receives id, name, version, sort and parent id in that
     * order, and time is set afterwards.
     */
    public static PhraseData readPhraseData(Cursor cursor, int[] iArr) {
        String string = cursor.getString(iArr[0]);
        String string2 = cursor.getString(iArr[1]);
        String string3 = cursor.getString(iArr[2]);
        int i = cursor.getInt(iArr[3]);
        long j = cursor.getLong(iArr[4]);
        long time = cursor.getLong(iArr[5]);
        PhraseData phraseData = new PhraseData(string, string3, j, i, string2);
        phraseData.time = time;
        return phraseData;
    }

    /**
     * The order of the indexes is the contract with readPhraseData: id, parent_id, name, sort,
     * version, time. Reordering either one breaks the other.
     */
    public static int[] getColumnIndexes(Cursor cursor) {
        int[] iArr = {cursor.getColumnIndex("id"), cursor.getColumnIndex("parent_id"), cursor.getColumnIndex("name"), cursor.getColumnIndex("sort"), cursor.getColumnIndex("version"), cursor.getColumnIndex("time")};
        return iArr;
    }

    /**
     * Loads every root DIY phrase (parent_id -1) along with its children. Children keep sort
     * order; roots are then resorted by time, newest first. An empty list is returned when the
     * root query is null. On an exception, the roots read so far are returned unsorted.
     */
    public static List<PhraseData> loadDiyPhrases(Context context) {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        try {
            Cursor query = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("DIY"), null, "parent_id = ? ", new String[]{"-1"}, "sort asc");
            if (query == null) {
                return arrayList;
            }
            arrayList2.add(query);
            query.moveToFirst();
            int[] columnIndexes = getColumnIndexes(query);
            query.moveToFirst();
            while (!query.isAfterLast()) {
                PhraseData phraseData = readPhraseData(query, columnIndexes);
                Cursor query2 = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("DIY"), null, "parent_id = ? ", new String[]{phraseData.getId()}, "sort asc");
                arrayList2.add(query2);
                // A root is added to the result only when its child query returned a cursor. A
                // root with no child rows is still added.
                if (query2 != null) {
                    int[] columnIndexes2 = getColumnIndexes(query2);
                    query2.moveToFirst();
                    while (!query2.isAfterLast()) {
                        phraseData.addChild(readPhraseData(query2, columnIndexes2));
                        query2.moveToNext();
                    }
                    arrayList.add(phraseData);
                }
                query.moveToNext();
            }
            // The same newest-first sort on time as in loadMainPhrases. It moves roots after they
            // were first read in sort order.
            Collections.sort(arrayList, new Comparator<PhraseData>() {
                @Override
                public int compare(PhraseData phraseData, PhraseData phraseData2) {
                    return (int) (phraseData2.time - phraseData.time);
                }
            });
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList;
        } finally {
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                Cursor cursor = (Cursor) it.next();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Counts root DIY rows only; child rows are not counted. Any exception, including a failed
     * query, gives 0.
     */
    public static int getDiyCount(Context context) {
        try {
            Cursor cursor = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("DIY"), null, "parent_id = ? ", new String[]{"-1"}, null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds the operations that replace one category's detail table: create the table if it is
     * missing, delete all of its rows, insert each package as a top-level row, then insert each
     * word under the id in its categoryId. The context parameter is not used, and nothing is
     * applied here.
     */
    public static List<ContentProviderOperation> buildDetailReplaceOps(Context context, List<WordPackage> list, List<Word> list2, long j) throws OperationApplicationException, RemoteException {
        ArrayList arrayList = new ArrayList();
        // The create statement is passed as the selection of a delete on execSqlUri. Which
        // statement runs is decided by the provider's handling of that URI.
        arrayList.add(ContentProviderOperation.newDelete(QuickPhraseProvider.execSqlUri).withSelection(createDetailTableSql("" + j), null).build());
        // The row delete comes after the create and before the inserts, so reapplying a category
        // leaves only the new packages and words.
        arrayList.add(ContentProviderOperation.newDelete(QuickPhraseProvider.buildDetailUri("" + j)).build());
        for (WordPackage wordPackage : list) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", wordPackage.name);
            // -1 marks the row as a package; loaders select packages with parent_server_id = "-1".
            contentValues.put("parent_server_id", (Integer) (-1));
            contentValues.put("locked", Integer.valueOf(wordPackage.needShare));
            contentValues.put("server_id", wordPackage.typeId);
            contentValues.put("author", wordPackage.author);
            contentValues.put("time", Long.valueOf(wordPackage.orderTime));
            contentValues.put("type", Integer.valueOf(wordPackage.status));
            contentValues.put("version", Long.valueOf(wordPackage.version));
            contentValues.put("order_value", Integer.valueOf(wordPackage.order));
            arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildDetailUri("" + j)).withValues(contentValues).build());
        }
        // Words are stored in the same table as packages, and they hang under a package through
        // parent_server_id = word.categoryId.
        for (Word word : list2) {
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("name", word.wordContent);
            contentValues2.put("parent_server_id", word.categoryId);
            contentValues2.put("server_id", word.wordId);
            contentValues2.put("order_value", Integer.valueOf(word.seq));
            arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildDetailUri("" + j)).withValues(contentValues2).build());
        }
        return arrayList;
    }

    /**
     * Parses str into a Category with QuickPhraseApi.parseCategoryDetail, then adds it after the
     * user's existing categories in one batch: its main row, its detail table contents, an
     * optional Package row, and a Package row for the app's own package name. Returns the category
     * id as a string. Parse and batch errors are thrown to the caller.
     */
    public static String insertPhrase(Context context, String str) throws Exception {
        String mainTable;
        Category parseCategoryDetail = QuickPhraseApi.parseCategoryDetail(str, 0);
        String defaultTable = "Main_Default";
        String accountId = "null";
        if (!AccountManager.getInstance(context).isLogin()) {
            mainTable = defaultTable;
        } else {
            String userId = AccountManager.getInstance(context).getUserId();
            mainTable = "Main";
            accountId = userId;
        }
        // Sorting by order_value descending puts the largest value on the first row, which is the
        // one read below.
        Cursor query = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri(mainTable), null, "user_id =?", new String[]{accountId}, "order_value desc");
        parseCategoryDetail.index = 0;
        query.moveToFirst();
        int columnIndex = query.getColumnIndex("order_value");
        // For example, if the largest order_value is 4 the new category gets index 5; with no rows
        // it keeps 0.
        if (query.getCount() > 0) {
            parseCategoryDetail.index = query.getInt(columnIndex) + 1;
        }
        query.close();
        ArrayList arrayList = new ArrayList();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", parseCategoryDetail.name);
        contentValues.put("server_id", Long.valueOf(parseCategoryDetail.categoryId));
        contentValues.put("order_value", Integer.valueOf(parseCategoryDetail.index));
        contentValues.put("version", Long.valueOf(parseCategoryDetail.version));
        contentValues.put("feature", parseCategoryDetail.feature);
        contentValues.put("red_dot", Integer.valueOf(parseCategoryDetail.redPoint));
        contentValues.put("logo_url", parseCategoryDetail.logo);
        contentValues.put("user_id", accountId);
        arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri(mainTable)).withValues(contentValues).build());
        arrayList.addAll(buildDetailReplaceOps(context, parseCategoryDetail.packages, parseCategoryDetail.words, parseCategoryDetail.categoryId));
        // The Package row is added only when the parsed category names a package; its cate_tag is
        // the category id.
        if (!TextUtils.isEmpty(parseCategoryDetail.packageName)) {
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("package", parseCategoryDetail.packageName);
            contentValues2.put("cate_tag", Long.valueOf(parseCategoryDetail.categoryId));
            arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("Package")).withValues(contentValues2).build());
        }
        // This extra option links the new category to the app's own package with isShow 0. It is
        // added even when the category named a package as well.
        Option option = new Option();
        option.cateTag = "" + parseCategoryDetail.categoryId;
        option.packageName = "com.tencent.qqpinyin";
        option.isShow = 0;
        option.status = 0;
        arrayList.add(buildPackageInsert(option));
        context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", arrayList);
        return "" + parseCategoryDetail.categoryId;
    }

    /**
     * Applies, in one batch, the operations from buildPhraseChangeOps: removals from list2, plain
     * inserts from list3, and full saves with details from list.
     */
    public static void applyPhraseChanges(Context context, List<Category> list, List<Category> list2, List<Category> list3) throws OperationApplicationException, RemoteException {
        context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", buildPhraseChangeOps(context, list, list2, list3));
    }

    /**
     * Saves one category with its details and, in the same batch, adds Package rows for two fixed
     * package names tagged with category "0" when logged in or "1" when not.
     */
    public static void savePhrase(Context context, Category category) throws OperationApplicationException, RemoteException {
        ArrayList arrayList = new ArrayList();
        arrayList.add(category);
        ArrayList<ContentProviderOperation> operations = buildPhraseChangeOps(context, arrayList, new ArrayList(), new ArrayList());
        Option option = new Option();
        if (AccountManager.getInstance(context).isLogin()) {
            option.cateTag = "0";
        } else {
            option.cateTag = "1";
        }
        option.packageName = "com.tencent.mobileqq";
        option.isShow = 0;
        option.status = 0;
        Option option2 = new Option();
        option2.packageName = "com.tencent.mm";
        option2.isShow = 0;
        option2.status = 0;
        option2.cateTag = option.cateTag;
        operations.add(buildPackageInsert(option));
        operations.add(buildPackageInsert(option2));
        context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", operations);
    }

    /**
     * Builds operations in a fixed order: for each category in list2, drop its detail table and
     * delete its main row; for each in list3, insert a main row only; for each in list, insert a
     * main row, replace its detail table and optionally add a Package row. Rows carry the user id
     * for the current login state.
     */
    public static ArrayList<ContentProviderOperation> buildPhraseChangeOps(Context context, List<Category> list, List<Category> list2, List<Category> list3) throws OperationApplicationException, RemoteException {
        String userId;
        String mainTable;
        if (!AccountManager.getInstance(context).isLogin()) {
            userId = "null";
            mainTable = "Main_Default";
        } else {
            String loginTable = "Main";
            userId = AccountManager.getInstance(context).getUserId();
            mainTable = loginTable;
        }
        ArrayList arrayList = new ArrayList();
        for (Category category : list2) {
            // The table drop goes through execSqlUri as a selection, the same way
            // buildDetailReplaceOps sends its create statement.
            arrayList.add(ContentProviderOperation.newDelete(QuickPhraseProvider.execSqlUri).withSelection(dropTableSql("Detail_" + category.categoryId), null).build());
            // The main-row delete matches on server_id only, not on user_id.
            arrayList.add(ContentProviderOperation.newDelete(QuickPhraseProvider.buildUri(mainTable)).withSelection("server_id =?", new String[]{"" + category.categoryId}).build());
        }
        // Categories in list3 get a main row but no detail operations. Loaders skip them until a
        // Detail_ table exists for their id.
        for (Category category2 : list3) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", category2.name);
            contentValues.put("server_id", Long.valueOf(category2.categoryId));
            contentValues.put("order_value", Integer.valueOf(category2.index));
            contentValues.put("version", Long.valueOf(category2.version));
            contentValues.put("feature", category2.feature);
            contentValues.put("red_dot", Integer.valueOf(category2.redPoint));
            contentValues.put("logo_url", category2.logo);
            contentValues.put("user_id", userId);
            arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri(mainTable)).withValues(contentValues).build());
        }
        for (Category category3 : list) {
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("name", category3.name);
            contentValues2.put("server_id", Long.valueOf(category3.categoryId));
            contentValues2.put("order_value", Integer.valueOf(category3.index));
            contentValues2.put("version", Long.valueOf(category3.version));
            contentValues2.put("feature", category3.feature);
            contentValues2.put("red_dot", Integer.valueOf(category3.redPoint));
            contentValues2.put("logo_url", category3.logo);
            contentValues2.put("user_id", userId);
            arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri(mainTable)).withValues(contentValues2).build());
            arrayList.addAll(buildDetailReplaceOps(context, category3.packages, category3.words, category3.categoryId));
            if (!TextUtils.isEmpty(category3.packageName)) {
                ContentValues contentValues3 = new ContentValues();
                contentValues3.put("package", category3.packageName);
                contentValues3.put("cate_tag", Long.valueOf(category3.categoryId));
                arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildUri("Package")).withValues(contentValues3).build());
            }
        }
        return arrayList;
    }

    /**
     * Builds insert operations for a root DIY phrase and its direct children. The root insert is
     * built first because buildDiyInsert assigns the root its new id, and each child then stores
     * that id as its parent_id. Child i's id uses i as the index, for example 0, 1 and 2 for three
     * children.
     */
    public static List<ContentProviderOperation> buildDiyInsertOps(PhraseData phraseData) {
        ArrayList arrayList = new ArrayList();
        int k = phraseData.getChildCount();
        arrayList.add(buildDiyInsert(phraseData, "-1", -1));
        for (int i = 0; i < k; i++) {
            arrayList.add(buildDiyInsert(phraseData.getChild(i), phraseData.getId(), i));
        }
        return arrayList;
    }

    /**
     * Stamps the package with the current time in seconds and writes it, with its words, into the
     * Detail_1 table. The same batch adds Package rows for two fixed package names, tagged "0"
     * when logged in or "1" when not. Batch errors are thrown to the caller.
     */
    public static void saveTheme(Context context, WordPackage wordPackage) throws OperationApplicationException, RemoteException {
        wordPackage.orderTime = System.currentTimeMillis() / 1000;
        ArrayList arrayList = new ArrayList();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", wordPackage.name);
        contentValues.put("parent_server_id", (Integer) (-1));
        contentValues.put("locked", Integer.valueOf(wordPackage.needShare));
        contentValues.put("server_id", wordPackage.typeId);
        contentValues.put("author", wordPackage.author);
        contentValues.put("time", Long.valueOf(wordPackage.orderTime));
        contentValues.put("type", Integer.valueOf(wordPackage.status));
        contentValues.put("version", Long.valueOf(wordPackage.version));
        contentValues.put("order_value", Integer.valueOf(wordPackage.order));
        // Detail_1 is the table that loadThemes and clearThemes read and clear, and the one
        // loadDefaultPhraseData reads for category 1.
        arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildDetailUri("1")).withValues(contentValues).build());
        for (Word word : wordPackage.words) {
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("name", word.wordContent);
            // The words hang under wordPackage.typeId, which is also the package row's server_id,
            // so loaders find them with the package's id.
            contentValues2.put("parent_server_id", wordPackage.typeId);
            contentValues2.put("server_id", word.wordId);
            contentValues2.put("order_value", Integer.valueOf(word.seq));
            arrayList.add(ContentProviderOperation.newInsert(QuickPhraseProvider.buildDetailUri("1")).withValues(contentValues2).build());
        }
        Option option = new Option();
        if (AccountManager.getInstance(context).isLogin()) {
            option.cateTag = "0";
        } else {
            option.cateTag = "1";
        }
        option.packageName = "com.tencent.mobileqq";
        option.isShow = 0;
        option.status = 0;
        Option option2 = new Option();
        option2.packageName = "com.tencent.mm";
        option2.isShow = 0;
        option2.status = 0;
        option2.cateTag = option.cateTag;
        arrayList.add(buildPackageInsert(option));
        arrayList.add(buildPackageInsert(option2));
        context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", arrayList);
    }

    /**
     * Submits a task to TaskExecutor that sends an update of "update" = true to loadDbUri. The
     * method returns before the update runs, and errors are only printed inside the task.
     */
    public static void markPhrasesUpdated(final Context context) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList arrayList = new ArrayList();
                ContentValues contentValues = new ContentValues();
                contentValues.put("update", (Boolean) true);
                arrayList.add(ContentProviderOperation.newUpdate(QuickPhraseProvider.loadDbUri).withValues(contentValues).build());
                try {
                    context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", arrayList);
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports whether a category row with server id str exists: in Main_Default when logged out,
     * or in Main for the current user id when logged in. A null cursor or an exception gives
     * false, and the cursor is always closed.
     */
    public static boolean hasPhrase(Context context, String str) {
        Cursor cursor = null;
        try {
            if (!AccountManager.getInstance(context).isLogin()) {
                cursor = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("Main_Default"), null, "server_id = ?", new String[]{str}, null);
            } else {
                cursor = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildUri("Main"), null, "server_id = ? and user_id = ?", new String[]{str, AccountManager.getInstance(context).getUserId()}, null);
            }
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
    }

    /**
     * Lists the top-level packages stored in Detail_1 in order_value order, each with its locked
     * flag but without words. Exceptions are not caught; the cursor is closed in the finally
     * block.
     */
    public static List<PhraseData> loadThemes(Context context) {
        ArrayList arrayList = new ArrayList();
        ArrayList<Cursor> arrayList2 = new ArrayList();
        try {
            Cursor query = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildDetailUri("1"), null, "parent_server_id = ?", new String[]{"-1"}, "order_value asc");
            arrayList2.add(query);
            query.moveToFirst();
            int columnIndex = query.getColumnIndex("server_id");
            int columnIndex2 = query.getColumnIndex("name");
            int columnIndex3 = query.getColumnIndex("locked");
            query.moveToFirst();
            while (!query.isAfterLast()) {
                PhraseData phraseData = new PhraseData(query.getString(columnIndex), query.getString(columnIndex2), 0);
                phraseData.setLocked(query.getInt(columnIndex3));
                arrayList.add(phraseData);
                query.moveToNext();
            }
            return arrayList;
        } finally {
            for (Cursor cursor : arrayList2) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Deletes every row of Detail_1 by passing no selection. The table itself is kept.
     */
    public static void clearThemes(Context context) {
        context.getContentResolver().delete(QuickPhraseProvider.buildDetailUri("1"), null, null);
    }

    /**
     * Reports whether a row with server id str exists in Detail_0. A missing cursor or an
     * exception gives false.
     */
    public static boolean hasDetailItem(Context context, String str) {
        try {
            Cursor query = ContactsMonitor.query(context.getContentResolver(), QuickPhraseProvider.buildDetailUri("0"), null, "server_id = ?", new String[]{str}, null);
            if (query == null || query.getCount() <= 0) {
                StreamUtils.closeQuietly(query);
                return false;
            }
            query.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * In one batch, deletes each phrase in list (with its direct children) and then inserts each
     * phrase in list2 as a root that keeps its id. A null or empty list adds no operations.
     * Returns false if the batch throws, and on success also triggers markPhrasesUpdated.
     */
    public static boolean savePhraseLists(final Context context, final List<PhraseData> list, final List<PhraseData> list2) {
        try {
            ArrayList arrayList = new ArrayList();
            if (CollectionUtils.isNotEmpty(list)) {
                for (PhraseData phraseData : list) {
                    // The deletes come before the inserts, so a phrase that appears in both lists
                    // ends up stored again, not removed.
                    arrayList.addAll(buildDiyDeleteOps(phraseData));
                }
            }
            if (CollectionUtils.isNotEmpty(list2)) {
                for (PhraseData phraseData2 : list2) {
                    arrayList.add(buildRootDiyInsert(phraseData2));
                }
            }
            context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", arrayList);
            markPhrasesUpdated(context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites one DIY phrase and its children: it deletes the old rows, then inserts new ones
     * with freshly digested ids. A phrase with no children is rejected with false before anything
     * is written.
     */
    public static boolean savePhraseData(final Context context, PhraseData phraseData) {
        if (phraseData.getChildCount() == 0) {
            return false;
        }
        try {
            ArrayList arrayList = new ArrayList();
            // The deletes are built before the inserts because buildDiyInsert replaces
            // phraseData's id; built afterwards, they would target the new id and the old rows
            // would remain.
            arrayList.addAll(buildDiyDeleteOps(phraseData));
            arrayList.addAll(buildDiyInsertOps(phraseData));
            context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", arrayList);
            markPhrasesUpdated(context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a DIY phrase and its direct children in one batch and returns false if that fails.
     * It does not call markPhrasesUpdated.
     */
    public static boolean deletePhraseData(final Context context, PhraseData phraseData) {
        try {
            ArrayList arrayList = new ArrayList();
            arrayList.addAll(buildDiyDeleteOps(phraseData));
            context.getContentResolver().applyBatch("com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider", arrayList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
