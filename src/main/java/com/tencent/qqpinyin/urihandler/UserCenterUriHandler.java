/*
 * Handles user-centre URIs; only the "gift" authority has an action. A logged-in user is sent to
 * home tab 6, and otherwise a login is started whose success and error callbacks are both empty.
 */
package com.tencent.qqpinyin.urihandler;

import android.content.Context;
import android.net.Uri;

import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.skinstore.activity.HomeRouter;

public class UserCenterUriHandler implements UriHandler {

    private String authority;
    private String scheme;

    private Uri uri;
    private Context context;

    public UserCenterUriHandler(Uri uri, Context context) {
        this.context = context;
        this.uri = uri;
        parseUri(uri);
    }

    @Override
    public void handle() {
        if ("gift".equals(authority)) {
            openGiftStore();
        }
    }

    public void openGiftStore() {
        // The login state is checked each time handle runs, not cached at construction.
        if (AccountApi.Holder.getInstance(context).isLogin()) {
            HomeRouter.openHome(context, 6);
        } else {
            // Both listener callbacks are empty, so this path opens no screen itself.
            AccountApi.Holder.getInstance(context).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                }

                @Override
                public void handleLoginError(int errorCode, String tip) {

                }
            });
        }
    }

    public void parseUri(Uri uri) {
        authority = uri.getAuthority();
        scheme = uri.getScheme();
    }

}
