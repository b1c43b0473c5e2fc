/*
 * Declares the share operations that other modules call, for QQ, QZone, WeChat and Weibo.
 * ShareManager resolves one implementation through the router and hands it out to callers. The
 * Deprecated methods take prebuilt WeChat messages or QQ bundles instead of plain strings.
 */
package com.tencent.qqpinyin.share.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.passportsdk.IResponseUIListener;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

public interface ShareApi {

    class ShareManager{
        public static ShareApi getInstance(){
            return instance;
        }

        /**
         * The router lookup for "share/api" runs once, when ShareManager is first initialized, so
         * the router must be ready before the first getInstance call. The cast requires the
         * registered object to implement ShareApi.
         */
        static ShareApi instance = (ShareApi) RouterBus.getInstance().build("share/api").navigation();
    }

    void shareToQQ(Activity activity, String getTitle, String getSummary, String getTargetUrl, String getImageUrl);

    void shareToQQZone(Activity activity, String img, String qzone, String qrcode, String qshare);

    void shareToWeixinFriend(Activity activity, String img, String wexin_friend, String qrcode, String qshare);

    void shareToWeixin(Activity activity, String img, String wexin, String qrcode, String qshare);

    void shareToWeibo(Activity activity, String image, String weibo, String qrcode, String qshare);

    void shareToWeiboActivity(Context context, String string, String image);

    /**
     * 分享到微信
     */
    @Deprecated
    void shareToWeiXin(final Context context, final int scene, WXMediaMessage message, final IResponseUIListener callback);

    @Deprecated
    void shareToQQ(Activity activity, Bundle qshareBundle ,IResponseUIListener callback);


    @Deprecated
    void shareToQzone(Activity activity, Bundle qqshareBundle ,IResponseUIListener callback);

}
