package com.tencent.qqpinyin.skin.platform;

import com.tencent.qqpinyin.skin.interfaces.PlatformHelper;

/**
 * Implements PlatformHelper with an empty body, adding no fields or methods.
 */
public final class NoOpSkinPlatform implements PlatformHelper { }
