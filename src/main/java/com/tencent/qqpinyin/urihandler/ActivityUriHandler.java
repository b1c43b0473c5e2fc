/*
 * Routes a URI to an activity as soon as the handler is constructed, by searching the URI text for
 * substrings. Quick-phrase URIs are further split by authority into a category detail page or a
 * module list page, both of which read the "id" query parameter. Experience URIs open the list
 * screen in a new, cleared task. Skin URIs open the DIY page with the account's user id.
 */
package com.tencent.qqpinyin.urihandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.qqpinyin.activity.ThirdExpListActivity;
import com.tencent.qqpinyin.app.api.skin.SkinInterface;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseListActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYOriginalActivity;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;

public class ActivityUriHandler {
    private int index;
    private Context context;
    private Uri uri;

    public ActivityUriHandler(Uri uri, int index, Context context) {
        this.context = context;
        this.uri = uri;
        this.index = index;
        // The constructor both stores the fields and acts; creating an instance immediately starts
        // an activity.
        dispatch();
    }

    private void dispatch() {
        if (uri == null) {
            return;
        }
        String uriString = uri.toString();
        if (uriString.isEmpty()) {
            return;
        }

        // The checks run in order, so a URI containing both "quickphrase" and "skin" takes the
        // quick-phrase branch.
        if (uriString.indexOf("quickphrase") != -1) {
            handleQuickPhrase();
        } else if (uriString.indexOf("thirdexp") != -1) {
            Intent intent = new Intent(context, ThirdExpListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else if (uriString.indexOf("skin") != -1) {
            Long id = SkinInterface.AccountManager.getInstance(context).getUserId();
            Intent intent = new Intent(context, SkinDIYOriginalActivity.class);
            // The account user id, not a skin id from the URI, is passed under the "skinId" key.
            intent.putExtra("skinId", id);
            context.startActivity(intent);
        }

    }

    private void handleQuickPhrase() {

        String authority = uri.getAuthority();
        if (authority.isEmpty()) {
            return;
        }

        // Both branches trim the id or send an empty string when it is absent.
        if ("cate".equals(authority)) {
            String id = uri.getQueryParameter("id");
            Intent intent = new Intent(context, QuickPhraseDetailActivity.class);
            intent.putExtra("cateId", StringHelper.trimOrEmpty(id));
            context.startActivity(intent);
        } else if ("module".equals(authority)) {
            String cate = uri.getQueryParameter("id");
            Intent intent = new Intent(context, QuickPhraseListActivity.class);
            intent.putExtra("mid", StringHelper.trimOrEmpty(cate));
            context.startActivity(intent);
        }
    }

}
