/*
 * Reads and writes voice page data and aid entries through a content provider, and keeps the last
 * parsed PageListData in memory. The provider returns page JSON under key_voice_all and the aid
 * list as a JSON string under key_aid, both in the query cursor's extras. Writes either reparse
 * the new JSON into the cache or clear it, so the next getLastUpdateTime reloads. All listeners
 * share one ContentObserver on the voice URI; it is registered when the first listener arrives and
 * unregistered when the last one leaves.
 */
package com.tencent.qqpinyin.voice.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;
import com.tencent.qqpinyin.voice.api.callback.VoiceApiListener;
import com.tencent.qqpinyin.voice.provider.VoiceContentProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 负责管理语音开放API数据，包括添加用户源、缓存、缓存更新监听，
 * 不负责和UI交互
 */
public class VoiceDataRepository {

    private Context context;
    private Set<VoiceApiListener> listeners = new HashSet<>();
    private ContentObserver observer;
    /**
     * Last parsed page data; null means the next reader must load it from the provider.
     */
    private PageListData cachedData;

    public VoiceDataRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Queries the provider on every call instead of reusing the cache, and replaces the cache with
     * the result.
     */
    public List<VoiceCollectionItem> fetchPages() {
        cachedData = loadData();
        return cachedData.getPageList();
    }

    private void cacheJson(String json) {
        cachedData = PageListData.fromJson(json);
    }

    public long getLastUpdateTime() {
        if(cachedData == null){
            cachedData = loadData();
        }
        return cachedData == null ? 0 : cachedData.getLastUpdateTime();
    }

    /**
     * 删除指定id的语音数据
     *
     * @param id 语音id
     */
    public boolean removeVoiceData(String id) {
        return deleteVoiceEntry(id);
    }

    public boolean deleteAid(String aid) {
        Uri uri = Uri.withAppendedPath(VoiceContentProvider.aidUri, aid);
        // delete returns a row count, so any non-negative count, 0 included, is reported as
        // success.
        return context.getContentResolver().delete(uri, null, null) >= 0;
    }

    public boolean addAid(String aid) {
        Uri uri = Uri.withAppendedPath(VoiceContentProvider.aidUri, aid);
        return context.getContentResolver().insert(uri, new ContentValues()) != null;
    }

    public boolean saveCollection(VoiceCollectionItem collection) {
        // Dropping the cache makes the next getLastUpdateTime query the provider again rather than
        // return stale data.
        cachedData = null;
        //保存到db
        ContentValues values = new ContentValues();
        values.put("key_collection", JsonUtils.toJson(collection));
        return context.getContentResolver().insert(VoiceContentProvider.collectionUri, values) != null;
    }

    public ArrayList<String> getAidList(){
        try {
            String aids = queryExtra(VoiceContentProvider.aidUri, "key_aid");
            // An empty or missing extra gives null rather than an empty list; getTotalCount counts
            // null as 0.
            if(!TextUtils.isEmpty(aids)){
                return JsonUtils.fromJsonStringList(aids);
            }
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 将json数据写入数据库并更新缓存
     * @param data jsondata
     * @return 是否成功保存
     */
    public boolean saveVoiceData(String data) {
        // The cache is rebuilt from the given JSON before the insert runs, so it holds the new
        // data even when the insert returns null.
        cacheJson(data);
        //保存到db
        ContentValues values = new ContentValues();
        values.put("key_voice_all", data);
        return context.getContentResolver().insert(VoiceContentProvider.voiceUri, values) != null;
    }

    public void addListener(VoiceApiListener listener) {
        // Observing starts only when the set goes from empty to non-empty, so adding more
        // listeners registers no further observers.
        if (listeners.isEmpty()) {
            startObserving();
        }
        listeners.add(listener);
    }

    public void removeListener(VoiceApiListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stopObserving();
        }
    }

    private void startObserving() {
        if (observer == null) {
            // Created once and reused across start and stop cycles; with a null Handler, onChange
            // is not posted to any looper, and each change calls onUpdate on every listener.
            observer = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    for (VoiceApiListener listener : listeners) {
                        listener.onUpdate();
                    }
                }
            };
        }
        registerObserver(observer);
    }

    private void stopObserving() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private void registerObserver(ContentObserver observer) {
        // notifyForDescendants is true, so changes to voiceUri with an id appended, as
        // deleteVoiceEntry uses, also reach the observer.
        context.getContentResolver().registerContentObserver(VoiceContentProvider.voiceUri, true, observer);
    }

    private boolean deleteVoiceEntry(String id) {
        cachedData = null;
        //删除db
        Uri delUri = Uri.withAppendedPath(VoiceContentProvider.voiceUri, id);
        return context.getContentResolver().delete(delUri, id, null) >= 0;
    }

    private PageListData loadData() {
        return queryVoiceData();
    }

    /**
     * 查询语音列表
     */
    private PageListData queryVoiceData() {
        try {
            String json = queryExtra(VoiceContentProvider.voiceUri, "key_voice_all");
            return PageListData.fromJson(json);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /** The provider answers in the cursor's extras: reads the one under key and closes the cursor. */
    private String queryExtra(Uri uri, String key) {
        Cursor cursor = ContactsMonitor.query(context.getContentResolver(), uri, null, null, null, null);
        try {
            return cursor.getExtras().getString(key);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void clearVoiceData(){
        cachedData = null;
        context.getContentResolver().delete(VoiceContentProvider.voiceUri, null, null);
    }

    /**
     * 返回语音总数量（包括语音列表和aid源）
     */
    public int getTotalCount() {
        List<VoiceCollectionItem> items = fetchPages();
        List<String> aidList = getAidList();
        // Pages plus aids; for example, 3 pages and 2 aids give 5, and a null list adds 0.
        return (items == null ? 0 : items.size()) + (aidList== null ? 0 : aidList.size());
    }

    // 原样抛出异常，不要求声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
