package com.tencent.qqpinyin.home.model;

/**
 * Declares an empty class with no fields, methods or constructors.
 */
public class EmptyModel {
}
