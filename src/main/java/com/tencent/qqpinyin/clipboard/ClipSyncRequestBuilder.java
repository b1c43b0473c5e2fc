package com.tencent.qqpinyin.clipboard;

import android.content.Context;

import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.UnsupportedCharsetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the query and bodies of a clipboard sync request for ClipSyncTask. Operations are 10
 * download, 0 upload, 1 delete and 2 update; the bodies carry the clips as a JSON array with the
 * keys the server answers with (guid, cliptext, uploadtime in seconds).
 */
public class ClipSyncRequestBuilder {

    private final Context context;
    private List<ClipItem> clips = new ArrayList<ClipItem>();

    public ClipSyncRequestBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setClips(List<ClipItem> clips) {
        this.clips = clips == null ? new ArrayList<ClipItem>() : clips;
    }

    /**
     * The encoded "q" value; null for an unknown operation, or an upload, delete or update with
     * no clips, so that no request is sent.
     */
    public String buildRequestParams(int operation) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        switch (operation) {
            case 10:
                params.add(new KeyValue("action", "download"));
                params.add(new KeyValue("clipVersion", Integer.valueOf(SettingsManager.getInstance().getClipVersion())));
                break;
            case 0:
                params.add(new KeyValue("action", "upload"));
                break;
            case 1:
                params.add(new KeyValue("action", "delete"));
                break;
            case 2:
                params.add(new KeyValue("action", "update"));
                break;
            default:
                return null;
        }
        if (operation != 10 && clips.isEmpty()) {
            return null;
        }
        params.add(new KeyValue("count", Integer.valueOf(clips.size())));
        return ConfigApiClient.buildQuery(context, null, params);
    }

    /** New clips: text and the time they were copied, in seconds. */
    public HttpEntity buildUploadEntity() {
        JSONArray array = new JSONArray();
        try {
            for (ClipItem clip : clips) {
                JSONObject json = new JSONObject();
                json.put("cliptext", clip.content);
                json.put("uploadtime", toSeconds(clip.time));
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return toEntity(array);
    }

    /** Clips to remove from the cloud, by server id. */
    public HttpEntity buildDeleteEntity() {
        JSONArray array = new JSONArray();
        try {
            for (ClipItem clip : clips) {
                if (clip.serverId != null && clip.serverId.length() > 0) {
                    array.put(new JSONObject().put("guid", clip.serverId));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return array.length() == 0 ? null : toEntity(array);
    }

    /** Edited clips: server id with the new text. */
    public HttpEntity buildUpdateEntity() {
        JSONArray array = new JSONArray();
        try {
            for (ClipItem clip : clips) {
                JSONObject json = new JSONObject();
                json.put("guid", clip.serverId);
                json.put("cliptext", clip.content);
                json.put("uploadtime", toSeconds(clip.time));
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return toEntity(array);
    }

    /** Clip times are yyyyMMddHHmmss numbers; the server takes seconds. 0 when unreadable. */
    static long toSeconds(long time) {
        try {
            Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(String.valueOf(time));
            return date == null ? 0 : date.getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static HttpEntity toEntity(JSONArray array) {
        try {
            StringEntity entity = new StringEntity(array.toString(), "UTF-8");
            entity.setContentType("application/json; charset=UTF-8");
            return entity;
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
            return null;
        }
    }
}
