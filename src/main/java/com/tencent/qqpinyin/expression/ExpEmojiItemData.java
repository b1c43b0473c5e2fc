/*
 * Holds one emoji's codes and picture names; ExpEmojiTab loads its image from mPicName.
 */
package com.tencent.qqpinyin.expression;

class ExpEmojiItemData {
    String mUnicode;
    String mSoftBankCode;
    String mPicId;
    String mPicName;    
}
