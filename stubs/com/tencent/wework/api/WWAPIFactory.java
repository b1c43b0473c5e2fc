// Stand-in for the WeWork open API factory. The WeWork app is never installed here, so the handle
// it makes reports the app missing and sends nothing.
package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.WWMediaMessage;

public class WWAPIFactory {

    public static IWWAPI createWWAPI(Context context) {
        return new NoAppApi();
    }

    private static class NoAppApi implements IWWAPI {

        /** Registration is local and always succeeds; it needs no app. */
        @Override
        public boolean registerApp(String schema) {
            return true;
        }

        @Override
        public boolean isWWAppInstalled() {
            return false;
        }

        @Override
        public boolean isWWAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendMessage(WWMediaMessage message, IWWAPIEventHandler handler) {
            return false;
        }
    }
}
