/*
 * Builds and queues network requests for the skin store, the DIY skin maker, the quick phrase shop
 * and the synced list of downloaded skins, and adds a few local helpers. Each request method fills
 * a list of KeyValue parameters and picks a URL: either a path put into the ${q} slot of
 * SKIN_LIST_COMMON_URL, or a fixed endpoint constant. It wraps both in a RequestWrapper built on
 * the application context, tags it, sets the caller's parser as callback and passes the wrapped
 * Request to the RequestManager singleton, so results reach the caller only through that parser.
 * The class keeps no fields of its own. reportInstall and syncUserInfo ask RequestManager.hasTag
 * before queuing, and they and the show-count helpers read or write persisted settings and
 * preferences.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.common.api.MyInfoBean;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.module.AppInterfaceProxyImpl;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.bean.NewInstallUploadState;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseAuthorList;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseBannerList;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCategoryDetail;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseMineDetail;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseModuleDetail;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseModuleList;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseSearchTagList;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseWordDetail;
import com.tencent.qqpinyin.skinstore.bean.SearchList;
import com.tencent.qqpinyin.skinstore.bean.SkinAdList;
import com.tencent.qqpinyin.skinstore.bean.SkinCategoryList;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYList;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYTagList;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.bean.SkinList;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.bean.SkinUpdateInfo;
import com.tencent.qqpinyin.skinstore.bean.SkinUploadData;
import com.tencent.qqpinyin.skinstore.helper.NetworkStatus;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinStoreManager {
    /**
     * Each loader replaces ${q} with an endpoint path ending in "?q=", so "recommend?q=" yields
     * the mobile_skin/recommend?q= address; buildSkinDownloadUrl shows an encoded query being
     * appended right after that "?q=".
     */
    private static final String SKIN_LIST_COMMON_URL = "https://assets.example/QQinput/mobile_skin/${q}";

    public static final String SPLASH_CONFIG_URL = CommunityUrls.apiHost + "/api/ad/config/qidian_splash";
    public static final String SKIN_DETAIL_URL = CommunityUrls.apiHost + "/api/skin/detail";

    // 皮肤同步/删除/获取
    public static final String ADD_DOWNLOADED_SKIN_URL = CommunityUrls.apiHost + "/api/skin/add_downloaded_skin";
    public static final String DEL_DOWNLOADED_SKIN_URL = CommunityUrls.apiHost + "/api/skin/del_downloaded_skin";
    public static final String GET_DOWNLOADED_SKIN_URL = CommunityUrls.apiHost + "/api/skin/get_downloaded_skin";

    /**
     * The only parameter is "ver" with an empty value; the finished URL also serves as the request
     * tag, so requests of this kind share one tag.
     */
    public static <T> void loadRecommendSkins(JsonDataParser<SkinRecommendList> handler) {
        List<KeyValue> params = new ArrayList<>();

        KeyValue keyVersion = new KeyValue();
        keyVersion.setKey("ver");
        keyVersion.setValue("");
        params.add(keyVersion);

        String url = SKIN_LIST_COMMON_URL.replace("${q}", "recommend?q=");
        RequestWrapper<SkinRecommendList> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);

        // Tagging with the URL is the pattern every loader here follows; the tag is what
        // RequestManager.hasTag is later asked about in reportInstall and syncUserInfo.
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Same flow as loadRecommendSkins, but "ver" is sent as the literal string "-1" rather than an
     * empty value.
     */
    public static <T> void loadAdList(JsonDataParser<SkinAdList> handler) {
        List<KeyValue> params = new ArrayList<>();

        KeyValue keyVersion = new KeyValue();
        keyVersion.setKey("ver");
        keyVersion.setValue("-1");
        params.add(keyVersion);

        String url = SKIN_LIST_COMMON_URL.replace("${q}", "ad_list?q=");
        RequestWrapper<SkinAdList> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);

        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Sends an empty but non-null parameter list, unlike checkSkinUpdates and loadDownloadedSkins,
     * which pass null to the wrapper.
     */
    public static <T> void loadCategoryList(JsonDataParser<SkinCategoryList> handler) {
        List<KeyValue> params = new ArrayList<>();
        String url = SKIN_LIST_COMMON_URL.replace("${q}", "cate_list?q=");
        RequestWrapper<SkinCategoryList> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);

        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Parameters are added in the order branch, order, page, perpage, id; for example branch 2,
     * order 1, id 30, page 1, perpage 20 gives five KeyValue entries in that sequence. All five
     * values go in as ints.
     */
    public static <T> void loadSkinList(JsonDataParser<SkinList> handler, int branch, int order, int id, int page, int perpage) {
        List<KeyValue> params = new ArrayList<>();

        KeyValue branchkey = new KeyValue();
        branchkey.setKey("branch");
        branchkey.setValue(branch);
        params.add(branchkey);

        KeyValue orderKey = new KeyValue();
        orderKey.setKey("order");
        orderKey.setValue(order);
        params.add(orderKey);

        KeyValue pageKey = new KeyValue();
        pageKey.setKey("page");
        pageKey.setValue(page);
        params.add(pageKey);

        KeyValue perpageKey = new KeyValue();
        perpageKey.setKey("perpage");
        perpageKey.setValue(perpage);
        params.add(perpageKey);

        KeyValue idKey = new KeyValue();
        idKey.setKey("id");
        idKey.setValue(id);
        params.add(idKey);
        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_list?q=");

        RequestWrapper<SkinList> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);

        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Unlike the template-based loaders, this goes to SKIN_DETAIL_URL with the ENCRYPT_WALL method
     * and caching switched off, so each call is meant to reach the server for fresh detail.
     */
    public static <T> void loadSkinDetail(JsonDataParser<SkinDetailBean> handler, Long skinId) {
        List<KeyValue> params = new ArrayList<>();
        // api/skin/detail
        KeyValue skinIdKey = new KeyValue();
        skinIdKey.setKey("skin_id");
        skinIdKey.setValue(skinId);
        params.add(skinIdKey);

        String url = SKIN_DETAIL_URL;
        RequestWrapper<SkinDetailBean> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params, Request.RequestMethod.ENCRYPT_WALL);

        requestParams.setTag(url);
        requestParams.setCacheEnabled(false);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * The keywords are URL-encoded as UTF-8 before being stored as "key_words"; a Chinese word
     * such as 猫 becomes "%E7%8C%AB". The app version and sortType go into the URL itself, while
     * page and perpage travel as parameters.
     */
    public static <T> void searchSkins(JsonDataParser<SearchList> handler, String keyWords, int page, int perpage, int sortType) {
        List<KeyValue> params = new ArrayList<>();

        KeyValue keyWordsKey = new KeyValue();
        keyWordsKey.setKey("key_words");
        String encodedKeyWords = "";
        try {
            // If encoding fails, the catch leaves encodedKeyWords empty, so an empty "key_words"
            // is sent; a null keyWords makes URLEncoder.encode throw NullPointerException, which
            // this catch does not handle.
            encodedKeyWords = URLEncoder.encode(keyWords, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        keyWordsKey.setValue(encodedKeyWords);
        params.add(keyWordsKey);

        KeyValue pageKey = new KeyValue();
        pageKey.setKey("page");
        pageKey.setValue(page);
        params.add(pageKey);

        KeyValue perpageKey = new KeyValue();
        perpageKey.setKey("perpage");
        perpageKey.setValue(perpage);
        params.add(perpageKey);

        String version = AppPackageUtil.getAppVersion(QQPYInputMethodApplication.getApplictionContext());
        // Locale.CHINA fixes how %d is formatted, so sortType 3 always becomes "type=3" with ASCII
        // digits.
        String url = String.format(Locale.CHINA, "https://assets.example/QQinput/mobile_skin/search?version=%s&type=%d&q=", version, sortType);

        RequestWrapper<SearchList> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);
        // The tag is built from the template with the %s and %d placeholders left unfilled, so
        // every search shares one tag whatever version or sort type is used.
        requestParams.setTag(SKIN_LIST_COMMON_URL.replace("${q}", "search?version=%s&type=%d&q="));
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Returns true only when the URI names something already on the device: an installed skin for
     * the skin prefix, or a stored third-party expression for the thirdexp prefix; empty input,
     * any other prefix or a missing id gives false.
     */
    public static boolean isLocalSkinUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        // 本地皮肤
        if (uri.startsWith("com.tencent.qqpinyin.skin")) {
            final Uri skinUri = Uri.parse(uri);
            final String skinIdStr = skinUri.getQueryParameter("id");
            if (TextUtils.isEmpty(skinIdStr)) {
                return false;
            }
            // -1 is the fallback, so an id that does not parse as a long, or a parsed value of
            // zero or below, skips the SkinManager lookup and falls through to false.
            long skinId = -1;
            try {
                skinId = Long.parseLong(skinIdStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (skinId > 0) {
                final SkinManager skinManager = SkinManager.getInstance();
                // A positive id still returns false unless SkinManager actually holds a skin with
                // that id.
                if (skinManager.getSkinById(skinId) != null) {
                    return true;
                }
            }

        } else if (uri.startsWith("com.tencent.qqpinyin.thirdexp")) {
            String resId = "";
            String querySkinId = Uri.parse(uri).getQueryParameter("id");
            if (TextUtils.isEmpty(querySkinId)) {
                // the id may not be readable as a query parameter, so match it in the raw string
                Pattern p = Pattern.compile("(?<=id=)(.+)(?=&)|(?<=id=)(.+)(?!&)");
                // When no query id can be read, the pattern takes the text after the first "id=":
                // up to the last "&" if one follows, otherwise to the end. For example
                // "...#id=abc&t=1" yields "abc" and "...#id=abc" yields "abc".
                Matcher matcher = p.matcher(uri);
                if (matcher.find()) {
                    resId = matcher.group();
                } else {
                    // With no regex match, querySkinId is empty here, so resId becomes empty too
                    // and the method returns false below.
                    resId = querySkinId;
                }
            } else {
                resId = querySkinId;
            }
            if (TextUtils.isEmpty(resId)) {
                return false;
            }
            // The extracted id counts as local only if ExpRepository returns an entry for it.
            if (ExpRepository.getInstance().getExp(resId) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is a POST with no parameter list, caching off and encrypted POST on. It uses a
     * JsonEntityParser where most loaders take a JsonDataParser.
     */
    public static void checkSkinUpdates(JsonEntityParser<SkinUpdateInfo> handler) {
        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_update?q=");
        RequestWrapper<SkinUpdateInfo> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, null, Request.RequestMethod.POST);
        requestParams.setCacheEnabled(false);
        requestParams.setEncryptedPost(true);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Sends the source-list version stored in SettingsManager as "ver"; this method does not
     * change that stored version itself.
     */
    public static void loadDiySources(JsonDataParser<SkinDIYData> handler) {
        List<KeyValue> params = new ArrayList<>();
        long version = SettingsManager.getInstance().getSourceListVersion();
        params.add(new KeyValue("ver", version));
        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_maker/source_list?q=");
        RequestWrapper<SkinDIYData> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Builds a multipart POST: every field of SkinUploadData becomes a form parameter, and one or
     * two files are attached before the request is queued with encrypted POST on.
     */
    public static void uploadSkin(JsonDataParser<SkinId> handler, SkinUploadData skinUploadData) {
        List<KeyValue> params = new ArrayList<>();

        // 皮肤名称
        params.add(new KeyValue("skin_name", skinUploadData.skinName));

        // 皮肤类型
        params.add(new KeyValue("skin_cate", skinUploadData.category));

        // 皮肤标签
        params.add(new KeyValue("skin_tag", skinUploadData.tag));

        // 是否是3D皮肤
        params.add(new KeyValue("is_3d", skinUploadData.is3d));

        // 是否有声音
        params.add(new KeyValue("is_sound", skinUploadData.isSound));

        // 背景ID
        params.add(new KeyValue("bg_id", skinUploadData.bgId));

        // "bt_id" is sent straight from the btId field of SkinUploadData.
        params.add(new KeyValue("bt_id", skinUploadData.btId));

        // 字体ID
        params.add(new KeyValue("font_id", skinUploadData.fontId));

        // 声音ID
        params.add(new KeyValue("sound_id", skinUploadData.soundId));

        // 皮肤背景来源
        params.add(new KeyValue("bg_from", skinUploadData.bgFrom));

        // 皮肤来源
        params.add(new KeyValue("skin_from", skinUploadData.skinFrom));

        // 皮肤版本
        String lowVersion = skinUploadData.skinModeType == 1 ? "6.7.0.3097" : "6.4.0.2752";
        params.add(new KeyValue("lowver", lowVersion));

        // 有无手机号码
        params.add(new KeyValue("has_phone", skinUploadData.hasPhone));

        // 是否有地域信息
        params.add(new KeyValue("is_dey", skinUploadData.isDey));

        // 区域ID
        params.add(new KeyValue("dey_id", skinUploadData.deyId));

        // 皮肤故事
        params.add(new KeyValue("skin_story", skinUploadData.story));

        // The raw mode is also sent as "skin_mode_type", next to the "lowver" derived from it
        // above.
        params.add(new KeyValue("skin_mode_type", skinUploadData.skinModeType));

        // 创建时间(yyyy-MM-dd HH:mm:ss)
        String createTime = skinUploadData.createTime;
        // An empty or null createTime is replaced by the current time, formatted with the device's
        // default locale and time zone.
        if (TextUtils.isEmpty(createTime)) {
            final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createTime = dateFormatter.format(new Date());

        }
        params.add(new KeyValue("create_time", createTime));

        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_maker/skin_upload?q=");
        RequestWrapper<SkinId> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params, Request.RequestMethod.POST);

        requestParams.setTag(url);
        requestParams.setCallback(handler);

        ArrayList<FileEntity> files = new ArrayList<>();

        // The PNG icon is attached only for a 3D skin (is3d exactly 1) that has a non-empty
        // iconPath; otherwise the upload carries just the zip.
        if (skinUploadData.is3d == 1 && !TextUtils.isEmpty(skinUploadData.iconPath)) {
            FileEntity iconFileEntity = new FileEntity();
            iconFileEntity.fileName = new File(skinUploadData.iconPath).getName();
            iconFileEntity.name = "skin_icon";
            iconFileEntity.filePath = skinUploadData.iconPath;
            iconFileEntity.mimeType = "image/png";
            files.add(iconFileEntity);
        }
        // The zip entry is always added, so zipPath must be non-null: new File(null) throws
        // NullPointerException before anything is queued.
        FileEntity skinFileEntity = new FileEntity();
        skinFileEntity.fileName = new File(skinUploadData.zipPath).getName();
        skinFileEntity.filePath = skinUploadData.zipPath;
        skinFileEntity.name = "skin_zip";
        skinFileEntity.mimeType = "application/zip";
        files.add(skinFileEntity);

        // The file list is set directly on the Request returned by the wrapper, then encrypted
        // POST is switched on; both happen before addRequest so the queued request carries them.
        requestParams.getRequest().files = files;
        requestParams.setEncryptedPost(true);

        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Sends skin_id, reason and description through the default method of the template-based
     * loaders; the reply is parsed into ReportResult, which keeps nothing from it.
     */
    public static void reportSkin(JsonDataParser<ReportResult> handler, long id, String reason, String desc) {
        List<KeyValue> params = new ArrayList<>();

        // 皮肤id
        params.add(new KeyValue("skin_id", id));

        // 举报原因
        params.add(new KeyValue("reason", reason));

        // 描述
        params.add(new KeyValue("description", desc));

        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_maker/skin_report?q=");
        RequestWrapper<ReportResult> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * The page size goes in as "num" here, not "perpage" as in loadSkinList and searchSkins.
     */
    public static void loadRecommendedDiySkins(JsonDataParser<SkinList> handler, int page, int perpage) {
        List<KeyValue> params = new ArrayList<>();
        // 当前页面
        params.add(new KeyValue("page", page));

        // 每页数量
        params.add(new KeyValue("num", perpage));

        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_maker/skin_recommend?q=");

        RequestWrapper<SkinList> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Requests the ad list for the skin maker entrance with no parameters, parsed into the same
     * SkinAdList type as loadAdList.
     */
    public static void loadEntranceAds(JsonDataParser<SkinAdList> handler) {
        List<KeyValue> params = new ArrayList<>();
        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_maker/skin_entrance?q=");
        RequestWrapper<SkinAdList> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);

        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Like loadDiySources, this sends a locally stored version (the label list version here) as
     * "ver".
     */
    public static void loadLabelList(JsonDataParser<SkinDIYTagList> handler) {
        List<KeyValue> params = new ArrayList<>();
        long latestVersion = SettingsManager.getInstance().getLabelListVersion();
        params.add(new KeyValue("ver", latestVersion));

        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_maker/label_list?q=");
        RequestWrapper<SkinDIYTagList> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Sends an empty parameter list and hands the parsed SkinDIYList to a JsonEntityParser rather
     * than a JsonDataParser.
     */
    public static void syncPbSkins(JsonEntityParser<SkinDIYList> handler) {
        List<KeyValue> params = new ArrayList<>();
        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_maker/pb_skin_sync?q=");
        RequestWrapper<SkinDIYList> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Joins the ids into one comma-separated string. For example ["11","12"] builds "11,12," and
     * deleteCharAt drops the trailing comma to give "11,12".
     */
    public static void deleteSkins(JsonDataParser<SkinId> handler, List<String> skinIds) {
        List<KeyValue> params = new ArrayList<>();
        // For a null or empty list no "skin_ids_str" parameter is added at all, yet the delete
        // request is still queued with no ids.
        if (CollectionUtils.isNotEmpty(skinIds)) {
            StringBuilder idsBuilder = new StringBuilder();
            for (String skinId : skinIds) {
                idsBuilder.append(skinId).append(",");
            }
            idsBuilder.deleteCharAt(idsBuilder.length() - 1);
            params.add(new KeyValue("skin_ids_str", idsBuilder));
        }
        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_maker/skin_del?q=");
        RequestWrapper<SkinId> requestParams = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), url, params);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }


    /**
     * Reply type for uploadSkin, deleteSkins and the downloaded-skin calls. Missing keys read as
     * an empty string (optString) or 0 (optInt), and a null object leaves all three fields at
     * their defaults.
     */
    public static class SkinId implements IEntity {
        public String skinId;
        public String picSquare;
        public int shareType;

        @Override
        public void readFromJson(JSONObject jsonObject) throws AppException {
            if (jsonObject == null) {
                return;
            }

            this.skinId = jsonObject.optString("skin_id");
            this.shareType = jsonObject.optInt("share_type");
            this.picSquare = jsonObject.optString("pic_square");
        }
    }

    /**
     * Ignores the body entirely; callers of reportSkin learn only whether the request succeeded or
     * failed through the parser's callbacks.
     */
    public static class ReportResult implements IEntity {
        @Override
        public void readFromJson(JSONObject jsonObject) throws AppException {
            return;
        }
    }

    /**
     * Builds a URL without sending anything: the skin id and the current user go through
     * ConfigApiClient.buildQuery, and the result is appended after "skin_download?q=".
     */
    public static String buildSkinDownloadUrl(Context context, String skinId) {
        User user = UserManager.getInstance().getCurrentUser();
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("skin_id", skinId));
        String encodedParam = ConfigApiClient.getInstance().buildQuery(context, user, params);

        String url = SKIN_LIST_COMMON_URL.replace("${q}", "skin_maker/skin_download?q=");
        return url + encodedParam;
    }

    /**
     * Prefers the WebView default user agent, available from API 17, and falls back to the
     * "http.agent" system property on older devices or when the WebView call throws; a null or
     * empty result becomes "", so callers never get null.
     */
    public static String getUserAgent(Context context) {
        String ua = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                ua = System.getProperty("http.agent");
            }
        } else {
            ua = System.getProperty("http.agent");
        }

        if (TextUtils.isEmpty(ua)) {
            return "";
        }
        return ua;
    }

    private static final String REPORT_INSTALL_URL = "https://services.example/api/report/install";

    /**
     * Sends the install report at most once per device state. It exits early with no network, when
     * a request with this tag is already known to RequestManager, when the report type is not 1 or
     * a report has already succeeded, or when the privacy agreement check fails.
     */
    public static void reportInstall(Context context) {
        if (!DictConfigClient.isNetworkAvailable(context)) {
            return;
        }

        if (RequestManager.getInstance().hasTag(REPORT_INSTALL_URL)) {
            return;
        }

        int settingType = SettingsManager.getInstance().getInstallReportType();
        boolean isReported = SettingsManager.getInstance().isInstallReported();

        if (settingType == 1 && !isReported) {
            if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
                return;
            }
            // The wrapper gets null parameters; the values sent come from the callback's getParams
            // override below.
            RequestWrapper<NewInstallUploadState> requestParams = new RequestWrapper(QQPYInputMethodApplication.getApplictionContext()
                    , REPORT_INSTALL_URL, null, Request.RequestMethod.ENCRYPT_WALL);

            requestParams.setCacheEnabled(false);
            requestParams.setTag(REPORT_INSTALL_URL);
            requestParams.setCallback(new JsonEntityParser<NewInstallUploadState>() {
                @Override
                public List<KeyValue> getParams() {
                    // Device identifiers and the operator code are read inside getParams, so they
                    // are gathered from the device only when the request asks the parser for its
                    // parameters.
                    DeviceProfile deviceInfo = DeviceProfile.Holder.get(context);
                    String imei = deviceInfo.getImei();
                    String androidId = deviceInfo.getAndroidId();
                    String androidMac = DeviceProfile.getDefaultMacAddress(context);
                    String operatorCode = ReportParamBuilder.getInstance(context).getOperatorCode();

                    List<KeyValue> params = new ArrayList<>();
                    params.add(new KeyValue("imei", imei));
                    params.add(new KeyValue("androidid", androidId));
                    params.add(new KeyValue("mac", androidMac));
                    params.add(new KeyValue("source", operatorCode));
                    // The "oaid" value comes from getEmpty2 on ReportParamBuilder, used as it
                    // stands.
                    params.add(new KeyValue("oaid", ReportParamBuilder.getInstance(context).getEmpty2()));
                    return params;
                }

                @Override
                public void onResult(NewInstallUploadState result) {
                    super.onResult(result);
                    // Only a non-null result sets the reported flag; an error or a null result
                    // leaves it false, so the next call to reportInstall tries again.
                    if (result != null) {
                        SettingsManager.getInstance().setInstallReported(true);
                    }
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                }
            });

            RequestManager.getInstance().addRequest(requestParams.getRequest());
        }
    }

    /**
     * Fixed quick phrase endpoints; each loader below uses its URL both as the address and as the
     * request tag.
     */
    private static final String QUICK_PHRASE_BANNER_LIST_URL = "https://services.example/api/quick_word/banner_list";
    private static final String QUICK_PHRASE_MODULE_LIST_URL = "https://services.example/api/quick_word/module_list";
    private static final String QUICK_PHRASE_SEARCH_CONFIG_URL = "https://services.example/api/quick_word/search_config";
    private static final String QUICK_PHRASE_SEARCH_RESULT_URL = "https://services.example/api/quick_word/search_result";
    private static final String QUICK_PHRASE_MODULE_DETAIL_URL = "https://services.example/api/quick_word/module_detail";
    private static final String QUICK_PHRASE_CATEGORY_DETAIL_URL = "https://services.example/api/quick_word/category_detail";
    private static final String QUICK_PHRASE_ADD_USER_TYPE_URL = "https://services.example/api/quick_word/user_add_cate";
    private static final String QUICK_PHRASE_MINE_DETAIL_URL = "https://services.example/api/quick_word/mine_detail_for_shop";
    private static final String QUICK_PHRASE_DEL_USER_TYPE_URL = "https://services.example/api/quick_word/user_del_type";
    private static final String QUICK_PHRASE_SMALL_DETAIL_URL = "https://services.example/api/quick_word/small_detail_for_client";
    private static final String QUICK_PHRASE_SORT_USER_TYPE_URL = "https://services.example/api/quick_word/user_sort_type";
    private static final String QUICK_PHRASE_WATCH_OTHER_URL = "https://services.example/api/quick_word/watch_other_detail";
    private static final String QUICK_PHRASE_AUTHORS_URL = "https://services.example/api/quick_word/category_author_list";

    /**
     * Every quick phrase loader follows this pattern: the ENCRYPT_WALL method, caching off, and
     * the URL as tag. The banner and module lists send no parameters at all.
     */
    public static void loadQuickPhraseBanners(JsonDataParser<QuickPhraseBannerList> handler) {
        RequestWrapper<QuickPhraseBannerList> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_BANNER_LIST_URL
                        , null, Request.RequestMethod.ENCRYPT_WALL);

        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_BANNER_LIST_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    public static void loadQuickPhraseModules(JsonDataParser<QuickPhraseModuleList> handler) {
        RequestWrapper<QuickPhraseModuleList> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_MODULE_LIST_URL
                        , null, Request.RequestMethod.ENCRYPT_WALL);

        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_MODULE_LIST_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    public static void loadQuickPhraseSearchTags(JsonDataParser<QuickPhraseSearchTagList> handler) {
        List<KeyValue> params = new ArrayList<>();
        // "ver" is always sent empty, so no local version of the search config is passed to the
        // server.
        params.add(new KeyValue("ver", ""));
        RequestWrapper<QuickPhraseSearchTagList> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_SEARCH_CONFIG_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);

        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_SEARCH_CONFIG_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Unlike searchSkins, the word is passed as is and the charset is set to UTF-8 on the wrapper
     * instead of pre-encoding the value.
     */
    public static void searchQuickPhrases(String word, JsonDataParser<QuickPhraseModuleDetail> handler) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("word", word));
        RequestWrapper<QuickPhraseModuleDetail> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_SEARCH_RESULT_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_SEARCH_RESULT_URL);
        requestParams.setCharset("UTF-8");
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    public static void loadQuickPhraseModuleDetail(String moduleId, JsonDataParser<QuickPhraseModuleDetail> handler) {
        List<KeyValue> params = new ArrayList<>();
        // The module id travels as "mid".
        params.add(new KeyValue("mid", moduleId));
        RequestWrapper<QuickPhraseModuleDetail> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_MODULE_DETAIL_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_MODULE_DETAIL_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    public static void loadQuickPhraseCategoryDetail(String cateId, JsonDataParser<QuickPhraseCategoryDetail> handler) {
        List<KeyValue> params = new ArrayList<>();
        // The current user id is read at call time and sent with the category id; addUserCategory
        // builds the same two parameters for a different endpoint.
        String userId = UserManager.getInstance().getUserId();
        params.add(new KeyValue("cateId", cateId));
        params.add(new KeyValue("userId", userId));
        RequestWrapper<QuickPhraseCategoryDetail> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_CATEGORY_DETAIL_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_CATEGORY_DETAIL_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    public static void addUserCategory(String cateId, JsonDataParser<QuickPhraseCategoryDetail> handler) {
        List<KeyValue> params = new ArrayList<>();
        String userId = UserManager.getInstance().getUserId();
        params.add(new KeyValue("cateId", cateId));
        params.add(new KeyValue("userId", userId));
        RequestWrapper<QuickPhraseCategoryDetail> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_ADD_USER_TYPE_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_ADD_USER_TYPE_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Sends an empty parameter list; which user's phrases come back is not chosen by any parameter
     * set here.
     */
    public static void loadMineQuickPhrases(JsonDataParser<QuickPhraseMineDetail> handler) {
        List<KeyValue> params = new ArrayList<>();
        RequestWrapper<QuickPhraseMineDetail> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_MINE_DETAIL_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_MINE_DETAIL_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    public static void deleteUserTypes(Collection<String> typeIds, JsonDataParser<QuickPhraseMineDetail> handler) {
        List<KeyValue> params = new ArrayList<>();
        // All ids travel as a single "typeIds" string joined by StringHelper.joinWithComma.
        String typeIdsConcat = StringHelper.joinWithComma(typeIds);
        params.add(new KeyValue("typeIds", typeIdsConcat));
        RequestWrapper<QuickPhraseMineDetail> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_DEL_USER_TYPE_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_DEL_USER_TYPE_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    public static void loadSmallQuickPhraseDetail(String typeId, JsonDataParser<QuickPhraseWordDetail> handler) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("typeId", typeId));
        RequestWrapper<QuickPhraseWordDetail> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_SMALL_DETAIL_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_SMALL_DETAIL_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    public static void sortUserTypes(Collection<String> typeIds, JsonDataParser<QuickPhraseMineDetail> handler) {
        List<KeyValue> params = new ArrayList<>();
        String typeIdsConcat = StringHelper.joinWithComma(typeIds);
        params.add(new KeyValue("typeIds", typeIdsConcat));
        RequestWrapper<QuickPhraseMineDetail> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_SORT_USER_TYPE_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_SORT_USER_TYPE_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Asks for another user's phrase collection by "uid" and parses the reply into the same
     * QuickPhraseMineDetail type as the user's own list.
     */
    public static void watchOtherUser(String uid, JsonDataParser<QuickPhraseMineDetail> handler) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uid", uid));
        RequestWrapper<QuickPhraseMineDetail> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_WATCH_OTHER_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_WATCH_OTHER_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    public static void loadCategoryAuthors(String cateId, JsonDataParser<QuickPhraseAuthorList> handler) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("cateId", cateId));
        RequestWrapper<QuickPhraseAuthorList> requestParams =
                new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(), QUICK_PHRASE_AUTHORS_URL
                        , params, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(QUICK_PHRASE_AUTHORS_URL);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Fetches profile info only for an account that is logged in but has no community uid yet; a
     * null context or AccountApi, a missing login, an existing uid or no network each ends the
     * call before any request.
     */
    public static void syncUserInfo(Context context) {
        if (context == null) {
            return;
        }
        AccountApi accountApi = AccountApi.Holder.getInstance(context);
        if (accountApi == null) {
            return;
        }
        // community login has uid
        if (!accountApi.isLogin() || !TextUtils.isEmpty(accountApi.getCommunityUid())) {
            return;
        }

        if (!NetworkStatus.isNetworkConnected(context)) {
            return;
        }
        String reqUrl = AppInterfaceProxyImpl.URL_MY_USER_INFO;
        // The tag adds "?uid=1" to the URL, so duplicate checks use this string rather than the
        // bare address.
        String reqTag = reqUrl + "?uid=1";
        if (RequestManager.getInstance().hasTag(reqTag)) {
            return;
        }
        final List<KeyValue> params = new ArrayList<>();
        RequestWrapper<MyInfoBean> requestParams =
                new RequestWrapper<MyInfoBean>(context, reqUrl, params, Request.RequestMethod.ENCRYPT_WALL);

        requestParams.setCacheEnabled(false);
        requestParams.setTag(reqTag);
        requestParams.setCallback(new JsonDataParser<MyInfoBean>() {
            @Override
            public void onResult(MyInfoBean result) {
                super.onResult(result);
                // A null result or an empty uid logs the account out; a uid is stored through
                // setUidForOldVersionData, so a later call stops at the uid check above.
                if ((result == null) || (TextUtils.isEmpty(result.uid))) {
                    accountApi.logout();
                } else {
                    accountApi.setUidForOldVersionData(result.uid);
                }
            }

            @Override
            public void onError(AppException ae) {
                // Any request error also logs out, so a failed sync leaves the user signed out
                // rather than still lacking a uid.
                super.onError(ae);
                if (accountApi != null) {
                    accountApi.logout();
                }
            }
        });
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    // keep the highest show count
    public static void saveRecommendShowCount(Context context, long count) {
        if (context == null) return;
        long lastCount = PrefUtils.getLong(context, "SkinStoreRecommendShowCount", 0);
        if (count > lastCount) {
            PrefUtils.putLong(context, "SkinStoreRecommendShowCount", count);
        }
    }

    // read the show count and reset it to 0
    public static long popRecommendShowCount(Context context) {
        // Returns the stored count and resets it, so two calls in a row return for example 8 and
        // then 0; nothing is written when the value is already 0, and a null context returns 0.
        if (context == null) return 0;
        long showCount = PrefUtils.getLong(context, "SkinStoreRecommendShowCount", 0);
        if (showCount > 0) {
            PrefUtils.putLong(context, "SkinStoreRecommendShowCount", 0);
        }
        return showCount;
    }

    // add downloaded skin id
    public static void addDownloadedSkin(long skinId, JsonDataParser<SkinId> handler) {
        String url = ADD_DOWNLOADED_SKIN_URL;
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("skinId", skinId));
        RequestWrapper<SkinId> requestParams = new RequestWrapper<>(
                QQPYInputMethodApplication.getApplictionContext(), url, params, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    // delete downloaded skin ids
    public static void deleteDownloadedSkins(List<String> skinIds, JsonDataParser<SkinId> handler) {
        String url = DEL_DOWNLOADED_SKIN_URL;
        List<KeyValue> params = new ArrayList<>();
        JSONArray idArray = new JSONArray();
        if (CollectionUtils.isNotEmpty(skinIds)) {
            for (String skinId : skinIds) {
                idArray.put(parseLongOrZero(skinId));
            }
        }
        // The "skinIds" parameter is always added, so a null or empty list sends an empty array
        // instead of leaving the key out.
        params.add(new KeyValue("skinIds", idArray));
        RequestWrapper<SkinId> requestParams = new RequestWrapper<>(
                QQPYInputMethodApplication.getApplictionContext(), url, params, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as for non-numeric or
     * out-of-range text, so every such value returns 0.
     */
    private static long parseLongOrZero(String value) {
        long skinId = 0L;
        try {
            skinId = Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return skinId;
    }

    // get downloaded skin ids
    public static void loadDownloadedSkins(JsonDataParser<SkinList> handler) {
        String url = GET_DOWNLOADED_SKIN_URL;
        RequestWrapper<SkinList> requestParams = new RequestWrapper<>(
                QQPYInputMethodApplication.getApplictionContext(), url, null, Request.RequestMethod.ENCRYPT_WALL);
        requestParams.setCacheEnabled(false);
        requestParams.setTag(url);
        requestParams.setCallback(handler);
        RequestManager.getInstance().addRequest(requestParams.getRequest());
    }

    /**
     * Logs one pingback event built from fixed code strings; no network request is queued here.
     */
    public static void reportStoreLaunch() {
        PingbackLogger.logEvent("c27", "c179", "c171", "c172", "c93");
    }
}
