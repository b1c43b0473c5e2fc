/*
 * Holds JSON records in memory and moves them between callers, a log file and the upload server
 * through provider calls on one URI. insert appends each value as a JSON object to an array under
 * its key, and update writes the whole object to the file. query starts a background upload that
 * empties memory and deletes the file only if the send succeeds. onCreate reloads the file in the
 * background. insert, update and query do nothing for any other URI.
 */
package com.tencent.qqpinyin.pingback.jsonclass;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.app.api.pingback.PingbackInterface;
import com.tencent.qqpinyin.pingback.http.HttpSender;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonClassContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.tencent.qqpinyin.JsonClassLogger/jsonClass");
    /**
     * Maps each key to a JSONArray of the objects inserted under it, for example
     * {"k":[{...},{...}]}. It is replaced as a whole by loadFromFile and after a successful
     * upload.
     */
    public JSONObject jsonLog;

    private static final String TAG = "JsonClassContentProvider";

    public JsonClassContentProvider() {
        jsonLog = new JSONObject();
    }


    /**
     * The file sits in the default data directory and holds the object as one line of JSON.
     */
    private String getLogFilePath() {
        return FileUtils.getDefaultDataPath() + File.separator + "json_class.log";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Implement this to handle requests to delete one or more rows.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Every value must parse as a JSON object. A JSONException stops the loop, which keeps the
        // keys already added and skips the rest.
        if (CONTENT_URI.equals(uri)) {

            try {
                for (String key : values.keySet()) {

                    String content = values.get(key).toString();

                    JSONObject jObject;

                    jObject = new JSONObject(content);

                    // A key seen before gets the new object appended; for a new key a one-element
                    // array is created first.
                    if (jsonLog.has(key)) {
                        jsonLog.getJSONArray(key).put(jObject);
                    } else {
                        JSONArray jArray = new JSONArray();

                        jArray.put(jObject);

                        jsonLog.put(key, jArray);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The same URI is returned whatever happened, so callers cannot tell whether anything was
        // stored.
        return CONTENT_URI;
    }

    @Override
    public boolean onCreate() {

        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                loadFromFile();
            }
        });
        return true;
    }

    private void loadFromFile() {
        String filePath = getLogFilePath();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(filePath));
            // Reading only the first line is enough because saveToFile writes JSONObject.toString,
            // which contains no line breaks.
            String splitString = reader.readLine();

            // An empty file leaves the current jsonLog in place. A missing file or bad JSON does
            // the same, through the catch blocks.
            if (TextUtils.isEmpty(splitString)) {
                return;
            }
            JSONObject jObject = new JSONObject(splitString);

            jsonLog = jObject;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {


        if (CONTENT_URI.equals(uri)) {

            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    uploadAndClear();
                }
            });
        }

        return null;
    }

    private void deleteLogFile() {
        final String filePath = getLogFilePath();
        com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(filePath);
    }

    private void uploadAndClear() {

        try {

            byte[] body = buildUploadBody();


            boolean result = HttpSender.sendBytes(body, "https://stats.example/pingback.gif");

            // Memory and file are cleared only on success, so after a failed send everything is
            // kept for the next upload.
            if (result) {
                jsonLog = new JSONObject();
                deleteLogFile();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private byte[] buildUploadBody() {

        if (jsonLog == null) {
            return null;
        }

        String head;

        try {
            // If the head cannot be built, the body is null, sendBytes returns false and nothing
            // is cleared.
            head = PingbackInterface.InstanceHolder.getInstance(getContext()).getHead();
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        String body;
        try {
            // The whole object is URL-encoded as UTF-8 and sent as a single expression field after
            // the head.
            body = head + "&expression=" + URLEncoder.encode(jsonLog.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            return null;
        }


        return body.getBytes();
    }

    private void saveToFile() {
        FileWriter writer = null;
        try {

            // The file is overwritten rather than appended to, so it mirrors the whole in-memory
            // object at save time.
            writer = new FileWriter(getLogFilePath());
            writer.write(jsonLog.toString());

            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (CONTENT_URI.equals(uri)) {
            saveToFile();
        }


        return 1;
    }
}
