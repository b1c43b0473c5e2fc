/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.tencent.qqpinyin.server;

public class IMHandWritingProxy {

}
