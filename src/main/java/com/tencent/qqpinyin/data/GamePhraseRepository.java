/*
 * Builds a menu tree of game phrases from a bundled SQLite file and caches it in a process-wide
 * singleton. The constructor copies the "game_phrase.db" asset to a file and opens it. getPhrases
 * then walks the "game_data" table recursively through parent_id, starting at parent "00". Every
 * read path calls openDatabase, so a failed first open is retried later.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.util.CollectionUtils;

public class GamePhraseRepository {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile GamePhraseRepository instance = null;
	private List<MenuNode> phrases;
	private Context context;
	
	private SQLiteDatabase database;
	
	private GamePhraseRepository(){
		
	}
	
	private GamePhraseRepository(Context context) {
		// Keeps only the application context, so the singleton does not hold an Activity alive.
		this.context = context.getApplicationContext();
		openDatabase(context);
	}
	
	private void openDatabase(Context context) {
		if(database != null) {
			return;
		}
		
		String dbPath = FileUtils.copyAssetToFile(context, "game_phrase.db");
		// An empty path means the asset copy failed; database then stays null and the next
		// loadChildren tries again.
		if(!TextUtils.isEmpty(dbPath)) {
			database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}

	public static GamePhraseRepository getInstance(Context context) {
		if (instance == null) {
			synchronized (GamePhraseRepository.class) {
				if (instance == null) {
					instance = new GamePhraseRepository(context);
				}
			}
		}
		return instance;
	}

	public List<MenuNode> getPhrases() {
		if (phrases == null) {
			// The first result is cached even when it is empty, for example after a query failure,
			// so later calls do not reload it.
			phrases = loadChildren("00");
		}
		return phrases;
	}


	private List<MenuNode> loadChildren(String dw_id) {
		openDatabase(context);

		List<MenuNode> children = new ArrayList<MenuNode>();
		Cursor cr = null;
		try {
			String selection = "parent_id = ?";
			String[] selectionArgs = {dw_id};
			// If database is still null, this throws. The catch turns that into an empty list.
			cr = database.query("game_data", null, selection, selectionArgs, null, null,  null);
			if (cr != null && cr.getCount() > 0) {
				cr.moveToFirst();
				int idIndex = cr.getColumnIndex("id");
				int nameIndex = cr.getColumnIndex("name");
				cr.moveToFirst();
				while (!cr.isAfterLast()) {
					String id = cr.getString(idIndex);
					String name = cr.getString(nameIndex);

					MenuNode node = new MenuNode(id, name);

					// Only ids shorter than 8 characters are searched for children. With ids
					// "0001" and "00010001", the first recurses and the second is always a leaf.
					if (!TextUtils.isEmpty(id) && id.length() < 8) {
						List<MenuNode> list1 = loadChildren(id); // 递归调用
						if (CollectionUtils.isNotEmpty(list1)) {
							node.addChildren(list1);
						}
					}
					children.add(node); // 添加子节点

					cr.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes this level's cursor whether or not the query threw. Parent cursors stay open
			// while deeper levels run.
			SkinDatabase.closeCursor(cr);
		}

		return children;
	}

}
