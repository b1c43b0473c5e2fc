/*
 * Builds and queues HTTP requests for skin details, the paged list of friends using skins, and
 * blocking or unblocking friends, all through the RequestManager singleton. Each request is tagged
 * with its base URL constant, and cancelRequests drops pending requests by such a tag. isInstalled
 * reads the id from an action URI and asks the skin or expression-pack manager whether that item
 * exists locally. Callers supply the callbacks, except in blockFriends, which installs a handler
 * that discards the response body.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.data.KeyValuePair;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.bean.SkinList;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.HttpRequest;
import com.tencent.qqpinyin.skinstore.http.HttpResultHandler;
import com.tencent.qqpinyin.thirdexp.ExpPackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SkinRequests {
    private static final String DETAIL_URL = "http://config.android.keyboard.example/input/mobile_skin/skin_detail?q=";
    private static final String SYNC_FRIENDS_URL = "http://config.android.keyboard.example/input/mobile_skin/friends_using_list?page=%d&count=%d&q=";
    private static final String BLOCK_FRIENDS_URL = "http://config.android.keyboard.example/input/mobile_skin/friends_using_list/blockfriends?q=";

    /**
     * Cancels the pending requests tagged with the given urls.
     *
     * @param urls
     */
    public static void cancelRequests(String... urls) {
        // A null varargs array, as from an explicit null argument, is skipped. Requests here are
        // tagged with the unformatted base URL, so only that exact string matches them.
        if(urls != null) {
            for(String param : urls) {
                RequestManager.getInstance().cancelByTag(param);
            }
        }
    }

    /**
     * The skin id is sent as a single skin_id pair. All detail requests share the DETAIL_URL tag,
     * so cancelling by it cancels every pending detail load at once.
     */
    public static <T> void loadSkinDetail(HttpCallback<SkinDetailBean> l, Long skinId) {
        List<KeyValuePair> params = new ArrayList<KeyValuePair>();
        KeyValuePair pair = new KeyValuePair();
        pair.setKey("skin_id");
        pair.setValue(skinId);
        params.add(pair);
        HttpRequest request = new HttpRequest<SkinDetailBean>(DETAIL_URL, params);
        request.setTag(DETAIL_URL);
        request.setCallback(l);
        RequestManager.getInstance().addRequest(request.build());
    }

    public static void loadFriendsUsingList(HttpCallback<SkinList> l, int currentPage) {
        ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
        // The page size is fixed at 10, so currentPage 3 yields "...?page=3&count=10&q=". A fixed
        // locale keeps the number formatting from varying with the device locale.
        String url = String.format(Locale.CHINA, SYNC_FRIENDS_URL, currentPage, 10);
        HttpRequest request = new HttpRequest<SkinList>(url, params);
        // The tag is the template rather than the formatted URL, so every page shares one tag and
        // can be cancelled together.
        request.setTag(SYNC_FRIENDS_URL);
        // Caching is turned off for this request, so a page is never served from a stored
        // response.
        request.setUseCache(false);
        request.setCallback(l);
        RequestManager.getInstance().addRequest(request.build());
    }

    /**
     * Checks whether the skin or expression pack referenced by the given action uri is installed.
     *
     * @param eventId
     * @return
     */
    public static boolean isInstalled(String eventId) {
        boolean installed = false;
        if (TextUtils.isEmpty(eventId)) {
            installed = false;
        } else {
            // Only these two prefixes are examined. Any other non-empty string falls through and
            // returns false.
            if (eventId.startsWith("com.tencent.qqpinyin.skin")) {
                Uri uri = Uri.parse(eventId);
                final String skinId = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(skinId)) {
                    // if skin id cannot be found, just skip.
                    installed = false;
                } else {
                    // -1 serves as the not-parsed value. An unparsable id such as "abc", or a
                    // non-positive one such as "0", fails the sid > 0 check and leaves installed
                    // false.
                    long sid = -1;
                    try {
                        sid = Long.parseLong(skinId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (sid > 0) {
                        installed = SkinManager.getInstance().getSkinById(sid) != null;
                    }
                }
            } else if (eventId.startsWith("com.tencent.qqpinyin.thirdexp")) {
                Uri uri = Uri.parse(eventId);
                String expId = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(expId)) {
                    // This is a fallback for when the URI parser yields no id. It extracts the
                    // text after "id=" with a regex, and find() keeps only the first match.
                    Pattern pattern = Pattern.compile("(?<=id=)(.+)(?=&)|(?<=id=)(.+)(?!&)");
                    Matcher matcher = pattern.matcher(eventId);
                    if (matcher.find()) {
                        expId = matcher.group();
                    }
                }

                if (TextUtils.isEmpty(expId)) {
                    installed = false;
                } else {
                    final ExpPackManager expManager = ExpPackManager.getInstance();
                    // The id string is passed through as-is. The item counts as installed only if
                    // the manager returns info for it.
                    installed = expManager.getExpInfo(expId) != null;
                }
            }
        }

        return installed;
    }

    /**
     * close true sends action=block and false sends action=unblock. The handler's parseBody
     * returns null, so no response content is used.
     */
    public static void blockFriends(boolean close) {
        List<KeyValuePair> params = new ArrayList<KeyValuePair>();
        KeyValuePair pair = new KeyValuePair();
        pair.setKey("action");
        pair.setValue(close ? "block" : "unblock");
        params.add(pair);
        HttpRequest request = new HttpRequest<Void>(BLOCK_FRIENDS_URL, params);
        request.setTag(BLOCK_FRIENDS_URL);
        request.setCallback(new HttpResultHandler() {
            @Override
            protected final Object parseBody(String responseBody) throws AppException {
                return null;
            }
        });
        RequestManager.getInstance().addRequest(request.build());

        // On unblock, syncSkinUploads is called as soon as addRequest returns, without waiting on
        // the request's result.
        if (!close) {
            SkinManager.getInstance().syncSkinUploads();
        }
    }
}
