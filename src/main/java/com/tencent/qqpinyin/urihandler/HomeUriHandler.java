/*
 * Opens the home screen on tab index 4 for URIs whose authority is "activity". It logs a c188
 * value of 7 and forwards the decoded "param" query parameter to the home activity through the
 * router, starting it in a new, cleared task.
 */
package com.tencent.qqpinyin.urihandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HomeUriHandler implements UriHandler {

    private String authority;

    private Context context;
    private Uri uri;

    public HomeUriHandler(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
        // parseUri reads the uri field rather than its argument, so that field must be assigned
        // before this call.
        parseUri(uri);
    }

    @Override
    public void handle() {
        if ("activity".equals(authority)) {
            openHome();
        }
    }

    private void openHome() {
        PingbackLogger.logKeyValue("c188", String.valueOf(7));
        String param = uri.getQueryParameter("param");
        // A missing or "null" parameter becomes "", so the home activity always receives a
        // non-null string.
        param = decodeParam(param);


        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 4)
                .with("param", param)
                .navigation(context);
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

    public void parseUri(Uri uri) {
        authority = this.uri.getAuthority();
    }
}
