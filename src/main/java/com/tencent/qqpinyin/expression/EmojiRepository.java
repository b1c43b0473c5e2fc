/*
 * Emoji lookup tables held in static maps, keyed both by name and by code. A second set of
 * SoftBank tables is consulted only when ExpressionInputController.isWeixinEditor() is true and
 * the primary lookup yields nothing. loadEmojiFromDb copies emoji.db out of the assets, queries it
 * in doInBackground and fills both sets of tables in onPostExecute. Each code maps to a JSON array
 * of frame objects. These are parsed into PhraseItems whose code is a PNG asset name under
 * expression/emoji/. The PNGs are scaled to a 64 × min-scale square, and multi-frame emoji are
 * laid side by side into one bitmap. The class can also find the last emoji name that occurs in a
 * text.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiRepository {

    private static Context appContext = QQPYInputMethodApplication.getApplictionContext();
    private static String emojiAssetDir = "expression/emoji/";

    //key: name; value: code
    private static Map<String, String> codeByName = new HashMap<>(1650);
    //key: code value: name
    private static Map<String, String> nameByCode = new HashMap<>(1650);
    /**
     * Maps a code to the JSON array string describing its frames; read through getJsonByKey.
     */
    private static Map<String, String> jsonByCode = new HashMap<>(1650);

    /**
     * Fallback tables filled from database rows of type 1; read only when the Weixin editor check
     * passes.
     */
    private static Map<String, String> softBankByName = new HashMap<>();
    private static Map<String, String> nameBySoftBank = new HashMap<>();
    private static Map<String, String> jsonBySoftBank = new HashMap<>();

    /**
     * Matched by exact string equality in isBasicEmoji only; the lookup maps never use it.
     */
    public static String[] emojiCodePoints = {
            "\u554a", "\u5566", "\u5462", "\u5427", "\u4e86", "\u5440",
            "\u5417", "\u54e6", "\u5662", "\u5594", "\u5475", "\u563f",
            "\u5416", "\u5406", "\u5570", "\u9ebd", "\u5450", "\u54c8",
            "\u545c", "\u54af", "\u5457", "\u54a9", "\u54ce", "\u5457",
            "\u4e48", "\u561b", "\u55bd", "\u54a7", "\u54e9", "\u561e"
    };

    /**
     * Returns true only when a non-empty code is found, including the SoftBank fallback when it
     * applies.
     */
    public static boolean isEmoji(String name) {
        if (name == null) {
            return false;
        }
        return !TextUtils.isEmpty(getEmojiCode(name));
    }

    public static String getEmojiCode(String name) {
        String code = codeByName.get(name);
        if (TextUtils.isEmpty(code) && ExpressionInputController.isWeixinEditor()) {
            code = softBankByName.get(name);
        }
        return code;
    }

    /**
     * Despite its name, this maps a code back to its name: it tries nameByCode first, then
     * nameBySoftBank in the Weixin editor.
     */
    public static String getSoftBankCode(String code) {
        String name = nameByCode.get(code);
        if (TextUtils.isEmpty(name) && ExpressionInputController.isWeixinEditor()) {
            name = nameBySoftBank.get(code);
        }
        return name;
    }

    public static boolean hasSoftBankCode(String code) {
        if (code == null) {
            return false;
        }
        return !TextUtils.isEmpty(getSoftBankCode(code));
    }

    /**
     * Returns an empty list rather than null when the code is empty or has no JSON.
     */
    public static List<PhraseItem> getEmojiList(String code) {
        List<PhraseItem> emojiList = new ArrayList<>();
        if (TextUtils.isEmpty(code)) {
            return emojiList;
        }
        String output = getJsonByKey(code);
        if (TextUtils.isEmpty(output)) {
            return emojiList;
        }
        return parseEmojiJsonArray(output);
    }

    public static List<PhraseItem> getEmojiListByName(String name) {
        List<PhraseItem> emojiList = new ArrayList<>();
        if (TextUtils.isEmpty(name)) {
            return emojiList;
        }
        return getEmojiList(getEmojiCode(name));
    }

    public static Bitmap getEmojiBitmap(String name) {
        String code = getEmojiCode(name);
        if (!TextUtils.isEmpty(code)) {
            return composeEmojiBitmap(code);
        }
        return null;
    }

    /**
     * With one frame, the image is loaded directly. With several frames, each one is loaded and
     * any that fail are dropped before merging. With zero frames, the result is null.
     */
    public static Bitmap composeEmojiBitmap(String code) {
        Bitmap bitmap = null;
        String output = getJsonByKey(code);
        List<PhraseItem> emojiList = parseEmojiJsonArray(output);
        int size = CollectionUtils.size(emojiList);
        if (size == 1) {
            bitmap = loadEmojiBitmap(emojiList.get(0).code);
        } else if (size > 1) {
            List<Bitmap> bitmapList = new ArrayList<>();
            for (PhraseItem item : emojiList) {
                Bitmap itemBitmap = loadEmojiBitmap(item.code);
                if (itemBitmap != null) {
                    bitmapList.add(itemBitmap);
                }
            }
            bitmap = mergeBitmaps(bitmapList);
        }
        return bitmap;
    }

    /**
     * The argument is passed on as a code, not as JSON. For example, 3 frames at a min scale of
     * 1.5 give 3 × 64 × 1.5 × 0.85 = 244.8.
     */
    public static float getEmojiHeight(String output) {
        int size = countEmojiFrames(output);
        return size * 64 * ScreenScaler.getMinScale() * 0.85f;
    }

    public static float getEmojiHeightByName(String name) {
        return getEmojiHeight(getEmojiCode(name));
    }

    /**
     * Returns 0 when no JSON is stored for the code or when the JSON does not parse as an array.
     */
    public static int countEmojiFrames(String code) {
        int size = 0;
        String output = getJsonByKey(code);
        if (!TextUtils.isEmpty(output)) {
            try {
                JSONArray array = new JSONArray(output);
                if (array != null && array.length() > 0) {
                    size = array.length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static boolean isMultiFrame(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return isMultiFrameJson(getEmojiCode(name));
    }

    public static boolean isMultiFrameJson(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        int size = countEmojiFrames(code);
        return size > 1;
    }

    /**
     * widthMappings stores the running right edge of each bitmap, so each one is drawn at x =
     * rightEdge − width and bottom-aligned within maxHeight. For example, widths and heights 96,
     * 96 and 80 give a 272 × 96 canvas, with the third bitmap drawn at x 192, y 16.
     */
    private static Bitmap mergeBitmaps(List<Bitmap> bitmapList) {
        if (bitmapList == null || bitmapList.isEmpty()) {
            return null;
        }
        int totalWidth = 0;
        int maxHeight = 0;
        SparseIntArray widthMappings = new SparseIntArray(bitmapList.size());
        int idx = 0;
        for (Bitmap item : bitmapList) {
            totalWidth += item.getWidth();
            maxHeight = Math.max(maxHeight, item.getHeight());
            widthMappings.put(idx, totalWidth);
            idx++;
        }
        Bitmap bitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        idx = 0;
        for (Bitmap item : bitmapList) {
            canvas.drawBitmap(item, widthMappings.get(idx) - item.getWidth(), maxHeight - item.getHeight(), null);
            // Each source bitmap is recycled once it has been drawn, and the caller's list is
            // cleared, so the inputs cannot be reused afterwards.
            if (item != null && !item.isRecycled()) {
                item.recycle();
            }
            idx++;
        }
        bitmapList.clear();
        return bitmap;
    }

    /**
     * The target side is 64 × ScreenScaler.getMinScale(). A decoded bitmap that is already exactly
     * that square is returned as is. Otherwise it is scaled to the square and the original is
     * recycled. Any exception, including a missing asset or a null decode result, yields null.
     */
    private static Bitmap loadEmojiBitmap(String emoji) {
        String path = emojiAssetDir + emoji;
        float size = 64 * ScreenScaler.getMinScale();
        try {
            InputStream is = appContext.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap.getHeight() == size && bitmap.getWidth() == size) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            float scale = size * 1.0f;
            float scaleX = scale / bitmap.getWidth();
            float scaleY = scale / bitmap.getHeight();
            matrix.postScale(scaleX, scaleY);
            Bitmap res = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            BitmapHelper.recycleBitmap(bitmap);
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A string that does not parse as an array yields an empty list. Items that are empty or not
     * valid objects are skipped one by one.
     */
    public static List<PhraseItem> parseEmojiJsonArray(String json) {
        List<PhraseItem> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            if (array != null && array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String item = array.optString(i);
                    PhraseItem phraseItem = parseEmojiItem(item);
                    if (phraseItem != null) {
                        result.add(phraseItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * optString returns "" for missing keys, so an object without "unicode" produces the code
     * ".png".
     */
    private static PhraseItem parseEmojiItem(String item) {
        if (TextUtils.isEmpty(item)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(item);
            PhraseItem phraseItem = new PhraseItem();
            phraseItem.text = object.optString("unicode");
            phraseItem.display = object.optString("softBankCode");
            phraseItem.code = phraseItem.text + ".png";
            return phraseItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the code was already bound to a name, that old name is unmapped first, so only one name
     * points at the code. The JSON for the code is replaced.
     */
    public static void putEmoji(String name, String code, String json) {
        String oldName = nameByCode.get(code);
        if (!TextUtils.isEmpty(oldName)) {
            codeByName.remove(oldName);
        }
        codeByName.put(name, code);
        nameByCode.put(code, name);
        jsonByCode.put(code, json);
    }

    /**
     * Touches only the primary tables; the SoftBank tables are left unchanged.
     */
    private static void removeEmoji(String name) {
        String code = codeByName.get(name);
        if (!TextUtils.isEmpty(code)) {
            nameByCode.remove(code);
            jsonByCode.remove(code);
            codeByName.remove(name);
        }
    }

    public static void removeEmojiList(List<EmojiManager.EmojiArgotItem> values) {
        if (CollectionUtils.isNotEmpty(values)) {
            for (EmojiManager.EmojiArgotItem item : values) {
                removeEmoji(item.name);
            }
        }
    }

    /**
     * Picks the name whose first occurrence starts furthest right in the text. Single-character
     * names are skipped unless the text itself is one character long. For example, in text "abc"
     * with names "ab" at index 0 and "bc" at index 1, the method returns "bc". On a tie, the name
     * met first in map iteration order is kept because the test is a strict >. Only primary names
     * are searched.
     */
    public static String findEmojiInText(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        int maxIndex = -1;
        String keyword = null;
        Set<String> nameList = codeByName.keySet();
        for (String name : nameList) {
            if (text.length() > 1 && name.length() < 2) {
                continue;
            }
            int index = text.indexOf(name);
            if (index != -1 && (maxIndex == -1 || index > maxIndex)) {
                maxIndex = index;
                keyword = name;
            }
        }
        return keyword;
    }

    public static boolean isBasicEmoji(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        for (String item : emojiCodePoints) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by every JSON lookup, so all of them get the same Weixin-editor fallback to the
     * SoftBank JSON.
     */
    private static String getJsonByKey(String key) {
        String output = jsonByCode.get(key);
        if (TextUtils.isEmpty(output) && ExpressionInputController.isWeixinEditor()) {
            output = jsonBySoftBank.get(key);
        }
        return output;
    }

    /**
     * 从emoji.db加载emoji列表
     */
    public static void loadEmojiFromDb(final Context context) {
        // The "" passed to execute is ignored by doInBackground; all the work depends on the
        // captured context.
        new HttpAsyncTask<String, Integer, Pair<List<EmojiManager.EmojiArgotItem>, List<EmojiManager.EmojiArgotItem>>>() {
            @Override
            protected Pair<List<EmojiManager.EmojiArgotItem>, List<EmojiManager.EmojiArgotItem>> doInBackground(String... strings) {
                Pair<List<EmojiManager.EmojiArgotItem>, List<EmojiManager.EmojiArgotItem>> argotList = queryEmojiDb(context);
                return argotList;
            }

            @Override
            protected void onPostExecute(Pair<List<EmojiManager.EmojiArgotItem>, List<EmojiManager.EmojiArgotItem>> result) {
                super.onPostExecute(result);
                // The result is null when the database could not be copied or the query threw.
                // Entries are merged with put and the maps are never cleared, so keys already
                // present are overwritten and other keys remain.
                if (result != null) {
                    if (CollectionUtils.isNotEmpty(result.first)) {
                        for (EmojiManager.EmojiArgotItem item : result.first) {
                            softBankByName.put(item.name, item.unicodeKey);
                            nameBySoftBank.put(item.unicodeKey, item.name);
                            jsonBySoftBank.put(item.unicodeKey, item.value);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(result.second)) {
                        for (EmojiManager.EmojiArgotItem item : result.second) {
                            codeByName.put(item.name, item.unicodeKey);
                            nameByCode.put(item.unicodeKey, item.name);
                            jsonByCode.put(item.unicodeKey, item.value);
                        }
                    }
                }
            }
        }.execute("");
    }

    /**
     * Type 1 rows become the SoftBank list. Type 0 rows whose version is at most Build.VERSION.SDK
     * become the primary list. The database is opened read-only.
     */
    private static Pair<List<EmojiManager.EmojiArgotItem>, List<EmojiManager.EmojiArgotItem>> queryEmojiDb(Context context) {
        Pair<List<EmojiManager.EmojiArgotItem>, List<EmojiManager.EmojiArgotItem>> result = null;
        String dbPath = FileUtils.copyAssetToFile(context, "emoji.db");
        if (TextUtils.isEmpty(dbPath)) {
            return result;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            cursor = db.query("emoji", null, "type = ?", new String[]{"1"},
                    null, null, null);
            List<EmojiManager.EmojiArgotItem> softBankList = readEmojiCursor(cursor);
            // The first cursor has already been closed by readEmojiCursor before it is reassigned
            // here, so the finally block only needs to close the last one.
            cursor = db.query("emoji", null, "type = ? and version <= ?", new String[]{"0", Build.VERSION.SDK}, null, null, null);
            List<EmojiManager.EmojiArgotItem> unicodeList = readEmojiCursor(cursor);
            result = Pair.create(softBankList, unicodeList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(db);
        }
        return result;
    }

    /**
     * Closes the cursor it is given in all cases. If reading fails partway, it returns an empty
     * list rather than the rows read so far.
     */
    private static List<EmojiManager.EmojiArgotItem> readEmojiCursor(Cursor cursor) {
        List<EmojiManager.EmojiArgotItem> result = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                int codeIdx = cursor.getColumnIndex("code");
                int nameIdx = cursor.getColumnIndex("name");
                int jsonIdx = cursor.getColumnIndex("json");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    EmojiManager.EmojiArgotItem item = new EmojiManager.EmojiArgotItem();
                    item.unicodeKey = cursor.getString(codeIdx);
                    item.name = cursor.getString(nameIdx);
                    item.value = cursor.getString(jsonIdx);
                    result.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<>();
        } finally {
            SkinDatabase.closeCursor(cursor);
        }
        return result;
    }
}
