/*
 * Opens an in-app browser page described by a URI whose authority is "emoji". The constructor
 * caches the authority, and handle reads the url, common, title and share_url query parameters.
 * Each parameter is URL-decoded, and both URLs get a device identifier appended before they are
 * packed into an EventBean. The identifier is built by padding or cutting two device values to
 * fixed widths.
 */
package com.tencent.qqpinyin.urihandler;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.event.EventBean;
import com.tencent.qqpinyin.util.DeviceProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BrowserUriHandler implements UriHandler {

    private String authority;

    private Uri uri;
    private Context context;

    public BrowserUriHandler(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
        parseUri(uri);
    }

    @Override
    public void handle() {
        if ("emoji".equals(authority)) {
            openBrowser();
        }
    }

    private void openBrowser() {

        String url = uri.getQueryParameter("url");
        // decodeParam turns a missing value or the text "null" into an empty string, so later
        // steps work on "".
        url = decodeParam(url);
        url = appendAndroidId(url);

        final EventBean eventBean = new EventBean();
        eventBean.actUrl = url;

        String share_summary = uri.getQueryParameter("common");
        share_summary = decodeParam(share_summary);
        eventBean.actShareSummary = share_summary;

        String title = uri.getQueryParameter("title");
        title = decodeParam(title);
        eventBean.actShareTitle = title;

        String share_url = uri.getQueryParameter("share_url");
        share_url = decodeParam(share_url);
        // The share URL gets the same device parameter as the page URL.
        share_url = appendAndroidId(share_url);
        eventBean.actShareUrl = share_url;

        QQBrowserActivity.startWithEvent(context, eventBean, true);
    }

    private String appendAndroidId(String origin) {
        StringBuilder url = new StringBuilder(origin);
        Uri uri = Uri.parse(origin);
        if (TextUtils.isEmpty(uri.getQuery())) {
            url.append("?" + "androidid=" + getAndroidId());
        } else {
            url.append("&" + "androidid=" + getAndroidId());
        }
        return url.toString();
    }

    public String getAndroidId() {
        DeviceProfile deviceInfo2 = DeviceProfile.Holder.get(context);
        // The result always has 32 characters: the IMEI fitted to 15 and the Android ID fitted to
        // 17.
        return padToLength(deviceInfo2.getImei(), 15) + padToLength(deviceInfo2.getAndroidId(), 17);
    }

    /**
     * Right-pads with '0' or truncates to targetLength. For example, "abc" with 5 gives "abc00",
     * "abcdefg" with 5 gives "abcde", and null or "" with 3 gives "000".
     */
    private String padToLength(String origin, int targetLength) {
        if (TextUtils.isEmpty(origin)) {
            String target = "";
            while (targetLength-- > 0) {
                target = target + "0";
            }
            return target;
        }
        StringBuilder target = new StringBuilder(origin);
        int originLength = target.length();
        if (originLength == targetLength) {
            return origin;
        } else if (originLength < targetLength) {
            for (int i = 0; i < targetLength - originLength; i++) {
                target.append("0");
            }
            return target.toString();
        } else if (originLength > targetLength) {
            return origin.substring(0, targetLength);
        }
        return origin;
    }

    public void parseUri(Uri uri) {
        authority = uri.getAuthority();
    }

    private String decodeParam(String param) {
        String real = "";
        // Null, empty and the literal "null" in any case are all returned as "".
        if (!(TextUtils.isEmpty(param) || "null".equalsIgnoreCase(param))) {
            try {
                real = URLDecoder.decode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return real;
    }

}
