/*
 * Wraps ExpContentProvider behind a ContentResolver using three URIs: expAllUri holds the whole
 * list as one JSON string, aidUri holds queued ids, and collectionUri accepts single items. An
 * in-memory ExpPageResult cache is dropped on writes that change items, re-read by loadExpList,
 * and replaced by saveExpAll. A single ContentObserver on expAllUri is registered when the first
 * listener is added and unregistered when the last one is removed, and it fans each change out to
 * every listener.
 */
package com.tencent.qqpinyin.exp.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.exp.api.model.ExpData;
import com.tencent.qqpinyin.exp.api.listener.DataChangeListener;
import com.tencent.qqpinyin.exp.provider.ExpContentProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

public class ExpDataStore {

    private Context context;
    private Set<DataChangeListener> listeners = new HashSet<>();
    private ContentObserver observer;
    private ExpPageResult cache;

    public ExpDataStore(Context context) {
        this.context = context;
    }

    public void clearAll() {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(ExpContentProvider.expAllUri, null, null);
        cache = null; // clear cache
    }


    /**
     * Always queries the provider rather than reusing the cache, then stores the result as the new
     * cache.
     */
    public List<ExpData> loadExpList() {
        cache = queryCache();
        return cache == null ? null : cache.getPageList();
    }

    private void parseCache(String json) {
        cache = ExpPageResult.parse(json);
    }

    /**
     * Reuses the cache when present and queries only if it is null. It returns 0 when nothing can
     * be read, which the sync then sends as its starting time.
     */
    public long getLastUpdateTime() {
        if( cache == null) {
            cache = queryCache();
        }
        return cache == null ? 0 : cache.getLastUpdateTime();
    }

    public boolean remove(String uuid) {
        return deleteExp(uuid);
    }

    public boolean removeAid(String aid) {
        Uri uri = Uri.withAppendedPath(ExpContentProvider.aidUri, aid);
        ContentResolver resolver = context.getContentResolver();
        int n = resolver.delete(uri, null, null);
        // True whenever the delete call returns a count, including 0, so a missing id still
        // reports success.
        return n >= 0;
    }

    public boolean addAid(String aid) {
        Uri uri = Uri.withAppendedPath(ExpContentProvider.aidUri, aid);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The id travels in the URI path, and the values are left empty.
        Uri insertUri = resolver.insert(uri, values);
        return insertUri != null;
    }

    public boolean addExpData(ExpData expData) {
        cache = null; //clear cache;
        ContentValues values = new ContentValues();
        values.put("key_collection", JsonUtils.toJson(expData));
        Uri insertUri = context.getContentResolver().insert(ExpContentProvider.collectionUri, values);
        return insertUri != null;
    }


    /**
     * SneakyThrows lets checked exceptions from the query leave this method without being
     * declared.
     */
    @SneakyThrows
    public ArrayList<String> getAidList() {
        Uri uri = ExpContentProvider.aidUri;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = ContactsMonitor.query(resolver,uri,null,null,null,null);
        if(cursor == null) { return null; }
        String aid;
        try {
            // The provider returns the id list as one JSON string in the cursor extras under
            // key_aid, not as rows. The cursor is closed even if reading the extras throws.
            aid = cursor.getExtras().getString("key_aid");
        } finally {
            cursor.close();
        }
        // Both an absent string and an empty one give null, as does a null cursor.
        if(!TextUtils.isEmpty(aid)) {
            return JsonUtils.fromJsonStringList(aid);
        }

        return null;
    }

    public boolean saveExpAll(String expJson) {
        // The cache is updated before the insert, so it holds the new JSON even when the insert
        // returns null and this method returns false.
        parseCache(expJson); //update cache
        ContentValues values = new ContentValues();
        values.put("key_exp_all",expJson);
        Uri insertUri = context.getContentResolver().insert(ExpContentProvider.expAllUri,values);
        return insertUri != null;
    }

    public void addListener(DataChangeListener listener) {
        // Checked before adding, so the observer is registered only on the change from no
        // listeners to one. The HashSet ignores a listener that is already present.
        if (listeners.isEmpty()) {
            addObserver();
        }
        listeners.add(listener);
    }

    public void removeListener(DataChangeListener listener) {
        listeners.remove(listener);
        // The observer is unregistered once the last listener has gone, and the same object is
        // reused if a listener is added later.
        if (listeners.isEmpty()) {
            removeObserver();
        }
    }

    private void addObserver() {
        if (observer == null) {
            // Built with no Handler, so onChange is not posted to any particular looper thread.
            observer = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    for (DataChangeListener listener : listeners) {
                        listener.onDataChanged();
                    }
                }
            };
        }
        registerObserver(observer);
    }

    private void removeObserver() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private void registerObserver(ContentObserver observer) {
        // With notifyForDescendants set to true, changes to child URIs such as expAllUri followed
        // by an id also trigger the observer.
        context.getContentResolver().registerContentObserver(ExpContentProvider.expAllUri, true, observer);
    }

    private boolean deleteExp(String uuid) {
        cache = null; //clear cache
        Uri uri = Uri.withAppendedPath(ExpContentProvider.expAllUri, uuid);
        ContentResolver resolver = context.getContentResolver();
        // The id is passed both in the URI path and as the selection string.
        int n = resolver.delete(uri, uuid, null);

        return n >= 0;
    }

    private ExpPageResult queryCache() {
        return queryCacheFromProvider();
    }

    @SneakyThrows
    private ExpPageResult queryCacheFromProvider() {
        Uri uri = ExpContentProvider.expAllUri;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = ContactsMonitor.query(resolver,uri,null,null,null,null);
        if(cursor == null) { return null; }
        String expJson;
        try {
            // Same extras pattern as getAidList, but read under key_exp_all.
            expJson = cursor.getExtras().getString("key_exp_all");
        } finally {
            cursor.close();
        }
        ExpPageResult result = ExpPageResult.parse(expJson);

        return result;
    }

    /**
     * Counts queued ids plus stored items, for example 2 queued and 298 stored gives 300. Calling
     * loadExpList here also refreshes the cache.
     */
    public int getCollectionCount() {
        int aidCount = 0;
        int collectionCount = 0;
        List<String> aidList = getAidList();
        if(aidList != null) {
            aidCount = aidList.size();
        }
        List<ExpData> collectionList = loadExpList();
        if(collectionList != null) {
            collectionCount = collectionList.size();
        }
        return aidCount + collectionCount;
    }
}
