package com.evrovan.passportsdk.activity.helper.js;

/**
 * Receives the account page's script calls that AccountJs forwards; each takes the page's JSON
 * argument.
 */
public interface JsBridge {

    void account_addPhoto(String jsonData);

    void account_bindThird(String jsonData);
}
