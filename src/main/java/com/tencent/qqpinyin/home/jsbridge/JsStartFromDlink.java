/*
 * Opens a link chosen by the page, in one of three ways selected by openType. Type 1 opens the
 * built-in browser through the remote service proxy. Type 2 fires a VIEW intent. Type 3 treats the
 * link as a deep link: voicepackage links open the screens handled here, and any other link goes
 * to the remote service. Any other openType, or a null or empty link, opens nothing, but non-empty
 * params are still answered with ok.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.home.activity.VoicePackageDetailActivity;
import com.tencent.qqpinyin.home.activity.VoicePackageListActivity;
import com.tencent.qqpinyin.home.model.DeepLinkInfo;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

public class JsStartFromDlink extends JsHandler {
    /**
     * Kept by the handler and passed to each task, because starting activities and reaching the
     * remote service need it.
     */
    private Context context;
    public JsStartFromDlink(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return JsStartFromDlinkCall.actionName;
    }

    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsStartFromDlinkCall(context, id, jsFunction);
    }

    public static class JsStartFromDlinkCall extends JsTask {

        /**
         * The same value feeds getName and the task constructor, so the registered name and the
         * task's action name match.
         */
        public static String actionName = "jsStartFromDlink";
        private Context context;

        public JsStartFromDlinkCall(Context context,String name, JsCallback jsFunction) {
            super(actionName, name, jsFunction);
            this.context = context;
        }

        @Override
        public void handle(String params) {
            // Empty params return with no reply at all, unlike a missing deepLink, which still
            // gets ok.
            if (TextUtils.isEmpty(params)) {
                return;
            }

            DeepLinkInfo deepLinkInfo = DeepLinkInfo.fromJson(params);

            String deepLink = deepLinkInfo.getDeepLink();
            // Null is checked first because Uri.parse does not accept null; handleUri also returns
            // early for a null Uri.
            handleUri(deepLink == null ? null : Uri.parse(deepLink), deepLinkInfo.getOpenType());

            respond(new DataEnvelope(new ValueWrapper("ok")).toJson());
        }

        private void handleUri(Uri uri, int openType) {
            if (null == uri) {
                return;
            }
            String url = uri.toString();
            // An empty string means there is nothing to open under any openType.
            if (url.isEmpty()) {
                return;
            }

            // The whole URL string is handed over as the bean's action URL.
            if (openType == 1) { // 内置浏览器打开
                BoardEventBean bean = new BoardEventBean();
                bean.actUrl = url;
                RemoteServiceProxy.getInstance(context).openQQBrowserActivity(context, bean, true);
            } else if (openType == 2) { // 外部浏览器打开
                try{
                    Uri uri2 = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri2);
                    // This throws if no app can handle the URI, or if the context cannot start an
                    // activity without a new-task flag. The catch keeps the page's ok reply from
                    // being skipped.
                    context.startActivity(intent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (openType == 3) { // 深度链接内部打开
                final String scheme = "voicepackage";
                String host = uri.getAuthority();
                if (TextUtils.isEmpty(host)) {
                    return;
                }
                // The test looks for voicepackage anywhere in the URL string, not just in the
                // scheme part.
                if (-1 != url.indexOf(scheme)) {
                    // App 的语音包深度链接
                    handleVoicePackage(uri, host);
                }else {
                    // Non-voicepackage deep links with a host are handed to the remote service
                    // together with the original Uri and openType.
                    RemoteServiceProxy.getInstance(context).getRemoteService().jsStartFromDlink(uri, openType, context);
                }
            }
        }

        // 语音包深度链接
        private void handleVoicePackage(Uri uri, String host) {
            if ("cate".equals(host)) {
                String cid = uri.getQueryParameter("id");
                Intent it = new Intent(context, VoicePackageDetailActivity.class);
                it.putExtra("cateId", StringHelper.trimOrEmpty(cid));
                context.startActivity(it);
            } else if ("module".equals(host)) {
                // The id passes through StringHelper.trimOrEmpty before being stored as the mid
                // extra for the list screen.
                String mid = uri.getQueryParameter("id");
                Intent it = new Intent(context, VoicePackageListActivity.class);
                it.putExtra("mid", StringHelper.trimOrEmpty(mid));
                context.startActivity(it);
            }
        }
    }
}
