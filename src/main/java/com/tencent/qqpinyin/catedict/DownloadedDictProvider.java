/*
 * Exposes a SQLite table of downloaded dictionary records through a content provider. A static
 * UriMatcher separates the whole-table URI from the URI ending in a numeric row id. Query, update
 * and delete turn that id into an _id condition joined with the caller's selection.
 * DictDatabaseHelper creates the table on first open, and every data operation gets the writable
 * database through it. Successful inserts, and every update and delete, notify observers through
 * the content resolver.
 */
package com.tencent.qqpinyin.catedict;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DownloadedDictProvider extends ContentProvider{
	
	/**URIHelper*/
	private static final UriMatcher uriMatcher;
	//命令代码
	private static final int DOWNLOADDICTS = 1;
	private static final int DOWNLOADDICT = 2;
	
	/**
	 * Created in onCreate; SQLiteOpenHelper opens the database file only on the first
	 * getWritableDatabase call.
	 */
	private DictDatabaseHelper dbHelper;
	
	/**URI*/
	public static final Uri CONTENT_URI = Uri.parse("content://com.tencent.qqinput.dictprovider/downloaddicts");
	
	/**初始化URIHelper*/
	static{
		//实例化
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		//添加命令
		uriMatcher.addURI("com.tencent.qqinput.dictprovider", "downloaddicts", DOWNLOADDICTS);
		uriMatcher.addURI("com.tencent.qqinput.dictprovider", "downloaddicts/#", DOWNLOADDICT);
	}
	
	private class DictDatabaseHelper extends SQLiteOpenHelper{

		public DictDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file has no schema yet; _id is the key that the
			// single-row URIs address.
			db.execSQL("create table DownloadedDicts (_id integer primary key autoincrement, "
					+ "dict_id text, "//词库ID
					+ "dict_serverid text, "//服务器ID
					+ "dict_name text, "//词库名称
					+ "dict_description text, "//词库描述
					+ "dict_wordnum integer, "//词库词条数目
					+ "dict_size integer, "//词库尺寸
					+ "dict_downloadnum integer, "//词库下载次数
					+ "dict_version text, "//词库当前版本
					+ "dict_author text, "//词库作者
					+ "dict_wordsample text, "//词库词条范例
					+ "dict_updatetime text, "//词库更新时间
					+ "dict_lastmodified text, "//词库最后修改
					+ "dict_fileurl text, "//词库文件url
					+ "dict_imageurl text, "//词库显示图片url
					+ "dict_dictfilesavepath text, "//词库文件的暂存地址
					+ "dict_imagefilesavepath text, "//词库显示图片文件的暂存地址
					+ "dict_enabled integer, "//词库是否已经启用
					+ "dict_downloadstate integer, "//词库下载状态
					+ "dict_downloadprogress integer"//词库下载进度
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
			
		}
	}
	
	@Override
	public boolean onCreate() {
		
		// SQLiteOpenHelper compares this version with the one stored in the file to choose between
		// onCreate, onUpgrade and onDowngrade.
		dbHelper = new DictDatabaseHelper(getContext(),
					"downloadedDict.db", 
					null, 
					3028);
		
		boolean ret = true;
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		String ret = null;
		switch(uriMatcher.match(uri))
		{
		case DOWNLOADDICTS:
			ret = "vnd.android.cursor.dir/vnd.tencent.qqinput.downloaddicts";
			break;
		case DOWNLOADDICT:
			ret = "vnd.android.cursor.item/vnd.tencent.qqinput.downloaddicts";
			break;
		default:
			// Only getType rejects unmatched URIs; query, update and delete treat any non-item URI
			// as the whole table.
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("DownloadedDicts");
		// Segment 1 is the numeric id after downloaddicts; the builder joins this condition to the
		// caller's selection with AND.
		if (uriMatcher.match(uri) == DOWNLOADDICT) //如果是来查询一个单项
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		Cursor c = qb.query(db, 
				projection, 
				selection, 
				selectionArgs,
				null, 
				null, 
				sortOrder);
		return c;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		if (uriMatcher.match(uri) == DOWNLOADDICT) //如果是想要删除一个词库
		{
			String myID = uri.getPathSegments().get(1);
			// Example: .../downloaddicts/5 with selection dict_enabled=1 becomes _id=5 AND
			// (dict_enabled=1); with an empty selection it is just _id=5.
			selection = "_id=" + myID + (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
		}
		// A null where clause deletes every row but makes SQLiteDatabase report 0; the clause 1
		// also deletes every row and returns the real count.
		if(selection == null){
			selection = "1";
		}
		// 2.执行删除
		count = db.delete("DownloadedDicts", selection, selectionArgs);
		// 3.发出数据改变的通知
		getContext().getContentResolver().notifyChange(uri, null);
		// 4.返回影响的记录数，来满足delete的要求
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The uri argument is not consulted; the row always goes into DownloadedDicts, and
		// db.insert returns -1 when it fails.
		long rowId = db.insert("DownloadedDicts", null, values);
			//假如插入成功的话
		if (rowId > -1) {
			Uri myUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
				//发出数据改变通知
			getContext().getContentResolver().notifyChange(myUri, null);
			return myUri;
		}
		// A failed insert returns null and sends no change notification.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		if (uriMatcher.match(uri) == DOWNLOADDICT) {
			String myID = uri.getPathSegments().get(1);
			selection = "_id=" + myID + (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
		}
		// With a null selection on the table URI, every row receives the values.
		count = db.update("DownloadedDicts", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
