/*
 * Empty package-private class with no fields or methods.
 */
package com.tencent.qqpinyin.report.sogou;

class MsPublicKeySpec$1
{
}
