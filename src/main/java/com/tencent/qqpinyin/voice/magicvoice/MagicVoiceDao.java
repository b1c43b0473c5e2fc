/*
 * Reads and writes the voice catalogue, per-voice state, keyword list, category index, category
 * and package rows, file and extra-info rows, and the user's recorded voices through a content
 * provider, using its fixed URIs and column names. Loaders return results or fill collections the
 * caller passes in. Savers build batches of ContentProviderOperation and apply them together with
 * applyBatch under the provider's authority. Dirty, selected and checked flags on model objects
 * decide which rows get written, and the savers reset those flags afterwards. Writes that change
 * categories end with markUpdated, which posts a change signal on a background task.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.util.Pair;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.CryptoUtils;
import com.tencent.qqpinyin.util.StreamUtils;
import com.tencent.qqpinyin.voice.api.model.MagicVoice;
import com.tencent.qqpinyin.voice.api.model.MyVoiceItem;
import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.voice.api.model.VoiceExtraInfo;
import com.tencent.qqpinyin.voice.api.model.VoiceFileInfo;
import com.tencent.qqpinyin.voice.api.model.VoicePackageItem;
import com.tencent.qqpinyin.voice.provider.MagicVoiceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and no fields, so all state lives in the provider's tables and in the
 * model objects callers pass in.
 */
public class MagicVoiceDao {
    /**
     * Returns a pair: the catalogue list in order_value order, and the locally saved per-voice
     * state keyed by voice id. The two come from separate tables and are not merged here, so
     * callers join them by id.
     */
    public static Pair<List<MagicVoice>, Map<Integer, MagicVoice>> loadVoices(Context context) {
        List<MagicVoice> categories = new ArrayList<>();
        Map<Integer, MagicVoice> dbCates = new HashMap<>();
        Cursor cursor = null;
        Cursor cursor1 = null;
        try {
            // Reads the state table first, in no requested order, because only its key (voice_id)
            // matters for the map.
            cursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.VOICE_STATE_URI,
                    null, null, null, null);
            cursor.moveToFirst();
            int id_index = cursor.getColumnIndex("voice_id");
            int is_new_index = cursor.getColumnIndex("is_new");
            int pic_path_index = cursor.getColumnIndex("voice_pic_path");
            int pic_md5_index = cursor.getColumnIndex("voice_pic_md5");
            int audio_path_index = cursor.getColumnIndex("audio_path");
            int voice_md5_index = cursor.getColumnIndex("voice_md5");
            cursor.moveToFirst();
            // On an empty cursor, isAfterLast is already true after moveToFirst, so neither loop
            // runs and an empty list or map is returned.
            while (!cursor.isAfterLast()) {
                MagicVoice category = new MagicVoice();
                category.id = cursor.getInt(id_index);
                category.isNew = cursor.getInt(is_new_index);
                category.picMd5 = cursor.getString(pic_md5_index);
                category.iconPath = cursor.getString(pic_path_index);
                category.md5 = cursor.getString(voice_md5_index);
                category.audioPath = cursor.getString(audio_path_index);
                // Rows sharing a voice_id overwrite each other, so the last row read for an id
                // wins.
                dbCates.put(category.id, category);

                cursor.moveToNext();
            }

            // Sorting by order_value ascending fixes the list order that callers display.
            cursor1 = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.VOICE_URI,
                    null, null, null, "order_value asc");
            cursor1.moveToFirst();
            int cate_id_index = cursor1.getColumnIndex("voice_id");
            int name_index = cursor1.getColumnIndex("voice_name");
            int is_new_index1 = cursor1.getColumnIndex("is_new");
            int mark_index = cursor1.getColumnIndex("voice_mark");
            int pic_url_index = cursor1.getColumnIndex("voice_pic");
            int pic_md5_index1 = cursor1.getColumnIndex("voice_pic_md5");
            int voice_url_index = cursor1.getColumnIndex("voice_url");
            int voice_md5_index1 = cursor1.getColumnIndex("voice_md5");
            int min_version_index = cursor1.getColumnIndex("min_version");
            int order_index = cursor1.getColumnIndex("order_value");
            cursor1.moveToFirst();
            while (!cursor1.isAfterLast()) {
                MagicVoice category = new MagicVoice();
                category.id = cursor1.getInt(cate_id_index);
                category.name = cursor1.getString(name_index);
                category.isNew = cursor1.getInt(is_new_index1);
                category.mark = cursor1.getString(mark_index);
                category.minVersion = cursor1.getString(min_version_index);
                // The stored order_value is kept in the state field, and replaceVoices writes it
                // back from the same field, so the round trip keeps the order.
                category.state = cursor1.getInt(order_index);
                category.picUrl = cursor1.getString(pic_url_index);
                category.picMd5 = cursor1.getString(pic_md5_index1);
                category.url = cursor1.getString(voice_url_index);
                category.md5 = cursor1.getString(voice_md5_index1);
                categories.add(category);

                cursor1.moveToNext();
            }
        } catch (Exception e) {
            // Any failure, including a null cursor or a missing column, empties both collections,
            // so the caller never gets a half-read pair.
            categories.clear();
            dbCates.clear();
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(cursor);
            StreamUtils.closeQuietly(cursor1);
        }

        return new Pair<>(categories, dbCates);
    }

    /**
     * Replaces the whole catalogue table with the given list and returns false if building or
     * applying the batch throws. An empty list still clears the table.
     */
    public static boolean replaceVoices(Context context, List<MagicVoice> categories) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // The delete without a selection comes first in the batch so that the inserts after it
            // are not removed.
            operations.add(ContentProviderOperation.newDelete(MagicVoiceProvider.VOICE_URI).build());
            for (MagicVoice category : categories) {
                ContentValues values = new ContentValues();
                values.put("voice_id", category.id);
                values.put("voice_name", category.name);
                values.put("is_new", category.isNew);
                values.put("voice_mark", category.mark);
                values.put("voice_pic", category.picUrl);
                values.put("voice_pic_md5", category.picMd5);
                values.put("voice_url", category.url);
                values.put("voice_md5", category.md5);
                values.put("min_version", category.minVersion);
                values.put("order_value", category.state);
                operations.add(ContentProviderOperation.newInsert(MagicVoiceProvider.VOICE_URI).withValues(values).build());
            }

            // The whole batch is applied in one applyBatch call. It returns true only after that
            // call completes.
            context.getContentResolver().applyBatch("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes state rows for the voices the caller marked as selected, then clears those marks. It
     * returns false, leaving every mark set, if the batch throws, so a later call can try the same
     * rows again.
     */
    public static boolean saveDirtyVoices(Context context, Map<Integer, MagicVoice> categories) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            Iterator<Map.Entry<Integer, MagicVoice>> iterator = categories.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, MagicVoice> entry = iterator.next();
                MagicVoice item = entry.getValue();

                // An id of -1 is never written, even when that entry is selected.
                if (item.id != -1 && item.selected) {
                    ContentValues values = new ContentValues();
                    values.put("voice_id", item.id);
                    values.put("is_new", item.isNew);
                    values.put("voice_pic_path", item.iconPath);
                    values.put("voice_pic_md5", item.picMd5);
                    values.put("audio_path", item.audioPath);
                    values.put("voice_md5", item.md5);
                    operations.add(ContentProviderOperation.newInsert(MagicVoiceProvider.VOICE_STATE_URI)
                            .withValues(values).build());
                }
            }

            // If nothing was selected, the batch is empty but is still applied.
            context.getContentResolver().applyBatch("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", operations);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Flags are reset only after a successful batch, and only on the entries that were
        // actually written.
        Iterator<Map.Entry<Integer, MagicVoice>> iterator = categories.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, MagicVoice> entry = iterator.next();
            MagicVoice item = entry.getValue();

            if (item.id != -1 && item.selected) {
                item.selected = false;
            }
        }
        return true;
    }

    /**
     * Inserts one row per checked file-info entry and one per checked extra-info entry, all in a
     * single batch. Errors are only printed, and nothing reports failure to the caller.
     */
    public static void saveDirtyEntries(Context context, Map<String, VoiceFileInfo> fileInfos,
                                        Map<String, VoiceExtraInfo> extraInfo) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            Iterator<Map.Entry<String, VoiceFileInfo>> iterator = fileInfos.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, VoiceFileInfo> entry = iterator.next();
                VoiceFileInfo item = entry.getValue();

                // Only checked entries get rows, and the file-info row stores only the two fields
                // put below.
                if (item.checked) {
                    ContentValues values = new ContentValues();
                    values.put("id", item.label);
                    values.put("is_new", item.timestamp);
                    operations.add(ContentProviderOperation.newInsert(MagicVoiceProvider.FILE_INFO_URI)
                            .withValues(values).build());
                }
            }

            Iterator<Map.Entry<String, VoiceExtraInfo>> iterator1 = extraInfo.entrySet().iterator();
            while (iterator1.hasNext()) {
                Map.Entry<String, VoiceExtraInfo> entry = iterator1.next();
                VoiceExtraInfo item = entry.getValue();

                if (item.checked) {
                    ContentValues values = new ContentValues();
                    values.put("id", item.name);
                    values.put("audio_path", item.author);
                    values.put("md5", item.mark);
                    // The boolean is stored as 1 or 0 because isVoiceLocked tests for the value 1.
                    values.put("lock", item.isNew ? 1 : 0);
                    operations.add(ContentProviderOperation.newInsert(MagicVoiceProvider.ITEM_EXTRA_URI)
                            .withValues(values).build());
                }
            }

            context.getContentResolver().applyBatch("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", operations);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The checked flag is cleared on every entry of both maps, whether or not the batch
        // succeeded. A later call therefore does not rewrite entries from a failed attempt.
        Iterator<Map.Entry<String, VoiceFileInfo>> iterator = fileInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, VoiceFileInfo> entry = iterator.next();
            VoiceFileInfo item = entry.getValue();
            item.checked = false;
        }

        Iterator<Map.Entry<String, VoiceExtraInfo>> iterator1 = extraInfo.entrySet().iterator();
        while (iterator1.hasNext()) {
            Map.Entry<String, VoiceExtraInfo> entry = iterator1.next();
            VoiceExtraInfo item = entry.getValue();
            item.checked = false;
        }
    }

    /**
     * Inserts a single extra-info row with lock set to 1. Exceptions from insert are not caught
     * and reach the caller.
     */
    public static void lockVoice(Context context, String voiceId) {
        ContentValues values = new ContentValues();
        values.put("id", voiceId);
        values.put("lock", 1);
        context.getContentResolver().insert(MagicVoiceProvider.ITEM_EXTRA_URI, values);
    }

    /**
     * Rebuilds one category type in a single batch. The index for cateType is deleted and
     * rewritten from the third list, while category rows and their package rows are written from
     * the second list. Any applyBatch failure becomes an AppException of type IO, and markUpdated
     * runs only after success.
     */
    public static void saveCategoryVoices(Context context, String cateType,
                                          List<VoiceCategory> oldVoiceCategories,
                                          List<VoiceCategory> newVoiceCategories) throws AppException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        //删除原有的松散类别，以便更新
        operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(MagicVoiceProvider.CATEGORY_INDEX_URI, cateType)).build());
        //保存定制语音音色索引
        for (int i = 0; i < newVoiceCategories.size(); i++) {
            VoiceCategory category = newVoiceCategories.get(i);

            ContentValues values = new ContentValues();
            values.put("cate_id", category.cateId);
            // The index position becomes order_value: for a third list [A, B], A is stored with 0
            // and B with 1. loadCategories later reads the rows back in that order.
            values.put("order_value", i);
            operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(MagicVoiceProvider.CATEGORY_INDEX_URI
                    , cateType)).withValues(values).build());
        }
        //保存定制语音音色
        for (VoiceCategory category : oldVoiceCategories) {
            // A category row is inserted for each entry of the second list, and then the delete of
            // its old package rows follows in the same batch.
            ContentValues values = new ContentValues();
            values.put("id", category.cateId);
            values.put("text", category.cateName);
            values.put("is_new", category.redPoint);
            values.put("version", category.version);
            values.put("logo_url", category.logo);
            operations.add(ContentProviderOperation.newInsert(MagicVoiceProvider.CATEGORY_URI).withValues(values).build());
            //删除原有关于该音色的语音信息
            operations.add(ContentProviderOperation.newDelete(MagicVoiceProvider.VOICE_ITEM_URI)
                    .withSelection("parent = ?", new String[]{"" + category.cateId}).build());

            // Package inserts come after the delete by parent, so the new rows survive it. Each
            // package's order_value is its index in category.packages, starting at 0.
            for (int i = 0; i < category.packages.size(); i++) {
                VoicePackageItem item = category.packages.get(i);

                values = new ContentValues();
                values.put("id", item.pkgId);
                values.put("text", item.text);
                // The parent is taken from the category being saved, not from item.name. Item
                // order is its position in category.packages.
                values.put("parent", category.cateId);
                values.put("audio_url", item.url);
                values.put("audio_md5", item.md5);
                values.put("lock", item.forceShare);
                values.put("order_value", i);
                operations.add(ContentProviderOperation.newInsert(MagicVoiceProvider.VOICE_ITEM_URI).withValues(values).build());
            }
        }

        // markUpdated runs only after applyBatch returns without throwing, so a failed save never
        // sends the change signal.
        try {
            context.getContentResolver().applyBatch("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", operations);
            markUpdated(context);
        } catch (Exception e) {
            // The original exception is not passed on; callers see only the IO error type and this
            // message.
            throw new AppException(AppException.ErrorType.IO, "failed to save db");
        }
    }

    /**
     * True when the index for cateType holds at least one row whose cate_id equals cate. The
     * cursor is closed even if reading it throws.
     */
    public static boolean hasCategoryVoice(Context context, String cate, String cateType) {
        Cursor cursor = ContactsMonitor.query(context.getContentResolver(),
                Uri.withAppendedPath(MagicVoiceProvider.CATEGORY_INDEX_URI, cateType),
                null, "cate_id = ?", new String[]{cate}, null);
        try {
            cursor.moveToFirst();
            return cursor.getCount() > 0;
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
    }

    /**
     * Reports whether the extra-info row for this id has lock equal to 1. A missing row gives
     * false, any lock value other than 1 gives false, and with several matching rows only the
     * first is read.
     */
    public static boolean isVoiceLocked(Context context, String id) {
        String selection = "id = ?";
        String[] selectionArgs = {id};
        Cursor extraCursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.ITEM_EXTRA_URI, null,
                selection, selectionArgs, null);
        try {
            extraCursor.moveToFirst();

            int lockIndex = extraCursor.getColumnIndex("lock");
            // The count is checked before reading, because an empty cursor has no row to read.
            if (extraCursor.getCount() > 0) {
                return extraCursor.getInt(lockIndex) == 1;
            }

            return false;
        } finally {
            StreamUtils.closeQuietly(extraCursor);
        }
    }

    //添加新的松散类别
    public static void insertCategory(Context context, VoiceCategory category, String cateType) throws Exception {
        //读取原有新松散类别，并添加
        List<String> cateFIles = loadCategoryIds(context, cateType);
        // The new id goes to the front: with [X, Y] already indexed, the list becomes [C, X, Y]
        // and is written with order_value 0, 1 and 2. If C is already among the loaded ids, it
        // appears twice in this list.
        cateFIles.add(0, category.cateId);

        // The existing index rows are not deleted in this batch. Each id in the list is sent as a
        // fresh insert.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        //保存定制语音音色索引
        for (int i = 0; i < cateFIles.size(); i++) {
            String cateFile = cateFIles.get(i);

            ContentValues values = new ContentValues();
            values.put("cate_id", cateFile);
            values.put("order_value", i);
            operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(MagicVoiceProvider.CATEGORY_INDEX_URI
                    , cateType)).withValues(values).build());
        }

        ContentValues values = new ContentValues();
        values.put("id", category.cateId);
        values.put("text", category.cateName);
        values.put("is_new", category.redPoint);
        values.put("version", category.version);
        values.put("logo_url", category.logo);
        operations.add(ContentProviderOperation.newInsert(MagicVoiceProvider.CATEGORY_URI).withValues(values).build());

        for (VoicePackageItem item : category.packages) {
            values = new ContentValues();
            values.put("id", item.pkgId);
            values.put("text", item.text);
            // Unlike saveCategoryVoices, parent and order_value here come from the item's own name
            // and position fields, not from the category or the loop index.
            values.put("parent", item.name);
            values.put("audio_url", item.url);
            values.put("audio_md5", item.md5);
            values.put("lock", item.forceShare);
            values.put("order_value", item.position);
            operations.add(ContentProviderOperation.newInsert(MagicVoiceProvider.VOICE_ITEM_URI).withValues(values).build());
        }

        // Exceptions from loading or from applyBatch are not caught here. When they occur,
        // markUpdated does not run.
        context.getContentResolver().applyBatch("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", operations);
        markUpdated(context);
    }

    /**
     * Rewrites the order of an existing index in one batch. First it deletes the index rows for
     * each id in newInserts, then it sets order_value for each id in cates to its position in that
     * list. Exceptions reach the caller, and markUpdated runs only after success.
     */
    public static void updateCategoryOrder(Context context, String[] newInserts,
                                           List<String> cates, String cateType) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        //先将新添加的松散类别从排序列表中移除
        for (int i = 0; i < newInserts.length; i++) {
            // All deletes are queued before any update, so an id listed in both arrays is gone
            // before its update runs. For newInserts [C] and cates [X, C, Y], X gets 0 and Y gets
            // 2, and the update for C matches no row.
            operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(MagicVoiceProvider.CATEGORY_INDEX_URI
                            , cateType)).withSelection("cate_id = ?", new String[]{newInserts[i]}).build());
        }

        for (int i = 0; i < cates.size(); i++) {
            String cate = cates.get(i);

            ContentValues values = new ContentValues();
            values.put("cate_id", cate);
            values.put("order_value", i);
            // Each update is limited to rows with the same cate_id, so it changes only that id's
            // position.
            operations.add(ContentProviderOperation.newUpdate(
                    Uri.withAppendedPath(MagicVoiceProvider.CATEGORY_INDEX_URI,
                            cateType)).withSelection("cate_id = ?", new String[]{cate}).withValues(values).build());
        }

        context.getContentResolver().applyBatch("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", operations);
        markUpdated(context);
    }


    /**
     * Returns the stored keywords decrypted and de-duplicated by the set. It also uses maxLength
     * as an output: maxLength[0] is raised to the longest decrypted length and never lowered, so
     * the caller must pass an array of at least one element holding a starting value.
     */
    public static Set<String> loadKeywords(Context context, int[] maxLength) {
        Set<String> keywords = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.KEYWORD_URI, null,
                    null, null, null);
            cursor.moveToFirst();

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String text = cursor.getString(cursor.getColumnIndex("keyword"));
                try {
                    // A row that fails to decrypt is skipped on its own; the rest are still read.
                    String key = CryptoUtils.decrypt(text.getBytes(), "KEYWORD_KEY_0000");
                    if (key.length() > maxLength[0])
                        maxLength[0] = key.length();
                    keywords.add(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cursor.moveToNext();
            }
        } catch (Exception e) {
            // A failure of the query or cursor is only printed. Keywords read before the failure
            // are still returned.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(cursor);
        }

        return keywords;
    }

    /**
     * Replaces all stored keywords with the given list in one batch. A null or empty list returns
     * at once and leaves the existing keywords untouched.
     */
    public static void saveKeywords(Context context, List<String> keywords) throws OperationApplicationException,
            RemoteException {
        // Without this guard, an empty list would run only the delete and wipe the table.
        if (keywords == null || keywords.isEmpty()) {
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(MagicVoiceProvider.KEYWORD_URI)
                .withSelection(null, null).build());

        for (String keyword : keywords) {
            ContentValues values = new ContentValues();
            // Each keyword is stored exactly as passed, with no encryption here, while
            // loadKeywords decrypts every stored value. Callers must therefore pass values already
            // in that stored form.
            values.put("keyword", keyword);
            operations.add(ContentProviderOperation.newInsert(MagicVoiceProvider.KEYWORD_URI)
                    .withValues(values).build());
        }

        context.getContentResolver().applyBatch("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", operations);
    }

    /**
     * Returns the ids in the cateType index in order_value order, keeping only those that have a
     * row in the category table. The returned list is a new, mutable ArrayList, which
     * insertCategory relies on when it adds to the front. Exceptions are not caught.
     */
    public static List<String> loadCategoryIds(Context context, String cateType) {
        List<String> cateFIles = new ArrayList<>();
        List<Cursor> cursors = new ArrayList<>();
        try {
            //读取原有新松散类别
            Cursor newInsertsCursor = ContactsMonitor.query(context.getContentResolver(),
                    Uri.withAppendedPath(MagicVoiceProvider.CATEGORY_INDEX_URI, cateType),
                    null, null, null, "order_value asc");
            // If the provider gives no cursor, the result is an empty list rather than an
            // exception.
            if (newInsertsCursor == null)
                return cateFIles;

            newInsertsCursor.moveToFirst();
            int cateIndex = newInsertsCursor.getColumnIndex("cate_id");
            int orderIndex = newInsertsCursor.getColumnIndex("order_value");
            newInsertsCursor.moveToFirst();
            while (!newInsertsCursor.isAfterLast()) {
                String file = newInsertsCursor.getString(cateIndex);
                newInsertsCursor.getInt(orderIndex);
                Cursor cateCursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.CATEGORY_URI,
                        null, "id = ?", new String[]{file}, null);
                // Each lookup cursor stays open until the finally block closes every collected
                // cursor together.
                cursors.add(cateCursor);
                // Index entries with no matching category row are left out, so the result can be
                // shorter than the index.
                if (cateCursor != null && cateCursor.getCount() > 0)
                    cateFIles.add(file);

                newInsertsCursor.moveToNext();
            }
            cursors.add(newInsertsCursor);
        } finally {
            for (Cursor cursor : cursors) {
                StreamUtils.closeQuietly(cursor);
            }
            cursors.clear();
        }

        return cateFIles;
    }

    /**
     * Signals a change by updating notifyPackageChangeUri with update set to true. It returns at
     * once; the write runs later on TaskExecutor, and any error there is only printed.
     */
    public static void markUpdated(final Context context) {
        // The caller does not wait for the task, so the signal can arrive after the method that
        // called markUpdated has returned.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                ContentValues values = new ContentValues();
                values.put("update", true);
                operations.add(ContentProviderOperation.newUpdate(MagicVoiceProvider.notifyPackageChangeUri)
                        .withValues(values).build());
                try {
                    context.getContentResolver().applyBatch("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", operations);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the caller's collections, which are not cleared first. It reads all file-info rows
     * into fileMap, all extra-info rows into extraInfoMap, and the categories of cateType into
     * categories in index order. Returns false on any failure, and the collections may then be
     * partly filled.
     */
    public static boolean loadCategories(Context context, String cateType,
                                             List<VoiceCategory> categories,
                                             Map<String, VoiceFileInfo> fileMap,
                                             Map<String, VoiceExtraInfo> extraInfoMap) {
        ArrayList<Cursor> cursors = new ArrayList<>();
        try {
            // Every cursor goes into the cursors list as soon as it is opened, so the finally
            // block can close it even if a later step throws.
            Cursor fileCursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.FILE_INFO_URI, null,
                    null, null, null);
            cursors.add(fileCursor);
            fileCursor.moveToFirst();
            int fileIdIndex = fileCursor.getColumnIndex("id");
            int fileIndex = fileCursor.getColumnIndex("is_new");
            fileCursor.moveToFirst();
            while (!fileCursor.isAfterLast()) {
                String fileId = fileCursor.getString(fileIdIndex);
                long isNewVoice = fileCursor.getLong(fileIndex);
                // Rows are keyed by their id column, so a repeated id replaces the earlier entry
                // in the map.
                fileMap.put(fileId, new VoiceFileInfo(fileId, isNewVoice));

                fileCursor.moveToNext();
            }

            Cursor extraInfoCursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.ITEM_EXTRA_URI, null,
                    null, null, null);
            cursors.add(extraInfoCursor);
            extraInfoCursor.moveToFirst();
            int idIndex = extraInfoCursor.getColumnIndex("id");
            int lockIndex = extraInfoCursor.getColumnIndex("lock");
            int pathIndex = extraInfoCursor.getColumnIndex("audio_path");
            int md5Index = extraInfoCursor.getColumnIndex("md5");
            extraInfoCursor.moveToFirst();
            while (!extraInfoCursor.isAfterLast()) {
                String id = extraInfoCursor.getString(idIndex);
                int lock = extraInfoCursor.getInt(lockIndex);
                String path = extraInfoCursor.getString(pathIndex);
                String md5 = extraInfoCursor.getString(md5Index);

                extraInfoMap.put(id, new VoiceExtraInfo(id, lock, path, md5));

                extraInfoCursor.moveToNext();
            }

            //读取原有新松散类别
            Cursor newInsertsCursor = ContactsMonitor.query(context.getContentResolver(),
                    Uri.withAppendedPath(MagicVoiceProvider.CATEGORY_INDEX_URI, cateType),
                    null, null, null, "order_value asc");
            // The index is read in ascending order_value, and categories are added in that order.
            cursors.add(newInsertsCursor);
            newInsertsCursor.moveToFirst();
            int cateIndex = newInsertsCursor.getColumnIndex("cate_id");
            int orderIndex = newInsertsCursor.getColumnIndex("order_value");
            newInsertsCursor.moveToFirst();
            while (!newInsertsCursor.isAfterLast()) {
                String file = newInsertsCursor.getString(cateIndex);
                int order = newInsertsCursor.getInt(orderIndex);
                Cursor cateCursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.CATEGORY_URI,
                        null, "id = ?", new String[]{file}, null);
                cursors.add(cateCursor);

                // An index entry with no category row is skipped. When several rows match, only
                // the first row's fields are used.
                if (cateCursor.getCount() > 0) {
                    cateCursor.moveToFirst();

                    int cateId = cateCursor.getColumnIndex("id");
                    int textIndex = cateCursor.getColumnIndex("text");
                    int isNew = cateCursor.getColumnIndex("is_new");
                    int version = cateCursor.getColumnIndex("version");
                    int logo = cateCursor.getColumnIndex("logo_url");
                    String id = cateCursor.getString(cateId);
                    int isNewCate = cateCursor.getInt(isNew);
                    String text = cateCursor.getString(textIndex);
                    long versionLong = cateCursor.getLong(version);
                    String logoUrl = cateCursor.getString(logo);
                    List<VoicePackageItem> pics = new ArrayList<>();
                    // The category gets its order from the index row, not from the category table.
                    VoiceCategory category = new VoiceCategory(id, text,
                            isNewCate, pics, order, versionLong, logoUrl);

                    // Package rows are matched by the parent column and sorted by order_value, the
                    // values written by saveCategoryVoices and insertCategory.
                    Cursor itemCursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.VOICE_ITEM_URI,
                            null, "parent = ?", new String[]{"" + id},
                            "order_value asc");
                    cursors.add(itemCursor);
                    itemCursor.moveToFirst();
                    int itemIndex = itemCursor.getColumnIndex("id");
                    int itemTextIndex = itemCursor.getColumnIndex("text");
                    int categoryIndex = itemCursor.getColumnIndex("audio_url");
                    int isSavedIndex = itemCursor.getColumnIndex("audio_md5");
                    int lockIndex1 = itemCursor.getColumnIndex("lock");
                    int parentIndex = itemCursor.getColumnIndex("parent");
                    int orderIndex1 = itemCursor.getColumnIndex("order_value");
                    itemCursor.moveToFirst();
                    while (!itemCursor.isAfterLast()) {
                        String itemIdx = itemCursor.getString(itemIndex);
                        String itemText = itemCursor.getString(itemTextIndex);
                        String item = itemCursor.getString(categoryIndex);
                        String itemIsNew = itemCursor.getString(isSavedIndex);
                        int itemIsSaved = itemCursor.getInt(lockIndex1);
                        String itemParent = itemCursor.getString(parentIndex);
                        int itemOrder = itemCursor.getInt(orderIndex1);

                        VoicePackageItem pic = new VoicePackageItem(itemIdx, itemParent, itemText, item,
                                itemIsNew, itemIsSaved, itemOrder);
                        pics.add(pic);

                        itemCursor.moveToNext();
                    }

                    // A category with no package rows is not returned, even though it is indexed
                    // and has a category row.
                    if (!pics.isEmpty())
                        categories.add(category);
                    // The item cursor is closed as soon as its rows are read and removed from the
                    // list, so it is not closed a second time in finally.
                    StreamUtils.closeQuietly(itemCursor);
                    cursors.remove(itemCursor);
                }

                newInsertsCursor.moveToNext();
            }
        } catch (Exception e) {
            // A failure is only printed here. The false result is the caller's sign that the
            // collections may be incomplete.
            e.printStackTrace();
            return false;
        } finally {
            for (Cursor cursor : cursors) {
                StreamUtils.closeQuietly(cursor);
            }
            cursors.clear();
        }

        return true;
    }

    /**
     * Deletes the recorded voice whose time column equals item.id, the value saveRecord stores
     * there. The dirty flag is cleared even if the delete throws.
     */
    public static void deleteRecord(Context context, MyVoiceItem item) {
        try {
            String selection = "time = ?";
            String[] selectionArgs = {String.valueOf(item.id)};
            context.getContentResolver().delete(MagicVoiceProvider.MY_VOICE_URI, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing dirty here means a later saveRecord on the same item does nothing.
        item.dirty = false;
    }

    /**
     * Inserts the item as a new row only when it is marked dirty. The fields map to the same
     * columns that loadRecords reads back, so a saved item reloads with the same values.
     */
    public static void saveRecord(Context context, MyVoiceItem item) {
        try {
            // A clean item returns here without writing, and its dirty flag is already false.
            if (!item.dirty)
                return;

            ContentValues values = new ContentValues();
            values.put("time", item.id);
            values.put("text", item.fileId);
            values.put("audio_path", item.remoteUrl);
            values.put("pic_url", item.fileUrl);
            values.put("pic_path", item.voiceContent);
            context.getContentResolver().insert(MagicVoiceProvider.MY_VOICE_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is cleared after the attempt whether or not the insert succeeded, so a failed
        // save is not repeated by calling again.
        item.dirty = false;
    }

    /**
     * Returns the number of rows in the my_voice table. The cursor is read and then closed with
     * closeQuietly.
     */
    public static long countMyVoices(Context context) {
        // The SQL statement goes in the selection argument of RAW_QUERY_URI; the count comes back
        // as the first column of the first row.
        Cursor cursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.RAW_QUERY_URI, null,
                "select count(*) from my_voice", null, null);
        // The assert runs only when Java assertions are enabled. Otherwise a null cursor fails on
        // the next line.
        assert cursor != null;
        cursor.moveToFirst();
        long qid = cursor.getLong(0);
        StreamUtils.closeQuietly(cursor);
        return qid;
    }

    /**
     * Returns the saved recordings, newest first. A failure part-way is only printed, and the
     * records read before it are still returned.
     */
    public static List<MyVoiceItem> loadRecords(Context context) {
        List<MyVoiceItem> records = new ArrayList<>();
        Cursor recordCursor = null;
        try {
            // Sorting by time descending puts the most recent recording first.
            recordCursor = ContactsMonitor.query(context.getContentResolver(), MagicVoiceProvider.MY_VOICE_URI, null,
                    null, null, "time desc");
            recordCursor.moveToFirst();
            int timeindex = recordCursor.getColumnIndex("time");
            int textIndex = recordCursor.getColumnIndex("text");
            int pathIndex = recordCursor.getColumnIndex("audio_path");
            int picPathIndex = recordCursor.getColumnIndex("pic_path");
            int picUrlIndex = recordCursor.getColumnIndex("pic_url");
            recordCursor.moveToFirst();
            while (!recordCursor.isAfterLast()) {
                // The time column serves both as the constructor argument and as id, which matches
                // deleteRecord's match on time against item.id.
                MyVoiceItem item = new MyVoiceItem(recordCursor.getLong(timeindex));
                item.id = recordCursor.getLong(timeindex);
                item.fileId = recordCursor.getString(textIndex);
                item.remoteUrl = recordCursor.getString(pathIndex);
                item.voiceContent = recordCursor.getString(picPathIndex);
                item.fileUrl = recordCursor.getString(picUrlIndex);

                records.add(item);
                recordCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(recordCursor);
        }

        return records;
    }
}
