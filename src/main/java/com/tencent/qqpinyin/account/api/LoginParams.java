/*
 * Wraps a Bundle of login options. The Builder hands its bundle, or a fresh empty one, to the
 * private constructor as it is, and isCloseManually reads the CloseManually flag from it.
 */
package com.tencent.qqpinyin.account.api;

import android.os.Bundle;

public class LoginParams {
    private Bundle bundle = new Bundle();

    private LoginParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * 是否手动控制登录界面隐藏
     *
     * @return default value is false
     */
    public boolean isCloseManually() {
        return bundle.getBoolean("CloseManually");
    }

    public static class Builder {
        private Bundle bundle = new Bundle();

        /**
         * Replaces the builder's bundle instead of merging into it; the caller's Bundle object
         * itself becomes the params' bundle.
         */
        public Builder withBundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public LoginParams build() {
            return new LoginParams(this.bundle);
        }
    }
}
