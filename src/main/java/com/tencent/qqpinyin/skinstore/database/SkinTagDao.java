/*
 * Reads and writes skin tags in a local SQLite database and turns them into a flat list of DiyTag
 * entries. skin_all_tag holds server group rows (show_type 1) and their color sub-tags (show_type
 * 2), which share the group's tag_id. skin_diy_tag holds user custom tags keyed by tag_type, which
 * is a group id. getTagList lays each group out as header, sub-tags, custom tags, a fixed custom
 * entry, placeholder cells from padWithPlaceholders, then a DiyTag(0) entry. Version 1 swaps the
 * server groups for two built-in groups with ids -1 and -2.
 */
package com.tencent.qqpinyin.skinstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.bean.DiyTag;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SkinTagDao {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SkinTagDao sInstance;
    private Context mContext;
    private SkinDatabaseHelper mHelper;

    private SkinTagDao() {
    }

    private SkinTagDao(Context context) {
        // Keeps the application context so the singleton does not hold on to the Activity or
        // Service that first asked for it.
        this.mContext = context.getApplicationContext();
        this.mHelper = new SkinDatabaseHelper(this.mContext, "skin_diy_tag.db", null, 3028);
    }

    public static SkinTagDao getInstance(Context context) {
        // Only the first call's context is used; later calls get the same instance whatever
        // context they pass.
        if (sInstance == null) {
            synchronized (SkinTagDao.class) {
                if (sInstance == null) {
                    sInstance = new SkinTagDao(context);
                }
            }
        }
        return sInstance;
    }

    public List<DiyTag> getTagList(int version) {
        // Version 1 never touches skin_all_tag and always returns a list; other versions read the
        // server groups.
        if (version == 1) {
            return buildDefaultTagList();
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<DiyTag> resultList = null;
        try {
            db = this.mHelper.getReadableDatabase();
            // Only top-level groups are iterated here; their sub-tags are fetched per group by the
            // helpers below.
            cursor = db.query("skin_all_tag", null, "show_type = ?", new String[]{String.valueOf(1)}, null, null, null);
            // An empty table leaves resultList null, so callers get null both for no data and for
            // an error.
            if (cursor != null && cursor.getCount() > 0) {
                int index;
                resultList = new ArrayList<>();
                // The list opens with a single DiyTag built from -1, just as buildDefaultTagList
                // does.
                DiyTag e = new DiyTag(-1);
                resultList.add(e);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int tagId = cursor.getColumnIndex("tag_id");
                    int showType = cursor.getColumnIndex("show_type");
                    int tagName = cursor.getColumnIndex("name");
                    int tagColor = cursor.getColumnIndex("color");
                    int tagIcon = cursor.getColumnIndex("icon");
                    DiyTag baseTag = new DiyTag();
                    baseTag.tagId = cursor.getInt(tagId);
                    baseTag.showType = cursor.getInt(showType);
                    baseTag.name = cursor.getString(tagName);
                    baseTag.color = cursor.getString(tagColor);
                    baseTag.icon = cursor.getString(tagIcon);
                    resultList.add(baseTag);
                    // index counts cells for the group before custom tags, starting at 2 and
                    // growing by the number of sub-tags; with 3 sub-tags it becomes 5.
                    index = 2;
                    // The helpers share this open database and close only their own cursors; the
                    // finally block below closes the database after every group is read.
                    List<DiyTag> colorList = queryColorTags(db, baseTag.tagId, baseTag.name);
                    if (CollectionUtils.isNotEmpty(colorList)) {
                        index = 2 + CollectionUtils.size(colorList);
                        resultList.addAll(colorList);
                    }
                    List<DiyTag> diyTagList = queryDiyTags(db, baseTag.tagId, baseTag.name);
                    if (CollectionUtils.isNotEmpty(diyTagList)) {
                        resultList.addAll(diyTagList);
                    }
                    // Each group ends its real entries with the same fixed label, code 4 and grey
                    // colour, under the group's tag_id.
                    DiyTag diyTag = new DiyTag(baseTag.tagId, "\u81ea\u5b9a\u4e49", 4, "", "#ff969ca6");
                    diyTag.parentName = baseTag.name;
                    resultList.add(diyTag);
                    // The placeholders go after the custom entry, since the three-argument
                    // overload inserts at the list's current end. With 3 sub-tags and 2 custom
                    // tags the count is 7, so one placeholder is added.
                    padWithPlaceholders(baseTag.tagId, index + CollectionUtils.size(diyTagList), resultList);
                    resultList.add(new DiyTag(0));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e2) {
            // Any failure part way through drops the whole partial list rather than returning some
            // groups.
            e2.printStackTrace();
            resultList = null;
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(db);
        }
        return resultList;
    }

    /**
     * parentTagType is matched against tag_type, so only custom tags stored under this group are
     * returned.
     */
    private List<DiyTag> queryDiyTags(SQLiteDatabase db, int parentTagType, String parentTagName) {
        List<DiyTag> resultList = null;
        Cursor cursor = null;
        try {
            cursor = db.query("skin_diy_tag", null, "tag_type = ?", new String[]{String.valueOf(parentTagType)}, null, null, null);
            // No rows or an exception both give null, never an empty list; callers pass that null
            // to CollectionUtils before adding.
            if (cursor != null && cursor.getCount() > 0) {
                resultList = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String diyTagName = cursor.getString(cursor.getColumnIndex("tag_name"));
                    // Only the name is read from the row; the group id and code 3 are supplied
                    // here.
                    DiyTag diyTag = new DiyTag(parentTagType, diyTagName, 3);
                    diyTag.parentName = parentTagName;
                    resultList.add(diyTag);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultList = null;
        } finally {
            SkinDatabase.closeCursor(cursor);
        }
        return resultList;
    }

    /**
     * Sub-tags are found by the parent's tag_id with show_type 2, so they must be stored under the
     * same tag_id as their group row.
     */
    private List<DiyTag> queryColorTags(SQLiteDatabase db, int parentTagId, String parentTagName) {
        List<DiyTag> resultList = null;
        Cursor cursor = null;
        try {
            cursor = db.query("skin_all_tag", null, "show_type = ? and tag_id = ?", new String[]{String.valueOf(2), String.valueOf(parentTagId)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                resultList = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int tagId = cursor.getColumnIndex("tag_id");
                    int showType = cursor.getColumnIndex("show_type");
                    int tagName = cursor.getColumnIndex("name");
                    int tagColor = cursor.getColumnIndex("color");
                    int tagIcon = cursor.getColumnIndex("icon");
                    DiyTag baseTag = new DiyTag();
                    baseTag.tagId = cursor.getInt(tagId);
                    baseTag.showType = cursor.getInt(showType);
                    baseTag.name = cursor.getString(tagName);
                    // parentName comes from the group row, since skin_all_tag stores no link other
                    // than the shared tag_id.
                    baseTag.parentName = parentTagName;
                    baseTag.color = cursor.getString(tagColor);
                    baseTag.icon = cursor.getString(tagIcon);
                    resultList.add(baseTag);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultList = null;
        } finally {
            SkinDatabase.closeCursor(cursor);
        }
        return resultList;
    }

    /**
     * Removes only rows matching both the group id and the exact name; errors are printed and
     * ignored.
     */
    public void deleteDiyTag(int tagId, String tagName) {
        SQLiteDatabase db = null;
        try {
            db = this.mHelper.getWritableDatabase();
            String whereClause = "tag_type = ? and tag_name = ?";
            String[] whereAgrs = new String[]{String.valueOf(tagId), tagName};
            db.delete("skin_diy_tag", whereClause, whereAgrs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * The two built-in groups come from string resources; only the user custom tags stored under
     * ids -1 and -2 come from the database.
     */
    private List<DiyTag> buildDefaultTagList() {
        List<DiyTag> resultList = new ArrayList<>();
        DiyTag recommendTag = new DiyTag(-1);
        resultList.add(recommendTag);
        String colorTagName = this.mContext.getResources().getString(R.string.skin_color_tag_1);
        DiyTag colorTag = new DiyTag(-1, colorTagName, 1, "", "#55bbf9");
        colorTag.iconResId = R.drawable.ic_skin_tag_colorful;
        String styleTagName = this.mContext.getResources().getString(R.string.skin_color_tag_2);
        DiyTag styleTag = new DiyTag(-2, styleTagName, 1, "", "#996fff");
        styleTag.iconResId = R.drawable.ic_skin_tag_style;
        resultList.add(colorTag);
        String[] colorTags = this.mContext.getResources().getStringArray(R.array.skin_color_tag_list_1);
        // itemNum starts at 2 and counts the group's built-in and stored custom tags, mirroring
        // index in getTagList. Five resource entries and one stored tag give 8, so no padding.
        int itemNum = 2;
        for (String tag : colorTags) {
            DiyTag baseTag = new DiyTag(colorTag.tagId, tag, 2);
            baseTag.parentName = colorTagName;
            resultList.add(baseTag);
            itemNum++;
        }
        List<DiyTag> localColorList = null;
        List<DiyTag> localDiyList = null;
        SQLiteDatabase db = null;
        try {
            // Both groups' custom tags are read before the list is assembled so the database is
            // opened once; a failure leaves them null and the groups show only built-in tags.
            db = this.mHelper.getReadableDatabase();
            localColorList = queryDiyTags(db, colorTag.tagId, colorTag.name);
            localDiyList = queryDiyTags(db, styleTag.tagId, styleTag.name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(db);
        }
        if (CollectionUtils.isNotEmpty(localColorList)) {
            resultList.addAll(localColorList);
            itemNum += CollectionUtils.size(localColorList);
        }
        DiyTag diyTag = new DiyTag(colorTag.tagId, "\u81ea\u5b9a\u4e49", 4, "", "#ff969ca6");
        diyTag.parentName = colorTag.name;
        resultList.add(diyTag);
        // Padding is computed only after the custom entry is appended, so the placeholders follow
        // it.
        padWithPlaceholders(colorTag.tagId, itemNum, resultList);
        resultList.add(new DiyTag(0));
        // The style group header is added after the colour group's closing DiyTag(0), keeping the
        // two groups in sequence.
        resultList.add(styleTag);
        int localDiyNum = 2;
        for (String tag2 : this.mContext.getResources().getStringArray(R.array.skin_color_tag_list_2)) {
            DiyTag styleTag2 = new DiyTag(styleTag.tagId, tag2, 2);
            styleTag2.parentName = styleTagName;
            resultList.add(styleTag2);
            localDiyNum++;
        }
        if (CollectionUtils.isNotEmpty(localDiyList)) {
            resultList.addAll(localDiyList);
            localDiyNum += CollectionUtils.size(localDiyList);
        }
        DiyTag diyTag2 = new DiyTag(styleTag.tagId, "\u81ea\u5b9a\u4e49", 4, "", "#ff969ca6");
        diyTag2.parentName = styleTag.name;
        resultList.add(diyTag2);
        padWithPlaceholders(styleTag.tagId, localDiyNum, resultList);
        resultList.add(new DiyTag(0));
        return resultList;
    }

    public static void padWithPlaceholders(int tagId, int number, List<DiyTag> resultList) {
        // Appends at the end by passing the current size as the insert position.
        padWithPlaceholders(tagId, number, resultList, resultList.size());
    }

    /**
     * Adds a custom tag under the given tag type. Returns 0 when it was added, 1 when the type
     * already holds 20 or more custom tags, 2 with the owning category's name when the tag
     * already exists, and -1 on error.
     */
    public Pair<Integer, String> resolveTagType(String tagName, int tagType, int version) {
        // A return inside the try still runs the finally block, which ends the transaction. Only
        // the insert path marks it successful, so each early return commits nothing.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.mHelper.getWritableDatabase();
            db.beginTransaction();
            cursor = db.query("skin_diy_tag", null, "tag_type = ?", new String[]{String.valueOf(tagType)}, null, null, null);
            // The limit counts only tags already stored under tagType; at 20 or more the new tag
            // is refused before any name check.
            if (cursor != null && cursor.getCount() > 0 && cursor.getCount() >= 20) {
                return Pair.create(Integer.valueOf(1), "");
            }
            SkinDatabase.closeCursor(cursor);
            String queryDiyTagColorName;
            // Version 1 checks duplicates against the built-in resource lists first, then against
            // custom tags stored under either built-in group.
            if (version == 1) {
                String[] colorTagList1 = this.mContext.getResources().getStringArray(R.array.skin_color_tag_list_1);
                for (String colorTag : colorTagList1) {
                    if (colorTag.equals(tagName)) {
                        queryDiyTagColorName = this.mContext.getResources().getString(R.string.skin_color_tag_1);
                        return Pair.create(Integer.valueOf(2), queryDiyTagColorName);
                    }
                }
                String[] colorTagList2 = this.mContext.getResources().getStringArray(R.array.skin_color_tag_list_2);
                for (String styleTag : colorTagList2) {
                    if (styleTag.equals(tagName)) {
                        queryDiyTagColorName = this.mContext.getResources().getString(R.string.skin_color_tag_2);
                        return Pair.create(Integer.valueOf(2), queryDiyTagColorName);
                    }
                }
                // Only the first matching row is used; its tag_type picks which built-in group
                // name is reported.
                cursor = db.query("skin_diy_tag", null, "tag_name = ? and tag_type in (?,?)", new String[]{tagName, "-1", "-2"}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int diyType = cursor.getInt(cursor.getColumnIndex("tag_type"));
                    SkinDatabase.closeCursor(cursor);
                    if (diyType == -1) {
                        queryDiyTagColorName = this.mContext.getResources().getString(R.string.skin_color_tag_1);
                        return Pair.create(Integer.valueOf(2), queryDiyTagColorName);
                    }
                    if (diyType == -2) {
                        queryDiyTagColorName = this.mContext.getResources().getString(R.string.skin_color_tag_2);
                        return Pair.create(Integer.valueOf(2), queryDiyTagColorName);
                    }
                }
                SkinDatabase.closeCursor(cursor);
            } else {
                // Looks for the name among all stored custom tags, then resolves the owning
                // group's name from its show_type 1 row in skin_all_tag.
                cursor = db.query("skin_diy_tag", null, "tag_name = ?", new String[]{tagName}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int diyType = cursor.getInt(cursor.getColumnIndex("tag_type"));
                    SkinDatabase.closeCursor(cursor);
                    cursor = db.query("skin_all_tag", null, "tag_id = ? and show_type = ?", new String[]{String.valueOf(diyType), String.valueOf(1)}, null, null, null);
                    // If the owning group row is missing, the check falls through to the sub-tag
                    // lookup below instead of reporting a duplicate.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        queryDiyTagColorName = cursor.getString(cursor.getColumnIndex("name"));
                        return Pair.create(Integer.valueOf(2), queryDiyTagColorName);
                    }
                }
                SkinDatabase.closeCursor(cursor);
                // A name that matches a server sub-tag also counts as taken; its tag_id leads to
                // the group row whose name is reported.
                cursor = db.query("skin_all_tag", null, "name = ? and show_type = ?", new String[]{tagName, String.valueOf(2)}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int queryDiyTagColorId = cursor.getInt(cursor.getColumnIndex("tag_id"));
                    SkinDatabase.closeCursor(cursor);
                    cursor = db.query("skin_all_tag", null, "tag_id = ? and show_type = ?", new String[]{String.valueOf(queryDiyTagColorId), String.valueOf(1)}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        queryDiyTagColorName = cursor.getString(cursor.getColumnIndex("name"));
                        return Pair.create(Integer.valueOf(2), queryDiyTagColorName);
                    }
                }
                SkinDatabase.closeCursor(cursor);
            }
            // Reached only when no limit or duplicate check returned; update_time is the current
            // time in milliseconds.
            ContentValues values = new ContentValues();
            values.put("tag_name", tagName);
            values.put("tag_type", Integer.valueOf(tagType));
            values.put("update_time", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
            db.insert("skin_diy_tag", null, values);
            // Without this call, endTransactionSafely in the finally block would roll the insert
            // back.
            db.setTransactionSuccessful();
            return Pair.create(Integer.valueOf(0), "");
        } catch (Exception e) {
            e.printStackTrace();
            return Pair.create(Integer.valueOf(-1), "");
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.endTransactionSafely(db);
            SkinDatabase.closeDatabase(db);
        }
    }

    public void saveTags(List<DiyTag> list, long tagVersion) {
        // When CollectionUtils.isEmpty reports the list empty, the table and the stored version
        // are left unchanged.
        if (!CollectionUtils.isEmpty(list)) {
            SQLiteDatabase db = null;
            try {
                db = this.mHelper.getWritableDatabase();
                db.beginTransaction();
                // Clearing and refilling happen in one transaction, so if any step throws the old
                // rows come back on rollback.
                db.delete("skin_all_tag", null, null);
                for (DiyTag e : list) {
                    ContentValues values = new ContentValues();
                    values.put("tag_id", Integer.valueOf(e.tagId));
                    values.put("show_type", Integer.valueOf(e.showType));
                    values.put("name", e.name);
                    values.put("color", e.color);
                    values.put("icon", e.icon);
                    db.insert("skin_all_tag", null, values);
                }
                db.setTransactionSuccessful();
                // The version is stored only after every row is written; on an exception it is
                // reset to 0 instead.
                SettingsManager.getInstance().setSkinTagVersion(tagVersion);
            } catch (Exception e2) {
                e2.printStackTrace();
                SettingsManager.getInstance().setSkinTagVersion(0L);
            } finally {
                SkinDatabase.endTransactionSafely(db);
                SkinDatabase.closeDatabase(db);
            }
        }
    }

    /**
     * Inserts empty placeholder tags at the given position so that the group fills at least
     * six cells and otherwise ends on a full row of three.
     */
    public static void padWithPlaceholders(int tagId, int number, List<DiyTag> resultList, int position) {
        // num counts placeholders inserted so far, up to margin.
        int num = 0;
        // The cell total is number plus one. For number 3 it is 4, so margin is 2 and the group
        // reaches six cells.
        int totalNum = number + 1;
        int margin;
        if (totalNum < 6) {
            margin = 6 - totalNum;
        } else {
            // From six cells up, the total is rounded to a multiple of three: 7 gives remainder 1
            // and margin 2, 9 gives margin 0.
            int remainder = totalNum % 3;
            if (remainder == 0) {
                margin = 0;
            } else {
                margin = 3 - remainder;
            }
        }
        if (margin > 0) {
            while (num < margin) {
                // Every placeholder is inserted at the same index; they are identical, so their
                // order does not matter, and they push any later entries back.
                resultList.add(position, new DiyTag(tagId, "", 5));
                num++;
            }
        }
    }
}
