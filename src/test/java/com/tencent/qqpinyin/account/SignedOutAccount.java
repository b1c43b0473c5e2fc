package com.tencent.qqpinyin.account;

import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.data.UserManager;

import java.lang.reflect.Field;

/** The account singletons keep the first Application they saw; each Robolectric test has a new one. */
public final class SignedOutAccount {

    private SignedOutAccount() {
    }

    public static void forgetEarlierApplications() throws Exception {
        for (Object[] holder : new Object[][] {{AccountApi.Holder.class, "instance"},
                {LoginManager.class, "sInstance"}, {AccountManager.class, "instance"}, {UserManager.class, "instance"}}) {
            Field field = ((Class<?>) holder[0]).getDeclaredField((String) holder[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
