/*
 * Turns a skin-center deep link into a skin store launch. It can open a single skin by id with a
 * decoded url, picture and name, open the store home, or build a skin ad from query parameters and
 * open it against the current skin id. The id and exfrom values are read in the constructor; every
 * other parameter is read only inside handle().
 */
package com.tencent.qqpinyin.deeplink;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.SkinStoreActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinAdList;
import com.tencent.qqpinyin.skinstore.fragment.SkinRecommendFragment;
import com.tencent.qqpinyin.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 皮肤中心Uri处理
 */
public final class SkinUriHandler implements UriHandler {
	private Uri uri;
	private Context context;
	private String host;
	private String skinId;
	private String exFrom;
	
    public SkinUriHandler(Uri uri, Context context) {
        this.context = context;
        this.uri = uri;
        this.skinId = uri.getQueryParameter("id");
        this.exFrom = uri.getQueryParameter("exfrom");
        this.host = uri.getAuthority();
    }
	
	@Override
	public void handle() {
		if ("skin".equals(host)) { // 进入单个皮肤
            String sceneId = exFrom;
            // The id stays 0 when "id" is missing or not a number, because Long.parseLong throws
            // NumberFormatException on null or bad text; for example, id=abc gives 0.
            long id = 0;
            try {
                id = Long.parseLong(skinId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // When exfrom is "friends" (in any case), id 0 is always passed whatever the link's id
            // was; the raw exfrom still goes through as the scene id.
            if ("friends".equalsIgnoreCase(exFrom)) {
                id = 0;
            }
            // is_local is passed as is; url, pic_url and text also go through decodeParam.
            String isLocal = uri.getQueryParameter("is_local");
            String urlStr = uri.getQueryParameter("url");
            // getQueryParameter has already decoded once, so decodeParam decodes a second time; a
            // url sent as %253A arrives here as %3A and ends up as ":".
            String url = decodeParam(urlStr);
            String urlPicStr = uri.getQueryParameter("pic_url");
            String urlPic = decodeParam(urlPicStr);
            String name = uri.getQueryParameter("text");
            name = decodeParam(name);
            SkinStoreActivity.launchWithSkin(context, id, sceneId, isLocal,
                    url, urlPic, name);
        } else if ("skinstore".equals(host)) { //启动皮肤中心
            SkinStoreActivity.launch(context);
        } else if ("skinstoreAd".equals(host)) {
            SkinAdList.SkinAd skinAd = new SkinAdList.SkinAd();
            skinAd.adId = AppUtils.parseIntOrZero(uri.getQueryParameter("ad_id"));
            skinAd.adName = uri.getQueryParameter("ad_name");
            skinAd.adType =  AppUtils.parseIntOrZero(uri.getQueryParameter("ad_type"));
            skinAd.adUrl = uri.getQueryParameter("ad_url");
            skinAd.adPic = uri.getQueryParameter("ad_pic");
            SkinManager manager = SkinManager.getInstance(context);
            // The ad is opened with the id of the skin currently in use.
            long id = manager.getCurrentSkinId();
			SkinRecommendFragment.openSkinAd(skinAd, context, id);
           
        }
	}
	
	/**
	 * 对参数进行解码，空值或"null"返回空串
	 */
	private static String decodeParam(String param) {
		String content;
		// Missing, empty or literal "null" values (in any case) all map to "", so callers never
		// get null; for other values URLDecoder also turns "+" into a space.
		if (TextUtils.isEmpty(param) || "null".equalsIgnoreCase(param)) {
			content = "";
		} else {
			try {
				content = URLDecoder.decode(param, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				content = "";
			}
		}
		return content;
	}

}
