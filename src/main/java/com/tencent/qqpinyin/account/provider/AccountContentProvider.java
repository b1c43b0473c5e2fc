/*
 * Exposes stored account fields through one content authority, one sub-path per field, backed by
 * the shared AccountStore that onCreate fetches; every other method dereferences that store, so it
 * needs onCreate to have run. Each request matches its URI against URI_MATCHER and switches on the
 * code. Insert encrypts the incoming "data" string with SharedPrefsAccountDataSource.encryptField
 * before storing it. Query decrypts the stored strings back and returns them in a one-row
 * BundleCursor under per-field keys. The login type and the local words count are stored as plain
 * ints and skip both steps. Delete and insert notify observers on every call, but update notifies
 * only when the store reports a positive count.
 */
package com.tencent.qqpinyin.account.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqpinyin.common.api.cursor.BundleCursor;

public class AccountContentProvider extends ContentProvider {

	private static final String TAG = "AccountContentProvider";

	/**
	 * Shared by URI_MATCHER and every public URI constant below, so a change here moves both the
	 * matching rules and the client URIs.
	 */
	private static final String AUTHORITY = "com.tencent.qqpinyin.account.provider.AccountContentProvider";

	/**
	 * Match codes returned by URI_MATCHER; every switch in this class dispatches on them, so they
	 * must stay distinct.
	 */
	private static final int ACCOUNT = 0;
	private static final int PASSPORT = 1;
	private static final int WORDS = 2;
	private static final int SPEEDUP = 3;
	private static final int SOGOU = 4;
	private static final int QQ_USER = 5;
	private static final int ICON_PATH = 6;
	private static final int LOGIN_TYPE = 7;
	private static final int OLD_VERSION = 8;
	private static final int EXT_DATA = 9;
	private static final int WORDS_LOCAL = 10;

	/**
	 * Paths that were never registered match NO_MATCH, which falls to each switch's default branch
	 * and throws IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {

		// The bare "account" path addresses the whole record: delete clears everything through
		// deleteAll, and query returns several fields at once.
		URI_MATCHER.addURI(AUTHORITY, "account", ACCOUNT);
		URI_MATCHER.addURI(AUTHORITY, "account/passport", PASSPORT);
		URI_MATCHER.addURI(AUTHORITY, "account/words", WORDS);
		URI_MATCHER.addURI(AUTHORITY, "account/speedup", SPEEDUP);
		URI_MATCHER.addURI(AUTHORITY, "account/sogou", SOGOU);
		URI_MATCHER.addURI(AUTHORITY, "account/qquser", QQ_USER);
		URI_MATCHER.addURI(AUTHORITY, "account/icon", ICON_PATH);
		URI_MATCHER.addURI(AUTHORITY, "account/login_type", LOGIN_TYPE);
		URI_MATCHER.addURI(AUTHORITY, "account/old_version", OLD_VERSION);
		URI_MATCHER.addURI(AUTHORITY, "account/ext_data", EXT_DATA);
		URI_MATCHER.addURI(AUTHORITY, "account/words_local", WORDS_LOCAL);
	}

	/**
	 * expose to outside.Client use it to get data from this content provider
	 */
	public static final Uri URI_ACCOUNT = Uri.parse("content://" + AUTHORITY + "/account");

	public static final Uri URI_PASSPORT = Uri.parse("content://" + AUTHORITY + "/account/passport");

	public static final Uri URI_WORDS = Uri.parse("content://" + AUTHORITY + "/account/words");

	public static final Uri URI_SPEEDUP = Uri.parse("content://" + AUTHORITY + "/account/speedup");

	public static final Uri URI_SOGOU = Uri.parse("content://" + AUTHORITY + "/account/sogou");

	public static final Uri URI_QQUSER = Uri.parse("content://" + AUTHORITY + "/account/qquser");

	public static final Uri URI_ICON = Uri.parse("content://" + AUTHORITY + "/account/icon");

	public static final Uri URI_LOGIN_TYPE = Uri.parse("content://" + AUTHORITY + "/account/login_type");

	public static final Uri URI_OLD_VERSION = Uri.parse("content://" + AUTHORITY + "/account/old_version");

	public static final Uri URI_EXT_DATA = Uri.parse("content://" + AUTHORITY + "/account/ext_data");
	
	public static final Uri URI_WORDS_LOCAL = Uri.parse("content://" + AUTHORITY + "/account/words_local");
	
	/**
	 * Assigned in onCreate from the factory singleton.
	 */
	private AccountStore cache;

	/**
	 * A null observer argument means no observer is skipped, so every observer registered for url
	 * or its descendants is notified.
	 */
	public void notifyUriChange(Context context, Uri url) {
		ContentResolver resolver = context.getContentResolver();
		resolver.notifyChange(url, null);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		// The icon and login-type paths have no delete case, so deleting them falls to the default
		// branch and throws.
		switch (URI_MATCHER.match(uri)) {
		case PASSPORT:
			count = cache.deletePassport();
			break;
		case WORDS:
			count = cache.deleteWords();
			break;
		case SPEEDUP:
			count = cache.deleteSpeedUp();
			break;
		case SOGOU:
			count = cache.deleteSogou();
			break;
		case ACCOUNT:
			count = cache.deleteAll();
			break;
		case QQ_USER:
			count = cache.deleteQqUser();
			break;
		case OLD_VERSION:
			count = cache.deleteOldVersion();
			break;
		case EXT_DATA:
			count = cache.deleteExtData();
			break;
		case WORDS_LOCAL:
			count = cache.deleteLocalWords();
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// Runs even when count is 0, unlike update, which notifies only for positive counts.
		notifyUriChange(getContext(), uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String contentType;
		// Each known path maps to a "vnd.android.cursor.dir/account/" type plus its path name,
		// e.g. WORDS gives "vnd.android.cursor.dir/account/words".
		switch (URI_MATCHER.match(uri)) {
		case PASSPORT:
			contentType = "vnd.android.cursor.dir/account/" + "passport";
			break;
		case WORDS:
			contentType = "vnd.android.cursor.dir/account/" + "words";
			break;
		case SPEEDUP:
			contentType = "vnd.android.cursor.dir/account/" + "speedup";
			break;
		case SOGOU:
			contentType = "vnd.android.cursor.dir/account/" + "sogou";
			break;
		case QQ_USER:
			contentType = "vnd.android.cursor.dir/account/" + "qquser";
			break;
		case OLD_VERSION:
			contentType = "vnd.android.cursor.dir/account/" + "old_version";
			break;
		case EXT_DATA:
			contentType = "vnd.android.cursor.dir/account/" + "ext_data";
			break;
		case WORDS_LOCAL:
			contentType = "vnd.android.cursor.dir/account/" + "words_local";
			break;
		case ICON_PATH:
			contentType = "vnd.android.cursor.dir/account/" + "icon";
			break;
		case LOGIN_TYPE:
			contentType = "vnd.android.cursor.dir/account/" + "login_type";
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int id;
		int match = URI_MATCHER.match(uri);
		// The raw string is kept in value because WORDS_LOCAL parses it instead of storing the
		// encrypted form; values itself must be non-null or this line throws NullPointerException.
		String value = values.getAsString("data");
		String encryptedValue = SharedPrefsAccountDataSource.encryptField(value);
		switch (match) {
		case PASSPORT:
			id = cache.insertPassport(encryptedValue);
			// getAsInteger returns null when "login_type" is missing or not convertible, and
			// unboxing that into int throws; the passport has already been stored by then.
			int login_type = values.getAsInteger("login_type");
			cache.updateLoginType(login_type);
			break;
		case WORDS:
			id = cache.insertWords(encryptedValue);
			break;
		case SPEEDUP:
			id = cache.insertSpeedUp(encryptedValue);
			break;
		case SOGOU:
			id = cache.insertSogou(encryptedValue);
			break;
		case QQ_USER:
			id = cache.insertQqUser(encryptedValue);
			break;
		case OLD_VERSION:
			id = cache.insertOldVersion(encryptedValue);
			break;
		case EXT_DATA:
			id = cache.insertExtData(encryptedValue);
			break;
		case WORDS_LOCAL:
			// the local words count is stored as a plain number
			int localWordsCount = parseIntOrZero(value);
			// A missing or non-numeric value becomes 0 through parseIntOrZero, e.g. "12" stores 12
			// and "abc" stores 0.
			id = cache.insertLocalWords(localWordsCount);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		notifyUriChange(getContext(), uri);
		// Success is judged only by id > 0; the caller gets back the request URI itself with no
		// row id appended, or null, and observers were notified in both cases.
		return id > 0 ? uri : null;
	}

	@Override
	public boolean onCreate() {
		// The factory hands out one process-wide store, so this provider shares its state with
		// every other caller of AccountStoreFactory.
		cache = AccountStore.AccountStoreFactory.getInstance(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection, arguments and sort order are ignored; the result depends only on
		// the matched path.
		Bundle values = new Bundle();
		switch (URI_MATCHER.match(uri)) {
		case PASSPORT:
			values.putString("key_passport_data", SharedPrefsAccountDataSource.decryptField(cache
					.getPassport()));
			break;
		case WORDS:
			values.putString("key_words_data", SharedPrefsAccountDataSource.decryptField(cache.getWords()));
			break;
		case SPEEDUP:
			values.putString("key_speedup_data", SharedPrefsAccountDataSource.decryptField(cache
					.getSpeedUp()));
			break;
		case SOGOU:
			values.putString("key_sogou_data", SharedPrefsAccountDataSource.decryptField(cache.getSogou()));
			break;
		case QQ_USER:
			values.putString("key_qquser_data", SharedPrefsAccountDataSource.decryptField(cache
					.getQqUser()));
			break;
		case OLD_VERSION:
			values.putString("key_old_version_data", SharedPrefsAccountDataSource.decryptField(cache
					.getOldVersion()));
			break;
		case EXT_DATA:
			values.putString("key_ext_data", SharedPrefsAccountDataSource.decryptField(cache.getExtData()));
			break;
		case ICON_PATH:
			values.putString("key_icon_path_data", SharedPrefsAccountDataSource.decryptField(cache
					.getIconPath()));
			break;
		case LOGIN_TYPE:
			// Login type and local words count are stored as ints, so they are put without
			// decryption.
			values.putInt("key_login_type_data", cache.getLoginType());
			break;
		case WORDS_LOCAL:
			values.putInt("key_words_local", cache.getLocalWordsCount());
			break;
		// Uses the same keys as the single-field cases, so a client reads e.g. "key_passport_data"
		// the same way from either query; words, speedup and sogou are not part of this combined
		// result.
		case ACCOUNT:
			values.putString("key_passport_data", SharedPrefsAccountDataSource.decryptField(cache
					.getPassport()));
			values.putString("key_qquser_data", SharedPrefsAccountDataSource.decryptField(cache
					.getQqUser()));
			values.putString("key_ext_data", SharedPrefsAccountDataSource.decryptField(cache.getExtData()));
			values.putString("key_icon_path_data", SharedPrefsAccountDataSource.decryptField(cache
					.getIconPath()));
			values.putInt("key_login_type_data", cache.getLoginType());
			values.putString("key_old_version_data", SharedPrefsAccountDataSource.decryptField(cache
					.getOldVersion()));
			values.putInt("key_words_local", cache.getLocalWordsCount());
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		return new BundleCursor(values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Stays -1 when the expected key is absent, in which case the store is not called and no
		// notification is sent.
		int count = -1;
		// Only the icon path and the login type can be updated; every other path, including
		// "account", throws.
		switch (URI_MATCHER.match(uri)) {
		case ICON_PATH:
			if (values.containsKey("key_icon_path_data")) {
				String encryptedIconPath = SharedPrefsAccountDataSource.encryptField(values
						.getAsString("key_icon_path_data"));
				count = cache.updateIconPath(encryptedIconPath);
			}
			break;
		case LOGIN_TYPE:
			if (values.containsKey("key_login_type_data")) {
				count = cache.updateLoginType(values.getAsInteger("key_login_type_data"));
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		if (count > 0) {
			notifyUriChange(getContext(), uri);
		}
		return count;
	}
	
	/**
	 * Returns 0 for input that Integer.parseInt rejects, null included, printing the stack trace
	 * instead of propagating, e.g. "7" gives 7 and "" gives 0.
	 */
	private static int parseIntOrZero(String str) {
		int result = 0;
		try {
			result = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

}
