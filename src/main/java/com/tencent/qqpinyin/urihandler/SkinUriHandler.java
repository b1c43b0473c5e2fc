/*
 * Routes skin-related URIs to skin-store screens by authority. The constructor caches id, exfrom,
 * index and the authority. handle then picks one of five targets: skin detail, skin store, an ad,
 * the DIY page or the quick-phrase list. Most targets go to the home activity through the router
 * with new-task and clear-top flags. Several branches log a c188 event whose value identifies the
 * route. Numeric query values that are missing or malformed fall back to 0 rather than failing.
 */
package com.tencent.qqpinyin.urihandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.app.api.skin.SkinInterface;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.HomeRouter;
import com.tencent.qqpinyin.skinstore.bean.SkinAdList;
import com.tencent.qqpinyin.skinstore.fragment.SkinRecommendFragment;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SkinUriHandler implements UriHandler {

    private Uri uri;
    private Context context;

    private String authority;

    /**
     * Raw query values cached by parseUri; they can be null.
     */
    private String skinId;
    private String exfrom;
    private String index;

    public SkinUriHandler(Uri uri, Context context) {
        this.context = context;
        this.uri = uri;
        parseUri(uri);
    }

    @Override
    public void handle() {
        if ("skin".equals(authority)) {
            reportEvent(1);
            // exfrom, not a "from" parameter, selects the detail source here.
            openSkin(exfrom);
        } else if ("skinstore".equals(authority)) {
            openSkinStore();
        } else if ("skinstoreAd".equals(authority)) {
            openAd(buildAdInfo());
        } else if ("skindiy".equals(authority)) {
            openSkinDiy();
        } else if ("quickphrase".equals(authority)) {
            openQuickPhrase();
        }
    }

    private void openQuickPhrase() {
        // This reads "index" again from the URI instead of using the cached field; the two hold
        // the same value.
        String index = uri.getQueryParameter("index");

        int position = 0;
        if (!TextUtils.isEmpty(index)) {
            try {
                // For example, "2" gives position 2, while "abc" throws, is caught, and leaves
                // position at 0.
                position = Integer.parseInt(index);
            } catch (final NumberFormatException e) {
                e.printStackTrace();
            }
        }
        reportEvent(5);

        QuickPhraseUriHandler.openQuickPhrase(context, position);
    }

    private void openSkinDiy() {
        String id = uri.getQueryParameter("id");
        if (TextUtils.isEmpty(id)) {
            // With no id, the DIY page is opened with "0".
            id = "0";
        }
        openSkinDiyPage(context, id);
    }

    private static void openSkinDiyPage(Context context, String id) {
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 1)
                .with("bg_id", StringHelper.trimOrEmpty(id))
                .with("key_to", "skin_store_diy")
                .navigation(context);
    }

    private SkinAdList.SkinAd buildAdInfo() {
        SkinAdList.SkinAd adInfo = new SkinAdList.SkinAd();

        String id = uri.getQueryParameter("ad_id");
        // parseIntOrZero keeps adId and adType numeric even when the parameters are missing. The
        // name, URL and picture fields may stay null.
        adInfo.adId = UiUtils.parseIntOrZero(id);
        adInfo.adName = uri.getQueryParameter("ad_name");
        String adType = uri.getQueryParameter("ad_type");
        adInfo.adType = UiUtils.parseIntOrZero(adType);
        adInfo.adUrl = uri.getQueryParameter("ad_url");
        adInfo.adPic = uri.getQueryParameter("ad_pic");
        return adInfo;
    }

    private void openAd(SkinAdList.SkinAd adInfo) {
        long uid = SkinInterface.AccountManager.getInstance(context).getUserId();
        SkinRecommendFragment.openAdTarget(adInfo, context, uid);
    }

    private void openSkinStore() {
        // If the cached index is missing or not a number, tab 0 is used.
        int index = 0;
        if (!TextUtils.isEmpty(this.index)) {
            try {
                index = Integer.parseInt(this.index);
            } catch (final NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Index 3 logs event 2 in addition to any event logged for "from" below; for example,
        // index=3&from=emoji logs 2 and then 3.
        if (index == 3) {
            reportEvent(2);
        }

        // The emoji, exp and voice sources all open home tab 0. Quickphrase opens the quick-phrase
        // list at position 0. Only an unrecognised or absent "from" honours the parsed index.
        String from = uri.getQueryParameter("from");
        if ("emoji".equals(from)) {
            reportEvent(3);
            openHome();
        } else if ("exp".equals(from)) {
            reportEvent(4);
            openHome();
        } else if ("voice".equals(from)) {
            reportEvent(6);
            openHome();
        } else if ("quickphrase".equals(from)) {
            reportEvent(5);
            QuickPhraseUriHandler.openQuickPhrase(context, 0);
        } else {
            HomeRouter.navigateHomeTab(context, index);
        }
    }

    private void openHome() {
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 0)
                .navigation(context);
    }

    private void openSkin(String from) {
        long id = 0;
        try {
            // Long.parseLong(null) throws NumberFormatException, so a missing id, like a
            // non-numeric one, leaves id at 0.
            id = Long.parseLong(skinId);
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        // A "friends" source in any case always sends skin id 0.
        if ("friends".equalsIgnoreCase(from)) {
            id = 0;
        }

        // is_local is passed through as is; url, pic_url and text are URL-decoded, turning missing
        // values into "".
        String isLocal = uri.getQueryParameter("is_local");
        String url = uri.getQueryParameter("url");
        url = decodeParam(url);
        String picUrl = uri.getQueryParameter("pic_url");
        picUrl = decodeParam(picUrl);
        String text = uri.getQueryParameter("text");
        text = decodeParam(text);

        startSkinDetail(context, id, from, isLocal, url, picUrl, text);
    }

    private static void startSkinDetail(Context context, long skinId, String fromType,
                                        String isLocal, String url, String picUrl, String text) {
        // Every string extra is trimmed or sent as "", so the detail screen never receives null
        // strings.
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 1)
                .with("key_to", "skin_store_detail")
                .with("key_skin_id", skinId)
                .with("key_from", StringHelper.trimOrEmpty(fromType))
                .with("key_is_local", StringHelper.trimOrEmpty(isLocal))
                .with("key_url", StringHelper.trimOrEmpty(url))
                .with("key_pic_url", StringHelper.trimOrEmpty(picUrl))
                .with("key_text", StringHelper.trimOrEmpty(text))
                .navigation(context);
    }


    private static void reportEvent(int type) {
        PingbackLogger.logKeyValue("c188", String.valueOf(type));
    }

    public void parseUri(Uri uri) {
        this.skinId = uri.getQueryParameter("id");
        this.exfrom = uri.getQueryParameter("exfrom");
        this.index = uri.getQueryParameter("index");

        this.authority = uri.getAuthority();
    }

    private String decodeParam(String param) {
        String real = "";
        if (!(TextUtils.isEmpty(param) || "null".equalsIgnoreCase(param))) {
            try {
                real = URLDecoder.decode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return real;
    }

}
