/*
 * Wraps ContentResolver calls to AccountContentProvider for AccountManager. Single values go
 * through update, keyed by the same names AccountManager later reads from the extras Bundle. Text
 * blobs go through insert under a "data" column. Reads return the extras Bundle of the resulting
 * Cursor rather than its rows.
 */
package com.tencent.qqpinyin.account.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.account.provider.AccountContentProvider;

public class AccountProviderClient {

    private Context context;

    public AccountProviderClient(Context context) {
        this.context = context;
    }

    public void setLoginType(int type) {
        ContentValues values = new ContentValues();
        values.put("key_login_type_data", type);
        context.getContentResolver().update(AccountContentProvider.URI_LOGIN_TYPE, values,
                null, null);
    }

    public void setIconPath(String iconPath) {
        ContentValues values = new ContentValues();
        values.put("key_icon_path_data", iconPath);
        context.getContentResolver().update(AccountContentProvider.URI_ICON, values, null, null);
    }

    /**
     * Returns an empty string when the query gives no cursor; otherwise the path comes from the
     * cursor's extras.
     */
    public String getIconPath() {
        Cursor cursor = ContactsMonitor.query(context.getContentResolver(),
                AccountContentProvider.URI_ICON, null, null, null, null);
        if (cursor == null) {
            return "";
        }
        Bundle extra = cursor.getExtras();
        return extra.getString("key_icon_path_data");
    }

    public void insertData(Uri uri, String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        context.getContentResolver().insert(uri, values);
    }

    /**
     * Stores the passport text together with its login type in one insert.
     */
    public void insertPassport(Uri uri, String data, int type) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("login_type", type);
        context.getContentResolver().insert(uri, values);
    }

    /**
     * Returns null when no cursor comes back; loadAccountInfo takes that as a reason to set
     * needsRefresh, and loadUserProfile returns null.
     */
    public Bundle queryExtras(Uri uri) {
        Cursor cursor = ContactsMonitor.query(context.getContentResolver(), uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        return cursor.getExtras();
    }

    public void delete(Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    public void clear() {
        delete(AccountContentProvider.URI_ACCOUNT);
    }

    /**
     * Writes under URI_OLD_VERSION, which AccountManager also observes for reloads.
     */
    public void insertOldVersion(String data) {
        insertData(AccountContentProvider.URI_OLD_VERSION, data);
    }
}
