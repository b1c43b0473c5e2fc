/*
 * Holds a static in-memory registry that ties hot-word keys to emoji codes, and each code to a
 * JSON array that describes one or more emoji frames. putMapping fills the three maps and
 * removeMappings clears entries from them. Lookups re-parse the stored JSON on every call into
 * WordEntry lists. The bitmap methods load each frame's PNG from the assets folder, scale it to
 * the skin size and join several frames side by side into one image.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmojiCache {

    /**
     * Captured once when the class loads; loadAssetBitmap uses it to open asset streams.
     */
    private static Context appContext = QQPYInputMethodApplication.getAppContext();

    private static String emojiDir = "expression/emoji/";	// 表情图片被存储的路径

    private static Map<String, String> keyToCode = new HashMap<>();  // key : code

    private static Map<String, String> codeToKey = new HashMap<>();	// code : key

    /**
     * Each value is a JSON array whose elements are emoji objects, each holding a unicode string
     * and a softBankCode string.
     */
    private static Map<String, String> codeToJson = new HashMap<>(); // key : code, value : emojis json

    public static boolean hasKeyMapping(String key) {
        if (key == null) {
            return false;
        }
        return keyToCode.get(key) != null;
    }

    public static String getCodeByKey(String key) {
        return keyToCode.get(key);
    }

    public static String getKeyByCode(String code) {
        return codeToKey.get(code);
    }

    public static boolean hasCode(String code) {
        if (code == null) {
            return false;
        }
        return codeToKey.get(code) != null;
    }

    //根据表情code返回对应的表情 的相关信息
    public static List<WordEntry> getEmojisByCode(String code) {
        // Returns an empty list when the code is empty or has no JSON stored; otherwise the JSON
        // is parsed afresh on each call.
        List<WordEntry> result = new ArrayList<WordEntry>();
        if (!TextUtils.isEmpty(code)) {
            String json = codeToJson.get(code);
            if (TextUtils.isEmpty(json)) {
                return result;
            }
            result = parseEmojiArray(json);
        }
        return result;
    }

    public static List<WordEntry> getEmojisByKey(String key) {

        List<WordEntry> result = new ArrayList<WordEntry>();
        if (!TextUtils.isEmpty(key)) {
            // An unknown key yields a null code, which getEmojisByCode turns into an empty list.
            String code = keyToCode.get(key);
            result = getEmojisByCode(code);
        }
        return result;
    }

    public static Bitmap getBitmapByKey(String key) {
        String code = keyToCode.get(key);
        if (!TextUtils.isEmpty(code)) {
            return getBitmapByCode(code);
        }
        return null;
    }

    public static Bitmap getBitmapByCode(String code) {
        Bitmap result = null;

        String json = codeToJson.get(code);
        List<WordEntry> list = parseEmojiArray(json);
        int n = ListUtils.size(list);
        // A single frame is returned as loaded; several frames are stitched together, and frames
        // that fail to load are dropped, so three entries with one missing asset give a two-frame
        // image.
        if (n == 1) {
            result = loadAssetBitmap(list.get(0).pinyin);
        } else if (n > 1) {
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            for (WordEntry entry : list) {
                Bitmap bmp = loadAssetBitmap(entry.pinyin);
                if (bmp != null) {
                    bitmaps.add(bmp);
                }
            }
            result = mergeBitmaps(bitmaps);
        }
        return result;
    }

    public static float getSpanWidthByCode(String code) {
        int n = getEmojiCountByCode(code);

        // The width is slightly narrower than the drawn bitmap: two emojis at scale 1.0 give 2 *
        // 64 * 1.0 * 0.85 = 108.8.
        return n * 64 * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight)
                * 0.85f;
    }

    public static float getSpanWidthByKey(String key) {
        return getSpanWidthByCode(keyToCode.get(key));
    }

    public static int getEmojiCountByCode(String code) {
        int count = 0;
        String json = codeToJson.get(code);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                // Missing or malformed JSON leaves the count at zero.
                if (array.length() > 0) {
                    count = array.length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public static boolean isMultiFrameByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return isMultiFrameByCode(keyToCode.get(key));
    }

    public static boolean isMultiFrameByCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            // This counts raw array elements, including ones parseEmojiArray would skip as
            // unparseable.
            return getEmojiCountByCode(code) > 1;
        }
        return false;
    }

    private static Bitmap mergeBitmaps(List<Bitmap> bitmaps) {
        Bitmap result = null;

        if (bitmaps != null && !bitmaps.isEmpty()) {

            // Maps each frame index to that frame's cumulative right edge. For widths 64, 64 and
            // 50 this gives 0→64, 1→128, 2→178, with a total width of 178.
            SparseIntArray map = new SparseIntArray(bitmaps.size());

            int x = 0;
            int w = 0;
            int h = 0;

            for (Bitmap bitmap : bitmaps) {
                x += bitmap.getWidth();
                h = Math.max(h, bitmap.getHeight());
                map.put(w++, x);
            }

            result = Bitmap.createBitmap(x, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);

            int i = 0;

            for (Bitmap bitmap : bitmaps) {
                // The x position is the right edge minus the frame width (0, 64, 128 in the
                // example above). The y position aligns shorter frames to the bottom of the
                // tallest one.
                canvas.drawBitmap(bitmap, map.get(i++) - bitmap.getWidth(), h - bitmap.getHeight(), null);
                // Each source bitmap is recycled once drawn and the list is cleared, so the caller
                // must not reuse the bitmaps it passed in.
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
        return result;
    }



    private static Bitmap loadAssetBitmap(String name) {


        String path = emojiDir + name;
        // The target side is 64 times the smaller skin scale, e.g. scales 1.5 and 1.2 give 76.8.
        float width = 64.0f * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);

        Bitmap bitmap = null;
        try {
            // A missing asset throws from open, and an undecodable stream gives a null bitmap
            // whose getHeight throws. Both are caught below and return null.
            bitmap = BitmapFactory.decodeStream(appContext.getAssets().open(path));

            if (bitmap.getHeight() != width
                    || bitmap.getWidth() != width) {
                Matrix matrix = new Matrix();

                // Scales each axis separately, so the result is a square of the target side
                // whatever the source aspect ratio.
                matrix.postScale(width * 1.0f / bitmap.getWidth(),
                        width * 1.0f / bitmap.getHeight());

                Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The unscaled original is released once the scaled copy exists.
                bitmap.recycle();
                bitmap = temp;
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    // 解析表情json数组，跳过无法解析的元素
    private static List<WordEntry> parseEmojiArray(String json) {
        List<WordEntry> result = new ArrayList<WordEntry>();
        try {

            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    // optString renders a nested object element as its JSON text, which parseEmoji
                    // then parses again; empty or invalid elements come back null and are skipped.
                    WordEntry entry = parseEmoji(array.optString(i));
                    if (entry != null) {
                        result.add(entry);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static WordEntry parseEmoji(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject o = new JSONObject(json);
                WordEntry entry = new WordEntry();
                // optString yields an empty string for absent fields, giving the file name ".png";
                // pinyin is reused as the asset file name.
                entry.code = o.optString("unicode");
                entry.label = o.optString("softBankCode");
                entry.pinyin = entry.code + ".png";
                return entry;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void putMapping(String key, String code, String json) {
        // Keeps one key per code: registering code X under "b" after "a" removes "a" from
        // keyToCode, so only "b" still resolves to X.
        String oldKey = codeToKey.get(code);
        if (!TextUtils.isEmpty(oldKey)) {//如果存在旧的热词与多图的code id相同，则删除旧的key
            keyToCode.remove(oldKey);
        }
        keyToCode.put(key, code);
        codeToKey.put(code, key);
        codeToJson.put(code, json);
    }

    public static void removeMappings(List<EmojiManager.EmojiArgotItem> array) {
        if (ListUtils.isNotEmpty(array)) {
            for (EmojiManager.EmojiArgotItem item : array) {
                String key = item.name;
                // Keys with no current code are skipped. The code entries are removed using the
                // code the key currently maps to.
                String code = keyToCode.get(key);
                if (!TextUtils.isEmpty(code)) {
                    codeToKey.remove(code);
                    codeToJson.remove(code);
                    keyToCode.remove(key);
                }
            }
        }
    }

}
