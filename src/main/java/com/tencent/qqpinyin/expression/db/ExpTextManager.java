/*
 * Keeps a catalogue of text-on-image expressions. It polls a remote config for a newer package
 * description and parks that description in the single-row exp_text_temp table. Once a zip has
 * been installed, or the description applied, it writes the item list into the exp_text table of a
 * local SQLite database. loadItems returns the database rows whose image file exists in the cache
 * directory, and falls back to a JSON list copied from the app assets when none do.
 * SettingsManager holds the version and update-available flags that link the fetch and install
 * steps, and the database work here runs under this object's monitor.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdexp.ExpTextItem;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpTextManager {
    public static boolean debugEnabled;

    /**
     * Volatile so that the unlocked first check in getInstance never sees a reference to a manager
     * whose fields are not yet written.
     */
    private static volatile ExpTextManager instance;
    private Context context;
    /**
     * Helper for exp_text.db, which holds the exp_text item table and the exp_text_temp table used
     * by getTempInfo and saveTempInfo.
     */
    private ExpTextDbHelper database;

    /**
     * Server reply for the update check; its fields map one to one onto the columns saveTempInfo
     * writes into exp_text_temp.
     */
    public static class ExpTextInfo implements IEntity {
        public long version;
        public long size;
        public int downloadType;
        public String zipUrl;
        public String picList;

        @Override
        public void readFromJson(JSONObject jsonObject) throws AppException {
            // A null object leaves every field at its default: zero, or null for the strings.
            if (jsonObject != null) {
                version = jsonObject.optLong("expVersion");
                size = jsonObject.optLong("expSize");
                zipUrl = jsonObject.optString("expZipUrl");
                downloadType = jsonObject.optInt("downloadType");
                JSONArray picArray = jsonObject.optJSONArray("picList");
                // picList stays null when the array is missing or empty, and parseResult then
                // rejects the whole reply, so a stored description always carries an item list.
                if (picArray != null && picArray.length() > 0) {
                    picList = picArray.toString();
                }
            }
        }
    }

    /**
     * Keeps the application context rather than the caller's, because the instance lives as long
     * as the process; schema version 3028 is passed straight to the helper.
     */
    private ExpTextManager(Context context) {
        this.context = context.getApplicationContext();
        this.database = new ExpTextDbHelper(context.getApplicationContext(), "exp_text.db", null, 3028);
    }

    public static ExpTextManager getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two managers.
        if (instance == null) {
            synchronized (ExpTextManager.class) {
                if (instance == null) {
                    instance = new ExpTextManager(context);
                }
            }
        }
        return instance;
    }

    public void fetchRemoteConfig() {
        // When the user setting disables text-expression updates, no request is made at all.
        if (SettingsManager.getInstance().isExpTextUpdateDisabled()) {
            return;
        }

        String apiUrl = "https://config.input.example/input/android/exp/exptext?q=";
        RequestManager requestManager = RequestManager.getInstance();
        // The URL doubles as the request tag, so a second call while a request carrying that tag
        // is still known to the request manager returns without queuing another.
        if (requestManager.hasTag(apiUrl)) {
            return;
        }

        List<KeyValue> params = new ArrayList<KeyValue>();
        KeyValue versionKv = new KeyValue();
        // The locally installed version goes to the server, so it can answer with a package
        // description for that version.
        long currentVersion = SettingsManager.getInstance().getExpTextUpdateVersion();
        versionKv.setKey("version");
        versionKv.setValue(Long.valueOf(currentVersion));
        params.add(versionKv);

        RequestWrapper<ExpTextInfo> wrapper = new RequestWrapper<ExpTextInfo>(context, apiUrl, params);
        wrapper.setTag(apiUrl);
        wrapper.setCallback(new JsonDataParser<ExpTextInfo>() {
            @Override
            public ExpTextInfo parseResult(ExpTextInfo entity) throws AppException {
                // A reply without an item list is dropped before any state changes; returning null
                // here hands the caller no entity.
                if (entity == null || TextUtils.isEmpty(entity.picList)) {
                    return null;
                }
                long currentVer = SettingsManager.getInstance().getExpTextUpdateVersion();
                // Only a strictly newer version is saved. For example, with 5 stored, a reply with
                // version 5 is ignored and a reply with version 6 replaces the temp row and raises
                // the update-available flag.
                if (entity.version > currentVer) {
                    // The flag is raised only when the database write succeeded, so getTempInfo
                    // can always return the description the flag announces.
                    if (saveTempInfo(entity)) {
                        SettingsManager.getInstance().setExpTextUpdateAvailable(true);
                        SettingsManager.getInstance().hasPendingWrites(16);
                    }
                }
                return super.parseResult(entity);
            }

            @Override
            public void onError(AppException exception) {
            }
        });

        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    /**
     * Returns the description parked by saveTempInfo, or null when the table is empty or the read
     * throws; the cursor and database are closed on every path.
     */
    public ExpInfo getTempInfo() {
        synchronized (this) {
            ExpInfo result = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = database.getReadableDatabase();
                cursor = db.query("exp_text_temp", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null);
                // Only the first row is read; saveTempInfo clears the table before each insert.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int versionIdx = cursor.getColumnIndex("expVersion");
                    int sizeIdx = cursor.getColumnIndex("expSize");
                    int zipUrlIdx = cursor.getColumnIndex("expZipUrl");
                    int picListIdx = cursor.getColumnIndex("picList");
                    int downloadTypeIdx = cursor.getColumnIndex("downloadType");

                    ExpInfo info = new ExpInfo();
                    info.version = cursor.getLong(versionIdx);
                    info.expSize = cursor.getInt(sizeIdx);
                    info.zipUrl = cursor.getString(zipUrlIdx);
                    info.picList = cursor.getString(picListIdx);
                    info.downloadType = cursor.getInt(downloadTypeIdx);
                    // Tags the info as belonging to the text-expression kind for whoever handles
                    // it next.
                    info.extraInfo2 = "text";
                    result = info;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDatabase.closeCursor(cursor);
                SkinDatabase.closeDatabase(db);
            }
            return result;
        }
    }

    /**
     * Replaces the parked description in one transaction. Returns false for null input or any
     * exception, and true once the delete and insert ran without throwing.
     */
    private boolean saveTempInfo(ExpTextInfo info) {
        if (info == null) {
            return false;
        }
        synchronized (this) {
            SQLiteDatabase db = null;
            try {
                db = database.getWritableDatabase();
                db.beginTransaction();
                // Clearing before the insert keeps at most one row, which is the only row
                // getTempInfo reads.
                db.delete("exp_text_temp", (String) null, (String[]) null);

                ContentValues cv = new ContentValues();
                cv.put("expVersion", info.version);
                cv.put("expSize", info.size);
                cv.put("expZipUrl", info.zipUrl);
                cv.put("picList", info.picList);
                cv.put("downloadType", info.downloadType);
                db.insert("exp_text_temp", (String) null, cv);

                // This is reached only when nothing threw; under SQLite rules, a transaction that
                // is ended without this mark rolls back, so the old row survives a failed write.
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                SkinDatabase.endTransactionSafely(db);
                SkinDatabase.closeDatabase(db);
            }
        }
    }

    /**
     * Builds the image directory as the cache dir path, then the sdcard_exp_path string resource,
     * then exp_text, and creates it on demand.
     */
    public static String getExpDir(Context context) {
        String subPath = context.getString(R.string.sdcard_exp_path);
        String fullPath = context.getCacheDir().getPath() + subPath + File.separator + "exp_text";
        // When FileUtils.existsNonEmpty reports false, the directory is created together with a
        // .nomedia marker, the Android convention that keeps the media scanner from indexing these
        // images.
        if (!FileUtils.existsNonEmpty(fullPath)) {
            FileUtils.createDirectory(fullPath);
            FileUtils.createFileIfAbsent(fullPath + File.separator + ".nomedia");
        }
        return fullPath;
    }

    /**
     * Resolves a name against the image directory and returns the file only when its canonical
     * path starts with that directory plus a separator. Names such as ../x that resolve outside it
     * give null.
     */
    private File resolveExpFile(String fileName) {
        File baseDir = new File(getExpDir(context));
        File file = new File(baseDir, fileName);
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            // The trailing separator in basePath stops a sibling directory whose name merely
            // begins with exp_text from matching.
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty names and names that resolve outside the image directory are ignored.
     */
    private void deleteFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = resolveExpFile(fileName);
        if (file == null) {
            return;
        }
        com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(file.getPath());
    }

    /**
     * An item counts as usable only when its named image resolves inside the image directory and
     * FileUtils.existsNonEmpty accepts its path.
     */
    private boolean hasImage(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = resolveExpFile(fileName);
        if (file == null) {
            return false;
        }
        return FileUtils.existsNonEmpty(file.getPath());
    }

    /**
     * Turns a stored JSON array string back into a list and never returns null. For example,
     * ["a","","b"] gives [a, b]; empty or malformed input gives an empty list.
     */
    private List<String> parseStringArray(String jsonStr) {
        ArrayList<String> result = new ArrayList<String>();
        if (TextUtils.isEmpty(jsonStr)) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(jsonStr);
            if (array.length() > 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    String item = array.optString(i);
                    if (!TextUtils.isEmpty(item)) {
                        result.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void checkFile(String fileName) {
        if (context == null) {
            return;
        }
        String filePath = getExpDir(context) + File.separator + fileName;
        try {
            File file = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an item onto every exp_text column; a null item gives empty values.
     */
    private ContentValues toContentValues(ExpTextItem item) {
        ContentValues cv = new ContentValues();
        if (item == null) {
            return cv;
        }
        cv.put("id", item.id);
        cv.put("x", item.x);
        cv.put("y", item.y);
        cv.put("textSize", item.textSize);
        cv.put("maxSize", item.maxSize);
        cv.put("maxLength", item.maxLength);
        cv.put("minLength", item.minLength);
        cv.put("content", item.content);
        cv.put("gravity", item.gravity);
        cv.put("imageName", item.imageName);
        cv.put("name", item.name);
        cv.put("textColor", item.textColor);
        cv.put("shadowColor", item.shadowColor);
        cv.put("shadowSize", item.shadowSize);
        cv.put("hint", item.hint);
        cv.put("inputType", item.inputType);
        cv.put("x1", item.x1);
        cv.put("y1", item.y1);
        cv.put("vertical", item.vertical);
        cv.put("expOrder", item.expOrder);
        // Each row written here is marked fromType 1, and updateItem relies on that mark to send
        // edits for it to the database instead of the JSON file.
        cv.put("fromType", 1);

        // The option texts go in as one JSON array string, which loadItems decodes with
        // parseStringArray. With no options the column is not set at all, so an insert leaves the
        // column default and an update keeps the old value.
        if (CollectionUtils.isNotEmpty(item.contents)) {
            try {
                JSONArray contentsArray = new JSONArray();
                for (String content : item.contents) {
                    contentsArray.put(content);
                }
                cv.put("contents", contentsArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    /**
     * Writes a parsed item list in one transaction. It returns false for a null or empty list
     * (which is what parseItemsJson gives for a missing or empty array) and for any exception, and
     * true only when every step ran.
     */
    private boolean saveItems(List<ExpTextItem> items, boolean deleteExisting) {
        synchronized (this) {
            boolean result = false;
            if (CollectionUtils.isNotEmpty(items)) {
                SQLiteDatabase db = null;
                try {
                    db = database.getWritableDatabase();
                    db.beginTransaction();
                    // A full package replaces the table: every row is deleted, and each item is
                    // then inserted whatever its expState.
                    if (deleteExisting) {
                        db.delete("exp_text", (String) null, (String[]) null);
                    }

                    for (ExpTextItem item : items) {
                        ContentValues cv = toContentValues(item);
                        // In full mode the insert alone is enough, so the expState switch below
                        // applies only to incremental updates.
                        if (deleteExisting) {
                            db.insert("exp_text", (String) null, cv);
                            continue;
                        }
                        // expState: 0 = added, 1 = removed, 2 = updated
                        switch (item.expState) {
                            case 0:
                                db.insert("exp_text", (String) null, cv);
                                break;
                            case 1:
                                db.delete("exp_text", "id = ?", new String[]{String.valueOf(item.id)});
                                checkFile(item.imageName);
                                // A removed item also loses its image file, so a later incremental
                                // package cannot find a stale picture under that name.
                                deleteFile(item.imageName);
                                break;
                            case 2:
                                // An update overwrites every column of the row with the matching
                                // id; an id with no row changes nothing, and any other expState
                                // value is skipped.
                                db.update("exp_text", cv, "id = ?", new String[]{String.valueOf(item.id)});
                                checkFile(item.imageName);
                                break;
                        }
                    }
                    db.setTransactionSuccessful();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    SkinDatabase.endTransactionSafely(db);
                    SkinDatabase.closeDatabase(db);
                }
            }
            return result;
        }
    }

    /**
     * Synchronized on the same monitor as the synchronized(this) blocks, so a load never sees a
     * half-applied saveItems transaction.
     */
    public synchronized List<ExpItem> loadItems() {
        ArrayList<ExpItem> result = new ArrayList<ExpItem>();
        ArrayList<Integer> invalidIds = new ArrayList<Integer>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = database.getReadableDatabase();
            // Sorting by expOrder in the query gives the display order directly; the JSON fallback
            // sorts by hand to match.
            cursor = db.query("exp_text", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, "expOrder asc");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idIdx = cursor.getColumnIndex("id");
                int xIdx = cursor.getColumnIndex("x");
                int yIdx = cursor.getColumnIndex("y");
                int textSizeIdx = cursor.getColumnIndex("textSize");
                int maxSizeIdx = cursor.getColumnIndex("maxSize");
                int maxLengthIdx = cursor.getColumnIndex("maxLength");
                int minLengthIdx = cursor.getColumnIndex("minLength");
                int contentIdx = cursor.getColumnIndex("content");
                int gravityIdx = cursor.getColumnIndex("gravity");
                int imageNameIdx = cursor.getColumnIndex("imageName");
                int nameIdx = cursor.getColumnIndex("name");
                int textColorIdx = cursor.getColumnIndex("textColor");
                int shadowColorIdx = cursor.getColumnIndex("shadowColor");
                int shadowSizeIdx = cursor.getColumnIndex("shadowSize");
                int hintIdx = cursor.getColumnIndex("hint");
                int inputTypeIdx = cursor.getColumnIndex("inputType");
                int x1Idx = cursor.getColumnIndex("x1");
                int y1Idx = cursor.getColumnIndex("y1");
                int verticalIdx = cursor.getColumnIndex("vertical");
                int expOrderIdx = cursor.getColumnIndex("expOrder");
                int fromTypeIdx = cursor.getColumnIndex("fromType");
                int contentsIdx = cursor.getColumnIndex("contents");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ExpTextItem textItem = new ExpTextItem();
                    // A column that getColumnIndex cannot find (index -1) gives a default value
                    // instead of a cursor error: 0 for numbers and an empty string for text.
                    textItem.id = idIdx != -1 ? cursor.getInt(idIdx) : 0;
                    textItem.x = xIdx != -1 ? cursor.getInt(xIdx) : 0;
                    textItem.y = yIdx != -1 ? cursor.getInt(yIdx) : 0;
                    textItem.textSize = textSizeIdx != -1 ? cursor.getInt(textSizeIdx) : 0;
                    textItem.maxSize = maxSizeIdx != -1 ? cursor.getInt(maxSizeIdx) : 0;
                    textItem.maxLength = maxLengthIdx != -1 ? cursor.getInt(maxLengthIdx) : 0;
                    textItem.minLength = minLengthIdx != -1 ? cursor.getInt(minLengthIdx) : 0;
                    textItem.content = contentIdx != -1 ? cursor.getString(contentIdx) : "";
                    textItem.gravity = gravityIdx != -1 ? cursor.getInt(gravityIdx) : 0;
                    textItem.imageName = imageNameIdx != -1 ? cursor.getString(imageNameIdx) : "";
                    textItem.name = nameIdx != -1 ? cursor.getString(nameIdx) : "";
                    textItem.textColor = textColorIdx != -1 ? cursor.getString(textColorIdx) : "";
                    textItem.shadowColor = shadowColorIdx != -1 ? cursor.getString(shadowColorIdx) : "";
                    textItem.shadowSize = shadowSizeIdx != -1 ? cursor.getInt(shadowSizeIdx) : 0;
                    textItem.hint = hintIdx != -1 ? cursor.getString(hintIdx) : "";
                    textItem.inputType = inputTypeIdx != -1 ? cursor.getInt(inputTypeIdx) : 0;
                    textItem.x1 = x1Idx != -1 ? cursor.getInt(x1Idx) : 0;
                    textItem.y1 = y1Idx != -1 ? cursor.getInt(y1Idx) : 0;
                    textItem.vertical = verticalIdx != -1 ? cursor.getInt(verticalIdx) : 0;
                    textItem.expOrder = expOrderIdx != -1 ? cursor.getInt(expOrderIdx) : 0;
                    // A missing fromType defaults to 1, the value toContentValues writes for every
                    // database row.
                    textItem.fromType = fromTypeIdx != -1 ? cursor.getInt(fromTypeIdx) : 1;
                    String contentsStr = contentsIdx != -1 ? cursor.getString(contentsIdx) : "";
                    textItem.contents = parseStringArray(contentsStr);

                    // An item is shown only when its image file is present, and the same path
                    // serves as both the still and the GIF picture URL.
                    if (hasImage(textItem.imageName)) {
                        // Its picture is the local file getImagePath names, read as a file.
                        textItem.fileFlag = 1;
                        ExpItem expItem = new ExpItem();
                        expItem.expType = 3;
                        expItem.expPicUrl = textItem.getImagePath(context);
                        expItem.expPicGifUrl = textItem.getImagePath(context);
                        expItem.expPicText = textItem.content;
                        expItem.textItem = textItem;
                        result.add(expItem);
                    } else {
                        // Rows whose image file is missing are removed afterwards
                        invalidIds.add(textItem.id);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeCursor(cursor);
            // Runs in finally, so the rows collected before any exception are still removed. It
            // runs before the database is closed here, and deleteItems opens and closes its own
            // writable handle.
            deleteItems(invalidIds);
            SkinDatabase.closeDatabase(db);
        }

        // When nothing usable is in the database, for example before any package is installed or
        // after every image went missing, the bundled JSON list is returned instead.
        return CollectionUtils.isEmpty(result) ? loadLocalItems(context) : result;
    }

    /**
     * Deletes the given ids in one transaction. It is not synchronized itself, but its shown
     * caller, loadItems, already holds the monitor. It has no catch, so exceptions reach the
     * caller.
     */
    private void deleteItems(List<Integer> ids) {
        if (!CollectionUtils.isNotEmpty(ids)) {
            return;
        }
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Integer id : ids) {
                db.delete("exp_text", "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            SkinDatabase.endTransactionSafely(db);
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * Returns the JSON text of the local copy, copying the bundled asset first when needed; a read
     * failure gives whatever text was read so far, possibly an empty string.
     */
    public static String readJsonFile(Context context) {
        File jsonFile = ensureJsonFile(context);
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile), "UTF-8"));
            String line;
            // Lines are joined without newlines, which leaves JSON valid because newlines are only
            // whitespace between its tokens.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(br);
        }
        return sb.toString();
    }

    // Copies the bundled asset to the app data directory when the local file is missing or empty
    private static File ensureJsonFile(Context context) {
        File internalFile = new File(FileUtils.getAppDataDir(context) + File.separator + "exp_text.json");
        // A missing file or one of zero length counts as absent, so deleteJsonFile or an empty
        // write makes the next call copy the asset again.
        if (!internalFile.exists() || internalFile.length() == 0) {
            BufferedReader br = null;
            OutputStreamWriter osw = null;
            try {
                br = new BufferedReader(new InputStreamReader(context.getAssets().open("expression/text/exp_text.json"), "UTF-8"));
                osw = new OutputStreamWriter(new FileOutputStream(internalFile), "UTF-8");
                String line;
                // readLine strips line endings, so the copy holds the asset's text without them.
                while ((line = br.readLine()) != null) {
                    osw.write(line);
                }
                osw.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (osw != null) {
                    try { osw.close(); } catch (IOException e) { e.printStackTrace(); }
                }
                if (br != null) {
                    try { br.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }
        // The file is returned even when the copy failed, and the caller's read then yields little
        // or nothing.
        return internalFile;
    }

    /**
     * After this, the next readJsonFile copies the bundled asset back, which discards edits made
     * by updateContent.
     */
    public static void deleteJsonFile(Context context) {
        String jsonPath = FileUtils.getAppDataDir(context) + File.separator + "exp_text.json";
        com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(jsonPath);
    }

    /**
     * Parses one entry of the bundled JSON list, whose keys differ from the server's (order, not
     * expOrder). Null input gives null.
     */
    public static ExpTextItem parseLocalItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        // item is created before any field is read, so an exception partway through returns a
        // partly filled item rather than null.
        ExpTextItem item = null;
        try {
            item = new ExpTextItem();
            item.id = json.optInt("id");
            item.x = json.optInt("x");
            item.y = json.optInt("y");
            item.textSize = json.optInt("textSize");
            // maxSize defaults to 80 when the key is absent.
            item.maxSize = json.optInt("maxSize", 80);
            item.maxLength = json.optInt("maxLength");
            item.minLength = json.optInt("minLength");
            item.gravity = json.optInt("gravity");
            item.content = json.optString("content");
            item.textColor = json.optString("textColor");
            item.imageName = json.optString("imageName");
            item.name = json.optString("name");
            item.hint = json.optString("hint");
            item.inputType = json.optInt("inputType");
            item.vertical = json.optInt("vertical");
            item.x1 = json.optInt("x1");
            item.y1 = json.optInt("y1");
            item.expOrder = json.optInt("order");
            item.shadowColor = json.optString("shadowColor");
            item.shadowSize = json.optInt("shadowSize");

            JSONArray contentsArray = json.optJSONArray("contents");
            if (contentsArray != null && contentsArray.length() > 0) {
                int len = contentsArray.length();
                for (int i = 0; i < len; i++) {
                    String content = contentsArray.optString(i);
                    if (!TextUtils.isEmpty(content)) {
                        item.contents.add(content);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike parseItem, this sets neither fromType nor expState, so those keep ExpTextItem's
        // defaults.
        return item;
    }

    /**
     * Builds the fallback list from the bundled JSON; unlike loadItems, it does not check that
     * image files exist.
     */
    private List<ExpItem> loadLocalItems(Context context) {
        String jsonStr = readJsonFile(this.context);
        ArrayList<ExpItem> result = new ArrayList<ExpItem>();
        if (TextUtils.isEmpty(jsonStr)) {
            return result;
        }
        try {
            // Empty text returns an empty list above; malformed JSON is caught below and still
            // reaches the sort with whatever was added.
            JSONArray array = new JSONArray(jsonStr);
            if (array.length() > 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    ExpTextItem textItem = parseLocalItem(obj);
                    // parseLocalItem returns null only for a missing or non-object entry, so such
                    // entries are skipped.
                    if (textItem != null) {
                        textItem.fileFlag = 1;
                        ExpItem expItem = new ExpItem();
                        expItem.expType = 3;
                        expItem.expPicUrl = textItem.getImagePath(context);
                        expItem.expPicGifUrl = textItem.getImagePath(context);
                        expItem.expPicText = textItem.content;
                        expItem.textItem = textItem;
                        result.add(expItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorts ascending by expOrder to match the database query's order; for example, orders 3,
        // 1, 2 come out as 1, 2, 3.
        Collections.sort(result, new Comparator<ExpItem>() {
            public int compare(ExpItem a, ExpItem b) {
                return a.textItem.expOrder - b.textItem.expOrder;
            }
        });
        return result;
    }

    /**
     * Saves an edited default text for an item. fromType decides where it is stored: the database
     * for rows written by toContentValues, the JSON copy for anything else.
     */
    public void updateItem(ExpTextItem item) {
        if (item == null) {
            return;
        }
        // Only the content column changes; the id picks the row, and an id with no row updates
        // nothing.
        if (item.fromType == 1) {
            synchronized (this) {
                SQLiteDatabase db = null;
                try {
                    db = database.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("content", item.content);
                    db.update("exp_text", cv, "id = ?", new String[]{String.valueOf(item.id)});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    SkinDatabase.closeDatabase(db);
                }
            }
        } else {
            // Any fromType other than 1 is treated as an item from the bundled list.
            updateContent(item.id, item.content);
        }
    }

    /**
     * Rewrites the whole local JSON copy with the new content for the first entry whose id
     * matches. When no entry matches, the file is rewritten unchanged; empty or malformed text
     * throws before the write, so the file stays as it was.
     */
    private void updateContent(int id, String content) {
        String jsonStr = readJsonFile(this.context);
        OutputStreamWriter osw = null;
        try {
            JSONArray array = new JSONArray(jsonStr);
            if (array.length() > 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // obj.optInt gives 0 when the id key is missing, so an entry without an id
                    // matches a request for id 0.
                    if (obj != null && obj.optInt("id") == id) {
                        obj.put("content", content);
                        array.put(i, obj);
                        break;
                    }
                }
            }
            // It writes to the same path ensureJsonFile copied to, so later reads and the fallback
            // list see the edit.
            String jsonPath = FileUtils.getAppDataDir(context) + File.separator + "exp_text.json";
            File file = new File(jsonPath);
            osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            osw.write(array.toString());
            osw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(osw);
        }
    }

    /**
     * Unpacks a downloaded package and stores its items. It needs a non-empty zip path, an item
     * list and available storage with enough space, and returns true only when saveItems
     * succeeded.
     */
    public boolean installExpZip(ExpInfo info, String zipPath) {
        if (info == null || TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(info.picList)) {
            return false;
        }
        boolean result = false;
        if (StorageUtil.isStorageAvailable() && StorageUtil.hasEnoughSpace()) {
            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                try {
                    String unzipDir = getExpDir(this.context);
                    // downloadType 0 marks a full package: the old images are removed here and
                    // saveItems clears the table. Any other value applies the items one by one
                    // using expState.
                    boolean deleteExisting = info.downloadType == 0;
                    if (deleteExisting) {
                        // Old images are deleted before unzipping, so the new files are not
                        // removed with them.
                        com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteImages(unzipDir);
                    }
                    // The zip is deleted right after extraction, so a failure in the later steps
                    // leaves images on disk without matching rows.
                    ZipUtil.unzip(zipPath);
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(zipPath);
                    List<ExpTextItem> items = parseItemsJson(info.picList);
                    result = saveItems(items, deleteExisting);
                    // The version is recorded and the update flag cleared only after a successful
                    // save, so a failed install leaves the update offered and lets
                    // fetchRemoteConfig accept the same version again.
                    if (result) {
                        SettingsManager.getInstance().setExpTextUpdateAvailable(false);
                        SettingsManager.getInstance().setExpTextUpdateVersion(info.version);
                        SettingsManager.getInstance().hasPendingWrites(16);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Same bookkeeping as installExpZip without any file work: it applies the item list and
     * records the version on success.
     */
    public boolean saveInfo(ExpInfo info) {
        if (info == null || TextUtils.isEmpty(info.picList)) {
            return false;
        }
        boolean result = false;
        try {
            boolean deleteExisting = info.downloadType == 0;
            List<ExpTextItem> items = parseItemsJson(info.picList);
            result = saveItems(items, deleteExisting);
            if (result) {
                SettingsManager.getInstance().setExpTextUpdateAvailable(false);
                SettingsManager.getInstance().setExpTextUpdateVersion(info.version);
                SettingsManager.getInstance().hasPendingWrites(16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for empty text, an empty array or malformed JSON, and otherwise a list of
     * parsed entries that skips non-object elements. saveItems treats null and empty alike.
     */
    private List<ExpTextItem> parseItemsJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        List<ExpTextItem> items = null;
        try {
            JSONArray array = new JSONArray(jsonStr);
            if (array.length() > 0) {
                items = new ArrayList<ExpTextItem>();
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    ExpTextItem item = parseItem(obj);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Maps one server entry onto an item using the server's key names; the expState it reads
     * decides how an incremental saveItems treats the item.
     */
    private ExpTextItem parseItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        ExpTextItem item = new ExpTextItem();
        item.content = json.optString("expDefaultText");

        JSONArray contentsArray = json.optJSONArray("expOptionText");
        // Options replace contents only when the array holds elements; otherwise contents keeps
        // ExpTextItem's default.
        if (contentsArray != null && contentsArray.length() > 0) {
            item.contents = new ArrayList<String>();
            int len = contentsArray.length();
            for (int i = 0; i < len; i++) {
                String content = contentsArray.optString(i);
                if (!TextUtils.isEmpty(content)) {
                    item.contents.add(content);
                }
            }
        }

        item.id = json.optInt("expId");
        item.expOrder = json.optInt("expOrder");
        item.textSize = json.optInt("expDefaultSize");
        item.maxSize = json.optInt("expMaxSize");
        item.maxLength = json.optInt("expMaxLength");
        // minLength is read from expMaxLineLength, and parseLocalItem and toContentValues carry it
        // on under the name minLength.
        item.minLength = json.optInt("expMaxLineLength");
        item.textColor = json.optString("expTextColor");
        item.shadowSize = json.optInt("expShadowSize");
        item.shadowColor = json.optString("expShadowColor");
        item.gravity = json.optInt("expTextStyle");
        item.x = json.optInt("expTextX");
        item.y = json.optInt("expTextY");
        item.x1 = json.optInt("expTextX1");
        item.y1 = json.optInt("expTextY1");
        item.name = json.optString("expDesc");
        item.hint = json.optString("hint");
        item.vertical = json.optInt("expVertStyle");
        item.inputType = json.optInt("expTextType");
        item.imageName = json.optString("expPicName");
        // Missing expState reads as 0, which saveItems treats as an insert.
        item.expState = json.optInt("expState");
        return item;
    }
}
