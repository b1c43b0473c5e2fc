/*
 * Callback receiving a message object, a percentage and a state code.
 */
package com.tencent.qqpinyin.quickphrase;

public interface PhraseCallback {
    void accept(Object msg, int percent, int state);
}
