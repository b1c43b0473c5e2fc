/*
 * Records a copied text in the local clipboard history through the clipboard content provider. If
 * a local row with the same content exists, its timestamp is refreshed; otherwise a new row is
 * inserted. Before an insert into a history that holds exactly 500 local rows, the oldest row
 * without a stickTime is deleted. Pinned rows are never evicted, and when all 500 are pinned
 * nothing is inserted. The finally block closes the cursors from both queries.
 */
package com.tencent.qqpinyin.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.clipboard.ClipItem;
import com.tencent.qqpinyin.clipboard.ClipQueryHandler;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.util.TimeLogger;

public class ClipboardSyncTask implements Runnable {

	private ContentResolver resolver = null;
	private String text = null;
	

	public ClipboardSyncTask(ContentResolver resolver, String text) {
		this.resolver = resolver;
		this.text = text;
	}

	@Override
	public void run() {
		// The lock is this instance, so it only keeps concurrent runs of the same task object
		// apart.
		synchronized (this) {
			Cursor cursor = null;
			Cursor cur = null;

			try {
				String selection = "content = ? and type = ?";
				String[] selectionArgs = new String[] { text, "local" };
				cur = ContactsMonitor.query(resolver, ClipBoardProvider.CONTENT_URI,
						null, selection, selectionArgs, null);
				if (cur != null && cur.getCount() != 0) {// 内容存在，更新时间
					cur.moveToFirst();
					ClipItem item = ClipQueryHandler.cursorToEntry(cur, false);
					if (item != null) {
						long timestamp = TimeLogger.currentTimestamp();
						ContentValues values = null;
						// Pinned items keep their stickTime; others pass 0.
						if (item.stuck) {
							values = ClipQueryHandler.buildContentValues(item.content, item.serverId, timestamp, item.uploaded, "local", item.stickTime);
						} else {
							values = ClipQueryHandler.buildContentValues(item.content, item.serverId, timestamp, item.uploaded, "local", 0L);
						}
						// The update reuses the content and type selection, so every matching
						// local row gets the new timestamp, not just the row that was read.
						resolver.update(ClipBoardProvider.CONTENT_URI, values, selection, selectionArgs);
					}
				} else {
					// 内容不存在，添加内容
					int stickCount = 0;
					int dbMax = 500;
					selection = "type = ?";
					selectionArgs = new String[] { "local" };
					String sortOrder = "time ASC";
					cursor = ContactsMonitor.query(resolver, ClipBoardProvider.CONTENT_URI,
							null, selection, selectionArgs, sortOrder);
					// Eviction happens only when the local count equals exactly 500, and rows are
					// walked oldest first because of the time ASC order.
					if (cursor != null && cursor.getCount() == dbMax) {
						// 有满项置顶不能删除
						while (cursor.moveToNext()) {
							// For example, with 500 rows whose first three are pinned, stickCount
							// becomes 3, the fourth row is deleted and the loop stops, so one
							// insert removes at most one row.
							if (isStickTop(cursor)) {
								stickCount += 1;
								if (stickCount >= dbMax){
									break;
								}
								
							} else {
								int idIndex = cursor.getColumnIndex("id");
								if (idIndex != -1) {
									int id = cursor.getInt(idIndex);
									String str = String.valueOf(id);
									if (stickCount < dbMax){
										String[] deleteArgs = new String[] { str };// 根据时间删除最早一条
										selection = "id = ?";
										resolver.delete(ClipBoardProvider.CONTENT_URI, selection, deleteArgs);
									}
								}
								break;
							}
						}
					}
					// stickCount reaches 500 only when every row was pinned; in that case the new
					// text is dropped.
					if (stickCount < dbMax){
						// 添加新的项
						long timestamp = TimeLogger.currentTimestamp();
						// New rows start unpinned (stickTime 0), not uploaded, and with an empty
						// serverId.
						ContentValues values = ClipQueryHandler.buildContentValues(text, "", timestamp, false, "local", 0L);
						resolver.insert(ClipBoardProvider.CONTENT_URI, values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				SkinDatabase.closeCursor(cursor);
				// Both cursors are passed to closeCursor whichever branch ran, so one of them may
				// still be null here.
				SkinDatabase.closeCursor(cur);
			}
		}
	}
	
    /**
     * A row counts as pinned when its stickTime is positive; a missing column reads as 0, which
     * means not pinned.
     */
    private boolean isStickTop(Cursor cursor) {
    	long time = 0;
    	int stickIndex = cursor.getColumnIndex("stickTime");
    	if (stickIndex != -1) {
    		time = cursor.getLong(stickIndex);
    	}
        return (time > 0);
    }

}
