/*
 * Implements Flagged with an empty body, adding no state or behavior.
 */
package com.tencent.qqpinyin.skin.platform;

import com.tencent.qqpinyin.skin.interfaces.Flagged;

public class NoOpEventListener implements Flagged {
}
