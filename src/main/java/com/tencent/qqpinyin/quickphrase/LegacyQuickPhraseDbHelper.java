/*
 * Reads a three-level tree of phrase rows from the DIY table of an existing SQLite file and nests
 * it under a synthetic root. The create, upgrade and downgrade hooks are empty, so the helper
 * creates no tables and changes no schema. loadPhrases first queries top rows (parent_id "-1"),
 * then each top row's children, then each child's children. For each cursor it gets column
 * positions from columnIndexes and builds rows with readPhrase. The mask picks the same type
 * filter at every level, and top or middle nodes left without children are dropped.
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.dbutil.SkinDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class LegacyQuickPhraseDbHelper extends SQLiteOpenHelper {
    private static final Object LOCK = new Object();
    private Context context;
    private AtomicInteger counter = new AtomicInteger();

    LegacyQuickPhraseDbHelper(Context context) {
        // Because onUpgrade is empty, opening a file stored at an older version only records the
        // new version number and leaves the tables as they are.
        super(context, "QuickPhrase.db", null, 3028);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * An empty override replaces the default downgrade handling, which throws, so a file written
     * at a higher version still opens.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads only the current row and never moves the cursor. indexes must come from columnIndexes
     * on the same cursor, in the order id, parent_id, name, sort, type, version. Note that the
     * PhraseData constructor takes name before version and sort, and parent id last, and type is
     * set separately.
     */
    private PhraseData readPhrase(Cursor cursor, int[] indexes) {
        String id = cursor.getString(indexes[0]);
        String pid = cursor.getString(indexes[1]);
        String name = cursor.getString(indexes[2]);
        int sort = cursor.getInt(indexes[3]);
        int type = cursor.getInt(indexes[4]);
        long version = cursor.getLong(indexes[5]);
        PhraseData phrase = new PhraseData(id, name, version, sort, pid);
        phrase.setType(type);
        return phrase;
    }

    /**
     * getColumnIndex returns -1 for a column the query did not return, and that -1 is passed
     * straight into readPhrase.
     */
    private int[] columnIndexes(Cursor cursor) {
        int[] indexes = new int[6];
        indexes[0] = cursor.getColumnIndex("id");
        indexes[1] = cursor.getColumnIndex("parent_id");
        indexes[2] = cursor.getColumnIndex("name");
        indexes[3] = cursor.getColumnIndex("sort");
        indexes[4] = cursor.getColumnIndex("type");
        indexes[5] = cursor.getColumnIndex("version");
        return indexes;
    }

    /**
     * mask 0 applies no type filter, mask 1 keeps types 0, 1 and 2, and any other mask keeps types
     * 0, 2 and 3. Returns null if the top query gives no cursor or anything throws; an empty table
     * yields the root with no children.
     */
    PhraseData loadPhrases(SQLiteDatabase db, int mask) {
        PhraseData phrases = new PhraseData("0", "diy", 1L, 0, 0);
        try {
            String idxWhere = "parent_id = ? and  type in(?,?,?)";
            String[] idxWhereArgs = new String[]{"-1", "1", "2", "0"};
            if (mask == 0) {
                idxWhere = "parent_id = ? ";
                idxWhereArgs = new String[]{"-1"};
            } else if (mask == 1) {
                idxWhere = "parent_id = ? and  type in(?,?,?)";
                idxWhereArgs = new String[]{"-1", "1", "2", "0"};
            } else {
                idxWhere = "parent_id = ? and  type in(?,?,?)";
                idxWhereArgs = new String[]{"-1", "3", "2", "0"};
            }
            // Each level is ordered by ascending sort, so children are added in that order.
            Cursor idxCursor = db.query("DIY", null, idxWhere, idxWhereArgs, null, null, "sort asc");
            if (idxCursor == null) {
                return null;
            }
            idxCursor.moveToFirst();
            int[] idxIndexes = columnIndexes(idxCursor);
            idxCursor.moveToFirst();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            while (!idxCursor.isAfterLast()) {
                PhraseData idx = readPhrase(idxCursor, idxIndexes);
                if (mask == 0) {
                    idxWhere = "parent_id = ? ";
                    idxWhereArgs = new String[]{idx.getId()};
                } else if (mask == 1) {
                    idxWhere = "parent_id = ? and  type in(?,?,?)";
                    idxWhereArgs = new String[]{idx.getId(), "1", "2", "0"};
                } else {
                    idxWhere = "parent_id = ? and  type in(?,?,?)";
                    idxWhereArgs = new String[]{idx.getId(), "3", "2", "0"};
                }
                // The where arguments reuse the same variables as the top query, now keyed by this
                // top row's id.
                Cursor lvlCursor = db.query("DIY", null, idxWhere, idxWhereArgs, null, null, "sort asc");
                if (lvlCursor == null) {
                } else {
                    lvlCursor.moveToFirst();
                    int[] lvlIndexes = columnIndexes(lvlCursor);
                    lvlCursor.moveToFirst();
                    while (!lvlCursor.isAfterLast()) {
                        PhraseData lvl = readPhrase(lvlCursor, lvlIndexes);
                        Cursor childCursor = null;
                        if (mask == 0) {
                            idxWhere = "parent_id = ? ";
                            idxWhereArgs = new String[]{lvl.getId()};
                            // Third-level rows become leaves as they are, with no check for their
                            // own children.
                            childCursor = db.query("DIY", null, idxWhere, idxWhereArgs, null, null, "sort asc");
                            if (childCursor == null) {
                            } else {
                                int[] childIndexes = columnIndexes(childCursor);
                                childCursor.moveToFirst();
                                while (!childCursor.isAfterLast()) {
                                    lvl.addChild(readPhrase(childCursor, childIndexes));
                                    childCursor.moveToNext();
                                }
                                // A middle node is kept only if it got at least one leaf. Example:
                                // top row A has children B (leaves x, y) and C (no leaves); A ends
                                // up holding only B.
                                if (!lvl.getChildren().isEmpty()) {
                                    idx.addChild(lvl);
                                }
                                SkinDatabase.closeCursor(childCursor);
                            }
                        } else if (mask == 1) {
                            idxWhere = "parent_id = ? and  type in(?,?,?)";
                            idxWhereArgs = new String[]{lvl.getId(), "1", "2", "0"};
                            childCursor = db.query("DIY", null, idxWhere, idxWhereArgs, null, null, "sort asc");
                            if (childCursor == null) {
                            } else {
                                int[] childIndexes = columnIndexes(childCursor);
                                childCursor.moveToFirst();
                                while (!childCursor.isAfterLast()) {
                                    lvl.addChild(readPhrase(childCursor, childIndexes));
                                    childCursor.moveToNext();
                                }
                                if (!lvl.getChildren().isEmpty()) {
                                    idx.addChild(lvl);
                                }
                                SkinDatabase.closeCursor(childCursor);
                            }
                        } else {
                            idxWhere = "parent_id = ? and  type in(?,?,?)";
                            idxWhereArgs = new String[]{lvl.getId(), "3", "2", "0"};
                            childCursor = db.query("DIY", null, idxWhere, idxWhereArgs, null, null, "sort asc");
                            if (childCursor == null) {
                            } else {
                                int[] childIndexes = columnIndexes(childCursor);
                                childCursor.moveToFirst();
                                while (!childCursor.isAfterLast()) {
                                    lvl.addChild(readPhrase(childCursor, childIndexes));
                                    childCursor.moveToNext();
                                }
                                if (!lvl.getChildren().isEmpty()) {
                                    idx.addChild(lvl);
                                }
                                SkinDatabase.closeCursor(childCursor);
                            }
                        }
                        lvlCursor.moveToNext();
                    }
                    // Type 4 top rows are dropped here even under mask 0, where the query does not
                    // filter them; under the other masks the query already leaves them out.
                    if (idx.getType() != 4 && !idx.getChildren().isEmpty()) {
                        phrases.addChild(idx);
                    }
                    SkinDatabase.closeCursor(lvlCursor);
                }
                idxCursor.moveToNext();
            }
            SkinDatabase.closeCursor(idxCursor);
            return phrases;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
