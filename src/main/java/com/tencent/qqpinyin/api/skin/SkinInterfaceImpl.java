/*
 * Implements the exported skin interface by querying SkinContentProvider through the stored
 * context's ContentResolver and unpacking the returned cursor's extras. initContext must run
 * first, because every method uses mContext. A failed query, whether it threw or returned null,
 * becomes a fallback value: 0, a pair of 0 and empty strings, or an empty list. Observers can be
 * registered for changes to the active skin URI.
 */
package com.tencent.qqpinyin.api.skin;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;

import com.evrovan.modulebus.functionbus.IExported;
import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.app.api.skin.SkinInterface;
import com.tencent.qqpinyin.dbutil.SkinDatabase;

import java.util.ArrayList;
import java.util.List;

public class SkinInterfaceImpl implements IExported, SkinInterface {

    public static final String TAG = "SkinInterfaceImpl";
    private Context mContext;
    @Override
    public void initContext(Context context) {
        mContext = context;
    }

    @Override
    public long getSkinId() {
        // Any exception from the query is printed and treated the same as a null cursor.
        Cursor cursor = null;
        try {
            // The query runs through ContactsMonitor.query with the resolver and the arguments a
            // ContentResolver query takes. No selection is needed for the active-skin code.
            cursor = ContactsMonitor.query(mContext.getContentResolver(), SkinContentProvider.SKIN_ACTIVE_URI, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null){
            // 0 is returned both when the query fails and, through getLong's default, when the
            // bundle has no "skin_id".
            return 0;
        }
        long result = 0;
        Bundle bundle = cursor.getExtras();
        if (bundle != null) {
            result = bundle.getLong("skin_id");
        }
        SkinDatabase.closeCursor(cursor);
        return result;
    }

    @Override
    public Pair<Integer, Pair<String, String>> getStoreUnpublishInfo() {
        Cursor cursor = null;
        try {
            // The selection "skin_store_unpublish" picks the store-statistics branch in
            // SkinContentProvider.query.
            cursor = ContactsMonitor.query(mContext.getContentResolver(), SkinContentProvider.SKIN_STORE_URI, null, "skin_store_unpublish", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return Pair.create(0, Pair.create("", ""));
        }
        Bundle bundle = cursor.getExtras();
        if (bundle == null) {
            return Pair.create(0, Pair.create("", ""));
        }
        // A missing "key_size" reads as 0, and missing strings read as null rather than "".
        int key_size = bundle.getInt("key_size");
        String key_preview = bundle.getString("key_preview");
        String key_update_time = bundle.getString("key_update_time");
        SkinDatabase.closeCursor(cursor);
        return Pair.create(key_size, Pair.create(key_preview, key_update_time));
    }

    @Override
    public List<String> getDownloadedSkinIds() {
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The selection "skin_store_downloaded_ids" picks the branch that returns the
            // skin-name list.
            cursor = ContactsMonitor.query(mContext.getContentResolver(), SkinContentProvider.SKIN_STORE_URI, null, "skin_store_downloaded_ids", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return result;
        }
        Bundle bundle = cursor.getExtras();
        if (bundle == null) {
            return result;
        }
        // getStringArrayList gives null when the key is absent, so here the result can be null
        // instead of an empty list.
        result = bundle.getStringArrayList("key_skin_ids");
        SkinDatabase.closeCursor(cursor);
        return result;
    }

    @Override
    public void registerObserver(ContentObserver observer) {
        // With notifyForDescendants false, the observer fires only for notices on SKIN_ACTIVE_URI
        // itself, such as those from SkinContentProvider.notifyActiveChanged.
        mContext.getContentResolver().registerContentObserver(SkinContentProvider.SKIN_ACTIVE_URI, false, observer);
    }

    @Override
    public void unregisterObserver(ContentObserver observer) {
        // The caller must pass the same observer instance it registered.
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

}
