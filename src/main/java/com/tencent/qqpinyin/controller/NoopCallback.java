package com.tencent.qqpinyin.controller;

import com.tencent.qqpinyin.skin.interfaces.Styled;

/**
 * Styled 的空实现
 */
public class NoopCallback implements Styled {

}
