package com.evrovan.passportsdk.share;

import android.content.Context;

import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.evrovan.passportsdk.share.manager.QQShareManager;
import com.evrovan.passportsdk.share.manager.WeChatShareManager;

/**
 * Builds a share manager for a provider and the app id registered with it.
 */
public class ShareManagerFactory {

    public enum ProviderType {
        QQ, WECHAT, WWECHAT
    }

    private static ShareManagerFactory instance;

    private final Context context;

    private ShareManagerFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ShareManagerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManagerFactory(context);
        }
        return instance;
    }

    /**
     * A new manager on each call; the caller destroys it when the share is over. WeWork sharing
     * needs an agent id and schema besides the app id, so it is built with
     * WWeCHatShareManager.getInstance instead.
     */
    public IShareManager createShareManager(AppidObject appidObject, ProviderType type) {
        if (type == ProviderType.QQ) {
            return new QQShareManager(context, appidObject.appid);
        } else if (type == ProviderType.WECHAT) {
            return new WeChatShareManager(context, appidObject.appid);
        }
        throw new IllegalArgumentException("no share manager for " + type);
    }
}
