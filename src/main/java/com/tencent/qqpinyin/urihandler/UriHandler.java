/*
 * Common contract: each handler acts on the URI it was built with when handle is called.
 */
package com.tencent.qqpinyin.urihandler;

/**
 *当有外部跳转传过来时，把uri封装到各个对应的handler里处理
 */
public interface UriHandler {

    void handle();
}
