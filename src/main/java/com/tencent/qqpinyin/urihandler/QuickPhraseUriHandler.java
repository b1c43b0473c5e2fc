/*
 * Routes quick-phrase URIs to the home activity by authority, using the router with new-task and
 * clear-top flags. The cate, type and module authorities pass a trimmed "id" to tab 0 with a
 * matching key_to target; mine opens tab 6. Only cate and type log the c188 open event. The static
 * openQuickPhrase is also called from SkinUriHandler to open the quick-phrase page at a given
 * position.
 */
package com.tencent.qqpinyin.urihandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;

public class QuickPhraseUriHandler implements UriHandler {
    private String authority;
    private Context context;
    private Uri uri;

    public QuickPhraseUriHandler(Uri uri, Context context) {
        this.context = context;
        this.uri = uri;
        parseUri(uri);
    }

    @Override
    public void handle() {
        // The constructor already called uri.getAuthority(), so this check matters only if the
        // field changes later.
        if (uri == null) {
            return;
        }

        if ("cate".equals(authority)) {
            reportOpen();
            String cate = uri.getQueryParameter("id");
            openCate(context, cate);
        } else if ("type".equals(authority)) {
            reportOpen();
            String type = uri.getQueryParameter("id");
            openType(context, type);
        } else if ("module".equals(authority)) {
            // Unlike cate and type, module and mine log no open event.
            String type = uri.getQueryParameter("id");
            openModule(context, type);
        } else if ("mine".equals(authority)) {
            openMine(context);
        }
    }

    public void parseUri(Uri uri) {
        this.authority = uri.getAuthority();
    }

    private static void openCate(Context context, String category) {
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 0)
                .with("key_to", "quick_phrase_cate")
                .with("cateId", StringHelper.trimOrEmpty(category))
                .navigation(context);
    }

    private static void openType(Context context, String type) {
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 0)
                .with("key_to", "quick_phrase_type")
                .with("typeId", StringHelper.trimOrEmpty(type))
                .navigation(context);
    }

    private static void openModule(Context context, String mid) {
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 0)
                .with("key_to", "quick_phrase_module")
                .with("mid", StringHelper.trimOrEmpty(mid))
                .navigation(context);
    }

    /**
     * This is the only target here that uses tab index 6 instead of 0.
     */
    private static void openMine(Context context) {
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 6)
                .with("key_to", "quick_phrase_mine")
                .navigation(context);
    }

    /**
     * Public entry point that other handlers use to open the quick-phrase list at a given position
     * on tab 0.
     */
    public static void openQuickPhrase(Context context, int position) {
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("position", position)
                .with("key_to", "quick_phrase")
                .with("key_index", 0)
                .navigation(context);
    }

    private static void reportOpen() {
        PingbackLogger.logKeyValue("c188", String.valueOf(5));
    }
}
