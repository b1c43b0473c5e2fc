/*
 * Loads the bundled emoji catalog from an XML asset into shared static tables and builds the emoji
 * panel's tabs and tab icons from it. Parsing runs on a background task; when it finishes, the
 * panel's first toolboard item is selected. Static helpers then use those tables to turn hex codes
 * into text, filtered by each item's visibility flag and the running Android version, and to map
 * softbank characters to unicode ones. Separate network requests refresh the recommended-emoji
 * package (a zip holding one JSON list) and the argot entries, storing versions and flags in
 * SettingsManager. Pingback helpers log show events per target app.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.data.PhraseGroup;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.expression.db.EmojiArgotHelper;
import com.tencent.qqpinyin.expression.db.EmojiRecommendDao;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ZipUtil;
import com.tencent.qqpinyin.voice.VoiceInputManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 负责emoji表情的资源管理
 */
public class EmojiManager {
    private Context context;
    private SkinComponents panelHost;

    /**
     * Icon font looked up under the name "QSIcon"; the constructor loads it through
     * TypefaceManager only if no cached instance exists.
     */
    protected Typeface iconTypeface;

    /**
     * Categories in asset order, filled by parseEmojiXml on the background task; stays null until
     * that parse reaches the document start, so callers must handle null.
     */
    private List<PhraseGroup> categories = null;
    /**
     * Shared by every instance and the static helpers: unicode hex code to item, for all parsed
     * items whose visible flag is not "2". It is cleared at the start of each parse.
     */
    private static Map<String, PhraseItem> emojiMap = new HashMap<String, PhraseItem>();
    /**
     * Shared softbank-text to unicode-text table, keyed by the decoded characters rather than hex
     * codes; the shown code only ever adds to it.
     */
    private static HashMap<String, String> softbankToUnicode = new HashMap<>();
    /**
     * Local store of argot entries; requestArgotUpdate saves server data into it and
     * loadArgotEntries reads it back into EmojiRepository.
     */
    private EmojiArgotHelper argotDb = null;
    /**
     * One argot entry: the name, a key already prefixed with a literal backslash-u, and a value
     * holding a JSON array text.
     */
    public static class EmojiArgotItem{
    	public String name, unicodeKey , value;
    }
    /**
     * Takes the application context rather than the host's, so the manager can outlive any single
     * view. Construction opens the argot database and starts the asynchronous XML load, so
     * getCategories may still return null right after it.
     */
    public EmojiManager(SkinComponents host) {
        panelHost = host;
        context = QQPYInputMethodApplication.getApplictionContext();
        iconTypeface = TypefaceManager.getTypeface("QSIcon");
        if (iconTypeface == null)
            iconTypeface = TypefaceManager.loadTypeface("QSIcon", context);
        argotDb = new EmojiArgotHelper(context, "emoji_argot.db", null, 3028);
        loadEmojiData();
    }

    /**
     * Returns at once; categories and emojiMap are only filled once the task's background step has
     * finished.
     */
    protected void loadEmojiData() {
        new EmojiLoadTask().execute();
    }

    private class EmojiLoadTask extends HttpAsyncTask<Void, Integer, Boolean> {

        /**
         * Runs the asset parse off the main thread; the result is always true, because parse
         * errors are caught and printed inside parseEmojiXml.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            parseEmojiXml();
            return true;
        }

        /**
         * Runs after the parse, so selecting item 0 lets the panel build its tabs from the
         * now-filled categories.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            panelHost.getExpressionPanel().selectToolboardItem(0);
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Tab 0 is always the recent tab and category tabs follow in asset order, matching the index
     * tags set in getTabViews; if categories are not loaded yet, only the recent tab is returned.
     */
    public synchronized List<BaseExpressionController> getTabs() {
        List<BaseExpressionController> tabs = new ArrayList<BaseExpressionController>();
        tabs.add(new EmojiRecentTab(panelHost));
        if (CollectionUtils.isNotEmpty(categories)) {
            for (PhraseGroup category : categories) {
                tabs.add(new EmojiTab(panelHost, category));
            }
        }

        return tabs;
    }
    
    /**
     * Builds one icon view per tab in the same order as getTabs, tagging each with its position
     * (recent is 0, the first category is 1, and so on) so a click maps back to a tab.
     */
    public synchronized List<View> getTabViews() {
        List<View> tabs = new ArrayList<View>();
        float scale = ScreenScaler.getMinScale();
        DataImageView view;
        ToolboardSkin skin = SkinManager.getInstance().getToolboardConfig();
        int skinColor = Color.WHITE;
        int darkColor = Color.WHITE;
        // The default skin uses two fixed greys, passed through the night-mode tint, for the
        // normal and dark states; another skin uses its theme colour for both; if there is no skin
        // config, both stay white.
        if(BoardSwitches.isDefaultSkinActive()){
        	skinColor = NightModeFilter.tintColor(0xFF969CA6);
        	darkColor = NightModeFilter.tintColor(0xFF666A78);
        	
        }else if (skin != null) {
            skinColor = skin.getThemeColor();
            darkColor = skin.getThemeColor();
        }
        // The recent tab's icon is the asset "history"; category icons are looked up by category
        // title, so each title must match a png name under expression/emoji_cate.
        view = new DataImageView(context,"最近");
        loadCateIcon(view, skinColor, darkColor, "history", scale, 48);
        view.setTag(0);
        tabs.add(view);
        if(CollectionUtils.isNotEmpty(categories)){
        	int index = 1;
            for (PhraseGroup c:categories) {
                view = new DataImageView(context, c.getTitle());
                loadCateIcon(view, skinColor, darkColor, c.getTitle(), scale, 48);
                view.setTag(index++);
                tabs.add(view);
            }
        }
        
        return tabs;
    }

    /**
     * Loads expression/emoji_cate/<assetName>.png as a stateful drawable recoloured from
     * originColor to toColor and scaled, with radius used for both corner values.
     */
    public static void loadCateIcon(ImageView view, int originColor, int toColor, String assetName, float scale, int radius) {
        Drawable dr = BitmapHelper.createStatefulScaledDrawable(QQPYInputMethodApplication.getApplictionContext(), "expression/emoji_cate/" + assetName + ".png", originColor, toColor, scale, radius, radius);
        view.setImageDrawable(dr);
    }

    public List<PhraseGroup> getCategories() {
        return categories;
    }

    public static Map<String, PhraseItem> getEmojiMap() {
        return emojiMap;
    }

    /**
     * 根据编码获取表情文字，按表情的visible属性与系统版本过滤
     *
     * @param hexCodes  表情编码
     * @param origin    默认值
     * @param isVersion 为true时使用显示文字，否则使用原编码
     * @return 表情文字，任一编码无可用表情时返回默认值
     */
    public static String buildEmojiText(String[] hexCodes, String origin, boolean isVersion) {
        // Returns origin when the table is empty (for example, before parsing finishes) or when no
        // codes are given; an empty array yields an empty string.
        if (CollectionUtils.isEmpty(emojiMap) || hexCodes == null) return origin;
        StringBuilder emojiBuilder = new StringBuilder();
        // All or nothing: a single missing or filtered code makes the whole call return origin.
        // Example: codes {A, B}, where B has visible "5" and the device is below API 28, gives
        // result "" for B, so origin comes back.
        for (String code : hexCodes) {
            PhraseItem emoji = emojiMap.get(code);
            if (emoji != null) {
                String result = "";
                // Visible flags "3", "4" and "5" require API 24 (N), 26 (O) and 28 (P)
                // respectively; any other flag is shown on every version.
                if ("3".equals(emoji.hint)) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        result = isVersion ? emoji.getDisplayText() : emoji.text;
                    }
                } else if ("4".equals(emoji.hint)) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        result = isVersion ? emoji.getDisplayText() : emoji.text;
                    }
                } else if ("5".equals(emoji.hint)) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                        result = isVersion ? emoji.getDisplayText() : emoji.text;
                    }
                } else {
                    result = isVersion ? emoji.getDisplayText() : emoji.text;
                }

                // An empty result comes from the version filter or from an item with no text;
                // either way origin replaces the whole output. Otherwise the chosen hex string is
                // decoded into characters and appended.
                if (TextUtils.isEmpty(result)) return origin;
                else emojiBuilder.append(ExpressionInputController.hexCodesToText(result));
            } else return origin;
        }
        return emojiBuilder.toString();
    }

    /**
     * 根据编码获取表情文字，按表情的visible属性与系统版本过滤
     *
     * @param hexCode   表情编码
     * @param origin    默认值
     * @param isVersion 为true时使用显示文字，否则使用原编码
     * @return 表情文字，无可用表情时返回默认值
     */
    public static String getEmojiText(String hexCode, String origin, boolean isVersion) {
        // Single-code form of buildEmojiText with the same flag and version rules; a null or empty
        // code returns origin.
        if (CollectionUtils.isEmpty(emojiMap) || TextUtils.isEmpty(hexCode))
            return origin;

        // Codes missing from the table, which includes every item flagged "2", fall through to
        // origin.
        PhraseItem emoji = emojiMap.get(hexCode);
        if (emoji != null) {
            String result = "";
            if ("3".equals(emoji.hint)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    result = isVersion ? emoji.getDisplayText() : emoji.text;
                }
            }else if ("4".equals(emoji.hint)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    result = isVersion ? emoji.getDisplayText() : emoji.text;
                }
            } else if ("5".equals(emoji.hint)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    result = isVersion ? emoji.getDisplayText() : emoji.text;
                }
            } else {
                result = isVersion ? emoji.getDisplayText() : emoji.text;
            }

            // The result is a hex code string, so it is decoded to characters before it is
            // returned.
            if (TextUtils.isEmpty(result)) return origin;
            return ExpressionInputController.hexCodesToText(result);
        }
        return origin;
    }

    /**
     * Streams expression/emoji/emoji.xml, reusing one category and one item object until their end
     * tags. Each error is printed and ends the parse, so the tables keep what was read up to that
     * point, and the asset stream is closed in every case.
     */
    @SuppressWarnings("all")
    private void parseEmojiXml() {
        AssetManager am = context.getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open("expression/emoji/emoji.xml");
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");
            int eventType = xmlParser.getEventType();
            PhraseGroup category = null;
            PhraseItem item = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // SubCate attributes are read by position: the first three become title,
                        // subtitle and icon, so their order in the XML matters.
                        if ("SubCate".equals(xmlParser.getName())) {
                            if (category == null) {
                                category = new PhraseGroup();
                            }
                            category.setTitle(xmlParser.getAttributeValue(0));
                            category.setSubtitle(xmlParser.getAttributeValue(1));
                            category.setIcon(xmlParser.getAttributeValue(2));
                        }
                        // Item attributes are read by name; an attribute that is absent gives
                        // null.
                        if ("Item".equals(xmlParser.getName())) {
                            if (item == null) {
                                item = new PhraseItem();
                            }
                            item.text = xmlParser.getAttributeValue("", "unicode");
                            item.display = xmlParser.getAttributeValue("", "softbank");
                            // The picture name is derived from the unicode code, for example
                            // "1f600" becomes "1f600.png".
                            item.code = item.text + ".png";
                            item.hint = xmlParser.getAttributeValue("","visible");
                        }
                        break;
                    // The categories list is created once and then appended to, while emojiMap is
                    // emptied here so a new parse does not keep stale codes.
                    case XmlPullParser.START_DOCUMENT:
                        if (categories == null) {
                            categories = new ArrayList<PhraseGroup>();
                        }
                        emojiMap.clear();
                        break;
                    case XmlPullParser.END_TAG:
                        // The item is complete only at its end tag, so registration and filtering
                        // happen here, not at the start tag.
                        if ("Item".equals(xmlParser.getName())) {
                            // Items flagged "2" are kept out of emojiMap and the softbank table.
                            // They still reach the final else branch below and are added to their
                            // category.
                            if(!"2".equals(item.hint)){
                                emojiMap.put(item.text, item);
                                if (!TextUtils.isEmpty(item.display)) {
                                    addSoftbankMapping(item);
                                }
                            }
                            // Category membership uses the same version rules as getEmojiText, so
                            // items too new for the device are left off the panel but stay in
                            // emojiMap.
                            if("3".equals(item.hint)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    category.getItems().add(item);
                                }
                            }else if("4".equals(item.hint)){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    category.getItems().add(item);
                                }
                            }else if("5".equals(item.hint)){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    category.getItems().add(item);
                                }
                            }else{
                                category.getItems().add(item);
                            }
                            // Cleared so the next Item start tag creates a new object instead of
                            // overwriting one already stored in the map and category.
                            item = null;
                        }
                        // A category is appended only when its end tag closes, after all of its
                        // items have been added.
                        if ("SubCate".equals(xmlParser.getName())) {
                            categories.add(category);
                            category = null;
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores null items, items flagged "2" and items with no softbank code; both codes are
     * decoded to characters before they are stored.
     */
    private void addSoftbankMapping(PhraseItem item) {
        if (item == null || "2".equals(item.hint) || TextUtils.isEmpty(item.display))
            return;
        String sb = ExpressionInputController.hexCodesToText(item.display);
        String unic = ExpressionInputController.hexCodesToText(item.text);
        softbankToUnicode.put(sb, unic);
    }

    /**
     * Rewrites a string one UTF-16 char at a time, so only table keys that are a single char can
     * match; chars without a mapping are copied as they are. Throws on null input.
     */
    public static String convertSoftbankChars(String s) {
        int len = s.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            String mapped = mapSoftbankToUnicode(String.valueOf(ch));
            if (String.valueOf(ch).equals(mapped))
                sb.append(ch);
            else
                sb.append(mapped);
        }
        return sb.toString();
    }

    /**
     * Returns "" for null or empty input, the mapped text when one exists, and otherwise the input
     * unchanged.
     */
    public static String mapSoftbankToUnicode(String c) {
        if (TextUtils.isEmpty(c))
            return "";
        String m = softbankToUnicode.get(c);
        if (!TextUtils.isEmpty(m))
            return m;
        return c;
    }

    /**
     * Asks the server for the recommended-emoji package, sending the locally stored version.
     */
    public void requestEmojiUpdate() {
        List<KeyValue> params = new ArrayList<KeyValue>();

        KeyValue kv = new KeyValue();
        kv.setKey("version");
        kv.setValue(SettingsManager.getInstance().getUpdateRecommendEmojiVer());
        params.add(kv);

        RequestWrapper<EmojiDownloadData> request = new RequestWrapper<EmojiDownloadData>(
                context, "https://config.ime.example/input/android/emoji/getEmoji?q=", params);
        request.setTag("https://config.ime.example/input/android/emoji/getEmoji?q=");
        request.setCallback(new JsonDataParser<EmojiDownloadData>() {

            @Override
            public void onResult(EmojiDownloadData result) {
                super.onResult(result);
                if (result == null)
                    return;
                long local = SettingsManager.getInstance().getUpdateRecommendEmojiVer();
                // Any difference from the local version triggers an update, not only a newer one;
                // an equal version changes nothing.
                if (result != null && result.version != local) {
                    applyEmojiDownload(result);
                }
            }
        });
        // The URL is used as the tag, so a second call while a request is still queued does not
        // send a duplicate.
        if (!RequestManager.getInstance().hasTag("https://config.ime.example/input/android/emoji/getEmoji?q=")) {
            Request req = request.getRequest();
            RequestManager.getInstance().addRequest(req);
        }
    }

    /**
     * Server reply: package url, version and title; missing fields become "" or 0 through
     * optString and optLong.
     */
    public static class EmojiDownloadData implements IEntity {

        public String url;
        public long version;
        public String title;

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            url = json.optString("url");
            version = json.optLong("version");
            title = json.optString("title");
        }

    }

    /**
     * Stores the title first. With no url, the version is recorded and the new flag set without
     * any download, so the stored recommend list is left as it was.
     */
    protected void applyEmojiDownload(EmojiDownloadData result) {
        if (result == null)
            return;
        SettingsManager.getInstance().setEmojiRecommendTitle(result.title);
        String url = result.url;
        if (TextUtils.isEmpty(url)) {
            SettingsManager.getInstance().setUpdateRecommendEmojiVer(result.version);
            SettingsManager.getInstance().setUpdateRecommendEmojiNew(true);
            SettingsManager.getInstance().hasPendingWrites(16);
            return;
        }

        // Retries are disabled here and again before queueing, so a failed download goes straight
        // to onError.
        Request request = new Request(context, url);
        request.addHeader("Cache-Control", "no-cache");
        request.setTag(url);
        request.setRetryEnabled(false);

        // The zip is saved as emoji.zip inside the expression folder; the folder is created first
        // if it is missing.
        final String folder = ExpressionInputController.getExpFolder();
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        FileResponseHandler handler = new FileResponseHandler() {
            @Override
            public void onResult(FileEntity result) {
                FileEntity entity = (FileEntity) result;
                onEmojiDownloaded(entity);
            }

            @Override
            public FileEntity parseResult(FileEntity o) throws AppException {
                FileEntity entity = (FileEntity) o;
                if (entity != null && !TextUtils.isEmpty(entity.data)) {
                    File file = new File(entity.data);
                    if (file.exists()) {
                        //最近使用的表情图片不删除
                        List<String> recentIdList = EmojiRecentsManager.getRecentEmojiPicNames(QQPYInputMethodApplication.getApplictionContext());
                        com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteImagesIn(folder, true, recentIdList);
                    }
                }
                return super.parseResult(entity);
            }

            // Unzips the package and requires exactly one .json file in the folder; any other
            // count leaves items null.
            public void onEmojiDownloaded(FileEntity entity) {
                String filePath = entity.data;
                try {
                    // unzip
                    ZipUtil.unzip(filePath);
                    File dir = new File(folder);
                    List<PhraseItem> items = null;
                    if (dir.exists() && dir.isDirectory()) {
                        File[] jsonFiles = dir.listFiles(new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String filename) {
                                if (!TextUtils.isEmpty(filename)
                                        && filename.endsWith(".json")) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        if (jsonFiles != null && jsonFiles.length == 1) {
                            File jsonFile = jsonFiles[0];
                            String content = readFileText(jsonFile);
                            items = parseEmojiItems(content);
                            boolean hasItem = EmojiRecommendDao.getInstance(context).saveAll(
                                    items);
                            // A failed save records version 0 and clears the new flag, so the next
                            // requestEmojiUpdate differs from the server version and tries again.
                            // Example: server version 7 and saveAll false give stored version 0.
                            long version = hasItem ? result.version : 0;
                            SettingsManager.getInstance().setUpdateRecommendEmojiVer(version);
                            SettingsManager.getInstance().setUpdateRecommendEmojiNew(hasItem);
                            SettingsManager.getInstance().hasPendingWrites(16);
                        }
                    }
                    // No usable list (no single json file, invalid JSON or an empty array) clears
                    // the stored recommendations and title but still records the server version
                    // and sets the new flag.
                    if (CollectionUtils.isEmpty(items)) {
                        EmojiRecommendDao.getInstance(context).clearAll();
                        SettingsManager.getInstance().setUpdateRecommendEmojiVer(result.version);
                        SettingsManager.getInstance().setUpdateRecommendEmojiNew(true);
                        SettingsManager.getInstance().hasPendingWrites(16);
                        SettingsManager.getInstance().setEmojiRecommendTitle("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The downloaded zip is removed whatever the outcome, but only when it exists
                    // and is non-empty.
                    if (FileUtils.existsNonEmpty(filePath)) {
                        FileUtils.deleteFileSafely(filePath);
                    }
                }
            }

            // A failed download only clears the title; the stored version is left alone, so a
            // later request will try again.
            @Override
            public void onError(AppException e) {
                SettingsManager.getInstance().setEmojiRecommendTitle("");
            }
        };

        String path = folder + "emoji.zip";
        handler.setDownloadPath(path);
        request.setRetryEnabled(false);
        request.setCallback(handler);

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Reads the whole file as UTF-8 in 8192-char chunks. Errors are printed and whatever was read
     * so far is returned, which is "" if the file could not be opened.
     */
    public String readFileText(File file) {
        FileInputStream in = null;
        InputStreamReader reader = null;
        StringWriter writer = new StringWriter();
        try {
            in = new FileInputStream(file);
            reader = new InputStreamReader(in , "UTF-8");
            char[] data = new char[8192];
            int readCount = -1;
            while ((readCount = reader.read(data)) != -1) {
                writer.write(data, 0, readCount);
            }
            reader.close();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return writer.getBuffer().toString();
    }

    /**
     * Returns null when the content is not a JSON array or the array is empty; entries that are
     * not objects are skipped. Missing fields become "" or 0 through optString and optInt.
     */
    private static List<PhraseItem> parseEmojiItems(String content) {
        JSONArray jsonArray = null;
        List<PhraseItem> items = null;
        try {
            jsonArray = new JSONArray(content);
            if (jsonArray.length() > 0) {
                int length = jsonArray.length();
                items = new ArrayList<PhraseItem>();
                for (int i = 0; i < length; i++) {
                    JSONObject entryObject = jsonArray.optJSONObject(i);
                    if (entryObject != null) {
                        PhraseItem item = new PhraseItem();
                        item.text = entryObject.optString("unicode");
                        item.display = entryObject.optString("softBankCode");
                        item.code = entryObject.optString("picName");
                        item.hint = entryObject.optString("isVisible");
                        item.order = entryObject.optInt("fromType");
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
     * Same request pattern as requestEmojiUpdate, but for argot entries; the argot version is
     * stored separately.
     */
    public void requestArgotUpdate() {
        List<KeyValue> params = new ArrayList<KeyValue>();

        KeyValue kv = new KeyValue();
        kv.setKey("version");
        kv.setValue(SettingsManager.getInstance().getUpdateEmojiArgotVer());
        params.add(kv);

        RequestWrapper<EmojiArgotData> request = new RequestWrapper<EmojiArgotData>(
                context, "https://config.ime.example/input/android/emoji/getEcode?q=", params);
        request.setTag("https://config.ime.example/input/android/emoji/getEcode?q=");
        request.setCallback(new JsonDataParser<EmojiArgotData>() {

            @Override
            public void onResult(EmojiArgotData result) {
                super.onResult(result);
                if (result == null)
                    return;
                long local = SettingsManager.getInstance().getUpdateEmojiArgotVer();
                // Applies only a strictly newer version, and only after the database save
                // succeeds; the new entries are then pushed into EmojiRepository before the
                // version is stored, so a failed save means the next request tries again.
                if (result.version > local && argotDb.saveAll(result.data)) {
                    if (CollectionUtils.isNotEmpty(result.data)) {
                        for (EmojiArgotItem item : result.data) {
                            EmojiRepository.putEmoji(item.name, item.unicodeKey, item.value);
                        }
                    }
                    SettingsManager.getInstance().setUpdateEmojiArgotVer(result.version);
                    SettingsManager.getInstance().hasPendingWrites(16);
                }
            }
        });
        if (!RequestManager.getInstance().hasTag("https://config.ime.example/input/android/emoji/getEcode?q=")) {
            Request req = request.getRequest();
            RequestManager.getInstance().addRequest(req);
        }
    }

    /**
     * Copies every stored argot entry into EmojiRepository; does nothing when the store is empty.
     */
    public void loadArgotEntries() {
        List<EmojiArgotItem> items = argotDb.loadAll();
        if (CollectionUtils.isNotEmpty(items)) {
            for (EmojiArgotItem item : items) {
                EmojiRepository.putEmoji(item.name, item.unicodeKey, item.value);
            }
        }
    }

    /**
     * Parses the argot reply; data is never null after parsing, and it is empty when the array is
     * missing or empty.
     */
    public static class EmojiArgotData implements IEntity {

        public long version;
        public List<EmojiArgotItem> data;

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            version = json.optLong("version");
            JSONArray array = null;
            try {
                array = json.optJSONArray("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
            data = new ArrayList<EmojiArgotItem>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // Entries without a name are dropped before any other field is read.
                    if (TextUtils.isEmpty(obj.optString("name")))
                        continue;
                    EmojiArgotItem item = new EmojiArgotItem();
                    item.name = obj.optString("name");
                    item.unicodeKey = "\\u" + obj.optString("key");
                    item.value = obj.optString("value");
                    // Keeps an entry only if its value parses as a non-empty JSON array.
                    if (countEntries(item.value) > 0)
                        data.add(item);
                }
            }
        }

        /**
         * Returns the element count of value read as a JSON array, or 0 for empty input, invalid
         * JSON or an empty array.
         */
        private int countEntries(String value) {
            if (TextUtils.isEmpty(value))
                return 0;
            try {
                JSONArray array = new JSONArray(value);
                if (array.length() > 0)
                    return array.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }

    }

    /**
     * Logs the show events without the extra isShowing events.
     */
    public static void logEmojiShow() {
        logEmojiShowing(false);
    }

    /**
     * Always logs b132, then a pair of codes chosen by the editor's package: b133 (plus b134) for
     * the first package check, b136 (plus b137) for the second, b139 (plus b140) for all others.
     * The codes in brackets are logged only when isShowing is true. A missing EditorInfo counts as
     * an empty package name.
     */
    public static void logEmojiShowing(boolean isShowing) {
        PingbackLogger.getInstance(
                QQPYInputMethodApplication.getApplictionContext()).log(
                "b132");
        EditorInfo info = ExpressionInputController.getEditorInfo();
        String packageName = info == null ? "" : info.packageName;
        if (ExpressionInputController
                .isWeixinPackage(packageName)) {
            if (isShowing) {
                PingbackLogger.getInstance(
                        QQPYInputMethodApplication.getApplictionContext())
                        .log("b134");
            }

            PingbackLogger
                    .getInstance(
                            QQPYInputMethodApplication
                                    .getApplictionContext())
                    .log("b133");
        } else if (ExpressionInputController
                .isQqPackage(packageName)) {
            PingbackLogger
                    .getInstance(
                            QQPYInputMethodApplication
                                    .getApplictionContext())
                    .log("b136");
            if (isShowing) {
                PingbackLogger.getInstance(
                        QQPYInputMethodApplication.getApplictionContext())
                        .log("b137");
            }
        } else {
            PingbackLogger.getInstance(
                    QQPYInputMethodApplication.getApplictionContext()).log(
                    "b139");
            if (isShowing) {
                PingbackLogger.getInstance(
                        QQPYInputMethodApplication.getApplictionContext()).log(
                        "b140");
            }
        }
        // Adds b967 whenever the voice board is showing, independent of the package branch.
        if (VoiceInputManager.getInstance() != null && VoiceInputManager.getInstance().isVoiceBoardShowing()) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b967");
        }
    }

    public void release() {
    }
}
