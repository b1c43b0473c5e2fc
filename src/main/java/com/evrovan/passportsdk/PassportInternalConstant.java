/*
 * Every passport address is built by appending a path to PASSPORT_HOST, so changing that one host
 * moves all the sign-in, QR, logout and report endpoints together.
 */
package com.evrovan.passportsdk;

/**
 * Passport server addresses and the SDK's debug switch. The host is a placeholder: no passport
 * server is reachable from this build.
 */
public class PassportInternalConstant {

    /**
     * DEBUG is a compile-time constant, so other classes take its value in when they are built
     * rather than reading it at run time.
     */
    public static final boolean DEBUG = false;

    private static final String PASSPORT_HOST = "https://passport.example.com";

    public static final String PASSPORT_URL_AUTH_QQ = PASSPORT_HOST + "/sdk/login/qq";
    public static final String PASSPORT_URL_AUTH_WEIBO = PASSPORT_HOST + "/sdk/login/weibo";
    public static final String PASSPORT_URL_AUTH_ALIPAY = PASSPORT_HOST + "/sdk/login/alipay";
    public static final String PASSPORT_URL_AUTH_ALIPAY_SIGN = PASSPORT_HOST + "/sdk/login/alipay/sign";
    public static final String PASSPORT_URL_LOGOUT = PASSPORT_HOST + "/sdk/logout";
    public static final String PASSPORT_URL_QR_SHOW = PASSPORT_HOST + "/sdk/qr/show";
    public static final String PASSPORT_URL_QR_SCAN = PASSPORT_HOST + "/sdk/qr/scan";
    public static final String PASSPORT_URL_QR_CHECK = PASSPORT_HOST + "/sdk/qr/check";
    public static final String PASSPORT_URL_QR_LOGIN = PASSPORT_HOST + "/sdk/qr/login";
    public static final String PASSPORT_URL_QR_GET_SGID = PASSPORT_HOST + "/sdk/qr/sgid";
    public static final String PASSPORT_URL_REPORT = PASSPORT_HOST + "/sdk/report";
}
