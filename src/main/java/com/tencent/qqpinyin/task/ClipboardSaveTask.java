/*
 * Saves a clipboard text to the clipboard content provider as an entry of type "local". If a local
 * row with the same content already exists, its time is set to now. Otherwise a new row is
 * inserted, and when exactly 100 local rows exist, the oldest unpinned one is deleted first. The
 * whole run holds this instance's lock, prints any exception and closes both cursors in the
 * finally block.
 */
package com.tencent.qqpinyin.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.qqpinyin.clipboard.ClipItem;
import com.tencent.qqpinyin.clipboard.ClipQueryHandler;
import com.tencent.qqpinyin.database.SkinDao;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.util.TimeLogger;

public final class ClipboardSaveTask implements Runnable {
    private String content = null;
    private ContentResolver resolver = null;

    public ClipboardSaveTask(ContentResolver contentResolver, String str) {
        this.resolver = contentResolver;
        this.content = str;
    }

    @Override
    public final void run() {
        synchronized(this) {
            Cursor cursor = null;
            // The lookup and the update share these selection arguments, so both match rows with
            // this exact content and type "local".
            String[] cursor1_ContentArray = new String[2];
            cursor1_ContentArray[0] = this.content;
            cursor1_ContentArray[1] = "local";
            Cursor cursor1 = null;
            int is;
            try {
                cursor1 = this.resolver.query(
                        ClipBoardProvider.CONTENT_URI,
                        null, "content = ? and type = ?", cursor1_ContentArray, null);
                // The update's where clause matches every row with this content and type, using
                // values built from the first such row.
                if(null != cursor1 && 0 != cursor1.getCount()) {
                    cursor1.moveToFirst();
                    ClipItem clipItem = ClipQueryHandler.cursorToEntry(cursor1, false);
                    if(null != clipItem) {
                        long currentTimestamp = TimeLogger.currentTimestamp();
                        long j;
                        // An unpinned item passes stick time 0 and stays unpinned, while a pinned
                        // item keeps its original pin time.
                        if(clipItem.stuck) {
                            j = clipItem.stickTime;
                        } else {
                            j = 0L;
                        }
                        // Only the time changes; content, server id and upload flag are copied
                        // from the stored row.
                        ContentValues contentValues = ClipQueryHandler.buildContentValues(clipItem.content, clipItem.serverId, currentTimestamp, clipItem.uploaded, "local", j);
                        this.resolver.update(ClipBoardProvider.CONTENT_URI, contentValues, "content = ? and type = ?", cursor1_ContentArray);
                    }
                } else {
                    String[] strings = new String[1];
                    strings[0] = "local";
                    // Ascending time order puts the oldest local entry at the first row.
                    cursor = this.resolver.query(ClipBoardProvider.CONTENT_URI, null, "type = ?", strings, "time ASC");
                    is = 0;
                    // Eviction happens only at exactly 100 local rows; at any other count, is
                    // stays 0 and the insert goes ahead.
                    if(cursor != null && cursor.getCount() == 100) {
                        cursor.moveToFirst();

                        // Skip pinned entries to find the oldest unpinned one
                        while (true) {
                            long l = 0;
                            int columnIndex = cursor.getColumnIndex("stickTime");
                            if (columnIndex != -1) {
                                l = cursor.getLong(columnIndex);
                            }

                            // The scan stops at the first row whose stickTime is zero or less, or
                            // whose column is missing, or after 100 pinned rows. Example: rows 0
                            // and 1 pinned, row 2 unpinned gives is 2, and row 2 is deleted.
                            if (l <= 0 || ++is >= 100) {
                                break;
                            }
                            cursor.moveToNext();
                        }

                        if (is < 100) {
                            int i2 = cursor.getColumnIndex("id");
                            if (i2 != -1) {
                                resolver.delete(ClipBoardProvider.CONTENT_URI, "id = ?", new String[]{String.valueOf(cursor.getInt(i2))});
                            }
                        }
                    }

                    // When all 100 rows are pinned, is reaches 100, so nothing is deleted and the
                    // new text is not stored.
                    if (is < 100) {
                        long currentTimestamp2 = TimeLogger.currentTimestamp();
                        // New entries start with an empty server id, not uploaded and not pinned.
                        ContentValues contentValues2 = ClipQueryHandler.buildContentValues(this.content, "", currentTimestamp2, false, "local", 0);
                        this.resolver.insert(ClipBoardProvider.CONTENT_URI, contentValues2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDao.closeQuietly(cursor);
                SkinDao.closeQuietly(cursor1);
            }
        }
    }
}
