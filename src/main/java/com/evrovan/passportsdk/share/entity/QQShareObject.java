package com.evrovan.passportsdk.share.entity;

import android.app.Activity;

/**
 * A share to QQ or Qzone; imageUrl is a web address or a local file path or content URI.
 */
public class QQShareObject extends BaseShareObject {
    public Activity activity;
    public String title;
    public String summary;
    public String targetUrl;
    public String imageUrl;
}
