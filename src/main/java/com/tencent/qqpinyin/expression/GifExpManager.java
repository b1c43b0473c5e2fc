/*
 * Builds the GIF expression panel from locally stored categories and keeps that store in step with
 * a remote service. createTabViews and createTabs read the same database and produce the tab strip
 * views and the tab controllers, each with a fixed recent-GIFs entry first and then one entry per
 * stored category. requestCateList fetches the category list, writes it to the database, raises
 * the stored version and broadcasts a change. requestImageList fetches one page of images for a
 * category. The nested GifInfo and GifData parse those two responses with org.json, and the string
 * keys at the bottom name the JSON fields and request parameters.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.expression.db.ExpGifDatabase;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance methods that read the database are synchronized on this manager, so building views and
 * building tabs never interleave on one instance.
 */
public class GifExpManager {

    private SkinComponents skinHost;
    private Context appContext;
    private Typeface iconTypeface;
    private ExpGifDatabase expDao;

    /**
     * The icon typeface is looked up first and loaded only on a miss, so repeated construction
     * reuses an already loaded typeface.
     */
    public GifExpManager(SkinComponents host) {
        skinHost = host;
        this.appContext = QQPYInputMethodApplication.getApplictionContext();
        iconTypeface = TypefaceManager.getTypeface("QSIcon");
        if (iconTypeface == null) {
            iconTypeface = TypefaceManager.loadTypeface("QSIcon", appContext);
        }
        expDao = ExpGifDatabase.getInstance(appContext);
    }

    /**
     * Returns the tab strip views in display order, with the history icon first and then one text
     * tab per category name. Each view's tag is its position: 0 for history, then 1, 2, 3 and so
     * on in the order the database returns the names.
     */
    public synchronized List<View> createTabViews() {
        float scale = ScreenScaler.getMinScale();
        List<View> views = new ArrayList<>();
        DataImageView imageView = new DataImageView(appContext, "history");
        int textNormalColor;
        int textSelectedColor;
        ToolboardSkin skin = SkinManager.getInstance().getToolboardConfig();
        // With the default skin, selected and normal colours differ and are night-tinted. With any
        // other skin both come from the skin's text colour, so selection shows no colour change.
        if (BoardSwitches.defaultSkinActive) {
            textSelectedColor = NightModeFilter.tintColor(0xFF969CA6);
            textNormalColor = NightModeFilter.tintColor(0xFF666A78);
        } else {
            textSelectedColor = skin.getTextColor();
            textNormalColor = skin.getTextColor();
        }
        // The disabled colour reuses the normal colour, and the same value fills both remaining
        // states of the colour list built below.
        int textDisabledColor = textNormalColor;
        EmojiManager.loadCateIcon(imageView, textSelectedColor, textNormalColor, "history", scale, 48);
        imageView.setTag(0);
        views.add(imageView);

        List<String> cateNames = expDao.getThirdCateNames();
        if (CollectionUtils.isNotEmpty(cateNames)) {
            ColorStateList textColor = DrawableFactory.createTextColorList(textSelectedColor, textNormalColor, textDisabledColor, textDisabledColor);
            int index = 1;
            for (String name : cateNames) {
                TextView textView = new TextView(appContext);
                textView.setText(name);
                // The size is in raw pixels and is truncated to int. For example, scale 1.0 gives
                // 24 × 1.25 = 30 px, and scale 1.5 gives 45 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * 1.25f * scale));
                textView.setGravity(Gravity.CENTER);
                textView.setClickable(true);
                textView.setTag(index++);
                textView.setTextColor(textColor);
                views.add(textView);
            }
        }

        return views;
    }

    /**
     * Builds the controllers in the same order as the tab views: the recent tab first, then one
     * GifTab per stored category. The recent tab is always present, even when no categories are
     * stored.
     */
    public synchronized List<BaseExpressionController> createTabs() {
        List<BaseExpressionController> tabs = new ArrayList<>();
        List<ExpInfo> cateList = expDao.getThirdGifs();

        // CollectionUtils.size is used for the count, and the count is handed to the recent tab
        // through setMode, so the recent tab knows how many category tabs follow it.
        int count = CollectionUtils.size(cateList);
        ExpInfo expInfo = new ExpInfo();
        // The recent tab gets a synthetic package with id "0" and expType 3, the same type later
        // forced on every category, so all GIF tabs are handled alike.
        expInfo.expPkgId = "0";
        expInfo.expName = "最近";
        expInfo.expType = 3;
        expInfo.expItems = expDao.getRecentGifs();
        // Type 7 is the value GifRecentTab.onModeChanged checks before it reloads from the
        // database, and category tabs get 8.
        GifRecentTab tab = new GifRecentTab(skinHost, expInfo, 7);
        tab.setMode(count);
        tabs.add(tab);

        if (CollectionUtils.isNotEmpty(cateList)) {
            for (ExpInfo info : cateList) {
                info.expType = 3;
                tabs.add(new GifTab(skinHost, info, 8));
            }
        }
        return tabs;
    }

    public synchronized void reset() {

    }

    /**
     * Queues one page request for a category unless a request with the same tag is already
     * pending. The tag is the base address followed directly by the key and the page number, and
     * the parameters send the category id, the page and a page size of PAGE_COUNT.
     */
    public static void requestImageList(final String key, String url, int page, JsonDataParser<GifInfo> callback) {
        StringBuilder url_tag= new StringBuilder();
        url_tag.append("https://api.example/exp/get_img_list?q=");
        url_tag.append(key);
        url_tag.append(page);
        if (!RequestManager.getInstance().hasTag(url_tag.toString())) {
            List params = new ArrayList<>();
            KeyValue kvCateId = new KeyValue();
            kvCateId.setKey(CATE_ID);
            kvCateId.setValue(key);
            KeyValue kvPage = new KeyValue();
            kvPage.setKey(PAGE);
            kvPage.setValue(page);
            KeyValue kvCount = new KeyValue();
            kvCount.setKey(COUNT);
            kvCount.setValue(PAGE_COUNT);
            params.add(kvCateId);
            params.add(kvPage);
            params.add(kvCount);
            RequestWrapper request = new RequestWrapper<GifInfo>(QQPYInputMethodApplication.getApplictionContext(),
                    "https://api.example/exp/get_img_list?q=", params);
            request.setTag(url_tag.toString());
            request.setCallback(callback);
            RequestManager.getInstance().addRequest(request.getRequest());
        }
    }

    /**
     * Fetches the category list, passing the locally stored version. When tip is true, failures
     * show a network error toast, and a non-empty result broadcasts a data-change intent. When tip
     * is false, both the toast and the broadcast are skipped, but the categories are still saved.
     */
    public void requestCateList(final boolean tip) {
        JsonDataParser<GifData> callback = new JsonDataParser<GifData>() {
            @Override
            public GifData parseResult(GifData data) throws AppException {
                // Persisting happens here in parseResult rather than in onResult, so the database
                // is updated whenever a non-empty list is parsed, whatever tip is.
                if (data != null) {
                    if (CollectionUtils.isNotEmpty(data.cateList)) {
                        expDao.saveThirdGifs(data.cateList);
                    }
                }
                return super.parseResult(data);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(AppException error) {
                if (tip) {
                    String message = appContext.getResources().getString(R.string.network_error_message);
                    ToastUtil.getInstance(skinHost).show(message, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onResult(GifData result) {
                if (result != null) {
                    long curVersion = SettingsManager.getInstance().getExpVersion();
                    // The stored version only moves forward. A response carrying an equal or older
                    // version leaves it unchanged.
                    if (result.version > curVersion) {
                        SettingsManager.getInstance().setExpVersion(result.version);
                        SettingsManager.getInstance().hasPendingWrites(16);
                    }
                    if (CollectionUtils.isNotEmpty(result.cateList) && tip) {
                        Intent intent = new Intent(THIRD_EXP_DATA_CHANGE);
                        intent.putExtra("boardID", 4);
                        appContext.sendBroadcast(intent);
                    }
                }
            }
        };
        String url = "https://api.example/exp/get_cate_list?q=";
        // 判断放到这里，请求前判断,防止当前一直在请求时，重复添加
        if (!RequestManager.getInstance().hasTag(url)) {
            List params = new ArrayList<>();
            KeyValue kvCount = new KeyValue();
            kvCount.setKey(COUNT);
            kvCount.setValue(PAGE_COUNT);
            KeyValue kvVersion = new KeyValue();
            long curVersion = SettingsManager.getInstance().getExpVersion();
            kvVersion.setKey(VERSION);
            kvVersion.setValue(curVersion);
            params.add(kvCount);
            params.add(kvVersion);
            RequestWrapper request = new RequestWrapper<GifData>(appContext, url, params);
            request.setTag(url);
            request.setCallback(callback);
            RequestManager.getInstance().addRequest(request.getRequest());
        }
    }

    /**
     * Maps one JSON image entry to an ExpItem and returns null for a null entry. Missing keys
     * become empty strings because optString defaults to "".
     */
    private static ExpItem parseExpItem(JSONObject jsonObject) {
        ExpItem info = null;
        if (jsonObject != null) {
            info = new ExpItem();
            info.expItemId = jsonObject.optString(ID);
            info.expPicUrl = jsonObject.optString(THUMB_URL);
            info.expPicGifUrl = jsonObject.optString(ORIGIN_URL);
            info.extraText = jsonObject.optString(SOURCE);
        }
        return info;
    }

    /**
     * Holds one page of images. totalCount is 0 when the field is absent, and items stays null
     * when the list is missing or empty.
     */
    public static class GifInfo implements IEntity {
        public int totalCount;
        public List<ExpItem> items;
        @Override
        public void readFromJson(JSONObject jsonObject) throws AppException {
            if (jsonObject != null) {
                totalCount = jsonObject.optInt(TOTAL_COUNT);
                JSONArray array = jsonObject.optJSONArray(LIST);
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    items = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        ExpItem item = parseExpItem(array.optJSONObject(i));
                        // Null array slots give null items and are skipped, so items can be
                        // shorter than the JSON array.
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the category list response. Any exception while parsing, including a null object, is
     * printed and swallowed, and fields read before the failure keep their values.
     */
    public static class GifData implements IEntity {
        public long version;
        public List<ExpInfo> cateList;

        @Override
        public void readFromJson(JSONObject jsonObject) throws AppException {
            try {
                version = jsonObject.optLong(VERSION);
                JSONArray array = jsonObject.optJSONArray(CATE_LIST);
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    cateList = new ArrayList<>();
                    for (int i = 0; i < length; ++i) {
                        ExpInfo expInfo = parseCate(array.optJSONObject(i));
                        if (expInfo != null) {
                            cateList.add(expInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each parsed image is stamped with its category's id and name, so an item keeps its
         * origin after it is stored apart from its category.
         */
        private ExpInfo parseCate(JSONObject jsonObject) {
            ExpInfo info = null;
            if (jsonObject != null) {
                info = new ExpInfo();
                info.expPkgId = jsonObject.optString(CATE_ID);
                info.expName = jsonObject.optString(CATE_NAME);
                info.expSize = jsonObject.optInt(TOTAL_COUNT);
                JSONArray array = jsonObject.optJSONArray(IMAGE_LIST);
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    info.expItems = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        ExpItem item = parseExpItem(array.optJSONObject(i));
                        if (item != null) {
                            item.expPkgId = info.expPkgId;
                            item.expPicText = info.expName;
                            info.expItems.add(item);
                        }
                    }
                }
            }
            return info;
        }
    }

    private static final String PAGE = "page";
    private static final String COUNT = "count";
    private static final String VERSION = "version";
    /**
     * Number of items asked for per request, used by both the image page request and the category
     * request.
     */
    private static final int PAGE_COUNT = 24;
    private static final String CATE_LIST = "cate_list";
    private static final String CATE_NAME = "cate_name";
    private static final String CATE_ID = "cate_id";
    private static final String TOTAL_COUNT = "total_count";
    private static final String THUMB_URL = "thumb_url";
    private static final String LIST = "list";
    private static final String SOURCE = "source";
    private static final String ORIGIN_URL = "origin_url";
    private static final String ID = "id";
    private static final String IMAGE_LIST = "image_list";
    /**
     * Broadcast action sent by requestCateList when categories change and a tip was requested.
     */
    private static final String THIRD_EXP_DATA_CHANGE = "com.tencent.qqpinyin.exp_data_change";
}
