package com.evrovan.passportsdk.share.entity;

/**
 * The id the app is registered under with a share provider.
 */
public class AppidObject {
    public String appid;
}
