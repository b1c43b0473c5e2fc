/*
 * Process-wide singleton that looks up the host app's PinyinHostApi once, through RouterBus at
 * path /hostapp/remote_service, and forwards calls to it. The lookup result is cached. If it is
 * null, each method that goes through it does nothing and returns false, null or a fixed default.
 * Most calls pass the application context captured at construction, but the browser-opening
 * methods pass the caller's context. The only way to get the instance is getInstance, which needs
 * a Context.
 */
package com.tencent.qqpinyin.home.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.common.api.MyInfoCallbackInterface;
import com.tencent.qqpinyin.common.api.PinyinHostApi;
import com.tencent.qqpinyin.common.api.SkinInfoBean;
import com.tencent.qqpinyin.common.api.SkinInstallStateCallbackInterface;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.urihandler.UriHandler;

public class RemoteServiceProxy {
    /**
     * Created by getInstance and never reset here.
     */
    private static RemoteServiceProxy instance;
    /**
     * Application context, so the static singleton does not hold on to an Activity.
     */
    private Context appContext;
    /**
     * Null when RouterBus finds no provider for the path; every use here checks for that.
     */
    private PinyinHostApi remoteService;

    private RemoteServiceProxy(Context context) {
        appContext = context.getApplicationContext();
        // Resolved only once, so a provider that becomes available later is never picked up by
        // this instance.
        remoteService = (PinyinHostApi) RouterBus.getInstance().build("/hostapp/remote_service").navigation();
        if (remoteService != null) {
            // The host service gets the application context before any other call made through
            // this proxy.
            remoteService.initContext(appContext);
        }
    }

    /**
     * Double-checked locking: the first caller's context sets appContext, and later calls ignore
     * their context argument.
     */
    public static RemoteServiceProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteServiceProxy.class) {
                if (instance == null) {
                    instance = new RemoteServiceProxy(context);
                }
            }
        }
        return instance;
    }

    public PinyinHostApi getRemoteService() {
        return remoteService;
    }

    /**
     * 登录
     */
    public void login(Context context, LoginCallbackInterface callbackInterface, boolean showLoading) {
        // Passes appContext rather than the context argument.
        if (remoteService != null) {
            remoteService.login(appContext, callbackInterface);
        }
    }

    /**
     * 登录，带手机号绑定
     */
    public void loginBindPhone(Context context, LoginCallbackInterface callbackInterface) {
        if (remoteService != null) {
            remoteService.loginBindPhone(appContext, callbackInterface);
        }
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        // Returns false rather than failing when there is no host service, so callers cannot tell
        // "logged out" apart from "service unavailable".
        if (remoteService != null) {
            return remoteService.isLogin();
        }
        return false;
    }

    /**
     * 是否绑定手机号
     */
    public boolean isBindPhone() {
        if (remoteService != null) {
            return remoteService.isBindPhone();
        }
        return false;
    }

    /**
     * 安装本地皮肤
     */
    public void installLocalSkin(String skinPath, SkinInstallStateCallbackInterface callbackInterface) {
        if (remoteService != null) {
            remoteService.installLocalSkin(skinPath, callbackInterface);
        }
    }

    /**
     * 获取个人详细信息
     */
    public void getMyInfo(MyInfoCallbackInterface myInfoCallbackInterface) {
        if (remoteService != null) {
            remoteService.getMyInfo(appContext, myInfoCallbackInterface);
        }
    }

    /**
     * 获取当前应用皮肤
     * */
    public SkinInfoBean getSkinInfoBean() {
        // Returns null when there is no host service, so callers must null-check.
        if (remoteService != null) {
            return remoteService.getSkinInfoBean();
        }
        return null;
    }

    /**
     * 震动
     */
    public void vibrate() {
        if (remoteService != null) {
            remoteService.vibrate(appContext);
        }
    }


    /**
     * Goes straight to AccountApi rather than the host service, so it runs even when remoteService
     * is null.
     */
    public void logout() {
        AccountApi.Holder.getInstance(appContext).logout();
    }

    public String getSkinDIYSync() {
        if (remoteService != null) {
            return remoteService.getSkinDIYSync();
        }
        return null;
    }

    public SkinInfoBean getOtherSkinInfoBean(String packageName) {
        if (remoteService != null) {
            return remoteService.getOtherSkinInfoBean(packageName);
        }
        return null;
    }

    public String getMyLevel() {
        if (remoteService != null) {
            return remoteService.getMyLevel();
        }
        return null;
    }

    public String getUid() {
        if (remoteService != null) {
            return remoteService.getUid();
        }
        return null;
    }

    public void setVoicePackageSearchTag(String tag) {
        if (remoteService != null) {
            remoteService.setVoicePackageSearchTag(tag);
        }
    }

    public String getVoicePackageSearchTag() {
        if (remoteService != null) {
            return remoteService.getVoicePackageSearchTag();
        }
        return null;
    }

    public int getDbGlobalVersion() {
        if (remoteService != null) {
            return remoteService.getDbGlobalVersion();
        }
        // Fixed fallback value returned when there is no host service.
        return 3027;
    }

    /**
     * Forwards the caller's context, unlike most methods here, which use appContext.
     */
    public void openQQBrowserActivity(Context context, BoardEventBean sbe, boolean isPrivate) {
        if (remoteService != null) {
            remoteService.openQQBrowserActivity(context, sbe, isPrivate);
        }
    }

    public void openQQBrowserActivityBundle(Context context, Bundle bundle) {
        if (remoteService != null) {
            remoteService.openQQBrowserActivityBundle(context, bundle);
        }
    }

    /**
     * Delegates to the host's VoicePackageJsLinkHome and returns null when there is no host
     * service.
     */
    public UriHandler openVoicePackageLink(Uri uri, Context context) {
        if (remoteService != null) {
            return remoteService.VoicePackageJsLinkHome(uri, context);
        }
        return null;
    }
}
