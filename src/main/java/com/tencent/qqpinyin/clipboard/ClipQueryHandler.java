/*
 * Routes the results of asynchronous clipboard database operations back to the UI object that
 * started them. Each request passes that object as the cookie and an integer token that picks the
 * handler. Query results become ClipItem objects through cursorToEntry: token 0 builds the whole
 * list, while tokens 1 to 9 read only the first row and pass it to a method chosen by the cookie's
 * runtime type. Delete and update completions only notify the cookie, and insert completion does
 * nothing. The static helpers formatDate and buildContentValues map between the row columns
 * (content, serverId, time, upload, type, stickTime) and the item fields.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库异步查询
 */
public class ClipQueryHandler extends AsyncQueryHandler {

	/**
	 * AsyncQueryHandler runs the operations on a worker thread and delivers the on...Complete
	 * callbacks on the thread that created this handler, so the UI calls below happen on that
	 * thread.
	 */
	public ClipQueryHandler(ContentResolver cr) {
		super(cr);
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		// Only token 0 deletes are reported. A delete started with any other token finishes
		// without notifying anyone.
		switch (token) {
		case 0:
			notifyDeleteDone(cookie);
			break;
		}
	}

	/**
	 * The checks are independent ifs, so a cookie of none of these types is silently ignored.
	 * SelectLocalClipActivity is told to continue with deleteNextClip.
	 */
	private void notifyDeleteDone(Object cookie) {
		if (cookie instanceof LocalClipPanel) {
			((LocalClipPanel) cookie).onActionDone();
		}
		if (cookie instanceof FullScreenLocalClipFragment) {
			((FullScreenLocalClipFragment) cookie).onDeleteDone();
		}
		if (cookie instanceof SelectLocalClipActivity) {
			((SelectLocalClipActivity) cookie).deleteNextClip();
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		// Token 0 routes to the stick callbacks and token 1 to the cancel/unstick callbacks. The
		// row count in result is not passed on.
		switch (token) {
		case 0:
			notifyUpdateFirst(cookie);
			break;
		case 1:
			notifyUpdateSecond(cookie);
			break;

		default:
			break;
		}
	}

	private void notifyUpdateFirst(Object cookie) {
		if (cookie instanceof LocalClipPanel) {
			((LocalClipPanel) cookie).onStickDone();
		}
		if (cookie instanceof FullScreenLocalClipFragment) {
			((FullScreenLocalClipFragment) cookie).onStickDone();
		}
	}

	private void notifyUpdateSecond(Object cookie) {
		if (cookie instanceof LocalClipPanel) {
			((LocalClipPanel) cookie).onCancelStickDone();
		}
		if (cookie instanceof FullScreenLocalClipFragment) {
			((FullScreenLocalClipFragment) cookie).onUnstickDone();
		}
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// With a null cursor, the cookie gets no callback at all, not even an empty list.
		if (cursor == null) {
			return;
		}
		switch (token) {
		case 0:
			bindEntryList(cookie, cursor);
			break;

		case 1:
			bindFirstEntry(cookie, cursor);
			break;
		case 2:
			bindCloudEntryToFragment(cookie, cursor);
			break;
		case 3:
			bindCloudEntryOnly(cookie, cursor);
			break;
		case 4:
			bindCloudAndLocalEntries(cookie, cursor);
			break;
		case 5:
			bindLocalEntryToFragment(cookie, cursor);
			break;
		case 6:
			bindEntryToClipView(cookie, cursor);
			break;
		case 7:
			bindCloudEntryToActivity(cookie, cursor);
			break;
		case 8:
			bindLocalEntryToActivity(cookie, cursor);
			break;
		// Case 9 has no break, but it falls into default, which only breaks.
		case 9:
			bindEntryToListView(cookie, cursor);
		default:
			break;
		}

	}

	/**
	 * Only the first row is read. If cursorToEntry rejects it (empty content or type, short time),
	 * nothing is inserted.
	 */
	private void bindFirstEntry(Object cookie, Cursor cursor) {
		if (cookie instanceof LocalClipPanel) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						if (e != null)
							((LocalClipPanel) cookie).insertText(e.content);
					}
				}
			}
		}
		if (cookie instanceof HalfScreenClipPanel) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						if (e != null)
							((HalfScreenClipPanel) cookie).insertText(e.content);
					}
				}
			}
		}
		// The cursor is closed here whatever the cookie type, so no callee may keep a reference to
		// it.
		cursor.close();
	}

	private void bindCloudEntryToActivity(Object cookie, Cursor cursor) {
		if (cookie instanceof SelectCloudClipActivity) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						// Unlike bindFirstEntry, a null result from cursorToEntry is passed
						// straight to the activity.
						ClipItem e = cursorToEntry(cursor, false);
						((SelectCloudClipActivity) cookie).onItemDeleted(e);
					}
				}
			}
		}
		cursor.close();
	}

	private void bindLocalEntryToActivity(Object cookie, Cursor cursor) {
		if (cookie instanceof SelectLocalClipActivity) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						((SelectLocalClipActivity) cookie).onUploadItemFinished(e);
					}
				}
			}
		}
		cursor.close();
	}

	private void bindEntryToListView(Object cookie, Cursor cursor) {
		if (cookie instanceof HalfScreenClipPanel) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						((HalfScreenClipPanel) cookie).uploadClip(e);
					}
				}
			}
		}
		cursor.close();
	}

	private void bindCloudEntryToFragment(Object cookie, Cursor cursor) {
		if (cookie instanceof FullScreenCloudClipFragment) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						((FullScreenCloudClipFragment) cookie).onItemEdit(e);
					}
				}
			}
		}
		cursor.close();
	}

	/**
	 * Token 4 serves two fragments: the cloud fragment gets onItemLongPress and the local fragment
	 * gets editItem, both with the first row.
	 */
	private void bindCloudAndLocalEntries(Object cookie, Cursor cursor) {
		if (cookie instanceof FullScreenCloudClipFragment) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						((FullScreenCloudClipFragment) cookie)
								.onItemLongPress(e);
					}
				}
			}
		}
		if (cookie instanceof FullScreenLocalClipFragment) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						((FullScreenLocalClipFragment) cookie)
								.editItem(e);
					}
				}
			}
		}
		cursor.close();
	}
	private void bindCloudEntryOnly(Object cookie, Cursor cursor) {
		if (cookie instanceof FullScreenCloudClipFragment) {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						((FullScreenCloudClipFragment) cookie)
								.requestDelete(e);
					}
				}
			}
		}
		cursor.close();
	}

	private void bindLocalEntryToFragment(Object cookie, Cursor cursor) {
		if(cookie instanceof  FullScreenLocalClipFragment){
			if (cursor != null ) {
				if (cursor.getCount() > 0 ) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						((FullScreenLocalClipFragment) cookie).startSync(e);
					}
				}
			}
		}
		cursor.close();
	}

	private void bindEntryToClipView(Object cookie, Cursor cursor) {
		if(cookie instanceof  LocalClipPanel){
			if (cursor != null ) {
				if (cursor.getCount() > 0 ) {
					if (cursor.moveToFirst()) {
						ClipItem e = cursorToEntry(cursor, false);
						((LocalClipPanel) cookie).uploadItem(e);
					}
				}
			}
		}
		cursor.close();
	}

	/**
	 * 绑定数据
	 */
	private void bindEntryList(Object cookie, Cursor cursor) {
		// Rows that cursorToEntry rejects are skipped, and sortIndex is the position in the
		// resulting list. For example, with three rows where the middle one has empty content, the
		// list holds two items with sortIndex 0 and 1. An empty cursor still delivers an empty
		// list.
		List<ClipItem> entries = new ArrayList<ClipItem>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ClipItem e = cursorToEntry(cursor, true);
				if (e != null) {
					e.sortIndex = entries.size();
					entries.add(e);
				}
				cursor.moveToNext();
			}
		}
		// The cursor is closed before delivery, since the list already holds everything the
		// callees need.
		cursor.close();
		if (cookie instanceof LocalClipPanel) {
			((LocalClipPanel) cookie).showItems(entries);
		}
		if (cookie instanceof HalfScreenClipPanel) {
			((HalfScreenClipPanel) cookie).showClips(entries);
		}
		if (cookie instanceof FullScreenLocalClipFragment) {
			((FullScreenLocalClipFragment) cookie).updateList(entries);
		}
		if (cookie instanceof FullScreenCloudClipFragment) {
			((FullScreenCloudClipFragment) cookie).setItems(entries);
		}
		if (cookie instanceof SelectLocalClipActivity) {
			((SelectLocalClipActivity) cookie).onClipsLoaded(entries);
		}
		if (cookie instanceof SelectCloudClipActivity) {
			((SelectCloudClipActivity) cookie).onClipsLoaded(entries);
		}
	}

	/**
	 * 数据库转换
	 */
	public static ClipItem cursorToEntry(Cursor cursor, boolean titleOnly) {
		if (cursor == null) {
			return null;
		}
		// Columns are looked up by name. A missing column gives -1, so that field keeps its
		// ClipItem default instead of failing.
		int _idIndex = cursor.getColumnIndex("id");
		int _dataIndex = cursor.getColumnIndex("content");
		int _isRemoteIndex = cursor.getColumnIndex("upload");
		int _typeIndex = cursor.getColumnIndex("type");
		int _guidIndex = cursor.getColumnIndex("serverId");
		int _timeIndex = cursor.getColumnIndex("time");
		int _updateTimeIndex = cursor.getColumnIndex("stickTime");

		ClipItem e = new ClipItem();
		if (_idIndex != -1) {
			e.id = cursor.getInt(_idIndex);
		}
		if (_dataIndex != -1) {
			String data = cursor.getString(_dataIndex);
			// An item with null or empty content is rejected with a null return, and callers such
			// as bindEntryList skip it.
			if (data == null || "".equals(data)) { // 数据异常
				return null;
			}
			e.content = data;
		}

		if (_isRemoteIndex != -1) {
			// Any non-zero upload value counts as true, which matches the 1/0 written by
			// buildContentValues.
			e.uploaded = cursor.getInt(_isRemoteIndex) == 0 ? false : true;
		}

		if (_typeIndex != -1) {
			e.type = cursor.getString(_typeIndex);
			if (e.type == null || "".equals(e.type)) { // 数据异常
				return null;
			}
		}

		if (_guidIndex != -1) {
			e.serverId = cursor.getString(_guidIndex);
		}
		if (_timeIndex != -1) {
			e.time = cursor.getLong(_timeIndex);
			e.timeText = formatDate(e.time);
			// A time value with fewer than 8 digits formats to "", so the whole row is rejected.
			if ("".equals(e.timeText))
				return null;
		}
		if (_updateTimeIndex != -1) {
			e.stickTime = cursor.getLong(_updateTimeIndex);
			// stuck is true only for a positive stickTime. A value of 0 or below means not stuck.
			e.stuck = e.stickTime > 0;
		}

		return e;
	}

	/**
	 * 取时间数字的前8位, 输出为 yyyy-MM-dd; 不足8位时返回空串
	 */
	public static String formatDate(long time) {
		// The first eight characters of the decimal string are split 4-2-2. For example, 123456789
		// gives "1234-56-78". A negative value counts its minus sign: -1234567 gives "-123-45-67".
		StringBuffer result = new StringBuffer();
		String dtStr = String.valueOf(time);
		int strLength = dtStr.length();
		if (strLength >= 8) {
			result.append(dtStr.substring(0, 4));
			result.append("-");
			result.append(dtStr.substring(4, 6));
			result.append("-");
			result.append(dtStr.substring(6, 8));
		}
		return result.toString();
	}

	/**
	 * 构造ContentValues
	 */
	public static ContentValues buildContentValues(String content, String guid,
			long time, boolean isRemote, String type, long updateTime) {

		// The id is not put here. back_up is always written as an empty string, and updateTime is
		// stored as stickTime.
		ContentValues cv = new ContentValues();

		cv.put("content", content);
		cv.put("serverId", guid);
		cv.put("time", time);
		int value = isRemote ? 1 : 0;
		cv.put("upload", value);
		cv.put("type", type);
		cv.put("back_up", "");

		cv.put("stickTime", updateTime);

		return cv;
	}

}
