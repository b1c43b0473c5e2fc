/*
 * Keeps a local SQLite table of user-made text-over-image stickers and drives the search flow that
 * uses them. search builds an encrypted request carrying a trace id, the ids of stored stickers
 * whose image files exist, and ad counters read from SettingsManager. It cancels an earlier search
 * that had a different tag, then starts a placeholder fetch that runs at most once per seven days.
 * buildData returns up to five shuffled placeholder images, falling back to the bundled JSON when
 * none are on disk. buildItemMap shrinks each stored layer's font until the given text fits its
 * box; the table methods each open and close their own database handle.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrazyDouTuCache {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile CrazyDouTuCache instance;

    private CrazyDoutuDbHelper dbHelper;
    private Context context;
    /**
     * Request tag of the last search: the full URL with the raw, unencoded key. It is compared
     * against the next search's URL to decide whether the older request must be cancelled; null or
     * empty means nothing to cancel.
     */
    private String lastSearchUrl;

    private CrazyDouTuCache() {
    }

    public CrazyDouTuCache(Context context) {
        // The application context is stored so the long-lived singleton does not keep an Activity
        // alive.
        this.context = context.getApplicationContext();
        this.dbHelper = new CrazyDoutuDbHelper(this.context, "crazy_doutu_new.db", null, 3028);
    }

    public static CrazyDouTuCache getInstance(Context context) {
        // Double-checked locking: the context from the first call is the one kept, and contexts
        // passed on later calls are ignored.
        if (instance == null) {
            synchronized (CrazyDouTuCache.class) {
                if (instance == null) {
                    instance = new CrazyDouTuCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * 构造 Trace
     */
    public static String buildTraceId(Context context) {
        // The trace has the form deviceId_millis_userId, with "0" when no user id is set; device
        // "abc" at time 1000 with no login gives "abc_1000_0".
        DeviceProfile deviceInfo = DeviceProfile.Holder.get(context);
        StringBuilder trace = new StringBuilder();
        String userId = UserManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) userId = "0";
        trace.append(deviceInfo.getDeviceId()).append("_").append(System.currentTimeMillis()).append("_").append(userId);
        return trace.toString();
    }

    public void search(String key, JsonDataParser<ExpCrazyDouTuData> jdp) {
        // This URL serves only as the request tag and the key for cancelling; the request itself
        // goes to the base endpoint, with the text sent as a parameter.
        String url = "https://api.ime.example/api/chatpic/tpl_search?text=" + key;

        // 1.取消上次没有完成的请求
        if (!TextUtils.isEmpty(lastSearchUrl) && !url.equals(lastSearchUrl)) {
            // Cancelling happens only when the key changes, so searching the same key twice leaves
            // both requests queued.
            RequestManager.getInstance().cancelByTag(lastSearchUrl);
        }

        String encodeKey = "";
        try {
            // If encoding throws, including a NullPointerException from a null key, encodeKey
            // stays empty and the request is still sent with empty text.
            encodeKey = URLEncoder.encode(key.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String traceid = buildTraceId(context);
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("text", encodeKey));
        list.add(new KeyValue("trace", traceid));

        // Any flag setting other than 1 is sent as "0".
        list.add(new KeyValue("flag", SettingsManager.getInstance().getCrazyDoutuFlag() == 1 ? "1" : "0"));

        //传递已有的itemid
        String userPicId = queryItemIds();
        list.add(new KeyValue("userPicId", userPicId));

        //广告参数
        long lastShowTime = SettingsManager.getInstance().getCrazyDoutuAdLastShowTime();
        //重置广告展示次数
        if (lastShowTime > 0) {
            // If the last ad was shown on an earlier day, the count is reset to 0 before it is
            // read below, so the value sent is always today's count.
            if (!DateUtils.isToday(lastShowTime)) {
                SettingsManager.getInstance().setCrazyDoutuAdShowCount(0);
                SettingsManager.getInstance().hasPendingWrites(16);
            }
        }
        // Read after the reset so a stale count from an earlier day is never sent.
        int adCurrentCount = SettingsManager.getInstance().getCrazyDoutuAdShowCount();
        list.add(new KeyValue("adShowNum", adCurrentCount));

        // When lastShowTime is 0 the reset block is skipped and the interval is simply the current
        // time; now 5000 with last 0 gives 5000.
        long adintdvel = System.currentTimeMillis() - lastShowTime;
        list.add(new KeyValue("adInterval", adintdvel));

        // Caching is turned off on the next line, so every search reaches the network.
        RequestWrapper wrapper = new RequestWrapper<>(context, "https://api.ime.example/api/chatpic/tpl_search", list, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        // Tagging with the key-specific URL is what lets the next search cancel this request
        // through cancelByTag.
        wrapper.setTag(url);
        wrapper.setCallback(jdp);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
        // Recorded only after the request is queued, so the next call compares against the request
        // that is actually pending.
        lastSearchUrl = url;

        //拉取填充物
        fetchPlaceholder();
    }

    /**
     * 清空上次的请求url
     */
    public void clearLastSearchUrl() {
        // After this, the next search cancels nothing, whatever key it uses.
        lastSearchUrl = "";
    }

    /**
     * 读取图片存在的图层id, 以逗号分隔
     */
    public String queryItemIds() {
        // Walks every row in expOrder order, copying only id, imageName and fromType before
        // checking the image file.
        StringBuilder ids = new StringBuilder();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.query(
                    "custom_crazy_doutu", null,
                    null, null,
                    null, null, "expOrder asc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                int index = cursor.getColumnIndex("id");
                int indeximageName = cursor.getColumnIndex("imageName");
                int indexFromType = cursor.getColumnIndex("fromType");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ExpTextItem item = new ExpTextItem();
                    item.id = (index != -1) ? cursor.getInt(index) : 0;
                    item.imageName = (indeximageName != -1) ? cursor.getString(indeximageName) : "";
                    // Defaults to 2 when the column is absent, the same value toContentValues
                    // always writes.
                    item.fromType = indexFromType != -1 ? cursor.getInt(indexFromType) : 2;
                    // Rows with a missing or empty image are skipped here but not deleted, unlike
                    // in loadItems.
                    if (FileUtils.existsNonEmpty(item.getImagePath(context))) {
                        ids.append(item.id);
                        ids.append(",");
                    }
                    cursor.moveToNext();
                }
                if (!TextUtils.isEmpty(ids.toString())) {
                    // Drops the trailing comma: ids 3 and 7 build "3,7," and become "3,7".
                    ids.deleteCharAt(ids.length() - 1);
                }
            }
            return ids.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On any error search sends an empty userPicId.
            return "";
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(database);
        }
    }

    /**
     * 构造搜索结果
     */
    public ExpCrazyDouTuData buildData(String key) {
        // Disk placeholders take priority; the bundled JSON is used only when the placeholder
        // directory yields no png or jpg.
        List<ExpItem> list = loadLocalPlaceholders(); //加载placeholder填充图片
        if (CollectionUtils.isEmpty(list)) { //如果没有placeholder则使用默认的json
            list = loadJsonItems();
        }
        // Caps the result at five: eight candidates are shuffled and the first five kept, three
        // come back in random order, and zero leaves the list empty.
        int maxItemSize = Math.min(5, CollectionUtils.size(list));
        if (maxItemSize > 0) {
            Collections.shuffle(list);
            list = list.subList(0, maxItemSize);
        }
        ExpCrazyDouTuData result = new ExpCrazyDouTuData();
        result.items = list;
        result.enabled = true;
        result.text = key;
        // The flags are set unconditionally, and the trace is newly built, so it differs from the
        // trace sent with search.
        result.isShowAd = true;
        result.trace = buildTraceId(context);
        return result;
    }

    private List<ExpItem> loadJsonItems() {
        //从Json加载默认的表情
        List<ExpItem> jsonItems = new ArrayList<>();
        // ExpTextManager supplies the bundled JSON array; entries that parseLocalItem rejects with
        // null are skipped.
        String expJson = ExpTextManager.readJsonFile(context);
        if (!TextUtils.isEmpty(expJson)) {
            try {
                JSONArray theData = new JSONArray(expJson);
                if (theData.length() > 0) {
                    int len = theData.length();
                    JSONObject oneItem;
                    for (int i = 0; i < len; i++) {
                        oneItem = theData.optJSONObject(i);
                        ExpTextItem textItem = ExpTextManager.parseLocalItem(oneItem);
                        if (textItem != null) {
                            String imagePath = textItem.getImagePath(context);
                            ExpItem expItem = new ExpItem();
                            expItem.expItemId = String.valueOf(textItem.id);
                            // JSON defaults use expType 6 and sourceType 10, with both picture
                            // URLs set to the local image path.
                            expItem.expType = 6;
                            expItem.sourceType = 10;
                            expItem.expPicUrl = imagePath;
                            expItem.expPicGifUrl = imagePath;
                            jsonItems.add(expItem);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException from parsing the array leaves the result empty and is only
                // logged.
                e.printStackTrace();
            }
        }
        return jsonItems;
    }

    private List<ExpItem> loadLocalPlaceholders() {
        List<ExpItem> dataList = new ArrayList<>();
        // getPlaceholderDir also creates the directory, so listFiles normally returns an array,
        // empty when nothing has been unzipped.
        String expDir = getPlaceholderDir(context);
        File imgDir = new File(expDir);
        File[] gifImages = imgDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matching is by case-sensitive suffix, so ".PNG" files are ignored, as are the
                // zip and the .nomedia marker.
                return !TextUtils.isEmpty(name) && (name.endsWith("png") || name.endsWith("jpg"));
            }
        });
        if (gifImages != null && gifImages.length > 0) {
            int length = gifImages.length;
            int index = 0;
            File oneFile;
            for (int i = 0; i < length; i++) {
                // Ids run "1", "2" and so on in listing order; since listFiles gives no fixed
                // order, an id does not stay tied to a file across calls.
                index++;
                oneFile = gifImages[i];
                ExpItem item = new ExpItem();
                item.expItemId = String.valueOf(index);
                // Disk placeholders use expType 3, setting them apart from JSON defaults (6) and
                // stored stickers (5).
                item.expType = 3;
                item.sourceType = 10;
                item.expPicUrl = oneFile.getAbsolutePath();
                item.expPicGifUrl = oneFile.getAbsolutePath();
                dataList.add(item);
            }
        }
        return dataList;
    }

    public Map<String, ExpItem> buildItemMap(String content) {
        //加载文字的props维度
        List<ExpItem> items = loadItems(false);
        Map<String, ExpItem> resultMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(items)) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            for (ExpItem item : items) {
                // The fresh items from loadItems are changed in memory only; nothing is written
                // back to the database.
                item.textItem.content = content;
                // maxSize is the starting font size and the stored textSize serves as the floor;
                // textSize is then overwritten with the fitted value.
                int maxSize = item.textItem.maxSize;
                int minSize = item.textItem.textSize;
                paint.setTextSize(maxSize);
                float targetSize = fitTextSize(
                        paint, item.textItem.x1, item.textItem.y1, content, minSize);
                // The fitted float is truncated toward zero, so 25.5 would become 25.
                item.textItem.textSize = (int) targetSize;
                // Keyed by expItemId, which is the row id as a string.
                resultMap.put(item.expItemId, item);
            }
        }
        return resultMap;
    }

    private float fitTextSize(TextPaint paint, int maxWidth, int maxHeight, String content, int minSize) {
        // Starts from the size the caller set on the paint. Example: max 30, min 25, box height
        // 50, with measured heights 60 at 30, 55 at 28 and 48 at 26, gives 26.
        float maxSize = paint.getTextSize();

        // Work out the height of the required text within the box
        int height = measureTextHeight(content, paint, maxWidth, maxSize);
        // Step through by 2sp at a time decreasing font size until the text fits the box
        while (height > maxHeight) {
            // If minSize is already reached or exceeds the start, the loop ends and the last size
            // is returned even when the text is still too tall; max 30, min 27 steps 30, 28, 27
            // and then stops.
            if (maxSize > minSize) {
                // Math.max keeps the last step from going below the floor: 28 - 2 = 26 is raised
                // to 27 when minSize is 27.
                float targetTextSize = Math.max(maxSize - 2, minSize);
                maxSize = targetTextSize;
                height = measureTextHeight(content, paint, maxWidth, targetTextSize);
                continue;
            }
            break;
        }
        return maxSize;
    }


    /**
     * Measures the text height.
     */
    private int measureTextHeight(CharSequence source, TextPaint paint, int deviceWidth, float textSize) {
        // Leaves the paint at this size, so the caller's paint ends at the size that was measured
        // last.
        paint.setTextSize(textSize);
        // Text wraps at the given width, so the height grows with the number of lines; the 0.8
        // spacing multiplier packs lines tighter than normal.
        StaticLayout staticLayout = new StaticLayout(source, paint, deviceWidth, Layout.Alignment.ALIGN_CENTER, 0.8f, 0.f, false);
        return staticLayout.getHeight();
    }

    /**
     * Returns null when no row has the id or when the query fails; with the id as filter only the
     * first matching row is read.
     */
    public ExpTextItem findItem(int id) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ExpTextItem textItem = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.query(
                    "custom_crazy_doutu", null,
                    "id = ?", new String[]{String.valueOf(id)},
                    null, null, "expOrder asc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                int index = cursor.getColumnIndex("id");
                int indexx = cursor.getColumnIndex("x");
                int indexy = cursor.getColumnIndex("y");
                int indexTextSize = cursor.getColumnIndex("textSize");
                int indexMaxSize = cursor.getColumnIndex("maxSize");
                int indexMaxLength = cursor.getColumnIndex("maxLength");
                int indexMinLength = cursor.getColumnIndex("minLength");
                int indexcontent = cursor.getColumnIndex("content");
                int indexgravity = cursor.getColumnIndex("gravity");
                int indeximageName = cursor.getColumnIndex("imageName");
                int indexname = cursor.getColumnIndex("name");
                int indextextColor = cursor.getColumnIndex("textColor");
                int indexShadowColor = cursor.getColumnIndex("shadowColor");
                int indexShadowSize = cursor.getColumnIndex("shadowSize");

                int indexHint = cursor.getColumnIndex("hint");
                int indexInputType = cursor.getColumnIndex("inputType");
                int indexx1 = cursor.getColumnIndex("x1");
                int indexy1 = cursor.getColumnIndex("y1");
                int indexVertical = cursor.getColumnIndex("vertical");
                int indexExpOrder = cursor.getColumnIndex("expOrder");
                int indexFromType = cursor.getColumnIndex("fromType");

                textItem = new ExpTextItem();
                textItem.id = (index != -1) ? cursor.getInt(index) : 0;
                textItem.x = (indexx != -1) ? cursor.getInt(indexx) : 0;
                textItem.y = (indexy != -1) ? cursor.getInt(indexy) : 0;
                textItem.textSize = ((indexTextSize != -1) ? cursor.getInt(indexTextSize) : 0);
                textItem.maxSize = ((indexMaxSize != -1) ? cursor.getInt(indexMaxSize) : 0);
                textItem.maxLength = ((indexMaxLength != -1) ? cursor.getInt(indexMaxLength) : 0);
                textItem.minLength = ((indexMinLength != -1) ? cursor.getInt(indexMinLength) : 0);
                textItem.content = (indexcontent != -1) ? cursor.getString(indexcontent) : "";
                textItem.gravity = (indexgravity != -1) ? cursor.getInt(indexgravity) : 0;
                textItem.imageName = (indeximageName != -1) ? cursor.getString(indeximageName) : "";
                textItem.name = (indexname != -1) ? cursor.getString(indexname) : "";
                textItem.textColor = (indextextColor != -1) ? cursor.getString(indextextColor) : "";
                textItem.shadowColor = (indexShadowColor != -1) ? cursor.getString(indexShadowColor) : "";
                textItem.shadowSize = (indexShadowSize != -1) ? cursor.getInt(indexShadowSize) : 0;

                textItem.hint = indexHint != -1 ? cursor.getString(indexHint) : "";
                textItem.inputType = indexInputType != -1 ? cursor.getInt(indexInputType) : 0;
                textItem.x1 = indexx1 != -1 ? cursor.getInt(indexx1) : 0;
                textItem.y1 = indexy1 != -1 ? cursor.getInt(indexy1) : 0;
                textItem.vertical = indexVertical != -1 ? cursor.getInt(indexVertical) : 0;
                textItem.expOrder = indexExpOrder != -1 ? cursor.getInt(indexExpOrder) : 0;
                // Defaults to 2 when the column is absent, matching what toContentValues writes.
                textItem.fromType = indexFromType != -1 ? cursor.getInt(indexFromType) : 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(database);
        }
        return textItem;
    }

    /**
     * The values never include id, so the item's own id is ignored and the table assigns the new
     * row's id; errors are only logged.
     */
    public void insertItem(ExpTextItem item) {
        SQLiteDatabase database = null;
        try {
            ContentValues values = toContentValues(item);
            database = dbHelper.getWritableDatabase();
            database.insert("custom_crazy_doutu", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(database);
        }
    }

    /**
     * Rewrites every column, expOrder included, on the row matching item.id; imageName is left
     * unchanged when the item's name is empty.
     */
    public void updateItem(ExpTextItem item) {
        SQLiteDatabase database = null;
        try {
            ContentValues values = toContentValues(item);
            database = dbHelper.getWritableDatabase();
            database.update("custom_crazy_doutu", values,
                    "id = ?", new String[]{String.valueOf(item.id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(database);
        }
    }

    /**
     * Each entry needs a textItem. Each row is removed before its image file, and an exception,
     * such as from a null textItem, stops the loop and leaves later entries in place.
     */
    public void deleteItems(List<ExpItem> needDeleteList) {
        if (CollectionUtils.isEmpty(needDeleteList)) return;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            for (ExpItem expItem : needDeleteList) {
                database.delete("custom_crazy_doutu", "id = ?",
                        new String[]{String.valueOf(expItem.textItem.id)});
                String deletePath = expItem.textItem.getImagePath(context);
                FileUtils.deleteFile(deletePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(database);
        }
    }

    public void reorderItems(List<ExpItem> finalItems) {
        // Lists of two or fewer entries are left as they are.
        if (CollectionUtils.size(finalItems) <= 2) return;
        SQLiteDatabase database = null;
        // Numbers start at 1 and advance only for rows that get written, so a list of two
        // non-sticker entries followed by stickers A and B gives A=1 and B=2.
        int index = 1;
        try {
            database = dbHelper.getWritableDatabase();
            for (ExpItem expItem : finalItems) {
                // Entries that are not stored stickers (expType 5) are skipped and do not use up a
                // number.
                if (expItem.expType != 5 || expItem.textItem == null) continue;
                String[] conditions = new String[]{String.valueOf(expItem.textItem.id)};
                // The whole row is rewritten from the textItem, and then expOrder is overridden
                // with the list position.
                ContentValues values = toContentValues(expItem.textItem);
                values.put("expOrder", index);
                database.update("custom_crazy_doutu", values, "id = ?", conditions);
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(database);
        }
    }

    /**
     * 从数据库读取图层
     */
    public List<ExpItem> loadItems(boolean showthirdparty) {
        // Rows come back in expOrder order; rows whose image file is missing or empty are left out
        // and later deleted.
        List<ExpItem> dataList = new ArrayList<>();
        List<Integer> needDeleteIds = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.query(
                    "custom_crazy_doutu", null,
                    null, null,
                    null, null, "expOrder asc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                int index = cursor.getColumnIndex("id");
                int indexx = cursor.getColumnIndex("x");
                int indexy = cursor.getColumnIndex("y");
                int indexTextSize = cursor.getColumnIndex("textSize");
                int indexMaxSize = cursor.getColumnIndex("maxSize");
                int indexMaxLength = cursor.getColumnIndex("maxLength");
                int indexMinLength = cursor.getColumnIndex("minLength");
                int indexcontent = cursor.getColumnIndex("content");
                int indexgravity = cursor.getColumnIndex("gravity");
                int indeximageName = cursor.getColumnIndex("imageName");
                int indexname = cursor.getColumnIndex("name");
                int indextextColor = cursor.getColumnIndex("textColor");
                int indexShadowColor = cursor.getColumnIndex("shadowColor");
                int indexShadowSize = cursor.getColumnIndex("shadowSize");

                int indexHint = cursor.getColumnIndex("hint");
                int indexInputType = cursor.getColumnIndex("inputType");
                int indexx1 = cursor.getColumnIndex("x1");
                int indexy1 = cursor.getColumnIndex("y1");
                int indexVertical = cursor.getColumnIndex("vertical");
                int indexExpOrder = cursor.getColumnIndex("expOrder");
                int indexFromType = cursor.getColumnIndex("fromType");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ExpTextItem item = new ExpTextItem();
                    item.id = (index != -1) ? cursor.getInt(index) : 0;
                    item.x = (indexx != -1) ? cursor.getInt(indexx) : 0;
                    item.y = (indexy != -1) ? cursor.getInt(indexy) : 0;
                    item.textSize = ((indexTextSize != -1) ? cursor.getInt(indexTextSize) : 0);
                    item.maxSize = ((indexMaxSize != -1) ? cursor.getInt(indexMaxSize) : 0);
                    item.maxLength = ((indexMaxLength != -1) ? cursor.getInt(indexMaxLength) : 0);
                    item.minLength = ((indexMinLength != -1) ? cursor.getInt(indexMinLength) : 0);
                    item.content = (indexcontent != -1) ? cursor.getString(indexcontent) : "";
                    item.gravity = (indexgravity != -1) ? cursor.getInt(indexgravity) : 0;
                    item.imageName = (indeximageName != -1) ? cursor.getString(indeximageName) : "";
                    item.name = (indexname != -1) ? cursor.getString(indexname) : "";
                    item.textColor = (indextextColor != -1) ? cursor.getString(indextextColor) : "";
                    item.shadowColor = (indexShadowColor != -1) ? cursor.getString(indexShadowColor) : "";
                    item.shadowSize = (indexShadowSize != -1) ? cursor.getInt(indexShadowSize) : 0;

                    item.hint = indexHint != -1 ? cursor.getString(indexHint) : "";
                    item.inputType = indexInputType != -1 ? cursor.getInt(indexInputType) : 0;
                    item.x1 = indexx1 != -1 ? cursor.getInt(indexx1) : 0;
                    item.y1 = indexy1 != -1 ? cursor.getInt(indexy1) : 0;
                    item.vertical = indexVertical != -1 ? cursor.getInt(indexVertical) : 0;
                    item.expOrder = indexExpOrder != -1 ? cursor.getInt(indexExpOrder) : 0;
                    item.fromType = indexFromType != -1 ? cursor.getInt(indexFromType) : 2;

                    String imagePath = item.getImagePath(context);
                    boolean fileExists = FileUtils.existsNonEmpty(imagePath);
                    // Missing images are queued for deletion instead of being deleted here, so the
                    // open cursor is never changed under itself.
                    if (!fileExists) {
                        needDeleteIds.add(item.id);
                        cursor.moveToNext();
                        continue;
                    }
                    // The two extra entries go in just before the first surviving row, so when no
                    // image exists the list stays empty even if showthirdparty is true.
                    if (CollectionUtils.isEmpty(dataList) && showthirdparty) { //需要填入第三方入口
                        ExpItem thirdItem = new ExpItem(1);
                        dataList.add(thirdItem);
                        ExpItem moreItem = new ExpItem(2);
                        dataList.add(moreItem);
                    }
                    ExpItem expItem = new ExpItem();
                    expItem.expItemId = String.valueOf(item.id);
                    // Stored stickers are expType 5 with sourceType 6; reorderItems renumbers only
                    // expType 5 entries.
                    expItem.expType = 5;
                    expItem.expPicUrl = imagePath;
                    expItem.expPicGifUrl = imagePath;
                    expItem.expPicText = "";
                    expItem.textItem = item;
                    expItem.sourceType = 6;
                    dataList.add(expItem);

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeCursor(cursor);
            // Runs after the cursor closes and also after an exception, deleting whatever ids were
            // collected. deleteByIds opens its own handle and has no catch, so a failure there
            // propagates out of loadItems.
            deleteByIds(needDeleteIds);
            SkinDatabase.closeDatabase(database);
        }
        return dataList;
    }

    /**
     * Counts every row, including rows whose image file no longer exists, and returns 0 on error.
     */
    public int countItems() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.query(
                    "custom_crazy_doutu", null,
                    null, null,
                    null, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(database);
        }
    }

    /**
     * A null item gives empty values. id is never included, imageName only when non-empty, and
     * fromType is always 2 whatever the item holds.
     */
    private ContentValues toContentValues(ExpTextItem item) {
        ContentValues values = new ContentValues();
        if (item == null) return values;
        values.put("x", item.x);
        values.put("y", item.y);
        values.put("textSize", item.textSize);
        values.put("maxSize", item.maxSize);
        values.put("maxLength", item.maxLength);
        values.put("minLength", item.minLength);
        values.put("content", item.content);
        values.put("gravity", item.gravity);
        if (!TextUtils.isEmpty(item.imageName))
            values.put("imageName", item.imageName);
        values.put("name", item.name);
        values.put("textColor", item.textColor);
        values.put("shadowColor", item.shadowColor);
        values.put("shadowSize", item.shadowSize);
        values.put("hint", item.hint);
        values.put("inputType", item.inputType);
        values.put("x1", item.x1);
        values.put("y1", item.y1);
        values.put("vertical", item.vertical);
        values.put("expOrder", item.expOrder);
        values.put("fromType", 2);
        return values;
    }

    /**
     * 根据Ids批量删除
     */
    private void deleteByIds(List<Integer> ids) {
        // All deletes share one transaction, so they commit together; if one throws,
        // endTransaction runs without success and none are kept.
        if (CollectionUtils.isNotEmpty(ids)) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                for (int id : ids) {
                    database.delete("custom_crazy_doutu", "id = ?", new String[]{String.valueOf(id)});
                }
                database.setTransactionSuccessful();
            } finally {
                SkinDatabase.endTransactionSafely(database);
                SkinDatabase.closeDatabase(database);
            }
        }
    }

    /**
     * Builds the path from the cache dir, the string resource and "exp_diy". When
     * FileUtils.existsNonEmpty reports false it creates the directory and a .nomedia file, which
     * keeps the media scanner out.
     */
    public static String getDiyDir(Context context) {
        String expName = context.getString(R.string.sdcard_exp_path);
        String expDir = context.getCacheDir().getPath() + expName + File.separator + "exp_diy";
        if (!FileUtils.existsNonEmpty(expDir)) {
            FileUtils.createDirectory(expDir);
            String noMeidaFile = expDir + File.separator + ".nomedia";
            FileUtils.createFileIfAbsent(noMeidaFile);
        }
        return expDir;
    }

    /**
     * 拉取占位符, 每7天最多一次
     */
    private void fetchPlaceholder() {
        long currentTime = System.currentTimeMillis();
        long lastTime = SettingsManager.getInstance().getCrazyDoutuPlaceholderFetchTime();
        long interval = currentTime - lastTime;
        // Seven days is 604800000 ms, which fits in an int; a lastTime of 0 always lets the first
        // fetch through.
        if (interval < 7 * 24 * 60 * 60 * 1000) return;
        // The time is saved before the request, and even when the tag check below returns, so a
        // failed fetch still waits a full seven days.
        SettingsManager.getInstance().setCrazyDoutuPlaceholderFetchTime(currentTime);

        // Skips when a placeholder request with this tag is already queued.
        if (RequestManager.getInstance().hasTag("https://api.ime.example/api/chatpic/placeholder")) return;
        List<KeyValue> list = new ArrayList<>();
        // The version saved after the last successful unzip is the one sent.
        long ver = SettingsManager.getInstance().getCrazyDoutuPlaceholderVersion();
        list.add(new KeyValue("ver", ver));

        RequestWrapper wrapper = new RequestWrapper<>(context, "https://api.ime.example/api/chatpic/placeholder", list, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag("https://api.ime.example/api/chatpic/placeholder");
        wrapper.setCallback(new JsonDataParser<ExpCrazyPlaceHolder>() {
            @Override
            public void onResult(ExpCrazyPlaceHolder result) {
                super.onResult(result);
            }

            @Override
            public ExpCrazyPlaceHolder parseResult(ExpCrazyPlaceHolder expCrazyPlaceHolder) throws AppException {
                // The download and unzip run inside parseResult, before the parsed result is
                // returned.
                if (expCrazyPlaceHolder == null) return super.parseResult(expCrazyPlaceHolder);
                long oldVer = SettingsManager.getInstance().getCrazyDoutuPlaceholderVersion();
                // Only a strictly newer version with a non-empty URL triggers a download.
                if (expCrazyPlaceHolder.version > oldVer && !TextUtils.isEmpty(expCrazyPlaceHolder.url)) {
                    String placeholderDir = getPlaceholderDir(CrazyDouTuCache.this.context);
                    String placeholderFile = placeholderDir + File.separator + "placeholder.zip";
                    // An empty returned path skips the replacement, leaving the old placeholders
                    // and stored version as they were.
                    String actualPath = HttpConnector.requestFile(QQPYInputMethodApplication.getApplictionContext(), expCrazyPlaceHolder.url, placeholderFile);
                    if (!TextUtils.isEmpty(actualPath)) {
                        try {
                            File zipFile = new File(actualPath).getAbsoluteFile();
                            File[] oldFiles = new File(placeholderDir).listFiles();
                            if (oldFiles != null) {
                                for (File old : oldFiles) {
                                    // Every other entry in the directory, old images and .nomedia
                                    // included, is removed so that only the new zip remains before
                                    // unpacking.
                                    if (!old.getAbsoluteFile().equals(zipFile)) {
                                        com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(old.getPath());
                                    }
                                }
                            }
                            ZipUtil.unzip(actualPath);
                            // The zip is removed after unpacking, so loadLocalPlaceholders never
                            // sees it.
                            com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(actualPath);
                            File[] files = new File(placeholderDir).listFiles();
                            // The version is saved only if something remains in the directory, so
                            // an unpack that yields nothing keeps the old version for the next
                            // fetch.
                            if (files != null && files.length > 0) {
                                SettingsManager.getInstance().setCrazyDoutuPlaceholderVersion(expCrazyPlaceHolder.version);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Called on every path, after the download and unpack are done.
                return super.parseResult(expCrazyPlaceHolder);
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
            }
        });
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    /**
     * Same layout as getDiyDir but under "exp_placeholder"; the directory and its .nomedia file
     * are created whenever FileUtils.existsNonEmpty reports false.
     */
    private static String getPlaceholderDir(Context context) {
        String expName = context.getString(R.string.sdcard_exp_path);
        String expDir = context.getCacheDir().getPath() + expName + File.separator + "exp_placeholder";
        if (!FileUtils.existsNonEmpty(expDir)) {
            FileUtils.createDirectory(expDir);
            String noMeidaFile = expDir + File.separator + ".nomedia";
            FileUtils.createFileIfAbsent(noMeidaFile);
        }
        return expDir;
    }

    /**
     * 广告展示次数减1
     */
    public void decrementAdCount() {
        int adCurrentCount = PrefUtils.getInt(context, "crayzy_doutu_ad_current_count");
        // Decrements only while positive, so the stored count never drops below zero.
        if (adCurrentCount > 0) {
            adCurrentCount--;
            PrefUtils.putInt(context, "crayzy_doutu_ad_current_count", adCurrentCount);
        }
    }
}
