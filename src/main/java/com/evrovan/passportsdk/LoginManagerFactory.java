package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;

import com.evrovan.passportsdk.entity.UserEntity;

/**
 * Builds the sign-in manager of a provider from the app's ids, and remembers those ids for the
 * SDK's logs.
 */
public class LoginManagerFactory {

    /**
     * The sign-in providers; the name is what the passport server and the stored state call them.
     */
    public enum ProviderType {
        QQ, WECHAT, WEIBO, UNIONPHONE, QRCODE, ALIPAY;

        /**
         * The provider of that name, ignoring case; null for null or an unknown name.
         */
        public static ProviderType valueByName(String name) {
            if (name == null) {
                return null;
            }
            for (ProviderType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** The ids of the last manager built; null before the first. */
    public static UserEntity userEntity;

    private static LoginManagerFactory instance;

    private LoginManagerFactory() {
    }

    /**
     * The managers keep the application context of the activity they are built with.
     */
    public static synchronized LoginManagerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManagerFactory();
        }
        return instance;
    }

    /**
     * QQ is the provider that signs in with these ids; the others need ids a UserEntity does not
     * carry, and are refused with IllegalArgumentException.
     */
    public ILoginManager createLoginManager(Activity activity, UserEntity entity, ProviderType type) {
        userEntity = entity;
        if (type == ProviderType.QQ) {
            return QQLoginManager.getInstance(activity, entity.getQqMobileAppId(), entity.getClientId(), entity.getClientSecret());
        }
        throw new IllegalArgumentException("no login manager for " + type);
    }
}
