/*
 * Feeds JSON records to JsonClassContentProvider through the content resolver. log inserts a
 * record, save has the provider write its file at most once per interval, and upload triggers the
 * provider's background send.
 */
package com.tencent.qqpinyin.pingback.jsonclass;

import android.content.ContentValues;
import android.content.Context;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.pingback.action.JsonLogger;

import org.json.JSONObject;

@RouterSchema(value = {"pingback/JsonClassLogger"})
public class JsonClassLogger implements JsonLogger {

    private Context mContext;

    // Time of the last save in ms; zero means no save yet, so the first call always saves.
    private long mTime;

    @Override
    public void initContext(Context applicationContext) {
        mContext = applicationContext;
    }

    public void log(String key, JSONObject json) {

        ContentValues values = new ContentValues();
        values.put(key, json.toString());

        mContext.getContentResolver().insert(JsonClassContentProvider.CONTENT_URI, values);
    }

    @Override
    public void save(long time) {

        // With time 60,000 and a last save at 1,000,000, a call at 1,050,000 does nothing, and a
        // call at 1,061,000 saves.
        if (mTime == 0 || (System.currentTimeMillis() - mTime) > time) {
            mTime = System.currentTimeMillis();

            save();
        }
    }

    private void save() {
        mContext.getContentResolver().update(JsonClassContentProvider.CONTENT_URI, null, null, null);
    }

    @Override
    public void upload() {
        ContactsMonitor.query(mContext.getContentResolver(), JsonClassContentProvider.CONTENT_URI, null, null, null, null);
    }


}
