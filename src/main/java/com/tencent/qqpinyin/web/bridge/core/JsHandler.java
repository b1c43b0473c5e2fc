package com.tencent.qqpinyin.web.bridge.core;

/**
 * One method that page JavaScript can call through {@link JsBridge}, looked up by {@link #getName()}.
 * Each call gets its own task, made from the call's JSON data and the way back to the page.
 */
public abstract class JsHandler {

    public abstract String getName();

    public abstract JsTask createTask(String data, JsCallback callback);
}
