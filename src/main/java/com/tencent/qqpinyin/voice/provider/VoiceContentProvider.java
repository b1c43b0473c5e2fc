/*
 * Gives other components access to the shared VoiceStore through content-provider calls, with no
 * database behind it. Data moves as JSON strings: in through ContentValues keys on insert, and out
 * through a one-row BundleCursor on query. Changes to the voice list send a notification on
 * voiceUri; changes to the failed-aid list send none.
 */
package com.tencent.qqpinyin.voice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqpinyin.common.api.cursor.BundleCursor;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;

public class VoiceContentProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    private VoiceStore voiceStore;

    public static final Uri voiceUri;
    public static final Uri aidUri;
    public static final Uri collectionUri;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "voice/aid" and "voice/#" do not clash, because "#" matches only digits, so the text
        // "aid" yields code 2.
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.VoiceContentProvider", "voice", 0);//全部语音列表
        // Only a numeric segment matches here, so voice/123 removes the voice whose fileId is
        // "123".
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.VoiceContentProvider", "voice/#", 1);//删除用户语音
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.VoiceContentProvider", "voice/aid", 2);//获取失败的aid列表
        // The same digits-only rule applies, so only numeric aids can be added or removed through
        // this path.
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.VoiceContentProvider", "voice/aid/#", 3);//添加或删除失败的aid
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.VoiceContentProvider", "voice/collection", 4);//保存音色
        voiceUri = Uri.parse("content://com.tencent.qqpinyin.voice.provider.VoiceContentProvider/voice");
        aidUri = Uri.parse("content://com.tencent.qqpinyin.voice.provider.VoiceContentProvider/voice/aid");
        collectionUri = Uri.parse("content://com.tencent.qqpinyin.voice.provider.VoiceContentProvider/voice/collection");
    }

    public static void notifyUriChanged(Context ctx, Uri uri) {
        ctx.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // suc stays false for code 4 and for unmatched URIs, so they return -1 rather than
        // throwing.
        boolean suc = false;
        switch (uriMatcher.match(uri)) {
            case 0:
                suc = voiceStore.clearVoices();
                // Observers are notified on voiceUri, not on the specific URI, so list watchers
                // refresh after any voice change.
                notifyUriChanged(getContext(), voiceUri);
                break;
            case 1:
                String fileId = uri.getLastPathSegment();
                suc = voiceStore.removeVoice(fileId);
                notifyUriChanged(getContext(), voiceUri);
                break;
            case 2:
                suc = voiceStore.clearFailAids();
                break;
            case 3:
                String aid = uri.getLastPathSegment();
                suc = voiceStore.removeFailAid(aid);
                break;
        }
        // The result is 0 for success and -1 for failure, not a count of deleted rows.
        if (!suc) return -1;
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/voice";
            case 1:
                return "vnd.android.cursor.item/voice";
            case 2:
                return "vnd.android.cursor.dir/voice/aid";
            case 3:
                return "vnd.android.cursor.item/voice/aid";
            case 4:
                return "vnd.android.cursor.dir/voice/collection";
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean suc = false;
        switch (uriMatcher.match(uri)) {
            case 0:
                // The full list arrives as JSON under "key_voice_all", the same key query uses to
                // send it back.
                String json = values.getAsString("key_voice_all");
                suc = voiceStore.setVoiceAllJson(json);
                notifyUriChanged(getContext(), voiceUri);
                break;
            case 3:
                String aid = uri.getLastPathSegment();
                suc = voiceStore.addFailAid(aid);
                break;
            case 4:
                String vjson2 = values.getAsString("key_collection");
                VoiceCollectionItem collection = JsonUtils.fromJsonOrNew(vjson2, VoiceCollectionItem.class);
                suc = voiceStore.saveVoice(collection);
                notifyUriChanged(getContext(), voiceUri);
                break;
        }
        // Returns the request URI unchanged on success, and null for unmatched URIs, for codes 1
        // and 2, or when the store reports false.
        if (!suc) return null;
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Every provider instance in the process gets the same store from the factory, so they
        // share its caches.
        voiceStore =  VoiceStore.VoiceStoreFactory.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unmatched URIs still get a cursor, wrapping an empty Bundle.
        Bundle bundle = new Bundle();
        switch (uriMatcher.match(uri)) {
            case 0:
                String vjson = voiceStore.getVoiceAllJson();
                bundle.putString("key_voice_all", vjson);
                break;
            case 2:
                // The failed aids go out as one JSON array string under "key_aid".
                String json = JsonUtils.toJson(voiceStore.getFailAids());
                bundle.putString("key_aid", json);
                break;
        }
        return new BundleCursor(bundle);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
