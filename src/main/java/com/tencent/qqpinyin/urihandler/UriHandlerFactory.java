/*
 * Chooses a handler for an incoming URI by matching the start of its full string against a fixed
 * list of custom scheme prefixes. Nothing is created unless the privacy-agreement check passes and
 * the URI text is non-empty. The voice-package handler is prepared before it is returned. A file
 * or content URI ending in qis, qisx or ssf is instead handed to the local skin install service,
 * and null is returned. Callers must therefore expect null both for rejected URIs and for skin
 * files.
 */
package com.tencent.qqpinyin.urihandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.LocalSkinInstallService;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

public class UriHandlerFactory {

    public static UriHandler create(Uri uri, Activity context) {
        // The agreement check comes first, so no URI is inspected or acted on before the user has
        // agreed.
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
            return null;
        }

        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return null;
        }

        UriHandler uriHandler = null;
        String uriString = uri.toString();
        String scheme = uri.getScheme();
        // Matching uses the full string prefix rather than the parsed scheme, so each prefix must
        // include the "://" separator.
        if (uriString.startsWith("com.tencent.qqpinyin.thirdexp://")) {
            uriHandler = new ThirdExpUriHandler(uri, context);
        } else if (uriString.startsWith("com.tencent.qqpinyin.skin://")) {
            uriHandler = new SkinUriHandler(uri, context);
        } else if (uriString.startsWith("com.tencent.qqpinyin.usercenter://")) {
            uriHandler = new UserCenterUriHandler(uri, context);
        } else if (uriString.startsWith("com.tencent.qqpinyin.third://")) {
            uriHandler = new BrowserUriHandler(uri, context);
        } else if (uriString.startsWith("com.tencent.qqpinyin.home://")) {
            uriHandler = new HomeUriHandler(uri, context);
        } else if (uriString.startsWith("com.tencent.qqpinyin.quickphrase://")) {
            uriHandler = new QuickPhraseUriHandler(uri, context);
        } else if (uriString.startsWith("com.tencent.qqpinyin.voicepackage://")) {
            uriHandler = new VoicePackageUriHandler(uri, context);
            ((VoicePackageUriHandler) uriHandler).prepare();
        } else if (("file".equals(scheme) || "content".equals(scheme)) &&
                (uriString.endsWith("qis") || uriString.endsWith("qisx") || uriString.endsWith("ssf"))) {
            //Open Local Skin
            try {
                Intent installIntent = new Intent(context, LocalSkinInstallService.class);
                installIntent.setData(uri);
                context.startService(installIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uriHandler;
    }
}
